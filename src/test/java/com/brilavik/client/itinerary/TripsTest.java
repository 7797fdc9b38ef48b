package com.brilavik.client.itinerary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilavik.client.AppDriver;
import com.brilavik.client.HomeScreen;
import com.brilavik.client.ImageDialog;
import com.brilavik.client.R;
import com.brilavik.client.controller.TripController;
import com.brilavik.client.db.DatabaseController;

import backend.BackendServer;
import backend.State;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.function.Predicate;

/**
 * Trips tab: job 3, the trip list with its timeplan switcher, the past trips and a trip's items by
 * day; job 4, the details screen of each item type the trips hold (flight, hotel, car, train with
 * its barcode, transfer, custom item); job 5, deleting a trip.
 */
@RunWith(RobolectricTestRunner.class)
public class TripsTest {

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
	public void tripListTimeplanAndPastTrips() {
		Activity tabs = loginAndSync();
		View trips = tab(tabs, TripList.class).getView();
		assertInOrder(texts(trips), "Berlin", "Paris", tabs.getString(R.string.lbl_past_trips));

		// the timeplan lists by day what is not over yet: not the train to Berlin of yesterday
		click(trips, tabs.getString(R.string.timeplan));
		assertInOrder(texts(trips), day(-1), "Spreeblick Hotel", day(1), "[BER] Berlin Brandenburg Airport",
				day(14), "Paris Est", day(15), "VW Golf or similar");
		assertNull(find(trips, "Berlin Hbf"));

		click(trips, tabs.getString(R.string.my_trips));
		click(trips, tabs.getString(R.string.lbl_past_trips));
		Activity past = AppDriver.next();
		assertEquals(PastTrips.class, past.getClass());
		assertNotNull(find(past.getWindow().getDecorView(), "London"));
	}

	@Test
	public void aTripsItemsByDay() {
		Activity paris = openTrip(loginAndSync(), "Paris");
		assertInOrder(texts(paris.findViewById(R.id.details_table)), day(14), "Frankfurt(Main)Hbf", "Hotel Lumiere Opera",
				day(15), "VW Golf or similar", day(17), "[CDG] Paris Charles de Gaulle Airport");
	}

	@Test
	public void theDetailsOfEachItemType() {
		Activity tabs = loginAndSync();
		Activity berlin = openTrip(tabs, "Berlin");
		Activity flight = openItem(berlin, "[BER] Berlin Brandenburg Airport");
		assertEquals(FlightDetails.class, flight.getClass());
		assertNotNull(find(flight, "Gate: B12"));
		assertNotNull(find(flight, "10:30 (+25 min)"));
		Activity hotel = openItem(berlin, "Spreeblick Hotel");
		assertNotNull(find(hotel, "Schiffbauerdamm 9, 10117 Berlin"));
		assertNotNull(find(hotel, "+49 30 5550 100"));
		Activity transfer = openItem(berlin, "Berlin Brandenburg Airport");
		assertEquals(TransferDetails.class, transfer.getClass());
		assertNotNull(find(transfer, "Taxi booked for 1 person"));
		Activity meeting = openItem(berlin, "Project meeting at the Berlin office");
		assertEquals(CustomDetails.class, meeting.getClass());
		assertNotNull(find(meeting, "Reception on the third floor"));

		// the barcode of a ride within three days comes with the sync (type 212)
		AppDriver.waitUntil(() -> TripController.getTrainBooking(5011, tabs).getBarcode() != null);
		Activity train = openItem(berlin, "Frankfurt(Main)Hbf");
		assertNotNull(find(train, "DB ICE 597"));
		click(train.getWindow().getDecorView(), train.getString(R.string.show_barcode));
		assertBarcodeShown();
		assertEquals(1, count("A 212"));

		Activity car = openItem(openTrip(tabs, "Paris"), "VW Golf or similar");
		assertEquals(CarDetails.class, car.getClass());
		assertNotNull(find(car, "S472900133"));
	}

	@Test
	public void aBarcodeTheSyncDidNotBringIsFetchedWhenShown() {
		Activity train = openItem(openTrip(loginAndSync(), "Paris"), "Frankfurt(Main)Hbf");
		int fetched = count("A 212");
		click(train.getWindow().getDecorView(), train.getString(R.string.show_barcode));
		AppDriver.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof ImageDialog);
		assertBarcodeShown();
		assertEquals(fetched + 1, count("A 212"));
	}

	@Test
	public void aDeletedTripLeavesTheBackendAndWithTheNextSyncTheList() {
		Activity tabs = loginAndSync();
		Activity paris = openTrip(tabs, "Paris");
		actionButton(paris, R.drawable.loeschen).performClick();
		AppDriver.latestDialog().findViewById(R.id.positiveButton).performClick();
		AppDriver.waitUntil(paris::isFinishing);
		synchronized (backend.state()) {
			State.User anna = backend.state().user(ANNA);
			assertTrue(anna.deletedTrips.contains(1003L));
			assertFalse(anna.trips.stream().anyMatch(t -> t.id == 1003));
		}

		actionButton(tabs, R.drawable.aktualisieren).performClick();
		View trips = tab(tabs, TripList.class).getView();
		AppDriver.waitUntil(() -> find(trips, "Paris") == null);
		assertNotNull(find(trips, "Berlin"));
	}

	/** Logs Anna in and waits until the sync the home tab starts has finished. */
	private Activity loginAndSync() {
		Activity tabs = AppDriver.loginAs(ANNA, "Secret123!");
		AppDriver.waitUntil(() -> count("A 110") == 1 && !tab(tabs, HomeScreen.class).mPullToRefreshLayout.isRefreshing());
		return tabs;
	}

	/** Taps the trip in the trips tab and returns its item list. */
	private static Activity openTrip(Activity tabs, String name) {
		click(tab(tabs, TripList.class).getView(), name);
		return AppDriver.next();
	}

	/** Taps the item row showing the text and returns the details screen it opens. */
	private static Activity openItem(Activity tripItems, String text) {
		click(tripItems.findViewById(R.id.details_table), text);
		return AppDriver.next();
	}

	private static void assertBarcodeShown() {
		Dialog dialog = AppDriver.latestDialog();
		assertTrue(dialog instanceof ImageDialog);
		ImageView image = dialog.findViewById(R.id.mtc_imgdialog_imgview);
		assertTrue(((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() > 0);
	}

	/** How often the backend was sent this request. */
	private int count(String request) {
		synchronized (backend.state()) {
			return (int) backend.state().requestLog.stream().filter(request::equals).count();
		}
	}

	/** The date of the day so many days from today, as the lists head it. */
	private static String day(int fromToday) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, fromToday);
		return new SimpleDateFormat("dd.MM.yyyy", Locale.ROOT).format(c.getTime());
	}

	private static void assertInOrder(List<String> texts, String... expected) {
		int at = -1;
		for (String e : expected) {
			int next = texts.subList(at + 1, texts.size()).indexOf(e);
			assertTrue(e + " not after " + (at < 0 ? "start" : texts.get(at)) + " in " + texts, next >= 0);
			at += 1 + next;
		}
	}

	/** The texts of the visible TextViews, top to bottom. */
	private static List<String> texts(View v) {
		List<String> texts = new ArrayList<>();
		find(v, t -> {
			if (t instanceof TextView && t.isShown()) {
				texts.add(((TextView) t).getText().toString());
			}
			return false;
		});
		return texts;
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

	private static TextView find(Activity activity, String text) {
		return find(activity.getWindow().getDecorView(), text);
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
