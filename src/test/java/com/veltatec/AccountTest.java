/*
 * Drives the app's account screens under Robolectric against the test server held by Host:
 * registering, sign-in with a code, sign-in from saved preferences, and password reset. Each test
 * types into views and clicks buttons through Host, waits until the server holds a code, then
 * reads that code from Host.SERVER and types it into the screen. Success is judged by which
 * activity Host reports as started next and by the account the socketConn application holds.
 * Refusals are judged by toast text, by the server holding no code or account, or by no activity
 * having been started.
 */
package com.veltatec;

import static com.veltatec.Host.awaitToast;
import static com.veltatec.Host.str;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.alroria.internet.socketConn;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.time.Duration;

import server.TestServer;

/** Registering, signing in, the saved sign-in and the password reset, against the server replacement. */
@RunWith(HostRunner.class)
public class AccountTest {


	/** Types the account and password on Login, asks for a code and enters the one the server made. */
	private static Login loginWithCode(String account, String password, boolean rightCode) {
		// Each call builds a fresh Login activity, so its fields start empty.
		Login login = Robolectric.buildActivity(Login.class).setup().get();
		Host.type(login, R.id.login_user_edit, account);
		Host.type(login, R.id.login_passwd_edit, password);
		Host.click(login, R.id.btn_codes);
		// captcha returns null until the server has made a code, so the wait covers the
		// asynchronous request.
		Host.await("a login code", () -> Host.SERVER.captcha(account) != null);
		awaitToast(R.string.send);
		String code = Host.SERVER.captcha(account);
		// A wrong code is the right one plus one, wrapped to six digits: 123456 becomes 123457 and
		// 999999 becomes 0, sent as "0".
		Host.type(login, R.id.edit_code, rightCode ? code : String.valueOf((Integer.parseInt(code) + 1) % 1000000));
		Host.click(login, R.id.login_login_btn);
		return login;
	}

	@Test
	public void registeringThenSigningInLandsOnTheMainScreen() {
		RegistActivity reg = Robolectric.buildActivity(RegistActivity.class).setup().get();
		Host.type(reg, R.id.tel, "13800001");
		Host.type(reg, R.id.nc, "Ming");
		Host.type(reg, R.id.pwd, "secret1");
		Host.type(reg, R.id.qrpwd, "secret1");
		Host.type(reg, R.id.email, "ming@example.org");
		Host.click(reg, R.id.codes);
		Host.await("a register code", () -> Host.SERVER.captcha("13800001") != null);
		Host.type(reg, R.id.code, Host.SERVER.captcha("13800001"));
		Host.click(reg, R.id.register_submit_btn);
		// A finished registration shows as the app starting Login, followed by the zccg toast.
		Host.nextStarted(Login.class);
		awaitToast(R.string.zccg);

		loginWithCode("13800001", "secret1", true);
		// Robolectric only records started intents, so the test opens LoadingActivity with the
		// recorded intent itself.
		Intent loading = Host.nextStarted(LoadingActivity.class);
		assertEquals("13800001", loading.getStringExtra("Account"));
		LoadingActivity checking = Host.open(LoadingActivity.class, loading);
		Host.nextStarted(MainActivity.class);
		assertEquals("13800001", ((com.alroria.internet.socketConn) checking.getApplication()).getAccount());
	}

