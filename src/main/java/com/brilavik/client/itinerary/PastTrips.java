/*
 * Lists the user's past trips, one row per trip, and closes itself when there are none.
 */
package com.brilavik.client.itinerary;

import android.os.Bundle;

import com.brilavik.client.R;
import com.brilavik.client.TableView;
import com.brilavik.client.controller.TripController;
import com.brilavik.model.client.xml.itinerary.Trip;

import java.util.List;

public class PastTrips extends TableView
{

	private List<Trip> oldContent = null;

	private boolean firstStart = true;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// The first resume is skipped; each later resume rebuilds the list from TripController.
		if (!this.firstStart)
		{
			this.createView();
		}
		this.firstStart = false;

	}

	@Override
	protected String getViewTitle()
	{
		return getString(R.string.lbl_past_trips);
	}

	@Override
	protected void createView()
	{
		this.oldContent = TripController.getPastTrips(this);
		this.table.removeAllViews();
		if ((this.oldContent == null) || (this.oldContent.size() == 0))
		{

			// finish() does not stop this method, so the guarded loop below still runs and adds
			// nothing when the list is null or empty.
			finish();
		}

		int row = 0;
		if ((this.oldContent != null) && (this.oldContent.size() > 0))
			for (Trip trip : this.oldContent)
			{
				this.table.addView(this.createTripRow(trip, row++));
			}
	}

}
