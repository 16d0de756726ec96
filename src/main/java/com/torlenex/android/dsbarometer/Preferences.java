/*
 * Shows the settings screen built from the units_preference resource and reacts to three of its
 * entries. Changing the coordinate preference forces the coordinate visibility checkbox on.
 * Toggling background collection either starts the alarm service through a background task, or
 * stops it and cancels its repeating alarm. The delete entry replaces its list with a confirmation
 * dialog that, on YES, removes the whole pressure database.
 */
package com.torlenex.android.dsbarometer;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

public class Preferences extends PreferenceActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Intent returnIntent = new Intent();
	    // Set before anything else so that result code 3 reaches the caller however this screen is
	    // closed, unless it is replaced later.
	    setResult(3, returnIntent);
		
		setContentView(R.layout.options_background);
		addPreferencesFromResource(R.xml.units_preference);

		final Preference coordPref = findPreference("coordinate_pref");
		final CheckBoxPreference coordVisibilityPref = (CheckBoxPreference) findPreference("coordinate_visibility_pref");
		
		
		
		coordPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener(){

			@Override
			public boolean onPreferenceChange(Preference changedPref, Object newValue) {
				// Writes both the stored value and the on-screen checkbox, so the two agree
				// without waiting for a click.
				coordVisibilityPref.getEditor().putBoolean("coordinate_visibility_pref", true).commit();
				coordVisibilityPref.setChecked(true);

				return true;
			}
			
		});
		
		
		final CheckBoxPreference collectionPref = (CheckBoxPreference) findPreference("background_data_pref");
		collectionPref
				.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
					@Override
					public boolean onPreferenceChange(Preference preference,
							Object newValue) {

						// newValue is the checkbox's proposed state, and returning true below lets
						// the preference store it.
						boolean set = (Boolean) newValue;

						if (set == true) {
							// Start service
							ServiceTask st = new ServiceTask();
							st.execute();

						} else { // Stop alarm manager

							// Instruct Android to stop the service "once"
							Context context = getApplicationContext();
							Intent serviceIntent = new Intent();
							serviceIntent
									.setClassName(
											"com.torlenex.android.dsbarometer",
											"com.torlenex.android.dsbarometer.ActivateAlarmService");
							// Stops any running service, then cancels the repeating alarm so that
							// it does not start the service again.
							context.stopService(serviceIntent);

							// Cancel the repeating alarm:
							Alarm alarm = new Alarm(Preferences.this);
							alarm.CancelAlarm(context);

						}

						return true;
					}

					// end method
				});
		
		final ListPreference deleteDatabasePref = (ListPreference)findPreference("delete_database_pref");
		deleteDatabasePref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener(){
			public boolean onPreferenceClick(Preference preference){
				// The preference opens its list dialog before calling this listener, so the dialog
				// is closed here and the confirmation is shown instead.
				deleteDatabasePref.getDialog().dismiss();
			AlertDialog.Builder builder = new AlertDialog.Builder(Preferences.this);
			builder.setTitle("Confirm Purge");
			builder.setMessage("Are you sure you want to delete saved barometric pressure values?");
			builder.setNegativeButton("NO", new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog2, int which){
					dialog2.dismiss();
				}
			});
			
			builder.setPositiveButton("YES", new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog2, int which){
					// Deletes the whole database file; Graph recreates an empty table the next
					// time it is created.
					getApplicationContext().deleteDatabase("pressureDb");
					Toast.makeText(Preferences.this, "Data Deleted", Toast.LENGTH_LONG).show();
				}
			});
			
			builder.show();
			
			
			return true;
		}});
		

	}// end onCreate()

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflates nothing, so the menu has no items.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Consumes every selection without acting on it.
		return true;
	}

	/**
	 * Background class for creating background service.
	 */
	private class ServiceTask extends AsyncTask<Integer, Integer, Integer> {

		@Override
		protected Integer doInBackground(Integer... params) {

			// Instruct Android to start the service "once"
			Intent serviceIntent = new Intent();
			// Starts the service, then at once asks the same component to stop; both intents name
			// it by package and class name.
			serviceIntent.setClassName("com.torlenex.android.dsbarometer",
					"com.torlenex.android.dsbarometer.ActivateAlarmService");
			Intent updateIntent = new Intent();
			updateIntent.setClassName("com.torlenex.android.dsbarometer",
					"com.torlenex.android.dsbarometer.ActivateAlarmService");
			getApplicationContext().startService(serviceIntent);
			getApplicationContext().stopService(updateIntent);

			return 1;
		}

		@Override
		protected void onPostExecute(Integer i) {

		}
	}// end async class
}
