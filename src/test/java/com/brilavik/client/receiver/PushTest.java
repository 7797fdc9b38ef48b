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
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gcm.GCMRegistrar;
import com.brilavik.client.AppDriver;
import com.brilavik.client.HomeScreen;
import com.brilavik.client.MTCTabActivity;
import com.brilavik.client.R;
import com.brilavik.client.StarterActivity;
import com.brilavik.client.controller.TripController;
import com.brilavik.client.db.DatabaseController;
import com.brilavik.client.notifications.NotificationCenterList;
import com.brilavik.client.notifications.NotificationCenterView;

import backend.BackendServer;
import backend.State;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.function.Predicate;

/**
 * Job 39, push: the tab screen registers for push and the sync sends the registration id; each
 * payload type reaches GcmIntentService.onMessage through the receiver and leads to what the code
 * does: "ip"/"ipb" open the message, "ipc" fetches it from the backend and posts a status-bar
 * notification that opens the app at it, "update"/"tgpush" post a plain notification.
 */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private BackendServer backend;

	@Before
	public void setUp() throws Exception {
		backend = AppDriver.backend();
		// the app keeps its database helper in a static: it must open this test's database
		Field helper = DatabaseController.class.getDeclaredField("dh");
		helper.setAccessible(true);
		helper.set(null, null);
	}

	@Test
	public void theRegistrationIdIsStoredAndSentWithTheSync() {
		login();
		String id = GCMRegistrar.getRegistrationId(app);
		assertTrue(id, id.startsWith(app.getString(R.string.gcm_key) + ":" + app.getPackageName() + ":"));
		synchronized (backend.state()) {
			assertEquals(id, backend.state().user("anna.traveller@example.com").pushId);
		}
	}

	@Test
	public void aMessagePushOpensTheMessageOnce() {
		login();
		push("ipb;8101;Your hotel;Shall we book the hotel in Paris for one more night?");
		Intent open = nextActivity();
		assertEquals(NotificationCenterView.class.getName(), open.getComponent().getClassName());
		Activity view = AppDriver.start(open);
		assertNotNull(find(view, "Your hotel"));
		assertNotNull(find(view, "Shall we book the hotel in Paris for one more night?"));
		assertNotNull(find(view, view.getString(R.string.to_answer)));

		// the same title again does not open it again; another one does
		push("ipu;8101;Your hotel;Shall we book the hotel in Paris for one more night?");
		push("ip;Gate change;LH 175 now leaves from gate B14.");
		open = nextActivity();
		view = AppDriver.start(open);
		assertNotNull(find(view, "Gate change"));
		assertNull(find(view, view.getString(R.string.to_answer)));
		assertNull(AppDriver.nextIntent());
	}

	@Test
	public void aCombinedPushIsFetchedAndItsNotificationOpensTheAppAtIt() {
		Activity tabs = login();
		// the messages of the sync are read, so the new one is the only unread message
		View list = fragment(tabs, NotificationCenterList.class).getView();
		row(list, "Welcome to your travel app").performLongClick();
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

		push("ipc;8004");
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
		assertNotNull(find(view, "The taxi to Berlin Brandenburg Airport waits at the hotel entrance."));
	}

	@Test
	public void updateAndTravelGuardPushesPostANotificationOnlyTheUpdateWhenLoggedOut() {
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// logged out: only the update notice
		push("tgpush;LH 175 is 25 minutes late.");
		push("ipc;8003");
		push("update;A new version of the app is available.");
		AppDriver.waitUntil(() -> shadowOf(nm).size() == 1);
		assertEquals("A new version of the app is available.",
				String.valueOf(shadowOf(nm).getAllNotifications().get(0).extras.getCharSequence(Notification.EXTRA_TEXT)));
		synchronized (backend.state()) {
			assertTrue(backend.state().requestLog.stream().noneMatch(r -> r.startsWith("B /ccenter/message/")));
		}

		// logged in: the travel-guard notice replaces it; tapped, the app shows its text
		login();
		push("tgpush;LH 175 is 25 minutes late.");
		AppDriver.waitUntil(() -> shadowOf(nm).size() == 1 && "LH 175 is 25 minutes late.".equals(
				String.valueOf(shadowOf(nm).getAllNotifications().get(0).extras.getCharSequence(Notification.EXTRA_TEXT))));
		Intent tap = shadowOf(shadowOf(nm).getAllNotifications().get(0).contentIntent).getSavedIntent();
		AppDriver.start(tap);
		assertEquals(MTCTabActivity.class, AppDriver.next().getClass());
		assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d.isShowing() && d.findViewById(R.id.text) != null
				&& "LH 175 is 25 minutes late.".equals(AppDriver.text(d, R.id.text))));
	}

	/* ---------------- helpers ---------------- */

	/**
	 * Delivers the payload as the push service does (a RECEIVE broadcast for the app's package) and
	 * runs the intent service the receiver starts with it until it is done.
	 */
	private void push(String message) {
		Intent receive = new Intent("com.google.android.c2dm.intent.RECEIVE");
		receive.setPackage(app.getPackageName());
		receive.addCategory(app.getPackageName());
		receive.putExtra("message", message);
		app.sendBroadcast(receive);
		AppDriver.idle();
		Intent service;
		do {
			service = shadowOf(app).getNextStartedService();
			assertNotNull("the receiver started no service", service);
		} while (!"com.google.android.c2dm.intent.RECEIVE".equals(service.getAction()));
		assertEquals(GcmIntentService.class.getName(), service.getComponent().getClassName());
		GcmIntentService handler = Robolectric.buildService(GcmIntentService.class, service).create().startCommand(0, 1).get();
		AppDriver.waitUntil(() -> shadowOf(handler).isStoppedBySelf());
	}

	/** The next activity the app started, waiting for it. */
	private static Intent nextActivity() {
		Intent[] next = new Intent[1];
		AppDriver.waitUntil(() -> (next[0] = AppDriver.nextIntent()) != null);
		return next[0];
	}

	/** Logs Anna in and waits until the home tab's first sync has finished. */
	private static Activity login() {
		Activity tabs = AppDriver.loginAs("anna.traveller@example.com", "Secret123!");
		AppDriver.waitUntil(() -> !TripController.getTrips(tabs).isEmpty()
				&& !fragment(tabs, HomeScreen.class).mPullToRefreshLayout.isRefreshing());
		AppDriver.idle();
		return tabs;
	}

	@SuppressWarnings("unchecked")
	private static <T extends Fragment> T fragment(Activity tabs, Class<T> type) {
		for (Fragment f : ((AppCompatActivity) tabs).getSupportFragmentManager().getFragments()) {
			if (type.isInstance(f)) {
				return (T) f;
			}
		}
		throw new AssertionError("no tab " + type.getSimpleName());
	}

	/** The clickable row that shows the text. */
	private static View row(View root, String text) {
		View v = find(root, isText(text));
		assertNotNull("no view shows " + text, v);
		while (!v.hasOnClickListeners()) {
			v = (View) v.getParent();
		}
		return v;
	}

	private static View find(Activity activity, String text) {
		return find(activity.getWindow().getDecorView(), isText(text));
	}

	private static Predicate<View> isText(String text) {
		return x -> x instanceof TextView && !(x instanceof EditText) && text.equals(String.valueOf(((TextView) x).getText()));
	}

	private static View find(View root, Predicate<View> test) {
		if (test.test(root)) {
			return root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View found = find(((ViewGroup) root).getChildAt(i), test);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
