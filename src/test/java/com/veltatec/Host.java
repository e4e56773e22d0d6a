package com.veltatec;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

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
}
