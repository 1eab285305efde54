/*
 * Turns one order object from a JSON response into a driver-side order record. The JSON
 * constructor reads each plain field through the BaseEntity helpers. It then rewrites both
 * coordinate pairs through the Baidu map transformer, and last it converts the order_status text
 * into an OrderStatus constant. The remaining methods only read or replace single fields. Setters
 * store values as given, with no coordinate conversion and no checks.
 */
package com.lorvazo.android.sc.driver.entity;

import com.lorvazo.android.sc.entity.BaseEntity;
import com.lorvazo.android.sc.util.GPSDataTransformer;

import org.json.JSONObject;

public class DriverOrder extends BaseEntity{
	
	public enum OrderStatus{
		NEW,
		DISPATCHING,
		DISPATCHED,
		CANCELLED,
		NO_OFFER,
		FINISHED,
		FAIL,
		NO_SERVICE,
		DISPATCHED_MDRIVER,
		ACCEPTED,//接单成功
	}
	
	private String destination;
	private String apikey;
	private int orderId;
	private String passengerName;
	private boolean isMale;
	private String requestTime;
	private String mobilePhone;
	/**
	 * After JSON construction these hold the transformer's output, not the raw pickup_la and
	 * pickup_lo values, unless the conversion threw before reaching them.
	 */
	private double pickupLa;
	private double pickupLo;
	//接乘地址
	private String pickupAddress;
	private double destLa;
	private double destLo;
	
	private OrderStatus orderStatus;
	
	/**
	 * Passes null to BaseEntity and sets nothing, so the numbers are 0, isMale is false, and every
	 * String and orderStatus are null until setters run.
	 */
	public DriverOrder(){
		super(null);
	}
	public DriverOrder(JSONObject node) {
		super(node);
		destination=this.getStringValue("destination", node);
		apikey=this.getStringValue("apikey", node);
		orderId=this.getIntegerValue("order_id", node);
		passengerName=this.getStringValue("passenger_name", node);
		isMale=this.getBooleanValue("is_male", node);
		mobilePhone=this.getStringValue("mobile_phone", node);
		pickupAddress=this.getStringValue("pickup_address", node);
		requestTime=this.getStringValue("request_time", node);
		pickupLa=this.getDoubleValue("pickup_la", node);
		pickupLo=this.getDoubleValue("pickup_lo", node);
		destLa=this.getDoubleValue("dest_la", node);
		destLo=this.getDoubleValue("dest_lo", node);
		
		// convert the coordinates for the Baidu map
		try {
			// encode takes longitude first and returns a two-element array in the same order, with
			// index 0 as longitude and index 1 as latitude. If anything here throws, the stack
			// trace is printed and construction goes on. A throw on the destination call leaves
			// pickup already converted and the destination raw.
			GPSDataTransformer transformer = GPSDataTransformer.getTransformerForBaiduMap();
			double[] lola = transformer.encode(pickupLo, pickupLa);
			pickupLo=lola[0];
			pickupLa=lola[1];
			lola = transformer.encode(destLo, destLa);
			destLo=lola[0];
			destLa=lola[1];
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Enum.valueOf needs the exact constant name, for example "DISPATCHED". Any other text
		// throws IllegalArgumentException and a null name throws NullPointerException; either one
		// escapes the constructor, since this line sits outside the try.
		orderStatus=OrderStatus.valueOf(this.getStringValue("order_status", node));
	}
	
	public String getDestination() {
		return destination;
	}
	public void setDestination(String destination) {
		this.destination = destination;
	}
	public String getApikey() {
		return apikey;
	}
	public void setApikey(String apikey) {
		this.apikey = apikey;
	}
	public String getPassengerName() {
		return passengerName;
	}
	public void setPassengerName(String passengerName) {
		this.passengerName = passengerName;
	}
	public String getMobilePhone() {
		return mobilePhone;
	}
	public void setMobilePhone(String mobilePhone) {
		this.mobilePhone = mobilePhone;
	}
	public String getPickupAddress() {
		return pickupAddress;
	}
	public void setPickupAddress(String pickupAddress) {
		this.pickupAddress = pickupAddress;
	}
	public double getPickupLa() {
		return pickupLa;
	}
	public void setPickupLa(double pickupLa) {
		this.pickupLa = pickupLa;
	}
	public double getPickupLo() {
		return pickupLo;
	}
	public void setPickupLo(double pickupLo) {
		this.pickupLo = pickupLo;
	}
	public double getDestLa() {
		return destLa;
	}
	public void setDestLa(double destLa) {
		this.destLa = destLa;
	}
	public double getDestLo() {
		return destLo;
	}
	public void setDestLo(double destLo) {
		this.destLo = destLo;
	}
	public OrderStatus getOrderStatus() {
		return orderStatus;
	}
	public void setOrderStatus(OrderStatus orderStatus) {
		this.orderStatus = orderStatus;
	}
	public int getOrderId() {
		return orderId;
	}
	public void setOrderId(int orderId) {
		this.orderId = orderId;
	}
	public boolean isMale() {
		return isMale;
	}
	public void setMale(boolean isMale) {
		this.isMale = isMale;
	}
	public String getRequestTime() {
		return requestTime;
	}
	public void setRequestTime(String requestTime) {
		this.requestTime = requestTime;
	}
	
}
