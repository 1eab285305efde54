/*
 * Shows a full-screen button that keeps pulsing between two alpha animations, under the taxi
 * number passed in the starting intent. The button colour can also come from that intent. onCreate
 * reads the extras first, then finds the views, then starts the cycle. A Handler reposts one
 * Runnable every second, and each run plays the opposite animation to the last, tracked by isfade.
 * A click restarts the cycle from the fade step, onDestroy stops it, and the Back key either just
 * closes the screen or opens the map, depending on the isNotification extra.
 */
package com.lorvazo.android.taxi.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;

import com.lorvazo.android.taxi.R;

/**
 * 闪烁界面
 */
public class FlickerActivity extends BaseActivity {
	private Button buttonFlick;
	private String taxiNumber;
	private TextView taxiNumberView;
	private String flashColor;
	private int isNotification;
	/**
	 * Records which animation was started last, so the runnable can choose the other one on its
	 * next tick.
	 */
	private boolean isfade=false;
	/**
	 * Created when the activity is constructed on the main thread, so posted runnables run on the
	 * UI thread and can touch buttonFlick; the same instance must be used to remove them.
	 */
	private Handler handler =new Handler();
	protected Animation fadeAnimation;
	protected Animation showAnimation;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 去掉标题和电池
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// requestWindowFeature must come before setContentView, or the platform throws; both
		// window settings therefore precede the layout.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.flicker);
		// Must run before initComponents, which reads taxiNumber and flashColor.
		getInitInfo();
		getComponents();
		initComponents();
	}
	private void getComponents() {
		buttonFlick = (Button) findViewById(R.id.buttonFlick);
		taxiNumberView = (TextView) findViewById(R.id.ShowTaxiNumberView);
	}

	private void initComponents() {
		// flashColor is expected as hex digits without the leading '#', which is added here; a
		// null or empty value keeps the layout's background, and a malformed value makes
		// Color.parseColor throw IllegalArgumentException.
		if (flashColor != null && !flashColor.equals("")) {
			buttonFlick.setBackgroundColor(Color.parseColor("#" +flashColor));
		}
		taxiNumberView.setText(taxiNumber);
		fadeAnimation = AnimationUtils.loadAnimation(this,R.anim.alpha_fade);  
		showAnimation = AnimationUtils.loadAnimation(this,R.anim.alpha_show); 
		// Starts with a fade and sets isfade, so the first tick one second later plays the show
		// animation.
		buttonFlick.startAnimation(fadeAnimation);
		isfade=true;
		handler.postDelayed(runnable, 1000);
		buttonFlick.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
					buttonFlick.startAnimation(fadeAnimation);
					isfade=true;
					// Removing the pending tick before posting a new one keeps exactly one
					// runnable queued; without it, every click would add another loop and the
					// toggling would speed up.
					handler.removeCallbacks(runnable);
					handler.postDelayed(runnable, 1000);

			}
		});
	}
	/**
	 * Reposts itself at the end of every run, so the loop only stops through removeCallbacks.
	 */
	Runnable runnable = new Runnable() {
		@Override  
        public void run() {  
			buttonFlick.startAnimation(showAnimation);
            if (isfade) {  
            	buttonFlick.startAnimation(showAnimation);
                isfade=false;  
            } else {  
            	buttonFlick.startAnimation(fadeAnimation);  
                isfade=true;  
            }
            handler.postDelayed(this, 1000);  
        }  
    }; 

	@Override
	protected void onDestroy() {
		// Without this, the queued tick would keep firing after the activity is gone.
		handler.removeCallbacks(runnable);
		super.onDestroy();
	}

	private void getInitInfo() {
		Intent intent = getIntent();
		taxiNumber = intent.getStringExtra("taxiNumber");
		flashColor = intent.getStringExtra("flashColor");
		// Defaults to 0 when the extra is absent, which makes Back open the map rather than only
		// finishing.
		isNotification = intent.getIntExtra("isNotification", 0);

	}

	/**
	 * Maps 0 to no change, 1 to 3 to one fixed background each, and any other value to a fourth
	 * fixed background.
	 */
	private void colorSelector(int color_type) {
		switch (color_type) {
			case 0:
				break;

			case 1:
				buttonFlick.setBackgroundColor(Color.parseColor("#e02768"));

				break;

			case 2:
				buttonFlick.setBackgroundColor(Color.parseColor("#2771e0"));

				break;
			case 3:
				buttonFlick.setBackgroundColor(Color.parseColor("#95cf18"));
				break;
			default:
				buttonFlick.setBackgroundColor(Color.parseColor("#a82acc"));

				break;
		}

	}
	 public boolean onKeyDown(int keyCode, KeyEvent event) {
	    	// A repeat count of 0 limits this to the first event of a press, not to auto-repeats
	    	// while the key is held.
	    	if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
				
	    		if(isNotification ==1){
				this.finish();
	    		}else{
	    			jumpToOtherActivityAndFinish("android.intent.action.Map");
	    		}
	    	}
			// Returns false for every key, so the event is always reported as not handled.
			return false;
	    }

}
