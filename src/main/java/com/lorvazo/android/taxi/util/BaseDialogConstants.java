package com.lorvazo.android.taxi.util;

/**
 * Dialog ids; values must stay distinct so that each id selects exactly one dialog.
 */
public interface BaseDialogConstants {
	int DIALOG_EXIT = 1111; //退出

	int DIALOG_WAITING_SHOW_LIST = 1112; //请稍候
	
	int DIALOG_ADDRESS_LIST = 1113; //地址列表
	
	int DIALOG_ORDER_FINISHED = 1114; //录单完成
	
	int DIALOG_EMPTY_START_POINT = 1115; //未选择上车点

	int DIALOG_SHOW_HISTORY_NO_TOKEN = 1116; //上次下单过期，再次下单对话框
	
	int DIALOG_WAITING = 1117; //请稍候
	
	int DIALOG_UPDATE = 1118; //是否更新
	
	int DIALOG_NO_OFFER_OR_ERROR = 1119; //取消订单或无人应答
	
	int DIALOG_RESEND = 1120; //再次下单
	
	int DIALOG_NO_TAXI_AROUND = 1121; //有无出租车应答
	
	int DIALOG_ORDER_DISPATCHED_FAIL = 1122; //抢单失败
	
	int DIALOG_BACK_DOOR = 1123; //后台验证
	
	
}
