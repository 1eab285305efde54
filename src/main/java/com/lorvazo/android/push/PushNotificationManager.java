/*
 * Keeps one push connection per process. create loads push.properties from the classpath,
 * optionally overlaid by caller properties, and connect fetches a token over REST, opens a socket
 * to server.host and server.port, starts a reader thread and sends the authentication frame. The
 * reader decodes frames, parses each as JSON and passes it to every registered listener. Listeners
 * should be added before connect so they see the first messages. shutdown closes the socket and
 * clears the singleton so that create may be called again.
 */
package com.lorvazo.android.push;

import com.lorvazo.android.sc.ErrorResponseException;
import com.lorvazo.android.sc.RestServiceClient;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class PushNotificationManager {
	/**
	 * Set by create, which refuses to run while this is non-null; only shutdown resets it.
	 */
	private static PushNotificationManager instance = null;
	/**
	 * The reader thread iterates this while addListener may add from another thread; the
	 * copy-on-write list gives each loop a snapshot instead of failing.
	 */
	private final List<PushNotificationListener> listeners = new CopyOnWriteArrayList<>();

	private final Properties pushProperties = new Properties();
	private final PushMessageEncoder messageEncoder = new PushMessageEncoder();
	private Socket socket;
	private OutputStream out;
	private final String mobilePhone;
	private String token;

	private PushNotificationManager(String mobilePhone) throws Exception {
		this.mobilePhone = mobilePhone;
		// A missing resource yields a null stream, so load fails and construction throws.
		InputStream in = getClass().getClassLoader().getResourceAsStream("push.properties");

		this.pushProperties.load(in);
		in.close();
	}

	public static synchronized PushNotificationManager create(String mobilePhone) throws Exception {
		if (instance != null) {
			throw new Exception("PushNotificationManager already running. Please call shutdown() before you create a new one.");
		}

		instance = new PushNotificationManager(mobilePhone);
		return instance;
	}

	public static synchronized PushNotificationManager create(String mobilePhone, Properties properties) throws Exception {
		if (instance != null) {
			throw new Exception("PushNotificationManager already running. Please call shutdown() before you create a new one.");
		}

		instance = new PushNotificationManager(mobilePhone);

		// Entries override the file values key by key; non-String keys or values fail the cast.
		for (Map.Entry<Object, Object> entry : properties.entrySet()) {
			instance.pushProperties.setProperty((String) entry.getKey(), (String) entry.getValue());
		}

		return instance;
	}

	public String getToken() {
		return this.token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	/**
	 * Closing the socket makes the reader's blocked read throw, which ends its loop; close errors
	 * are ignored.
	 */
	public synchronized void shutdown() {
		if ((this.socket != null) && (this.socket.isConnected())) {
			try {
				this.socket.close();
			} catch (Exception e) {
			}
		}
		instance = null;
	}

	public void connect() throws Exception {
		// The token must be ready before authenticate, which sends it in the frame.
		this.token = applyToken();

		if ((this.socket != null) && (this.socket.isConnected())) {
			this.socket.close();
		}

		this.socket = new Socket(this.pushProperties.getProperty("server.host"), Integer.parseInt(this.pushProperties.getProperty("server.port")));

		System.out.println(this.socket.isConnected());
		SocketHandler handler = new SocketHandler(this.socket);
		// The reader starts before the authentication frame is written, so it is already reading
		// when the server answers.
		handler.start();

		this.out = this.socket.getOutputStream();
		try {
			authenticate();
			System.out.println("authenticating...");
		} catch (Exception e) {
			e.printStackTrace();
			// Closing the socket also stops the reader thread before the error is rethrown.
			this.socket.close();
			throw e;
		}
	}

	public synchronized PushNotificationManager addListener(PushNotificationListener listener) {
		this.listeners.add(listener);
		return this;
	}

	private void authenticate() throws Exception {
		this.out.write(this.messageEncoder.encodeAuthenticationMessage(this.pushProperties.getProperty("apikey"), this.mobilePhone, this.token));
		this.out.flush();
	}

	public String applyToken() throws Exception {
		String baseUrl = this.pushProperties.getProperty("apply_token.url");
		// Example: base URL u gives u?apikey=K&type=android&mphone=P, with K from the properties
		// and P the phone passed to create.
		String url = baseUrl + "?apikey=" + this.pushProperties.getProperty("apikey") + "&type=android&mphone=" + this.mobilePhone;
		JSONObject json = RestServiceClient.requestByGet(url);
		System.out.println("apply token response status: " + json.optString("status"));

		String status = json.getString("status");
		// Any status other than "success", in any letter case, throws with the server's message
		// field.
		if ((status == null) || (!status.equalsIgnoreCase("success"))) {
			throw new ErrorResponseException(json.getString("message"));
		}
		return json.getString("token");
	}

	private class SocketHandler extends Thread {
		/**
		 * Reused for every read; decode gets a trimmed copy because later reads overwrite it.
		 */
		byte[] buf;
		private final Socket socket;
		private final InputStream in;

		public SocketHandler(Socket socket) throws IOException {
			this.buf = new byte[64];

			this.socket = socket;
			this.in = socket.getInputStream();
		}

		@Override
		public void run() {
			System.out.println("Start receiving messages.");
			// One decoder for the thread's lifetime, since it keeps partial frames across reads.
			PushMessageDecoder decoder = new PushMessageDecoder();
			while (true) {
				try {
					int len = this.in.read(this.buf);
					// read returns -1 at the end of the stream; a closed socket throws instead,
					// and the outer catch ends the loop.
					if (len <= 0) {
						break;
					}
					try {
						byte[] data = new byte[len];
						System.arraycopy(this.buf, 0, data, 0, len);
						List<String> messages = new LinkedList<>();
						decoder.decode(data, messages);

						for (String message : messages) {
							// Each listener parses its own JSONObject; bad JSON skips only that
							// listener, but any other exception from a listener reaches the catch
							// below and stops the thread.
							for (PushNotificationListener listener : PushNotificationManager.this.listeners)
								try {
									JSONObject json = new JSONObject(message);
									listener.onReceivedNotification(json);
								} catch (JSONException e) {
									System.out.println("Invalid message: " + message);
								}
						}
					} catch (Exception e) {
						e.printStackTrace();

						break;
					}
				} catch (Exception e) {
					break;
				}

			}

			if (this.socket.isClosed())
				System.out.println("Socket disconnected.");
		}
	}
}
