package com.brilavik.model.client.xml.flightplan;

import android.content.Context;

import com.brilavik.client.R;
import com.brilavik.model.client.xml.XMLDate;
import com.brilavik.model.client.xml.schedule.ScheduleSubItem;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * One leg of a flight plan, mapped from a Flight element.
 */
@Root(name = "Flight")
public class FlightPlanFlight implements ScheduleSubItem {

	/**
	 * The dates and airports have no default and stay null when absent. getDuration, the summaries
	 * and the code and name getters dereference them without a check and throw
	 * NullPointerException.
	 */
	@Element(name = "depDateXML", required = false)
	protected XMLDate depDate;

	@Element(name = "arrDateXML", required = false)
	protected XMLDate arrDate;

	@Element(name = "depAirport", required = false)
	protected Airport depAirport;

	@Element(name = "arrAirport", required = false)
	protected Airport arrAirport;

	@Element(name = "flightNumber", required = false)
	protected String flightNumber = "";

	@Element(name = "carrier", required = false)
	protected String carrier = "";

	@Element(name = "airplaneType", required = false)
	protected String airplaneType = "";

	@Element(name = "airline", required = false)
	protected String airline = "";

	@Element(name = "depTerminal", required = false)
	protected String depTerminal = "";

	@Element(name = "arrTerminal", required = false)
	protected String arrTerminal = "";

	@Element(name = "first", required = false)
	protected String first = "";

	@Element(name = "business", required = false)
	protected String business = "";

	@Element(name = "economy", required = false)
	protected String economy = "";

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
	 * Gets the value of the flightNumber property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getFlightNumber() {
		return flightNumber;
	}

	/**
	 * Sets the value of the flightNumber property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setFlightNumber(String value) {
		this.flightNumber = value;
	}

	/**
	 * Gets the value of the carrier property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getCarrier() {
		return carrier;
	}

	/**
	 * Sets the value of the carrier property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setCarrier(String value) {
		this.carrier = value;
	}

	/**
	 * Gets the value of the airplaneType property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getAirplaneType() {
		return airplaneType;
	}

	/**
	 * Sets the value of the airplaneType property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setAirplaneType(String value) {
		this.airplaneType = value;
	}

	/**
	 * Gets the value of the airline property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getAirline() {
		return airline;
	}

	/**
	 * Sets the value of the airline property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setAirline(String value) {
		this.airline = value;
	}

	/**
	 * Gets the value of the depTerminal property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getDepTerminal() {
		return depTerminal;
	}

	/**
	 * Sets the value of the depTerminal property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setDepTerminal(String value) {
		this.depTerminal = value;
	}

	/**
	 * Gets the value of the arrTerminal property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getArrTerminal() {
		return arrTerminal;
	}

	/**
	 * Sets the value of the arrTerminal property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setArrTerminal(String value) {
		this.arrTerminal = value;
	}

	/**
	 * Gets the value of the first property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getFirst() {
		return first;
	}

	/**
	 * Sets the value of the first property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setFirst(String value) {
		this.first = value;
	}

	/**
	 * Gets the value of the business property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getBusiness() {
		return business;
	}

	/**
	 * Sets the value of the business property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setBusiness(String value) {
		this.business = value;
	}

	/**
	 * Gets the value of the economy property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getEconomy() {
		return economy;
	}

	/**
	 * Sets the value of the economy property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setEconomy(String value) {
		this.economy = value;
	}

	@Override
	public String getDuration() {
		// Duration is arrival minus departure in milliseconds. For example, 9,000,000 ms gives
		// hours 9,000,000 / 3,600,000 = 2 and minutes (9,000,000 % 3,600,000) / 60,000 = 30, so
		// the result is "02:30".
		long millisFrom = getDepDate().getMillis();
		long millisTo = getArrDate().getMillis();
		long duration = millisTo - millisFrom;
		// Hours are not capped, so 100 hours prints three digits. If arrival is before departure,
		// both parts go negative: -5,400,000 ms prints "-1:-30".
		int hours = (int) (duration / 3600000L);
		int minutes = (int)((duration % 3600000L) / 60000);
		return String.format("%02d:%02d", hours, minutes);
	}

	@Override
	public String getFromSummary() {
		// Written as "[code]name" with no space between the two parts.
		return "[" + depAirport.getCode() + "]" + depAirport.getName();	
	}

	@Override
	public String getCarrierNumber() {
		// Joined with one space. The empty-string defaults leave a stray leading or trailing space
		// when either part is missing.
		return carrier + " " + flightNumber;
	}

	@Override
	public String getToSummary() {
		return "[" + arrAirport.getCode() + "]" + arrAirport.getName();
	}

	@Override
	public String getSummary(Context cxt, int index) {
		String summary = "";
		// index is zero-based. The heading shows index + 1, so the first leg is numbered 1.
		summary += "\n" + cxt.getString(R.string.connection) + " " + (index + 1) + ":\n";
		summary += cxt.getString(R.string.lbl_from) + ": " + depAirport.getName() + " (" + depAirport.getCode()+ "), " + depDate.getDateDayMonthHourMinutes() + "\n";
		summary += cxt.getString(R.string.lbl_to) + " " + arrAirport.getName() + " (" + arrAirport.getCode()+ ")," + arrDate.getDateDayMonthHourMinutes() + "\n";
		summary += cxt.getString(R.string.number) + ": " + carrier + " " + flightNumber + "\n";
		return summary;
	}

	@Override
	public String getDepCode() {
		return depAirport.getCode();
	}

	@Override
	public String getArrCode() {
		return arrAirport.getCode();
	}

	@Override
	public String getDepName() {
		return depAirport.getName();
	}

	@Override
	public String getArrName() {
		return arrAirport.getName();
	}


	
}
