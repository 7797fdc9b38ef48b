package com.brilavik.client.service.schedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.Spinner;

import com.brilavik.client.AppDriver;
import com.brilavik.client.R;

import backend.BackendServer;
import backend.State;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.Collections;

/**
 * Services tab, job schedules: flights and trains between two places on a day, as the stand-in
 * computes them from its timetable, airports completed from raw/airports, one connection in
 * detail, and its booking request mailed to the travel office; a place with several airports
 * offers them to choose from, a date in the past is refused.
 */
@RunWith(RobolectricTestRunner.class)
public class ScheduleTest {

	private BackendServer backend;

	@Before
	public void setUp() {
		backend = AppDriver.backend();
	}

	@Test
	public void flightsFromTheTimetableAndABookingRequest() {
		Activity form = openSchedules();
		// "Frankf" offers Frankfurt from raw/airports
		AutoCompleteTextView from = AppDriver.field(form, R.string.lbl_from);
		from.setText("Frankf");
		pickFirstSuggestion(from);
		assertEquals("FRA - Frankfurt Airport", from.getText().toString());
		AppDriver.field(form, R.string.lbl_to).setText("BER");
		searchTomorrowFrom6(form);

		// the stand-in's timetable has LH 170 at 07:00 and LH 176 at 18:00 from Frankfurt to Berlin
		Activity list = AppDriver.next();
		assertNotNull(AppDriver.find(list, "07:00 - 1:10 - 08:10"));
		assertNotNull(AppDriver.find(list, "18:00 - 1:10 - 19:10"));
		AppDriver.click(list, "LH 170");
		Activity detail = AppDriver.next();
		assertNotNull(AppDriver.find(detail, "Economy: Y B M H"));

		// the booking request goes by mail to the travel office
		AppDriver.click(AppDriver.actionButton(detail, R.drawable.abc_ic_menu_overflow_material));
		chooseMenuItem(detail.getString(R.string.cmd_booking_request));
		Activity mail = AppDriver.next();
		AppDriver.field(mail, R.string.lbl_email_travelcenter).setText("frankfurt@travel.brilavik.example");
		AppDriver.field(mail, R.string.remark).setText("Window seat, please");
		AppDriver.click(AppDriver.actionButton(mail, R.drawable.senden));
		AppDriver.waitUntil(() -> !AppDriver.loading(mail));
		assertEquals(mail.getString(R.string.msg_mail_succ), AppDriver.text(AppDriver.latestDialog(), R.id.text));
		synchronized (backend.state()) {
			State.Mail sent = backend.state().mails.get(backend.state().mails.size() - 1);
			assertEquals("flightplan", sent.kind);
			assertEquals("frankfurt@travel.brilavik.example", sent.to);
			assertTrue(sent.text.contains("LH 170"));
			assertTrue(sent.text.contains("Window seat, please"));
		}
	}

	@Test
	public void trainsFromTheTimetable() {
		Activity form = openSchedules();
		AppDriver.click(form, form.getString(R.string.trains));
		AppDriver.field(form, R.string.lbl_from).setText("Frankfurt(Main)Hbf");
		AppDriver.field(form, R.string.lbl_to).setText("Berlin Hbf");
		searchTomorrowFrom6(form);

		// the stand-in's timetable has the ICE 597 at 08:20, tomorrow and the day after
		Activity list = AppDriver.next();
		AppDriver.click(list, "08:20 - 4:11 - 12:31");
		Activity detail = AppDriver.next();
		assertNotNull(AppDriver.find(detail, "ICE 597"));
		assertNotNull(AppDriver.find(detail, "12:31"));
	}

	@Test
	public void unclearPlacesOfferChoicesAndPastDatesAreRefused() {
		Activity form = openSchedules();
		// London has two airports: the form offers both and searches from the one chosen
		AppDriver.field(form, R.string.lbl_from).setText("London");
		AppDriver.field(form, R.string.lbl_to).setText("FRA");
		searchTomorrowFrom6(form);
		Spinner from = ((View) AppDriver.find(form, form.getString(R.string.lbl_from)).getParent()).findViewById(R.id.spinner);
		assertEquals(2, from.getCount());
		assertEquals("LHR London Heathrow Airport", from.getItemAtPosition(0));
		from.setSelection(0);
		AppDriver.idle();
		AppDriver.click(AppDriver.actionButton(form, R.drawable.suchen));
		AppDriver.waitUntil(() -> !AppDriver.loading(form));
		assertNotNull(AppDriver.find(AppDriver.next(), "BA 903"));

		// today at midnight lies in the past
		AppDriver.click(form, form.getString(R.string.new_request));
		AppDriver.field(form, R.string.lbl_from).setText("FRA");
		AppDriver.field(form, R.string.lbl_to).setText("BER");
		AppDriver.click(form.findViewById(R.id.leftButton));
		Calendar today = Calendar.getInstance();
		DatePickerDialog date = (DatePickerDialog) AppDriver.latestDialog();
		date.updateDate(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppDriver.click(form.findViewById(R.id.rightButton));
		TimePickerDialog time = (TimePickerDialog) AppDriver.latestDialog();
		time.updateTime(0, 0);
		time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		int requests = requests(131);
		AppDriver.click(AppDriver.actionButton(form, R.drawable.suchen));
		assertEquals(form.getString(R.string.dateinpast), AppDriver.text(AppDriver.latestDialog(), R.id.text));
		assertEquals(requests, requests(131));
	}

	private int requests(int type) {
		synchronized (backend.state()) {
			return Collections.frequency(backend.state().requestLog, "A " + type);
		}
	}

	/** Opens the schedules of the services tab. */
	private static Activity openSchedules() {
		Activity tabs = AppDriver.loginAs("anna.traveller@example.com", "Secret123!");
		AppDriver.click(AppDriver.services(tabs), tabs.getString(R.string.em_flight_rail_plan));
		return AppDriver.next();
	}

	/** Sets tomorrow 06:00 with the time button and searches. */
	private static void searchTomorrowFrom6(Activity form) {
		AppDriver.click(form.findViewById(R.id.rightButton));
		TimePickerDialog time = (TimePickerDialog) AppDriver.latestDialog();
		time.updateTime(6, 0);
		time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppDriver.click(AppDriver.actionButton(form, R.drawable.suchen));
		AppDriver.waitUntil(() -> !AppDriver.loading(form));
	}

	/** Opens the suggestions of the field (Robolectric's window has no focus to open them) and taps the first. */
	private static void pickFirstSuggestion(AutoCompleteTextView field) {
		AppDriver.waitUntil(() -> field.getAdapter().getCount() == 1);
		field.showDropDown();
		try {
			Field popup = AutoCompleteTextView.class.getDeclaredField("mPopup");
			popup.setAccessible(true);
			ListView list = ((ListPopupWindow) popup.get(field)).getListView();
			list.performItemClick(list.getChildAt(0), 0, 0);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** Taps the item of the menu the overflow button showed. */
	private static void chooseMenuItem(String title) {
		ListView items = ((AlertDialog) AppDriver.latestDialog()).getListView();
		for (int i = 0; i < items.getCount(); i++) {
			if (title.equals(String.valueOf(items.getItemAtPosition(i)))) {
				items.performItemClick(null, i, i);
				return;
			}
		}
		throw new AssertionError("no menu item " + title);
	}
}
