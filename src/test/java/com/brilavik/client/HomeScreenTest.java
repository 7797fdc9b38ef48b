package com.brilavik.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TextView;

import com.brilavik.client.db.DatabaseController;
import com.brilavik.client.itinerary.HotelDetails;
import com.brilavik.client.itinerary.TripItemList;
import com.brilavik.client.utils.ImportTripActivity;

import backend.BackendServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Job 2, home tab: the card of the current trip with its next item and the latest notifications;
 * without a trip, the cell that opens the trip import.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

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
	public void theCurrentTripAndTheLatestNotifications() {
		Activity tabs = loginAndSync("anna.traveller@example.com", "Secret123!");
		View home = tab(tabs, HomeScreen.class).getView();
		// the Berlin trip is on; its next item is the hotel stay
		click(home, "Berlin");
		Intent trip = AppDriver.nextIntent();
		assertEquals(TripItemList.class.getName(), trip.getComponent().getClassName());
		assertEquals(1002, trip.getLongExtra("bmid", -1));
		click(home, "Spreeblick Hotel");
		Intent next = AppDriver.nextIntent();
		assertEquals(HotelDetails.class.getName(), next.getComponent().getClassName());
		assertEquals(5012, next.getLongExtra("tid", -1));

		// below the card and a header at most five notifications: of the three messages and the
		// status changes of the observed flight (tomorrow) and train
		TableLayout table = home.findViewById(R.id.details_table);
		assertEquals(2 + 5, table.getChildCount());
		String tomorrow = new SimpleDateFormat("dd.MM", Locale.ROOT).format(new Date(System.currentTimeMillis() + 86400000L));
		assertNotNull(find(home, "[BER] LH175 " + tomorrow + " 10:05:00"));
	}

	@Test
	public void withoutATripTheImportCellOpensTheImport() {
		Activity tabs = loginAndSync("ben.colleague@example.com", "Colleague42!");
		click(tab(tabs, HomeScreen.class).getView(), tabs.getString(R.string.lbl_importtrip));
		assertEquals(ImportTripActivity.class.getName(), AppDriver.nextIntent().getComponent().getClassName());
	}

	/** Logs in and waits until the sync the home tab starts has finished. */
	private Activity loginAndSync(String user, String password) {
		Activity tabs = AppDriver.loginAs(user, password);
		AppDriver.waitUntil(() -> {
			synchronized (backend.state()) {
				return backend.state().requestLog.contains("A 110");
			}
		});
		AppDriver.waitUntil(() -> !tab(tabs, HomeScreen.class).mPullToRefreshLayout.isRefreshing());
		return tabs;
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

	/** The TextView showing exactly this text, or null. */
	private static TextView find(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return (TextView) v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				TextView found = find(((ViewGroup) v).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Clicks the view showing the text, or its nearest clickable parent. */
	private static void click(View root, String text) {
		View v = find(root, text);
		while (!v.hasOnClickListeners()) {
			v = (View) v.getParent();
		}
		v.performClick();
	}
}
