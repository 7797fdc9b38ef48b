package com.brilavik.client.service.booking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import backend.BackendServer;
import backend.State;

import com.brilavik.client.AppDriver;
import com.brilavik.client.R;
import com.brilavik.client.controller.WalletController;
import com.brilavik.client.db.BookingInvoiceOfficeDBController;
import com.brilavik.client.service.syncservice.UpdateSyncService;
import com.brilavik.client.settings.wallet.WalletEditor;
import com.brilavik.model.client.xml.companydata.BookingInvoiceOffice;
import com.brilavik.model.client.xml.wallet.WalletEntry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;
import java.util.List;

/**
 * Booking a car (SIXT) and a hotel (HRS) from the services tab: search form, place
 * list (the map stays blank without Play services), offers, offer, terms, credit card or myHRS
 * account, booking at the backend stand-in, success alert whose OK starts the sync and closes
 * the chain of booking screens through their result codes. Also the card checks, the search
 * warnings and the myHRS account creation and wrong-account paths.
 */
@RunWith(RobolectricTestRunner.class)
public class BookingTest {

	private static final int SIXT = 0;
	private static final int HRS = 1;

	private BackendServer server;

	@Before
	public void setUp() {
		server = AppDriver.backend();
	}

	@Test
	public void carIsBookedWithACreditCard() {
		Activity form = openBookingForm(SIXT);
		assertEquals("9920001", selectedOffice(form).getNumber());
		Activity[] chain = carOffer(form);
		Activity offer = chain[2];
		AppDriver.click(offer, offer.getString(R.string.cmd_book));
		Activity card = AppDriver.next();
		enterCard(card, "4111111111111111");
		AppDriver.click(card, card.getString(R.string.cmd_book));
		acceptTerms();

		Dialog success = AppDriver.alert(card.getString(R.string.booking_success));
		shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
		success.findViewById(R.id.positiveButton).performClick();
		Intent sync = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(UpdateSyncService.class.getName(), sync.getComponent().getClassName());
		assertEquals(UpdateSyncService.ALL, sync.getIntExtra(UpdateSyncService.TYPE, -1));
		synchronized (server.state()) {
			State.Booking booking = server.state().bookings.get(0);
			assertEquals("car-1", booking.offerId);
			assertEquals("9920001", booking.companyId);
		}
		AppDriver.returnResult(card, offer);
		AppDriver.returnResult(offer, chain[1]);
		AppDriver.returnResult(chain[1], chain[0]);
		AppDriver.returnResult(chain[0], form);
		assertTrue(form.isFinishing());
	}

	@Test
	public void hotelIsBookedWithTheMyHrsAccountStoredInTheWallet() {
		Activity form = openBookingForm(HRS);
		Activity[] chain = hotelOffer(form, "Tiergarten Residenz");
		Activity offer = chain[2];
		AppDriver.click(offer, offer.getString(R.string.cmd_book));
		// paid through myHRS and no account in the wallet yet: "yes, I have one" opens the wallet editor
		AppDriver.alert(offer.getString(R.string.myhrsaccountavailable)).findViewById(R.id.positiveButton).performClick();
		Activity wallet = AppDriver.next();
		assertEquals(WalletController.HRS_ACCOUNT, wallet.getIntent().getStringExtra("type"));
		storeInWallet(wallet, "anna.hrs", "HrsPass1");
		AppDriver.returnResult(wallet, offer);
		acceptTerms();

		Dialog success = AppDriver.alert(offer.getString(R.string.booking_success));
		success.findViewById(R.id.positiveButton).performClick();
		synchronized (server.state()) {
			State.Booking booking = server.state().bookings.get(0);
			assertEquals("Tiergarten Residenz", booking.name);
			assertEquals("4711002", booking.companyId);
			assertEquals("myHRS account anna.hrs", hotelPayment(booking));
		}
		AppDriver.returnResult(offer, chain[1]);
		AppDriver.returnResult(chain[1], chain[0]);
		AppDriver.returnResult(chain[0], form);
		assertTrue(form.isFinishing());
	}

	@Test
	public void cardDataIsCheckedByTheAppAndByTheBackend() {
		Activity form = openBookingForm(SIXT);
		Activity offer = carOffer(form)[2];
		AppDriver.click(offer, offer.getString(R.string.cmd_book));
		Activity card = AppDriver.next();
		int requests = bookingRequests();

		// an empty field: the app's own check warns and sends nothing
		enterCard(card, "4111111111111111");
		AppDriver.field(card, R.string.cvc).setText("");
		AppDriver.click(card, card.getString(R.string.cmd_book));
		assertEquals(card.getString(R.string.check_input), AppDriver.alertText());
		assertEquals(requests, bookingRequests());

		// a number with a wrong check digit passes the app but not the backend
		enterCard(card, "4111111111111112");
		AppDriver.click(card, card.getString(R.string.cmd_book));
		acceptTerms();
		AppDriver.alert("The credit card number is not valid.");
		assertFalse(card.isFinishing());
		synchronized (server.state()) {
			assertTrue(server.state().bookings.isEmpty());
		}
	}

