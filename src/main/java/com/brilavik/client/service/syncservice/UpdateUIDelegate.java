/*
 * Callback through which UI code receives the Message of a finished sync.
 */
package com.brilavik.client.service.syncservice;

import android.os.Message;

public interface UpdateUIDelegate {

	public void updateSyncServiceFinished(Message m);
}
