/*
 * Client for reserved taxi orders that follows the same pattern as the immediate-order client.
 * Each method builds a parameter map with the inherited apiKey and the caller's token, sends it to
 * a path under endPoint, and prints the reply. It throws ErrorResponseException from "error_type"
 * and "message" when isResultSuccess rejects the reply. Creation is sent by POST; cancel and the
 * two queries use GET.
 */
package com.lorvazo.android.sc.taxi;

import com.lorvazo.android.sc.ErrorResponseException;
import com.lorvazo.android.sc.RestServiceClient;
import com.lorvazo.android.sc.ServiceClientBase;
import com.lorvazo.android.sc.taxi.entity.TaxiReservedOrder;

import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TaxiReservedOrderServiceClient extends ServiceClientBase {
	public static final String SVC_NEW_RESERVE_ORDER = "/reserve/new";
	public static final String SVC_CANCEL_RESERVE_ORDER = "/reserve/cancel";
	public static final String SVC_QUERY_RESERVE_ORDER_COUNT = "/reserve/my-open-order-count";
	public static final String SVC_QUERY_RESERVE_ORDER = "/reserve/my-orders";
	
	public TaxiReservedOrderServiceClient() {
		super();
	}
	
	public TaxiReservedOrderServiceClient(String endPoint,String apiKey) {
		super(endPoint,apiKey);
	}
	
	/**
	 * The city is sent under "city" here, while the immediate-order client uses "area"; rtime and
	 * gender are passed through as given.
	 */
	public int CreateNewReservedOrder(String token,String name,String phoneNumber,String pickupAddress,double latitude,
				double longitude,String destinationAddress,double latitudeDest,
				double longitudeDest,String city,String pickupAddressSource,String destinationAddressSource,String rtime, String gender)
			throws ErrorResponseException, JSONException, IOException{
		
		Map<String,String> parameters = new HashMap<String,String>();
		parameters.put("apikey", this.apiKey);
		parameters.put("pname", name);
		parameters.put("mphone", phoneNumber);
		parameters.put("paddress", pickupAddress);
		parameters.put("pla", String.valueOf(latitude));
		parameters.put("plo", String.valueOf(longitude));
		parameters.put("dest", destinationAddress);
		parameters.put("dla", String.valueOf(latitudeDest));
		parameters.put("dlo", String.valueOf(longitudeDest));
		parameters.put("rtime", rtime);
		parameters.put("city", city);
		parameters.put("pas", pickupAddressSource);
		parameters.put("das", destinationAddressSource);
		parameters.put("token", token);
		parameters.put("gender", gender);
		
		// The only POST here, carrying the same extra argument 15 as the immediate-order creation
		// call.
		JSONObject result = RestServiceClient.requestByPost(this.endPoint+SVC_NEW_RESERVE_ORDER, parameters,15);
		
		System.out.println(result);
		if (!isResultSuccess(result)) {
			ErrorResponseException e = new ErrorResponseException();
			e.setErrorType(result.getString("error_type"));
			e.setErrorMessage(result.getString("message"));
			throw e;
		}

		// getInt throws JSONException if a successful reply lacks "reserved_order_id".
		int reservedOrderID=result.getInt("reserved_order_id");
		
		System.out.println("Create New Reserved Order on Server Successfully");
		
		return reservedOrderID;
	}
	
	/**
	 * Unlike immediate-order cancellation, the order id is sent; failures throw, so the result is
	 * only ever true.
	 */
	public boolean CancelReservedOrder(String token,int orderID)throws ErrorResponseException, JSONException, IOException{
		
		Map<String,String> parameters = new HashMap<String,String>();
		parameters.put("apikey", this.apiKey);
		parameters.put("token", token);
		// Concatenation turns an id of 42 into "42".
		parameters.put("id", orderID+"");
		String url=endPoint+SVC_CANCEL_RESERVE_ORDER;
		JSONObject result = RestServiceClient.requestByGet(url, parameters);
		System.out.println(result);
		if (!isResultSuccess(result)) {
			ErrorResponseException e = new ErrorResponseException();
			e.setErrorType(result.getString("error_type"));
			e.setErrorMessage(result.getString("message"));
			throw e;
		}
		System.out.println("Cancel Reserved Order Successfully");
		
		return true;
	}
	
	public int queryReserveOrderCount(String token)throws ErrorResponseException, JSONException, IOException{
		Map<String,String> parameters = new HashMap<String,String>();
		parameters.put("apikey", this.apiKey);
		parameters.put("token", token);
		String url = this.endPoint+SVC_QUERY_RESERVE_ORDER_COUNT;
		JSONObject result = RestServiceClient.requestByGet(url, parameters);
		System.out.println(result);
		if (!this.isResultSuccess(result)) {
			ErrorResponseException e =new ErrorResponseException();
			e.setErrorType(result.getString("error_type"));
			e.setErrorMessage(result.getString("message"));
			throw e;
		}
		
		// The count is read as text and parsed, so "3" yields 3, while text such as "3.0" or "abc"
		// throws NumberFormatException.
		return Integer.parseInt(result.getString("count"));
	}
	
	public List<TaxiReservedOrder> queryReserveOrder(String token) throws ErrorResponseException,JSONException, IOException{
		Map<String,String> parameters = new HashMap<String,String>();
		parameters.put("apikey", this.apiKey);
		parameters.put("token", token);
		String url = this.endPoint+SVC_QUERY_RESERVE_ORDER;
		JSONObject result = RestServiceClient.requestByGet(url, parameters);
		System.out.println(result);
		if (!this.isResultSuccess(result)) {
			ErrorResponseException e = new ErrorResponseException();
			e.setErrorType(result.getString("error_type"));
			e.setErrorMessage(result.getString("message"));
			throw e;
		}
		
		// Each array element becomes one TaxiReservedOrder in server order; an empty array yields
		// an empty list, while a missing "orders" key throws JSONException.
		JSONArray orders=result.getJSONArray("orders");
		List<TaxiReservedOrder> list=new LinkedList<TaxiReservedOrder>();
		for(int i=0;i<orders.length();i++)
		{
			JSONObject obj=orders.getJSONObject(i);
			TaxiReservedOrder order=new TaxiReservedOrder(obj);
			list.add(order);
		}
		
		return  list;
	}
}
