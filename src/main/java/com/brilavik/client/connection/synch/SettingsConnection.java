/*
 * Sends profile fields to the server and returns the first StatusResponse object from the XML
 * reply, or null if the reply, its response list or any StatusResponse is missing.
 */
package com.brilavik.client.connection.synch;

import android.content.Context;

import com.brilavik.client.connection.HttpGetConnection;
import com.brilavik.client.connection.legacy.BasicNameValuePair;
import com.brilavik.client.connection.legacy.NameValuePair;
import com.brilavik.model.client.xml.GeneralResponse;
import com.brilavik.model.client.xml.StatusResponse;
import com.brilavik.model.client.xml.TMTravelResponse;

import java.util.ArrayList;
import java.util.List;

public class SettingsConnection extends HttpGetConnection {
	@Override
	protected int getType() {
		return 130;
	}

	/**
	 * Only non-null arguments become parameters, so passing null for a field leaves it out of the
	 * request; with all three null, only the push flag is sent.
	 */
	public StatusResponse updateSettings(Context cxt, String msisdn, String lastName, String firstName) throws Exception {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		
		if (msisdn != null) {
			params.add(new BasicNameValuePair("msisdn", msisdn));
		}
		
		if (lastName != null) {
			params.add(new BasicNameValuePair("lastName", lastName));
		}

		if (firstName != null) {
			params.add(new BasicNameValuePair("firstName", firstName));
		}
		
		//always disable push
		params.add(new BasicNameValuePair("push", "0"));		
		
		TMTravelResponse aResponse = (TMTravelResponse) getXML(params, cxt);

		if (aResponse == null || aResponse.getConcreteResponses() == null ) {			
			return null;
		}
			
		for (GeneralResponse response : aResponse.getConcreteResponses()) {
			if (response instanceof StatusResponse) {
				// Returns the whole response object, not just its status.
				return (StatusResponse) response;
			}				
		}
		return null;
	}
	
}
