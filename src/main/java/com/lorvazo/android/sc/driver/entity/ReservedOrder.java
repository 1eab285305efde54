/*
 * Extends the driver order with reservation details read from the same JSON object: passenger and
 * area ids, creation time, and the estimated distance, fee and time. Everything DriverOrder
 * parses, including the Baidu coordinate conversion and the status, is done first by the parent
 * constructor.
 */
package com.lorvazo.android.sc.driver.entity;

import org.json.JSONObject;

public class ReservedOrder extends DriverOrder {
	
	private String user_id;//乘客id
	private String city_area;//地区id
	private String created_time;//创建时间
	private double estimated_distance;//距离
	private double estimated_fee;//费用
	private double estimated_time;
	/**
	 * Implicitly calls DriverOrder(), so the inherited fields and these extra fields all keep Java
	 * defaults (null or 0).
	 */
	public ReservedOrder(){
		
	}
	
	public ReservedOrder(JSONObject node) {
		// The parent constructor runs first and may throw on order_status. In that case none of
		// the fields below is read and no object is produced.
		super(node);

		user_id=this.getStringValue("user_id", node);
		city_area=this.getStringValue("city_area", node);
		created_time=this.getStringValue("created_time", node);
		estimated_distance=this.getDoubleValue("estimated_distance", node);
		estimated_fee=this.getDoubleValue("estimated_fee", node);
		estimated_time=this.getDoubleValue("estimated_time", node);
		
	}

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getCity_area() {
		return city_area;
	}

	public void setCity_area(String city_area) {
		this.city_area = city_area;
	}

	public String getCreated_time() {
		return created_time;
	}

	public void setCreated_time(String created_time) {
		this.created_time = created_time;
	}

	public double getEstimated_distance() {
		return estimated_distance;
	}

	public void setEstimated_distance(double estimated_distance) {
		this.estimated_distance = estimated_distance;
	}

	public double getEstimated_fee() {
		return estimated_fee;
	}

	public void setEstimated_fee(double estimated_fee) {
		this.estimated_fee = estimated_fee;
	}

	public double getEstimated_time() {
		return estimated_time;
	}

	public void setEstimated_time(double estimated_time) {
		this.estimated_time = estimated_time;
	}

	
	 
}
