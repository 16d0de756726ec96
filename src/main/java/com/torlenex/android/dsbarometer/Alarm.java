package com.torlenex.android.dsbarometer;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Hourly alarm for background collection. Each alarm reads the pressure sensor once and stores
 * the reading in the BAROMETERIC_PRESSURE table that Graph plots.
 */
public class Alarm extends BroadcastReceiver {

	/**
	 * Used by Android to create the receiver declared in the manifest.
	 */
	public Alarm() {
	}

	public Alarm(Context context) {
	}

	@Override
	public void onReceive(final Context context, Intent intent) {
		// Keeps the broadcast, and so the alarm's wake lock, alive until the reading arrives.
		final PendingResult result = goAsync();
		final SensorManager sensorManager = (SensorManager) context
				.getSystemService(Context.SENSOR_SERVICE);
		sensorManager.registerListener(new SensorEventListener() {
			@Override
			public void onSensorChanged(SensorEvent event) {
				sensorManager.unregisterListener(this);
				SQLiteDatabase pressureDb = context.openOrCreateDatabase(
						"pressureDb", Context.MODE_PRIVATE, null);
				pressureDb
						.execSQL("CREATE TABLE IF NOT EXISTS BAROMETERIC_PRESSURE(DATE INTEGER, PRESSURE_VALUE INTEGER)");
				pressureDb.execSQL(
						"INSERT INTO BAROMETERIC_PRESSURE VALUES(?, ?)",
						new Object[] { System.currentTimeMillis(),
								Math.round(event.values[0]) });
				pressureDb.close();
				result.finish();
			}

			@Override
			public void onAccuracyChanged(Sensor sensor, int accuracy) {
			}
		}, sensorManager.getDefaultSensor(Sensor.TYPE_PRESSURE),
				SensorManager.SENSOR_DELAY_NORMAL);
	}

	/**
	 * Repeats every hour from now.
	 */
	public void SetAlarm(Context context) {
		AlarmManager alarmManager = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		alarmManager.setRepeating(AlarmManager.RTC_WAKEUP,
				System.currentTimeMillis(), AlarmManager.INTERVAL_HOUR,
				alarmIntent(context));
	}

	public void CancelAlarm(Context context) {
		AlarmManager alarmManager = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		alarmManager.cancel(alarmIntent(context));
	}

	private static PendingIntent alarmIntent(Context context) {
		return PendingIntent.getBroadcast(context, 0, new Intent(context,
				Alarm.class), PendingIntent.FLAG_IMMUTABLE);
	}
}
