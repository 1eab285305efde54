package com.lorvazo.android.taxi;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.os.Bundle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Robolectric 4.18 的 ShadowActivity.showDialog 只调用 onCreateDialog(int)，而 Android 的 showDialog 调用
 * onCreateDialog(int, Bundle)，给定的界面覆盖的正是它。此影子让 showDialog、dismissDialog、removeDialog 走框架
 * 自己的实现，与设备上一致；其余沿用 ShadowActivity。
 */
@Implements(Activity.class)
public class ManagedDialogsShadow extends ShadowActivity {
	@RealObject
	private Activity activity;

	@Implementation
	protected boolean showDialog(int id, Bundle args) {
		return reflector(Framework.class, activity).showDialog(id, args);
	}

	@Implementation
	protected void dismissDialog(int id) {
		reflector(Framework.class, activity).dismissDialog(id);
	}

	@Implementation
	protected void removeDialog(int id) {
		reflector(Framework.class, activity).removeDialog(id);
	}

	@ForType(Activity.class)
	interface Framework {
		@Direct
		boolean showDialog(int id, Bundle args);

		@Direct
		void dismissDialog(int id);

		@Direct
		void removeDialog(int id);
	}
}
