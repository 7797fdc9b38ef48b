/*
 * Progress states of a booking, held in BookingSession's bookingStatus, including ERROR.
 */
package com.brilavik.model.client.xml.booking.enums;

public enum BookingStatus {

	FINISHED,
	LOCATION_SELECTION,
	ITEM_SELECTION,
	ITEM_PRE_SELECTION,
	ACCOUNT_CREATED,
	ERROR
	
}
