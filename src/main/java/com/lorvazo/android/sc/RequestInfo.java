/*
 * Plain holder for the request details echoed in a response: method, origin and timestamp. Each
 * has a getter and setter, and no value is checked.
 */
package com.lorvazo.android.sc;

/**
 * 响应中回显的请求信息：方法、来源与时间戳。
 */
public class RequestInfo {
	private String method;
	private String from;
	private long timestamp;

	public String getMethod() {
		return this.method;
	}

	public void setMethod(String method) {
		this.method = method;
	}

	public String getFrom() {
		return this.from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public long getTimestamp() {
		return this.timestamp;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}
}
