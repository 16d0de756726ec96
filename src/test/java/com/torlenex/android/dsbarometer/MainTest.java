/*
 * Tests Main as the launcher starts it. start builds the launcher activity from the manifest with
 * location permission granted, feeds it one pressure reading and one GPS fix, and returns it; read
 * sends further readings through the shared static sensor. The tests then check the text for the
 * chosen pressure unit and coordinate format, the menu routes to Graph and Preferences, and the
 * back dialog that leaves the app. StartApp reuses start and text.
 */
package com.torlenex.android.dsbarometer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
public class MainTest {

	/**
	 * Set by start and used by read, so read works only after start has run.
	 */
	static Sensor sensor;

	/**
	 * Does the host's part: starts the launcher activity from the manifest, with location allowed,
	 * a pressure reading of 1009.6 hPa and a location fix.
	 */
	static Main start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Granted before creation, so Main skips its permission request and onResume starts GPS
		// updates.
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		sensor = ShadowSensor.newInstance(Sensor.TYPE_PRESSURE);
		shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE)).addSensor(sensor);
		// Using the launch intent makes the test depend on the manifest naming Main as launcher;
		// the cast below fails for any other activity.
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Main main = (Main) Robolectric.buildActivity(
				Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
		read(main, 1009.6f);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(48.8584);
		fix.setLongitude(2.2945);
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		// Idling delivers the simulated fix to Main's onLocationChanged.
		shadowOf(Looper.getMainLooper()).idle();
		return main;
	}

	static void read(Main main, float hPa) {
		shadowOf((SensorManager) main.getSystemService(Context.SENSOR_SERVICE)).sendSensorEventToListeners(
				SensorEventBuilder.newBuilder().setSensor(sensor).setValues(new float[] { hPa }).setTimestamp(1L).build());
	}

	static TextView text(Main main, int id) {
		return (TextView) main.findViewById(id);
	}

	@Test
	public void showsPressureAndCoordinatesInChosenFormat() throws Exception {
		// Written before start; showReadings reads the settings on each call, so the first reading
		// already uses this format.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("coordinate_pref", "2").commit();
		Main main = start();
		assertEquals("1009.6 mb", text(main, R.id.pressure).getText().toString());
		// Format 2 is Location.FORMAT_SECONDS. For 48.8584, 0.8584 * 60 = 51.504 minutes and 0.504
		// * 60 = 30.24 seconds; for 2.2945, 0.2945 * 60 gives 17.67 minutes and then 40.2 seconds.
		assertEquals("48:51:30.24, 2:17:40.2", text(main, R.id.coordinates).getText().toString());
		PreferenceManager.getDefaultSharedPreferences(main).edit().putBoolean("coordinate_visibility_pref", false).commit();
		// A new reading makes Main call showReadings, which applies the visibility change.
		read(main, 1010f);
		assertEquals(View.GONE, text(main, R.id.coordinates).getVisibility());
	}

	@Test
	public void menuOpensGraphAndPreferencesWhoseUnitShowsOnReturn() throws Exception {
		Main main = start();
		shadowOf(main).clickMenuItem(R.id.graph);
		assertEquals(Graph.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		shadowOf(main).clickMenuItem(R.id.preferences);
		Intent preferences = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(Preferences.class.getName(), preferences.getComponent().getClassName());
		PreferenceManager.getDefaultSharedPreferences(main).edit().putString("units_pref", "inHg").commit();
		// Main refreshes only for result code 3; 1009.6 * 0.02953 = 29.8135, which prints as 29.81
		// inHg.
		shadowOf(main).receiveResult(preferences, 3, null);
		assertEquals("29.81 inHg", text(main, R.id.pressure).getText().toString());
	}

	@Test
	public void backOffersOtherAppsAndLeavesTheApp() throws Exception {
		Main main = start();
		main.onBackPressed();
		ListDialog dialog = (ListDialog) ShadowDialog.getLatestDialog();
		// listView is a field of ListDialog, reached directly from this package.
		ListView list = dialog.listView;
		assertEquals(3, list.getCount());
		View row = list.getAdapter().getView(1, null, list);
		assertTrue(((ImageView) row.findViewById(R.id.icon)).getDrawable() != null);
		Spanned title = (Spanned) ((TextView) row.findViewById(R.id.app_title)).getText();
		ForegroundColorSpan blue = title.getSpans(0, title.length(), ForegroundColorSpan.class)[0];
		assertEquals(0xff0000ff, blue.getForegroundColor());
		// The blue span starts at index 18, the newline that ends the first line of the title.
		assertEquals("Polaris Navigation\n".length() - 1, title.getSpanStart(blue));
		// Tapping row 1 is expected to open that app's store page and finish Main.
		list.performItemClick(row, 1, 1);
		Intent store = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("https://play.google.com/store/apps/details?id=com.torlenex.android.polarisnavigation", store.getDataString());
		assertTrue(main.isFinishing());

		main = start();
		main.onBackPressed();
		// The second round leaves the dialog with back instead of a row; idling runs the dismiss
		// listener, which calls finish.
		ShadowDialog.getLatestDialog().onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(main.isFinishing());
	}
}
