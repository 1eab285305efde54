/*
 * Gives entity classes shared JSON readers. Every protected helper forwards its field name and
 * object to the same-named JsonUtil method and returns that result unchanged, so how missing or
 * mistyped keys are handled is up to JsonUtil. The constructor ignores its argument, and
 * subclasses parse their own fields after calling it.
 */
package com.lorvazo.android.sc.entity;

import com.lorvazo.android.sc.util.JsonUtil;

import java.sql.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class BaseEntity {

	/**
	 * Does nothing with doc, so the no-argument subclass constructors can pass null here.
	 */
	public BaseEntity(JSONObject doc) {
		
	}
	
	protected String getStringValue(String fieldName, JSONObject doc) {
		return JsonUtil.getStringValue(fieldName, doc);
	}

	protected int getIntegerValue(String fieldName, JSONObject doc) {
		return JsonUtil.getIntegerValue(fieldName, doc);
	}
	protected boolean getBooleanValue(String fieldName,JSONObject doc){
		return JsonUtil.getBooleanValue(fieldName, doc);
	}
	/**
	 * Returns java.sql.Date, as imported, not java.util.Date.
	 */
	protected Date getDateValue(String fieldName,JSONObject doc){
		return JsonUtil.getDateValue(fieldName, doc);
	}
	
	protected double getDoubleValue(String fieldName,JSONObject doc){
		return JsonUtil.getDoubleValue(fieldName, doc);
	}
	
	protected JSONObject getObjectValue(String fieldName,JSONObject doc){
		return JsonUtil.getObjectValue(fieldName, doc);
	}
	
	protected JSONArray getArrayValue(String fieldName,JSONObject doc){
		return JsonUtil.getArrayValue(fieldName, doc);
	}
	

}
