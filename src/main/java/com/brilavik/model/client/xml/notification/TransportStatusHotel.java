/*
 * Represents a notification that a hotel booking's reservation status changed, mapped both to an
 * ORMLite table and to Simple XML. The check-in and last-update dates arrive and are stored as a
 * string/millis pair each, and getCheckInDate and getLastUpdate build XMLDate objects from those
 * pairs on first use and cache them. Display text combines the hotel name, looked up through
 * TripsDBController by tripItemId, with status codes translated into localized strings. The
 * Parcelable methods carry the raw fields, so a copy rebuilds its dates lazily the same way.
 */
package com.brilavik.model.client.xml.notification;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.j256.ormlite.field.DatabaseField;
import com.brilavik.client.R;
import com.brilavik.client.db.TripsDBController;
import com.brilavik.model.client.xml.XMLDate;
import com.brilavik.model.client.xml.itinerary.HotelBooking;

import java.sql.SQLException;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Path;
import org.simpleframework.xml.Transient;

public class TransportStatusHotel implements Notification {

	/**
	 * Status codes as they arrive in the XML; they are typed Object, but equals still compares
	 * them as strings because each holds a String.
	 */
	private static final Object BOOKING_RESERVATION_STATUS_RESERVED = "RESERVED";
	private static final Object BOOKING_RESERVATION_STATUS_CANCELED = "CANCELED";
	private static final Object BOOKING_RESERVATION_STATUS_OPEN = "OPEN";

	/**
	 * ORMLite assigns this value on insert because of generatedId.
	 */
	@DatabaseField(generatedId = true, columnName = "id")
	private long id;
	
	/**
	 * Related TripItem
	 */
	@DatabaseField(canBeNull = true, columnName = "tripItemId", defaultValue = "-1")
	@Element(required = false)
	private long tripItemId;
	
	/**
	 * Old reservation status
	 */
	@DatabaseField(canBeNull = true, columnName = "reservationStatusOld", defaultValue = "")
	@Element(required = false)
	private String reservationStatusOld;
	
	/**
	 * New reservation status
	 */
	@DatabaseField(canBeNull = true, columnName = "reservationStatusNew", defaultValue = "")
	@Element(required = false)
	private String reservationStatusNew;
	
	/**
	 * checkin date as string
	 */
	@DatabaseField(canBeNull = true, columnName = "checkInDateString", defaultValue = "")
	@Path("checkInDate")
	@Element(name = "StringRep")
	private String checkInDateString;
	
	/**
	 * checkin date as long
	 */	
	@DatabaseField(canBeNull = true, columnName = "checkInDateMillis", defaultValue = "-1")
	@Path("checkInDate")
	@Element(name = "Millis")
	private long checkInDateMillis;
	
	/**
	 * check in date
	 */
	@Transient
	private XMLDate checkInDate;
	
	/**
	 * last update as string
	 */
	@DatabaseField(canBeNull = true, columnName = "lastupdateString", defaultValue = "")
	@Path("lastUpdate")
	@Element(name = "StringRep")
	private String lastupdateString;
	
	/**
	 * last update as long
	 */
	@DatabaseField(canBeNull = true, columnName = "lastupdateMillis", defaultValue = "-1")
	@Path("lastUpdate")
	@Element(name = "Millis")
	private long lastupdateMillis;
	
	/**
	 * last update as xml date
	 */
	@Transient
	private XMLDate lastUpdate;
	
	@Override
	public long getId() {
		return id;
	}
	
	public void setId(long id) {
		this.id = id;
	}
	
	public TransportStatusHotel() {
		
	}
	
	public TransportStatusHotel(Parcel in ) {		
		readFromParcel(in) ;
	}
	
	public long getTripItemId() {
		return tripItemId;
	}

	public void setTripItemId(long tripItemId) {
		this.tripItemId = tripItemId;
	}

	public String getReservationStatusOld() {
		return reservationStatusOld;
	}

	public void setReservationStatusOld(String reservationStatusOld) {
		this.reservationStatusOld = reservationStatusOld;
	}

	public String getReservationStatusNew() {
		return reservationStatusNew;
	}

	public void setReservationStatusNew(String reservationStatusNew) {
		this.reservationStatusNew = reservationStatusNew;
	}

	/**
	 * Builds the date from lastupdateString and lastupdateMillis only while no cached value
	 * exists, so later changes to those two fields are not reflected once this has been called.
	 */
	public XMLDate getLastUpdate() {
		if (lastUpdate == null) {
			lastUpdate = new XMLDate(lastupdateString, lastupdateMillis);
		}
		
		return lastUpdate;
	}

	/**
	 * Replaces only the cached object; the persisted string and millis fields keep their old
	 * values.
	 */
	public void setLastUpdate(XMLDate lastUpdate) {
		this.lastUpdate = lastUpdate;
	}

	@Override
	public void prepareForDBInsert() {
			
	}

	/**
	 * Same lazy pattern as getLastUpdate, using checkInDateString and checkInDateMillis.
	 */
	public XMLDate getCheckInDate() {
		if (checkInDate == null) {
			checkInDate = new XMLDate(checkInDateString, checkInDateMillis);
		}
		return checkInDate;
	}

	/**
	 * As with setLastUpdate, the stored check-in string and millis are left untouched.
	 */
	public void setCheckInDate(XMLDate checkInDate) {
		this.checkInDate = checkInDate;
	}

	public String getCheckInDateString() {
		return checkInDateString;
	}

	public void setCheckInDateString(String checkInDateString) {
		this.checkInDateString = checkInDateString;
	}

