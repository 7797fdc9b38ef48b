package com.brilavik.client.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.widget.EditText;
import android.widget.Spinner;

import com.brilavik.client.AppDriver;
import com.brilavik.client.R;
import com.brilavik.client.itinerary.TripList;

import backend.BackendServer;
import backend.State;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Sending one day of a trip by mail (type 210): the backend mails that day to the address
 * and the app confirms; an empty address is stopped by the app.
 */
@RunWith(RobolectricTestRunner.class)
public class SendTripTest {

	private BackendServer backend;

	@Before
	public void setUp() {
		backend = AppDriver.backend();
	}

	@Test
	public void aDayOfTheTripGoesToTheAddress() {
		Activity send = openSendTrip();
		Spinner days = send.findViewById(R.id.spinner);
		days.setSelection(2);
		String day = (String) days.getSelectedItem();
		((EditText) send.findViewById(R.id.editText)).setText("boss@example.com");
		AppDriver.actionButton(send, R.drawable.senden).performClick();

		AppDriver.alert(send.getString(R.string.msg_mail_succ));
		synchronized (backend.state()) {
			State.Mail mail = backend.state().mails.get(0);
			assertEquals("tripday", mail.kind);
			assertEquals("boss@example.com", mail.to);
			// the third day of the Berlin trip: the transfer and the flight home
			assertEquals("Your trip on " + day, mail.subject);
			assertEquals(2, mail.text.split("\n").length);
		}
	}

	@Test
	public void anEmptyAddressIsNotSent() {
		Activity send = openSendTrip();
		AppDriver.actionButton(send, R.drawable.senden).performClick();
		assertEquals(send.getString(R.string.msg_mail_not_valid), AppDriver.alertText());
		synchronized (backend.state()) {
			assertFalse(backend.state().requestLog.contains("A 210"));
		}
	}

	/** Logs Anna in, waits for the first sync, opens the Berlin trip and its send screen. */
	private Activity openSendTrip() {
		Activity tabs = AppDriver.loginAndSync("anna.traveller@example.com", "Secret123!");
		AppDriver.click(AppDriver.tab(tabs, TripList.class).getView(), "Berlin");
		Activity trip = AppDriver.next();
		AppDriver.actionButton(trip, R.drawable.share).performClick();
		return AppDriver.next();
	}
}
