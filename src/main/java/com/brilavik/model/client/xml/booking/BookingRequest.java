/*
 * Collects the inputs of one booking step and turns them into name/value form parameters. Each
 * constructor fills a different subset of fields for one stage of the workflow; those that take a
 * BookingResponse copy its engine, session id and booking type, so a follow-up request continues
 * the server's session. toParameters then emits one pair for each field that is set, in a fixed
 * order, and sends each date both as epoch milliseconds and as text. With no setters, the fields
 * never change after construction.
 */
package com.brilavik.model.client.xml.booking;

import android.content.Context;
import android.util.Log;

import com.brilavik.client.connection.legacy.BasicNameValuePair;
import com.brilavik.client.connection.legacy.NameValuePair;
import com.brilavik.model.client.xml.XMLDate;
import com.brilavik.model.client.xml.booking.enums.BookingConnectionStep;
import com.brilavik.model.client.xml.booking.enums.BookingWorkflowType;
import com.brilavik.model.client.xml.booking.model.item.HotelBookingItem;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class BookingRequest {

	/**
	 * Sent as workflowType only when set; only the workflow-step constructor and the hotel
	 * constructor assign it.
	 */
	private BookingWorkflowType		workflowType;
	private String					fromLocation		= null;
	private String					fromOptionIndex		= null;
	private String					toLocation			= null;
	private String					toOptionIndex		= null;

	private XMLDate					beginDate			= null;
	private XMLDate					endDate				= null;
	/**
	 * The value -1 marks the type as unset; toParameters sends bookingType only when it is above
	 * -1, so a type of 0 is still sent.
	 */
	private int						bookingType			= -1;
	private BookingConnectionStep	connectionStep;
	private String					chosenItemIndex		= null;
	private String					username			= null;
	private String					password			= null;
	private String					bookingEngineId		= null;													// from
																													// response
																													// 'getEngine()'
	
	private String					ccHolderFirstName	= null;
	private String					ccHolderLastName	= null;

	/**
	 * The card fields stay null, and are therefore left out of the parameters, unless the car
	 * constructor or the location-only constructor assigns them.
	 */
	private String					ccNumber			= null;
	private String					ccInstitute			= null;
	private String					ccMonth				= null;
	private String					ccYear				= null;
	private String					ccCVC				= null;

	private String					sessionId			= null;													// from
																													// response
																													// 'getSessionId()'
	private String					fromCountry			= null;
	private String					toCountry			= null;
	private String					companyId			= null;

	/**
	 * c'tor for a first-time booking step.
	 * @param connectionStep @see
	 * @param bookingType
	 * @param from location name - can be <code>empty</code>
	 * @param to location name
	 * @param fromDate
	 * @param toDate
	 */
	public BookingRequest(BookingConnectionStep connectionStep, String engineID, int bookingType, String from, String to, Calendar fromDate,
			Calendar toDate, String officeid, Context cxt) {
		// Both Calendars must be non-null, since getTimeInMillis is called on them; option indexes
		// and sessionId stay null, so this first step carries no session.
		super();
		this.fromLocation = from;
		this.toLocation = to;
		this.beginDate = new XMLDate(fromDate.getTimeInMillis());
		this.endDate = new XMLDate(toDate.getTimeInMillis());
		this.bookingType = bookingType;
		this.connectionStep = connectionStep;
		this.bookingEngineId = engineID;
		this.companyId = officeid;
	}

	public BookingRequest(BookingConnectionStep connectionStep, String engineID, int bookingType, String city, Calendar fromDate,
			Calendar toDate, String officeid, Context cxt) {
		super();
		// Only the destination is set; fromLocation stays null, so no fromLoc pair is sent.
		this.toLocation = city;
		this.beginDate = new XMLDate(fromDate.getTimeInMillis());
		this.endDate = new XMLDate(toDate.getTimeInMillis());
		this.bookingType = bookingType;
		this.connectionStep = connectionStep;
		this.bookingEngineId = engineID;
		this.companyId = officeid;
	}

	/**
	 * c'tor for a general booking step, meant for next, verify etc
	 * @param connectionStep @see
	 */
	public BookingRequest(BookingConnectionStep connectionStep, String fromLocation, String fromId, XMLDate beginDate, String toLocation,
			String toId, XMLDate endDate, BookingResponse response, String officeid, Context cxt) {
		super();
		this.fromLocation = fromLocation;
		// String.valueOf on a null String yields the text "null", so both option indexes are
		// non-null here and are always sent.
		this.fromOptionIndex = String.valueOf(fromId);
		this.beginDate = beginDate;
		this.toLocation = toLocation;
		this.toOptionIndex = String.valueOf(toId);
		this.endDate = endDate;
		// The response must be non-null; its booking type, engine and session id tie this step to
		// the previous reply.
		this.bookingType = response.getBookingType();
		this.connectionStep = connectionStep;
		this.bookingEngineId = response.getEngine();
		this.sessionId = response.getSessionId();
		this.companyId = officeid;

	}

	/**
	 * c'tor for further booking workflow steps
	 * @param _workflow
	 * @param _username
	 * @param _password
	 * @param _officeID
	 * @param _response
	 * @param _cxt
	 */
	public BookingRequest(BookingWorkflowType _workflow, String _username, String _password, String _officeID, BookingResponse _response,
			Context _cxt) {

		// No connection step, locations or dates are set, so the parameters carry only the booking
		// type, workflow type, engine, session, credentials and company.
		this.workflowType = _workflow;
		this.username = _username;
		this.password = _password;
		this.companyId = _officeID;
		this.bookingEngineId = _response.getEngine();
		this.sessionId = _response.getSessionId();
		this.bookingType = _response.getBookingType();

	}

	/**
	 * hotel booking request
	 * @param _connectionStep
	 * @param itemID from response
	 * @param response
	 * @param username
	 * @param password
	 * @param bookingItem from response
	 * @param companyID
	 */
	public BookingRequest(BookingConnectionStep _connectionStep, String itemID, BookingResponse response, String username, String password,
			HotelBookingItem bookingItem, String companyID) {
		super();
		// The hotel request fixes the workflow to BOOKING_PROCESS and takes both dates from the
		// chosen item.
		this.workflowType = BookingWorkflowType.BOOKING_PROCESS;
		this.connectionStep = _connectionStep;
		this.bookingEngineId = response.getEngine();
		this.bookingType = response.getBookingType();
		this.sessionId = response.getSessionId();
		this.companyId = companyID;
		this.chosenItemIndex = itemID;
		this.beginDate = bookingItem.getBeginDate();
		this.endDate = bookingItem.getEndDate();
		// Both locations come from the item's destination city, so fromLoc and toLoc carry the
		// same value.
		this.fromLocation = bookingItem.getDestinationCity();
		this.toLocation = bookingItem.getDestinationCity();
		this.bookingEngineId = response.getEngine();
		this.username = username;
		this.password = password;

	}

	
	
	/**
	 * booking a car - the only difference to the hotel is that credit card data is added to the booking request
	 * @param _connectionStep 
	 * @param itemID from response
	 * @param response
	 * @param ccNumber
	 * @param ccInstitute
	 * @param ccMonth
	 * @param ccYear
	 * @param ccValidationCode
	 * @param companyId
	 * @param lastname
	 * @param pickUpPlace
	 * @param fromDate
	 * @param restitutionPlace
	 * @param toDate
	 */
	public BookingRequest(BookingConnectionStep _connectionStep, String itemID, BookingResponse response, String ccNumber, String ccInstitute,
			String ccMonth, String ccYear, String ccValidationCode, String companyId, String lastname, String pickUpPlace,
			XMLDate fromDate, String restitutionPlace, XMLDate toDate) {
		// The workflow type and login fields stay null and are not sent; the card data and last
		// name go out as ccNumber, ccInstitute, ccMonth, ccYear, ccCVC and ccHLastName.
		fromLocation = pickUpPlace;
		beginDate = fromDate;
		toLocation = restitutionPlace;
		endDate = toDate;
		bookingType = response.getBookingType();
		this.connectionStep = _connectionStep;
		this.bookingEngineId = response.getEngine();
		this.sessionId = response.getSessionId();
		this.companyId = companyId;

		this.ccInstitute = ccInstitute;
		this.ccNumber = ccNumber;
		this.ccMonth = ccMonth;
		this.ccYear = ccYear;
		this.ccCVC = ccValidationCode;
		this.ccHolderLastName = lastname;
		this.chosenItemIndex = itemID;

	}
	

	/**
	 * @param connectionStep
	 * @param locationName
	 * @param itemId
	 * @param fromDate
	 * @param toDate
	 * @param response
	 * @param companyId
	 * @param applicationContext
	 */
	public BookingRequest(final BookingConnectionStep connectionStep, final String locationName, final String itemId, final XMLDate fromDate,
			final XMLDate toDate, final BookingResponse response, final String companyId, final Context applicationContext) {
		fromLocation = locationName;
		beginDate = fromDate;
		toLocation = locationName;
		endDate = toDate;
		bookingType = response.getBookingType();
		this.connectionStep = connectionStep;
		this.bookingEngineId = response.getEngine();
		this.sessionId = response.getSessionId();
		this.companyId = companyId;

		// Using empty strings rather than null makes toParameters send every card pair with an
		// empty value.
		ccInstitute = "";
		ccNumber = "";
		ccMonth = "";
		ccYear = "";
		ccCVC = "";
		ccHolderLastName = "";
		chosenItemIndex = itemId;
	}

	/**
	 * creates a NameValuePair for the given parameters
	 * @param name
	 * @param value
	 * @return
	 */
	private NameValuePair toNVPair(String name, String value) {
		return new BasicNameValuePair(name, value);
	}

	/**
	 * The int and long overloads format the number with String.valueOf, so a value such as an
	 * epoch time goes out as plain decimal digits.
	 */
	private NameValuePair toNVPair(String name, int value) {
		return new BasicNameValuePair(name, String.valueOf(value));
	}

	private NameValuePair toNVPair(String name, long value) {
		return new BasicNameValuePair(name, String.valueOf(value));
	}

	public List<NameValuePair> toParameters() {
		final List<NameValuePair> pairs = new ArrayList<NameValuePair>();

		if (bookingType > -1) {
			pairs.add(toNVPair("bookingType", bookingType));
		}

		if (workflowType != null) {
			pairs.add(toNVPair("workflowType", workflowType.code));
		}

		if (connectionStep != null) {
			pairs.add(toNVPair("bookingConnectionStep", connectionStep.code));
		}

		// The pattern keeps hours and minutes; parsing uses the default locale and time zone, so
		// the same text gives different epoch values on devices set to different zones.
		final SimpleDateFormat sdfWithoutMinutes = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
		Date dBegin = null;
		Date dEnd = null;

		// Both parses share one try, so if beginDate's text fails to parse, endDate is never
		// parsed; neither millisecond pair is sent, while both text pairs still are.
		try {
			if (beginDate != null) {
				// parse only needs a leading match, so text in the form yyyy-MM-dd HH:mm followed
				// by more characters still parses, while a shorter or differently ordered text
				// throws ParseException.
				dBegin = sdfWithoutMinutes.parse(beginDate.toString());
			}
			if (endDate != null) {
				dEnd = sdfWithoutMinutes.parse(endDate.toString());
			}
		}
		catch (final ParseException e) {
			Log.e(this.getClass().getName(), e.getMessage(), e);
		}

		if (dBegin != null) {
			// The same date goes out twice: as milliseconds here and as its unparsed text in
			// beginDateString below.
			pairs.add(toNVPair("beginDate", dBegin.getTime()));
		}

		if (beginDate != null) {
			pairs.add(toNVPair("beginDateString", beginDate.toString()));
		}

		if (dEnd != null) {
			pairs.add(toNVPair("endDate", dEnd.getTime()));
		}

		if (endDate != null) {
			pairs.add(toNVPair("endDateString", endDate.toString()));
		}

		if (fromLocation != null) {
			pairs.add(toNVPair("fromLoc", fromLocation));
		}

		if (toLocation != null) {
			pairs.add(toNVPair("toLoc", toLocation));
		}

		if (fromOptionIndex != null) {
			pairs.add(toNVPair("fromOptionIndex", fromOptionIndex));
		}

		if (toOptionIndex != null) {
			pairs.add(toNVPair("toOptionIndex", toOptionIndex));
		}

		if (chosenItemIndex != null) {
			pairs.add(toNVPair("chosenItemIndex", chosenItemIndex));
		}

		if (bookingEngineId != null) {
			pairs.add(toNVPair("engine", bookingEngineId));
		}

		if (sessionId != null) {
			pairs.add(toNVPair("sessionId", sessionId));
		}
		if (ccNumber != null) {

			pairs.add(toNVPair("ccNumber", ccNumber));
		}
		if (ccInstitute != null) {

			pairs.add(toNVPair("ccInstitute", ccInstitute));
		}
		if (ccMonth != null) {

			pairs.add(toNVPair("ccMonth", ccMonth));
		}
		if (ccYear != null) {

			pairs.add(toNVPair("ccYear", ccYear));
		}
		if (ccCVC != null) {
			pairs.add(toNVPair("ccCVC", ccCVC));
		}

		if (username != null) {
			pairs.add(toNVPair("username", username));
		}

		if (password != null) {
			pairs.add(toNVPair("password", password));
		}

		if (ccHolderLastName != null) {
			pairs.add(toNVPair("ccHLastName", ccHolderLastName));
		}

		if (companyId != null) {
			pairs.add(toNVPair("companyId", companyId));
		}

		// The pairs come out in the order of the checks above, and a null field leaves no pair at
		// all.
		return pairs;
	}

}
