/*
 * Opens screens the way startActivity would. An intent is resolved through PackageManager to a
 * manifest-declared Activity class, which Robolectric then creates and runs through setup. next
 * follows the intent the previous screen started. click finds a view by its displayed text with a
 * depth-first search of the view tree.
 */
package com.lorvazo.android.taxi;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorvazo.android.taxi.activity.FlickerActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

/**
 * 像宿主一样打开界面：意图经 PackageManager 解析到清单登记的 Activity，再由 Robolectric 建立。
 */
public final class Screens {
	private Screens() {
	}

	public static Activity start(String action) {
		return start(new Intent(action));
	}

	/** 清单中没有登记时返回 null */
	public static Activity start(Intent intent) {
		ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
		// An intent that no manifest entry matches yields null, which StartApp's loop takes as the
		// end of the walk.
		if (info == null) {
			return null;
		}
		try {
			Class<? extends Activity> type = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
			if (type == FlickerActivity.class) {
				// 闪烁界面的动画永不结束：Robolectric 默认立即绘制下一帧，主线程就永远空不下来；改为只在时钟前进时绘制
				ShadowChoreographer.setPaused(true);
			}
			// setup runs create, start, postCreate and resume, and makes the window visible before
			// the Activity is returned.
			return Robolectric.buildActivity(type, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** 打开 from 最近启动的界面；没有启动任何界面时返回 null */
	public static Activity next(Activity from) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		return intent == null ? null : start(intent);
	}

	/** 点击界面上显示该文字的控件 */
	public static void click(Activity activity, int textId) {
		View view = find(activity.getWindow().getDecorView(), activity.getString(textId));
		if (view == null) {
			throw new AssertionError("no control shows " + activity.getString(textId));
		}
		view.performClick();
	}

	private static View find(View view, String text) {
		// contentEquals compares characters only, so styled or spanned text still matches a plain
		// string.
		if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
			return view;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			// Children are searched in index order and the first match wins, so duplicate labels
			// resolve to the earliest one in the tree.
			for (int i = 0; i < group.getChildCount(); i++) {
				View found = find(group.getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
