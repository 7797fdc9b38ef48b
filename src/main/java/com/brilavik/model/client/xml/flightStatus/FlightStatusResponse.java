/*
 * Wraps an optional FlightStatusList of parsed statuses. When that element is missing the field
 * stays null, so getFlightStati can return null.
 */
package com.brilavik.model.client.xml.flightStatus;

import com.brilavik.model.client.xml.GeneralResponse;

import java.util.ArrayList;

import org.simpleframework.xml.ElementList;

public class FlightStatusResponse extends GeneralResponse {

	@ElementList(name = "FlightStatusList", required = false)
	private ArrayList<FlightStatus> flightstati;

	public ArrayList<FlightStatus> getFlightStati() {
		return flightstati;
	}
	
}
