/*
 * Drives the launch, guide, map, order-form, order-tracking and about screens through Robolectric
 * against an in-process stub server that is started once for the class. Assertions read started
 * intents, stored database rows, shared preferences and the static Global fields. reset runs
 * before every test and clears the Global city, province, order status, notification count and
 * current user, because those statics outlive a single test in the same process. The helpers build
 * on each other: setDeviceLocation plants a last-known fix, locate also starts the app's location
 * client and waits for the saved city, pick chooses a nearby landmark, submitAndConfirm sends from
 * the order form, and waitFor polls the main looper for results posted from background threads.
 */
package com.lorvazo.android.taxi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvazo.android.sc.ErrorResponseException;
import com.lorvazo.android.sc.dinway.entity.CityMark;
import com.lorvazo.android.sc.taxi.TaxiOrderServiceClient;
import com.lorvazo.android.sc.taxi.entity.TaxiOrder;
import com.lorvazo.android.sc.util.GPSDataTransformer;
import com.lorvazo.android.taxi.Application;
import com.lorvazo.android.taxi.R;
import com.lorvazo.android.taxi.Screens;
import com.lorvazo.android.taxi.db.DBManager;
import com.lorvazo.android.taxi.db.Person;
import com.lorvazo.android.taxi.util.ActivityActionName;
import com.lorvazo.android.taxi.util.Global;
import com.lorvazo.android.taxi.util.ListViewStyleDialog;
import com.lorvazo.android.taxi.util.LocationUtil;
import com.lorvazo.android.taxi.util.SharedPreferencesServiceClient;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import stubs.Servers;
import stubs.server.StubServer;

/**
 * 启动、引导、地图、下单与订单跟踪、关于界面，经清单连接，对着进程内的替代服务器。
 * 设备位置是上海人民广场的百度坐标。
 */
@RunWith(RobolectricTestRunner.class)
public class MapAndOrderTest {
	/**
	 * Used both as the planted device fix and as the centre that pick uses to recompute nearby
	 * landmarks, so the two must stay equal for the returned mark to match the clicked row.
	 */
	private static final double LA = 31.2357, LO = 121.4821;
	/**
	 * Shared by every test in the class; created in startServer and released in stopServer.
	 */
	private static StubServer server;
	private Application app;

	@BeforeClass
	public static void startServer() throws Exception {
		server = Servers.start(18884); // 推送端口即 src/test/resources/push.properties 中的端口
	}

	@AfterClass
	public static void stopServer() {
		Servers.stop(server);
	}

	@Before
	public void reset() {
		// Fetched again for every test rather than kept in a static, so each test works on the
		// application instance Robolectric supplies for it.
		app = (Application) RuntimeEnvironment.getApplication();
		// Both location permissions are granted before any screen starts, so the app's location
		// lookups are not stopped by permission checks.
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		// Global holds static state that the previous test may have left behind (city, order
		// status, push count, logged-in user), so it is cleared here before the screens read it.
		Global.city = null;
		Global.province = null;
		Global.orderStatus = 0;
		Global.notification_count = 0;
		Global.logout();
	}

	/** 第一次启动进入引导界面并保存定位城市；之后启动以保存的用户自动登录，进入地图 */
	@Test
	public void firstLaunchOpensGuideLaterLaunchLogsInAndOpensMap() throws Exception {
		// The fix must be planted before launch so the splash screen can resolve a city; with no
		// stored user, the first launch goes to the guide screen.
		setDeviceLocation(LA, LO);
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity splash = Screens.start(launch);
		// Advances the paused main-looper clock by three seconds, so delayed messages that the
		// splash screen posted within that window run before Screens.next reads what was started.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(AssistActivity.class, Screens.next(splash).getClass());
		// The city is saved from a background result, so it is polled until the stored value
		// matches instead of being read once.
		waitFor(() -> "上海市".equals(new SharedPreferencesServiceClient(app).getLocationCityInfo()));

		// A stored user with a token issued by the stub server turns the second launch into an
		// automatic login.
		storeUser("13700000001", Servers.verifiedPassenger("13700000001", null));
		splash = Screens.start(launch);
		// Login completes off the main thread, so the current user is polled before its login name
		// is checked.
		waitFor(() -> Global.getCurrentUser() != null);
		assertEquals("13700000001", Global.getCurrentUser().getLoginName());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(MapActivity.class, Screens.next(splash).getClass());
	}

