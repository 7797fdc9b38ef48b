/*
 * Lists the booking engines; getByName matches names ignoring case and returns null when none
 * matches.
 */
package com.brilavik.model.client.xml.booking.enums;

public enum BookingEngineType {

	sixt, hrs, hotel_de;
	
	public static BookingEngineType getByName(String name) {
		for(BookingEngineType type: values()) {
			if(name.equalsIgnoreCase(type.name()))
				return type;
		}
		
		return null;
	}
	
}
