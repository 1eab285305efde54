/*
 * Exercises screens that call the stub server: splash auto-login with the version check,
 * order-form registration with SMS verification, order cancellation, the history list, driver
 * rating and feedback. Server state is prepared directly through the orders client and the Servers
 * helpers, and the screens are then driven by clicks and checked through the database,
 * preferences, toasts and started intents. Before each test the current user and
 * Global.orderStatus are cleared and a DBManager is opened on that test's application. Because the
 * screens do their network work on their own threads, every interaction is followed by settle, so
 * results have been posted back and applied before the assertions run.
 */
package com.lorvazo.android.taxi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.lorvazo.android.sc.taxi.TaxiOrderServiceClient;
import com.lorvazo.android.sc.taxi.entity.TaxiOrder;
import com.lorvazo.android.taxi.Application;
import com.lorvazo.android.taxi.R;
import com.lorvazo.android.taxi.Screens;
import com.lorvazo.android.taxi.db.DBManager;
import com.lorvazo.android.taxi.db.Order;
import com.lorvazo.android.taxi.db.Person;
import com.lorvazo.android.taxi.util.ActivityActionName;
import com.lorvazo.android.taxi.util.Global;
import com.lorvazo.android.taxi.util.SharedPreferencesServiceClient;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stubs.Servers;
import stubs.server.StubServer;

/**
 * 各界面经服务器的路径：自动登录与版本检查、注册登录与短信验证、取消订单、历史订单、评价司机、意见反馈，
 * 对着进程内的替代服务器。
 */
@RunWith(RobolectricTestRunner.class)
public class ServerScreensTest {
	private static StubServer server;
	/**
	 * Lets the tests create, cancel and inspect server orders without going through any screen.
	 */
	private final TaxiOrderServiceClient orders = new TaxiOrderServiceClient(Global.SVC_END_POINT_DIORDO, Global.APIKEY);
	private Application app;
	private DBManager mgr;

	@BeforeClass
	public static void startServer() throws Exception {
		// Uses the helper's default port, unlike the other test class, which passes its port
		// explicitly.
		server = Servers.start();
	}

	@AfterClass
	public static void stopServer() {
		Servers.stop(server);
	}

	@Before
	public void reset() {
		app = (Application) RuntimeEnvironment.getApplication();
		mgr = new DBManager(app);
		Global.logout();
		Global.orderStatus = 0;
	}

	/**
	 * 以保存的用户自动登录，当前用户名为保存的姓名，保存新令牌与验证状态，版本检查保存更新信息；在别的设备上注册的号码被拒，
	 * 令牌保持清空
	 */
	@Test
	public void splashLogsInStoredUserAndStoresUpdateInfo() throws Exception {
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		String registeredToken = Servers.verifiedPassenger("13710000001", null);
		storeUser("13710000001", registeredToken);
		Screens.start(launch);
		settle(WelcomeActivity.class);
		// A successful login replaces the stored token with a new one and writes it both to the
		// application and to the database row.
		assertNotEquals(registeredToken, app.getToken());
		assertEquals("张三", Global.getCurrentUser().getUserName());
		assertEquals(app.getToken(), mgr.query().token);
		assertEquals(1, mgr.query().verification);
		SharedPreferencesServiceClient prefs = new SharedPreferencesServiceClient(app);
		// The version check stores an update flag, a count of 1 and a download address ending in
		// the given file name.
		assertTrue(prefs.getVersionUpdateInfo());
		assertEquals(1, prefs.getVersionUpdateCount());
		assertTrue(prefs.getDownloadUrl().endsWith("/taxi-2.2.apk"));

		// This number is issued through the one-argument overload; the splash login is refused,
		// which leaves the stored token empty and verification at 0.
		storeUser("13710000002", Servers.verifiedPassenger("13710000002"));
		Screens.start(launch);
		settle(WelcomeActivity.class);
		assertEquals("", mgr.query().token);
		assertEquals(0, mgr.query().verification);
	}

