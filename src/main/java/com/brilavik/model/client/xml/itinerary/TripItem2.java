/*
 * Models one bookable trip element (a booking segment with supplier, reservation, addresses,
 * coordinates and contacts) that is read from XML and stored as a database row linked to its Trip.
 * Start and end times come from XML as XMLDate objects, but the database keeps each one as a
 * millis column plus a string column. prepareForDBInsert copies the parsed dates into those
 * columns before a row is written. When an item is loaded from the database instead, getStartDate
 * and getEndDate rebuild the XMLDate objects from the columns on first use. Items sort by
 * getCompareDate, which prefers an explicit sort_date over the start time.
 */
package com.brilavik.model.client.xml.itinerary;

import android.content.Context;

import com.j256.ormlite.field.DatabaseField;
import com.brilavik.model.client.xml.XMLDate;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

public abstract class TripItem2 extends TripItem implements CalendarInsertable{

    /**
     * Serves as both the XML id attribute and the table's primary key; it is not generated, so the
     * id read from XML becomes the row key and a repeated id points at the same row.
     */
    @DatabaseField(columnName = "id", id = true)
    @Attribute(required = false)
    protected long id;

    @Override
    public long getId() {
        return id;
    }

    @DatabaseField
    @Element(name="supplierCode", required = false)
    protected String supplierCode;

    public String getSupplierCode() {
        return supplierCode;
    }

    public void setSupplierCode(String supplierCode) {
        this.supplierCode = supplierCode;
    }

    /**
     * Filled only by XML parsing or setStartDate, and never stored directly; startDateMillis and
     * startDateString below hold its persisted form.
     */
    @Element(name="startXMLDate", required = false)
    protected XMLDate startDate;

    /**
     * These millis and string columns are the only stored form of the start and end times. They
     * are written by prepareForDBInsert and read back by the lazy date getters.
     */
    @DatabaseField(columnName = "startDateMillis")
    protected long startDateMillis;

    @DatabaseField(columnName = "startDateString")
    protected String startDateString;

    @DatabaseField(columnName = "endDateMillis")
    protected long endDateMillis;
    @DatabaseField(columnName = "endDateString")
    protected String endDateString;

    @Element(name="endXMLDate",  required = false)
    protected XMLDate endDate;

    /**
     * On an item loaded from the database, endDate is still null, so an XMLDate is built once from
     * the stored string and millis and cached for later calls.
     */
    public XMLDate getEndDate() {
        if(endDate == null)
            endDate = new XMLDate(endDateString, endDateMillis);
        return endDate;
    }

    public void setEndDate(XMLDate endDate) {
        this.endDate = endDate;
    }

    /**
     * Uses the same lazy rebuild as getEndDate, but from startDateString and startDateMillis.
     */
    public XMLDate getStartDate() {
        if(startDate == null)
            startDate = new XMLDate(startDateString, startDateMillis);
        return startDate;
    }

    public void setStartDate(XMLDate startDate) {
        this.startDate = startDate;
    }

    @DatabaseField
    @Element(required = false)
    protected String description;

    @DatabaseField
    @Element(required = false)
    protected String direction;

    public String getDirection() {
        return direction;
    }

    public void setDirection(String direction) {
        this.direction = direction;
    }

    @DatabaseField
    @Element(name="resNumber", required = false)
    protected String resnumber;

    @DatabaseField
    @Element(name = "resName",required = false)
    protected String resName;

    /**
     * An optional ordering key in millis; getCompareDate uses it only when it is positive.
     */
    @Element(name="sort_date", required = false)
    @DatabaseField
    protected Long sort_date;

    @DatabaseField
    @Element( required = false)
    protected String stateOfBooking;

    @DatabaseField
    @Element(required = false)
    protected String category;

    @DatabaseField
    @Element(required = false)
    protected String subType;

    public String getSubType() {
        return subType;
    }

    public void setSubType(String subType) {
        this.subType = subType;
    }

    @DatabaseField
    @Element(required = false)
    protected String addressFrom;

    @DatabaseField
    @Element(required = false)
    protected String addressTo;

    @DatabaseField
    @Element(required = false)
    protected Double startLat;

    @DatabaseField
    @Element(required = false)
    protected Double startLon;

    @DatabaseField
    @Element(required = false)
    protected Double endLat;

    @DatabaseField
    @Element(required = false)
    protected Double endLon;

    public Double getStartLat() {
        return startLat;
    }

    public void setStartLat(Double startLat) {
        this.startLat = startLat;
    }

    public Double getStartLon() {
        return startLon;
    }

    public void setStartLon(Double startLon) {
        this.startLon = startLon;
    }

    public Double getEndLat() {
        return endLat;
    }

    public void setEndLat(Double endLat) {
        this.endLat = endLat;
    }

    public Double getEndLon() {
        return endLon;
    }

    public void setEndLon(Double endLon) {
        this.endLon = endLon;
    }

    public String getAddressFrom() {
        return addressFrom;
    }

    public String getAddressTo() {
        return addressTo;
    }

    @DatabaseField
    @Element( required = false)
    protected String startEmail;

    public String getStartEmail() {
        return startEmail;
    }

    public void setStartEmail(String startEmail) {
        this.startEmail = startEmail;
    }

    @DatabaseField
    @Element( required = false)
    protected String endPhone;

    public String getEndPhone() {
        return endPhone;
    }

    public void setEndPhone(String endPhone) {
        this.endPhone = endPhone;
    }

