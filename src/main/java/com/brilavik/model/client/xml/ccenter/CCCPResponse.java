/*
 * The CommunicationCenterResponse element as Simple XML parses it: the GeneralResponse fields plus
 * the cMessage entries listed under cmessages.
 */
package com.brilavik.model.client.xml.ccenter;

import com.brilavik.model.client.xml.GeneralResponse;

import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "CommunicationCenterResponse")
public class CCCPResponse extends GeneralResponse {

	/**
	 * Null when the cmessages list is absent, because no default is set.
	 */
	@ElementList(name = "cmessages", required = false)
	private List<CCCPMessage> messages;

	public List<CCCPMessage> getMessages() {
		return messages;
	}

	public void setMessages(List<CCCPMessage> messages) {
		this.messages = messages;
	}

}
