/*
 * Nearby place entry built from a JSON node. Name and address are read as strings, type as an
 * integer, and latitude and longitude as doubles, all once through BaseEntity's readers.
 */
package com.lorvazo.android.sc.taxi.entity;

import com.lorvazo.android.sc.entity.BaseEntity;

import org.json.JSONObject;

/**
 * 附近地点（打车用）：名称、地址、类型与经纬度。
 */
public class NearbyPlacesInfo extends BaseEntity {
	private String name;
	private String address;
	private int type;
	private double latitude;
	private double longitude;

	public NearbyPlacesInfo(JSONObject node) {
		super(node);
		name = getStringValue("name", node);
		address = getStringValue("address", node);
		// Kept as the raw integer from the node, with no interpretation in this class.
		type = getIntegerValue("type", node);
		latitude = getDoubleValue("latitude", node);
		longitude = getDoubleValue("longitude", node);
	}

	public String getName() {
		return name;
	}

	public String getAddress() {
		return address;
	}

	public int getType() {
		return type;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}
}
