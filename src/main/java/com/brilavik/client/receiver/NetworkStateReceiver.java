/*
 * Resends messages that are marked read but not yet committed, using UpdateSyncService, whenever
 * it receives a broadcast. It does this at most once per two hours and only while Wi-Fi is
 * connected. The time of the last attempt is kept in the "MTC_SETTINGSSTORE" preferences, and
 * shouldSync, setLastSynch and the database query run in that order.
 */
package com.brilavik.client.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.brilavik.client.db.CCCPDBController;
import com.brilavik.client.service.syncservice.SyncRequest;
import com.brilavik.client.service.syncservice.UpdateSyncService;
import com.brilavik.model.client.xml.ccenter.CCCPMessage;

import java.util.ArrayList;
import java.util.List;

public class NetworkStateReceiver extends BroadcastReceiver
{
	private static final String SETTINGSSTORE = "MTC_SETTINGSSTORE";
	/**
	 * 2 h × 60 min × 60 s × 1000 ms = 7,200,000 ms.
	 */
	private static final long RESEND_THRESHOLD = 2 * 60 * 60 * 1000; // every 2 hours
	private static final String T_LAST_RESEND = "T_LAST_RESEND";

	public void onReceive(Context context, Intent intent)
	{
		Log.d("NetworkStateReceiver", "doing stuff " + intent.getAction());

		if(shouldSync(context)){
			// Stamped before querying and resending, so a failure in those steps still waits a
			// full window before the next try.
			setLastSynch(context);


			List<CCCPMessage> notificationList = CCCPDBController.getReadNotComitted(context);
			

			
			ArrayList<SyncRequest> updates = new ArrayList<>(notificationList.size());
			for (CCCPMessage n:notificationList){
				updates.add(new SyncRequest(n));
			}

			if(updates.size() > 0)
				UpdateSyncService.resend(context, updates);

		}
	}

	public boolean shouldSync(Context context){

		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);


		// A missing timestamp reads as -1, which is always older than the threshold, so the first
		// Wi-Fi broadcast triggers a resend.
		if(getLastSynchTime(context) < System.currentTimeMillis() - RESEND_THRESHOLD){
			if (netInfo != null && netInfo.isConnected()) {
				return true;

			}
		}
		return false;

	}

	public long getLastSynchTime(Context c){
		SharedPreferences properties = c.getSharedPreferences(SETTINGSSTORE, 0);

		return properties.getLong(T_LAST_RESEND,-1);
	}


	public void setLastSynch(Context c){
		SharedPreferences properties = c.getSharedPreferences(SETTINGSSTORE, 0);
		SharedPreferences.Editor editor = properties.edit();
		editor.putLong(T_LAST_RESEND, System.currentTimeMillis());
		editor.commit();

	}
}
