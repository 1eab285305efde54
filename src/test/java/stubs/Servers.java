package stubs;

import com.lorvazo.android.sc.RestServiceClient;
import com.lorvazo.android.sc.passport.PassportServiceClient;
import com.lorvazo.android.sc.taxi.TaxiOrderServiceClient;
import com.lorvazo.android.sc.taxi.entity.TaxiOrder;
import com.lorvazo.android.taxi.util.Global;

import stubs.server.StubServer;

/**
 * 测试用：在进程内启动替身服务器（stubs/server）并把 sc.server 指向它，停止时清除；注册并短信验证一个乘客；等服务器派单。
 */
public final class Servers {
	private Servers() {
	}

	public static StubServer start() throws Exception {
		return start(0);
	}

	/** 推送端口为 0 时任选空闲端口 */
	public static StubServer start(int pushPort) throws Exception {
		StubServer server = StubServer.start(0, pushPort);
		System.setProperty(RestServiceClient.SERVER_PROPERTY, "http://127.0.0.1:" + server.httpPort());
		return server;
	}

	public static void stop(StubServer server) {
		server.stop();
		System.clearProperty(RestServiceClient.SERVER_PROPERTY);
	}

	/** 注册登录、取短信验证码并验证，返回乘客令牌。 */
	public static String verifiedPassenger(String phone) throws Exception {
		return verifiedPassenger(phone, "dev-" + phone);
	}

	/** 同上，设备号为 device（应用在 Robolectric 下的设备号为 null）。 */
	public static String verifiedPassenger(String phone, String device) throws Exception {
		PassportServiceClient client = new PassportServiceClient(Global.SVC_END_POINT_PASSPORT, Global.APIKEY);
		String token = client.registerAndLoginByMobilePhone(phone, device, "35", "vendor", "model", "上海市", 0).getLogonToken();
		client.VerifByPhone(token, client.sendSMSForVerification(token), device);
		return token;
	}

	/** 服务器答复新订单约一秒后才派单：等到订单不再是 NEW，返回此时的订单。 */
	public static TaxiOrder dispatched(int id, String token) throws Exception {
		TaxiOrderServiceClient client = new TaxiOrderServiceClient(Global.SVC_END_POINT_DIORDO, Global.APIKEY);
		long end = System.currentTimeMillis() + 10000;
		TaxiOrder order = client.queryOrderById(id, token);
		while (order.getOrderStatus() == TaxiOrder.OrderStatus.NEW && System.currentTimeMillis() < end) {
			Thread.sleep(50);
			order = client.queryOrderById(id, token);
		}
		return order;
	}
}
