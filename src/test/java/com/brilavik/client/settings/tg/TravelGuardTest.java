package com.brilavik.client.settings.tg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Spinner;

import com.brilavik.client.AppDriver;
import com.brilavik.client.R;

import backend.BackendServer;
import backend.State;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * Travel guard: the rules from the sync are listed in the settings; the rule editor
 * changes the delay, the action editor adds, edits and deletes mail and SMS actions; leaving the
 * rule editor syncs the changes (type 110 with tgSettings) and the backend stores them. Per item,
 * the flight's settings switch its observation off and the backend stores the link states.
 */
@RunWith(RobolectricTestRunner.class)
public class TravelGuardTest {

	private BackendServer backend;

	@Before
	public void setUp() {
		backend = AppDriver.backend();
	}

	@Test
	public void editedRuleAndActionsAreStoredAndSynced() {
		Activity rules = openRuleList();
		AppDriver.click(rules, "Gate change");
		Activity editor = AppDriver.next();
		assertEquals(TGRuleEditor.class, editor.getClass());
		Spinner delay = AppDriver.first(editor, Spinner.class);
		delay.setSelection(6);

		// a new SMS action
		AppDriver.click(editor, editor.getString(R.string.tg_new_action));
		Activity action = AppDriver.next();
		action.findViewById(R.id.first).performClick();
		AppDriver.edits(action).get(0).setText("+4930111222");
		clickStore(action);
		AppDriver.returnResult(action, editor);

		newMailMessage(editor, "Please check the new gate.");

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
	public void aDelayTheSpinnerRoundsIsKeptWhenOnlyAnActionChanges() {
		Activity rules = openRuleList();
		AppDriver.click(rules, "Gate change");
		Activity editor = AppDriver.next();
		newMailMessage(editor, "Please check the new gate.");

		editor.onBackPressed();
		AppDriver.waitUntil(editor::isFinishing);
		synchronized (backend.state()) {
			assertEquals("Please check the new gate.", rule("Gate change").actions.get(0).text);
			assertEquals(-1, rule("Gate change").minutes);
		}
	}

	@Test
	public void actionsAreCheckedAndDeletedAfterConfirmation() {
		Activity rules = openRuleList();
		AppDriver.click(rules, "Train delay");
		Activity editor = AppDriver.next();

		// an SMS target must be a phone number, a mail target an address
		AppDriver.click(editor, editor.getString(R.string.tg_new_action));
		Activity action = AppDriver.next();
		action.findViewById(R.id.first).performClick();
		AppDriver.edits(action).get(0).setText("office@example.com");
		clickStore(action);
		assertEquals(action.getString(R.string.check_input), AppDriver.text(AppDriver.latestDialog(), R.id.text));
		action.findViewById(R.id.last).performClick();
		AppDriver.edits(action).get(0).setText("+4930111222");
		clickStore(action);
		assertEquals(action.getString(R.string.check_input), AppDriver.text(AppDriver.latestDialog(), R.id.text));
		AppDriver.latestDialog().dismiss();
		action.onBackPressed();
		((AlertDialog) AppDriver.latestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		AppDriver.returnResult(action, editor);

		AppDriver.click(editor, "anna.traveller@example.com");
		action = AppDriver.next();
		AppDriver.click(action, action.getString(R.string.tg_delete_action));
		((AlertDialog) AppDriver.latestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppDriver.returnResult(action, editor);
		assertNotNull(AppDriver.find(editor, editor.getString(R.string.tg_new_action)));
		assertNull(AppDriver.find(editor, "anna.traveller@example.com"));

		editor.onBackPressed();
		AppDriver.waitUntil(editor::isFinishing);
		synchronized (backend.state()) {
			assertTrue(rule("Train delay").actions.isEmpty());
		}
	}

	@Test
	public void observationIsSwitchedPerTripAndPerFlight() {
		Activity tabs = AppDriver.loginAndSync("anna.traveller@example.com", "Secret123!");
		AppDriver.waitUntil(() -> AppDriver.find(tabs, "Berlin") != null);
		AppDriver.click(tabs, "Berlin");
		Activity trip = AppDriver.next();

		// the whole Berlin trip is no longer observed
		AppDriver.actionButton(trip, R.drawable.einstellungen).performClick();
		Activity tripSettings = AppDriver.next();
		assertEquals(TGTripSettings.class, tripSettings.getClass());
		CheckBox observed = AppDriver.first(tripSettings, CheckBox.class);
		assertTrue(observed.isChecked());
		observed.performClick();
		clickStore(tripSettings);
		AppDriver.waitUntil(tripSettings::isFinishing);
		synchronized (backend.state()) {
			assertEquals(List.of(3, 3, 3), linkStates(1002, 5015));
		}

		// the flight LH 175 is observed again
		AppDriver.click(trip, "LH 175");
		Activity flight = AppDriver.next();
		AppDriver.actionButton(flight, R.drawable.einstellungen).performClick();
		Activity flightSettings = AppDriver.next();
		assertEquals(TGTripItemSettings.class, flightSettings.getClass());
		observed = AppDriver.first(flightSettings, CheckBox.class);
		assertFalse(observed.isChecked());
		View help = AppDriver.actionButton(flightSettings, R.drawable.hilfe);
		View store = AppDriver.actionButton(flightSettings, R.drawable.speichern);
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

	private State.Rule rule(String name) {
		for (State.Rule r : backend.state().user("anna.traveller@example.com").tgRules) {
			if (name.equals(r.name)) {
				return r;
			}
		}
		throw new AssertionError("no rule " + name);
	}

	/** Logs Anna in, waits for the first sync (with the travel guard) and opens the rule list. */
	private static Activity openRuleList() {
		Activity tabs = AppDriver.loginAndSync("anna.traveller@example.com", "Secret123!");
		Activity settings = AppDriver.settings(tabs);
		AppDriver.click(settings, settings.getString(R.string.trip_settings));
		Activity rules = AppDriver.next();
		assertEquals(TGRuleList.class, rules.getClass());
		return rules;
	}

	/** Gives the rule's existing mail action a new message, stores it and returns to the rule editor. */
	private static void newMailMessage(Activity editor, String message) {
		AppDriver.click(editor, "anna.traveller@example.com");
		Activity action = AppDriver.next();
		AppDriver.edits(action).get(1).setText(message);
		clickStore(action);
		AppDriver.returnResult(action, editor);
	}

	/** Clicks the store button of the action bar once it shows, and waits for the screen to close. */
	private static void clickStore(Activity activity) {
		View store = AppDriver.actionButton(activity, R.drawable.speichern);
		assertEquals(View.VISIBLE, store.getVisibility());
		store.performClick();
		AppDriver.idle();
	}
}