    @DatabaseField
    @Element( required = false)
    protected String startPhone;

    public String getStartPhone() {
        return startPhone;
    }

    public void setStartPhone(String startPhone) {
        this.startPhone = startPhone;
    }

    @DatabaseField
    @Element( required = false)
    protected String endEmail;

    public String getEndEmail() {
        return endEmail;
    }

    public void setEndEmail(String endEmail) {
        this.endEmail = endEmail;
    }

    @DatabaseField
    @Element( required = false)
    protected String webpage;

    public String getWebpage() {
        return webpage;
    }

    public void setId(long id) {
        this.id = id;
    }

    public Long getSort_date() {
		return sort_date;
	}

    public void setSort_date(Long sort_date) {
		this.sort_date = sort_date;
	}

    @DatabaseField
    @Element(required = false)
    protected String startName;

    @DatabaseField
    @Element(required = false)
    protected String startMapURL;

    public String getStartName() {
        return startName;
    }

    public String getStartMapURL() {
        return startMapURL;
    }

    public void setStartName(String startName) {
        this.startName = startName;
    }

    public void setStartMapURL(String startMapURL) {
        this.startMapURL = startMapURL;
    }

    @DatabaseField
    @Element(required = false)
    protected String endName;

    @DatabaseField
    @Element(required = false)
    protected String endMapURL;

    public void setEndName(String endName) {
        this.endName = endName;
    }

    public void setEndMapURL(String endMapURL) {
        this.endMapURL = endMapURL;
    }

    public String getEndName() {
        return endName;
    }

    public String getEndMapURL() {
        return endMapURL;
    }

    /**
     * Null or whitespace-only text is normalised to "", so callers never receive null or blank
     * descriptions.
     */
    public String getDescription() {
        return description == null || description.trim().isEmpty()  ? "" : description ;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getResnumber() {
        return resnumber;
    }

    public String getResName() {
        return resName;
    }

    public void setResnumber(String resnumber) {
        this.resnumber = resnumber;
    }

    public void setResName(String resName) {
        this.resName = resName;
    }

    public void setStateOfBooking(String stateOfBooking) {
        this.stateOfBooking = stateOfBooking;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setAddressFrom(String addressFrom) {
        this.addressFrom = addressFrom;
    }

    public void setAddressTo(String addressTo) {
        this.addressTo = addressTo;
    }

    public void setWebpage(String webpage) {
        this.webpage = webpage;
    }

    /**
     * These observer hooks do nothing here, and the queries always report false.
     */
    @Override
    public void setObservable(boolean observable) {

    }

    @Override
    public boolean isObservable() {
        return false;
    }

    @Override
    public void setObserved(boolean observed) {

    }

    @Override
    public boolean isObserved() {
        return false;
    }

    public String getStateOfBooking() {
        return stateOfBooking;
    }

    public String getCategory() {
        return category;
    }

    @DatabaseField
    @Element(required = false)
    protected String carrierCode;

    public String getCarrierCode() {
        return carrierCode;
    }

    public void setCarrierCode(String carrierCode) {
        this.carrierCode = carrierCode;
    }

    /**
     * Each item must reference a Trip before it is inserted, because the tripID column is non-null
     * and holds the Trip's foreign key.
     */
    @DatabaseField(canBeNull = false, foreign = true, columnName = "tripID")
    private Trip trip;


    public Trip getTrip() {
        return trip;
    }

    public void setTrip(Trip trip) {
        this.trip = trip;
    }

    /**
     * Calendar export reads the item's range through these two methods, which go through the lazy
     * getters so database-loaded items work too.
     */
    @Override
    public XMLDate getToDate() {
        return getEndDate();
    }

    @Override
    public XMLDate getBeginDate() {
        return getStartDate();
    }

    /**
     * Reads the startDate and endDate fields directly, not through the getters, so both must
     * already be set (by XML parsing or the setters) when this runs before an insert.
     */
    @Override
    public void prepareForDBInsert() {
        startDateMillis = startDate.getMillis();
        startDateString = startDate.getInputDate();

        endDateMillis = endDate.getMillis();
        endDateString = endDate.getInputDate();
    }

    /**
     * For example, sort_date 0 or null falls back to the start date, while a positive value such
     * as 1000 is wrapped in a new XMLDate and wins over the start date.
     */
    @Override
    public XMLDate getCompareDate() {
        return  (sort_date != null && sort_date>0) ? new XMLDate(sort_date) : getBeginDate();
    }

    /**
     * Orders items chronologically by their compare dates, so any mix of TripItem subclasses sorts
     * on the same key.
     */
    @Override
    public int compareTo(TripItem other) {
            return getCompareDate().compareTo(other.getCompareDate());
    }

    /**
     * Prefers the address of the start POI when that POI and its address are both non-null;
     * otherwise it falls back to addressFrom, which may itself be null.
     */
    @Override
    public String getCalendarLocation(Context cxt) {
        return getStartPOI(cxt) != null && getStartPOI(cxt).getAddress() != null ? getStartPOI(cxt).getAddress() : getAddressFrom();
    }

    /**
     * Joins the start and end hour-minute values with " - "; if building either part throws, the
     * empty string is returned instead.
     */
    @Override
    public CharSequence getGateInfo(Context cxt) {
        String txt="";
        try{
            txt = getBeginDate().getHourMinute() + " - " + getToDate().getHourMinute();
        }catch(Exception ex){}
        return txt;
    }


    protected int timeSummary;
}
