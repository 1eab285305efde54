/*
 * Drives the passenger passport client through register-and-login, SMS code verification, a later
 * login, comments, password recovery and the app version query. One test captures System.out while
 * the two token-issuing calls run and checks that neither token appears in it. Another checks that
 * login with an unknown phone is refused.
 */
package com.lorvazo.android.sc.passport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.lorvazo.android.sc.ErrorResponseException;
import com.lorvazo.android.sc.passport.entity.DownloadInfo;
import com.lorvazo.android.sc.passport.entity.UserAccount;
import com.lorvazo.android.taxi.util.Global;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import stubs.Servers;
import stubs.server.StubServer;

/** 乘客账户。 */
public class PassportServiceClientTest {
	private static StubServer server;
	/**
	 * Each test instance gets a new client; all tests share the one server started in startServer.
	 */
	private final PassportServiceClient client = new PassportServiceClient(Global.SVC_END_POINT_PASSPORT, Global.APIKEY);

	@BeforeClass
	public static void startServer() throws Exception {
		server = Servers.start();
	}

	@AfterClass
	public static void stopServer() {
		Servers.stop(server);
	}

	@Test
	public void registersVerifiesByCodeLogsInAndUsesTheAccount() throws Exception {
		// A fresh registration starts unverified; with the final argument 0 the account reports
		// male.
		UserAccount account = client.registerAndLoginByMobilePhone("13800001601", "dev16", "35", "vendor", "model", "上海市", 0);
		assertFalse(account.isVerified());
		assertTrue(account.isMale());
		String code = client.sendSMSForVerification(account.getLogonToken());
		try {
			// Appending a digit makes the code wrong, and it must be refused with
			// InvalidVerificationCode before the correct code succeeds.
			client.VerifByPhone(account.getLogonToken(), code + "0", "dev16");
			fail();
		} catch (ErrorResponseException e) {
			assertEquals("InvalidVerificationCode", e.getErrorType());
		}
		assertTrue(client.VerifByPhone(account.getLogonToken(), code, "dev16"));

		UserAccount again = client.loginByMobilePhone("13800001601", "dev16");
		assertTrue(again.isVerified());
		// The registration counts as the first logon, so this login brings the count to 2 and
		// issues a different token.
		assertEquals(2, again.getLogonTimes());
		assertNotEquals(account.getLogonToken(), again.getLogonToken());
		assertTrue(client.PassengerComment("13800001601", "司机很准时", 5));
		assertEquals("13800001601", client.forgotPassword("13800001601").getMobilePhone());
		DownloadInfo app = client.queryApplicationVersion(Global.DEVICE_TYPE);
		assertEquals("2.2", app.getVersion());
		assertTrue(app.getDownload_url().endsWith("taxi-2.2.apk"));
	}

	/** 注册登录与登录的应答带着令牌，不写进日志 */
	@Test
	public void tokensStayOutOfTheLog() throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		// An autoflushing UTF-8 PrintStream makes sure everything printed is in the buffer before
		// it is searched.
		System.setOut(new PrintStream(log, true, "UTF-8"));
		String registered, loggedIn;
		try {
			registered = client.registerAndLoginByMobilePhone("13800001602", "dev16", "35", "vendor", "model", "上海市", 0).getLogonToken();
			loggedIn = client.loginByMobilePhone("13800001602", "dev16").getLogonToken();
		} finally {
			// Standard output is restored in finally, so a failing call does not leave later
			// output captured.
			System.setOut(out);
		}
		assertFalse(log.toString("UTF-8").contains(registered));
		assertFalse(log.toString("UTF-8").contains(loggedIn));
	}

	@Test
	public void refusesLoginOfAnUnregisteredPhone() throws Exception {
		try {
			client.loginByMobilePhone("13800001699", "dev16");
			fail();
		} catch (ErrorResponseException e) {
			assertEquals("LoginRefused", e.getErrorType());
		}
	}
}
