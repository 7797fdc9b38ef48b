package com.brilavik.model.client.xml.weather;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Transient;

/**
 * Links a {@link Weather} to one end of a trip item: the item id with type "D" (departure) or "A"
 * (arrival). Trip cells find their weather through it.
 */
@DatabaseTable(tableName = "WeatherItemType")
@Root(name = "WeatherItemType")
public class WeatherItemType {

	@DatabaseField(columnName = "id", generatedId = true)
	private int id;

	/**
	 * Not in XML but cannot be null in the database, so setWeather must be called before saving.
	 */
	@Transient
	@DatabaseField(columnName = "weatherID", foreign = true, canBeNull = false)
	private Weather weather;

	@DatabaseField(columnName = "itemId")
	@Attribute(name = "itemId", required = false)
	private Long itemId;

	@DatabaseField(columnName = "type")
	@Attribute(name = "type", required = false)
	private String type;

	/**
	 * @param weather the weather this link belongs to
	 */
	public void setWeather(Weather weather) {
		this.weather = weather;
	}

	/**
	 * @return the id of the trip item (flight or train)
	 */
	public Long getItemId() {
		return itemId;
	}

	/**
	 * @return "D" for the departure or "A" for the arrival of the item
	 */
	public String getType() {
		return type;
	}
}
