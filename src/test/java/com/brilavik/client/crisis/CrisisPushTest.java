package com.brilavik.client.crisis;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import com.brilavik.client.AppDriver;
import com.brilavik.client.R;
import com.brilavik.client.crisis.model.SettingsMessage;
import com.brilavik.client.crisis.util.MD5;

import backend.BackendServer;
import backend.State;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSmsManager;

import java.util.Arrays;

/**
 * Crisis tracking. A crisis push (c, alarm, alarmGPS) arrives through GCM; the app
 * takes the location and sends its signed answer by HTTP to the relay (the backend's relay stand-in,
 * reached through the JVM's HTTP proxy setting) and by SMS to the relay's number. A personal message
 * (pm) shows a notification that opens CrisisActivity, whose yes/no answer is sent the same way.
 * Also the rules the answers rest on: relay choice, MCC check, and the payloads that are dropped.
 */
@RunWith(RobolectricTestRunner.class)
public class CrisisPushTest {

	private BackendServer backend;
	private Application app;

	@Before
	public void setUp() {
		backend = AppDriver.backend();
		app = RuntimeEnvironment.getApplication();
		AppDriver.proxyToBackend(true);
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkOperator("23201");
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
				.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		sms().clearLastSentTextMessageParams();
		SettingsMessage tracking = new SettingsMessage(app);
		tracking.setEnabled(true);
		tracking.persist();
	}

	@After
	public void tearDown() {
		AppDriver.proxyToBackend(false);
	}

	@Test
	public void crisisPushIsAnsweredWithTheNetworkLocation() {
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number("+4915112345678");
		push("c;U-1;Are you safe?;1700000000000;232;T-1;relay:1:+4917012345;");
		Location fix = fixAt(LocationManager.NETWORK_PROVIDER, 52.520008, 13.404954);

		State.RelayMessage answer = relayAnswer();
		assertEquals("de.crisis-relay.example", answer.host);
		assertEquals("Android:+4915112345678", answer.sender);
		assertEquals("HTTP", answer.transport);
		assertTrue(answer.validSignature);
		assertArrayEquals(new String[] {"c", "U-1", "T-1", "1700000000000", "s", "52.520008", "13.404954", "25",
				String.valueOf(fix.getTime()), ""}, answer.fields);
		AppDriver.waitUntil(() -> sms().getLastSentTextMessageParams() != null);
		assertEquals("+4917012345", sms().getLastSentTextMessageParams().getDestinationAddress());
		assertEquals(answer.text, sms().getLastSentTextMessageParams().getText());
	}

	@Test
	public void alarmGpsIsAnsweredWithTheGpsLocationToTheRelayOfItsIndex() {
		push("alarmGPS;U-2;Alarm;1700000000001;232;T-2;relay:2:+4420123456;");
		fixAt(LocationManager.GPS_PROVIDER, 51.507351, -0.127758);

		State.RelayMessage answer = relayAnswer();
		assertEquals("en.crisis-relay.example", answer.host);
		assertArrayEquals(new String[] {"alarmGPS", "U-2", "T-2", "1700000000001", "s", "51.507351", "-0.127758"},
				Arrays.copyOf(answer.fields, 7));
	}

	@Test
	public void personalMessageIsShownAndTheAnswerSent() throws Exception {
		push("pm;U-5;Please confirm you are safe.;1700000000005;232;T-5;relay:1:+4917012345;");
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		AppDriver.waitUntil(() -> shadowOf(nm).getNotification("Notification", R.id.app_notification_id) != null);
		shadowOf(nm).getNotification("Notification", R.id.app_notification_id).contentIntent.send();

		Activity message = AppDriver.next();
		assertEquals("Please confirm you are safe.",
				((TextView) message.findViewById(R.id.crisis_view_text)).getText().toString());
		message.findViewById(R.id.crisis_view_button_yes).performClick();
		assertTrue(message.isFinishing());
		assertNull(shadowOf(nm).getNotification("Notification", R.id.app_notification_id));
		State.RelayMessage answer = relayAnswer();
		assertArrayEquals(new String[] {"pm", "U-5", "T-5", "1700000000005", "yes", ""}, answer.fields);
		AppDriver.waitUntil(() -> sms().getLastSentTextMessageParams() != null);
		assertEquals(answer.text, sms().getLastSentTextMessageParams().getText());
	}

	@Test
	public void aNetworkOfAnotherCountryIsAnsweredWithTheMccErrorAndBadPushesAreDropped() {
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkOperator("26201");
		push("alarm;U-3;Alarm;1700000000002;232;T-3;relay:1:+4917012345;");
		assertEquals("alarm;U-3;T-3;1700000000002;" + CrisisConstants.MCC_CHECK_FAILED + ";",
				String.join(";", relayAnswer().fields));

		String unsigned = "c;U-4;Are you safe?;1700000000003;262;T-4;relay:1:+4917012345;";
		AppDriver.push(unsigned + "0123456789");
		SettingsMessage tracking = new SettingsMessage(app);
		tracking.setEnabled(false);
		tracking.persist();
		push(unsigned);
		AppDriver.awaitBackgroundWork();
		synchronized (backend.state()) {
			assertEquals(1, backend.state().relayMessages.size());
		}
	}

	/**
	 * Delivers the signed payload as GCM push and runs the intent service the receiver starts, until
	 * it handed the payload on.
	 */
	private static void push(String payload) {
		AppDriver.push(payload + MD5.processMD5Length10(payload.getBytes()));
	}

	/** Waits until the app listens to the provider, then reports a fix there. */
	private Location fixAt(String provider, double latitude, double longitude) {
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		AppDriver.waitUntil(() -> !shadowOf(lm).getLocationUpdateListeners(provider).isEmpty());
		Location fix = new Location(provider);
		fix.setLatitude(latitude);
		fix.setLongitude(longitude);
		fix.setAccuracy(25);
		fix.setTime(System.currentTimeMillis());
		shadowOf(lm).simulateLocation(fix);
		return fix;
	}

	/** The first answer the relay received. */
	private State.RelayMessage relayAnswer() {
		AppDriver.waitUntil(() -> {
			synchronized (backend.state()) {
				return !backend.state().relayMessages.isEmpty();
			}
		});
		synchronized (backend.state()) {
			return backend.state().relayMessages.get(0);
		}
	}

	private static ShadowSmsManager sms() {
		return shadowOf(SmsManager.getDefault());
	}
}