	/** 引导界面进入地图 */
	@Test
	public void guideLeadsToMap() {
		Activity guide = Screens.start(ActivityActionName.ACTIVITY_ASSIST);
		guide.findViewById(R.id.button1).performClick();
		assertEquals(MapActivity.class, Screens.next(guide).getClass());
		assertTrue(guide.isFinishing());
	}

	/** 空上车点提示；定位填上车点；附近地标选取；提交带上地址；历史订单带回两个地址 */
	@Test
	public void mapFillsStartPicksMarkSubmitsAndTakesHistoryResult() throws Exception {
		// The first submit happens before any location or input exists, which is what triggers the
		// empty-start-point alert.
		Activity map = Screens.start(ActivityActionName.ACTIVITY_MAP);
		map.findViewById(R.id.submitButton).performClick();
		assertEquals(map.getString(R.string.empty_start_point),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		// The saved location city is needed before the locate button can fill the start field.
		locate(LA, LO, "上海市");
		TextView start = map.findViewById(R.id.addressEdit);
		map.findViewById(R.id.getLocationButton).performClick();
		// The address arrives asynchronously, so the field is polled until it is non-empty.
		waitFor(() -> start.length() > 0);
		assertEquals("黄浦区人民大道200号", start.getText().toString());

		// Selects row 1 of the nearby-landmark dialog; the returned mark comes from the same query
		// with limit 10, so it equals the clicked row only while the dialog lists the same order.
		CityMark mark = pick(map, LA, LO, 1);
		((TextView) map.findViewById(R.id.destEdit)).setText("外滩");
		map.findViewById(R.id.submitButton).performClick();
		Intent order = shadowOf(map).getNextStartedActivity();
		assertEquals(OrderInformationActivity.class.getName(),
				app.getPackageManager().resolveActivity(order, 0).activityInfo.name);
		// The start extra joins the landmark's name and address with a comma, for example name "A"
		// and address "B" give "A,B".
		assertEquals(mark.getZhName() + "," + mark.getAddress(), order.getStringExtra("addressS"));
		assertEquals("外滩", order.getStringExtra("addressD"));

		// Seeds an order on the server directly through the client for a different passenger, then
		// hands that passenger's token to the app so the history screen lists this order.
		String token = Servers.verifiedPassenger("13700000003", null);
		new TaxiOrderServiceClient(Global.SVC_END_POINT_DIORDO, Global.APIKEY).CreateNewOrder("李四", "13700000003",
				"上海市", "静安寺", 31.2251, 121.4410, "徐家汇", 31.1971, 121.4330, "CITYMARK", "CITYMARK", token);
		app.setToken(token);
		map.findViewById(R.id.showHistory).performClick();
		// Robolectric does not carry results between activities started separately, so the history
		// screen is started from the recorded request and its result is later fed back to the map
		// by hand.
		Intent request = shadowOf(map).getNextStartedActivityForResult().intent;
		Activity history = Screens.start(new Intent(request));
		ListView rows = history.findViewById(R.id.listView1);
		waitFor(() -> rows.getAdapter() != null);
		// Clicking row 0 and confirming makes history set its result; the looper idle lets that
		// work finish before the result code and intent are read.
		rows.performItemClick(null, 0, 0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf(map).receiveResult(request, shadowOf(history).getResultCode(), shadowOf(history).getResultIntent());
		// The map fills both fields from the returned order's pickup and destination names.
		assertEquals("静安寺", start.getText().toString());
		assertEquals("徐家汇", ((TextView) map.findViewById(R.id.destEdit)).getText().toString());
	}

	/**
	 * 从地图下单，定位城市未知时不发送，定位到同一城市后发送选取的地标并保存，服务器收到的是地标的坐标；服务器推送派车，
	 * 更新保存的订单与订单详情并打开闪烁界面，地图显示订单；推送取消时清除订单；同一会话的下一个订单同样跟踪到派车。
	 */
	@Test
	public void orderFromMapSentOnceCityMatchesThenTrackedByPush() throws Exception {
		// The token comes from the stub server, so orders sent with it are accepted for this
		// phone.
		String phone = "13700000004", token = Servers.verifiedPassenger(phone, null);
		storeUser(phone, token);
		Activity map = Screens.start(ActivityActionName.ACTIVITY_MAP);
		((TextView) map.findViewById(R.id.addressEdit)).setText("人民广场");
		// No location city has been saved yet in this test, so sending is refused with the city
		// error instead of reaching the server.
		submitAndConfirm(map);
		assertEquals(map.getString(R.string.not_location_city_error),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		locate(LA, LO, "上海市");
		// A new map instance is started after locating, so it reads the newly saved city and fills
		// the start address.
		map = Screens.start(ActivityActionName.ACTIVITY_MAP);
		TextView start = map.findViewById(R.id.addressEdit);
		waitFor(() -> start.length() > 0);
		CityMark mark = pick(map, LA, LO, 3);
		((TextView) map.findViewById(R.id.destEdit)).setText("外滩");
		submitAndConfirm(map);
		// Global.orderStatus moves away from 0 only after the form has sent the order, so this
		// waits for the send to finish.
		waitFor(() -> Global.orderStatus != 0);
		DBManager mgr = new DBManager(app);
		TaxiOrderServiceClient orders = new TaxiOrderServiceClient(Global.SVC_END_POINT_DIORDO, Global.APIKEY);
		// The stored order id is the server's mobile order id converted to a string.
		assertEquals(String.valueOf(orders.queryOrder(token).getMobileOrderId()), mgr.query().orderID);

		Intent flicker = awaitMapAndFlicker();
		TaxiOrder sent = orders.queryOrder(token);
		// The tolerance of 1e-3 degrees checks that the server received the picked landmark's
		// coordinates rather than the device fix.
		assertEquals(mark.getLatitude(), sent.getPickupLa(), 1e-3);
		assertEquals(mark.getLongitude(), sent.getPickupLo(), 1e-3);
		assertEquals(FlickerActivity.class.getName(), app.getPackageManager().resolveActivity(flicker, 0).activityInfo.name);
		// After the dispatch push, the flicker intent carries isNotification 1 and the taxi
		// number, the stored order and Global both hold status 2, and the push count reaches 1.
		assertEquals(1, flicker.getIntExtra("isNotification", 0));
		assertEquals(sent.getTaxiNumber(), flicker.getStringExtra("taxiNumber"));
		assertEquals(2, mgr.query().status);
		assertEquals(start.getText().toString(), mgr.query().startAddress);
		assertEquals(2, Global.orderStatus);
		assertEquals(1, Global.notification_count);
		// A freshly started map shows the flicker button because an order is now stored.
		map = Screens.start(ActivityActionName.ACTIVITY_MAP);
		assertEquals(View.VISIBLE, map.findViewById(R.id.flickerButton).getVisibility());
		map.findViewById(R.id.informationDisplayText).performClick();
		Activity inquiry = Screens.next(map);
		assertEquals(sent.getTaxiNumber(), ((TextView) inquiry.findViewById(R.id.content8)).getText().toString());
		assertEquals(sent.getDriverName(), ((TextView) inquiry.findViewById(R.id.content10)).getText().toString());

		// Cancelling on the server sends a cancel push; once the app has handled it, Global status
		// returns to 0 and the stored taxi number is emptied.
		orders.CancelOrder(token);
		waitFor(() -> Global.orderStatus == 0);
		assertEquals("", mgr.query().taxiNumber);

		// The location city saved earlier in this session is still valid, so a typed start address
		// is enough for the next order to be sent and tracked in the same way.
		map = Screens.start(ActivityActionName.ACTIVITY_MAP);
		((TextView) map.findViewById(R.id.addressEdit)).setText("人民广场");
		submitAndConfirm(map);
		flicker = awaitMapAndFlicker();
		assertEquals(orders.queryOrder(token).getTaxiNumber(), flicker.getStringExtra("taxiNumber"));
		assertEquals(2, mgr.query().status);
		assertEquals(2, Global.orderStatus);
	}

	/** 选取的地标在定位城市之外（定位在无锡，选苏州的虎丘）时订单界面提示，不发送 */
	@Test
	public void pickupInAnotherCityIsRefused() throws Exception {
		String phone = "13700000005", token = Servers.verifiedPassenger(phone, null);
		storeUser(phone, token);
		// The transformer takes longitude first and returns [longitude, latitude], which is why
		// wuxi[1] is passed as the latitude below.
		double[] wuxi = GPSDataTransformer.getTransformerForBaiduMap().encode(120.2967, 31.5776);
		locate(wuxi[1], wuxi[0], "无锡市");
		Activity map = Screens.start(ActivityActionName.ACTIVITY_MAP);
		List<String> names = new ArrayList<String>();
		// Finds the position of the named landmark among the 10 nearest ones; if the name were
		// missing, indexOf would return -1 and the pick would fail.
		for (CityMark mark : LocationUtil.getInstance().getCityMark(wuxi[1], wuxi[0], 10)) {
			names.add(mark.getZhName());
		}
		pick(map, wuxi[1], wuxi[0], names.indexOf("虎丘"));
		// Picking a landmark moves Global.city to that landmark's city, which no longer matches
		// the saved location city.
		waitFor(() -> "苏州市".equals(Global.city));
		submitAndConfirm(map);
		assertEquals(map.getString(R.string.not_location_city_error),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// The server reporting NoOpenOrder shows that nothing was sent for this passenger.
		try {
			new TaxiOrderServiceClient(Global.SVC_END_POINT_DIORDO, Global.APIKEY).queryOrder(token);
			fail();
		} catch (ErrorResponseException e) {
			assertEquals("NoOpenOrder", e.getErrorType());
		}
	}

	/** 关于界面显示应用名称与版本，返回设置界面 */
	@Test
	public void aboutShowsNameAndVersionAndGoesBack() {
		Activity about = Screens.start(ActivityActionName.ACTIVITY_ABOUT);
		assertEquals(about.getString(R.string.app_name), ((TextView) about.findViewById(R.id.textView1)).getText().toString());
		assertEquals(Global.VERSION, ((TextView) about.findViewById(R.id.textView2)).getText().toString());
		// The about screen's back entry returns to settings, not to the screen that opened it.
		Screens.click(about, R.string.back);
		assertEquals(SettingActivity.class, Screens.next(about).getClass());
	}

	/** 打开附近地标（定位点 la、lo 附近）并选第 index 个，返回该地标 */
	private static CityMark pick(Activity map, double la, double lo, int index) throws Exception {
		map.findViewById(R.id.showMoreButton).performClick();
		// The landmark list is loaded in the background, so the dialog is polled until it exists
		// and is showing.
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof ListViewStyleDialog && ShadowDialog.getLatestDialog().isShowing());
		((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listAddressInfo)).performItemClick(null, index, index);
		return LocationUtil.getInstance().getCityMark(la, lo, 10).get(index);
	}

	/** 发送后回到地图；推送到达时打开闪烁界面（两者来自不同线程，先后不定）：等到两者，返回闪烁界面的 Intent */
	private Intent awaitMapAndFlicker() throws Exception {
		// The return to the map and the flicker start come from different threads in either order,
		// so starts are gathered until exactly two have been seen.
		List<String> started = new ArrayList<String>();
		// A one-element array is used because the lambda may only capture effectively final
		// variables; the ternary keeps an earlier flicker intent if the second start is a
		// different screen.
		Intent[] flickers = new Intent[1];
		waitFor(() -> {
			Intent next = shadowOf(app).getNextStartedActivity();
			if (next != null) {
				started.add(next.getAction());
				flickers[0] = next.getAction().equals(ActivityActionName.ACTIVITY_FLICKER) ? next : flickers[0];
			}
			return started.size() == 2;
		});
		// If neither start was the flicker screen, the method returns null and the caller's intent
		// checks fail.
		assertTrue(started.contains(ActivityActionName.ACTIVITY_MAP));
		return flickers[0];
	}

	/** 地图提交，在订单界面发送并确认 */
	private static void submitAndConfirm(Activity map) {
		// Screens.next gives the order form that the map's submit started; the positive button
		// accepts the send confirmation, and the idle runs work posted by that click.
		map.findViewById(R.id.submitButton).performClick();
		Activity form = Screens.next(map);
		form.findViewById(R.id.buttonSendOrder).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}


	/**
	 * Verification 1 stores the user as already verified, so screens that need a verified user
	 * accept it without an SMS step.
	 */
	private void storeUser(String phone, String token) {
		Person person = new Person();
		person.name = "张三";
		person.phone_number = phone;
		person.verification = 1;
		person.token = token;
		new DBManager(app).updatePerson(person);
	}

	private void setDeviceLocation(double la, double lo) {
		// Only the network provider is given a fix, so the app's location lookup must read that
		// provider to see it.
		Location location = new Location(LocationManager.NETWORK_PROVIDER);
		location.setLatitude(la);
		location.setLongitude(lo);
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, location);
	}

	/** 设备定位一次（如欢迎界面开启定位），等应用保存定位城市 */
	private void locate(double la, double lo, String city) throws Exception {
		setDeviceLocation(la, lo);
		// Starting the location client triggers a new fix; the method returns only after the
		// expected city has been saved.
		app.mLocationClient.start();
		waitFor(() -> city.equals(new SharedPreferencesServiceClient(app).getLocationCityInfo()));
	}

	/** 后台线程把结果送回主线程：等待并处理主线程消息 */
	private static void waitFor(BooleanSupplier condition) throws Exception {
		// Each round first idles the main looper so results posted by background threads are
		// handled, then checks the condition; the test fails with "timed out" after 20 seconds,
		// sleeping 20 ms between rounds.
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}
}
