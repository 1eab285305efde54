/*
 * Response envelope with a status string, request info and duration. Building from a request
 * copies its method, remote host and timestamp, and measures the elapsed time; the no-argument
 * constructor leaves the request info null and the duration 0.
 */
package com.lorvazo.android.sc;

public class BaseRestResponse {
	public static final String STATUS_ERROR = "error";
	public static final String STATUS_SUCCESS = "success";
	protected String status;
	private RequestInfo requestInfo;
	protected long duration;

	public BaseRestResponse() {
	}

	public BaseRestResponse(BaseRestRequest request) {
		this.requestInfo = new RequestInfo();
		this.requestInfo.setMethod(request.getMethod());
		this.requestInfo.setFrom(request.getRemoteHost());
		this.requestInfo.setTimestamp(request.getTimestamp());

		// Example: a request stamped at 1000 ms and a response built at 1250 ms give a duration of
		// 250.
		this.duration = (System.currentTimeMillis() - request.getTimestamp());
	}

	public RequestInfo getRequest() {
		return this.requestInfo;
	}

	public void setRequest(RequestInfo request) {
		this.requestInfo = request;
	}

	public String getStatus() {
		return this.status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public long getDuration() {
		return this.duration;
	}

	public void setDuration(long duration) {
		this.duration = duration;
	}
}
