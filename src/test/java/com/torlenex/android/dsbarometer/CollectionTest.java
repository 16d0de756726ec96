/*
 * Drives background collection from start to finish on Robolectric. Tapping row 4 of Preferences
 * must start ActivateAlarmService, which schedules an hourly alarm. Each fired alarm, followed by
 * one sensor event, must store a rounded reading that Graph then plots, and tapping the row again
 * must leave no alarm scheduled. It borrows PreferencesTest.click for the taps and
 * GraphTest.series to read the plot.
 */
package com.torlenex.android.dsbarometer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import com.androidplot.xy.XYSeries;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
public class CollectionTest {

	@Test
	public void switchedOnStoresAReadingEachHourForGraphUntilSwitchedOff() {
		// Holding AsyncTask work in this executor lets runAll run it at a known point, before the
		// main looper is idled.
		PausedExecutorService tasks = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(tasks);
		Application app = RuntimeEnvironment.getApplication();
		SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		Sensor sensor = ShadowSensor.newInstance(Sensor.TYPE_PRESSURE);
		// Alarm.onReceive asks for the default pressure sensor, so one must be registered before
		// any alarm fires.
		shadowOf(sensors).addSensor(sensor);
		AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);

		Preferences preferences = Robolectric.setupActivity(Preferences.class);
		PreferencesTest.click(preferences, 4);
		tasks.runAll();
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(ActivateAlarmService.class.getName(), started.getComponent().getClassName());
		Robolectric.buildService(ActivateAlarmService.class, started).create().startCommand(0, 1);
		assertEquals(AlarmManager.INTERVAL_HOUR, shadowOf(alarms).peekNextScheduledAlarm().getIntervalMs());
		for (float hPa : new float[] { 1009.6f, 1012.2f }) {
			shadowOf(alarms).fireAlarm(shadowOf(alarms).peekNextScheduledAlarm());
			// Idling runs Alarm.onReceive, which registers its listener; the sensor event below
			// must come after this, or no listener would receive it.
			shadowOf(Looper.getMainLooper()).idle();
			shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
					.setSensor(sensor).setValues(new float[] { hPa }).setTimestamp(1L).build());
		}
		XYSeries plotted = GraphTest.series(Robolectric.setupActivity(Graph.class));
		assertEquals(2, plotted.size());
		// Alarm stores Math.round of each value, so 1009.6 becomes 1010 and 1012.2 becomes 1012.
		// getY returns a Number, so assertEquals takes its Object form, and the boxed Integer
		// expected values match only Integer elements.
		assertEquals(1010, plotted.getY(0));
		assertEquals(1012, plotted.getY(1));

		// A second tap on the same row switches collection off.
		PreferencesTest.click(preferences, 4);
		assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());
	}
}
