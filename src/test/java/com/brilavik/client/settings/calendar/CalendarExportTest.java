package com.brilavik.client.settings.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Events;

import com.brilavik.client.AppDriver;
import com.brilavik.client.HomeScreen;
import com.brilavik.client.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

/**
 * Job 8, calendar export: after the first sync the app asks whether to export the trips; with yes
 * their flights, trains, transfers and custom items land in the calendar (hotels and cars when
 * switched on in the calendar settings); "delete calendar entries" removes them and the next sync
 * exports them again; a change of time zone exports them anew at the same wall-clock times.
 */
@RunWith(RobolectricTestRunner.class)
public class CalendarExportTest {

	private final TimeZone zone = TimeZone.getDefault();

	@Before
	public void setUp() {
		AppDriver.backend();
		Robolectric.setupContentProvider(CalendarStandIn.class, CalendarContract.AUTHORITY);
	}

	@After
	public void tearDown() {
		TimeZone.setDefault(zone);
	}

	@Test
	public void theTripsGoToTheCalendarAfterTheSyncUntilTheEntriesAreDeleted() {
		Activity tabs = loginAndAcceptTheExport();
		// London: two flights; Berlin: train, meeting, transfer, flight; Paris: train, flight
		assertEquals(8, events(Events.TITLE).size());
		assertTrue(events(Events.TITLE).contains("Flight:  LH175/BER-FRA"));

		Activity calendar = openCalendarSettings(tabs);
		AppDriver.click(calendar, calendar.getString(R.string.lbl_delete_calendar_entries));
		assertEquals(calendar.getString(R.string.lbl_calendar_entries_deleted), AppDriver.alertText());
		assertEquals(0, events(Events.TITLE).size());

		AppDriver.actionButton(tabs, R.drawable.aktualisieren).performClick();
		AppDriver.waitUntil(() -> events(Events.TITLE).size() == 8);
	}

	@Test
	public void hotelsGoToTheCalendarWhenSwitchedOn() {
		Activity calendar = openCalendarSettings(loginAndAcceptTheExport());
		// the hotel checkbox
		AppDriver.find(calendar, calendar.getString(R.string.hotel)).performClick();
		AppDriver.click(calendar, calendar.getString(R.string.lbl_export_now));
		assertEquals(calendar.getString(R.string.lbl_calendar_entries_exported), AppDriver.alertText());
		assertEquals(8 + 3, events(Events.TITLE).size());
		assertTrue(events(Events.TITLE).contains("Hotel: Spreeblick Hotel Berlin"));
	}

	@Test
	public void aNewTimeZoneMovesTheEntriesToItsWallClockTimes() {
		TimeZone.setDefault(TimeZone.getTimeZone("GMT+01:00"));
		loginAndAcceptTheExport();
		List<String> before = events(Events.DTSTART);

		TimeZone.setDefault(TimeZone.getTimeZone("GMT+09:00"));
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_TIMEZONE_CHANGED));
		AppDriver.idle();
		List<String> after = events(Events.DTSTART);
		assertEquals(before.size(), after.size());
		for (int i = 0; i < before.size(); i++) {
			assertEquals(8 * 3600 * 1000L, Long.parseLong(before.get(i)) - Long.parseLong(after.get(i)));
		}
	}

	/** Logs Anna in, waits for the first sync and answers its export question with yes. */
	private static Activity loginAndAcceptTheExport() {
		Activity tabs = AppDriver.loginAs("anna.traveller@example.com", "Secret123!");
		AppDriver.alert(tabs.getString(R.string.lbl_automatic_export_description));
		assertTrue(!AppDriver.tab(tabs, HomeScreen.class).mPullToRefreshLayout.isRefreshing());
		AppDriver.latestDialog().findViewById(R.id.positiveButton).performClick();
		return tabs;
	}

	/** Settings (the gear of the tab screen), then its calendar row. */
	private static Activity openCalendarSettings(Activity tabs) {
		Activity settings = AppDriver.settings(tabs);
		AppDriver.click(settings, settings.getString(R.string.calendarSettings));
		Activity calendar = AppDriver.next();
		assertEquals(CalendarSettingsActivity.class, calendar.getClass());
		return calendar;
	}

	/** One column of the calendar's events, ordered by start. */
	private static List<String> events(String column) {
		List<String> values = new ArrayList<>();
		try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(Events.CONTENT_URI,
				new String[] {column}, null, null, Events.DTSTART)) {
			while (c.moveToNext()) {
				values.add(c.getString(0));
			}
		}
		return values;
	}

	/**
	 * Stand-in for the device's calendar provider (Robolectric has none): calendars and events in
	 * an in-memory database; deleting a calendar deletes its events.
	 */
	public static class CalendarStandIn extends ContentProvider {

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
}
