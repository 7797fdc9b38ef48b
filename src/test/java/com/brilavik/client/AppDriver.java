package com.brilavik.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.provider.CalendarContract;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.brilavik.client.controller.SiteController;
import com.brilavik.client.db.DatabaseController;
import com.brilavik.client.dialogs.ProgressDialogFragment;
import com.brilavik.client.receiver.GcmIntentService;
import com.brilavik.client.service.ServiceList;

import backend.BackendServer;

import calendar.CalendarStandIn;

import ly.count.android.api.Countly;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshLayout;

/**
 * Test helper: starts the app the way Android's launcher does and follows the activities it
 * starts, running the main looper while background work finishes; finds, reads and taps the views
 * of its screens as a user does.
 */
public final class AppDriver {

	private AppDriver() {
	}

	/* ---------------- app and backend ---------------- */

	/**
	 * The backend stand-in, running and freshly seeded, and the app as freshly installed: the
	 * background work an earlier test left running has ended, and the statics that outlive a test
	 * (the app's database helper, the Controller's context, password and dialog flag, the site
	 * caches, the local broadcast receivers, the usage-event queue and session) no longer hold that
	 * test's state.
	 * Every test calls this first.
	 */
	public static BackendServer backend() {
		BackendServer server = BackendServer.start();
		// what is still running would reach the new backend state or hand the app an old context
		awaitBackgroundWork();
		server.reset();
		Application app = RuntimeEnvironment.getApplication();
		// the device's calendar, which the calendar export writes to
		Robolectric.setupContentProvider(CalendarStandIn.class, CalendarContract.AUTHORITY);
		clearStatic(DatabaseController.class, "dh");
		// it keeps the receivers of the earlier test's screens
		clearStatic(LocalBroadcastManager.class, "mInstance");
		// the site caches are reset when a site list closes; the earlier test's list stayed open
		SiteController.reset();
		clearStatic(SiteController.class, "allSites");
		clearStatic(SiteController.class, "germanSites");
		Controller controller = Controller.getInstance(app);
		controller.password = null;
		controller.showPWChangeDialog = false;
		MTCProperties.getInstance(app);
		Countly.sharedInstance().onStop();
		Countly.sharedInstance().getCallQueue();
		// what the finished work showed or started belongs to the earlier test
		ShadowDialog.reset();
		shadowOf(app).clearNextStartedActivities();
		shadowOf(app).clearStartedServices();
		return server;
	}