	/**
	 * 输入手机号与姓名即注册登录，用户信息显示输入的姓名；取短信验证码，错的码验证失败，对的码验证后可发送订单，
	 * 选的性别（女）仍然保存
	 */
	@Test
	public void orderFormRegistersAndVerifiesBySms() throws Exception {
		Activity form = Screens.start(ActivityActionName.ACTIVITY_ORDER_INFORMATION);
		settle(OrderInformationActivity.class);
		// The female button is pressed before registering, so the final gender check shows that
		// verification leaves the choice intact.
		form.findViewById(R.id.buttonFemale).performClick();
		((TextView) form.findViewById(R.id.userPhone)).setText("13710000004");
		((TextView) form.findViewById(R.id.userName)).setText("王五");
		// Typing a phone number and name is enough to start registration; settle waits for it,
		// after which the stored row has the phone, the app's token and verification 0.
		settle(OrderInformationActivity.class);
		assertEquals("13710000004", mgr.query().phone_number);
		assertEquals(app.getToken(), mgr.query().token);
		assertEquals(0, mgr.query().verification);
		assertEquals("王五", ((TextView) Screens.start(ActivityActionName.ACTIVITY_USER_INFO).findViewById(R.id.name)).getText().toString());
		View send = form.findViewById(R.id.buttonSendOrder);
		// The send button stays hidden until the phone number is verified.
		assertEquals(View.GONE, send.getVisibility());

		form.findViewById(R.id.verification_button).performClick();
		settle(OrderInformationActivity.class);
		String code = ReflectionHelpers.getField(form, "verification_code"); // 服务器发来的验证码
		TextView codeText = form.findViewById(R.id.editTextVerification);
		// Always enters a wrong code: "1111" when the real code is "0000", otherwise "0000".
		codeText.setText(code.equals("0000") ? "1111" : "0000");
		form.findViewById(R.id.buttonSendVerification).performClick();
		settle(OrderInformationActivity.class);
		assertEquals(form.getString(R.string.verification_error_failed), ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, send.getVisibility());

		codeText.setText(code);
		form.findViewById(R.id.buttonSendVerification).performClick();
		settle(OrderInformationActivity.class);
		// With the correct code the send button appears and verification is stored as 1.
		assertEquals(View.VISIBLE, send.getVisibility());
		assertEquals(1, mgr.query().verification);
		assertEquals(1, mgr.query().gender);
	}

	/** 取消保存的订单：服务器上取消，清除保存的订单，回到地图；服务器上已没有该订单时提示失败，保存的订单不动 */
	@Test
	public void inquiryCancelsAndClearsStoredOrder() throws Exception {
		String token = Servers.verifiedPassenger("13710000006", null);
		// The app token must match the server token so the cancel request is accepted.
		app.setToken(token);
		int id = order(token);
		storeOrder(id);
		// Status 1 together with the stored row lets the inquiry screen cancel this order.
		Global.orderStatus = 1;
		Activity inquiry = cancelFromInquiry();
		assertEquals(ActivityActionName.ACTIVITY_MAP, shadowOf(inquiry).getNextStartedActivity().getAction());
		// A successful cancel resets Global status to 0 and empties the stored start address.
		assertEquals(0, Global.orderStatus);
		assertEquals("", mgr.query().startAddress);
		assertEquals(TaxiOrder.OrderStatus.CANCELLED, orders.queryOrderById(id, token).getOrderStatus());

		// The same order is stored again, but the server already holds it as cancelled, so the
		// second cancel fails and the stored row keeps its start address.
		storeOrder(id);
		inquiry = cancelFromInquiry();
		assertEquals(inquiry.getString(R.string.cancel_order_fail), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(inquiry).getNextStartedActivity());
		assertEquals("静安寺", mgr.query().startAddress);
	}

	/** 没有历史订单时提示重新查询；重查后列出订单（新的在前，取消的不显示车辆），选评价打开评价司机界面 */
	@Test
	public void historyListsOrdersAndLeadsToEvaluation() throws Exception {
		String token = Servers.verifiedPassenger("13710000007", null);
		app.setToken(token);
		Activity history = Screens.start(ActivityActionName.ACTIVITY_HISTORY_ORDER);
		settle(HistoryOrderActivity.class);
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		// The history screen reports an empty list through this titled prompt, and its positive
		// button queries again.
		assertEquals(history.getString(R.string.fail_history_info_fail), shadowOf(prompt).getTitle().toString());

		// One order is cancelled and a second one created, so the open order is the newer one and
		// appears in row 0.
		order(token);
		orders.CancelOrder(token);
		int id = order(token);
		// The retry runs only after both orders exist on the server.
		prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		settle(HistoryOrderActivity.class);
		ListView rows = history.findViewById(R.id.listView1);
		assertEquals(2, rows.getAdapter().getCount());
		View open = rows.getAdapter().getView(0, null, rows), cancelled = rows.getAdapter().getView(1, null, rows);
		// The order id is shown with a "#" prefix, for example 42 is shown as "#42".
		assertEquals("#" + id, text(open, R.id.textViewOrderID));
		assertEquals(orders.queryOrderById(id, token).getTaxiNumber(), text(open, R.id.textViewLicense));
		assertEquals(View.VISIBLE, open.findViewById(R.id.linearLayoutAdditionalInformation).getVisibility());
		assertEquals(history.getString(R.string.canceled), text(cancelled, R.id.textViewStatus));
		assertEquals(View.GONE, cancelled.findViewById(R.id.linearLayoutAdditionalInformation).getVisibility());

		rows.performItemClick(null, 0, 0);
		// The negative button of the row's dialog opens driver evaluation with the row's order id
		// as an extra.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Activity evaluation = Screens.next(history);
		assertEquals(DriverEvaluationActivity.class, evaluation.getClass());
		assertEquals(id, evaluation.getIntent().getIntExtra("orderID", 0));
	}

