/*
 * Handles driver accounts: requesting an SMS verification code, logging in by mobile phone and
 * device number, logging out by token, and registering. Each method puts the inherited apiKey into
 * a new parameter map, appends its path constant to the inherited endPoint and sends the map
 * through RestServiceClient. The code request and logout use GET, and login and registration use
 * POST. A reply that fails the inherited isResultSuccess check becomes an ErrorResponseException
 * built from error_type and message, except in driverLogout, which ignores the reply. A successful
 * login or registration reply is handed whole to DriverAccount.
 */
package com.lorvazo.android.sc.driver;

import com.lorvazo.android.sc.ErrorResponseException;
import com.lorvazo.android.sc.RestServiceClient;
import com.lorvazo.android.sc.ServiceClientBase;
import com.lorvazo.android.sc.driver.entity.DriverAccount;
import com.lorvazo.android.sc.util.JsonUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DriverAccountServiceClient extends ServiceClientBase {

	public static final String DRIVER_VERIFICATION = "/driver/send-sms-verification";// 获得车主验证码
	public static final String DRIVER_LOGIN = "/driver/login";// 车主登录
	public static final String DRIVER_LOGOUT = "/driver/logout";// 车主登出
	public static final String DRIVER_REGIST = "/driver/register";// 车主注册

	public DriverAccountServiceClient() {
		super();
	}
	
	/**
	 * Only the endpoint is passed up, so the apiKey each method sends is whatever
	 * ServiceClientBase's one-argument constructor leaves.
	 */
	public DriverAccountServiceClient(String endPoint){
		super(endPoint);
	}

	public DriverAccountServiceClient(String endPoint, String apiKey) {		
		super(endPoint,apiKey);
	}
	
	/**
	 * 获得 司机手机验证码
	 * @param mobilePhone 手机号码
	 * @return
	 * @throws IOException
	 * @throws JSONException
	 * @throws ErrorResponseException
	 */
	public String driverVerificationCode(String mobilePhone) throws IOException,JSONException, ErrorResponseException {
		Map<String, String> parameters = new HashMap<String, String>();
		parameters.put("mphone", mobilePhone);
		parameters.put("apikey", this.apiKey);
		String url = this.endPoint + DRIVER_VERIFICATION;		
		JSONObject result = RestServiceClient.requestByGet(url, parameters);	
		
		// If a failed reply lacks error_type or message, getString throws JSONException in place
		// of the ErrorResponseException.
		if(!isResultSuccess(result)){
			ErrorResponseException exception = new ErrorResponseException();
			exception.setErrorType(result.getString("error_type"));
			exception.setErrorMessage(result.getString("message"));
			throw exception;						
		}else {
			// The code is read from the top level of the reply through JsonUtil.getStringValue,
			// not getString.
			return JsonUtil.getStringValue("verification_code", result);
		}
	}

	/**
	 * 司机登录 
	 * @param mobilePhone 手机号码
	 * @param deviceNumber 设备唯一标识符
	 * @return DriverAccount
	 * @throws ErrorResponseException
	 * @throws Exception 
	 */
	public DriverAccount driverLoginByMobilePhone(String mobilePhone, String deviceNumber)
			throws ErrorResponseException,Exception {

		Map<String, String> parameters = new HashMap<String, String>();
		parameters.put("apikey", this.apiKey);
		parameters.put("mphone", mobilePhone);
		parameters.put("device_num", deviceNumber);
		
		String url = this.endPoint + DRIVER_LOGIN;
		
		// Login is sent by POST, while the verification-code request uses GET.
		JSONObject result = RestServiceClient.requestByPost(url, parameters);
		
		if(!isResultSuccess(result)){
			ErrorResponseException exception = new ErrorResponseException();
			exception.setErrorType(result.getString("error_type"));
			exception.setErrorMessage(result.getString("message"));
			throw exception;						
		}
		
		// The whole reply, not a nested object, goes to DriverAccount.
		return new DriverAccount(result);
		
	}	
	
	
	
	
	/**
	 * 车主登出
	 * @param token
	 * @throws IOException
	 * @throws JSONException
	 */
	public void driverLogout(String token) throws IOException, JSONException {
		Map<String, String> parameters = new HashMap<String, String>();
		parameters.put("apikey", this.apiKey);
		parameters.put("token", token);
		String url = this.endPoint + DRIVER_LOGOUT;
		// The reply is discarded and isResultSuccess is never called, so a rejected logout returns
		// normally. Only exceptions from requestByGet reach the caller.
		RestServiceClient.requestByGet(url, parameters);
	}
	
	
	
	/**
	 * 车主注册
	 * @param driverAccountInfo
	 * @return DriverAccount
	 * @throws IOException 
	 * @throws JSONException 
	 * @throws ErrorResponseException 
	 */
	public DriverAccount driverRegist(Map<String, String> driverAccountInfo) throws ErrorResponseException, JSONException, IOException,Exception {
		// The five required fields are checked in this order. The first null one stops
		// registration with a plain Exception before any request is sent.
		String mphone = driverAccountInfo.get("mphone");
		checkParameterNull("mphone", mphone);
		
		String device_num = driverAccountInfo.get("device_num");
		checkParameterNull("device_num", device_num);
		
		String name = driverAccountInfo.get("name");
		checkParameterNull("name", name);
		
		String company = driverAccountInfo.get("company");
		checkParameterNull("company", company);
		
		String vehicle = driverAccountInfo.get("vehicle");
		checkParameterNull("vehicle", vehicle);
		
		// Only named keys are copied into a fresh map, so other entries in driverAccountInfo are
		// not sent and the caller's map is left unchanged.
		Map<String, String> parameters = new HashMap<String, String>();
		parameters.put("apikey", this.apiKey);
		parameters.put("mphone", mphone);
		parameters.put("device_num", device_num);
		parameters.put("name", name);
		parameters.put("company", company);
		parameters.put("vehicle", vehicle);		
		
		// Each optional field below is copied only when present, so an absent key is left out of
		// the request instead of being sent as null.
		String gener = driverAccountInfo.get("gener");
		if (gener != null) parameters.put("gener", gener);	
		
		String area = driverAccountInfo.get("area");
		if (area != null) parameters.put("area",area);
		
		String os_version = driverAccountInfo.get("os_version");
		if (os_version != null) parameters.put("os_version",os_version);
		
		String os_type = driverAccountInfo.get("os_type");
		if (os_type != null) parameters.put("os_type",os_type);
		
		String vendor = driverAccountInfo.get("vendor");
		if (vendor != null) parameters.put("vendor",vendor);
		
		String model = driverAccountInfo.get("model");
		if (model != null) parameters.put("model", model);
		
		String url = this.endPoint + DRIVER_REGIST;
		
		// Registration goes by POST, like login.
		JSONObject result = RestServiceClient.requestByPost(url, parameters);		
			
		if(!isResultSuccess(result)){
			ErrorResponseException exception = new ErrorResponseException();
			exception.setErrorType(result.getString("error_type"));
			exception.setErrorMessage(result.getString("message"));
			throw exception;						
		}
		return new DriverAccount(result);		
		
	}
	
	/**
	 * The message names the field, so a null company gives "parameter : company is null ".
	 */
	private void checkParameterNull(String paramName,String paramValue) throws Exception{
		if(paramValue == null)
			throw new Exception("parameter : "+paramName+" is null ");
	}
	
}
