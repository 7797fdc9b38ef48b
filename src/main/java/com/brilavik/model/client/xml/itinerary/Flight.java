/*
 * Models one flight of a trip that is both read from XML through the Simple XML annotations and
 * stored through ORMLite, so most fields carry both mappings. The departure and arrival dates
 * arrive as XMLDate objects that have no database column, so prepareForDBInsert copies them into
 * the millis and string columns before a row is written. After loading, getDepDate and getArrDate
 * rebuild the objects lazily from those columns. Ordering, calendar entries and display strings
 * are all derived from these dates, the airport fields, the carrier and the number. inTime also
 * reads live status data through NotificationController.
 */
package com.brilavik.model.client.xml.itinerary;

import android.content.Context;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.brilavik.client.R;
import com.brilavik.client.controller.NotificationController;
import com.brilavik.model.client.xml.XMLDate;
import com.brilavik.model.client.xml.notification.TransportStatus;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "Flight")
@DatabaseTable(tableName = "Flight")
public class Flight extends TripItem implements CalendarInsertable {
	/**
	 * This field is stored only as the foreign key column tripID and is not filled by XML parsing.
	 * Because the column cannot be null, setTrip must be called before the flight is inserted.
	 */
	@DatabaseField(columnName = "tripID", canBeNull = false, foreign = true)
	private Trip trip;
	/**
	 * depMillis and depString are database-only mirrors of depDate. prepareForDBInsert fills them,
	 * and getDepDate reads them back when the XML object is absent.
	 */
	@DatabaseField(columnName = "depMillis")
	protected long depMillis;
	@DatabaseField(columnName = "depString")
	protected String depString;
	/**
	 * arrMillis and arrString mirror arrDate in the same way that the departure pair mirrors
	 * depDate.
	 */
	@DatabaseField(columnName = "arrMillis")
	protected long arrMillis;
	@DatabaseField(columnName = "arrString")
	protected String arrString;
	/**
	 * This value is optional and boxed, so it can be null. When it is null or not above zero,
	 * getCompareDate falls back to the departure date.
	 */
	@DatabaseField(columnName = "sort_date")
	@Element(name = "sort_date", required = false)
	protected Long sort_date;

	/**
	 * The primary key is taken from the XML id attribute rather than generated. The same XML id
	 * therefore always addresses the same row, and a missing attribute leaves the key at 0.
	 */
	@DatabaseField(columnName = "id", id = true)
	@Attribute(name = "id", required = false)
	protected long id;
	@DatabaseField(columnName = "arrivalAirport")
	@Element(name = "arrivalAirport", required = false)
	protected String arrivalAirport = "";
	@DatabaseField(columnName = "arrivalAirportName")
	@Element(name = "arrivalAirportName", required = false)
	protected String arrivalAirportName = "";
	@DatabaseField(columnName = "arrivalTerminal")
	@Element(name = "arrivalTerminal", required = false)
	protected String arrivalTerminal = "";
	@DatabaseField(columnName = "departureAirport")
	@Element(name = "departureAirport", required = false)
	protected String departureAirport = "";
	@DatabaseField(columnName = "departureAirportName")
	@Element(name = "departureAirportName", required = false)
	protected String departureAirportName = "";
	@DatabaseField(columnName = "departureTerminal")
	@Element(name = "departureTerminal", required = false)
	protected String departureTerminal = "";
	/**
	 * This date is parsed from XML but has no column, so it is null on an instance loaded from the
	 * database until getDepDate rebuilds it.
	 */
	@Element(name = "depXMLDate", required = false)
	protected XMLDate depDate;
	@Element(name = "arrXMLDate", required = false)
	protected XMLDate arrDate;
	/**
	 * The carrier is stored as a nullable foreign reference. getTitle checks it for null before
	 * reading its name and IATA code.
	 */
	@DatabaseField(canBeNull = true, foreign = true)
	@Element(name = "carrier", required = false)
	protected Carrier carrier;
	@DatabaseField(columnName = "checkinLink")
	@Element(name = "checkinLink", required = false)
	protected String checkinLink = "";
	@DatabaseField(columnName = "depLat")
	@Element(name = "depLat", required = false)
	protected Double depLat;
	@DatabaseField(columnName = "depLon")
	@Element(name = "depLon", required = false)
	protected Double depLon;
	@DatabaseField(columnName = "arrLat")
	@Element(name = "arrLat", required = false)
	protected Double arrLat;
	@DatabaseField(columnName = "arrLon")
	@Element(name = "arrLon", required = false)
	protected Double arrLon;
	@DatabaseField(columnName = "emission")
	@Element(name = "emission", required = false)
	protected String emission;
	@DatabaseField(columnName = "miles")
	@Element(name = "miles", required = false)
	protected String miles;
	@DatabaseField(columnName = "category")
	@Element(name = "category", required = false)
	protected String category;
	/**
	 * The XML element is named observed while the column is isObserved, so renaming either mapping
	 * breaks only that side.
	 */
	@DatabaseField(columnName = "isObserved")
	@Element(name = "observed", required = false)
	protected boolean isObserved = false;
	@DatabaseField(columnName = "isObservable")
	@Element(name = "observable", required = false)
	protected boolean isObservable = false;

