package server;

import java.io.IOException;

/**
 * The one server replacement of a test run, on loopback ports. The package `server` is shared
 * with Robolectric's sandboxes (see HostRunner), so tests and the app see the same instance.
 */
public final class TestServer {
	public static final ChatServer SERVER;

	static {
		try {
			SERVER = ChatServer.start(0, 0);
		} catch (IOException e) {
			throw new ExceptionInInitializerError(e);
		}
		System.setProperty("veltatec.host", "127.0.0.1");
		System.setProperty("veltatec.port", String.valueOf(SERVER.jsonPort()));
		System.setProperty("veltatec.sqlport", String.valueOf(SERVER.sqlPort()));
	}
}
