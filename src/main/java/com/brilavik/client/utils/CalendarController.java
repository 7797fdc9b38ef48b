/*
 * Exports the user's trips into a local Android calendar owned by the app, through the
 * CalendarContract provider. syncCalendar checks the calendar permission, the API level and a
 * stored opt-in status. It then either asks the caller or the user for that status, or runs
 * syncCalendar2. syncCalendar2 deletes the app's existing calendar, creates a fresh one and
 * inserts one event per eligible trip item, so each sync rebuilds the calendar rather than
 * updating it. The opt-in status and the per-item-type switches share one SharedPreferences file.
 * The account and calendar names are static fields filled on the first getInstance call, which the
 * provider calls rely on.
 */
package com.brilavik.client.utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Message;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Calendars;
import android.provider.CalendarContract.Events;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;

import com.brilavik.client.DialogFactory;
import com.brilavik.client.R;
import com.brilavik.client.controller.TripController;
import com.brilavik.client.controller.permissions.PermissionController;
import com.brilavik.model.client.xml.itinerary.CalendarInsertable;
import com.brilavik.model.client.xml.itinerary.CarBooking;
import com.brilavik.model.client.xml.itinerary.HotelBooking;
import com.brilavik.model.client.xml.itinerary.Trip;
import com.brilavik.model.client.xml.itinerary.TripItem;

import java.util.List;
import java.util.TimeZone;

/**
 * Handles the calendar export
 *
 */
@TargetApi(14)
public class CalendarController
{
    /**
     * Values stored under CALENDAR_SYNC_STATUS; CS_NOT_YET_SET is also what getCalendarSyncStatus
     * returns when nothing is stored.
     */
    public static final int CS_DISABLED = 0;
    public static final int CS_ENABLED = 1;
    public static final int CS_NOT_YET_SET = -1;
    private static final String CALENDAR_SYNC_STATUS = "CALENDAR_SYNC_ENABLED"; // 0 or 1
    private static final String PROPERTIES_STORE = "MTC_PROPERTIES_STORE";
    /**
     * Lazily created singleton; the context passed to later getInstance calls is not used.
     */
    private static CalendarController calendarController = null;
    /**
     * Both names come from the app name and are used to find, create and tag the app's own
     * calendar.
     */
    private static String ACCOUNT_NAME = null;
    private static String CALENDAR_NAME = null;
    private static final Uri CAL_URI = CalendarContract.Calendars.CONTENT_URI;

    public static CalendarController getInstance (Context cxt)
    {

        if (calendarController != null)
        {

            return calendarController;
        }
        else
        {
            calendarController = new CalendarController();

            ACCOUNT_NAME = cxt.getString (R.string.app_name);
            CALENDAR_NAME = cxt.getString (R.string.app_name);
            return calendarController;
        }
    }

	public void syncCalendar(Activity activity, Message message, boolean inBackgroundThread)	{
		syncCalendar(activity, message, inBackgroundThread, false);
	}

    public void syncCalendar(Activity activity, Message message, boolean inBackgroundThread, boolean isManualExport)
    {
        Context cxt = activity.getApplicationContext();

        if (!PermissionController.getInstance (cxt).isAllowed ("calendar", cxt))
        {

            Log.d ("CalendarController", "CS not allowed");
        }
        else if (Build.VERSION.SDK_INT < 14)
        {

            Log.d ("CalendarController", "CS not possible, API too old");
        }
        else
        {
            int calendarSyncStatus = getCalendarSyncStatus (activity.getApplicationContext());

            // The not-set checks come before isManualExport is looked at, so a manual export with
            // no stored status still asks instead of exporting. For example, status -1 with
            // isManualExport true and inBackgroundThread false shows the dialog.
            if (calendarSyncStatus == CS_NOT_YET_SET && inBackgroundThread)
            {

                // let the caller show the sync dialog
                message.what = 2000;
            }
            else if (calendarSyncStatus == CS_NOT_YET_SET && !inBackgroundThread)
            {

                showCalendarSyncDialog (activity);
            }
			else if(calendarSyncStatus == CS_ENABLED || isManualExport) {
                syncCalendar2 (activity);
            }
			else if (calendarSyncStatus == CS_DISABLED)
            {

                Log.d ("CalendarController", "CS Disabled Do nothing");
            }
        }
    }

    public void syncCalendar2 (Context context)
    {
		
		Log.d("CALENDARSYNC", "SYNC IT!");
		
		// getCalendar removes the previous app calendar and returns the id of a newly inserted
		// one, so events are never added to a calendar from an earlier sync.
		Long calendarID = getCalendar(context);

        List<Trip> bms = TripController.getTrips (context);

        for (Trip t : bms)
        {	        	

            // for each Trip, dont summarize Transfers
            for (TripItem ti : t.getItemsDontSummarizeTransfer())
            {
               		addTripItem(ti, context, calendarID);
            }
        }
    }

