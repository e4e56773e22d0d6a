package server;

import com.google.gson.JsonObject;

import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;

/**
 * The one server replacement of a test run, on loopback ports. The package `server` is shared
 * with Robolectric's sandboxes (see HostRunner), so tests and the app see the same instance.
 */
public final class TestServer {
	public static final ChatServer SERVER;

	static {
		try {
			SERVER = ChatServer.start(0, 0, 0);
		} catch (IOException e) {
			throw new ExceptionInInitializerError(e);
		}
		System.setProperty("veltatec.host", "127.0.0.1");
		System.setProperty("veltatec.port", String.valueOf(SERVER.jsonPort()));
		System.setProperty("veltatec.sqlport", String.valueOf(SERVER.sqlPort()));
		System.setProperty("veltatec.mediaport", String.valueOf(SERVER.mediaPort()));
	}

	/** An account the server holds, as registration makes it (password kept as MD5(MD5(pw))). */
	public static void account(String id, String password, String name) throws Exception {
		JsonObject o = new JsonObject();
		o.addProperty("id", id);
		o.addProperty("password", md5(md5(password)));
		o.addProperty("name", name);
		if (!SERVER.accounts().register(o).equals("1")) {
			throw new IllegalStateException("account " + id + " not registered");
		}
	}

	private static String md5(String s) throws Exception {
		return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"))));
	}
}
