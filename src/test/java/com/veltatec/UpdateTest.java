/*
 * Tests the update check that is reached through the web view's JavaScript bridge.
 * publishStartAndCheck publishes a release, starts the welcome screen until version.xml names the
 * published code, signs in and calls bbgx. bbgx counts the check as answered once a new dialog or
 * a new toast appears. archiveSignedBy sets the signatures the package manager reports for the
 * downloaded apk and for the installed app. That lets one test see a foreign-signed apk refused
 * and then a matching one installed. The other test publishes the installed version and expects
 * only a toast.
 */
package com.veltatec;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Environment;
import android.webkit.WebView;

import com.alroria.datum.Datum;
import com.alroria.interfaces.JsInterface;
import com.alroria.utils.UpdateManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;

/** The update check (bridge bbgx): version.xml fetched at start, compared, apk downloaded and installed. */
@RunWith(HostRunner.class)
public class UpdateTest {
	/**
	 * The release notes published with every release; the update dialog's message is expected to
	 * end with them.
	 */
	private static final String NOTES = "修复登录\n新增签到";

	/** Publishes a release on the server, starts the app (which fetches version.xml) and asks the main screen for the update. */
	private static MainActivity publishStartAndCheck(int code, byte[] apk) throws Exception {
		Host.SERVER.updates().publish(code, "veltatec-" + code + ".apk", apk, NOTES);
		// the static save path is taken once per sandbox; Robolectric gives each test new storage
		ReflectionHelpers.setStaticField(UpdateManager.class, "mSavePath", Environment.getExternalStorageDirectory() + "/Download/");
		Robolectric.buildActivity(WelComeActivity.class).setup();
		File version = new File(Environment.getExternalStorageDirectory(), "cloudchat/update/version.xml");
		// read gives empty text while the file is missing, so this condition is false until the
		// file holds the published code.
		Host.await("version.xml", () -> read(version).contains("<versionCode>" + code + "<"));
		// The account id is built from the code; for example, code 2 signs in as 13762.
		MainActivity main = MainHost.signIn("1376" + code).get();
		// Activities started so far are dropped, so later getNextStartedActivity calls see only
		// what the update flow starts.
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		bbgx(main);
		return main;
	}

	private static void bbgx(MainActivity main) {
		// The dialog and toast count from before the call are the baseline. Either a different
		// latest dialog or one more toast ends the wait, which covers both the update prompt and
		// the up-to-date toast.
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		int toasts = ShadowToast.shownToastCount();
		((JsInterface) shadowOf((WebView) main.findViewById(R.id.webview)).getJavascriptInterface("android")).bbgx();
		Host.await("the update check", () -> ShadowAlertDialog.getLatestAlertDialog() != before || ShadowToast.shownToastCount() > toasts);
	}

	/** What the installer reads from the downloaded archive: this package, signed by signer; the installed app is signed by 0a0b0c. */
	private static void archiveSignedBy(String name, String signer) {
		PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
		PackageInfo archive = new PackageInfo();
		archive.packageName = "com.veltatec";
		archive.signatures = new Signature[] {new Signature(signer)};
		// This path must be where the download lands: the external storage's Download folder plus
		// the published file name.
		shadowOf(pm).setPackageArchiveInfo(new File(Environment.getExternalStorageDirectory(), "Download/" + name).getPath(), archive);
		shadowOf(pm).getInternalMutablePackageInfo("com.veltatec").signatures = new Signature[] {new Signature("0a0b0c")};
	}

	private static int installed() throws Exception {
		// The versionCode of the app under test, as the package manager reports it; the tests
		// publish either this value or one above it.
		return RuntimeEnvironment.getApplication().getPackageManager().getPackageInfo("com.veltatec", 0).versionCode;
	}

	private static String read(File f) {
		try {
			return new String(Files.readAllBytes(f.toPath()), "UTF-8");
		} catch (Exception e) {
			return "";
		}
	}

	/** Also: an apk from another signer is refused and not handed to the installer. */
	@Test
	public void newerVersionShowsNotesDownloadsTheApkAndStartsTheInstall() throws Exception {
		// The apk content is arbitrary; the test only checks that these exact bytes arrive in
		// Download.
		byte[] apk = "PK\3\4 apk of the newer version".getBytes("UTF-8");
		// For example, installed version 1 gives veltatec-2.apk, the same name that
		// publishStartAndCheck publishes.
		String name = "veltatec-" + (installed() + 1) + ".apk";
		// First round: the archive is signed by ffee, which differs from the installed app's
		// 0a0b0c.
		archiveSignedBy(name, "ffee");
		MainActivity main = publishStartAndCheck(installed() + 1, apk);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Host.await("the refusal", () -> "自动安装失败".equals(ShadowToast.getTextOfLatestToast()));
		// After the refusal toast, no activity has been started.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

		// Second round on the same activity: the signatures now match, and bbgx is called again to
		// get a fresh dialog.
		archiveSignedBy(name, "0a0b0c");
		bbgx(main);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(dialog).getMessage().toString().endsWith(NOTES));
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Intent[] install = new Intent[1];
		// The assignment inside the condition keeps the intent, because getNextStartedActivity
		// removes it from Robolectric's queue.
		Host.await("the installer", () -> (install[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		assertEquals(Intent.ACTION_VIEW, install[0].getAction());
		assertEquals("application/vnd.android.package-archive", install[0].getType());
		// The apk is handed to the installer through the app's FileProvider authority.
		assertEquals("com.veltatec.fileprovider", install[0].getData().getAuthority());
		assertArrayEquals(apk, Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), "Download/" + name).toPath()));
		assertEquals(5, Datum.getRoom());
	}

	@Test
	public void sameVersionSaysTheAppIsCurrent() throws Exception {
		// Publishes the installed versionCode itself; the one-byte apk is there only so that
		// something is published.
		publishStartAndCheck(installed(), new byte[] {1});
		// There is no dialog at all, and the answer is the toast alone.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("当前已是最新版本", ShadowToast.getTextOfLatestToast());
	}
}
