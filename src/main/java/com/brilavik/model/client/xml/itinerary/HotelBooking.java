/*
 * Hotel stay in a trip itinerary that is both read from XML and stored as a database row. Check-in
 * and check-out arrive as XMLDate elements, which are not database columns. prepareForDBInsert
 * copies each one into a millis column and a string column, and getFromDate/getToDate rebuild the
 * XMLDate from those columns when the object is loaded back. Ordering uses sort_date when it is
 * positive and check-in otherwise. The remaining methods build list rows, summaries and calendar
 * entries from the hotel name, city, dates and address.
 */
package com.brilavik.model.client.xml.itinerary;

import android.content.Context;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.brilavik.client.R;
import com.brilavik.model.client.xml.XMLDate;

import java.util.Calendar;
import java.util.Date;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

@DatabaseTable(tableName = "HotelBooking")
public class HotelBooking extends TripItem implements CalendarInsertable{
	/**
	 * The primary key comes from the XML id attribute rather than being generated, so two bookings
	 * with the same id map to the same row.
	 */
	@DatabaseField(columnName="id", id=true)
	@Attribute(required=false,name="id")
	private long id;
	/**
	 * Exists only in the XML; the database keeps check-in in fromMillis and fromString instead, so
	 * after a load this stays null until getFromDate rebuilds it.
	 */
	@Element(required = false, name= "checkinXMLDate")
	private XMLDate fromDate;
	@DatabaseField(columnName = "hotelName")
	@Element(required = false, name = "hotelName")
	private String hotelName = "";
	@DatabaseField(columnName = "mapURL")
	@Element(required = false, name = "mapurl")
	private String mapURL = "";
	@DatabaseField(columnName = "reservationNumber")
	@Element(required = false, name = "reservationNumber")
	private String reservationNumber= "";
	@DatabaseField(columnName = "cityName")
	@Element(required = false, name = "cityName")
	private String cityName= "";
	@DatabaseField(columnName = "hotelAddress")
	@Element(required = false, name = "hotelAddress")
	private String hotelAddress= "";
	@DatabaseField(columnName = "hotelCountryName")
	@Element(required = false, name = "hotelCountryName")
	private String hotelCountryName= "";
	@DatabaseField(columnName = "localHotelAddress")
	@Element(required = false, name = "localAddress")
	private String localHotelAddress= "";
	@DatabaseField(columnName = "description")
	@Element(required = false, name = "description")
	private String description= "";
	@DatabaseField(columnName = "hotelPayment")
	@Element(required = false, name = "hotelPayment")
	private String hotelPayment= "";
	@DatabaseField(columnName = "telephone")
	@Element(required = false, name = "telephone")
	private String telephone= "";
	@DatabaseField(columnName = "fax")
	@Element(required = false, name = "fax")
	private String fax= "";
	/**
	 * Split like fromDate: the database stores it through toMillis and toString.
	 */
	@Element(required = false, name="checkoutXMLDate")
	private XMLDate toDate;
	@DatabaseField(columnName = "cancellationPolicy")
	@Element(required = false, name = "cancellationPolicy")
	private String cancellationPolicy= "";
	@DatabaseField(columnName = "reservationName")
	@Element(required = false, name = "reservationName")
	private String reservationName= "";
	/**
	 * Not part of the XML; prepareForDBInsert sets it, and getFromDate and calcNights read it
	 * after a reload.
	 */
	@DatabaseField(columnName = "fromMillis")
	protected long fromMillis;
	@DatabaseField(columnName = "toMillis")
	protected long toMillis;
	@DatabaseField(columnName = "fromString")
	protected String fromString;
	@DatabaseField(columnName = "toString")
	protected String toString;
	/**
	 * When positive, getCompareDate uses it as the ordering key instead of check-in; null or zero
	 * falls back to check-in.
	 */
	@DatabaseField(columnName = "sort_date")
	@Element(name="sort_date", required=false)
	private Long sort_date;
	/**
	 * calcNights returns a positive value from the XML as it is; null or zero makes calcNights
	 * compute the count from the stored millis.
	 */
	@DatabaseField(columnName = "nights")
	@Element(name="nights", required=false)
	protected Integer nights;
	@DatabaseField(columnName = "category")
	@Element(name="category", required=false)
	protected String category;
	@DatabaseField(columnName = "lat")
	@Element(name="lat", required=false)
	protected Double lat;
	@DatabaseField(columnName = "lon")
	@Element(name="lon", required=false)
	protected Double lon;
	@DatabaseField(columnName = "roomType")
	@Element(name="roomType", required=false)
	protected String roomType;
	@DatabaseField(columnName = "agencyCode")
	@Element(name="agencyBookingCode", required=false)
	protected String agencyCode;
	@DatabaseField(columnName = "supplierCode")
	@Element(name="supplierCode", required=false)
	protected String supplierCode;
	@DatabaseField(columnName = "referenceCode")
	@Element(name="referenceCode", required=false)
	protected String referenceCode;
	
	
	/**
	 * Non-null foreign key to the owning trip, so setTrip must be called before the row is
	 * inserted.
	 */
	@DatabaseField(canBeNull = false, foreign = true, columnName = "tripID")	 
	private Trip trip; 
	
	
	
	
	
