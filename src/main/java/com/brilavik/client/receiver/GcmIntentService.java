/*
 * Handles push messages from GCM, where each payload is a semicolon-separated string whose first
 * field picks the handling. The types "ip", "ipb" and "ipu" are stored locally through
 * CCCPDBController and then opened in NotificationCenterView, unless the stored title's hash
 * equals the one last saved in default shared preferences. The type "ipc", only when logged in,
 * fetches the full message by id on a background task and then posts a status-bar notification
 * through notifyUser. The types "update" and "tgpush" (the latter only when logged in) post their
 * text directly, and the crisis types go to SMSController. The static NOTIFICATION_TAG is set on
 * the first message and reused for every notification.
 */
package com.brilavik.client.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;
import com.brilavik.client.Controller;
import com.brilavik.client.R;
import com.brilavik.client.StarterActivity;
import com.brilavik.client.connection.sync2.CommunicationCenterConnection;
import com.brilavik.client.controller.NotificationController;
import com.brilavik.client.crisis.SMSController;
import com.brilavik.client.db.CCCPDBController;
import com.brilavik.client.notifications.NotificationCenterView;
import com.brilavik.model.client.xml.ccenter.CCCPMessage;

import java.sql.SQLException;

public class GcmIntentService extends GCMBaseIntentService {
	
	/**
	 * Fetches a message by its server id on a worker thread, then stores it and notifies the user
	 * on the main thread; a fetch error is logged and becomes a null result.
	 */
	private class RetrieveCCCPMessageTask extends AsyncTask<Long, Void, CCCPMessage> {
		@Override
        protected CCCPMessage doInBackground(Long... params) {
			Context cxt = getApplicationContext();
			CommunicationCenterConnection mca = new CommunicationCenterConnection(cxt);
			CCCPMessage message = null;
			try {
				// params[0] is the id parsed from the "ipc" payload, for example 42 from "ipc;42".
				message = mca.getMessage(params[0]);
			} catch (Exception e) {
				Log.e(getClass().getName(), e.getMessage(), e);
			}
			return message;
		}
		
		@Override
        protected void onPostExecute(CCCPMessage result) {
            try {
            	if (result != null) {
            		// The stored message is used rather than the fetched one, so the notification
            		// carries its device database id.
            		CCCPMessage message = CCCPDBController.insertNotificationIfNotExits(result, getApplicationContext());
            		notifyUser(message.getTitle(), message.getMsgStatusDeviceDBID(), true);
            	} else {
            		Log.w("", "CCCP RESULT IS NULL!");
            	}
            } catch (SQLException e) {
				Log.e("", "", e);
			}
        }
	}
    
    private String TAG = GcmIntentService.class.getName();
    private static String NOTIFICATION_TAG = null;
    
    public static final String EXTRA_MESSAGE = "message";
    public static final String EXTRA_DBID = "dbid";
    
	private static int count = 0;

    @Override
    protected void onRegistered(Context context, String registrationId) {
    	Log.i(TAG, "Just registered!");
    	Log.i(TAG, context.toString() + registrationId.toString());
    }

    @Override
    protected void onUnregistered(Context context, String registrationId) {
    }

