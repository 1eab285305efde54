/*
 * Guide screen that only inflates its layout. next opens the map and finishes this screen, so the
 * guide is not kept on the back stack.
 */
package com.lorvazo.android.taxi.activity;

import android.os.Bundle;
import android.view.View;

import com.lorvazo.android.taxi.R;
import com.lorvazo.android.taxi.util.ActivityActionName;

/**
 * 引导界面：第一次使用时由欢迎界面打开，点击后进入地图界面。
 */
public class AssistActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.assist);
	}

	public void next(View v) {
		jumpToOtherActivityAndFinish(ActivityActionName.ACTIVITY_MAP);
	}
}
