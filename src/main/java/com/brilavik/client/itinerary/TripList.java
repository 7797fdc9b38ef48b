/*
 * Fragment that lists the user's trips in one of two modes, picked by a switcher above the table:
 * trips (current and future trips plus a link to past trips) or schedule (future trip items
 * grouped under headers). createView loads four data sets from TripController when asked or when
 * any is missing, replaces the switcher and calls createList. onResume reloads the data on later
 * resumes and rebuilds only the list. Switching modes flips isTripList and rebuilds from data
 * already loaded. update starts a pull-to-refresh when sync is on.
 */
package com.brilavik.client.itinerary;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.brilavik.client.ActivityStarter;
import com.brilavik.client.CellFactory;
import com.brilavik.client.Controller;
import com.brilavik.client.CustomLayoutFactory;
import com.brilavik.client.MyFragment;
import com.brilavik.client.R;
import com.brilavik.client.controller.HelpController;
import com.brilavik.client.controller.TripController;
import com.brilavik.model.client.xml.itinerary.Trip;
import com.brilavik.model.client.xml.itinerary.TripItem;

import java.util.List;

public class TripList extends MyFragment {
	
	private List<Trip> currContent =null;
	private List<Trip> oldContent =null;
	private TripController.ScheduleObject schedule;
	private Trip currentTrip;
	
	private CellFactory cellFactory;
	/**
	 * true shows trips and false shows the schedule; createList and both switcher buttons share
	 * this flag.
	 */
	boolean isTripList = true;
	private LayoutInflater inflater;
	private boolean firstStart = true;

	@Override
	protected void update() {
		
		try {
		// The refreshing indicator is set only on API 14 and later, but onRefreshStarted runs on
		// any level; any exception is logged as a warning.
		if (Controller.getInstance(getActivity().getApplicationContext()).isSyncOn()) {
        	if (Build.VERSION.SDK_INT >= 14) {
        		mPullToRefreshLayout.setRefreshing(true);
        	}
			onRefreshStarted(null);
			}
		} catch (Exception ex) {
			Log.w("","",ex);
		}
	}
	
    
    @Override
    public void onResume() {
    	super.onResume();
    	// The first resume follows createView, which already loaded the data; later resumes reload
    	// it so changes show.
    	if (!firstStart) {
    		currContent = TripController.getFutureTrips( cxt);
    		oldContent = TripController.getPastTrips(cxt);
    		currentTrip = TripController.getCurrentOrNextTrip(cxt);
    		schedule = TripController.getFutureSchedule(cxt);
    		createList();
    	} else {
    		firstStart = false;
    	}
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	// Kept for createSwitcher, which inflates the switcher layout with it.
    	this.inflater = inflater;
    	return super.onCreateView(inflater, container, savedInstanceState);
    }
    
    
    
    private void createList() { 
   		table.removeAllViews();
		int i = 0;
		// Empty and null lists are treated alike. With neither current nor past trips, only the
		// no-trip cell shows; with past trips only, the no-trip cell is followed by the past-trips
		// cell at index 1.
		if (isTripList) {
			if ( (currContent == null || currContent.size()==0) && (oldContent == null||oldContent.size()==0) ) {
				table.addView(cellFactory.createNoTripCell());
				return;
			}
			else if ( (currContent  == null || currContent.size()==0  )  &&
					 (  oldContent  != null && oldContent.size() > 0) ) {
				// only past trips
				table.addView(cellFactory.createNoTripCell());
				table.addView(createPastTripsCell(1));
				return;
			}
			
			// current and future trips
			if(currContent != null && currContent.size() > 0) {
				for( Trip ct : currContent) {
					table.addView(cellFactory.createTripRow(ct,i++));
				}
			} else {
				table.addView(cellFactory.createNoTripCell());
			}
			
			// there are past trips
			if(oldContent != null && oldContent.size() > 0) {
				// The past-trips cell takes the next index after the trip rows; for example, after
				// three trips it gets index 3.
				table.addView(createPastTripsCell(i++));
			} 
			
		} else {
			// Schedule mode: each key adds a header and then its items, and the row index keeps
			// counting across all keys instead of restarting per header.
			if(schedule.orderedKey == null || schedule.orderedKey.size() ==0)
			{
				table.addView(cellFactory.createNoTripCell());
				return;
			}
			
		    for (String key : schedule.orderedKey) {
		    	table.addView(cellFactory.createListHeader(key));
		    	
		    	List<TripItem> tis = schedule.map.get(key);
		    	for (TripItem ti : tis) {
		    		table.addView(cellFactory.createItineraryRow(ti,i++));
		    	}
		    }
		}
    }

	@Override
	public String getHelp(Context context) {
		return HelpController.getInstance(context).getHelpText("TripList");
	}


