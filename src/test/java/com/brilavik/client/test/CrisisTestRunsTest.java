package com.brilavik.client.test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;

import com.brilavik.client.AppDriver;
import com.brilavik.client.crisis.model.SettingsMessage;

import backend.BackendServer;
import backend.State;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/**
 * Crisis tracking: the app's own CrisisTest (an AndroidTestCase in the main sources) runs
 * with the app's context. Its request (a signed crisis push for MCC 232 and relay a:1:00431234567890)
 * is handled and answered with the location at the relay and by SMS; the test then sleeps for 100
 * minutes, so it is interrupted once the answer arrived.
 */
@RunWith(RobolectricTestRunner.class)
public class CrisisTestRunsTest {

	private BackendServer backend;

	@Before
	public void setUp() {
		backend = AppDriver.backend();
		AppDriver.proxyToBackend(true);
	}

	@After
	public void tearDown() {
		AppDriver.proxyToBackend(false);
	}

	@Test
	public void crisisTestRequestIsAnswered() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkOperator("23201");
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();
		SettingsMessage tracking = new SettingsMessage(app);
		tracking.setEnabled(true);
		tracking.persist();

		CrisisTest crisisTest = new CrisisTest();
		crisisTest.setContext(app);
		Thread run = new Thread(() -> {
			try {
				crisisTest.testCrisisStuff();
			} catch (Throwable interrupted) {
				// ends the test's sleep
			}
		});
		run.start();

		AppDriver.waitUntil(() -> !shadowOf(lm).getLocationUpdateListeners(LocationManager.NETWORK_PROVIDER).isEmpty());
		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(48.208176);
		fix.setLongitude(16.373819);
		fix.setAccuracy(40);
		shadowOf(lm).simulateLocation(fix);
		AppDriver.waitUntil(() -> {
			synchronized (backend.state()) {
				return !backend.state().relayMessages.isEmpty();
			}
		});
		run.interrupt();
		run.join();

		State.RelayMessage answer;
		synchronized (backend.state()) {
			answer = backend.state().relayMessages.get(0);
		}
		assertTrue(answer.validSignature);
		assertArrayEquals(new String[] {"c", "UUID", "", "1", "s", "48.208176", "16.373819", "40"},
				Arrays.copyOf(answer.fields, 8));
		AppDriver.waitUntil(() -> shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams() != null);
		assertEquals("00431234567890", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());
	}
}
