/*
 * One current or forecast weather entry that is read from XML by Simple and stored by ORMLite in
 * the WeatherData table, linked to its parent Weather. Temperatures arrive in a nested Celsius
 * element but are stored as three int columns, and prepare copies the values across, so it must
 * run after parsing and before saving. The string getters turn raw values into display text and
 * show "-" when a number is outside its range.
 */
package com.brilavik.model.client.xml.weather;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Transient;

@DatabaseTable(tableName = "WeatherData")
public class WeatherData {
	public static @Transient final String CURRENT = "current";
	public static @Transient final String FORECAST = "forecast";

	@DatabaseField(columnName = "id", generatedId = true)
	protected int id;
	/**
	 * Hidden from XML; ORMLite stores it as the parent's id and refuses a null, so prepare or
	 * setWeather must set it before saving.
	 */
	@Transient
	@DatabaseField(columnName = "weatherID", foreign = true, canBeNull = false)
	protected Weather weather; 
	/**
	 * These three are ORMLite columns only, kept out of the XML, and hold zero until prepare or
	 * their setters fill them.
	 */
	@DatabaseField(columnName = "min")
	private @Transient int min;
	@DatabaseField(columnName = "max")
	private @Transient int max;
	@DatabaseField(columnName = "current")
	private @Transient int current;
	@DatabaseField(columnName = "type")
	@Attribute(name = "type", required = false)
	protected String type;
	@DatabaseField(columnName = "condition")
	@Element(name = "Condition", required = false)
	protected String condition;
	@DatabaseField(columnName = "pressure")
	@Element(name = "Pressure", required = false)
	protected String pressure;
	@DatabaseField(columnName = "windDirection")
	@Element(name = "WindDirection", required = false)
	protected String windDirection;
	@DatabaseField(columnName = "windSpeedKMH")
	@Element(name = "WindSpeedKMH", required = false)
	protected String windSpeedKMH;
	@DatabaseField(columnName = "humidity")
	@Element(name = "Humidity", required = false)
	protected String humidity;
	@DatabaseField(columnName = "source")
	@Element(name = "Source", required = false)
	protected String source;
	/**
	 * Filled only from XML and not a database column.
	 */
	@Element(name = "Celsius", required = false)
	protected Temperature temperature = new Temperature();
	@DatabaseField(columnName = "dayOfWeek")
	@Element(name = "DayOfWeek", required = false)
	protected String dayOfWeek;
	@DatabaseField(columnName = "code")
	@Element(name = "ConditionCode", required = false)
	protected int code;
	
	/**
	 * Links the entry to w and copies current, max and min from the parsed Celsius element into
	 * the stored columns.
	 */
	public void prepare (Weather w) {
		this.weather = w;
		this.current = this.temperature.getCurrent();
		this.max = this.temperature.getMax();
		this.min = this.temperature.getMin();
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getCondition() {
		return condition;
	}

	public void setCondition(String condition) {
		this.condition = condition;
	}

	public String getPressure() {
		return pressure;
	}

	public void setPressure(String pressure) {
		this.pressure = pressure;
	}

	public String getWindDirection() {
		return windDirection;
	}

	public void setWindDirection(String windDirection) {
		this.windDirection = windDirection;
	}

	public String getWindSpeedKMH() {
		return windSpeedKMH;
	}

	public void setWindSpeedKMH(String windSpeedKMH) {
		this.windSpeedKMH = windSpeedKMH;
	}

	public String getHumidity() {
		return humidity;
	}

	public void setHumidity(String humidity) {
		this.humidity = humidity;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	/**
	 * Builds a fresh Temperature from the stored int columns, replacing the one parsed from XML,
	 * so the result reflects prepare or the int setters rather than setCurrentCelsius.
	 */
	public Temperature getTemperature() {
		temperature = new Temperature();
		temperature.setCurrent(current);
		temperature.setMax(max);
		temperature.setMin(min);
		return temperature;
	}

	public void setTemperature(Temperature temperature) {
		this.temperature = temperature;
	}

	public String getDayOfWeek() {
		return dayOfWeek;
	}

	public void setDayOfWeek(String dayOfWeek) {
		this.dayOfWeek = dayOfWeek;
	}

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}
	
	public static String getCurrent () {
		return CURRENT;
	}
	
	public static String getForecast () {
		return FORECAST;
	}
	
	/**
	 * These three write only into the nested Temperature and reach the int columns, and so the
	 * display strings, only when prepare runs.
	 */
	public void setCurrentCelsius (int current) {
		temperature.setCurrent(current);
	}
	public void setMinCelsius (int min) {
		temperature.setMin(min);
	}
	public void setMaxCelsius (int max) {
		temperature.setMax(max);
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}
	
	public int getMin() {
		return min;
	}

	public void setMin(int min) {
		this.min = min;
	}

	public int getMax() {
		return max;
	}

	public void setMax(int max) {
		this.max = max;
	}

	public void setCurrent(int current) {
		this.current = current;
	}
	
	public Weather getWeather () {
		return this.weather;
	}
	
	public void setWeather (Weather w) {
		this.weather = w;
	}
	
	/**
	 * Shows values strictly between -100 and 100, so 21 gives "21 °C" while -100 gives "-".
	 */
	public String getCurrentTempString () {
		return (current > -100 && current < 100) ? current + " °C" : "-"; 
	}
	
	/**
	 * A value such as "65" gives "65%", "150" gives "-", and text that is not an integer, or null,
	 * is returned unchanged.
	 */
	public CharSequence getHumidityString () {
		String s;
		 try {
			 int hum = Integer.parseInt(humidity);
			 s = (hum >= 0 && hum <= 100) ? humidity + "%" : "-";
		 }
		 catch (Exception e) {
			 s = humidity;
		 }
		return s;
	}
	
	public CharSequence getWindSpeedKMHString () {
		String s;
		 try {
			 // Parsing as float means "12" is shown as "12.0 km/h"; values of 999 or more, or
			 // below 0, give "-", and unparsable text is returned as is.
			 float ws = Float.parseFloat(windSpeedKMH);
			 s = (ws >= 0.f && ws < 999.f) ? ws+ " km/h" : "-";
		 }
		 catch (Exception e) {
			 s = windSpeedKMH;
		 }
		return s;
	}
	
	public String getMinTempString () {
		return (min > -100 && min< 100) ? min + " °C" : "-";
	}
	
	public String getMaxTempString () {
		return (max > -100 && max< 100) ? max + " °C" : "-";
	}
	
}
