/*
 * Posts a notification and builds the PendingIntent its tap opens. showNotifications sets title,
 * text, ticker and time, then asks getDefaultIntent for the tap action; getDefaultIntent picks the
 * target activity by type, loads it by class name, and first sets temp values and the room in
 * Datum. Type 1 is posted under notification ID 1 and every other type under ID 2, so a new
 * notification replaces the last one with the same ID.
 */
package com.alroria.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.alroria.datum.Datum;
import com.veltatec.R;

public class Notifications {

	private static String TAG = "通知助手";
	private int sum_system = 0;
	private int sum_simple = 0;

	public static void showNotifications(Context context, String notice,
			String name, String timer, int type, String da, Intent intent,String msgtype,String fid) {
		NotificationManager mNotificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
				context);
		mBuilder.setContentTitle(name);
		mBuilder.setContentText(notice);
		// If getDefaultIntent catches an exception it returns null, and the notification is built
		// with no content intent.
		mBuilder.setContentIntent(getDefaultIntent(context,
				Notification.FLAG_AUTO_CANCEL, da, intent,msgtype, type,name,fid));
		mBuilder.setTicker(name);
		// timer is read as whole seconds in decimal; appending "000" makes milliseconds, so "12"
		// gives 12000. A non-numeric timer throws NumberFormatException.
		mBuilder.setWhen(Long.parseLong(timer + "000"));

		mBuilder.setOngoing(false);
		mBuilder.setDefaults(Notification.DEFAULT_VIBRATE);

		mBuilder.setSmallIcon(R.drawable.noicon);
		Notification n = mBuilder.build();
		n.flags = Notification.FLAG_AUTO_CANCEL;
		if (type == 1) {
			mNotificationManager.notify(1, n);
		} else {
			mNotificationManager.notify(2, n);
		}
	}

	/**
	 * 根据消息类型获得点击通知时打开的PendingIntent
	 * @param flags
	 * @return PendingIntent
	 */
	public static PendingIntent getDefaultIntent(Context context, int flags,
			String da, Intent intent,String msgtype, int type,String name,String fid) {
		PendingIntent pendingIntent = null;
		try {
			// Request code 1 for type 1 and 2 otherwise; with FLAG_UPDATE_CURRENT a later call
			// with the same code and target activity replaces the earlier PendingIntent's extras.
			int msgid = 2;
			Intent intent1 = null;
			Log.e(TAG, "-msgtype--" + msgtype + "-");
			if (type == 1) {
				Datum.setTemp(0);
				Datum.setRoom(1);
				msgid = 1;

				// All three branches open IsArgeeActivity with name; only a msgtype starting with
				// "http" also goes in as the type extra. The indexOf check ensures at least four
				// characters, so substring(0, 4) cannot throw.
				if (msgtype != null&&msgtype.indexOf("http")>=0) {
					if (msgtype.substring(0, 4).equals("http")) {
						intent1 = new Intent(context,
								Class.forName("com.veltatec.IsArgeeActivity"));
						intent1.putExtra("name", name);
						intent1.putExtra("type", msgtype);
					} else {
						intent1 = new Intent(context,
								Class.forName("com.veltatec.IsArgeeActivity"));
						intent1.putExtra("name", name);
					}
				} else {
					intent1 = new Intent(context,
							Class.forName("com.veltatec.IsArgeeActivity"));
					intent1.putExtra("name", name);
				}
			} else if (type == 2) {
				Datum.setTemp(0);
				Datum.setRoom(1);
				intent1 = new Intent(context,
						Class.forName("com.veltatec.ChatActivity"));
				intent1.putExtra("name", name);
				intent1.putExtra("friid", fid);
			} else if (type == 3) {
				Datum.setTemp2(0);
				Datum.setRoom(3);
				intent1 = new Intent(context,
						Class.forName("com.veltatec.QunChatActivity"));
				intent1.putExtra("name", name);
			} else if (type == 4) {
				Datum.setTemp1(0);
				Datum.setRoom(2);
				intent1 = new Intent(context,
						Class.forName("com.veltatec.ZuChatActivity"));
				intent1.putExtra("name", name);
				intent1.putExtra("tablename", fid);
			} else if (type == 5) {
				Datum.setTemp3(0);
				Datum.setRoom(4);
				intent1 = new Intent(context,
						Class.forName("com.veltatec.OtherChatActivity"));
			}
			pendingIntent = PendingIntent.getActivity(context, msgid, intent1,
					PendingIntent.FLAG_UPDATE_CURRENT);
			return pendingIntent;
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "-" + e.toString() + "-");
		}
		return pendingIntent;
	}

}
