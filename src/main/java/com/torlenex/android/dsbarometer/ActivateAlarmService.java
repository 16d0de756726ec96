package com.torlenex.android.dsbarometer;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Started once by Preferences when background collection is switched on. Sets the hourly alarm.
 */
public class ActivateAlarmService extends Service {

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		new Alarm(this).SetAlarm(this);
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
