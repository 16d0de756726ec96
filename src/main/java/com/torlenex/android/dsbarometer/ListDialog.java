/*
 * Builds a title-less dialog that lists three other apps, each row showing an icon and a two-line
 * label whose second line is drawn smaller and in blue. The owner constructs it with a Main
 * activity as the context, then calls loadLayoutAndSetList before showing it. Tapping a row opens
 * that app's store page, dismisses the dialog without running its dismiss listener and finishes
 * the Main activity. Text and icon sizes scale with the screen width in pixels, converted to dp
 * where the API expects dp.
 */
package com.torlenex.android.dsbarometer;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

public class ListDialog extends Dialog {

	public Context mContext;
	public ListDialog listDialog;
	public ListView listView;
	public int screenWidth;
	public Main parentActivity;

	/**
	 * The context must be a Main activity, or the cast below throws.
	 */
	public ListDialog(Context context) {
		super(context);
		this.mContext = context;
		listDialog = this;
		DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
		screenWidth = metrics.widthPixels;
		parentActivity = (Main) context;
	}

	/**
	 * Requests the no-title feature first, because a dialog window rejects it once content is set.
	 */
	public void loadLayoutAndSetList(int layoutResource) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(layoutResource);

		listView = (ListView) findViewById(android.R.id.list);

		final String[] apps = { "DS Altimeter\nWith 4-way altitude sourcing",
				"Polaris Navigation\nLand, sea and air GPS",
				"Science Trivia Wheel\nQuiz game" };
		// The adapter binds each string into app_title of the row layout, and getView then
		// restyles the row.
		ListAdapter listAdapter = new ListAdapter(mContext, screenWidth,
				R.layout.dialog_list_row_view, R.id.app_title, apps);
		listView.setAdapter(listAdapter);
		listView.setDivider(null);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				Intent intent;

				switch (position) {
				case 0:
					intent = new Intent(Intent.ACTION_VIEW, Uri
							.parse("https://play.google.com/store/apps/details?id=com.torlenex.android.altimeter"));
					mContext.startActivity(intent);
					// Cleared before dismiss so that any listener set earlier does not run on this
					// dismiss, since the activity is finished next.
					setOnDismissListener(null);
					dismiss();
					parentActivity.finish();

					break;
				case 1:
					intent = new Intent(Intent.ACTION_VIEW, Uri
							.parse("https://play.google.com/store/apps/details?id=com.torlenex.android.polarisnavigation"));
					mContext.startActivity(intent);
					setOnDismissListener(null);
					dismiss();
					parentActivity.finish();
					break;
				case 2:
					intent = new Intent(Intent.ACTION_VIEW, Uri
							.parse("https://play.google.com/store/apps/details?id=com.torlenex.triviawheel"));
					mContext.startActivity(intent);
					setOnDismissListener(null);
					dismiss();
					parentActivity.finish();
					break;
				}

			}
		});

		final TextView titleText = (TextView) findViewById(R.id.dialog_title);
		// Uses 5.9% of the screen width as the text size: 1080 px at 480 dpi gives 63.72 px, or
		// 21.24 dp.
		titleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
				convertPixelsToDp(screenWidth * 0.059f, mContext));

	}

	private static class ListAdapter extends ArrayAdapter<String> {

		String[] appList;
		Context context;
		int screenWidth;

		public ListAdapter(Context context, int screenWidth,
				int resourceId, int textViewResourceId, String[] appList) {
			super(context, resourceId, textViewResourceId, appList);
			this.appList = appList;
			this.context = context;
			this.screenWidth = screenWidth;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// The base adapter inflates or reuses the row and sets the plain string, and the lines
			// below then resize and restyle it.
			View row = super.getView(position, convertView, parent);

			ImageView iconHolder = (ImageView) row.findViewById(R.id.icon);
			TextView appText = (TextView) row.findViewById(R.id.app_title);

			LinearLayout.LayoutParams lparams = (LinearLayout.LayoutParams) iconHolder.getLayoutParams();
			// Square icon at 26% of the screen width, which is 280 px on a 1080 px screen.
			int iconWidth = (int) (screenWidth * .26);
			lparams.height = lparams.width = iconWidth;

			appText.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
					convertPixelsToDp(screenWidth * 0.059f, context));

			if (position != 3) {
				String appName = appList[position];
				SpannableString newString = new SpannableString(appName);
				// The spans run from the newline to the end, so only the subtitle line changes;
				// every entry therefore must contain a newline.
				newString.setSpan(new ForegroundColorSpan(0xff0000ff),
						appName.indexOf("\n"), appName.length(),
						0);
				// In dp, which matches the dip=true flag passed to AbsoluteSizeSpan. For example,
				// 1080 px at 480 dpi gives 49.68 px, which is 16.56 dp and truncates to 16.
				int smallTextSizeInDp = (int) convertPixelsToDp(
						screenWidth * 0.046f, context);
				newString.setSpan(new AbsoluteSizeSpan(smallTextSizeInDp,
						true), appName.indexOf("\n"), appName.length(),
						0);
				appText.setText(newString);

			}

			// The icon order must match the order of the apps array in loadLayoutAndSetList, as
			// must the store links in the click handler.
			switch (position) {
			case 0:
				iconHolder.setImageResource(R.drawable.altimeter_icon_144);
				break;
			case 1:
				iconHolder.setImageResource(R.drawable.polaris_144_icon);
				break;
			case 2:
				iconHolder.setImageResource(R.drawable.trivia_wheel_icon);
				break;

			}

			return row;
		}

	}

	public static float convertPixelsToDp(float px, Context context) {
		Resources resources = context.getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		// Inverse of Graph.convertDpToPixel: 45 px at 480 dpi gives 15 dp.
		float dp = px / (metrics.densityDpi / 160f);
		return dp;
	}

}
