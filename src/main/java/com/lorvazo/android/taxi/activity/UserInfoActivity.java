/*
 * Lets the logged-in user view and edit account details: login name, name, gender and a new
 * password. onCreate binds the fields and fills them from Global.getCurrentUser(). validate checks
 * the inputs in a fixed order and shows the first matching error dialog, and createUser writes the
 * edited values back onto the current User, with the password stored both hashed and in plain
 * text. onCreateDialog builds those error dialogs, the options menu toggles whether the old
 * password is readable, and both back and the back key return to SettingActivity.
 */
package com.lorvazo.android.taxi.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;

import com.lorvazo.android.taxi.R;
import com.lorvazo.android.taxi.entity.User;
import com.lorvazo.android.taxi.util.Global;
import com.lorvazo.android.taxi.view.InfoDialog;
import com.lorvazo.base.MD5;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class UserInfoActivity extends BaseActivity {

	public static final String ACTION_USER_INFO = "action_user_info";

	private EditText loginNameText;
	private EditText oldPassText;
	private EditText passText;
	private EditText repeatText;
	private EditText nameText;
	private RadioButton maleBox;
	private RadioButton femaleBox;

	private final int DIALOG_WRONG_USER_NAME = 1;
	private final int DIALOG_WRONG_PASSWORD = 2;
	private final int DIALOG_WRONG_NAME = 3;
	private final int DIALOG_WRONG_PHONE = 4;
	private final int DIALOG_NOT_SAME_PASS = 5;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.user_info);

		getComponent();
		setInfo();
	}

	private void getComponent() {
		loginNameText = (EditText) findViewById(R.id.user_name);
		oldPassText = (EditText) findViewById(R.id.old_password);
		passText = (EditText) findViewById(R.id.new_password);
		repeatText = (EditText) findViewById(R.id.repeat);
		nameText = (EditText) findViewById(R.id.name);
		maleBox = (RadioButton) findViewById(R.id.user_gender_male);
		femaleBox = (RadioButton) findViewById(R.id.user_gender_female);
	}

	private void setInfo() {
		loginNameText.setText(Global.getCurrentUser().getLoginName());
	
		nameText.setText(Global.getCurrentUser().getUserName());

		// Gender 0 checks male and any other value checks female; the other button is hidden, so
		// the gender cannot be switched on this screen.
		if (Global.getCurrentUser().getGender() == 0) {
			maleBox.setChecked(true);
			femaleBox.setVisibility(View.GONE);
		} else {
			femaleBox.setChecked(true);
			maleBox.setVisibility(View.GONE);
		}
	}

	private User createUser() {
		// Edits are set on the object Global.getCurrentUser() returns; no new User is made.
		User user = Global.getCurrentUser();

		user.setUserName(nameText.getText().toString());

		// Maps back to the same codes setInfo reads: male gives 0, anything else 1.
		if (maleBox.isChecked()) {
			user.setGender(0);
		} else {
			user.setGender(1);
		}


		user.setLoginName(loginNameText.getText().toString());
		// Stores the MD5 hex digest of the new password, while the next line keeps the plain text;
		// the old-password field plays no part here.
		user.setPassword(MD5.getHexDigest(passText.getText().toString()));
		user.setRealPassword(passText.getText().toString());

		return user;
	}

	public void back(View view) {
		// finish only marks the activity to close, so startActivity after it still runs.
		finish();
		Intent intent = new Intent(this, SettingActivity.class);
		startActivity(intent);
	}

	private boolean validate() {
		// Checks run in order and only the first failure shows. For example, an empty old password
		// together with mismatched new ones shows only DIALOG_WRONG_PASSWORD, the same dialog an
		// empty new password gives.
		if (loginNameText.getText().length() == 0) {
			showDialog(DIALOG_WRONG_USER_NAME);
			return false;
		} else if(oldPassText.getText().length() == 0){
			showDialog(DIALOG_WRONG_PASSWORD);
			return false;
		} else if (passText.getText().length() == 0) {
			showDialog(DIALOG_WRONG_PASSWORD);
			return false;
		} else if (!passText.getText().toString().equals(repeatText.getText().toString())) {
			showDialog(DIALOG_NOT_SAME_PASS);
			return false;
		} else if (nameText.getText().length() == 0) {
			showDialog(DIALOG_WRONG_NAME);
			return false;
		}
		return true;
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// The base class is asked first; only ids it does not handle get an InfoDialog here, and
		// an id with no case still gets one, with no message set.
		Dialog sd = super.onCreateDialog(id);

		if (sd == null) {
			InfoDialog dialog = new InfoDialog(this);
			sd = dialog;

			switch (id) {
			case DIALOG_WRONG_USER_NAME:
				dialog.setMessage(getResources().getText(R.string.wrong_user_name));
				break;
			case DIALOG_WRONG_PASSWORD:
				dialog.setMessage(getResources().getText(R.string.wrong_password));
				break;
			case DIALOG_WRONG_NAME:
				dialog.setMessage(getResources().getText(R.string.wrong_name));
				break;
			case DIALOG_WRONG_PHONE:
				dialog.setMessage(getResources().getText(R.string.wrong_phone));
				break;
			case DIALOG_NOT_SAME_PASS:
				dialog.setMessage(getResources().getText(R.string.not_same_password));
			default:
				break;
			}
		}

		return sd;
	}
	
	private static final File orderSave = new File("/sdcard/iAndroid/");
	private boolean passwordVisible = false;
	private String DEVICE_ID = "";
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, 1, 1, R.string.show_password);

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Id 1 is the item added in onCreateOptionsMenu.
		if (item.getItemId() == 1) {
			// HideReturnsTransformationMethod shows the text in plain form; the toggle applies
			// only to oldPassText, and passwordVisible tracks which mode it is in.
			if (!passwordVisible) {
				oldPassText
						.setTransformationMethod(HideReturnsTransformationMethod
								.getInstance());
			} else {
				oldPassText
						.setTransformationMethod(PasswordTransformationMethod
								.getInstance());
			}

			passwordVisible = !passwordVisible;
			passText.postInvalidate();
		}
		return true;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back with no repeat closes this screen and opens SettingActivity; every key returns
		// false.
		if(keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0){
			finish();
			Intent intent = new Intent(this, SettingActivity.class);
			startActivity(intent);
		}
		return false;
	}
	
	@Override
	public void clearFile() {
		FileWriter fw;
		try {
			fw = new FileWriter(orderSave);
			fw.write("");
			fw.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	
	}
}
