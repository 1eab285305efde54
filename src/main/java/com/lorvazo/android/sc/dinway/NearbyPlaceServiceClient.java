/*
 * Fetches places from the nearby-places path and turns each element of the reply's places array
 * into a Place. The caller builds the query map. QueryCurrentOrder only adds the inherited apiKey,
 * sends the map by GET and throws an ErrorResponseException from error_type and message when the
 * inherited success check fails.
 */
package com.lorvazo.android.sc.dinway;

import com.lorvazo.android.sc.ErrorResponseException;
import com.lorvazo.android.sc.RestServiceClient;
import com.lorvazo.android.sc.ServiceClientBase;
import com.lorvazo.android.sc.dinway.entity.Place;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NearbyPlaceServiceClient extends ServiceClientBase {
	public static final String NEARBY_PLACES = "/place/nearby-places";// 查询附近地点

	public NearbyPlaceServiceClient() {
		super();
	}

	public NearbyPlaceServiceClient(String endPoint, String apiKey) {
		super(endPoint,apiKey);
	}

	public List<Place> QueryCurrentOrder(Map<String, String> parameters) throws ErrorResponseException,JSONException, IOException {
		List<Place> lists = new ArrayList<Place>();
		// The caller's map is changed in place, so any apikey entry it held is overwritten, and
		// the new entry remains after the call.
		parameters.put("apikey", this.apiKey);
		String url = this.endPoint + NEARBY_PLACES;
		JSONObject result = RestServiceClient.requestByGet(url, parameters);		
		if(!isResultSuccess(result)){
			ErrorResponseException exception = new ErrorResponseException();
			exception.setErrorType(result.getString("error_type"));
			exception.setErrorMessage(result.getString("message"));
			throw exception;						
		}
		
		// An empty places array returns an empty list. A missing places key throws JSONException.
		JSONArray jsonArray = result.getJSONArray("places");
		for(int i=0;i<jsonArray.length();i++){
			JSONObject place = jsonArray.getJSONObject(i);
			Place p = new Place(place);
			lists.add(p);
		}
		return lists;
	}	
	
	
}
