/*
 * Builds the authentication frame: a JSON object with apikey, mphone and token, encoded in the
 * platform default charset and placed between two copies of the delimiter bytes.
 */
package com.lorvazo.android.push;

import java.nio.ByteBuffer;

import org.json.JSONObject;

public class PushMessageEncoder {
	private static final byte[] DELIMITERS = { -1, -1, -1 };

	public byte[] encodeAuthenticationMessage(String apikey, String mobilePhone, String token) throws Exception {
		JSONObject json = new JSONObject();
		json.put("apikey", apikey);
		json.put("mphone", mobilePhone);
		json.put("token", token);

		String body = json.toString();
		byte[] data = body.getBytes();
		ByteBuffer buf = ByteBuffer.allocate(DELIMITERS.length * 2 + data.length);

		buf.put(DELIMITERS);
		buf.put(data);
		buf.put(DELIMITERS);

		return buf.array();
	}
}