    @Override
    protected void onMessage(Context context, Intent intent) {
    	// Built lazily because getString needs the service's resources, which are available here
    	// but not in a static initializer.
    	if(NOTIFICATION_TAG == null) {
            NOTIFICATION_TAG = "PUSH_NOTIFICATION_"+ getString(R.string.app_name);
        }
        Log.i(TAG, "Got a message!");
        String data = intent.getStringExtra(EXTRA_MESSAGE);
        Log.d(TAG, "Data: " + data);

        try{
            // A null extra makes split throw; the outer catch logs it. The array is empty only for
            // a payload made solely of delimiters, such as ";;".
            String[] splitted = data.split(DELIMITER);
            if(splitted != null && splitted.length != 0){
                String type = splitted[0];
                
                boolean isLoggedIn = Controller.getInstance(getApplicationContext()).isLoggedIn();
                
                Log.d(TAG, "type is: " + type);
                
                // "ipc" is handled here only when logged in. Otherwise it falls through every
                // branch and is logged as an unknown type.
                if(type.equals("ip")
                		|| type.equals("ipb")
                		|| type.equals("ipu")
                		|| (type.equals("ipc") && isLoggedIn)){
                	
                	String title = "";
                	String text = "";
                	String dbid = "";
                	boolean isBidirectional = false;
                	boolean isCombined = false;
                	// Field layout by type: "ip;Hello;World" gives title Hello, text World and an
                	// empty dbid. "ipb;42;Title;Body" gives dbid 42, title Title, text Body and
                	// sets bidirectional. Too few fields throw an index error, which the outer
                	// catch logs.
                	if(type.equals("ip")){
                		title = splitted[1];
                		text = splitted[2];
                	}else if(type.equals("ipc")) {
                		isCombined = true;
                		dbid = splitted[1];
                	}else{
                		dbid = splitted[1];
                		title = splitted[2];
                		text = splitted[3];
                		isBidirectional = type.equals("ipb");
                	}
                	
                	try{
                		if (isCombined) {
                			RetrieveCCCPMessageTask messageTask = new RetrieveCCCPMessageTask();
                			messageTask.execute(Long.parseLong(dbid));
                		} else {
	                		CCCPMessage message = CCCPDBController.insertNotificationIfNotExits(dbid, title, text, isBidirectional,
	                																			getApplicationContext());	                	
	                		// Suppresses reopening the view for a message whose title hash matches
	                		// the last one saved. For example, a second push titled the same as
	                		// the previous one stores silently.
	                		if (message.getTitle().hashCode() != getHash()) {
		                		Intent i1 = new Intent(getApplicationContext(), NotificationCenterView.class);
								i1.putExtra("NOTIFICATION", message);
								i1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								startActivity(i1);
								// Saved only after the activity starts, so the next push with the
								// same title is the one skipped.
								saveMessage(message);
	                		}
                		}
                	}catch (SQLException e) {
                		Log.e(getClass().getName(), e.getMessage(), e);
    				}
                	
                }else if(type.equals("update") || (type.equals("tgpush") && isLoggedIn)){
                	// Payload "update;New version" posts "New version" with no database id and no
                	// unread suffix.
                	String text = splitted[1];
                	notifyUser(text, null, false);
                        
                }else if(type.equals("c") || type.equals("alarm") 
                		|| type.equals("alarmGPS") || type.equals("pm")){
                	SMSController ctr = new SMSController(getApplicationContext());
                	// The whole raw payload, type field included, is handed over, not just the
                	// remaining fields.
                	ctr.execute(data);
                	
                }else{
                	Log.i(TAG, "Unknown type: " + type);
                }
            } else {
            	Log.i(TAG, "Unknown Push Data!");
            }
        }catch (Exception e) {
        	Log.e(getClass().getName(), e.getMessage(), e);
		}
    }

    
    /**
     * Returns -1 when no hash has been saved yet.
     */
    public int getHash() {
    	SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
    	return sp.getInt("CURRENT_MESSAGE_HASH", -1);
    }
    
    public void saveMessage(CCCPMessage msg) {
    	// Stays -1 if reading the title throws, for example when it is null.
    	int hashCode = -1;
    	try {
    		hashCode = msg.getTitle().hashCode();
		} catch (Exception e) {
		}
    	SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
		sp.edit().putInt("CURRENT_MESSAGE_HASH", hashCode).apply();
    }
    
    /**
     * Posts the app's single notification. Any earlier one is cancelled, and the same tag and id
     * replace it.
     */
    private void notifyUser(String text, Long dbid, boolean unreadMessages){
    	NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
		Intent notificationIntent = new Intent(getApplicationContext(), StarterActivity.class);
		
        if(unreadMessages){
        	int unreadMessageCount = NotificationController.getUnreadCount(getApplicationContext());
        	// The current message counts as one of the unread, so 3 unread appends the "and x
        	// unread" text with 2.
        	if(unreadMessageCount > 1){
        		text += " - " + getString(R.string.and_x_unread, (unreadMessageCount -1));
        	}
        }

	    Bundle args = new Bundle();
	    
	    // Clears every notification of this app, so only the one built below remains visible.
	    notificationManager.cancelAll();
	    args.putString(EXTRA_MESSAGE, text);
	    if(dbid != null) {
	    	args.putString(EXTRA_DBID, dbid.toString());
	    }
	    notificationIntent.putExtras(args);
	    notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    PendingIntent contentIntent = PendingIntent.getActivity(getApplicationContext(), R.id.app_notification_id, notificationIntent, Intent.FLAG_ACTIVITY_NEW_TASK);
	    
	    NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
	    .setSmallIcon(R.drawable.notification_icon)
	    .setContentTitle(getString(R.string.app_name))
	    .setContentText(text)
	    .setDefaults(Notification.DEFAULT_ALL)
	    .setVibrate(new long[] { 300 })
	    .setWhen(System.currentTimeMillis())
	    .setContentIntent(contentIntent)
	    .setStyle(new NotificationCompat.BigTextStyle().bigText(text));
	    
	    Notification notification = builder.build();
	    // OR-ing the defaults after build keeps lights, vibration and sound on the built
	    // notification, and auto-cancel removes it once tapped.
	    notification.defaults |= Notification.DEFAULT_LIGHTS;
	    notification.defaults |= Notification.DEFAULT_VIBRATE;
	    notification.defaults |= Notification.DEFAULT_SOUND;
	    notification.flags |= Notification.FLAG_AUTO_CANCEL;

	    notificationManager.notify(NOTIFICATION_TAG, R.id.app_notification_id, notification);
    }

    @Override
    protected void onError(Context context, String errorId) {
    	Log.e(TAG, "Got an error!");
    	Log.e(TAG, context.toString() + errorId.toString());
    }

    private static final String DELIMITER = ";";
}
