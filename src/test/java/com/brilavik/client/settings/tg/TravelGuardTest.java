package com.brilavik.client.settings.tg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.brilavik.client.AppDriver;
import com.brilavik.client.HomeScreen;
import com.brilavik.client.R;
import com.brilavik.client.db.DatabaseController;
import com.brilavik.client.db.TGDBController;

import backend.BackendServer;
import backend.State;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

/**
 * Jobs 42 and 43, travel guard: the rules from the sync are listed in the settings; the rule editor
 * changes the delay, the action editor adds, edits and deletes mail and SMS actions; leaving the
 * rule editor syncs the changes (type 110 with tgSettings) and the backend stores them. Per item,
 * the flight's settings switch its observation off and the backend stores the link states.
 */
@RunWith(RobolectricTestRunner.class)
public class TravelGuardTest {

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
	public void editedRuleAndActionsAreStoredAndSynced() {
		Activity rules = openRuleList();
		click(rules, "Gate change");
		Activity editor = AppDriver.next();
		assertEquals(TGRuleEditor.class, editor.getClass());
		Spinner delay = find(editor.getWindow().getDecorView(), x -> x instanceof Spinner);
		delay.setSelection(6);

		// a new SMS action
		click(editor, editor.getString(R.string.tg_new_action));
		Activity action = AppDriver.next();
		action.findViewById(R.id.first).performClick();
		edits(action).get(0).setText("+4930111222");
		clickStore(action);
		deliverResult(editor, action);

		// the existing mail action gets a new message
		click(editor, "anna.traveller@example.com");
		action = AppDriver.next();
		edits(action).get(1).setText("Please check the new gate.");
		clickStore(action);
		deliverResult(editor, action);

		editor.onBackPressed();
		AppDriver.waitUntil(editor::isFinishing);
		synchronized (backend.state()) {
			State.Rule rule = rule("Gate change");
			assertEquals(30, rule.minutes);
			assertEquals(2, rule.actions.size());
			assertEquals("Please check the new gate.", rule.actions.get(0).text);
			assertEquals(0, rule.actions.get(1).type);
			assertEquals("+4930111222", rule.actions.get(1).recipient);
			assertEquals(1, rule.actions.get(1).state);
		}
	}

