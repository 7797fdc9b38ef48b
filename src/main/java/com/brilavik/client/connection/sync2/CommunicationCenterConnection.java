/*
 * Talks to the communication-center endpoints below the shared base URL: it fetches a message by
 * id, marks one as read and posts an answer, and every reply is parsed as a CCCPMessage.
 */
package com.brilavik.client.connection.sync2;

import android.content.Context;

import com.brilavik.model.client.xml.ccenter.CCCPMessage;
import com.brilavik.model.client.xml.ccenter.request.CCCPMessageAnswer;

public class CommunicationCenterConnection extends GenericConnection {

	public CommunicationCenterConnection(Context cxt) {
		super(CCCPMessage.class, cxt);
	}
	
	public CCCPMessage getMessage(long messageStatusID) throws Exception {
		return (CCCPMessage) get("/message/" + messageStatusID);
	}
	
	/**
	 * Returns false on any exception instead of throwing, and the parsed reply is discarded;
	 * postAnswer reports success the same way.
	 */
	public boolean setRead(long messageStatusDeviceID) throws Exception {
		boolean success = false;
		try {
			get("/readmessage/" + messageStatusDeviceID);
			success = true;
		}
		catch (Exception e) {}
		
		return success;
	}
	
	public boolean postAnswer(CCCPMessageAnswer answer) throws Exception {
		boolean success = false;
		try {
			post(answer, "/postAnswer");
			success = true;
		}
		catch (Exception e) {}
		
		return success;
	}

	@Override
	protected String getUrl() {
		return getURL(cxt) + "/ccenter";
	}
}
