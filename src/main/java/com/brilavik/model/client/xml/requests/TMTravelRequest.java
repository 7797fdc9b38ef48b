/*
 * Builds the TMTravelRequest document that Simple XML writes: the header fields that
 * GeneralRequest's constructor fills from the Context, plus optional blocks that callers attach
 * through the setters before serializing. The nested static classes define those blocks, each
 * mapped to its own child element or attribute. Object fields left null are skipped because every
 * mapping has required = false, while primitive fields are always written, at 0 or false if never
 * set.
 */
package com.brilavik.model.client.xml.requests;

import android.content.Context;

import com.brilavik.model.client.xml.ccenter.request.CCenterRequest;
import com.brilavik.model.client.xml.itinerary.Trip;
import com.brilavik.model.client.xml.rating.Rating;
import com.brilavik.model.client.xml.travelGuard.TGSettings;
import com.brilavik.model.client.xml.weather.PersonalWeather;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Transient;

@Root(name = "TMTravelRequest")
public class TMTravelRequest extends GeneralRequest {

	/**
	 * Primitive, so it is written even when never set, as 0.
	 */
	@Element(name = "lastSynchTime", required = false)
	private long lastSynchTime;

	@Element(name = "clientInfo", required = false)
	private ClientInfo clientInfo;

	@Element(name = "deviceInfo", required = false)
	private DeviceInfo deviceInfo;

	@Element(name = "cellLocation", required = false)
	private CellLocation cellLocation;

	@Element(name = "transmitSettings", required = false)
	private TransmitSettings transmitSettings;

	@Element(name = "Request", required = false)
	private FeedbackRequest feedback;

	@ElementList(name = "WeatherLocations", required = false)
	private List<PersonalWeather> weatherLocations;

	/**
	 * Each id becomes a Trip entry inside TripDeletion; the two setTripdeletion overloads fill it
	 * either from Trip objects or from a ready list of ids.
	 */
	@ElementList(entry = "Trip", name = "TripDeletion", required = false)
	private ArrayList<Long> tripdeletion;
	
	@Transient
	private String mtcDeviceId;

	@Element(name = "ccenterRequest", required = false)
	private CCenterRequest ccenterRequest = null;

	@Element(name = "tgSettings", required = false)
	private TGSettings tgSettings = null;

	@Element(name = "apnsinfo", required = false)
	private APNSData apnsData;
	
	@ElementList(name = "Sites", required = false)
	private List<SiteRequest> sites;
	
	/**
	 * Takes a Context only to pass on to GeneralRequest, which fills the header fields from it.
	 */
	public TMTravelRequest(Context cxt) {
		super(cxt);
	}

	public String getClientID() {
		return clientID;
	}

	public void setClientID(String clientID) {
		// An empty string is stored as null, so Simple leaves clientID out instead of writing an
		// empty element; for example "" gives null and "u42" is kept.
		if (clientID != null && clientID.length() > 0) {
			this.clientID = clientID;
		} else {
			this.clientID = null;
		}
	}

	public String getResponseType() {
		return responseType;
	}

	public void setResponseType(String responseType) {
		this.responseType = responseType;
	}

	public long getLastSynchTime() {
		return lastSynchTime;
	}

	public void setLastSynchTime(long lastSynchTime) {
		this.lastSynchTime = lastSynchTime;
	}

	public ClientInfo getClientInfo() {
		return clientInfo;
	}

	public void setClientInfo(ClientInfo clientInfo) {
		this.clientInfo = clientInfo;
	}

	public DeviceInfo getDeviceInfo() {
		return deviceInfo;
	}

	public void setDeviceInfo(DeviceInfo deviceInfo) {
		this.deviceInfo = deviceInfo;
	}

	public CellLocation getCellLocation() {
		return cellLocation;
	}

	public void setCellLocation(CellLocation cellLocation) {
		this.cellLocation = cellLocation;
	}

	public TransmitSettings getTransmitSettings() {
		return transmitSettings;
	}

	public void setTransmitSettings(TransmitSettings transmitSettings) {
		this.transmitSettings = transmitSettings;
	}

	public FeedbackRequest getFeedback() {
		return feedback;
	}

	public void setFeedback(FeedbackRequest feedback) {
		this.feedback = feedback;
	}

	public List<PersonalWeather> getWeatherLocations() {
		return weatherLocations;
	}

	public void setWeatherLocations(List<PersonalWeather> weatherLocations) {
		this.weatherLocations = weatherLocations;
	}
	
	public void setPersistableVersionID(int persistableVersionID) {
		this.persistableVersionID = persistableVersionID;
	}

	public int getPersistableVersionID() {
		return this.persistableVersionID;
	}

	/**
	 * Replaces any earlier list with a new one holding each trip's bmid in iteration order, so
	 * trips with bmids 7 and 9 give [7, 9]; a null argument throws NullPointerException in the
	 * loop.
	 */
	public void setTripdeletion(List<Trip> tripdeletion) {
		this.tripdeletion = new ArrayList<Long>();
		for (Trip t:tripdeletion) {
			this.tripdeletion.add(t.getBmid());
		}
	}

	public ArrayList<Long> getTripdeletion() {
		return tripdeletion;
	}

	public void setTgSettings(TGSettings tgSettings) {
		this.tgSettings = tgSettings;
	}

