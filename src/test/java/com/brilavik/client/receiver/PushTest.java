package com.brilavik.client.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.google.android.gcm.GCMRegistrar;
import com.brilavik.client.AppDriver;
import com.brilavik.client.MTCTabActivity;
import com.brilavik.client.R;
import com.brilavik.client.StarterActivity;
import com.brilavik.client.notifications.NotificationCenterList;
import com.brilavik.client.notifications.NotificationCenterView;

import backend.BackendServer;
import backend.State;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Push: the tab screen registers for push and the sync sends the registration id; each
 * payload type reaches GcmIntentService.onMessage through the receiver and leads to what the code
 * does: "ip"/"ipb" open the message, "ipc" fetches it from the backend and posts a status-bar
 * notification that opens the app at it, "update"/"tgpush" post a plain notification.
 */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private BackendServer backend;

	@Before
	public void setUp() {
		backend = AppDriver.backend();
	}

	@Test
	public void theRegistrationIdIsStoredAndSentWithTheSync() {
		AppDriver.loginAndSync("anna.traveller@example.com", "Secret123!");
		String id = GCMRegistrar.getRegistrationId(app);
		assertTrue(id, id.startsWith(app.getString(R.string.gcm_key) + ":" + app.getPackageName() + ":"));
		synchronized (backend.state()) {
			assertEquals(id, backend.state().user("anna.traveller@example.com").pushId);
		}
	}

	@Test
	public void aMessagePushOpensTheMessageOnce() {
		AppDriver.loginAndSync("anna.traveller@example.com", "Secret123!");
		AppDriver.push("ipb;8101;Your hotel;Shall we book the hotel in Paris for one more night?");
		Activity view = AppDriver.next();
		assertEquals(NotificationCenterView.class, view.getClass());
		assertNotNull(AppDriver.find(view, "Your hotel"));
		assertNotNull(AppDriver.find(view, "Shall we book the hotel in Paris for one more night?"));
		assertNotNull(AppDriver.find(view, view.getString(R.string.to_answer)));

		// the same title again does not open it again; another one does
		AppDriver.push("ipu;8101;Your hotel;Shall we book the hotel in Paris for one more night?");
		AppDriver.push("ip;Gate change;LH 175 now leaves from gate B14.");
		view = AppDriver.next();
		assertNotNull(AppDriver.find(view, "Gate change"));
		assertNull(AppDriver.find(view, view.getString(R.string.to_answer)));
		assertNull(AppDriver.nextIntent());
	}

	@Test
	public void aCombinedPushIsFetchedAndItsNotificationOpensTheAppAtIt() {
		Activity tabs = AppDriver.loginAndSync("anna.traveller@example.com", "Secret123!");
		// the messages of the sync are read, so the new one is the only unread message
		View list = AppDriver.tab(tabs, NotificationCenterList.class).getView();
		AppDriver.row(list, "Welcome to your travel app").performLongClick();
		synchronized (backend.state()) {
			State.Message m = new State.Message();
			m.id = 8004;
			m.uuid = "6f1c2a10-0004-4b1e-9a51-000000008004";
			m.type = "INFO";
			m.communicationType = "UNIDIRECTIONAL";
			m.title = "Your taxi is waiting";
			m.text = "The taxi to Berlin Brandenburg Airport waits at the hotel entrance.";
			m.dateMillis = System.currentTimeMillis() - 60000;
			backend.state().user("anna.traveller@example.com").messages.add(m);
		}

		AppDriver.push("ipc;8004");
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		AppDriver.waitUntil(() -> shadowOf(nm).size() == 1);
		synchronized (backend.state()) {
			assertTrue(backend.state().requestLog.contains("B /ccenter/message/8004"));
		}
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		assertEquals("Your taxi is waiting", String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)));

		Intent tap = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(StarterActivity.class.getName(), tap.getComponent().getClassName());
		assertEquals("8004", tap.getStringExtra("dbid"));
		AppDriver.start(tap);
		Activity opened = AppDriver.next();
		assertEquals(MTCTabActivity.class, opened.getClass());
		Activity view = AppDriver.next();
		assertEquals(NotificationCenterView.class, view.getClass());
		assertNotNull(AppDriver.find(view, "The taxi to Berlin Brandenburg Airport waits at the hotel entrance."));
	}

	@Test
	public void updateAndTravelGuardPushesPostANotificationOnlyTheUpdateWhenLoggedOut() {
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// logged out: only the update notice
		AppDriver.push("tgpush;LH 175 is 25 minutes late.");
		AppDriver.push("ipc;8003");
		AppDriver.push("update;A new version of the app is available.");
		AppDriver.waitUntil(() -> shadowOf(nm).size() == 1);
		assertEquals("A new version of the app is available.",
				String.valueOf(shadowOf(nm).getAllNotifications().get(0).extras.getCharSequence(Notification.EXTRA_TEXT)));
		synchronized (backend.state()) {
			assertTrue(backend.state().requestLog.stream().noneMatch(r -> r.startsWith("B /ccenter/message/")));
		}

		// logged in: the travel-guard notice replaces it; tapped, the app shows its text
		AppDriver.loginAndSync("anna.traveller@example.com", "Secret123!");
		AppDriver.push("tgpush;LH 175 is 25 minutes late.");
		AppDriver.waitUntil(() -> shadowOf(nm).size() == 1 && "LH 175 is 25 minutes late.".equals(
				String.valueOf(shadowOf(nm).getAllNotifications().get(0).extras.getCharSequence(Notification.EXTRA_TEXT))));
		Intent tap = shadowOf(shadowOf(nm).getAllNotifications().get(0).contentIntent).getSavedIntent();
		AppDriver.start(tap);
		assertEquals(MTCTabActivity.class, AppDriver.next().getClass());
		assertNotNull(AppDriver.alertShowing("LH 175 is 25 minutes late."));
	}
}
