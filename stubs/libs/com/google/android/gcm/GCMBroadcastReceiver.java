/*
 * Stand-in for com.google.android.gcm.GCMBroadcastReceiver of Google's legacy GCM client library
 * (gcm.jar), which no package registry serves. Written from the app's receiver
 * (com.brilavik.client.receiver.GcmBroadcastReceiver, declared in the manifest for the
 * com.google.android.c2dm REGISTRATION and RECEIVE intents): it passes each intent on to the
 * app's GCMBaseIntentService.
 */
package com.google.android.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the push intents and starts the intent service with them.
 */
public class GCMBroadcastReceiver extends BroadcastReceiver {

	/**
	 * Starts the service named by getGCMIntentServiceClassName with a copy of the intent.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		Intent service = new Intent(intent);
		service.setClassName(context, getGCMIntentServiceClassName(context));
		context.startService(service);
	}

	/**
	 * Returns the class name of the service that handles the intents; by default
	 * &lt;package name&gt;.GCMIntentService.
	 */
	protected String getGCMIntentServiceClassName(Context context) {
		return context.getPackageName() + ".GCMIntentService";
	}
}
