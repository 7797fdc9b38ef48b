package com.brilavik.client.connection.legacy;

/**
 * This interface represents a NameValuePair object
 */
public interface NameValuePair {
	
	/**
	 * Returns the value of the {@link BasicNameValuePair}
	 * 
	 * @return the value of the {@link BasicNameValuePair}
	 */
	public String getValue();
	
	/**
	 * Returns the name of the {@link BasicNameValuePair}
	 * 
	 * @return the name of the {@link BasicNameValuePair}
	 */
	public String getName();
}
