/*
 * Settings screen whose handlers each open another screen by action name and finish this one, so
 * only one of these screens stays on the stack. Logout asks for confirmation first, and back, by
 * button or key, returns to the map.
 */
package com.lorvazo.android.taxi.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.lorvazo.android.taxi.R;
import com.lorvazo.android.taxi.util.ActivityActionName;
import com.lorvazo.android.taxi.util.Global;
import com.lorvazo.android.taxi.view.ConfirmDialog;

/**
 * 设置界面：用户信息、意见反馈、电话叫车、调度电话、关于与注销；返回地图界面。
 */
public class SettingActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings);
	}

	public void openUserInfo(View view) {
		jumpToOtherActivityAndFinish(ActivityActionName.ACTIVITY_USER_INFO);
	}

	public void openUserEvaluation(View view) {
		jumpToOtherActivityAndFinish(ActivityActionName.ACTIVITY_USER_EVALUATION);
	}

	public void openExtendedListView(View view) {
		jumpToOtherActivityAndFinish(ActivityActionName.ACTIVITY_EXTENDED_LIST_VIEW);
	}

	public void openSchedulingPhoneNumber(View view) {
		jumpToOtherActivityAndFinish(ActivityActionName.SCHEDULING_PHONE_NUMBER);
	}

	public void openAbout(View view) {
		jumpToOtherActivityAndFinish(ActivityActionName.ACTIVITY_ABOUT);
	}

	/**
	 * 确认后注销当前用户，打开登录界面
	 */
	public void logout(View view) {
		ConfirmDialog logout = new ConfirmDialog(this);
		logout.setTitle(getString(R.string.logout_confirm_title));
		logout.setMessage(getString(R.string.logout_confirm_message));
		logout.setActionListener(new ConfirmDialog.ActionListener() {
			public void confirm() {
				// The session is cleared before navigating, so the login screen opens with no user
				// signed in.
				Global.logout();
				jumpToOtherActivityAndFinish(ActivityActionName.ACTIVITY_LOGIN);
			}

			public void cancel() {
			}
		});
		logout.show();
	}

	public void back(View view) {
		jumpToOtherActivityAndFinish(ActivityActionName.ACTIVITY_MAP);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A repeat count of 0 reacts only to the first press, not to auto-repeat while the key is
		// held. Returning true skips the default finish, so the map opens instead.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			jumpToOtherActivityAndFinish(ActivityActionName.ACTIVITY_MAP);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
