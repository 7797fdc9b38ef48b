/*
 * Started service that runs sync jobs off the main thread. Static helpers build an Intent whose
 * TYPE extra selects the job, and onStartCommand reads it and starts an AsyncTask. Notification
 * answers and full or weather syncs run in SynchTask through SynchController. After that,
 * handleResult updates the notification's answered state and may start a CountlyTask, and
 * broadcastResult sends the result Message locally as "UPDATE_UI_RECEIVER". RESEND batches go to
 * ResendTask, which submits each stored answer and marks the successful ones read. Request state
 * lives in service fields, and SynchTask copies it when it is constructed.
 */
package com.brilavik.client.service.syncservice;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.brilavik.client.connection.synch.CountlyConnection;
import com.brilavik.client.controller.NotificationController;
import com.brilavik.client.controller.SynchController;
import com.brilavik.client.db.CCCPDBController;
import com.brilavik.model.client.xml.StatusResponse;
import com.brilavik.model.client.xml.ccenter.CCCPMessage;
import com.brilavik.model.client.xml.notification.Notification;

import java.util.ArrayList;
import java.util.List;

import org.apache.cordova.LOG;

public class UpdateSyncService extends Service {

	/**
	 * Values for the TYPE extra. Only NOTIFICATIONRESPONSE and RESEND get their own handling here;
	 * other values go straight to SynchController.synchronize.
	 */
	public static final int NOTIFICATIONRESPONSE = 2;
	public static final int RESEND = 5;
	public static final int RESULT_NOT_OK = -66;
	public static final String UUID = "UUID";
	public static final String ANSWER = "ANSWER";
	public static final String MSGID = "MSGID";
	public static final String MESSAGE = "MESSAGE";
	public static final String TAG = "UpdateSyncService";
	public static final int ALL = 0;
	public static final int ONLYWEATHER = 1;
	public static final int TGCONTENT = 3;
	public static final int SITE = 4;
	public static final String NOTIFICATION_EXTRA = "NOTIFICATION_EXTRA";
	public static final String SYNC_REQUEST_PAR = "SYNC_REQUEST_PAR";

	public static String TYPE = "TYPE";

	private int selectedType = ALL;
	private String answer = null;
	private Long msgId = null;
	private String uuid = null;
	/**
	 * syncRequest and notification keep their values from an earlier start unless the new Intent
	 * carries replacements.
	 */
	private SyncRequest syncRequest;
	private Notification notification;

	/**
	 * Sends both the answer to submit and the notification whose state is updated afterwards.
	 */
	public static void syncNotificationWithResponse(Context context, SyncRequest request, Notification notification){
		Intent intent = new Intent(context, UpdateSyncService.class);
		intent.putExtra(TYPE, NOTIFICATIONRESPONSE);
		intent.putExtra(SYNC_REQUEST_PAR, request);
		intent.putExtra(NOTIFICATION_EXTRA, notification);
		context.startService(intent);
	}

	/**
	 * Without a SyncRequest extra, onStartCommand reuses an earlier request, or creates an empty
	 * one whose answer and uuid are null and msgId is 0.
	 */
	public static void syncNotificationResponse(Context context, Notification notification) {
		Intent intent = new Intent(context, UpdateSyncService.class);
		intent.putExtra(TYPE, NOTIFICATIONRESPONSE);
		intent.putExtra(NOTIFICATION_EXTRA, notification);
		context.startService(intent);
	}

	public static void syncWeather(Context context) {
		Intent intent = new Intent(context, UpdateSyncService.class);
		intent.putExtra(TYPE, ONLYWEATHER);
		context.startService(intent);
	}

	public static void syncAll(Context context) {
		Intent intent = new Intent(context, UpdateSyncService.class);
		intent.putExtra(TYPE, ALL);
		context.startService(intent);
	}

	public static void resend(Context context, ArrayList<SyncRequest> request) {
		Intent intent = new Intent(context, UpdateSyncService.class);
		intent.putExtra(TYPE, RESEND);
		intent.putParcelableArrayListExtra(SYNC_REQUEST_PAR, request);
		context.startService(intent);
	}

	@Override
	public IBinder onBind(Intent arg0) {
		// The service is only started, never bound; binding throws.
		throw new UnsupportedOperationException("Not yet implemented");
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		if (intent != null) {
			Bundle b = intent.getExtras();
			if (b != null) {
				// A missing TYPE defaults to ALL.
				selectedType = b.getInt(TYPE, ALL);
				if(selectedType == RESEND){
					List<SyncRequest> request = b.getParcelableArrayList(SYNC_REQUEST_PAR);
					// Resends bypass SynchTask and return early, so the shared request fields are
					// left untouched.
					new ResendTask(request).execute();
					return START_STICKY;
				} else {
					if(b.containsKey(SYNC_REQUEST_PAR)){
						syncRequest = b.getParcelable(SYNC_REQUEST_PAR);
					}
					if (b.containsKey(NOTIFICATION_EXTRA)){
						notification = b.getParcelable(NOTIFICATION_EXTRA);
					}
				}
				// An empty request keeps SynchTask from dereferencing null in the
				// notification-response path.
				if(syncRequest == null){
					syncRequest = new SyncRequest();
				}
			}
			// A start with no extras still runs a sync, using the previously selected type.
			SynchTask sm = new SynchTask();
			sm.execute();
		}
		// With START_STICKY the system may restart the killed service with a null Intent, which
		// the check above skips.
		return START_STICKY;
	}

