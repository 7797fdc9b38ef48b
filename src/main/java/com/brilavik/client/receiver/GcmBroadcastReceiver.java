package com.brilavik.client.receiver;

import android.content.Context;

import com.google.android.gcm.GCMBroadcastReceiver;

/**
 * Receives the push intents declared in the manifest and hands them to GcmIntentService. The
 * service is named explicitly because the application id differs from the code's package, so the
 * default name (application id + ".GCMIntentService") names no class.
 */
public class GcmBroadcastReceiver extends GCMBroadcastReceiver {

	@Override
	protected String getGCMIntentServiceClassName(Context context) {
		return GcmIntentService.class.getName();
	}
}
