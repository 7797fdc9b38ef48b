/*
 * Models a flight or ground transport status update, such as delay, gate, terminal, desk and
 * state, for one departure or arrival. It is parsed from XML, stored in a database table and
 * passed between Android components as a Parcelable. Scheduled and last-update times are kept as
 * raw millis and string pairs, and the getters turn them into XMLDate objects only on demand.
 * getTitle, getText and toString(Context) build the localized display text, and isFlight chooses
 * between flight and station wording.
 */
package com.brilavik.model.client.xml.notification;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.brilavik.client.R;
import com.brilavik.model.client.xml.XMLDate;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Path;
import org.simpleframework.xml.Transient;

public class TransportStatus implements Notification {

    /**
     * These are the only two target values that getText maps to a heading.
     */
    public static final int DEPARTURE  = 0;
    public static final int ARRIVAL  = 1;
    
	@DatabaseField(canBeNull = true, columnName = "number", defaultValue="")
	@Element(required = false)
	private String number;
		
	/**
	 * The default -1 matches neither DEPARTURE nor ARRIVAL, so getText adds no heading line for
	 * it.
	 */
	@DatabaseField(canBeNull = true, columnName = "target", defaultValue="-1")	
	@Attribute(required = false)
	private int target = -1;
	
	@DatabaseField(canBeNull = true, columnName = "origin", defaultValue="")
	@Element(required = false)
	private String origin;
	
	@DatabaseField(canBeNull = true, columnName = "carrier", defaultValue="")
	@Element(required = false)
	private String carrier;
	
	@DatabaseField(canBeNull = true, columnName = "airport", defaultValue="")
	@Element(required = false)
	private String airport;
	
	/**
	 * Positive values are shown as a delay, negative values as early, and 0 shows nothing.
	 */
	@DatabaseField(canBeNull = true, columnName = "delayMin", defaultValue="-1")
	@Element(required = false)
	private int delayMin;
	
	@DatabaseField(canBeNull = true, columnName = "desk", defaultValue="")
	@Element(required = false)
	private String desk;
	
	@DatabaseField(canBeNull = true, columnName = "terminal", defaultValue="")
	@Element(required = false)
	private String terminal;
	
	@DatabaseField(canBeNull = true, columnName = "gate", defaultValue="")
	@Element(required = false)
	private String gate;
	
	@DatabaseField(canBeNull = true, columnName = "state", defaultValue="")
	@Element(required = false)
	private String state;
	
	@DatabaseField(canBeNull = true, columnName = "stationName", defaultValue="")
	@Element(required = false)
	private String stationName;
	
	/**
	 * Not persisted; it caches the XMLDate built from lupdateMillis and lupdateString.
	 */
	@Transient
	private XMLDate lastUpdate;
	
	/**
	 * Both values are read from a nested lastUpdate element. lupdateString omits required = false,
	 * so Simple XML rejects input that lacks it.
	 */
	@DatabaseField(canBeNull = true, columnName = "lupdateMillis", defaultValue="-1")
	@Element(required = false)
	@Path("lastUpdate")
	private long lupdateMillis;
	
	@DatabaseField(canBeNull = true, columnName = "lupdateString", defaultValue="")
	@Element
	@Path("lastUpdate")
	private String lupdateString;
	
	@Transient
	private XMLDate sched;
	
	/**
	 * Both sched values are required XML elements (Millis and StringRep) inside a sched element.
	 */
	@DatabaseField(canBeNull = true, columnName = "schedMillis", defaultValue="-1")
	@Element( name="Millis" )
	@Path("sched")
	private long schedMillis;
	
	@DatabaseField(canBeNull = true, columnName = "schedString", defaultValue="")
	@Element( name="StringRep" )
	@Path("sched")
	private String schedString;
	
	@DatabaseField(canBeNull = true, columnName = "transportType", defaultValue="")
	@Attribute(required = false)
	private String transportType;
	
	/**
	 * Holds -1 by default, which stands for no linked item row.
	 */
	@DatabaseField(canBeNull = true, columnName = "itemDBId", defaultValue="-1")
	@Attribute(required = false)
	private long itemDBId;
	
	/**
	 * Generated by the database on insert, unlike the XML-supplied ids in the itinerary classes.
	 */
	@DatabaseField(columnName = "id", generatedId = true)
	private long id;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getOrigin() {
		return origin;
	}
	
	public void setOrigin(String origin) {
		this.origin = origin;
	}
	
	public int getTarget() {
		return target;
	}
	
	public void setTarget(int target) {
		this.target = target;
	}
	
	public String getCarrier() {
		return carrier;
	}
	
	public void setCarrier(String carrier) {
		this.carrier = carrier;
	}
	
	public String getNumber() {
		return number;
	}
	
	public void setNumber(String number) {
		this.number = number;
	}
	
