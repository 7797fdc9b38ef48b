/*
 * Lets the user type a city name, looks up matching locations through WeatherLocationConnection on
 * a background task, and lists them. Tapping a match stores it in the local weather database and
 * returns RESULT_OK with "newLocations" true to the caller. A search starts from the Enter key or
 * from the search action bar item. Only the action bar path skips empty text and uses the synching
 * flag to refuse a second request while one is running. Each completed search replaces the
 * contents of subTable, which sits below the search field inside table.
 */
package com.brilavik.client.service.weather;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.brilavik.client.R;
import com.brilavik.client.TableView;
import com.brilavik.client.actionbar.ActionBarItem;
import com.brilavik.client.connection.synch.WeatherLocationConnection;
import com.brilavik.client.db.WeatherDBController;
import com.brilavik.model.client.xml.weather.PersonalWeather;

import java.util.ArrayList;
import java.util.List;

import ly.count.android.api.Countly;

public class PersonalWeatherViewSearch extends TableView {

	private LinearLayout subTable;
	private EditText searchField;
	/**
	 * Keeps the WEATHER_PERSONAL_NEW Countly event to at most one per activity instance, recorded
	 * when the first search completes.
	 */
	private boolean countlyOK = false;
	
	
	@Override
	protected void createView() {
		LinearLayout ll = new LinearLayout(this);
		ll.setOrientation(LinearLayout.VERTICAL);
		LinearLayout llSearch = new LinearLayout(this);
		llSearch.setGravity(Gravity.CENTER);
		searchField = new EditText(this);
		searchField.setHint(R.string.lbl_city);
		// setWidth takes pixels, so the field is 450 px wide whatever the screen density.
		searchField.setWidth(450);
		View.OnKeyListener onReturnPressed = new View.OnKeyListener() {
		       public boolean onKey(View v, int keyCode, KeyEvent event) {
		           // If the event is a key-down event on the "enter" button
		           if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
		               (keyCode == KeyEvent.KEYCODE_ENTER)) {
		        	   	// Only the key-down of Enter starts a search, so one press runs one task.
		        	   	// Returning true consumes that event so the field does not handle it
		        	   	// itself.
		        	   	showLoadingDialog();
		        	   	new RetrieveWeatherTask().execute(searchField.getText().toString());
		             
		             return true;
		           }
		           return false;
		       }
		   };
		   searchField.setOnKeyListener(onReturnPressed);
		llSearch.addView(searchField);
		ll.addView(llSearch);
		table.addView(ll);
		
		// Results get their own container, so they can be cleared without removing the search
		// field above them.
		subTable = new LinearLayout(this);
		subTable.setOrientation(LinearLayout.VERTICAL);
		table.addView(subTable);
		
	}

	@Override
	public List<ActionBarItem> getActionBarItems() {
		List<ActionBarItem> actionBarItems = super.getActionBarItems();
		actionBarItems.add(new ActionBarItem(R.drawable.suchen, 
				getString(R.string.search), 
				new View.OnClickListener() {
					
					@Override
					public void onClick(View view) {
						// synching is set just before the task starts and reset in onPostExecute,
						// so taps in between are ignored.
						if(!synching){		
							String searchString = searchField.getText().toString();
							if(searchString != null && searchString.length() > 0){
								synching = true;
								showLoadingDialog();
								new RetrieveWeatherTask().execute(searchString);
							}
						}
					}
				}));
		return actionBarItems;
	}
	
	private boolean synching = false;
	
	
	private class RetrieveWeatherTask extends AsyncTask<String, Void, ArrayList<PersonalWeather>> {
		
		@Override
		protected ArrayList<PersonalWeather> doInBackground(String... params) {
			// The list stays null when the request throws, which onPostExecute reports as a server
			// error. Null search text yields an empty list, shown as "not found".
			ArrayList<PersonalWeather> list = null;
			String searchText = params[0];
			if(searchText != null){
			try {
				WeatherLocationConnection wloc = new WeatherLocationConnection();
				list = wloc.requestWeatherLocation(getApplicationContext(), searchText) ;
			}catch (Exception e) {
				Log.e(getClass().getName(),e.getMessage(),e);
			}
			}else{
				list = new ArrayList<PersonalWeather>();
			}
			return list;
		}

	    protected void onPostExecute(ArrayList<PersonalWeather> result) {
	    	dismissLoadingDialog();
	    	// Runs on the UI thread after every search, successful or not, so the dialog is
	    	// dismissed and synching is reset in every case.
	    	if(!countlyOK)
	    	{
	    		countlyOK = true;
	    		Countly.sharedInstance().recordEvent("WEATHER_PERSONAL_NEW", 1);
	    	}
	    	synching = false;
			// null means failure, a non-empty list is shown as choices, and an empty list shows
			// the not-found cell.
			if(result == null){
				showServerError();
			}else if(result.size() > 0){
				PersonalWeatherViewSearch.this.showResults(result);
			}else{
				PersonalWeatherViewSearch.this.showNoResults();
			}			
			
	    }
	}

	private void showNoResults() {
		subTable.removeAllViews();;
		// A single cell with no click listener, so tapping the message does nothing.
		View pwview = createPersonalWeatherCell(getString(R.string.locationnotfound), false, 0);
		subTable.addView(pwview);
		
	}
	private void showResults(ArrayList<PersonalWeather> personalWeathers) {
		// Clears earlier results first, so repeated searches never accumulate rows.
		subTable.removeAllViews();;
		int i = 0;
		for(final PersonalWeather pw:personalWeathers){
			String name = pw.getName();
			View pwview = createPersonalWeatherCell(name, false, i++);
			pwview.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					// Stores the choice, then returns "newLocations" true; PersonalWeatherView
					// reads that under request code 1 and starts a sync.
					WeatherDBController.addPersonalWeather(PersonalWeatherViewSearch.this, pw);
					Intent returnIntent = new Intent();
					returnIntent.putExtra("newLocations",true);
					setResult(RESULT_OK,returnIntent);
					finish();
				}
			});
			subTable.addView(pwview);
		}
		
	}

	@Override
	protected String getViewTitle() {
		return getString(R.string.weather);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		
	}
}
