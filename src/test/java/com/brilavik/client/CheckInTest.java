package com.brilavik.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.brilavik.client.cordova.CustomCordovaView;
import com.brilavik.client.db.DatabaseController;
import com.brilavik.client.itinerary.FlightDetails;
import com.brilavik.client.itinerary.TripList;
import com.brilavik.client.service.ServiceList;
import com.brilavik.client.service.checkin.CheckinLinkList;

import backend.BackendServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Field;
import java.util.function.Predicate;

/**
 * Job 9, check-in: the list of the airlines' check-in pages (searchable) opens the chosen one in
 * the browser; from a flight, the in-app check-in page is loaded and, once loaded, filled in with
 * the flight's data by the backend's mapping and script. Job 10, the link CHECKIN/&lt;flight id&gt;
 * opens that flight with its check-in.
 */
@RunWith(RobolectricTestRunner.class)
public class CheckInTest {

	private static final String LH_CHECKIN = "http://localhost:18080/test/airline/LH/checkin.html";

	private BackendServer backend;

	@Before
	public void setUp() throws Exception {
		backend = AppDriver.backend();
		// the app keeps its database helper in a static: it must open this test's database
		Field helper = DatabaseController.class.getDeclaredField("dh");
		helper.setAccessible(true);
		helper.set(null, null);
	}

	@Test
	public void theListOfCheckInPagesOpensOneInTheBrowser() {
		Activity tabs = loginAndSync();
		click(find(tab(tabs, ServiceList.class).getView(), tabs.getString(R.string.lbl_checkinlinks)));
		Activity list = AppDriver.next();
		assertEquals(CheckinLinkList.class, list.getClass());
		((EditText) find(list.getWindow().getDecorView(), v -> v instanceof EditText)).setText("swi");
		assertEquals(null, find(list.getWindow().getDecorView(), "Lufthansa (LH)"));
		((EditText) find(list.getWindow().getDecorView(), v -> v instanceof EditText)).setText("");

		click(find(list.getWindow().getDecorView(), "Lufthansa (LH)"));
		AppDriver.latestDialog().findViewById(R.id.positiveButton).performClick();
		Intent browser = AppDriver.nextIntent();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals(LH_CHECKIN, browser.getDataString());
	}

	@Test
	public void fromAFlightTheCheckInPageIsFilledInWithItsData() {
		Activity tabs = loginAndSync();
		click(find(tab(tabs, TripList.class).getView(), "Berlin"));
		Activity trip = AppDriver.next();
		click(find(trip.getWindow().getDecorView(), "[BER] Berlin Brandenburg Airport"));
		Activity flight = AppDriver.next();
		click(find(flight.getWindow().getDecorView(), flight.getString(R.string.flight_lastcheckin)));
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
		Activity tabs = loginAndSync();
		open("hrgclient://CHECKIN/5015");
		Activity flight = AppDriver.next();
		assertEquals(FlightDetails.class, flight.getClass());
		assertNotNull(find(flight.getWindow().getDecorView(), "Gate: B12"));
		AppDriver.latestDialog().findViewById(R.id.positiveButton).performClick();
		Intent checkIn = AppDriver.nextIntent();
		assertEquals(CordovaCheckInWebView.class.getName(), checkIn.getComponent().getClassName());
		assertEquals(5015, checkIn.getLongExtra("com.brilavik.client.fid_extra", -1));
	}

	@Test
	public void withoutLoginOrForAnUnknownFlightTheLinkStartsTheApp() {
		open("hrgclient://CHECKIN/5015");
		assertEquals(StarterActivity.class.getName(), AppDriver.nextIntent().getComponent().getClassName());

		loginAndSync();
		open("hrgclient://CHECKIN/4711");
		assertEquals(MTCTabActivity.class.getName(), AppDriver.nextIntent().getComponent().getClassName());
	}

	/** Opens the link the way Android does: with the activity whose intent filter takes it. */
	private static void open(String link) {
		Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
		ActivityInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(view, 0).activityInfo;
		AppDriver.start(view.setClassName(target.packageName, target.name));
	}

	/** Logs Anna in and waits until the sync the home tab starts has finished. */
	private Activity loginAndSync() {
		Activity tabs = AppDriver.loginAs("anna.traveller@example.com", "Secret123!");
		AppDriver.waitUntil(() -> !tab(tabs, HomeScreen.class).mPullToRefreshLayout.isRefreshing()
				&& find(tab(tabs, TripList.class).getView(), "Berlin") != null);
		return tabs;
	}

	/** The tab of the tab screen that is of this type. */
	private static <T> T tab(Activity tabs, Class<T> type) {
		for (Fragment f : ((AppCompatActivity) tabs).getSupportFragmentManager().getFragments()) {
			if (type.isInstance(f)) {
				return type.cast(f);
			}
		}
		throw new AssertionError("no tab " + type);
	}

	/** The TextView showing exactly this text, or null. */
	private static View find(View root, String text) {
		return find(root, v -> v instanceof TextView && text.equals(((TextView) v).getText().toString()));
	}

	/** Clicks the view, or its nearest clickable parent. */
	private static void click(View v) {
		while (!v.hasOnClickListeners()) {
			v = (View) v.getParent();
		}
		v.performClick();
	}

	/** The first view, depth first, that passes the test. */
	private static View find(View v, Predicate<View> test) {
		if (test.test(v)) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = find(((ViewGroup) v).getChildAt(i), test);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
