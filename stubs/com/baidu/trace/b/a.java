// Stand-in for Baidu's trace SDK (a vendor jar no registry serves): the gateway link used by the project's
// com.baidu.trace.b.b/f. c() is the handshake: it sends the trace's login line (e) and reads the reply.
package com.baidu.trace.b;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.Socket;

public final class a {
	public static Socket a;
	/** The login line of the trace being started, {"cmd":"trace_login",...}, set by LBSTraceClient. */
	public static String e;

	static void a(b connector) {
		b.a(connector);
	}

	static boolean c() {
		try {
			a.setSoTimeout(8000);
			a.getOutputStream().write((e + "\0\r\n").getBytes("UTF-8"));
			a.getOutputStream().flush();
			String reply = new BufferedReader(new InputStreamReader(a.getInputStream(), "UTF-8")).readLine();
			a.setSoTimeout(0);
			return reply != null && reply.replace(" ", "").contains("\"result\":\"1\"");
		} catch (Exception ex) {
			com.baidu.trace.d.a("gateway handshake failed: " + ex);
			return false;
		}
	}

	public static void d() {
		try {
			if (a != null) {
				a.close();
			}
		} catch (Exception ex) {
			com.baidu.trace.d.a("gateway close failed: " + ex);
		}
	}
}
