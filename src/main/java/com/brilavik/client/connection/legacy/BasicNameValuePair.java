/*
 * Stores one name and value in a ContentValues map, read back through the NameValuePair getters.
 */
package com.brilavik.client.connection.legacy;

import android.content.ContentValues;

/**
 * This class implements {@link NameValuePair}
 * 
 * 
 */
public class BasicNameValuePair implements NameValuePair {

	private static final String NAME = "com.toursitmobile.key";
	private static final String VALUE = "com.toursitmobile.name";

	private ContentValues values = new ContentValues();

	/**
	 * The name goes under the VALUE key and the value under NAME; each getter reads the matching
	 * key.
	 */
	public BasicNameValuePair(String name, String value) {

		values.put(VALUE, name);
		values.put(NAME, value);
	}

	@Override
	public String getValue() {
		return values.getAsString(NAME);
	}

	@Override
	public String getName() {
		return values.getAsString(VALUE);
	}

}