	@DatabaseField(columnName = "number")
	@Element(name = "number", required = false)
	protected String number = "";
	@DatabaseField(columnName = "duration")
	@Element(name = "duration", required = false)
	protected String duration = "";
	@DatabaseField(columnName = "aircraft")
	@Element(name = "aircraft", required = false)
	protected String aircraft = "";
	/**
	 * The XML element lastCheckin is mapped to this field and column. Its spelling differs from
	 * the element name.
	 */
	@DatabaseField(columnName = "lastCeckIn")
	@Element(name = "lastCheckin", required = false)
	protected String lastCeckIn = "";
	@DatabaseField(columnName = "operatedBy")
	@Element(name = "operatedBy", required = false)
	protected String operatedBy = "";
	@DatabaseField(columnName = "fareType")
	@Element(name = "fareType", required = false)
	protected String fareType = "";
	@DatabaseField(columnName = "baggage")
	@Element(name = "baggage", required = false)
	protected String baggage = "";
	@DatabaseField(columnName = "reservationNumber")
	@Element(name = "reservationNumber", required = false)
	protected String reservationNumber = "";
	@DatabaseField(columnName = "meal")
	@Element(name = "meal", required = false)
	protected String meal = "";
	@DatabaseField(columnName = "seat")
	@Element(name = "seat", required = false)
	private String seat = "";
	/**
	 * The text comes from the XML element info but is stored in the flightDetails column.
	 */
	@DatabaseField(columnName = "flightDetails")
	@Element(name = "info", required = false)
	protected String flightDetails = "";
	/**
	 * The value is read from the XML element agencyBookingCode.
	 */
	@DatabaseField(columnName = "agencyCode")
	@Element(name = "agencyBookingCode", required = false)
	protected String agencyCode;
	@DatabaseField(columnName = "supplierCode")
	@Element(name = "supplierCode", required = false)
	protected String supplierCode;
	@DatabaseField(columnName = "referenceCode")
	@Element(name = "referenceCode", required = false)
	protected String referenceCode;
	@DatabaseField(columnName = "ticketNumber")
	@Element(name = "ticketNumber", required = false)
	protected String ticketNumber;
	@DatabaseField(columnName = "gate")
	@Element(name = "gate", required = false)
	private String gate = "";

	@Override
	public Trip getTrip() {
		return trip;
	}

	public void setTrip(Trip trip) {
		this.trip = trip;
	}

	public long getDepMillis() {
		return depMillis;
	}

	public void setDepMillis(long depMillis) {
		this.depMillis = depMillis;
	}

	public String getDepString() {
		return depString;
	}

	public void setDepString(String depString) {
		this.depString = depString;
	}

	public long getArrMillis() {
		return arrMillis;
	}

	public void setArrMillis(long arrMillis) {
		this.arrMillis = arrMillis;
	}

	public String getArrString() {
		return arrString;
	}

	public void setArrString(String arrString) {
		this.arrString = arrString;
	}

	public Long getSort_date() {
		return sort_date;
	}

