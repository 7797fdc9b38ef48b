/*
 * Posts a TMTravelRequest object through the inherited postObject call and returns the parsed
 * TMTravelResponse unchanged; getType reports 110 for these requests.
 */
package com.brilavik.client.connection.synch;

import android.content.Context;

import com.brilavik.client.connection.HttpPostConnection;
import com.brilavik.model.client.xml.TMTravelResponse;
import com.brilavik.model.client.xml.requests.TMTravelRequest;

public class TMContentConnection extends HttpPostConnection {	
	
	public TMTravelResponse getTripResponse(Context cxt, TMTravelRequest request) throws Exception {
		return postObject(request, cxt);		
	}
	
	@Override
	protected int getType() {
		return 110;		
	}
	
}
