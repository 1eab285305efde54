/*
 * Stand-in for every server the app and its client library talk to: the passport service, the
 * order, reserved-order and driver services, the city-mark and place services, the gateway's
 * server-info call, the push gateway (token call over HTTP, messages over TCP, see PushGateway) and
 * Baidu's /geocoder. One in-memory program that answers the paths the clients in
 * com.lorvazo.android.sc call, computing each answer from the request, what it holds (accounts,
 * tokens, SMS codes, orders, the fleet) and the gazetteer beside it. Clients reach it through the
 * system property sc.server (RestServiceClient) and push.properties (the TCP socket).
 *
 * Run: StubServer HTTP_PORT PUSH_PORT (0 = any free port); tests call start(0, 0) in-process.
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StubServer {
	/** 推送网关申请令牌的路径，即 push.properties 中 apply_token.url 的路径部分。 */
	static final String PUSH_APPLY_TOKEN = "/push/apply-token";

	/** 服务端拒绝请求：返回 status=error、error_type、message。 */
	static class Fault extends Exception {
		private static final long serialVersionUID = 1L;
		final String type;

		Fault(String type, String message) {
			super(message);
			this.type = type;
		}
	}

	interface Route {
		JSONObject answer(Map<String, String> p, HttpExchange exchange) throws Exception;
	}

	final Gazetteer gazetteer;
	final PushGateway push;
	final Random random = new Random();
	private final HttpServer http;
	private final ExecutorService workers;
	private final Orders orders;
	private final Map<String, Route> routes = new HashMap<String, Route>();
	/** 乘客账户（按手机号），字段即 UserAccount 读取的键。 */
	private final Map<String, JSONObject> accounts = new HashMap<String, JSONObject>();
	private final Map<String, JSONObject> tokens = new HashMap<String, JSONObject>();
	private final Map<String, String> smsCodes = new HashMap<String, String>();
	private final List<JSONObject> comments = new ArrayList<JSONObject>();
	private int nextGuid = 1;

	private StubServer(int httpPort, int pushPort) throws IOException, JSONException {
		gazetteer = new Gazetteer();
		push = new PushGateway(pushPort);
		orders = new Orders(this);
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), httpPort), 0);
		workers = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "stub-http");
			t.setDaemon(true);
			return t;
		});
		http.setExecutor(workers);
		http.createContext("/", this::handle);

		routes.put("/security/login", this::login);
		routes.put("/security/login-or-reg-by-mphone", this::registerAndLogin);
		routes.put("/security/send-sms-verification", this::sendSms);
		routes.put("/security/verify-mobile-phone", this::verifyPhone);
		routes.put("/comment/submit", this::comment);
		routes.put("/rating/rate-order", (p, exchange) -> orders.rate(user(p), p));
		routes.put("/app/query", this::appQuery);
		routes.put("/fp/forgot-password", this::forgotPassword);
		routes.put("/citymark/query-by-location", this::cityMarks);
		routes.put("/citymark/nearby-crossroad", this::crossroad);
		routes.put("/place/nearby-places", this::places);
		routes.put("/gateway/server-info", this::serverInfo);
		routes.put("/geocoder", this::geocoder);
		routes.put(PUSH_APPLY_TOKEN, this::pushToken);
		orders.addRoutes(routes);
		http.start();
	}

	public static StubServer start(int httpPort, int pushPort) throws IOException, JSONException {
		return new StubServer(httpPort, pushPort);
	}

	public int httpPort() {
		return http.getAddress().getPort();
	}

	public int pushPort() {
		return push.port();
	}

	public void stop() {
		http.stop(0);
		workers.shutdownNow();
		orders.stop();
		push.close();
	}

	public static void main(String[] args) throws Exception {
		int httpPort = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		int pushPort = args.length > 1 ? Integer.parseInt(args[1]) : 18884;
		StubServer server = start(httpPort, pushPort);
		System.out.println("StubServer HTTP port " + server.httpPort() + ", push port " + server.pushPort());
		System.out.println("Point the app at it: -Dsc.server=http://127.0.0.1:" + server.httpPort()
				+ " and push.properties server.host=127.0.0.1, server.port=" + server.pushPort());
		Thread.currentThread().join();
	}

	private void handle(HttpExchange exchange) throws IOException {
		JSONObject body;
		int code = 200;
		try {
			Map<String, String> p = parameters(exchange);
			String path = exchange.getRequestURI().getPath();
			Route route = routes.get(path);
			System.out.println("[http] " + exchange.getRequestMethod() + " " + path + " " + p.keySet());
			if (route == null) {
				throw new Fault("NotFound", "no service at " + path);
			}
			synchronized (this) {
				body = route.answer(p, exchange);
			}
		} catch (Fault f) {
			code = f.type.equals("NotFound") ? 404 : 400;
			body = error(f.type, f.getMessage());
		} catch (Exception e) {
			e.printStackTrace();
			code = 500;
			body = error("InternalError", String.valueOf(e));
		}
		byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
		exchange.sendResponseHeaders(code, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}

	private static Map<String, String> parameters(HttpExchange exchange) throws IOException {
		Map<String, String> p = new HashMap<String, String>();
		decodeInto(exchange.getRequestURI().getRawQuery(), p);
		if ("POST".equalsIgnoreCase(exchange.getRequestMethod())) {
			decodeInto(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), p);
		}
		return p;
	}

	private static void decodeInto(String text, Map<String, String> p) {
		if (text == null || text.isEmpty()) {
			return;
		}
		for (String pair : text.split("&")) {
			int eq = pair.indexOf('=');
			String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
			p.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
	}

	static JSONObject ok() throws JSONException {
		return new JSONObject().put("status", "success");
	}

	static JSONObject error(String type, String message) {
		try {
			return new JSONObject().put("status", "error").put("error_type", type).put("message", message);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	static String need(Map<String, String> p, String key) throws Fault {
		String value = p.get(key);
		if (value == null || value.trim().isEmpty()) {
			throw new Fault("MissingParameter", "parameter " + key + " is required");
		}
		return value;
	}

	static double number(Map<String, String> p, String key) throws Fault {
		try {
			return Double.parseDouble(need(p, key));
		} catch (NumberFormatException e) {
			throw new Fault("InvalidParameter", "parameter " + key + " is not a number: " + p.get(key));
		}
	}

	static int integer(Map<String, String> p, String key, int absent) throws Fault {
		if (!p.containsKey(key)) {
			return absent;
		}
		try {
			return Integer.parseInt(need(p, key));
		} catch (NumberFormatException e) {
			throw new Fault("InvalidParameter", "parameter " + key + " is not an integer: " + p.get(key));
		}
	}

	/** 令牌对应的乘客账户。 */
	JSONObject user(Map<String, String> p) throws Fault {
		need(p, "apikey");
		JSONObject account = tokens.get(need(p, "token"));
		if (account == null) {
			throw new Fault("InvalidToken", "token is not valid, please log in again");
		}
		return account;
	}

	/** 短信网关：短信内容打印到服务器日志。 */
	static void sms(String mobilePhone, String text) {
		System.out.println("[sms] to " + mobilePhone + ": " + text);
	}

	String digits(int count) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < count; i++) {
			sb.append(random.nextInt(10));
		}
		return sb.toString();
	}

	String newToken() {
		return UUID.randomUUID().toString().replace("-", "");
	}

	// ---- 乘客账户 ----

	private JSONObject login(Map<String, String> p, HttpExchange exchange) throws Exception {
		need(p, "apikey");
		JSONObject account = accounts.get(need(p, "mphone"));
		if (account == null || !Objects.equals(account.optString("device_number", null), p.get("device_num"))) {
			throw new Fault("LoginRefused", "mobile phone not registered on this device: " + p.get("mphone"));
		}
		return ok().put("logon_user", logon(account, exchange));
	}

	/** 未注册的手机号先注册；已注册的手机号换了设备时须重新短信验证。 */
	private JSONObject registerAndLogin(Map<String, String> p, HttpExchange exchange) throws Exception {
		need(p, "apikey");
		String phone = need(p, "mphone");
		JSONObject account = accounts.get(phone);
		if (account == null) {
			long now = System.currentTimeMillis();
			account = new JSONObject().put("guid", nextGuid++).put("mobile_phone", phone).put("display_name", phone)
					.put("is_male", "true".equals(p.get("male"))).put("account_state", "ACTIVE").put("logon_times", 0)
					.put("created_time", now).put("is_verified", false).put("register_at", p.get("area"))
					.put("device_number", p.get("device_num"));
			accounts.put(phone, account);
		} else if (!Objects.equals(account.optString("device_number", null), p.get("device_num"))) {
			account.put("device_number", p.get("device_num")).put("is_verified", false);
		}
		return ok().put("logon_user", logon(account, exchange));
	}

	private JSONObject logon(JSONObject account, HttpExchange exchange) throws JSONException {
		tokens.remove(account.optString("logon_token"));
		String token = newToken();
		tokens.put(token, account);
		return account.put("logon_token", token).put("logon_times", account.optInt("logon_times") + 1)
				.put("last_logon_time", System.currentTimeMillis())
				.put("logon_host", exchange.getRemoteAddress().getAddress().getHostAddress());
	}

	private JSONObject sendSms(Map<String, String> p, HttpExchange exchange) throws Exception {
		JSONObject account = user(p);
		String code = digits(4);
		smsCodes.put(p.get("token"), code);
		sms(account.getString("mobile_phone"), "您的验证码是 " + code);
		return ok().put("verification_code", code);
	}

	private JSONObject verifyPhone(Map<String, String> p, HttpExchange exchange) throws Exception {
		JSONObject account = user(p);
		String code = need(p, "code");
		if (!code.equals(smsCodes.get(p.get("token")))) {
			throw new Fault("InvalidVerificationCode", "verification code does not match the one sent");
		}
		smsCodes.remove(p.get("token"));
		account.put("is_verified", true).put("device_number", p.get("device_num"));
		return ok();
	}

	private JSONObject comment(Map<String, String> p, HttpExchange exchange) throws Exception {
		need(p, "apikey");
		String phone = need(p, "uid");
		String content = need(p, "content");
		int rating = integer(p, "rating", -1);
		if (rating < 0 || rating > 5) {
			throw new Fault("InvalidParameter", "rating must be 0 to 5");
		}
		JSONObject account = accounts.get(phone);
		if (account == null) {
			throw new Fault("AccountNotFound", "no account for " + phone);
		}
		comments.add(new JSONObject().put("uid", phone).put("content", content).put("rating", rating).put("time", System.currentTimeMillis()));
		return ok();
	}

	private JSONObject appQuery(Map<String, String> p, HttpExchange exchange) throws Exception {
		need(p, "apikey");
		JSONObject application = gazetteer.applications.optJSONObject(need(p, "platform").toUpperCase());
		if (application == null) {
			throw new Fault("UnknownPlatform", "no application for platform " + p.get("platform"));
		}
		return ok().put("application", application.toString());
	}

	private JSONObject forgotPassword(Map<String, String> p, HttpExchange exchange) throws Exception {
		String phone = need(p, "mphone");
		JSONObject account = accounts.get(phone);
		if (account == null) {
			throw new Fault("AccountNotFound", "no account for " + phone);
		}
		sms(phone, "您的新密码是 " + digits(6));
		return ok().put("mphone", phone).put("message", "新密码已通过短信发送至 " + phone);
	}

	/** 推送网关：为手机号签发令牌，TCP 认证时核对。 */
	private JSONObject pushToken(Map<String, String> p, HttpExchange exchange) throws Exception {
		need(p, "apikey");
		return ok().put("token", push.issueToken(need(p, "mphone")));
	}

	// ---- 城市标记、地点、网关 ----

	static JSONObject cityMark(JSONObject place) throws JSONException {
		return new JSONObject().put("name_zh", place.getString("name_zh")).put("address", Gazetteer.address(place))
				.put("latitude", place.getDouble("latitude")).put("longitude", place.getDouble("longitude"))
				.put("area", place.getString("city"));
	}

	private JSONObject cityMarks(Map<String, String> p, HttpExchange exchange) throws Exception {
		need(p, "apikey");
		int count = integer(p, "count", 10);
		if (count < 1) {
			throw new Fault("InvalidParameter", "count must be at least 1");
		}
		JSONArray marks = new JSONArray();
		for (JSONObject place : gazetteer.nearest(number(p, "la"), number(p, "lo"), 0, p.get("area"), 50000, count)) {
			marks.put(cityMark(place));
		}
		return ok().put("citymarks", marks);
	}

	private JSONObject crossroad(Map<String, String> p, HttpExchange exchange) throws Exception {
		need(p, "apikey");
		List<JSONObject> found = gazetteer.nearest(number(p, "la"), number(p, "lo"), 2, p.get("area"), 5000, 1);
		if (found.isEmpty()) {
			throw new Fault("NotFound", "no crossroad within 5 km");
		}
		return ok().put("citymarks", new JSONArray().put(cityMark(found.get(0))));
	}

	/** type 为 0 或不给时不限类型；radius（米）默认 3000，count 默认 10。 */
	private JSONObject places(Map<String, String> p, HttpExchange exchange) throws Exception {
		need(p, "apikey");
		JSONArray places = new JSONArray();
		for (JSONObject place : gazetteer.nearest(number(p, "la"), number(p, "lo"), integer(p, "type", 0), p.get("area"),
				integer(p, "radius", 3000), integer(p, "count", 10))) {
			places.put(new JSONObject().put("name", place.getString("name_zh")).put("address", Gazetteer.address(place))
					.put("type", place.getInt("type")).put("latitude", place.getDouble("latitude"))
					.put("longitude", place.getDouble("longitude")));
		}
		return ok().put("places", places);
	}

	/** 推送服务器的地址与端口（乘客或车主的令牌均可）。 */
	private JSONObject serverInfo(Map<String, String> p, HttpExchange exchange) throws Exception {
		need(p, "apikey");
		if (!tokens.containsKey(need(p, "token")) && !orders.isDriverToken(p.get("token"))) {
			throw new Fault("InvalidToken", "token is not valid, please log in again");
		}
		return ok().put("host", exchange.getLocalAddress().getAddress().getHostAddress()).put("port", push.port());
	}

	// ---- 百度地理编码（百度坐标 bd09ll，成功时 status 为 OK） ----

	private JSONObject geocoder(Map<String, String> p, HttpExchange exchange) throws Exception {
		// Any non-empty key passes here, so this stub answers with no key check, whereas Baidu's
		// geocoding service validates the key against a registered application and answers an
		// unknown key with an error status.
		need(p, "key");
		JSONObject result;
		if (p.containsKey("location")) {
			String[] latLng = need(p, "location").split(",");
			double la, lo;
			try {
				la = Double.parseDouble(latLng[0].trim());
				lo = Double.parseDouble(latLng[1].trim());
			} catch (RuntimeException e) {
				throw new Fault("InvalidParameter", "location must be lat,lng: " + p.get("location"));
			}
			double[] wgs = Gazetteer.fromBaidu(la, lo);
			List<JSONObject> found = gazetteer.nearest(wgs[0], wgs[1], 0, null, 50000, 1);
			if (found.isEmpty()) {
				throw new Fault("NoResult", "no address known near " + la + "," + lo);
			}
			JSONObject place = found.get(0);
			StringBuilder business = new StringBuilder();
			for (JSONObject near : gazetteer.nearest(wgs[0], wgs[1], 0, null, 1000, 3)) {
				business.append(business.length() > 0 ? "," : "").append(near.getString("name_zh"));
			}
			String province = place.getString("province");
			String city = place.getString("city");
			result = new JSONObject().put("location", new JSONObject().put("lng", lo).put("lat", la))
					.put("formatted_address", (province.equals(city) ? "" : province) + city + Gazetteer.address(place))
					.put("business", business.toString())
					.put("addressComponent", new JSONObject().put("province", province).put("city", city)
							.put("district", place.getString("district")).put("street", place.getString("street"))
							.put("street_number", place.getString("street_number")));
		} else {
			JSONObject place = gazetteer.find(need(p, "address"), p.get("city"));
			if (place == null) {
				throw new Fault("NoResult", "address not found: " + p.get("address"));
			}
			double[] bd = Gazetteer.toBaidu(place.getDouble("latitude"), place.getDouble("longitude"));
			result = new JSONObject().put("location", new JSONObject().put("lng", round6(bd[1])).put("lat", round6(bd[0])))
					.put("precise", 1).put("confidence", 80);
		}
		return new JSONObject().put("status", "OK").put("result", result);
	}

	private static double round6(double value) {
		return Math.round(value * 1e6) / 1e6;
	}
}
