/*
 * Forwards a sync-finished Message, carried as a parcelable extra under MESSAGE, to the
 * UpdateUIDelegate given at construction.
 */
package com.brilavik.client.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import com.brilavik.client.service.syncservice.UpdateUIDelegate;

public class UpdateUIReceiver extends BroadcastReceiver {

	public static final String UPDATE_UI_RECEIVER = "UPDATE_UI_RECEIVER";
	public static final String MESSAGE = "MESSAGE";
	
	private UpdateUIDelegate delegate;
	private Context context;
	
	/**
	 * No delegate is set, so received messages are read but not forwarded.
	 */
	public UpdateUIReceiver() {

	}
	
	public UpdateUIReceiver(UpdateUIDelegate delegate) {
		this.delegate = delegate;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d("UpdateUIReceiver", intent + "");
		if(intent != null){
			this.context = context;
			Bundle e = intent.getExtras(); 

			//We got something for UI update
			if(e != null && e.containsKey(MESSAGE)){
				Message msg = (Message)intent.getExtras().getParcelable(MESSAGE);
				if(delegate != null){
					delegate.updateSyncServiceFinished(msg);
				}
			}
		}
	}

}
