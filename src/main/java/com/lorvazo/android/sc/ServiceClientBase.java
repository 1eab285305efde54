/*
 * Base class for service clients. It holds an endpoint and API key given through the constructors,
 * and isResultSuccess tests the status field of a parsed reply.
 */
package com.lorvazo.android.sc;

import org.json.JSONObject;

/**
 * 各服务客户端的基类：保存服务地址与 apikey，并判断返回结果是否成功。
 */
public class ServiceClientBase {
	protected String endPoint;
	protected String apiKey;

	public ServiceClientBase() {
	}

	public ServiceClientBase(String endPoint) {
		this.endPoint = endPoint;
	}

	public ServiceClientBase(String endPoint, String apiKey) {
		this.endPoint = endPoint;
		this.apiKey = apiKey;
	}

	/**
	 * status 与 success 相同（不区分大小写）时为 true；读取出错时为 false。
	 */
	public boolean isResultSuccess(JSONObject result) {
		try {
			// A missing status key makes getString throw, as does a null result. Both land in the
			// catch and give false.
			String status = result.getString("status");
			return status != null && status.equalsIgnoreCase(BaseRestResponse.STATUS_SUCCESS);
		} catch (Exception e) {
			return false;
		}
	}
}
