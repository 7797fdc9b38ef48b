package com.brilavik.client.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;

import com.brilavik.client.AppDriver;
import com.brilavik.client.R;
import com.brilavik.client.itinerary.TripList;

import backend.BackendServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Importing a trip (the build's importer: ImportTripActivity, sync2 /importtrip): last name
 * and booking code add the booking to the user's trips at the backend and the next sync brings it
 * in; a code of the wrong length is stopped by the app, an unknown one gets the backend's answer.
 */
@RunWith(RobolectricTestRunner.class)
public class ImportTripTest {

	private BackendServer backend;

	@Before
	public void setUp() {
		backend = AppDriver.backend();
	}

	@Test
	public void aBookingCodeBringsInTheTrip() {
		Activity tabs = AppDriver.loginAndSync("anna.traveller@example.com", "Secret123!");
		Activity importer = openImport(tabs);
		AppDriver.edits(importer).get(1).setText("XK7P2Q");
		AppDriver.click(importer, importer.getString(R.string.lbl_import));
		AppDriver.alert(importer.getString(R.string.msg_amadeuscode_parsed));
		synchronized (backend.state()) {
			assertTrue(backend.state().user("anna.traveller@example.com").importedCodes.contains("XK7P2Q"));
		}

		AppDriver.actionButton(tabs, R.drawable.aktualisieren).performClick();
		AppDriver.waitUntil(() -> AppDriver.find(AppDriver.tab(tabs, TripList.class).getView(), "Hamburg") != null);
	}

	@Test
	public void wrongCodesGetAnAlert() {
		Activity importer = openImport(AppDriver.loginAndSync("anna.traveller@example.com", "Secret123!"));
		AppDriver.edits(importer).get(1).setText("XK7P2");
		AppDriver.click(importer, importer.getString(R.string.lbl_import));
		assertEquals(importer.getString(R.string.msg_res_code_too_short), AppDriver.alertText());
		synchronized (backend.state()) {
			assertFalse(backend.state().requestLog.contains("B /importtrip"));
		}
		Dialog first = AppDriver.latestDialog();
		AppDriver.edits(importer).get(1).setText("XK");
		AppDriver.click(importer, importer.getString(R.string.lbl_import));
		assertNotSame(first, AppDriver.latestDialog());
		assertEquals(importer.getString(R.string.msg_res_code_too_short), AppDriver.alertText());

		AppDriver.edits(importer).get(1).setText("QQ7P2Q");
		AppDriver.click(importer, importer.getString(R.string.lbl_import));
		AppDriver.alert("No booking was found for QQ7P2Q and Traveller.");
	}

	/**
	 * Opens the import with the tab screen's "+" and waits for the last name it fetches into its
	 * first field (the second takes the booking code).
	 */
	private static Activity openImport(Activity tabs) {
		AppDriver.actionButton(tabs, R.drawable.hinzufuegen).performClick();
		Activity importer = AppDriver.next();
		assertEquals(ImportTripActivity.class, importer.getClass());
		AppDriver.waitUntil(() -> "Traveller".equals(AppDriver.edits(importer).get(0).getText().toString()));
		return importer;
	}
}
