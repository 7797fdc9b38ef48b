package com.brilavik.client.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.brilavik.client.AppDriver;
import com.brilavik.client.HomeScreen;
import com.brilavik.client.R;
import com.brilavik.client.controller.NotificationController;
import com.brilavik.client.controller.TripController;
import com.brilavik.client.db.CCCPDBController;
import com.brilavik.client.db.DatabaseController;
import com.brilavik.model.client.xml.ccenter.CCCPMessage;

import backend.BackendServer;
import backend.State;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

/**
 * Jobs 37 and 38, notification centre: the notifications tab lists the transport statuses and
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
	public void setUp() throws Exception {
		backend = AppDriver.backend();
		// the app keeps its database helper in a static: it must open this test's database
		Field helper = DatabaseController.class.getDeclaredField("dh");
		helper.setAccessible(true);
		helper.set(null, null);
	}

	@Test
	public void unreadComeFirstAndOpeningAMessageMarksItRead() {
		Activity tabs = login();
		Context app = RuntimeEnvironment.getApplication();
		List<String> titles = titles(tabs);
		assertEquals(3, NotificationController.getUnreadCount(app));
		// unread first; the information messages newest first, then the travel alert
		assertEquals(List.of(HOTEL, WELCOME, STRIKE), titles.subList(0, 3));
		assertTrue(titles.contains("[BER] LH175 " + flightDeparture()));

		Activity view = open(tabs, WELCOME);
		assertNotNull(find(view.getWindow().getDecorView(),
				isText("Your trips booked through Brilavik Travel appear here automatically.")));
		AppDriver.waitUntil(() -> NotificationController.getUnreadCount(app) == 2);
		assertTrue(message(8001).read);

		view.finish();
		returnTo(tabs);
		List<String> after = titles(tabs);
		assertEquals(titles.size(), after.size());
		assertEquals(List.of(HOTEL, STRIKE), after.subList(0, 2));
		assertEquals(WELCOME, after.get(after.size() - 1));
	}

	@Test
	public void aLongPressMarksAllRead() {
		Activity tabs = login();
		Context app = RuntimeEnvironment.getApplication();
		View row = row(list(tabs), STRIKE);
		assertTrue(row.performLongClick());
		assertEquals(0, NotificationController.getUnreadCount(app));
		assertTrue(titles(tabs).contains(STRIKE));
	}

	@Test
	public void aMessageIsDeletedOnlyAfterConfirmation() throws Exception {
		Activity tabs = login();
		Context app = RuntimeEnvironment.getApplication();

		// an unanswered question cannot be deleted
		Activity question = open(tabs, HOTEL);
		assertNull(actionButton(question, R.drawable.loeschen));
		question.finish();

		Activity view = open(tabs, STRIKE);
		actionButton(view, R.drawable.loeschen).performClick();
		Dialog confirm = AppDriver.latestDialog();
		confirm.findViewById(R.id.negativeButton).performClick();
		assertFalse(view.isFinishing());
		assertNotNull(CCCPDBController.getNotification(8002L, app));

		actionButton(view, R.drawable.loeschen).performClick();
		AppDriver.latestDialog().findViewById(R.id.positiveButton).performClick();
		assertTrue(view.isFinishing());
		assertNull(CCCPDBController.getNotification(8002L, app));
		returnTo(tabs);
		assertFalse(titles(tabs).contains(STRIKE));
	}

	@Test
	public void aBidirectionalMessageIsAnswered() throws Exception {
		Activity tabs = login();
		Context app = RuntimeEnvironment.getApplication();
		Activity view = open(tabs, HOTEL);

		click(view, view.getString(R.string.to_answer));
		Dialog answer = AppDriver.latestDialog();
		((EditText) answer.findViewById(R.id.edittext)).setText("Yes, please extend it by one night.");
		answer.findViewById(R.id.okbutton).performClick();
		AppDriver.waitUntil(view::isFinishing);
		assertEquals("Yes, please extend it by one night.", message(8003).answer);
		CCCPMessage stored = CCCPDBController.getNotification(8003L, app);
		assertTrue(stored.isAnswered());

		// opened again, it shows the answer instead of asking for one
		returnTo(tabs);
		Activity again = open(tabs, HOTEL);
		assertNull(find(again.getWindow().getDecorView(), isText(again.getString(R.string.to_answer))));
		click(again, again.getString(R.string.show_answer));
		assertEquals("Yes, please extend it by one night.", AppDriver.text(AppDriver.latestDialog(), R.id.text));
	}

	/* ---------------- helpers ---------------- */

	/** Taps the notification in the notifications tab and opens the screen it starts. */
	private static Activity open(Activity tabs, String title) {
		click(list(tabs), title);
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
		collectLabels(list(tabs), titles);
		return titles;
	}

	private static void collectLabels(View v, List<String> into) {
		if (v.getId() == R.id.label && v instanceof TextView) {
			into.add(String.valueOf(((TextView) v).getText()));
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collectLabels(((ViewGroup) v).getChildAt(i), into);
			}
		}
	}

	/** The view of the notifications tab. */
	private static View list(Activity tabs) {
		return fragment(tabs, NotificationCenterList.class).getView();
	}

	/** The tab screen is shown again after a screen it opened has closed. */
	private static void returnTo(Activity activity) {
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(activity);
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(activity);
		AppDriver.idle();
	}

	/** Logs Anna in and waits until the home tab's first sync has finished. */
	private static Activity login() {
		Activity tabs = AppDriver.loginAs("anna.traveller@example.com", "Secret123!");
		AppDriver.waitUntil(() -> !TripController.getTrips(tabs).isEmpty()
				&& !fragment(tabs, HomeScreen.class).mPullToRefreshLayout.isRefreshing());
		AppDriver.idle();
		return tabs;
	}

	@SuppressWarnings("unchecked")
	private static <T extends Fragment> T fragment(Activity tabs, Class<T> type) {
		for (Fragment f : ((AppCompatActivity) tabs).getSupportFragmentManager().getFragments()) {
			if (type.isInstance(f)) {
				return (T) f;
			}
		}
		throw new AssertionError("no tab " + type.getSimpleName());
	}

	/** The action-bar button showing the drawable, or null. */
	private static View actionButton(Activity activity, int drawable) {
		View bar = ((AppCompatActivity) activity).getSupportActionBar().getCustomView();
		return find(bar, x -> x instanceof ImageButton
				&& shadowOf(((ImageButton) x).getDrawable()).getCreatedFromResId() == drawable);
	}

	/** Clicks the row that shows the text. */
	private static void click(Activity activity, String text) {
		click(activity.getWindow().getDecorView(), text);
	}

	private static void click(View root, String text) {
		row(root, text).performClick();
	}

	/** The clickable row that shows the text. */
	private static View row(View root, String text) {
		View v = find(root, isText(text));
		assertNotNull("no view shows " + text, v);
		while (!v.hasOnClickListeners()) {
			v = (View) v.getParent();
		}
		return v;
	}

	private static Predicate<View> isText(String text) {
		return x -> x instanceof TextView && !(x instanceof EditText) && text.equals(String.valueOf(((TextView) x).getText()));
	}

	private static View find(View root, Predicate<View> test) {
		if (test.test(root)) {
			return root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View found = find(((ViewGroup) root).getChildAt(i), test);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
