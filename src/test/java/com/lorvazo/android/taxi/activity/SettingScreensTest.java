/*
 * Covers the settings screen and its children (user info, feedback, telephone dispatch, the
 * dispatch number list, about) plus the login screen, none of which need the stub server. Before
 * every test a static current user is set, with a login name, a name and gender 1; after every
 * test it is logged out so Global does not carry it into other test classes. Navigation is checked
 * with Screens.next and isFinishing, dialogs through the Robolectric shadows, and the user-info
 * menu through a RoboMenu.
 */
package com.lorvazo.android.taxi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Looper;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.lorvazo.android.taxi.R;
import com.lorvazo.android.taxi.Screens;
import com.lorvazo.android.taxi.entity.User;
import com.lorvazo.android.taxi.util.ActivityActionName;
import com.lorvazo.android.taxi.util.Global;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * 设置界面及其子界面（用户信息、意见反馈），与登录界面。
 */
@RunWith(RobolectricTestRunner.class)
public class SettingScreensTest {

	@Before
	public void user() {
		User user = new User();
		user.setLoginName("13800000000");
		user.setUserName("张三");
		// Gender 1 is shown as the female radio button, with the male button hidden.
		user.setGender(1);
		Global.setCurrentUser(user);
	}

	@After
	public void logout() {
		Global.logout();
	}

	/** 每个入口打开它的子界面，子界面按返回键回到设置界面 */
	@Test
	public void settingsOpensEachChildAndChildrenReturn() {
		// Parallel arrays: the entry at index i must open the class at the same index.
		int[] entries = { R.string.user_info, R.string.user_evaluation, R.string.telephone_dispatch,
				R.string.dispatch_phone_number_list, R.string.about };
		Class<?>[] children = { UserInfoActivity.class, UserEvaluationActivity.class,
				ExtendedListViewActivity.class, SchedulingPhoneNumberActivity.class, AboutActivity.class };
		for (int i = 0; i < entries.length; i++) {
			// A new settings screen is needed on every pass because opening a child finishes the
			// current one.
			Activity settings = Screens.start(ActivityActionName.ACTIVITY_SETTING);
			Screens.click(settings, entries[i]);
			Activity child = Screens.next(settings);
			assertEquals(children[i], child.getClass());
			assertTrue(settings.isFinishing());
			// The about screen is skipped for the back key; its back entry is covered by a
			// separate test.
			if (child.getClass() != AboutActivity.class) {
				// Calls onKeyDown directly, so the child's own back handling is what starts
				// settings again.
				child.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
				assertEquals(SettingActivity.class, Screens.next(child).getClass());
			}
		}
	}

	/** 注销先确认，取消时不动；确认后清除当前用户并打开登录界面 */
	@Test
	public void logoutAsksThenClearsUserAndOpensLogin() {
		Activity settings = Screens.start(ActivityActionName.ACTIVITY_SETTING);
		Screens.click(settings, R.string.logout);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(settings.getString(R.string.logout_confirm_message), shadowOf(confirm).getMessage().toString());
		// The negative button leaves the current user in place and starts nothing.
		confirm.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("13800000000", Global.getCurrentUser().getLoginName());
		assertNull(shadowOf(settings).getNextStartedActivity());

		Screens.click(settings, R.string.logout);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(Global.getCurrentUser());
		assertEquals(LoginActivity.class, Screens.next(settings).getClass());
	}

	/** 显示当前用户；菜单项“显示密码”切换旧密码的明文与密文 */
	@Test
	public void userInfoShowsCurrentUserAndTogglesPassword() {
		Activity info = Screens.start(ActivityActionName.ACTIVITY_USER_INFO);
		assertEquals("13800000000", ((TextView) info.findViewById(R.id.user_name)).getText().toString());
		assertEquals("张三", ((TextView) info.findViewById(R.id.name)).getText().toString());
		assertTrue(((RadioButton) info.findViewById(R.id.user_gender_female)).isChecked());
		assertEquals(View.GONE, info.findViewById(R.id.user_gender_male).getVisibility());

		// The menu item with id 1 is the show-password entry that the screen adds in
		// onCreateOptionsMenu.
		Menu menu = new RoboMenu(info);
		info.onCreateOptionsMenu(menu);
		assertEquals("显示密码", menu.findItem(1).getTitle().toString());
		EditText old = (EditText) info.findViewById(R.id.old_password);
		// Each selection flips the old-password field between plain text and masked text.
		info.onOptionsItemSelected(menu.findItem(1));
		assertTrue(old.getTransformationMethod() instanceof HideReturnsTransformationMethod);
		info.onOptionsItemSelected(menu.findItem(1));
		assertTrue(old.getTransformationMethod() instanceof PasswordTransformationMethod);
	}

	/** 注册清空保存的手机号，登录进入地图；已有当前用户时直接进入地图 */
	@Test
	public void loginGoesToMapAndRegisterClearsStoredPhone() {
		Activity passed = Screens.start(ActivityActionName.ACTIVITY_LOGIN);
		// With a current user already set, the login screen forwards to the map at once.
		assertEquals(ActivityActionName.ACTIVITY_MAP, shadowOf(passed).getNextStartedActivity().getAction());

		Global.logout();
		Activity login = Screens.start(ActivityActionName.ACTIVITY_LOGIN);
		// The register button clears the "userPhone" entry in the "mobile_data" preferences to an
		// empty string.
		SharedPreferences prefs = login.getSharedPreferences("mobile_data", 0);
		prefs.edit().putString("userPhone", "13800000000").commit();
		login.findViewById(R.id.registerButton).performClick();
		assertEquals("", prefs.getString("userPhone", null));
		// Login goes to the map and finishes the login screen.
		Screens.click(login, R.string.login);
		assertEquals(ActivityActionName.ACTIVITY_MAP, shadowOf(login).getNextStartedActivity().getAction());
		assertTrue(login.isFinishing());
	}

	/** 意见为空时提示，不发送；返回到设置界面 */
	@Test
	public void feedbackWithEmptyCommentShowsDialog() {
		Activity feedback = Screens.start(ActivityActionName.ACTIVITY_USER_EVALUATION);
		Screens.click(feedback, R.string.submit);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// The message is compared with a literal string rather than a resource, so changing the
		// text in the resources breaks this check.
		assertEquals("反馈内容不能为空", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
		Screens.click(feedback, R.string.back);
		assertEquals(ActivityActionName.ACTIVITY_SETTING, shadowOf(feedback).getNextStartedActivity().getAction());
	}
}
