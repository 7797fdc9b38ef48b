/*
 * Carries the list of trips parsed from a response's Trips element; the getter returns the live
 * list, not a copy.
 */
package com.brilavik.model.client.xml.itinerary;

import com.brilavik.model.client.xml.GeneralResponse;

import java.util.ArrayList;

import org.simpleframework.xml.ElementList;

public class TripResponse extends GeneralResponse{

    @ElementList(name = "Trips", required = false)
    protected ArrayList<Trip> bookingMails = new ArrayList<>();

	
	public ArrayList<Trip> getBookingMails() {
		return bookingMails;
	}

}
