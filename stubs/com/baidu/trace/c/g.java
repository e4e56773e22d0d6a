// Stand-in for Baidu's trace SDK (a vendor jar no registry serves): the device facts sent with each request.
package com.baidu.trace.c;

import android.content.Context;
import android.provider.Settings;

final class g {
	static String b() {
		return "android";
	}

	static String c() {
		return "2.1";
	}

	/** The device's id (empty if it has none yet, so it is asked again). */
	static String c(Context context) {
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		return id == null ? "" : id;
	}

	static String d(Context context) {
		return context.getPackageName();
	}
}
