/*
 * Turns an integer space ID into an Intent for one of the app's screens and optionally launches
 * it. Both start methods run the same steps: pass the isAllowed check, build the intent with
 * getIntent, then start it only if it is not null. startActivity can also add extras and the
 * NEW_TASK flag; startActivityForResult cannot. getIntent returns null for unknown IDs and for ID
 * 18, which starts a full sync instead of opening a screen. A few IDs pick their target from a
 * property or string resource, or add flags and extras of their own.
 */
package com.brilavik.client;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.brilavik.client.itinerary.PastTrips;
import com.brilavik.client.lawtext.ImprintActivity;
import com.brilavik.client.lawtext.ManualFAQActivity;
import com.brilavik.client.lawtext.PrivacyPolicyActivity;
import com.brilavik.client.lawtext.TermsActivity;
import com.brilavik.client.notifications.NotificationCenterList;
import com.brilavik.client.service.checkin.CheckinLinkList;
import com.brilavik.client.service.companydata.CompanyDataList;
import com.brilavik.client.service.currencyconverter.CurrencyConverter;
import com.brilavik.client.service.emergency.EmergencyView;
import com.brilavik.client.service.schedule.ScheduleView;
import com.brilavik.client.service.sites.CompanySitesList;
import com.brilavik.client.service.syncservice.UpdateSyncService;
import com.brilavik.client.service.weather.WeatherList;
import com.brilavik.client.settings.SettingsList;
import com.brilavik.client.settings.calendar.CalendarSettingsActivity;
import com.brilavik.client.settings.crisis.CrisisSettings;
import com.brilavik.client.settings.myaccount.MyAccountView;
import com.brilavik.client.settings.tg.TGRuleList;
import com.brilavik.client.settings.wallet.WalletList;
import com.brilavik.client.start.LoginActivity;
import com.brilavik.client.start.RegisterActivity;
import com.brilavik.client.start.TanCodeActivity;
import com.brilavik.client.utils.ImportTripActivity;
import com.brilavik.client.utils.ImportTripActivityV2;

/**
 * Intent starter class. Maps space IDs to the screens of the app and starts
 * them.
 */
public class ActivityStarter {

	/**
	 * Method to start the MTC activity with the given ID.
	 * 
	 * @param spaceID
	 *            The ID to be started.
	 */
	public static void startActivity(Context cxt, int spaceID) {
		// Passes no extras and no NEW_TASK request, so the intent carries only the flags getIntent
		// set itself, such as those for IDs 20 and 21.
		startActivity(cxt, spaceID, null, false);
	}

	/**
	 * Method to start the MTC activity with the given ID.
	 * 
	 * @param spaceID
	 *            The ID to be started.
	 * @param extras
	 *            Optional extras to be added to the intent
	 * @param activityNewTask
	 *            optionally start this activity as new task
	 */
	public static void startActivity(Context cxt, int spaceID, Bundle extras,
                                     boolean activityNewTask) {

		// isAllowed returns true for every ID, so this check never returns early.
		if (!isAllowed(cxt, spaceID))
			return;

		// Null for any ID not in the switch and for 18; for 18 the sync has already been started
		// inside getIntent by the time this returns.
		Intent intent = getIntent(cxt, spaceID);

		if (extras != null && intent != null)
			intent.putExtras(extras);
		// addFlags keeps the flags set in getIntent and adds NEW_TASK to them.
		if (activityNewTask && intent != null)
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Log.v("Advert", "No image found for space " + spaceID);

		// A null intent, for example for ID 99, ends the call with nothing started and no error.
		if (intent != null) {
			cxt.startActivity(intent);

		}
	}

	/**
	 * Method to start the MTC activity for result with the given ID.
	 *
	 * @param spaceID
	 *            The ID to be started.
	 */
	public static void startActivityForResult(Activity cxt, int spaceID) {
		if (!isAllowed(cxt, spaceID))
			return;
		// Unlike startActivity, this path cannot add extras or the NEW_TASK flag.
		Intent intent = getIntent(cxt, spaceID);

		Log.v("Advert", "No image found for space " + spaceID);
		if (intent != null) {
			// Every space uses request code 0, so onActivityResult cannot tell spaces apart by the
			// code.
			cxt.startActivityForResult(intent, 0);

		}
	}

