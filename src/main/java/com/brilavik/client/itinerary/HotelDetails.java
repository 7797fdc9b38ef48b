/*
 * Shows one hotel booking as a table of rows. createView looks up the booking by the item id
 * passed in the intent, records a detail-view analytics event and loads the linked start POI when
 * one is set, then calls createList. createList collects row views in display order (header,
 * booking codes, stay dates and nights, then an optional details block) and adds them to the table
 * only at the end. getHotelLocation turns the same booking into a navigation listener, preferring
 * coordinates, then a map URL, then the plain address.
 */
package com.brilavik.client.itinerary;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.brilavik.client.R;
import com.brilavik.client.TableView;
import com.brilavik.client.controller.TripController;
import com.brilavik.client.db.TripsDBController;
import com.brilavik.model.client.xml.itinerary.HotelBooking;
import com.brilavik.model.client.xml.itinerary.poi.POI;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import ly.count.android.api.Countly;

import org.apache.cordova.LOG;

public class HotelDetails extends DetailsView
{
	private HotelBooking hotel;
	private POI poi;

	@Override
	protected void createView()
	{
		Intent i = getIntent();
		// A missing extra yields -1, which is passed to TripController.getHotel as is.
		long tid = i.getLongExtra(IDENTIFIER_ITEMID, -1);
		this.hotel = TripController.getHotel(tid, this);
		Countly.sharedInstance().recordEvent("DETAIL_VIEW", "HOTEL", 1);
		if (hotel.getStartPOIID() != null)
		{
			try
			{
				// A database error is only logged and leaves poi null; building the list goes on
				// regardless.
				this.poi = TripsDBController.getPOI(this, hotel.getStartPOIID());
			}
			catch (SQLException e)
			{
				LOG.e("", e.getMessage());
			}
		}
		this.createList();
	}

	protected void createToolbar()
	{
	}

