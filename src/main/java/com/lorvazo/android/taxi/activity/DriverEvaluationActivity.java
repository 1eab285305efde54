/*
 * Rates the driver for the order passed in the intent and sends the rating with a comment.
 * onCreate reads orderID, binds the views and bolds the highlight labels. The three select methods
 * set evaluate_type and restyle the buttons, and the bad choice asks for a sub-reason.
 * sendEvaluationDriverComment shows the waiting dialog and starts EvaluationDriverCommentThread,
 * which calls the passport service off the UI thread. The thread reports back through uiHandler,
 * which closes the dialog and, on success, opens the history screen and finishes.
 */
package com.lorvazo.android.taxi.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextPaint;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvazo.android.sc.passport.PassportServiceClient;
import com.lorvazo.android.taxi.Application;
import com.lorvazo.android.taxi.R;
import com.lorvazo.android.taxi.view.BaseProgressDialog;

public class DriverEvaluationActivity extends BaseActivity{
	
	/*对司机评价类型变量*/
	private static final int EVALUATE_TYPE_GOOD = 1;
	private static final int EVALUATE_TYPE_OK = 0;
	private static final int EVALUATE_TYPE_BAD_ATTITUDE = -5;
	private static final int EVALUATE_TYPE_BAD_DETOUR = -10;
	/**
	 * Starts as good, matching the initial highlight set in initComponents.
	 */
	private int evaluate_type = EVALUATE_TYPE_GOOD;
	
	/*ui更新变量*/
	private static final int UI_UPDATE_SUCCESS = 10086;
	/**
	 * Only equality with msg.what matters for these codes; they just have to differ.
	 */
	private static final int UI_UPDATE_FAIL = 10085;
	
	/*buttons*/
	private Button buttonGood;
	private Button buttonOK;
	private Button buttonBad;
	
	/*textviews*/
	private TextView textviewBadType;
	private TextView textviewGoodDE;
	private TextView textviewOKDE;
	private TextView textviewBadDE;
	private TextView textviewGoodDEB;
	private TextView textviewOKDEB;
	private TextView textviewBadDEB;
	
	/*edittext*/
	private EditText edittextContent;
	
	/*变量*/
	private Dialog dialog = null;
	/**
	 * Id passed to showDialog and dismissDialog; onCreateDialog builds the dialog for it.
	 */
	private final int DIALOG_WAITING = 10000;
	private int orderID;
	
