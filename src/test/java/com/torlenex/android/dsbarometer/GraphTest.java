/*
 * Checks Graph against readings written straight into the pressureDb table that Alarm fills. It
 * covers how many of the newest readings each window radio button shows, the line width and color,
 * and the range settings when nothing is stored. The static helpers store, series, format and plot
 * are also used by CollectionTest and PreferencesTest.
 */
package com.torlenex.android.dsbarometer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;
import android.widget.RadioButton;
import com.androidplot.xy.LineAndPointFormatter;
import com.androidplot.xy.LineAndPointRenderer;
import com.androidplot.xy.XYPlot;
import com.androidplot.xy.XYSeries;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class GraphTest {

	/** Stores one reading an hour, the first at hour 0. */
	static void store(int count) {
		SQLiteDatabase db = RuntimeEnvironment.getApplication().openOrCreateDatabase("pressureDb", 0, null);
		db.execSQL("CREATE TABLE IF NOT EXISTS BAROMETERIC_PRESSURE(DATE INTEGER, PRESSURE_VALUE INTEGER)");
		for (int i = 0; i < count; i++) {
			// Dates are i hours after the epoch in milliseconds and values cycle from 1000 to
			// 1006, so a count of 30 gives hours 0 to 29.
			db.execSQL("INSERT INTO BAROMETERIC_PRESSURE VALUES(?, ?)", new Object[] { i * 3600000L, 1000 + i % 7 });
		}
		db.close();
	}

	static XYSeries series(Graph graph) {
		// Takes the first series in the plot's set as the plotted readings.
		return plot(graph).getSeriesSet().iterator().next();
	}

	static LineAndPointFormatter format(Graph graph) {
		return (LineAndPointFormatter) plot(graph).getFormatter(series(graph), LineAndPointRenderer.class);
	}

	static XYPlot plot(Graph graph) {
		return (XYPlot) graph.findViewById(R.id.mySimpleXYPlot);
	}

	@Test
	public void plotsNewestReadingsOfChosenWindowCappedAtStoredCount() {
		store(30);
		Graph graph = Robolectric.setupActivity(Graph.class);
		// With 30 readings stored, the default window is expected to show the newest 18, hours 12
		// to 29, so the first X is 12 * 3600000.
		assertEquals(18, series(graph).size());
		// The expected value is a boxed Long, so X values must be Long objects to compare equal.
		assertEquals(12 * 3600000L, series(graph).getX(0));
		float wide = format(graph).getLinePaint().getStrokeWidth();
		((RadioButton) graph.findViewById(R.id._24hrs)).setChecked(true);
		assertEquals(24, series(graph).size());
		assertTrue(format(graph).getLinePaint().getStrokeWidth() < wide);
		((RadioButton) graph.findViewById(R.id._72hrs)).setChecked(true);
		// The widest window asks for more readings than are stored, so the count caps at 30 and
		// the series starts from hour 0.
		assertEquals(30, series(graph).size());
		assertEquals(0L, series(graph).getX(0));
	}

	@Test
	public void emptyTableGivesPositiveRangeStepAndOrderedBounds() {
		// Nothing is stored in this test, so Graph builds its plot from an empty table.
		XYPlot plot = plot(Robolectric.setupActivity(Graph.class));
		assertTrue(plot.getRangeStepValue() > 0);
		assertTrue(plot.getRangeBottomMax().intValue() < plot.getRangeTopMin().intValue());
	}

	@Test
	public void menuOpensPreferencesAndChosenColorsShowOnReturn() {
		store(5);
		ActivityController<Graph> controller = Robolectric.buildActivity(Graph.class).setup();
		Graph graph = controller.get();
		assertEquals(0xffff8800, format(graph).getLinePaint().getColor());
		shadowOf(graph).clickMenuItem(R.id.action_settings);
		assertEquals(Preferences.class.getName(), shadowOf(graph).getNextStartedActivity().getComponent().getClassName());
		// The choice is written directly, not through the Preferences screen, which the test only
		// checks was started.
		PreferenceManager.getDefaultSharedPreferences(graph).edit().putString("graph_color_pref", "black-green").commit();
		// The activity is not recreated, so the assertion needs Graph to apply the stored choice
		// when it resumes.
		controller.pause().resume();
		assertEquals(0xff00ff00, format(graph).getLinePaint().getColor());
	}
}
