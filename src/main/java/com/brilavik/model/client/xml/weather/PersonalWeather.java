package com.brilavik.model.client.xml.weather;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

/**
 * A weather location the user picked, found by a location search (WeatherLocationResponse) and
 * sent with weather syncs (TMTravelRequest WeatherLocations). Stored locally as "id#name".
 */
@Root(name = "WeatherLocation")
public class PersonalWeather {

	@Attribute(name = "id", required = false)
	private String id;

	@Attribute(name = "name", required = false)
	private String name;

	/**
	 * For Simple XML.
	 */
	private PersonalWeather() {
	}

	/**
	 * @param id the server's id of the location
	 * @param name the name shown to the user
	 */
	public PersonalWeather(String id, String name) {
		this.id = id;
		this.name = name;
	}

	/**
	 * @return the server's id of the location
	 */
	public String getId() {
		return id;
	}

	/**
	 * @return the name shown to the user
	 */
	public String getName() {
		return name;
	}
}