	@Test
	public void theArrowOfAStationRowPicksThatStation() {
		Activity form = openBookingForm(SIXT);
		AppDriver.edits(form).get(0).setText("Frankfurt");
		AppDriver.click(form, form.getString(R.string.search));
		Activity places = AppDriver.next();
		View row = AppDriver.find(places, "Frankfurt Central Station");
		while (row.findViewById(R.id.forward) == null) {
			row = (View) row.getParent();
		}
		row.findViewById(R.id.forward).performClick();
		TextView title = AppDriver.latestDialog().findViewById(android.R.id.title);
		assertEquals("Frankfurt Central Station", title.getText().toString());
	}

	@Test
	public void aRotationWithTheTimePickerOpenClosesThePickerAndKeepsTheForm() {
		Activity form = openBookingForm(SIXT);
		ActivityController<BookingFormActivity> controller =
				Robolectric.buildActivity(BookingFormActivity.class, form.getIntent()).setup();
		controller.get().findViewById(R.id.rightButton).performClick();
		AppDriver.idle();
		assertTrue(ShadowDialog.getLatestDialog() instanceof TimePickerDialog);

		BookingFormActivity rotated = controller.recreate().get();
		AppDriver.idle();
		assertNull(rotated.getSupportFragmentManager().findFragmentByTag("timePicker"));
		assertEquals(View.VISIBLE, rotated.findViewById(R.id.rightButton).getVisibility());
	}

	@Test
	public void searchForAnUnknownPlaceWarns() {
		Activity tabs = AppDriver.loginAs("anna.traveller@example.com", "Secret123!");
		Activity form = openBookingForm(tabs, SIXT);
		AppDriver.edits(form).get(0).setText("Atlantis");
		AppDriver.actionButton(form, R.drawable.suchen).performClick();
		AppDriver.alert("No rental station found for Atlantis.");

		form = openBookingForm(tabs, HRS);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		AppDriver.edits(form).get(0).setText("Atlantis");
		AppDriver.actionButton(form, R.drawable.suchen).performClick();
		AppDriver.alert(form.getString(R.string.locationnotfound));
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
	}

	@Test
	public void newMyHrsAccountIsCreatedAndStoredInTheWallet() {
		Activity form = openBookingForm(HRS);
		Activity offer = hotelOffer(form, "Tiergarten Residenz")[2];
		AppDriver.click(offer, offer.getString(R.string.cmd_book));
		AppDriver.alert(offer.getString(R.string.myhrsaccountavailable)).findViewById(R.id.negativeButton).performClick();
		Dialog create = ShadowDialog.getLatestDialog();
		List<EditText> fields = AppDriver.views(create.findViewById(R.id.customcontent), EditText.class);
		int requests = bookingRequests();

		// the repeated password differs: warning, nothing sent
		fields.get(0).setText("anna.new");
		fields.get(1).setText("NewPass1");
		fields.get(2).setText("NewPass2");
		create.findViewById(R.id.positiveButton).performClick();
		assertEquals(offer.getString(R.string.check_input), AppDriver.alertText());
		assertEquals(requests, bookingRequests());

		fields.get(2).setText("NewPass1");
		create.findViewById(R.id.positiveButton).performClick();
		Dialog created = AppDriver.alert(offer.getString(R.string.myhrsaccountcreationsuccessful));
		synchronized (server.state()) {
			assertEquals("NewPass1", server.state().hrsAccounts.get("anna.new"));
		}
		WalletEntry entry = WalletController.getInstance(offer).getWalletEntry(offer, WalletController.HRS_ACCOUNT);
		assertEquals("anna.new", entry.getUsername());
		assertEquals("NewPass1", entry.getPassword());
		created.findViewById(R.id.positiveButton).performClick();
		Intent browser = AppDriver.nextIntent();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://localhost:18080/test/myaccount/hrs.html", browser.getDataString());
	}

