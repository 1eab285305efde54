/*
 * Each overridden method forwards to the ManagedDialogs reflector bound to realActivity. @Direct
 * makes that call run Activity's own code rather than come back into this shadow, which would
 * recurse. Showing, dismissing and removing are all forwarded, so they act on the same dialog
 * records that Activity keeps itself.
 */
package com.lorvazo.android.taxi;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.os.Bundle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * 宿主设置（在 robolectric.properties 中登记）：Robolectric 的 ShadowActivity.showDialog 只调用 onCreateDialog(int)，
 * 而 Android 调用 onCreateDialog(int, Bundle)，本应用的界面多数只实现后者。这里让按 id 管理的对话框走 Android
 * 自己的实现；其余仍是 ShadowActivity。
 */
@Implements(Activity.class)
public class ShadowManagedDialogs extends ShadowActivity {

	@Implementation
	protected void showDialog(int id) {
		reflector(ManagedDialogs.class, realActivity).showDialog(id);
	}

	@Implementation
	protected boolean showDialog(int id, Bundle args) {
		return reflector(ManagedDialogs.class, realActivity).showDialog(id, args);
	}

	@Implementation
	protected void dismissDialog(int id) {
		reflector(ManagedDialogs.class, realActivity).dismissDialog(id);
	}

	@Implementation
	protected void removeDialog(int id) {
		reflector(ManagedDialogs.class, realActivity).removeDialog(id);
	}

	@ForType(Activity.class)
	interface ManagedDialogs {
		@Direct
		void showDialog(int id);

		@Direct
		boolean showDialog(int id, Bundle args);

		@Direct
		void dismissDialog(int id);

		@Direct
		void removeDialog(int id);
	}
}
