/*
 * Carries request metadata and a chosen response format. Only format can be set, and the timestamp
 * is taken at construction; the other fields are final with fixed values, so their getters always
 * return null, -1 or Locale.CHINESE.
 */
package com.lorvazo.android.sc;

import java.util.Locale;
import java.util.Map;

public class BaseRestRequest {
	public static final String DEFAULT_RESPONSE_ENCODING = "UTF-8";
	private String format;
	/**
	 * Construction time in milliseconds; BaseRestResponse subtracts it from the current time to
	 * get its duration.
	 */
	private final long timestamp = System.currentTimeMillis();
	private final Map<String, String[]> parameters = null;
	private final String method = null;
	private final String requestURL = null;
	private final String queryString = null;
	private final String remoteHost = null;
	private final String remoteAddress = null;
	private final String contentType = null;
	private final String contextPath = null;
	private final int contentLength = -1;
	private final String encoding = null;
	private final Locale locale = Locale.CHINESE;

	public Map<String, String[]> getParameters() {
		return this.parameters;
	}

	public boolean isParameterExist(String key) {
		return this.parameters.containsKey(key);
	}

	public String getParameterValue(String parameterName) {
		String[] values = this.parameters.get(parameterName);
		// Only the first value is returned; a missing name gives null.
		return values == null ? null : values[0];
	}

	public String[] getParameterValues(String parameterName) {
		return this.parameters.get(parameterName);
	}

	public void setFormat(String format) {
		this.format = format;
	}

	public String getFormat() {
		return this.format;
	}

	public String getRequestURL() {
		return this.requestURL;
	}

	public String getQueryString() {
		return this.queryString;
	}

	public String getContentType() {
		return this.contentType;
	}

	public String getRemoteAddress() {
		return this.remoteAddress;
	}

	public String getRemoteHost() {
		return this.remoteHost;
	}

	public String getContextPath() {
		return this.contextPath;
	}

	public int getContentLength() {
		return this.contentLength;
	}

	public String getEncoding() {
		return this.encoding;
	}

	public long getTimestamp() {
		return this.timestamp;
	}

	public String getMethod() {
		return this.method;
	}

	public Locale getLocale() {
		return this.locale;
	}

	public String getResponseTypeWithEncoding() {
		// Example: "XML" or "xml" selects application/xml, while null or any other format falls
		// back to JSON, both with UTF-8.
		return (this.format != null) && (this.format.equalsIgnoreCase("xml")) ? "application/xml;charset=UTF-8" : "application/json;charset=UTF-8";
	}
}
