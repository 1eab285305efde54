/*
 * Driver account parsed from a JSON node. token, phone, name, company and vehicle are read once
 * through BaseEntity's string reader and exposed only through getters.
 */
package com.lorvazo.android.sc.driver.entity;

import com.lorvazo.android.sc.entity.BaseEntity;

import org.json.JSONObject;

/**
 * 车主账户：登录或注册成功后的返回内容。
 */
public class DriverAccount extends BaseEntity {
	private String token;
	private String mobilePhone;
	private String name;
	private String company;
	private String vehicle;

	public DriverAccount(JSONObject node) {
		super(node);
		token = getStringValue("token", node);
		// The JSON key is mphone, not mobilePhone.
		mobilePhone = getStringValue("mphone", node);
		name = getStringValue("name", node);
		company = getStringValue("company", node);
		vehicle = getStringValue("vehicle", node);
	}

	public String getToken() {
		return token;
	}

	public String getMobilePhone() {
		return mobilePhone;
	}

	public String getName() {
		return name;
	}

	public String getCompany() {
		return company;
	}

	public String getVehicle() {
		return vehicle;
	}
}
