/*
 * Holds one link between a rule (ruleId) and a flight or train of a booking, mapped both to Simple
 * XML elements and to an ORMLite table. The scheduled time arrives in XML as an XMLDate but is
 * stored as a millisecond value plus its input string, so prepareForDBInsert must run before
 * saving, and getSchedTime rebuilds the date from those two columns after loading. State and type
 * are int codes, turned into names through State and Type. The existsLinkForItem overloads decide
 * whether a trip item matches this link by booking id, number, carrier or station and the date
 * part of the scheduled time; the second overload also checks the link state and looks at only one
 * end of the trip.
 */
package com.brilavik.model.client.xml.travelGuard;

import android.content.Context;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.brilavik.model.client.xml.XMLDate;
import com.brilavik.model.client.xml.itinerary.Flight;
import com.brilavik.model.client.xml.itinerary.TrainBooking;
import com.brilavik.model.client.xml.itinerary.TripItem;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Transient;

/**
 * links a rule to a trip item (flight, train) by booking id, number and
 * scheduled time
 * 
 */

@Root(name = "ClientRuleLink")
@DatabaseTable(tableName = "TGClientRuleLink")
public class TGClientRuleLink {

	// database column names
	public static final String			NUMBER				= "number";
	public static final String			SCHEDTIMESTRING		= "schedTimeString";
	public static final String			SCHEDTIMELONG		= "schedTimeLong";
	public static final String			STATE				= "state";
	public static final String			TYPE				= "type";
	public static final String			CARRIERIATA			= "carrierId";
	public static final String			AIRPORTNAME			= "airportName";
	public static final String			AIRPORTID			= "airportId";
	public static final String			RULEID				= "ruleId";
	public static final String			TRANSPORTTYPE		= "transportType";
	public static final String			TRIPITEMID			= "tripItemId";
	public static final String			HASCHANGES			= "hasChanges";
	public static final String			BOOKING_ID			= "bookingId";

	/**
	 * Link state codes equal the positions in State's name table, so getStateName() on a link in
	 * state 1 returns ACTIVE and state 3 returns SUSPENDED.
	 */
	public static final int				LINK_STATE_DISABLED	= 0;
	public static final int				LINK_STATE_ACTIVE	= 1;
	public static final int				LINK_STATE_DELETED	= 2;
	public static final int				LINK_STATE_SUSPENDED = 3;

	public final static int				LINK_TYPE_TRIP_OBSERVATION		= 8;
	@Transient
	public static final int				TRANSPORT_FLIGHT	= 0;
	@Transient
	public static final int				TRANSPORT_TRAIN	= 1;

	/**
	 * Primary key taken as given (id = true, not generated); from XML it comes from the optional
	 * id attribute, otherwise it stays 0.
	 */
	@Attribute(name = "id", required = false)
	@DatabaseField(columnName = "id", id = true)
	private long						dataBaseId;

	@Element(name = "ruleId", required = false)
	@DatabaseField(columnName = RULEID)
	private long						ruleId;

	@DatabaseField(columnName = NUMBER)
	@Element(name = "number", required = false)
	private String						number				= "";

	/**
	 * Only serialized to XML and has no column, so its value reaches the table only through
	 * schedTimeLong and schedTimeString, which prepareForDBInsert fills.
	 */
	@Element(name = "schedXML", required = false)
	private XMLDate						schedTime;

	/**
	 * New links start ACTIVE (1) unless XML or a setter supplies another code.
	 */
	@DatabaseField(columnName = STATE)
	@Element(name = "stateCode", required = false)
	private int							state				= LINK_STATE_ACTIVE;

	@DatabaseField(columnName = TYPE)
	@Element(name = "typeCode", required = false)
	private int							type;

	@Element(name = "bookingId", required = false)
	@DatabaseField(columnName = BOOKING_ID)
	private long						bookingId;

	@DatabaseField(columnName = CARRIERIATA)
	@Element(name = "carrierIATA", required = false)
	private String						carrierId			= "";