	public HotelBooking() {
	}
	

	
	public long getFromMillis() {
		return fromMillis;
	}



	public void setFromMillis(long fromMillis) {
		this.fromMillis = fromMillis;
	}



	public long getToMillis() {
		return toMillis;
	}



	public void setToMillis(long toMillis) {
		this.toMillis = toMillis;
	}



	public String getFromString() {
		return fromString;
	}



	public void setFromString(String fromString) {
		this.fromString = fromString;
	}



	public String getToString() {
		return toString;
	}



	public void setToString(String toString) {
		this.toString = toString;
	}



	public Long getSort_date() {
		return sort_date;
	}

	public void setSort_date(Long sort_date) {
		this.sort_date = sort_date;
	}



	public long getId() {
		return id;
	}


	public void setId(long id) {
		this.id = id;
	}


	/**
	 * @return the fromDate
	 */
	public XMLDate getFromDate() {
		// Rebuilt lazily from the stored string and millis, for example after the row is loaded
		// from the database, then cached in the field; if neither column was ever set, the XMLDate
		// is made from a null string and zero millis.
		if(fromDate == null)
			fromDate = new XMLDate(fromString, fromMillis);
		return fromDate;
	}


	/**
	 * @param fromDate the fromDate to set
	 */
	public void setFromDate(XMLDate fromDate) {
		this.fromDate = fromDate;
	}


	/**
	 * @return the toDate
	 */
	public XMLDate getToDate() {
		// Same lazy rebuild as getFromDate, using toString and toMillis.
		if(toDate == null)
			toDate = new XMLDate(toString, toMillis);
		return toDate;
	}


	/**
	 * @param toDate the toDate to set
	 */
	public void setToDate(XMLDate toDate) {
		this.toDate = toDate;
	}

	
	


	/**
	 * @return the hotelName
	 */
	public String getHotelName() {
		return hotelName;
	}


	/**
	 * @param hotelName the hotelName to set
	 */
	public void setHotelName(String hotelName) {
		this.hotelName = hotelName;
	}


	/**
	 * @return the mapURL
	 */
	public String getMapURL() {
		return mapURL;
	}


	/**
	 * @param mapURL the mapURL to set
	 */
	public void setMapURL(String mapURL) {
		this.mapURL = mapURL;
	}


	/**
	 * @return the reservationNumber
	 */
	public String getReservationNumber() {
		return reservationNumber;
	}


	/**
	 * @param reservationNumber the reservationNumber to set
	 */
	public void setReservationNumber(String reservationNumber) {
		this.reservationNumber = reservationNumber;
	}


	/**
	 * @return the cityName
	 */
	public String getCityName() {
		return cityName;
	}


	/**
	 * @param cityName the cityName to set
	 */
	public void setCityName(String cityName) {
		this.cityName = cityName;
	}


	/**
	 * @return the hotelAddress
	 */
	public String getHotelAddress() {
		return hotelAddress;
	}


	/**
	 * @param hotelAddress the hotelAddress to set
	 */
	public void setHotelAddress(String hotelAddress) {
		this.hotelAddress = hotelAddress;
	}


	/**
	 * @return the hotelCountryName
	 */
	public String getHotelCountryName() {
		return hotelCountryName;
	}


