package com.brilavik.client.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.brilavik.client.AppDriver;
import com.brilavik.client.R;
import com.brilavik.client.controller.NotificationController;
import com.brilavik.client.db.CCCPDBController;
import com.brilavik.model.client.xml.ccenter.CCCPMessage;

import backend.BackendServer;
import backend.State;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * Notification centre: the notifications tab lists the transport statuses and
 * messages of the sync, unread first; opening a message shows it and marks it read on the backend;
 * a long press marks all read; a message is deleted after confirmation; a bidirectional message
 * is answered and the backend stores the answer.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationCenterTest {

	private static final String WELCOME = "Welcome to your travel app";
	private static final String STRIKE = "Rail strike announced";
	private static final String HOTEL = "Do you need a hotel in Paris?";

	private BackendServer backend;

	@Before
	public void setUp() {
		backend = AppDriver.backend();
	}

	@Test
	public void unreadComeFirstAndOpeningAMessageMarksItRead() {
		Activity tabs = AppDriver.loginAndSync("anna.traveller@example.com", "Secret123!");
		Context app = RuntimeEnvironment.getApplication();
		List<String> titles = titles(tabs);
		assertEquals(3, NotificationController.getUnreadCount(app));
		// unread first; the information messages newest first, then the travel alert
		assertEquals(List.of(HOTEL, WELCOME, STRIKE), titles.subList(0, 3));
		assertTrue(titles.contains("[BER] LH175 " + flightDeparture()));

		Activity view = open(tabs, WELCOME);
		assertNotNull(AppDriver.find(view, "Your trips booked through Brilavik Travel appear here automatically."));
		AppDriver.waitUntil(() -> NotificationController.getUnreadCount(app) == 2);
		assertTrue(message(8001).read);

		view.finish();
		AppDriver.returnTo(tabs);
		List<String> after = titles(tabs);
		assertEquals(titles.size(), after.size());
		assertEquals(List.of(HOTEL, STRIKE), after.subList(0, 2));
		assertEquals(WELCOME, after.get(after.size() - 1));
	}

	@Test
	public void aLongPressMarksAllRead() {
		Activity tabs = AppDriver.loginAndSync("anna.traveller@example.com", "Secret123!");
		Context app = RuntimeEnvironment.getApplication();
		View row = AppDriver.row(list(tabs), STRIKE);
		assertTrue(row.performLongClick());
		assertEquals(0, NotificationController.getUnreadCount(app));
		assertTrue(titles(tabs).contains(STRIKE));
	}

	@Test
	public void aMessageIsDeletedOnlyAfterConfirmation() throws Exception {
		Activity tabs = AppDriver.loginAndSync("anna.traveller@example.com", "Secret123!");
		Context app = RuntimeEnvironment.getApplication();

		// an unanswered question cannot be deleted
		Activity question = open(tabs, HOTEL);
		assertNull(AppDriver.actionButton(question, R.drawable.loeschen));
		question.finish();

		Activity view = open(tabs, STRIKE);
		AppDriver.actionButton(view, R.drawable.loeschen).performClick();
		Dialog confirm = AppDriver.latestDialog();
		confirm.findViewById(R.id.negativeButton).performClick();
		assertFalse(view.isFinishing());
		assertNotNull(CCCPDBController.getNotification(8002L, app));

		AppDriver.actionButton(view, R.drawable.loeschen).performClick();
		AppDriver.latestDialog().findViewById(R.id.positiveButton).performClick();
		assertTrue(view.isFinishing());
		assertNull(CCCPDBController.getNotification(8002L, app));
		AppDriver.returnTo(tabs);
		assertFalse(titles(tabs).contains(STRIKE));
	}

	@Test
	public void aBidirectionalMessageIsAnswered() throws Exception {
		Activity tabs = AppDriver.loginAndSync("anna.traveller@example.com", "Secret123!");
		Context app = RuntimeEnvironment.getApplication();
		Activity view = open(tabs, HOTEL);

		AppDriver.click(view, view.getString(R.string.to_answer));
		Dialog answer = AppDriver.latestDialog();
		((EditText) answer.findViewById(R.id.edittext)).setText("Yes, please extend it by one night.");
		answer.findViewById(R.id.okbutton).performClick();
		AppDriver.waitUntil(view::isFinishing);
		assertEquals("Yes, please extend it by one night.", message(8003).answer);
		CCCPMessage stored = CCCPDBController.getNotification(8003L, app);
		assertTrue(stored.isAnswered());

		// opened again, it shows the answer instead of asking for one
		AppDriver.returnTo(tabs);
		Activity again = open(tabs, HOTEL);
		assertNull(AppDriver.find(again, again.getString(R.string.to_answer)));
		AppDriver.click(again, again.getString(R.string.show_answer));
		assertEquals("Yes, please extend it by one night.", AppDriver.text(AppDriver.latestDialog(), R.id.text));
	}

	/* ---------------- helpers ---------------- */

	/** Taps the notification in the notifications tab and opens the screen it starts. */
	private static Activity open(Activity tabs, String title) {
		AppDriver.click(list(tabs), title);
		Activity view = AppDriver.next();
		assertEquals(NotificationCenterView.class, view.getClass());
		return view;
	}

	/** Date and time of the flight LH 175 as its status notification shows them. */
	private String flightDeparture() {
		synchronized (backend.state()) {
			for (State.Trip t : backend.state().user("anna.traveller@example.com").trips) {
				for (State.Item i : t.items) {
					if (i.id == 5015) {
						return new java.text.SimpleDateFormat("dd.MM HH:mm:ss").format(new java.util.Date(i.startMillis));
					}
				}
			}
		}
		throw new AssertionError("no flight 5015");
	}

	private State.Message message(long id) {
		synchronized (backend.state()) {
			for (State.Message m : backend.state().user("anna.traveller@example.com").messages) {
				if (m.id == id) {
					return m;
				}
			}
		}
		throw new AssertionError("no message " + id);
	}

	/** The titles of the notifications tab, top to bottom. */
	private static List<String> titles(Activity tabs) {
		List<String> titles = new ArrayList<>();
		for (TextView t : AppDriver.views(list(tabs), TextView.class)) {
			if (t.getId() == R.id.label) {
				titles.add(String.valueOf(t.getText()));
			}
		}
		return titles;
	}

	/** The view of the notifications tab. */
	private static View list(Activity tabs) {
		return AppDriver.tab(tabs, NotificationCenterList.class).getView();
	}
}