	/*ui更新*/
	private Handler uiHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(msg.what == UI_UPDATE_SUCCESS){
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.success), 2000).show();
				dismissDialog(DIALOG_WAITING);
				// On success the history orders screen is opened by action and this activity
				// finishes.
				jumpToOtherActivityAndFinish("android.intent.action.HistoryOrder");
			}else if(msg.what == UI_UPDATE_FAIL){
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.evaluation_fail), 2000).show();
				// On failure the screen stays open with its selection, so the user can send again.
				dismissDialog(DIALOG_WAITING);
			}
			super.handleMessage(msg);
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_driver_evaluation);
		getPassingParameters();
		// getComponents must run before initComponents, which styles the views it looks up.
		getComponents();
		initComponents();
	}
	
	/*components的初始化*/
	private void getComponents() {
		this.buttonGood = (Button)this.findViewById(R.id.buttonGood);
		this.buttonOK = (Button)this.findViewById(R.id.buttonOK);
		this.buttonBad = (Button)this.findViewById(R.id.buttonBad);
		this.textviewBadType = (TextView)this.findViewById(R.id.textViewBadType);
		this.textviewGoodDE = (TextView)this.findViewById(R.id.textViewGoodDE);
		this.textviewOKDE = (TextView)this.findViewById(R.id.textViewOKDE);
		this.textviewBadDE = (TextView)this.findViewById(R.id.textViewBadDE);
		this.textviewGoodDEB = (TextView)this.findViewById(R.id.textViewGoodDEB);
		this.textviewOKDEB = (TextView)this.findViewById(R.id.textViewOKDEB);
		this.textviewBadDEB = (TextView)this.findViewById(R.id.textViewBadDEB);
		this.edittextContent = (EditText)this.findViewById(R.id.edittextContent);
	}
	
	/*初始化components*/
	private void initComponents(){
		// FILL_AND_STROKE with stroke width 1 plus fake bold thickens the text of the three
		// highlight labels.
		TextPaint tp = this.textviewGoodDEB.getPaint();
		tp.setStrokeWidth(1);
		tp.setStyle(Paint.Style.FILL_AND_STROKE);
		tp.setFakeBoldText(true);
		tp = this.textviewOKDEB.getPaint();
		tp.setStrokeWidth(1);
		tp.setStyle(Paint.Style.FILL_AND_STROKE);
		tp.setFakeBoldText(true);
		tp = this.textviewBadDEB.getPaint();
		tp.setStrokeWidth(1);
		tp.setStyle(Paint.Style.FILL_AND_STROKE);
		tp.setFakeBoldText(true);
		
		// Matches the default good rating, so only the good label is shown at start.
		this.textviewGoodDEB.setVisibility(View.VISIBLE);
		this.textviewOKDEB.setVisibility(View.GONE);
		this.textviewBadDEB.setVisibility(View.GONE);
		
		Toast.makeText(getApplicationContext(), getResources().getString(R.string.evaluation_error), 3500).show();
	}
	
	/*获取传递参数*/
	private void getPassingParameters(){
		// Falls back to 0 when the intent carries no orderID.
		this.orderID = getIntent().getIntExtra("orderID", 0);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	@Override
	protected void onResume() {
		super.onResume();
	}
	@Override
	protected void onStop() {
		super.onStop();
	}
	
	@Override
	protected Dialog onCreateDialog(int id, Bundle args) {
		// The activity calls this once per id, on the first showDialog, and reuses the returned
		// dialog after that.
		switch (id){
		case DIALOG_WAITING:
			BaseProgressDialog wait = new BaseProgressDialog(this);
			wait.setTimeout(5);
			wait.setTimeoutListener(new BaseProgressDialog.OnTimeoutListener() {
				@Override
				public void onTimeout() {
				}
			});
			dialog = wait;
			break;
		}
		return dialog;
	}
	
	/*发送*/
	public void sendCommentD(View v){
		
	}
	
	/*评价Good*/
	public void selectGoodButton(View v){
		this.buttonGood.setBackgroundResource(R.drawable.round_rating_good);
		this.buttonOK.setBackgroundResource(R.drawable.round_rating_ok_gray);
		this.buttonBad.setBackgroundResource(R.drawable.round_rating_bad_gray);
		this.evaluate_type = EVALUATE_TYPE_GOOD;
		// Good and OK hide the bad-reason text, while the bad selection leaves its visibility as
		// it was.
		this.textviewBadType.setVisibility(View.GONE);
		this.textviewGoodDE.setTextColor(Color.parseColor("#99cb34"));
		this.textviewOKDE.setTextColor(Color.parseColor("#7d7d7d"));
		this.textviewBadDE.setTextColor(Color.parseColor("#7d7d7d"));
		this.textviewGoodDEB.setVisibility(View.VISIBLE);
		this.textviewOKDEB.setVisibility(View.GONE);
		this.textviewBadDEB.setVisibility(View.GONE);
	}
	
	/*评价OK*/
	public void selectOKButton(View v){
		this.buttonGood.setBackgroundResource(R.drawable.round_rating_good_gray);
		this.buttonOK.setBackgroundResource(R.drawable.round_rating_ok);
		this.buttonBad.setBackgroundResource(R.drawable.round_rating_bad_gray);
		this.evaluate_type = EVALUATE_TYPE_OK;
		this.textviewBadType.setVisibility(View.GONE);
		this.textviewGoodDE.setTextColor(Color.parseColor("#7d7d7d"));
		this.textviewOKDE.setTextColor(Color.parseColor("#eac51d"));
		this.textviewBadDE.setTextColor(Color.parseColor("#7d7d7d"));
		this.textviewGoodDEB.setVisibility(View.GONE);
		this.textviewOKDEB.setVisibility(View.VISIBLE);
		this.textviewBadDEB.setVisibility(View.GONE);
	}
	
	/*评价 Bad*/
	public void selectBadButton(View v){
		this.buttonGood.setBackgroundResource(R.drawable.round_rating_good_gray);
		this.buttonOK.setBackgroundResource(R.drawable.round_rating_ok_gray);
		this.buttonBad.setBackgroundResource(R.drawable.round_rating_bad);
		// Default reason until the dialog picks one; if the dialog is dismissed without a choice,
		// -5 stays.
		this.evaluate_type = EVALUATE_TYPE_BAD_ATTITUDE;
		this.textviewGoodDE.setTextColor(Color.parseColor("#7d7d7d"));
		this.textviewOKDE.setTextColor(Color.parseColor("#7d7d7d"));
		this.textviewBadDE.setTextColor(Color.parseColor("#d03537"));
		this.textviewGoodDEB.setVisibility(View.GONE);
		this.textviewOKDEB.setVisibility(View.GONE);
		this.textviewBadDEB.setVisibility(View.VISIBLE);
		
		this.showSelectBadTypeDialog();
	}
	
	/*发送对司机的评论*/
	private boolean evaluationDriverComment(String token, int orderID, String message, int rate) {
		
		boolean isSend = false;
		// A new client is built on every send, and any exception counts as not sent.
		PassportServiceClient client = new PassportServiceClient("http://203.0.113.10:8881", "YOUR_APP_KEY");
		try {
			isSend = client.evaluationDriverComment(token, orderID, message, rate);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isSend;
	}
	
	/**
	 * Handler更新UI
	 */
	private void uiUpdate(int msgNumber){
		// Called from the worker thread; sending through uiHandler moves the handling onto the UI
		// thread.
		Message msg = new Message();
		msg.what = msgNumber;
		uiHandler.sendMessage(msg);
	}
	
	/*bad提示框*/
	private void showSelectBadTypeDialog(){
		new AlertDialog.Builder(DriverEvaluationActivity.this)
		.setTitle(this.getResources().getString(R.string.reason_of_bad_evaluation))
		.setItems(new String[]{this.getResources().getString(R.string.bad_evaluation_1),this.getResources().getString(R.string.bad_evaluation_2)},
				new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// which is the index into the items array: 0 maps to attitude (-5) and 1 to detour
				// (-10).
				switch (which) {
				case 0:
					DriverEvaluationActivity.this.textviewBadType.setVisibility(View.VISIBLE);
					DriverEvaluationActivity.this.textviewBadType.setText(DriverEvaluationActivity.this.getResources().getString(R.string.bad_evaluation_1));
					DriverEvaluationActivity.this.evaluate_type = EVALUATE_TYPE_BAD_ATTITUDE;
					break;
				case 1:
					DriverEvaluationActivity.this.textviewBadType.setVisibility(View.VISIBLE);
					DriverEvaluationActivity.this.textviewBadType.setText(DriverEvaluationActivity.this.getResources().getString(R.string.bad_evaluation_2));
					DriverEvaluationActivity.this.evaluate_type = EVALUATE_TYPE_BAD_DETOUR;
					break;
				}
			}
		}).show();
	}
	
	/**
	 * 发送评论司机
	 * @param v
	 */
	public void sendEvaluationDriverComment(View v) {

		// The waiting dialog is shown before the thread starts, so uiHandler always has a shown
		// dialog to dismiss.
		this.showDialog(DIALOG_WAITING);
		// The text and rate are read now on the UI thread and copied into the thread, so a later
		// change of selection does not affect this send.
		new EvaluationDriverCommentThread(orderID, edittextContent.getText().toString(), evaluate_type).start();
	}
	
	/**
	 * 发送评论司机线程
	 */
	private class EvaluationDriverCommentThread extends Thread{
		private int orderID;
		private String message;// 评论内容
		private int rate;// 评论分：负数为差评，0为中评，正数为好评
		private EvaluationDriverCommentThread(int orderID, String message, int rate){
			this.orderID = orderID;
			this.message = message;
			this.rate = rate;
		}
		@Override
		public void run() {
			super.run();
			
			// The network call runs on this worker thread, and the token is read at send time.
			boolean ifSend = evaluationDriverComment(Application.getInstance().getToken(), orderID, message, rate);
			if(ifSend){
				uiUpdate(UI_UPDATE_SUCCESS); 
			}else{
				uiUpdate(UI_UPDATE_FAIL);
			}
		}
	}
}
