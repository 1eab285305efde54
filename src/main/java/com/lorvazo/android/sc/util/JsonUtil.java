/*
 * Static helpers that read one field of a JSONObject and fall back to a default instead of
 * throwing. Each checks has first, so a missing field gives null, 0 or false. A present field
 * whose value cannot be converted raises JSONException, which is printed and also yields the
 * default.
 */
package com.lorvazo.android.sc.util;

import java.sql.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtil {
	public static String getStringValue(String fieldName, JSONObject node){
		String value = null;
		try {
			if(node.has(fieldName)){
				value = node.getString(fieldName);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return value;
	}
	public static int getIntegerValue(String fieldName, JSONObject node){
		// A missing field also returns 0, so callers cannot tell it apart from a stored 0.
		int value = 0;
		try {
			if(node.has(fieldName)){
				value = node.getInt(fieldName);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return value;
	}
	public static boolean getBooleanValue(String fieldName, JSONObject node){
		boolean value = false;
		try {
			if(node.has(fieldName)){
				value = node.getBoolean(fieldName);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return value;
	}
	public static Date getDateValue(String fieldName, JSONObject node){
		Date date = null;
		try {
			if(node.has(fieldName)){
				// The field is read as milliseconds since the epoch and wrapped in a
				// java.sql.Date.
				long time = node.getLong(fieldName);
				date = new Date(time);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return date;
	}
	public static double getDoubleValue(String fieldName, JSONObject node){
		double value = 0;
		try {
			if(node.has(fieldName)){
				value = node.getDouble(fieldName);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return value;
	}
	public static JSONObject getObjectValue(String fieldName, JSONObject node){
		JSONObject object = null;
		try {
			if(node.has(fieldName)){
				// Null means the field is absent or not an object.
				object = node.getJSONObject(fieldName);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return object;
	}
	public static JSONArray getArrayValue(String fieldName, JSONObject node){
		JSONArray array = null;
		try {
			if(node.has(fieldName)){
				// Null means the field is absent or not an array.
				array = node.getJSONArray(fieldName);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return array;
	}
	
}
