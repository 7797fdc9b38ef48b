package com.brilavik.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.brilavik.client.db.DatabaseController;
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

import java.lang.reflect.Field;

/**
 * Job 1, trip sync: pulling a tab down and the tab screen's sync button fetch the user's trips from
 * the backend into the database and the tabs show them; an error the backend reports shows as an
 * alert; the result the sync service broadcasts reaches an open details screen.
 */
@RunWith(RobolectricTestRunner.class)
public class SyncTest {

	private static final String ANNA = "anna.traveller@example.com";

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
	public void pullingDownAndTheSyncButtonBringTheBackendsTrips() throws Exception {
		Activity tabs = loginAndSync();
		TripList trips = tab(tabs, TripList.class);

		// the backend drops the Paris trip, then has it again
		State.Trip paris;
		synchronized (backend.state()) {
			paris = backend.state().user(ANNA).trips.stream().filter(t -> t.id == 1003).findFirst().get();
			backend.state().user(ANNA).trips.remove(paris);
		}
		pull(trips.mPullToRefreshLayout);
		AppDriver.waitUntil(() -> find(trips.getView(), "Paris") == null);
		assertNotNull(find(trips.getView(), "Berlin"));

		synchronized (backend.state()) {
			backend.state().user(ANNA).trips.add(paris);
		}
		actionButton(tabs, R.drawable.aktualisieren).performClick();
		AppDriver.waitUntil(() -> find(trips.getView(), "Paris") != null);
	}

	@Test
	public void anErrorTheBackendReportsShowsAsAnAlert() {
		Activity tabs = loginAndSync();
		// the backend has issued another TAN: the app's login is no longer valid
		synchronized (backend.state()) {
			backend.state().user(ANNA).tan = "000000";
		}
		actionButton(tabs, R.drawable.aktualisieren).performClick();
		AppDriver.waitUntil(() -> !tab(tabs, HomeScreen.class).mPullToRefreshLayout.isRefreshing());
		assertEquals("Your login is not valid any more. Please log in again.",
				AppDriver.text(AppDriver.latestDialog(), R.id.text));
	}

	@Test
	public void theSyncServicesResultReachesAnOpenDetailsScreen() {
		Activity tabs = loginAndSync();
		click(tab(tabs, TripList.class).getView(), "Berlin");
		Activity trip = AppDriver.next();
		click(trip.getWindow().getDecorView(), "[BER] Berlin Brandenburg Airport");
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

	/** Logs Anna in and waits until the sync the home tab starts has finished. */
	private Activity loginAndSync() {
		Activity tabs = AppDriver.loginAs(ANNA, "Secret123!");
		AppDriver.waitUntil(() -> !tab(tabs, HomeScreen.class).mPullToRefreshLayout.isRefreshing()
				&& find(tab(tabs, TripList.class).getView(), "Paris") != null);
		return tabs;
	}

	/**
	 * Pulls the layout down. What the layout does when a pull ends is call its refresh listener;
	 * Robolectric runs no view animation to its end, so the listener is called here.
	 */
	private static void pull(SwipeRefreshLayout layout) throws Exception {
		Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
		listener.setAccessible(true);
		((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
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

	/** The action-bar button with this icon. */
	private static View actionButton(Activity activity, int icon) {
		return find(activity.getWindow().getDecorView(), v -> v instanceof ImageButton
				&& shadowOf(((ImageButton) v).getDrawable()).getCreatedFromResId() == icon);
	}

	/** The TextView showing exactly this text, or null. */
	private static TextView find(View root, String text) {
		return (TextView) find(root, v -> v instanceof TextView && text.equals(((TextView) v).getText().toString()));
	}

	/** Clicks the view showing the text, or its nearest clickable parent. */
	private static void click(View root, String text) {
		View v = find(root, text);
		while (!v.hasOnClickListeners()) {
			v = (View) v.getParent();
		}
		v.performClick();
	}

	private static View find(View v, java.util.function.Predicate<View> test) {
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
