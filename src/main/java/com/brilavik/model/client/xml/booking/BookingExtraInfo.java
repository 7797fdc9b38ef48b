/*
 * Both elements are optional, so each getter returns null when the reply's extraInfo element lacks
 * it; BookingResponse reads this object from extraInfo and exposes it through getExtraInfo.
 */
package com.brilavik.model.client.xml.booking;

import org.simpleframework.xml.Element;

/**
 * class to hold the login and registration URLs of a booking response.
 */
public class BookingExtraInfo {

	@Element(name = "loginURL", required = false)
	private String	loginURL;

	@Element(name = "registrationURL", required = false)
	private String	registrationURL;

	public String getLoginURL() {

		return loginURL;
	}

	public void setLoginURL(String loginURL) {

		this.loginURL = loginURL;
	}

	public String getRegistrationURL() {

		return registrationURL;
	}

	public void setRegistrationURL(String registrationURL) {

		this.registrationURL = registrationURL;
	}

}
