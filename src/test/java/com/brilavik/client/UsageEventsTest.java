package com.brilavik.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;

import com.brilavik.client.settings.myaccount.MyAccountView;

import backend.BackendServer;
import backend.State;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * Usage events: what the screens record (here the session of the tab screen, the
 * synchronization and opening my account) is uploaded after the next sync (CountlyConnection, type
 * 216) and the backend stores it for the user.
 */
@RunWith(RobolectricTestRunner.class)
public class UsageEventsTest {

	private BackendServer backend;

	@Before
	public void setUp() {
		backend = AppDriver.backend();
	}

	@Test
	public void recordedEventsAreUploadedWithTheNextSync() throws Exception {
		Activity tabs = AppDriver.loginAndSync("anna.traveller@example.com", "Secret123!");
		// the first sync asks about the calendar export instead of uploading
		Dialog calendar = AppDriver.alertShowing(tabs.getString(R.string.lbl_automatic_export_description));
		calendar.findViewById(R.id.negativeButton).performClick();

		Activity settings = AppDriver.settings(tabs);
		AppDriver.click(settings, settings.getString(R.string.profile));
		assertEquals(MyAccountView.class, AppDriver.next().getClass());

		AppDriver.actionButton(tabs, R.drawable.aktualisieren).performClick();
		AppDriver.waitUntil(() -> keys().contains("MY_ACCOUNT"));
		List<String> keys = keys();
		assertTrue(keys.toString(), keys.contains("SYNCHRONIZATION"));
		assertTrue(keys.toString(), keys.contains("begin_session"));
		synchronized (backend.state()) {
			assertTrue(backend.state().requestLog.contains("A 216"));
			for (State.CountlyEvent e : backend.state().countlyEvents) {
				assertEquals("anna.traveller@example.com", e.user);
				assertEquals(MTCProperties.getInstance(tabs).getCountlyAppKey(), new JSONObject(e.entry).getString("app_key"));
			}
		}
	}

	/* ---------------- helpers ---------------- */

	/** The event keys (or "begin_session") of the entries the backend stored. */
	private List<String> keys() {
		List<String> keys = new ArrayList<>();
		synchronized (backend.state()) {
			for (State.CountlyEvent e : backend.state().countlyEvents) {
				try {
					JSONObject entry = new JSONObject(e.entry);
					keys.add(entry.has("key") ? entry.getString("key") : entry.has("begin_session") ? "begin_session" : "end_session");
				} catch (Exception ex) {
					throw new AssertionError(ex);
				}
			}
		}
		return keys;
	}
}