	public long getCheckInDateMillis() {
		return checkInDateMillis;
	}

	public void setCheckInDateMillis(long checkInDateMillis) {
		this.checkInDateMillis = checkInDateMillis;
	}
	
	public String getLastupdateString() {
		return lastupdateString;
	}

	public void setLastupdateString(String lastupdateString) {
		this.lastupdateString = lastupdateString;
	}

	public long getLastupdateMillis() {
		return lastupdateMillis;
	}

	public void setLastupdateMillis(long lastupdateMillis) {
		this.lastupdateMillis = lastupdateMillis;
	}

	@Override
	public boolean isRead() {
		return true;
	}
	
	@Override
	public String getTitle(Context cxt) {
		// Produces "<hotel name> - <check-in date>", or only the date when the booking lookup
		// fails or finds nothing.
		String s = "";
		
		HotelBooking hb = retrieveHotelbooking(cxt);
		if (hb != null) {
			s += hb.getHotelName() + " - ";
		}
		
		s += getCheckInDate()
				.getDateDayMonthHourMinutes();
		return s;
	}

	/**
	 * Logs any SQLException and returns null, so callers must handle a missing booking; the
	 * tripItemId column defaults to -1 when not set.
	 */
	private HotelBooking retrieveHotelbooking(Context cxt) {
		HotelBooking hotel = null;
		try {
			hotel = TripsDBController.getHotel(cxt, tripItemId);
		} catch (SQLException e) {
			Log.e(getClass().getName(), e.getMessage(), e);
		}
		
		
		return hotel;
	}
		
	@Override
	public int getImageResource() {
		return R.drawable.icon_tg;
	}
	
	@Override
	public String getReceiveType() {
		return null;
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// readFromParcel reads in exactly this order: id, trip item id, old and new status, then
		// each date as its input string followed by its millis; changing one side without the
		// other shifts every later field.
		dest.writeLong(id);
		dest.writeLong(tripItemId);
		dest.writeString(reservationStatusOld);
		dest.writeString(reservationStatusNew);
		if (getCheckInDate() != null) {
			dest.writeString(getCheckInDate().getInputDate());
			dest.writeLong(getCheckInDate().getMillis());
		} else {

			dest.writeLong(-1);
			dest.writeString("");
		}
		
		if (getLastUpdate() != null) {
			dest.writeString(getLastUpdate().getInputDate());
			dest.writeLong(getLastUpdate().getMillis());
		} else {

			dest.writeLong(-1);
			dest.writeString("");
		}
		
	}

	private void readFromParcel(Parcel in ) {
		// Fills the raw string and millis fields and leaves the XMLDate caches null, so the
		// getters rebuild the dates on demand.
		this.id = in.readLong();
		this.tripItemId = in.readLong();
		this.reservationStatusOld = in.readString();
		this.reservationStatusNew = in.readString();		
		this.checkInDateString = in.readString();
		   
		this.checkInDateMillis = in.readLong();
		this.lastupdateString = in.readString();
		   
		this.lastupdateMillis = in.readLong();
	    
			
	}

	@Override
	public void setRead(boolean b) {
		
	}

	@Override
	public boolean isCCCP() {
		return false;
	}

	@Override
	public String getText(Context cxt) {
		// Returns an empty string when there is no new status; otherwise a localized heading,
		// blank lines, a label and the translated new status.
		String txt = "";
		
		if (getReservationStatusNew() != null && getReservationStatusNew().length() > 0) {
			txt += cxt.getString(R.string.msg_hotel_reservation_status_changed) + "\n\n\n";
			txt += cxt.getString(R.string.new_reservation_status) + ":\n\n";
			txt += getStatusText(getReservationStatusNew(), cxt);
		}
		
		return txt;
	}

	/**
	 * Maps OPEN, CANCELED and RESERVED to localized text; any other code is returned unchanged and
	 * null stays null.
	 */
	private String getStatusText(String status, Context cxt) {
		if (status != null) {
			if (status.equals(BOOKING_RESERVATION_STATUS_OPEN)) {
				status = cxt.getString(R.string.booking_res_status_open);
			} else if (status.equals(BOOKING_RESERVATION_STATUS_CANCELED)) {
				status = cxt.getString(R.string.booking_res_status_canceled);
			} else if (status.equals(BOOKING_RESERVATION_STATUS_RESERVED)) {
				status = cxt.getString(R.string.booking_res_status_reserved);
			}
		}
		
		return status;
	}
	
	@Override
	public String getDate() {
		// Formats the check-in date as day, month, hour and minutes, the same text getTitle ends
		// with.
		return getCheckInDate() != null ? getCheckInDate()
				.getDateDayMonthHourMinutes() : null;
	}

	@Override
	public String getCommunicationType() {
		return "PASSIVE";
	}
	
	/**
	 * True only for CANCELED or OPEN; RESERVED, unknown codes and null give false.
	 */
	public boolean isCritical(String status) {
		return status != null && (status.equals(BOOKING_RESERVATION_STATUS_CANCELED) || status.equals(BOOKING_RESERVATION_STATUS_OPEN));
	}
	
	/**
	 * Android uses this creator to unmarshal instances; it delegates to the Parcel constructor.
	 */
	public static final Parcelable.Creator<TransportStatusHotel> CREATOR = new Parcelable.Creator<TransportStatusHotel>() {
		@Override
		public TransportStatusHotel createFromParcel(Parcel in) {
	        return new TransportStatusHotel(in);
	    }
		
		@Override
		public TransportStatusHotel[] newArray(int size) {
	        return new TransportStatusHotel[size];
	    }
	};	
}
