package com.brilavik.model.client.xml.flightplan;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * An airport of a flight plan: the departure or arrival of a journey or leg, or a suggestion when
 * the entered airport was ambiguous.
 */
@Root(name = "Airport")
public class Airport {

	/**
	 * The three-letter IATA code. Read directly by FlightPlanItem.
	 */
	@Element(name = "code", required = false)
	protected String code;

	@Element(name = "name", required = false)
	protected String name;

	/**
	 * @return the IATA code
	 */
	public String getCode() {
		return code;
	}

	/**
	 * @return the name of the airport
	 */
	public String getName() {
		return name;
	}

	/**
	 * The label of a suggestion, e.g. "HAM Hamburg". FlightPlanConnection keeps the leading code
	 * when such a label is sent back.
	 */
	@Override
	public String toString() {
		return code + " " + name;
	}
}
