/*
 * Collects the passenger's name, phone number and gender for a taxi trip whose pickup and
 * destination arrive in the launching Intent, gets that phone registered, logged in and
 * SMS-verified, and then submits the order. Background threads do the remote work (register and
 * login, request a code, check a code, create the order), and they report back by posting message
 * codes through uiUpdate to uiHandler, which changes views on the main thread. The threads and the
 * UI share mutable fields such as currentToken, isVerify, gender, deviceId and orderID. onCreate
 * must load the stored record in getInitInfo before the views are wired and initialised, because
 * initComponents reads dbObject. A successful order is written to DBManager, and the screen then
 * returns to the map action.
 */
package com.lorvazo.android.taxi.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvazo.android.sc.passport.PassportServiceClient;
import com.lorvazo.android.sc.passport.entity.UserAccount;
import com.lorvazo.android.sc.taxi.TaxiOrderServiceClient;
import com.lorvazo.android.sc.util.GPSDataTransformer;
import com.lorvazo.android.taxi.Application;
import com.lorvazo.android.taxi.R;
import com.lorvazo.android.taxi.db.DBManager;
import com.lorvazo.android.taxi.db.DBObject;
import com.lorvazo.android.taxi.db.Order;
import com.lorvazo.android.taxi.db.Person;
import com.lorvazo.android.taxi.entity.User;
import com.lorvazo.android.taxi.listener.BaseTextWatcher;
import com.lorvazo.android.taxi.listener.OrderPushListener;
import com.lorvazo.android.taxi.util.Global;
import com.lorvazo.android.taxi.util.OrderState;
import com.lorvazo.android.taxi.util.SharedPreferencesServiceClient;
import com.lorvazo.android.taxi.view.BaseProgressDialog;
import com.lorvazo.android.taxi.view.ConfirmDialog;
import com.lorvazo.android.taxi.view.InfoDialog;

/**
 * Screen where the user confirms passenger details and sends an order; visibility of the order
 * button versus the verification controls always tracks isVerify.
 */
public class OrderInformationActivity extends BaseActivity {
	private EditText userNameText;
	private EditText userPhoneText;
	private EditText verificationText;
	private TextView textStart;
	private TextView textDest;
	private Button maleButton;
	private Button femaleButton;
	private Button sendOrderButton;
	private Button sendVerificationButton;
	private Button verification_button;
	private DBManager mgr;
	private String currentToken;
	private LinearLayout verificationLinearLayout;
	private String verification_code;
	/**
	 * Counts down 60 seconds in 1 second ticks to relabel verification_button; started by
	 * getVerificationCode and cancelled in onDestroy.
	 */
	private Count count = new Count(60000, 1000);
	private String deviceId;
	public SharedPreferencesServiceClient sPSClient = null;
	/**
	 * Counts change events seen by the phone watcher; the event that arrives while it is still 0
	 * is ignored, so prefilling the stored number in initComponents does not start a login or hide
	 * the order button.
	 */
	private int initializationPhoneMark = 0;
	private String addressS;
	private double sendOrderSLa;
	private double sendOrderSLo;
	private String addressD;
	private double sendOrderDLa;
	private double sendOrderDLo;
	private int orderID;
	/**
	 * Gates SendOrderThread; set by initComponents from the stored record, by
	 * RegisterAndLoginThread from the server account, and by the handler on verification results.
	 */
	private boolean isVerify = false;
	private DBObject dbObject;
	private String location_city;
	private Dialog dialog = null;
	private GPSDataTransformer transformer;
	/**
	 * Holds is_male (0) or is_female (1); it is sent with registration and saved on every Person
	 * written here.
	 */
	private int gender = 0;
	private final int is_male = 0;
	private final int is_female = 1;

