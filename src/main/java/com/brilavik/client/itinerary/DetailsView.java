/*
 * Builds the rows shown on trip-item detail screens and opens map or navigation apps for a
 * coordinate. Subclasses supply createView and assemble a list of rows from these helpers; add and
 * addAll drop null rows, so helpers that return null for empty data can be passed straight in.
 * Most row helpers take a row index that setBgColor uses to pick the background. The activity
 * registers its UpdateUIReceiver in onCreate and unregisters it in onDestroy, so the two must stay
 * paired.
 */
package com.brilavik.client.itinerary;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.brilavik.client.CellFactory;
import com.brilavik.client.CustomLayoutFactory;
import com.brilavik.client.R;
import com.brilavik.client.TableView;
import com.brilavik.client.receiver.UpdateUIReceiver;
import com.brilavik.client.service.syncservice.UpdateUIDelegate;
import com.brilavik.model.client.xml.XMLDate;
import com.brilavik.model.client.xml.itinerary.TripItem;
import com.brilavik.model.client.xml.notification.TransportStatus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import mehdi.sakout.fancybuttons.FancyButton;

import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

public abstract class DetailsView extends TableView implements
		OnRefreshListener, UpdateUIDelegate {

	/**
	 * Key under which the trip item id is passed to a detail screen.
	 */
	public static String IDENTIFIER_ITEMID = "tid";

	/**
	 * Format templates filled with latitude then longitude, both already converted by
	 * toPointedString so the decimal separator is a dot.
	 */
	final String mapURL = "geo:%s,%s";
	final String navigationURL = "google.navigation:q=%s,%s";
	final String navigationURLBB10 = "http://maps.google.com/maps?daddr=%s,%s"; // http://maps.google.com/maps?daddr=20.5666,45.345

	/**
	 * Created with this activity as its delegate; it is registered for local broadcasts only
	 * between onCreate and onDestroy.
	 */
	private final UpdateUIReceiver updateUIReceiver = new UpdateUIReceiver(this);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LocalBroadcastManager.getInstance(this).registerReceiver(updateUIReceiver, new IntentFilter(UpdateUIReceiver.UPDATE_UI_RECEIVER));
	}

	@Override
	protected void onDestroy() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(updateUIReceiver);
		super.onDestroy();
	}

	@Override
	public void onRefreshStarted(View view) {

	}

	@Override
	public void updateSyncServiceFinished(Message msg) {

	}

	/**** HELPERS ****/
	protected View createEmptyRow() {
		// A blank, non-bold header row with no background set, used as a spacer.
		return createHeaderRow("", false, false);
	}

	protected TableRow createHeaderRow(TripItem tripItem, String title,
			int rowIndex) {
		TableRow tr = (TableRow) inflater.inflate(
				R.layout.details_header_row, null);
		TextView label = (TextView) tr.findViewById(R.id.details_header_label);
		label.setText(title);
		label.setTypeface(Typeface.DEFAULT_BOLD);

		// Zero or a negative id means no icon, so the layout's own icon is left as it is.
		int iconID = CellFactory.getIconForTripItem(tripItem);

		if (iconID > 0) {
			ImageView icon = (ImageView) tr
					.findViewById(R.id.details_header_icon);
			icon.setImageResource(iconID);
		}
		tr = (TableRow) setBgColor(tr, rowIndex);
		return tr;
	}

	protected TableRow createHeaderRow(TripItem tripItem, int rowIndex) {
		return createHeaderRow(tripItem, tripItem.getTitle(), rowIndex);
	}

	/**
	 * Header with label
	 */
	protected TableRow createHeaderRow(String txt, boolean b, boolean labelColor) {
		// Unlike the TripItem variants, this header gets no icon and no background from
		// setBgColor.
		TableRow tr = (TableRow) inflater.inflate(
				R.layout.details_header_row, null);
		TextView label = (TextView) tr.findViewById(R.id.details_header_label);

		label.setText(txt);

		if (b)
			label.setTypeface(Typeface.DEFAULT_BOLD);

		return tr;
	}

	protected void addAll(List<View> view, List<View> list) {
		// Null is skipped so callers can pass helper results that return null when there is
		// nothing to show.
		if (view != null)
			list.addAll(view);
	}

	protected void add(View view, List<View> list) {

		if (view != null)
			list.add(view);
	}

	protected TableRow createTableRow(String labelS, String descriptionS) {

		TableRow tr = (TableRow) inflater.inflate(R.layout.details_twoline,
				null);
		TextView label = (TextView) tr.findViewById(R.id.details_item_label);
		label.setText(labelS);
		TextView description = (TextView) tr
				.findViewById(R.id.details_item_description);
		description.setText(descriptionS);
		return tr;
	}

	protected View createIconTextCell(int iconResource, String title,
			String label, View.OnClickListener clickListener, int i) {
		return cellFactory.createIconTextCell(iconResource, title, label,
				clickListener, i);
	}

	protected View createIconTextCell(int iconResource, String label,
			View.OnClickListener clickListener, int i) {
		return createIconTextCell(iconResource, null, label, clickListener, i);
	}

	/**
	 * Returns null when both labels are null or empty; returns a single two-line row when only one
	 * side has text, and a side-by-side tuple only when both do. For example, leftlabel "12A" and
	 * rightlabel "" yields createTwoLine(lefttitle, "12A", i).
	 */
	protected View createTwoLineTuple(int lefttitle, String leftlabel,
			int righttitle, String rightlabel, int i) {

		View view = null;

		if ((leftlabel != null && leftlabel.length() != 0)
				|| (rightlabel != null && rightlabel.length() != 0)) {
			// at least one side not empty
			if (leftlabel != null && leftlabel.length() != 0) {
				if (rightlabel != null && rightlabel.length() != 0) {
					// both not empty so we create 2 line tuples
					TableRow tr = (TableRow) inflater.inflate(
							R.layout.details_twoline_tuple, null);
					TextView leftbottom = (TextView) tr
							.findViewById(R.id.leftbottom);
					TextView lefttop = (TextView) tr.findViewById(R.id.lefttop);

					TextView rightbottom = (TextView) tr
							.findViewById(R.id.rightbottom);
					TextView righttop = (TextView) tr
							.findViewById(R.id.righttop);

					lefttop.setText(getString(lefttitle));
					righttop.setText(getString(righttitle));

					leftbottom.setText(leftlabel);
					rightbottom.setText(rightlabel);

					CustomLayoutFactory.setTypefaces(tr, getContext());

					tr = (TableRow) setBgColor(tr, i);

					view = tr;
				} else {
					// only left side not empty

					view = createTwoLine(lefttitle, leftlabel, i);
				}
			} else {
				// Only the right side has text here, because the outer check guarantees at least
				// one side is non-empty.
				view = createTwoLine(righttitle, rightlabel, i);
			}
		}

		return view;
	}

	protected boolean checkString(String s) {
		// True only for a non-null string with some non-whitespace content; "  " gives false.
		return (s != null && !s.trim().equals("")) ? true : false;
	}

	protected View createWorldFromToCell(boolean inTime, String fromIata,
			String fromText, String toIata, String toText, int i) {

		TableRow tr = (TableRow) inflater.inflate(
				R.layout.details_world_from_to, null);

		TextView lefttop = (TextView) tr.findViewById(R.id.shorttop);
		TextView leftbottom = (TextView) tr.findViewById(R.id.shortbottom);

		TextView righttop = (TextView) tr.findViewById(R.id.detailtop);
		TextView rightbottom = (TextView) tr.findViewById(R.id.detailbottom);

		// A null value hides its view with GONE so it takes no space; an empty string still keeps
		// the view visible.
		if (fromIata != null)
			lefttop.setText(fromIata);
		else
			lefttop.setVisibility(View.GONE);

		if (fromText != null)
			righttop.setText(fromText);
		else
			righttop.setVisibility(View.GONE);

		if (toIata != null)
			leftbottom.setText(toIata);
		else
			leftbottom.setVisibility(View.GONE);

		if (toText != null)
			rightbottom.setText(toText);
		else
			rightbottom.setVisibility(View.GONE);

		CustomLayoutFactory.setTypefaces(tr, getContext());

		tr = (TableRow) setBgColor(tr, i);

		return tr;
	}

	/**
	 * 
	 * @param status
	 * @param i
	 *            startindex
	 * @return the status rows
	 */
	protected List<View> createStatusCell(TransportStatus status, int i,
			XMLDate to) {
		// Each added row takes the current index i and then i is incremented, so the rows get
		// consecutive indexes starting at the passed i, in this order: delay, desk, terminal, gate
		// or platform, state.
		List<View> views = new ArrayList<View>();
		String s;
		// The delay is shown as the time taken from to.getMillis(true) plus the delay, formatted
		// as HH:mm in UTC. For a 15-minute delay, max is 900000 ms and the label reads "HH:mm (+15
		// min)"; a negative delay gets no plus sign, so -5 shows "(-5 min)".
		if(status.getDelayMin() != 0) {
			long max = 60*status.getDelayMin()*1000;
			long time = to.getMillis(true);
			time += max;
			
			SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.getDefault());
			sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
			String val = sdf.format(new Date(time));
			
			String h = val;
			h = h + " ("+(max >0 ? "+" : "")+status.getDelayMin()+" min)";
			i++;
			// The delay row is always drawn red.
			views.add(createStatusOneLineCell(h, i - 1, true));
		}
		
		if (status.getDesk() != null && status.getDesk().length() > 0) {
			s = getString(R.string.desk) + ": " + status.getDesk();
			i++;
			views.add(createStatusOneLineCell(s, i - 1, false));
		}
		if (status.getTerminal() != null && status.getTerminal().length() > 0) {
			s = getString(R.string.terminal) + ": " + status.getTerminal();
			i++;
			views.add(createStatusOneLineCell(s, i - 1, false));
		}
		if (status.getGate() != null && status.getGate().length() > 0) {
			// The same gate value is labelled as a gate for flights and as a platform for all
			// other transport.
			if (status.isFlight()) {
				s = getString(R.string.gate) + ": " + status.getGate();
				i++;
				views.add(createStatusOneLineCell(s, i - 1, false));
			} else {
				s = getString(R.string.platform) + ": " + status.getGate();
				i++;
				views.add(createStatusOneLineCell(s, i - 1, false));
			}
		}
		// The placeholders "-" and "GATE_INFO" are matched case-sensitively and produce no row.
		if (status.getState() != null && status.getState().length() > 0 && !status.getState().equals("-") && !status.getState().equals("GATE_INFO")) {
			boolean red = false;
			// Both spellings of cancelled are matched ignoring case; every other state is drawn
			// green.
			if(status.getState().equalsIgnoreCase("CANCELLED") || status.getState().equalsIgnoreCase("CANCELED")) {
				red = true;
			} 
			s = getString(R.string.state_text) + ": " + status.getState();
			i++;
			views.add(createStatusOneLineCell(s, i - 1, red));
		}
		return views;
	}

	/**
	 * Builds a non-bold one-line cell and then recolors and bolds its label, red when the flag is
	 * set and green otherwise.
	 */
	protected View createStatusOneLineCell(String label, int i, boolean red) {
		View v = createOneLineCell(label, i, false);
		TextView t = (TextView) v.findViewById(R.id.label);
		if(red) {
			 t.setTextColor(getResources().getColor(R.color.signal_red));
		} else {
			t.setTextColor(getResources().getColor(R.color.signal_green));
		}
		t.setTypeface(Typeface.DEFAULT_BOLD);
		return v;
	}

	protected View createFromToRow(String fCorner, String fLabel,
			String tCorner, String tLabel, int i) {
		return cellFactory.createFromToRow(fCorner, fLabel, tCorner, tLabel, i);

	}

	protected void navigate(double _lat, double _lon) {

		String lat = toPointedString(_lat);
		String lon = toPointedString(_lon);

		String navURL = String.format(navigationURL, lat, lon);

		try {
			// On a system reporting os.name "qnx", the web directions link replaces the
			// google.navigation URI; if reading the property throws, the error is logged and the
			// default URI is kept.
			String s = System.getProperty("os.name");

			// BB10 (QNX) gets a Google Maps web link instead
			if (s != null && s.equalsIgnoreCase("qnx")) {
				navURL = String.format(navigationURLBB10, lat, lon);
			}
		} catch (Exception e) {
			Log.e("", "", e);
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// The flag lets the viewer activity start in a new task.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setData(Uri.parse(navURL));
		getContext().startActivity(intent);

	}

	protected void createNavigationAlert(double _lat, double _lon,
			Activity activity) {

		final String titleMap = getString(R.string.map);
		final String titleNavigation = getString(R.string.navigation);

		final String lat = toPointedString(_lat);
		final String lon = toPointedString(_lon);

		final String titleCancel = getString(R.string.cmd_abort);

		final CharSequence[] buttonTitles = { titleMap, titleNavigation };
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setNegativeButton(titleCancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
		builder.setItems(buttonTitles, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {

				String key = (String) buttonTitles[item];
				String navURL = null;

				// The tapped item is matched back to its title; a title matching neither choice
				// ends the click without starting anything.
				if (key.equalsIgnoreCase(titleMap)) {
					navURL = String.format(mapURL, lat, lon);

				} else if (key.equalsIgnoreCase(titleNavigation)) {
					navURL = String.format(navigationURL, lat, lon);
					try {
						String s = System.getProperty("os.name");

						// BB10 (QNX) gets a Google Maps web link instead
						if (s != null && s.equalsIgnoreCase("qnx")) {
							navURL = String.format(navigationURLBB10, lat, lon);
						}
					} catch (Exception e) {
						Log.e("", "", e);
					}
				} else {
					return;
				}

				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setData(Uri.parse(navURL));
				getContext().startActivity(intent);
			}
		});
		AlertDialog alert = builder.create();
		alert.show();

	}

	private String toPointedString(double doubleValue) {
		// %f uses the default locale and six decimals, so 48.1 becomes "48,100000" in a
		// comma-decimal locale; replacing the comma gives "48.100000" for the URI.
		return String.format("%f", doubleValue).replace(",", ".");
	}

	protected TableRow createIconCell(int icon) {

		return cellFactory.createIconCell(icon);
	}

	protected FancyButton createCmdButton(int iconResource,
			View.OnClickListener clickListener, int size) {

		// The square size is kept only until createActionButtons replaces the layout parameters.
		FancyButton btn = new FancyButton(this);

		btn.setFocusBackgroundColor(getResources().getColor(
				R.color.bgcellselected));

		btn.setIconResource(iconResource);
		btn.setBackgroundColor(Color.TRANSPARENT);
		btn.setLayoutParams(new ViewGroup.LayoutParams(size, size));
		btn.setOnClickListener(clickListener);

		return btn;
	}

	protected View createActionButtons(LinearLayout container,
			List<FancyButton> btns) {

		container.setOrientation(LinearLayout.HORIZONTAL);
		// Each button gets an equal share of the row width; four buttons get a weight of 0.25
		// each, with WRAP_CONTENT replacing any earlier size.
		float weight = 1.0f / btns.size();

		for (FancyButton b : btns) {
			b.setLayoutParams(new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, weight));
			container.addView(b);
		}

		return container;
	}

	/**
	 * Render a View into a bitmap
	 */
	protected Bitmap createDrawableFromView(Activity context, View view) {
		// The view is measured and laid out against the screen's pixel size, and the bitmap takes
		// the measured width and height, so the view needs no parent before it is drawn into the
		// ARGB_8888 bitmap.
		DisplayMetrics displayMetrics = new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay()
				.getMetrics(displayMetrics);
		view.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		view.measure(displayMetrics.widthPixels, displayMetrics.heightPixels);
		view.layout(0, 0, displayMetrics.widthPixels,
				displayMetrics.heightPixels);
		view.buildDrawingCache();
		Bitmap bitmap = Bitmap.createBitmap(view.getMeasuredWidth(),
				view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);

		Canvas canvas = new Canvas(bitmap);
		view.draw(canvas);

		return bitmap;
	}

	@Override
	protected abstract void createView();

}