	public void setSort_date(Long sort_date) {
		this.sort_date = sort_date;
	}

	/**
	 * @return the id
	 */
	@Override
	public long getId() {
		return id;
	}

	/**
	 * @param id
	 *            the id to set
	 */
	public void setId(long id) {
		this.id = id;
	}

	/**
	 * @return the arrivalAirport
	 */
	public String getArrivalAirport() {
		return arrivalAirport;
	}

	/**
	 * @param arrivalAirport
	 *            the arrivalAirport to set
	 */
	public void setArrivalAirport(String arrivalAirport) {
		this.arrivalAirport = arrivalAirport;
	}

	/**
	 * @return the arrivalAirportName
	 */
	public String getArrivalAirportName() {
		return arrivalAirportName;
	}

	/**
	 * @param arrivalAirportName
	 *            the arrivalAirportName to set
	 */
	public void setArrivalAirportName(String arrivalAirportName) {
		this.arrivalAirportName = arrivalAirportName;
	}

	/**
	 * @return the arrivalTerminal
	 */
	public String getArrivalTerminal() {
		return arrivalTerminal;
	}

	/**
	 * @param arrivalTerminal
	 *            the arrivalTerminal to set
	 */
	public void setArrivalTerminal(String arrivalTerminal) {
		this.arrivalTerminal = arrivalTerminal;
	}

	/**
	 * @return the departureAirport
	 */
	public String getDepartureAirport() {
		return departureAirport;
	}

	/**
	 * @param departureAirport
	 *            the departureAirport to set
	 */
	public void setDepartureAirport(String departureAirport) {
		this.departureAirport = departureAirport;
	}

	/**
	 * @return the departureAirportName
	 */
	public String getDepartureAirportName() {
		return departureAirportName;
	}

	/**
	 * @param departureAirportName
	 *            the departureAirportName to set
	 */
	public void setDepartureAirportName(String departureAirportName) {
		this.departureAirportName = departureAirportName;
	}

	/**
	 * @return the departureTerminal
	 */
	public String getDepartureTerminal() {
		return departureTerminal;
	}

	/**
	 * @param departureTerminal
	 *            the departureTerminal to set
	 */
	public void setDepartureTerminal(String departureTerminal) {
		this.departureTerminal = departureTerminal;
	}

	/**
	 * @return the departureDate
	 */
	public XMLDate getDepDate() {
		// The object is built from the stored columns only when no XML date is present. It is then
		// cached in depDate, so later calls return the same instance unless setDepDate replaces
		// it.
		if (depDate == null)
			depDate = new XMLDate(depString, depMillis);
		return depDate;
	}

	/**
	 * @param departureDate
	 *            the departureDate to set
	 */
	public void setDepDate(XMLDate departureDate) {
		this.depDate = departureDate;
	}

	/**
	 * @return the arrivalDate
	 */
	public XMLDate getArrDate() {
		// The arrival date is rebuilt and cached exactly as getDepDate does for departure, using
		// arrString and arrMillis.
		if (arrDate == null)
			arrDate = new XMLDate(arrString, arrMillis);
		return arrDate;
	}

	/**
	 * @param arrivalDate
	 *            the arrivalDate to set
	 */
	public void setArrDate(XMLDate arrivalDate) {
		this.arrDate = arrivalDate;
	}

	/**
	 * @return the carrier
	 */
	public Carrier getCarrier() {
		return carrier;
	}

	/**
	 * @param carrier
	 *            the carrier to set
	 */
	public void setCarrier(Carrier carrier) {
		this.carrier = carrier;
	}

	/**
	 * @return the isObserved
	 */
	@Override
	public boolean isObserved() {
		return isObserved;
	}

	/**
	 * @param isObserved
	 *            the isObserved to set
	 */
	@Override
	public void setObserved(boolean isObserved) {
		this.isObserved = isObserved;
	}

	/**
	 * @return the isObservable
	 */
	@Override
	public boolean isObservable() {
		return isObservable;
	}

	/**
	 * @param isObservable
	 *            the isObservable to set
	 */
	@Override
	public void setObservable(boolean isObservable) {
		this.isObservable = isObservable;
	}

