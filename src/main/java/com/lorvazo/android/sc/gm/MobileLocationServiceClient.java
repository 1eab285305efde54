/*
 * Client for the gateway's server-info call, built on the endPoint and apiKey held by
 * ServiceClientBase. getServiceInfo sends a GET with apikey and token. When isResultSuccess
 * rejects the reply, it throws ErrorResponseException filled from error_type and message;
 * otherwise it wraps the whole reply in ServiceInfo.
 */
package com.lorvazo.android.sc.gm;

import com.lorvazo.android.sc.ErrorResponseException;
import com.lorvazo.android.sc.RestServiceClient;
import com.lorvazo.android.sc.ServiceClientBase;
import com.lorvazo.android.sc.gm.entity.ServiceInfo;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MobileLocationServiceClient extends ServiceClientBase {
	public static final String SERVER_INFO = "/gateway/server-info";

	public MobileLocationServiceClient() {}

	public MobileLocationServiceClient(String endPoint) {
		super(endPoint);
	}

	public MobileLocationServiceClient(String endPoint, String apiKey) {
		super(endPoint, apiKey);
	}

	public ServiceInfo getServiceInfo(String token) throws IOException, JSONException, ErrorResponseException {
		Map<String, String> parameters = new HashMap<String, String>();
		parameters.put("apikey",apiKey);
		parameters.put("token", token);
		String url = this.endPoint + SERVER_INFO;
		JSONObject result = RestServiceClient.requestByGet(url, parameters);
		if (!isResultSuccess(result)) {
			ErrorResponseException error = new ErrorResponseException();
			// getString throws JSONException when error_type or message is absent, so a malformed
			// error reply surfaces as JSONException instead of ErrorResponseException.
			error.setErrorType(result.getString("error_type"));
			error.setErrorMessage(result.getString("message"));
			throw error;
		}
		return new ServiceInfo(result);
	}

}
