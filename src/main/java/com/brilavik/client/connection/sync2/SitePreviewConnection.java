/*
 * Loads site summaries from /sites/summary/ on a background task, stores them through
 * SiteController and records the sync time once they arrive.
 */
package com.brilavik.client.connection.sync2;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.reflect.TypeToken;
import com.brilavik.client.SyncTimeController;
import com.brilavik.client.controller.SiteController;
import com.brilavik.model.client.xml.sites.SiteSelection;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class SitePreviewConnection extends GenericConnection {

	public SitePreviewConnection(Context cxt) {
		super(JsonArray.class, cxt);
	}

	/**
	 * Returns at once; the fetch runs in doInBackground and onPostExecute runs on the main thread,
	 * recording the sync time only when a list came back.
	 */
	public void loadSiteSelection() {

		new AsyncTask<Void, Void, List<SiteSelection>>() {

			@Override
			protected List<SiteSelection> doInBackground(Void... params) {
				List<SiteSelection> result;

				try {
					result = getSiteSummarys();
				} catch (Exception e) {

					Log.w(SitePreviewConnection.class.getName(), e);
					result = null;
				}

				return result;
			}

			@Override
			protected void onPostExecute(List<SiteSelection> result) {
				super.onPostExecute(result);

				if (result != null) {
					SyncTimeController.setSitesLastSync(cxt);
				}

			}

		}.execute();
	}

	/**
	 * Parses the JsonArray into SiteSelection objects through a TypeToken, since a generic list
	 * type cannot be passed as a plain class; any exception while fetching, parsing or inserting
	 * is logged and null is returned.
	 */
	private List<SiteSelection> getSiteSummarys() throws Exception {

		List<SiteSelection> sites;

		try {
			JsonArray sitesArray = (JsonArray) get();
			Type listType = new TypeToken<ArrayList<SiteSelection>>() {
			}.getType();

			sites = new Gson().fromJson(sitesArray, listType);

			SiteController.insert(sites, cxt);
			SiteController.reset();
		} catch (Exception cce) {
			Log.w(this.getClass().getName(),
					"Could no convert to List<SiteSelection>", cce);
			sites = null;
		}
		return sites;
	}

	@Override
	protected String getUrl() {
		return getURL(cxt) + "/sites/summary/";
	}

}
