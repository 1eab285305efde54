/*
 * Runs the DINWAY city-mark client, the nearby-place client and the push-endpoint location client
 * against one local server. Marks carry a Chinese name, address and area. The last step asks for
 * the push server's host and port with a passenger token and expects the local server's own push
 * port.
 */
package com.lorvazo.android.sc.dinway;

import static org.junit.Assert.assertEquals;

import com.lorvazo.android.sc.dinway.entity.CityMark;
import com.lorvazo.android.sc.dinway.entity.Place;
import com.lorvazo.android.sc.gm.MobileLocationServiceClient;
import com.lorvazo.android.sc.gm.entity.ServiceInfo;
import com.lorvazo.android.taxi.util.Global;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import stubs.Servers;
import stubs.server.StubServer;

/** 城市标记、最近路口、附近地点与网关服务器信息。 */
public class CityMarkServiceClientTest {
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
	public void findsMarksCrossroadPlacesAndThePushServer() throws Exception {
		CityMarkServiceClient marks = new CityMarkServiceClient(Global.SVC_END_POINT_DINWAY, Global.APIKEY);
		// With a count of 2, exactly two marks come back; query with an empty region string
		// returns 10 for the same point.
		List<CityMark> two = marks.queryWithCount(31.5780, 120.2970, "江苏省", 2);
		assertEquals(2, two.size());
		assertEquals("三阳广场", two.get(0).getZhName());
		assertEquals("梁溪区中山路168号", two.get(0).getAddress());
		assertEquals("无锡市", two.get(0).getArea());
		assertEquals(10, marks.query(31.5780, 120.2970, "").size());
		assertEquals("中山路人民中路路口", marks.queryCrossroadCloest(31.5780, 120.2970, "无锡市"));

		// Map.of is immutable, so it is copied into a HashMap before being handed to the client.
		// The type value "3" is passed as a string, like the coordinates.
		Map<String, String> near = new HashMap<String, String>(Map.of("la", "31.3116", "lo", "120.6220", "type", "3"));
		List<Place> hospitals = new NearbyPlaceServiceClient(Global.SVC_END_POINT_DINWAY, Global.APIKEY).QueryCurrentOrder(near);
		assertEquals("苏州大学附属第一医院", hospitals.get(0).getName());

		String token = Servers.verifiedPassenger("13800002101");
		ServiceInfo info = new MobileLocationServiceClient(Global.SVC_END_POINT_PUSH, Global.APIKEY).getServiceInfo(token);
		assertEquals("127.0.0.1", info.getHost());
		assertEquals(server.pushPort(), info.getPort());
	}
}
