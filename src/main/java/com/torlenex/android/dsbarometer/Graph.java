/*
 * Loads every stored barometric pressure reading from the local SQLite table into two parallel
 * arrays, then draws the most recent readings as a dated line chart. onCreate fills the arrays
 * once, and reconfigurePlot copies the last N entries, recomputes the pressure bounds, reads the
 * colour preference and restyles the plot. The radio buttons and onResume both call
 * reconfigurePlot with the chosen window capped at the row count, so the slice never starts before
 * index 0. The hours field keeps the last choice, so a resume redraws the same window and picks up
 * any colour preference changed on the Preferences screen.
 */
package com.torlenex.android.dsbarometer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Paint;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.widget.RadioGroup;

import com.androidplot.xy.LineAndPointFormatter;
import com.androidplot.xy.PointLabelFormatter;
import com.androidplot.xy.SimpleXYSeries;
import com.androidplot.xy.XYGraphWidget;
import com.androidplot.xy.XYPlot;
import com.androidplot.xy.XYSeries;
import com.androidplot.xy.XYStepMode;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Random;

public class Graph extends Activity {

	private XYPlot plot;
	/**
	 * Pressure values and their dates, matched by index and kept in cursor order; onCreate sizes
	 * both to the row count.
	 */
	private Number[] series1Numbers;
	private Number[] dates;
	/**
	 * Running bounds whose starting values lose to any real reading; reconfigurePlot resets them
	 * before scanning its slice.
	 */
	private int minPressure = 99999;
	private int maxPressure = 0;
	/**
	 * Date of the last row read in onCreate, used to push the domain's right edge past the final
	 * reading.
	 */
	private long maxDate = 0;
	/**
	 * Stays -1 until onCreate stores the row count.
	 */
	private int recordCount = -1;
	private String graph_color_pref = "grey-orange";
	private int hours = 18;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Must come before setContentView, because the platform rejects window features requested
		// after the content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.graph_layout);
		plot = (XYPlot) findViewById(R.id.mySimpleXYPlot);

		series1Numbers = null;
		dates = null;

		SQLiteDatabase pressureDb = this.openOrCreateDatabase("pressureDb",
				MODE_PRIVATE, null);
		pressureDb
				.execSQL("CREATE TABLE IF NOT EXISTS BAROMETERIC_PRESSURE(DATE INTEGER, PRESSURE_VALUE INTEGER)");
		// With no ORDER BY, the arrays follow the order SQLite returns rows in, and the chart's
		// slice takes the last entries of that order.
		Cursor c = pressureDb.rawQuery("SELECT * FROM BAROMETERIC_PRESSURE",
				null);
		recordCount = c.getCount();
		series1Numbers = new Number[recordCount];
		dates = new Number[recordCount];
		long aDate;
		int aPressure;
		int index = 0;

		// An empty table leaves both arrays at length zero and skips the loop.
		if (c.moveToFirst()) {
			do {
				aDate = c.getLong(c.getColumnIndex("DATE"));
				aPressure = c.getInt(c.getColumnIndex("PRESSURE_VALUE"));
				series1Numbers[index] = aPressure;
				if (aPressure >= maxPressure) {
					maxPressure = aPressure;
				}
				if (aPressure <= minPressure) {
					minPressure = aPressure;
				}
				// Overwritten on each row, so it ends as the date of the last row read.
				dates[index] = maxDate = aDate;
				index++;
			} while (c.moveToNext());
		}

