/*
 * Exception that carries a server error type and message. getMessage joins the two when a type has
 * been set.
 */
package com.lorvazo.android.sc;

/**
 * 服务端返回失败结果时抛出：携带 error_type 与 message。
 */
public class ErrorResponseException extends Exception {
	private static final long serialVersionUID = -2471329837561052312L;
	private String errorType;
	private String errorMessage;

	public ErrorResponseException() {
	}

	public ErrorResponseException(String errorMessage) {
		super(errorMessage);
		this.errorMessage = errorMessage;
	}

	public String getErrorType() {
		return this.errorType;
	}

	public void setErrorType(String errorType) {
		this.errorType = errorType;
	}

	public String getErrorMessage() {
		return this.errorMessage;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	@Override
	public String getMessage() {
		// Example: type "auth" and message "bad token" give "auth: bad token". With no type, only
		// the stored message is returned, and that message is null after the no-argument
		// constructor.
		return this.errorType == null ? this.errorMessage : this.errorType + ": " + this.errorMessage;
	}
}
