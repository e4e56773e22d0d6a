/*
 * Signs account 70010 in over the NettySocket link and checks two things: the server's login reply
 * reaches the app as a broadcast under the login action, with the reply JSON in the login extra,
 * and the server then lists the account as online.
 */
package com.veltatec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.alroria.nettySocket.NettySocket;
import com.alroria.utils.Encode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import server.TestServer;

/** The second client of the server (NettySocket): a request's reply comes back as socketConn's broadcast. */
@RunWith(HostRunner.class)
public class NettyLinkTest {
	@Test
	public void replyReachesTheAppAsTheLinksBroadcast() throws Exception {
		TestServer.account("70010", "pw70010", "Netty");
		Context app = RuntimeEnvironment.getApplication();
		// A one-element array lets the anonymous receiver hand the extra back to the test, since a
		// lambda or inner class can only capture effectively final locals.
		String[] login = new String[1];
		app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				login[0] = intent.getStringExtra("login");
			}
		}, new IntentFilter("com.zhyg.client.login"));

		NettySocket.NettySocket(app, 0);
		Host.await("the Netty link", () -> NettySocket.mChannel != null && NettySocket.mChannel.isActive());
		// The password goes through Encode twice, matching the two MD5 rounds TestServer.account
		// applied when it registered the account.
		String pw = Encode.getEncode("MD5", Encode.getEncode("MD5", "pw70010"));
		NettySocket.sendMessage("{\"cmd\":\"login\",\"object\":{\"id\":\"70010\",\"password\":\"" + pw + "\"}}");
		Host.await("the login reply", () -> login[0] != null);
		assertEquals("{\"cmd\":\"login\",\"result\":\"1\"}", login[0]);
		assertNotNull(Host.SERVER.online("70010"));
		// mChannel is static and is what the first await tests, so destroy runs at the end instead
		// of leaving the link to a later test.
		NettySocket.destroy();
	}
}
