/*
 * Displays the single order stored in the local database and lets the user cancel it while it is
 * still being dispatched, or call the driver once it is dispatched. onCreate first reads order
 * times and driver details from shared preferences, then binds the views, then fills them from the
 * database record. The stored times and driver name are shown only when the preference order id
 * matches the database one. Cancelling goes from a confirm dialog to CancelOrderThread, which
 * calls the order service off the main thread and reports back through uiHandler message codes
 * that drive the waiting dialog and the result toasts. Back and the title's left action both open
 * the map action and finish.
 */
package com.lorvazo.android.taxi.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvazo.android.sc.taxi.TaxiOrderServiceClient;
import com.lorvazo.android.taxi.Application;
import com.lorvazo.android.taxi.R;
import com.lorvazo.android.taxi.db.DBManager;
import com.lorvazo.android.taxi.db.DBObject;
import com.lorvazo.android.taxi.util.Global;
import com.lorvazo.android.taxi.util.OrderState;
import com.lorvazo.android.taxi.view.BaseProgressDialog;
import com.lorvazo.android.taxi.view.ConfirmDialog;

public class OrderInquiryActivity extends BaseActivity {
	private TextView contentOrderID;
	private TextView contentStart;
	private TextView contentEnd;
	private TextView contentName;
	private TextView contentPhone;
	private TextView contentOrderTime;
	private TextView contentStatus;
	private TextView contentTaxi;
	private TextView contentTaxiTime;
	private TextView contentDriverName;
	private Button buttonCancel;
	private Button buttonCallDriver;
	/**
	 * Created in initComponents and also used by CancelOrderThread to remove the stored order
	 * after a successful cancel, so it must be set before any cancel is confirmed.
	 */
	private DBManager mgr;
	/**
	 * These five are filled by getTimeInfo from preferences; a missing key reads as an empty
	 * string, so none is null after onCreate.
	 */
	private String info_orderID;
	private String createTime;
	private String dispatchTime;
	private String driverPhone;
	private String driverName;
	
	private static final int MENU_CALL_DISPATCH = Menu.FIRST;
    private static final int MENU_CALL_DRIVER = Menu.FIRST + 1;
	
    /**
     * onCreateDialog builds the dialog into this field and returns it; the activity's managed
     * dialogs keep each returned dialog per id.
     */
    private Dialog dialog = null;
    /**
     * Written by CancelOrderThread from the service result, on that background thread.
     */
    private boolean isCancel = false;
    
    /**
     * Created on the thread that builds the activity, so its messages are handled on the main
     * thread, where the dialog and toasts may be touched. The three checks are independent; a code
     * matching none is only passed to super.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
           if (msg.what == MSG_DIALOG_WAITING_SHOW) {
              OrderInquiryActivity.this.showDialog(DIALOG_WAITING);
           }
           
           if (msg.what == MSG_CANCEL_ORDER_SUCCESS) {
               OrderInquiryActivity.this.dismissDialog(DIALOG_WAITING);
               Toast.makeText(OrderInquiryActivity.this.getApplicationContext(), getResources().getString(R.string.cancel_order_success), 2000).show();
           }
           
           if (msg.what == MSG_DIALOG_WAITING_ERROR) {
               OrderInquiryActivity.this.dismissDialog(DIALOG_WAITING);
               Toast.makeText(OrderInquiryActivity.this.getApplicationContext(), getResources().getString(R.string.cancel_order_fail), 2000).show();
           }
           
           super.handleMessage(msg);
        }
   };
    
   /**
    * Dialog ids passed to showDialog and matched in onCreateDialog.
    */
   private final int DIALOG_WAITING = 10000;
   private final int DIALOG_CANCEL_ORDER = 10001;
   
