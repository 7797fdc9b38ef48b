/*
 * Lets the user pick a currency for CurrencyConverter from a searchable list. onCreate loads all
 * currencies and copies them into displayed, and createView builds the search field and the inner
 * list. Each text change filters the currencies into a new displayed list and rebuilds the rows.
 * Tapping a row returns that currency's code with RESULT_OK and closes the screen.
 */
package com.brilavik.client.service.currencyconverter;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brilavik.client.CustomLayoutFactory;
import com.brilavik.client.R;
import com.brilavik.client.db.CurrencyDBController;
import com.brilavik.client.itinerary.DetailsView;
import com.brilavik.model.client.xml.currency.Currency;

import java.util.ArrayList;
import java.util.List;

public class CurrencyList extends DetailsView
{
	/**
	 * CurrencyConverter reads the result under this same key, "currency".
	 */
	public static final String RETURN_STRING = "currency";

	private List<Currency> currencies;
	private EditText searchField;
	private ArrayList<Currency> displayed;
	private LinearLayout subTable;

	protected void createView()
	{
		LinearLayout ll = new LinearLayout(this);
		ll.setOrientation(LinearLayout.VERTICAL);
		LinearLayout llSearch = new LinearLayout(this);
		llSearch.setGravity(Gravity.CENTER);
		searchField = new EditText(this);
		searchField.setWidth(300);
		searchField.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				filter(s);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after){}

			@Override
			public void afterTextChanged(Editable s){}
		});
		llSearch.addView(searchField);
		ll.addView(llSearch);
		table.addView(ll);

		subTable = new LinearLayout(this);
		subTable.setOrientation(LinearLayout.VERTICAL);

		buildList();

		table.addView(subTable);

		// Applies the custom typefaces to the table once it holds the search row and the first set
		// of rows.
		CustomLayoutFactory.setTypefaces(table, getApplication());
	}

	private void buildList()
	{
		// Clearing first makes each filter pass replace the rows instead of adding to them.
		subTable.removeAllViews();
		int index = 0;

		for (final Currency curr : displayed)
		{
			LinearLayout tr = (LinearLayout) inflater.inflate(R.layout.currencycell, null);
			tr = (LinearLayout) setBgColor(tr, index++);

			TextView countryLabel = (TextView) tr.findViewById(R.id.country);
			TextView codeLabel = (TextView) tr.findViewById(R.id.currency);

			countryLabel.setText(curr.getCountry());
			codeLabel.setText(curr.getCode());

			tr.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					Intent result = new Intent();
					// Only the code is returned, and the caller looks the currency up again from
					// it.
					result.putExtra(RETURN_STRING, curr.getCode());
					setResult(RESULT_OK, result);
					finish();
				}
			});

			subTable.addView(tr);
		}
	}

	@Override
	protected String getViewTitle() {
		return getString(R.string.currencies);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		currencies = CurrencyDBController.getAll(this);
		// displayed starts as a copy of every currency, so the list is unfiltered until the user
		// types.
		displayed = new ArrayList<>(currencies);
		super.onCreate(savedInstanceState);
	}

	/**
	 * Keeps currencies whose code or country contains the typed text, ignoring case; for example,
	 * "eu" keeps "EUR". Unlike the check-in filter, nothing replaces null values here, so every
	 * currency needs both a code and a country.
	 */
	private void filter(CharSequence s)
	{
		displayed = new ArrayList<>();
		String code, country;
		for (Currency c : currencies)
		{
			code = c.getCode();
			country = c.getCountry();

			if (code.toLowerCase().contains(s.toString().toLowerCase()) || country.toLowerCase().contains(s.toString().toLowerCase()))
				displayed.add(c);
		}
		buildList();
	}

}
