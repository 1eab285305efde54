/*
 * Response that always reports failure: both constructors set status to STATUS_ERROR. The second
 * constructor also passes the request to BaseRestResponse and stores the error type and message.
 */
package com.lorvazo.android.sc;

/**
 * 错误响应：状态为 error，带错误类型与信息。
 */
public class ErrorRestResponse extends BaseRestResponse {
	private String errorType;
	private String message;

	public ErrorRestResponse() {
		this.status = STATUS_ERROR;
	}

	public ErrorRestResponse(BaseRestRequest request, String errorType, String message) {
		super(request);
		this.status = STATUS_ERROR;
		this.errorType = errorType;
		this.message = message;
	}

	public String getErrorType() {
		return this.errorType;
	}

	public void setErrorType(String errorType) {
		this.errorType = errorType;
	}

	public String getMessage() {
		return this.message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
