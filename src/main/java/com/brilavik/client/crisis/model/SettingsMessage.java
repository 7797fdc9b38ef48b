package com.brilavik.client.crisis.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;
import android.util.Log;

/**
 * The user's crisis tracking setting, kept in the shared preferences. While it is off, crisis push
 * messages are ignored (no location and no answer is sent home).
 */
public class SettingsMessage {

	private static final String STORE = "CRISIS_SETTINGS";
	private static final String ENABLED = "enabled";

	private Context cxt;
	private boolean enabled;

	/**
	 * Loads the stored setting (off when never set).
	 */
	public SettingsMessage(Context cxt) {
		this.cxt = cxt;
		enabled = cxt.getSharedPreferences(STORE, Context.MODE_PRIVATE).getBoolean(ENABLED, false);
	}

	/**
	 * Returns whether crisis tracking is on.
	 */
	public boolean isEnabled() {
		return enabled;
	}

	/**
	 * Sets crisis tracking on or off; {@link #persist()} stores it.
	 */
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	/**
	 * Stores the setting.
	 */
	public void persist() {
		SharedPreferences.Editor editor = cxt.getSharedPreferences(STORE, Context.MODE_PRIVATE).edit();
		editor.putBoolean(ENABLED, enabled);
		editor.commit();
	}

	/**
	 * Returns the phone number of the SIM card (empty when it cannot be read), by which the relay
	 * identifies the sender of an answer sent by HTTP.
	 */
	public static String getPhoneNumber(Context cxt) {
		String number = null;
		try {
			TelephonyManager manager = (TelephonyManager) cxt.getSystemService(Context.TELEPHONY_SERVICE);
			number = manager.getLine1Number();
		} catch (Exception e) {
			Log.e(SettingsMessage.class.getName(), e.getMessage(), e);
		}
		return number == null ? "" : number;
	}
}
