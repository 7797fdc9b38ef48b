/*
 * Int keys that name app screens and actions. Callers pass one to ActivityStarter.startActivity,
 * as MTCTabActivity does with IMPORT_TRIP and SETTINGS, to choose what to open.
 */
package com.brilavik.client;

/**
 * The keys are plain ints rather than an enum, so nothing checks that a new constant differs from
 * the existing ones; each number must be kept distinct by hand.
 */
public class MenuKeys {
	public static final int TRIP = 0;
	public static final int FLIGHT = 1;
	public static final int TRANSFER = 2;
	public static final int HOTEL = 3;
	public static final int CAR = 4;
	public static final int OTHER = 5;
	public static final int CURRENCY_CONVERT = 6;
	public static final int FLIGHT_PLAN = 7;
	public static final int EDIT_TRIPS = 8;
	public static final int TRAVEL_GUARD = 9;
	public static final int EXTRAS = 10;
	public static final int SETTINGS = 11;
	public static final int TRAIN = 12;
	public static final int BOOKING = 13;	
	public static final int TRAVELCOSTS = 14;	
	public static final int WEATHER = 15;
	public static final int TRAVEL_TIPS = 16;
	public static final int ITINERARY = 17;
	public static final int UPDATE = 18;
	public static final int START = 20;
	public static final int IMPORT_TRIP = 21;	
	public static final int MY_ACCOUNT = 22;
	public static final int LOCATION_LIST = 23;
	public static final int TRAVEL_DAY = 24;
	public static final int CHECK_IN = 25;
	
	/**
	 * Numbering picks up at 27 after CHECK_IN's 25, so a new key must avoid every value already
	 * listed.
	 */
	public static final int LOGIN = 27;
	public static final int TAN = 28;
	public static final int TERMS = 29;
	public static final int REGISTER = 30;
	public static final int PASTTRIPS = 31;
	public static final int CRISIS_SETTINGS = 32;
	public static final int EMERGENCY = 33;
	public static final int SITES = 34;
	public static final int WALLET = 35;
	public static final int PRIVACYPOLICY = 36;
	public static final int IMPRINT = 37;
	public static final int MANUALFAQ = 38;
	public static final int LAWTEXT = 39;
	public static final int CALENDAR_SETTINGS = 40;
	public static final int PRIVACYPOLICY_LONG = 41;
}
