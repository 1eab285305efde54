/*
 * Creates one reservation for tomorrow, reads it back through the count and list queries, then
 * cancels it. Cancelling removes it from the count but not from the list, where it stays with
 * CANCELLED status.
 */
package com.lorvazo.android.sc.taxi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lorvazo.android.sc.taxi.entity.TaxiReservedOrder;
import com.lorvazo.android.taxi.util.Global;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import stubs.Servers;
import stubs.server.StubServer;

/** 预约单。 */
public class TaxiReservedOrderServiceClientTest {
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
	public void reservesCountsListsAndCancels() throws Exception {
		String token = Servers.verifiedPassenger("13800001801");
		TaxiReservedOrderServiceClient client = new TaxiReservedOrderServiceClient(Global.SVC_END_POINT_DIORDO, Global.APIKEY);
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		// The request time is kept to the minute, so formatting getTaxiRequestTime with the same
		// pattern must give back the same string.
		String tomorrow = format.format(new Date(System.currentTimeMillis() + 24 * 3600 * 1000L));
		int id = client.CreateNewReservedOrder(token, "李女士", "13800001801", "姑苏区苏站路27号", 31.3312, 120.6057,
				"姑苏区东北街178号", 31.3249, 120.6248, "苏州市", "CITYMARK", "USER_INPUT", tomorrow, "female");
		assertEquals(1, client.queryReserveOrderCount(token));
		TaxiReservedOrder order = client.queryReserveOrder(token).get(0);
		assertEquals(id, (int) order.getReservedOrderId());
		assertEquals(TaxiReservedOrder.ReservedOrderStatus.NEW, order.getOrderStatus());
		assertEquals(TaxiReservedOrder.AddressSource.CITYMARK, order.getPickupAddressSource());
		assertEquals(tomorrow, format.format(order.getTaxiRequestTime()));
		// Passing "female" at creation makes isMale false.
		assertFalse(order.isMale());

		assertTrue(client.CancelReservedOrder(token, id));
		assertEquals(0, client.queryReserveOrderCount(token));
		assertEquals(TaxiReservedOrder.ReservedOrderStatus.CANCELLED, client.queryReserveOrder(token).get(0).getOrderStatus());
	}
}
