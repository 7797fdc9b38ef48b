package com.brilavik.client.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.brilavik.client.AppDriver;
import com.brilavik.client.db.CCCPDBController;
import com.brilavik.client.notifications.NotificationCenterList;
import com.brilavik.client.service.syncservice.UpdateSyncService;

import backend.BackendServer;
import backend.State;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * Read-receipt resend: when Wi-Fi connects, the messages read on the device but not yet
 * confirmed go to the backend (UpdateSyncService.resend) and are then marked committed; without
 * Wi-Fi, or again within two hours, nothing is sent.
 */
@RunWith(RobolectricTestRunner.class)
public class ReadReceiptResendTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private BackendServer backend;

	@Before
	public void setUp() {
		backend = AppDriver.backend();
	}

	@Test
	public void readMessagesAreConfirmedWhenWifiConnects() {
		readAllMessages();
		assertEquals(3, CCCPDBController.getReadNotComitted(app).size());
		assertFalse(backendRead(8001));

		wifi(true);
		runStartedSyncService();
		AppDriver.waitUntil(() -> CCCPDBController.getReadNotComitted(app).isEmpty());
		assertTrue(backendRead(8001) && backendRead(8002) && backendRead(8003));
	}

	@Test
	public void nothingIsSentWithoutWifiOrTwiceWithinTwoHours() {
		readAllMessages();
		wifi(false);
		assertNull(shadowOf(app).getNextStartedService());

		wifi(true);
		assertNotNull(shadowOf(app).getNextStartedService());
		wifi(true);
		assertNull(shadowOf(app).getNextStartedService());
		assertEquals(3, CCCPDBController.getReadNotComitted(app).size());
	}

	/* ---------------- helpers ---------------- */

	/** Logs Anna in, waits for the first sync and marks her messages read with a long press. */
	private void readAllMessages() {
		Activity tabs = AppDriver.loginAndSync("anna.traveller@example.com", "Secret123!");
		AppDriver.row(AppDriver.tab(tabs, NotificationCenterList.class).getView(), "Welcome to your travel app").performLongClick();
		while (shadowOf(app).getNextStartedService() != null) {
			// services started so far (push registration) are not part of this job
		}
	}

	/** Switches Wi-Fi on or off and broadcasts the change as Android does. */
	private void wifi(boolean connected) {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = ShadowNetworkInfo.newInstance(
				connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true,
				connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, info);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		AppDriver.idle();
	}

	/** Runs the sync service the receiver started. */
	private void runStartedSyncService() {
		Intent service = shadowOf(app).getNextStartedService();
		assertNotNull("no service was started", service);
		assertEquals(UpdateSyncService.class.getName(), service.getComponent().getClassName());
		Robolectric.buildService(UpdateSyncService.class, service).create().startCommand(0, 1);
	}

	private boolean backendRead(long id) {
		synchronized (backend.state()) {
			for (State.Message m : backend.state().user("anna.traveller@example.com").messages) {
				if (m.id == id) {
					return m.read;
				}
			}
		}
		throw new AssertionError("no message " + id);
	}
}
