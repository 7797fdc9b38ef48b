package com.brilavik.client.settings.crisis;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.CheckBox;

import com.brilavik.client.AppDriver;
import com.brilavik.client.R;
import com.brilavik.client.crisis.model.SettingsMessage;

import backend.BackendServer;
import backend.State;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/**
 * Crisis tracking: the crisis settings (Settings → crisis management). Switching tracking
 * on or off asks first with the SMS-cost warning, then stores the choice and sends it home: on
 * Android (os.name is not QNX) as a signed settings message to the crisis relay (the backend's relay
 * stand-in, reached through the JVM's HTTP proxy setting); type 130 (DirectSettingsConnection) is
 * the BB10 path only.
 */
@RunWith(RobolectricTestRunner.class)
public class CrisisSettingsTest {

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
	public void enablingAndDisablingIsConfirmedStoredAndSentToTheRelay() {
		Activity settings = AppDriver.settings(AppDriver.loginAndSync("anna.traveller@example.com", "Secret123!"));

		Activity crisis = openCrisisSettings(settings);
		Dialog warning = toggle(crisis);
		assertEquals(crisis.getString(R.string.msg_crisis_sms_warning), AppDriver.text(warning, R.id.text));
		warning.findViewById(R.id.positiveButton).performClick();
		assertTrue(crisis.isFinishing());
		assertEquals("1", relayMessage(0)[4]);
		assertTrue(new SettingsMessage(crisis).isEnabled());

		crisis = openCrisisSettings(settings);
		assertTrue(checkbox(crisis).isChecked());
		toggle(crisis).findViewById(R.id.positiveButton).performClick();
		assertArrayEquals(new String[] {"settings", "", ""}, Arrays.copyOf(relayMessage(1), 3));
		assertEquals("0", relayMessage(1)[4]);
		assertFalse(new SettingsMessage(crisis).isEnabled());
		assertFalse(checkbox(openCrisisSettings(settings)).isChecked());
	}

	@Test
	public void declinedWarningClosesTheScreenAndKeepsTheSetting() {
		Activity crisis = openCrisisSettings(AppDriver.settings(AppDriver.loginAndSync("anna.traveller@example.com", "Secret123!")));
		toggle(crisis).findViewById(R.id.negativeButton).performClick();
		assertTrue(crisis.isFinishing());
		assertFalse(new SettingsMessage(crisis).isEnabled());
		synchronized (backend.state()) {
			assertTrue(backend.state().relayMessages.isEmpty());
		}
	}

	/** Taps the crisis row of the settings list. */
	private static Activity openCrisisSettings(Activity settings) {
		AppDriver.click(settings, settings.getString(R.string.lbl_crisis_managment));
		Activity crisis = AppDriver.next();
		assertEquals(CrisisSettings.class, crisis.getClass());
		return crisis;
	}

	private static CheckBox checkbox(Activity crisis) {
		return crisis.findViewById(R.id.radiobutton);
	}

	/** Taps the checkbox and returns the confirmation it shows. */
	private static Dialog toggle(Activity crisis) {
		checkbox(crisis).performClick();
		return AppDriver.latestDialog();
	}

	/** The fields of the n-th message the relay received (signature checked). */
	private String[] relayMessage(int n) {
		AppDriver.waitUntil(() -> {
			synchronized (backend.state()) {
				return backend.state().relayMessages.size() > n;
			}
		});
		synchronized (backend.state()) {
			State.RelayMessage m = backend.state().relayMessages.get(n);
			assertTrue(m.validSignature);
			return m.fields;
		}
	}
}
