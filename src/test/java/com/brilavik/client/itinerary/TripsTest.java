package com.brilavik.client.itinerary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilavik.client.AppDriver;
import com.brilavik.client.ImageDialog;
import com.brilavik.client.R;
import com.brilavik.client.controller.TripController;

import backend.BackendServer;
import backend.State;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Trips tab: the trip list with its timeplan switcher, the past trips and a trip's items by
 * day; the details screen of each item type the trips hold (flight, hotel, car, train with
 * its barcode, transfer, custom item); deleting a trip.
 */
@RunWith(RobolectricTestRunner.class)
public class TripsTest {

	private static final String ANNA = "anna.traveller@example.com";

	private BackendServer backend;

	@Before
	public void setUp() {
		backend = AppDriver.backend();
	}

	@Test
	public void tripListTimeplanAndPastTrips() {
		Activity tabs = AppDriver.loginAndSync(ANNA, "Secret123!");
		View trips = AppDriver.tab(tabs, TripList.class).getView();
		assertInOrder(texts(trips), "Berlin", "Paris", tabs.getString(R.string.lbl_past_trips));

		// the timeplan lists by day what is not over yet: not the train to Berlin of yesterday
		AppDriver.click(trips, tabs.getString(R.string.timeplan));
		assertInOrder(texts(trips), day(-1), "Spreeblick Hotel", day(1), "[BER] Berlin Brandenburg Airport",
				day(14), "Paris Est", day(15), "VW Golf or similar");
		assertNull(AppDriver.find(trips, "Berlin Hbf"));

		AppDriver.click(trips, tabs.getString(R.string.my_trips));
		AppDriver.click(trips, tabs.getString(R.string.lbl_past_trips));
		Activity past = AppDriver.next();
		assertEquals(PastTrips.class, past.getClass());
		assertNotNull(AppDriver.find(past, "London"));
	}

	@Test
	public void aTripsItemsByDay() {
		Activity paris = openTrip(AppDriver.loginAndSync(ANNA, "Secret123!"), "Paris");
		assertInOrder(texts(paris.findViewById(R.id.details_table)), day(14), "Frankfurt(Main)Hbf", "Hotel Lumiere Opera",
				day(15), "VW Golf or similar", day(17), "[CDG] Paris Charles de Gaulle Airport");
	}

	@Test
	public void theDetailsOfEachItemType() {
		Activity tabs = AppDriver.loginAndSync(ANNA, "Secret123!");
		Activity berlin = openTrip(tabs, "Berlin");
		Activity flight = openItem(berlin, "[BER] Berlin Brandenburg Airport");
		assertEquals(FlightDetails.class, flight.getClass());
		assertNotNull(AppDriver.find(flight, "Gate: B12"));
		assertNotNull(AppDriver.find(flight, "10:30 (+25 min)"));
		Activity hotel = openItem(berlin, "Spreeblick Hotel");
		assertNotNull(AppDriver.find(hotel, "Schiffbauerdamm 9, 10117 Berlin"));
		assertNotNull(AppDriver.find(hotel, "+49 30 5550 100"));
		Activity transfer = openItem(berlin, "Berlin Brandenburg Airport");
		assertEquals(TransferDetails.class, transfer.getClass());
		assertNotNull(AppDriver.find(transfer, "Taxi booked for 1 person"));
		Activity meeting = openItem(berlin, "Project meeting at the Berlin office");
		assertEquals(CustomDetails.class, meeting.getClass());
		assertNotNull(AppDriver.find(meeting, "Reception on the third floor"));

		// the barcode of a ride within three days comes with the sync (type 212)
		AppDriver.waitUntil(() -> TripController.getTrainBooking(5011, tabs).getBarcode() != null);
		Activity train = openItem(berlin, "Frankfurt(Main)Hbf");
		assertNotNull(AppDriver.find(train, "DB ICE 597"));
		AppDriver.click(train, train.getString(R.string.show_barcode));
		assertBarcodeShown();
		assertEquals(1, count("A 212"));

		Activity car = openItem(openTrip(tabs, "Paris"), "VW Golf or similar");
		assertEquals(CarDetails.class, car.getClass());
		assertNotNull(AppDriver.find(car, "S472900133"));
	}

	@Test
	public void aBarcodeTheSyncDidNotBringIsFetchedWhenShown() {
		Activity train = openItem(openTrip(AppDriver.loginAndSync(ANNA, "Secret123!"), "Paris"), "Frankfurt(Main)Hbf");
		int fetched = count("A 212");
		AppDriver.click(train, train.getString(R.string.show_barcode));
		AppDriver.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof ImageDialog);
		assertBarcodeShown();
		assertEquals(fetched + 1, count("A 212"));
	}

	@Test
	public void aDeletedTripLeavesTheBackendAndWithTheNextSyncTheList() {
		Activity tabs = AppDriver.loginAndSync(ANNA, "Secret123!");
		Activity paris = openTrip(tabs, "Paris");
		AppDriver.actionButton(paris, R.drawable.loeschen).performClick();
		AppDriver.latestDialog().findViewById(R.id.positiveButton).performClick();
		AppDriver.waitUntil(paris::isFinishing);
		synchronized (backend.state()) {
			State.User anna = backend.state().user(ANNA);
			assertTrue(anna.deletedTrips.contains(1003L));
			assertFalse(anna.trips.stream().anyMatch(t -> t.id == 1003));
		}

		AppDriver.actionButton(tabs, R.drawable.aktualisieren).performClick();
		View trips = AppDriver.tab(tabs, TripList.class).getView();
		AppDriver.waitUntil(() -> AppDriver.find(trips, "Paris") == null);
		assertNotNull(AppDriver.find(trips, "Berlin"));
	}

	@Test
	public void aTripDeletedWhileTheBackendIsDownLeavesItWithALaterSync() {
		Activity tabs = AppDriver.loginAndSync(ANNA, "Secret123!");
		Activity paris = openTrip(tabs, "Paris");
		backend.stop();
		AppDriver.actionButton(paris, R.drawable.loeschen).performClick();
		AppDriver.latestDialog().findViewById(R.id.positiveButton).performClick();
		AppDriver.waitUntil(paris::isFinishing);
		AppDriver.actionButton(tabs, R.drawable.aktualisieren).performClick();
		AppDriver.awaitBackgroundWork();

		backend = BackendServer.start();
		AppDriver.actionButton(tabs, R.drawable.aktualisieren).performClick();
		AppDriver.waitUntil(() -> {
			synchronized (backend.state()) {
				return backend.state().user(ANNA).deletedTrips.contains(1003L);
			}
		});
		View trips = AppDriver.tab(tabs, TripList.class).getView();
		AppDriver.waitUntil(() -> AppDriver.find(trips, "Paris") == null);
		assertNotNull(AppDriver.find(trips, "Berlin"));
	}

	/** Taps the trip in the trips tab and returns its item list. */
	private static Activity openTrip(Activity tabs, String name) {
		AppDriver.click(AppDriver.tab(tabs, TripList.class).getView(), name);
		return AppDriver.next();
	}

	/** Taps the item row showing the text and returns the details screen it opens. */
	private static Activity openItem(Activity tripItems, String text) {
		AppDriver.click(tripItems.findViewById(R.id.details_table), text);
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
		for (TextView t : AppDriver.views(v, TextView.class)) {
			texts.add(t.getText().toString());
		}
		return texts;
	}
}