	public void handleResult(Message msg, CCCPMessage ccMessage) {

		CountlyTask ct = new CountlyTask();

		// Codes handled: -1 means failure (also set by SynchTask on exception) and clears answered
		// and committed; 1 sets both and sends Countly events; 1000 and 1100 only send events;
		// 2000 only logs.
		switch (msg.what) {
		case -1:
			if (ccMessage != null) {
				ccMessage.setAnswered(false);
				ccMessage.setCommited(false);
			}
			break;
		case 1:
			// MARK AS ANSWERED AND SYNCED
			if (ccMessage != null) {
				ccMessage.setAnswered(true);
				ccMessage.setCommited(true);
			}
			ct.execute();
			break;
		case 1000:
			ct.execute();
			break;
		case 1100:
			ct.execute();
			break;
		case 2000:
			LOG.d("CALENDARSYNC", "SHOULD SHOW ACTIVITY!!");
			break;
		default:
			break;
		}

		if (ccMessage != null) {
			Log.d(TAG, "onPostExecute " + ccMessage);
			// Runs for every code, including failures, so the stored notification matches the
			// flags set above.
			NotificationController.update(ccMessage, getApplicationContext());
		}
	}

	public void broadcastResult(Message msg) {
		// update UI
		Intent intent = new Intent("UPDATE_UI_RECEIVER");
		// Message is Parcelable, so it can travel as an Intent extra.
		intent.putExtra(MESSAGE, msg);
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}

	public class SynchTask extends AsyncTask<Void, Void, Message> {

		/**
		 * Field initialisers copy the shared state at construction, so a later onStartCommand
		 * cannot change what this task sends.
		 */
		private final int taskType = selectedType;
		private final SyncRequest taskRequest = syncRequest;
		private final Notification taskNotification = notification;

		@Override
		protected Message doInBackground(Void... params) {

			Message m = new Message();
			Log.d(TAG, "Updating");
			try {
				SynchController tmc = new SynchController();
				if (taskType == NOTIFICATIONRESPONSE) {
					// m is handed to SynchController and replaced by its return value.
					m = tmc.synchNotificationAnswer(UpdateSyncService.this, m, taskRequest.getAnswer(), taskRequest.getMsgId(), taskRequest.getUuid());
				} else {
					m = tmc.synchronize(UpdateSyncService.this, m, taskType);
				}
			} catch (Exception e) {
				// Failures become what = -1, so handleResult clears the answered flags.
				m.what = -1;
				Log.e(getClass().getName(), e.getMessage(), e);
			}

			Log.d(TAG, "Updating doInBackground done " + m);

			return m;
		}

		@Override
		protected void onPostExecute(Message m) {
			CCCPMessage ccMessage = null;
			// Only a CCCPMessage has answered state to update; other notifications pass null.
			if (taskNotification instanceof CCCPMessage) {
				ccMessage = (CCCPMessage) taskNotification;
			}

			Log.d(TAG, "onPostExecute");

			handleResult(m, ccMessage);
			broadcastResult(m);
		}

	}

	public class ResendTask extends AsyncTask<Void, Void, List<Message>> {

		List<SyncRequest> requests;

		public ResendTask(List<SyncRequest> requests) {
			super();
			this.requests = requests;
		}

		@Override
		protected List<Message> doInBackground(Void... params) {

			List<Message> m = new ArrayList<Message>();

			SynchController tmc = new SynchController();
			Message message;
			// Each request is sent on its own; a failure is logged and skipped so the remaining
			// ones still go out.
			for (SyncRequest request : requests) {
				try {
					// Passes null where SynchTask passes its Message.
					message = tmc.synchNotificationAnswer(UpdateSyncService.this, null, request.getAnswer(),
							request.getMsgId(), request.getUuid());
					m.add(message);
				} catch (Exception e) {
					Log.e(getClass().getName(), e.getMessage(), e);
				}
			}
			return m;
		}

		@Override
		protected void onPostExecute(List<Message> messages) {
			for (Message msg : messages) {
				// what == 1 marks success, and the cast requires msg.obj to hold the message id as
				// a Long.
				if (msg.what == 1) {
					// update ccMessage
					CCCPDBController.updateRead((Long) msg.obj, getApplicationContext());
				}
				Log.d(TAG, "onPostExecute");
			}
		}

	}

	public class CountlyTask extends AsyncTask<Void, Void, StatusResponse.Status> {

		@Override
		protected StatusResponse.Status doInBackground(Void... params) {

			CountlyConnection cc = new CountlyConnection();
			// The returned status is ignored in onPostExecute.
			return cc.synchCountlyEvents(getApplicationContext());
		}

		@Override
		protected void onPostExecute(StatusResponse.Status m) {

		}
	}
}
