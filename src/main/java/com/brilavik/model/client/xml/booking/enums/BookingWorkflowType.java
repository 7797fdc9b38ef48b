/*
 * Maps the two workflow kinds to the codes 0 and 1.
 */
package com.brilavik.model.client.xml.booking.enums;

public enum BookingWorkflowType {

	BOOKING_PROCESS(0),
	CREATE_ACCOUNT(1);
	
	public int code;
	
	BookingWorkflowType(int code) {
		this.code = code;
	}
	
	public static BookingWorkflowType getByCode(int code) {
		
		for(BookingWorkflowType type: values()) {
			if(type.code == code) {
				return type;
			}
		}
		
		// An unknown code falls back to BOOKING_PROCESS instead of null, so code 7 gives
		// BOOKING_PROCESS.
		return BookingWorkflowType.BOOKING_PROCESS;
	}
	
}
