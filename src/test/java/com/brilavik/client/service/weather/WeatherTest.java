package com.brilavik.client.service.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.brilavik.client.AppDriver;
import com.brilavik.client.R;
import com.brilavik.client.db.DatabaseController;
import com.brilavik.client.service.ServiceList;

import backend.BackendServer;
import backend.State;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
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
	public void setUp() throws Exception {
		backend = AppDriver.backend();
		Field dh = DatabaseController.class.getDeclaredField("dh");
		dh.setAccessible(true);
		dh.set(null, null);
	}

	@Test
	public void weatherOfDestinationsAndOwnCities() {
		Activity tabs = AppDriver.loginAs("anna.traveller@example.com", "Secret123!");
		click(find(services(tabs), tabs.getString(R.string.lbl_weather)));
		ActivityController<WeatherList> list = Robolectric.buildActivity(WeatherList.class, AppDriver.nextIntent()).setup();
		// the current Berlin trip goes from Frankfurt to Berlin and back
		assertNotNull(find(list.get(), "Frankfurt am Main"));
		click(find(list.get(), "Berlin"));
		Activity details = AppDriver.next();
		assertNotNull(find(details, details.getString(R.string.lbl_current_weather)));
		assertNotNull(find(details, humidityOf(list.get(), "Berlin")));

		// "+" opens the own cities, which open the search at once while there is none
		click(actionButton(list.get(), R.drawable.hinzufuegen));
		list.pause();
		Intent ownIntent = AppDriver.nextIntent();
		Activity own = AppDriver.start(ownIntent);
		Intent searchIntent = AppDriver.nextIntent();
		Activity search = AppDriver.start(searchIntent);
		((EditText) first(search.findViewById(R.id.details_table), EditText.class)).setText("Ham");
		click(actionButton(search, R.drawable.suchen));
		AppDriver.waitUntil(() -> find(search, "Hamburg") != null);
		click(find(search, "Hamburg"));
		shadowOf(own).receiveResult(searchIntent, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
		returnTo(list, own, ownIntent);
		assertNotNull(find(list.get(), "Hamburg"));
		assertEquals("[ham]", ownCities());

		// deleting it
		click(actionButton(list.get(), R.drawable.hinzufuegen));
		list.pause();
		ownIntent = AppDriver.nextIntent();
		Activity own2 = AppDriver.start(ownIntent);
		click(((View) find(own2, "Hamburg").getParent()).findViewById(R.id.deleteButton));
		returnTo(list, own2, ownIntent);
		assertNull(find(list.get(), "Hamburg"));
		assertEquals("[]", ownCities());
	}

	@Test
	public void pullingTheListFetchesTheNewWeather() {
		Activity tabs = AppDriver.loginAs("anna.traveller@example.com", "Secret123!");
		click(find(services(tabs), tabs.getString(R.string.lbl_weather)));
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
		pull(layout);
		AppDriver.waitUntil(() -> !layout.isRefreshing());
		assertNotEquals(before, temperatureOf(list, "Berlin"));
	}

	/** Ends the child screen's work and returns to the list the way Android does. */
	private static void returnTo(ActivityController<WeatherList> list, Activity child, Intent childIntent) {
		AppDriver.waitUntil(child::isFinishing);
		shadowOf(list.get()).receiveResult(childIntent, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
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
		View row = rowOf(find(list, city));
		return String.valueOf(((TextView) row.findViewById(R.id.humidity)).getText());
	}

	private static String temperatureOf(Activity list, String city) {
		View row = rowOf(find(list, city));
		return String.valueOf(((TextView) row.findViewById(R.id.temperature)).getText());
	}

	/** Pulls the layout down: its refresh listener is told, as at the end of the gesture. */
	private static void pull(SwipeRefreshLayout layout) {
		try {
			Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
			listener.setAccessible(true);
			layout.setRefreshing(true);
			((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** The view, or the row around it that takes a click. */
	private static View rowOf(View view) {
		View v = view;
		while (!v.hasOnClickListeners()) {
			v = (View) v.getParent();
		}
		return v;
	}

	/** The services tab of the tab screen, once the sync after login has filled it. */
	private static View services(Activity tabs) {
		AppDriver.waitUntil(() -> !refreshing(tabs.getWindow().getDecorView()));
		((TabLayout) tabs.findViewById(R.id.sliding_tabs)).getTabAt(3).select();
		for (Fragment f : ((FragmentActivity) tabs).getSupportFragmentManager().getFragments()) {
			if (f instanceof ServiceList) {
				return f.getView();
			}
		}
		throw new AssertionError("no services tab");
	}

	/** Whether a pull-to-refresh layout below the view shows its progress. */
	private static boolean refreshing(View view) {
		if (view instanceof PullToRefreshLayout && ((PullToRefreshLayout) view).isRefreshing()) {
			return true;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				if (refreshing(((ViewGroup) view).getChildAt(i))) {
					return true;
				}
			}
		}
		return false;
	}

	/** The shown TextView with this text in the activity's window, or null. */
	private static View find(Activity activity, String text) {
		return find(activity.getWindow().getDecorView(), text);
	}

	/** The shown TextView with this text below the view, or null. */
	private static View find(View view, String text) {
		if (view.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (view instanceof TextView && text.equals(String.valueOf(((TextView) view).getText()))) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The first view of the class below the view, or null. */
	private static View first(View view, Class<?> cls) {
		if (cls.isInstance(view)) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = first(((ViewGroup) view).getChildAt(i), cls);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The action-bar button showing the drawable. */
	private static View actionButton(Activity activity, int drawable) {
		View bar = activity.getWindow().getDecorView().findViewById(R.id.action_bar);
		return buttonWith(bar, drawable);
	}

	private static View buttonWith(View view, int drawable) {
		if (view instanceof ImageButton && view.getVisibility() == View.VISIBLE
				&& shadowOf(((ImageButton) view).getDrawable()).getCreatedFromResId() == drawable) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = buttonWith(((ViewGroup) view).getChildAt(i), drawable);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Clicks the view, or the row around it that takes the click. */
	private static void click(View view) {
		rowOf(view).performClick();
		AppDriver.idle();
	}
}
