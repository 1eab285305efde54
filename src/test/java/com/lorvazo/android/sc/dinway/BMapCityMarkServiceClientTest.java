/*
 * Checks both of BMapCityMarkServiceClient's lookups (place to coordinates, and coordinates to
 * address) against the local server. It then checks LocationUtil's address helpers built on them,
 * including their side effect on Global.province.
 */
package com.lorvazo.android.sc.dinway;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.lorvazo.android.sc.ErrorResponseException;
import com.lorvazo.android.taxi.util.Global;
import com.lorvazo.android.taxi.util.LocationUtil;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import stubs.Servers;
import stubs.server.StubServer;

/** 百度地理编码（双向）与 LocationUtil 的两路竞速取地址。 */
public class BMapCityMarkServiceClientTest {
	private static StubServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = Servers.start();
	}

	@AfterClass
	public static void stopServer() {
		Servers.stop(server);
	}

	/**
	 * The 60-second timeout fails the test instead of hanging if a lookup never answers.
	 */
	@Test(timeout = 60000)
	public void geocodesBothWaysAndLocationUtilAgrees() throws Exception {
		BMapCityMarkServiceClient baidu = new BMapCityMarkServiceClient();
		// queryReverse returns latitude at index 0 and longitude at index 1, which is why the
		// longitude check reads latLng[1].
		double[] latLng = baidu.queryReverse("拙政园", "苏州市");
		// 百度坐标：GPS 120.6248/31.3249 加上当地偏移
		assertEquals(120.6248 + 0.011, latLng[1], 0.002);
		// query takes latitude then longitude and returns address, province and city, in that
		// order.
		assertArrayEquals(new String[] { "姑苏区东北街178号", "江苏省", "苏州市" }, baidu.query(latLng[0], latLng[1]));
		// 地址里的 # 等字符留在地址里
		assertArrayEquals(baidu.queryReverse("人民广场", "上海市"), baidu.queryReverse("人民广场3#出口", "上海市"), 1e-9);
		// An unknown place is reported as an ErrorResponseException of type NoResult, not as an
		// empty result.
		try {
			baidu.queryReverse("不存在的地方", "苏州市");
			fail();
		} catch (ErrorResponseException e) {
			assertEquals("NoResult", e.getErrorType());
		}

		// 百度查得的省份作为城市标记查询的地区
		LocationUtil location = LocationUtil.getInstance();
		assertEquals("苏州市", location.getOneBMapCityMark(latLng[0], latLng[1], false)[2]);
		assertEquals("江苏省", Global.province);
		assertEquals("姑苏区东北街178号", location.getCityMark(latLng[0], latLng[1], 1).get(0).getAddress());
		// For these coordinates, getAddress gives the same street address as the first mark from
		// getCityMark.
		assertEquals("姑苏区东北街178号", location.getAddress(latLng[0], latLng[1]));
		// 两路都查不到（远离已知地点）时返回空地址
		assertEquals("", location.getAddress(30.0, 110.0));
	}
}
