/*
 * Stand-in for the device's calendar provider (android.provider.CalendarContract), for the test
 * class path only: Robolectric has none. The tests register it under CalendarContract.AUTHORITY
 * (AppDriver.backend). Calendars and events live in an in-memory database; deleting a calendar
 * deletes its events.
 */
package calendar;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

/**
 * The calendars and events tables of the calendar provider, as the app's CalendarController uses them.
 */
public class CalendarStandIn extends ContentProvider {

	private SQLiteDatabase db;

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE calendars (_id INTEGER PRIMARY KEY, account_name, account_type, name,"
				+ " calendar_displayName, calendar_color, calendar_access_level, ownerAccount, visible, sync_events)");
		db.execSQL("CREATE TABLE events (_id INTEGER PRIMARY KEY, calendar_id INTEGER, dtstart INTEGER, dtend, title,"
				+ " description, eventLocation, eventTimezone, allDay)");
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
		return db.query(uri.getPathSegments().get(0), projection, selection, args, null, null, order);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return ContentUris.withAppendedId(uri, db.insert(uri.getPathSegments().get(0), null, values));
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		String id = uri.getLastPathSegment();
		db.delete("events", "calendar_id = ?", new String[] {id});
		return db.delete("calendars", "_id = ?", new String[] {id});
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		return 0;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}
}
