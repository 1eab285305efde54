package com.lorvazo.android.taxi.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.lorvazo.android.taxi.R;
import com.lorvazo.android.taxi.util.ActivityActionName;

/**
 * 设置界面：用户信息、意见反馈、电话叫车、调度电话与关于；返回地图界面。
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
		jumpToOtherActivityAndFinish(ActivityActionName.SCHEDULLING_PHONE_NUMBER);
	}

	public void openAbout(View view) {
		jumpToOtherActivityAndFinish(ActivityActionName.ACTIVITY_ABOUT);
	}

	public void back(View view) {
		jumpToOtherActivityAndFinish(ActivityActionName.ACTIVITY_MAP);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			jumpToOtherActivityAndFinish(ActivityActionName.ACTIVITY_MAP);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
