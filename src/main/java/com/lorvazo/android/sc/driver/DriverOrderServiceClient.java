/*
 * Handles a driver's orders. It creates a reserved order, reads the current order, the history,
 * the open reserved orders in a city and the reserved orders already accepted, and accepts a
 * reserved order by id. Each method puts the inherited apiKey, and for the queries and accept the
 * session token, into a parameter map, then appends a path constant to the inherited endPoint and
 * sends the map through RestServiceClient. Only order creation uses POST. Failed replies become an
 * ErrorResponseException from error_type and message, except in AcceptReservedOrder, which returns
 * the success check as a boolean. QueryAllMyOrders chains the two reserved-order queries into one
 * list.
 */
package com.lorvazo.android.sc.driver;

import com.lorvazo.android.sc.ErrorResponseException;
import com.lorvazo.android.sc.RestServiceClient;
import com.lorvazo.android.sc.ServiceClientBase;
import com.lorvazo.android.sc.driver.entity.DriverOrder;
import com.lorvazo.android.sc.driver.entity.HistoryOrders;
import com.lorvazo.android.sc.driver.entity.ReservedOrder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DriverOrderServiceClient extends ServiceClientBase {

	public static final String DRIVER_CURRENT_ORDER = "/driver/my-open-order";// 查询当前订单
	public static final String DRIVER_HISTORY_ORDER = "/driver/history-orders";// 查询历史订单
	public static final String DRIVER_RESERVED_ORDER = "/driver/open-reserved-orders";// 查询预约订单
	public static final String DRIVER_MY_ACCEPT_ORDER = "/driver/my-reserved-orders";// 查询已接预约单
	public static final String ACCEPT_RESERVED_ORDER = "/driver/accept-reserved-order";// 接单
	/**
	 * This is the only path here outside /driver. insertReservedOrder posts to it.
	 */
	public static final String NEW_RESERVED_ORDER = "/reserve/new";// 预约单

	public DriverOrderServiceClient() {
		super();
	}
	
	public DriverOrderServiceClient(String endPoint, String apiKey) {
		super(endPoint,apiKey);
	}
	
	
	/**
	 * apikey is added to the caller's map. A failed request or a rejected order throws, so the
	 * caller knows the order was not created.
	 */
	public void insertReservedOrder(Map<String,String> parameters) throws ErrorResponseException, JSONException, IOException {
		parameters.put("apikey", this.apiKey);
		String url = this.endPoint + NEW_RESERVED_ORDER;
		// This is the only POST in this class, and its reply body is not read beyond the status
		// check.
		JSONObject result = RestServiceClient.requestByPost(url, parameters);
		if(!isResultSuccess(result)){
			ErrorResponseException exception = new ErrorResponseException();
			exception.setErrorType(result.getString("error_type"));
			exception.setErrorMessage(result.getString("message"));
			throw exception;
		}
	}
	
	

	/**
	 * 查询当前订单
	 * @param token
	 * @return
	 * @throws ErrorResponseException
	 * @throws JSONException
	 * @throws IOException
	 */
	public DriverOrder QueryCurrentOrder(String token)throws ErrorResponseException, JSONException, IOException {
		Map<String, String> parameters = new HashMap<String, String>();
		parameters.put("apikey", this.apiKey);
		parameters.put("token", token);
		String url = this.endPoint + DRIVER_CURRENT_ORDER;
		JSONObject result = RestServiceClient.requestByGet(url, parameters);
		if(!isResultSuccess(result)){
			ErrorResponseException exception = new ErrorResponseException();
			exception.setErrorType(result.getString("error_type"));
			exception.setErrorMessage(result.getString("message"));
			throw exception;						
		}
		// A successful reply without an order object throws JSONException rather than returning
		// null.
		JSONObject order=result.getJSONObject("order");
		return new DriverOrder(order);
	}

	
	/**
	 * 查询历史订单
	 * @param token
	 * @return
	 * @throws ErrorResponseException
	 * @throws JSONException
	 * @throws IOException
	 */
	public HistoryOrders QueryHistoryOrder(String token)throws ErrorResponseException, JSONException, IOException {
		Map<String, String> parameters = new HashMap<String, String>();
		parameters.put("apikey", this.apiKey);
		parameters.put("token", token);
		String url = this.endPoint + DRIVER_HISTORY_ORDER;
		JSONObject result = RestServiceClient.requestByGet(url, parameters);
		if(!isResultSuccess(result)){
			ErrorResponseException exception = new ErrorResponseException();
			exception.setErrorType(result.getString("error_type"));
			exception.setErrorMessage(result.getString("message"));
			throw exception;						
		}
		// The whole reply goes to HistoryOrders, whereas QueryCurrentOrder passes only the nested
		// order.
		return new HistoryOrders(result);
	}

	
	/**
	 * 查询预约订单
	 * @param token
	 * @param city
	 * @return
	 * @throws IOException
	 * @throws JSONException
	 * @throws ErrorResponseException
	 */
	public List<ReservedOrder> QueryReservedOrders(String token, String city) throws IOException,JSONException, ErrorResponseException { 
		List<ReservedOrder> orders=new ArrayList<ReservedOrder>();
		Map<String, String> parameters = new HashMap<String, String>();
		parameters.put("apikey", this.apiKey);
		parameters.put("token", token);
		// The city narrows the open reserved orders. The accepted-orders query sends no city.
		parameters.put("city", city);
		String url = this.endPoint + DRIVER_RESERVED_ORDER;
		JSONObject result = RestServiceClient.requestByGet(url, parameters);
		if(!isResultSuccess(result)){
			ErrorResponseException exception = new ErrorResponseException();
			exception.setErrorType(result.getString("error_type"));
			exception.setErrorMessage(result.getString("message"));
			throw exception;						
		}		
		JSONArray array = result.getJSONArray("orders");
		for(int i=0;i<array.length();i++){
			// The cast throws ClassCastException for a non-object element, where getJSONObject
			// would throw JSONException.
			JSONObject node= (JSONObject) array.get(i);
			ReservedOrder order=new ReservedOrder(node);
			orders.add(order);
		}
		return orders;
	}
	
	
	
	/**
	 * 查询已接预约单
	 * @param token
	 * @return
	 * @throws IOException
	 * @throws JSONException
	 * @throws ErrorResponseException
	 */
	public List<ReservedOrder> QueryAcceptOrders(String token) throws IOException, JSONException, ErrorResponseException{
		// A mutable ArrayList is returned, and QueryAllMyOrders appends to it.
		List<ReservedOrder> orders=new ArrayList<ReservedOrder>();
		Map<String, String> parameters = new HashMap<String, String>();
		parameters.put("apikey", this.apiKey);
		parameters.put("token", token);
		String url = this.endPoint + DRIVER_MY_ACCEPT_ORDER;
		JSONObject result = RestServiceClient.requestByGet(url, parameters);
		if(!isResultSuccess(result)){
			ErrorResponseException exception = new ErrorResponseException();
			exception.setErrorType(result.getString("error_type"));
			exception.setErrorMessage(result.getString("message"));
			throw exception;						
		}		
		JSONArray array = result.getJSONArray("orders");
		for(int i=0;i<array.length();i++){
			JSONObject node= (JSONObject) array.get(i);
			ReservedOrder order=new ReservedOrder(node);
			orders.add(order);
		}
		return orders;
	} 

	/**
	 * 车主所有预约单查询
	 * @param token
	 * @param city
	 * @return
	 * @throws IOException
	 * @throws JSONException
	 * @throws ErrorResponseException
	 */
	public List<ReservedOrder> QueryAllMyOrders(String token,String city) throws IOException, JSONException, ErrorResponseException{
		// Accepted orders come first, then open ones. With 2 accepted and 3 open, the list has 5
		// elements, and the accepted orders sit at indexes 0 and 1. No duplicates are removed. If
		// the second request fails, its exception is thrown and the first list is dropped.
		List<ReservedOrder> orders = QueryAcceptOrders(token);
		List<ReservedOrder> reservedOrders = QueryReservedOrders(token, city);
		orders.addAll(reservedOrders);
		return orders;
	}
	
	
	
	/**
	 * 接单
	 * @param token
	 * @param orderId
	 * @return
	 * @throws IOException
	 * @throws JSONException
	 */
	public boolean AcceptReservedOrder(String token, int orderId) throws IOException,JSONException{
		Map<String, String> parameters = new HashMap<String, String>();
		parameters.put("apikey", this.apiKey);
		parameters.put("token", token);
		// The id is sent as decimal text, so 42 becomes "42".
		parameters.put("id", String.valueOf(orderId));
		String url = this.endPoint + ACCEPT_RESERVED_ORDER;
		JSONObject result = RestServiceClient.requestByGet(url, parameters);		
		// A rejected accept returns false with no error_type or message read. Only exceptions from
		// requestByGet are thrown.
		return isResultSuccess(result);
	} 

	
}
