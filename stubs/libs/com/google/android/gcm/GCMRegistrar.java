/*
 * Stand-in for com.google.android.gcm.GCMRegistrar of Google's legacy GCM client library
 * (gcm.jar), which no package registry serves. Written from the app's calls (MTCTabActivity,
 * SynchController, crisis/DirectSettingsConnection). There is no GCM service here, so register
 * issues the registration id itself (sender id + package + a random part), stores it and delivers
 * the com.google.android.c2dm.intent.REGISTRATION intent to the app's receiver as the service
 * would. Push messages reach the app the same way: a RECEIVE intent for the app's package.
 */
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.util.Base64;

import java.security.SecureRandom;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Registers the device for push messages and keeps its registration id.
 */
public final class GCMRegistrar {

	static final String INTENT_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
	static final String INTENT_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
	static final String EXTRA_REGISTRATION_ID = "registration_id";
	static final String EXTRA_UNREGISTERED = "unregistered";
	static final String EXTRA_ERROR = "error";
	static final String PERMISSION_SEND = "com.google.android.c2dm.permission.SEND";
	static final String PERMISSION_RECEIVE = "com.google.android.c2dm.permission.RECEIVE";

	private static final String PREFERENCES = "com.google.android.gcm";
	private static final String PROPERTY_REG_ID = "regId";

	private GCMRegistrar() {
	}

	/**
	 * Throws UnsupportedOperationException when the platform is older than Android 2.2, the first
	 * one with push messaging.
	 */
	public static void checkDevice(Context context) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
			throw new UnsupportedOperationException("Device must be at least API Level "
					+ Build.VERSION_CODES.FROYO + " (instead of " + Build.VERSION.SDK_INT + ")");
		}
	}

	/**
	 * Throws UnsupportedOperationException unless the manifest declares and uses the permission
	 * &lt;package&gt;.permission.C2D_MESSAGE, uses com.google.android.c2dm.permission.RECEIVE, and
	 * declares a receiver guarded by com.google.android.c2dm.permission.SEND that takes both the
	 * REGISTRATION and the RECEIVE intent for the package's category.
	 */
	public static void checkManifest(Context context) {
		PackageManager pm = context.getPackageManager();
		String packageName = context.getPackageName();
		String permission = packageName + ".permission.C2D_MESSAGE";
		try {
			pm.getPermissionInfo(permission, 0);
		} catch (PackageManager.NameNotFoundException e) {
			throw new UnsupportedOperationException("Application does not define permission "
					+ permission);
		}
		PackageInfo info;
		try {
			info = pm.getPackageInfo(packageName,
					PackageManager.GET_RECEIVERS | PackageManager.GET_PERMISSIONS);
		} catch (PackageManager.NameNotFoundException e) {
			throw new UnsupportedOperationException("Could not get receivers for package "
					+ packageName);
		}
		for (String used : new String[] { permission, PERMISSION_RECEIVE }) {
			if (!contains(info.requestedPermissions, used)) {
				throw new UnsupportedOperationException("Application does not use permission "
						+ used);
			}
		}
		Set<String> receivers = new HashSet<String>();
		if (info.receivers != null) {
			for (ActivityInfo receiver : info.receivers) {
				if (PERMISSION_SEND.equals(receiver.permission)) {
					receivers.add(receiver.name);
				}
			}
		}
		if (receivers.isEmpty()) {
			throw new UnsupportedOperationException("No receiver allowed to receive "
					+ PERMISSION_SEND);
		}
		for (String action : new String[] { INTENT_REGISTRATION, INTENT_RECEIVE }) {
			Intent intent = new Intent(action).setPackage(packageName).addCategory(packageName);
			boolean found = false;
			for (ResolveInfo resolved : pm.queryBroadcastReceivers(intent, 0)) {
				found |= receivers.contains(resolved.activityInfo.name);
			}
			if (!found) {
				throw new UnsupportedOperationException("No receiver for action " + action
						+ " and category " + packageName);
			}
		}
	}

	/**
	 * Returns the stored registration id, or "" when the device is not registered.
	 */
	public static String getRegistrationId(Context context) {
		return getPreferences(context).getString(PROPERTY_REG_ID, "");
	}

	/**
	 * Registers the application for messages from senderId: issues a registration id, stores it
	 * and delivers the REGISTRATION intent carrying it to the application's receiver.
	 */
	public static void register(Context context, String senderId) {
		byte[] random = new byte[16];
		new SecureRandom().nextBytes(random);
		String registrationId = senderId + ":" + context.getPackageName() + ":"
				+ Base64.encodeToString(random, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
		setRegistrationId(context, registrationId);

		Intent intent = new Intent(INTENT_REGISTRATION);
		intent.setPackage(context.getPackageName());
		intent.addCategory(context.getPackageName());
		intent.putExtra(EXTRA_REGISTRATION_ID, registrationId);
		context.sendBroadcast(intent);
	}

	/**
	 * Stores the registration id; "" clears it.
	 */
	static void setRegistrationId(Context context, String registrationId) {
		getPreferences(context).edit().putString(PROPERTY_REG_ID, registrationId).commit();
	}

	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}

	private static boolean contains(String[] values, String value) {
		if (values != null) {
			for (String v : values) {
				if (value.equals(v)) {
					return true;
				}
			}
		}
		return false;
	}
}
