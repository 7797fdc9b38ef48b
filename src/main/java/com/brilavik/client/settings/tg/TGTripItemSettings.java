/*
 * Lets the user turn observation on or off for one flight or train booking with a single checkbox,
 * and then syncs. onCreate loads the item from the trip database by the intent's type and id.
 * createView records the starting observed state and shows the store button only while the
 * checkbox differs from it. Saving, either from that button or from back, writes the flag to the
 * database, updates the item's rules and starts a background sync that closes the screen when it
 * ends.
 */
package com.brilavik.client.settings.tg;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.brilavik.client.R;
import com.brilavik.client.TableView;
import com.brilavik.client.actionbar.ActionBarItem;
import com.brilavik.client.controller.SynchController;
import com.brilavik.client.controller.TGController;
import com.brilavik.client.db.TripsDBController;
import com.brilavik.client.itinerary.DetailsView;
import com.brilavik.model.client.xml.itinerary.Flight;
import com.brilavik.model.client.xml.itinerary.TrainBooking;
import com.brilavik.model.client.xml.itinerary.TripItem;

import java.sql.SQLException;
import java.util.List;

public class TGTripItemSettings extends TableView {

	private CheckBox checkbox;
	private boolean firstState;
	/**
	 * Either a Flight or a TrainBooking, depending on the intent's "type" extra.
	 */
	private TripItem tripItem;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Intent intent = getIntent();
		String type = intent.getStringExtra("type");
		long tid = intent.getLongExtra(DetailsView.IDENTIFIER_ITEMID, -1);
		try {
			// "F" in any case selects a flight, and any other type loads a train booking. If the
			// lookup throws, tripItem stays null, and getViewTitle then falls to the train title
			// because instanceof is false for null.
			if (type.equalsIgnoreCase("F")) {
				tripItem = TripsDBController.getFlight(getApplicationContext(),
						tid);
			} else {
				tripItem = TripsDBController.getTrainbooking(
						getApplicationContext(), tid);
			}
		} catch (SQLException e) {
			Log.e(this.getClass().getName(), e.getMessage(), e);
		}

		// Runs after tripItem is set, because getViewTitle and createView both read it.
		super.onCreate(savedInstanceState);
	}

	@Override
	protected String getViewTitle() {
		return tripItem instanceof Flight ? getString(R.string.tg_item_flight)
				: getString(R.string.tg_item_train);
	}

	@Override
	public void onBackPressed() {
		Log.d(getClass().getName(), "onBackPressed Called");
		// With unsaved changes, back saves instead of leaving; the screen then closes through
		// SynchTask's onPostExecute once the sync ends.
		if (this.firstState != checkbox.isChecked())
			store();
		else
			super.onBackPressed();
	}
	
	@Override
	public List<ActionBarItem> getActionBarItems() {
		List<ActionBarItem> actionBarItems = super.getActionBarItems();

		actionBarItems.add(new ActionBarItem(R.drawable.speichern,
				getString(R.string.cmd_store), new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						store();

					}
				}, R.id.store, false));

		return actionBarItems;

	}

	private void store() {

		// The concrete type decides which setter and which update overload run, so both branches
		// write the same flag to the database before the rules are updated.
		boolean newState = checkbox.isChecked();
		if (tripItem instanceof Flight) {
			Flight flight = (Flight) tripItem;
			flight.setObservable(newState);
			TripsDBController.update(flight, getApplicationContext());
		} else {
			TrainBooking trainbooking = (TrainBooking) tripItem;
			trainbooking.setObservable(newState);
			TripsDBController.update(trainbooking, getApplicationContext());
		}

		// Rules are changed after the database write and before the sync. The dialog stays up
		// until SynchTask dismisses it.
		TGController.allRuleObserve(tripItem, newState,
				getApplicationContext());
		showLoadingDialog();
		
		new SynchTask().execute();
		
		
	}

	@Override
	protected void createView() {

		// The starting state comes from TGController rather than the item's own flag, and every
		// later change is measured against it.
		firstState = TGController.isItemObserved(tripItem,
				getApplicationContext());
		View v;
		if (tripItem instanceof Flight)
			v = createTextCell(R.string.tg_item_flight_description);
		else
			v = createTextCell(R.string.tg_item_train_description);
		v = setBgColor(v, 0);
		table.addView(v);

		View radioView;
		if (tripItem instanceof Flight)
			radioView = createRadioView(R.string.tg_item_flight, true);
		else
			radioView = createRadioView(R.string.tg_item_train, true);

		radioView = setBgColor(radioView, 1);
		checkbox = (CheckBox) radioView.findViewById(R.id.radiobutton);
		checkbox.setChecked(firstState);
		checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				View storeItem = customActionBarHandler
						.findButton(R.id.store);
				// Compares against the stored starting state rather than isChecked, so checking
				// and then unchecking hides the button again. findButton can return null, which
				// the checks guard.
				if (firstState != checkbox.isChecked()) {
					if (storeItem != null)
						storeItem.setVisibility(View.VISIBLE);
				} else {
					if (storeItem != null)
						storeItem.setVisibility(View.GONE);
				}

			}
		});
		table.addView(radioView);

	}

	private class SynchTask extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected Boolean doInBackground(Void... params) {

			// Becomes false when synchTGContent throws; onPostExecute does not read it.
			Boolean success = true;

			try {
				SynchController synchController = new SynchController();
				synchController.synchTGContent(getApplicationContext());
			} catch (Exception e) {
				Log.e(this.getClass().getName(), e.getMessage(), e);
				success = false;
			}
			return success;
		}

		protected void onPostExecute(Boolean response) {
			// Dismisses and finishes whether or not the sync succeeded.
			dismissLoadingDialog();
			finish();
		}
	}


}
