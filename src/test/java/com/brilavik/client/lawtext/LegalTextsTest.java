package com.brilavik.client.lawtext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;

import com.brilavik.client.AppDriver;
import com.brilavik.client.HomeScreen;
import com.brilavik.client.R;
import com.brilavik.client.controller.HelpController;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Legal texts and help: the info dialog of the tab screen lists the legal texts,
 * each opens with its raw HTML and without the accept buttons; the manual and FAQ pages come from
 * the backend under myAccountURL; the help button shows the text of the tab in view.
 */
@RunWith(RobolectricTestRunner.class)
public class LegalTextsTest {

	@Before
	public void setUp() {
		AppDriver.backend();
	}

	@Test
	public void theInfoDialogOpensEachLegalTextFromItsRawFile() {
		Activity tabs = AppDriver.loginAndSync("anna.traveller@example.com", "Secret123!");
		String[][] expected = {
				{tabs.getString(R.string.imprint), ImprintActivity.class.getName(), "<h2>Imprint</h2>"},
				{tabs.getString(R.string.privacypolicy_long), PrivacyPolicyActivity.class.getName(), "<h2>Privacy policy (full text)</h2>"},
				{tabs.getString(R.string.short_terms), TermsActivity.class.getName(), "<h2>Terms of use</h2>"},
				{tabs.getString(R.string.short_privacy_policy), PrivacyPolicyActivity.class.getName(), "<h2>Privacy policy</h2>"}};
		for (int i = 0; i < expected.length; i++) {
			AppDriver.actionButton(tabs, R.drawable.info).performClick();
			AlertDialog info = (AlertDialog) AppDriver.latestDialog();
			assertEquals(expected.length, info.getListView().getCount());
			assertEquals(expected[i][0], String.valueOf(info.getListView().getItemAtPosition(i)));
			shadowOf(info).clickOnItem(i);

			Intent intent = AppDriver.nextIntent();
			assertEquals(expected[i][1], intent.getComponent().getClassName());
			Activity text = AppDriver.start(intent);
			WebView web = text.findViewById(R.id.webview_terms);
			assertTrue(expected[i][0], shadowOf(web).getLastLoadDataWithBaseURL().data.contains(expected[i][2]));
			assertEquals(View.GONE, text.findViewById(R.id.btn_accept).getVisibility());
			assertEquals(View.GONE, text.findViewById(R.id.btn_decline).getVisibility());
		}
	}

	@Test
	public void manualAndFaqArePagesOfTheBackend() throws Exception {
		Activity tabs = AppDriver.loginAndSync("anna.traveller@example.com", "Secret123!");
		Activity settings = AppDriver.settings(tabs);
		AppDriver.click(settings, settings.getString(R.string.manual_faq));
		Activity manual = AppDriver.next();
		assertEquals(ManualFAQActivity.class, manual.getClass());

		ViewPager pager = manual.findViewById(R.id.pager2);
		manual.findViewById(R.id.last).performClick();
		AppDriver.idle();
		assertEquals(1, pager.getCurrentItem());
		List<String> urls = new ArrayList<>();
		for (int i = 0; i < pager.getChildCount(); i++) {
			urls.add(shadowOf((WebView) pager.getChildAt(i)).getLastLoadedUrl());
		}
		String base = manual.getString(R.string.myAccountURL);
		assertTrue(urls.toString(), urls.containsAll(List.of(base + "/manual.html", base + "/faq.html")));
		assertTrue(fetch(base + "/manual.html").contains("<h1>Manual</h1>"));
		assertTrue(fetch(base + "/faq.html").contains("<h1>FAQ</h1>"));
	}

	@Test
	public void theHelpButtonShowsTheHelpOfTheTabInView() {
		Activity tabs = AppDriver.loginAndSync("anna.traveller@example.com", "Secret123!");
		HelpController help = HelpController.getInstance(tabs);

		AppDriver.actionButton(tabs, R.drawable.hilfe).performClick();
		assertEquals(help.getHelpText("HomeScreen"), AppDriver.text(AppDriver.latestDialog(), R.id.text));
		AppDriver.latestDialog().dismiss();

		((TabLayout) tabs.findViewById(R.id.sliding_tabs)).getTabAt(2).select();
		AppDriver.idle();
		AppDriver.actionButton(tabs, R.drawable.hilfe).performClick();
		String notificationHelp = AppDriver.text(AppDriver.latestDialog(), R.id.text);
		assertEquals(help.getHelpText("NotificationCenterList"), notificationHelp);
		assertTrue(notificationHelp.startsWith("Messages from your travel office"));
	}

	/* ---------------- helpers ---------------- */

	/** The page the backend serves at the URL. */
	private static String fetch(String url) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		assertEquals(200, c.getResponseCode());
		try (InputStream in = c.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}
}
