/*
 * Reports whether an active network is connected, and shows the fixed "no network" toast string.
 */
package com.alroria.internet;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import com.veltatec.R;

/** 网络是否可用 */
public class NetworkAvailable {
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing ConnectivityManager and the absence of an active network both count as
		// offline.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static void toast(Context context) {
		Toast.makeText(context, context.getString(R.string.wlbky), Toast.LENGTH_SHORT).show();
	}
}
