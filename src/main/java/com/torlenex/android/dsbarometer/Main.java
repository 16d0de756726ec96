package com.torlenex.android.dsbarometer;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

/**
 * Start screen: shows the current pressure in the chosen units and, when enabled, the current
 * coordinates in the chosen format. Its menu opens Graph and Preferences; back offers ListDialog.
 */
public class Main extends Activity implements SensorEventListener,
		LocationListener {

	private SensorManager sensorManager;
	private LocationManager locationManager;
	private TextView pressureText;
	private TextView coordinatesText;
	/**
	 * Last sensor reading in hPa; stays 0 until the first one arrives.
	 */
	private float pressure = 0;
	private Location location;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		pressureText = (TextView) findViewById(R.id.pressure);
		coordinatesText = (TextView) findViewById(R.id.coordinates);
		sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
		// Once granted, onResume runs again and starts the location updates.
		if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			requestPermissions(new String[] {
					Manifest.permission.ACCESS_COARSE_LOCATION,
					Manifest.permission.ACCESS_FINE_LOCATION }, 0);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		sensorManager.registerListener(this,
				sensorManager.getDefaultSensor(Sensor.TYPE_PRESSURE),
				SensorManager.SENSOR_DELAY_NORMAL);
		if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
			locationManager.requestLocationUpdates(
					LocationManager.GPS_PROVIDER, 1000, 0, this);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		sensorManager.unregisterListener(this);
		locationManager.removeUpdates(this);
	}

	/**
	 * Reads the settings on every call, so a change made in Preferences shows on the next call.
	 */
	private void showReadings() {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(this);
		if (pressure > 0) {
			// 1 hPa is 0.02953 inches of mercury.
			pressureText.setText(prefs.getString("units_pref", "mb").equals(
					"inHg") ? String.format("%.2f inHg", pressure * 0.02953f)
					: String.format("%.1f mb", pressure));
		}
		if (location != null) {
			int format = Integer.parseInt(prefs.getString("coordinate_pref",
					"0"));
			coordinatesText.setText(Location.convert(location.getLatitude(),
					format)
					+ ", "
					+ Location.convert(location.getLongitude(), format));
		}
		coordinatesText.setVisibility(prefs.getBoolean(
				"coordinate_visibility_pref", true) ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		pressure = event.values[0];
		showReadings();
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@Override
	public void onLocationChanged(Location newLocation) {
		location = newLocation;
		showReadings();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.graph) {
			startActivity(new Intent(this, Graph.class));
		} else {
			startActivityForResult(new Intent(this, Preferences.class), 0);
		}
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Preferences always returns 3.
		if (resultCode == 3) {
			showReadings();
		}
	}

	@Override
	public void onBackPressed() {
		ListDialog listDialog = new ListDialog(this);
		listDialog.loadLayoutAndSetList(R.layout.list_dialog);
		// Back again or a tap outside dismisses the dialog and leaves the app.
		listDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				finish();
			}
		});
		listDialog.show();
	}
}