	@DatabaseField(columnName = AIRPORTID)
	@Element(name = "airportIATA", required = false)
	private String						airportId			= "";

	/**
	 * Stored in the local table but marked Transient, so Simple XML neither writes nor reads it.
	 */
	@DatabaseField(columnName = HASCHANGES)
	@Transient
	private boolean						hasChanged			= false;

	/**
	 * For trains this holds a station name that the train branches compare, trimmed and ignoring
	 * case, with the departure or arrival station; null never matches.
	 */
	@DatabaseField(columnName = AIRPORTNAME)
	@Element(name = "airportName", required = false)
	private String						airportName			= null;
	
	// only for db!
	@DatabaseField(columnName = TRANSPORTTYPE)
	@Transient
	private int							transportType;
	
	// only for database
	@DatabaseField(columnName = SCHEDTIMELONG)
	@Transient
	private long						schedTimeLong;
	
	@DatabaseField(columnName = SCHEDTIMESTRING)
	@Transient
	private String						schedTimeString;
	
	// only for db!!
	@DatabaseField(columnName = TRIPITEMID)
	@Transient
	private long						tripItemId;

	/**
	 * Copies millis and input string out of schedTime into the two column-backed fields; if
	 * schedTime is null, both keep their previous values.
	 */
	public void prepareForDBInsert() {
		if (schedTime != null) {
			schedTimeLong = schedTime.getMillis();
			schedTimeString = schedTime.getInputDate();
		}
	}

