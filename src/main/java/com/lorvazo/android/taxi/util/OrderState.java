/*
 * Integer codes 0 to 5 for the order screen's state, from not yet sent through dispatching,
 * dispatched, canceled and no taker to finished.
 */
package com.lorvazo.android.taxi.util;

public class OrderState {
	/**
	 * 当前"录单"界面状态
	 */
	public static final int STATE_COMMON = 0;// 常规状态：还没发单
	public static final int STATE_DISPATCHING = 1;// "正在寻找出租车"状态
	public static final int STATE_DISPATCHED = 2;// "已有出租车"状态,该状态允许取消订单
	public static final int STATE_CANCELED = 3;	// 乘客取消订单的状态
	public static final int STATE_NO_OFFER = 4;	// 这一次下单，未抢到单
	public static final int STATE_FINISH = 5;	   // 这一次下单，订单(打车)结束
}
