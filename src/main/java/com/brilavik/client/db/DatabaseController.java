/*
 * Lazily builds one DataBaseHelper in a static field shared by all subclass controllers; only the
 * first caller's Context is used to build it.
 */
package com.brilavik.client.db;

import android.content.Context;

import com.brilavik.client.db.helper.DataBaseHelper;

public abstract class DatabaseController {
	protected static final String TAG = "DatabaseController";
	private static DataBaseHelper dh = null;

	protected static DataBaseHelper getDatabaseHelper(Context c) {
		if (dh == null) {
			dh = new DataBaseHelper(c);
		}
		return dh;
	}

	public static void resetAll(Context c) {
		getDatabaseHelper(c).reset();
	}
}
