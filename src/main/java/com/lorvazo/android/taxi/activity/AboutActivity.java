/*
 * About screen that shows Global.VERSION in textView2. back opens the settings screen.
 */
package com.lorvazo.android.taxi.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lorvazo.android.taxi.R;
import com.lorvazo.android.taxi.util.ActivityActionName;
import com.lorvazo.android.taxi.util.Global;

/**
 * 关于界面：应用名称与版本号；返回设置界面。
 */
public class AboutActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
		((TextView) findViewById(R.id.textView2)).setText(Global.VERSION);
	}

	/**
	 * Finishes this screen as it opens settings, so the about screen does not stay on the back
	 * stack.
	 */
	public void back(View v) {
		jumpToOtherActivityAndFinish(ActivityActionName.ACTIVITY_SETTING);
	}
}
