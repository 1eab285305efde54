/*
 * Shifts longitude/latitude pairs by per-cell offsets taken from two asset tables, one per map,
 * adding the offset in the encode methods and subtracting it in the decode methods. Each table
 * maps a cell key, built from the point rounded to tenths of a degree, to a packed pair of signed
 * 16-bit offsets in millionths of a degree. The init methods fill the static maps and must run
 * before lookups; until then, or for a point in no loaded cell, each method returns its input
 * unchanged.
 */
package com.lorvazo.android.taxi.util;

import android.content.res.AssetManager;

import java.io.BufferedInputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.HashMap;

public class GPSDecode {

	/**
	 * Cell key to packed offsets: longitude offset in the high 16 bits, latitude offset in the low
	 * 16 bits.
	 */
	private static HashMap<Integer, Integer> bMapping = new HashMap<Integer, Integer>();

	private static HashMap<Integer, Integer> gMapping = new HashMap<Integer, Integer>();

	public static double[] bMapEncode(double in_longitude, double in_latitude) {
		// Key is longitude+180 and latitude+90, each times 10 plus 0.5 and truncated, longitude
		// shifted high. For 116.4, 39.9: 2964.5 gives 2964 and 1299.5 gives 1299, so key = (2964
		// << 16) | 1299.
		int key = ((int) ((in_longitude + 180) * 10 + 0.5) << 16)
				| (int) ((in_latitude + 90) * 10 + 0.5);
		Integer value = bMapping.get(key);

		if (value == null) {
			return new double[] { in_longitude, in_latitude };
		}

		// Casting each half to short restores its sign, so an offset runs from -32768 to 32767
		// millionths of a degree.
		int diff_longitude = (short) (value >> 16);
		int diff_latitude = (short) (value & 0xffff);

		return new double[] { in_longitude + (double) diff_longitude / 1000000,
				in_latitude + (double) diff_latitude / 1000000 };
	}
	
	public static double[] gMapEncode(double in_longitude, double in_latitude){
		int key = ((int) ((in_longitude + 180) * 10 + 0.5) << 16)
				| (int) ((in_latitude + 90) * 10 + 0.5);
		Integer value = gMapping.get(key);

		if (value == null) {
			return new double[] { in_longitude, in_latitude };
		}

		int diff_longitude = (short) (value >> 16);
		int diff_latitude = (short) (value & 0xffff);

		return new double[] { in_longitude + (double) diff_longitude / 1000000,
				in_latitude + (double) diff_latitude / 1000000 };
	}

	public static double[] bMapDecode(double in_longitude, double in_latitude) {
		int key = ((int) ((in_longitude + 180) * 10 + 0.5) << 16)
				| (int) ((in_latitude + 90) * 10 + 0.5);
		Integer value = bMapping.get(key);

		if (value == null) {
			return new double[] { in_longitude, in_latitude };
		}

		int diff_longitude = (short) (value >> 16);
		int diff_latitude = (short) (value & 0xffff);

		// Subtracts the offset looked up at the given point, so it exactly undoes bMapEncode only
		// when the shifted point stays in the same cell.
		return new double[] { in_longitude - (double) diff_longitude / 1000000,
				in_latitude - (double) diff_latitude / 1000000 };
	}
	
	public static double[] gMapDecode(double in_longitude, double in_latitude){
		int key = ((int) ((in_longitude + 180) * 10 + 0.5) << 16)
				| (int) ((in_latitude + 90) * 10 + 0.5);
		Integer value = gMapping.get(key);

		if (value == null) {
			return new double[] { in_longitude, in_latitude };
		}

		int diff_longitude = (short) (value >> 16);
		int diff_latitude = (short) (value & 0xffff);

		return new double[] { in_longitude - (double) diff_longitude / 1000000,
				in_latitude - (double) diff_latitude / 1000000 };
	}

	private static void bMapPutData(int key, int diff_longitude,
			int diff_latitude) {
		// Masking the latitude half to 16 bits keeps its sign bits from overwriting the longitude
		// half.
		int value = ((short) diff_longitude << 16) | ((short) diff_latitude & 0xffff);
		bMapping.put(key, value);
	}
	
	private static void gMapPutData(int key, int diff_longitude,
			int diff_latitude) {
		int value = ((short) diff_longitude << 16) | ((short) diff_latitude & 0xffff);
		gMapping.put(key, value);
	}

	public static void bMapInit(AssetManager assets) {
		try {
			BufferedInputStream in = new BufferedInputStream(
					assets.open("baidu_data.gps"));
			// Each record is 8 little-endian bytes: an int key, then the longitude and latitude
			// offsets as shorts.
			ByteBuffer buff = ByteBuffer.allocate(8);
			buff.order(ByteOrder.LITTLE_ENDIAN);
			int r = in.read(buff.array());

			// Stops at the first read returning fewer than 8 bytes, including end of stream (-1).
			// An exception is printed, and the entries read before it stay in the map.
			while (r == buff.capacity()) {
				bMapPutData(buff.getInt(0), buff.getShort(4), buff.getShort(6));
				r = in.read(buff.array());
			}

			in.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void gMapInit(AssetManager assets){
		try {
			BufferedInputStream in = new BufferedInputStream(
					assets.open("data.gps"));
			ByteBuffer buff = ByteBuffer.allocate(8);
			buff.order(ByteOrder.LITTLE_ENDIAN);
			int r = in.read(buff.array());

			while (r == buff.capacity()) {
				gMapPutData(buff.getInt(0), buff.getShort(4), buff.getShort(6));
				r = in.read(buff.array());
			}

			in.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
