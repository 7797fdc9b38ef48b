/*
 * Holds one car rental booking that is read from XML through Simple XML annotations, stored in a
 * table through ORMLite annotations, and shown in itinerary lists and calendar export. The begin
 * and end dates arrive as XMLDate elements but are not database columns. Before saving,
 * prepareForDBInsert copies each date into a string column and a millis column. When a loaded row
 * has no date, getFromDate and getToDate rebuild the XMLDate lazily from those columns. Sorting
 * uses sort_date when it is positive and the begin date otherwise, and display getters replace
 * null fields with empty strings or the pickup place.
 */
package com.brilavik.model.client.xml.itinerary;

import android.content.Context;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.brilavik.client.R;
import com.brilavik.model.client.xml.XMLDate;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

@DatabaseTable(tableName = "CarBooking")
public class CarBooking extends TripItem implements CalendarInsertable {

    /**
     * The primary key comes from the XML id attribute and is not generated, so it must be set
     * before the row is stored. When the attribute is absent, the field keeps its default of 0.
     */
    @DatabaseField(columnName = "id", generatedId = false, id=true)
	@Attribute(name = "id", required = false)
	private long id;

    @DatabaseField(columnName = "carBookingName")
	@Element(name = "carBookingName", required = false)
	private String carBookingName = "";

	// Elementi di CarBooking
    @DatabaseField(columnName = "description")
	@Element(name = "description", required = false)
	private String description = "";

    @DatabaseField(columnName = "code")
	@Element(name = "code", required = false)
	private String code = "";

    /**
     * Several fields use an XML element name that differs from the column name, for example
     * car_category here and pickUpPlace below, so renaming one side does not rename the other.
     */
    @DatabaseField(columnName = "category")
	@Element(name = "car_category", required = false)
	private String category = "";

    @DatabaseField(columnName = "pickupPlace")
	@Element(name = "pickUpPlace", required = false)
	private String pickupPlace = "";

    @DatabaseField(columnName = "stateOfBooking")
	@Element(name = "stateOfBooking", required = false)
	private String stateOfBooking = "";

    @DatabaseField(columnName = "priceCategory")
	@Element(name = "priceCategory", required = false)
	private String priceCategory = "";

    @DatabaseField(columnName = "pickUpAddress")
	@Element(name = "pickUpAddress", required = false)
	private String pickUpAddress = "";

    @DatabaseField(columnName = "dropoffAddress")
	@Element(name = "dropOffAddress", required = false)
	private String dropoffAddress = "";

    @DatabaseField(columnName = "insurance")
	@Element(name = "insurance", required = false)
	private String insurance = "";

    @DatabaseField(columnName = "equipment")
	@Element(name = "equipment", required = false)
	private String equipment = "";

    @DatabaseField(columnName = "resName")
	@Element(name = "resName", required = false)
	private String resName = "";

    @DatabaseField(columnName = "discount")
	@Element(name = "discount", required = false)
	private String discount = "";

    @DatabaseField(columnName = "rateType")
	@Element(name = "rateType", required = false)
	private String rateType = "";
	
    @DatabaseField(columnName = "bookingEngine")
	@Element(name = "bookingEngine", required = false)
	private String bookingEngine = "";
	
	
	
    /**
     * Text form of the begin date, kept next to fromMillis so that an XMLDate can be rebuilt after
     * the row is loaded. prepareForDBInsert fills both.
     */
    @DatabaseField(columnName = "fromString")
	protected String fromString;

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

	/**
	 * End-date counterpart of fromString. It has nothing to do with Object.toString, and
	 * getToString returns this column.
	 */
	@DatabaseField(columnName = "toString")
	protected String toString;

    @DatabaseField(columnName = "fromMillis")
	protected long fromMillis;

    @DatabaseField(columnName = "toMillis")
	protected long toMillis;

	public String getBookingEngine() {
		return bookingEngine;
	}

	public void setBookingEngine(String bookingEngine) {
		this.bookingEngine = bookingEngine;
	}

	public String getStateOfBooking() {
		return stateOfBooking;
	}

	public void setStateOfBooking(String stateOfBooking) {
		this.stateOfBooking = stateOfBooking;
	}

    /**
     * Optional sort key passed to the XMLDate constructor. When it is null or not positive,
     * getCompareDate uses the begin date instead.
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

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	/**
	 * This field has only an XML mapping and no database column, so it is null on rows loaded
	 * through ORMLite until getFromDate rebuilds it.
	 */
	@Element(name = "fromXMLDate", required = false)
	private XMLDate fromDate;

	public XMLDate getFromDate() {
		// Builds the date from the stored string and millis the first time it is needed and caches
		// it in the field. After that, changes to fromString or fromMillis no longer show through
		// this getter.
		if (this.fromDate == null)
			this.fromDate = new XMLDate(getFromString(),getFromMillis());
		return this.fromDate;
	}

