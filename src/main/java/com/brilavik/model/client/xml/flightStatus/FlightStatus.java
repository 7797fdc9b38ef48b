/*
 * Holds one flight-status record that the Simple XML framework builds from a FlightStatus element,
 * with a getter and setter for each field. Every child element and the type attribute are
 * optional, so one that is absent keeps its field initializer: an empty string for text fields and
 * 0 for the numbers. The type attribute holds one of the two constant values, and the static
 * getters return those same constants so callers can compare them against getType.
 */
package com.brilavik.model.client.xml.flightStatus;

import com.brilavik.model.client.xml.GeneralResponse;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Transient;

@Root(name = "FlightStatus")
public class FlightStatus extends GeneralResponse {

	/**
	 * Marked transient, so Simple XML never reads or writes it as a field. Its value 0 is also
	 * what type holds when the attribute is absent, so a status without a type attribute compares
	 * equal to TYPE_DEPARTURE.
	 */
	@Transient
	public static final int TYPE_DEPARTURE = 0;

	@Transient
	public static final int TYPE_ARRIVAL = 1;
	
	/**
	 * Text fields start as empty strings, so their getters return "" rather than null when the
	 * element is missing, unless a setter later stores null.
	 */
	@Element(name = "desk", required = false)
	protected String desk = "";

	@Element(name = "hall", required = false)
	protected String hall = "";

	@Element(name = "terminal", required = false)
	protected String terminal = "";

	@Element(name = "gate", required = false)
	protected String gate = "";

	/**
	 * With no initializer, an absent state element leaves this at the int default 0, the same
	 * value delayMinutes gets from its explicit initializer.
	 */
	@Element(name = "state", required = false)
	protected int state;

	@Element(name = "airportName", required = false)
	protected String airportName = "";

	@Element(name = "delayMinutes", required = false)
	protected int delayMinutes = 0;

	@Element(name = "scheduledTime", required = false)
	protected String scheduledTime = "";

	@Element(name = "baggage", required = false)
	protected String baggage = "";

	@Element(name = "stateText", required = false)
	protected String stateText = "";

	@Element(name = "actuality", required = false)
	protected String actuality = "";

	@Element(name = "transportType", required = false)
	protected String transportType = "";
	
	/**
	 * Read from an attribute on the FlightStatus element itself, not from a child element, and
	 * meant to be compared with TYPE_DEPARTURE or TYPE_ARRIVAL.
	 */
	@Attribute(name = "type", required = false)
	protected int type;	
	
	public String getDesk() {
		return desk;
	}
	
	public void setDesk(String desk) {
		this.desk = desk;
	}
	
	public String getHall() {
		return hall;
	}
	
	public void setHall(String hall) {
		this.hall = hall;
	}
	
	public String getTerminal() {
		return terminal;
	}
	
	public void setTerminal(String terminal) {
		this.terminal = terminal;
	}
	
	public String getGate() {
		return gate;
	}
	
	public void setGate(String gate) {
		this.gate = gate;
	}
	
	public int getType() {
		return type;
	}
	
	public void setType(int type) {
		this.type = type;
	}
	
	public int getState() {
		return state;
	}
	
	public void setState(int state) {
		this.state = state;
	}
	
	public String getAirportName() {
		return airportName;
	}
	
	public void setAirportName(String airportName) {
		this.airportName = airportName;
	}
	
	public int getDelayMinutes() {
		return delayMinutes;
	}
	
	public void setDelayMinutes(int delayMinutes) {
		this.delayMinutes = delayMinutes;
	}
	
	public String getScheduledTime() {
		return scheduledTime;
	}
	
	public void setScheduledTime(String scheduledTime) {
		this.scheduledTime = scheduledTime;
	}
	
	public String getBaggage() {
		return baggage;
	}
	
	public void setBaggage(String baggage) {
		this.baggage = baggage;
	}
	
	public String getStateText() {
		return stateText;
	}
	
	public void setStateText(String stateText) {
		this.stateText = stateText;
	}
	
	public String getActuality() {
		return actuality;
	}
	
	public void setActuality(String actuality) {
		this.actuality = actuality;
	}
	
	public String getTransportType() {
		return transportType;
	}
	
	public void setTransportType(String transportType) {
		this.transportType = transportType;
	}
	
	/**
	 * Returns the same value as the constant, for callers that go through methods rather than
	 * fields.
	 */
	public static int getTypeDeparture() {
		return FlightStatus.TYPE_DEPARTURE;
	}
	
	public static int getTypeArrival() {
		return FlightStatus.TYPE_ARRIVAL;
	}
	
}
