/*
 * Maps a settings reply onto GeneralResponse with Simple XML: three optional URL strings plus one
 * on/off flag for each feature, each flag in its own element. Every element is optional. A flag
 * whose element is missing keeps its field initializer, true, so an omitted flag enables that
 * feature, while a missing URL leaves its field null. Element names often differ from the field
 * and accessor names, and the mapping relies on those exact spellings.
 */
package com.brilavik.model.client.xml.settings;

import com.brilavik.model.client.xml.GeneralResponse;

import org.simpleframework.xml.Element;

public class SettingsResponse extends GeneralResponse {

	/**
	 * The three URL fields have no default, so a reply without them gives null from the getters.
	 */
	@Element(name = "freeurl", required = false)
	private String freeurl;

	@Element(name = "premiumurl", required = false)
	private String premiumurl;

	@Element(name = "shopurl", required = false)
	private String shopUrl;

	/**
	 * Simple XML parses the element text as a boolean; without the element, the field keeps true.
	 */
	@Element(name = "trips", required = false)
	private boolean tripsAllowed = true;

	/**
	 * Element names are matched exactly, so the spelling tipps must stay as the XML has it.
	 */
	@Element(name = "tipps", required = false)
	private boolean tippsAllowed = true;

	@Element(name = "weather", required = false)
	private boolean weatherAllowed = true;

	@Element(name = "tools", required = false)
	private boolean toolsAllowed = true;

	/**
	 * The XML element is mytrips, while the field and its accessors speak of itineraries.
	 */
	@Element(name = "mytrips", required = false)
	private boolean itinerariesAllowed = true;

	@Element(name = "hotels", required = false)
	private boolean hotelsAllowed = true;

	@Element(name = "flights", required = false)
	private boolean flightsAllowed = true;

	@Element(name = "cars", required = false)
	private boolean carsAllowed = true;

	@Element(name = "trains", required = false)
	private boolean trainsAllowed = true;

	/**
	 * The element other maps to the field othersAllowed.
	 */
	@Element(name = "other", required = false)
	private boolean othersAllowed = true;

	@Element(name = "flightplan", required = false)
	private boolean flightPlanAllowed = true;

	/**
	 * The singular element traveloffice maps to a plural field name.
	 */
	@Element(name = "traveloffice", required = false)
	private boolean travelOfficesAllowed = true;

	@Element(name = "currencies", required = false)
	private boolean currenciesAllowed = true;

	@Element(name = "importtrip", required = false)
	private boolean importTripAllowed = true;

	/**
	 * The element sendtrip sets the field named for sending a travel day.
	 */
	@Element(name = "sendtrip", required = false)
	private boolean sendTravelDayAllowed = true;

	@Element(name = "travelguard", required = false)
	private boolean travelguardAllowed = true;

	/**
	 * Unlike most of the other elements, myAccount, flightStatus and eMail use mixed case;
	 * matching is case-sensitive, so that case must be kept.
	 */
	@Element(name = "myAccount", required = false)
	private boolean myAccountAllowed = true;

	/**
	 * The element checkinlinks maps to the field checkInAllowed.
	 */
	@Element(name = "checkinlinks", required = false)
	private boolean checkInAllowed = true;

	/**
	 * The element personalweather maps to the field persWeatherAllowed.
	 */
	@Element(name = "personalweather", required = false)
	private boolean persWeatherAllowed = true;

	@Element(name = "flightStatus", required = false)
	private boolean flightStatusAllowed = true;

	@Element(name = "feedback", required = false)
	private boolean feedbackAllowed = true;

	@Element(name = "barcode", required = false)
	private boolean barcodeAllowed = true;

	@Element(name = "sms", required = false)
	private boolean smsAllowed = true;

	@Element(name = "eMail", required = false)
	private boolean eMailAllowed = true;

	/**
	 * Returns null when the reply had no premiumurl element.
	 */
	public String getPremiumurl() {
		return premiumurl;
	}

	public void setPremiumurl(String premiumurl) {
		this.premiumurl = premiumurl;
	}

	public String getFreeurl() {
		return freeurl;
	}

	public void setFreeurl(String freeurl) {
		this.freeurl = freeurl;
	}

	public String getShopUrl() {
		return shopUrl;
	}

	public void setShopUrl(String shopUrl) {
		this.shopUrl = shopUrl;
	}

	/**
	 * Each is/set pair reads or changes only the flag held in this object; a setter does not touch
	 * any XML.
	 */
	public boolean isTripsAllowed() {
		return tripsAllowed;
	}

	public void setTripsAllowed(boolean tripsAllowed) {
		this.tripsAllowed = tripsAllowed;
	}

	public boolean isTippsAllowed() {
		return tippsAllowed;
	}

	public void setTippsAllowed(boolean tippsAllowed) {
		this.tippsAllowed = tippsAllowed;
	}

