/*
 * States of a booking session, held in BookingSession's sessionStatus field.
 */
package com.brilavik.model.client.xml.booking.enums;

public enum BookingSessionStatus {

	OPEN,
	SUCCESS,
	CLOSED,
	EXPIRED
	
}
