/*
 * Holds the user's preferences: which kinds of data to send, contact and calendar strings, push
 * settings and a history length in weeks. The history getters turn that week count into
 * milliseconds and into a cutoff time measured back from the current clock. Apart from that
 * derivation, the class only stores and returns values.
 */
package com.brilavik.client;

public class Settings {

	private String eTravelOffice;
	private String eCalendar;
	
	private String pSabre;
	
	private int tHistory;

	/**
	 * The only constructor assigns every field, so these starting values are always replaced.
	 */
	private boolean tAll = true;
	private boolean tCurrency = true;
	private boolean tWeather = true;
	private boolean tTipps= true;
	private boolean transmitAdvert= true;
	private boolean tCompanyData= true;
	private boolean tSites = true;
	private boolean tCheckInLinks = true; 
	private boolean tLocation = false; 
	
	private String nPushnumber;
	
	private boolean pushOn = false;
	
	/**
	 * One week in milliseconds: 7 × 24 × 60 × 60 × 1000 = 604800000.
	 */
	private static final long WEEK_MILLIS = 604800000l;

	/**
	 * The parameter order differs from the field order; pushnumber is stored in nPushnumber.
	 */
	public Settings(boolean tAll, boolean tCurrency, boolean tWeather,
			boolean tTipps, boolean transmitAdvert, int tHistory,
			String eTravelOffice, boolean tCompanyData, boolean tCheckInLinks, String eCalendar, String pSabre, boolean tLocation, boolean pushOn, String pushnumber, boolean tSites) {
		this.tAll = tAll;
		this.tCurrency = tCurrency;
		this.tWeather = tWeather;
		this.tTipps = tTipps;
		this.transmitAdvert = transmitAdvert;
		this.tHistory = tHistory;
		this.eTravelOffice= eTravelOffice;
		this.tCompanyData = tCompanyData;
		this.tCheckInLinks = tCheckInLinks;
		this.eCalendar = eCalendar;
		this.pSabre = pSabre;
		this.tLocation = tLocation;
		this.tSites = tSites;
		
		this.pushOn = pushOn;
		this.nPushnumber = pushnumber;
	}

	public boolean istCurrency() {
		return tCurrency;
	}

	public void settCurrency(boolean tCurrency) {
		this.tCurrency = tCurrency;
	}
	
	public boolean istWeather() {
		return tWeather;
	}

	public void settWeather(boolean tWeather) {
		this.tWeather = tWeather;
	}

	public boolean istTipps() {
		return tTipps;
	}

	public void settTipps(boolean tTipps) {
		this.tTipps = tTipps;
	}

	/**
	 * Returns the raw week count, the same value as gettHistory.
	 */
	public int gettHistoryInWeeks() {
		return tHistory;
	}

	/**
	 * Get time for history in millis.
	 */
	public long gettHistoryInMillis() {
		// The int is widened to long before multiplying, so large counts do not overflow int; for
		// example, 2 weeks gives 1209600000.
		return tHistory * WEEK_MILLIS;
	}
	
	/**
	 * Get the point in time in millis, counted back from now, from which history is shown.
	 */
	public long gettHistoryPointInTime() {
		// A timestamp tHistory weeks before now; with 0 weeks it is the current time.
		return System.currentTimeMillis() - gettHistoryInMillis();
	}

	public void settHistory(int tHistory) {
		this.tHistory = tHistory;
	}

	public String geteTravelOffice() {
		return eTravelOffice;
	}
	
	public boolean istSites()
	{
		return true;
	}

	public void seteTravelOffice(String eTravelOffice) {
		this.eTravelOffice = eTravelOffice;
	}

	public void setTransmitAdvert(boolean transmitAdvert) {
		this.transmitAdvert = transmitAdvert;
	}

	public boolean isTransmitAdvert() {
		return transmitAdvert;
	}

	public void settAll(boolean tAll) {
		this.tAll = tAll;
	}

	public boolean istAll() {
		return tAll;
	}

	public void settCompanyData(boolean tCompanyData) {
		this.tCompanyData = tCompanyData;
	}

	public boolean istCompanyData() {
		return tCompanyData;
	}

	public void settCheckInLinks(boolean tCheckInLinks) {
		this.tCheckInLinks = tCheckInLinks;
	}

	public boolean istCheckInLinks() {
		return tCheckInLinks;
	}

	public void seteCalendar(String eCalendar) {
		this.eCalendar = eCalendar;
	}

	public String geteCalendar() {
		return eCalendar;
	}

	public void setpSabre(String pSabre) {
		this.pSabre = pSabre;
	}

	public String getpSabre() {
		return pSabre;
	}

	public void settLocation(boolean tLocation) {
		this.tLocation = tLocation;
	}

	public boolean istLocation() {
		return tLocation;
	}
	
	public void setPushOn(boolean pushOn) {
		this.pushOn = pushOn;
	}

	public boolean isPushOn() {
		return pushOn;
	}

	public void setnPushnumber(String nPushnumber) {
		this.nPushnumber = nPushnumber;
	}

	public String getnPushnumber() {
		return nPushnumber;
	}

	public int gettHistory() {
		return tHistory;
	}

	public void settSites(boolean tSites) {
		this.tSites = tSites;
	}

	/**
	 * Returns the value last given to the constructor or settSites.
	 */
	public boolean getSites() {
		return tSites;
	}
	
	
}
