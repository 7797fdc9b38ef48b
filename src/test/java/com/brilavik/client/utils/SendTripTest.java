package com.brilavik.client.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.brilavik.client.AppDriver;
import com.brilavik.client.HomeScreen;
import com.brilavik.client.R;
import com.brilavik.client.db.DatabaseController;
import com.brilavik.client.itinerary.TripList;

import backend.BackendServer;
import backend.State;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.function.Predicate;

/**
 * Job 6, sending one day of a trip by mail (type 210): the backend mails that day to the address
 * and the app confirms; an empty address is stopped by the app.
 */
@RunWith(RobolectricTestRunner.class)
public class SendTripTest {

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
	public void aDayOfTheTripGoesToTheAddress() {
		Activity send = openSendTrip();
		Spinner days = send.findViewById(R.id.spinner);
		days.setSelection(2);
		String day = (String) days.getSelectedItem();
		((EditText) send.findViewById(R.id.editText)).setText("boss@example.com");
		actionButton(send, R.drawable.senden).performClick();

		AppDriver.waitUntil(() -> send.getString(R.string.msg_mail_succ).equals(alertText()));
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
		actionButton(send, R.drawable.senden).performClick();
		assertEquals(send.getString(R.string.msg_mail_not_valid), alertText());
		synchronized (backend.state()) {
			assertFalse(backend.state().requestLog.contains("A 210"));
		}
	}

	/** Logs Anna in, waits for the first sync, opens the Berlin trip and its send screen. */
	private Activity openSendTrip() {
		Activity tabs = AppDriver.loginAs("anna.traveller@example.com", "Secret123!");
		AppDriver.waitUntil(() -> !tab(tabs, HomeScreen.class).mPullToRefreshLayout.isRefreshing()
				&& find(tab(tabs, TripList.class).getView(), "Berlin") != null);
		click(find(tab(tabs, TripList.class).getView(), "Berlin"));
		Activity trip = AppDriver.next();
		actionButton(trip, R.drawable.share).performClick();
		return AppDriver.next();
	}

	/** The text of the alert shown last, or null. */
	private static String alertText() {
		Dialog alert = AppDriver.latestDialog();
		TextView text = alert == null ? null : alert.findViewById(R.id.text);
		return text == null ? null : text.getText().toString();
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
