/*
 * Shows the details of one flight of a trip as a vertical table of rows: header, route, reference
 * codes, a departure block, an arrival block, duration, further details and notifications.
 * createView reads the item id and the open-check-in flag from the starting intent. It then loads
 * the flight, the trip's notifications and the departure and arrival transport statuses, and
 * builds the rows through createList. onResume reloads the same data and rebuilds the rows on
 * every resume except the first. createList also records the check-in row in checkinView, so that
 * createView can tap it when the screen was opened with the check-in flag.
 */
package com.brilavik.client.itinerary;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.brilavik.client.OpenCheckinLinkListener;
import com.brilavik.client.R;
import com.brilavik.client.actionbar.ActionBarItem;
import com.brilavik.client.controller.NotificationController;
import com.brilavik.client.controller.TripController;
import com.brilavik.client.db.CheckinDBController;
import com.brilavik.client.db.TripsDBController;
import com.brilavik.client.service.schedule.ScheduleView;
import com.brilavik.client.settings.tg.TGTripItemSettings;
import com.brilavik.model.client.xml.XMLDate;
import com.brilavik.model.client.xml.checkinitem.CheckInItem;
import com.brilavik.model.client.xml.itinerary.Carrier;
import com.brilavik.model.client.xml.itinerary.Flight;
import com.brilavik.model.client.xml.itinerary.poi.POI;
import com.brilavik.model.client.xml.notification.Notification;
import com.brilavik.model.client.xml.notification.TransportStatus;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import ly.count.android.api.Countly;

public class FlightDetails extends DetailsView {

	/**
	 * Intent extra key. When its boolean is true, createView simulates a tap on the check-in row
	 * once the rows are built.
	 */
	public static String IDENTIFIER_OPEN_CHECKIN = "OPEN_CHECKIN";
	private Flight flight;
	/**
	 * Item id taken from the intent, with -1 if the extra is absent. It keys the flight,
	 * notification and status lookups.
	 */
	private long tid;
	private TransportStatus depStatus = null;
	private TransportStatus arrStatus = null;
	private List<Notification> notifications = null;
	/**
	 * Cleared at the end of the first onResume, so only later resumes reload data and rebuild the
	 * list.
	 */
	private boolean firstStart = true;
	private boolean openCheckin = false;
	/**
	 * Set by createList: true when a non-empty check-in URL was found, from the flight itself or
	 * from the carrier's stored check-in item.
	 */
	private boolean hasCheckinItem = false;
	/**
	 * Stays null when the flight has neither a last-check-in time nor a check-in URL. In that case
	 * the automatic tap in createView is skipped.
	 */
	private View checkinView = null;

	@Override
	protected void createView() {

		Intent i = getIntent();
		this.tid = i.getLongExtra(DetailsView.IDENTIFIER_ITEMID, -1);
		this.openCheckin = i.getBooleanExtra(IDENTIFIER_OPEN_CHECKIN, false);
		this.flight = TripController.getFlight(this.tid, this);
		Countly.sharedInstance().recordEvent("DETAIL_VIEW", "FLIGHT", 1);
		this.notifications = NotificationController.getNotificationsForTrip(this, this.tid);
		this.depStatus = NotificationController.getTransportStatus(this, this.tid, true);
		this.arrStatus = NotificationController.getTransportStatus(this, this.tid, false);

		createList();

		// The flag is reset after the tap so it is consumed once.
		if (this.openCheckin && hasCheckinItem && checkinView != null) {
			checkinView.performClick();
			this.openCheckin = false;
		}

	}

	@Override
	public void onResume() {
		super.onResume();

		// Later resumes refetch everything, so changes made in other screens, such as trip
		// settings, appear after returning.
		if (!this.firstStart) {
			this.notifications = NotificationController.getNotificationsForTrip(this, tid);
			this.depStatus = NotificationController.getTransportStatus(this, tid, true);
			this.arrStatus = NotificationController.getTransportStatus(this, tid, false);
			flight = TripController.getFlight(tid, this);
			createList();
		}
		this.firstStart = false;

	}

	protected void createToolbar() {

	}

