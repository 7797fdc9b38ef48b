/*
 * Keeps a last-sync timestamp for each data set in the private SharedPreferences file
 * MTC_SETTINGSSTORE, one long per key constant. Each data set has a one-argument setter that
 * stamps the current time in milliseconds, a two-argument setter that writes -1 instead when
 * isReset is true, and a getter that returns -1 when the key is absent, so -1 means both never
 * synced and reset. resetSyncTimes sets eight of these data sets back to -1; StarterActivity calls
 * it when the stored app version is missing or changes. All methods are static and look up the
 * file from the passed Context on each call.
 */
package com.brilavik.client;

import android.content.Context;
import android.content.SharedPreferences;

public class SyncTimeController { 	
	//Name of the shared preferences file holding the sync times
	private final static String SETTINGSSTORE = "MTC_SETTINGSSTORE";

	/**
	 * These are the public key names inside the preferences file. Renaming one orphans the value
	 * already stored under the old name, and its getter then falls back to -1.
	 */
	public static final String TRIPS_LAST_SYNC = "TRIPS_LAST_SYNC";
	public static final String EMERGENCY_LAST_SYNC = "EMERGENCY_LAST_SYNC";
	public static final String TRAVEL_TIPS_LAST_SYNC = "TRAVEL_TIPS_LAST_SYNC";
	public static final String SITES_LAST_SYNC = "SITES_LAST_SYNC";
	public static final String WEATHER_LAST_SYNC = "WEATHER_LAST_SYNC";
	public static final String CURRENCIES_LAST_SYNC = "CURRENCIES_LAST_SYNC";
	public static final String TRAVELOFFICES_LAST_SYNC = "TRAVELOFFICES_LAST_SYNC";
	public static final String CHECKINLINKS_LAST_SYNC = "CHECKINLINKS_LAST_SYNC";
	public static final String BOOKINGINVOICEOFFICES_LAST_SYNC = "BOOKINGINVOICEOFFICES_LAST_SYNC";

	@SuppressWarnings("unused")
	private static Controller INSTANCE = null;

	/**
	 * Convenience form that records the current time as the trips sync time.
	 */
	public static void setTripsLastSync(Context cxt) {
		setTripsLastSync(cxt, false);
	}

	public static void setTripsLastSync(Context cxt, boolean isReset) {
		// Mode 0 is Context.MODE_PRIVATE, so the file is readable only by this app.
		SharedPreferences settings = cxt.getSharedPreferences(SETTINGSSTORE, 0);
		SharedPreferences.Editor editor = settings.edit();
		// isReset true stores -1; false stores System.currentTimeMillis(), the epoch milliseconds
		// at the moment of the call.
		editor.putLong(TRIPS_LAST_SYNC, isReset?-1:System.currentTimeMillis());

		// apply updates the in-memory preferences at once and writes to disk in the background
		// without reporting failure, so a getter called right after already sees the new value.
		editor.apply();
	}

	/**
	 * Boxes the primitive from getLong, so the result is never null; it is -1 when the key was
	 * never written or was reset.
	 */
	public static Long getTripsLastSync(Context cxt) {
		SharedPreferences settings = cxt.getSharedPreferences(SETTINGSSTORE, 0);
		return settings.getLong(TRIPS_LAST_SYNC, -1);
	}

	/**
	 * Travel tips, weather, currencies, sites, emergency, travel offices, check-in links and
	 * booking invoice offices below follow the same setter and getter pattern as trips, each with
	 * its own key.
	 */
	public static void setTravelTipsLastSync(Context cxt) {
		setTravelTipsLastSync(cxt, false);
	}

	public static void setTravelTipsLastSync(Context cxt, boolean isReset) {
		SharedPreferences settings = cxt.getSharedPreferences(SETTINGSSTORE, 0);
		SharedPreferences.Editor editor = settings.edit();
		editor.putLong(TRAVEL_TIPS_LAST_SYNC, isReset?-1:System.currentTimeMillis());

		editor.apply();
	}

	public static Long getTravelTipsLastSync(Context cxt) {
		SharedPreferences settings = cxt.getSharedPreferences(SETTINGSSTORE, 0);
		return settings.getLong(TRAVEL_TIPS_LAST_SYNC, -1);
	}

	public static void setWeatherLastSync(Context cxt) {
		setWeatherLastSync(cxt, false);
	}

	public static void setWeatherLastSync(Context cxt, boolean isReset) {
		SharedPreferences settings = cxt.getSharedPreferences(SETTINGSSTORE, 0);
		SharedPreferences.Editor editor = settings.edit();
		editor.putLong(WEATHER_LAST_SYNC, isReset?-1:System.currentTimeMillis());

		editor.apply();
	}

	public static Long getWeatherLastSync(Context cxt) {
		SharedPreferences settings = cxt.getSharedPreferences(SETTINGSSTORE, 0);
		return settings.getLong(WEATHER_LAST_SYNC, -1);
	}

	public static void setCurrenciesLastSync(Context cxt) {
		setCurrenciesLastSync(cxt, false);
	}

	public static void setCurrenciesLastSync(Context cxt, boolean isReset) {
		SharedPreferences settings = cxt.getSharedPreferences(SETTINGSSTORE, 0);
		SharedPreferences.Editor editor = settings.edit();
		editor.putLong(CURRENCIES_LAST_SYNC, isReset?-1:System.currentTimeMillis());

		editor.apply();
	}

	public static Long getCurrenciesLastSync(Context cxt) {
		SharedPreferences settings = cxt.getSharedPreferences(SETTINGSSTORE, 0);
		return settings.getLong(CURRENCIES_LAST_SYNC, -1);
	}

