/*
 * Drives the app by hand rather than checking it. When an account is given, it seeds the server
 * and the stored sign-in, then starts WelComeActivity and follows the screens the app itself
 * starts, printing each one's visible views. run() alternates print() and next(): print() walks
 * the view tree depth first, and next() runs the main looper until an activity intent appears,
 * then builds that activity from it. The walk ends after six screens, or when no activity is
 * started within next()'s 100 polls.
 */
package com.veltatec;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import server.TestServer;

/**
 * Starts the app in its host (Robolectric) from WelComeActivity against the server replacement and
 * prints what each screen it reaches shows. Not part of the test run: see README for the command.
 * With -Dapp.account and -Dapp.password the sign-in is saved first (the account is made on the server).
 */
@RunWith(HostRunner.class)
public class AppRun {
	@Test
	public void run() throws Exception {
		String account = System.getProperty("app.account");
		if (account != null) {
			String password = System.getProperty("app.password", "");
			// The account is created only when the server does not already hold it, so running
			// again with the same account does not create it twice.
			if (Host.SERVER.accounts().user(account) == null) {
				TestServer.account(account, password, account);
			}
			// commit() writes synchronously, so the saved account, password and both flags are
			// stored before WelComeActivity is built below.
			RuntimeEnvironment.getApplication().getSharedPreferences("zhygtext", Context.MODE_PRIVATE).edit()
					.putBoolean("ISCHECK", true).putBoolean("AUTO_ISCHECK", true)
					.putString("username", account).putString("password", password).commit();
		}
		Activity screen = Robolectric.buildActivity(WelComeActivity.class).setup().get();
		// screen becomes null when next() finds nothing or cannot load the class, which ends the
		// loop early.
		for (int i = 0; i < 6 && screen != null; i++) {
			System.out.println("== " + screen.getClass().getSimpleName());
			print(screen.getWindow().getDecorView(), "  ");
			screen = next();
		}
	}

	private static Activity next() throws InterruptedException {
		for (int t = 0; t < 100; t++) {
			// Each poll advances the simulated clock by 100 ms so delayed posts fire, and the real
			// sleep below gives background threads time; 100 polls cover 10 s of simulated time.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (intent != null && intent.getComponent() != null) {
				try {
					Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
					return Robolectric.buildActivity(type, intent).setup().get();
				} catch (ClassNotFoundException e) {
					System.out.println("== " + intent.getComponent().getClassName() + " (not in the build)");
					return null;
				}
			}
			Thread.sleep(50);
		}
		return null;
	}

	private static void print(View view, String indent) {
		// A view that is not VISIBLE is skipped together with its whole subtree.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// WebView is checked before ViewGroup because a WebView is itself a ViewGroup and would
		// otherwise be walked as plain children.
		if (view instanceof WebView) {
			System.out.println(indent + "WebView: " + ((WebView) view).getUrl());
		} else if (view instanceof TextView) {
			TextView text = (TextView) view;
			// A name is looked up only for ids whose top byte is 0x7f, the app's own resource
			// package; framework ids and views without an id print no name. Empty text prints the
			// hint in brackets instead.
			String id = view.getId() > 0 && (view.getId() >>> 24) == 0x7f ? view.getResources().getResourceEntryName(view.getId()) : "";
			System.out.println(indent + view.getClass().getSimpleName() + (id.isEmpty() ? "" : " #" + id) + ": "
					+ (text.getText().length() > 0 ? text.getText() : "[" + text.getHint() + "]"));
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), indent);
			}
		} else if (view.getId() > 0 && (view.getId() >>> 24) == 0x7f) {
			System.out.println(indent + view.getClass().getSimpleName() + " #" + view.getResources().getResourceEntryName(view.getId()));
		}
	}
}
