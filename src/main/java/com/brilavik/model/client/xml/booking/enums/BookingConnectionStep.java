/*
 * Names the four ordered steps of a booking connection, each tied to a number from 1 to 4 that
 * getByCode maps back to its step.
 */
package com.brilavik.model.client.xml.booking.enums;

public enum BookingConnectionStep {

	INITIAL_REQUEST(1),
	ITEM_PRE_SELECTION(2),
	ITEM_SELECTION(3),
	ITEM_BOOKING(4);
	
	public int code;
	
	private BookingConnectionStep(int code) {
		this.code = code;
	}
	
	public int getCode() {
		return code;
	}
	
	public static BookingConnectionStep getByCode(int code) {
		for(BookingConnectionStep step: values())
			if(step.getCode()==code)
				return step;
		// Reached when no step matches, so a code such as 0 or 5 yields null.
		return null;
	}
	
	
}
