package com.brilavik.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;

import com.brilavik.client.cordova.CustomCordovaView;
import com.brilavik.client.itinerary.FlightDetails;
import com.brilavik.client.itinerary.TripList;
import com.brilavik.client.service.ServiceList;
import com.brilavik.client.service.checkin.CheckinLinkList;

import backend.BackendServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

/**
 * Check-in: the list of the airlines' check-in pages (searchable) opens the chosen one in
 * the browser; from a flight, the in-app check-in page is loaded and, once loaded, filled in with
 * the flight's data by the backend's mapping and script. The link CHECKIN/&lt;flight id&gt;
 * opens that flight with its check-in.
 */
@RunWith(RobolectricTestRunner.class)
public class CheckInTest {

	private static final String ANNA = "anna.traveller@example.com";
	private static final String LH_CHECKIN = "http://localhost:18080/test/airline/LH/checkin.html";

	private BackendServer backend;

	@Before
	public void setUp() {
		backend = AppDriver.backend();
	}

	@Test
	public void theListOfCheckInPagesOpensOneInTheBrowser() {
		Activity tabs = AppDriver.loginAndSync(ANNA, "Secret123!");
		AppDriver.click(AppDriver.tab(tabs, ServiceList.class).getView(), tabs.getString(R.string.lbl_checkinlinks));
		Activity list = AppDriver.next();
		assertEquals(CheckinLinkList.class, list.getClass());
		AppDriver.first(list, EditText.class).setText("swi");
		assertEquals(null, AppDriver.find(list, "Lufthansa (LH)"));
		AppDriver.first(list, EditText.class).setText("");

		AppDriver.click(list, "Lufthansa (LH)");
		AppDriver.latestDialog().findViewById(R.id.positiveButton).performClick();
		Intent browser = AppDriver.nextIntent();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals(LH_CHECKIN, browser.getDataString());
	}

	@Test
	public void fromAFlightTheCheckInPageIsFilledInWithItsData() {
		Activity tabs = AppDriver.loginAndSync(ANNA, "Secret123!");
		AppDriver.click(AppDriver.tab(tabs, TripList.class).getView(), "Berlin");
		Activity trip = AppDriver.next();
		AppDriver.click(trip, "[BER] Berlin Brandenburg Airport");
		Activity flight = AppDriver.next();
		AppDriver.click(flight, flight.getString(R.string.flight_lastcheckin));
		AppDriver.latestDialog().findViewById(R.id.positiveButton).performClick();

		Activity checkIn = AppDriver.next();
		WebView page = ((CustomCordovaView) checkIn.findViewById(R.id.cordovaWebView)).getWebView();
		ShadowWebView shadow = shadowOf(page);
		assertEquals(LH_CHECKIN, shadow.getLastLoadedUrl());
		// what the web view reports when the page has loaded (Robolectric loads no page)
		shadow.getWebViewClient().onPageFinished(page, LH_CHECKIN);
		AppDriver.waitUntil(() -> shadow.getLastEvaluatedJavascript() != null);
		String script = shadow.getLastEvaluatedJavascript();
		assertTrue(script, script.contains("{\"key\":\"bookingNumber\",\"selector\":\"#pnr\",\"value\":\"LH5M8W\"}"));
		assertTrue(script, script.contains("{\"key\":\"lastName\",\"selector\":\"#lastname\",\"value\":\"Traveller\"}"));
		assertTrue(script, script.contains("function insertData(clientData,requestData)"));
		synchronized (backend.state()) {
			assertTrue(backend.state().requestLog.contains("checkInMapping LH"));
		}
	}

	@Test
	public void theCheckInLinkOpensTheFlightWithItsCheckIn() {
		AppDriver.loginAndSync(ANNA, "Secret123!");
		AppDriver.open("hrgclient://CHECKIN/5015");
		Activity flight = AppDriver.next();
		assertEquals(FlightDetails.class, flight.getClass());
		assertNotNull(AppDriver.find(flight, "Gate: B12"));
		AppDriver.latestDialog().findViewById(R.id.positiveButton).performClick();
		Intent checkIn = AppDriver.nextIntent();
		assertEquals(CordovaCheckInWebView.class.getName(), checkIn.getComponent().getClassName());
		assertEquals(5015, checkIn.getLongExtra("com.brilavik.client.fid_extra", -1));
	}

	@Test
	public void withoutLoginOrForAnUnknownFlightTheLinkStartsTheApp() {
		AppDriver.open("hrgclient://CHECKIN/5015");
		assertEquals(StarterActivity.class.getName(), AppDriver.nextIntent().getComponent().getClassName());

		AppDriver.loginAndSync(ANNA, "Secret123!");
		AppDriver.open("hrgclient://CHECKIN/4711");
		assertEquals(MTCTabActivity.class.getName(), AppDriver.nextIntent().getComponent().getClassName());
	}
}
