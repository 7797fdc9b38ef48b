package com.brilavik.client.connection;

import android.content.Context;

import com.brilavik.client.R;

/**
 * A class that can return basic connection settings for 
 * network and caching connections
 * 
 * 
 */
public class ConnectionSettings {

	/* GETTER METHODS: */

	public static String getURL(Context cxt) {

		String v = cxt.getString(R.string.serverURL);

		if (!v.contains("demo") && !v.contains("test")	&& !v.contains("10.0.0") && v.contains("http://")) {
			v = v.replace("http://", "https://");
		}

		return v;
	}

	/**
	 * Returns an identifier for the currently valid persistable version 
	 * number
	 * 
	 * @return The current version number
	 */
	public static int getPersistableVersionID(Context cxt) {
		// Throws NumberFormatException if the resource is not an integer.
		return Integer.parseInt(cxt.getString(R.string.persistableVersionID));
	}
}
