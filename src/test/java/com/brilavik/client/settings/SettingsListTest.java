package com.brilavik.client.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;

import com.brilavik.client.AppDriver;
import com.brilavik.client.HomeScreen;
import com.brilavik.client.R;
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

/**
 * Settings: the gear of the tab screen opens the settings list, every row opens its screen,
 * and "sync at start" is kept and decides whether the home tab synchronizes when the app starts.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsListTest {

	private BackendServer backend;

	@Before
	public void setUp() {
		backend = AppDriver.backend();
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
			AppDriver.click(settings, settings.getString((Integer) row[0]));
			Intent started = AppDriver.nextIntent();
			assertNotNull(settings.getString((Integer) row[0]), started);
			assertEquals(((Class<?>) row[1]).getName(), started.getComponent().getClassName());
		}

		AppDriver.click(settings, settings.getString(R.string.about));
		Dialog about = AppDriver.latestDialog();
		assertTrue(AppDriver.text(about, R.id.text).contains("3.3.0 : 6011"));
	}

	@Test
	public void theFullPrivacyPolicyRowShowsTheTextViewOnly() {
		Activity settings = openSettings();
		AppDriver.click(settings, settings.getString(R.string.privacypolicy_long));
		Activity privacy = AppDriver.start(AppDriver.nextIntent());
		assertTrue(shadowOf((WebView) privacy.findViewById(R.id.webview_terms)).getLastLoadDataWithBaseURL().data
				.contains("<h2>Privacy policy (full text)</h2>"));
		assertEquals(View.GONE, privacy.findViewById(R.id.btn_accept).getVisibility());
		assertEquals(View.GONE, privacy.findViewById(R.id.btn_decline).getVisibility());
	}

	@Test
	public void syncAtStartIsKeptAndHonouredByTheHomeTab() {
		Activity settings = openSettings();
		CheckBox syncAtStart = AppDriver.first(settings, CheckBox.class);
		assertTrue(syncAtStart.isChecked());
		syncAtStart.performClick();
		int syncs = syncCount();

		// a new start of the app: the home tab does not synchronize
		AppDriver.launch();
		Activity tabs = AppDriver.next();
		assertFalse(AppDriver.tab(tabs, HomeScreen.class).mPullToRefreshLayout.isRefreshing());
		Activity again = openSettingsFrom(tabs);
		assertFalse(AppDriver.first(again, CheckBox.class).isChecked());

		// switched on again, the next start synchronizes (syncs run one after another, so a sync
		// of the start before would be counted first)
		AppDriver.first(again, CheckBox.class).performClick();
		AppDriver.launch();
		Activity tabs2 = AppDriver.next();
		AppDriver.waitUntil(() -> syncCount() > syncs && !AppDriver.tab(tabs2, HomeScreen.class).mPullToRefreshLayout.isRefreshing());
		assertEquals(syncs + 1, syncCount());
	}

	/* ---------------- helpers ---------------- */

	/** Logs Anna in, waits for the home tab's first sync and opens the settings with the gear. */
	private static Activity openSettings() {
		return openSettingsFrom(AppDriver.loginAndSync("anna.traveller@example.com", "Secret123!"));
	}

	private static Activity openSettingsFrom(Activity tabs) {
		Activity settings = AppDriver.settings(tabs);
		assertEquals(SettingsList.class, settings.getClass());
		return settings;
	}

	private int syncCount() {
		synchronized (backend.state()) {
			return (int) backend.state().requestLog.stream().filter("A 110"::equals).count();
		}
	}
}