	/**
	 * @param hotelCountryName the hotelCountryName to set
	 */
	public void setHotelCountryName(String hotelCountryName) {
		this.hotelCountryName = hotelCountryName;
	}


	/**
	 * @return the localHotelAddress
	 */
	public String getLocalHotelAddress() {
		return localHotelAddress;
	}


	/**
	 * @param localHotelAddress the localHotelAddress to set
	 */
	public void setLocalHotelAddress(String localHotelAddress) {
		this.localHotelAddress = localHotelAddress;
	}


	/**
	 * @return the description
	 */
	public String getDescription() {
		return description;
	}


	/**
	 * @param description the description to set
	 */
	public void setDescription(String description) {
		this.description = description;
	}


	/**
	 * @return the hotelPayment
	 */
	public String getHotelPayment() {
		return hotelPayment;
	}


	/**
	 * @param hotelPayment the hotelPayment to set
	 */
	public void setHotelPayment(String hotelPayment) {
		this.hotelPayment = hotelPayment;
	}


	/**
	 * @return the telephone
	 */
	public String getTelephone() {
		return telephone;
	}


	/**
	 * @param telephone the telephone to set
	 */
	public void setTelephone(String telephone) {
		this.telephone = telephone;
	}


	/**
	 * @return the fax
	 */
	public String getFax() {
		return fax;
	}


	/**
	 * @param fax the fax to set
	 */
	public void setFax(String fax) {
		this.fax = fax;
	}


	/**
	 * @return the cancellationPolicy
	 */
	public String getCancellationPolicy() {
		return cancellationPolicy;
	}


	/**
	 * @param cancellationPolicy the cancellationPolicy to set
	 */
	public void setCancellationPolicy(String cancellationPolicy) {
		this.cancellationPolicy = cancellationPolicy;
	}


	/**
	 * @return the reservationName
	 */
	public String getReservationName() {
		return reservationName;
	}


	/**
	 * @param reservationName the reservationName to set
	 */
	public void setReservationName(String reservationName) {
		this.reservationName = reservationName;
	}




	/**
	 * Hotels keep no observation flags: both setters ignore their argument and both getters report
	 * false.
	 */
	@Override
	public void setObservable(boolean observable) {
		
	}


	@Override
	public void setObserved(boolean observed) {
		
	}


	@Override
	public boolean isObservable() {
		return false;
	}


	@Override
	public boolean isObserved() {
		return false;
	}

	@Override
	public int compareTo(TripItem another) {
		// Compares the compare dates of both items, so hotels and other trip items sort on one
		// timeline.
		return getCompareDate().compareTo(another.getCompareDate());
	}

	@Override
	public XMLDate getCompareDate() {
		// A sort_date of, say, 0 or null falls back to getFromDate, so items without a sort key
		// are ordered by check-in.
		return sort_date != null && sort_date > 0 ? new XMLDate(sort_date) : getFromDate();
	}

	public String getFromToSummary() {
		return getHotelName();
	}

	public String getTimeSummary() {
		// Shows day and month only, check-in and check-out joined by a hyphen; reading the dates
		// may trigger the lazy rebuild in getFromDate/getToDate.
		return getFromDate().getDateDayMonth() + "-" + getToDate().getDateDayMonth();
	}

	@Override
	public String getTitle() {
		return getHotelName();
	}
	
	public Trip getTrip() {
		return trip;
	}

	public void setTrip(Trip trip) {
		this.trip = trip;
	}

	@Override
	public void prepareForDBInsert() {
		fromMillis = fromDate.getMillis();
		fromString = fromDate.getInputDate();
		toMillis = toDate.getMillis();
		toString = toDate.getInputDate();
	}



