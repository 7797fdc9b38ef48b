/*
 * Stand-in for com.google.android.gcm.GCMBaseIntentService of Google's legacy GCM client library
 * (gcm.jar), which no package registry serves. Written from its one subclass,
 * com.brilavik.client.receiver.GcmIntentService: an IntentService that the receiver
 * (GCMBroadcastReceiver) hands the REGISTRATION and RECEIVE intents to, and that calls back
 * onRegistered/onUnregistered/onError and onMessage.
 */
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

/**
 * Handles the push intents on a worker thread and passes each to the matching callback.
 */
public abstract class GCMBaseIntentService extends IntentService {

	/**
	 * Creates the service; its worker thread is named after the class.
	 */
	protected GCMBaseIntentService() {
		super("GCMIntentService");
	}

	/**
	 * REGISTRATION: with an error extra calls onError; with "unregistered" clears the stored id and
	 * calls onUnregistered; otherwise stores registration_id and calls onRegistered.
	 * RECEIVE: calls onMessage with the intent (its extras are the message).
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		Context context = getApplicationContext();
		String action = intent.getAction();
		if (GCMRegistrar.INTENT_REGISTRATION.equals(action)) {
			String error = intent.getStringExtra(GCMRegistrar.EXTRA_ERROR);
			String unregistered = intent.getStringExtra(GCMRegistrar.EXTRA_UNREGISTERED);
			if (error != null) {
				onError(context, error);
			} else if (unregistered != null) {
				GCMRegistrar.setRegistrationId(context, "");
				onUnregistered(context, unregistered);
			} else {
				String registrationId = intent.getStringExtra(GCMRegistrar.EXTRA_REGISTRATION_ID);
				GCMRegistrar.setRegistrationId(context, registrationId);
				onRegistered(context, registrationId);
			}
		} else if (GCMRegistrar.INTENT_RECEIVE.equals(action)) {
			onMessage(context, intent);
		}
	}

	/**
	 * Called once the device is registered, with its registration id.
	 */
	protected abstract void onRegistered(Context context, String registrationId);

	/**
	 * Called once the device is unregistered, with the id it had.
	 */
	protected abstract void onUnregistered(Context context, String registrationId);

	/**
	 * Called for each push message; the payload is in the intent's extras.
	 */
	protected abstract void onMessage(Context context, Intent intent);

	/**
	 * Called when registration failed, with the error id.
	 */
	protected abstract void onError(Context context, String errorId);
}
