/*
 * App-wide string constants: a log tag and several fixed key names.
 */
package com.lorvazo.android.taxi.util;

public interface Constants {
	String TAG = "ShouJiZhaoChe_Android";
	String MOBILE_DATA = "mobile_data";
	String USER_GUIDE = "user_guide";
	String GATEWAY_INFO = "gateway_info";
	String ORDER_INQUIRY_INFO = "order_inquiry_info";
	String SETTING_RADIUS = "radius";
	String LAST_LOCATION = "last_location";
}
