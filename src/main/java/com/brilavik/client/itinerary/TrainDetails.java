/*
 * Shows one train booking as a table of rows and lets the user fetch and view its ticket barcode.
 * createView loads the booking, its notifications and the departure and arrival transport statuses
 * for the item id from the intent, then calls createList, which clears the table and rebuilds it
 * in sections: codes, departure, arrival, duration, ticket, details and notifications. onResume
 * reloads only the booking before rebuilding. showBarcode and RetrieveBarcodeTask work as a pair:
 * a missing barcode is downloaded in the background, stored on the booking and in the database,
 * and then shown.
 */
package com.brilavik.client.itinerary;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.brilavik.client.ImageDialog;
import com.brilavik.client.R;
import com.brilavik.client.actionbar.ActionBarItem;
import com.brilavik.client.connection.synch.BarCodeConnection;
import com.brilavik.client.controller.NotificationController;
import com.brilavik.client.controller.TripController;
import com.brilavik.client.db.TripsDBController;
import com.brilavik.client.settings.tg.TGTripItemSettings;
import com.brilavik.model.client.xml.XMLDate;
import com.brilavik.model.client.xml.itinerary.TrainBooking;
import com.brilavik.model.client.xml.itinerary.poi.POI;
import com.brilavik.model.client.xml.notification.Notification;
import com.brilavik.model.client.xml.notification.TransportStatus;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import ly.count.android.api.Countly;

import org.apache.cordova.LOG;

public class TrainDetails extends DetailsView
{
	private TrainBooking train;
	/**
	 * Kept so onResume can reload the same booking without reading the intent again.
	 */
	private long tid;

	/**
	 * Cleared by the first onResume; only later resumes reload and rebuild the list.
	 */
	private boolean firstStart = true;
	private TransportStatus depStatus = null;
	private TransportStatus arrStatus = null;
	private List<Notification> notifications = null;

	@Override
	protected void createView()
	{
		Intent i = getIntent();
		this.tid = i.getLongExtra(IDENTIFIER_ITEMID, -1);
		this.train = TripController.getTrainBooking(tid, this);
		Countly.sharedInstance().recordEvent("DETAIL_VIEW", "TRAIN", 1);
		this.notifications = NotificationController.getNotificationsForTrip(this, tid);
		// The boolean selects the status: true for departure, false for arrival.
		this.depStatus = NotificationController.getTransportStatus(this, tid, true);
		this.arrStatus = NotificationController.getTransportStatus(this, tid, false);
		this.createList();
	}

	@Override
	public void onResume()
	{
		super.onResume();
		if (!this.firstStart)
		{
			// Only the booking is reloaded here; notifications and the two statuses keep the
			// values read in createView.
			this.train = TripController.getTrainBooking(this.tid, this);
			this.createList();
		}
		this.firstStart = false;
	}

	protected void createToolbar()
	{
	}

	@Override
	public List<ActionBarItem> getActionBarItems()
	{
		List<ActionBarItem> actionBarItems = super.getActionBarItems();
		// The settings action is added only when the "travelguard" permission is granted; it opens
		// TGTripItemSettings with this booking's id and type "T".
		if (permissionController.isAllowed("travelguard", getApplicationContext()))
		{
			actionBarItems.add(new ActionBarItem(R.drawable.einstellungen, getString(R.string.trip_settings),
				new View.OnClickListener()
				{
					@Override
					public void onClick(View arg0)
					{
						Intent i = new Intent(getApplicationContext(), TGTripItemSettings.class);
						Bundle bundle = new Bundle();
						bundle.putLong(IDENTIFIER_ITEMID, train.getId());
						bundle.putString("type", "T");
						i.putExtras(bundle);
						startActivity(i);
					}
				}));
		}
		return actionBarItems;
	}

	/**
	 * Pairs a status with the booking date it refers to, then delegates to the three-argument
	 * overload.
	 */
	private List<View> createStatusCell(TransportStatus status, int row)
	{
		XMLDate xmlDate;
		// target 0 is the departure, anything else the arrival
		if (status.getTarget() == 0)
		{
			xmlDate = train.getDepDate();
		}
		else
		{
			xmlDate = train.getArrDate();
		}
		return createStatusCell(status, row, xmlDate);
	}

