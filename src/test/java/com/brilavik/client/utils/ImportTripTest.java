package com.brilavik.client.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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

import com.brilavik.client.AppDriver;
import com.brilavik.client.HomeScreen;
import com.brilavik.client.R;
import com.brilavik.client.db.DatabaseController;
import com.brilavik.client.itinerary.TripList;

import backend.BackendServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.function.Predicate;

/**
 * Job 7, importing a trip (the build's importer: ImportTripActivity, sync2 /importtrip): last name
 * and booking code add the booking to the user's trips at the backend and the next sync brings it
 * in; a code of the wrong length is stopped by the app, an unknown one gets the backend's answer.
 */
@RunWith(RobolectricTestRunner.class)
public class ImportTripTest {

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
	public void aBookingCodeBringsInTheTrip() {
		Activity tabs = loginAndSync();
		Activity importer = openImport(tabs);
		type(importer, 1, "XK7P2Q");
		click(find(importer.getWindow().getDecorView(), importer.getString(R.string.lbl_import)));
		AppDriver.waitUntil(() -> importer.getString(R.string.msg_amadeuscode_parsed).equals(alertText()));
		synchronized (backend.state()) {
			assertTrue(backend.state().user("anna.traveller@example.com").importedCodes.contains("XK7P2Q"));
		}

		actionButton(tabs, R.drawable.aktualisieren).performClick();
		AppDriver.waitUntil(() -> find(tab(tabs, TripList.class).getView(), "Hamburg") != null);
	}

	@Test
	public void wrongCodesGetAnAlert() {
		Activity importer = openImport(loginAndSync());
		type(importer, 1, "XK7P2");
		click(find(importer.getWindow().getDecorView(), importer.getString(R.string.lbl_import)));
		assertEquals(importer.getString(R.string.msg_res_code_too_short), alertText());
		synchronized (backend.state()) {
			assertFalse(backend.state().requestLog.contains("B /importtrip"));
		}

		type(importer, 1, "QQ7P2Q");
		click(find(importer.getWindow().getDecorView(), importer.getString(R.string.lbl_import)));
		AppDriver.waitUntil(() -> "No booking was found for QQ7P2Q and Traveller.".equals(alertText()));
	}

	/** Logs Anna in and waits until the sync the home tab starts has finished. */
	private Activity loginAndSync() {
		Activity tabs = AppDriver.loginAs("anna.traveller@example.com", "Secret123!");
		AppDriver.waitUntil(() -> !tab(tabs, HomeScreen.class).mPullToRefreshLayout.isRefreshing()
				&& find(tab(tabs, TripList.class).getView(), "Berlin") != null);
		return tabs;
	}

	/** Opens the import with the tab screen's "+" and waits for the last name it fetches. */
	private static Activity openImport(Activity tabs) {
		actionButton(tabs, R.drawable.hinzufuegen).performClick();
		Activity importer = AppDriver.next();
		assertEquals(ImportTripActivity.class, importer.getClass());
		AppDriver.waitUntil(() -> "Traveller".equals(field(importer, 0).getText().toString()));
		return importer;
	}

	/** Types into the index-th input field (0 last name, 1 booking code). */
	private static void type(Activity activity, int index, String text) {
		field(activity, index).setText(text);
	}

	private static EditText field(Activity activity, int index) {
		int[] seen = {0};
		return (EditText) find(activity.getWindow().getDecorView(), v -> v instanceof EditText && seen[0]++ == index);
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
