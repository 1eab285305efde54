/*
 * Wraps the Baidu Map geocoder over HTTP GET. query turns a latitude/longitude pair into an
 * address string plus province and city, and queryReverse turns an address and city into a
 * latitude/longitude pair. Both write every query value into the URL themselves, print the JSON
 * reply, and use isResultSuccess to choose between two paths: throwing an ErrorResponseException
 * built from the reply's error_type and message, or walking down into the result object.
 */
package com.lorvazo.android.sc.dinway;

import com.lorvazo.android.sc.ErrorResponseException;
import com.lorvazo.android.sc.RestServiceClient;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BMapCityMarkServiceClient {

	public static final String BMAP_STATUS_SUCCESS = "OK";
	
	/**
	 * 根据经纬度到百度地图取得行政区划
	 * @param latitude 纬度
	 * @param longitude 经度
	 * @return String[] :address, province, city
	 * @throws ErrorResponseException
	 * @throws JSONException
	 * @throws IOException
	 */
	public String[] query(double latitude, double longitude) throws ErrorResponseException, JSONException, IOException {
		
		// Every query value is already in the URL, so requestByGet gets an empty map.
		Map<String, String> parameters = new HashMap<String, String>();		
		// The doubles are joined by string concatenation with an encoded space between them, so
		// 31.2 and 121.5 become location=31.2,%20121.5.
		String url = "http://api.map.baidu.com/geocoder?output=json&location="+latitude+",%20"+longitude+"&key=YOUR_BAIDU_MAP_KEY";
		JSONObject result = RestServiceClient.requestByGet(url, parameters);
		System.out.println(result);
		// If a failed reply lacks error_type or message, getString throws JSONException in place
		// of the ErrorResponseException.
		if(!isResultSuccess(result)){
			ErrorResponseException exception = new ErrorResponseException();
			exception.setErrorType(result.getString("error_type"));
			exception.setErrorMessage(result.getString("message"));
			throw exception;						
		}
		result = result.getJSONObject("result");
		result.getString("business");
		// Each address field below is read with getString, so a missing key throws JSONException
		// rather than giving null.
		result =  result.getJSONObject("addressComponent");		
		String province = result.getString("province");
		String city = result.getString("city");
		String district = result.getString("district");
		
		String street = result.getString("street");
		
		String street_number = result.getString("street_number");
		// District, street and number are joined with no separator, so X, Y and 5 give XY5.
		// Province and city follow as separate elements.
		return new String[]{district + street + street_number, province, city};
	}

	
	
	/**
	 * 根据地址申请地图拿到经纬度
	 * @param address
	 * @param city
	 * @return [lat,lon]
	 * @throws ErrorResponseException
	 * @throws JSONException
	 * @throws IOException
	 */
	public double[] queryReverse(String address,String city) throws ErrorResponseException, JSONException, IOException {

		Map<String, String> parameters = new HashMap<String, String>();		
		// Address and city are URL-encoded as UTF-8, so spaces, '&', '#' or '+' stay inside their values.
		String url = "http://api.map.baidu.com/geocoder?output=json&address="+URLEncoder.encode(address, "UTF-8")+"&city="+URLEncoder.encode(city, "UTF-8")+"&key=YOUR_BAIDU_MAP_KEY";
		JSONObject result = RestServiceClient.requestByGet(url, parameters);
		System.out.println(result);
		if(!isResultSuccess(result)){
			ErrorResponseException exception = new ErrorResponseException();
			exception.setErrorType(result.getString("error_type"));
			exception.setErrorMessage(result.getString("message"));
			throw exception;						
		}
		result = result.getJSONObject("result");	
		result = result.getJSONObject("location");
		// Latitude is at index 0 and longitude at index 1, the same order in which query takes its
		// arguments.
		return new double[]{
				result.getDouble("lat"),
				result.getDouble("lng")
		};
		
	}	
	
	
	/**
	 * Success means a status equal to OK, ignoring case. A missing status, a null reply or any
	 * other exception gives false.
	 */
	public boolean isResultSuccess(JSONObject result) {
		try {
			String status = result.getString("status");
			if(status == null || !status.equalsIgnoreCase(BMAP_STATUS_SUCCESS))
				return false;
			else
				return true;
		} catch (Exception e) {
			return false;
		}		
	}
	
}