	@Test
	public void actionsAreCheckedAndDeletedAfterConfirmation() {
		Activity rules = openRuleList();
		click(rules, "Train delay");
		Activity editor = AppDriver.next();

		// an SMS target must be a phone number, a mail target an address
		click(editor, editor.getString(R.string.tg_new_action));
		Activity action = AppDriver.next();
		action.findViewById(R.id.first).performClick();
		edits(action).get(0).setText("office@example.com");
		clickStore(action);
		assertEquals(action.getString(R.string.check_input), AppDriver.text(AppDriver.latestDialog(), R.id.text));
		action.findViewById(R.id.last).performClick();
		edits(action).get(0).setText("+4930111222");
		clickStore(action);
		assertEquals(action.getString(R.string.check_input), AppDriver.text(AppDriver.latestDialog(), R.id.text));
		AppDriver.latestDialog().dismiss();
		action.onBackPressed();
		((AlertDialog) AppDriver.latestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		deliverResult(editor, action);

		click(editor, "anna.traveller@example.com");
		action = AppDriver.next();
		click(action, action.getString(R.string.tg_delete_action));
		((AlertDialog) AppDriver.latestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		deliverResult(editor, action);
		assertNotNull(find(editor.getWindow().getDecorView(), isText(editor.getString(R.string.tg_new_action))));
		assertNull(find(editor.getWindow().getDecorView(), isText("anna.traveller@example.com")));

		editor.onBackPressed();
		AppDriver.waitUntil(editor::isFinishing);
		synchronized (backend.state()) {
			assertTrue(rule("Train delay").actions.isEmpty());
		}
	}

	@Test
	public void observationIsSwitchedPerTripAndPerFlight() {
		Activity tabs = login();
		AppDriver.waitUntil(() -> find(tabs.getWindow().getDecorView(), isText("Berlin")) != null);
		click(tabs, "Berlin");
		Activity trip = AppDriver.next();

		// the whole Berlin trip is no longer observed
		actionButton(trip, R.drawable.einstellungen).performClick();
		Activity tripSettings = AppDriver.next();
		assertEquals(TGTripSettings.class, tripSettings.getClass());
		CheckBox observed = find(tripSettings.getWindow().getDecorView(), x -> x instanceof CheckBox);
		assertTrue(observed.isChecked());
		observed.performClick();
		clickStore(tripSettings);
		AppDriver.waitUntil(tripSettings::isFinishing);
		synchronized (backend.state()) {
			assertEquals(List.of(3, 3, 3), linkStates(1002, 5015));
		}

		// the flight LH 175 is observed again
		click(trip, "LH 175");
		Activity flight = AppDriver.next();
		actionButton(flight, R.drawable.einstellungen).performClick();
		Activity flightSettings = AppDriver.next();
		assertEquals(TGTripItemSettings.class, flightSettings.getClass());
		observed = find(flightSettings.getWindow().getDecorView(), x -> x instanceof CheckBox);
		assertFalse(observed.isChecked());
		View help = actionButton(flightSettings, R.drawable.hilfe);
		View store = actionButton(flightSettings, R.drawable.speichern);
		assertEquals(View.GONE, store.getVisibility());
		observed.performClick();
		assertEquals(View.VISIBLE, store.getVisibility());
		observed.performClick();
		assertEquals(View.GONE, store.getVisibility());
		assertEquals(View.VISIBLE, help.getVisibility());
		observed.performClick();
		clickStore(flightSettings);
		AppDriver.waitUntil(flightSettings::isFinishing);
		synchronized (backend.state()) {
			assertEquals(List.of(1, 1, 1), linkStates(1002, 5015));
		}
	}

	/* ---------------- helpers ---------------- */

	/** The home tab of the tab screen. */
	private static HomeScreen home(Activity tabs) {
		for (Fragment f : ((AppCompatActivity) tabs).getSupportFragmentManager().getFragments()) {
			if (f instanceof HomeScreen) {
				return (HomeScreen) f;
			}
		}
		throw new AssertionError("no home tab");
	}

	/** States of the departure links of the item and of the trip's observation link. */
	private List<Integer> linkStates(long tripId, long itemId) {
		List<Integer> states = new ArrayList<>();
		State.User anna = backend.state().user("anna.traveller@example.com");
		for (State.Rule r : anna.tgRules) {
			State.Link l = anna.tgLinks.get(r.id + ":" + itemId + ":0");
			if (l != null) {
				states.add(l.state);
			}
		}
		states.add(anna.tgLinks.get("0:" + tripId + ":8").state);
		return states;
	}

	/** Logs Anna in and waits until the first sync (with the travel guard) is shown. */
	private static Activity login() {
		Activity tabs = AppDriver.loginAs("anna.traveller@example.com", "Secret123!");
		AppDriver.waitUntil(() -> TGDBController.getNotDeletedRules(tabs).size() == 3 && !home(tabs).mPullToRefreshLayout.isRefreshing());
		AppDriver.idle();
		return tabs;
	}

	private State.Rule rule(String name) {
		for (State.Rule r : backend.state().user("anna.traveller@example.com").tgRules) {
			if (name.equals(r.name)) {
				return r;
			}
		}
		throw new AssertionError("no rule " + name);
	}

	/** Logs Anna in, waits for the first sync (with the travel guard) and opens the rule list. */
	private Activity openRuleList() {
		Activity tabs = login();
		actionButton(tabs, R.drawable.einstellungen).performClick();
		Activity settings = AppDriver.next();
		click(settings, settings.getString(R.string.trip_settings));
		Activity rules = AppDriver.next();
		assertEquals(TGRuleList.class, rules.getClass());
		return rules;
	}

	/** Clicks the store button of the action bar once it shows, and waits for the screen to close. */
	private static void clickStore(Activity activity) {
		View store = actionButton(activity, R.drawable.speichern);
		assertEquals(View.VISIBLE, store.getVisibility());
		store.performClick();
		AppDriver.idle();
	}

	/** Hands the result of the finished child to the screen that started it for a result. */
	private static void deliverResult(Activity parent, Activity child) {
		AppDriver.waitUntil(child::isFinishing);
		ShadowActivity.IntentForResult started = shadowOf(parent).getNextStartedActivityForResult();
		shadowOf(parent).receiveResult(started.intent, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
		AppDriver.idle();
	}

	/** The edit fields of the screen, top to bottom. */
	private static List<EditText> edits(Activity activity) {
		List<EditText> list = new ArrayList<>();
		collect(activity.getWindow().getDecorView(), list);
		return list;
	}

	private static void collect(View v, List<EditText> into) {
		if (v instanceof EditText && v.getVisibility() == View.VISIBLE) {
			into.add((EditText) v);
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), into);
			}
		}
	}

	/** The action-bar button showing the drawable. */
	private static View actionButton(Activity activity, int drawable) {
		View bar = ((AppCompatActivity) activity).getSupportActionBar().getCustomView();
		View v = find(bar, x -> x instanceof ImageButton
				&& shadowOf(((ImageButton) x).getDrawable()).getCreatedFromResId() == drawable);
		assertNotNull("no action-bar button", v);
		return v;
	}

	/** Clicks the row that shows the text. */
	private static void click(Activity activity, String text) {
		View v = find(activity.getWindow().getDecorView(), isText(text));
		assertNotNull("no view shows " + text, v);
		while (!v.hasOnClickListeners()) {
			v = (View) v.getParent();
		}
		v.performClick();
	}

	private static Predicate<View> isText(String text) {
		return x -> x instanceof TextView && !(x instanceof EditText) && text.equals(String.valueOf(((TextView) x).getText()));
	}

	@SuppressWarnings("unchecked")
	private static <T extends View> T find(View root, Predicate<View> test) {
		if (test.test(root)) {
			return (T) root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				T found = find(((ViewGroup) root).getChildAt(i), test);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
