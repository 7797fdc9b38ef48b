package com.brilavik.client.crisis.model;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The relay of the last valid crisis push message, kept in the shared preferences: the number
 * answers are sent to by SMS and the index of the relay answers are posted to by HTTP (1 = German
 * relay, else English). Also names the fields of a crisis message as intent extras.
 */
public class CrisisMessage {

	/** Intent extra: uuid of the crisis message (String). */
	public static final String DEFAULT_FIELD_uuid = "uuid";
	/** Intent extra: token of the crisis message (String). */
	public static final String DEFAULT_FIELD_token = "token";
	/** Intent extra: time stamp of the crisis message (long). */
	public static final String DEFAULT_FIELD_timeStamp = "timeStamp";
	/** Intent extra: text of the crisis message (String). */
	public static final String DEFAULT_FIELD_msg = "msg";

	private static final String STORE = "CRISIS_MESSAGE";
	private static final String FIELD_NUMBER = "number";
	private static final String FIELD_INDEX = "index";

	private Context cxt;
	private String number;
	private int index;

	/**
	 * Loads the stored relay.
	 */
	public CrisisMessage(Context cxt) {
		this.cxt = cxt;
		restore();
	}

	/**
	 * (Re)loads the stored relay; the index is 1 when none was stored.
	 */
	public void restore() {
		SharedPreferences prefs = cxt.getSharedPreferences(STORE, Context.MODE_PRIVATE);
		number = prefs.getString(FIELD_NUMBER, "");
		index = prefs.getInt(FIELD_INDEX, 1);
	}

	/**
	 * Stores the relay.
	 */
	public void persist() {
		SharedPreferences.Editor editor = cxt.getSharedPreferences(STORE, Context.MODE_PRIVATE).edit();
		editor.putString(FIELD_NUMBER, number);
		editor.putInt(FIELD_INDEX, index);
		editor.commit();
	}

	/**
	 * Returns whether an SMS number of the relay is known.
	 */
	public boolean isValid() {
		return number.length() > 0;
	}

	/**
	 * Returns the SMS number of the relay.
	 */
	public String getNumber() {
		return number;
	}

	/**
	 * Sets the SMS number of the relay.
	 */
	public void setNumber(String number) {
		this.number = number;
	}

	/**
	 * Returns the index of the HTTP relay (1 = German relay, else English).
	 */
	public int getIndex() {
		return index;
	}

	/**
	 * Sets the index of the HTTP relay.
	 */
	public void setIndex(int index) {
		this.index = index;
	}
}
