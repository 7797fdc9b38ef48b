/*
 * Registers a code with the server by sending it together with requestType XML, then scans the XML
 * reply for a TanResponse.
 */
package com.brilavik.client.connection.synch;

import android.content.Context;

import com.brilavik.client.connection.HttpGetConnection;
import com.brilavik.client.connection.legacy.BasicNameValuePair;
import com.brilavik.client.connection.legacy.NameValuePair;
import com.brilavik.model.client.xml.GeneralResponse;
import com.brilavik.model.client.xml.TMTravelResponse;
import com.brilavik.model.client.xml.TanResponse;

import java.util.ArrayList;

public class TanConnection extends HttpGetConnection {

	public TanResponse register(String tan, Context cxt) throws Exception {
		ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("code", tan));
		nameValuePairs.add(new BasicNameValuePair("requestType", "XML"));
		TMTravelResponse response = (TMTravelResponse) getXML(nameValuePairs,
				cxt);
		// Returns the first TanResponse found; a null reply, a null response list or a list
		// without one gives null, so callers must check for null before using the result.
		if (response != null && response.getConcreteResponses() != null) {
			for (GeneralResponse generalResponse : response
					.getConcreteResponses()) {
				if (generalResponse instanceof TanResponse) {
					return (TanResponse) generalResponse;
				}
			}
		}

		return null;
	}

	@Override
	protected int getType() {
		return 209;
	}
	
}
