package com.brilavik.client.controller;

import android.content.Context;
import android.util.Log;

import com.brilavik.client.db.WeatherDBController;
import com.brilavik.model.client.xml.weather.Weather;
import com.brilavik.model.client.xml.weather.WeatherItemType;

import java.util.List;

public class WeatherController {

	/**
	 * Deliver the weather for an given item id and type, or null if none
	 */
	public static Weather getWeather(Long itemId, String type, Context cxt) {
		
		try {
			List<Weather> weathers = WeatherDBController.getAll(cxt);
			for (Weather w : weathers) {
				for (WeatherItemType wit : w.getWeatherItemTypes()) {
					// The first weather in db order with an item type matching both id and type
					// (type ignoring case) is returned.
					if (itemId.equals(wit.getItemId())
							&& wit.getType().equalsIgnoreCase(type)) {
						return w;
					}
				}
			}
			// No weather found
			return null;
		} catch (Exception e) {
			Log.e(WeatherController.class.getSimpleName(), e.getMessage(), e);
			return null;
		}
	}
}
