/*
 * Exercises the JavaScript bridge that MainActivity registers on its WebView under the name
 * "android", calling JsInterface's methods directly as the page would. The first test checks that
 * each navigation call, and options menu items 1 to 3, start the expected screen, ending with an
 * account switch. The second checks calls that act in place: page loads, the drawer, a dialog, the
 * title, stored keys, the password, the camera and a notification. Both start from
 * MainHost.signIn. Started intents are read from the application's shadow queue in order, so each
 * check must consume its intent before the next call.
 */
package com.veltatec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.webkit.WebView;

import com.alroria.interfaces.JsInterface;
import com.alroria.internet.socketConn;
import com.alroria.server.AlarmService;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.time.Duration;

@RunWith(HostRunner.class)
public class BridgeTest {
	/**
	 * getNextStartedActivity removes the oldest unread intent, so every call moves one step down
	 * the queue.
	 */
	private static Intent next() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	@Test
	public void eachBridgeCallOpensItsScreen() throws Exception {
		MainActivity main = MainHost.signIn("1380061").get();
		// The interface object is fetched from the WebView's shadow by the name the activity
		// registered.
		JsInterface js = (JsInterface) shadowOf((WebView) main.findViewById(R.id.webview)).getJavascriptInterface("android");
		js.tjhy();
		MainHost.started("com.veltatec.TaskDialogActivity");
		js.qiandao();
		MainHost.started("com.veltatec.AttendanceActivity");
		js.yanzheng();
		MainHost.started("com.veltatec.FaceSettingActivity");
		js.ditu();
		// ditu hands the signed-in account to the map screen as the first element of userPhone.
		assertEquals("1380061", MainHost.started("com.alroria.map.YingYanActivity").getStringArrayExtra("userPhone")[0]);
		js.showImage("/sdcard/a.jpg");
		assertEquals("/sdcard/a.jpg", Host.nextStarted(AlarmActivity.class).getStringExtra("url"));
		js.downfile("http://files.example/a.doc");
		// downfile starts an intent whose data is the file URL; only that data is checked here.
		assertEquals(Uri.parse("http://files.example/a.doc"), next().getData());
		int[] items = { 1, 2, 3 };
		String[] screens = { "PersonalData", "AddWorkGroup", "TaskDialogActivity" };
		for (int i = 0; i < items.length; i++) {
			// items[i] and screens[i] are paired by index: menu item 1 opens PersonalData, 2 opens
			// AddWorkGroup, 3 opens TaskDialogActivity.
			shadowOf(main).clickMenuItem(items[i]);
			MainHost.started("com.veltatec." + screens[i]);
		}
		// switching account: no auto-login, the account's service stopped, back to Login
		js.qhzh();
		// The default true makes the assertion fail when the key is missing, so qhzh must have
		// written false explicitly.
		assertFalse(main.getSharedPreferences("zhygtext", 0).getBoolean("AUTO_ISCHECK", true));
		assertEquals(AlarmService.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
		Host.nextStarted(Login.class);
		assertTrue(main.isFinishing());
	}

	@Test
	public void theBridgesPageAndWindowCallsTakeEffect() throws Exception {
		ActivityController<MainActivity> controller = MainHost.signIn("1380071");
		MainActivity main = controller.get();
		WebView web = (WebView) main.findViewById(R.id.webview);
		JsInterface js = (JsInterface) shadowOf(web).getJavascriptInterface("android");
		js.openWebsite(new String[] { "http://portal.example/a" });
		assertEquals("http://portal.example/a", shadowOf(web).getLastLoadedUrl());
		// A message with what 3 carrying a JSON url, sent to MainActivity's static workhandler,
		// loads that url; it is handled on the looper, so the load is awaited.
		Message m = Message.obtain(MainActivity.workhandler, 3, new JSONObject().put("url", "http://portal.example/b"));
		m.sendToTarget();
		Host.await("the url from workhandler", () -> "http://portal.example/b".equals(shadowOf(web).getLastLoadedUrl()));
		js.backHome();
		assertEquals(MainActivity.HOME, shadowOf(web).getLastLoadedUrl());
		js.openD();
		DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.drawer);
		// Twenty steps of 50 ms give the slide one second of simulated time.
		for (int i = 0; i < 20; i++) { // the slide runs on draw passes, which the test makes
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			drawer.computeScroll();
		}
		assertTrue(drawer.isDrawerOpen(GravityCompat.START));
		js.showBulletin("公告");
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		// The second element of the array becomes the activity title.
		js.showTheme("2", new String[] { "r", "通知", "f", "e" });
		assertEquals("通知", main.getTitle().toString());
		assertEquals("1380071", js.getUser());
		js.setKey(new String[] { "k", "v" });
		js.delKey(new String[] { "k" });
		// After delKey, getValue returns an empty string for the removed key.
		assertEquals("", js.getValue("k"));
		// The argument is "account|password"; the part after the bar becomes the password kept on
		// the application object.
		js.getAccount_zhyg("1380071|新密码");
		assertEquals("新密码", ((socketConn) main.getApplication()).getPwd());
		// a photo: the camera's picture is saved and its path handed to the page's callback
		js.takephoto("done");
		Intent camera = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		shadowOf(main).receiveResult(camera, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)));
		String url = shadowOf(web).getLastLoadedUrl();
		// The loaded URL has the shape javascript:done('<path>'). substring(17, length - 2) drops
		// the 17-character prefix "javascript:done('" and the trailing "')", leaving the saved
		// file's path, which must be non-empty.
		assertTrue(url, url.startsWith("javascript:done('") && new File(url.substring(17, url.length() - 2)).length() > 0);
		// the page's notification sound is the raw resource pinned at the number the code names
		js.showNotification("提醒");
		NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification is posted under id 1, and its sound URI ends with a numeric resource id
		// that is resolved back to a type and entry name.
		Uri sound = shadowOf(nm).getNotification(1).sound;
		assertEquals("raw/notify", main.getResources().getResourceTypeName(Integer.parseInt(sound.getLastPathSegment())) + "/"
				+ main.getResources().getResourceEntryName(Integer.parseInt(sound.getLastPathSegment())));
		js.tccx();
		assertTrue(main.isFinishing());
	}
}
