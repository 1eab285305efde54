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
	private TextView TaxiNumberView;
	private String flashColor;
	private int isNotification;
	private boolean isfade=false;
	private Handler handler =new Handler();
	protected Animation animation1;
	protected Animation animation2;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 去掉标题和电池
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.flicker);
		getInitInfo();
		getComponents();
		initComponents();
	}
	private void getComponents() {
		buttonFlick = (Button) findViewById(R.id.buttonFlick);
		TaxiNumberView = (TextView) findViewById(R.id.ShowTaxiNumberView);
	}

	private void initComponents() {
		if (flashColor != null && !flashColor.equals("")) {
			buttonFlick.setBackgroundColor(Color.parseColor("#" +flashColor));
		}
		TaxiNumberView.setText(taxiNumber);
		animation1 = AnimationUtils.loadAnimation(this,R.anim.alpha_fade);  
		animation2 = AnimationUtils.loadAnimation(this,R.anim.alpha_show); 
		buttonFlick.startAnimation(animation1);
		isfade=true;
		handler.postDelayed(runnable, 1000);
		buttonFlick.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View arg0) {
					buttonFlick.startAnimation(animation1);
					isfade=true;
					handler.removeCallbacks(runnable);
					handler.postDelayed(runnable, 1000);

			}
		});
	}
	Runnable runnable = new Runnable() {
		@Override  
        public void run() {  
			buttonFlick.startAnimation(animation2);
            if (isfade==true) {  
            	buttonFlick.startAnimation(animation2);
                isfade=false;  
            } else {  
            	buttonFlick.startAnimation(animation1);  
                isfade=true;  
            }
            handler.postDelayed(this, 1000);  
        }  
    }; 

	@Override
	protected void onDestroy() {
		handler.removeCallbacks(runnable);
		super.onDestroy();
	}

	private void getInitInfo() {
		Intent intent = getIntent();
		taxiNumber = intent.getStringExtra("taxiNumber");
		flashColor = intent.getStringExtra("flashColor");
		isNotification = intent.getIntExtra("isNotification", 0);

	}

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
	    	if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
				
	    		if(isNotification ==1){
				this.finish();
	    		}else{
	    			jumpToOtherActivityAndFinish("android.intent.action.Map");
	    		}
	    	}
			return false;
	    }

}