	public void setFromDate(XMLDate bookingDateTime) {
		this.fromDate = bookingDateTime;
	}

    @Element(name = "toXMLDate", required = false)
    private XMLDate toDate;

	public XMLDate getToDate() {
		// Same lazy rebuild as getFromDate, using toString and toMillis.
		if (this.toDate == null)
			this.toDate = new XMLDate(getToString(),getToMillis());
		return this.toDate;
	}

	public void setToDate(XMLDate bookingDateTime) {
		this.toDate = bookingDateTime;
	}

	public String getCarBookingName() {
		// A name that is null, empty or blank, such as "  ", yields pickupPlace instead, so lists
		// show the pickup place when no booking name is given.
		return carBookingName == null || carBookingName.trim().isEmpty() ? pickupPlace : carBookingName;
	}

	public void setCarBookingName(String carBookingName) {
		this.carBookingName = carBookingName;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getPickupPlace() {
		return pickupPlace;
	}

	public void setPickupPlace(String pickupPlace) {
		this.pickupPlace = pickupPlace;
	}

	public boolean isObservable() {
		return false;
	}

	public void setObservable(boolean observable) {

	}

	public boolean isObserved() {
		return false;
	}

	public void setObserved(boolean observed) {

	}

	/**
	 * getState and setState are aliases for stateOfBooking and share its value with
	 * getStateOfBooking and setStateOfBooking.
	 */
	public String getState() {
		return this.stateOfBooking;
	}

	public void setState(String state) {
		this.stateOfBooking = state;
	}

	public String getPriceCategory() {
		return priceCategory;
	}

	public void setPriceCategory(String priceCategory) {
		this.priceCategory = priceCategory;
	}

	public String getPickUpAddress() {
		return pickUpAddress;
	}

	public void setPickUpAddress(String pickUpAddress) {
		this.pickUpAddress = pickUpAddress;
	}

	public String getDropoffAddress() {
		return dropoffAddress;
	}

	public void setDropoffAddress(String dropoffAddress) {
		this.dropoffAddress = dropoffAddress;
	}

	public String getInsurance() {
		return insurance;
	}

	public void setInsurance(String insurance) {
		this.insurance = insurance;
	}

	public String getEquipment() {
		return equipment;
	}

	public void setEquipment(String equipment) {
		this.equipment = equipment;
	}

	public String getResName() {
		return resName;
	}

	public void setResName(String resName) {
		this.resName = resName;
	}

	public String getDiscount() {
		return discount;
	}

	public void setDiscount(String discount) {
		this.discount = discount;
	}

	public String getRateType() {
		return rateType;
	}

	public void setRateType(String rateType) {
		this.rateType = rateType;
	}

	@Override
	public int compareTo(TripItem another) {
		// Orders this booking against any TripItem by comparing the compare dates each one
		// reports. The actual ordering is that of XMLDate.compareTo.
		return this.getCompareDate().compareTo(another.getCompareDate());
	}

	@Override
	public XMLDate getCompareDate() {
		// With a sort_date of null or 0, the result falls back to getFromDate, which may itself be
		// rebuilt from the stored columns. Any positive sort_date replaces the begin date.
		return (sort_date != null && sort_date > 0) ?new XMLDate(sort_date) : this.getFromDate();
	}

	public String getFromToSummary() {
		return this.getCarBookingName() + " " + this.getPickupPlace();
	}

	public String getTimeSummary() {
		// Joins the day-month text of the begin and end dates with a hyphen. Either getter may
		// trigger the lazy rebuild of its date.
		return this.getFromDate().getDateDayMonth() + "-"
				+ this.getToDate().getDateDayMonth();
	}

	@Override
	public String getTitle() {
		return this.getCarBookingName();
	}

	public String getPickupSummary() {
		String result = "";
		// Each non-empty part is followed by a newline, and the final trim removes the trailing
		// one. Place "Airport" and address "Main St 1" give two lines, and two empty parts give
		// "".
		if (getPickupPlace() != null && getPickupPlace().length()!=0 )
			result = result + getPickupPlace() + "\n";
		if (getPickUpAddress() != null && getPickUpAddress().length()>0 )
			result = result + getPickUpAddress() + "\n";
		return result.trim();
	}

	public String getDropoffSummary() {
		return this.getDropoffAddress() !=null ? this.getDropoffAddress().trim() : "";
	}
        
        /**
         * Required foreign key stored as tripID. Because canBeNull is false, setTrip must be
         * called before the booking is inserted.
         */
        @DatabaseField(foreign = true,columnName="tripID", canBeNull = false)
        private Trip trip;
        
        @Override
        public Trip getTrip() {
            return trip;
        }
        
        public void setTrip(Trip trip) {
            this.trip = trip;
        }
        
		/*
		 * per facilitare l'inserimento su DB e la lettura si salva anche la stringa e il millis
		 */
		public void prepareForDBInsert(){
			// Precondition: fromDate and toDate must both be set, by XML parsing or the setters.
			// They are read directly here, not through the lazy getters, so the string and millis
			// columns take their values from them.
			fromString = fromDate.getInputDate();
			toString = toDate.getInputDate();
			fromMillis = fromDate.getMillis();
			toMillis = toDate.getMillis();
		}

	@Override
	public CharSequence getDetails() {
		// Returns an empty string in place of a null code so that the list row gets text.
		return this.getCode() !=null ? this.getCode() : "";
	}

	@Override
	public XMLDate getBeginDate() {
		return this.getFromDate();
	}

	/**
	 * The generic from-slot shows the pickup place as title and the booking engine as detail, with
	 * empty strings for null. The to-slot is left empty.
	 */
	@Override
	public CharSequence getFromTitle() {
		return this.getPickupPlace() != null ? this.getPickupPlace() : "";
	}

	@Override
	public CharSequence getFromDetail() {
		return this.getBookingEngine() !=null ? this.getBookingEngine() : "";
	}

	@Override
	public CharSequence getToHeader() {
		return "";
	}

	@Override
	public CharSequence getToDetail() {
		return "";
	}

	// Telephone
	@DatabaseField(columnName = "telephone")
	@Element(name = "telephone",required = false)
	protected String telephone;

	public String getTelephone() {
		return telephone;
	}

	public void setTelephone(String telephone) {
		this.telephone = telephone;
	}

	// Maps
	@DatabaseField(columnName = "depMapURL")
	@Element(name = "depMapURL",required = false)
	protected String depMapURL;

	@DatabaseField(columnName = "arrMapURL")
	@Element(name = "arrMapURL",required = false)
	protected String arrMapURL;

	public String getDepMapURL() {
		return depMapURL;
	}

	public String getArrMapURL() {
		return arrMapURL;
	}

	public void setDepMapURL(String depMapURL) {
		this.depMapURL = depMapURL;
	}

	public void setArrMapURL(String arrMapURL) {
		this.arrMapURL = arrMapURL;
	}

	/**
	 * Coordinates are boxed Doubles, so a missing XML element or database value stays null and is
	 * never 0.
	 */
	@DatabaseField(columnName = "depLat")
	@Element(name = "depLat",required = false)
	protected Double depLat;

	@DatabaseField(columnName = "depLon")
	@Element(name = "depLon",required = false)
	protected Double depLon;

	@DatabaseField(columnName = "arrLat")
	@Element(name = "arrLat",required = false)
	protected Double arrLat;

	@DatabaseField(columnName = "arrLon")
	@Element(name = "arrLon",required = false)
	protected Double arrLon;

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

	@DatabaseField(columnName = "emission")
	@Element(name = "emission",required = false)
	protected String emission;

	@DatabaseField(columnName = "miles")
	@Element(name = "miles", required = false)
	protected String miles;

	/**
	 * Read from the XML element agencyBookingCode but stored in the column agencyCode.
	 */
	@DatabaseField(columnName = "agencyCode")
	@Element(name = "agencyBookingCode", required = false)
	protected String agencyCode;

	@DatabaseField(columnName = "supplierCode")
	@Element(name = "supplierCode", required = false)
	protected String supplierCode;

	@DatabaseField(columnName = "ticketNumber")
	@Element(name = "ticketNumber", required = false)
	protected String ticketNumber;

	@DatabaseField(columnName = "referenceCode")
	@Element(name = "referenceCode", required = false)
	protected String referenceCode;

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

	@Override
	public String getCalendarTitle(Context cxt) {
		// Puts the localized car booking label from resources before the title, which itself falls
		// back to the pickup place.
		return cxt.getString(R.string.carbooking) + ": " + this.getTitle();
	}

	@Override
	public String getCalendarSummary(Context cxt) {
		// Three lines: the calendar title, the pickup place, and the reference code, or an empty
		// string when no reference code is set.
		return getCalendarTitle(cxt) + "\n" + this.getPickupPlace()
				+ "\n" + (this.getReferenceCode() != null ? this.getReferenceCode() : "");
	}

	@Override
	public String getCalendarLocation(Context cxt) {
		// Prefers the address of the inherited start point of interest. getStartPOI may be called
		// up to three times here, and the pickup place is used when it or its address is null.
		return getStartPOI(cxt) !=null && getStartPOI(cxt).getAddress() !=null ?  getStartPOI(cxt).getAddress() : this.getPickupPlace();
	}

	@Override
	public CharSequence getGateInfo(Context cxt) {
		String s ="";
		// Any exception from the date getters or from formatting is swallowed, so the method
		// returns the empty string.
		try {
			 s = this.getBeginDate().getHourMinute() + " - " + this.getToDate().getHourMinute();
		} catch ( Exception e){}
		return s;
	}


}
