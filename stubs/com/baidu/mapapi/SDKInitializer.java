// Stand-in for the Baidu map SDK (not served by any registry): the SDK's one-time start-up.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
	private static Context appContext;

	public static void initialize(Context context) {
		appContext = context.getApplicationContext();
	}
}
