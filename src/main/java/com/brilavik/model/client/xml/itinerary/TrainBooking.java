/*
 * Models one booked train journey that Simple XML reads from XML and ORMLite stores as a
 * TrainBooking row. Departure and arrival dates travel in XML as XMLDate elements, but the
 * database keeps them as a millisecond column and an input-string column each. prepareForDBInsert
 * copies the dates into those columns before a write, and getDepDate and getArrDate rebuild an
 * XMLDate from them after a read. Ordering, calendar text, platform and gate display and the
 * on-time check all derive from these dates, the station and platform strings, and the transport
 * statuses looked up through NotificationController.
 */
package com.brilavik.model.client.xml.itinerary;

import android.content.Context;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.brilavik.client.R;
import com.brilavik.client.controller.NotificationController;
import com.brilavik.model.client.xml.XMLDate;
import com.brilavik.model.client.xml.notification.TransportStatus;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Transient;

/**
 * Each row belongs to one Trip through the non-null tripID foreign key, and sorting among trip
 * items goes through compareTo and getCompareDate.
 */
@DatabaseTable(tableName = "TrainBooking")
public class TrainBooking extends TripItem implements CalendarInsertable {
	
	/**
	 * XML only, with no database column, so after a load from the database this stays null until
	 * getArrDate rebuilds it from arrString and arrMillis.
	 */
	@Element(name = "arrXMLDate", required = false)
	private XMLDate arrDate;

	/**
	 * Same as arrDate; getDepDate rebuilds it from depString and depMillis.
	 */
	@Element(name = "depXMLDate", required = false)
	private XMLDate depDate;

	/**
	 * Optional explicit sort key in milliseconds; when it is null or not positive, ordering falls
	 * back to the departure date.
	 */
	@DatabaseField(columnName = "sort_date")
	@Element(name = "sort_date", required = false)
	private Long sort_date;

	public Long getSort_date() {
		return sort_date;
	}

	public void setSort_date(Long sort_date) {
		this.sort_date = sort_date;
	}

	/**
	 * Primary key of the table and an XML attribute; it is also the key used to look up this
	 * booking's departure and arrival transport statuses.
	 */
	@DatabaseField(columnName = "id", id = true)
	@Attribute(required = false)
	private long id;

	/**
	 * String fields start as empty strings, which stay in place when the optional element is
	 * absent from the XML.
	 */
	@DatabaseField(columnName = "certNumber")
	@Element(name = "certificate", required = false)
	private String certNumber = "";

	@DatabaseField(columnName = "authInfo")
	@Element(name = "authInfo", required = false)
	private String authInfo = "";

	@DatabaseField(columnName = "carrier")
	@Element(name = "carrier", required = false)
	private String carrier = "";

	@DatabaseField(columnName = "number")
	@Element(name = "number", required = false)
	private String number = "";

	@DatabaseField(columnName = "depStation")
	@Element(name = "departureStation", required = false)
	private String depStation = "";

	@DatabaseField(columnName = "depPlatform")
	@Element(name = "departurePlatform", required = false)
	private String depPlatform = "";

	@DatabaseField(columnName = "arrStation")
	@Element(name = "arrivalStation", required = false)
	private String arrStation = "";

	@DatabaseField(columnName = "arrPlatform")
	@Element(name = "arrivalPlatform", required = false)
	private String arrPlatform = "";

	@DatabaseField(columnName = "category")
	@Element(name = "category", required = false)
	private String category = "";

	@DatabaseField(columnName = "info")
	@Element(name = "info", required = false)
	private String info = "";

	@DatabaseField(columnName = "isObserved")
	@Element(name = "observed", required = false)
	private boolean isObserved = false;

	@DatabaseField(columnName = "isObservable")
	@Element(name = "observable", required = false)
	private boolean isObservable = false;

	@DatabaseField(columnName = "seat")
	@Element(name = "seat", required = false)
	private String seat = "";

	@DatabaseField(columnName = "duration")
	@Element(name = "duration", required = false)
	private String duration = "";

	/**
	 * Not part of the XML, and the column does not allow null, so setTrip must be called before
	 * the row is inserted.
	 */
	@DatabaseField(columnName = "tripID", foreign = true, canBeNull = false)
	private Trip trip;

	/**
	 * Database-only copy of the departure date, filled by prepareForDBInsert and read back by
	 * getDepDate.
	 */
	@DatabaseField(columnName = "depMillis")
	protected long depMillis;

	@DatabaseField(columnName = "depString")
	protected String depString;

	/**
	 * Database-only copy of the arrival date, filled by prepareForDBInsert and read back by
	 * getArrDate.
	 */
	@DatabaseField(columnName = "arrMillis")
	protected long arrMillis;

