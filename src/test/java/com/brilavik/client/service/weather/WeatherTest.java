package com.brilavik.client.service.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.brilavik.client.AppDriver;
import com.brilavik.client.R;

import backend.BackendServer;
import backend.State;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshLayout;

/**
 * Services tab, job weather: the weather of the trip destinations and of the user's own cities,
 * computed by the stand-in, as list and details; own cities searched, added and deleted, with the
 * list showing the change on return; pulling the list fetches the weather again.
 */
@RunWith(RobolectricTestRunner.class)
public class WeatherTest {

	private BackendServer backend;

	@Before
	public void setUp() {
		backend = AppDriver.backend();
	}

	@Test
	public void weatherOfDestinationsAndOwnCities() {
		Activity tabs = AppDriver.loginAs("anna.traveller@example.com", "Secret123!");
		AppDriver.click(AppDriver.services(tabs), tabs.getString(R.string.lbl_weather));
		ActivityController<WeatherList> list = Robolectric.buildActivity(WeatherList.class, AppDriver.nextIntent()).setup();
		// the current Berlin trip goes from Frankfurt to Berlin and back
		assertNotNull(AppDriver.find(list.get(), "Frankfurt am Main"));
		AppDriver.click(list.get(), "Berlin");
		Activity details = AppDriver.next();
		assertNotNull(AppDriver.find(details, details.getString(R.string.lbl_current_weather)));
		assertNotNull(AppDriver.find(details, humidityOf(list.get(), "Berlin")));

		// "+" opens the own cities, which open the search at once while there is none
		AppDriver.click(AppDriver.actionButton(list.get(), R.drawable.hinzufuegen));
		list.pause();
		Activity own = AppDriver.next();
		Activity search = AppDriver.next();
		AppDriver.first(search.findViewById(R.id.details_table), EditText.class).setText("Ham");
		AppDriver.click(AppDriver.actionButton(search, R.drawable.suchen));
		AppDriver.waitUntil(() -> AppDriver.find(search, "Hamburg") != null);
		AppDriver.click(search, "Hamburg");
		AppDriver.returnResult(search, own);
		returnToList(list, own);
		assertNotNull(AppDriver.find(list.get(), "Hamburg"));
		assertEquals("[ham]", ownCities());

		// deleting it
		AppDriver.click(AppDriver.actionButton(list.get(), R.drawable.hinzufuegen));
		list.pause();
		Activity own2 = AppDriver.next();
		AppDriver.click(((View) AppDriver.find(own2, "Hamburg").getParent()).findViewById(R.id.deleteButton));
		returnToList(list, own2);
		assertNull(AppDriver.find(list.get(), "Hamburg"));
		assertEquals("[]", ownCities());
	}

	@Test
	public void pullingTheListFetchesTheNewWeather() {
		Activity tabs = AppDriver.loginAs("anna.traveller@example.com", "Secret123!");
		AppDriver.click(AppDriver.services(tabs), tabs.getString(R.string.lbl_weather));
		Activity list = AppDriver.next();
		String before = temperatureOf(list, "Berlin");
		// Berlin gets 30 degrees warmer at the stand-in
		synchronized (backend.state()) {
			for (State.City c : backend.state().seed.cities) {
				if (c.name.equals("Berlin")) {
					c.meanC += 30;
				}
			}
		}
		PullToRefreshLayout layout = list.findViewById(R.id.ptr_layout);
		AppDriver.pull(layout);
		AppDriver.waitUntil(() -> !layout.isRefreshing());
		assertNotEquals(before, temperatureOf(list, "Berlin"));
	}

	/** Ends the child screen's work and returns to the list the way Android does. */
	private static void returnToList(ActivityController<WeatherList> list, Activity child) {
		AppDriver.returnResult(child, list.get());
		list.resume();
	}

	/** The ids of the user's own cities the stand-in keeps. */
	private String ownCities() {
		synchronized (backend.state()) {
			List<String> ids = new ArrayList<>();
			for (State.Location l : backend.state().user("anna.traveller@example.com").weatherLocations) {
				ids.add(l.id);
			}
			return ids.toString();
		}
	}

	private static String humidityOf(Activity list, String city) {
		View row = AppDriver.row(list, city);
		return String.valueOf(((TextView) row.findViewById(R.id.humidity)).getText());
	}

	private static String temperatureOf(Activity list, String city) {
		View row = AppDriver.row(list, city);
		return String.valueOf(((TextView) row.findViewById(R.id.temperature)).getText());
	}
}
