/*
 * Checks the Baidu-map transformer's encode and decode on points inside its offset table and on
 * one point outside it.
 */
package com.lorvazo.android.sc.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class GPSDataTransformerTest {

	@Test
	public void encodeAndDecodeRoundTripInsideTheTableOnly() throws Exception {
		GPSDataTransformer transformer = GPSDataTransformer.getTransformerForBaiduMap();

		// 上海人民广场: 百度地图上约东移 0.011 度, 北移 0.0036 度
		double[] bd = transformer.encode(121.4737, 31.2304);
		// Worked: 121.4737 + 0.011 = 121.4847 and 31.2304 + 0.0036 = 31.2340; decode then returns
		// the input within 1e-9.
		assertEquals(121.4847, bd[0], 0.0001);
		assertEquals(31.2340, bd[1], 0.0001);
		assertArrayEquals(new double[] { 121.4737, 31.2304 }, transformer.decode(bd[0], bd[1]), 1e-9);

		// 昆山 (经度 120.98) 的格子由 toIntegerKey 归入 120 度那一段
		bd = transformer.encode(120.98, 31.38);
		assertEquals(120.9909, bd[0], 0.0001);
		assertEquals(31.3838, bd[1], 0.0001);

		// 北京不在表内, 原样返回
		assertArrayEquals(new double[] { 116.404, 39.915 }, transformer.encode(116.404, 39.915), 0);
		assertArrayEquals(new double[] { 116.404, 39.915 }, transformer.decode(116.404, 39.915), 0);
	}
}