	@Test
	public void aNumberChangedAfterItsCodeWasCheckedHasItsCodeCheckedAgainOnRegisterAndLogin() throws Exception {
		JsonObject taken = new JsonObject();
		taken.addProperty("id", "13800007");
		taken.addProperty("password", "x");
		taken.addProperty("email", "taken@example.org");
		Host.SERVER.accounts().register(taken);
		RegistActivity reg = Robolectric.buildActivity(RegistActivity.class).setup().get();
		Host.type(reg, R.id.tel, "13800006");
		Host.type(reg, R.id.nc, "Hu");
		Host.type(reg, R.id.pwd, "secret6");
		Host.type(reg, R.id.qrpwd, "secret6");
		Host.type(reg, R.id.email, "taken@example.org");
		Host.click(reg, R.id.codes);
		Host.await("a register code", () -> Host.SERVER.captcha("13800006") != null);
		String code = Host.SERVER.captcha("13800006");
		Host.type(reg, R.id.code, code);
		Host.click(reg, R.id.register_submit_btn);
		awaitToast(R.string.yxyzc);

		// The number changes but the old code is reused; the app must check the code again for
		// 13800008, so yzmbcz appears and no account is made.
		Host.type(reg, R.id.tel, "13800008");
		Host.type(reg, R.id.email, "hu@example.org");
		Host.type(reg, R.id.code, code);
		Host.click(reg, R.id.register_submit_btn);
		awaitToast(R.string.yzmbcz);
		assertNull(Host.SERVER.accounts().user("13800008"));

		TestServer.account("13800009", "pw9", "Qi");
		TestServer.account("13800010", "pw10", "Wu");
		Login login = loginWithCode("13800009", "pw9", true);
		// Takes the first sign-in's LoadingActivity start off the queue, so the assertNull at the
		// end sees only what the second attempt starts.
		Host.nextStarted(LoadingActivity.class);
		Host.type(login, R.id.login_user_edit, "13800010");
		Host.type(login, R.id.login_passwd_edit, "pw10");
		// A made-up code for a number whose code was never asked for, on the Login screen that
		// already passed a check.
		Host.type(login, R.id.edit_code, "123456");
		Host.click(login, R.id.login_login_btn);
		awaitToast(R.string.yzmbcz);
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void registeringWithAnEmptyPasswordIsRefused() {
		RegistActivity reg = Robolectric.buildActivity(RegistActivity.class).setup().get();
		Host.type(reg, R.id.tel, "13800005");
		Host.type(reg, R.id.email, "empty@example.org");
		Host.type(reg, R.id.code, "123456");
		Host.click(reg, R.id.register_submit_btn);
		// The toast is read right after the click without waiting, so the mmbyz refusal must be
		// shown on the click itself.
		assertEquals(str(R.string.mmbyz), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aWrongPasswordOrCodeShowsTheAppsMessageAndStaysOnLogin() throws Exception {
		TestServer.account("13800002", "right-pw", "Hong");
		Login login = Robolectric.buildActivity(Login.class).setup().get();
		Host.type(login, R.id.login_user_edit, "13800002");
		Host.type(login, R.id.login_passwd_edit, "wrong-pw");
		Host.click(login, R.id.btn_codes);
		// A wrong password is refused at the code request: the server never makes a code for the
		// account.
		awaitToast(R.string.zhhmmcw);
		assertNull(Host.SERVER.captcha("13800002"));

		loginWithCode("13800002", "right-pw", false);
		awaitToast(R.string.error1);
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void aRestartWithTheSavedAccountSignsInByItself() throws Exception {
		TestServer.account("13800003", "saved-pw", "Gang");
		// Stores ISCHECK, AUTO_ISCHECK, account and password in the zhygtext preferences before
		// WelComeActivity is built, so it finds them on start.
		RuntimeEnvironment.getApplication().getSharedPreferences("zhygtext", Context.MODE_PRIVATE).edit()
				.putBoolean("ISCHECK", true).putBoolean("AUTO_ISCHECK", true)
				.putString("username", "13800003").putString("password", "saved-pw").commit();
		WelComeActivity welcome = Robolectric.buildActivity(WelComeActivity.class).setup().get();
		// Advances the paused main looper by three seconds, so work the welcome screen posted with
		// a delay in that time runs.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		Host.nextStarted(MainActivity.class);
		assertEquals("13800003", ((com.alroria.internet.socketConn) welcome.getApplication()).getAccount());
	}

	@Test
	public void aSavedAccountWhoseCheckCannotReachTheDatabaseGoesToLogin() throws Exception {
		RuntimeEnvironment.getApplication().getSharedPreferences("zhygtext", Context.MODE_PRIVATE).edit()
				.putBoolean("ISCHECK", true).putBoolean("AUTO_ISCHECK", true).putString("username", "13800005").putString("password", "pw").commit();
		String port = socketConn.SqlPort;
		// Binds a free port and closes it at once, leaving a port where a connection is refused.
		try (ServerSocket closed = new ServerSocket(0)) {
			socketConn.SqlPort = String.valueOf(closed.getLocalPort());
		}
		try {
			Robolectric.buildActivity(WelComeActivity.class).setup();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
			Host.nextStarted(Login.class);
		} finally {
			// SqlPort is static and shared, so it is restored even if the test fails, or later
			// tests could not reach the database.
			socketConn.SqlPort = port;
		}
	}

	@Test
	public void aPasswordResetChangesThePasswordTheServerChecks() throws Exception {
		TestServer.account("13800004", "old-pw", "Fang");
		ForgetActivity forget = Robolectric.buildActivity(ForgetActivity.class).setup().get();
		Host.type(forget, R.id.forget_account, "13800004");
		Host.click(forget, R.id.forget_codes);
		Host.await("a reset code", () -> Host.SERVER.captcha("13800004") != null);
		Host.type(forget, R.id.forget_pwd, "new-pw");
		Host.type(forget, R.id.forget_qrpwd, "new-pw");
		Host.type(forget, R.id.forget_code, Host.SERVER.captcha("13800004"));
		Host.click(forget, R.id.forget_submit);
		awaitToast(R.string.forget_success);
		Host.await("the reset screen to close", forget::isFinishing);

		// Reaching MainActivity with new-pw shows the server now checks the new password.
		loginWithCode("13800004", "new-pw", true);
		Host.open(LoadingActivity.class, Host.nextStarted(LoadingActivity.class));
		Host.nextStarted(MainActivity.class);
	}
}