	/**
	 * @return the number
	 */
	public String getNumber() {
		return number;
	}

	/**
	 * @param number
	 *            the number to set
	 */
	public void setNumber(String number) {
		this.number = number;
	}

	/**
	 * @return the duration
	 */
	public String getDuration() {
		return duration;
	}

	/**
	 * @param duration
	 *            the duration to set
	 */
	public void setDuration(String duration) {
		this.duration = duration;
	}

	/**
	 * @return the aircraft
	 */
	public String getAircraft() {
		return aircraft;
	}

	/**
	 * @param aircraft
	 *            the aircraft to set
	 */
	public void setAircraft(String aircraft) {
		this.aircraft = aircraft;
	}

	/**
	 * @return the lastCeckIn
	 */
	public String getLastCeckIn() {
		return lastCeckIn;
	}

	/**
	 * @param lastCeckIn
	 *            the lastCeckIn to set
	 */
	public void setLastCeckIn(String lastCeckIn) {
		this.lastCeckIn = lastCeckIn;
	}

	/**
	 * @return the operatedBy
	 */
	public String getOperatedBy() {
		return operatedBy;
	}

	/**
	 * @param operatedBy
	 *            the operatedBy to set
	 */
	public void setOperatedBy(String operatedBy) {
		this.operatedBy = operatedBy;
	}

	/**
	 * @return the fareType
	 */
	public String getFareType() {
		return fareType;
	}

	/**
	 * @param fareType
	 *            the fareType to set
	 */
	public void setFareType(String fareType) {
		this.fareType = fareType;
	}

	/**
	 * @return the baggage
	 */
	public String getBaggage() {
		return baggage;
	}

	/**
	 * @param baggage
	 *            the baggage to set
	 */
	public void setBaggage(String baggage) {
		this.baggage = baggage;
	}

	/**
	 * @return the reservationNumber
	 */
	public String getReservationNumber() {
		return reservationNumber;
	}

	/**
	 * @param reservationNumber
	 *            the reservationNumber to set
	 */
	public void setReservationNumber(String reservationNumber) {
		this.reservationNumber = reservationNumber;
	}

	/**
	 * @return the meal
	 */
	public String getMeal() {
		return meal;
	}

	/**
	 * @param meal
	 *            the meal to set
	 */
	public void setMeal(String meal) {
		this.meal = meal;
	}

	@Override
	public int compareTo(TripItem another) {
		// Any TripItem is ordered by its compare date, so flights mix with other item types in one
		// sorted list. The comparison itself is delegated to XMLDate.compareTo.
		return getCompareDate().compareTo(another.getCompareDate());
	}

	@Override
	public XMLDate getCompareDate() {
		// The null check comes first so that the Long is never unboxed when it is null. For
		// example, sort_date 0 or null falls through to getDepDate(), while sort_date 1500 yields
		// new XMLDate(1500).
		return sort_date != null && sort_date > 0 ? new XMLDate(sort_date) : getDepDate();
	}

	public String getFromToSummary() {
		// The result has the form name(code) - name(code). For example, departure Oslo/OSL and
		// arrival Bergen/BGO give "Oslo(OSL) - Bergen(BGO)".
		return getDepartureAirportName() + "(" + getDepartureAirport() + ") - " + getArrivalAirportName() + "(" + getArrivalAirport() + ")";
	}

	public String getTimeSummary() {
		// This calls getDepDate and getArrDate, so it also works on instances loaded from the
		// database.
		return getDepDate().getDateDayMonthHourMinutes() + "-" + getArrDate().getDateDayMonthHourMinutes();
	}

	@Override
	public String getTitle() {
		// The pieces are appended only when they are non-null. The IATA code and the number are
		// joined without a space: name "Air", IATA "AB" and number "123" give "Air AB123". With no
		// carrier the result is just "123", and with nothing set it is an empty string.
		String tmp = "";
		if (carrier != null && carrier.getName() != null)
			tmp += carrier.getName() + " ";
		if (carrier != null && carrier.getIata() != null)
			tmp += carrier.getIata();
		if (number != null)
			tmp += number;
		return tmp;
	}

