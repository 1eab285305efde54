/*
 * Stand-in for the place data behind the product's city-mark, place, fee and dispatch services and
 * behind Baidu's geocoder: reads gazetteer.json beside this class (places of the sample cities with
 * WGS-84 coordinates, province, city, district and street; city tariffs; the taxi fleet; the
 * published app version) and answers distance, nearest-place and address look-ups from it.
 */
package stubs.server;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class Gazetteer {
	final JSONArray places;
	final JSONArray cities;
	final JSONArray taxis;
	final JSONObject applications;

	Gazetteer() throws IOException, JSONException {
		InputStream in = Gazetteer.class.getResourceAsStream("gazetteer.json");
		if (in == null) {
			throw new IOException("gazetteer.json not found beside " + Gazetteer.class.getName());
		}
		ByteArrayOutputStream text = new ByteArrayOutputStream();
		in.transferTo(text);
		in.close();
		JSONObject data = new JSONObject(text.toString(StandardCharsets.UTF_8));
		places = data.getJSONArray("places");
		cities = data.getJSONArray("cities");
		taxis = data.getJSONArray("taxis");
		applications = data.getJSONObject("applications");
	}

	/** 两点间的地面距离（米）。 */
	static double distance(double la1, double lo1, double la2, double lo2) {
		double p1 = Math.toRadians(la1), p2 = Math.toRadians(la2);
		double dp = p2 - p1, dl = Math.toRadians(lo2 - lo1);
		double h = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
		return 2 * 6371000 * Math.asin(Math.sqrt(h));
	}

	static double distance(double la, double lo, JSONObject item) {
		return distance(la, lo, item.optDouble("latitude"), item.optDouble("longitude"));
	}

	/** "上海" 与 "上海市"、"江苏" 与 "江苏省" 视为同一地区；空地区与任何地区相符。 */
	static boolean sameArea(String a, String b) {
		if (a == null || a.isEmpty() || b == null || b.isEmpty()) {
			return true;
		}
		return a.replaceAll("[市省]$", "").equals(b.replaceAll("[市省]$", ""));
	}

	static boolean inArea(JSONObject place, String area) {
		return sameArea(place.optString("city"), area) || sameArea(place.optString("province"), area);
	}

	static String address(JSONObject place) {
		return place.optString("district") + place.optString("street") + place.optString("street_number");
	}

	/** 离 (la, lo) 最近的地点，按距离排序；type 为 0 时不限类型。 */
	List<JSONObject> nearest(double la, double lo, int type, String area, double maxMeters, int count) {
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (int i = 0; i < places.length(); i++) {
			JSONObject place = places.optJSONObject(i);
			if ((type == 0 || place.optInt("type") == type) && inArea(place, area) && distance(la, lo, place) <= maxMeters) {
				found.add(place);
			}
		}
		found.sort(Comparator.comparingDouble(p -> distance(la, lo, p)));
		return found.subList(0, Math.min(count, found.size()));
	}

	/** 按名称或地址（区+路+门牌）在城市内查找地点，找不到时为 null。 */
	JSONObject find(String text, String city) {
		if (text == null || text.isEmpty()) {
			return null;
		}
		for (int i = 0; i < places.length(); i++) {
			JSONObject place = places.optJSONObject(i);
			String name = place.optString("name_zh");
			if (sameArea(place.optString("city"), city)
					&& (text.contains(name) || name.contains(text) || text.contains(address(place)))) {
				return place;
			}
		}
		return null;
	}

	JSONObject city(String name) {
		for (int i = 0; i < cities.length(); i++) {
			JSONObject city = cities.optJSONObject(i);
			if (name != null && !name.isEmpty() && sameArea(city.optString("city"), name)) {
				return city;
			}
		}
		return null;
	}

	/** 行车估算 {里程(公里), 车费(元), 时间(分钟)}：直线距离乘 1.3 作路程，市区均速 25 公里/小时，按城市计价。 */
	static double[] estimate(JSONObject city, double la1, double lo1, double la2, double lo2) {
		double km = distance(la1, lo1, la2, lo2) * 1.3 / 1000;
		double fee = city.optDouble("start_fee") + Math.max(0, km - city.optDouble("start_km")) * city.optDouble("per_km");
		return new double[] { Math.round(km * 10) / 10d, Math.round(fee * 10) / 10d, Math.ceil(km / 25 * 60) };
	}

	// 坐标系换算：WGS-84 → GCJ-02 → BD-09 是公开的换算公式；BD-09 → WGS-84 由正向公式迭代求逆。
	private static final double A = 6378245.0;
	private static final double EE = 0.00669342162296594323;
	private static final double X_PI = Math.PI * 3000.0 / 180.0;

	/** WGS-84 {lat, lon} 换算为百度坐标 {lat, lon}。 */
	static double[] toBaidu(double la, double lo) {
		double x = lo - 105.0, y = la - 35.0;
		double dLa = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x));
		dLa += (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0;
		dLa += (20.0 * Math.sin(y * Math.PI) + 40.0 * Math.sin(y / 3.0 * Math.PI)) * 2.0 / 3.0;
		dLa += (160.0 * Math.sin(y / 12.0 * Math.PI) + 320 * Math.sin(y * Math.PI / 30.0)) * 2.0 / 3.0;
		double dLo = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x));
		dLo += (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0;
		dLo += (20.0 * Math.sin(x * Math.PI) + 40.0 * Math.sin(x / 3.0 * Math.PI)) * 2.0 / 3.0;
		dLo += (150.0 * Math.sin(x / 12.0 * Math.PI) + 300.0 * Math.sin(x / 30.0 * Math.PI)) * 2.0 / 3.0;
		double rad = la / 180.0 * Math.PI;
		double magic = 1 - EE * Math.sin(rad) * Math.sin(rad);
		double gLa = la + dLa * 180.0 / ((A * (1 - EE)) / (magic * Math.sqrt(magic)) * Math.PI);
		double gLo = lo + dLo * 180.0 / (A / Math.sqrt(magic) * Math.cos(rad) * Math.PI);
		double z = Math.sqrt(gLo * gLo + gLa * gLa) + 0.00002 * Math.sin(gLa * X_PI);
		double theta = Math.atan2(gLa, gLo) + 0.000003 * Math.cos(gLo * X_PI);
		return new double[] { z * Math.sin(theta) + 0.006, z * Math.cos(theta) + 0.0065 };
	}

	/** 百度坐标 {lat, lon} 换算回 WGS-84 {lat, lon}。 */
	static double[] fromBaidu(double la, double lo) {
		double[] w = { la, lo };
		for (int i = 0; i < 5; i++) {
			double[] b = toBaidu(w[0], w[1]);
			w[0] -= b[0] - la;
			w[1] -= b[1] - lo;
		}
		return w;
	}
}