	/** 差评带原因与评论发给服务器，成功后回到历史订单；同一订单再评被服务器拒绝，提示失败；第一种原因的差评是 -5 */
	@Test
	public void driverRatingSentOnce() throws Exception {
		String token = Servers.verifiedPassenger("13710000008", null);
		app.setToken(token);
		Intent intent = new Intent(ActivityActionName.ACTIVITY_DRIVER_EVALUATION).putExtra("orderID", order(token));
		Activity evaluation = Screens.start(intent);
		evaluation.findViewById(R.id.buttonBad).performClick();
		// Chooses reason index 1 for the bad rating, which the server then records as "-10".
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		((TextView) evaluation.findViewById(R.id.edittextContent)).setText("绕路");
		Screens.click(evaluation, R.string.submit);
		settle(DriverEvaluationActivity.class);
		assertEquals(ActivityActionName.ACTIVITY_HISTORY_ORDER, shadowOf(evaluation).getNextStartedActivity().getAction());
		assertEquals("-10", orders.queryOrderById(intent.getIntExtra("orderID", 0), token).getRating());

		// The same intent, and so the same order id, is used again; the server rejects a second
		// rating and no screen is started.
		Activity again = Screens.start(intent);
		Screens.click(again, R.string.submit);
		settle(DriverEvaluationActivity.class);
		assertEquals(again.getString(R.string.evaluation_fail), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(again).getNextStartedActivity());

		orders.CancelOrder(token);
		// A fresh order has no rating yet, so reason index 0 can be checked separately; it yields
		// "-5".
		Intent next = new Intent(intent).putExtra("orderID", order(token));
		Activity first = Screens.start(next);
		first.findViewById(R.id.buttonBad).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Screens.click(first, R.string.submit);
		settle(DriverEvaluationActivity.class);
		assertEquals("-5", orders.queryOrderById(next.getIntExtra("orderID", 0), token).getRating());
	}

	/** 空评论提示；以保存的手机号发送评分与评论，服务器不认识该号码时提示失败，认识时成功回到设置 */
	@Test
	public void feedbackSentForStoredPhone() throws Exception {
		// Feedback is sent with the stored phone only, which is why an empty token is enough here.
		storeUser("13710000009", "");
		Activity feedback = Screens.start(ActivityActionName.ACTIVITY_USER_EVALUATION);
		Screens.click(feedback, R.string.submit);
		assertEquals(feedback.getString(R.string.content_blank_error),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		((RatingBar) feedback.findViewById(R.id.room_ratingbar)).setRating(4);
		((TextView) feedback.findViewById(R.id.textInfo)).setText("司机很准时");
		Screens.click(feedback, R.string.submit);
		settle(UserEvaluationActivity.class);
		assertEquals(feedback.getString(R.string.fail), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(feedback).getNextStartedActivity());

		// Once the number is known to the server, the same screen resubmits without retyping and
		// returns to settings.
		Servers.verifiedPassenger("13710000009", null);
		Screens.click(feedback, R.string.submit);
		settle(UserEvaluationActivity.class);
		assertEquals(ActivityActionName.ACTIVITY_SETTING, shadowOf(feedback).getNextStartedActivity().getAction());
	}

	/** 打开订单详情，取消并确认 */
	private static Activity cancelFromInquiry() throws Exception {
		// Depends on the order stored by the caller.
		Activity inquiry = Screens.start(ActivityActionName.ACTIVITY_ORDER_INQUIRY);
		inquiry.findViewById(R.id.buttonCancel).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		settle(OrderInquiryActivity.class);
		return inquiry;
	}


	/** 服务器上从静安寺到徐家汇的订单，等它派给附近的车，返回订单号 */
	private int order(String token) throws Exception {
		// The phone argument is null here; Servers.dispatched returns only after the order has
		// been assigned, so the caller gets an order that already has a taxi.
		int id = orders.CreateNewOrder("李四", null, "上海市", "静安寺", 31.2251, 121.4410, "徐家汇", 31.1971, 121.4330, "CITYMARK",
				"CITYMARK", token);
		Servers.dispatched(id, token);
		return id;
	}

	private void storeUser(String phone, String token) {
		Person person = new Person();
		person.name = "张三";
		person.phone_number = phone;
		person.verification = 1;
		person.token = token;
		mgr.updatePerson(person);
	}

	private void storeOrder(int id) {
		Order order = new Order();
		order.orderID = String.valueOf(id);
		// Status 1 and the addresses form the open stored order that the inquiry screen cancels;
		// the start address is what the cancel tests check afterwards.
		order.status = 1;
		order.startAddress = "静安寺";
		order.destination = "徐家汇";
		mgr.updateOrder(order);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** 处理主线程消息，等界面的后台线程结束，再处理它们发回主线程的消息 */
	private static void settle(Class<?> screen) throws InterruptedException {
		// The first idle runs queued clicks so that the screen's threads start.
		shadowOf(Looper.getMainLooper()).idle();
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			// Only threads whose class is nested in the screen's class, such as a thread subclass
			// declared inside it, are matched; a plain Thread running a Runnable has class
			// java.lang.Thread and is not awaited.
			if (thread.getClass().getName().startsWith(screen.getName() + "$")) {
				// Waits at most 20 seconds for each thread and does not fail on its own; an
				// unfinished thread shows up in the assertions that follow.
				thread.join(20000);
			}
		}
		// The second idle applies the messages the finished threads posted back to the main
		// thread.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
