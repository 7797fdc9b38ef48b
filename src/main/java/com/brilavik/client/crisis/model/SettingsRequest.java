package com.brilavik.client.crisis.model;

import android.content.Context;

/**
 * Tells home that the user switched crisis tracking on (answer "1") or off (answer "0"). It answers
 * no push message, so uuid and token are empty and the time stamp is the time of the change.
 */
public class SettingsRequest extends Request {

	/**
	 * @param cxt     The context of the caller
	 * @param type    RequestType.SETTINGS
	 * @param enabled The new state of crisis tracking
	 */
	public SettingsRequest(Context cxt, RequestType type, boolean enabled) {
		super(cxt, type, null, null, System.currentTimeMillis());
		setAnswer(enabled ? "1" : "0");
	}
}
