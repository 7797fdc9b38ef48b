/*
 * Lists a reservation's states; getByName matches ignoring case, so "reserved" yields RESERVED,
 * while a null or unknown name gives null.
 */
package com.brilavik.model.client.xml.booking.enums;

public enum BookingReservationStatus {

	OPEN,
	CANCELED,
	RESERVED;
	
	public static BookingReservationStatus getByName(String name) {
		if(name!=null)
			for(BookingReservationStatus status: values())
				if(status.name().equalsIgnoreCase(name))
					return status;
		return null;
	}
	
}
