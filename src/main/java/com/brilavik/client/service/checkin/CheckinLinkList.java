/*
 * Shows the stored check-in links as a tappable list under a search field and narrows the list as
 * the user types. createView loads every link from the database, builds the search row and an
 * inner layout, and fills that layout through buildList. Each text change calls filter, which
 * builds a new displayed list and calls buildList again. checkinLinks keeps the full set,
 * displayed holds the subset being shown, and subTable holds the rows, which are replaced on each
 * rebuild.
 */
package com.brilavik.client.service.checkin;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.brilavik.client.CellFactory;
import com.brilavik.client.OpenCheckinLinkListener;
import com.brilavik.client.R;
import com.brilavik.client.TableView;
import com.brilavik.client.db.CheckinDBController;
import com.brilavik.model.client.xml.checkinitem.CheckInItem;

import java.util.ArrayList;
import java.util.List;

import ly.count.android.api.Countly;

public class CheckinLinkList extends TableView {

	private List<CheckInItem> checkinLinks;
	private EditText searchField;
	private ArrayList<CheckInItem> displayed;
	private LinearLayout subTable;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Countly.sharedInstance().recordEvent("CHECK_IN", "LIST", 1);
	}

	protected String getViewTitle()
	{
		return getString(R.string.lbl_checkinlinks);
	}

	protected void createView()
	{
		checkinLinks = CheckinDBController.getAll(this);
		if (checkinLinks != null)
		{
			// displayed starts as a copy of every link. If getAll returns null, displayed stays
			// null, and buildList never reaches its loop because it tests checkinLinks first.
			displayed = new ArrayList<>(checkinLinks);
		}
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
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}

			@Override
			public void afterTextChanged(Editable s)
			{
			}
		});
		llSearch.addView(searchField);
		ll.addView(llSearch);
		table.addView(ll);

		subTable = new LinearLayout(this);
		subTable.setOrientation(LinearLayout.VERTICAL);
		subTable.setBackgroundColor(getResources().getColor(R.color.bgcelllite));

		buildList();

		table.addView(subTable);
	}

	private void buildList()
	{
		// The warning depends on checkinLinks, not on displayed, so a search that matches nothing
		// just leaves subTable empty and shows no alert.
		if (checkinLinks == null || checkinLinks.size() == 0)
			showAlert(getString(R.string.warning), getString(R.string.msg_no_checkins_available), true);
		else
		{
			// Clearing the old rows first makes each rebuild replace the list instead of adding to
			// it.
			subTable.removeAllViews();
			int index = 0;

			CellFactory cf;
			for (final CheckInItem checkinlink : displayed)
			{
				String s = checkinlink.toString();
				LinearLayout tr = (LinearLayout) createOneLineCell(s, index++, true, false);
				tr.setPadding(5, 10, 5, 10);
				// Each row opens its own link's URL, which the final loop variable supplies to the
				// listener.
				tr.setOnClickListener(new OpenCheckinLinkListener(this, checkinlink.getUrl()));

				subTable.addView(tr);
				cf = new CellFactory(this);
				// A divider follows a row only when CellFactory.useDivider reports it for that
				// row.
				if (cf.useDivider(tr))
					subTable.addView(cf.createDivider());
			}
		}
	}

	/**
	 * Keeps links whose name, IATA or ICAO value contains the typed text, ignoring case. Missing
	 * values count as empty strings, so clearing the field matches every link again. For example,
	 * typing "lh" keeps an item whose IATA is "LH".
	 */
	private void filter(CharSequence s)
	{
		displayed = new ArrayList<>();
		String iata, icao, name;
		for (CheckInItem c : checkinLinks)
		{
			iata = c.getIata();
			icao = c.getIcao();
			name = c.getName();

			iata = (iata == null) ? "" : iata;
			icao = (icao == null) ? "" : icao;
			name = (name == null) ? "" : name;

			if (name.toLowerCase().contains(s.toString().toLowerCase()) || iata.toLowerCase().contains(s.toString().toLowerCase()) || icao.toLowerCase().contains(s.toString().toLowerCase()))
				displayed.add(c);
		}
		buildList();
	}
}
