/*
 * Fetches one site's details, saving each fetched copy in the local database and falling back to
 * the stored copy when the request or the save throws.
 */
package com.brilavik.client.connection.sync2;

import android.content.Context;
import android.util.Log;

import com.brilavik.client.db.SiteDBController;
import com.brilavik.model.client.xml.sites.CompanySite;

public class SiteConnection extends GenericConnection {

	public SiteConnection(Context cxt) {
		super(CompanySite.class, cxt);
	}

	public CompanySite requestSite(long siteId) {

		CompanySite site;

		try {
			// The base URL ends in '/', so id 42 gives .../sites/details/42.
			site = (CompanySite) get("" + siteId);
			SiteDBController.insert(site, cxt);
		} catch (Exception e) {
			Log.e(this.getClass().getName(), e.getMessage(), e);
			site = SiteDBController.getSite(cxt, siteId);
		}

		return site;
	}

	@Override
	protected String getUrl() {
		return getURL(cxt) + "/sites/details/";
	}
}
