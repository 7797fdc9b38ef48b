package com.brilavik.client.service.currencyconverter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.brilavik.client.AppDriver;
import com.brilavik.client.R;

import backend.BackendServer;
import backend.State;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Services tab, job currency converter: the rates synced from the stand-in, two currencies and an
 * amount give the converted value; an amount that is no number leaves the last result.
 */
@RunWith(RobolectricTestRunner.class)
public class CurrencyConverterTest {

	private BackendServer backend;

	@Before
	public void setUp() {
		backend = AppDriver.backend();
	}

	@Test
	public void convertsWithTheSyncedRates() {
		Activity tabs = AppDriver.loginAs("anna.traveller@example.com", "Secret123!");
		AppDriver.click(AppDriver.services(tabs), tabs.getString(R.string.currencyconverter));
		Activity converter = AppDriver.next();
		EditText amount = AppDriver.first(converter.findViewById(R.id.details_table), EditText.class);
		TextView result = resultField(converter);

		// the app starts with euro to dollar
		amount.setText("100");
		assertEquals(String.valueOf(100f * (rate("USD") / rate("EUR"))), result.getText().toString());

		// choosing pound sterling as target
		AppDriver.click(converter, converter.getString(R.string.lbl_to) + ":");
		Activity list = AppDriver.next();
		AppDriver.click(list, "GBP");
		AppDriver.returnResult(list, converter);
		assertNotNull(AppDriver.find(converter, "GBP United Kingdom"));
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
}
