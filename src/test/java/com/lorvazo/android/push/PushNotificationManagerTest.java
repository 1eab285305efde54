/*
 * Exercises the push client against a local server, and the frame decoder on its own. The first
 * test points PushNotificationManager at the server's push port and connects. It then creates an
 * order and waits on a queue for the listener to receive the dispatched-order JSON. The second
 * test feeds PushMessageDecoder byte chunks that cut one frame apart and join two frames together.
 */
package com.lorvazo.android.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.lorvazo.android.sc.taxi.TaxiOrderServiceClient;
import com.lorvazo.android.sc.taxi.entity.TaxiOrder;
import com.lorvazo.android.taxi.util.Global;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import stubs.Servers;
import stubs.server.StubServer;

/** 推送——申请令牌、连接、认证、订单状态到达监听器；解码拆开与粘连的帧。 */
public class PushNotificationManagerTest {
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
	public void dispatchedOrderReachesTheListener() throws Exception {
		String token = Servers.verifiedPassenger("13800002301");
		Properties local = new Properties();
		// The manager takes its port from these Properties, so it reaches whatever push port the
		// local server opened rather than a fixed one.
		local.setProperty("server.port", String.valueOf(server.pushPort()));
		PushNotificationManager manager = PushNotificationManager.create("13800002301", local);
		BlockingQueue<JSONObject> received = new LinkedBlockingQueue<JSONObject>();
		// The listener may run on the manager's own thread; the unbounded LinkedBlockingQueue
		// hands each JSONObject across to the test thread.
		manager.addListener(received::add);
		try {
			manager.connect();
			assertNotNull(manager.getToken());
			int id = new TaxiOrderServiceClient(Global.SVC_END_POINT_DIORDO, Global.APIKEY).CreateNewOrder("刘女士", "13800002301", "无锡市",
					"梁溪区中山路168号", 31.5776, 120.2967, "梁溪区车站路1号", 31.5893, 120.3003, "CITYMARK", "CITYMARK", token);
			// poll waits at most 10 seconds. The received JSON is parsed by the TaxiOrder
			// constructor and checked against the id that CreateNewOrder returned.
			TaxiOrder order = new TaxiOrder(received.poll(10, TimeUnit.SECONDS));
			assertEquals(id, (int) order.getMobileOrderId());
			assertEquals(TaxiOrder.OrderStatus.DISPATCHED, order.getOrderStatus());
			assertEquals("苏B·T2201", order.getTaxiNumber());
		} finally {
			// The manager is stopped even when an assertion above fails.
			manager.shutdown();
		}
	}

	@Test
	public void decodesSplitAndJoinedFrames() throws Exception {
		PushMessageEncoder encoder = new PushMessageEncoder();
		byte[] first = encoder.encodeAuthenticationMessage("k", "13800000001", "t1");
		byte[] second = encoder.encodeAuthenticationMessage("k", "13800000002", "t2");
		PushMessageDecoder decoder = new PushMessageDecoder();
		List<String> messages = new ArrayList<String>();
		// Ten bytes are less than a whole frame, so the decoder must hold them and emit nothing
		// yet.
		decoder.decode(Arrays.copyOfRange(first, 0, 10), messages);
		assertTrue(messages.isEmpty());
		// The rest of frame one followed directly by frame two arrives as a single chunk. The
		// decoder has to join it with the held bytes and split out both messages in order.
		ByteArrayOutputStream rest = new ByteArrayOutputStream();
		rest.write(first, 10, first.length - 10);
		rest.write(second);
		decoder.decode(rest.toByteArray(), messages);
		assertEquals(2, messages.size());
		assertEquals("13800000001", new JSONObject(messages.get(0)).getString("mphone"));
		assertEquals("t2", new JSONObject(messages.get(1)).getString("token"));
	}
}
