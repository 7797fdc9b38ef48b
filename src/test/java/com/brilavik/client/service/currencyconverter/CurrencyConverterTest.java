package com.brilavik.client.service.currencyconverter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.brilavik.client.AppDriver;
import com.brilavik.client.R;
import com.brilavik.client.db.DatabaseController;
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
 * Services tab, job currency converter: the rates synced from the stand-in, two currencies and an
 * amount give the converted value; an amount that is no number leaves the last result.
 */
@RunWith(RobolectricTestRunner.class)
public class CurrencyConverterTest {

	private BackendServer backend;

	@Before
	public void setUp() throws Exception {
		backend = AppDriver.backend();
		Field dh = DatabaseController.class.getDeclaredField("dh");
		dh.setAccessible(true);
		dh.set(null, null);
	}

	@Test
	public void convertsWithTheSyncedRates() {
		Activity tabs = AppDriver.loginAs("anna.traveller@example.com", "Secret123!");
		click(find(services(tabs), tabs.getString(R.string.currencyconverter)));
		Activity converter = AppDriver.next();
		EditText amount = (EditText) first(converter.findViewById(R.id.details_table), EditText.class);
		TextView result = resultField(converter);

		// the app starts with euro to dollar
		amount.setText("100");
		assertEquals(String.valueOf(100f * (rate("USD") / rate("EUR"))), result.getText().toString());

		// choosing pound sterling as target
		click(find(converter, converter.getString(R.string.lbl_to) + ":"));
		Intent listIntent = AppDriver.nextIntent();
		Activity list = AppDriver.start(listIntent);
		click(find(list, "GBP"));
		shadowOf(converter).receiveResult(listIntent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
		assertNotNull(find(converter, "GBP United Kingdom"));
		String pounds = String.valueOf(100f * (rate("GBP") / rate("EUR")));
		assertEquals(pounds, result.getText().toString());

		// an empty amount or a lone point converts nothing and leaves the last result
		amount.setText("");
		assertEquals(pounds, result.getText().toString());
		amount.setText(".");
		assertEquals(pounds, result.getText().toString());
	}

	private float rate(String code) {
		synchronized (backend.state()) {
			for (State.Currency c : backend.state().seed.currencies) {
				if (c.code.equals(code)) {
					return (float) c.rate;
				}
			}
		}
		throw new AssertionError("no currency " + code);
	}

	/** The converter's result: the last text of its table. */
	private static TextView resultField(Activity converter) {
		ViewGroup table = converter.findViewById(R.id.details_table);
		for (int i = table.getChildCount() - 1; i >= 0; i--) {
			if (table.getChildAt(i) instanceof TextView && !(table.getChildAt(i) instanceof EditText)) {
				return (TextView) table.getChildAt(i);
			}
		}
		throw new AssertionError("no result field");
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

	/** The first view of the class below the view, or null. */
	private static View first(View view, Class<?> cls) {
		if (cls.isInstance(view)) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = first(((ViewGroup) view).getChildAt(i), cls);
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
