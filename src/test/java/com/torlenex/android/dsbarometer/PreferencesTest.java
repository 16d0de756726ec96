/*
 * Tests the Preferences screen by tapping rows of its list by position: row 1 opens the coordinate
 * format choice and row 5 the purge confirmation. click is shared with CollectionTest, which uses
 * row 4 to switch collection on and off.
 */
package com.torlenex.android.dsbarometer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceManager;
import android.widget.ListView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PreferencesTest {

	/** Taps the row at this position, as a person would. */
	static void click(Preferences preferences, int position) {
		ListView list = preferences.getListView();
		// The row view comes from the adapter, so the click passes a real view, and idling then
		// runs whatever the click posted.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void choosingCoordinateFormatTurnsVisibilityOn() {
		Preferences preferences = Robolectric.setupActivity(Preferences.class);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(preferences);
		CheckBoxPreference visibility = (CheckBoxPreference) preferences.findPreference("coordinate_visibility_pref");
		// Visibility starts off so the test can see that choosing a format switches it on, both in
		// storage and in the checkbox.
		visibility.setChecked(false);
		click(preferences, 1);
		AlertDialog formats = ShadowAlertDialog.getLatestAlertDialog();
		// Choosing the third entry is expected to store its value "2".
		formats.getListView().performItemClick(null, 2, 2);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("2", prefs.getString("coordinate_pref", null));
		assertTrue(prefs.getBoolean("coordinate_visibility_pref", false));
		assertTrue(visibility.isChecked());
	}

	@Test
	public void purgeAsksAndDeletesReadingsOnlyOnYes() {
		// Storing readings creates the pressureDb file, so databaseList starts with one entry.
		GraphTest.store(3);
		Preferences preferences = Robolectric.setupActivity(Preferences.class);
		click(preferences, 5);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Confirm Purge", shadowOf(confirm).getTitle());
		confirm.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Answering No leaves the database in place.
		assertEquals(1, preferences.databaseList().length);
		click(preferences, 5);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Answering Yes removes the whole database file, not only its rows, and shows a toast.
		assertEquals(0, preferences.databaseList().length);
		assertEquals("Data Deleted", ShadowToast.getTextOfLatestToast());
	}
}
