/*
 * Static HTTP helpers that send parameters and parse the reply body as a JSONObject. Every request
 * goes through open, which may swap the host for the sc.server property, sets both timeouts and
 * escapes the URL. It then goes through read, which drains the body and always disconnects. GET
 * puts the encoded parameters in the query string, while POST writes them as the form body.
 */
package com.lorvazo.android.sc;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * HTTP 调用：参数以 UTF-8 URL 编码放在查询串（GET）或表单体（POST）中，返回体解析为 JSONObject。
 * 设置了系统属性 sc.server（如 http://127.0.0.1:8080）时，所有请求都发往该服务器，保留各自的路径与查询串。
 */
public class RestServiceClient {
	public static final String SERVER_PROPERTY = "sc.server";
	/**
	 * Used for both the connect and read timeouts and turned into milliseconds in open, so 30
	 * becomes 30000.
	 */
	private static final int DEFAULT_TIMEOUT_SECONDS = 30;

	public static JSONObject requestByGet(String url) throws IOException, JSONException {
		return requestByGet(url, null);
	}

	public static JSONObject requestByGet(String url, Map<String, String> params) throws IOException, JSONException {
		String query = encode(params);
		if (query.length() > 0) {
			// Example: "/a?x=1" plus "y=2" gives "/a?x=1&y=2", while "/a" gives "/a?y=2". A null
			// or empty map leaves the URL untouched.
			url = url + (url.indexOf('?') < 0 ? "?" : "&") + query;
		}
		HttpURLConnection conn = open(url, DEFAULT_TIMEOUT_SECONDS);
		conn.setRequestMethod("GET");
		return read(conn);
	}

	public static JSONObject requestByPost(String url, Map<String, String> params) throws IOException, JSONException {
		return requestByPost(url, params, DEFAULT_TIMEOUT_SECONDS);
	}

	public static JSONObject requestByPost(String url, Map<String, String> params, int timeoutSeconds) throws IOException, JSONException {
		HttpURLConnection conn = open(url, timeoutSeconds);
		conn.setRequestMethod("POST");
		// Must be set before getOutputStream, or the connection refuses to provide a body stream.
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
		OutputStream out = conn.getOutputStream();
		// A null or empty map still sends a request, just with an empty body.
		out.write(encode(params).getBytes("UTF-8"));
		out.close();
		return read(conn);
	}

	private static HttpURLConnection open(String url, int timeoutSeconds) throws IOException {
		String server = System.getProperty(SERVER_PROPERTY);
		if (server != null && server.length() > 0) {
			URL original = new URL(url);
			String file = original.getFile();
			url = server + (file.length() == 0 ? "/" : file);
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(escapeNonAscii(url)).openConnection();
		conn.setConnectTimeout(timeoutSeconds * 1000);
		conn.setReadTimeout(timeoutSeconds * 1000);
		return conn;
	}

	/**
	 * 地址中直接拼入的中文与空格在发送前按 UTF-8 转义，其余字符不变。
	 */
	private static String escapeNonAscii(String url) throws IOException {
		StringBuilder sb = new StringBuilder();
		for (char c : url.toCharArray()) {
			// Each such char is encoded on its own. URLEncoder turns a space into '+', so it is
			// rewritten to %20 and still reads as a space in a path.
			if (c > 0x7F || c == ' ') {
				sb.append(URLEncoder.encode(String.valueOf(c), "UTF-8").replace("+", "%20"));
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	private static String encode(Map<String, String> params) throws IOException {
		StringBuilder sb = new StringBuilder();
		if (params != null) {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				// Entries with a null value are dropped completely, key included, so they never
				// appear as "key=".
				if (entry.getValue() == null) {
					continue;
				}
				if (sb.length() > 0) {
					sb.append('&');
				}
				sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(entry.getValue(), "UTF-8"));
			}
		}
		return sb.toString();
	}

	private static JSONObject read(HttpURLConnection conn) throws IOException, JSONException {
		try {
			// Statuses of 400 and above read the error stream, so a JSON error body is still
			// parsed and returned rather than thrown.
			InputStream in = conn.getResponseCode() >= 400 ? conn.getErrorStream() : conn.getInputStream();
			if (in == null) {
				// A status with no readable body becomes an IOException naming the code, for
				// example "HTTP 500".
				throw new IOException("HTTP " + conn.getResponseCode());
			}
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int len;
			// read returns -1 at the end of the stream, which ends the loop.
			while ((len = in.read(buf)) > 0) {
				body.write(buf, 0, len);
			}
			in.close();
			// The whole body is decoded as UTF-8, and text that isn't a JSON object raises
			// JSONException.
			return new JSONObject(body.toString("UTF-8"));
		} finally {
			// Runs on every path, so the connection is released even when reading or parsing
			// throws.
			conn.disconnect();
		}
	}
}