		c.close();
		pressureDb.close();
		RadioGroup radioGroup = (RadioGroup) findViewById(R.id.radio_group);
		radioGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup rg, int checkedId) {

						switch (checkedId) {
						// Each case caps the window at the row count: with 10 rows and 24 hours
						// chosen, reconfigurePlot receives 10.
						case R.id._18hrs:
							hours = 18;
							reconfigurePlot(recordCount < hours ? recordCount
									: hours);
							break;
						case R.id._24hrs:
							hours = 24;
							reconfigurePlot(recordCount < hours ? recordCount
									: hours);
							break;
						case R.id._36hrs:
							hours = 36;
							reconfigurePlot(recordCount < hours ? recordCount
									: hours);
							break;
						case R.id._48hrs:
							hours = 48;
							reconfigurePlot(recordCount < hours ? recordCount
									: hours);
							break;
						case R.id._72hrs:
							hours = 72;
							reconfigurePlot(recordCount < hours ? recordCount
									: hours);
							break;
						default:
							break;
						}

					}
				});

	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs after onCreate, so this draws the first chart, and again on return from
		// Preferences, so a changed colour preference takes effect.
		reconfigurePlot(recordCount < hours ? recordCount : hours);
	}

	public static float convertDpToPixel(float dp, Context context) {
		Resources resources = context.getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		// Scales by density relative to 160 dpi; 15 dp at 480 dpi gives 45 px.
		float px = dp * (metrics.densityDpi / 160f);
		return px;
	}

	public int getRandomBetweenXandY(int x, int y) {
		Random random = new Random();
		return x + (random.nextInt(y - (x - 1)));
	}

	/**
	 * The parameter shadows the field and must not exceed the row count, since the slice starts at
	 * length minus hours.
	 */
	public void reconfigurePlot(int hours) {
		plot.clear();
		Number[] datesAdjusted = new Number[hours];
		Number[] series1NumbersAdjusted = new Number[hours];
		// initialize dateAdjusted:
		for (int iii = 0; iii < hours; iii++) {
			// Takes the newest entries: with 30 rows and hours 24 this copies indices 6 to 29.
			datesAdjusted[iii] = dates[dates.length - hours + iii];
		}

		// initialize the data points for "series1Numbers"
		maxPressure = 0;
		minPressure = 99999;
		Integer value;
		for (int jjj = 0; jjj < hours; jjj++) {
			series1NumbersAdjusted[jjj] = series1Numbers[dates.length - hours
					+ jjj];
			// The cast holds because onCreate stores autoboxed ints.
			value = (Integer) series1NumbersAdjusted[jjj];
			if (value <= minPressure) {
				minPressure = value;
			}
			if (value >= maxPressure) {
				maxPressure = value;
			}
		}
		// With no rows the loop replaces neither, which would give a negative range step.
		if (hours == 0) {
			minPressure = maxPressure;
		}

		XYSeries series1 = new SimpleXYSeries(Arrays.asList(datesAdjusted),
				Arrays.asList(series1NumbersAdjusted), "Pressure");
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());
		// Read on every redraw, so a preference changed elsewhere applies on the next call.
		graph_color_pref = prefs.getString("graph_color_pref", "grey-orange");

		LineAndPointFormatter series1Format = new LineAndPointFormatter();
		PointLabelFormatter pointLabelFormatter = new PointLabelFormatter();
		pointLabelFormatter.hOffset = convertDpToPixel(15, this);
		series1Format.setPointLabelFormatter(pointLabelFormatter);

		// Configure Graph colors
		if (graph_color_pref.equals("grey-orange")) {
			series1Format.configure(getApplicationContext(),
					R.xml.line_point_formatter_with_plf1);
			XYGraphWidget gw = plot.getGraphWidget();

			gw.getGridBackgroundPaint().setColor(0xff8c8c8c);

			gw.getBackgroundPaint().setColor(0xff444444);
			plot.getBackgroundPaint().setColor(0xff444444);
		} else if (graph_color_pref.equals("black-green")) {
			series1Format.configure(getApplicationContext(),
					R.xml.line_point_formatter_with_plf3);
			Paint bgpaint = new Paint(0xff000000);
			XYGraphWidget gw = plot.getGraphWidget();
			gw.setBackgroundPaint(bgpaint);

			gw.getGridBackgroundPaint()
					.setColor(0xff000000);
			plot.getBackgroundPaint().setColor(0xff000000);
		}

		// Configure line and point thickness
		if (hours > 18 && graph_color_pref.equals("grey-orange")) {
			series1Format.configure(getApplicationContext(),
					R.xml.line_point_formatter_with_plf2);
		} else if (hours > 18 && graph_color_pref.equals("black-green")) {

			series1Format.configure(getApplicationContext(),
					R.xml.line_point_formatter_with_plf4);
		}

		plot.addSeries(series1, series1Format);

		plot.setTicksPerRangeLabel(2);

		// The subdivision count is the data span plus 4; a min of 1010 and a max of 1015 give 9.
		plot.setRangeStep(XYStepMode.SUBDIVIDE, maxPressure + 4 - minPressure);

		plot.setDomainStep(XYStepMode.SUBDIVIDE, 18);
		// Keeps at least two units above the highest reading and one below the lowest, which here
		// gives 1017 and 1009.
		plot.setRangeTopMin(maxPressure + 2);
		plot.setRangeBottomMax(minPressure - 1);
		// Dates are epoch milliseconds, which is how the SimpleDateFormat domain format reads
		// them, so this adds 1,200,000 ms, or twenty minutes of space after the last reading.
		plot.setDomainRightMin(maxDate + (60000 * 20));
		plot.getGraphWidget().setDomainLabelOrientation(-35);
		plot.getLegendWidget().setVisible(false);
		plot.setRangeValueFormat(new DecimalFormat("0"));
		SimpleDateFormat domainFormat = new SimpleDateFormat("MM-dd HH:mm");
		plot.setDomainValueFormat(domainFormat);
		plot.getGraphWidget().setPaddingLeft(convertDpToPixel(8, this));
		plot.getGraphWidget().setPaddingBottom(convertDpToPixel(10, this));
		plot.invalidate();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.graph, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Every menu item opens Preferences; the item is not inspected.
		Intent settingsIntent = new Intent(this, Preferences.class);
		startActivity(settingsIntent);
		return true;
	}
}
