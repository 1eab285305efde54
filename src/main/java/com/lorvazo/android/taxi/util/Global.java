/*
 * Holds app-wide constants and mutable static state that screens share: service endpoints, version
 * and device type, address request type names, the signed-in user, update info, order status, the
 * located province and city, and notification counters. LocationUtil's map lookups write province
 * and city here, and its getCityMark reads province to scope queries.
 */
package com.lorvazo.android.taxi.util;

import com.lorvazo.android.sc.dinway.entity.CityMark;
import com.lorvazo.android.taxi.entity.ParameterVO;
import com.lorvazo.android.taxi.entity.User;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Global {
	public static final String DB_NAME = "ShouJiZhaoChe_Android.db";

	/**
	 * Passed with SVC_END_POINT_DINWAY to CityMarkServiceClient in LocationUtil.getCityMark.
	 */
	public static final String APIKEY = "YOUR_API_KEY";
	
	public final static String SVC_END_POINT_PASSPORT = "https://203.0.113.10:8443";
	public final static String SVC_END_POINT_DINWAY = "http://203.0.113.10:8880";
	public final static String SVC_END_POINT_DIORDO = "http://203.0.113.10:8881";
    public final static String SVC_END_POINT_DDM = "http://203.0.113.10:8883";
    public final static String SVC_END_POINT_PUSH = "http://203.0.113.10:8884";
    public final static String SVC_END_POINT_COMMENT = "https://203.0.113.10:8443";

	public static final String VERSION = "2.1";

	public static final String DEVICE_TYPE = "ANDROID";

	public static final int VERIFICATION_FAIL = 0;

	public static final int VERIFICATION_SUCCESS = 1;

	// Activity历史标识
	public static final int ACTIVITY_HISTORY = 10000;

	// 地址请求类型
	public static final String ASTYPE_CITYMARK = "CITYMARK";

	public static final String ASTYPE_USER_INPUT = "USER_INPUT";

	public static final String ASTYPE_CONTACT = "CONTACT";

	public static final String ASTYPE_GEOCODING = "GEOCODING";

	// 用户信息
	private static User currentUser;

	// 设备ID
	public static String DeviceID;

	/**
	 * Null when nobody is signed in, and again after logout.
	 */
	public static User getCurrentUser() {
		return currentUser;
	}

	public static void setCurrentUser(User currentUser) {
		Global.currentUser = currentUser;
	}

	/**
	 * Clears only currentUser; tempUser and the other static fields keep their values.
	 */
	public static void logout() {
		currentUser = null;
	}
	
	// 是否更新版本
	public static boolean ifUpdate;
	
	// 更新地址
	public static String download_url;
	
	// 更新次数
	public static int countUpdate;
	
	// 是否有订单状态，否为0
	public static int orderStatus = 0;
    /**
     * Overwritten by every map-service lookup in LocationUtil; null or empty makes getCityMark
     * query with an empty province.
     */
    public static String province;
    public static String city;
	
	public static List<CityMark> list;
	
	// 系统参数集合
	public static Map<String,ParameterVO> parameter = new HashMap<String,ParameterVO>();
	
	// 是否临时用户(返回用)
  	public static User tempUser;
  	
  	// 推送通知次数
  	public static int notification_count = 0;
  	
  	public static int notification_300_count = 0;
  	
    //表示未完成的订单
  	public static final int NOTIFICATION_FALSE = 0;
    //表示已完成的订单
  	public static final int NOTIFICATION_TRUE = 1;
}
