package com.brilavik.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TableLayout;

import com.brilavik.client.itinerary.HotelDetails;
import com.brilavik.client.itinerary.TripItemList;
import com.brilavik.client.utils.ImportTripActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Home tab: the card of the current trip with its next item and the latest notifications;
 * without a trip, the cell that opens the trip import.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

	@Before
	public void setUp() {
		AppDriver.backend();
	}

	@Test
	public void theCurrentTripAndTheLatestNotifications() {
		Activity tabs = AppDriver.loginAndSync("anna.traveller@example.com", "Secret123!");
		View home = AppDriver.tab(tabs, HomeScreen.class).getView();
		// the Berlin trip is on; its next item is the hotel stay
		AppDriver.click(home, "Berlin");
		Intent trip = AppDriver.nextIntent();
		assertEquals(TripItemList.class.getName(), trip.getComponent().getClassName());
		assertEquals(1002, trip.getLongExtra("bmid", -1));
		AppDriver.click(home, "Spreeblick Hotel");
		Intent next = AppDriver.nextIntent();
		assertEquals(HotelDetails.class.getName(), next.getComponent().getClassName());
		assertEquals(5012, next.getLongExtra("tid", -1));

		// below the card and a header at most five notifications: of the three messages and the
		// status changes of the observed flight (tomorrow) and train
		TableLayout table = home.findViewById(R.id.details_table);
		assertEquals(2 + 5, table.getChildCount());
		String tomorrow = new SimpleDateFormat("dd.MM", Locale.ROOT).format(new Date(System.currentTimeMillis() + 86400000L));
		assertNotNull(AppDriver.find(home, "[BER] LH175 " + tomorrow + " 10:05:00"));
	}

	@Test
	public void withoutATripTheImportCellOpensTheImport() {
		Activity tabs = AppDriver.loginAndSync("ben.colleague@example.com", "Colleague42!");
		AppDriver.click(AppDriver.tab(tabs, HomeScreen.class).getView(), tabs.getString(R.string.lbl_importtrip));
		assertEquals(ImportTripActivity.class.getName(), AppDriver.nextIntent().getComponent().getClassName());
	}
}