	@Override
	public void prepareForDBInsert() {
		// Both XML dates must be present here, because their values are copied into the columns
		// that getDepDate and getArrDate later rebuild from. This must run before insert, since
		// depDate and arrDate themselves are never stored.
		depMillis = depDate.getMillis();
		depString = depDate.getInputDate();
		arrMillis = arrDate.getMillis();
		arrString = arrDate.getInputDate();
	}

	@Override
	public CharSequence getDetails() {
		// The terminal suffix is added only when departureTerminal is non-empty. For example, IATA
		// "AB", number "123" and terminal "2" give "AB 123 - Terminal 2", and an empty terminal
		// gives "AB 123".
		if (departureTerminal == null || departureTerminal.length() <= 0)
			return carrier.getIata() + " " + number;
		else
			return carrier.getIata() + " " + number + " - Terminal " + departureTerminal;
	}

	@Override
	public XMLDate getBeginDate() {
		// The begin date is the departure date and the end date (getToDate) is the arrival date.
		// getGateInfo and the calendar code rely on this pairing.
		return getDepDate();
	}

	@Override
	public CharSequence getFromTitle() {
		// The from and to titles return the airport codes, and the detail methods return the
		// airport names.
		return departureAirport;
	}

	@Override
	public CharSequence getFromDetail() {
		return departureAirportName;
	}

	@Override
	public CharSequence getToHeader() {
		return arrivalAirport;
	}

	@Override
	public CharSequence getToDetail() {
		return arrivalAirportName;
	}

	/**
	 * @return the checkinLink
	 */
	public String getCheckinLink() {
		return checkinLink;
	}

	/**
	 * @param checkinLink
	 *            the checkinLink to set
	 */
	public void setCheckinLink(String checkinLink) {
		this.checkinLink = checkinLink;
	}

	/**
	 * @return the seatNumber
	 */
	public String getSeat() {
		return seat;
	}

	/**
	 * @param seatNumber
	 *            the seatNumber to set
	 */
	public void setSeat(String seatNumber) {
		this.seat = seatNumber;
	}

	/**
	 * @return the flightDetails
	 */
	public String getFlightDetails() {
		return flightDetails;
	}

	/**
	 * @param flightDetails
	 *            the flightDetails to set
	 */
	public void setFlightDetails(String flightDetails) {
		this.flightDetails = flightDetails;
	}

	/**
	 * @return the departureLat
	 */
	public Double getDepLat() {
		return depLat;
	}

	/**
	 * @param departureLat
	 *            the departureLat to set
	 */
	public void setDepLat(Double departureLat) {
		this.depLat = departureLat;
	}

	@Override
	public XMLDate getToDate() {
		// Like getBeginDate, this goes through the lazy getter rather than the field, so it is not
		// null after a database load.
		return getArrDate();
	}

	public boolean inTime(Context cxt) {
		// The flight counts as on time unless one of the checks below clears the flag. If both
		// status lookups return null, the result stays true.
		boolean inTime = true;
		// Two statuses are requested for this flight's id. They differ only in the boolean
		// argument, and the result of each call is held as from and to respectively.
		TransportStatus transportStatusFrom = NotificationController.getTransportStatus(cxt, this.getId(), true);
		TransportStatus transportStatusTo = NotificationController.getTransportStatus(cxt, this.getId(), false);

		// The state is compared case-sensitively with "CANCELED". A null state is skipped instead
		// of being dereferenced.
		if (transportStatusFrom != null) {
			if (transportStatusFrom.getState() != null)
				if (transportStatusFrom.getState().equals("CANCELED"))
					inTime = false;

		}

		if (transportStatusTo != null) {
			if (transportStatusTo.getState() != null)
				if (transportStatusTo.getState().equals("CANCELED"))
					inTime = false;

		}

		// The delay checks run independently of the state checks. Any nonzero delay on either
		// status, positive or negative, makes the flight not on time.
		if (transportStatusFrom != null) {
			if (transportStatusFrom.getDelayMin() != 0)
				inTime = false;
		}

		if (transportStatusTo != null) {
			if (transportStatusTo.getDelayMin() != 0)
				inTime = false;
		}

		return inTime;
	}

