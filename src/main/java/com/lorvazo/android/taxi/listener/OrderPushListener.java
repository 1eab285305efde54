/*
 * Keeps one push connection per process, keyed by phone number, and turns order notifications into
 * local state. start replaces the static manager when the phone changes and attaches a new
 * listener instance. A dispatched notification is merged with the stored pickup and destination,
 * saved, summarised in shared preferences and shown in the flicker screen. A cancelled or unfilled
 * order clears the stored order.
 */
package com.lorvazo.android.taxi.listener;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.lorvazo.android.push.PushNotificationListener;
import com.lorvazo.android.push.PushNotificationManager;
import com.lorvazo.android.sc.taxi.entity.TaxiOrder;
import com.lorvazo.android.taxi.db.DBManager;
import com.lorvazo.android.taxi.db.DBObject;
import com.lorvazo.android.taxi.db.Order;
import com.lorvazo.android.taxi.util.ActivityActionName;
import com.lorvazo.android.taxi.util.Global;
import com.lorvazo.android.taxi.util.OrderState;

import java.text.SimpleDateFormat;

import org.json.JSONObject;

/**
 * 订单跟踪：下单后为保存的手机号连接推送（服务器见 push.properties；同一手机号的连接一直保持），
 * 按推送来的订单状态更新本地订单与订单详情，派车成功时打开闪烁界面。
 */
public class OrderPushListener implements PushNotificationListener {
	/**
	 * Static, so the connection outlives activities; it is only replaced inside the synchronized
	 * start.
	 */
	private static PushNotificationManager manager;
	private static String connectedPhone;
	private Context context;
	private DBManager mgr;

	private OrderPushListener(Context context) {
		this.context = context;
		mgr = new DBManager(context);
	}

	/**
	 * 连接推送，含网络请求，须在后台线程调用；同一手机号已连接时保留该连接，否则先关闭之前的连接
	 */
	public static synchronized void start(Context context, String phone) {
		// phone must be non-null. The same phone with a live manager returns at once and keeps the
		// existing connection.
		if (manager != null && phone.equals(connectedPhone)) {
			return;
		}
		try {
			if (manager != null) {
				manager.shutdown();
			}
			// Cleared first so that a failed create or connect records no phone, and the next call
			// tries again.
			connectedPhone = null;
			manager = PushNotificationManager.create(phone);
			// The application context is passed so the listener never holds a reference to an
			// activity.
			manager.addListener(new OrderPushListener(context.getApplicationContext()));
			manager.connect();
			connectedPhone = phone;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void onReceivedNotification(JSONObject notification) {
		TaxiOrder taxiOrder = new TaxiOrder(notification);
		switch (taxiOrder.getOrderStatus()) {
		case DISPATCHED:
			DBObject stored = mgr.query();
			// Concatenating with "" turns the numeric id into its string form.
			String orderID = "" + taxiOrder.getMobileOrderId();
			// Pickup and destination come from the stored row; taxi number, position and flash
			// colour come from the notification.
			mgr.updateDispatchedOrder(new Order(orderID, OrderState.STATE_DISPATCHED, stored.sLa, stored.sLo, stored.startAddress,
					stored.destination, stored.dLa, stored.dLo, taxiOrder.getTaxiNumber(), taxiOrder.getTaxiLa(),
					taxiOrder.getTaxiLo(), taxiOrder.getFlashColor()));
			// Times are stored as text in the yyyy-MM-dd HH:mm:ss pattern.
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			SharedPreferences.Editor editor = context.getSharedPreferences("order_inquiry_info", Context.MODE_PRIVATE).edit();
			editor.putString("orderID", orderID);
			editor.putString("createTime", df.format(taxiOrder.getCreatedTime()));
			editor.putString("dispatchTime", df.format(taxiOrder.getDispatchTime()));
			editor.putString("driverPhone", taxiOrder.getDriverPhone());
			editor.putString("driverName", taxiOrder.getDriverName());
			editor.commit();
			Global.orderStatus = OrderState.STATE_DISPATCHED;
			Global.notification_count++;
			Intent intent = new Intent(ActivityActionName.ACTIVITY_FLICKER);
			// Required to start an activity from a non-activity context such as this listener's
			// application context.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("taxiNumber", taxiOrder.getTaxiNumber());
			intent.putExtra("flashColor", taxiOrder.getFlashColor());
			// Marks the flicker screen as opened by a push; the map screen's flicker button leaves
			// this extra out.
			intent.putExtra("isNotification", 1);
			context.startActivity(intent);
			break;
		case CANCELLED:
		case NO_OFFER:
			// Both outcomes drop the stored order and return the global state to no order. Other
			// statuses change nothing.
			mgr.removeOrder();
			Global.orderStatus = OrderState.STATE_COMMON;
			break;
		default:
			break;
		}
	}
}