	public boolean isWeatherAllowed() {
		return weatherAllowed;
	}

	public void setWeatherAllowed(boolean weatherAllowed) {
		this.weatherAllowed = weatherAllowed;
	}

	public boolean isToolsAllowed() {
		return toolsAllowed;
	}

	public void setToolsAllowed(boolean toolsAllowed) {
		this.toolsAllowed = toolsAllowed;
	}

	public boolean isItinerariesAllowed() {
		return itinerariesAllowed;
	}

	public void setItinerariesAllowed(boolean itinerariesAllowed) {
		this.itinerariesAllowed = itinerariesAllowed;
	}

	public boolean isHotelsAllowed() {
		return hotelsAllowed;
	}

	public void setHotelsAllowed(boolean hotelsAllowed) {
		this.hotelsAllowed = hotelsAllowed;
	}

	public boolean isFlightsAllowed() {
		return flightsAllowed;
	}

	public void setFlightsAllowed(boolean flightsAllowed) {
		this.flightsAllowed = flightsAllowed;
	}

	public boolean isCarsAllowed() {
		return carsAllowed;
	}

	public void setCarsAllowed(boolean carsAllowed) {
		this.carsAllowed = carsAllowed;
	}

	public boolean isTrainsAllowed() {
		return trainsAllowed;
	}

	public void setTrainsAllowed(boolean trainsAllowed) {
		this.trainsAllowed = trainsAllowed;
	}

	public boolean isOthersAllowed() {
		return othersAllowed;
	}

	public void setOthersAllowed(boolean othersAllowed) {
		this.othersAllowed = othersAllowed;
	}

	public boolean isFlightPlanAllowed() {
		return flightPlanAllowed;
	}

	public void setFlightPlanAllowed(boolean flightPlanAllowed) {
		this.flightPlanAllowed = flightPlanAllowed;
	}

	public boolean isTravelOfficesAllowed() {
		return travelOfficesAllowed;
	}

	public void setTravelOfficesAllowed(boolean travelOfficesAllowed) {
		this.travelOfficesAllowed = travelOfficesAllowed;
	}

	public boolean isCurrenciesAllowed() {
		return currenciesAllowed;
	}

	public void setCurrenciesAllowed(boolean currenciesAllowed) {
		this.currenciesAllowed = currenciesAllowed;
	}

	public boolean isImportTripAllowed() {
		return importTripAllowed;
	}

	public void setImportTripAllowed(boolean importTripAllowed) {
		this.importTripAllowed = importTripAllowed;
	}

	public boolean isSendTravelDayAllowed() {
		return sendTravelDayAllowed;
	}

	public void setSendTravelDayAllowed(boolean sendTravelDayAllowed) {
		this.sendTravelDayAllowed = sendTravelDayAllowed;
	}

	public boolean isTravelguardAllowed() {
		return travelguardAllowed;
	}

	public void setTravelguardAllowed(boolean travelguardAllowed) {
		this.travelguardAllowed = travelguardAllowed;
	}

	public boolean isMyAccountAllowed() {
		return myAccountAllowed;
	}

	public void setMyAccountAllowed(boolean myAccountAllowed) {
		this.myAccountAllowed = myAccountAllowed;
	}

	public boolean isCheckInAllowed() {
		return checkInAllowed;
	}

	public void setCheckInAllowed(boolean checkInAllowed) {
		this.checkInAllowed = checkInAllowed;
	}

	public boolean isPersWeatherAllowed() {
		return persWeatherAllowed;
	}

	public void setPersWeatherAllowed(boolean persWeatherAllowed) {
		this.persWeatherAllowed = persWeatherAllowed;
	}

	public boolean isFlightStatusAllowed() {
		return flightStatusAllowed;
	}

	public void setFlightStatusAllowed(boolean flightStatusAllowed) {
		this.flightStatusAllowed = flightStatusAllowed;
	}

	public boolean isFeedbackAllowed() {
		return feedbackAllowed;
	}

	public void setFeedbackAllowed(boolean feedbackAllowed) {
		this.feedbackAllowed = feedbackAllowed;
	}

	public boolean isBarcodeAllowed() {
		return barcodeAllowed;
	}

	public void setBarcodeAllowed(boolean barcodeAllowed) {
		this.barcodeAllowed = barcodeAllowed;
	}

	public boolean isSmsAllowed() {
		return smsAllowed;
	}

	public void setSmsAllowed(boolean smsAllowed) {
		this.smsAllowed = smsAllowed;
	}

	/**
	 * The accessor names keep the field's lowercase e, giving iseMailAllowed and seteMailAllowed,
	 * and callers must use these exact names.
	 */
	public boolean iseMailAllowed() {
		return eMailAllowed;
	}

	public void seteMailAllowed(boolean eMailAllowed) {
		this.eMailAllowed = eMailAllowed;
	}
	
}
