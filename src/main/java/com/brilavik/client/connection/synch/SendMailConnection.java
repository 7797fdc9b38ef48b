/*
 * Builds name-value parameter lists for two kinds of mail request, a flight-plan mail and a
 * general mail, and hands them to the shared send helper, which reads the XML reply through getXML
 * and pulls out a status. Each public method sets the type field before sending, so getType
 * reports the kind of request most recently started on this instance.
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

public class SendMailConnection extends HttpGetConnection {

	private static final int FLIGHT_PLAN_TYPE = 204;
	private static final int SEND_MAIL_TYPE = 208;
	public int responseCode;
	/**
	 * Starts at 0 and is overwritten by each public send method; getType returns it.
	 */
	private int type = 0;

	public StatusResponse.Status sendFlightPlanMail(Context cxt, String email, String flightPlan,
			String clientIdentifier) throws Exception {
		ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		type = FLIGHT_PLAN_TYPE;
		nameValuePairs.add(new BasicNameValuePair("flights", flightPlan));
		nameValuePairs.add(new BasicNameValuePair("comment", clientIdentifier));
		nameValuePairs.add(new BasicNameValuePair("email", email));
		
		return send(cxt, nameValuePairs);
	}

	public StatusResponse.Status sendMail(Context cxt, String email, String subject, String body)
			throws Exception {
		// Delegates with feedback false, which is sent as the value "0".
		return sendMail(cxt, email, subject, body, false);
	}

	public StatusResponse.Status sendMail(Context cxt, String email, String subject, String body,
			boolean feedback) throws Exception {
		ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		type = SEND_MAIL_TYPE;
		nameValuePairs.add(new BasicNameValuePair("emailText", body));
		nameValuePairs.add(new BasicNameValuePair("emailAddress", email));
		nameValuePairs.add(new BasicNameValuePair("emailSubject", subject));
		nameValuePairs.add(new BasicNameValuePair("feedback", feedback ? "1" : "0"));

		return send(cxt, nameValuePairs);
	}

	/**
	 * Returns the status of the first StatusResponse whose status is non-null; a StatusResponse
	 * with a null status is skipped rather than returned. A null reply, a null response list or no
	 * match all yield null.
	 */
	private StatusResponse.Status send(Context cxt, List<NameValuePair> nameValuePairs)
			throws Exception {
		TMTravelResponse aResponse = (TMTravelResponse) getXML(nameValuePairs,
				cxt);
		if (aResponse != null && aResponse.getConcreteResponses() != null) {
			for (GeneralResponse response : aResponse
					.getConcreteResponses()) {
				if (response instanceof StatusResponse) {
					StatusResponse.Status status = ((StatusResponse) response)
							.getStatus();
					if (status != null) {
						return status;
					}
				}
			}
		}
		return null;
	}

	@Override
	protected int getType() {
		return type;
	}

}