	@Test
	public void aWrongMyHrsPasswordLeadsBackToTheWalletEntry() {
		Activity form = openBookingForm(HRS);
		Activity offer = hotelOffer(form, "Tiergarten Residenz")[2];
		AppDriver.click(offer, offer.getString(R.string.cmd_book));
		AppDriver.alert(offer.getString(R.string.myhrsaccountavailable)).findViewById(R.id.positiveButton).performClick();
		Activity wallet = AppDriver.next();
		storeInWallet(wallet, "anna.hrs", "wrong");
		AppDriver.returnResult(wallet, offer);
		acceptTerms();

		// the backend refuses the account: the alert's OK opens that wallet entry for editing
		AppDriver.alert(offer.getString(R.string.account_data_invalid)).findViewById(R.id.positiveButton).performClick();
		wallet = AppDriver.next();
		WalletEntry entry = WalletController.getInstance(offer).getWalletEntry(offer, WalletController.HRS_ACCOUNT);
		assertEquals(entry.getId(), wallet.getIntent().getIntExtra("wid", -1));
		AppDriver.field(wallet, R.string.lbl_password).setText("HrsPass1");
		AppDriver.actionButton(wallet, R.drawable.hinzufuegen).performClick();
		AppDriver.returnResult(wallet, offer);
		acceptTerms();
		AppDriver.alert(offer.getString(R.string.booking_success));
		synchronized (server.state()) {
			assertEquals(1, server.state().bookings.size());
		}
	}

	/* ---------------- steps ---------------- */

	/** Logs Anna in and opens the services tab's booking form for the engine, once her invoice offices are synced. */
	private static Activity openBookingForm(int engine) {
		return openBookingForm(AppDriver.loginAs("anna.traveller@example.com", "Secret123!"), engine);
	}

	private static Activity openBookingForm(Activity tabs, int engine) {
		AppDriver.waitUntil(() -> !BookingInvoiceOfficeDBController.getAllFor("hrs", tabs).isEmpty());
		AppDriver.click(AppDriver.services(tabs), tabs.getString(R.string.booking));
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(engine);
		Activity form = AppDriver.next();
		assertTrue(form instanceof BookingFormActivity);
		return form;
	}

	/** Searches a car at Frankfurt Airport (returned there) and opens the first offer: place list, offer list, offer. */
	private static Activity[] carOffer(Activity form) {
		AppDriver.edits(form).get(0).setText("Frankfurt Airport");
		AppDriver.click(form, form.getString(R.string.search));
		Activity places = AppDriver.next();
		AppDriver.click(places, "Frankfurt Airport");
		Dialog samePlace = AppDriver.latestDialog();
		assertEquals(form.getString(R.string.same_dropoff_place), AppDriver.text(samePlace, R.id.text));
		samePlace.findViewById(R.id.positiveButton).performClick();
		Activity offers = AppDriver.next();
		AppDriver.click(offers, "VW Golf or similar");
		return new Activity[] {places, offers, AppDriver.next()};
	}

	/** Picks the Berlin office, searches hotels in Berlin and opens the hotel's first room offer. */
	private static Activity[] hotelOffer(Activity form, String hotel) {
		// two HRS offices and no earlier choice: the form asks for the customer number
		AlertDialog offices = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(2, offices.getListView().getAdapter().getCount());
		shadowOf(offices).clickOnItem(1);
		assertEquals("4711002", selectedOffice(form).getNumber());
		AppDriver.edits(form).get(0).setText("Berlin");
		AppDriver.actionButton(form, R.drawable.suchen).performClick();
		// a single matching city is taken at once: its hotels follow
		Activity hotels = AppDriver.next();
		AppDriver.click(hotels, hotel);
		Activity rooms = AppDriver.next();
		AppDriver.click(rooms, hotel);
		return new Activity[] {hotels, rooms, AppDriver.next()};
	}

	private static void enterCard(Activity card, String number) {
		AppDriver.field(card, R.string.number).setText(number);
		AppDriver.field(card, R.string.cvc).setText("123");
		AppDriver.field(card, R.string.month).setText("12");
		AppDriver.field(card, R.string.year).setText("30");
	}

	private static void storeInWallet(Activity wallet, String user, String password) {
		AppDriver.field(wallet, R.string.lbl_username).setText(user);
		AppDriver.field(wallet, R.string.lbl_password).setText(password);
		AppDriver.actionButton(wallet, R.drawable.hinzufuegen).performClick();
		assertEquals(WalletEditor.HAS_SUCCESFULLY_FINISHED, shadowOf(wallet).getResultCode());
	}

	private static void acceptTerms() {
		AlertDialog terms = ShadowAlertDialog.getLatestAlertDialog();
		terms.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	/* ---------------- reading ---------------- */

	private static BookingInvoiceOffice selectedOffice(Activity form) {
		return (BookingInvoiceOffice) ((Spinner) form.findViewById(R.id.spinner)).getSelectedItem();
	}

	private int bookingRequests() {
		synchronized (server.state()) {
			return Collections.frequency(server.state().requestLog, "A 150");
		}
	}

	/** How the backend's trip item of the booking says the hotel is paid. */
	private Object hotelPayment(State.Booking booking) {
		for (State.Trip trip : server.state().user(booking.user).trips) {
			for (State.Item item : trip.items) {
				if (item.id == booking.itemId) {
					return item.fields.get("hotelPayment");
				}
			}
		}
		return null;
	}
}
