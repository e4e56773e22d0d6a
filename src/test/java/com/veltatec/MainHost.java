package com.veltatec;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.alroria.datum.Datum;
import com.alroria.internet.socketConn;
import com.alroria.server.AlarmService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.util.Arrays;

import server.TestServer;

/** Signing in as the app does it, and the service MainActivity starts. */
final class MainHost {
	static ServiceController<AlarmService> service;

	/** An account (registered when new) signed in the way Login.jump does it (saved login, reader thread, LoadingActivity). */
	static ActivityController<MainActivity> signIn(String account) throws Exception {
		socketConn app = Host.link();
		if (Host.SERVER.accounts().user(account) == null) {
			TestServer.account(account, "pw" + account, "N" + account);
		}
		app.getSharedPreferences("zhygtext", 0).edit().putBoolean("ISCHECK", true).putBoolean("AUTO_ISCHECK", true).commit();
		Datum.setCur(0);
		Robolectric.buildActivity(LoadingActivity.class, new Intent().putExtra("Account", account).putExtra("Password", "pw" + account).putExtra("IsRem", "0")).setup();
		return Robolectric.buildActivity(MainActivity.class, Host.nextStarted(MainActivity.class)).setup();
	}

	/** Starts the AlarmService that MainActivity asked for and waits until the server has the account online. */
	static AlarmService startService(String account) {
		Intent asked = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		while (asked != null && !asked.getComponent().getClassName().equals(AlarmService.class.getName())) {
			asked = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService(); // a running AlarmService's watchdog and power monitor
		}
		assertEquals(AlarmService.class.getName(), asked.getComponent().getClassName());
		service = Robolectric.buildService(AlarmService.class, asked).create().startCommand(0, 1);
		Host.await("the service's login", () -> Host.SERVER.online(account) != null);
		return service.get();
	}

	/** Ends the service as the phone does when it stops it. */
	static void stopService() {
		if (service != null) {
			service.destroy();
			service = null;
			for (Thread t : Thread.getAllStackTraces().keySet()) { // its heartbeat thread, asleep between beats, ends too
				if (Arrays.stream(t.getStackTrace()).anyMatch(f -> f.getClassName().startsWith(AlarmService.class.getName() + "$"))) {
					t.interrupt();
				}
			}
		}
	}

	/** Checks that the next started activity is className (screens of other parts are started by name). */
	static Intent started(String className) {
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(className, next == null ? null : next.getComponent().getClassName());
		return next;
	}

	static String row(String sql, String... args) {
		SQLiteDatabase db = new cn.lorvolix.DaoMaster.DevOpenHelper(RuntimeEnvironment.getApplication(), "zhyg.db", null).getWritableDatabase();
		try (Cursor c = db.rawQuery(sql, args)) {
			if (!c.moveToFirst()) {
				return null;
			}
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < c.getColumnCount(); i++) {
				sb.append(i > 0 ? "|" : "").append(c.getString(i));
			}
			return sb.toString();
		}
	}
}