	public String getAirport() {
		return airport;
	}
	
	public void setAirport(String airport) {
		this.airport = airport;
	}
	
	/**
	 * Returns null unless schedMillis is positive and schedString is present. For example, the -1
	 * and "" that writeToParcel writes for a missing time read back as null.
	 */
	public XMLDate getSched() {
		if(sched == null){
			if(schedMillis <= 0 || schedString == null)
				return null;
			sched = new XMLDate(schedString, schedMillis);
		}
		return sched;
	}
	
	/**
	 * This only replaces the cached object; schedMillis and schedString, which are the persisted
	 * and parceled sources, stay unchanged.
	 */
	public void setSched(XMLDate sched) {
		this.sched = sched;
	}
	
	public int getDelayMin() {
		return delayMin;
	}
	
	public void setDelayMin(int delayMin) {
		this.delayMin = delayMin;
	}
	
	public String getDesk() {
		return desk;
	}
	
	public void setDesk(String desk) {
		this.desk = desk;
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
	
	public String getState() {
		return state;
	}
	
	public void setState(String state) {
		this.state = state;
	}

	public String getStationName() {
		return stationName;
	}
	
	public void setStationName(String stationName) {
		this.stationName = stationName;
	}
	
	/**
	 * Uses the same rules as getSched: millis of 0 or below, or a null string, means no
	 * last-update time.
	 */
	@Transient
	public XMLDate getLastUpdate() {
		if(lastUpdate == null){
			if(lupdateMillis <= 0 || lupdateString == null)
				return null;
			lastUpdate = new XMLDate(lupdateString, lupdateMillis);
		}
		return lastUpdate;
	}
	
	public void setLastUpdate(XMLDate lastUpdate) {
		this.lastUpdate = lastUpdate;
	}

	public String getTransportType() {
		return transportType;
	}

	public void setTransportType(String transportType) {
		this.transportType = transportType;
	}

	public long getItemDBId() {
		return itemDBId;
	}

	public void setItemDBId(long itemDBId) {
		this.itemDBId = itemDBId;
	}
	
	/**
	 * Nothing needs copying here, because the raw millis and string fields are already the stored
	 * columns.
	 */
	@Override
	public void prepareForDBInsert() {
	}

	
	/**
	 * The write order must match readFromParcel exactly, field for field, or values are read into
	 * the wrong fields.
	 */
	public void writeToParcel(Parcel out, int flags) {
		out.writeLong(id);
		out.writeString(origin);
		out.writeInt(target);
		out.writeString(carrier);
		out.writeString(number);
		out.writeString(airport);
		out.writeInt(delayMin);
		out.writeString(desk);
		out.writeString(terminal);
		out.writeString(gate);
		out.writeString(state);
		out.writeString(stationName);
		out.writeString(transportType);
		out.writeLong(itemDBId);
		
		// A missing time is written as -1 and "", which the lazy getters later treat as absent.
		if(getLastUpdate() != null){
			out.writeLong(getLastUpdate().getMillis());
			out.writeString(getLastUpdate().getInputDate());
		}else{
			out.writeLong(-1);
			out.writeString("");
		}
		
		if(getSched() != null){
			out.writeLong(getSched().getMillis());
			out.writeString(getSched().getInputDate());
		}else{
			out.writeLong(-1);
			out.writeString("");
		}
		
	}
	
	/**
	 * Android uses this creator to rebuild instances from a Parcel, through the Parcel constructor
	 * below.
	 */
	public static final Parcelable.Creator<TransportStatus> CREATOR = new Parcelable.Creator<TransportStatus>() {
		public TransportStatus createFromParcel(Parcel in) {
			return new TransportStatus(in);
		}

		public TransportStatus[] newArray(int size) {
			return new TransportStatus[size];
		}
	};

	public TransportStatus(Parcel in) {
		readFromParcel(in);
	}

	public TransportStatus() {
	}

	/**
	 * Utility function to read object values from the parcel.
	 *
	 * @param in
	 */
	private void readFromParcel(Parcel in) {
		// Reads the fields in the same order writeToParcel wrote them.
		id = in.readLong();
		origin = in.readString();
		target = in.readInt();
		carrier = in.readString();
		number = in.readString();
		airport = in.readString();
		delayMin = in.readInt();
		desk = in.readString();
		terminal = in.readString();
		gate = in.readString();
		state = in.readString();
		stationName = in.readString();
		transportType = in.readString();
		itemDBId = in.readLong();
		
		// The dates come back only as raw millis and string fields, and the caches stay null until
		// getLastUpdate or getSched rebuilds them.
		lupdateMillis = in.readLong();
		lupdateString = in.readString();
		schedMillis = in.readLong();
		schedString = in.readString();
	}

	public int describeContents() {
		return 0;
	}

	/**
	 * Builds "[place] carrier+number " followed by the scheduled time as "day.month time" when a
	 * schedule exists.
	 */
	@Override
	public String getTitle(Context cxt) {
		String txt = "";
		XMLDate sched = getSched();
		
		// Transport type "T" is labelled by station name; every other type, including null, is
		// labelled by airport.
		if(getTransportType() != null && getTransportType().equals("T")){
			txt += "[" + getStationName() + "] ";
		}else{
			txt += "[" + getAirport() + "] ";
		}
		
		txt += getCarrier() + getNumber() + " ";
		
		if(sched != null)
			txt += formatDayMonthHourMinute(sched.getInputDate());
		
		return txt;
	}

	/**
	 * Splits the text on a space and then splits its first part on '-'. Input such as "A-B-C T"
	 * becomes "C.B T", and any input that doesn't split this way is returned unchanged.
	 */
	private String formatDayMonthHourMinute(String inputDate){
		try {
			String[] tmp = inputDate.split(" ");  
			String[] date = tmp[0].split("-");
			String time = tmp[1]; 
			inputDate = date[2] + "." + date[1] + " " + time;
		}catch(Exception ex){}
		return inputDate;
	}
	
	/**
	 * Combines a heading chosen by flight or non-flight and by departure or arrival, then the
	 * scheduled time if known, then the status details from toString(Context), with each part
	 * separated by a blank line.
	 */
	@Override
	public String getText(Context cxt) {
		String txt = "";
		
		if(isFlight() && getTarget()==DEPARTURE){
			txt += cxt.getString(R.string.flight_departure) + ": " + getAirport() + "\n\n";
		}else if(isFlight() && getTarget()==ARRIVAL){
			txt += cxt.getString(R.string.flight_arrival) + ": " + getAirport() + "\n\n";
		}else if(!isFlight() && getTarget()==DEPARTURE){
			txt += cxt.getString(R.string.departure) + ": " + getStationName() + "\n\n";
		}else if(!isFlight() && getTarget()==ARRIVAL){
			txt += cxt.getString(R.string.arrival) + ": " + getStationName() + "\n\n";
		}

		if(getSched() != null){
			txt += cxt.getString(R.string.scheduled_time) + ": " + getSched().getInputDate() + "\n\n";
		}
		
		txt += toString(cxt);
		
		return txt;
	}
	
	/**
	 * Only a non-null type other than "F" counts as non-flight, so a missing type is treated as a
	 * flight.
	 */
	public boolean isFlight(){
		boolean flight = true;
		if(this.transportType != null){
			if(this.transportType.equals("F"))
				flight = true;
			else
				flight = false;
		}
		
		return flight;
	}

	
	/**
	 * These Notification members return fixed values: no date or receive type, always read, a
	 * fixed icon, not CCCP, and PASSIVE communication.
	 */
	@Override
	public String getDate() {
		return null;
	}

	@Override
	public String getReceiveType() {
		return null;
	}

	@Override
	public void setRead(boolean isRead) {
	}

	@Override
	public boolean isRead() {
		return true;
	}

	@Override
	public int getImageResource() {
		return R.drawable.icon_tg;
	}

	@Override
	public boolean isCCCP() {
		return false;
	}

	@Override
	public String getCommunicationType() {
		return "PASSIVE";
	}
	


	/**
	 * Appends only the fields that have content, each followed by a blank line, so a status with
	 * no data yields "".
	 */
	public String toString(Context cxt){
		String txt="";
		
		// For example, -5 renders as "-5 min " followed by the early text, with the minus sign
		// kept.
		if(getDelayMin() > 0){
			txt += getDelayMin() + " min " + cxt.getString(R.string.delay) + "\n\n";
		}else if(getDelayMin() < 0){
			txt += getDelayMin() + " min " + cxt.getString(R.string.early) + "\n\n";
		}
		
		if(getDesk() != null && getDesk().length()>0){
			txt += cxt.getString(R.string.desk) + ": " + getDesk() + "\n\n";
		}
		if(getTerminal() != null && getTerminal().length()>0){
			txt += cxt.getString(R.string.terminal) + ": " + getTerminal() + "\n\n";
		}
		// The same gate value is labelled as a gate for flights and as a platform otherwise.
		if(getGate() != null && getGate().length()>0){
			if(isFlight())
				txt += cxt.getString(R.string.gate) + ": " + getGate() + "\n\n";
			else
				txt += cxt.getString(R.string.platform) + ": " + getGate() + "\n\n";
		}
		// The state value GATE_INFO, in any letter case, is never shown.
		if(getState() != null && getState().length()>0 && !getState().equalsIgnoreCase("GATE_INFO")){
			txt += cxt.getString(R.string.state_text) + " " + getState() + "\n\n";
		}
		
		return txt;
	}

	
}
