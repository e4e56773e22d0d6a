/*
 * Exposes methods to JavaScript in a WebView through @JavascriptInterface and works as the bridge
 * between page and app. Calls fall into three groups: those forwarded to the IJSCallBack in cb,
 * those that read or write SharedPreferences through preferences and editor, and those that query
 * the device (IMEI, screen, Wi-Fi, locale) or post notifications. Which fields are set depends on
 * the constructor used, so a method that touches cb, preferences, editor or intent works only on
 * an instance built with it. These methods run on the WebView's bridge thread.
 */
package com.alroria.interfaces;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.support.v4.app.NotificationCompat;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.alroria.datum.Datum;
import com.alroria.utils.Utils;
import com.veltatec.AlarmActivity;
import com.veltatec.MainActivity;
import com.veltatec.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class JsInterface {
	public Context mContext;
	public Intent intent;
	public String language = "";
	private String TAG = "智慧云谷";
	/**
	 * Null unless a constructor taking IJSCallBack was used, and every forwarding method needs it.
	 */
	public IJSCallBack cb;

	public JsInterface(Context a, String language) {
		mContext = a;
		this.language = language;
	}

	public JsInterface(Context c) {
		mContext = c;
	}

	public JsInterface(Context c, Intent i) {
		mContext = c;
		intent = i;
	}

	/**
	 * The only constructor that sets preferences, intent, editor and cb together; editor comes
	 * from p, so p must be non-null.
	 */
	public JsInterface(Context c, Intent i, SharedPreferences p, IJSCallBack cb) {
		mContext = c;
		preferences = p;
		intent = i;
		editor = preferences.edit();
		this.cb = cb;
	}

	public JsInterface(Context c, Intent i, IJSCallBack cb) {
		mContext = c;
		intent = i;
		this.cb = cb;
	}

	/**
	 * Sets editor without preferences, so on such an instance getValue catches the failure and
	 * returns an empty string.
	 */
	public JsInterface(Context c, SharedPreferences.Editor e) {
		mContext = c;
		editor = e;
	}

	public JsInterface(Context c, SharedPreferences p) {
		mContext = c;
		preferences = p;
		editor = preferences.edit();

	}

	/**
	 * Read only by getValue, and set only by the constructors that take SharedPreferences.
	 */
	private SharedPreferences preferences;
	/**
	 * The one writer for all stored keys; each writing method commits for itself.
	 */
	SharedPreferences.Editor editor;

	// 返回主页
	@JavascriptInterface
	public void backHome() {
		Log.d(TAG, "--backHome--");
		cb.backHome();
	}

	// 拍照，照片以当前时间命名
	@JavascriptInterface
	public void takephoto(String url) {
		Log.d(TAG, "--takephoto--");
		// The pattern gives 14 digits plus .jpg, so two photos taken in the same second get the
		// same name; the format uses the device's default locale and time zone.
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
		Date date = new Date();
		String picname = format.format(date) + ".jpg";
		cb.takephoto(picname, url);
	}

	@JavascriptInterface
	public void tccx() {
		Log.e(TAG, "--tccx--");
		cb.tccx();
	}

	@JavascriptInterface
	public void qhzh() {
		Log.e(TAG, "--qhzh--");
		cb.qhzh();
	}

	@JavascriptInterface
	public void bbgx() {
		Log.e(TAG, "--bbgx--");
		cb.bbgx();
	}

	@JavascriptInterface
	public void tjhy() {
		Log.e(TAG, "--tjhy--");
		cb.tjhy();
	}

	@JavascriptInterface
	public void ditu() {
		Log.e(TAG, "--ditu--");
		cb.ditu();
	}

	@JavascriptInterface
	public void yanzheng() {
		Log.e(TAG, "--yanzheng--");
		cb.yanzheng();
	}

	@JavascriptInterface
	public void qiandao() {
		Log.e(TAG, "--qiandao--");
		cb.qiandao();
	}

	// 删除保存的键
	@JavascriptInterface
	public void delKey(String[] str) {
		// Each removal is guarded on its own, so a null entry skips only that key; all removals
		// are applied by the single commit after the loop.
		Log.e(TAG, "-delKey--str--" + str.length + "---");
		for (int i = 0; i < str.length; i++) {
			try {
				editor.remove(str[i].toString());
			} catch (Exception e1) {
				Log.e(TAG, "-delKey-error-" + e1.toString() + "--");
			}
		}
		editor.commit();
	}

	// 读取保存的值
	@JavascriptInterface
	public String getValue(String str) {
		Log.e(TAG, "-getValue--str--" + str + "---");
		String values = "";
		try {
			// A missing key yields "", and so does any failure, including a ClassCastException
			// when a non-string value is stored under the key.
			values = preferences.getString(str, "");
		} catch (Exception e1) {
			Log.e(TAG, "-getValue-error-" + e1.toString() + "--");
		}
		return values;
	}

	// 保存键值对，数组按 键、值 依次排列
	@JavascriptInterface
	public void setKey(String[] str) {
		Log.e(TAG, "-setKey--str--" + str.length + "---");
		// Steps in pairs: {"a","1","b","2"} stores a=1, then b=2, committing after each pair. With
		// an odd length the last key reads past the end, and the exception is logged without
		// storing that key.
		for (int i = 0; i < str.length; i += 2) {
			try {
				editor.putString(str[i].toString(), str[i + 1].toString()).commit();
			} catch (Exception e1) {
				Log.e(TAG, "-setKey-error-" + e1.toString() + "--");
			}
		}
	}

	@JavascriptInterface
	public void showTheme(String type, String[] arr) {
		Log.e(TAG, "-showTheme--type--" + type + "---");
		Log.e(TAG, "-showTheme--arr--" + arr.length + "---");
		for (int i = 0; i < arr.length; i++) {
			Log.e(TAG, "-showTheme--arr--" + arr[i].toString() + "---");
		}
		try {
			// arr needs at least four entries: indices 0, 2 and 3 are stored as shuaxin, find and
			// bianji, and index 1 goes to the callback. With three entries, shuaxin and find stay
			// committed, then the index exception skips bianji and the callback and is only
			// logged.
			editor.putString("shuaxin", arr[0].toString()).commit();
			editor.putString("find", arr[2].toString()).commit();
			editor.putString("bianji", arr[3].toString()).commit();
			// "1", "2" and "3" choose showWork, showBack or showArticle; "4" or any other value
			// only stores the keys.
			if (type.equals("1")) {
				cb.showWork(arr[1].toString());
			} else if (type.equals("2")) {
				cb.showBack(arr[1].toString());
			} else if (type.equals("3")) {
				cb.showArticle(arr[1].toString());
			} else if (type.equals("4")) {
			}
		} catch (Exception e2) {
			e2.printStackTrace();
			Log.e(TAG, "-showTheme--Exception--" + e2.toString() + "---");
		}
	}

	@JavascriptInterface
	public void changeTitle(String titlename) {
		Log.e(TAG, "-downfile--" + titlename + "---");
		cb.changeTitle(titlename);
	}

	@JavascriptInterface
	public void shareImgs(String[] imgs) {
		Log.e(TAG, "-shareImgs-" + imgs.length + "--");
		ArrayList imageUris = new ArrayList();
		for (int i = 0; i < imgs.length; i++) {
			imageUris.add(imgs[i]);
		}
		Utils.shareImgs(mContext, imageUris);
	}

	@JavascriptInterface
	public void shareImg(String uriToImage) {
		Log.e(TAG, "-shareImg-" + uriToImage + "--");
		Utils.shareImg(mContext, uriToImage);
	}

	@JavascriptInterface
	public void shareText(String msg) {
		Log.e(TAG, "-shareText-" + msg + "--");
		Utils.shareText(mContext, msg);
	}

	@JavascriptInterface
	public void closeD() {
		Log.e(TAG, "-closeD--");
		cb.closeD();
	}

	@JavascriptInterface
	public void openD() {
		Log.e(TAG, "-openD--");
		cb.openD();
	}

	@JavascriptInterface
	public void downfile(String msg) {
		Log.e(TAG, "-downfile--" + msg + "---");

		cb.down(msg);
	}

	@JavascriptInterface
	public void preview(String mubu, String data) {
		Log.e(TAG, "-preview--" + mubu + "---");
		Log.e(TAG, "-preview--" + data + "---");
		cb.openoffice(mubu, data);
	}

	/**
	 * 打开网址，一个或多个
	 */
	@JavascriptInterface
	public void openWebsite(String[] msg) {
		Log.e(TAG, "-openWebsite--" + msg.length + "---");
		for (int i = 0; i < msg.length; i++) {
			Log.e(TAG, "-openWebsite--" + msg[i] + "---");
		}
		// One address uses the String overload; zero or several use the array overload, so an
		// empty array still reaches cb.open(String[]).
		if (msg.length == 1) {
			cb.open(msg[0]);
		} else {
			cb.open(msg);
		}
	}

	/**
	 * 得到用户名称
	 */
	@JavascriptInterface
	public void getName(String msg) {
		// The name goes both into Datum and into preferences under yonghuming, so the stored copy
		// persists across restarts.
		Log.e(TAG, "-getname--" + msg + "---");
		Datum.setUsername(msg);
		editor.putString("yonghuming", msg);
		editor.commit();
	}

	/**
	 * 支持tab后退功能
	 */
	@JavascriptInterface
	public void back() {
		Log.e(TAG, "-back()--");

		cb.back();

	}

	@JavascriptInterface
	public void showBulletin(String p) {
		Log.e(TAG, "-showBulletin--" + p + "---");

		cb.show(p);

	}

	// 显示提示消息
	@JavascriptInterface
	public void showMsg(String msg) {
		Log.e(TAG, "-showMsg--" + msg + "---");
		Utils.showMsg(mContext, msg);
	}

	@JavascriptInterface
	public String getLocation() {
		// Longitude first, then latitude, joined by a pipe, e.g. 120.1|30.2.
		String str = Datum.getLocation_lng() + "|" + Datum.getLocation_lat();
		return str;
	}

	// 保存用户账号和密码，格式为 账号|密码
	@JavascriptInterface
	public void getAccount_zhyg(String msg) {
		Log.e(TAG, "----getAccount_zhyg----");
		// split takes a regex, hence the escape. "u|p" gives [u, p]; "u|p|x" keeps only u and p.
		// "u|" and "u" both give one element, so they are rejected before anything is stored.
		String[] temp = msg.split("\\|");
		if (temp.length < 2) {
			Log.e(TAG, "-getAccount_zhyg-error-format--");
			return;
		}
		// Username and password are committed separately, and cb gets the new password only after
		// both are written.
		editor.putString("username", temp[0]);
		editor.commit();
		editor.putString("password", temp[1]);
		editor.commit();

		cb.changePWD(temp[1]);

	}

	// 退出程序
	@JavascriptInterface
	public void close() {
		System.exit(0);
	}

	// 保存自己设备的ID
	@JavascriptInterface
	public void getshebeiID(String msg) {
		editor.putString("shebeiid", msg);
		editor.commit();

	}

	// 返回手机的IMEI
	@JavascriptInterface
	public String getIMEI() {
		Log.e(TAG, "--getIMEI()--");
		String imei;
		TelephonyManager tm = (TelephonyManager) mContext
				.getSystemService(Context.TELEPHONY_SERVICE);
		// Needs the READ_PHONE_STATE permission; the id is stored under imei before it is returned
		// to the page.
		imei = tm.getDeviceId();
		editor.putString("imei", imei);// 设备号
		editor.commit();
		return imei;
	}

	@JavascriptInterface
	public void showImage(String filename) {
		cb.alarm(filename);
	}

	// 返回用户账号
	@JavascriptInterface
	public String getUser() {
		String str = Datum.getAccount();
		return str;

	}

	@JavascriptInterface
	// 清除账户信息
	public void exit(String index) {
		// Blanks the keys rather than removing them: index "2" sets type2name and type2pwd to "",
		// and getValue returns "" for them either way.
		editor.putString("type" + index + "name", "");
		editor.putString("type" + index + "pwd", "");
		editor.commit();

	}

	// 自动保存手机登录
	@JavascriptInterface
	public void autosave(String msg) {
		editor.putString("phone", msg);
		editor.commit();
	}

	static public String http = "http://";
	public String lizi = "?ue=YOUR_DEVICE_ID|YOUR_PASSWORD";

	// 改变IP地址
	@JavascriptInterface
	public void changeIP(String msg) {
		editor.putString("Address", http + msg);
		editor.commit();
	}

	// 得到屏幕大小
	@JavascriptInterface
	public String getSize() {
		// mContext must be an Activity or the cast throws; the result is the default display's
		// width|height in pixels, e.g. 1080|1920.
		DisplayMetrics metric = new DisplayMetrics();
		((Activity) mContext).getWindowManager().getDefaultDisplay()
				.getMetrics(metric);
		int width = metric.widthPixels; // 屏幕宽度（像素）
		int height = metric.heightPixels; // 屏幕高度（像素）
		return width + "|" + height;
	}

	// 清除缓存文件
	@JavascriptInterface
	public void Refresh() {
		// With the current time as the cutoff, every cache entry modified before this call is a
		// candidate for deletion, while the cache directory itself is kept.
		clearCacheFolder(mContext.getCacheDir(), System.currentTimeMillis());
	}

	@JavascriptInterface
	public void showNotification(String msg) {
		// Always posts under id 1, so each call replaces the previous notification from this
		// method; tapping it launches the constructor's intent through getDefaultIntent(int).
		NotificationManager mNotificationManager = (NotificationManager) mContext
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// 新建状态栏通知
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
				mContext);
		// 设置通知标题
		mBuilder.setContentTitle(mContext.getResources().getString(
				R.string.biaoti));
		// 设置通知内容
		mBuilder.setContentText(msg);
		// 设置点击系统通知时的activity
		mBuilder.setContentIntent(getDefaultIntent(PendingIntent.FLAG_UPDATE_CURRENT));
		// 设定状态栏的图标数目
		mBuilder.setNumber(0);
		mBuilder.setTicker(mContext.getResources().getString(R.string.show));
		// 设定通知的时间
		mBuilder.setWhen(System.currentTimeMillis());
		mBuilder.setOngoing(false);
		mBuilder.setDefaults(Notification.DEFAULT_VIBRATE);
		// 小图标显示哪个
		mBuilder.setSmallIcon(R.drawable.noicon);
		// flags is assigned after build, not ORed, so auto-cancel replaces whatever flags the
		// builder set.
		Notification notification = mBuilder.build();
		// 点击系统通知时自动清除该通知
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		String path = "android.resource://" + mContext.getPackageName()
				+ "/" + R.raw.notify;
		// Points the sound at the raw notify resource through an android.resource URI built from
		// the package name.
		notification.sound = Uri.parse(path);
		notification.defaults = Notification.DEFAULT_VIBRATE;
		mNotificationManager.notify(1, notification);

	}

	@JavascriptInterface
	public void showNotifications(String msg, String url) {
		NotificationManager mNotificationManager = (NotificationManager) mContext
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// 新建状态栏通知
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
				mContext);
		// 设置通知标题
		mBuilder.setContentTitle(mContext.getResources().getString(
				R.string.biaoti));
		// 设置通知内容
		mBuilder.setContentText(msg);
		// 设置点击系统通知时的activity
		mBuilder.setContentIntent(getDefaultIntent(
				PendingIntent.FLAG_UPDATE_CURRENT, url));
		// 设定状态栏的图标数目
		mBuilder.setNumber(0);
		mBuilder.setTicker(mContext.getResources().getString(R.string.show));
		// 设定通知的时间
		mBuilder.setWhen(System.currentTimeMillis());
		mBuilder.setOngoing(false);
		mBuilder.setDefaults(Notification.DEFAULT_VIBRATE);
		// 小图标显示哪个
		mBuilder.setSmallIcon(R.drawable.noicon);
		Notification notification = mBuilder.build();
		// 点击系统通知时自动清除该通知
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		notification.defaults = Notification.DEFAULT_VIBRATE;
		String path = "android.resource://" + mContext.getPackageName()
				+ "/" + R.raw.notify;
		notification.sound = Uri.parse(path);
		// The id is the current time cast to int, so successive calls normally post separate
		// notifications instead of replacing one.
		mNotificationManager.notify((int) System.currentTimeMillis(),
				notification);

	}

	@JavascriptInterface
	public void showNotifications(String msg, String url, int id) {
		NotificationManager mNotificationManager = (NotificationManager) mContext
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// 新建状态栏通知
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
				mContext);
		// 设置通知标题
		mBuilder.setContentTitle(mContext.getResources().getString(
				R.string.apply));
		// 设置通知内容
		mBuilder.setContentText(msg + " "
				+ mContext.getResources().getString(R.string.temp));
		// 设置点击系统通知时的activity
		mBuilder.setContentIntent(getDefaultIntent(
				PendingIntent.FLAG_UPDATE_CURRENT, url, msg, id));
		// 设定状态栏的图标数目
		mBuilder.setNumber(0);
		mBuilder.setTicker(mContext.getResources().getString(R.string.apply));
		// 设定通知的时间
		mBuilder.setWhen(System.currentTimeMillis());
		mBuilder.setOngoing(false);
		mBuilder.setDefaults(Notification.DEFAULT_VIBRATE);
		// 小图标显示哪个
		mBuilder.setSmallIcon(R.drawable.noicon);
		Notification notification = mBuilder.build();
		// 点击系统通知时自动清除该通知
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		notification.defaults = Notification.DEFAULT_VIBRATE;
		String path = "android.resource://" + mContext.getPackageName()
				+ "/" + R.raw.notify;
		notification.sound = Uri.parse(path);
		// The caller's id both names the notification and serves as the PendingIntent request
		// code, so reusing an id replaces that notification and, through FLAG_UPDATE_CURRENT, its
		// extras.
		mNotificationManager.notify(id, notification);

	}

	/**
	 * The request code is fixed at 1, so with FLAG_UPDATE_CURRENT every call shares one
	 * PendingIntent; intent must have been set by a constructor.
	 */
	public PendingIntent getDefaultIntent(int flags) {
		PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 1,
				intent, flags);
		return pendingIntent;
	}

	public PendingIntent getDefaultIntent(int flags, String msg) {
		Intent i = new Intent(mContext, AlarmActivity.class);
		i.putExtra("url", msg);
		// A request code that differs on each call keeps each notification's url extra; with a
		// shared code, FLAG_UPDATE_CURRENT would rewrite earlier intents to the newest url.
		PendingIntent pendingIntent = PendingIntent.getActivity(mContext,
				(int) System.currentTimeMillis(), i, flags);
		return pendingIntent;
	}

	public PendingIntent getDefaultIntent(int flags, String num, String name,
			int id) {
		// The caller passes the notification message as the name extra.
		Intent i = new Intent(mContext, MainActivity.class);
		i.putExtra("url", num);
		i.putExtra("name", name);
		i.putExtra("id", id);
		PendingIntent pendingIntent = PendingIntent.getActivity(mContext, id, i,
				flags);
		return pendingIntent;
	}

	@JavascriptInterface
	public String getLocale() {

		// Returns only the language code of the current configuration locale, e.g. zh or en,
		// without a region.
		Locale locale = mContext.getResources().getConfiguration().locale;
		String language = locale.getLanguage();
		return language;
	}

	/**
	 * Not exposed to JavaScript; returns null unless Wi-Fi info exists and the Wi-Fi network
	 * reports connected.
	 */
	public String getWifiConnectedBssid() {
		WifiInfo mWifiInfo = getConnectionInfo();
		String res = null;
		if (mWifiInfo != null && isWifiConnected())
			res = mWifiInfo.getBSSID();
		return res;
	}

	@JavascriptInterface
	public String getWifiConnectedSsid() {
		String res = null;
		WifiInfo mWifiInfo = getConnectionInfo();
		if (mWifiInfo != null && isWifiConnected()) {
			// Android wraps SSIDs that decode as UTF-8 in double quotes, so "\"Office\"" becomes
			// Office; unquoted values come back unchanged.
			int len = mWifiInfo.getSSID().length();
			if (mWifiInfo.getSSID().startsWith("\"")
					&& mWifiInfo.getSSID().endsWith("\"")) {
				res = mWifiInfo.getSSID().substring(1, len - 1);
			} else {
				res = mWifiInfo.getSSID();
			}
		}
		return res;
	}

	private WifiInfo getConnectionInfo() {
		WifiManager mWifiManager = (WifiManager) mContext
				.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = mWifiManager.getConnectionInfo();
		return wifiInfo;
	}

	private boolean isWifiConnected() {
		NetworkInfo mWiFiNetworkInfo = getWifiNetworkInfo();
		boolean res = false;
		if (mWiFiNetworkInfo != null) {
			res = mWiFiNetworkInfo.isConnected();
		}
		return res;
	}

	private NetworkInfo getWifiNetworkInfo() {
		ConnectivityManager mConnMgr = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The lookup yields null on a device without Wi-Fi, and isWifiConnected treats that as not
		// connected.
		NetworkInfo mWiFiNetworkInfo = mConnMgr
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		return mWiFiNetworkInfo;
	}

	/**
	 * Clear the cache folder
	 * 
	 * @param dir
	 *            Can specify any folder
	 * @param cutoffMillis
	 *            Files last modified before this time (in milliseconds) are
	 *            deleted
	 * @return Number of deleted files
	 */
	private int clearCacheFolder(File dir, long cutoffMillis) {
		int deletedFiles = 0;
		if (dir != null && dir.isDirectory()) {
			try {
				// listFiles can return null; the loop then throws, the exception is caught, and
				// the count so far is returned.
				for (File child : dir.listFiles()) {
					// first delete subdirectories recursively
					if (child.isDirectory()) {
						// Nested counts add to this level: two files deleted inside a child plus
						// the child itself gives 3.
						deletedFiles += clearCacheFolder(child, cutoffMillis);
					}
					// then delete the files and subdirectories in this dir
					// only empty directories can be deleted, so subdirs have
					// been done first
					if (child.lastModified() < cutoffMillis) {
						// Failed deletions are skipped silently and not counted.
						if (child.delete()) {
							deletedFiles++;
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return deletedFiles;
	}

}
