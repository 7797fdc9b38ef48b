/*
 * Carries a flight-plan search result parsed by Simple XML: an optional list of FlightPlanItem
 * entries plus departure and arrival airport suggestions, exposed through ScheduleResponse.
 * hasItems, hasDepOptions and hasArrOptions tell callers which part is filled, the option getters
 * turn airports into strings, and toXML writes the object back out with a fresh Persister.
 */
package com.brilavik.model.client.xml.flightplan;

import com.brilavik.model.client.xml.GeneralResponse;
import com.brilavik.model.client.xml.schedule.ScheduleItem;
import com.brilavik.model.client.xml.schedule.ScheduleResponse;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.Transient;
import org.simpleframework.xml.core.Persister;

public class FlightPlanResponse extends GeneralResponse implements ScheduleResponse {

	
	/**
	 * Transient, so it is neither parsed nor serialized, and it changes only through
	 * setResponseCode.
	 */
	@Transient
	protected int responseCode;
	
	/**
	 * Has no initializer, so it stays null when FlightPlanItems is absent. getScheduleItems
	 * iterates it without a null check and needs hasItems to be true first.
	 */
	@ElementList(name = "FlightPlanItems", required = false)
	protected List<FlightPlanItem> flightPlanItemList;
	
	/**
	 * Each Departure entry inside DepartureSuggestions becomes one Airport. The list starts empty,
	 * but the setter accepts null, which hasDepOptions allows for.
	 */
	@ElementList(entry = "Departure", name = "DepartureSuggestions", required = false)
	protected List<Airport> depOptions = new ArrayList<Airport>();
	
	@ElementList(entry = "Arrival", name = "ArrivalSuggestions", required = false)
	protected List<Airport> arrOptions = new ArrayList<Airport>();

	/**
	 * @return the responseCode
	 */
	public int getResponseCode() {
		return responseCode;
	}

	/**
	 * @param responseCode
	 *            the responseCode to set
	 */
	public void setResponseCode(int responseCode) {
		this.responseCode = responseCode;
	}

	/**
	 * Gets the value of the flightPlanItemList property.
	 * 
	 * {@link FlightPlanItem }
	 * 
	 * 
	 */
	public List<FlightPlanItem> getFlightPlanItemList() {
		return flightPlanItemList;
	}

	/**
	 * @param flightPlanItemList
	 *            the flightPlanItemList to set
	 */
	public void setFlightPlanItemList(ArrayList<FlightPlanItem> flightPlanItemList) {
		this.flightPlanItemList = flightPlanItemList;
	}

	
	public List<Airport> getDepOptions() {
		return depOptions;
	}

	public void setDepOptions(ArrayList<Airport> depOptions) {
		this.depOptions = depOptions;
	}

	public List<Airport> getArrOptions() {
		return arrOptions;
	}

	public void setArrOptions(ArrayList<Airport> arrOptions) {
		this.arrOptions = arrOptions;
	}

	@Override
	public boolean hasItems() {
		return flightPlanItemList != null && flightPlanItemList.size() > 0;
	}

	@Override
	public List<String> getDepartureOptions() {
		return toStringList(depOptions);
	}

	@Override
	public List<String> getArrivalOptions() {
		return toStringList(arrOptions);
	}

	/**
	 * Builds a new list in input order, one Airport.toString result per entry, so an empty input
	 * gives an empty list.
	 */
	private List<String> toStringList(List<Airport> objList) {
		List<String> options = new ArrayList<String>();
		for (Airport a : objList) {
			options.add(a.toString());
		}
		return options;
	}

	@Override
	public boolean hasDepOptions() {
		return (depOptions != null && depOptions.size() > 0);
	}

	@Override
	public boolean hasArrOptions() {
		return (arrOptions != null && arrOptions.size() > 0);
	}

	@Override
	public String toXML() throws Exception {
		Serializer serializer = new Persister();
		StringWriter sw = new StringWriter();
		serializer.write(this, sw);
		return sw.toString();
	}

	@Override
	public List<ScheduleItem> getScheduleItems() {
		List<ScheduleItem> items = new ArrayList<ScheduleItem>();
		for(ScheduleItem si : flightPlanItemList) {
			items.add(si);
		}
		return items;
	}
	
}
