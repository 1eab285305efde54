/*
 * Stand-in for the product's order, reserved-order, dispatch and driver services (part of
 * StubServer): keeps orders and reserved orders in memory with ids, owners, status and times,
 * dispatches each new order, about a second after answering it, to the nearest free taxi of the
 * fleet in gazetteer.json, pushes every
 * status change to the passenger's phone, and serves the driver accounts and their orders.
 * Records are kept under the JSON keys the client entities read (TaxiOrder, TaxiReservedOrder,
 * DriverOrder, ReservedOrder).
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import stubs.server.StubServer.Fault;
import stubs.server.StubServer.Route;

class Orders {
	/** 派单范围（米）：范围内没有空车时订单为 NO_OFFER。 */
	private static final double DISPATCH_RADIUS = 5000;
	/** 答复新订单之后多久派单（毫秒）。 */
	private static final long DISPATCH_DELAY = 1000;
	private static final List<String> OPEN = Arrays.asList("NEW", "DISPATCHING", "DISPATCHED");
	private static final List<String> ADDRESS_SOURCES = Arrays.asList("USER_INPUT", "CITYMARK", "CONTACT", "GEOCODING");
	/**
	 * 推送只带随状态变化的键：客户端的 PushMessageDecoder 每帧最多缓存 1024 字节。
	 */
	private static final String[] NOTIFIED_KEYS = { "order_id", "order_status", "mobile_phone", "pickup_address", "destination",
			"created_time", "dispatch_time", "cancelled_time", "nooffer_time", "taxi_number", "driver_name", "driver_phone",
			"flash_color", "taxi_la", "taxi_lo" };

	private final StubServer server;
	private final Map<Integer, JSONObject> orders = new LinkedHashMap<Integer, JSONObject>();
	private final Map<Integer, JSONObject> owners = new HashMap<Integer, JSONObject>();
	private final Map<Integer, JSONObject> reserved = new LinkedHashMap<Integer, JSONObject>();
	private final Map<String, JSONObject> drivers = new HashMap<String, JSONObject>();
	private final Map<String, JSONObject> driverTokens = new HashMap<String, JSONObject>();
	private final Timer dispatcher = new Timer("stub-dispatch", true);
	private int nextOrderId = 1;
	private int nextReservedId = 1;

	Orders(StubServer server) {
		this.server = server;
	}

	void addRoutes(Map<String, Route> routes) {
		routes.put("/order/new", (p, exchange) -> newOrder(server.user(p), p));
		routes.put("/order/cancel", (p, exchange) -> cancel(server.user(p)));
		routes.put("/order/my-open-order", (p, exchange) -> StubServer.ok().put("order", openOrder(server.user(p)).toString()));
		routes.put("/order/query-by-id", (p, exchange) -> StubServer.ok().put("order", owned(server.user(p), p).toString()));
		routes.put("/order/order-status", this::orderStatus);
		routes.put("/order/history-orders", (p, exchange) -> StubServer.ok().put("orders", list(server.user(p), orders)));
		routes.put("/taxi/nearby-taxies", this::nearbyTaxis);
		routes.put("/uaddr/query", (p, exchange) -> commonAddresses(server.user(p)));
		routes.put("/taxifee/estimate-distance-fee", this::estimate);
		routes.put("/reserve/new", (p, exchange) -> newReserved(server.user(p), p));
		routes.put("/reserve/cancel", (p, exchange) -> cancelReserved(server.user(p), p));
		routes.put("/reserve/my-open-order-count", this::reservedCount);
		routes.put("/reserve/my-orders", (p, exchange) -> StubServer.ok().put("orders", list(server.user(p), reserved)));
		routes.put("/driver/send-sms-verification", this::driverSms);
		routes.put("/driver/register", this::driverRegister);
		routes.put("/driver/login", this::driverLogin);
		routes.put("/driver/logout", this::driverLogout);
		routes.put("/driver/my-open-order", this::driverOpenOrder);
		routes.put("/driver/history-orders", this::driverHistory);
		routes.put("/driver/open-reserved-orders", this::openReserved);
		routes.put("/driver/my-reserved-orders", this::acceptedReserved);
		routes.put("/driver/accept-reserved-order", this::acceptReserved);
	}

	boolean isDriverToken(String token) {
		return driverTokens.containsKey(token);
	}

	// ---- 乘客订单 ----

	private JSONObject newOrder(JSONObject account, Map<String, String> p) throws Exception {
		if (!account.optBoolean("is_verified")) {
			throw new Fault("PhoneNotVerified", "verify the mobile phone by SMS before ordering");
		}
		JSONObject open = findOpen(account);
		if (open != null) {
			throw new Fault("OpenOrderExists", "order " + open.getInt("order_id") + " is still open");
		}
		long now = System.currentTimeMillis();
		int id = nextOrderId++;
		JSONObject order = trip(account, p).put("order_id", id).put("city_area", p.get("area")).put("order_status", "NEW")
				.put("retry_count", 0).put("request_time", now).put("created_time", now);
		orders.put(id, order);
		owners.put(id, account);
		dispatcher.schedule(new TimerTask() {
			@Override
			public void run() {
				synchronized (server) {
					try {
						if (order.getString("order_status").equals("NEW")) {
							dispatch(order);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}, DISPATCH_DELAY);
		return StubServer.ok().put("order_id", id);
	}

	void stop() {
		dispatcher.cancel();
	}

	/** 订单与预约单共有的键：乘客、上下车地址与坐标、行程估算。 */
	private JSONObject trip(JSONObject account, Map<String, String> p) throws Exception {
		double pla = StubServer.number(p, "pla"), plo = StubServer.number(p, "plo");
		double dla = p.containsKey("dla") ? StubServer.number(p, "dla") : 0;
		double dlo = p.containsKey("dlo") ? StubServer.number(p, "dlo") : 0;
		String name = p.get("pname");
		String phone = p.get("mphone");
		JSONObject trip = new JSONObject().put("user_id", account.getInt("guid")).put("apikey", p.get("apikey"))
				.put("passenger_name", name == null || name.isEmpty() ? account.getString("display_name") : name)
				.put("is_male", account.optBoolean("is_male"))
				.put("mobile_phone", phone == null || phone.isEmpty() ? account.getString("mobile_phone") : phone)
				.put("pickup_address", StubServer.need(p, "paddress")).put("pickup_la", pla).put("pickup_lo", plo)
				.put("destination", p.get("dest")).put("dest_la", dla).put("dest_lo", dlo);
		JSONObject city = server.gazetteer.city(p.containsKey("area") ? p.get("area") : p.get("city"));
		if (city != null && (dla != 0 || dlo != 0)) {
			double[] estimate = Gazetteer.estimate(city, pla, plo, dla, dlo);
			trip.put("estimated_distance", estimate[0]).put("estimated_fee", estimate[1]).put("estimated_time", (int) estimate[2]);
		}
		return trip;
	}

	/** 派给订单城市内离上车点最近的空车；5 公里内没有空车则 NO_OFFER。 */
	private void dispatch(JSONObject order) throws JSONException {
		JSONObject best = null;
		double bestDistance = DISPATCH_RADIUS;
		for (int i = 0; i < server.gazetteer.taxis.length(); i++) {
			JSONObject taxi = server.gazetteer.taxis.getJSONObject(i);
			double d = Gazetteer.distance(order.getDouble("pickup_la"), order.getDouble("pickup_lo"), taxi);
			if (!taxi.has("order_id") && Gazetteer.sameArea(taxi.getString("city"), order.optString("city_area")) && d <= bestDistance) {
				best = taxi;
				bestDistance = d;
			}
		}
		long now = System.currentTimeMillis();
		if (best == null) {
			order.put("order_status", "NO_OFFER").put("nooffer_time", now);
		} else {
			best.put("order_id", order.getInt("order_id"));
			order.put("order_status", "DISPATCHED").put("dispatch_time", now).put("accepted_time", now)
					.put("taxi_number", best.getString("number")).put("driver_name", best.getString("driver_name"))
					.put("driver_phone", best.getString("driver_phone")).put("driver_id", best.getString("driver_id"))
					.put("flash_color", best.getString("flash_color")).put("taxi_la", best.getDouble("latitude"))
					.put("taxi_lo", best.getDouble("longitude"));
		}
		notify(order);
	}

	private void notify(JSONObject order) throws JSONException {
		JSONObject message = new JSONObject();
		for (String key : NOTIFIED_KEYS) {
			if (order.has(key)) {
				message.put(key, order.get(key));
			}
		}
		server.push.send(owners.get(order.getInt("order_id")).getString("mobile_phone"), message);
	}

	private JSONObject findOpen(JSONObject account) {
		for (JSONObject order : orders.values()) {
			if (owners.get(order.optInt("order_id")) == account && OPEN.contains(order.optString("order_status"))) {
				return order;
			}
		}
		return null;
	}

	private JSONObject openOrder(JSONObject account) throws Fault {
		JSONObject order = findOpen(account);
		if (order == null) {
			throw new Fault("NoOpenOrder", "there is no open order");
		}
		return order;
	}

	private JSONObject cancel(JSONObject account) throws Exception {
		JSONObject order = openOrder(account);
		order.put("order_status", "CANCELLED").put("cancelled_time", System.currentTimeMillis());
		release(order);
		notify(order);
		return StubServer.ok();
	}

	private void release(JSONObject order) throws JSONException {
		for (int i = 0; i < server.gazetteer.taxis.length(); i++) {
			JSONObject taxi = server.gazetteer.taxis.getJSONObject(i);
			if (taxi.optInt("order_id", -1) == order.getInt("order_id")) {
				taxi.remove("order_id");
			}
		}
	}

	private JSONObject owned(JSONObject account, Map<String, String> p) throws Fault {
		int id = StubServer.integer(p, "id", -1);
		if (!orders.containsKey(id) || owners.get(id) != account) {
			throw new Fault("OrderNotFound", "no order " + p.get("id") + " of this user");
		}
		return orders.get(id);
	}

	private JSONObject orderStatus(Map<String, String> p, HttpExchange exchange) throws Exception {
		JSONObject order = owned(server.user(p), p);
		JSONObject state = new JSONObject().put("order_id", order.getInt("order_id")).put("order_status", order.getString("order_status"))
				.put("taxi_la", order.optDouble("taxi_la", 0)).put("taxi_lo", order.optDouble("taxi_lo", 0));
		return StubServer.ok().put("order_state", state.toString());
	}

	/** 该乘客的订单，新的在前。 */
	private JSONArray list(JSONObject account, Map<Integer, JSONObject> store) {
		List<JSONObject> mine = new ArrayList<JSONObject>();
		for (JSONObject order : store.values()) {
			if (order.optInt("user_id") == account.optInt("guid")) {
				mine.add(order);
			}
		}
		Collections.reverse(mine);
		return new JSONArray(mine);
	}

	/** rate 为负是差评，0 是中评，正数是好评；只有派过车的订单能评，且只能评一次。 */
	JSONObject rate(JSONObject account, Map<String, String> p) throws Exception {
		JSONObject order = owned(account, p);
		int rate = StubServer.integer(p, "rate", Integer.MIN_VALUE);
		if (rate == Integer.MIN_VALUE) {
			throw new Fault("MissingParameter", "parameter rate is required");
		}
		if (!order.has("taxi_number")) {
			throw new Fault("NotRatable", "order " + order.getInt("order_id") + " had no driver");
		}
		if (order.has("rating")) {
			throw new Fault("AlreadyRated", "order " + order.getInt("order_id") + " is already rated");
		}
		order.put("rating", String.valueOf(rate)).put("rating_message", p.get("message"));
		return StubServer.ok();
	}

	private JSONObject nearbyTaxis(Map<String, String> p, HttpExchange exchange) throws Exception {
		server.user(p);
		double la = StubServer.number(p, "la"), lo = StubServer.number(p, "lo");
		int radius = StubServer.integer(p, "radius", -1);
		if (radius <= 0) {
			throw new Fault("InvalidParameter", "radius must be a positive number of metres");
		}
		List<JSONObject> free = new ArrayList<JSONObject>();
		for (int i = 0; i < server.gazetteer.taxis.length(); i++) {
			JSONObject taxi = server.gazetteer.taxis.getJSONObject(i);
			if (!taxi.has("order_id") && Gazetteer.sameArea(taxi.getString("city"), p.get("area")) && Gazetteer.distance(la, lo, taxi) <= radius) {
				free.add(taxi);
			}
		}
		free.sort((a, b) -> Double.compare(Gazetteer.distance(la, lo, a), Gazetteer.distance(la, lo, b)));
		JSONArray vehicles = new JSONArray();
		for (JSONObject taxi : free) {
			vehicles.put(new JSONObject().put("number", taxi.getString("number")).put("latitude", taxi.getDouble("latitude"))
					.put("longitude", taxi.getDouble("longitude")).put("direction", taxi.getInt("direction")));
		}
		return StubServer.ok().put("vehicles", vehicles);
	}

	/** 常用地址：该乘客订单与预约单里出现过的上下车地址，次数多的在前。 */
	private JSONObject commonAddresses(JSONObject account) throws Exception {
		Map<String, JSONObject> found = new LinkedHashMap<String, JSONObject>();
		Map<String, Integer> times = new HashMap<String, Integer>();
		List<JSONObject> all = new ArrayList<JSONObject>(orders.values());
		all.addAll(reserved.values());
		for (JSONObject order : all) {
			if (order.optInt("user_id") != account.optInt("guid")) {
				continue;
			}
			String[][] ends = { { "pickup_address", "pickup_la", "pickup_lo" }, { "destination", "dest_la", "dest_lo" } };
			for (String[] end : ends) {
				String address = order.optString(end[0], "");
				if (!address.isEmpty()) {
					found.putIfAbsent(address, new JSONObject().put("address", address).put("latitude", order.getDouble(end[1]))
							.put("longitude", order.getDouble(end[2])));
					times.merge(address, 1, Integer::sum);
				}
			}
		}
		List<JSONObject> addresses = new ArrayList<JSONObject>(found.values());
		addresses.sort((a, b) -> times.get(b.optString("address")) - times.get(a.optString("address")));
		return StubServer.ok().put("addresses", new JSONArray(addresses));
	}

	/** 起终点按地名在城市内查出坐标，再按城市计价估算；三项均以文本返回。 */
	private JSONObject estimate(Map<String, String> p, HttpExchange exchange) throws Exception {
		StubServer.need(p, "apikey");
		JSONObject city = server.gazetteer.city(StubServer.need(p, "city"));
		if (city == null) {
			throw new Fault("UnknownCity", "no tariff for city " + p.get("city"));
		}
		JSONObject from = server.gazetteer.find(StubServer.need(p, "origin"), p.get("city"));
		JSONObject to = server.gazetteer.find(StubServer.need(p, "destination"), p.get("city"));
		if (from == null || to == null) {
			throw new Fault("AddressNotFound", "address not found: " + (from == null ? p.get("origin") : p.get("destination")));
		}
		double[] estimate = Gazetteer.estimate(city, from.getDouble("latitude"), from.getDouble("longitude"), to.getDouble("latitude"),
				to.getDouble("longitude"));
		return StubServer.ok().put("fee", String.valueOf(estimate[1])).put("estimated_time", String.valueOf((int) estimate[2]))
				.put("estimated_distance", String.valueOf(estimate[0]));
	}

	// ---- 预约单 ----

	/** rtime 为 "yyyy-MM-dd HH:mm"，须晚于现在；pas/das 为地址来源名；gender 为 female 时是女乘客。 */
	private JSONObject newReserved(JSONObject account, Map<String, String> p) throws Exception {
		if (!account.optBoolean("is_verified")) {
			throw new Fault("PhoneNotVerified", "verify the mobile phone by SMS before ordering");
		}
		long time;
		try {
			time = new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(StubServer.need(p, "rtime")).getTime();
		} catch (ParseException e) {
			throw new Fault("InvalidParameter", "rtime must be yyyy-MM-dd HH:mm: " + p.get("rtime"));
		}
		if (time <= System.currentTimeMillis()) {
			throw new Fault("InvalidParameter", "rtime is not in the future: " + p.get("rtime"));
		}
		String pas = p.getOrDefault("pas", "USER_INPUT"), das = p.getOrDefault("das", "USER_INPUT");
		if (!ADDRESS_SOURCES.contains(pas) || !ADDRESS_SOURCES.contains(das)) {
			throw new Fault("InvalidParameter", "pas and das must be one of " + ADDRESS_SOURCES);
		}
		StubServer.need(p, "city");
		int id = nextReservedId++;
		JSONObject order = trip(account, p).put("order_id", id).put("city_area", p.get("city")).put("pa_type", pas)
				.put("da_type", das).put("request_time", time).put("created_time", System.currentTimeMillis())
				.put("order_status", "NEW");
		if (p.containsKey("gender")) {
			order.put("is_male", !"female".equalsIgnoreCase(p.get("gender")));
		}
		reserved.put(id, order);
		return StubServer.ok().put("reserved_order_id", id);
	}

	private JSONObject ownedReserved(JSONObject account, Map<String, String> p) throws Fault {
		JSONObject order = reserved.get(StubServer.integer(p, "id", -1));
		if (order == null || order.optInt("user_id") != account.optInt("guid")) {
			throw new Fault("OrderNotFound", "no reserved order " + p.get("id") + " of this user");
		}
		return order;
	}

	private JSONObject cancelReserved(JSONObject account, Map<String, String> p) throws Exception {
		JSONObject order = ownedReserved(account, p);
		if (!Arrays.asList("NEW", "ACCEPTED").contains(order.getString("order_status"))) {
			throw new Fault("OrderClosed", "reserved order " + order.getInt("order_id") + " is " + order.getString("order_status"));
		}
		order.put("order_status", "CANCELLED").put("cancelled_time", System.currentTimeMillis());
		return StubServer.ok();
	}

	private JSONObject reservedCount(Map<String, String> p, HttpExchange exchange) throws Exception {
		JSONObject account = server.user(p);
		int count = 0;
		for (JSONObject order : reserved.values()) {
			if (order.optInt("user_id") == account.optInt("guid") && Arrays.asList("NEW", "ACCEPTED").contains(order.optString("order_status"))) {
				count++;
			}
		}
		return StubServer.ok().put("count", String.valueOf(count));
	}

	// ---- 车主 ----

	private JSONObject driverSms(Map<String, String> p, HttpExchange exchange) throws Exception {
		StubServer.need(p, "apikey");
		String code = server.digits(4);
		StubServer.sms(StubServer.need(p, "mphone"), "您的验证码是 " + code);
		return StubServer.ok().put("verification_code", code);
	}

	/** 车辆须是该公司车队里的车；注册后这辆车的司机即为注册人。 */
	private JSONObject driverRegister(Map<String, String> p, HttpExchange exchange) throws Exception {
		StubServer.need(p, "apikey");
		String phone = StubServer.need(p, "mphone");
		if (drivers.containsKey(phone)) {
			throw new Fault("AccountExists", "driver " + phone + " is already registered");
		}
		JSONObject driver = new JSONObject().put("mphone", phone).put("device_num", StubServer.need(p, "device_num"))
				.put("name", StubServer.need(p, "name")).put("company", StubServer.need(p, "company"))
				.put("vehicle", StubServer.need(p, "vehicle"));
		JSONObject taxi = taxi(driver.getString("vehicle"));
		if (taxi == null || !taxi.getString("company").equals(driver.getString("company"))) {
			throw new Fault("UnknownVehicle", "vehicle " + p.get("vehicle") + " is not in the fleet of " + p.get("company"));
		}
		taxi.put("driver_name", driver.getString("name")).put("driver_phone", phone);
		drivers.put(phone, driver);
		return driverLogon(driver);
	}

	private JSONObject driverLogin(Map<String, String> p, HttpExchange exchange) throws Exception {
		StubServer.need(p, "apikey");
		JSONObject driver = drivers.get(StubServer.need(p, "mphone"));
		if (driver == null || !Objects.equals(driver.getString("device_num"), p.get("device_num"))) {
			throw new Fault("LoginRefused", "driver " + p.get("mphone") + " is not registered on this device");
		}
		return driverLogon(driver);
	}

	private JSONObject driverLogon(JSONObject driver) throws JSONException {
		driverTokens.remove(driver.optString("token"));
		String token = server.newToken();
		driver.put("token", token);
		driverTokens.put(token, driver);
		return StubServer.ok().put("token", token).put("mphone", driver.getString("mphone")).put("name", driver.getString("name"))
				.put("company", driver.getString("company")).put("vehicle", driver.getString("vehicle"));
	}

	private JSONObject driverLogout(Map<String, String> p, HttpExchange exchange) throws Exception {
		driver(p).remove("token");
		driverTokens.remove(p.get("token"));
		return StubServer.ok();
	}

	private JSONObject driver(Map<String, String> p) throws Fault {
		StubServer.need(p, "apikey");
		JSONObject driver = driverTokens.get(StubServer.need(p, "token"));
		if (driver == null) {
			throw new Fault("InvalidToken", "token is not valid, please log in again");
		}
		return driver;
	}

	private JSONObject taxi(String number) throws JSONException {
		for (int i = 0; i < server.gazetteer.taxis.length(); i++) {
			if (server.gazetteer.taxis.getJSONObject(i).getString("number").equals(number)) {
				return server.gazetteer.taxis.getJSONObject(i);
			}
		}
		return null;
	}

	/** 派给车主这辆车、尚未结束的订单（坐标为 WGS-84，客户端自行换算为百度坐标）。 */
	private JSONObject driverOpenOrder(Map<String, String> p, HttpExchange exchange) throws Exception {
		JSONObject taxi = taxi(driver(p).getString("vehicle"));
		if (!taxi.has("order_id")) {
			throw new Fault("NoOpenOrder", "no order dispatched to " + taxi.getString("number"));
		}
		return StubServer.ok().put("order", orders.get(taxi.getInt("order_id")));
	}

	private JSONObject driverHistory(Map<String, String> p, HttpExchange exchange) throws Exception {
		String vehicle = driver(p).getString("vehicle");
		JSONArray mine = new JSONArray();
		List<JSONObject> all = new ArrayList<JSONObject>(orders.values());
		Collections.reverse(all);
		for (JSONObject order : all) {
			if (vehicle.equals(order.optString("taxi_number"))) {
				mine.put(order);
			}
		}
		return StubServer.ok().put("orders", mine);
	}

	/** 该城市里尚无人接的预约单。 */
	private JSONObject openReserved(Map<String, String> p, HttpExchange exchange) throws Exception {
		driver(p);
		JSONArray open = new JSONArray();
		for (JSONObject order : reserved.values()) {
			if ("NEW".equals(order.getString("order_status")) && Gazetteer.sameArea(order.optString("city_area"), p.get("city"))) {
				open.put(order);
			}
		}
		return StubServer.ok().put("orders", open);
	}

	private JSONObject acceptedReserved(Map<String, String> p, HttpExchange exchange) throws Exception {
		String vehicle = driver(p).getString("vehicle");
		JSONArray accepted = new JSONArray();
		for (JSONObject order : reserved.values()) {
			if ("ACCEPTED".equals(order.getString("order_status")) && vehicle.equals(order.optString("taxi_number"))) {
				accepted.put(order);
			}
		}
		return StubServer.ok().put("orders", accepted);
	}

	/** 只有尚无人接（NEW）的预约单能接。 */
	private JSONObject acceptReserved(Map<String, String> p, HttpExchange exchange) throws Exception {
		JSONObject driver = driver(p);
		JSONObject order = reserved.get(StubServer.integer(p, "id", -1));
		if (order == null) {
			throw new Fault("OrderNotFound", "no reserved order " + p.get("id"));
		}
		if (!"NEW".equals(order.getString("order_status"))) {
			throw new Fault("OrderNotOpen", "reserved order " + p.get("id") + " is " + order.getString("order_status"));
		}
		order.put("order_status", "ACCEPTED").put("accepted_time", System.currentTimeMillis())
				.put("taxi_number", driver.getString("vehicle")).put("driver_name", driver.getString("name"))
				.put("driver_phone", driver.getString("mphone"));
		return StubServer.ok();
	}
}
