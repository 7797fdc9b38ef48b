/*
 * Holds the state of one booking session with an engine: ids, timestamps, booking progress and
 * session status, optional error details and the selections made so far.
 */
package com.brilavik.model.client.xml.booking.model;

import com.brilavik.model.client.xml.XMLDate;
import com.brilavik.model.client.xml.booking.enums.BookingEngineType;
import com.brilavik.model.client.xml.booking.enums.BookingErrorCategory;
import com.brilavik.model.client.xml.booking.enums.BookingSessionStatus;
import com.brilavik.model.client.xml.booking.enums.BookingStatus;

import java.util.List;

public class BookingSession {

	private Long id;
	private Long extAccountId;
	private XMLDate insertDate;
	private String mtcDeviceId;
	
	private String sessionId;
	private BookingStatus bookingStatus;
	private BookingSessionStatus sessionStatus;
	private XMLDate updateDate;
	private BookingEngineType engine;
	
	private String invoiceOfficeNumber;
	
	private String engineSessionKey;
	
	// optional errors
	private Integer responseCode;
	private BookingErrorCategory errorCategory;
	private String errorMessage;
	
	/**
	 * Each BookingSelection in this list carries its own session field, so the two types reference
	 * each other.
	 */
	private List<BookingSelection> selectionList;

	
}
