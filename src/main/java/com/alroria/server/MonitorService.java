/*
 * Runs a check on a Handler that starts AlarmService when it is down and then reposts itself every
 * 15 seconds. Clearing isCheck makes the next check stop this service. The static flags are shared
 * with other code in the same process.
 */
package com.alroria.server;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import com.alroria.utils.Utils;

/** 轨迹监控服务: isCheck 为真时每 15 秒确认 AlarmService 在运行, 不在则启动; isRunning 表示本服务在运行 */
public class MonitorService extends Service {
	public static boolean isRunning = false;
	public static boolean isCheck = false;
	private final Handler handler = new Handler();
	private final Runnable check = new Runnable() {
		public void run() {
			if (!isCheck) {
				stopSelf();
				return;
			}
			if (!Utils.isServiceWork(MonitorService.this, AlarmService.class.getName())) {
				startService(new Intent(MonitorService.this, AlarmService.class));
			}
			handler.postDelayed(this, 15000);
		}
	};

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		isRunning = true;
		// Removing any pending check first keeps repeated starts from queuing two check loops.
		handler.removeCallbacks(check);
		handler.post(check);
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		isRunning = false;
		// Ends the loop, so no check runs after the service has been destroyed.
		handler.removeCallbacks(check);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
