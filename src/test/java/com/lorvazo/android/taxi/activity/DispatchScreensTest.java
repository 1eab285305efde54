/*
 * Robolectric tests of the phone-dispatch screens. One covers the city list feeding the dispatch
 * company list and its call button. Another covers the scheduling phone list and its auto-open for
 * the located city. The last covers FlickerActivity's coloured flashing, back-key routing and
 * cleanup. Screens open by action name through Screens, time moves by idling the main looper, and
 * started activities are inspected through the shadow instead of running.
 */
package com.lorvazo.android.taxi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ExpandableListActivity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvazo.android.taxi.R;
import com.lorvazo.android.taxi.Screens;
import com.lorvazo.android.taxi.util.ActivityActionName;
import com.lorvazo.android.taxi.util.Global;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

/**
 * 电话叫车、调度电话列表与闪烁界面。
 */
@RunWith(RobolectricTestRunner.class)
public class DispatchScreensTest {

	/** 没选城市时公司列表为空；展开省份不选城市不跳转；选城市 → 该城市的调度公司 → 公司详情 → 拨号 */
	@Test
	public void telephoneDispatchCityCompaniesDetailsCall() {
		// Opened directly with no city chosen, the dispatch screen's company list has no rows.
		Activity none = Screens.start(ActivityActionName.ACTIVITY_TELEPHONE_DISPATCH);
		assertEquals(0, ((ListView) none.findViewById(R.id.listViewde)).getAdapter().getCount());

		ExpandableListActivity cities = (ExpandableListActivity) Screens.start(ActivityActionName.ACTIVITY_EXTENDED_LIST_VIEW);
		cities.getExpandableListView().expandGroup(0);
		// Expanding a province group alone must not start any activity, even after 400 ms.
		idle(400);
		assertNull(shadowOf(cities).getNextStartedActivity());
		cities.getExpandableListView().expandGroup(1);
		idle(20);
		// The position is a flat index over the visible group headers and children of both
		// expanded groups.
		shadowOf(cities.getExpandableListView()).performItemClick(4);
		idle(300);
		Activity dispatch = Screens.next(cities);
		assertTrue(dispatch instanceof TelephoneDispatchActivity);

		ListView list = (ListView) dispatch.findViewById(R.id.listViewde);
		// The chosen city has five dispatch companies; row 3 is built fresh through getView, with
		// no recycled view.
		assertEquals(5, list.getAdapter().getCount());
		assertEquals("上海出租四公司", text(list.getAdapter().getView(3, null, list), R.id.title));
		// Selecting the row fills the detail fields; the company name gains a trailing colon.
		list.performItemClick(null, 3, 0);
		assertEquals("上海出租四公司:", text(dispatch, R.id.companytext));
		assertEquals("浦西各区", text(dispatch, R.id.range));
		dispatch.findViewById(R.id.buttonPhone).performClick();
		// The call intent is only recorded by the shadow, so nothing is dialled.
		Intent call = shadowOf(dispatch).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:021-55500004", call.getDataString());
	}

	/** 城市列表 → 城市的公司列表 → 拨号；定位城市在列表中时自动打开 */
	@Test
	public void phoneListOpensCityCompaniesAndCalls() {
		// Global.city is static shared state; null keeps the list from opening a city by itself.
		Global.city = null;
		Activity cities = Screens.start(ActivityActionName.SCHEDULING_PHONE_NUMBER);
		ListView list = (ListView) cities.findViewById(R.id.listViewStringTest2);
		assertEquals("无锡市", text(list.getAdapter().getView(1, null, list), R.id.textViewSingleShow));
		list.performItemClick(null, 1, 0);
		Activity companies = Screens.next(cities);
		assertEquals("无锡出租一公司", text(companies, R.id.textViewCompany));

		ListView names = (ListView) companies.findViewById(R.id.listViewCompany);
		names.performItemClick(null, 1, 0);
		assertEquals("0510-55500002", text(companies, R.id.textViewPhoneNumber));
		Screens.click(companies, R.string.phone_dispatch);
		assertEquals("tel:0510-55500002", shadowOf(companies).getNextStartedActivity().getDataString());

		// With the located city in the list, the screen opens that city's companies by itself
		// within 400 ms, passing "company#number" as phone_number_info.
		Global.city = "苏州市";
		Activity located = Screens.start(ActivityActionName.SCHEDULING_PHONE_NUMBER);
		idle(400);
		assertEquals("苏州出租一公司#0512-55500001",
				shadowOf(located).getNextStartedActivity().getStringExtra("phone_number_info"));
		// Reset so that later tests see no located city.
		Global.city = null;
	}

	/** 车牌号显示在闪烁的颜色上，点按后照常交替；返回键回地图，从通知打开时只关闭；关闭后不再闪烁 */
	@Test
	public void flickerShowsTaxiNumberOverFlashingColour() {
		Intent intent = new Intent(ActivityActionName.ACTIVITY_FLICKER).putExtra("taxiNumber", "沪A12345")
				.putExtra("flashColor", "e02768");
		Activity flicker = Screens.start(intent);
		assertEquals("沪A12345", text(flicker, R.id.ShowTaxiNumberView));
		View button = flicker.findViewById(R.id.buttonFlick);
		// The six-digit colour extra carries no alpha; the background shows it fully opaque, as
		// 0xffe02768.
		assertEquals(0xffe02768, ((ColorDrawable) button.getBackground()).getColor());
		Animation fade = button.getAnimation();
		// After 1000 ms a different Animation object is attached, showing that the flash has moved
		// on; the same holds after a tap.
		idle(1000);
		assertNotSame(fade, button.getAnimation());
		button.performClick();
		idle(1000);
		assertNotSame(fade, button.getAnimation());

		// Back from a normally opened flicker screen starts the map screen.
		back(flicker);
		assertEquals(ActivityActionName.ACTIVITY_MAP, shadowOf(flicker).getNextStartedActivity().getAction());
		// With isNotification set to 1, back only finishes the Activity and starts nothing.
		Activity fromNotification = Screens.start(new Intent(intent).putExtra("isNotification", 1));
		back(fromNotification);
		assertTrue(fromNotification.isFinishing());
		assertNull(shadowOf(fromNotification).getNextStartedActivity());

		ActivityController<FlickerActivity> closed = Robolectric.buildActivity(FlickerActivity.class, intent).setup().destroy();
		// After destroy, the handler field must hold no pending runnable; the field is read by
		// name through ReflectionHelpers.
		assertFalse(ReflectionHelpers.<Handler>getField(closed.get(), "handler").hasCallbacks(closed.get().runnable));
	}

	private static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/**
	 * Only a key-down event is sent, straight to onKeyDown, without going through the window's key
	 * dispatch.
	 */
	private static void back(Activity activity) {
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	/**
	 * One overload reads from an Activity, the other from a list row built by an adapter.
	 */
	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}
}
