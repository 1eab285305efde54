/*
 * Stand-in for the product's push gateway (push.properties: server.host, server.port,
 * apply_token.url): issues a token per phone, accepts the TCP connections PushNotificationManager
 * opens, checks the framed authentication message (FF FF FF + {"apikey","mphone","token"} +
 * FF FF FF) against the issued token, and then sends that phone framed JSON messages. Messages for a
 * phone that is not connected wait until it authenticates.
 */
package stubs.server;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

class PushGateway {
	private static final byte[] DELIMITERS = { -1, -1, -1 };

	private final ServerSocket server;
	private final Map<String, String> tokens = new HashMap<String, String>();
	private final Map<String, List<Socket>> sessions = new HashMap<String, List<Socket>>();
	private final Map<String, List<byte[]>> waiting = new HashMap<String, List<byte[]>>();

	PushGateway(int port) throws IOException {
		server = new ServerSocket();
		server.setReuseAddress(true);
		server.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
		Thread acceptor = new Thread(this::accept, "push-accept");
		acceptor.setDaemon(true);
		acceptor.start();
	}

	int port() {
		return server.getLocalPort();
	}

	synchronized String issueToken(String mobilePhone) {
		String token = UUID.randomUUID().toString().replace("-", "");
		tokens.put(mobilePhone, token);
		return token;
	}

	/** 把消息发给该手机号的连接；没有已认证的连接时留待认证后发送。 */
	synchronized void send(String mobilePhone, JSONObject message) {
		byte[] body = message.toString().getBytes(StandardCharsets.UTF_8);
		ByteArrayOutputStream frame = new ByteArrayOutputStream();
		frame.writeBytes(DELIMITERS);
		frame.writeBytes(body);
		frame.writeBytes(DELIMITERS);
		List<Socket> connected = sessions.getOrDefault(mobilePhone, new ArrayList<Socket>());
		connected.removeIf(socket -> !write(socket, frame.toByteArray()));
		if (connected.isEmpty()) {
			waiting.computeIfAbsent(mobilePhone, k -> new ArrayList<byte[]>()).add(frame.toByteArray());
		}
	}

	void close() {
		try {
			server.close();
		} catch (IOException e) {
		}
		synchronized (this) {
			for (List<Socket> list : sessions.values()) {
				for (Socket socket : list) {
					try {
						socket.close();
					} catch (IOException e) {
					}
				}
			}
		}
	}

	private boolean write(Socket socket, byte[] frame) {
		try {
			OutputStream out = socket.getOutputStream();
			out.write(frame);
			out.flush();
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	private void accept() {
		while (!server.isClosed()) {
			try {
				Socket socket = server.accept();
				Thread reader = new Thread(() -> serve(socket), "push-session");
				reader.setDaemon(true);
				reader.start();
			} catch (IOException e) {
				// 关闭时退出
			}
		}
	}

	/** 第一帧是认证消息；令牌不符则断开。之后的帧不作处理。 */
	private void serve(Socket socket) {
		try {
			InputStream in = socket.getInputStream();
			ByteArrayOutputStream pending = new ByteArrayOutputStream();
			String first = nextFrame(in, pending);
			JSONObject auth = first == null ? null : new JSONObject(first);
			String phone = auth == null ? null : auth.optString("mphone", null);
			synchronized (this) {
				if (phone == null || !auth.optString("token").equals(tokens.get(phone))) {
					System.out.println("[push] authentication refused: " + first);
					socket.close();
					return;
				}
				System.out.println("[push] " + phone + " authenticated");
				sessions.computeIfAbsent(phone, k -> new ArrayList<Socket>()).add(socket);
				List<byte[]> queued = waiting.remove(phone);
				if (queued != null) {
					for (byte[] frame : queued) {
						write(socket, frame);
					}
				}
			}
			while (nextFrame(in, pending) != null) {
				// 客户端在认证之后不再发送内容
			}
		} catch (Exception e) {
			// 连接断开
		}
	}

	private static String nextFrame(InputStream in, ByteArrayOutputStream pending) throws IOException {
		byte[] buf = new byte[256];
		while (true) {
			byte[] data = pending.toByteArray();
			int start = indexOfDelimiters(data, 0);
			int end = start < 0 ? -1 : indexOfDelimiters(data, start + DELIMITERS.length);
			if (end >= 0) {
				pending.reset();
				pending.write(data, end + DELIMITERS.length, data.length - end - DELIMITERS.length);
				return new String(data, start + DELIMITERS.length, end - start - DELIMITERS.length, StandardCharsets.UTF_8);
			}
			int len = in.read(buf);
			if (len < 0) {
				return null;
			}
			pending.write(buf, 0, len);
		}
	}

	private static int indexOfDelimiters(byte[] data, int from) {
		for (int i = from; i + DELIMITERS.length <= data.length; i++) {
			if (data[i] == DELIMITERS[0] && data[i + 1] == DELIMITERS[1] && data[i + 2] == DELIMITERS[2]) {
				return i;
			}
		}
		return -1;
	}
}