	@DatabaseField(columnName = "arrString")
	protected String arrString;
	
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
	
	
	/**
	 * Stored as a binary column but excluded from XML serialization, so it only gets a value
	 * through setBarcode or a database load.
	 */
	@DatabaseField(dataType = DataType.BYTE_ARRAY, columnName = "barcode")
	@Transient
	private byte[] barcode;
	
	@DatabaseField(columnName = "wagon")
	@Element(name = "wagon", required = false)
	private String wagon = "";

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getCertNumber() {
		return certNumber;
	}

	public void setCertNumber(String certNumber) {
		this.certNumber = new String(check(certNumber));
	}

	public String getAuthInfo() {
		return authInfo;
	}

	public void setAuthInfo(String authInfo) {
		this.authInfo = new String(check(authInfo));
	}

	public String getCarrier() {
		return carrier;
	}

	public void setCarrier(String carrier) {
		this.carrier = carrier;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = new String(check(number));
	}

	public String getDepStation() {
		return depStation;
	}

	public void setDepStation(String depStation) {
		this.depStation = new String(check(depStation));
	}

	/**
	 * The rebuilt XMLDate is cached, so later changes through setDepMillis or setDepString are not
	 * seen here once depDate is set.
	 */
	public XMLDate getDepDate() {
		if (depDate == null) {
			depDate = new XMLDate(depString, depMillis);
		}
		return depDate;
	}

	public void setDepDate(XMLDate depDate) {
		this.depDate = depDate;
	}

	public XMLDate getArrDate() {
		if (arrDate == null) {
			arrDate = new XMLDate(arrString, arrMillis);
		}
		return arrDate;
	}

	public void setArrDate(XMLDate arrDate) {
		this.arrDate = arrDate;
	}

	public String getDepPlatform() {
		return depPlatform;
	}

	public void setDepPlatform(String depPlatform) {
		this.depPlatform = new String(check(depPlatform));
	}

	public String getArrStation() {
		return arrStation;
	}

	public void setArrStation(String arrStation) {
		this.arrStation = arrStation;
	}

	public String getArrPlatform() {
		return arrPlatform;
	}

