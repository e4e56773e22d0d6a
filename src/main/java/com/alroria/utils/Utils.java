/*
 * Static helpers shared by the screens. The one piece of shared state is the single sender thread,
 * so every send runs in call order, one at a time. The rest are independent calls: delayed UI
 * tasks, toasts, device and camera queries, file writing and downloading, frame and image
 * rotation, encryption of gateway request bodies, and share intents.
 */
package com.alroria.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.media.ExifInterface;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.widget.Toast;

import com.alroria.internet.socketConn;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/** 公用工具 */
public class Utils {
	/** 文件下载地址, 其后接 类型/文件名 */
	public static final String DOWN_URL = "http://files.example/app/src/";
	/**
	 * One thread means messages are written in the order send was called. A send still waiting for
	 * the connection holds back all the sends after it.
	 */
	private static final ExecutorService sender = Executors.newSingleThreadExecutor();

	/** 经长连接发送一条指令; 在后台按顺序写出, 连接尚未建立时最多等 15 秒 */
	public static void send(final socketConn appUtil, final String msg) {
		sender.execute(new Runnable() {
			public void run() {
				try {
					PrintWriter out = appUtil.getOut();
					// Polls every 100 ms up to 150 times, which is 15 seconds. If the writer is
					// still null after that, the message is dropped.
					for (int i = 0; out == null && i < 150; i++) {
						Thread.sleep(100);
						out = appUtil.getOut();
					}
					if (out != null) {
						out.print(msg);
						out.flush();
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/** 延时 delay 毫秒后在主线程执行 task; 计时线程执行后结束, 返回的 Timer 可在此前 cancel */
	public static Timer later(final Activity activity, final Runnable task, long delay) {
		final Timer timer = new Timer();
		// The task runs once after delay milliseconds.
		timer.schedule(new TimerTask() {
			public void run() {
				// Cancelling inside run ends the timer's thread after its only run; otherwise the
				// thread would keep running.
				timer.cancel();
				// runOnUiThread lets the task touch views.
				activity.runOnUiThread(task);
			}
		}, delay);
		return timer;
	}

	public static void showMsg(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Same as showMsg, with the arguments in the other order.
	 */
	public static void toast(String msg, Context context) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	/** 本机 Wi-Fi 地址 "a.b.c.d" (未连接时 "0.0.0.0") */
	public static String getWifiIp(Context context) {
		int ip = ((WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).getConnectionInfo().getIpAddress();
		// The address int holds the first octet in its low byte. Example: 0x0101A8C0 gives
		// 192.168.1.1. The & 0xFF masks drop the sign bits that >> brings in.
		return (ip & 0xFF) + "." + (ip >> 8 & 0xFF) + "." + (ip >> 16 & 0xFF) + "." + (ip >> 24 & 0xFF);
	}

	/** 把 buffer 的 offset 起 length 字节写入 path (append 为 true 时接在文件末尾) */
	public static void save(byte[] buffer, int offset, int length, String path, boolean append) {
		// try-with-resources closes the file. Errors are only printed, and the caller is not told.
		try (FileOutputStream out = new FileOutputStream(path, append)) {
			out.write(buffer, offset, length);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** NV21 帧顺时针转 90 度: width x height 变为 height x width, 长度不变 */
	public static byte[] rotateNV21Degree90(byte[] data, int width, int height) {
		// The output has the same length as the input, width*height*3/2 for NV21.
		byte[] out = new byte[data.length];
		int i = 0;
		// Luma: each source column, read from the bottom row up, becomes one output row. Example:
		// with width 4 and height 2, the output starts with data[4] and then data[0].
		for (int x = 0; x < width; x++) {
			for (int y = height - 1; y >= 0; y--) {
				out[i++] = data[y * width + x];
			}
		}
		// Chroma: each V,U pair stays together. Pairs are taken two columns at a time, walking the
		// height/2 chroma rows from the bottom up.
		for (int x = 0; x < width; x += 2) {
			for (int y = height / 2 - 1; y >= 0; y--) {
				out[i++] = data[width * height + y * width + x];
				out[i++] = data[width * height + y * width + x + 1];
			}
		}
		return out;
	}

	/** className 的服务是否在运行 */
	public static boolean isServiceWork(Context context, String className) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Looks at up to 200 running services and compares full class names.
		for (ActivityManager.RunningServiceInfo info : am.getRunningServices(200)) {
			if (info.service.getClassName().equals(className)) {
				return true;
			}
		}
		return false;
	}

	public static int getSdkVersion() {
		return Build.VERSION.SDK_INT;
	}

	/** 是否有前置摄像头 */
	public static boolean hasFrontFacingCamera() {
		return hasCamera(Camera.CameraInfo.CAMERA_FACING_FRONT);
	}

	public static boolean hasBackFacingCamera() {
		return hasCamera(Camera.CameraInfo.CAMERA_FACING_BACK);
	}

	private static boolean hasCamera(int facing) {
		Camera.CameraInfo info = new Camera.CameraInfo();
		// Asks about each camera in turn and stops at the first one facing the wanted way.
		for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
			Camera.getCameraInfo(i, info);
			if (info.facing == facing) {
				return true;
			}
		}
		return false;
	}

	/** 图片 EXIF 记录的旋转角度 (0/90/180/270) */
	public static int readPictureDegree(String path) {
		try {
			// A missing tag reads as ORIENTATION_NORMAL and gives 0. Flipped and transposed
			// orientations also give 0.
			switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				return 90;
			case ExifInterface.ORIENTATION_ROTATE_180:
				return 180;
			case ExifInterface.ORIENTATION_ROTATE_270:
				return 270;
			default:
				return 0;
			}
		} catch (Exception e) {
			return 0;
		}
	}

	/** 顺时针旋转 degree 度 */
	public static Bitmap rotateImage(int degree, Bitmap bitmap) {
		Matrix matrix = new Matrix();
		matrix.postRotate(degree);
		// filter true smooths the rotated pixels. The result has the rotated width and height.
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	/** 设备号: IMEI, 取不到时为 ANDROID_ID */
	@SuppressLint({"MissingPermission", "HardwareIds"})
	public static String getDeviceId(Context context) {
		String id = null;
		try {
			// Without the phone permission this can throw, and the error is caught. Both a throw
			// and a null result fall back to ANDROID_ID.
			id = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return id != null ? id : Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	/**
	 * 数据库网关的请求体: {"time": 网关时间, "data": Base64(AES(data))}, AES/ECB/PKCS5Padding,
	 * 密钥为时间字符串的 MD5 (16 字节)
	 */
	public static String encryptData4SQLPost(JSONObject serverTime, String data) throws Exception {
		// getString throws if the answer has no time field, and the error reaches the caller.
		String time = serverTime.getString("time");
		// MD5 gives 16 bytes, so the key is AES-128. The time is sent with the data so the gateway
		// can build the same key.
		byte[] key = MessageDigest.getInstance("MD5").digest(time.getBytes("UTF-8"));
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
		JSONObject body = new JSONObject();
		body.put("time", time);
		// NO_WRAP keeps the Base64 text on one line inside the JSON value.
		body.put("data", Base64.encodeToString(cipher.doFinal(data.getBytes("UTF-8")), Base64.NO_WRAP));
		return body.toString();
	}

	/** 下载 type(img/voice/file/update) 下的文件到 /sdcard/cloudchat/ 的对应目录 */
	public static void download(String type, String name) {
		// Any type other than img, voice or file maps to update.
		String dir = type.equals("img") ? "myphoto" : type.equals("voice") ? "myvoice" : type.equals("file") ? "myfile" : "update";
		try {
			// The address is socketConn.url applied to DOWN_URL, followed by type/name.
			HttpURLConnection conn = (HttpURLConnection) new URL(socketConn.url(DOWN_URL) + type + "/" + name).openConnection();
			// Only the connect step has a 15-second limit.
			conn.setConnectTimeout(15000);
			// 安装包(apk)存到 /sdcard/Download/, 并向 UpdateManager.mHandler 报 1 下载中、2 下载完成
			File folder = new File(Environment.getExternalStorageDirectory() + (type.equals("apk") ? "/Download/" : "/cloudchat/" + dir + "/"));
			folder.mkdirs();
			try (InputStream in = conn.getInputStream()) {
				// DOWNLOAD is sent only after the input stream has opened, that is once the server
				// has answered.
				if (type.equals("apk")) UpdateManager.mHandler.sendEmptyMessage(UpdateManager.DOWNLOAD);
				try (OutputStream out = new FileOutputStream(new File(folder, name))) {
					byte[] buf = new byte[8192];
					// read returns -1 at the end of the stream, which ends the loop.
					for (int n; (n = in.read(buf)) > 0; ) {
						out.write(buf, 0, n);
					}
				}
			} finally {
				// disconnect runs in finally, so the connection is closed whether the copy
				// succeeds or fails.
				conn.disconnect();
			}
			// Reached only when no step threw. On any failure the handler gets DOWNLOAD but no
			// DOWNLOAD_FINISH, or gets neither if the stream never opened.
			if (type.equals("apk")) UpdateManager.mHandler.sendEmptyMessage(UpdateManager.DOWNLOAD_FINISH);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void shareText(Context context, String text) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, text);
		startChooser(context, intent);
	}

	public static void shareImg(Context context, String uri) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("image/*");
		intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(uri));
		startChooser(context, intent);
	}

	/**
	 * Each element is turned into a Uri through its toString.
	 */
	public static void shareImgs(Context context, ArrayList imgs) {
		ArrayList<Uri> uris = new ArrayList<Uri>();
		for (Object img : imgs) {
			uris.add(Uri.parse(img.toString()));
		}
		Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
		intent.setType("image/*");
		intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
		startChooser(context, intent);
	}

	/** 是否已获得权限 */
	public static boolean checkPermission(String permission, Context context) {
		return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
	}

	/** 新消息提示音 */
	public static void startAlarm(Context context) {
		// getRingtone returns null when no notification sound can be found.
		Ringtone ringtone = RingtoneManager.getRingtone(context, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
		if (ringtone != null) {
			ringtone.play();
		}
	}

	/** 分享: kind "1" 为文字 (逐行合并), 其他为文件 Uri */
	public static void share(Context context, List items, String kind) {
		// Text items are joined with newlines. Example: ["a", "b"] is shared as "a\nb".
		if (kind.equals("1")) {
			StringBuilder text = new StringBuilder();
			for (Object item : items) {
				text.append(text.length() > 0 ? "\n" : "").append(item);
			}
			shareText(context, text.toString());
			return;
		}
		ArrayList<Uri> uris = new ArrayList<Uri>();
		for (Object item : items) {
			// Items may be Uri objects or strings, which are parsed as Uris.
			uris.add(item instanceof Uri ? (Uri) item : Uri.parse(item.toString()));
		}
		Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
		intent.setType("*/*");
		intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
		startChooser(context, intent);
	}

	private static void startChooser(Context context, Intent intent) {
		// A null title uses the system's default chooser title.
		Intent chooser = Intent.createChooser(intent, null);
		// NEW_TASK lets a non-Activity context such as the application start the chooser.
		chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(chooser);
	}
}
