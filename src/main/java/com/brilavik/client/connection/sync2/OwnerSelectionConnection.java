/*
 * Lists the owners an app can link to, fetched from /auth/owner/<language> and parsed into a plain
 * ArrayList.
 */
package com.brilavik.client.connection.sync2;

import android.content.Context;

import com.brilavik.client.RSACipher;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class OwnerSelectionConnection extends GenericConnection {

	public OwnerSelectionConnection(Context cxt) {
		super(new ArrayList<Object>().getClass(), cxt);
	}
	
	/**
	 * Retrieves all owners an app can be linked to
	 * @return
	 * @throws Exception
	 */
	public List<Object> getOwners() throws Exception {
		// The key pair is created first because encrypted replies are decrypted with the client's
		// key; a German default locale requests /auth/owner/de.
		RSACipher.generateKeysIfTheyDoNotExist(this.cxt);
		String lang = Locale.getDefault().getLanguage();
		return (List<Object>) get('/'+lang);
	}

	@Override
	protected String getUrl() {
		return getURL(cxt) + "/auth/owner";
	}
}
