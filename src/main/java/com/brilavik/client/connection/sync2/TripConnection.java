/*
 * Deletes a trip by posting an encrypted DELETE_TRIP request with its id to /trips/edit/,
 * returning false instead of throwing on failure.
 */
package com.brilavik.client.connection.sync2;

import android.content.Context;

public class TripConnection extends GenericConnection {

	public TripConnection(Context cxt) {
		super(Object.class, cxt);
	}

	public boolean deleteTrip(long tripID) throws Exception {
		boolean deleted = false;

		try {
			TripRequest request = new TripRequest();
			request.action = TripRequestAction.DELETE_TRIP;
			request.tripId = tripID;

			post(request, "/edit/");
			deleted = true;
		} catch (Exception e) {
		}

		return deleted;
	}

	public enum TripRequestAction {
		DELETE_TRIP
	}

	/**
	 * Gson serializes these fields by name, and the enum as its constant name.
	 */
	static class TripRequest {
		TripRequestAction action;
		Long tripId;
	}

	@Override
	protected String getUrl() {
		return getURL(cxt) + "/trips";
	}
}
