/*
 * Starts the welcome screen with no saved sign-in and checks that it hands over to Login, where
 * both input fields, the code field, the code button and the login button are visible and the
 * login button is enabled.
 */
package com.veltatec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.time.Duration;

@RunWith(HostRunner.class)
public class StartTest {
	@Test
	public void withoutSavedLoginTheWelcomeScreenOpensLogin() {
		Robolectric.buildActivity(WelComeActivity.class).setup();
		// Fake time on the main looper moves six seconds ahead, so delayed work the welcome screen
		// posted gets to run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		Intent next = Host.nextStarted(Login.class);
		Login login = Host.open(Login.class, next);
		for (int id : new int[] {R.id.login_user_edit, R.id.login_passwd_edit, R.id.edit_code, R.id.btn_codes, R.id.login_login_btn}) {
			assertEquals(View.VISIBLE, login.findViewById(id).getVisibility());
		}
		assertTrue(login.findViewById(R.id.login_login_btn).isEnabled());
	}
}
