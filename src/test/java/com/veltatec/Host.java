package com.veltatec;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.BooleanSupplier;

import com.alroria.datum.Datum;
import com.alroria.internet.socketConn;
import com.alroria.utils.Encode;
import com.alroria.utils.Utils;

import server.ChatServer;
import server.TestServer;

/** Test helpers: the server replacement (started by HostRunner) and the steps a person takes. */
final class Host {
	static final ChatServer SERVER = TestServer.SERVER;

	/** Runs the main looper until the condition holds (network replies arrive on other threads). */
	static void await(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	static String str(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	/** Waits until the latest toast shows the string id. */
	static void awaitToast(int id) {
		await("toast " + str(id), () -> str(id).equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
	}

	/** Waits for the next activity the app starts and checks which one it is. */
	static Intent nextStarted(Class<? extends Activity> expected) {
		Intent[] next = new Intent[1];
		// intents with no component (the permission requests) are not screens
		await(expected.getSimpleName() + " to start", () -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
				&& next[0].getComponent() != null);
		if (!next[0].getComponent().getClassName().equals(expected.getName())) {
			fail("started " + next[0].getComponent().getClassName() + ", expected " + expected.getName());
		}
		return next[0];
	}

	/** Whether a receiver declared in this screen is still registered. */
	static boolean listening(Class<?> screen) {
		for (ShadowApplication.Wrapper w : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
			if (w.getBroadcastReceiver().getClass().getEnclosingClass() == screen) {
				return true;
			}
		}
		return false;
	}

	static <T extends Activity> T open(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	static void click(Activity activity, int id) {
		View view = activity.findViewById(id);
		if (!view.performClick()) {
			fail("nothing handles a click on " + activity.getResources().getResourceEntryName(id));
		}
	}

	private static Path card;

	/** The phone: one storage card for the whole run (screens keep its paths in static fields), and the permissions a person grants. */
	static void phone() {
		try {
			if (card == null) {
				card = Files.createTempDirectory("sdcard");
			}
		} catch (IOException e) {
			throw new AssertionError(e);
		}
		ShadowEnvironment.setExternalStorageDirectory(card);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.RECORD_AUDIO,
				Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA,
				Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
	}

	static Path card() {
		return card;
	}

	/** The app's JSON link, opened anew (an earlier test's link and reader may still be there). */
	static socketConn link() {
		socketConn app = (socketConn) RuntimeEnvironment.getApplication();
		try {
			if (socketConn.socket != null) {
				socketConn.socket.close(); // its reader ends
			}
		} catch (IOException e) {
			throw new AssertionError(e);
		}
		socketConn.socket = null;
		app.setOut(null);
		Datum.setEnd("\0\r\n");
		socketConn.startReader();
		return app;
	}

	/** A new link signed in as account with the login AlarmService sends. */
	static socketConn signedIn(String account, String password) {
		socketConn app = link();
		Utils.send(app, "{\"cmd\":\"login\",\"object\":{\"id\":\"" + account + "\",\"password\":\""
				+ Encode.getEncode("MD5", Encode.getEncode("MD5", password)) + "\"}}" + Datum.getEnd());
		await(account + " signed in", () -> SERVER.online(account) != null);
		app.setAccount(account);
		Datum.setId(account);
		return app;
	}

	/** The first row of a query on the server replacement's database, columns joined by "|"; null if none (or a lone null value). */
	static String server(String sql, String... args) {
		try (Connection c = Host.SERVER.accounts().db(); PreparedStatement ps = c.prepareStatement(sql)) {
			for (int i = 0; i < args.length; i++) {
				ps.setString(i + 1, args[i]);
			}
			try (ResultSet rs = ps.executeQuery()) {
				if (!rs.next()) {
					return null;
				}
				StringBuilder sb = new StringBuilder();
				for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
					sb.append(i > 1 ? "|" : "").append(rs.getString(i));
				}
				return rs.getMetaData().getColumnCount() == 1 && rs.getString(1) == null ? null : sb.toString();
			}
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}
}