	@Override
	public int getTitle() {
		return R.string.mm_trips;
	}
	
	  
    private View createSwitcher() {
    	
    	    LinearLayout switcher = (LinearLayout) inflater.inflate(R.layout.switcher_cell, null);
    	    switcher = (LinearLayout) cellFactory.setBgColor(switcher,0);
    	    // Tag 666 lets createView find and remove the old switcher before adding a new one.
    	    switcher.setTag(666);
    	    final Button tv1 = (Button)switcher.findViewById(R.id.first);
    	    final Button tv2 = (Button)switcher.findViewById(R.id.last);
    	    tv1.setText(R.string.my_trips);
    	    tv2.setText(R.string.timeplan);
    	    
    	    
    	    // The selected mode's button is bold, black and on the dark background; the other is
    	    // plain, gray and on the light background.
    	    if (isTripList) {
    	    	
    	    	tv1.setTypeface(CustomLayoutFactory.getBoldTypeFace(getActivity()));
    	    	tv2.setTypeface(CustomLayoutFactory.getTypeFace(getActivity()));
    	    	tv1.setTextColor(Color.BLACK);
    	    	tv2.setTextColor(Color.GRAY);
    	    	tv1.setBackgroundResource(R.drawable.clickable_dark);
    	    	tv2.setBackgroundResource(R.drawable.clickable_lite);
    	    	
    	    } else {
    	    	tv1.setTypeface(CustomLayoutFactory.getTypeFace(getActivity()));
    	    	tv2.setTypeface(CustomLayoutFactory.getBoldTypeFace(getActivity()));
    	    	tv1.setTextColor(Color.GRAY);
    	    	tv2.setTextColor(Color.BLACK);
    	    	tv1.setBackgroundResource(R.drawable.clickable_lite);
    	    	tv2.setBackgroundResource(R.drawable.clickable_dark);
    	    	
    	    }
    	    
    	    // Each button restyles both buttons, sets the mode and rebuilds the list from the data
    	    // already loaded, without reloading it.
    	    tv1.setOnClickListener(new View.OnClickListener() {
    			
    			public void onClick(View arg0) {
    				tv1.setTypeface(CustomLayoutFactory.getBoldTypeFace(getActivity()));
        	    	tv2.setTypeface(CustomLayoutFactory.getTypeFace(getActivity()));
        	    	tv1.setTextColor(Color.BLACK);
        	    	tv2.setTextColor(Color.GRAY);
        	    	tv1.setBackgroundResource(R.drawable.clickable_dark);
        	    	tv2.setBackgroundResource(R.drawable.clickable_lite);
    				isTripList = true;
    				createList();
    					
    				
    			}
    		});
    	    
    	    tv2.setOnClickListener(new View.OnClickListener() {
    			
    			public void onClick(View arg0) {
    				tv1.setTypeface(CustomLayoutFactory.getTypeFace(getActivity()));
        	    	tv2.setTypeface(CustomLayoutFactory.getBoldTypeFace(getActivity()));
        	    	tv1.setTextColor(Color.GRAY);
        	    	tv2.setTextColor(Color.BLACK);
        	    	isTripList = false;
        	    	tv1.setBackgroundResource(R.drawable.clickable_lite);
        	    	tv2.setBackgroundResource(R.drawable.clickable_dark);
    				
    				createList();
    					
    				
    			}
    		});
    	 
    	    return switcher;
    }

    /**
     * Reloads the trip data when requested or missing, then rebuilds
     * the switcher and the list.
     */
	@Override
	protected void createView(boolean update) {
		// Returns early when the fragment is not attached, because getActivity is needed below.
		if ( !isAdded() ) return; 

		cxt = getActivity().getApplicationContext();
		cellFactory = new CellFactory(getActivity());
		// Data is reloaded when update is true or any of the four values is still null, as on the
		// first build.
		if ( update || currContent == null  || oldContent ==null || currentTrip == null || schedule ==null) {
				currContent = TripController.getFutureTrips( cxt);
				oldContent = TripController.getPastTrips(cxt);
				currentTrip = TripController.getCurrentOrNextTrip(cxt);
				schedule = TripController.getFutureSchedule(cxt);
		}
		
		// Without removing the tagged switcher, each call would stack another switcher above the
		// table.
		View v = ((LinearLayout)table.getParent()).findViewWithTag(666);
		if (v!=null) {
			((LinearLayout) table.getParent()).removeView(v);
		}
		((LinearLayout)table.getParent()).addView(createSwitcher(),0);
		
		createList();
		// Applied after createList, so the newly built rows get the custom typefaces.
		CustomLayoutFactory.setTypefaces(table, getActivity() );
	}
	
	  public View createPastTripsCell(int c) {

	        TableRow row;

	        row = (TableRow) this.cellFactory.createTwoLine( getString(R.string.lbl_past_trips), " ", c, true);
	        TextView tvt =  (TextView) row.findViewById(R.id.details_item_label);
			TextView tvd =  (TextView) row.findViewById(R.id.details_item_description);
			
			// setTextIsSelectable exists from API 11 on; turning selection off keeps the text
			// views from taking taps meant for the row.
			if (Build.VERSION.SDK_INT >= 11) {
				tvt.setTextIsSelectable(false);
				tvd.setTextIsSelectable(false);
			}
	 
	        row.setOnClickListener(new View.OnClickListener() {
	            public void onClick(View arg0) {
	            		Intent i = ActivityStarter.getIntent(cxt,31);
	            		// cxt is the application context, and starting an activity from a
	            		// non-activity context needs FLAG_ACTIVITY_NEW_TASK.
	            		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	                	cxt.startActivity(i);
	            }
	        });
	        return row;
	    }


	

}
