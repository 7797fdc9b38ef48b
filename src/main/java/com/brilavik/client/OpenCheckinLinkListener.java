/*
 * Click handler that records a check-in analytics event and then opens the check-in URL through a
 * dialog.
 */
package com.brilavik.client;

import android.app.Activity;
import android.view.View;

import ly.count.android.api.Countly;

public class OpenCheckinLinkListener implements View.OnClickListener {

	private String url; 
	
	private Activity activity;
	
	private long flightId;

	public OpenCheckinLinkListener(Activity activity, String url,
			long flightId) {
		this(activity, url);
		
		this.flightId = flightId;

	}
	

	public OpenCheckinLinkListener(Activity activity, String url) {
		this.activity = activity;
		this.url = url;
	}

	@Override
	public void onClick(View v) {		
		Countly.sharedInstance().recordEvent("CHECK_IN", "DETAILS", 1);

		// flightId stays 0 when the two-argument constructor is used, so only the plain URL dialog
		// is shown.
		if (flightId > 0 && url != null) {
			URLDialogFactory.showURLDialog(activity, url, new URLDialogFactory.DisclaimerListener() {
			
			@Override
			public void ok(String url, Activity cxt) {
				// Runs only when the dialog's ok callback fires, opening the check-in web view for
				// this flight.
				CordovaCheckInWebView.launch(cxt, flightId, url);
			}
		});
		} else 
			{
			URLDialogFactory.showURLDialog(activity, url);
		}
	}
}
