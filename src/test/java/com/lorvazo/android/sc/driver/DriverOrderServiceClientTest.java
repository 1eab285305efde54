/*
 * Walks an order from passenger to driver. A registered driver and a passenger token are set up,
 * and Servers.dispatched assigns the passenger's order. The driver then sees it with coordinates
 * converted to Baidu ones. Reservations are created through both the passenger client and the
 * driver client, a past request time is rejected, and the driver accepts one open reservation.
 */
package com.lorvazo.android.sc.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.lorvazo.android.sc.ErrorResponseException;
import com.lorvazo.android.sc.driver.entity.DriverOrder;
import com.lorvazo.android.sc.driver.entity.ReservedOrder;
import com.lorvazo.android.sc.taxi.TaxiOrderServiceClient;
import com.lorvazo.android.sc.taxi.TaxiReservedOrderServiceClient;
import com.lorvazo.android.taxi.util.Global;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import stubs.Servers;
import stubs.server.StubServer;

/** 车主订单（坐标换算为百度坐标）与预约单接单；服务器拒绝的预约单报错。 */
public class DriverOrderServiceClientTest {
	private static StubServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = Servers.start();
	}

	@AfterClass
	public static void stopServer() {
		Servers.stop(server);
	}

	@Test
	public void driverGetsDispatchedOrderInBaiduCoordinatesAndAcceptsAReservation() throws Exception {
		String driverToken = new DriverAccountServiceClient(Global.SVC_END_POINT_DDM, Global.APIKEY).driverRegist(new HashMap<String, String>(
				Map.of("mphone", "13900002001", "device_num", "d20", "name", "张师傅", "company", "申城出租", "vehicle", "沪A·T1101"))).getToken();
		String passengerToken = Servers.verifiedPassenger("13800002001");
		int id = new TaxiOrderServiceClient(Global.SVC_END_POINT_DIORDO, Global.APIKEY).CreateNewOrder("王先生", "13800002001", "上海市",
				"黄浦区人民大道200号", 31.2317, 121.4710, "黄浦区中山东一路1号", 31.2419, 121.4862, "CITYMARK", "CITYMARK", passengerToken);
		Servers.dispatched(id, passengerToken);

		DriverOrderServiceClient client = new DriverOrderServiceClient(Global.SVC_END_POINT_DDM, Global.APIKEY);
		DriverOrder order = client.QueryCurrentOrder(driverToken);
		assertEquals(id, order.getOrderId());
		assertEquals(DriverOrder.OrderStatus.DISPATCHED, order.getOrderStatus());
		// GPS → 百度：上海一带经度约 +0.011°、纬度约 +0.004°
		assertEquals(121.4710 + 0.011, order.getPickupLo(), 0.001);
		assertEquals(31.2317 + 0.004, order.getPickupLa(), 0.001);
		assertEquals(31.2419 + 0.004, order.getDestLa(), 0.001);
		assertEquals(1, client.QueryHistoryOrder(driverToken).length());

		// 24 * 3600 * 1000L is 86,400,000 ms, one day ahead, formatted to the minute.
		String tomorrow = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(System.currentTimeMillis() + 24 * 3600 * 1000L));
		new TaxiReservedOrderServiceClient(Global.SVC_END_POINT_DIORDO, Global.APIKEY).CreateNewReservedOrder(passengerToken, "王先生",
				"13800002001", "静安区秣陵路303号", 31.2513, 121.4510, "闵行区申贵路1500号", 31.1969, 121.3159, "上海市", "CITYMARK", "CITYMARK", tomorrow, "male");
		Map<String, String> second = new HashMap<String, String>(Map.of("token", passengerToken, "paddress", "徐汇区虹桥路1号", "pla", "31.1971",
				"plo", "121.4330", "city", "上海市", "rtime", tomorrow));
		// This reservation is built as a raw parameter map and sent through the driver client. The
		// open reservations below therefore count it along with the one created by the passenger
		// client.
		client.insertReservedOrder(second);
		// Moving rtime to an hour before now makes the same request fail with InvalidParameter.
		second.put("rtime", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(System.currentTimeMillis() - 3600 * 1000L)));
		try {
			client.insertReservedOrder(second);
			fail();
		} catch (ErrorResponseException e) {
			assertEquals("InvalidParameter", e.getErrorType());
		}
		List<ReservedOrder> open = client.QueryReservedOrders(driverToken, "上海市");
		assertEquals(2, open.size());
		// Accepting succeeds the first time. For an order this driver has already accepted it
		// returns false, without throwing.
		assertTrue(client.AcceptReservedOrder(driverToken, open.get(0).getOrderId()));
		assertFalse(client.AcceptReservedOrder(driverToken, open.get(0).getOrderId()));

		// QueryAllMyOrders lists both reservations for the city: the accepted one first, the
		// map-created one second.
		List<ReservedOrder> mine = client.QueryAllMyOrders(driverToken, "上海市");
		assertEquals(2, mine.size());
		assertEquals(DriverOrder.OrderStatus.ACCEPTED, mine.get(0).getOrderStatus());
		assertEquals("徐汇区虹桥路1号", mine.get(1).getPickupAddress());
	}
}
