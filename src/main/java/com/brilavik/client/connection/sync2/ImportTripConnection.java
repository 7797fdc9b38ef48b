/*
 * Posts an import request built from code, crs and lastname to /importtrip and returns the reply
 * parsed as a StatusResponse.Status.
 */
package com.brilavik.client.connection.sync2;

import android.content.Context;

import com.brilavik.model.client.json.ParseAmadeusRequest;
import com.brilavik.model.client.xml.StatusResponse;

public class ImportTripConnection extends GenericConnection {
	
	public ImportTripConnection(Context cxt) {
		super(StatusResponse.Status.class, cxt);
	}

	public StatusResponse.Status parseCode(Context cxt, String code, String lastname, String crs) throws Exception {

		// The request constructor takes code, crs, lastname, an order that differs from this
		// method's parameters.
		ParseAmadeusRequest parseRequest = new ParseAmadeusRequest(code, crs, lastname);
		
		return (StatusResponse.Status) post(parseRequest);
	}

	@Override
	protected String getUrl() {
		return getURL(cxt) + "/importtrip";
	}

}
