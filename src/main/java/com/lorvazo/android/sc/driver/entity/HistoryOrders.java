/*
 * Parses the "orders" array of a JSON response into DriverOrder objects, one per element, kept in
 * array order. A missing array or a non-object element raises JSONException, which is printed and
 * keeps the orders read so far. A failure thrown inside a DriverOrder constructor is not caught
 * here.
 */
package com.lorvazo.android.sc.driver.entity;

import com.lorvazo.android.sc.entity.BaseEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HistoryOrders extends BaseEntity{
	private List<DriverOrder> list = new ArrayList<DriverOrder>();
	
	public HistoryOrders(){
		super(null);
	}

	public HistoryOrders(JSONObject node) {
		super(node);
		try {
			JSONArray arr = node.getJSONArray("orders");
			for(int i=0;i<arr.length();i++){
				JSONObject innerNode=arr.getJSONObject(i);
				DriverOrder order  = new DriverOrder(innerNode);
				list.add(order);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	
	public int length(){
		return list.size();
	}
	
	/**
	 * Returns the backing list itself, so changes made by callers alter this object and what
	 * length() reports.
	 */
	public List<DriverOrder> getList(){
		return list;
	}

}
