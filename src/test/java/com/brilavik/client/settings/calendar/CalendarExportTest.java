package com.brilavik.client.settings.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.provider.CalendarContract.Events;

import com.brilavik.client.AppDriver;
import com.brilavik.client.HomeScreen;
import com.brilavik.client.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

/**
 * Calendar export: after the first sync the app asks whether to export the trips; with yes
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
	}

	@After
	public void tearDown() {
		// the sync the refresh started must not reach the next test's screens
		AppDriver.awaitBackgroundWork();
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
}
