package com.brilavik.model.client.xml.weather;

import org.simpleframework.xml.Attribute;

/**
 * Temperatures in degrees Celsius of one WeatherData entry, read from its Celsius element. A
 * missing value stays 0.
 */
public class Temperature {

	@Attribute(name = "current", required = false)
	private int current;

	@Attribute(name = "min", required = false)
	private int min;

	@Attribute(name = "max", required = false)
	private int max;

	/** @return the current temperature */
	public int getCurrent() {
		return current;
	}

	/** @param current the current temperature */
	public void setCurrent(int current) {
		this.current = current;
	}

	/** @return the lowest temperature of the day */
	public int getMin() {
		return min;
	}

	/** @param min the lowest temperature of the day */
	public void setMin(int min) {
		this.min = min;
	}

	/** @return the highest temperature of the day */
	public int getMax() {
		return max;
	}

	/** @param max the highest temperature of the day */
	public void setMax(int max) {
		this.max = max;
	}
}
