/*
 * Follows one passenger order on the DIORDO endpoint. It starts with nearby-taxi and estimate
 * queries, then creation and dispatch by Servers.dispatched. A driver rating goes through the
 * comment endpoint, and the order is cancelled. History then shows the cancelled order with its
 * rating, and the pickup address appears as a common address.
 */
package com.lorvazo.android.sc.taxi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.lorvazo.android.sc.ErrorResponseException;
import com.lorvazo.android.sc.passport.PassportServiceClient;
import com.lorvazo.android.sc.taxi.entity.TaxiOrder;
import com.lorvazo.android.taxi.util.Global;

import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import stubs.Servers;
import stubs.server.StubServer;

/** 乘客订单，及对司机的评价。 */
public class TaxiOrderServiceClientTest {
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
	public void ordersFollowsRatesAndCancelsATaxi() throws Exception {
		String token = Servers.verifiedPassenger("13800001701");
		TaxiOrderServiceClient client = new TaxiOrderServiceClient(Global.SVC_END_POINT_DIORDO, Global.APIKEY);
		assertEquals("沪A·T1101", client.queryTaxiNearby(token, 31.2317, 121.4710, "上海市", 1000).get(0).getTaxiNumber());
		assertEquals("瑞金医院", client.queryPlacesNearby(31.2205, 121.4678, 3).get(0).getName());
		// The estimate arrives as three strings; the first, "14.0", reappears as the dispatched
		// order's estimated fee.
		assertArrayEquals(new String[] { "14.0", "6", "2.4" }, client.queryExpectedInformation("人民广场", "外滩", "上海市"));

		int id = client.CreateNewOrder("王先生", "13800001701", "上海市", "黄浦区人民大道200号", 31.2317, 121.4710,
				"黄浦区中山东一路1号", 31.2419, 121.4862, "CITYMARK", "CITYMARK", token);
		assertEquals(TaxiOrder.OrderStatus.NEW, client.queryOrderById(id, token).getOrderStatus());
		// Servers.dispatched returns the order as the passenger now sees it.
		TaxiOrder order = Servers.dispatched(id, token);
		assertEquals(TaxiOrder.OrderStatus.DISPATCHED, order.getOrderStatus());
		assertEquals("沪A·T1101", order.getTaxiNumber());
		assertEquals(14.0, order.getEstimatedFee(), 0);
		assertEquals(id, (int) client.queryOrder(token).getMobileOrderId());
		assertEquals(31.2330, client.queryOrderStatusById(id, token).getTaxiLa(), 0);
		// Once dispatched, the same taxi is no longer listed as nearby for the same point and
		// radius.
		assertTrue(client.queryTaxiNearby(token, 31.2317, 121.4710, "上海市", 1000).isEmpty());
		// The rating of 1 given here is what history later reports as the string "1".
		assertTrue(new PassportServiceClient(Global.SVC_END_POINT_COMMENT, Global.APIKEY).evaluationDriverComment(token, id, "准时", 1));

		assertTrue(client.CancelOrder(token));
		List<TaxiOrder> history = client.queryHistotyOrder(token);
		assertEquals(TaxiOrder.OrderStatus.CANCELLED, history.get(0).getOrderStatus());
		assertEquals("1", history.get(0).getRating());
		assertEquals("黄浦区人民大道200号", client.queryPassengerCommonAddress(token).get(0).getAddress());
		// A second cancel finds no open order and throws NoOpenOrder rather than returning false.
		try {
			client.CancelOrder(token);
			fail();
		} catch (ErrorResponseException e) {
			assertEquals("NoOpenOrder", e.getErrorType());
		}
	}
}