	public TGSettings getTgSettings() {
		return this.tgSettings;
	}

	public String getMtcDeviceId() {
		return this.mtcDeviceId;
	}

	public void setMtcDeviceId(String mtcDeviceId) {
		this.mtcDeviceId = mtcDeviceId;
	}

	public CCenterRequest getCcenterRequest() {
		return ccenterRequest;
	}

	public void setCcenterRequest(CCenterRequest ccenterRequest) {
		this.ccenterRequest = ccenterRequest;
	}

	/**
	 * @param tripdeletion the tripdeletion to set
	 */
	public void setTripdeletion(ArrayList<Long> tripdeletion) {
		// Keeps the given list object itself, so later changes by the caller show up in the
		// request.
		this.tripdeletion = tripdeletion;
	}

	/**
	 * @return the apnsData
	 */
	public APNSData getApnsData() {
		return apnsData;
	}

	/**
	 * @param apnsData the apnsData to set
	 */
	public void setApnsData(APNSData apnsData) {
		this.apnsData = apnsData;
	}

	/**
	 * @return the sites
	 */
	public List<SiteRequest> getSites() {
		return sites;
	}

	/**
	 * @param sites the sites to set
	 */
	public void setSites(List<SiteRequest> sites) {
		this.sites = sites;
	}

	/**
	 * Written as the Request element; the type attribute carries FeedbackList unless code in this
	 * package changes it, feedbackType and dbid are optional attributes, and the ratings go in a
	 * Feedback list.
	 */
	public static class FeedbackRequest {
		@Attribute
		String type = "FeedbackList";

		@Attribute(name = "feedbackType", required = false)
		public String feedbackType;

		@Attribute(name = "dbid", required = false)
		public String dbid;

		@ElementList(name = "Feedback", required = false)
		public ArrayList<Rating> feedbackList;

	}

	@Root(name = "Site")
	public static class SiteRequest {
		/**
		 * Simple needs this no-argument constructor to create the object when reading XML; the
		 * other constructor sets siteId directly.
		 */
		public SiteRequest() {
			super();
		}
		/**
		 * @param siteId
		 */
		public SiteRequest(int siteId) {
			super();
			this.siteId = siteId;
		}
		@Element(name="siteId", required = false)
		public int siteId;
		
	}
	/**
	 * clientVariant and baseVariant are ints, so they are always written, as 0 if unset; version
	 * and registerCode are left out when null.
	 */
	@Root
	public static class ClientInfo {
		@Element(name = "version", required = false)
		public String version;

		@Element(name = "clientVariant", required = false)
		public int clientVariant;

		@Element(name = "baseVariant", required = false)
		public int baseVariant;

		@Element(name = "registerCode", required = false)
		public String registerCode;

	}

	/**
	 * Boxed Integer fields let an unknown value stay null and be left out, where an int would be
	 * written as 0.
	 */
	@Root
	public static class CellLocation {

		@Element(required = false)
		public Integer mcc;

		@Element(required = false)
		public Integer mnc;

		@Element(required = false)
		public Integer lac;

		@Element(required = false)
		public Integer cellid;

		@Element(required = false)
		public String client_id;

	}
	
	/**
	 * All fields are primitive, so every timestamp and flag is written on each request even at its
	 * default; tripViewWeeks starts at 4.
	 */
	@Root
	public static class TransmitSettings {

		@Element(required = false)
		public long weatherLastSync;
		
		@Element(required = false)
		public long advertsLastSync;
		
		@Element(required = false)
		public long checkinLinksLastSync;

		@Element(required = false)
		public long bookingInvoiceOfficesLastSync;
		
		@Element(required = false)
		public long travelOfficesLastSync;

		@Element(required = false)
		public long travelTipsLastSync;
		
		@Element(required = false)
		public long tripsLastSync;
		
		@Element(required = false)
		public long emergencyLastSync;

		@Element(required = false)
		public long currenciesLastSync;
		
		@Element(required = false)
		public long sitesLastSync;
		
		@Element(required = false)
		public boolean travelTipps = false;

		@Element(required = false)
		public boolean weather = false;

		@Element(required = false)
		public boolean currencies = false;

		@Element(required = false)
		public boolean adverts = false;

		@Element(required = false)
		public int tripViewWeeks = 4;

		@Element(required = false)
		public boolean syncAll = false;

		@Element(required = false)
		public boolean travelOffices = false;

		@Element(required = false)
		public boolean checkinLinks = false;
		
		@Element(required = false)
		public boolean sites = false;

	}


	/**
	 * Its platform element defaults to "Android" and is separate from the header's own platform
	 * field.
	 */
	@Root
	public static class DeviceInfo {

		@Element(name = "deviceId", required = false)
		public String deviceId;

		@Element(name = "platform", required = false)
		public String platform = "Android";

		@Element(name = "displayWidth", required = false)
		public Integer displayWidth;

		@Element(name = "displayHeight", required = false)
		public Integer displayHeight;

		@Element(name = "bgColor", required = false)
		public Integer bgColor;
		@Element(name = "fgColor", required = false)
		public Integer fgColor;

	}
	/**
	 * Written as an apnsinfo element that holds pushuid as an attribute rather than a child
	 * element.
	 */
	@Root
	public static class APNSData {
		@Attribute (name = "pushuid", required = false)
		public String pushuid;	
	}

}
