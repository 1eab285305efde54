/*
 * Abstract subclass that only forwards both BaseRestResponse constructors.
 */
package com.lorvazo.android.sc;

public abstract class PostResponse extends BaseRestResponse {
	public PostResponse() {
	}

	public PostResponse(BaseRestRequest request) {
		super(request);
	}
}
