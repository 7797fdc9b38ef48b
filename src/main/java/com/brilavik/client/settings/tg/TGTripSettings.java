/*
 * Turns observation on or off for a whole trip with one checkbox and offers a row that opens
 * further settings. onCreate loads the trip by its "bmid" extra, and createView compares against
 * whether the trip is observed now. Saving writes the new flag to every flight and train item of
 * the trip, updates each item's rules, enables or disables observation for the trip, and then runs
 * a background sync that closes the screen.
 */
package com.brilavik.client.settings.tg;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.brilavik.client.ActivityStarter;
import com.brilavik.client.R;
import com.brilavik.client.TableView;
import com.brilavik.client.actionbar.ActionBarItem;
import com.brilavik.client.controller.SynchController;
import com.brilavik.client.controller.TGController;
import com.brilavik.client.controller.TripController;
import com.brilavik.client.db.TripsDBController;
import com.brilavik.model.client.xml.itinerary.Trip;
import com.brilavik.model.client.xml.itinerary.TripItem;

import java.util.ArrayList;
import java.util.List;

public class TGTripSettings extends TableView {

	private CheckBox checkbox;
	private boolean firstState;
	private Trip trip;
	/**
	 * Tag of the store button, used both when it is added and when findButton looks it up.
	 */
	private static final int STORE_TAG = 999;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// A missing extra gives -1, which is passed to TripController.getTrip unchanged.
		long bmid = getIntent().getLongExtra("bmid", -1);
		trip = TripController.getTrip(bmid, this);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected String getViewTitle() {
		return getString(R.string.trip_settings);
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
				}, STORE_TAG, false));

		// Hides the store button if it can already be found, since nothing has changed yet.
		View v = customActionBarHandler.findButton(STORE_TAG);
		if (v != null)
			v.setVisibility(View.GONE);

		return actionBarItems;

	}

	@Override
	public void onBackPressed() {
		Log.d(getClass().getName(), "onBackPressed Called");
		// Pending changes are saved instead of leaving; SynchTask then finishes the activity.
		if (this.firstState != checkbox.isChecked())
			store();
		else
			super.onBackPressed();
	}

	private void store() {

		// The dialog opens before the per-item loop, so it also covers the database writes done on
		// the UI thread.
		showLoadingDialog();
		boolean newState = checkbox.isChecked();

		// Flights come first and train items after; any other kind of item in the trip is left as
		// it is.
		ArrayList<TripItem> items = new ArrayList<TripItem>();
		items.addAll(trip.getFlights());
		items.addAll(trip.getTrainItems());

		for (TripItem tripItem : items) {
			tripItem.setObserved(newState);
			TripsDBController.update(tripItem, getApplicationContext());
			TGController.allRuleObserve(tripItem, newState,
					getApplicationContext());
		}
		// Observation for the trip as a whole, keyed by bmid, is switched after every item, so the
		// trip and its items end up in the same state.
		if (newState)
			TGController.enableTripObservation(trip.getBmid(),
					getApplicationContext());
		else
			TGController.disableTripObservation(trip.getBmid(),
					getApplicationContext());

		new SynchTask().execute();
		
		

	}

	@Override
	protected void createView() {

		firstState = TGController.isTripObserved(trip.getBmid(),
				getApplicationContext());
		View v;
		v = createTextCell(R.string.tg_trip_settings);
		v = setBgColor(v, 0);
		table.addView(v);

		View radioView = createRadioView(R.string.travelguard, true);
		radioView = setBgColor(radioView, 1);
		checkbox = (CheckBox) radioView.findViewById(R.id.radiobutton);
		checkbox.setChecked(firstState);
		checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Shows the store button only while the box differs from the starting state;
				// toggling back hides it again.
				if (firstState != checkbox.isChecked())
					customActionBarHandler.findButton(STORE_TAG)
							.setVisibility(View.VISIBLE);
				else
					customActionBarHandler.findButton(STORE_TAG)
							.setVisibility(View.GONE);
			}
		});
		table.addView(radioView);

		
		table.addView(createPlaceHolder());

		v = createTextCell(R.string.tg_trip_settings_details);

		v = setBgColor(v, 0);
		table.addView(v);
		v = createOneLineCell(getString(R.string.settings), 1, true);
		v.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					
					// Opens another screen through ActivityStarter with code 9.
					ActivityStarter.startActivity(TGTripSettings.this, 9);

				}
			});

		
		table.addView(v);

	}

	private class SynchTask extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected Boolean doInBackground(Void... params) {

			// Set to false on any exception, but onPostExecute closes the screen either way.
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
			dismissLoadingDialog();
			finish();
		}
	}

	

}
