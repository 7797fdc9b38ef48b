/*
 * Credentials response that adds a numeric result code to GeneralResponse, to be compared against
 * the RESP_TYPE constants.
 */
package com.brilavik.model.client.xml.credential;

import com.brilavik.model.client.xml.GeneralResponse;

import org.simpleframework.xml.Element;

/**
 * This class is to communicate response XML file for UserCredentials report.
 */
public class CredentialsResponseXML extends GeneralResponse{
	
	/** Values of the response type */
	public static final int RESP_TYPE_FAILED = -3;
	/**
	 * Success is the only positive code, and each failure has its own negative value; a missing
	 * responseType element leaves 0, which matches none of them.
	 */
	public static final int RESP_TYPE_SUCCESS = 1;
	public static final int RESP_TYPE_WRONG_PASSWORD = -2;
    public static final int RESP_TYPE_EMAIL_NOT_FOUND = -1;
	public static final int RESP_TYPE_FORMAT_ERROR = -4;
	public static final int RESP_TYPE_PWD_MATCH_ERROR = -5;
	
	@Element(name="responseType", required=false) private int responseType;
	/**
	 * Without a Simple XML annotation this field is neither written nor read, so getType always
	 * returns "credentialsResponse".
	 */
	private final String type = "credentialsResponse";
	
	public CredentialsResponseXML(){}

	public int getResponseType() {
		return responseType;
	}

	public void setResponseType(int responseType) {
		this.responseType = responseType;
	}

	public String getType() {
		return type;
	}
}
