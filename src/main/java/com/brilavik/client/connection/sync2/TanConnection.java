/*
 * Declares a connection whose replies would parse as StatusResponse.Status, with no endpoint and
 * no request methods of its own.
 */
package com.brilavik.client.connection.sync2;

import android.content.Context;

import com.brilavik.model.client.xml.StatusResponse;

public class TanConnection extends GenericConnection {

	protected TanConnection(Context cxt) {
		super(StatusResponse.Status.class, cxt);
	}

	@Override
	protected String getUrl() {
		return null;
	}
}
