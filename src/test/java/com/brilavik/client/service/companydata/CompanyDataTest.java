package com.brilavik.client.service.companydata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.brilavik.client.AppDriver;
import com.brilavik.client.R;
import com.brilavik.client.db.DatabaseController;
import com.brilavik.client.dialogs.ProgressDialogFragment;
import com.brilavik.client.service.ServiceList;

import backend.BackendServer;
import backend.State;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshLayout;

/**
 * Services tab, job travel office: the offices synced from the stand-in; one office's page mails it
 * through the stand-in, dials its phone, and opens its map and, after the disclaimer, its website;
 * a single office opens without the list.
 */
@RunWith(RobolectricTestRunner.class)
public class CompanyDataTest {

	private BackendServer backend;

	@Before
	public void setUp() throws Exception {
		backend = AppDriver.backend();
		Field dh = DatabaseController.class.getDeclaredField("dh");
		dh.setAccessible(true);
		dh.set(null, null);
	}

	@Test
	public void anOfficeIsMailedCalledAndShown() {
		Activity tabs = AppDriver.loginAs("anna.traveller@example.com", "Secret123!");
		click(find(services(tabs), tabs.getString(R.string.em_companies)));
		Activity list = AppDriver.next();
		assertNotNull(find(list, "Brilavik Travel Frankfurt"));
		click(find(list, "Brilavik Travel Berlin"));
		Activity office = AppDriver.next();

		click(find(office, "+49 30 4711 0"));
		Intent dial = AppDriver.nextIntent();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:+49 30 4711 0", dial.getDataString());

		click(find(office, "Friedrichstrasse 120 Berlin"));
		assertEquals("http://maps.google.com/maps?q=52.5237,13.3880", AppDriver.nextIntent().getDataString());

		click(find(office, "http://travel.brilavik.example/berlin"));
		AppDriver.latestDialog().findViewById(R.id.positiveButton).performClick();
		Intent web = AppDriver.nextIntent();
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals("http://travel.brilavik.example/berlin", web.getDataString());

		click(find(office, "berlin@travel.brilavik.example"));
		Activity mail = AppDriver.next();
		edit(mail, R.string.lbl_subject).setText("Hotel for March");
		edit(mail, R.string.remark).setText("Please book three nights.");
		click(actionButton(mail, R.drawable.senden));
		AppDriver.waitUntil(() -> !loading(mail));
		assertEquals(mail.getString(R.string.msg_mail_succ), AppDriver.text(AppDriver.latestDialog(), R.id.text));
		synchronized (backend.state()) {
			State.Mail sent = backend.state().mails.get(backend.state().mails.size() - 1);
			assertEquals("mail", sent.kind);
			assertEquals("berlin@travel.brilavik.example", sent.to);
			assertEquals("Hotel for March", sent.subject);
			assertEquals("Please book three nights.", sent.text);
		}
	}

	@Test
	public void aSingleOfficeOpensAtOnce() {
		synchronized (backend.state()) {
			backend.state().seed.travelOffices.remove(1);
		}
		Activity tabs = AppDriver.loginAs("anna.traveller@example.com", "Secret123!");
		click(find(services(tabs), tabs.getString(R.string.em_companies)));
		Activity list = AppDriver.next();
		assertTrue(list.isFinishing());
		assertEquals(CompanyDataView.class, AppDriver.next().getClass());
	}

	/** The text field of the form row with the title. */
	private static EditText edit(Activity form, int title) {
		return ((View) find(form, form.getString(title)).getParent()).findViewById(R.id.editText);
	}

	/** Whether the screen shows its loading dialog. */
	private static boolean loading(Activity activity) {
		for (Fragment f : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
			if (f instanceof ProgressDialogFragment) {
				return true;
			}
		}
		return false;
	}

	/** The action-bar button showing the drawable. */
	private static View actionButton(Activity activity, int drawable) {
		return buttonWith(activity.getWindow().getDecorView().findViewById(R.id.action_bar), drawable);
	}

	private static View buttonWith(View view, int drawable) {
		if (view instanceof ImageButton && view.getVisibility() == View.VISIBLE
				&& shadowOf(((ImageButton) view).getDrawable()).getCreatedFromResId() == drawable) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = buttonWith(((ViewGroup) view).getChildAt(i), drawable);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The services tab of the tab screen, once the sync after login has filled it. */
	private static View services(Activity tabs) {
		AppDriver.waitUntil(() -> !refreshing(tabs.getWindow().getDecorView()));
		((TabLayout) tabs.findViewById(R.id.sliding_tabs)).getTabAt(3).select();
		for (Fragment f : ((FragmentActivity) tabs).getSupportFragmentManager().getFragments()) {
			if (f instanceof ServiceList) {
				return f.getView();
			}
		}
		throw new AssertionError("no services tab");
	}

	/** Whether a pull-to-refresh layout below the view shows its progress. */
	private static boolean refreshing(View view) {
		if (view instanceof PullToRefreshLayout && ((PullToRefreshLayout) view).isRefreshing()) {
			return true;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				if (refreshing(((ViewGroup) view).getChildAt(i))) {
					return true;
				}
			}
		}
		return false;
	}

	/** The shown TextView with this text in the activity's window, or null. */
	private static View find(Activity activity, String text) {
		return find(activity.getWindow().getDecorView(), text);
	}

	/** The shown TextView with this text below the view, or null. */
	private static View find(View view, String text) {
		if (view.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (view instanceof TextView && text.equals(String.valueOf(((TextView) view).getText()))) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Clicks the view, or the row around it that takes the click. */
	private static void click(View view) {
		View v = view;
		while (!v.hasOnClickListeners()) {
			v = (View) v.getParent();
		}
		v.performClick();
		AppDriver.idle();
	}
}
