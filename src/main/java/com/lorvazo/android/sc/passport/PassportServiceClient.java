/*
 * Calls the passport service's login, registration, SMS verification, password, feedback and
 * app-version endpoints. Every public method follows one pattern: fill a string map of parameters,
 * append a path constant to the inherited endPoint, send it through RestServiceClient by GET or
 * POST, and pass the JSON reply to isResultSuccess. A rejected reply becomes an
 * ErrorResponseException carrying the reply's error_type and message. An accepted reply is turned
 * into the method's result. Login, registration and passenger comments use POST; the other calls
 * use GET.
 */
package com.lorvazo.android.sc.passport;

import com.lorvazo.android.sc.ErrorResponseException;
import com.lorvazo.android.sc.RestServiceClient;
import com.lorvazo.android.sc.ServiceClientBase;
import com.lorvazo.android.sc.passport.entity.DownloadInfo;
import com.lorvazo.android.sc.passport.entity.ForgotPassword;
import com.lorvazo.android.sc.passport.entity.UserAccount;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PassportServiceClient extends ServiceClientBase{
	
	/**
	 * Each path is joined to endPoint by plain string concatenation, with no separator added.
	 */
	public static final String SVC_LOGIN = "/security/login";
	public static final String SVC_REGISTER_AND_LOGIN = "/security/login-or-reg-by-mphone";
	public static final String SVC_SEND_SMS_VERIF = "/security/send-sms-verification";
	public static final String SVC_VERIF_BY_PHONE = "/security/verify-mobile-phone";
	public static final String SVC_COMMENT = "/comment/submit";
	public static final String SVC_EVALUATION_DRIVER = "/rating/rate-order";
	public static final String SVC_APP_QUERY = "/app/query";
	public static final String SVC_FOR_PASSWROD = "/fp/forgot-password";
	
	public PassportServiceClient(){}
	
	public PassportServiceClient(String endPoint){
		super(endPoint);
	}
	
	public PassportServiceClient(String endPoint,String apiKey){
		super(endPoint,apiKey);
	}
	
	/**
	 * POSTs mphone and device_num. On success the user is read from the logon_user object, and
	 * getJSONObject throws JSONException if the reply lacks it.
	 */
	public UserAccount loginByMobilePhone(String mobilePhone,String deviceNumber) throws ErrorResponseException, JSONException, IOException{
		Map<String, String> parameters = new HashMap<String,String>();
		parameters.put("apikey", apiKey);
		parameters.put("mphone", mobilePhone);
		parameters.put("device_num", deviceNumber);
		String url = this.endPoint + SVC_LOGIN;
		JSONObject result = RestServiceClient.requestByPost(url, parameters);
		if(!isResultSuccess(result)){
			ErrorResponseException error = new ErrorResponseException();
			error.setErrorType(result.getString("error_type"));
			error.setErrorMessage(result.getString("message"));
			throw error;
		}
		JSONObject userObj = result.getJSONObject("logon_user");
		return new UserAccount(userObj);
	}
	
	/**
	 * Sends the same login fields plus device details. brand goes out under the key vendor, and
	 * type is always Android. The reply is handled exactly as in loginByMobilePhone.
	 */
	public UserAccount registerAndLoginByMobilePhone(String mobilePhone,String deviceNumber,String osVersion,String brand,String model,String area,int gender) throws  ErrorResponseException, JSONException, IOException{
		Map<String, String> parameters = new HashMap<String,String>();
		parameters.put("apikey", apiKey);
		parameters.put("mphone", mobilePhone);
		parameters.put("device_num", deviceNumber);
		parameters.put("os_version", osVersion);
		parameters.put("vendor", brand);
		parameters.put("model", model);
		parameters.put("area",area);
		parameters.put("type", "Android");
		// Gender 0 is male and sends male "true"; any other value, e.g. 1 or -1, sends "false".
		if(gender==0)
		parameters.put("male","true");
		else
			parameters.put("male","false");
			
			
		String url = this.endPoint + SVC_REGISTER_AND_LOGIN;
		JSONObject result = RestServiceClient.requestByPost(url, parameters);
		if(!isResultSuccess(result)){
			ErrorResponseException error = new ErrorResponseException();
			error.setErrorType(result.getString("error_type"));
			error.setErrorMessage(result.getString("message"));
			throw error;
		}
		JSONObject userObj = result.getJSONObject("logon_user");
		return new UserAccount(userObj);
	}
	
	/**
	 * GETs with the token and returns the verification_code text from the reply. A missing key
	 * throws JSONException.
	 */
	public String sendSMSForVerification(String token) throws  ErrorResponseException, JSONException, IOException{
		Map<String, String> parameters = new HashMap<String,String>();
		parameters.put("token", token);
		parameters.put("apikey", apiKey);
		String url = this.endPoint + SVC_SEND_SMS_VERIF;
		JSONObject result = RestServiceClient.requestByGet(url, parameters);
		if(!isResultSuccess(result)){
			ErrorResponseException error = new ErrorResponseException();
			error.setErrorType(result.getString("error_type"));
			error.setErrorMessage(result.getString("message"));
			throw error;
		}
		return result.getString("verification_code");
	}
	
	/**
	 * Never returns false: a rejected reply throws, so true only means the server accepted the
	 * code for this token and device.
	 */
	public boolean VerifByPhone(String token,String code,String deviceID) throws  ErrorResponseException, JSONException, IOException{
		Map<String, String> parameters = new HashMap<String,String>();
		parameters.put("token", token);
		parameters.put("apikey", apiKey);
		parameters.put("code", code);
		parameters.put("device_num", deviceID);
		String url = this.endPoint + SVC_VERIF_BY_PHONE;
		JSONObject result = RestServiceClient.requestByGet(url, parameters);
		// Prints the raw reply to standard output before the success check, on every call.
		System.out.println(result);
		if(!isResultSuccess(result)){
			ErrorResponseException error = new ErrorResponseException();
			error.setErrorType(result.getString("error_type"));
			error.setErrorMessage(result.getString("message"));
			throw error;
		}
		return true;
	}
	
	/**
	 * Sends only mphone, with no apikey or token, and wraps the whole accepted reply in
	 * ForgotPassword.
	 */
	public ForgotPassword forgotPassword(String mobilePhone) throws IOException ,JSONException, ErrorResponseException{
		Map<String,String> parameters = new HashMap<String,String>();
		parameters.put("mphone", mobilePhone);
		String url = this.endPoint + SVC_FOR_PASSWROD;
		JSONObject result = RestServiceClient.requestByGet(url, parameters);
		if(!isResultSuccess(result)){
			ErrorResponseException error = new ErrorResponseException();
			error.setErrorType(result.getString("error_type"));
			error.setErrorMessage(result.getString("message"));
			throw error;
		}
		return new ForgotPassword(result);
	}
	/** 乘客评价信息提交 */
	public boolean PassengerComment(String mobilePhone,String content,int rating) throws IOException, JSONException, ErrorResponseException{
		// POSTs the mobilePhone argument under the key uid. rating becomes text by concatenation,
		// for example 4 gives "4". Returns true or throws, never false.
		Map<String,String> parameters = new HashMap<String,String>();
		parameters.put("apikey", apiKey);
		parameters.put("uid", mobilePhone);
		parameters.put("content", content);
		parameters.put("rating", rating+"");
		String url = this.endPoint + SVC_COMMENT;
		JSONObject result=RestServiceClient.requestByPost(url, parameters);
		if(!isResultSuccess(result)){
			ErrorResponseException error = new ErrorResponseException();
			error.setErrorType(result.getString("error_type"));
			error.setErrorMessage(result.getString("message"));
			throw error;
		}
		return true;
		
	}
	
	/**
	 * GETs the rating for one order. orderID and rate are sent as decimal text, for example 1203
	 * and 5 become "1203" and "5", and message goes as given. Returns true or throws.
	 */
	public boolean evaluationDriverComment(String token,int orderID,String message,int rate) throws IOException, JSONException, ErrorResponseException{
		Map<String,String> parameters = new HashMap<String,String>();
		parameters.put("apikey", apiKey);
		parameters.put("token", token);
		parameters.put("id",orderID+"");
		parameters.put("message", message);
		parameters.put("rate",rate+"");
		String url = this.endPoint + SVC_EVALUATION_DRIVER;
		JSONObject result=RestServiceClient.requestByGet(url, parameters);
		if(!isResultSuccess(result)){
			ErrorResponseException error = new ErrorResponseException();
			error.setErrorType(result.getString("error_type"));
			error.setErrorMessage(result.getString("message"));
			throw error;
		}
		return true;
	}
	/**
	 * Asks the server for the application entry that matches the given platform string.
	 */
	public DownloadInfo queryApplicationVersion(String deviceType) throws IOException, JSONException, ErrorResponseException{
		Map<String, String> parameters = new HashMap<String,String>();
		parameters.put("apikey", apiKey);
		parameters.put("platform", deviceType);
		String url = this.endPoint + SVC_APP_QUERY;
		JSONObject result=RestServiceClient.requestByGet(url, parameters);
		if(!isResultSuccess(result)){
			ErrorResponseException error = new ErrorResponseException();
			error.setErrorType(result.getString("error_type"));
			error.setErrorMessage(result.getString("message"));
			throw error;
		}
		// The application value is read as text and parsed again, so it must hold JSON object
		// text. Anything else makes the JSONObject constructor throw JSONException.
		JSONObject application= new JSONObject(result.getString("application"));
		return new DownloadInfo(application);
	}
	
	private void checkParameterNull(String name,String parameter) throws Exception{
		if(parameter == null)
			throw new Exception("parameter : " + name + " is null ");
	}
}
