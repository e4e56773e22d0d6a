package com.alroria.map.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.util.Log;

/** 电源按键广播: 熄屏时持有 CPU 唤醒锁, 让轨迹采集继续; 亮屏时释放 (AlarmService.openYingYan 注册) */
public class PowerReceiver extends BroadcastReceiver {
	private PowerManager.WakeLock wakeLock;

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (Intent.ACTION_SCREEN_OFF.equals(action)) {
			if (wakeLock == null) {
				PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
				wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "track upload");
			}
			if (!wakeLock.isHeld()) {
				wakeLock.acquire();
			}
		} else if (Intent.ACTION_SCREEN_ON.equals(action)) {
			if (wakeLock != null && wakeLock.isHeld()) {
				wakeLock.release();
			}
		} else if ("com.baidu.trace.action.GPS_STATUS".equals(action)) {
			Log.e("PowerReceiver", "GPS status " + intent.getIntExtra("statusCode", 0));
		}
	}
}
