/*
 * Exposes a plain Binder so another service can bind to it. On each start it launches AlarmService
 * if AlarmService is not running. START_STICKY asks the system to recreate this service after it
 * is killed.
 */
package com.alroria.server;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.alroria.utils.Utils;

/**
 * 本地守护服务: AlarmService 启动并以 BIND_IMPORTANT 绑定它, 它断开时 AlarmService 重启它;
 * 它被启动时确认 AlarmService 仍在运行, 不在则启动
 */
public class LocalCastielService extends Service {
	private final IBinder binder = new Binder();

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (!Utils.isServiceWork(this, AlarmService.class.getName())) {
			startService(new Intent(this, AlarmService.class));
		}
		return START_STICKY;
	}
}
