/*
 * Asks the service at the inherited endPoint for city marks near a coordinate. query and
 * queryWithCount call the query-by-location path and turn each element of the reply's citymarks
 * array into a CityMark. queryCrossroadCloest calls the nearby-crossroad path and returns only the
 * first mark's name_zh. Each method sends the inherited apiKey with la, lo and area by GET and
 * prints the reply. When the inherited isResultSuccess check fails, it throws an
 * ErrorResponseException built from error_type and message. The two-argument constructor hands
 * endPoint and apiKey to ServiceClientBase, while the no-argument one leaves both to
 * ServiceClientBase.
 */
package com.lorvazo.android.sc.dinway;

import com.lorvazo.android.sc.ErrorResponseException;
import com.lorvazo.android.sc.RestServiceClient;
import com.lorvazo.android.sc.ServiceClientBase;
import com.lorvazo.android.sc.dinway.entity.CityMark;

import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CityMarkServiceClient extends ServiceClientBase {
	/**
	 * Both list queries use this path. queryWithCount differs only by also sending count.
	 */
	public static final String SVC_QUERY_BY_LOCATION="/citymark/query-by-location";
	/**
	 * The reply of this path is read with the same citymarks key that the location queries use.
	 */
	public static final String SVC_CROSS_ROAD_CLOEST="/citymark/nearby-crossroad";
	public CityMarkServiceClient(){
		super();
	}

	public CityMarkServiceClient(String endPoint, String apiKey){
		super(endPoint,apiKey);
	}

	/**
	 * 查询当前地点的标记信息
	 * @param latitude 纬度
	 * @param longitude 经度
	 * @param area 城市编号
	 * @return
	 * @throws ErrorResponseException
	 * @throws JSONException
	 * @throws IOException
	 */
	public List<CityMark> query(double latitude,double longitude,String area) throws ErrorResponseException, JSONException, IOException{
		Map<String,String> parameters = new HashMap<String,String>();
		parameters.put("apikey", this.apiKey);
		// Coordinates go out as String.valueOf(double), so 31.2 becomes "31.2" while 0.0001
		// becomes "1.0E-4".
		parameters.put("la",String.valueOf(latitude));
		parameters.put("lo", String.valueOf(longitude));
		parameters.put("area", area);
		String url = this.endPoint+SVC_QUERY_BY_LOCATION;
		JSONObject result = RestServiceClient.requestByGet(url, parameters);
		System.out.println(result);
		// If the failed reply lacks error_type or message, JSONException is thrown in its place.
		if(!isResultSuccess(result)){
			ErrorResponseException exception = new ErrorResponseException();
			exception.setErrorType(result.getString("error_type"));
			exception.setErrorMessage(result.getString("message"));
			throw exception;						
		}
		JSONArray citymarksArray = result.getJSONArray("citymarks");
		List<CityMark> citymarks = new LinkedList<CityMark>();
		// An empty citymarks array gives an empty list. A missing citymarks key throws
		// JSONException.
		for(int i=0;i<citymarksArray.length();i++){
			citymarks.add(new CityMark(citymarksArray.getJSONObject(i)));
		}
		return citymarks;
	}
	
	
	
	/**
	 * 查询当前地点的标记信息
	 * @param latitude 纬度
	 * @param longitude 经度
	 * @param area 城市编号
	 * @param queryCount 查询数目
	 * @return
	 * @throws ErrorResponseException
	 * @throws JSONException
	 * @throws IOException
	 */
	public List<CityMark> queryWithCount(double latitude,double longitude,String area,int queryCount) throws ErrorResponseException, JSONException, IOException{
		Map<String,String> parameters = new HashMap<String,String>();
		parameters.put("apikey", this.apiKey);
		parameters.put("la",String.valueOf(latitude));
		parameters.put("lo", String.valueOf(longitude));
		parameters.put("area", area);
		// The count is sent as text, so 10 becomes "10". It is not range-checked here, so 0 or
		// negative values reach the service as they are.
		parameters.put("count",String.valueOf(queryCount));
		String url = this.endPoint+SVC_QUERY_BY_LOCATION;
		JSONObject result = RestServiceClient.requestByGet(url, parameters);
		System.out.println(result);
		if(!isResultSuccess(result)){
			ErrorResponseException exception = new ErrorResponseException();
			exception.setErrorType(result.getString("error_type"));
			exception.setErrorMessage(result.getString("message"));
			throw exception;						
		}
		JSONArray citymarksArray = result.getJSONArray("citymarks");
		List<CityMark> citymarks = new LinkedList<CityMark>();
		for(int i=0;i<citymarksArray.length();i++){
			citymarks.add(new CityMark(citymarksArray.getJSONObject(i)));
		}
		return citymarks;
	}

	
	
	
	
	/**
	 * 查询最近的路口
	 * @param latitude 纬度
	 * @param longitude 经度
	 * @param area 城市编号
	 * @return
	 * @throws ErrorResponseException
	 * @throws JSONException
	 * @throws IOException
	 */
	public String queryCrossroadCloest(double latitude,double longitude,String area) throws ErrorResponseException, JSONException, IOException{
		Map<String,String> parameters = new HashMap<String,String>();
		parameters.put("apikey", this.apiKey);
		parameters.put("la",String.valueOf(latitude));
		parameters.put("lo", String.valueOf(longitude));
		parameters.put("area", area);
		String url = this.endPoint+SVC_CROSS_ROAD_CLOEST;
		JSONObject result = RestServiceClient.requestByGet(url, parameters);
		System.out.println(result);
		if(!isResultSuccess(result)){
			ErrorResponseException exception = new ErrorResponseException();
			exception.setErrorType(result.getString("error_type"));
			exception.setErrorMessage(result.getString("message"));
			throw exception;						
		}
		// The reply uses the citymarks key, as in the location queries.
		JSONArray citymarksArray = result.getJSONArray("citymarks");
		// Only the first mark is read, so the service's order decides which crossroad is returned.
		// An empty array makes getJSONObject(0) throw JSONException.
		return citymarksArray.getJSONObject(0).getString("name_zh");
	}
	
}
