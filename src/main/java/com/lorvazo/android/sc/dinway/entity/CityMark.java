/*
 * City landmark built from a JSON node. The constructor reads name_zh, address, latitude,
 * longitude and area through BaseEntity's typed readers, and the values are read-only afterwards.
 */
package com.lorvazo.android.sc.dinway.entity;

import com.lorvazo.android.sc.entity.BaseEntity;

import org.json.JSONObject;

/**
 * 城市标记：中文名称、地址、经纬度与所在区域。
 */
public class CityMark extends BaseEntity {
	private String zhName;
	private String address;
	private double latitude;
	private double longitude;
	private String area;

	public CityMark(JSONObject node) {
		super(node);
		zhName = getStringValue("name_zh", node);
		address = getStringValue("address", node);
		latitude = getDoubleValue("latitude", node);
		longitude = getDoubleValue("longitude", node);
		area = getStringValue("area", node);
	}

	public String getZhName() {
		return zhName;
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

	public String getArea() {
		return area;
	}

	@Override
	public String toString() {
		// Example: name "A", address "B", 30.5 and 114.3 give "A(B) 30.5,114.3". The area is left
		// out.
		return zhName + "(" + address + ") " + latitude + "," + longitude;
	}
}
