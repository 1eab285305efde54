/*
 * Result of a password reset request, read from a JSON node. The mphone key fills the phone number
 * and message holds the server's text, and both are read-only.
 */
package com.lorvazo.android.sc.passport.entity;

import com.lorvazo.android.sc.entity.BaseEntity;

import org.json.JSONObject;

/**
 * 找回密码的结果：发送到的手机号与说明。
 */
public class ForgotPassword extends BaseEntity {
	private String mobilePhone;
	private String message;

	public ForgotPassword(JSONObject node) {
		super(node);
		mobilePhone = getStringValue("mphone", node);
		message = getStringValue("message", node);
	}

	public String getMobilePhone() {
		return mobilePhone;
	}

	public String getMessage() {
		return message;
	}
}
