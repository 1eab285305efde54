/*
 * Intent action strings, one per screen, so callers can start a screen by action instead of by
 * class. Each value has to match the action that screen declares for intent resolution, or
 * starting the intent finds no screen.
 */
package com.lorvazo.android.taxi.util;

public class ActivityActionName {
	/**
	 * Reuses the platform's standard MAIN action rather than an app-specific name.
	 */
	public static final String ACTIVITY_WELCOME = "android.intent.action.MAIN"; // 欢迎界面

	public static final String ACTIVITY_LOGIN = "android.intent.action.Login"; // 登陆界面

	public static final String ACTIVITY_MAP = "android.intent.action.Map"; // 地图界面

	public static final String ACTIVITY_USER_INFO = "android.intent.action.UserInfo"; // 用户信息界面

	public static final String ACTIVITY_ORDER_INQUIRY = "android.intent.action.OrderInquiry"; // 询问界面

	public static final String ACTIVITY_ORDER_INFORMATION = "android.intent.action.OrderInformation"; // 订单信息界面

	public static final String ACTIVITY_DRIVER_EVALUATION = "android.intent.action.DriverEvaluationActivity"; // 对司机评价界面

	public static final String ACTIVITY_USER_EVALUATION = "android.intent.action.UserEvaluation"; // 用户评价界面

	public static final String ACTIVITY_ABOUT = "android.intent.action.About"; // 关于界面

	public static final String ACTIVITY_SETTING = "android.intent.action.Setting.O"; // 设置界面
	
	public static final String ACTIVITY_HISTORY_ORDER = "android.intent.action.HistoryOrder"; // 查询历史订单界面

	public static final String ACTIVITY_ASSIST = "android.intent.action.Assist"; // 资料界面

	/**
	 * Serves several screens (help, riding guide, common questions), which differ by what the
	 * caller passes, not by action.
	 */
	public static final String ACTIVITY_EXTENDED_LIST_VIEW = "android.intent.action.ExtendedListView"; // 可扩展的ListView 用于查看
																										// 帮助，乘坐指导，常见问题的
																										// 界面
	public static final String ACTIVITY_TELEPHONE_DISPATCH = "android.intent.action.TelephoneDispatch"; // 电话叫车

	public static final String ACTIVITY_FLICKER = "android.intent.action.Flicker";
    
    /**
     * Same string as ACTIVITY_ASSIST, so an intent built from either constant resolves to the same
     * screen.
     */
    public static final String ACTIVITY_DIALOG="android.intent.action.Assist";
    
    /**
     * These two actions carry the full class-style name, unlike the short names above.
     */
    public static final String SCHEDULING_SHOW="android.intent.action.SchedulingShowActivity";
    
    public static final String SCHEDULING_PHONE_NUMBER="android.intent.action.SchedulingPhoneNumberActivity";
}
