package com.veltatec;

import static org.junit.Assert.fail;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** A person on another phone: a raw JSON link to the server replacement, signed in as one account. */
final class Peer implements AutoCloseable {
	final String id;
	private final Socket socket;
	private final LinkedBlockingQueue<String> lines = new LinkedBlockingQueue<>();

	Peer(String id, String password) throws Exception {
		this.id = id;
		socket = new Socket("127.0.0.1", Host.SERVER.jsonPort());
		Thread reader = new Thread(() -> {
			try (BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8))) {
				for (String l; (l = in.readLine()) != null; ) {
					lines.add(l);
				}
			} catch (Exception ignored) {
			}
		});
		reader.setDaemon(true);
		reader.start();
		send(login(id, password));
		next("login");
	}

	/** The login request as the app sends it. */
	static String login(String id, String password) throws Exception {
		return "{\"cmd\":\"login\",\"object\":{\"id\":\"" + id + "\",\"password\":\"" + md5(md5(password)) + "\"}}\0\r\n";
	}

	void send(String json) throws Exception {
		OutputStream out = socket.getOutputStream();
		out.write(json.getBytes(StandardCharsets.UTF_8));
		out.flush();
	}

	/** The next message with this cmd (others are skipped), as the JSON text before the end marker. */
	String next(String cmd) throws InterruptedException {
		long end = System.currentTimeMillis() + 20000;
		for (String l; (l = lines.poll(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS)) != null; ) {
			if (l.startsWith("{\"cmd\":\"" + cmd + "\"")) {
				return l.substring(0, l.lastIndexOf("`|`"));
			}
		}
		fail(id + " got no " + cmd);
		return null;
	}

	/** True if no message with this cmd arrives within ms. */
	boolean quiet(String cmd, long ms) throws InterruptedException {
		long end = System.currentTimeMillis() + ms;
		for (String l; (l = lines.poll(Math.max(1, end - System.currentTimeMillis()), TimeUnit.MILLISECONDS)) != null; ) {
			if (l.startsWith("{\"cmd\":\"" + cmd + "\"")) {
				return false;
			}
		}
		return true;
	}

	static String md5(String s) throws Exception {
		return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))));
	}

	@Override
	public void close() throws Exception {
		socket.close();
	}
}
