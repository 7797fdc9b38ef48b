/*
 * Maps the server's booking reply to fields through Simple XML annotations, and converts between
 * XML text and this object. Every mapped element is optional, so an absent one leaves its default:
 * 0 for the ints, false for the flags and null for strings and lists. The engine, session id and
 * booking type read here are what BookingRequest copies into the next step.
 */
package com.brilavik.model.client.xml.booking;

import android.content.Context;

import com.brilavik.model.client.xml.GeneralResponse;
import com.brilavik.model.client.xml.booking.model.item.BookingItem;
import com.brilavik.model.client.xml.booking.model.item.BookingLocationItem;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

public class BookingResponse extends GeneralResponse {

	/**
	 * Not annotated, so it is not part of the XML; getType always returns this constant.
	 */
	private final String								type					= "bookingResponse";

	@Element(name = "responseCode", required = false)
	private int											responseCode;

	@Element(name = "errorCategory", required = false)
	private int											errorCategory;

	@Element(name = "errorDescription", required = false)
	private String										errorDescription;

	@Element(name = "sessionId", required = false)
	private String										sessionId;

	@Element(name = "bookingType", required = false)
	private int											bookingType;

	/**
	 * Each option is read from an Option entry; BookingLocationItem must be a subtype of
	 * BookingItem, since getFromOptions and getToOptions copy these options into BookingItem
	 * lists.
	 */
	@ElementList(name = "FromOptions", required = false, entry = "Option")
	private Collection<BookingLocationItem>				fromOptions;

	@ElementList(name = "ToOptions", required = false, entry = "Option")
	private Collection<BookingLocationItem>				toOptions;

	@ElementList(name = "Bookings", required = false)
	private Collection<BookingItem>						bookings;

	@ElementList(name = "BookingsPreSelections", required = false, entry = "BookingsPreSelection")
	private Collection<BookingItem>						bookingsPreSelection;

	@Element(name = "bookingStatus", required = false)
	private String										bookingStatus;

	@Element(name = "extraInfo", required = false)
	private BookingExtraInfo							extraInfo;

	@Element(name = "bookingFinished", required = false)
	private boolean										isBookingFinished	= false;

	@Element(name = "booked", required = false)
	private boolean										isBooked			= false;

	@Element(name = "engine", required = false)
	private String										engine;

	/* some Constants */
	public static final int								RESPONSE_OK				= 1;
	public static final int								RESPONSE_ERROR			= 2;

	/**
	 * None of these type values, nor the response codes above, is 0, the value that bookingType
	 * and responseCode keep when their elements are absent.
	 */
	public static final int								TYPE_FLIGHTBOOKING		= 1;
	public static final int								TYPE_CARBOOKING			= 2;
	public static final int								TYPE_HOTELBOOKING		= 3;

	public BookingResponse() {

		super();
	}

	/* getter/setter */
	public int getResponseCode() {

		return responseCode;
	}

	public int getBookingType() {

		return bookingType;
	}

	public List<BookingItem> getBookings() {

		// Returns a new list, so changes to it leave this response's collection untouched, though
		// the items are shared; it is null, not empty, when the Bookings element was absent.
		return (this.bookings == null) ? null : new ArrayList<BookingItem>(this.bookings);
	}

	public List<BookingItem> getBookingsPreSelection() {

		return (this.bookingsPreSelection != null) ? new ArrayList<BookingItem>(this.bookingsPreSelection) : null;
	}

	public List<BookingItem> getFromOptions() {

		return (this.fromOptions != null) ? new ArrayList<BookingItem>(this.fromOptions) : null;
	}

	public List<BookingItem> getToOptions() {

		return (this.toOptions != null) ? new ArrayList<BookingItem>(this.toOptions) : null;
	}

	public boolean isBookingFinished() {

		return isBookingFinished;
	}

	public void setBookingFinished(boolean isBookingFinished) {

		this.isBookingFinished = isBookingFinished;
	}

	public boolean isBooked() {

		return isBooked;
	}

	public void setBooked(boolean isBooked) {

		this.isBooked = isBooked;
	}

	public String getEngine() {

		return engine;
	}

	public int getErrorCategory() {

		return errorCategory;
	}

	public String getErrorDescription() {

		return errorDescription;
	}

	public String getSessionId() {

		return sessionId;
	}

	public String getBookingStatus() {

		return this.bookingStatus;
	}

	public BookingExtraInfo getExtraInfo() {

		return extraInfo;
	}

	public String getType() {

		return type;
	}

	public String toXML(Context cxt) throws Exception {
		ClassLoader thisClassLoader = cxt.getClassLoader();
		// The calling thread's context class loader is switched to the app's loader before the
		// Persister runs, and the change stays in place after this method returns.
		Thread.currentThread().setContextClassLoader(thisClassLoader);
		Serializer serializer = new Persister();

		StringWriter sw = new StringWriter();
		serializer.write(this, sw);

		return sw.toString();
	}

	public static BookingResponse createResponseFromXML(String xml, Context cxt) throws Exception {
		ClassLoader thisClassLoader = cxt.getClassLoader();
		Thread.currentThread().setContextClassLoader(thisClassLoader);
		
		Serializer serializer = new Persister();
		// With strict set to false, elements or attributes that have no matching field do not make
		// the read fail.
		return serializer.read(BookingResponse.class, xml, false);
	}
}
