package com.brilavik.model.client.xml.flightplan;

import android.util.Log;

import com.brilavik.model.client.xml.XMLDate;
import com.brilavik.model.client.xml.schedule.ScheduleItem;
import com.brilavik.model.client.xml.schedule.ScheduleSubItem;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

/**
 * A whole journey made of one or more legs. getFromTo and getNumberCarriers read flights in list
 * order, so the list is taken to be in travel order.
 */
public class FlightPlanItem implements ScheduleItem {

	@Element(name = "depDateXML", required = false)
	protected XMLDate depDate;

	@Element(name = "arrDateXML", required = false)
	protected XMLDate arrDate;

	@Element(name = "depAirport", required = false)
	protected Airport depAirport;

	@Element(name = "arrAirport", required = false)
	protected Airport arrAirport;

	@Element(name = "duration", required = false)
	protected String duration = "";

	/**
	 * This starts as an empty list, but setFlights can replace it with any list, including null.
	 */
	@ElementList(name = "Flights", required = false)
	protected ArrayList<FlightPlanFlight> flights = new ArrayList<FlightPlanFlight>();

	/**
	 * Gets the value of the depDate property.
	 * 
	 * @return possible object is {@link XMLDate }
	 * 
	 */
	public XMLDate getDepDate() {
		return depDate;
	}

	/**
	 * Sets the value of the depDate property.
	 * 
	 * @param value
	 *            allowed object is {@link XMLDate }
	 * 
	 */
	public void setDepDate(XMLDate value) {
		this.depDate = value;
	}

	/**
	 * Gets the value of the arrDate property.
	 * 
	 * @return possible object is {@link XMLDate }
	 * 
	 */
	public XMLDate getArrDate() {
		return arrDate;
	}

	/**
	 * Sets the value of the arrDate property.
	 * 
	 * @param value
	 *            allowed object is {@link XMLDate }
	 * 
	 */
	public void setArrDate(XMLDate value) {
		this.arrDate = value;
	}

	/**
	 * Gets the value of the depAirport property.
	 * 
	 * @return possible object is {@link Airport }
	 * 
	 */
	public Airport getDepAirport() {
		return depAirport;
	}

	/**
	 * Sets the value of the depAirport property.
	 * 
	 * @param value
	 *            allowed object is {@link Airport }
	 * 
	 */
	public void setDepAirport(Airport value) {
		this.depAirport = value;
	}

	/**
	 * Gets the value of the arrAirport property.
	 * 
	 * @return possible object is {@link Airport }
	 * 
	 */
	public Airport getArrAirport() {
		return arrAirport;
	}

	/**
	 * Sets the value of the arrAirport property.
	 * 
	 * @param value
	 *            allowed object is {@link Airport }
	 * 
	 */
	public void setArrAirport(Airport value) {
		this.arrAirport = value;
	}

	/**
	 * Gets the value of the duration property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getDuration() {
		return duration;
	}

	/**
	 * Sets the value of the duration property.
	 * 
	 * @param duration
	 *            allowed object is {@link String }
	 * 
	 */
	public void setDuration(String duration) {
		this.duration = duration;
	}

	/**
	 * Gets the value of the flights property.
	 * 
	 * {@link FlightPlanFlight }
	 * 
	 * @return
	 */
	public ArrayList<FlightPlanFlight> getFlights() {
		return flights;
	}

	public void setFlights(ArrayList<FlightPlanFlight> flights) {
		this.flights = flights;
	}

	/**
	 * Add a {@link FlightPlanFlight} to the {@link List} flights
	 * 
	 * @param flight
	 */
	public void addFlight(FlightPlanFlight flight) {
		this.flights.add(flight);
	}

	@Override
	public String getFromTo() {
		// Builds e.g. "AAA - BBB - CCC": the journey's departure code, then each leg's arrival
		// code. With no legs, only the departure code is returned.
		String fromTo = depAirport.code;
		for (FlightPlanFlight fp : flights) {
			fromTo += " - " + fp.arrAirport.code;
		}
		return fromTo;
	}

	@Override
	public String getTimeSummary() {
		// Uses the stored duration string, not a value computed from the two dates.
		String summary = getDepDate().getHourMinute() + " - " + getDuration()
				+ " - " + getArrDate().getHourMinute();
		return summary;
	}

	@Override
	public String getNumberCarriers() {
		// Throws IndexOutOfBoundsException when flights is empty. Legs after the first are joined
		// with " / ".
		FlightPlanFlight fp = flights.get(0);
		String carriers = fp.getCarrierNumber();
		for (int i = 1; i < flights.size(); i++) {
			FlightPlanFlight fp2 = flights.get(i);
			carriers += " / " + fp2.getCarrierNumber();
		}
		return carriers;
	}
	
	@Override
	public Long getDurationMillis() {
		try {
			// The result is in minutes: "02:30" gives 2 * 60 + 30 = 150. A null duration, a
			// missing colon or a non-number is logged and returns 0.
			int hours = Integer.parseInt(duration.split(":")[0]);
			int minutes = Integer.parseInt(duration.split(":")[1]);
			return (long) (hours * 60 + minutes);
		} catch (Exception e) {
			Log.e(getClass().getName(), e.getMessage(), e);
		}
		return 0L;
	}


	@Override
	public String getCarrier() {
		// Only the first leg's carrier is returned. An empty flights list throws
		// IndexOutOfBoundsException.
		return flights.get(0).getCarrier();
	}


	@Override
	public String toXML() throws Exception {
		// A new Persister is made on each call, and it writes this object through its Simple
		// annotations.
		Serializer serializer = new Persister();
		StringWriter sw = new StringWriter();
		serializer.write(this, sw);
		return sw.toString();
	}


	@Override
	public List<ScheduleSubItem> getSubItems() {
		// Copies each leg into a new list, because a List<FlightPlanFlight> cannot be returned as
		// a List<ScheduleSubItem>. Changes to the returned list do not touch flights.
		List<ScheduleSubItem> items = new ArrayList<ScheduleSubItem>();
		for(ScheduleSubItem ssi : flights) {
			items.add(ssi);
		}
		return items;
	}

}
