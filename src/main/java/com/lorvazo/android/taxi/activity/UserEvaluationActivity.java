/*
 * Collects a star rating and a text comment and submits them for the phone number held in the
 * local database. sendComment(View) rejects an empty comment with an info dialog, otherwise it
 * shows a waiting dialog and starts a SendCommentThread. That thread makes the blocking
 * PassportServiceClient call off the main thread and reports the outcome through uiHandler, which
 * shows a toast, dismisses the waiting dialog and, on success, moves to the settings action.
 */
package com.lorvazo.android.taxi.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.Toast;

import com.lorvazo.android.sc.passport.PassportServiceClient;
import com.lorvazo.android.taxi.R;
import com.lorvazo.android.taxi.db.DBManager;
import com.lorvazo.android.taxi.db.DBObject;
import com.lorvazo.android.taxi.view.BaseProgressDialog;
import com.lorvazo.android.taxi.view.InfoDialog;

public class UserEvaluationActivity extends BaseActivity {
	private RatingBar ratingBar;
	private EditText commentText;
	private Dialog dialog = null;
	private String phone_number;
	private DBManager mgr;
	/**
	 * Dialog ids for showDialog and dismissDialog; the two message codes for uiHandler are kept
	 * distinct from them.
	 */
	private final int DIALOG_WAITING = 10000;
	private static final int UI_UPDATE_SUCCESS = 10086;
	private static final int UI_UPDATE_FAIL = 10085;
	private final int DIALOG_CONTENT_BLANK_ERROR = 9999;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_evaluation);
		getComponents();
		initComponents();
	}

	private void getComponents() {
		ratingBar = (RatingBar) findViewById(R.id.room_ratingbar);
		commentText = (EditText) findViewById(R.id.textInfo);
		mgr = new DBManager(this);

}
	private void initComponents() {
		// The listener does nothing; the rating is read from the bar only when the comment is
		// sent.
		ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
			@Override
			public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
			}
		});
		// The number is read once here, and every later submission uses it.
		DBObject dbObject = mgr.query();
		 phone_number = dbObject.phone_number;
	}

			/**
			 * Created when the activity is built on the main thread, so handleMessage runs there
			 * and may touch views; the worker thread reaches the UI only through this handler.
			 */
			private Handler uiHandler = new Handler() {
				public void handleMessage(Message msg) {
					if (msg.what == UI_UPDATE_SUCCESS) {
						Toast.makeText(getApplicationContext(),getResources().getString(R.string.success), 2000)
								.show();
						dismissDialog(DIALOG_WAITING);
						// On success the screen leaves for the settings action and finishes.
						jumpToOtherActivityAndFinish("android.intent.action.Setting.O");
					} else if(msg.what == UI_UPDATE_FAIL){
						Toast.makeText(getApplicationContext(),getResources().getString(R.string.fail), 2000).show();
						// On failure the activity stays open with the comment still in the field,
						// so the user can send again.
						dismissDialog(DIALOG_WAITING);
					}
					super.handleMessage(msg);
				}
			};

		
	protected void onDestroy() {
		super.onDestroy();	
	};

	@Override
	protected void onResume() {
		super.onResume();		
	}

	protected void onStop() {
		super.onStop();
	};

	@Override
	protected Dialog onCreateDialog(int id, Bundle args) {
		switch (id) {
		case DIALOG_CONTENT_BLANK_ERROR:
			InfoDialog contentBlankToastDialog = new InfoDialog(this);
			contentBlankToastDialog.setMessage(getResources().getString(
					R.string.content_blank_error));
			dialog = contentBlankToastDialog;
			break;
		case DIALOG_WAITING:
			BaseProgressDialog waitDialog = new BaseProgressDialog(
					UserEvaluationActivity.this);
			waitDialog.setTimeout(5);
			waitDialog.setTimeoutListener(new BaseProgressDialog.OnTimeoutListener() {

				public void onTimeout() {
				}
			});
			dialog = waitDialog;
			break;
		}
		return dialog;
		
	}
	/**
	 * The float rating is truncated toward zero, so 3.5 stars becomes 3 and 0.5 becomes 0. Any
	 * exception from the client is printed and leads to false, which the thread reports as
	 * failure.
	 */
	private boolean sendComment(String phoneNumber,String comment,float rate) {
		PassportServiceClient client = new PassportServiceClient(
				"https://203.0.113.10:8443","YOUR_ACCESS_KEY");
		 boolean ifSend = false;
		int rating = (int)rate;
		try {
			ifSend = client.PassengerComment(phoneNumber,comment,rating);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ifSend;
	}

	@Override
	public void titleLeft(View v) {
		super.titleLeft(v);
		jumpToOtherActivityAndFinish("android.intent.action.Setting.O");
	}
	public void sendComment(View v){
		// Only an exactly empty comment is rejected; a comment made of spaces passes.
		if(commentText.getText() != null && !commentText.getText().toString().equals("")){
			showDialog(DIALOG_WAITING); 
			// The number, text and rating are captured at click time, so edits made during the
			// send do not affect it.
			new SendCommentThread(phone_number,commentText.getText().toString(),ratingBar.getRating()).start();
		}else{
			showDialog(DIALOG_CONTENT_BLANK_ERROR);
		}
	}
	private class SendCommentThread extends Thread {
		private String phoneNumber = "";
		private String comment = "";
		private float rating = 0;

		private SendCommentThread(String phoneNumber, String comment,float rating) {
			this.phoneNumber = phoneNumber;
			this.comment = comment;
			this.rating = rating;
		}

		@Override
		public void run() {
			super.run();
			boolean ifSend = sendComment(phoneNumber,comment,rating);
				if(ifSend){
					uiUpdate(UI_UPDATE_SUCCESS);
				}else{
					uiUpdate(UI_UPDATE_FAIL);
				}
		}
	}
	
	/**
	 * 通过消息机制，向主线程发送消息
	 * 
	 * @param msgNum
	 */
	private void uiUpdate(int msgNum) {
		Message msg = new Message();
		msg.what = msgNum;
		uiHandler.sendMessage(msg);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back with no repeat goes to the settings action; all keys return false.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			jumpToOtherActivityAndFinish("android.intent.action.Setting.O");
		}
		return false;
	}
}
