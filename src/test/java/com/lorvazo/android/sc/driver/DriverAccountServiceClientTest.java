/*
 * Covers the driver account lifecycle on the DDM endpoint. Steps are a 4-digit verification code,
 * registration from a field map, and a second login that issues a new token. Last, logout makes
 * the order service refuse that token. The second test shows that registration without a required
 * field fails on the client and leaves the phone unregistered.
 */
package com.lorvazo.android.sc.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.lorvazo.android.sc.ErrorResponseException;
import com.lorvazo.android.sc.driver.entity.DriverAccount;
import com.lorvazo.android.taxi.util.Global;

import java.util.HashMap;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import stubs.Servers;
import stubs.server.StubServer;

/** 车主账户。 */
public class DriverAccountServiceClientTest {
	private static StubServer server;
	/**
	 * JUnit builds a new instance for each test method, so each test gets its own client while the
	 * server stays shared through the static field.
	 */
	private final DriverAccountServiceClient client = new DriverAccountServiceClient(Global.SVC_END_POINT_DDM, Global.APIKEY);

	@BeforeClass
	public static void startServer() throws Exception {
		server = Servers.start();
	}

	@AfterClass
	public static void stopServer() {
		Servers.stop(server);
	}

	@Test
	public void registersLogsInAndOut() throws Exception {
		assertTrue(client.driverVerificationCode("13900001901").matches("\\d{4}"));
		Map<String, String> info = new HashMap<String, String>(Map.of("mphone", "13900001901", "device_num", "d19",
				"name", "钱师傅", "company", "申城出租", "vehicle", "沪A·T1102"));
		// area is added after Map.of, into the mutable HashMap copy.
		info.put("area", "上海市");
		DriverAccount account = client.driverRegist(info);
		assertEquals("沪A·T1102", account.getVehicle());
		DriverAccount again = client.driverLoginByMobilePhone("13900001901", "d19");
		assertNotEquals(account.getToken(), again.getToken());
		client.driverLogout(again.getToken());
		try {
			new DriverOrderServiceClient(Global.SVC_END_POINT_DDM, Global.APIKEY).QueryCurrentOrder(again.getToken());
			fail();
		} catch (ErrorResponseException e) {
			assertEquals("InvalidToken", e.getErrorType());
		}
	}

	@Test
	public void registrationMissingARequiredFieldSendsNothing() throws Exception {
		Map<String, String> info = new HashMap<String, String>(Map.of("mphone", "13900001902", "device_num", "d19",
				"name", "孙师傅", "vehicle", "沪A·T1103"));
		try {
			client.driverRegist(info);
			fail();
		} catch (Exception e) {
			assertEquals("parameter : company is null ", e.getMessage());
		}
		// A refused login for the same phone shows that the failed registration never reached the
		// server.
		try {
			client.driverLoginByMobilePhone("13900001902", "d19");
			fail();
		} catch (ErrorResponseException e) {
			assertEquals("LoginRefused", e.getErrorType());
		}
	}
}