	/**
	 * @return the departureLon
	 */
	public Double getDepLon() {
		return depLon;
	}

	/**
	 * @param departureLon
	 *            the departureLon to set
	 */
	public void setDepLon(Double departureLon) {
		this.depLon = departureLon;
	}

	/**
	 * @return the arrivalLat
	 */
	public Double getArrLat() {
		return arrLat;
	}

	/**
	 * @param arrivalLat
	 *            the arrivalLat to set
	 */
	public void setArrLat(Double arrivalLat) {
		this.arrLat = arrivalLat;
	}

	/**
	 * @return the arrivalLon
	 */
	public Double getArrLon() {
		return arrLon;
	}

	/**
	 * @param arrivalLon
	 *            the arrivalLon to set
	 */
	public void setArrLon(Double arrivalLon) {
		this.arrLon = arrivalLon;
	}
	
	/**
	 * @return emission
	 */
	public String getEmission() {
		return emission;
	}

	/**
	 * @param emission
	 */
	public void setEmission(String emission) {
		this.emission = emission;
	}

	/**
	 * @return miles
	 */
	public String getMiles() {
		return miles;
	}

	/**
	 * @param miles
	 */
	public void setMiles(String miles) {
		this.miles = miles;
	}

	/**
	 * @return category
	 */
	public String getCategory() {
		return category;
	}

	/**
	 * @param category
	 */
	public void setCategory(String category) {
		this.category = category;
	}
	
	/**
	 * @return agencyCode
	 */
	public String getAgencyCode() {
		return agencyCode;
	}

	/**
	 * @param agencyCode
	 */
	public void setAgencyCode(String agencyCode) {
		this.agencyCode = agencyCode;
	}
	
	/**
	 * @return supplierCode
	 */
	public String getSupplierCode() {
		return supplierCode;
	}

	/**
	 * @param supplierCode
	 */
	public void setSupplierCode(String supplierCode) {
		this.supplierCode = supplierCode;
	}
	/**
	 * @return referenceCode
	 */
	public String getReferenceCode() {
		return referenceCode;
	}

	/**
	 * @param referenceCode
	 */
	public void setReferenceCode(String referenceCode) {
		this.referenceCode = referenceCode;
	}
	/**
	 * @return ticketNumber
	 */
	public String getTicketNumber() {
		return ticketNumber;
	}

	/**
	 * @param ticketNumber
	 */
	public void setTicketNumber(String ticketNumber) {
		this.ticketNumber = ticketNumber;
	}
	
	/**
	 * @return the gate
	 */
	public String getGate() {
		return gate;
	}
	
	/**
	 * @param gate the gate to set
	 */
	public void setGate(String gate) {
		this.gate = gate;
	}

	@Override
	public String getCalendarTitle(Context cxt) {
		// The title is built as the localized flight label, then ": ", the title, "/" and the
		// departure and arrival codes. For example: label + ": Air AB123/OSL-BGO".
		return cxt.getString(R.string.flight) + ": " + getTitle() + "/" + getDepartureAirport() + "-" + getArrivalAirport();
	}

	@Override
	public String getCalendarSummary(Context cxt) {
		// The summary has three newline-separated lines: the title, the from-to summary and the
		// reservation number.
		return getTitle() + "\n" + getFromToSummary() + "\n" + getReservationNumber();
	}

	@Override
	public String getCalendarLocation(Context cxt) {
		// getStartPOI is evaluated twice: once to test it for null and once to read its name. The
		// departure airport name is used only when it returns null.
		return getStartPOI(cxt) != null ? getStartPOI(cxt).getName() : getDepartureAirportName();
	}

	@Override
	public CharSequence getGateInfo(Context cxt) {
		String s = "";
		// Any exception thrown while formatting the begin or end time is swallowed, so the method
		// returns an empty string instead of failing.
		try {
			s = getBeginDate().getHourMinute() + " - " + getToDate().getHourMinute();
		} catch (Exception e) {
		}
		return s;
	}

}
