/*
 * Kinds of list a BookingSelection can hold, stored in its selectionType.
 */
package com.brilavik.model.client.xml.booking.enums;

public enum BookingSelectionType {

	DESTINATION_LOCATION_SELECTION,
	BOOKING_SELECTION,
	BOOKING_PRE_SELECTION,
	SOURCE_LOCATION_SELECTION;

}
