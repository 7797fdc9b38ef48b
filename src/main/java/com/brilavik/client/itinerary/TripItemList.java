/*
 * Shows the items of one trip grouped by day, and lets the user open trip settings, send the trip
 * or delete it. The trip is found by the "bmid" extra, and createView reloads it through
 * TripController on every build. onResume rebuilds the view after the first resume, so changes
 * made elsewhere show. Deleting asks for confirmation and runs DeleteTask off the main thread.
 * Only on success is the trip marked for deletion in the local database, the tab activity flagged
 * to refresh and this screen closed.
 */
package com.brilavik.client.itinerary;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.brilavik.client.MTCTabActivity;
import com.brilavik.client.R;
import com.brilavik.client.TableView;
import com.brilavik.client.actionbar.ActionBarItem;
import com.brilavik.client.connection.sync2.TripConnection;
import com.brilavik.client.controller.TripController;
import com.brilavik.client.db.TripsDBController;
import com.brilavik.client.settings.tg.TGTripSettings;
import com.brilavik.client.utils.SendTripActivity;
import com.brilavik.model.client.xml.itinerary.Trip;
import com.brilavik.model.client.xml.itinerary.TripItem;

import java.util.List;

import ly.count.android.api.Countly;

public class TripItemList extends TableView  {
	
	private Trip trip;
	private long bmid;
	private Trip.DayTripItems content;    
	private boolean firstStart = true;
	
	
	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle icicle) {      
    	
        // The id is read before super.onCreate, so it is already set if the base class builds the
        // view during creation; it is -1 when the extra is absent.
        bmid = getIntent().getLongExtra("bmid", -1);
        super.onCreate(icicle);
    }
    
	@Override
	public void onResume() {
	    super.onResume();
	    // The first resume is skipped because the view was just built; later resumes reload the
	    // trip.
	    if (!firstStart) {
	    	createView();
	    } 
	    firstStart = false;
	}
	
	@Override
	public List<ActionBarItem> getActionBarItems() {
    	List<ActionBarItem> items = super.getActionBarItems();
    	
    	
    	// The settings and send actions are added only when the permission controller allows them,
    	// while delete is always offered; both pass the trip's bmid under "bmid".
    	if (permissionController.isAllowed("travelguard",getApplicationContext())) {
    		items.add(new ActionBarItem(R.drawable.einstellungen,getString(R.string.trip_settings),new View.OnClickListener() {
				public void onClick(View arg0) {
					Intent myIntent = new Intent(getApplicationContext(), TGTripSettings.class);
					Bundle bun = new Bundle();
					bun.putLong("bmid", trip.getBmid());
					myIntent.putExtras(bun);
					startActivity(myIntent);	
				}
	        }));
    		
    	}
    	if (permissionController.isAllowed("send_trip",getApplicationContext())) {
    		items.add(new ActionBarItem(R.drawable.share,getString(R.string.lbl_send_trip),new View.OnClickListener() {
				public void onClick(View arg0) {
					Intent myIntent = new Intent(getApplicationContext(), SendTripActivity.class);
					Bundle bun = new Bundle();
					bun.putLong("bmid", trip.getBmid());
					myIntent.putExtras(bun);
					startActivity(myIntent);	
				}
	        }));
    		
    	}
 	 	items.add(new ActionBarItem(R.drawable.loeschen,getString(R.string.lbl_delete_trip),new View.OnClickListener() {
			public void onClick(View arg0) {
				delete();	
			}
        }));
    	
    	return items;
    }	
	
    /**
     * Asks for confirmation and then deletes the trip on the server.
     */
	private void delete() {
		    // Yes closes the dialog, starts DeleteTask with the trip's bmid and shows the loading
		    // dialog; no just cancels the dialog.
		    final Dialog dialog = getAlert(getString(R.string.areyousure),getString(R.string.lbl_remove_trip_info_txt), false);
		    
		    final Button oBtn = (Button)dialog.findViewById(R.id.positiveButton);
		    oBtn.setText(R.string.yes);
		    oBtn.setOnClickListener(new View.OnClickListener() {           
		      public void onClick(View v) {
		    	  dialog.dismiss();
		    	  new DeleteTask().execute(trip.getBmid());
		    	  showLoadingDialog();
		      	}
		    });
		    
		    Button cBtn = (Button)dialog.findViewById(R.id.negativeButton);
		    cBtn.setVisibility(View.VISIBLE);
		    cBtn.setText(R.string.no);
		    cBtn.setOnClickListener(new View.OnClickListener() {    	  
		     public void onClick(View v) {
		    	 dialog.cancel();
		      }
		    });
		    dialog.show();
	}
	
	private void tripDeleted() {
		// Reached only after the server call succeeded; the trip is marked for deletion and saved
		// locally rather than removed.
		trip.setToDelete(true);
		TripsDBController.updateTrip(trip, getApplicationContext());
		
		Countly.sharedInstance().recordEvent("REMOVE_TRIP", 1);
		// The static flag is set before finishing, so the tab activity knows its content changed.
		MTCTabActivity.refresh = true;
		finish();
		
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Only request code 1 closes this screen; all other results are ignored.
		switch (requestCode) {
		
		case 1:
			finish();
			break;
		}
	}
	
	public class DeleteTask extends AsyncTask<Long, Void, Boolean> {

		@Override
		protected Boolean doInBackground(Long... params) {
			TripConnection tc = new TripConnection(getApplicationContext());
			boolean success=true;
			try {
				tc.deleteTrip(params[0]);
			} catch (Exception ex) {
				success = false;
				Log.e("", ex.getMessage());
			}
			
			
			return success;
			
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			// Runs on the main thread. The loading dialog closes either way, but on failure the
			// screen stays open with the trip unchanged.
			dismissLoadingDialog();
			if (result) {
				tripDeleted();
			}
		}
		
		
	}

    @Override
	protected void createView() {
    	trip =  TripController.getTrip(bmid,this);
    	// If the trip is not found, content keeps its earlier value, so the former list is
    	// rebuilt, or nothing on a first build.
    	if (trip != null)
    		content =  trip.getTripItemsByDays();
    	
		table.removeAllViews();
		if (content == null ) {
			return;
		}
		
		// Each day key gives a date header followed by its items; the row index restarts at 0 for
		// every day.
		for (String key : content.keys) {
			int i = 0;
			table.addView(createDateCell(key));
			List<TripItem> list=  content.map.get(key);
			for(TripItem ti: list) {
				table.addView(createItineraryRow(ti,i++));
			}
		}
	}
    
    private View createDateCell(String date) {
        return createListHeader(date);
    }


	protected void createToolbar() {
	}


	@Override
	protected String getViewTitle() {
		return null;
	}

}
