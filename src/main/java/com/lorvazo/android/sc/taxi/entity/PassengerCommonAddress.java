/*
 * Passenger's saved address read from a JSON node: address text plus latitude and longitude as
 * doubles. The constructor fills them after handing the node to BaseEntity, and there are no
 * setters.
 */
package com.lorvazo.android.sc.taxi.entity;

import com.lorvazo.android.sc.entity.BaseEntity;

import org.json.JSONObject;

/**
 * 乘客常用地址：地址与经纬度。
 */
public class PassengerCommonAddress extends BaseEntity {
	private String address;
	private double latitude;
	private double longitude;

	public PassengerCommonAddress(JSONObject node) {
		super(node);
		address = getStringValue("address", node);
		latitude = getDoubleValue("latitude", node);
		longitude = getDoubleValue("longitude", node);
	}

	public String getAddress() {
		return address;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}
}
