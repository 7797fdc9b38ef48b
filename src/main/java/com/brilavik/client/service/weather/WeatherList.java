/*
 * The main weather screen lists every stored Weather as a tappable row that opens WeatherDetails
 * for that record's id, and it refreshes by pull-to-refresh. A refresh runs
 * SynchController.synchronize on a plain thread and posts the resulting Message to updateHandler.
 * The handler shows an alert for certain what codes, stops the refresh indicator and rebuilds the
 * list from the database. The add action opens PersonalWeatherView, and every resume except the
 * first rebuilds the list, so changes made on other screens appear.
 */
package com.brilavik.client.service.weather;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brilavik.client.CustomLayoutFactory;
import com.brilavik.client.DialogFactory;
import com.brilavik.client.R;
import com.brilavik.client.TableView;
import com.brilavik.client.actionbar.ActionBarItem;
import com.brilavik.client.controller.SynchController;
import com.brilavik.client.db.WeatherDBController;
import com.brilavik.model.client.xml.weather.ConditionKeys;
import com.brilavik.model.client.xml.weather.Weather;

import java.util.List;

import ly.count.android.api.Countly;

import uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh;
import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

public class WeatherList extends TableView implements OnRefreshListener{

	/**
	 * Refilled from WeatherDBController.getAll on each createView; rows are always built from it,
	 * never edited in place.
	 */
	List<Weather> weatherList;


	private PullToRefreshLayout pptrLayout;
	
	/**
	 * Created with the activity, so handleMessage runs on that thread's looper and can touch views
	 * safely after update's background thread posts to it.
	 */
	private Handler updateHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Dialog alert = null;
			Log.d("WeatherList ","" + msg);
			// 1000 gives a downgrade warning, -1 a server error (also set by update when
			// synchronize throws), and 1100 an upgrade success notice; any other code shows no
			// alert.
			switch (msg.what) {

			case 1000:
				alert = DialogFactory.getAlert(R.string.warning,
						R.string.msg_downgrade, true, WeatherList.this);
				break;
			case -1:
				alert = DialogFactory.getAlert(R.string.warning,
						R.string.msg_server_error, true, WeatherList.this);
				break;
			case 1100:
				alert = DialogFactory.getAlert(R.string.lbl_success,
						R.string.msg_upgrade, true, WeatherList.this);
				break;
			default:
				break;
			}
			if (alert != null) {
				// Not cancelable, so the user must dismiss the alert with its own button.
				alert.setCancelable(false);
				alert.show();
			}
			
			if(pptrLayout != null)
				pptrLayout.setRefreshing(false);

			// Rebuilds after every result, success or error, so the list always shows what the
			// database holds now.
			createView();;
		}
	};
	
	
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Countly.sharedInstance().recordEvent("WEATHER_VIEW", 1);
	}
	

	@Override
	public List<ActionBarItem> getActionBarItems() {
		List<ActionBarItem> actionBarItems = super.getActionBarItems();
		actionBarItems.add(new ActionBarItem(R.drawable.hinzufuegen, 
				getString(R.string.cmd_add), 
				new View.OnClickListener() {
					
					@Override
					public void onClick(View view) {
						Intent i = new Intent(WeatherList.this, PersonalWeatherView.class);
						startActivityForResult(i, 1);
					}
				}));
		return actionBarItems;
		
	}
/**
 * The first onResume after creation is skipped; later ones, such as returning from
 * PersonalWeatherView or WeatherDetails, rebuild the list from the database.
 */
boolean firstStart = true;
	@Override
	public void onResume(){
		super.onResume();
		if(!firstStart){
			createView();
		}
		firstStart = false;
	}

	@Override
	public void onRefreshStarted(View view) {
		// Shows the refresh indicator and syncs the weather. updateHandler clears it once a result arrives.
		if(pptrLayout != null)
			pptrLayout.setRefreshing(true);
		update();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		
		if(requestCode == 1 && resultCode == RESULT_OK){
			data.getBooleanExtra("hasChanges", false);
		}
	}

	private void update() {
		// A plain Thread cannot touch views, so the result goes only through
		// updateHandler.sendMessage. On an exception, the same Message is sent with what set to
		// -1.
		new Thread() {
			@Override
			public void run() {
				Message m = new Message();
				try {
					m = new SynchController().synchronize(WeatherList.this, m, 1);
				} catch (Exception e) {
					m.what = -1;
					Log.e(getClass().getName(), e.getMessage(), e);
				}
				updateHandler.sendMessage(m);
			}
		}.start();
	}
	
	@Override
	protected String getViewTitle() {
		return getString(R.string.weather);
	}
	
	private View createWeatherView(final Weather weather, int i) {
		LinearLayout tr = (LinearLayout) inflater.inflate(R.layout.weather_row, null);
		
		ImageView icon = (ImageView)tr.findViewById(R.id.weatherimg);
		
		TextView temp = (TextView)tr.findViewById(R.id.temperature);
		TextView name = (TextView)tr.findViewById(R.id.name);
		TextView humidity = (TextView)tr.findViewById(R.id.humidity);
		TextView windspeed = (TextView)tr.findViewById(R.id.windspeed);
		icon.setImageResource(ConditionKeys.getImageResource(weather.getCurrent().getCode()));
		temp.setText(weather.getCurrent().getCurrentTempString());
		name.setText(weather.getCity());
		CharSequence hum = weather.getCurrent().getHumidityString();
		if(hum != null && !hum.equals("-")){
		
		humidity.setText(hum);
		}else{
			humidity.setVisibility(View.GONE);
			tr.findViewById(R.id.humidity_icon).setVisibility(View.GONE);
		}
		
		windspeed.setText(weather.getCurrent().getWindSpeedKMHString());
		// The row index i is passed to setBgColor, so each row's background depends on its
		// position in the list.
		LinearLayout coloredRow = (LinearLayout)setBgColor(tr, i);
		coloredRow.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(getApplicationContext(), WeatherDetails.class);
				Bundle b = new Bundle();
				// WeatherDetails.onCreate reads this id back under the same key to load the
				// record.
				b.putInt(WeatherDetails.WEATHER_ID, weather.getID()); //Your id
				intent.putExtras(b); //Put your id to your next Intent
				startActivity(intent);
			}
		});
		CustomLayoutFactory.setTypefaces(coloredRow, getContext());	
		return coloredRow;
	}
	
	@Override
	protected void createView() {
		// Looked up on every build, and the pull-to-refresh setup is repeated each time; when the
		// layout has no ptr_layout, refresh is just not wired.
		pptrLayout = (PullToRefreshLayout) findViewById(R.id.ptr_layout);
		Log.d("WeatherList",pptrLayout+" ");
		if(pptrLayout != null){
			ActionBarPullToRefresh.from(this)
			
			.theseChildrenArePullable(-1)
			// Set the OnRefreshListener
			.listener(this)
			// Finally commit the setup to our PullToRefreshLayout
			.setup(pptrLayout);
		}
		// A null result leaves only the header in the table.
		weatherList = WeatherDBController.getAll(this);
		table.removeAllViews();
		table.addView(cellFactory.createListHeader(R.string.lbl_weather));
		if(weatherList != null ){
			int i =  0;
			for (Weather weather:weatherList) {
				table.addView(createWeatherView(weather,i++));	
			}
		}
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public void recreate(){
		// Below Honeycomb, recreation is done by starting this activity's own intent again and
		// finishing the current instance.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			super.recreate();
		} else {
			startActivity(getIntent());
			finish();
		}
	}
	
}
