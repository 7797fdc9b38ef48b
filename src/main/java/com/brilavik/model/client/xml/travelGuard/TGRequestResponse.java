/*
 * Wraps an optional tgSettings element in a GeneralResponse; when the XML omits it, getTgSettings
 * returns null.
 */
package com.brilavik.model.client.xml.travelGuard;

import com.brilavik.model.client.xml.GeneralResponse;

import org.simpleframework.xml.Element;

/**
 * response of TravelGuard carrying the tgSettings
 * 
 */
public class TGRequestResponse extends GeneralResponse {

	@Element(name = "tgSettings", required = false)
	private TGSettings tgSettings;
	public void setTgSettings( TGSettings tgSettings ) {
		this.tgSettings = tgSettings;
	}
	public TGSettings getTgSettings() {
		return this.tgSettings;
	}
}
