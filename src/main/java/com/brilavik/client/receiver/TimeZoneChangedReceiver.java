/*
 * Keeps the last seen time zone ID in default shared preferences and resyncs the calendar when a
 * broadcast shows that zone's current UTC offset has changed. Resyncing also requires the
 * "calendar" permission to be allowed and Ice Cream Sandwich or newer.
 */
package com.brilavik.client.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;

import com.brilavik.client.controller.permissions.PermissionController;
import com.brilavik.client.utils.CalendarController;

import java.util.TimeZone;

public class TimeZoneChangedReceiver extends BroadcastReceiver {
	
	private static final String PREF_TIMEZONE = "LAST_TIMEZONE";
	
	@Override
	public void onReceive(Context context, Intent intent) {
		Log.i("TIMEZONE LISTENER!", "ALIVE");
		context.getSharedPreferences("MTC_PROPERTIES_STORE", 0);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        
        String oldTimezone = prefs.getString(PREF_TIMEZONE, null);
        String newTimezone = TimeZone.getDefault().getID();
        
        long now = System.currentTimeMillis();
        // Offsets are compared at this instant, not IDs. Moving from Europe/Berlin to Europe/Paris
        // matches, so nothing runs and the stored ID stays Berlin. A missing stored value always
        // counts as a change.
        if (oldTimezone == null || TimeZone.getTimeZone(oldTimezone).getOffset(now) != TimeZone.getTimeZone(newTimezone).getOffset(now)) {
	        // Written before the sync, so a sync that throws is not retried for the same offset.
	        prefs.edit().putString(PREF_TIMEZONE, newTimezone).commit();
	    	Log.i("TIMEZONE LISTENER!", "TimeZone time change");
	    	

	        PermissionController pc = PermissionController.getInstance(context);
	        if(!pc.isAllowed("calendar", context)){
	            Log.d("CalendarController", "CS not allowed");
	        } else {
	        	if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH){
	            	Log.d("CalendarController", "CS not possible, API too old");
	            }else {
	        		CalendarController.getInstance(context).syncCalendar2(context);
	            }
	        	
	        }
	    	
        }
	}
}
