package com.brilavik.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.brilavik.client.controller.TripController;
import com.brilavik.client.db.DatabaseController;
import com.brilavik.client.settings.myaccount.MyAccountView;

import backend.BackendServer;
import backend.State;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

/**
 * Job 8's usage events: what the screens record (here the session of the tab screen, the
 * synchronization and opening my account) is uploaded after the next sync (CountlyConnection, type
 * 216) and the backend stores it for the user.
 */
@RunWith(RobolectricTestRunner.class)
public class UsageEventsTest {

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
	public void recordedEventsAreUploadedWithTheNextSync() throws Exception {
		Activity tabs = AppDriver.loginAs("anna.traveller@example.com", "Secret123!");
		HomeScreen home = fragment(tabs, HomeScreen.class);
		AppDriver.waitUntil(() -> !TripController.getTrips(tabs).isEmpty() && !home.mPullToRefreshLayout.isRefreshing());
		AppDriver.idle();
		// the first sync asks about the calendar export instead of uploading
		Dialog calendar = shown(tabs.getString(R.string.lbl_automatic_export_description));
		calendar.findViewById(R.id.negativeButton).performClick();

		actionButton(tabs, R.drawable.einstellungen).performClick();
		Activity settings = AppDriver.next();
		click(settings, settings.getString(R.string.profile));
		assertEquals(MyAccountView.class, AppDriver.next().getClass());

		actionButton(tabs, R.drawable.aktualisieren).performClick();
		AppDriver.waitUntil(() -> keys().contains("MY_ACCOUNT"));
		List<String> keys = keys();
		assertTrue(keys.toString(), keys.contains("SYNCHRONIZATION"));
		assertTrue(keys.toString(), keys.contains("begin_session"));
		synchronized (backend.state()) {
			assertTrue(backend.state().requestLog.contains("A 216"));
			for (State.CountlyEvent e : backend.state().countlyEvents) {
				assertEquals("anna.traveller@example.com", e.user);
				assertEquals(MTCProperties.getInstance(tabs).getCountlyAppKey(), new JSONObject(e.entry).getString("app_key"));
			}
		}
	}

	/* ---------------- helpers ---------------- */

	/** The event keys (or "begin_session") of the entries the backend stored. */
	private List<String> keys() {
		List<String> keys = new ArrayList<>();
		synchronized (backend.state()) {
			for (State.CountlyEvent e : backend.state().countlyEvents) {
				try {
					JSONObject entry = new JSONObject(e.entry);
					keys.add(entry.has("key") ? entry.getString("key") : entry.has("begin_session") ? "begin_session" : "end_session");
				} catch (Exception ex) {
					throw new AssertionError(ex);
				}
			}
		}
		return keys;
	}

	/** The dialog on screen that shows the text. */
	private static Dialog shown(String text) {
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d.isShowing() && d.findViewById(R.id.text) != null && text.equals(AppDriver.text(d, R.id.text))) {
				return d;
			}
		}
		throw new AssertionError("no dialog shows " + text);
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

	/** The action-bar button showing the drawable. */
	private static View actionButton(Activity activity, int drawable) {
		View bar = ((AppCompatActivity) activity).getSupportActionBar().getCustomView();
		View v = find(bar, x -> x instanceof ImageButton
				&& shadowOf(((ImageButton) x).getDrawable()).getCreatedFromResId() == drawable);
		assertNotNull("no action-bar button", v);
		return v;
	}

	/** Clicks the row that shows the text. */
	private static void click(Activity activity, String text) {
		View v = find(activity.getWindow().getDecorView(),
				x -> x instanceof TextView && !(x instanceof EditText) && text.equals(String.valueOf(((TextView) x).getText())));
		assertNotNull("no view shows " + text, v);
		while (!v.hasOnClickListeners()) {
			v = (View) v.getParent();
		}
		v.performClick();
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
