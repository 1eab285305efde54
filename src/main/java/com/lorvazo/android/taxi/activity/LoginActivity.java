/*
 * Login screen that sends an already signed-in user straight to the map. If Global has no current
 * user, it keeps Global.tempUser as the last user. The login action opens the map without reading
 * the entered name, and register clears the stored phone number.
 */
package com.lorvazo.android.taxi.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.lorvazo.android.taxi.R;
import com.lorvazo.android.taxi.entity.User;
import com.lorvazo.android.taxi.util.Global;

/**
 * 登录页面
 */
public class LoginActivity extends BaseActivity {
	
	private User lastUser;
	
	private Button registerButton ;

	private SharedPreferences sharedPreferences;
	private EditText userNameText;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.login);
		// jumpToOtherActivityAndFinish does not end onCreate, so getComponent still runs after a
		// redirect.
		checkLoginStatus();
		getComponent();
	};
	
	private void getComponent(){
		userNameText = (EditText) findViewById(R.id.user_name);
		registerButton = (Button) findViewById(R.id.registerButton);
	}
	
	public void login(View v){
		jumpToOtherActivityAndFinish("android.intent.action.Map");
	}
	
	private void checkLoginStatus(){
		if (Global.getCurrentUser() != null) {
			Log.d("ShouJiZhaoChe_Android", "OVGlobal.ovUser != null");
			goNext();
		} else if (Global.tempUser != null){
			this.lastUser = Global.tempUser;
		}
	}
	
	public void register(View view){
		
		// Writes an empty userPhone into the private "mobile_data" preferences; commit saves it
		// synchronously.
		sharedPreferences = getSharedPreferences("mobile_data",MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString("userPhone", "");
		editor.commit();
	}
		
	private void goNext() {
		jumpToOtherActivityAndFinish("android.intent.action.Map");
	}

	protected void onDestroy() {
		super.onDestroy();
	};

	protected void onResume() {
		super.onResume();
	};

	protected void onStop() {
		super.onStop();
	};

}