	private void createList()
	{
		List<View> rowList = new ArrayList<View>();
		int row = 0;
		this.add(createHeaderRow(hotel, row++), rowList);
		String referenceNumber = hotel.getReferenceCode();
		String supplierCode = hotel.getSupplierCode();
		String agencyCode = hotel.getAgencyCode();
		// When no supplier code is set, the reservation number is shown in its place under the
		// supplier label.
		if (!checkString(supplierCode))
		{
			supplierCode = hotel.getReservationNumber();
		}
		// Both codes share one two-column row; if only one exists it gets its own row, and with
		// neither no code row is added.
		if (checkString(supplierCode) && checkString(agencyCode))
		{
			this.add(createTwoLineTuple(R.string.agencyref, agencyCode, R.string.supplierref, supplierCode, row++), rowList);
		}
		else
			if (checkString(supplierCode))
			{
				this.add(createTwoLine(R.string.supplierref, supplierCode, row++), rowList);
			}
			else
				if (checkString(agencyCode))
				{
					this.add(createTwoLine(R.string.agencyref, agencyCode, row++), rowList);
				}
		if (checkString(referenceNumber))
		{
			this.add(createTwoLine(R.string.reference_code, referenceNumber, row++), rowList);
		}
		if (this.hotel.getReservationName() != null && this.hotel.getReservationName().length() > 0)
		{
			String reservationName = this.hotel.getReservationName();
			this.add(createTwoLine(R.string.hotel_resname, reservationName, row++), rowList);
		}
		// Row numbering restarts at 0 for the check-in section instead of continuing after the
		// code rows.
		row = 0;
		this.add(createListHeader(R.string.hotel_checkin, R.string.hotel_checkout, 25), rowList);
		String fromDate = hotel.getFromDate().getDateDayMonth();
		String toDate = hotel.getToDate().getDateDayMonth();
		this.add(createFromToRow(fromDate, null, toDate, null, row++), rowList);
		String nights = String.valueOf(this.hotel.calcNights());
		this.add(createTwoLine(R.string.hotel_nights, nights, row++), rowList);
		// Detail rows go into their own list so that the Details header is added only when at
		// least one of them exists, as checked after the cancellation policy.
		List<View> details = new ArrayList<View>();
		if (this.hotel.getCategory() != null && this.hotel.getCategory().length() > 0)
		{
			String category = this.hotel.getCategory();
			this.add(createTwoLine(R.string.category, category, row++), details);
		}
		boolean hasMap = false;
		// Both coordinates must be present; one alone counts as no map.
		if (this.hotel.getLat() != null && this.hotel.getLon() != null)
		{
			hasMap = true;
		}
		if (this.hotel.getHotelAddress() != null && this.hotel.getHotelAddress().length() > 0)
		{
			// With coordinates the address becomes a tappable map cell whose click records an
			// analytics event and opens the navigation alert for the hotel's coordinates; without
			// them it is a plain labelled row.
			if (hasMap)
			{
				View.OnClickListener ocl = new View.OnClickListener()
				{
					public void onClick(View arg0)
					{
						Countly.sharedInstance().recordEvent("HOTEL_MAP", 1);
						createNavigationAlert(hotel.getLat(), hotel.getLon(), HotelDetails.this);
					}
				};
				String hotelAddress = this.hotel.getHotelAddress();
				this.add(createIconTextCell(R.drawable.action_map, hotelAddress, ocl, row++), details);
			}
			else
			{
				String hotelAddress = this.hotel.getHotelAddress();
				this.add(this.createTwoLine(R.string.hotel_address, hotelAddress, row++, hasMap), details);
			}
		}
		if (this.hotel.getLocalHotelAddress() != null && this.hotel.getLocalHotelAddress().length() > 0)
		{
			String localHotelAddress = this.hotel.getLocalHotelAddress();
			this.add(createTwoLine(R.string.hotel_locaddr, localHotelAddress, row++), details);
		}
		if (this.hotel.getTelephone() != null && this.hotel.getTelephone().length() > 0)
		{
			String telephone = this.hotel.getTelephone();
			// Tapping the phone row hands the raw telephone string to CallServiceListener.
			TableView.CallServiceListener listener = new TableView.CallServiceListener(this.hotel.getTelephone());
			this.add(createIconTextCell(R.drawable.action_call_smart, telephone, listener, row++), details);
		}
		if (this.hotel.getFax() != null && this.hotel.getFax().length() > 0)
		{
			String fax = this.hotel.getFax();
			this.add(createTwoLine(R.string.hotel_fax, fax, row++), details);
		}
		if (this.hotel.getDescription() != null && this.hotel.getDescription().length() > 0)
		{
			String description = this.hotel.getDescription();
			this.add(createTwoLine(R.string.details, description, row++), details);
		}
		if (this.hotel.getHotelPayment() != null && this.hotel.getHotelPayment().length() > 0)
		{
			String hotelPayment = this.hotel.getHotelPayment();
			this.add(createTwoLine(R.string.hotel_condition, hotelPayment, row++), details);
		}
		if (this.hotel.getCancellationPolicy() != null && this.hotel.getCancellationPolicy().length() > 0)
		{
			String cancellationPolicy = this.hotel.getCancellationPolicy();
			this.add(createTwoLine(R.string.hotel_cancellation_condition, cancellationPolicy, row++), details);
		}
		if (details.size() > 0)
		{
			this.add(this.createListHeader(R.string.details), rowList);
			rowList.addAll(details);
		}
		// Rows reach the table only here, in the order they were collected, and the table is not
		// cleared beforehand.
		for (View rowView : rowList)
		{
			table.addView(rowView);
		}
	}

	@Override
	protected String getViewTitle()
	{
		return this.getString(R.string.hotel);
	}

	/**
	 * Picks the first usable location: with both coordinates it passes "lat,lon", e.g. 48.1 and
	 * 11.5 give "48.1,11.5"; otherwise a map URL that is not blank after trimming is passed with
	 * the flag true; otherwise any non-null address, even an empty one. Returns null when none
	 * applies.
	 */
	public TableView.NavigationListener getHotelLocation()
	{
		if (hotel.getLat() != null && hotel.getLon() != null)
		{
			return new TableView.NavigationListener(hotel.getLat() + "," + hotel.getLon());
		}
		else
			if ((hotel.getMapURL() != null) && !TextUtils.isEmpty(hotel.getMapURL().trim()))
			{
				return new TableView.NavigationListener(hotel.getMapURL(), true);
			}
			else
				if (hotel.getHotelAddress() != null)
				{
					return new TableView.NavigationListener(hotel.getHotelAddress());
				}
		return null;
	}
}
