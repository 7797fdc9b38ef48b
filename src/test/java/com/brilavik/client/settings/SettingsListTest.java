package com.brilavik.client.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.TextView;

import com.brilavik.client.AppDriver;
import com.brilavik.client.HomeScreen;
import com.brilavik.client.R;
import com.brilavik.client.db.DatabaseController;
import com.brilavik.client.lawtext.ImprintActivity;
import com.brilavik.client.lawtext.ManualFAQActivity;
import com.brilavik.client.lawtext.PrivacyPolicyActivity;
import com.brilavik.client.lawtext.TermsActivity;
import com.brilavik.client.settings.calendar.CalendarSettingsActivity;
import com.brilavik.client.settings.crisis.CrisisSettings;
import com.brilavik.client.settings.myaccount.MyAccountView;
import com.brilavik.client.settings.tg.TGRuleList;
import com.brilavik.client.settings.wallet.WalletList;

import backend.BackendServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

/**
 * Job 44, settings: the gear of the tab screen opens the settings list, every row opens its screen,
 * and "sync at start" is kept and decides whether the home tab synchronizes when the app starts.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsListTest {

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
	public void everyRowOpensItsScreen() {
		Activity settings = openSettings();

		Object[][] rows = {
				{R.string.profile, MyAccountView.class},
				{R.string.trip_settings, TGRuleList.class},
				{R.string.calendarSettings, CalendarSettingsActivity.class},
				{R.string.lbl_crisis_managment, CrisisSettings.class},
				{R.string.wallet, WalletList.class},
				{R.string.manual_faq, ManualFAQActivity.class},
				{R.string.short_terms, TermsActivity.class},
				{R.string.privacypolicy, PrivacyPolicyActivity.class},
				{R.string.imprint, ImprintActivity.class},
				{R.string.privacypolicy_long, PrivacyPolicyActivity.class}};
		for (Object[] row : rows) {
			click(settings, settings.getString((Integer) row[0]));
			Intent started = AppDriver.nextIntent();
			assertNotNull(settings.getString((Integer) row[0]), started);
			assertEquals(((Class<?>) row[1]).getName(), started.getComponent().getClassName());
		}

		click(settings, settings.getString(R.string.about));
		Dialog about = AppDriver.latestDialog();
		assertTrue(AppDriver.text(about, R.id.text).contains("3.3.0 : 6011"));
	}

	@Test
	public void syncAtStartIsKeptAndHonouredByTheHomeTab() {
		Activity settings = openSettings();
		CheckBox syncAtStart = checkBox(settings);
		assertTrue(syncAtStart.isChecked());
		syncAtStart.performClick();
		int syncs = syncCount();

		// a new start of the app: the home tab does not synchronize
		AppDriver.launch();
		Activity tabs = AppDriver.next();
		assertFalse(home(tabs).mPullToRefreshLayout.isRefreshing());
		Activity again = openSettingsFrom(tabs);
		assertFalse(checkBox(again).isChecked());

		// switched on again, the next start synchronizes (syncs run one after another, so a sync
		// of the start before would be counted first)
		checkBox(again).performClick();
		AppDriver.launch();
		Activity tabs2 = AppDriver.next();
		AppDriver.waitUntil(() -> syncCount() > syncs && !home(tabs2).mPullToRefreshLayout.isRefreshing());
		assertEquals(syncs + 1, syncCount());
	}

	/* ---------------- helpers ---------------- */

	/** Logs Anna in, waits for the home tab's first sync and opens the settings with the gear. */
	private Activity openSettings() {
		Activity tabs = AppDriver.loginAs("anna.traveller@example.com", "Secret123!");
		AppDriver.waitUntil(() -> syncCount() > 0 && !home(tabs).mPullToRefreshLayout.isRefreshing());
		return openSettingsFrom(tabs);
	}

	private Activity openSettingsFrom(Activity tabs) {
		actionButton(tabs, R.drawable.einstellungen).performClick();
		Activity settings = AppDriver.next();
		assertEquals(SettingsList.class, settings.getClass());
		return settings;
	}

	private int syncCount() {
		synchronized (backend.state()) {
			return (int) backend.state().requestLog.stream().filter("A 110"::equals).count();
		}
	}

	private static HomeScreen home(Activity tabs) {
		for (Fragment f : ((AppCompatActivity) tabs).getSupportFragmentManager().getFragments()) {
			if (f instanceof HomeScreen) {
				return (HomeScreen) f;
			}
		}
		throw new AssertionError("no home tab");
	}

	private static CheckBox checkBox(Activity activity) {
		View v = find(activity.getWindow().getDecorView(), x -> x instanceof CheckBox);
		assertNotNull("no checkbox", v);
		return (CheckBox) v;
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
		View v = find(activity.getWindow().getDecorView(),
				x -> x instanceof TextView && text.equals(String.valueOf(((TextView) x).getText())));
		assertNotNull("no view shows " + text, v);
		while (!v.hasOnClickListeners()) {
			v = (View) v.getParent();
		}
		v.performClick();
	}

	private static View find(View root, java.util.function.Predicate<View> test) {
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
