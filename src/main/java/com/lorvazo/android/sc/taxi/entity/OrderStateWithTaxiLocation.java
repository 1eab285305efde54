/*
 * Carries an order's id and status together with the taxi's current position, parsed from a JSON
 * object. Its keys order_id, taxi_la and taxi_lo are the same ones TaxiOrder reads, and its status
 * uses the TaxiOrder.OrderStatus names.
 */
package com.lorvazo.android.sc.taxi.entity;

import com.lorvazo.android.sc.entity.BaseEntity;

import org.json.JSONObject;

public class OrderStateWithTaxiLocation extends BaseEntity {

	private Integer mobileOrderId;
	private TaxiOrder.OrderStatus orderStatus;
	private double taxiLa;
	private double taxiLo;

	public OrderStateWithTaxiLocation() {
		super(null);
	}

	public OrderStateWithTaxiLocation(JSONObject obj) {
		super(obj);
		this.mobileOrderId = this.getIntegerValue("order_id", obj);
		// Enum valueOf needs an exact constant name such as DISPATCHED. An unknown name throws
		// IllegalArgumentException and a null one throws NullPointerException, which aborts the
		// constructor.
		this.orderStatus = TaxiOrder.OrderStatus.valueOf(this.getStringValue("order_status", obj));
		this.taxiLa = this.getDoubleValue("taxi_la", obj);
		this.taxiLo = this.getDoubleValue("taxi_lo", obj);
	}

	public Integer getMobileOrderId() {
		return mobileOrderId;
	}

	public void setMobileOrderId(Integer mobileOrderId) {
		this.mobileOrderId = mobileOrderId;
	}

	public TaxiOrder.OrderStatus getOrderStatus() {
		return orderStatus;
	}

	public void setOrderStatus(TaxiOrder.OrderStatus orderStatus) {
		this.orderStatus = orderStatus;
	}

	public double getTaxiLa() {
		return taxiLa;
	}

	public void setTaxiLa(double taxiLa) {
		this.taxiLa = taxiLa;
	}

	public double getTaxiLo() {
		return taxiLo;
	}

	public void setTaxiLo(double taxiLo) {
		this.taxiLo = taxiLo;
	}
}
