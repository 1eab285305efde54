/*
 * Checked exception that carries an ErrorRestResponse instead of a message; both constructors
 * leave getMessage null, and the response may be null unless it is set.
 */
package com.lorvazo.android.sc;

public class ErrorRestResponseException extends Exception {
	private static final long serialVersionUID = 1311811943926177368L;
	private ErrorRestResponse errorResponse;

	public ErrorRestResponseException() {
	}

	public ErrorRestResponseException(ErrorRestResponse errorResponse) {
		this.errorResponse = errorResponse;
	}

	public ErrorRestResponse getErrorResponse() {
		return this.errorResponse;
	}

	public void setErrorResponse(ErrorRestResponse errorResponse) {
		this.errorResponse = errorResponse;
	}
}