	public int calcNights(){
		// A positive stored nights value wins; otherwise the count comes from fromMillis and
		// toMillis, which are filled only by prepareForDBInsert or a database load.
		if(nights != null && nights > 0 )
			return nights;
		Date fromDate = new Date(fromMillis);
		Date toDate = new Date(toMillis);
		int result = 0;

	    // Both calendars use the default time zone, so day boundaries follow the device setting.
	    Calendar calFrom = Calendar.getInstance();
	    Calendar calTo = Calendar.getInstance();

	    // Puts the earlier date in calFrom, so the result is never negative and equal dates give
	    // 0.
	    if ( fromDate.compareTo( toDate ) < 0 )
	      {
	        calFrom.setTime(fromDate);
	        calTo.setTime(toDate);
	      }
	    else
	      {
	        calFrom.setTime(toDate);
	        calTo.setTime(fromDate);
	      }

	    int tmp;

	    // Jumps forward 365 days per year of difference, which can overshoot across a leap year;
	    // the day-of-year step below then corrects by a negative amount. Example: 30 Dec 2023 to 2
	    // Jan 2024 adds 365 and reaches 29 Dec 2024 (day 364), then 2 - 364 = -362, giving 365 -
	    // 362 = 3 nights.
	    while (calFrom.get(Calendar.YEAR) != calTo.get(Calendar.YEAR))
	      {
	        tmp = (calTo.get(Calendar.YEAR) - calFrom.get(Calendar.YEAR)) * 365;
	        result += tmp;
	        calFrom.add( Calendar.DAY_OF_YEAR, tmp );
	      }

	    // Adds the remaining day-of-year difference, which is negative when the yearly jump
	    // overshot.
	    if (calFrom.get(Calendar.DAY_OF_YEAR) != calTo.get(Calendar.DAY_OF_YEAR))
	      {
	    	tmp = calTo.get(Calendar.DAY_OF_YEAR) - calFrom.get(Calendar.DAY_OF_YEAR);
	        result += tmp;
	        calFrom.add(Calendar.DAY_OF_YEAR, tmp);
	      }

	    return result;
	
	}
	
	@Override
	public CharSequence getDetails() {
		// Same day-month range as getTimeSummary, but with spaces around the dash.
		return getFromDate().getDateDayMonth() + " - " + getToDate().getDateDayMonth();
	}



	@Override
	public XMLDate getBeginDate() {
		return getFromDate();
	}


	@Override
	public CharSequence getFromTitle() {
		return getHotelName();
	}



	@Override
	public CharSequence getFromDetail() {
		return getCityName();
	}




	/**
	 * A hotel has no destination side, so both to-fields are empty.
	 */
	@Override
	public CharSequence getToHeader() {
		return "";
	}



	@Override
	public CharSequence getToDetail() {
		return "";
	}



	public Integer getNights() {
		return nights;
	}



	public void setNights(Integer nights) {
		this.nights = nights;
	}



	public Double getLat() {
		return lat;
	}



	public void setLat(Double lat) {
		this.lat = lat;
	}



	public Double getLon() {
		return lon;
	}



	public void setLon(Double lon) {
		this.lon = lon;
	}



	public String getCategory() {
		return category;
	}



	public void setCategory(String category) {
		this.category = category;
	}


	public String getRoomType() {
		return roomType;
	}



	public void setRoomType(String roomType) {
		this.roomType = roomType;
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


	@Override
	public String getCalendarTitle(Context cxt) {
		// Builds the localised hotel label from resources, then a colon, the hotel name, a space
		// and the city.
		return cxt.getString(R.string.hotel) + ": " + getTitle() + " " + getCityName();
	}



	@Override
	public String getCalendarSummary(Context cxt) {
		// The title line, then the reference code on a second line, or an empty second line when
		// there is no code.
		return getCalendarTitle(cxt) + "\n" + (getReferenceCode() != null ? getReferenceCode() : "");
	}



	
	@Override
	public String getCalendarLocation(Context cxt) {
		// Uses the address of the start point of interest from TripItem when both it and its
		// address are non-null, otherwise the hotel address field; getStartPOI is called up to
		// three times.
		return getStartPOI(cxt) != null && getStartPOI(cxt).getAddress() != null ? getStartPOI(cxt).getAddress() : getHotelAddress();
	}

	
	@Override
	public CharSequence getGateInfo(Context cxt) {
		String gate = "";
		try {
			// Any exception while formatting the check-in and check-out times is swallowed, and
			// the empty string is returned.
			gate = getBeginDate().getHourMinute() + " - "
					+ getToDate().getHourMinute();
		} catch (Exception ex) {
			// no gate related information exists, so leave it blank
		}
		return gate;
	}





}