    private void addTripItem (TripItem ti, Context cxt, Long calendarID)
    {
        
        addCalendarEvent (ti, cxt, calendarID);

    }

    // Add an event to the given calendar
    public Long addCalendarEvent(TripItem _tripItem, Context cxt, Long calendarID)
    {
        // Items that are not CalendarInsertable, or whose type is switched off, return null and
        // insert nothing.
        if (!shouldAddTripItem(cxt, _tripItem))
        {
            return null;
        }

        CalendarInsertable tripItem = (CalendarInsertable)_tripItem;

        ContentResolver cr = cxt.getContentResolver();
        ContentValues values = new ContentValues();

        values.put(Events.CALENDAR_ID, calendarID);

        // start date
        values.put(Events.DTSTART, tripItem.getBeginDate().getLocalTimeMillis());

        // to date
        values.put(Events.DTEND, tripItem.getToDate().getLocalTimeMillis());

        // title
        values.put(Events.TITLE, tripItem.getCalendarTitle(cxt));

        // description
        values.put(Events.DESCRIPTION, tripItem.getCalendarSummary(cxt));

        values.put(Events.EVENT_LOCATION, tripItem.getCalendarLocation(cxt));

        values.put(Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());

        // Only hotel stays become all-day events; every other insertable item keeps its exact
        // start and end times.
        values.put(Events.ALL_DAY, tripItem instanceof HotelBooking ? 1 : 0);

        // The new event's id is the last segment of the returned URI; a URI ending in /57 yields
        // 57.
        Uri eventUri = cr.insert(Events.CONTENT_URI, values);

        return Long.parseLong(eventUri.getLastPathSegment());
    }

	private boolean shouldAddTripItem(Context cxt, TripItem tripItem)
	{
        if (!(tripItem instanceof CalendarInsertable))
        {
            return false;
        }

        return isCalendarInsertAllowedForTripItem(cxt, tripItem.getClass());
	}

    public void deleteCalendar(Context cxt)
    {
        Long calendarID = _getCalendarID(cxt);
        if (calendarID != null)
        {
            deleteCalendar(calendarID, cxt);
        }
    }

    private void deleteCalendar(Long calendarID, Context cxt)
    {
        Uri eventsUri = CAL_URI;
        Uri eventUri = ContentUris.withAppendedId(eventsUri, calendarID);
        // Uses the plain Calendars URI, without the sync-adapter parameters that buildCalUri adds.
        int iNumRowsDeleted = cxt.getContentResolver().delete(eventUri, null, null);

        Log.i("CalendarController", "Deleted " + iNumRowsDeleted + " calendar entry.");
    }
	

    private Long getCalendar (Context cxt)
    {
        Long calendarID = _getCalendarID(cxt);
        if (calendarID != null)
        {
            deleteCalendar(calendarID, cxt);
        }
        return createNewCalendar(cxt);
    }

    private Long createNewCalendar(Context cxt)
    {
        ContentResolver cr = cxt.getContentResolver();
        ContentValues cv = buildNewCalContentValues(cxt);
        Uri calUri = buildCalUri();
        Uri newUri = cr.insert (calUri, cv);
        return Long.parseLong (newUri.getLastPathSegment());
    }

    private Long _getCalendarID(Context cxt)
    {
        String[] projection =
                new String[]{
                        Calendars._ID,
                        Calendars.NAME,
                        Calendars.ACCOUNT_NAME,
                        Calendars.ACCOUNT_TYPE};

        // Sorting by _ID descending makes the newest calendar with the matching name win when
        // several share it.
        Cursor calCursor = cxt.getContentResolver().
                query (buildCalUri(),
                        projection,
                        null,
                        null,
						Calendars._ID + " DESC");

        try
        {
        if (calCursor.moveToFirst())
        {
            do
            {
                // Column 1 is Calendars.NAME from the projection, compared without case against
                // CALENDAR_NAME; column 0 is _ID.
                String displayName = calCursor.getString (1);
                if (displayName.equalsIgnoreCase(CALENDAR_NAME))
                {

                    return calCursor.getLong (0);
                }
            }
            while (calCursor.moveToNext());
        }
        }
        finally
        {
            // Closed in finally, so the early return from inside the loop also releases the
            // cursor.
            calCursor.close();
        }

        return null;
    }