	public String getNumber() {
		return this.number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public String getSchedTime() {

		// A link loaded from the table has no XMLDate, so one is built from the two stored columns
		// and cached in the field for later calls.
		if (schedTime == null)
			schedTime = new XMLDate(schedTimeString, schedTimeLong);
		if (schedTime != null)
			return schedTime.getInputDate();
		else
			return "";
	}

	public void setSchedTime(String schedTime) {
		this.schedTime = new XMLDate(schedTime);
	}

	public long getDataBaseId() {
		return this.dataBaseId;
	}

	public void setDataBaseId(long id) {
		this.dataBaseId = id;
	}

	public long getRuleId() {
		return this.ruleId;
	}

	public void setRuleId(long ruleId) {
		this.ruleId = ruleId;
	}

	public int getType() {
		return this.type;
	}

	/**
	 * Both getTypeName and setTypeByName go through Type with the same int code held in type.
	 */
	public String getTypeName() {
		return Type.getTypeByIndex(type);

	}

	public void setType(int type) {
		this.type = type;
	}

	public void setTypeByName(String type) {
		this.type = Type.getIndexOf(type);
	}

	public long getBookingId() {
		return bookingId;
	}

	public void setBookingId(long bookingId) {
		this.bookingId = bookingId;
	}

	public int getState() {
		return state;
	}

	/**
	 * State.getStateByIndex indexes an array of four names, so any state outside 0..3 throws
	 * ArrayIndexOutOfBoundsException here.
	 */
	public String getStateName() {
		return State.getStateByIndex(this.state);
	}

	public void setState(int state) {
		this.state = state;
	}

	/**
	 * An unknown name stores -1, after which getStateName throws because State has no index -1.
	 */
	public void setStateByName(String state) {
		this.state = State.getIndexOf(state);
	}

	public TGClientRuleLink() {
	}

	public String getCarrierId() {
		return this.carrierId;
	}

	public void setCarrierId(String carrierId) {
		this.carrierId = carrierId;
	}

	/**
	 * Set by setChanged or setHasChanged; setStateAndUpdate also sets it.
	 */
	public boolean hasChanged() {
		return this.hasChanged;
	}

	public void setChanged() {
		this.hasChanged = true;
	}

	public String getAirportName() {
		return this.airportName;
	}

	public void setAirportName(String aiportName) {
		this.airportName = aiportName;
	}

	public void setAirportId(String airport) {
		this.airportId = airport;
	}

	public String getAirportId() {
		return this.airportId;
	}

	public void setTransportType(int type) {
		this.transportType = type;
	}

	public int getTransportType() {
		return this.transportType;
	}

	/**
	 * 
	 * @param bookingId
	 * @param item
	 * @return <code>true</code>, if the data of the trip item is
	 *         equivalent to this link
	 */
	public boolean existsLinkForItem(long bookingId, TripItem item) {
		// Only links of the same booking can match; every test that fails falls through to the
		// final false.
		if (this.getBookingId() == bookingId) {
			if (item instanceof Flight) {
				Flight flight = (Flight) item;

				// compare some flight data
				String flightNumber = flight.getNumber();
				// A flight without a carrier compares as an empty string, so it matches only a
				// link whose carrierId is empty, which is the default.
				String flightCarriertID = "";
				if (flight.getCarrier() != null)
					flightCarriertID = flight.getCarrier().getIata();
				XMLDate depDate = flight.getDepDate();
				XMLDate arrDate = flight.getArrDate();

				// The number comparison ignores case and trims only the stored number, while
				// carrier codes must match exactly, case included.
				boolean numberEquals = flightNumber
						.equalsIgnoreCase(this.getNumber().trim());
				boolean carrierEquals = flightCarriertID
						.equals(this.getCarrierId());

				String tgClientRepresentationSchedTime = this.getSchedTime();
				boolean dateEquals = false;
				// Only the first ten characters of the scheduled time are used, searched as a
				// substring in the flight's departure and arrival input dates; for a 16-character
				// time, its 10-character prefix must occur in either date string, and a time of
				// ten or fewer characters never matches.
				if (tgClientRepresentationSchedTime.length() > 10) {
					dateEquals = depDate.getInputDate().indexOf(
							tgClientRepresentationSchedTime.substring(0, 10)) > -1
							|| arrDate.getInputDate().indexOf(
									tgClientRepresentationSchedTime.substring(
											0, 10)) > -1;
				}
				if (numberEquals && dateEquals && carrierEquals) {
					return true;
				}
			} else if (item instanceof TrainBooking) {
				// Trains have no carrier check; the station named in airportName takes its place.
				TrainBooking train = (TrainBooking) item;
				boolean numberEquals = train.getNumber().equalsIgnoreCase(
						this.getNumber());

				XMLDate depDate = train.getDepDate();
				XMLDate arrDate = train.getArrDate();

				// Unlike the flight branch, this trims the scheduled time but compares the stored
				// number without trimming.
				String tgClientRepresentationSchedTime = this.getSchedTime()
						.trim();
				boolean dateEquals = false;
				boolean depStation = false;
				if (tgClientRepresentationSchedTime.length() > 10) {

					// Both station flags are computed only when the scheduled time is long enough,
					// so a short time leaves depStation false and the train cannot match.
					boolean arrStation = this.getAirportName() != null
							&& train.getArrStation().trim()
							.equalsIgnoreCase(this.getAirportName().trim());
					depStation = this.getAirportName() != null
							&& train.getDepStation().trim()
							.equalsIgnoreCase(this.getAirportName().trim());

					dateEquals = ((depDate.getInputDate()
							.indexOf(tgClientRepresentationSchedTime
									.substring(0, 10)) > -1 ? true : false) || (arrDate
							.getInputDate()
							.indexOf(tgClientRepresentationSchedTime
									.substring(0, 10)) > -1 ? true : false));
					// either the departure or the arrival station matches
					arrStation = (arrStation || depStation);

					// depStation now means either end matches: true when the arrival or the
					// departure station equals airportName.
					depStation = arrStation;
				}

				if (numberEquals && dateEquals && depStation) {

					return true;
				}
			}
		}

		return false;
	}

	/**
	 * 
	 * @param bookingId
	 * @param item
	 * @param Departure
	 *            <code>true</code> for departure, <code>false</code> for arrival
	 * @param linkState
	 *            the state this link must have
	 * @return <code>true</code>, if the data of the trip item is
	 *         equivalent to this link
	 */
	public boolean existsLinkForItem(long bookingId, TripItem item,
			boolean Departure, int linkState) {
		// The state must equal linkState exactly, so for example a DELETED (2) link never matches
		// a search for ACTIVE (1), even with identical flight data.
		if (this.getBookingId() == bookingId
				&& this.getState() == linkState) {
			if (item instanceof Flight) {
				Flight flight = (Flight) item;

				// compare some flight data
				String flightNumber = flight.getNumber();
				String flightCarriertID = "";
				if (flight.getCarrier() != null)
					flightCarriertID = flight.getCarrier().getIata();
				XMLDate depDate = flight.getDepDate();
				XMLDate arrDate = flight.getArrDate();

				// Here a null stored number yields false instead of being dereferenced.
				boolean numberEquals = this.number != null ? flightNumber
						.equalsIgnoreCase(this.getNumber().trim()) : false;
				boolean carrierEquals = flightCarriertID
						.equals(this.getCarrierId());

				String tgClientRepresentationSchedTime = this.getSchedTime();
				boolean dateEquals = false;
				if (tgClientRepresentationSchedTime.length() > 10) {
					// Departure picks the single flight date that must contain the ten-character
					// prefix; the other date is ignored.
					if (Departure)
						dateEquals = depDate.getInputDate().indexOf(
								tgClientRepresentationSchedTime.substring(0, 10)) > -1;
					else
						dateEquals = arrDate.getInputDate().indexOf(
								tgClientRepresentationSchedTime.substring(0, 10)) > -1;

				}
				if (numberEquals && dateEquals && carrierEquals) {
					return true;
				}
			} else if (item instanceof TrainBooking) {
				TrainBooking train = (TrainBooking) item;
				boolean numberEquals = train.getNumber().equalsIgnoreCase(
						this.getNumber());

				XMLDate depDate = train.getDepDate();
				XMLDate arrDate = train.getArrDate();
				String tgClientRepresentationSchedTime = this.getSchedTime()
						.trim();

				boolean dateEquals = false;
				boolean stationEquals = false;
				if (tgClientRepresentationSchedTime.length() > 10) {
					// For trains the same flag picks both the date and the station end that
					// airportName must equal.
					if (Departure) {
						dateEquals =

						depDate.getInputDate().indexOf(
								tgClientRepresentationSchedTime.substring(0, 10)) > -1;
						stationEquals = this.getAirportName() != null
								&& train.getDepStation().trim()
								.equalsIgnoreCase(this.getAirportName().trim());
					} else {
						dateEquals = arrDate.getInputDate().indexOf(
								tgClientRepresentationSchedTime.substring(0, 10)) > -1;
						stationEquals = this.getAirportName() != null
								&& train.getArrStation().trim()
								.equalsIgnoreCase(this.getAirportName().trim());
					}
				}

				// All three tests must pass; a link for the arrival end does not match a departure
				// query on the same train.
				if (numberEquals && dateEquals && stationEquals) {
					return true;
				}
			}
		}

		return false;
	}

	public void setTripItemId(long id) {
		this.tripItemId = id;
	}

	public long getTripItemId() {
		return this.tripItemId;
	}

	public long getSchedTimeLong() {
		return schedTimeLong;
	}

	public void setSchedTimeLong(long schedTimeLong) {
		this.schedTimeLong = schedTimeLong;
	}

	public String getSchedTimeString() {
		return schedTimeString;
	}

	public void setSchedTimeString(String schedTimeString) {
		this.schedTimeString = schedTimeString;
	}

	public boolean isHasChanged() {
		return hasChanged;
	}

	public void setHasChanged(boolean hasChanged) {
		this.hasChanged = hasChanged;
	}

	public void setSchedTime(XMLDate schedTime) {
		this.schedTime = schedTime;
	}

	public void insert(Context applicationContext) {
	}

	/**
	 * Marks the link changed before storing the new state, so hasChanged() reports true
	 * afterwards.
	 */
	public void setStateAndUpdate(int state, Context applicationContext) {
		this.setChanged();
		this.setState(state);

	}
}
