/*
 * Client for the taxi-order REST service: each method turns its arguments into a string parameter
 * map, sends it to one path under the inherited endPoint, and maps the JSON reply to entities.
 * Every call adds the inherited apiKey, and all but the places and fee lookups also send the
 * caller's token. Every method prints the raw reply, checks it with the inherited isResultSuccess,
 * and on failure throws ErrorResponseException filled from the reply's "error_type" and "message".
 * Only order creation uses POST; the others use GET.
 */
package com.lorvazo.android.sc.taxi;

import com.lorvazo.android.sc.ErrorResponseException;
import com.lorvazo.android.sc.RestServiceClient;
import com.lorvazo.android.sc.ServiceClientBase;
import com.lorvazo.android.sc.taxi.entity.NearbyPlacesInfo;
import com.lorvazo.android.sc.taxi.entity.NearbyTaxiInfo;
import com.lorvazo.android.sc.taxi.entity.OrderStateWithTaxiLocation;
import com.lorvazo.android.sc.taxi.entity.PassengerCommonAddress;
import com.lorvazo.android.sc.taxi.entity.TaxiOrder;

import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TaxiOrderServiceClient extends ServiceClientBase {
	/**
	 * Paths are appended directly to endPoint, so endPoint must not end with a slash or the URL
	 * gets a double slash.
	 */
	public static final String SVC_QUERY_ORDER_STATUS = "/order/order-status";
	public static final String SVC_CANCEL_ORDER = "/order/cancel";
	public static final String SVC_NEW_ORDER = "/order/new";
	public static final String SVC_QUERY_ORDER = "/order/my-open-order";
	public static final String SVC_QUERY_ORDER_BY_ID = "/order/query-by-id";
	public static final String SVC_QUERY_TAXI_NEARBY = "/taxi/nearby-taxies";
	public static final String SVC_QUERY_HISTORY_ORDER = "/order/history-orders";
	public static final String SVC_QUERY_PASSENGER_COMMON_ADDRESS = "/uaddr/query";
	public static final String SVC_QUERY_PLACES_NEARBY = "/place/nearby-places";
	public static final String SVC_QUERY_EXPECTED_INFORMATION = "/taxifee/estimate-distance-fee";
	
	public TaxiOrderServiceClient() {
		super();
	}
	
	/**
	 * Both values are passed to the base class, which exposes them to the request methods as
	 * endPoint and apiKey.
	 */
	public TaxiOrderServiceClient(String endPoint,String apiKey) {
		super(endPoint,apiKey);
	}
	

	/**
	 * Doubles are sent as Java text, so a latitude of 39.9 goes out as "39.9"; the city travels
	 * under the key "area".
	 */
	public int CreateNewOrder(String name,String phoneNumber,String city,String pickAddress,
			double latitude,double longitude,String destinationAddress,double latitudeDest,
			double longitudeDest,String pickupAddressSource,String destinationAddressSource,String token)throws ErrorResponseException, JSONException, IOException{

		Map<String,String> parameters = new HashMap<String,String>();
		
		parameters.put("apikey", apiKey);
		parameters.put("pname", name);
		parameters.put("area", city);
		parameters.put("mphone", phoneNumber);
		parameters.put("paddress", pickAddress);
		parameters.put("pla", String.valueOf(latitude));
		parameters.put("plo", String.valueOf(longitude));
		parameters.put("dest", destinationAddress);
		parameters.put("dla", String.valueOf(latitudeDest));
		parameters.put("dlo", String.valueOf(longitudeDest));
		parameters.put("pas", pickupAddressSource);
		parameters.put("das", destinationAddressSource);
		parameters.put("token", token);
		
		// The only POST in this class, and the only call here that passes an extra argument, 15.
		JSONObject result = RestServiceClient.requestByPost(this.endPoint+SVC_NEW_ORDER, parameters,15);
		
		System.out.println(result);
		if (!isResultSuccess(result)) {
			ErrorResponseException e = new ErrorResponseException();
			// getString throws JSONException when a key is missing, so a failure reply without
			// "error_type" or "message" surfaces as JSONException instead of
			// ErrorResponseException; the same holds in every method below.
			e.setErrorType(result.getString("error_type"));
			e.setErrorMessage(result.getString("message"));
			throw e;
		}

		// getInt throws JSONException if a successful reply has no "order_id".
		int orderID= result.getInt("order_id");
		
		System.out.println("Create New Order on Server Successfully");
		
		return orderID;
	}
	
	/**
	 * No order id is sent, so the service must find the order from the token alone.
	 */
	public boolean CancelOrder(String token)throws ErrorResponseException, JSONException, IOException
	{

		Map<String,String> parameters = new HashMap<String,String>();
		parameters.put("apikey", apiKey);
		parameters.put("token", token);
		
		String url=endPoint+SVC_CANCEL_ORDER;
		
		JSONObject result = RestServiceClient.requestByGet(url, parameters);

		System.out.println(result);
		if (!isResultSuccess(result)) {
			ErrorResponseException e = new ErrorResponseException();
			e.setErrorType(result.getString("error_type"));
			e.setErrorMessage(result.getString("message"));
			throw e;
		}
		System.out.println("Cancel Order Successfully");
		// Failures throw, so this method returns only true.
		return true;
	}
	
	/**
	 * Fetches the caller's open order, with the token as the only key besides the API key.
	 */
	public TaxiOrder queryOrder(String token) throws ErrorResponseException,JSONException, IOException{
		Map<String,String> parameters = new HashMap<String,String>();
		parameters.put("apikey", this.apiKey);
		parameters.put("token", token);
		String url = this.endPoint+SVC_QUERY_ORDER;
		JSONObject result = RestServiceClient.requestByGet(url, parameters);
		System.out.println(result);
		if (!this.isResultSuccess(result)) {
			ErrorResponseException e = new ErrorResponseException();
			e.setErrorType(result.getString("error_type"));
			e.setErrorMessage(result.getString("message"));
			throw e;
		}
		
		// The "order" value is read as text and parsed a second time into a JSONObject before
		// TaxiOrder is built from it.
		JSONObject order=new JSONObject(result.getString("order"));

		TaxiOrder to=new TaxiOrder(order);
		
		System.out.println("Query Order Successfully");
		
		return to;
	}
	
	public TaxiOrder queryOrderById(Integer mobileOrderId,String token) throws ErrorResponseException,JSONException, IOException{
		Map<String,String> parameters = new HashMap<String,String>();
		parameters.put("apikey", this.apiKey);
		parameters.put("token", token);
		// Calling toString on the boxed id throws NullPointerException for a null id before any
		// request is sent.
		parameters.put("id", mobileOrderId.toString());
		String url = this.endPoint+SVC_QUERY_ORDER_BY_ID;
		JSONObject result = RestServiceClient.requestByGet(url, parameters);
		System.out.println(result);
		if (!this.isResultSuccess(result)) {
			ErrorResponseException e = new ErrorResponseException();
			e.setErrorType(result.getString("error_type"));
			e.setErrorMessage(result.getString("message"));
			throw e;
		}
		
		JSONObject order=new JSONObject(result.getString("order"));

		TaxiOrder to=new TaxiOrder(order);
		
		System.out.println("Query Order Successfully");
		
		return to;
	}
	
	/**
	 * Same request shape as queryOrderById but on the status path, returning the state together
	 * with taxi position.
	 */
	public OrderStateWithTaxiLocation queryOrderStatusById(Integer mobileOrderId,String token) throws ErrorResponseException,JSONException, IOException{
		Map<String,String> parameters = new HashMap<String,String>();
		parameters.put("apikey", this.apiKey);
		parameters.put("token", token);
		parameters.put("id", mobileOrderId.toString());
		String url = this.endPoint+SVC_QUERY_ORDER_STATUS;
		JSONObject result = RestServiceClient.requestByGet(url, parameters);
		System.out.println(result);
		if (!this.isResultSuccess(result)) {
			ErrorResponseException e = new ErrorResponseException();
			e.setErrorType(result.getString("error_type"));
			e.setErrorMessage(result.getString("message"));
			throw e;
		}
		
		// Like "order" above, "order_state" is read as text and parsed again before conversion.
		JSONObject orderState=new JSONObject(result.getString("order_state"));

		OrderStateWithTaxiLocation to=new OrderStateWithTaxiLocation(orderState);
		
		System.out.println("Query Order Status Successfully.");
		
		return to;
	}
	
	/**
	 * Every argument is sent as text; a radius of 500 goes out as "500".
	 */
	public List<NearbyTaxiInfo> queryTaxiNearby(String token, double latitude, double longitude,String area,int radius) throws ErrorResponseException,JSONException,IOException{
		Map<String,String> parameters = new HashMap<String,String>();
		parameters.put("apikey", this.apiKey);
		parameters.put("token", token);
		parameters.put("la", String.valueOf(latitude));
		parameters.put("lo", String.valueOf(longitude));
		parameters.put("area", area);
		parameters.put("radius", String.valueOf(radius));
		String url = this.endPoint+SVC_QUERY_TAXI_NEARBY;
		JSONObject result = RestServiceClient.requestByGet(url, parameters);
		System.out.println(result);
		if (!this.isResultSuccess(result)) {
			ErrorResponseException e = new ErrorResponseException();
			e.setErrorType(result.getString("error_type"));
			e.setErrorMessage(result.getString("message"));
			throw e;
		}
		
		JSONArray vehicles=result.getJSONArray("vehicles");
		
		// Entries keep the server's order; an empty "vehicles" array yields an empty list, while a
		// missing key throws JSONException.
		List<NearbyTaxiInfo> list=new LinkedList<NearbyTaxiInfo>();
		for(int i=0;i<vehicles.length();i++)
		{
			JSONObject obj=vehicles.getJSONObject(i);
			NearbyTaxiInfo nti=new NearbyTaxiInfo(obj);
			list.add(nti);
		}
		return list;
	}
	
	/**
	 * Sends no token, only the API key, position and the integer type.
	 */
	public List<NearbyPlacesInfo> queryPlacesNearby(double latitude, double longitude,int type) throws ErrorResponseException,JSONException,IOException{
		Map<String,String> parameters = new HashMap<String,String>();
		parameters.put("apikey", this.apiKey);
		parameters.put("la", String.valueOf(latitude));
		parameters.put("lo", String.valueOf(longitude));
		parameters.put("type", String.valueOf(type));
		String url = this.endPoint+SVC_QUERY_PLACES_NEARBY;
		JSONObject result = RestServiceClient.requestByGet(url, parameters);
		System.out.println(result);
		if (!this.isResultSuccess(result)) {
			ErrorResponseException e = new ErrorResponseException();
			e.setErrorType(result.getString("error_type"));
			e.setErrorMessage(result.getString("message"));
			throw e;
		}
		
		JSONArray places=result.getJSONArray("places");
		
		List<NearbyPlacesInfo> list=new LinkedList<NearbyPlacesInfo>();
		for(int i=0;i<places.length();i++)
		{
			JSONObject obj=places.getJSONObject(i);
			NearbyPlacesInfo place=new NearbyPlacesInfo(obj);
			list.add(place);
		}
		return list;
	}
	
	/**
	 * Unlike queryOrder, array elements are taken directly as JSON objects, not reparsed from
	 * text.
	 */
	public List<TaxiOrder> queryHistotyOrder(String token) throws ErrorResponseException,JSONException, IOException{
		Map<String,String> parameters = new HashMap<String,String>();
		parameters.put("apikey", this.apiKey);
		parameters.put("token", token);
		String url = this.endPoint+SVC_QUERY_HISTORY_ORDER;
		JSONObject result = RestServiceClient.requestByGet(url, parameters);
		System.out.println(result);
		if (!this.isResultSuccess(result)) {
			ErrorResponseException e = new ErrorResponseException();
			e.setErrorType(result.getString("error_type"));
			e.setErrorMessage(result.getString("message"));
			throw e;
		}
		
		JSONArray orders=result.getJSONArray("orders");
		List<TaxiOrder> list=new LinkedList<TaxiOrder>();
		for(int i=0;i<orders.length();i++)
		{
			JSONObject obj=orders.getJSONObject(i);
			TaxiOrder order=new TaxiOrder(obj);
			list.add(order);
		}
		
		return  list;
	}
	
	/**
	 * Fetches the caller's saved addresses from the "addresses" array, in server order.
	 */
	public List<PassengerCommonAddress> queryPassengerCommonAddress(String token) throws ErrorResponseException,JSONException, IOException
	{
		Map<String,String> parameters = new HashMap<String,String>();
		parameters.put("apikey", this.apiKey);
		parameters.put("token", token);
		String url = this.endPoint+SVC_QUERY_PASSENGER_COMMON_ADDRESS ;
		JSONObject result = RestServiceClient.requestByGet(url, parameters);
		System.out.println(result);
		if (!this.isResultSuccess(result)) {
			ErrorResponseException e = new ErrorResponseException();
			e.setErrorType(result.getString("error_type"));
			e.setErrorMessage(result.getString("message"));
			throw e;
		}
		
		JSONArray addresses=result.getJSONArray("addresses");
		List<PassengerCommonAddress> list=new LinkedList<PassengerCommonAddress>();
		for(int i=0;i<addresses.length();i++)
		{
			JSONObject obj=addresses.getJSONObject(i);
			PassengerCommonAddress address=new PassengerCommonAddress(obj);
			list.add(address);
		}
		
		return  list;
	}
	
	/**
	 * Sends no token; origin, destination and city are passed as given.
	 */
	public String[] queryExpectedInformation(String origin, String destination,String city) throws ErrorResponseException,JSONException,IOException{
		Map<String,String> parameters = new HashMap<String,String>();
		parameters.put("apikey", this.apiKey);
		parameters.put("origin", origin);
		parameters.put("destination",destination);
		parameters.put("city", city);
		String url = this.endPoint+SVC_QUERY_EXPECTED_INFORMATION;
		JSONObject result = RestServiceClient.requestByGet(url, parameters);
		System.out.println(result);
		if (!this.isResultSuccess(result)) {
			ErrorResponseException e = new ErrorResponseException();
			e.setErrorType(result.getString("error_type"));
			e.setErrorMessage(result.getString("message"));
			throw e;
		}
		

		// Positions are fixed: index 0 is the fee, 1 the estimated time and 2 the estimated
		// distance, all left as text.
		return new String[]{result.getString("fee"),
				result.getString("estimated_time"),
				result.getString("estimated_distance")};
	}
}
