/*
 * Weather for one place, named by iata, icao and city attributes, that is both read from XML by
 * Simple and stored by ORMLite in the Weather table. Its WeatherData entries are split by their
 * type string: getCurrent picks the current entry and getForeCasts collects the forecasts. Both
 * collection getters hand out copies, so only the setters and addWeatherData change the stored
 * collections.
 */
package com.brilavik.model.client.xml.weather;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@DatabaseTable(tableName = "Weather")
@Root
public class Weather {
	
	/**
	 * Generated by ORMLite on insert and not part of the XML.
	 */
	@DatabaseField(columnName = "id", generatedId = true)
	protected int id;
	
	/**
	 * Eager foreign collections are loaded together with the row; the ArrayList is only the
	 * starting value before XML or the database fills the field.
	 */
	@ForeignCollectionField (eager = true) 
	@ElementList(name = "WeatherDataList", required = false)
	private Collection<WeatherData> weatherdata = new ArrayList<WeatherData>();
	@ForeignCollectionField (eager = true)
	@ElementList(name = "WeatherItemTypes", required = false)
	private Collection<WeatherItemType> weatherItemTypes = new ArrayList<WeatherItemType>();
	@DatabaseField(columnName = "iata")
	@Attribute(name = "iata", required = false)
	protected String iata;
	@DatabaseField(columnName = "icao")
	@Attribute(name = "icao", required = false)
	protected String icao;
	@DatabaseField(columnName = "city")
	@Attribute(name = "city", required = false)
	protected String city;

	public Collection<WeatherItemType> getWeatherItemTypes() {
		return new ArrayList<WeatherItemType>(weatherItemTypes);
	}

	public void setWeatherItemTypes(Collection<WeatherItemType> weatherItemTypes) {
		this.weatherItemTypes = weatherItemTypes;
	}

	public void setWeatherdata(Collection<WeatherData> weatherdata) {
		this.weatherdata = weatherdata;
	}

	public String getIata() {
		return iata;
	}

	public void setIata(String iata) {
		this.iata = iata;
	}

	public String getIcao() {
		return icao;
	}

	public void setIcao(String icao) {
		this.icao = icao;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public Collection<WeatherData> getWeatherdata() {
		return new ArrayList<WeatherData>(weatherdata);
	}

	public void setWeatherdata(List<WeatherData> weatherdata) {
		this.weatherdata = weatherdata;
	}
	
	public void addWeatherData (WeatherData wd) {
		this.weatherdata.add(wd);
	}
	
	/**
	 * Returns the first entry whose type equals "current" ignoring case, or null when none does.
	 */
	public WeatherData getCurrent () {
		for (WeatherData wd : getWeatherdata()) {
			if (wd.getType().equalsIgnoreCase("current"))
				return wd;
		}
		return null;
	}
	
	/**
	 * Keeps the order of the stored entries and returns an empty list when no type equals
	 * "forecast".
	 */
	public ArrayList<WeatherData> getForeCasts () {
		ArrayList<WeatherData> wdatas = new ArrayList<WeatherData>();
		for (WeatherData weather : getWeatherdata()) {
			if (weather.getType().equalsIgnoreCase("forecast"))
				wdatas.add(weather);
		}
		return wdatas;
	}
	
	public int getID () {
		return id;
	}
}