    /**
     * Yes stores CS_ENABLED and exports at once; No stores CS_DISABLED. Either answer fixes the
     * status, so syncCalendar stops offering this dialog afterwards.
     */
    private void showCalendarSyncDialog(final Activity activity)
    {
        // ask the user if he wants to enable AutoExport
        final Dialog dialog = DialogFactory.getTwoButtonAlert(
                activity.getString(R.string.lbl_calendar_export),
                activity.getString(R.string.lbl_automatic_export_description),
                R.string.yes, R.string.no, null, null, activity);

        OnClickListener positiveListener = new OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                setCalendarSyncStatus(activity.getApplicationContext(), CalendarController.CS_ENABLED);
                syncCalendar2(activity);
                dialog.dismiss();
            }
        };
        OnClickListener negativeListener = new OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                setCalendarSyncStatus(activity.getApplicationContext(), CalendarController.CS_DISABLED);
                dialog.dismiss();
            }
        };

        // The dialog is built with null listeners, and these handlers are set directly on its
        // positiveButton and negativeButton views.
        Button negativeButton = (Button)dialog.findViewById(R.id.negativeButton);
        Button positiveButton = (Button)dialog.findViewById(R.id.positiveButton);

        negativeButton.setOnClickListener(negativeListener);
        positiveButton.setOnClickListener(positiveListener);

        dialog.show();
    }

    private Uri buildCalUri()
    {
        // CALLER_IS_SYNCADAPTER together with the account name and the LOCAL type lets the app
        // create and query its own calendar, as CalendarContract requires sync-adapter access for
        // inserting calendars.
        return CAL_URI.buildUpon()
                .appendQueryParameter (CalendarContract.CALLER_IS_SYNCADAPTER, "true")
                .appendQueryParameter (Calendars.ACCOUNT_NAME, ACCOUNT_NAME)
                .appendQueryParameter (Calendars.ACCOUNT_TYPE, "LOCAL")
                .build();
    }


    private ContentValues buildNewCalContentValues(Context cxt)
    {
        ContentValues cv = new ContentValues();

        cv.put (Calendars.ACCOUNT_NAME, ACCOUNT_NAME);
        cv.put (Calendars.ACCOUNT_TYPE, "LOCAL");

        cv.put(Calendars.NAME, CALENDAR_NAME);
        cv.put(Calendars.CALENDAR_DISPLAY_NAME, CALENDAR_NAME);
        cv.put(Calendars.CALENDAR_COLOR, cxt.getResources().getColor(R.color.titleColor));
        // Read-only access level, so the calendar's events are shown but not edited in calendar
        // apps.
        cv.put (Calendars.CALENDAR_ACCESS_LEVEL, Calendars.CAL_ACCESS_READ);
        cv.put(Calendars.OWNER_ACCOUNT, ACCOUNT_NAME);
        cv.put(Calendars.VISIBLE, 1);
        cv.put(Calendars.SYNC_EVENTS, 1);

        return cv;
    }

    // -1 -> not set
    // 1 enabled
    // 0 disabled
    public int getCalendarSyncStatus(Context cxt) {
        // Mode 0 is Context.MODE_PRIVATE, the same file the per-type switches use.
        SharedPreferences settings = cxt.getSharedPreferences
                (PROPERTIES_STORE, 0);
        return settings.getInt(CALENDAR_SYNC_STATUS, -1);
    }

    public void setCalendarSyncStatus(Context cxt, int status) {
        SharedPreferences settings = cxt.getSharedPreferences
                (PROPERTIES_STORE, 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(CALENDAR_SYNC_STATUS, status);
        editor.commit();
    }

    public boolean isCalendarInsertAllowedForTripItem(Context context, Class<? extends TripItem> tripItemClass)
    {
        SharedPreferences settings = context.getSharedPreferences(PROPERTIES_STORE, Context.MODE_PRIVATE);
        // Class.toString adds a "class " prefix, so HotelBooking's key is "CALENDAR_SYNC_class
        // com.brilavik.model.client.xml.itinerary.HotelBooking_ENABLED"; the getter and setter
        // must build it the same way.
        String settingKey = "CALENDAR_SYNC_" + tripItemClass.toString() + "_ENABLED";

        return settings.getBoolean(settingKey, getDefaultCalendarInsertAllowedForTripItem(tripItemClass));
    }

    public void setCalendarInsertAllowedForTripItem(Context context, Class<? extends TripItem> tripItemClass, boolean isAllowed)
    {
        SharedPreferences settings = context.getSharedPreferences(PROPERTIES_STORE, Context.MODE_PRIVATE);
        String settingKey = "CALENDAR_SYNC_" + tripItemClass.toString() + "_ENABLED";
        SharedPreferences.Editor e = settings.edit();
		e.putBoolean(settingKey, isAllowed);
		e.commit();
    }

    private boolean getDefaultCalendarInsertAllowedForTripItem(Class<? extends TripItem> tripItemClass) {
        // Hotel and car bookings stay off until enabled. The check uses exact class equality, so
        // subclasses of either default to on.
        return !(HotelBooking.class.equals(tripItemClass) || CarBooking.class.equals(tripItemClass));
    }
}
