/*
 * Response carrying the PersonalWeather entries of an optional WeatherLocations element, read by
 * Simple XML.
 */
package com.brilavik.model.client.xml.weather;

import com.brilavik.model.client.xml.GeneralResponse;

import java.util.ArrayList;

import org.simpleframework.xml.ElementList;

public class WeatherLocationResponse extends GeneralResponse {

    /**
     * Starts empty, so a response without WeatherLocations yields an empty list, not null.
     */
    @ElementList(name = "WeatherLocations", required = false)
    private ArrayList<PersonalWeather> pws = new ArrayList<PersonalWeather>();

    /**
     * @param pws the pws to set
     */
    public void setPws(ArrayList<PersonalWeather> pws) {
        this.pws = pws;
    }

    /**
     * @return the pws
     */
    public ArrayList<PersonalWeather> getPws() {
        return pws;
    }
}