	public void setArrPlatform(String arrPlatform) {
		this.arrPlatform = new String(check(arrPlatform));
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = new String(check(category));
	}

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = new String(check(info));
	}

	@Override
	public boolean isObserved() {
		return isObserved;
	}

	@Override
	public boolean isObservable() {
		return isObservable;
	}

	@Override
	public void setObservable(boolean obs) {
		isObservable = obs;
	}

	@Override
	public void setObserved(boolean obs) {
		isObserved = obs;
	}

	/**
	 * Maps null to an empty string; the setters that call it keep their field non-null, so getters
	 * and summaries need no null checks for those fields.
	 */
	private String check(String tmp) {
		return tmp == null ? "" : tmp;
	}

	public void setBarcode(byte[] barcode) {
		this.barcode = barcode;
	}
	
	public byte[] getBarcode() {
		return barcode;
	}
	
	/**
	 * Both sides use their own getCompareDate, so a TrainBooking and another TripItem compare by
	 * whatever date each implementation selects.
	 */
	@Override
	public int compareTo(TripItem o) {
		return getCompareDate().compareTo(o.getCompareDate());
	}

	/**
	 * Example: a sort_date of 0 or null falls through to getDepDate, so a booking without a sort
	 * key is ordered by its departure.
	 */
	public XMLDate getCompareDate() {
		if (sort_date != null && sort_date>0){
			return new XMLDate(sort_date);
		}
		return getDepDate();
	}

	public String getFromToSummary() {
		return getDepStation() + " - " + getArrStation();
	}

	public String getTimeSummary() {
		// Both dates go through the lazy getters, so this also works on an object just loaded from
		// the database.
		return getDepDate().getDateDayMonthHourMinutes() + "-"
				+ getArrDate().getDateDayMonthHourMinutes();
	}

	@Override
	public String getTitle() {
		return getCarrier() + " " + getNumber();
	}

	public Trip getTrip() {
		return trip;
	}

	public void setTrip(Trip trip) {
		this.trip = trip;
	}

	
	public String getSeat() {
		return seat;
	}

	
	public String getDuration() {
		return duration;
	}

	/**
	 * Must run before each insert or update, because depDate and arrDate have no columns and reach
	 * the database only through these four fields. Both dates must be non-null, since they are
	 * dereferenced directly.
	 */
	@Override
	public void prepareForDBInsert() {
		depMillis = depDate.getMillis();
		depString = depDate.getInputDate();
		arrMillis = arrDate.getMillis();
		arrString = arrDate.getInputDate();
	}

	@Override
	public CharSequence getDetails() {
		return carrier + " " + number;
	}



	@Override
	public XMLDate getBeginDate() {
		return getDepDate();
	}

	public CharSequence getFromTitle() {
		return depStation;
	}

	public CharSequence getFromDetail() {
		// Yields "Platform 7" for a depPlatform of "7", and an empty string when the platform is
		// null or empty.
		return (depPlatform != null && depPlatform.length() > 0) ? "Platform " + depPlatform : "";
	}

	public CharSequence getToHeader() {
		return arrStation;
	}

	public CharSequence getToDetail() {
		return (arrPlatform != null && arrPlatform.length() > 0) ? "Platform " + arrPlatform : "";
	}

	public XMLDate getToDate() {
		return getArrDate();
	}
	
	/**
	 * Gibt an, ob sich Zug "im Fahrplan"  befindet. Die Zug-Informationen wie Verspätung oder Zugausfall sind dabei berücksichtigt.
	 */
	public boolean inTime(Context ctx) {
		// Statuses are keyed by this booking's id, with true for departure and false for arrival;
		// either may be null when no status is known.
		TransportStatus dep=NotificationController.getTransportStatus(ctx,this.getId(),true);
		TransportStatus arr=NotificationController.getTransportStatus(ctx,this.getId(),false);

		// A cancellation or any non-zero delay at either end makes the result false, including a
		// negative delay, since only a delay of 0 passes. Missing statuses count as on schedule.
		if (dep!=null && dep.getState()!=null &&dep.getState().equals("CANCELED")){
			return false;
		}else if(arr!=null && arr.getState()!=null &&arr.getState().equals("CANCELED")){
			return false;
		}else if (dep!=null && dep.getDelayMin()!=0){
			return false;
		}else if (arr!=null && arr.getDelayMin()!=0){
			return false;
		}
			
		
	 	return true;
	}

	public Double getDepLat() {
		return depLat;
	}

	public void setDepLat(Double depLat) {
		this.depLat = depLat;
	}

	public Double getDepLon() {
		return depLon;
	}

	public void setDepLon(Double depLon) {
		this.depLon = depLon;
	}

	public Double getArrLat() {
		return arrLat;
	}

	public void setArrLat(Double arrLat) {
		this.arrLat = arrLat;
	}

	public Double getArrLon() {
		return arrLon;
	}

	public void setArrLon(Double arrLon) {
		this.arrLon = arrLon;
	}
	
	public String getEmission() {
		return emission;
	}

	public void setEmission(String emission) {
		this.emission = emission;
	}

	public String getMiles() {
		return miles;
	}

	public void setMiles(String miles) {
		this.miles = miles;
	}
	
	public String getAgencyCode() {
		return agencyCode;
	}

	public void setAgencyCode(String agencyCode) {
		this.agencyCode = agencyCode;
	}
	
	public String getSupplierCode() {
		return supplierCode;
	}

	public void setSupplierCode(String supplierCode) {
		this.supplierCode = supplierCode;
	}
	
	public String getReferenceCode() {
		return referenceCode;
	}

	public void setReferenceCode(String referenceCode) {
		this.referenceCode = referenceCode;
	}
	
	public String getTicketNumber() {
		return ticketNumber;
	}

	public void setTicketNumber(String ticketNumber) {
		this.ticketNumber = ticketNumber;
	}
	
	@Override
	public String getCalendarSummary(Context cxt) {
		return getCalendarTitle(cxt)+"\n" +getReferenceCode();
	}

	@Override
	public String getCalendarLocation(Context cxt) {
		// Prefers the start POI's name and falls back to the departure station when no POI or no
		// name is found. Once the POI has loaded, the repeated getStartPOI calls reuse the cached
		// object.
		return getStartPOI(cxt)!=null && getStartPOI(cxt).getName()!=null?getStartPOI(cxt).getName():getDepStation();
	}

	@Override
	public String getCalendarTitle(Context cxt) {
		// Builds the localized trains label, a colon, the carrier and number, then "departure -
		// arrival" from getFromToSummary.
		return cxt.getString(R.string.trains)+": "+getTitle()+" "+getFromToSummary();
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

	public void setSeat(String seat) {
		this.seat = seat;
	}

	public void setDuration(String duration) {
		this.duration = duration;
	}

	public String getWagon() {
		return wagon;
	}

	public void setWagon(String wagon) {
		this.wagon = wagon;
	}
	
	@Override
	public CharSequence getGateInfo(Context ct) {
		String msg = "";
		// Shows the localized platform label and the departure platform when the platform has
		// non-blank text. Otherwise it shows the begin and end times joined by " - ", and any
		// exception from the date formatting gives an empty string.
		if (depPlatform!=null && !depPlatform.trim().isEmpty()){
			msg= ct.getResources().getString(R.string.platform)+":" +depPlatform;
		}else{
		try {
				msg = getBeginDate().getHourMinute()+" - "+ getToDate().getHourMinute();
		} catch (Exception e) {
			msg = "";
		}
		}
		return msg;
	}
}
