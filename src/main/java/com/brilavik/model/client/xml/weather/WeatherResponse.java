package com.brilavik.model.client.xml.weather;

import com.brilavik.model.client.xml.GeneralResponse;

import java.util.ArrayList;

import org.simpleframework.xml.ElementList;

/**
 * Weather part of a sync answer: one {@link Weather} per location (personal weather locations and
 * the departure and arrival places of trip items). It replaces all stored weather.
 */
public class WeatherResponse extends GeneralResponse {

	/**
	 * Stays null when the element is absent, so the stored weather is kept.
	 */
	@ElementList(name = "WeatherList", required = false)
	private ArrayList<Weather> weather;

	/**
	 * @return the weather of every location, or null if the response carried none
	 */
	public ArrayList<Weather> getWeather() {
		return weather;
	}
}
