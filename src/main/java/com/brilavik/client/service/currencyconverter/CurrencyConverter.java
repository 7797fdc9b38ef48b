/*
 * Converts a typed amount from one currency to another using each currency's stored ratio.
 * createView restores the last chosen pair from the database and lays out the amount field, the
 * two currency rows and a result label. Tapping a row opens CurrencyList for a result, and
 * onActivityResult saves the pick as the new previous currency, relabels that row and converts
 * again. Every edit of the amount also triggers a conversion.
 */
package com.brilavik.client.service.currencyconverter;

import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brilavik.client.CustomLayoutFactory;
import com.brilavik.client.DialogFactory;
import com.brilavik.client.R;
import com.brilavik.client.TableView;
import com.brilavik.client.db.CurrencyDBController;
import com.brilavik.model.client.xml.currency.Currency;

import ly.count.android.api.Countly;

public class CurrencyConverter extends TableView {

	private Currency fromCurrency, toCurrency;
	private EditText valueField;
	private TextView resultField;
	/**
	 * Set when a currency row is tapped and read when the list returns, telling onActivityResult
	 * which side to replace.
	 */
	private boolean fromClicked;
	private LinearLayout fromCurrLayout, toCurrLayout;

	@Override
	protected String getViewTitle() {
		return getString(R.string.currencyconverter);
	}

	/**
	 * Labels the row "From:" or "To:" and keeps it in fromCurrLayout or toCurrLayout, so
	 * onActivityResult can later change its text without rebuilding the row.
	 */
	private View createCurrencyCell(final Currency currency, final boolean isFrom) {
		LinearLayout tr = (LinearLayout) inflater.inflate(R.layout.currencyfromtocell, null);
		TextView title = (TextView) tr.findViewById(R.id.title);
		TextView text = (TextView) tr.findViewById(R.id.text);

		String txt;
		if (isFrom)
			txt = getString(R.string.lbl_from) + ":";
		else
			txt = getString(R.string.lbl_to) + ":";

		title.setText(txt);
		text.setText(currency.getLabel());

		LinearLayout row = (LinearLayout) setBgColor(tr, -1);
		row.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				fromClicked = isFrom;
				// Request code 1 is the value onActivityResult checks before accepting a result.
				startActivityForResult(new Intent(CurrencyConverter.this, CurrencyList.class), 1);
			}
		});

		if (isFrom)
			fromCurrLayout = row;
		else
			toCurrLayout = row;

		row = (LinearLayout) setBgColor(row, 1);
		CustomLayoutFactory.setTypefaces(row, getContext());

		return row;
	}

	protected void createView() {
		fromCurrency = CurrencyDBController.getPreviousFrom(this);
		toCurrency = CurrencyDBController.getPreviousTo(this);

		// If either previous currency is missing, only the alert is shown. valueField and
		// resultField are then never created.
		if (fromCurrency == null || toCurrency == null)
			DialogFactory.getAlert(R.string.warning, R.string.msg_no_content, true, this).show();
		else {
			valueField = new EditText(this);
			// Only digits and the dot can be typed, so the amount can't be negative.
			valueField.setKeyListener(DigitsKeyListener.getInstance("0123456789."));
			valueField.addTextChangedListener(textWatcher);
			table.addView(valueField);
			table.addView(createCurrencyCell(fromCurrency, true));
			table.addView(createCurrencyCell(toCurrency, false));

			resultField = new TextView(this);
			resultField.setTextSize(20);
			resultField.setGravity(Gravity.RIGHT);
			table.addView(resultField);

			resultField.setTextColor(getResources().getColor(R.color.titleColor));

			Countly.sharedInstance().recordEvent("CURRENCY_CALCULATION", 1);
		}
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 1 && resultCode == RESULT_OK) {
			// The extra holds a currency code under CurrencyList.RETURN_STRING, which is looked up
			// again here.
			String myValue = data.getStringExtra("currency");
			Currency currency = CurrencyDBController.get(myValue, this);
			TextView text;
			if (fromClicked) {
				fromCurrency = currency;
				CurrencyDBController.setPreviousFrom(myValue, this);
				text = (TextView) fromCurrLayout.findViewById(R.id.text);
				text.setText(currency.getLabel());
			} else {
				toCurrency = currency;
				CurrencyDBController.setPreviousTo(myValue, this);
				text = (TextView) toCurrLayout.findViewById(R.id.text);
				text.setText(currency.getLabel());
			}
			// Converting right away updates the result for the new currency without retyping the
			// amount.
			convert(valueField.getText().toString());
		}
	}

	// Invalid or incomplete input is ignored and leaves the last result shown
	private void convert(String valueString) {
		try {
			float value = Float.parseFloat(valueString);
			float fromRatio = fromCurrency.getRatio();
			float toRatio = toCurrency.getRatio();
			// The amount is scaled by toRatio over fromRatio. For example, 10 with a fromRatio of
			// 2 and a toRatio of 5 gives 10 × 2.5 = 25.0.
			float result = value * (toRatio / fromRatio);
			resultField.setText(String.valueOf(result));
			resultField.setText(String.valueOf(result));
		} catch (Exception e) {
		}
	}

	/**
	 * Runs after each edit of the amount field, so the result follows the typed text.
	 */
	TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			convert(s.toString());
		}
	};

}