	private static boolean isAllowed(Context cxt, int spaceID) {
		return true;
	}

	/**
	 * Public, so callers can build an intent without starting it, but passing 18 still triggers
	 * the sync as a side effect. Any ID that matches no case returns null.
	 */
	public static Intent getIntent(Context cxt, int spaceID) {
		Intent intent = null;
		switch (spaceID) {
		case 32:
			intent = new Intent(cxt, CrisisSettings.class);
			break;
		case 15:
			intent = new Intent(cxt, WeatherList.class);
			break;
		case 6:
			intent = new Intent(cxt, CurrencyConverter.class);
			break;
		case 7:
			intent = new Intent(cxt, ScheduleView.class);
			break;
		case 9:
			intent = new Intent(cxt, TGRuleList.class);
			break;
		case 18:
			// synchronization starts no screen
			UpdateSyncService.syncAll(cxt);
			break;
		case 11:
			intent = new Intent(cxt, SettingsList.class);
			break;
		case 27:
			intent = new Intent(cxt, LoginActivity.class);
			break;
		case 23:
			intent = new Intent(cxt, CompanyDataList.class);
			break;
		case 20:
			// ID 20 opens the tab screen, or the crisis settings screen when the build is
			// tracking-only.
			boolean isOnlyTracking = MTCProperties.getInstance(cxt)
					.isOnlyTrackingVersion();
			if (!isOnlyTracking) {
				intent = new Intent(cxt, MTCTabActivity.class);
			} else {
				intent = new Intent(cxt, CrisisSettings.class);
			}
			// With CLEAR_TOP and NEW_TASK together, an existing instance of the target has the
			// activities above it finished, so the app returns to it instead of stacking a copy.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			break;
		case 21:
			// Only the exact string "true" selects the V2 import screen; "TRUE" or "1" select the
			// older one, unlike Controller.getBooleanSetting, which accepts both.
			Boolean tripImportHomeScreenOptions = "true".equals(cxt
					.getString(R.string.tripimportv2));
			if (tripImportHomeScreenOptions) {
				intent = new Intent(cxt, ImportTripActivityV2.class);
			} else {
				intent = new Intent(cxt, ImportTripActivity.class);
			}
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			break;

		case 30:
			intent = new Intent(cxt, RegisterActivity.class);
			break;
		case 28:
			intent = new Intent(cxt, TanCodeActivity.class);
			break;
		case 22:
			intent = new Intent(cxt, MyAccountView.class);
			break;
		case 29:
			intent = new Intent(cxt, TermsActivity.class);
			break;
		case 31:
			intent = new Intent(cxt, PastTrips.class);
			break;
		case 16:
			intent = new Intent(cxt, NotificationCenterList.class);
			break;
		case 33:
			intent = new Intent(cxt, EmergencyView.class);
			break;
		case 35:
			intent = new Intent(cxt, WalletList.class);
			break;
		case 25:
			intent = new Intent(cxt, CheckinLinkList.class);
			break;
		case 34:
			intent = new Intent(cxt, CompanySitesList.class);
			break;
		case 36:
			intent = new Intent(cxt, PrivacyPolicyActivity.class);
			// IDs 36 and 41 open the same screen; the LongPrivacy extra selects the text, and 41
			// also sets hideToolbar.
			intent.putExtra("LongPrivacy", false);
			break;
		case 37:
			intent = new Intent(cxt, ImprintActivity.class);
			break;
		case 38:
			intent = new Intent(cxt, ManualFAQActivity.class);
			break;
		case 40:
			intent = new Intent(cxt, CalendarSettingsActivity.class);
			break;
		case 41:
			intent = new Intent(cxt, PrivacyPolicyActivity.class);
			intent.putExtra("LongPrivacy", true);
			intent.putExtra("hideToolbar", true);
			break;
		}
		return intent;
	}

}
