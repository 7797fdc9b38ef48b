package com.brilavik.client.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;

import com.brilavik.client.AppDriver;
import com.brilavik.client.R;

import backend.BackendServer;
import backend.State;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Services tab, jobs taxi (the disclaimer, then the taxi app or its store page) and feedback (with
 * a mail address in feedback_url, as this build has, the rating goes to the stand-in as a feedback
 * mail; an empty comment sends nothing, a refused mail brings the app's warning).
 */
@RunWith(RobolectricTestRunner.class)
public class ServiceListTest {

	private BackendServer backend;

	@Before
	public void setUp() {
		backend = AppDriver.backend();
	}

	@Test
	public void taxiOpensTheTaxiAppOrItsStorePageAfterTheDisclaimer() {
		Activity tabs = AppDriver.loginAs("anna.traveller@example.com", "Secret123!");
		View taxi = AppDriver.find(AppDriver.services(tabs), tabs.getString(R.string.mytaxi));

		// without the taxi app: its store page
		AppDriver.click(taxi);
		Dialog disclaimer = AppDriver.latestDialog();
		assertEquals(tabs.getString(R.string.url_disclaimer_app, tabs.getString(R.string.mytaxi)), AppDriver.text(disclaimer, R.id.text));
		disclaimer.findViewById(R.id.positiveButton).performClick();
		assertEquals("market://details?id=taxi.android.client", AppDriver.nextIntent().getDataString());

		// aborted: nothing opens
		AppDriver.click(taxi);
		AppDriver.latestDialog().findViewById(R.id.negativeButton).performClick();
		assertNull(AppDriver.nextIntent());

		// with the taxi app: its order screen
		Intent order = new Intent(Intent.ACTION_VIEW, Uri.parse("de.intelligentapps.mytaxi://de.mytaxi.passenger/order"));
		ResolveInfo app = new ResolveInfo();
		app.activityInfo = new ActivityInfo();
		app.activityInfo.packageName = "taxi.android.client";
		app.activityInfo.name = "OrderActivity";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(order, app);
		AppDriver.click(taxi);
		AppDriver.latestDialog().findViewById(R.id.positiveButton).performClick();
		assertEquals(order.getDataString(), AppDriver.nextIntent().getDataString());
	}

	@Test
	public void feedbackIsMailedThroughTheServer() {
		Activity tabs = AppDriver.loginAs("anna.traveller@example.com", "Secret123!");
		AppDriver.click(AppDriver.services(tabs), tabs.getString(R.string.feedback));
		DialogFragment rating = (DialogFragment) ((FragmentActivity) tabs).getSupportFragmentManager().findFragmentByTag("feedbackframe");
		View form = rating.getView();

		// without a comment nothing is sent
		((RatingBar) form.findViewById(R.id.rating)).setRating(4);
		form.findViewById(R.id.okbutton).performClick();
		AppDriver.idle();
		assertEquals(0, mails("feedback"));
		assertTrue(rating.getDialog().isShowing());

		// refused by the server (the account was switched off): the app warns, the dialog stays
		((EditText) form.findViewById(R.id.edittext)).setText("Handy on the road");
		active(false);
		form.findViewById(R.id.okbutton).performClick();
		AppDriver.waitUntil(() -> AppDriver.latestDialog() != rating.getDialog() && !(AppDriver.loading(tabs)));
		assertEquals(tabs.getString(R.string.msg_mail_notsucc), AppDriver.text(AppDriver.latestDialog(), R.id.text));
		assertEquals(0, mails("feedback"));
		assertTrue(rating.getDialog().isShowing());

		active(true);
		form.findViewById(R.id.okbutton).performClick();
		AppDriver.waitUntil(() -> rating.getDialog() == null || !rating.getDialog().isShowing());
		synchronized (backend.state()) {
			State.Mail sent = backend.state().mails.get(backend.state().mails.size() - 1);
			assertEquals("feedback", sent.kind);
			assertEquals(tabs.getString(R.string.feedback_url), sent.to);
			assertEquals(tabs.getString(R.string.feedback), sent.subject);
			// the line breaks travel in an XML attribute, which turns them into spaces
			assertTrue(sent.text.replaceAll("\\s+", " ").startsWith("4/5 Handy on the road App Version: "));
		}
	}

	private void active(boolean active) {
		synchronized (backend.state()) {
			backend.state().user("anna.traveller@example.com").active = active;
		}
	}

	private int mails(String kind) {
		synchronized (backend.state()) {
			int n = 0;
			for (State.Mail m : backend.state().mails) {
				if (m.kind.equals(kind)) {
					n++;
				}
			}
			return n;
		}
	}
}
