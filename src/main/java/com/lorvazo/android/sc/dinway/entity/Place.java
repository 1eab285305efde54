/*
 * Nearby place read from a JSON node by key: name, address, latitude and longitude. The node is
 * first handed to BaseEntity, and the fields are then filled once and exposed only through
 * getters.
 */
package com.lorvazo.android.sc.dinway.entity;

import com.lorvazo.android.sc.entity.BaseEntity;

import org.json.JSONObject;

/**
 * 附近地点：名称、地址与经纬度。
 */
public class Place extends BaseEntity {
	private String name;
	private String address;
	private double latitude;
	private double longitude;

	public Place(JSONObject node) {
		super(node);
		name = getStringValue("name", node);
		address = getStringValue("address", node);
		latitude = getDoubleValue("latitude", node);
		longitude = getDoubleValue("longitude", node);
	}

	public String getName() {
		return name;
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