	/**
	 * Built during field initialisation on the main thread, so handleMessage runs there;
	 * background threads reach it only through uiUpdate. Each code is tested with its own if, and
	 * exactly one code is sent per message.
	 */
	private Handler uiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == MSG_VERIFICATION_ERROR) {
				dismissDialog(DIALOG_WAITING);
				Toast.makeText(getApplicationContext(), "Verification Error",
						2000).show();
			}
			if (msg.what == MSG_DIALOG_WAITING_SHOW) {
				showDialog(DIALOG_WAITING);
			}
			if (msg.what == MSG_DIALOG_WAITING_DISMISS_SUCCESS) {
				dismissDialog(DIALOG_WAITING);
				Toast.makeText(
						getApplicationContext(),
						getResources().getString(R.string.success),
						2000).show();
			}
			if (msg.what == MSG_DIALOG_WAITING_DISMISS_FAIL) {
				dismissDialog(DIALOG_WAITING);
				Toast.makeText(
						getApplicationContext(),
						getResources().getString(R.string.status_error),
						2000).show();
			}
			if (msg.what == MSG_DIALOG_WAITING_DISMISS) {
				dismissDialog(DIALOG_WAITING);
			}
			// Shows the verification panel but leaves the button visibility unchanged.
			if (msg.what == MSG_TOKEN_ERROR) {
				verificationLinearLayout.setVisibility(View.VISIBLE);
				Toast.makeText(getApplicationContext(),
						"Something Wrong with Token",
						2000).show();
			}
			// Puts the screen in the unverified state: only the send-verification button shows,
			// and isVerify is false, so an order cannot be sent.
			if (msg.what == MSG_REGISTER_VERIFICATION_ACTION_ERROR) {
				verificationLinearLayout.setVisibility(View.VISIBLE);
				isVerify = false;
				sendOrderButton.setVisibility(View.GONE);
				sendVerificationButton.setVisibility(View.VISIBLE);
			}
			// Puts the screen in the verified state: the verification panel and button hide and
			// the order button appears.
			if (msg.what == MSG_REGISTER_VERIFICATION_ACTION_SUCCESS) {
				verificationLinearLayout.setVisibility(View.GONE);
				isVerify = true;
				sendOrderButton.setVisibility(View.VISIBLE);
				sendVerificationButton.setVisibility(View.GONE);
			}
			if (msg.what == MSG_VERIFICATION_ACTION_ERROR) {
				dismissDialog(DIALOG_WAITING);
				verificationLinearLayout.setVisibility(View.VISIBLE);
				isVerify = false;
				sendOrderButton.setVisibility(View.GONE);
				sendVerificationButton.setVisibility(View.VISIBLE);
				Toast.makeText(
						getApplicationContext(),
						getResources().getString(
								R.string.verification_error_failed),
						2000).show();
			}
			if (msg.what == MSG_VERIFICATION_ACTION_SUCCESS) {
				dismissDialog(DIALOG_WAITING);
				verificationLinearLayout.setVisibility(View.GONE);
				isVerify = true;
				sendOrderButton.setVisibility(View.VISIBLE);
				sendVerificationButton.setVisibility(View.GONE);
				Toast.makeText(
						getApplicationContext(),
						getResources().getString(
								R.string.verification_successed),
						2000).show();
			}
			// This code and MSG_BUTTON_NOT_ENABLE bracket each RegisterAndLoginThread run, so the
			// user cannot request or check a code while a login is in flight.
			if (msg.what == MSG_BUTTON_ENABLE) {
				verification_button.setEnabled(true);
				sendVerificationButton.setEnabled(true);
			}
			if (msg.what == MSG_BUTTON_NOT_ENABLE) {
				verification_button.setEnabled(false);
				sendVerificationButton.setEnabled(false);
			}
			if (msg.what == MSG_INFO) {
				Toast.makeText(getApplicationContext(),
						"UI Handler is:" + currentToken,
						2000).show();
			}
			if (msg.what == MSG_REGISTER_ERROR) {
				showDialog(DIALOG_REGISTER_ERROR);
			}
			if (msg.what == MSG_VERIFICATION_CODE_ERROR) {
				showDialog(DIALOG_VERIFICATION_CODE_ERROR);
			}
			super.handleMessage(msg);
		}
	};
	/**
	 * Message codes are compared only inside uiHandler, so each one just has to be distinct.
	 */
	private static final int MSG_VERIFICATION_ERROR = 9999;
	private static final int MSG_DIALOG_WAITING_SHOW = 9998;
	private static final int MSG_DIALOG_WAITING_DISMISS = 9997;
	private static final int MSG_DIALOG_WAITING_DISMISS_SUCCESS = 9996;
	private static final int MSG_TOKEN_ERROR = 9995;
	private static final int MSG_REGISTER_VERIFICATION_ACTION_ERROR = 9993;
	private static final int MSG_VERIFICATION_ACTION_SUCCESS = 9992;
	private static final int MSG_BUTTON_ENABLE = 9991;
	private static final int MSG_BUTTON_NOT_ENABLE = 9990;
	private static final int MSG_INFO = 9989;
	private static final int MSG_VERIFICATION_ACTION_ERROR = 9988;
	private static final int MSG_REGISTER_VERIFICATION_ACTION_SUCCESS = 9987;
	private static final int MSG_DIALOG_WAITING_DISMISS_FAIL = 9986;
	private static final int MSG_REGISTER_ERROR = 9985;
	private static final int MSG_VERIFICATION_CODE_ERROR = 9984;

	/**
	 * Dialog ids are passed only to showDialog and onCreateDialog, a separate space from the
	 * message codes, so matching numbers do not collide.
	 */
	private static final int DIALOG_WAITING = 10000;
	private static final int DIALOG_VERIFICATION_CODE_ERROR = 9999;
	private static final int DIALOG_NOT_LOCATION_CITY_ERROR = 9998;
	private static final int DIALOG_OV_ILL_ADDRESS = 9997;
	private static final int DIALOG_PHONE_FORMAT_ERROR = 9996;
	private static final int DIALOG_SEND_ORDER_CONFIRM = 9995;
	private static final int DIALOG_REGISTER_ERROR = 9994;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, since window features cannot be requested after content
		// is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.order_information);
		// The DBManager has to exist before getInitInfo, which queries it for the stored person.
		mgr = new DBManager(this);
		getInitInfo();
		getComponents();
		initComponents();
	}

	private void getComponents() {
		userNameText = (EditText) findViewById(R.id.userName);
		userPhoneText = (EditText) findViewById(R.id.userPhone);
		textStart = (TextView) findViewById(R.id.textViewStart);
		textDest = (TextView) findViewById(R.id.textViewDest);
		sendOrderButton = (Button) findViewById(R.id.buttonSendOrder);
		sendVerificationButton = (Button) findViewById(R.id.buttonSendVerification);
		maleButton = (Button) findViewById(R.id.buttonMale);
		femaleButton = (Button) findViewById(R.id.buttonFemale);
		verification_button = (Button) findViewById(R.id.verification_button);
		verificationLinearLayout = (LinearLayout) findViewById(R.id.linearLayoutVerification);
		verificationText = (EditText) findViewById(R.id.editTextVerification);
		// setSelection keeps the cursor at the end after each change. While the phone already has
		// 11 characters, every non-empty name edit starts a new RegisterAndLoginThread.
		userNameText.addTextChangedListener(new BaseTextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				userNameText.setSelection(userNameText.getText().length());
				if (s.length() > 0
						&& userPhoneText.getText().toString().trim().length() == 11) {
					System.out.println("ill send a message to login");
					new RegisterAndLoginThread(userPhoneText.getText()
							.toString()).start();
				}
			}
		});
		userPhoneText.addTextChangedListener(new BaseTextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				userPhoneText.setSelection(userPhoneText.getText().length());
				// Skips only the first event; later edits log in once the number reaches 11
				// characters and a name is present.
				if (initializationPhoneMark != 0) {
					if (s.length() == 11) {
						String name = userNameText.getText().toString();
						if (name != null && !name.equals("")) {
							System.out.println("ill send a message to login");

							new RegisterAndLoginThread(userPhoneText.getText()
									.toString()).start();
						}
					} else {
						// Any length other than 11 falls back to the unverified layout. For
						// example, deleting one digit from an 11-digit number hides the order
						// button.
						uiUpdate(MSG_REGISTER_VERIFICATION_ACTION_ERROR);
					}
				}
				initializationPhoneMark += 1;
				System.out.println("iiiiiiiiiiiiiiiiiiiiiiii"
						+ initializationPhoneMark);
			}
		});
	}

	private void initComponents() {
		sPSClient = new SharedPreferencesServiceClient(this);
		try {
			// A failure is only printed, and transformer stays unset.
			transformer = GPSDataTransformer.getTransformerForBaiduMap();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Fields are filled only when the stored name and number are both non-empty.
		if (dbObject.name != null && !dbObject.name.equals("")
				&& dbObject.phone_number != null
				&& !dbObject.phone_number.equals("")) {
			userNameText.setText(dbObject.name);
			userPhoneText.setText(dbObject.phone_number);
		}
		// Restores the stored gender: 0 selects male, and any other value selects female.
		if (dbObject != null) {
			if (dbObject.gender == is_male) {
				maleButton.setBackgroundResource(R.drawable.deep_blue_left);
				femaleButton
						.setBackgroundResource(R.drawable.onetotworightbuttonselector);
				gender = is_male;
			} else {
				femaleButton.setBackgroundResource(R.drawable.deep_blue_right);
				maleButton
						.setBackgroundResource(R.drawable.onetotwoleftbuttonselector);
				gender = is_female;
			}
		}

		if (dbObject != null) {
			// A stored verified person can order at once. Otherwise a background login with the
			// stored number runs and the verification controls show.
			if (dbObject.verification == Global.VERIFICATION_SUCCESS) {
				verificationLinearLayout.setVisibility(View.GONE);
				isVerify = true;
				sendOrderButton.setVisibility(View.VISIBLE);
				sendVerificationButton.setVisibility(View.GONE);
			} else {
				new RegisterAndLoginThread(dbObject.phone_number).start();
				verificationLinearLayout.setVisibility(View.VISIBLE);
				isVerify = false;
				sendOrderButton.setVisibility(View.GONE);
				sendVerificationButton.setVisibility(View.VISIBLE);
			}
		} else {
			verificationLinearLayout.setVisibility(View.VISIBLE);
			isVerify = false;
			sendOrderButton.setVisibility(View.GONE);
			sendVerificationButton.setVisibility(View.VISIBLE);
		}
		// Also logs in when the stored token is empty, which can start a second login alongside
		// the one just above.
		needLoginAgain();

		if (addressS != null) {
			textStart.setText(addressS);
		}
		if (addressD != null) {
			textDest.setText(addressD);
		}
		TelephonyManager phoneMgr = (TelephonyManager) this
				.getSystemService(Context.TELEPHONY_SERVICE);
		// The device id is sent with registration and with code verification.
		deviceId = phoneMgr.getDeviceId();
	}

	/**
	 * Each case builds a new dialog and also stores it in the shared dialog field; an unknown id
	 * returns whichever dialog was built last.
	 */
	@Override
	protected Dialog onCreateDialog(int id, Bundle args) {
		switch (id) {
		case DIALOG_WAITING:
			BaseProgressDialog wait = new BaseProgressDialog(this);
			// The timeout listener does nothing, so this dialog closes only through dismissDialog
			// calls in uiHandler.
			wait.setTimeout(15);
			wait.setTimeoutListener(new BaseProgressDialog.OnTimeoutListener() {
				@Override
				public void onTimeout() {
				}
			});
			dialog = wait;
			return dialog;
		case DIALOG_VERIFICATION_CODE_ERROR:
			InfoDialog verificationCodeError = new InfoDialog(this);
			verificationCodeError.setMessage(getResources().getString(
					R.string.get_verification_code_error));
			dialog = verificationCodeError;
			return dialog;
		case DIALOG_NOT_LOCATION_CITY_ERROR:
			InfoDialog not_location_city_error = new InfoDialog(this);
			not_location_city_error.setMessage(getResources().getString(
					R.string.not_location_city_error));
			dialog = not_location_city_error;
			return dialog;
		case DIALOG_OV_ILL_ADDRESS:
			InfoDialog ill_address = new InfoDialog(this);
			ill_address.setMessage(getResources().getString(
					R.string.ov_ill_address));
			dialog = ill_address;
			return dialog;
		case DIALOG_PHONE_FORMAT_ERROR:
			InfoDialog phone_format_error = new InfoDialog(this);
			phone_format_error.setMessage(getResources().getString(
					R.string.different_phonenumber));
			dialog = phone_format_error;
			return dialog;
		// On confirm, the order is sent only when the stored location city equals Global.city; the
		// notification counters are reset first. A mismatch shows the city error and logs both
		// cities.
		case DIALOG_SEND_ORDER_CONFIRM:
			dialog = new ConfirmDialog(this);
			((AlertDialog) dialog).setMessage(getResources().getString(R.string.send_opinion)
					+ "?");
			((ConfirmDialog) dialog)
					.setActionListener(new ConfirmDialog.ActionListener() {
						@Override
						public void confirm() {
							location_city = sPSClient.getLocationCityInfo();
							if (location_city != null
									&& location_city.equals(Global.city)) {
								Global.notification_300_count = 0;
								Global.notification_count = 0;
								new SendOrderThread().start();
							} else {
								showDialog(DIALOG_NOT_LOCATION_CITY_ERROR);
								System.out.println("My location city:"
										+ location_city);
								System.out.println("My pickup address city:"
										+ Global.city);
							}
						}

						@Override
						public void cancel() {
						}
					});
			return dialog;
		// Confirming retries registration with whatever number is currently in the phone field.
		case DIALOG_REGISTER_ERROR:
			dialog = new ConfirmDialog(this);
			dialog.setTitle(getResources().getString(R.string.prompt));
			((AlertDialog) dialog).setMessage(getResources().getString(
					R.string.register_error));
			((ConfirmDialog) dialog)
					.setActionListener(new ConfirmDialog.ActionListener() {
						@Override
						public void confirm() {
							new RegisterAndLoginThread(userPhoneText.getText()
									.toString()).start();
						}

						@Override
						public void cancel() {
						}
					});
			return dialog;
		default:
			return dialog;
		}
	}

	/**
	 * Stops the countdown so no further ticks touch verification_button after the activity is
	 * gone.
	 */
	@Override
	protected void onDestroy() {
		count.cancel();
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Retries login on return to the screen if no token has been obtained yet.
	 */
	@Override
	protected void onRestart() {
		needLoginAgain();
		super.onRestart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Starts the map action and finishes this screen before delegating to the base title handler.
	 */
	public void back(View v) {
		jumpToOtherActivityAndFinish("android.intent.action.Map");
		super.titleLeft(v);
	}

	public void sendOrder(View v) {
		showDialog(DIALOG_SEND_ORDER_CONFIRM);
	}

	/**
	 * Requires a valid name and phone, then a code of exactly 4 characters; the code itself is
	 * checked by the server in VerificationThread.
	 */
	public void verify(View v) {
		if (validate()) {
			if (verificationText.getText() != null
					&& verificationText.getText().toString().length() == 4) {
				new VerificationThread().start();
			} else {
				Toast.makeText(
						getApplicationContext(),
						getResources().getString(R.string.code_format_error),
						2000).show();
			}
		}
	}

	/**
	 * Needs an 11-character phone number; the countdown starts before the request so the button
	 * cannot be pressed again for 60 seconds.
	 */
	public void getVerificationCode(View v) {
		if (userPhoneText.getText() != null
				&& userPhoneText.getText().toString().length() == 11) {
			count.start();
			new GetVerificationCodeThread().start();
		} else {
			Toast.makeText(
					getApplicationContext(),
					getResources().getString(R.string.different_phonenumber),
					2000).show();
		}
	}
	/**
	 * Highlights the male button and makes the female one selectable again; only the field value
	 * is sent, at registration or saved later.
	 */
	public void maleSelect(View v){
		maleButton.setBackgroundResource(R.drawable.deep_blue_left);
		femaleButton.setBackgroundResource(R.drawable.onetotworightbuttonselector);
		gender = is_male;
	}
	public void femaleSelect(View v){
		femaleButton.setBackgroundResource(R.drawable.deep_blue_right);
		maleButton.setBackgroundResource(R.drawable.onetotwoleftbuttonselector);
		gender = is_female;
	}
	/**
	 * Returns true only when the name is non-empty and the phone has exactly 11 characters; an
	 * empty name takes precedence and shows DIALOG_OV_ILL_ADDRESS. No digit check is made.
	 */
	private boolean validate() {
		boolean flag = false;
		if (userNameText.getText().length() == 0) {
			showDialog(DIALOG_OV_ILL_ADDRESS);
		} else if (userPhoneText.getText().length() == 11) {
			flag = true;
		} else {
			showDialog(DIALOG_PHONE_FORMAT_ERROR);
		}

		return flag;
	}

	/**
	 * An empty or null token means no successful login yet, so registration runs again with the
	 * stored number.
	 */
	private void needLoginAgain() {
		if (currentToken == null || currentToken.equals("")) {
			new RegisterAndLoginThread(dbObject.phone_number).start();
		}
	}

	/**
	 * onTick divides with integers, so 59400 ms remaining shows as "59" followed by the
	 * R.string.second text.
	 */
	class Count extends CountDownTimer {

		public Count(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			verification_button.setText(String.valueOf(millisUntilFinished / 1000)
					+ OrderInformationActivity.this.getResources().getText(
							R.string.second));
			verification_button.setClickable(false);
		}

		@Override
		public void onFinish() {
			verification_button.setText(R.string.get_verification_code);
			verification_button.setClickable(true);
		}
	}

	/**
	 * Coordinates default to 0 when an extra is absent. The stored record's token becomes
	 * currentToken, which later calls send to the server.
	 */
	private void getInitInfo() {
		Intent intent = getIntent();
		addressS = intent.getStringExtra("addressS");
		addressD = intent.getStringExtra("addressD");
		sendOrderSLa = intent.getDoubleExtra("addressLa", 0);
		sendOrderSLo = intent.getDoubleExtra("addressLo", 0);
		sendOrderDLa = intent.getDoubleExtra("destLa", 0);
		sendOrderDLo = intent.getDoubleExtra("destLo", 0);
		System.out.println("The start point is:" + addressS);
		dbObject = mgr.query();
		currentToken = dbObject.token;
	}

	/**
	 * Runs on the calling background thread and shows the waiting dialog first. Any exception
	 * leaves the result false, so the caller reports a failed verification.
	 */
	private boolean checkVerificationCode() {
		boolean verification_status = false;
		PassportServiceClient client = new PassportServiceClient(
				"https://203.0.113.10:8443", "YOUR_PASS_KEY");
		try {
			uiUpdate(MSG_DIALOG_WAITING_SHOW);
			verification_status = client.VerifByPhone(currentToken,
					verificationText.getText().toString(), deviceId);
			System.out.println("Verification Status:" + verification_status);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return verification_status;
	}

	/**
	 * Requests the SMS using the token held by Application, not currentToken. A null or empty
	 * reply, or an exception, shows the code error dialog.
	 */
	private class GetVerificationCodeThread extends Thread {
		@Override
		public void run() {
			super.run();
			PassportServiceClient client = new PassportServiceClient(
					"https://203.0.113.10:8443", "YOUR_PASS_KEY");
			try {
				verification_code = client
						.sendSMSForVerification(Application.getInstance()
								.getToken());
				if (verification_code == null || verification_code.equals("")) {
					uiUpdate(MSG_VERIFICATION_CODE_ERROR);
				}
				System.out.println("Verification Code received:"
						+ (verification_code != null && !verification_code.equals("")));
			} catch (Exception e) {
				e.printStackTrace();
				uiUpdate(MSG_VERIFICATION_CODE_ERROR);
			}
		}
	}

	/**
	 * orderID is reset to 0 first, so an exception or a zero id from the server both return false.
	 * decode is called with longitude first; index 1 of its result is passed in the latitude
	 * positions and index 0 in the longitude positions.
	 */
	public boolean sendOrder(String name, String phoneNumber, String area,
			String pickAddress, double laS, double loS, String destAddress,
			double laD, double loD, String pickupAddressSource, String destinationAddressSource, String token) {
		orderID = 0;
		double[] pickupLoLa = transformer.decode(loS, laS);
		double[] destLoLa = transformer.decode(loD, laD);
		TaxiOrderServiceClient client = new TaxiOrderServiceClient(
				"http://203.0.113.10:8881", "YOUR_PASS_KEY");
		try {

			orderID = client.CreateNewOrder(name, phoneNumber, area,
					pickAddress, pickupLoLa[1], pickupLoLa[0], destAddress, destLoLa[1],
					destLoLa[0], pickupAddressSource, destinationAddressSource, token);
			System.out.println("New Order ID:" + orderID);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return orderID != 0;
	}

	/**
	 * Created inside the confirm callback, so its constructor runs on the main thread while run
	 * executes in the background.
	 */
	private class SendOrderThread extends Thread {
		private SendOrderThread() {
			showDialog(DIALOG_SEND_ORDER_CONFIRM);
		}

		@Override
		public void run() {
			super.run();
			// The waiting dialog opened here is closed by whichever success, failure or
			// verification message follows.
			uiUpdate(MSG_DIALOG_WAITING_SHOW);
			System.out
					.println("The User'status is:+++++++++++++++++++++++++++++++++++++++"
							+ isVerify);
			// An unverified user gets MSG_VERIFICATION_ERROR, which closes the waiting dialog and
			// toasts.
			if (isVerify) {
				System.out.println("" + sendOrderSLa + sendOrderSLo
						+ sendOrderDLa + sendOrderDLo);
				boolean orderSent = sendOrder(userNameText.getText().toString(),
						userPhoneText.getText().toString(), Global.city,
						addressS, sendOrderSLa, sendOrderSLo, addressD,
						sendOrderDLa, sendOrderDLo, "CITYMARK", "CITYMARK",
						currentToken);
				String orderName = userNameText.getText().toString();
				String orderPhone = userPhoneText.getText().toString();
				if (orderSent) {
					// Saves the order locally as dispatching, with the server id stored as a
					// string, and mirrors the state in Global.orderStatus.
					Order order = new Order();
					order.startAddress = addressS;
					order.destination = addressD;
					order.sLa = sendOrderSLa;
					order.sLo = sendOrderSLo;
					order.dLa = sendOrderDLa;
					order.dLo = sendOrderDLo;
					order.status = OrderState.STATE_DISPATCHING;
					order.orderID = "" + orderID;
					mgr.updateOrder(order);
					Global.orderStatus = OrderState.STATE_DISPATCHING;
					// The person is saved as verified, since only verified users reach this
					// branch.
					if (orderName != null && !orderName.equals("")
							&& orderPhone != null && !orderPhone.equals("")) {
						Person tmpPerson = new Person();
						tmpPerson.name = orderName;
						tmpPerson.phone_number = orderPhone;
						tmpPerson.verification = Global.VERIFICATION_SUCCESS;
						tmpPerson.gender = gender;
						tmpPerson.token = currentToken;
						mgr.updatePerson(tmpPerson);
					}
					uiUpdate(MSG_DIALOG_WAITING_DISMISS_SUCCESS);
					// Leaves for the map, then starts the push listener with the number read back
					// from the record just written.
					jumpToOtherActivityAndFinish("android.intent.action.Map");
					OrderPushListener.start(OrderInformationActivity.this, mgr.query().phone_number);
				} else {
					uiUpdate(MSG_DIALOG_WAITING_DISMISS_FAIL);
				}
			} else {
				uiUpdate(MSG_VERIFICATION_ERROR);
			}
		}
	}

	/**
	 * When the server accepts the code, saves the person as verified with the current token and
	 * shows the order button; otherwise shows the verification controls.
	 */
	private class VerificationThread extends Thread {
		@Override
		public void run() {
			super.run();
			if (checkVerificationCode()) {
				Person tmpPerson = new Person();
				tmpPerson.name = userNameText.getText().toString();
				tmpPerson.phone_number = userPhoneText.getText().toString();
				tmpPerson.verification = Global.VERIFICATION_SUCCESS;
				tmpPerson.gender = gender;
				tmpPerson.token = currentToken;
				mgr.updatePerson(tmpPerson);
				uiUpdate(MSG_VERIFICATION_ACTION_SUCCESS);
			} else {
				uiUpdate(MSG_VERIFICATION_ACTION_ERROR);
			}
		}
	}

	/**
	 * The phone number is fixed when the thread is built, so later edits do not affect a run
	 * already started.
	 */
	private class RegisterAndLoginThread extends Thread {
		private String phoneNumber;

		private RegisterAndLoginThread(String phoneNumber) {
			this.phoneNumber = phoneNumber;
		}

		@Override
		public void run() {
			super.run();
			uiUpdate(MSG_BUTTON_NOT_ENABLE);
			PassportServiceClient client = new PassportServiceClient(
					"https://203.0.113.10:8443", "YOUR_PASS_KEY");
			// SDK level, brand, model, city and gender travel with the phone number and device id
			// in the registration call.
			String VERSION_SDK = android.os.Build.VERSION.SDK;
			String BRAND = android.os.Build.BRAND;
			String MODEL = android.os.Build.MODEL;

			UserAccount ua;
			try {
				ua = client.registerAndLoginByMobilePhone(phoneNumber,
						deviceId, VERSION_SDK, BRAND, MODEL, Global.city,
						gender);
				// A non-null account supplies the token, which goes to both Application and
				// currentToken, and supplies the verified flag. The person is saved with a
				// verification flag that follows isVerify.
				if (ua != null) {
					Application.getInstance().setToken(ua.getLogonToken());
					currentToken = ua.getLogonToken();
					isVerify = ua.isVerified();
					String orderName = userNameText.getText().toString();
					Global.setCurrentUser(User.fromAccount(ua, orderName));
					String orderPhone = userPhoneText.getText().toString();
					Person tmpPerson = new Person();
					tmpPerson.name = orderName;
					tmpPerson.phone_number = orderPhone;
					if (isVerify) {
						tmpPerson.verification = Global.VERIFICATION_SUCCESS;
					} else {
						tmpPerson.verification = Global.VERIFICATION_FAIL;
					}
					tmpPerson.gender = gender;
					tmpPerson.token = ua.getLogonToken();
					mgr.updatePerson(tmpPerson);
					// Only a verified account changes the layout here; an unverified result leaves
					// the current buttons as they are.
					if (isVerify) {
						uiUpdate(MSG_REGISTER_VERIFICATION_ACTION_SUCCESS);
					}
					// An account that comes back without a token reveals the verification panel
					// and warns the user.
					if (currentToken == null || currentToken.equals("")) {
						uiUpdate(MSG_TOKEN_ERROR);
					}
				} else {
					uiUpdate(MSG_REGISTER_ERROR);
				}
			} catch (Exception e) {
				// Exceptions are only printed, and the buttons are re-enabled below in every case.
				e.printStackTrace();
			}
			uiUpdate(MSG_BUTTON_ENABLE);
		}
	}

	/**
	 * Safe to call from any thread, because the message is handled on the thread that owns
	 * uiHandler.
	 */
	private void uiUpdate(int msgNumber) {
		Message msg = new Message();
		msg.what = msgNumber;
		uiHandler.sendMessage(msg);
	}

	/**
	 * The first Back press, ignoring key repeats, goes to the map and finishes. The method returns
	 * false for every key and never calls the superclass handler.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			jumpToOtherActivityAndFinish("android.intent.action.Map");
		}
		return false;
	}
}
