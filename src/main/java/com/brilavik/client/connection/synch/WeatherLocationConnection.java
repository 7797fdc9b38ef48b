/*
 * Looks up personal weather locations for a postal code: the code is sent as the only GET
 * parameter, and the PersonalWeather list is taken from the first WeatherLocationResponse in the
 * XML reply.
 */
package com.brilavik.client.connection.synch;

import android.content.Context;

import com.brilavik.client.connection.HttpGetConnection;
import com.brilavik.client.connection.legacy.BasicNameValuePair;
import com.brilavik.client.connection.legacy.NameValuePair;
import com.brilavik.model.client.xml.GeneralResponse;
import com.brilavik.model.client.xml.TMTravelResponse;
import com.brilavik.model.client.xml.weather.PersonalWeather;
import com.brilavik.model.client.xml.weather.WeatherLocationResponse;

import java.util.ArrayList;

public class WeatherLocationConnection extends HttpGetConnection {

	private static final int TYPE = 205;

	public ArrayList<PersonalWeather> requestWeatherLocation(Context cxt, String postalCode) throws Exception {
		ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();		
		nameValuePairs.add(new BasicNameValuePair("postalCode", postalCode));		
		
		TMTravelResponse aResponse = (TMTravelResponse) getXML(nameValuePairs,
				cxt);

		if (aResponse == null || aResponse.getConcreteResponses() == null) {
			return null;
		}

		// Stops at the first WeatherLocationResponse and returns its list as given, which may
		// itself be null; when no such response exists the method returns null.
		for (GeneralResponse response : aResponse.getConcreteResponses()) {
			if (response instanceof WeatherLocationResponse) {
				WeatherLocationResponse wlr = (WeatherLocationResponse) response;
				return wlr.getPws();				
			}
		}
		return null;
	}

	@Override
	protected int getType() {
		return TYPE;
	}

}
