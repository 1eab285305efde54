/*
 * Holds one taxi's number, position and direction. It is filled either from a JSON object, key by
 * key, through the inherited getter helpers, or left empty by the no-argument constructor and then
 * filled through the setters.
 */
package com.lorvazo.android.sc.taxi.entity;

import com.lorvazo.android.sc.entity.BaseEntity;

import org.json.JSONObject;

public class NearbyTaxiInfo extends BaseEntity {

	private String taxiNumber;
	private double la;
	private double lo;
	private int direction;

	/**
	 * Passes null to BaseEntity instead of a JSON object, so every field starts at its Java
	 * default until a setter runs.
	 */
	public NearbyTaxiInfo() {
		super(null);
	}

	public NearbyTaxiInfo(JSONObject obj) {
		super(obj);
		this.taxiNumber = this.getStringValue("number", obj);
		this.la = this.getDoubleValue("latitude", obj);
		this.lo = this.getDoubleValue("longitude", obj);
		this.direction = this.getIntegerValue("direction", obj);
	}

	public String getTaxiNumber() {
		return taxiNumber;
	}

	public void setTaxiNumber(String taxiNumber) {
		this.taxiNumber = taxiNumber;
	}

	public double getLa() {
		return la;
	}

	public void setLa(double la) {
		this.la = la;
	}

	public double getLo() {
		return lo;
	}

	public void setLo(double lo) {
		this.lo = lo;
	}

	public int getDirection() {
		return direction;
	}

	public void setDirection(int direction) {
		this.direction = direction;
	}
}
