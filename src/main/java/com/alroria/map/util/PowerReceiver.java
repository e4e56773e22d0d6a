/*
 * Creates one partial wake lock on the first broadcast and holds it while the screen is off, which
 * keeps the CPU running. The isHeld checks prevent a second acquire and a release of a lock that
 * is not held.
 */
package com.alroria.map.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

/** 电源管理广播接收器: 灭屏时持有唤醒锁, 使轨迹采集不因休眠中断; 亮屏时释放 */
public class PowerReceiver extends BroadcastReceiver {
	private PowerManager.WakeLock wakeLock;

	@Override
	public void onReceive(Context context, Intent intent) {
		// Created lazily, once per receiver instance; a new instance starts without a lock.
		if (wakeLock == null) {
			PowerManager pm = (PowerManager) context.getApplicationContext().getSystemService(Context.POWER_SERVICE);
			wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "track upload");
		}
		if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction()) && !wakeLock.isHeld()) {
			wakeLock.acquire();
		} else if (Intent.ACTION_SCREEN_ON.equals(intent.getAction()) && wakeLock.isHeld()) {
			wakeLock.release();
		}
	}
}
