/*
 * Sends a user's mail address and a trip day as GET parameters and returns the status from the
 * first StatusResponse in the XML reply, or null when there is none.
 */
package com.brilavik.client.connection.synch;

import android.content.Context;

import com.brilavik.client.connection.ConnectionSettings;
import com.brilavik.client.connection.HttpGetConnection;
import com.brilavik.client.connection.legacy.BasicNameValuePair;
import com.brilavik.client.connection.legacy.NameValuePair;
import com.brilavik.model.client.xml.GeneralResponse;
import com.brilavik.model.client.xml.StatusResponse;
import com.brilavik.model.client.xml.TMTravelResponse;

import java.util.ArrayList;

public class SendTripDay extends HttpGetConnection {
	/**
	 * Static, so shared by every instance; it stays null until sendTripDay first runs and is
	 * rebuilt from ConnectionSettings on each call.
	 */
	private static String URL;

	
	public StatusResponse.Status sendTripDay(Context cxt, String userMail, String tripDay) throws Exception {
		URL = ConnectionSettings.getURL(cxt)+"/clientconnect";
		
		ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("emailAddress",userMail));
		// Appending an empty string turns a null tripDay into the text "null".
		nameValuePairs.add(new BasicNameValuePair("date", tripDay+""));
		
		TMTravelResponse aResponse = (TMTravelResponse) getXML(nameValuePairs, cxt);
		if (aResponse == null || aResponse.getConcreteResponses() == null)
			return null;

		for (GeneralResponse response : aResponse.getConcreteResponses()) {
			if (response instanceof StatusResponse)
				return ((StatusResponse) response).getStatus();
		}
		return null;
	}

	protected String getURL() {
		return URL;
	}

	@Override
	protected int getType() {		
		return  210;
	}
}
