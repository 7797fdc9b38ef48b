/*
 * Models one rail connection as a Simple XML "trip" element whose attributes hold summary data and
 * whose inline tripitem children are the legs. The ScheduleItem methods turn these into display
 * values: dates are parsed from the departure and arrival strings on each call, and carrier and
 * count come from the legs list.
 */
package com.brilavik.model.client.xml.railplan;

import com.brilavik.model.client.xml.XMLDate;
import com.brilavik.model.client.xml.schedule.ScheduleItem;
import com.brilavik.model.client.xml.schedule.ScheduleSubItem;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

@Root(name="trip")
public class TTTrip implements ScheduleItem { 
    
	@Attribute(required=false)
	private String duration;
	
	@Attribute(required=false)
	private Long durationMillis;
	
	@Attribute(required=false)
	private String from;
	
	@Attribute(required=false)
	private Long distance;

	@Attribute(required=false)
	private String to;
	
	@Attribute(required=false)
	private String departure;
	
	@Attribute(required=false)
	private String arrival;
	
	@Attribute(required=false)
	private String price;

	/**
	 * Inline means the tripitem elements sit directly under trip with no wrapping list element.
	 */
	@ElementList(inline=true, required=false)
	private List<TTTripItemContainer> tripItems = new ArrayList<TTTripItemContainer>();
			
	public List<TTTripItemContainer> getTripItems() {
		return tripItems;
	}

	@Override
	public String getDuration() {
		return duration;
	}

	@Override
	public Long getDurationMillis() {
		return durationMillis;
	}

	public String getFrom() {
		return from;
	}

	public Long getDistance() {
		return distance;
	}

	public String getTo() {
		return to;
	}

	public String getDeparture() {
		return departure;
	}

	public String getArrival() {
		return arrival;
	}

	public String getPrice() {
		return price;
	}

	public void setTripItems(List<TTTripItemContainer> tripItems) {
		this.tripItems = tripItems;
	}

	public void setDuration(String duration) {
		this.duration = duration;
	}

	public void setDurationMillis(Long durationMillis) {
		this.durationMillis = durationMillis;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public void setDistance(Long distance) {
		this.distance = distance;
	}

	public void setTo(String to) {
		this.to = to;
	}

	public void setDeparture(String departure) {
		this.departure = departure;
	}

	public void setArrival(String arrival) {
		this.arrival = arrival;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	@Override
	public XMLDate getDepDate() {
		// A new XMLDate is made on every call; nothing is cached.
		return new XMLDate(departure);
	}

	@Override
	public XMLDate getArrDate() {
		return new XMLDate(arrival);
	}

	@Override
	public String getCarrier() {
		// Uses the first leg's train number, so at least one leg must be present.
		return tripItems.get(0).getNumber();
	}

	@Override
	public String getFromTo() {
		return from + " - " + to;
	}

	@Override
	public String getNumberCarriers() {
		// Number of legs followed by "x"; for example, three legs give "3x".
		return tripItems.size() + "x";
	}

	@Override
	public String getTimeSummary() {
		// Departure time, the duration attribute as given and the arrival time, joined with " - ".
		return getDepDate().getHourMinute() + " - " + getDuration() + " - " + getArrDate().getHourMinute();
	}
	
	@Override
	public String toXML() throws Exception {
		// Same Persister-based serialization as RailPlanResponse.toXML, applied to this trip only.
		Serializer serializer = new Persister();
        StringWriter sw = new StringWriter();
        
        serializer.write(this, sw);
        
        return sw.toString(); 
	}

	@Override
	public List<ScheduleSubItem> getSubItems() {
		// Copies the legs into a ScheduleSubItem list, needed since a generic list of a subtype is
		// not assignable to a list of the interface type.
		List<ScheduleSubItem> items = new ArrayList<ScheduleSubItem>();
		
		for (TTTripItemContainer ttc : tripItems) {
			items.add(ttc);
		}
		
		return items;
	}
}