	/** Sets the static field of the class to null, so that the next use makes a new one. */
	private static void clearStatic(Class<?> owner, String name) {
		try {
			Field field = owner.getDeclaredField(name);
			field.setAccessible(true);
			field.set(null, null);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * Waits until no background work of the app runs (no AsyncTask and no other thread in the app's
	 * code) and the main looper has run what that work posted.
	 */
	public static void awaitBackgroundWork() {
		try {
			waitUntil(() -> busyWork().isEmpty() && shadowOf(Looper.getMainLooper()).isIdle());
		} catch (AssertionError e) {
			throw new AssertionError("background work still running: " + busyWork(), e);
		}
	}

	/** The background work of the app that runs now, each with where it runs. */
	private static List<String> busyWork() {
		List<String> busy = new ArrayList<>();
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		if (pool.getTaskCount() != pool.getCompletedTaskCount()) {
			busy.add("AsyncTask");
		}
		for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
			if (thread.getKey() == Thread.currentThread()) {
				continue;
			}
			for (StackTraceElement frame : thread.getValue()) {
				if (frame.getClassName().startsWith("com.brilavik.")) {
					busy.add(thread.getKey().getName() + " at " + frame);
					break;
				}
			}
		}
		return busy;
	}

	/* ---------------- starting screens ---------------- */

	/**
	 * Starts the app, logs in on its login screen as a user would and returns the tab screen the
	 * app then opens.
	 */
	public static Activity loginAs(String user, String password) {
		launch();
		Activity login = next();
		type(login, R.id.edit_username, user);
		type(login, R.id.edit_password, password);
		login.findViewById(R.id.btn_login).performClick();
		return next();
	}

	/**
	 * Logs in (see {@link #loginAs}) and waits until the sync the home tab starts has reached the
	 * backend and finished, so that the tabs show what it brought.
	 */
	public static Activity loginAndSync(String user, String password) {
		Activity tabs = loginAs(user, password);
		BackendServer backend = BackendServer.start();
		waitUntil(() -> {
			synchronized (backend.state()) {
				if (!backend.state().requestLog.contains("A 110")) {
					return false;
				}
			}
			return !tab(tabs, HomeScreen.class).mPullToRefreshLayout.isRefreshing();
		});
		return tabs;
	}

	/**
	 * Sends the app's requests for outside hosts (the crisis relays) to the backend stand-in, which
	 * takes them as an HTTP proxy; false ends that.
	 */
	public static void proxyToBackend(boolean on) {
		if (on) {
			System.setProperty("http.proxyHost", "localhost");
			System.setProperty("http.proxyPort", String.valueOf(BackendServer.PORT));
		} else {
			System.clearProperty("http.proxyHost");
			System.clearProperty("http.proxyPort");
		}
	}

	/** Launches the launcher activity of the app's manifest. */
	public static Activity launch() {
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		return start(launcher);
	}

	/** Creates, starts and resumes the activity the intent names. */
	@SuppressWarnings("unchecked")
	public static Activity start(Intent intent) {
		try {
			Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
			idle();
			return controller.get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * The next activity the app started, from any context, now running; waits for background work
	 * that starts it.
	 */
	public static Activity next() {
		try {
			waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		} catch (AssertionError e) {
			throw new AssertionError("no activity was started", e);
		}
		return start(nextIntent());
	}

	/** The next intent the app started an activity with, or null. */
	public static Intent nextIntent() {
		idle();
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** Opens the link the way a browser does: with the activity whose intent filter takes it. */
	public static Activity open(String link) {
		Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
		view.addCategory(Intent.CATEGORY_BROWSABLE);
		ActivityInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(view, 0).activityInfo;
		return start(view.setClassName(target.packageName, target.name));
	}

	/**
	 * Hands the result of the finished child to the parent that started it for a result, as
	 * Android does (a child started with FLAG_ACTIVITY_NEW_TASK hands back RESULT_CANCELED instead).
	 */
	public static void returnResult(Activity child, Activity parent) {
		try {
			waitUntil(child::isFinishing);
		} catch (AssertionError e) {
			throw new AssertionError(child.getClass().getSimpleName() + " is still open", e);
		}
		boolean newTask = (child.getIntent().getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0;
		shadowOf(parent).receiveResult(child.getIntent(), newTask ? Activity.RESULT_CANCELED : shadowOf(child).getResultCode(),
				shadowOf(child).getResultIntent());
		idle();
	}

	/** The activity is shown again (paused and resumed) after a screen it opened has closed. */
	public static void returnTo(Activity activity) {
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(activity);
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(activity);
		idle();
	}

	/* ---------------- the tab screen ---------------- */

	/** The tab of the tab screen that is of this type. */
	public static <T> T tab(Activity tabs, Class<T> type) {
		for (Fragment f : ((FragmentActivity) tabs).getSupportFragmentManager().getFragments()) {
			if (type.isInstance(f)) {
				return type.cast(f);
			}
		}
		throw new AssertionError("no tab " + type.getSimpleName());
	}

	/** Selects the services tab of the tab screen, once the sync after login has filled it, and returns its view. */
	public static View services(Activity tabs) {
		waitUntil(() -> !refreshing(tabs.getWindow().getDecorView()));
		((TabLayout) tabs.findViewById(R.id.sliding_tabs)).getTabAt(3).select();
		return tab(tabs, ServiceList.class).getView();
	}

	/** Taps the gear of the tab screen and returns the settings list it opens. */
	public static Activity settings(Activity tabs) {
		actionButton(tabs, R.drawable.einstellungen).performClick();
		return next();
	}

	/** Whether a pull-to-refresh layout below the view shows its progress. */
	public static boolean refreshing(View view) {
		return find(view, v -> v instanceof PullToRefreshLayout && ((PullToRefreshLayout) v).isRefreshing()) != null;
	}

	/**
	 * Pulls the layout down: it shows its progress and its refresh listener is told, as at the end
	 * of the gesture (Robolectric runs no view animation to its end).
	 */
	public static void pull(SwipeRefreshLayout layout) {
		try {
			Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
			listener.setAccessible(true);
			layout.setRefreshing(true);
			((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/* ---------------- views ---------------- */

	/** The first view below root (root included), depth first, that passes the test, or null. */
	public static <T extends View> T find(View root, Predicate<View> test) {
		return find(root, test, false);
	}

	/** The shown text view (not an edit field) below root that shows exactly the text, or null. */
	public static <T extends View> T find(View root, String text) {
		return find(root, v -> v instanceof TextView && !(v instanceof EditText)
				&& text.equals(String.valueOf(((TextView) v).getText())), true);
	}

	/** The shown text view (not an edit field) of the activity's window that shows exactly the text, or null. */
	public static <T extends View> T find(Activity activity, String text) {
		return find(activity.getWindow().getDecorView(), text);
	}

	/** The first shown view of the type below root, depth first, or null. */
	public static <T extends View> T first(View root, Class<T> type) {
		return type.cast(find(root, type::isInstance, true));
	}

	/** The first shown view of the type in the activity's window, or null. */
	public static <T extends View> T first(Activity activity, Class<T> type) {
		return first(activity.getWindow().getDecorView(), type);
	}

	/** The shown views of the type below root, top to bottom. */
	public static <T extends View> List<T> views(View root, Class<T> type) {
		List<T> views = new ArrayList<>();
		// a test that no view passes visits every shown view
		find(root, v -> {
			if (type.isInstance(v)) {
				views.add(type.cast(v));
			}
			return false;
		}, true);
		return views;
	}

	/** The shown edit fields of the activity, top to bottom. */
	public static List<EditText> edits(Activity activity) {
		return views(activity.getWindow().getDecorView(), EditText.class);
	}

	/**
	 * The first view below root, depth first, that passes the test, or null; with shownOnly, views
	 * that are not visible are skipped with all below them.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends View> T find(View root, Predicate<View> test, boolean shownOnly) {
		if (shownOnly && root.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (test.test(root)) {
			return (T) root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				T found = find(((ViewGroup) root).getChildAt(i), test, shownOnly);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The view, or its nearest parent that takes a click (a row of a list or table). */
	public static View clickable(View view) {
		View v = view;
		while (!v.hasOnClickListeners()) {
			v = (View) v.getParent();
		}
		return v;
	}

	/** The clickable row below root that shows the text; fails if no view shows it. */
	public static View row(View root, String text) {
		View v = find(root, text);
		assertNotNull("no view shows " + text, v);
		return clickable(v);
	}

	/** The clickable row of the activity's window that shows the text; fails if no view shows it. */
	public static View row(Activity activity, String text) {
		return row(activity.getWindow().getDecorView(), text);
	}

	/** Taps the view, or its nearest parent that takes a click, and runs the main looper. */
	public static void click(View view) {
		clickable(view).performClick();
		idle();
	}

	/** Taps the row below root that shows the text and runs the main looper. */
	public static void click(View root, String text) {
		click(row(root, text));
	}

	/** Taps the row of the activity's window that shows the text and runs the main looper. */
	public static void click(Activity activity, String text) {
		click(activity.getWindow().getDecorView(), text);
	}

	/** The button of the activity's action bar that shows the drawable (shown or not), or null. */
	public static View actionButton(Activity activity, int drawable) {
		return find(activity.findViewById(R.id.action_bar), v -> v instanceof ImageButton && ((ImageButton) v).getDrawable() != null
				&& shadowOf(((ImageButton) v).getDrawable()).getCreatedFromResId() == drawable);
	}

	/** The edit field of the form cell titled with the label. */
	public static <T extends EditText> T field(Activity activity, int label) {
		View title = find(activity, activity.getString(label));
		assertNotNull("no field " + activity.getString(label), title);
		return ((View) title.getParent()).findViewById(R.id.editText);
	}

	/** Types text into the EditText with the id. */
	public static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/** Whether the screen shows its loading dialog. */
	public static boolean loading(Activity activity) {
		for (Fragment f : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
			if (f instanceof ProgressDialogFragment) {
				return true;
			}
		}
		return false;
	}

	/* ---------------- dialogs ---------------- */

	/** The dialog shown last, once the main looper ran, or null. */
	public static Dialog latestDialog() {
		idle();
		return ShadowDialog.getLatestDialog();
	}

	/** The text of the TextView with the id in the dialog. */
	public static String text(Dialog dialog, int id) {
		return String.valueOf(((TextView) dialog.findViewById(id)).getText());
	}

	/** The message of the alert (a dialog of the app's DialogFactory) shown last, or null. */
	public static String alertText() {
		Dialog alert = latestDialog();
		TextView text = alert == null ? null : alert.findViewById(R.id.text);
		return text == null ? null : text.getText().toString();
	}

	/** Waits until the alert shown last has the message and returns it. */
	public static Dialog alert(String message) {
		try {
			waitUntil(() -> message.equals(alertText()));
		} catch (AssertionError e) {
			assertEquals(message, alertText());
		}
		return latestDialog();
	}

	/** Waits for an alert of the activity (a dialog with a message text) and returns it. */
	public static Dialog alert(Activity owner) {
		waitUntil(() -> alertOf(owner) != null);
		return alertOf(owner);
	}

	/** The alert the activity shows last, or null. */
	public static Dialog alertOf(Activity owner) {
		idle();
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		for (int i = shown.size() - 1; i >= 0; i--) {
			Dialog d = shown.get(i);
			Context c = d.getContext();
			while (c instanceof ContextWrapper && c != owner) {
				c = ((ContextWrapper) c).getBaseContext();
			}
			if (c == owner && d.isShowing() && d.findViewById(R.id.text) != null) {
				return d;
			}
		}
		return null;
	}

	/** The alert on screen (not necessarily the latest) with the message, or null. */
	public static Dialog alertShowing(String message) {
		idle();
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d.isShowing() && d.findViewById(R.id.text) != null && message.equals(text(d, R.id.text))) {
				return d;
			}
		}
		return null;
	}

	/* ---------------- what the app hands to the system ---------------- */

	/** The number the app started dialling. */
	public static String dialled() {
		Intent dial = nextIntent();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		return dial.getDataString();
	}

	/**
	 * Delivers the payload as the push service does (a RECEIVE broadcast for the app's package) and
	 * runs the intent service the receiver starts with it until it is done.
	 */
	public static void push(String message) {
		Application app = RuntimeEnvironment.getApplication();
		Intent receive = new Intent("com.google.android.c2dm.intent.RECEIVE");
		receive.setPackage(app.getPackageName());
		receive.addCategory(app.getPackageName());
		receive.putExtra("message", message);
		app.sendBroadcast(receive);
		idle();
		Intent service;
		do {
			service = shadowOf(app).getNextStartedService();
			assertNotNull("the receiver started no service", service);
		} while (!"com.google.android.c2dm.intent.RECEIVE".equals(service.getAction()));
		assertEquals(GcmIntentService.class.getName(), service.getComponent().getClassName());
		GcmIntentService handler = Robolectric.buildService(GcmIntentService.class, service).create().startCommand(0, 1).get();
		waitUntil(() -> shadowOf(handler).isStoppedBySelf());
	}

	/** Draws the activity's window into target/&lt;name&gt;.png. */
	public static void screenshot(Activity activity, String name) throws Exception {
		View root = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new android.graphics.Canvas(bitmap));
		File out = new File(System.getProperty("screenshot.dir", "target"), name + ".png");
		out.getParentFile().mkdirs();
		try (FileOutputStream fos = new FileOutputStream(out)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
		}
	}

	/* ---------------- time ---------------- */

	/** Runs the main looper until the condition holds; fails after 20 s. */
	public static void waitUntil(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("condition not met in time");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Runs what is due on the main looper. */
	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
