/*
 * Singleton for app settings: two server-sent flags kept in a private SharedPreferences store,
 * plus values read from string resources. Each getInstance call replaces the shared static
 * context. getInstance must therefore run before any instance method, and later lookups use
 * whichever context was passed last. process writes the SMS and email flags, and isSMSAllowed and
 * isEmailAllowed read them back.
 */
package com.brilavik.client;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.brilavik.model.client.xml.settings.SettingsResponse;

public class MTCProperties {
	private static Context cxt = null;

	public static final String PROPERTIESSSTORE = "MTC_PROPERTIES_STORE";

	private static final String SMS_ALLOWED = "SMS_ALLOWED";
	
	private static final String EMAIL_ALLOWED = "EMAIL_ALLOWED";
	
	private static MTCProperties INSTANCE = null;

	/**
	 * The context is replaced even when the instance already exists.
	 */
	public static MTCProperties getInstance(Context _cxt) {
		cxt = _cxt;
		if (INSTANCE != null) {
			return INSTANCE;
		} else {
			INSTANCE = new MTCProperties();
			return INSTANCE;
		}
	}

	public void process(SettingsResponse response) {
		// A null response leaves the stored flags unchanged.
		if (response != null) {
			SharedPreferences settings = cxt.getSharedPreferences(
					PROPERTIESSSTORE, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();

			editor.putBoolean(SMS_ALLOWED, response.isSmsAllowed());
			editor.putBoolean(EMAIL_ALLOWED, response.iseMailAllowed());
			// commit writes synchronously on the calling thread.
			editor.commit();
		}
	}
	
	public boolean isOnlyTrackingVersion(){
		try{
			String propertyVal =cxt.getString( R.string.only_tracking);
			// Only a case-insensitive "true" gives true. A missing resource throws, is logged and
			// gives false.
			return Boolean.parseBoolean(propertyVal);
		}catch(Exception ex){
			Log.e(this.getClass().getName(), ex.getMessage(), ex);
			return false;
		}
	}

	public boolean isEconomyTrackingMode() {
		try {
			String propertyVal =cxt.getString( R.string.economy_tracking_mode);
			return Boolean.parseBoolean(propertyVal);
		} catch (Exception ex) {
			Log.e(this.getClass().getName(), ex.getMessage(), ex);
			return false;
		}
	}

	public boolean isSMSAllowed(){
		SharedPreferences settings = cxt.getSharedPreferences(PROPERTIESSSTORE, Context.MODE_PRIVATE);
		// Defaults to true until process has stored a value.
		boolean allowed = settings.getBoolean(SMS_ALLOWED, true);
		
		return allowed;
	}
	public boolean isEmailAllowed(){
		SharedPreferences settings = cxt.getSharedPreferences(PROPERTIESSSTORE, Context.MODE_PRIVATE);
		boolean allowed = settings.getBoolean(EMAIL_ALLOWED, true);
		
		return allowed;
	}

	public String getCountlyAppKey() {
		return "[COUNTLY_ID]";
	}

	public String getGCMKey() {
		return cxt.getString(R.string.gcm_key);
	}

	public String getSupportedFormatsUrl() {
	    String baseUrl = cxt.getString(R.string.myAccountURL);
		return baseUrl + "/core/public/formats";
	}

	public String getTFAAppToken() {
		return cxt.getString(R.string.tfa_app_token);
	}

	public int getDBVersion() {
		// A value that is not an integer throws NumberFormatException to the caller.
		return Integer.parseInt(cxt.getString(R.string.db_version));
	}
}
