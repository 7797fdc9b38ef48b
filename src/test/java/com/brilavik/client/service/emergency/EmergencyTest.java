package com.brilavik.client.service.emergency;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.brilavik.client.AppDriver;
import com.brilavik.client.R;
import com.brilavik.client.db.DatabaseController;
import com.brilavik.client.service.ServiceList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshLayout;

/**
 * Services tab, job emergency numbers: the numbers synced from the stand-in, those of the country
 * whose network the phone is in (mobile country code) with the numbers valid everywhere, the
 * numbers of every country, and a tap dials the number.
 */
@RunWith(RobolectricTestRunner.class)
public class EmergencyTest {

	@Before
	public void setUp() throws Exception {
		AppDriver.backend();
		Field dh = DatabaseController.class.getDeclaredField("dh");
		dh.setAccessible(true);
		dh.set(null, null);
	}

	@Test
	public void numbersOfTheCurrentAndOfEveryCountryAreDialled() {
		network("26201");
		Activity emergency = openEmergency();

		// in a German network: the German numbers and the company's line valid everywhere
		assertNotNull(find(emergency, "Fire brigade and ambulance"));
		assertNotNull(find(emergency, "Brilavik travel emergency line"));
		click(find(emergency, "Police"));
		assertEquals("tel:110", dialled());

		// every country, without the line valid everywhere
		click(find(emergency, emergency.getString(R.string.countries)));
		assertEquals(1, ((ViewPager) emergency.findViewById(R.id.pager2)).getCurrentItem());
		assertNull(find(emergency, "International"));
		click(find(emergency, "France"));
		ListView numbers = ((AlertDialog) AppDriver.latestDialog()).getListView();
		assertEquals("Ambulance", numbers.getItemAtPosition(0));
		assertEquals("Police", numbers.getItemAtPosition(1));
		numbers.performItemClick(null, 1, 1);
		assertEquals("tel:17", dialled());
	}

	@Test
	public void withoutANetworkOnlyTheNumbersValidEverywhereAreCurrent() {
		network("");
		Activity emergency = openEmergency();
		assertNotNull(find(emergency, "Brilavik travel emergency line"));
		assertNull(find(emergency, "Police"));
	}

	private static void network(String operator) {
		TelephonyManager phone = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(phone).setNetworkOperator(operator);
	}

	private static Activity openEmergency() {
		Activity tabs = AppDriver.loginAs("anna.traveller@example.com", "Secret123!");
		click(find(services(tabs), tabs.getString(R.string.emergency)));
		return AppDriver.next();
	}

	/** The number the app started dialling. */
	private static String dialled() {
		Intent dial = AppDriver.nextIntent();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		return dial.getDataString();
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

	/** Clicks the view, or the row around it that takes the click. */
	private static void click(View view) {
		View v = view;
		while (!v.hasOnClickListeners()) {
			v = (View) v.getParent();
		}
		v.performClick();
		AppDriver.idle();
	}
}
