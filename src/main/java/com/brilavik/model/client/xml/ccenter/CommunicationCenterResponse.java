/*
 * A GeneralResponse that wraps a nested CommunicationCenterResponse element holding the messages.
 * Callers reach them through getCcResponse().getMessages(), and either step may return null.
 */
package com.brilavik.model.client.xml.ccenter;

import com.brilavik.model.client.xml.GeneralResponse;

import org.simpleframework.xml.Element;

public class CommunicationCenterResponse extends GeneralResponse {

	@Element(name = "CommunicationCenterResponse", required = false)
	private CCCPResponse ccResponse;

	public CCCPResponse getCcResponse() {
		return ccResponse;
	}

	public void setCcResponse(CCCPResponse ccResponse) {
		this.ccResponse = ccResponse;
	}

}
