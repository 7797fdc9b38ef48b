package com.brilavik.client.service.emergency;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import java.util.Arrays;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ListView;

import com.brilavik.client.AppDriver;
import com.brilavik.client.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Services tab, job emergency numbers: the numbers synced from the stand-in, those of the country
 * whose network the phone is in (mobile country code) with the numbers valid everywhere, the
 * numbers of every country, and a tap dials the number.
 */
@RunWith(RobolectricTestRunner.class)
public class EmergencyTest {

	@Before
	public void setUp() {
		AppDriver.backend();
	}

	@Test
	public void numbersOfTheCurrentAndOfEveryCountryAreDialled() {
		network("26201");
		Activity emergency = openEmergency();

		// in a German network: the German numbers and the company's line valid everywhere
		assertNotNull(AppDriver.find(emergency, "Fire brigade and ambulance"));
		assertNotNull(AppDriver.find(emergency, "Brilavik travel emergency line"));
		AppDriver.click(emergency, "Police");
		assertEquals("tel:110", AppDriver.dialled());

		// every country, without the line valid everywhere
		AppDriver.click(emergency, emergency.getString(R.string.countries));
		assertEquals(1, ((ViewPager) emergency.findViewById(R.id.pager2)).getCurrentItem());
		assertNull(AppDriver.find(emergency, "International"));
		AppDriver.click(emergency, "France");
		ListView numbers = ((AlertDialog) AppDriver.latestDialog()).getListView();
		assertEquals("Ambulance", numbers.getItemAtPosition(0));
		assertEquals("Police", numbers.getItemAtPosition(1));
		numbers.performItemClick(null, 1, 1);
		assertEquals("tel:17", AppDriver.dialled());
	}

	@Test
	public void afterARotationBothPagesListAgainAndTheIndexFindsALettersFirstCountry() {
		network("26201");
		Activity tabs = AppDriver.loginAs("anna.traveller@example.com", "Secret123!");
		AppDriver.click(AppDriver.services(tabs), tabs.getString(R.string.emergency));
		Activity emergency = Robolectric.buildActivity(EmergencyView.class, AppDriver.nextIntent()).setup().recreate().get();
		assertNotNull(AppDriver.find(emergency, "Police"));

		AppDriver.click(emergency, emergency.getString(R.string.countries));
		View country = AppDriver.find(emergency, "France");
		while (!(country instanceof ListView)) {
			country = (View) country.getParent();
		}
		EmergencyView.EmergencyAdapter countries = (EmergencyView.EmergencyAdapter) ((ListView) country).getAdapter();
		assertEquals(countries.getPosition("United Kingdom"),
				countries.getPositionForSection(Arrays.asList(countries.getSections()).indexOf("U")));
	}

	@Test
	public void withoutANetworkOnlyTheNumbersValidEverywhereAreCurrent() {
		network("");
		Activity emergency = openEmergency();
		assertNotNull(AppDriver.find(emergency, "Brilavik travel emergency line"));
		assertNull(AppDriver.find(emergency, "Police"));
	}

	private static void network(String operator) {
		TelephonyManager phone = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(phone).setNetworkOperator(operator);
	}

	private static Activity openEmergency() {
		Activity tabs = AppDriver.loginAs("anna.traveller@example.com", "Secret123!");
		AppDriver.click(AppDriver.services(tabs), tabs.getString(R.string.emergency));
		return AppDriver.next();
	}
}
