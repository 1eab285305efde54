/*
 * Checks the two coordinate tables loaded from the app's assets. For a point in Suzhou, encoding
 * moves it by the offsets noted below, and decoding returns the exact input. A point that no table
 * covers comes back unchanged.
 */
package com.lorvazo.android.taxi.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.res.AssetManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GPSDecodeTest {

	@Test
	public void assetTablesRoundTripInsideTheCitiesOnly() {
		AssetManager assets = RuntimeEnvironment.getApplication().getAssets();
		// Both tables are loaded from the Robolectric application's assets before any encode or
		// decode call.
		GPSDecode.bMapInit(assets);
		GPSDecode.gMapInit(assets);

		// 苏州: 百度地图约 +0.0106/+0.0042 度, 国测局坐标约 +0.0042/-0.0022 度
		double[] bd = GPSDecode.bMapEncode(120.62, 31.30);
		// Expected values are the input plus the offsets in the comment above: 120.62 + 0.0106 =
		// 120.6306 and 31.30 + 0.0042 = 31.3042.
		assertEquals(120.6306, bd[0], 0.0001);
		assertEquals(31.3042, bd[1], 0.0001);
		// A 1e-9 tolerance means decoding must undo encoding exactly, not just roughly.
		assertArrayEquals(new double[] { 120.62, 31.30 }, GPSDecode.bMapDecode(bd[0], bd[1]), 1e-9);
		double[] g = GPSDecode.gMapEncode(120.62, 31.30);
		// 120.62 + 0.0042 = 120.6242 and 31.30 - 0.0022 = 31.2978.
		assertEquals(120.6242, g[0], 0.0001);
		assertEquals(31.2978, g[1], 0.0001);
		assertArrayEquals(new double[] { 120.62, 31.30 }, GPSDecode.gMapDecode(g[0], g[1]), 1e-9);

		// 北京不在表内, 原样返回
		assertArrayEquals(new double[] { 116.404, 39.915 }, GPSDecode.bMapEncode(116.404, 39.915), 0);
		assertArrayEquals(new double[] { 116.404, 39.915 }, GPSDecode.gMapDecode(116.404, 39.915), 0);
	}
}