	/**
	 * Constructs the list with train booking data
	 */
	private void createList()
	{
		// Clearing first lets onResume call this again without duplicating rows.
		this.table.removeAllViews();
		List<View> rowList = new ArrayList<View>();
		int row = 0;
		this.add(createHeaderRow(this.train, row++), rowList);
		String referenceNumber = this.train.getReferenceCode();
		String supplierCode = this.train.getSupplierCode();
		String agencyCode = this.train.getAgencyCode();
		// The code header appears if any of the three codes exists, even when only the reference
		// code does.
		if (checkString(supplierCode) || checkString(agencyCode) || checkString(referenceNumber))
		{
			this.add(createListHeader(R.string.code), rowList);
		}
		if (checkString(supplierCode) && checkString(agencyCode))
		{
			this.add(createTwoLineTuple(R.string.agencyref, agencyCode, R.string.supplierref, supplierCode, row++),
				rowList);
		}
		else
		{
			if (checkString(supplierCode))
			{
				this.add(createTwoLine(R.string.supplierref, supplierCode, row++), rowList);
			}
			else
			{
				if (checkString(agencyCode))
				{
					this.add(createTwoLine(R.string.agencyref, agencyCode, row++), rowList);
				}
			}
		}
		if (checkString(referenceNumber))
		{
			this.add(createTwoLine(R.string.reference_code, referenceNumber, row++), rowList);
		}
		this.add(this.createListHeader(R.string.train_from, train.getDepDate().getDateDayMonthYear(), 10), rowList);
		String depPlatform = null;
		if (this.train.getDepPlatform() != null && this.train.getDepPlatform().length() > 0)
		{
			// A set platform is shown prefixed with the localized platform label, e.g. a label
			// "Platform" and platform 7 give "Platform 7".
			depPlatform = this.getResources().getString(R.string.train_platform) + " " + this.train.getDepPlatform();
		}
		this.add(
			createTimeLocWeatherCell(train.getId(), "D", train.getDepDate(), train.getDepStation(), depPlatform, -1,
				null, row++), rowList);
		POI startPOI = null;
		if (this.train.getSeat() != null && this.train.getSeat().length() > 0)
		{
			String vehicleNumber = this.train.getSeat();
			this.add(createTwoLine(R.string.wagonseat, vehicleNumber, row++), rowList);
		}
		if (this.train.getStartPOIID() != null)
		{
			try
			{
				// A database error is only logged and leaves the POI null, which just suppresses
				// its navigation row below.
				startPOI = TripsDBController.getPOI(this, this.train.getStartPOIID());
			}
			catch (SQLException e)
			{
				LOG.e("", e.getMessage());
			}
		}
		POI endPOI = null;
		if (this.train.getEndPOIID() != null)
		{
			try
			{
				endPOI = TripsDBController.getPOI(this, this.train.getEndPOIID());
			}
			catch (SQLException e)
			{
				LOG.e("", e.getMessage());
			}
		}
		// The navigation cell needs the POI and both of its coordinates; its click records an
		// analytics event and opens the navigation alert.
		if (startPOI != null && startPOI.getLat() != null && startPOI.getLon() != null)
		{
			final POI finalStartPOI = startPOI;
			View.OnClickListener navigation = new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					Countly.sharedInstance().recordEvent("TRAIN_MAP", 1);
					createNavigationAlert(finalStartPOI.getLat(), finalStartPOI.getLon(), TrainDetails.this);
				}
			};
			String title = this.getString(R.string.navigation);
			this.add(createIconTextCell(R.drawable.action_map, title, navigation, row++), rowList);
		}
		if (this.depStatus != null)
		{
			List<View> statusCells = this.createStatusCell(this.depStatus, 1);
			// After the status cells, row is set from their count: one cell gives (1 - 1) % 2 = 0,
			// two give 1, three give 0, so the next row's index follows that parity.
			row = (statusCells.size() - 1) % 2;
			this.addAll(statusCells, rowList);
		}
		this.add(this.createListHeader(R.string.train_to, train.getArrDate().getDateDayMonthYear(), 10), rowList);
		String arrPlatform = null;
		if (this.train.getArrPlatform() != null && this.train.getArrPlatform().length() > 0)
		{
			arrPlatform = this.getResources().getString(R.string.train_platform) + " " + this.train.getArrPlatform();
		}
		this.add(
			createTimeLocWeatherCell(train.getId(), "A", train.getArrDate(), train.getArrStation(), arrPlatform, -1,
				null, row++), rowList);
		if (this.arrStatus != null)
		{
			List<View> statusCells = this.createStatusCell(this.arrStatus, 1);
			// Same row reset as after the departure status.
			row = (statusCells.size() - 1) % 2;
			this.addAll(statusCells, rowList);
		}
		if (endPOI != null && endPOI.getLat() != null && endPOI.getLon() != null)
		{
			final POI finalEndPOI = endPOI;
			View.OnClickListener navigation = new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					Countly.sharedInstance().recordEvent("TRAIN_MAP", 1);
					createNavigationAlert(finalEndPOI.getLat(), finalEndPOI.getLon(), TrainDetails.this);
				}
			};
			String title = this.getString(R.string.navigation);
			this.add(createIconTextCell(R.drawable.action_map, title, navigation, row++), rowList);
		}
		// Duration gets its own header and a single cell always built with index 0.
		if (this.train.getDuration() != null && this.train.getDuration().length() > 0)
		{
			String duration = this.train.getDuration();
			this.add(createListHeader(R.string.lbl_duration), rowList);
			View cell = this.createOneLineCell(duration, 0);
			this.add(cell, rowList);
		}
		boolean hasCert = checkString(this.train.getCertNumber());
		boolean hasAuthInfo = checkString(this.train.getAuthInfo());
		boolean hasTicketNumber = checkString(this.train.getTicketNumber());
		// The ticket header depends only on certificate and auth info; a ticket number alone is
		// shown without it.
		if (hasCert || hasAuthInfo)
		{
			this.add(createListHeader(R.string.train_ticket), rowList);
		}
		if (hasCert)
		{
			// Tapping the barcode row calls showBarcode, which may first download the image.
			View cell = createTwoLine(R.string.train_barcode, R.string.show_barcode, row++, true);
			cell.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					showBarcode();
				}
			});
			this.add(cell, rowList);
			String cert = this.train.getCertNumber();
			this.add(this.createTwoLine(R.string.train_certificate, cert, row++), rowList);
		}
		if (hasAuthInfo)
		{
			String authInfo = this.train.getAuthInfo();
			this.add(this.createTwoLine(R.string.train_authinfo, authInfo, row++), rowList);
		}
		if (hasTicketNumber)
		{
			String ticketNumber = this.train.getTicketNumber();
			this.add(this.createTwoLine(R.string.ticket_number, ticketNumber, row++), rowList);
		}
		// Row numbering restarts at 0 for the details and notification rows.
		row = 0;
		boolean hasInfo = checkString(this.train.getInfo());
		boolean category = checkString(this.train.getCategory());
		boolean hasMiles = checkString(this.train.getMiles());
		boolean emission = checkString(this.train.getEmission());
		// Miles and emission are checked only inside this block, so they are shown only when info
		// or category is present too.
		if (hasInfo || category)
		{
			this.add(this.createListHeader(R.string.details), rowList);
			if (hasInfo)
			{
				String info = this.train.getInfo();
				this.add(this.createTwoLine(R.string.lbl_info, info, row++), rowList);
			}
			if (category)
			{
				String cat = this.train.getCategory();
				this.add(this.createTwoLine(R.string.train_category, cat, row++), rowList);
			}
			if (hasMiles)
			{
				String miles = this.train.getMiles();
				this.add(this.createTwoLine(R.string.miles, miles, row++), rowList);
			}
			if (emission)
			{
				String emis = this.train.getEmission();
				this.add(this.createTwoLine(R.string.emission, emis, row++), rowList);
			}
		}
		if (notifications != null && notifications.size() > 0)
		{
			// Notification rows continue the details numbering and are added to rowList directly.
			rowList.add(this.createListHeader(R.string.lbl_notifications));
			for (Notification not : this.notifications)
			{
				rowList.add(this.createNotificationCell(not, row++, true));
			}
		}
		for (View rowView : rowList)
		{
			table.addView(rowView);
		}
	}

	/**
	 * A missing or empty barcode triggers a download behind a loading dialog; otherwise the stored
	 * bytes are shown in an ImageDialog and an analytics event is recorded.
	 */
	protected void showBarcode()
	{
		if (train.getBarcode() == null || train.getBarcode().length == 0)
		{
			this.showLoadingDialog();
			RetrieveBarcodeTask rbt = new RetrieveBarcodeTask();
			rbt.execute();
		}
		else
		{
			Countly.sharedInstance().recordEvent("TRAIN_BARCODE", 1);
			ImageDialog imgdialog = new ImageDialog(TrainDetails.this, train.getBarcode());
			imgdialog.show();
		}
	}

	/**
	 * Downloads the barcode off the main thread; onPostExecute then updates the UI.
	 */
	private class RetrieveBarcodeTask extends AsyncTask<Void, Void, byte[]>
	{

		@Override
		protected byte[] doInBackground(Void... params)
		{
			byte[] barcode = null;
			BarCodeConnection mca = new BarCodeConnection();

			try
			{
				barcode = mca.getBarcode(getApplicationContext(), train.getId());
			}
			catch (Exception e)
			{
				// Any exception is logged and leaves barcode null, which onPostExecute reports as
				// not found.
				Log.e(this.getClass().getName(), e.getMessage(), e);
			}

			return barcode;
		}

		protected void onPostExecute(byte[] result)
		{
			dismissLoadingDialog();
			// On success the bytes are saved on the booking and persisted, so the second
			// showBarcode call finds a non-empty barcode and displays it instead of downloading
			// again; a null or empty result shows a warning instead.
			if (result != null && result.length > 0)
			{
				train.setBarcode(result);
				TripsDBController.update(train, getApplicationContext());
				showBarcode();
			}
			else
			{
				showAlert(getString(R.string.warning), getString(R.string.barcode_not_found));
			}
		}
	}

	@Override
	protected String getViewTitle()
	{
		return this.getString(R.string.trains);
	}
}
