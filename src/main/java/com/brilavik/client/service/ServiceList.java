/*
 * Builds the services screen. createLayout turns permission checks and stored company data into an
 * ordered list of service cells. getHelp assembles matching help text from largely the same
 * checks, one paragraph per service, joined by newlines. createView fills the fragment's table
 * with those cells, and the nested listener classes handle the booking, taxi and feedback rows.
 * onResume stores the fragment manager in a static field that the feedback listener reads, so a
 * feedback click relies on onResume having run first.
 */
package com.brilavik.client.service;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.brilavik.client.CellFactory;
import com.brilavik.client.Controller;
import com.brilavik.client.CustomLayoutFactory;
import com.brilavik.client.DialogFactory;
import com.brilavik.client.MyFragment;
import com.brilavik.client.R;
import com.brilavik.client.booking.BookingController;
import com.brilavik.client.booking.BookingEngine;
import com.brilavik.client.controller.HelpController;
import com.brilavik.client.controller.MyTaxiController;
import com.brilavik.client.controller.SiteController;
import com.brilavik.client.controller.permissions.PermissionController;
import com.brilavik.client.db.CompanyDataDBController;
import com.brilavik.client.dialogs.RatingDialogFragment;
import com.brilavik.client.service.booking.BookingFormActivity;
import com.brilavik.client.utils.android.AlertUtils;
import com.brilavik.model.client.xml.companydata.CompanyData;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class ServiceList extends MyFragment {

	@Override
	public void onResume() {
		super.onResume();
		// Static because OpenFeedBackListener is a static nested class with no fragment reference;
		// it reads this value when it shows the rating dialog.
		fragmentManager = getFragmentManager();
	}

	@Override
	public int getTitle() {
		return R.string.lbl_services;
	}

	// help
	private static final String kHelpHeader = "ServiceListHeader";
	/**
	 * Keys passed to HelpController.getHelpText, one per service row; kSettingsMyaccount is not
	 * read anywhere in this class.
	 */
	private static final String kHelpFlightPlan = "ServiceListFlight";
	private static final String kHelpTrainPlan = "ServiceListTrain";
	private static final String kHelpFlightTrainPlan = "ServiceListFlightTrain";
	private static final String kHelpCurrency = "ServiceListCurrency";
	private static final String kHelpWeather = "ServiceListWeather";
	private static final String kHelpContact = "ServiceListContact";
	private static final String kHelpCheckin = "ServiceListCheckin";
	private static final String kHelpEmergency = "ServiceListEmergency";
	private static final String kHelpBooking = "ServiceListBookingCarHotel";
	private static final String kHelpTaxi = "ServiceListTaxi";
	private static final String kSettingsMyaccount = "SettingsListMyAccount";
	private static final String kHelpSites = "ServiceListSites";

	/**
	 * Shared static text: each getHelp call rebuilds it from scratch, and createView shortens it
	 * by one separator length after laying out the rows.
	 */
	private static String helpText = null;

	@Override
	public String getHelp(Context cxt) {
		PermissionController pc = PermissionController.getInstance(cxt);
		HelpController hc = HelpController.getInstance(cxt);
		helpText = hc.getHelpText(kHelpHeader, cxt.getString(R.string.app_name)) + SEPARATOR;
		final boolean isFlightPlan = pc.isAllowed("flight_plan", cxt);
		final boolean isRailPlan = pc.isAllowed("rail_plan", cxt);
		// At most one plan paragraph is added. When both plans are allowed, the combined help text
		// is a format string that is filled with the combined flight and rail label.
		if (isFlightPlan && isRailPlan) {
			String sp = cxt.getString(R.string.em_flight_rail_plan);
			String tt = hc.getHelpText(kHelpFlightTrainPlan);
			helpText += String.format(tt, sp) + SEPARATOR;
		} else if (isFlightPlan) {
			helpText += hc.getHelpText(kHelpFlightPlan) + SEPARATOR;

		} else if (isRailPlan) {
			helpText += hc.getHelpText(kHelpTrainPlan) + SEPARATOR;
		}
		if (pc.isAllowed("currency", cxt)) {
			helpText += hc.getHelpText(kHelpCurrency) + SEPARATOR;
		}
		if (pc.isAllowed("weather", cxt)) {
			helpText += hc.getHelpText(kHelpWeather) + SEPARATOR;
		}
		if (pc.isAllowed("traveloffice", cxt)) {
			helpText += hc.getHelpText(kHelpContact) + SEPARATOR;
		}
		if (pc.isAllowed("checkin", cxt)) {
			helpText += hc.getHelpText(kHelpCheckin) + SEPARATOR;
		}
		if (pc.isAllowed("emergency", cxt)) {
			helpText += hc.getHelpText(kHelpEmergency) + SEPARATOR;
		}
		if (BookingController.isBookingAllowed(cxt)) {
			helpText += hc.getHelpText(kHelpBooking) + SEPARATOR;
		}
		if (pc.isAllowed("mytaxi", cxt)) {
			helpText += hc.getHelpText(kHelpTaxi) + SEPARATOR;
		}
		SiteController.SiteSelectionContent sc = SiteController.getSiteSelectionContent(cxt);
		if (pc.isAllowed("sites", cxt)) {
			// The sites paragraph needs the permission and also at least one entry in the site
			// selection content, which is the same condition that adds the sites row.
			if (sc != null && sc.content != null && sc.content.size() > 0) {
				helpText += hc.getHelpText(kHelpSites, cxt.getString(R.string.company_name)) + SEPARATOR;
			}
		}
		// remove last separator;
		helpText = helpText.substring(0, helpText.length() - SEPARATOR.length());
		return helpText;
	}

	private static final String SEPARATOR = "\n";

	static FragmentManager fragmentManager;

	@Override
	protected void createView(boolean refreshContent) {
		// Skips the work while the fragment is detached, when getActivity would return null.
		if (isAdded()) {
			// Clearing first keeps a refresh from stacking a second copy of every row.
			table.removeAllViews();
			List<View> lv = createLayout(getActivity());
			for (View v : lv) {
				table.addView(v);
			}
			helpText = helpText.substring(0, helpText.length() - SEPARATOR.length());
			CustomLayoutFactory.setTypefaces(table, getActivity());
		}
	}

	/**
	 * Each cell receives list.size() at the moment it is created, so the positions run 0, 1, 2 in
	 * the order cells are added. Cells given -1 as their last argument get their click listener
	 * attached here. After the permission-gated rows come the FAQ/manual row, the "more" row and
	 * the my-account row, and the last two are always added.
	 */
	public static List<View> createLayout(Activity activity) {
		Controller controller = Controller.getInstance(activity);
		PermissionController pc = PermissionController.getInstance(activity);
		CellFactory cellFactory = new CellFactory(activity);
		List<View> list = new ArrayList<View>();
		final boolean isFlightPlan = pc.isAllowed("flight_plan", activity);
		final boolean isRailPlan = pc.isAllowed("rail_plan", activity);
		// Only one plan row is added: the combined label when both plans are allowed, otherwise
		// the single allowed plan.
		if (isFlightPlan && isRailPlan) {
			list.add(cellFactory.createServiceCell(R.string.em_flight_rail_plan, R.drawable.ser_flight_schedule,
					list.size(), 7));
		} else if (isFlightPlan) {
			list.add(cellFactory.createServiceCell(R.string.em_flight_plan, R.drawable.ser_flight_schedule, list.size(),
					7));
		} else if (isRailPlan) {
			list.add(cellFactory.createServiceCell(R.string.em_rail_plan, R.drawable.ser_flight_schedule, list.size(),
					7));
		}
		if (pc.isAllowed("currency", activity)) {
			list.add(cellFactory.createServiceCell(R.string.currencyconverter, R.drawable.ser_currencyconverter,
					list.size(), 6));
		}

		List<CompanyData> cData;
		// Any failure while reading company data falls back to an empty list, which hides the
		// travel office row instead of aborting the whole layout.
		try {
			cData = CompanyDataDBController.getAll(activity);
		} catch (Exception e) {
			cData = new ArrayList<CompanyData>();
			Log.d("ServiceList", "couldn't get C Data");
		}
		if (pc.isAllowed("weather", activity)) {
			list.add(cellFactory.createServiceCell(R.string.lbl_weather, R.drawable.w_partly_sunny, list.size(),
					15));
		}
		// The travel office row needs both the permission and at least one stored company record.
		if (pc.isAllowed("traveloffice", activity) && cData.size() > 0) {
			list.add(cellFactory.createServiceCell(R.string.em_companies, R.drawable.ser_business_travel, list.size(),
					23));
		}

		if (pc.isAllowed("checkin", activity)) {
			list.add(cellFactory.createServiceCell(R.string.lbl_checkinlinks, R.drawable.ser_checkin_links,
					list.size(), 25));
		}
		if (pc.isAllowed("emergency", activity)) {
			list.add(cellFactory.createServiceCell(R.string.emergency, R.drawable.ser_notfall, list.size(),
					33));
		}
		if (BookingController.isBookingAllowed(activity)) {	
			View v = cellFactory.createServiceCell(R.string.booking, R.drawable.ser_booking,
					list.size(), -1);
			v.setOnClickListener(new OpenBookingController(activity));
			list.add(v);
		}
		if (pc.isAllowed("mytaxi", activity)) {
			View v = cellFactory.createServiceCell(R.string.mytaxi, R.drawable.ser_taxi,
					list.size(), -1);
			v.setOnClickListener(new OpenMyTaxiListener(activity));
			list.add(v);
		}
		if (pc.isAllowed("feedback", activity)) {
			View v = cellFactory.createServiceCell(R.string.feedback, R.drawable.ser_bewertung,
					list.size(), -1);
			v.setOnClickListener(new OpenFeedBackListener(activity));
			list.add(v);
		}
		SiteController.SiteSelectionContent sc = SiteController.getSiteSelectionContent(activity);
		// sc and its content are null-checked before size() is called, so a missing site selection
		// just leaves this row out.
		if (pc.isAllowed("sites", activity) && sc != null && sc.content != null
				&& sc.content.size() > 0) {
			list.add(cellFactory.createServiceCell(R.string.sites, R.drawable.ser_sites,
					list.size(), 34));
		}

		// Both helpers append to the list passed in and return it. base is the size before the
		// append, so the new cell's position equals its index.
		list = createFaqManualCell(activity, controller, list.size(), cellFactory, list);
		list = createTermsPrivacyImprintCells(activity, controller, list.size(), cellFactory, list);
		list.add(cellFactory.createServiceCell(R.string.service_my_account, -1, list.size(),
				11));

		return list;
	}

	private static List<View> createTermsPrivacyImprintCells(final Activity activity, Controller controller,
			int base, CellFactory cellFactory, List<View> list) {
		// The row is labelled with the "more" string, and tapping it shows the info alert through
		// AlertUtils.
		View v = cellFactory.createServiceCell(activity.getString(R.string.more), -1, base, -1);
		list.add(v);
		v.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				AlertUtils.showInfo(activity);
			}
		});
		return list;
	}

	private static List<View> createFaqManualCell(final Activity activity, Controller controller, Integer base,
			CellFactory cellFactory, List<View> list) {
		boolean hasFAQ, hasManual;
		String faqURL = controller.getFAQURL(activity);
		String manualURL = controller.getManualURL(activity);
		// A URL counts only when it is non-null and non-empty.
		hasFAQ = (faqURL != null && faqURL.length() > 0);
		hasManual = (manualURL != null && manualURL.length() > 0);
		// Both URLs present gives the combined title, and only one gives that one's title. For
		// example, an empty FAQ URL and a set manual URL give the manual title. With neither URL,
		// no cell is added.
		if (hasFAQ || hasManual) {
			String title;
			if (hasFAQ && hasManual) {
				title = activity.getString(R.string.manual_faq);
			} else {
				if (hasFAQ) {
					title = activity.getString(R.string.faq);
				} else {
					title = activity.getString(R.string.manual);
				}
			}
			View v = cellFactory.createServiceCell(title, -1, base,
					38);
			list.add(v);
		}
		return list;
	}

	@Override
	public void update() {
		// Acts only while sync is on. It shows the pull-to-refresh spinner on SDK 14 and later,
		// then starts the refresh. Any exception is logged and swallowed.
		try {
			Controller ctrl = Controller.getInstance(getActivity().getApplicationContext());
			if (ctrl.isSyncOn()) {
				if (Build.VERSION.SDK_INT >= 14) {
					mPullToRefreshLayout.setRefreshing(true);
				}
				onRefreshStarted(null);

			}
		} catch (Exception e) {
			Log.w("", "", e);
		}
	}

	/**
	 * Dialog list adapter that draws the icon with the same index to the left of each title, so
	 * images must be at least as long as the title array.
	 */
	public static class ArrayAdapterWithIcon extends ArrayAdapter<String> {

		private int[] images;

		public ArrayAdapterWithIcon(Context context, String[] engineTitles, int[] engineIcons) {
			super(context, android.R.layout.select_dialog_item, engineTitles);
			images = engineIcons;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = super.getView(position, convertView, parent);
			TextView textView = (TextView) view.findViewById(android.R.id.text1);
			// Converts 12dp to pixels for the screen's density; at density 2.0 this gives 24
			// pixels of padding.
			textView.setCompoundDrawablesWithIntrinsicBounds(images[position], 0, 0, 0);
			textView.setCompoundDrawablePadding((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
					getContext().getResources().getDisplayMetrics()));
			return view;
		}
	}

	static class OpenMyTaxiListener implements View.OnClickListener {

		Activity cxt;

		public OpenMyTaxiListener(Activity cxt) {
			this.cxt = cxt;
		}

		@Override
		public void onClick(View v) {
			MyTaxiController.open(cxt);
		}

	}

	static class OpenBookingController implements View.OnClickListener {

		Activity cxt;

		public OpenBookingController(Activity cxt) {
			this.cxt = cxt;
		}

		@Override
		public void onClick(View v) {
			// The title and icon arrays are filled in the same order as engines, so the item index
			// the dialog reports picks the matching engine from the list. With no engines, the
			// dialog shows no rows.
			final List<BookingEngine> engines = BookingController.getAvailableBookingEngines(cxt);
			String[] engineTitles = new String[engines.size()];
			int[] engineIcons = new int[engines.size()];
			int i = 0;
			for (BookingEngine engine : engines) {
				engineIcons[i] = engine.getIcon();
				engineTitles[i] = engine.getName();
				i++;
			}

			ListAdapter adapter = new ArrayAdapterWithIcon(cxt, engineTitles, engineIcons);

			AlertDialog.Builder builder = new AlertDialog.Builder(cxt);
			builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int item) {
					BookingEngine engine = engines.get(item);
					Intent intent = new Intent(cxt, BookingFormActivity.class);
					// Only the engine type is handed to BookingFormActivity, under the
					// BOOKING_ENGINE_TYPE extra.
					intent.putExtra("BOOKING_ENGINE_TYPE", engine.getType());
					cxt.startActivity(intent);
				}
			});
			AlertDialog alert = builder.create();
			alert.show();
		}
	}

	static class OpenFeedBackListener implements View.OnClickListener {

		private Activity cxt;

		public OpenFeedBackListener(Activity cxt) {
			this.cxt = cxt;
		}

		@Override
		public void onClick(View v) {
			try {
				// feedback_url is looked up by reflection; if the field is absent, getField
				// throws, the catch below logs the error and no dialog opens.
				Field t = R.string.class.getField("feedback_url");
				if (t != null) {
					// The field is static, so getInt ignores the object passed to it.
					int urlID = t.getInt(R.string.class);
					final String url = cxt.getString(urlID);
					// A value containing "@" opens the rating dialog on the static fragment
					// manager. Any other value is treated as a web address and is shown in a
					// disclaimer dialog before it is opened.
					if (url.contains("@")) {
						RatingDialogFragment edtf = new RatingDialogFragment();
						edtf.show(fragmentManager, "feedbackframe");
					} else {
						View.OnClickListener oclPositive = new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Uri uri;
								if (!url.startsWith("http://") && !url.startsWith("https://")) {
									uri = Uri.parse("http://" + url);
								} else {
									uri = Uri.parse(url);
								}
								Intent i = new Intent(Intent.ACTION_VIEW);
								i.setData(uri);
								cxt.startActivity(i);

							}
						};
						String string1 = cxt.getResources().getString(R.string.url_disclaimer, url);
						final Dialog d = DialogFactory.getTwoButtonAlert(cxt.getString(R.string.disclaimer), string1,
								R.string.cmd_resume, R.string.cmd_abort, oclPositive, null, cxt);
						d.setCancelable(true);
						d.show();
					}
				}
			} catch (Exception ex) {
				// Reflection, resource and dialog failures all end here and are only logged, so
				// the tap silently does nothing.
				Log.e(this.getClass().getName(), ex.getMessage(), ex);
			}
		}

	}

}
