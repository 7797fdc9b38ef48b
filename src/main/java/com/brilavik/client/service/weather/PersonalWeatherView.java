/*
 * Lists the personal weather locations stored in the local weather database, each with a delete
 * button, and opens PersonalWeatherViewSearch to add more. When nothing is stored at creation, the
 * search screen opens at once with request code 1. The search action bar item does the same unless
 * exactly two locations are stored, and its button is hidden in that case on each resume. Deleting
 * a location, or a search result that reports "newLocations", starts a background synchronization
 * behind a loading dialog, and the activity then finishes.
 */
package com.brilavik.client.service.weather;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.brilavik.client.R;
import com.brilavik.client.TableView;
import com.brilavik.client.actionbar.ActionBarItem;
import com.brilavik.client.controller.SynchController;
import com.brilavik.client.db.WeatherDBController;
import com.brilavik.model.client.xml.weather.PersonalWeather;

import java.util.ArrayList;
import java.util.List;

public class PersonalWeatherView extends TableView {

	/**
	 * Tag that registers the search action bar item and later finds its button again in
	 * showOrHideAddButton.
	 */
	private int ADD_TAG = 444;

	private ArrayList<PersonalWeather> personalWeather;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A null or empty result means no location is stored yet, so the search screen opens
		// immediately; onActivityResult handles its answer under the same request code 1.
		personalWeather = WeatherDBController.getPersonalWeather(this);
		if(personalWeather == null || personalWeather.size() == 0){
			Intent i = new Intent(this, PersonalWeatherViewSearch.class);
			startActivityForResult(i, 1);
		}	
		
	}

	@Override
	public void onResume(){
		super.onResume();
		showOrHideAddButton();
	}

	@Override
	public List<ActionBarItem> getActionBarItems() {
		List<ActionBarItem> actionBarItems = super.getActionBarItems();
		actionBarItems.add(new ActionBarItem(R.drawable.suchen, 
				getString(R.string.search), 
				new View.OnClickListener() {
					
					@Override
					public void onClick(View view) {
						// Two stored locations is the limit kept here: with exactly two, the click
						// starts nothing.
						if (personalWeather.size() != 2) {
							Intent i = new Intent(PersonalWeatherView.this, PersonalWeatherViewSearch.class);
							startActivityForResult(i, 1);
						}
					}
				},ADD_TAG, false));
		return actionBarItems;
	}
	
	@Override
	protected String getViewTitle() {
		return "";
	}
	protected void showOrHideAddButton() {
		// Same limit as the search click handler, so the button is gone exactly when a click would
		// do nothing.
		if(personalWeather.size() == 2){
			this.customActionBarHandler.findButton(ADD_TAG).setVisibility(View.GONE);
		}else{
			this.customActionBarHandler.findButton(ADD_TAG).setVisibility(View.VISIBLE);
		}
	}

	
	@Override
	protected void createView() {
		// Re-reads the database on every build, so the field used by the size checks matches what
		// is shown.
		personalWeather = WeatherDBController.getPersonalWeather(this);
		table.removeAllViews();
		table.addView(createTextCell(R.string.detail_personalWeather));
		if(personalWeather != null){
			int i = 0;
			for (final PersonalWeather pw:personalWeather) {
				// The loop variable pw is final, so each delete listener captures its own entry; i
				// counts rows from 0.
				View pwView = createPersonalWeatherCell(pw.getName(), true, i++);
				ImageView deleteButton = (ImageView) pwView.findViewById(R.id.deleteButton);
				deleteButton.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View view) {
						deletePW(pw);
					}
				});
					
						
				table.addView(pwView);	
			}
			
		}
	}
	
	protected void deletePW(PersonalWeather pw) {
		// The row is removed locally first, then hasChanges synchronizes and closes the screen.
		WeatherDBController.deletePersonalWeather(this, pw);		
		hasChanges();
	}
	private void hasChanges(){
		showLoadingDialog();
		// synchronize runs off the UI thread; an exception sets what to -1, but onPostExecute only
		// dismisses the dialog and finishes, whatever the message holds.
		new AsyncTask<Void, Void, Message>() {

			@Override
			protected Message doInBackground(Void... params) {
				Message m = new Message();
				Log.d(TAG, "done");
				try{
					SynchController sc = new SynchController();
					m = sc.synchronize(PersonalWeatherView.this,m,1);
				}catch (Exception e) {
					m.what = -1;
					Log.e(getClass().getName(),e.getMessage(),e);
					
				}
				return m;
			}
			
			protected void onPostExecute(Message result) {
				super.onPostExecute(result);
				dismissLoadingDialog();		
				PersonalWeatherView.this.finish();
			};


		}.execute();
	}

	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a RESULT_OK answer to request code 1 can start a sync, and only when its
		// "newLocations" extra is true.
		if(requestCode == 1 && resultCode == RESULT_OK){
			boolean hasChanges = data.getBooleanExtra("newLocations", false);
			if(hasChanges){
				hasChanges();
			}
		}
	}
	
}