   /**
    * Message codes sent by uiUpdate and matched in uiHandler.
    */
   private final int MSG_DIALOG_WAITING_SHOW = 9999;
   private final int MSG_CANCEL_ORDER_SUCCESS = 9998;
   private final int MSG_DIALOG_WAITING_ERROR = 9997;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_inquiry);
		
		// Must run before initComponents, which compares info_orderID with the database order id.
		getTimeInfo();
		getComponents();
		initComponents();
	}
	
	private void initComponents(){
		// The stored order's status picks both the status text and which action button is shown.
		mgr = new DBManager(this);
		DBObject dbObject = mgr.query();
		
		contentOrderID.setText(dbObject.orderID);
		contentStart.setText(dbObject.startAddress);
		contentEnd.setText(dbObject.destination);
		contentName.setText(dbObject.name);
		contentPhone.setText(dbObject.phone_number);
		contentTaxi.setText(dbObject.taxiNumber);
		
		// Any status other than dispatching shows the dispatched text, including states that are
		// neither.
		if (dbObject.status == OrderState.STATE_DISPATCHING) {
		    contentStatus.setText(getResources().getString(R.string.dispatching));
		} else {
		    contentStatus.setText(getResources().getString(R.string.dispatched));
		}
		
		// The preference values belong to one order id; when it differs from the database order,
		// these three fields keep their layout text.
		if (info_orderID != null && info_orderID.equals(dbObject.orderID)) {
		    contentOrderTime.setText(createTime);
		    contentTaxiTime.setText(dispatchTime);
		    contentDriverName.setText(driverName);
		}
		
		// 1 = dispatching, 2 = dispatched
		if (dbObject.status == OrderState.STATE_DISPATCHING) {
		    buttonCancel.setVisibility(View.VISIBLE);
		    buttonCallDriver.setVisibility(View.GONE);
		} else if (dbObject.status == OrderState.STATE_DISPATCHED) {
		    buttonCancel.setVisibility(View.GONE);
		    buttonCallDriver.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Must run after setContentView, since the ids are looked up in the order_inquiry layout.
	 */
	private void getComponents() {
		contentOrderID = (TextView) findViewById(R.id.content1);
		contentStart = (TextView) findViewById(R.id.content2);
		contentEnd = (TextView) findViewById(R.id.content3);
		contentName = (TextView) findViewById(R.id.content4);
		contentPhone = (TextView) findViewById(R.id.content5);
		contentOrderTime = (TextView) findViewById(R.id.content6);
		contentStatus = (TextView) findViewById(R.id.content7);
		contentTaxi = (TextView) findViewById(R.id.content8);
		contentTaxiTime = (TextView) findViewById(R.id.content9);
		contentDriverName = (TextView) findViewById(R.id.content10);
		buttonCancel = (Button) findViewById(R.id.buttonCancel);
		buttonCallDriver = (Button) findViewById(R.id.buttonCall);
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
	public void titleLeft(View v) {
		// Opens the map by action name and finishes this screen before the base handler runs.
		jumpToOtherActivityAndFinish("android.intent.action.Map");
		
		super.titleLeft(v);
	}
	
	/**
	 * Only asks for confirmation; the cancel request starts from the dialog's confirm callback.
	 */
	public void cancelOrder(View v) {
	    showDialog(DIALOG_CANCEL_ORDER);
	}
	
	@Override
    public void onCreateContextMenu(ContextMenu menu, View view,
            ContextMenu.ContextMenuInfo menuInfo) {
        menu.setHeaderTitle(getResources().getString(R.string.call_options));
        menu.add(0, MENU_CALL_DISPATCH, 0, getResources().getString(R.string.phone_dispatch));
        menu.add(0, MENU_CALL_DRIVER, 0, getResources().getString(R.string.phone_driver));
    }
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back event acts, so a held key that repeats does not open the map screen
        // again; false is returned in every case.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
        	jumpToOtherActivityAndFinish("android.intent.action.Map");
        }
    	
        return false;
    }
	
	@Override
    public boolean onContextItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        }
        
        return true;
    }
	
	public void callDriver(View v) {
	    // Dials only numbers longer than eight characters: a nine-digit number is called, while an
	    // eight-digit one or the empty default shows the error toast. ACTION_CALL places the call
	    // directly rather than opening the dialer.
	    if (driverPhone != null && driverPhone.length() > 8) {
	        Intent intent = new Intent(Intent.ACTION_CALL);
	        intent.setData(Uri.parse("tel:" + driverPhone));
	        startActivity(intent);
	    } else {
	        Toast.makeText(getApplicationContext(), getResources().getString(R.string.call_driver_error), 2000).show();
	    }
	}
	
	@Override
    protected Dialog onCreateDialog(int id, Bundle args) {
        // showDialog calls this once per id; later shows of the same id reuse the returned dialog.
        switch (id) {
        case DIALOG_WAITING:
            BaseProgressDialog progressDialog = new BaseProgressDialog(this);
            progressDialog.setTimeout(15);
            progressDialog.setTimeoutListener(new BaseProgressDialog.OnTimeoutListener() {
                public void onTimeout() {

                }
            });
            dialog = progressDialog;
            break;
        case DIALOG_CANCEL_ORDER: 
            // Each confirm starts a new CancelOrderThread; the cancel callback does nothing.
            dialog = new ConfirmDialog(this);
            ((AlertDialog)dialog).setMessage(getResources().getString(R.string.cancel_order_confirm));
            ((ConfirmDialog)dialog).setActionListener(new ConfirmDialog.ActionListener() {
                public void confirm() {
                    new CancelOrderThread().start();
                }

                public void cancel() {

                }
            });
            break;
        default:
            break;
        }

        return dialog;
    }
	
	/**
	 * Runs the cancel request in the background and reports progress as handler messages. An
	 * exception posts the error message.
	 */
	private class CancelOrderThread extends Thread {
		@Override
		public void run() {
			super.run();
			// Posted before the network call so the waiting dialog is on screen while the request
			// runs.
			uiUpdate(MSG_DIALOG_WAITING_SHOW);
			TaxiOrderServiceClient orderServiceClient = new TaxiOrderServiceClient("http://203.0.113.10:8881", "YOUR_CLIENT_KEY");
			try {
				// Blocks this thread on the service call, sending the token held by the
				// Application instance.
				isCancel = orderServiceClient.CancelOrder(Application.getInstance().getToken());
				if (isCancel){
					// Resets the shared global order state before the UI hears of success.
					Global.orderStatus = OrderState.STATE_COMMON;
					System.out.println("order canceled successful");
					uiUpdate(MSG_CANCEL_ORDER_SUCCESS);
					// The local order is deleted only after a confirmed cancel, so a refused or
					// failed request leaves the order stored.
					mgr.removeOrder();
					jumpToOtherActivityAndFinish("android.intent.action.Map");
				} else {
				    // A false result and a thrown exception post the same code, which dismisses
				    // the waiting dialog and shows the failure toast.
				    uiUpdate(MSG_DIALOG_WAITING_ERROR);
				}
			} catch (Exception e) {
				e.printStackTrace();
				uiUpdate(MSG_DIALOG_WAITING_ERROR);
			}
		}
    }
	
	/**
	 * Lets background code reach the UI: the message is queued to uiHandler and handled on that
	 * handler's thread.
	 */
	private void uiUpdate(int msgNumber){
        Message msg = new Message();
        msg.what = msgNumber;
        uiHandler.sendMessage(msg);
    }
	
	private void getTimeInfo(){
		SharedPreferences sharedPrefs;
		// Each value falls back to an empty string when its key is absent from this private
		// preferences file.
		sharedPrefs = getSharedPreferences("order_inquiry_info", MODE_PRIVATE);
		info_orderID = sharedPrefs.getString("orderID", "");
		createTime = sharedPrefs.getString("createTime", "");
		dispatchTime = sharedPrefs.getString("dispatchTime", "");
		driverPhone = sharedPrefs.getString("driverPhone", "");
		driverName = sharedPrefs.getString("driverName", "");
	}
}