	@Override
	public List<ActionBarItem> getActionBarItems() {
		List<ActionBarItem> actionBarItems = super.getActionBarItems();
		// The settings entry is offered only with the "travelguard" permission. It opens the item
		// settings screen with the flight id and the type code "F".
		if (this.permissionController.isAllowed("travelguard", this.getApplicationContext())) {
			actionBarItems.add(new ActionBarItem(R.drawable.einstellungen, getString(R.string.trip_settings), new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent i = new Intent(getApplicationContext(), TGTripItemSettings.class);
					Bundle bundle = new Bundle();
					bundle.putLong(DetailsView.IDENTIFIER_ITEMID, flight.getId());
					bundle.putString("type", "F");
					i.putExtras(bundle);
					startActivity(i);
				}
			}));
		}
		return actionBarItems;
	}

	private void createList() {
		// Row index passed to the cell builders. Each section keeps its own counter (i, j, k), and
		// most sections restart from zero.
		int i = 0;
		// Existing rows are removed first, so a rebuild from onResume does not append duplicates.
		this.table.removeAllViews();

		List<View> rowList = new ArrayList<View>();
		// With no flight loaded, the table is left empty.
		if (flight != null) {

			// Header
			add(createHeaderRow(flight, i++), rowList);

			// Route
			boolean inTime = flight.inTime(getApplicationContext());
			add(createWorldFromToCell(inTime, flight.getDepartureAirport(), flight.getDepartureAirportName(), flight.getArrivalAirport(),
					flight.getArrivalAirportName(), i++), rowList);

			if (flight.getOperatedBy() != null && flight.getOperatedBy().length() > 0) {
				add(createTwoLine(R.string.flight_operated_by, flight.getOperatedBy(), i++), rowList);
			}

			// Ref (Agency Ref and Supplier Ref)
			int j = 0;
			String refcode = flight.getReferenceCode();
			String supref = flight.getSupplierCode();
			String agencyref = flight.getAgencyCode();
			// When the supplier code fails checkString, the reservation number is shown as the
			// supplier reference.
			if (!checkString(supref)) {
				supref = flight.getReservationNumber();
			}
			// The "code" header appears only if at least one of the three references is present.
			if (checkString(supref) || checkString(agencyref)
					|| checkString(refcode)) {
				add(createListHeader(R.string.code), rowList);
			}
			// When both references exist they share one tuple row. For example, agency "A1" and
			// supplier "S2" give a single row showing both.
			if (checkString(supref) && checkString(agencyref)) {
				add(createTwoLineTuple(R.string.agencyref, agencyref,
						R.string.supplierref, supref, j++), rowList);
			} else if (checkString(supref)) {
				add(createTwoLine(R.string.supplierref, supref, j++), rowList);
			} else if (checkString(agencyref)) {
				add(createTwoLine(R.string.agencyref, agencyref, j++), rowList);
			}
			if (checkString(refcode)) {
				add(createTwoLine(R.string.reference_code, refcode, j++), rowList);
			}

			int k = 0;
			add(createListHeader(R.string.flight_departure,
					flight.getDepDate().getDateDayMonthYear(), 10), rowList);
			add(createTimeLocWeatherCell(flight.getId(), "D",
							flight.getDepDate(), flight.getDepartureAirport(),
							flight.getDepartureAirportName(), -1, null, k++),rowList);
      if (flight.getSeat() != null && flight.getSeat().length() > 0) {
				add(createTwoLine(R.string.seat, flight.getSeat(), k++), rowList);
			}

			if (depStatus != null) {
				List<View> v = createStatusCell(depStatus, 1);
				// k is overwritten, not advanced, to (rows - 1) % 2. For example, 3 status rows
				// give 0 and 2 rows give 1, so the index of the next row depends only on the count
				// of status rows.
				k = (v.size() - 1) % 2;
				addAll(v, rowList);
			}

			// The words "Terminal"/"terminal" are stripped before the localized label is prefixed.
			// For example, "Terminal 2" becomes " 2" and is shown as the label, a space, then "
			// 2".
			if (flight.getDepartureTerminal() != null && flight.getDepartureTerminal().length() > 0) {
				String tmp = flight.getDepartureTerminal();
        if (tmp != null) {
          tmp = tmp.replace("Terminal", "");
          tmp = tmp.replace("terminal", "");
        }
        tmp = getString(R.string.flight_depterminal) + " " + tmp;
				add(createOneLineCell(tmp, k++), rowList);
			}


			String ffcheckin = "";
			this.checkinView = null;
      // The flight's own carrier is replaced by the database record looked up by IATA code. On
      // SQLException the flight's carrier is kept.
      Carrier carrier = flight.getCarrier();
      try {
        carrier = TripsDBController.getCarrier(getContext(), flight.getCarrier().getIata());
      } catch (SQLException e) {
      }
      // The flight's own check-in link is used only when a carrier is known. Otherwise ffcheckin
      // stays empty and no check-in row is offered.
      if (carrier != null) {
        ffcheckin = flight.getCheckinLink();
      }
			// Falls back to the stored check-in item for the carrier's IATA code when the flight
			// has no link.
			if ((ffcheckin == null || ffcheckin.length() == 0) && carrier != null) {
        CheckInItem item = CheckinDBController.get(getApplicationContext(), carrier.getIata());
				if (item != null) {
					ffcheckin = item.getUrl();
				}
			}
			this.hasCheckinItem = ffcheckin != null && ffcheckin.length() > 0;

			// With a last-check-in time, the row shows that time and is clickable only if a URL
			// exists. Without it, a plain check-in action row is created, but only when a URL
			// exists.
			if (checkString(flight.getLastCeckIn())) {
				String lastcheckin = flight.getLastCeckIn();
				this.checkinView = createTwoLine(R.string.flight_lastcheckin, lastcheckin, k++, true);
				if (this.hasCheckinItem) {
					this.checkinView.setOnClickListener(new OpenCheckinLinkListener(this, ffcheckin, flight.getId()));
				}
			} else if (this.hasCheckinItem) {
				String checkin = getString(R.string.flight_checkin);
				OpenCheckinLinkListener listener = new OpenCheckinLinkListener(
						this, ffcheckin, flight.getId());
				this.checkinView = createIconTextCell(R.drawable.action_flight,	checkin, listener, k++);
			}
			add(this.checkinView, rowList);


			// The start POI is loaded only when the flight references one. A database error simply
			// leaves poi null, so no navigation row is built from it.
			POI poi = null;
			if (flight.getStartPOIID() != null) {
				try {
					poi = TripsDBController.getPOI(this, flight.getStartPOIID());
				} catch (SQLException e) {
				}
			}
			final POI startPOI = poi;
			boolean hasPOI = false;
			// Navigation from the POI needs both coordinates. hasPOI then suppresses the
			// departure-coordinate fallback below.
			if (startPOI != null && startPOI.getLat() != null && startPOI.getLon() != null ) {
				String navigation = getString(R.string.navigation);
				View.OnClickListener listener = new View.OnClickListener() {
					public void onClick(View v) {
						Countly.sharedInstance().recordEvent("FLIGHT_MAP",1);
						createNavigationAlert(startPOI.getLat(), startPOI.getLon(), FlightDetails.this);
					}
				};
				View v = createIconTextCell(R.drawable.action_map, navigation,	listener, k++);
				add(v, rowList);
				hasPOI = true;
			}

      // Falls back to the flight's departure coordinates. Here a latitude or longitude of 0 counts
      // as missing, as well as null.
      if (!hasPOI && flight.getDepLat() != null && flight.getDepLon() != null && flight.getDepLon() != 0 && flight.getDepLat() != 0) {
        String navigation = getString(R.string.navigation);
        View.OnClickListener listener = new View.OnClickListener() {
          public void onClick(View v) {
            Countly.sharedInstance().recordEvent("FLIGHT_MAP",1);
            createNavigationAlert(flight.getDepLat(), flight.getDepLon(), FlightDetails.this);
          }
        };
        View v = createIconTextCell(R.drawable.action_map, navigation,	listener, k++);
        add(v, rowList);
      }


			// The arrival section restarts its row index.
			k = 0;
			add(createListHeader(R.string.flight_arrival, flight.getArrDate().getDateDayMonthYear(), 10), rowList);

			add(createTimeLocWeatherCell(flight.getId(), "A", flight.getArrDate(), flight.getArrivalAirport(),
							flight.getArrivalAirportName(), -1, null, k++), rowList);


			if (flight.getArrivalTerminal() != null && flight.getArrivalTerminal().length() > 0) {
				String tmp = flight.getArrivalTerminal();
        if (tmp != null) {
          tmp = tmp.replace("Terminal", "");
          tmp = tmp.replace("terminal", "");
        }
        tmp = getString(R.string.flight_arrterminal) + " " + tmp;
				add(createOneLineCell(tmp, k++), rowList);
			}

			// The arrival navigation row uses the flight's arrival coordinates directly; only null
			// values are excluded here.
			if (flight.getArrLat() != null && flight.getArrLon() != null) {
				String navigation = getString(R.string.navigation);
				View.OnClickListener listener = new View.OnClickListener() {
					public void onClick(View v) {
						Countly.sharedInstance().recordEvent("FLIGHT_MAP",1);
						createNavigationAlert(flight.getArrLat(), flight.getArrLon(), FlightDetails.this);
					}
				};
				View v = createIconTextCell(R.drawable.action_map, navigation,
						listener, k++);
				add(v, rowList);

			}

			if (arrStatus != null) {
				List<View> v = createStatusCell(arrStatus, 1);
				k = (v.size() - 1) % 2;
				addAll(v, rowList);
			}


			k = 0;
			// Detail rows are collected separately so that the "details" header is added only when
			// at least one row exists.
			List<View> details = new ArrayList<View>();

			// Duration goes straight into the main list under its own header, not into details.
			if (flight.getDuration() != null && flight.getDuration().length() > 0) {
				add(createListHeader(R.string.flight_duration), rowList);
				add(createOneLineCell(flight.getDuration(), k++), rowList);
			}

			k = 0;
			// Uses the carrier resolved above, so the name comes from the database record when the
			// lookup succeeded.
			if (carrier != null
					&& checkString(carrier.getName())) {
				add(createTwoLine(R.string.carrier, carrier.getName(), k++), details);
			}

			if (checkString(flight.getTicketNumber())) {
				add(createTwoLine(R.string.ticket_number, flight.getTicketNumber(), k++), details);
			}
			if (checkString(flight.getFlightDetails())) {
				add(createTwoLine(R.string.info, flight.getFlightDetails(), k++), details);
			}
			if (checkString(flight.getAircraft())) {
				add(createTwoLine(R.string.flight_aircraft, flight.getAircraft(), k++), details);
			}
			if (checkString(flight.getFareType())) {
				add(createTwoLine(R.string.flight_faretype, flight.getFareType(), k++), details);
			}
			if (checkString(flight.getCategory())) {
				add(createTwoLine(R.string.category, flight.getCategory(), k++), details);
			}
			if (checkString(flight.getBaggage())) {
				add(createTwoLine(R.string.flight_baggage, flight.getBaggage(), k++), details);
			}
			if (checkString(flight.getMeal())) {
				add(createTwoLine(R.string.flight_meal, flight.getMeal(), k++), details);
			}
			if (checkString(flight.getEmission())) {
				add(createTwoLine(R.string.emission, flight.getEmission(), k++), details);
			}
			
			if (checkString(flight.getMiles())) {
				add(createTwoLine(R.string.miles, flight.getMiles(), k++), details);
			}
			// Alternative flight search, offered until three hours after departure
			if (flight.getDepDate().getMillis() >= System.currentTimeMillis()-3*60*60*1000
					&& this.permissionController.isAllowed("flight_plan", this)) {
				String label = getString(R.string.alternative_flight);
				String text = getString(R.string.search_now);
				// Opens the schedule search prefilled with the same route and the original
				// departure time.
				View.OnClickListener listener = new View.OnClickListener() {
					public void onClick(View v) {
						Intent i = new Intent(getApplicationContext(), ScheduleView.class);
						i.putExtra(ScheduleView.FROM_KEY, flight.getDepartureAirport());
						i.putExtra(ScheduleView.TO_KEY, flight.getArrivalAirport());
						i.putExtra(ScheduleView.FROM_DATE_KEY, flight.getDepDate().getMillis());
						startActivity(i);

					}

				};
				View v = createIconTextCell(R.drawable.action_alternative_search, label, text, listener, k++);
				add(v, details);
			}


			// The details header is inserted before the collected detail rows, after the duration
			// section.
			if (details.size() > 0) {
				add(createListHeader(R.string.details), rowList);
				rowList.addAll(details);
			}

			// Notifications are listed last, each one in its own cell.
			if (notifications != null && notifications.size() > 0) {
				k = 0;
				rowList.add(createListHeader(R.string.lbl_notifications));
				for (Notification notification : notifications) {
					rowList.add(createNotificationCell(notification, k++, true));
				}
			}

			// Rows are attached only after the whole list is built, in the order collected.
			for (View row : rowList) {
				table.addView(row);
			}

		}

	}

	/**
	 * Chooses the reference date for a status cell: target 0 selects the departure date, and any
	 * other value selects the arrival date. The shared overload then builds the cells.
	 */
	private List<View> createStatusCell(TransportStatus status, int idx) {
		 XMLDate xmlDate;
		 if (status.getTarget() == 0) {
			 xmlDate = flight.getDepDate();
		 } else {
			 xmlDate = flight.getArrDate();
		 }
		return createStatusCell(status, idx, xmlDate);
	}

	@Override
	protected String getViewTitle() {
		String s;
		try {
			s = flight.getDepartureAirport() + " - " + flight.getArrivalAirport();
		} catch (Exception e) {
			s = getResources().getString(R.string.flight);
		}
		return s;
	}


}