	public static void setSitesLastSync(Context cxt) {
		setSitesLastSync(cxt, false);
	}

	public static void setSitesLastSync(Context cxt, boolean isReset) {
		SharedPreferences settings = cxt.getSharedPreferences(SETTINGSSTORE, 0);
		SharedPreferences.Editor editor = settings.edit();
		editor.putLong(SITES_LAST_SYNC, isReset?-1:System.currentTimeMillis());

		editor.apply();
	}

	public static Long getSitesLastSync(Context cxt) {
		SharedPreferences settings = cxt.getSharedPreferences(SETTINGSSTORE, 0);
		return settings.getLong(SITES_LAST_SYNC, -1);
	}

	public static void setEmergencyLastSync(Context cxt) {
		setEmergencyLastSync(cxt, false);
	}

	public static void setEmergencyLastSync(Context cxt, boolean isReset) {
		SharedPreferences settings = cxt.getSharedPreferences(SETTINGSSTORE, 0);
		SharedPreferences.Editor editor = settings.edit();
		editor.putLong(EMERGENCY_LAST_SYNC, isReset?-1:System.currentTimeMillis());

		editor.apply();
	}

	public static Long getEmergencyLastSync(Context cxt) {
		SharedPreferences settings = cxt.getSharedPreferences(SETTINGSSTORE, 0);
		return settings.getLong(EMERGENCY_LAST_SYNC, -1);
	}

	public static void setTravelOfficesLastSync(Context cxt) {
		setTravelOfficesLastSync(cxt, false);
	}

	public static void setTravelOfficesLastSync(Context cxt, boolean isReset) {
		SharedPreferences settings = cxt.getSharedPreferences(SETTINGSSTORE, 0);
		SharedPreferences.Editor editor = settings.edit();

		editor.putLong(TRAVELOFFICES_LAST_SYNC, isReset?-1:System.currentTimeMillis());

  		editor.apply();
	}

	public static Long getTravelOfficesLastSync(Context cxt) {
		SharedPreferences settings = cxt.getSharedPreferences(SETTINGSSTORE, 0);
		return settings.getLong(TRAVELOFFICES_LAST_SYNC, -1);
	}

	public static void setCheckinlinksLastSync(Context cxt) {
		setCheckinlinksLastSync(cxt, false);
	}

	/**
	 * Only an explicit call with isReset true clears this key; resetSyncTimes leaves it untouched.
	 */
	public static void setCheckinlinksLastSync(Context cxt, boolean isReset) {
		SharedPreferences settings = cxt.getSharedPreferences(SETTINGSSTORE, 0);
		SharedPreferences.Editor editor = settings.edit();
		
		editor.putLong(CHECKINLINKS_LAST_SYNC, isReset?-1:System.currentTimeMillis());

  		editor.apply();
	}

	/**
	 * Example: after setCheckinlinksLastSync(cxt, true) this returns -1, the same as on a fresh
	 * install.
	 */
	public static Long getCheckinlinksLastSync(Context cxt) {
		SharedPreferences settings = cxt.getSharedPreferences(SETTINGSSTORE, 0);
		return settings.getLong(CHECKINLINKS_LAST_SYNC, -1);
	}

	public static void setBookinginvoiceofficesLastSync(Context cxt) {
		setBookinginvoiceofficesLastSync(cxt, false);
	}

	public static void setBookinginvoiceofficesLastSync(Context cxt, boolean isReset) {
		SharedPreferences settings = cxt.getSharedPreferences(SETTINGSSTORE, 0);
		SharedPreferences.Editor editor = settings.edit();
		
		editor.putLong(BOOKINGINVOICEOFFICES_LAST_SYNC, isReset?-1:System.currentTimeMillis());

  		editor.apply();
	}

	public static Long getBookinginvoiceofficesLastSync(Context cxt) {
		SharedPreferences settings = cxt.getSharedPreferences(SETTINGSSTORE, 0);
		return settings.getLong(BOOKINGINVOICEOFFICES_LAST_SYNC, -1);
	}
	
	/**
	 * Each call opens its own editor and applies separately, so the eight writes are not one
	 * atomic batch; afterwards each of the eight matching getters returns -1.
	 */
	public static void resetSyncTimes(Context cxt){
		setBookinginvoiceofficesLastSync(cxt, true);
		setCurrenciesLastSync(cxt, true);
		setTripsLastSync(cxt, true);
		setTravelTipsLastSync(cxt, true);
		setWeatherLastSync(cxt, true);
		setSitesLastSync(cxt, true);
		setEmergencyLastSync(cxt, true);
		setTravelOfficesLastSync(cxt, true);
	}
	
	/**
	 * Adverts have no reset form; this always stamps the current time, and resetSyncTimes never
	 * touches the key.
	 */
	@Deprecated
	public static void setAdvertsLastSync(Context cxt) {
		SharedPreferences settings = cxt.getSharedPreferences(SETTINGSSTORE, 0);
		SharedPreferences.Editor editor = settings.edit();
		editor.putLong(ADVERTS_LAST_SYNC, System.currentTimeMillis());

		editor.apply();
	}
	
	/**
	 * Declared after its first use, which Java allows for a static field referenced inside a
	 * method body.
	 */
	public static final String ADVERTS_LAST_SYNC = "ADVERTS_LAST_SYNC";
	
	/**
	 * Returns -1 until setAdvertsLastSync has run at least once.
	 */
	@Deprecated
	public static Long getAdvertsLastSync(Context cxt) {
		SharedPreferences settings = cxt.getSharedPreferences(SETTINGSSTORE, 0);
		return settings.getLong(ADVERTS_LAST_SYNC, -1);
	}

}
