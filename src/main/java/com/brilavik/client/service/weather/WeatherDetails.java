/*
 * Shows one stored Weather record: a row for the current conditions, then a header and a row for
 * each forecast. The record's id comes from the WEATHER_ID extra, and the record is loaded before
 * super.onCreate, so the weather field is set before any setup that follows. Forecast headers pair
 * a localized weekday name with a date counted forward from today.
 */
package com.brilavik.client.service.weather;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brilavik.client.CustomLayoutFactory;
import com.brilavik.client.R;
import com.brilavik.client.TableView;
import com.brilavik.client.db.WeatherDBController;
import com.brilavik.model.client.xml.weather.ConditionKeys;
import com.brilavik.model.client.xml.weather.Weather;
import com.brilavik.model.client.xml.weather.WeatherData;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

public class WeatherDetails extends TableView {

	public static final String WEATHER_ID = "WEATHER_ID";
	private final SimpleDateFormat sdfDayMonth = new SimpleDateFormat("dd.MM.");
	private Weather weather;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// getExtras() must be non-null here; a missing WEATHER_ID key falls back to id 0.
		// WeatherList supplies it when a row is tapped.
		int weatherID = getIntent().getExtras().getInt(WEATHER_ID,0);
		weather = WeatherDBController.getWeatherByID(weatherID, this);
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected String getViewTitle() {
		return weather.getCity();
	}
	
	/**
	 * Matches two-letter and three-letter English weekday codes case-insensitively to string
	 * resources and leaves unknown codes unchanged. It then appends two tabs and the date i days
	 * after today as dd.MM., so i = 2 gives the localized name followed by the date two days
	 * ahead.
	 */
	private String fromDayOfWeekCodeToString(String dowCode, int i) {
		if(dowCode.equalsIgnoreCase("mo") || dowCode.equalsIgnoreCase("mon"))dowCode = getString(R.string.monday);
		else if(dowCode.equalsIgnoreCase("di") || dowCode.equalsIgnoreCase("tue"))dowCode = getString(R.string.tuesday);
		else if(dowCode.equalsIgnoreCase("mi") || dowCode.equalsIgnoreCase("wed"))dowCode = getString(R.string.wednesday);
		else if(dowCode.equalsIgnoreCase("do") || dowCode.equalsIgnoreCase("thu"))dowCode = getString(R.string.thursday);
		else if(dowCode.equalsIgnoreCase("fr") || dowCode.equalsIgnoreCase("fri"))dowCode = getString(R.string.friday);
		else if(dowCode.equalsIgnoreCase("sa")|| dowCode.equalsIgnoreCase("sat"))dowCode = getString(R.string.saturday);
		else if(dowCode.equalsIgnoreCase("so")| dowCode.equalsIgnoreCase("sun"))dowCode = getString(R.string.sunday);
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_YEAR, i);
		return dowCode + "\t\t"+ sdfDayMonth.format(c.getTime());
	}

	@Override
	protected void createView() {
		table.addView(createListHeader(R.string.lbl_current_weather));
		table.addView(createWeatherDataCell(weather.getCurrent(),true));
		List<WeatherData> forecasts = weather.getForeCasts();
		// Starts at 1, so the first forecast is dated tomorrow and each later one a day further.
		int i = 1;
		for (WeatherData weatherData : forecasts) {
			String dayOfWeek = weatherData.getDayOfWeek();
			// The header text is built from the forecast's day code plus the computed date, since
			// the forecast data is not asked for a date here.
			String t = fromDayOfWeekCodeToString(dayOfWeek,i++);
			table.addView(createListHeader(t));
			table.addView(createWeatherDataCell(weatherData,false));
		}
	}

	/**
	 * Inflates one weather_data_row. A current row shows temperature, wind and humidity; a
	 * forecast row hides the three icons and shows a min-to-max range.
	 */
	private View createWeatherDataCell(WeatherData weatherData, boolean isCurrent) {
		LinearLayout tr = (LinearLayout) inflater.inflate(R.layout.weather_data_row, null);
		
		ImageView icon = (ImageView)tr.findViewById(R.id.weatherimg);
		
		TextView temp = (TextView)tr.findViewById(R.id.temperature);
		TextView name = (TextView)tr.findViewById(R.id.condition);
		TextView humidity = (TextView)tr.findViewById(R.id.humidity);
		TextView windspeed = (TextView)tr.findViewById(R.id.windspeed);
		
		name.setText(weatherData.getCondition());
		icon.setImageResource(ConditionKeys.getImageResource(weatherData.getCode()));
		if(isCurrent){
			
		temp.setText(weatherData.getCurrentTempString());
		// Wind and humidity come from weather.getCurrent() rather than the weatherData argument;
		// createView passes that same object when isCurrent is true.
		windspeed.setText(weather.getCurrent().getWindSpeedKMHString());
		CharSequence hum = weather.getCurrent().getHumidityString();
		// Humidity and its icon are both hidden when the value is null or "-", so no empty label
		// is left behind.
		if(hum != null && !hum.equals("-")){
		
		humidity.setText(hum);
		}else{
			humidity.setVisibility(View.GONE);
			tr.findViewById(R.id.humiditypic).setVisibility(View.GONE);
		}
	}else{
		tr.findViewById(R.id.humiditypic).setVisibility(View.GONE);
		tr.findViewById(R.id.windspeedpic).setVisibility(View.GONE);
		tr.findViewById(R.id.temppic).setVisibility(View.GONE);
		// With the icons gone, the temperature text is stretched to fill the row so the longer
		// range string fits.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		temp.setLayoutParams(layoutParams);
		temp.setText(getFromToTemp(weatherData));
		}
		LinearLayout taggedRow = tr;
		CustomLayoutFactory.setTypefaces(taggedRow, getContext());	
		return taggedRow;
		
	}

	private CharSequence getFromToTemp(WeatherData weatherData) {
		String from = weatherData.getMinTempString();
		String to = weatherData.getMaxTempString();
		// For a min string of "3" and a max string of "9", this gives "3 (min) ", then the
		// lbl_to_bis text, then " 9 (max)".
		return from + " (min) "+ getString(R.string.lbl_to_bis)+ " "+ to + " (max)" ;
	}
}
