package com.brilavik.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.brilavik.client.itinerary.FlightDetails;
import com.brilavik.client.itinerary.TripList;
import com.brilavik.client.receiver.UpdateUIReceiver;
import com.brilavik.client.service.syncservice.UpdateSyncService;

import backend.BackendServer;
import backend.State;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * Trip sync: pulling a tab down and the tab screen's sync button fetch the user's trips from
 * the backend into the database and the tabs show them; an error the backend reports shows as an
 * alert; the result the sync service broadcasts reaches an open details screen.
 */
@RunWith(RobolectricTestRunner.class)
public class SyncTest {

	private static final String ANNA = "anna.traveller@example.com";

	private BackendServer backend;

	@Before
	public void setUp() {
		backend = AppDriver.backend();
	}

	@Test
	public void pullingDownAndTheSyncButtonBringTheBackendsTrips() {
		Activity tabs = AppDriver.loginAndSync(ANNA, "Secret123!");
		TripList trips = AppDriver.tab(tabs, TripList.class);
		assertNotNull(AppDriver.find(trips.getView(), "Paris"));

		// the backend drops the Paris trip, then has it again
		State.Trip paris;
		synchronized (backend.state()) {
			paris = backend.state().user(ANNA).trips.stream().filter(t -> t.id == 1003).findFirst().get();
			backend.state().user(ANNA).trips.remove(paris);
		}
		AppDriver.pull(trips.mPullToRefreshLayout);
		AppDriver.waitUntil(() -> AppDriver.find(trips.getView(), "Paris") == null);
		assertNotNull(AppDriver.find(trips.getView(), "Berlin"));

		synchronized (backend.state()) {
			backend.state().user(ANNA).trips.add(paris);
		}
		AppDriver.actionButton(tabs, R.drawable.aktualisieren).performClick();
		AppDriver.waitUntil(() -> AppDriver.find(trips.getView(), "Paris") != null);
	}

	@Test
	public void anErrorTheBackendReportsShowsAsAnAlert() {
		Activity tabs = AppDriver.loginAndSync(ANNA, "Secret123!");
		// the backend has issued another TAN: the app's login is no longer valid
		synchronized (backend.state()) {
			backend.state().user(ANNA).tan = "000000";
		}
		AppDriver.actionButton(tabs, R.drawable.aktualisieren).performClick();
		AppDriver.waitUntil(() -> !AppDriver.tab(tabs, HomeScreen.class).mPullToRefreshLayout.isRefreshing());
		assertEquals("Your login is not valid any more. Please log in again.",
				AppDriver.text(AppDriver.latestDialog(), R.id.text));
	}

	@Test
	public void theSyncServicesResultReachesAnOpenDetailsScreen() {
		Activity tabs = AppDriver.loginAndSync(ANNA, "Secret123!");
		AppDriver.click(AppDriver.tab(tabs, TripList.class).getView(), "Berlin");
		Activity trip = AppDriver.next();
		AppDriver.click(trip, "[BER] Berlin Brandenburg Airport");
		ActivityController<FlightDetails> details = Robolectric.buildActivity(FlightDetails.class, AppDriver.nextIntent()).setup();

		// what a finished booking does: S:18 starts the sync service
		ShadowLog.clear();
		ActivityStarter.getIntent(tabs, MenuKeys.UPDATE);
		Intent sync = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		Robolectric.buildService(UpdateSyncService.class, sync).create().startCommand(0, 1);
		// the receiver logs each result it hands to its screen
		AppDriver.waitUntil(() -> !ShadowLog.getLogsForTag("UpdateUIReceiver").isEmpty());

		details.pause().stop().destroy();
		assertFalse(LocalBroadcastManager.getInstance(tabs).sendBroadcast(new Intent(UpdateUIReceiver.UPDATE_UI_RECEIVER)));
	}
}
