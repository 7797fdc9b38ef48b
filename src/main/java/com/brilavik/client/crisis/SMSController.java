package com.brilavik.client.crisis;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.brilavik.client.R;
import com.brilavik.client.crisis.LocationController.LocationAnswer;
import com.brilavik.client.crisis.LocationController.LocationingState;
import com.brilavik.client.crisis.model.CrisisMessage;
import com.brilavik.client.crisis.model.Request;
import com.brilavik.client.crisis.model.RequestType;
import com.brilavik.client.crisis.model.SettingsMessage;
import com.brilavik.client.crisis.util.MD5;
import com.brilavik.client.utils.TelephonyUtils;

import java.util.Locale;

/**
 * Handles a crisis push payload
 * <code>type;uuid;msg;timeStamp;mcc;token;relayName:relayIndex:relayNumber;</code> followed by
 * the ten character MD5 signature of that text (type c, alarm, alarmGPS or pm).
 * <p>
 * Payloads with a wrong signature, and all payloads while crisis tracking is off, are dropped. The
 * relay of a valid payload is stored (CrisisMessage). When the network's MCC is not the payload's
 * MCC, the error code is sent home instead. Otherwise c and alarm are answered with the network
 * location, alarmGPS with the GPS location, and pm shows a notification that opens CrisisActivity
 * where the user answers.
 */
public class SMSController extends AsyncTask<String, Void, Void> {

	/** Logs each payload and each answer. */
	public static boolean DEBUG = false;

	private static final String TAG = SMSController.class.getSimpleName();
	/** Notification tag, CrisisActivity cancels the notification with it. */
	private static final String NOTIFICATION_TAG = "Notification";

	private static final int FIELD_TYPE = 0;
	private static final int FIELD_UUID = 1;
	private static final int FIELD_MSG = 2;
	private static final int FIELD_TIMESTAMP = 3;
	private static final int FIELD_MCC = 4;
	private static final int FIELD_TOKEN = 5;
	private static final int FIELD_RELAY = 6;

	private Context cxt;

	/**
	 * @param cxt The context
	 */
	public SMSController(Context cxt) {
		this.cxt = cxt;
	}

	@Override
	protected Void doInBackground(String... payloads) {
		for (String payload : payloads) {
			try {
				handle(payload);
			} catch (Exception e) {
				Log.e(getClass().getName(), e.getMessage(), e);
			}
		}
		return null;
	}

	private void handle(String payload) throws InterruptedException {
		if (DEBUG) {
			Log.d(TAG, "Payload " + payload);
		}
		int signatureStart = payload.length() - MD5.SIGNATURE_LENGTH;
		String text = payload.substring(0, signatureStart);
		if (!MD5.processMD5Length10(text.getBytes()).equals(payload.substring(signatureStart))) {
			Log.e(getClass().getName(), "Wrong signature: " + payload);
			return;
		}
		if (!new SettingsMessage(cxt).isEnabled()) {
			Log.i(TAG, "Crisis tracking is off, payload dropped");
			return;
		}

		String[] fields = text.split(Request.DELIMITER, -1);
		RequestType type = RequestType.fromCode(fields[FIELD_TYPE]);
		String uuid = fields[FIELD_UUID];
		String msg = fields[FIELD_MSG];
		long timeStamp = Long.parseLong(fields[FIELD_TIMESTAMP]);
		String token = fields[FIELD_TOKEN];

		String[] relay = fields[FIELD_RELAY].split(":");
		CrisisMessage crisisMessage = new CrisisMessage(cxt);
		crisisMessage.setIndex(Integer.parseInt(relay[1]));
		crisisMessage.setNumber(relay[2]);
		crisisMessage.persist();

		Request request = new Request(cxt, type, uuid, token, timeStamp);
		String mccError = checkMCC(fields[FIELD_MCC]);
		if (mccError != null) {
			request.setAnswer(mccError);
			send(request);
			return;
		}

		switch (type) {
			case PERSONAL_MESSAGE:
				showNotification(uuid, token, timeStamp, msg);
				break;
			case CRISIS:
			case ALARM:
				locate(request, token, LocationController.NETWORK_LOCATION);
				break;
			case ALARM_GPS:
				locate(request, token, LocationController.GPS_LOCATION);
				break;
			default:
				Log.e(getClass().getName(), "Not a push message type: " + type);
		}
	}

	/**
	 * Compares the MCC of the current network with the expected one.
	 *
	 * @return null when they are equal, else the error code to send home
	 */
	private String checkMCC(String expectedMCC) {
		String mcc = TelephonyUtils.getMCC(cxt);
		if (DEBUG) {
			Log.d(TAG, "MCC " + mcc + ", expected " + expectedMCC);
		}
		if (mcc == null) {
			return CrisisConstants.ERROR_TELEPHONYMANAGER;
		}
		if (mcc.length() == 0) {
			return CrisisConstants.ERROR_MCC_MNC;
		}
		if (!mcc.equals(expectedMCC)) {
			return CrisisConstants.MCC_CHECK_FAILED;
		}
		return null;
	}

	/**
	 * Gets the location on a thread of its own (LocationController delivers it through that
	 * thread's Looper or, after a minute, the last known one through its timer) and sends it home.
	 * Returns when the answer was sent.
	 */
	private void locate(final Request request, final String token, final int mode) throws InterruptedException {
		Thread locator = new Thread(new Runnable() {
			@Override
			public void run() {
				LocationController locationController = new LocationController();
				LocationReply reply = new LocationReply(request, locationController);
				try {
					LocationAnswer answer = locationController.getLocation(cxt, reply, token, mode);
					if (answer.state == LocationingState.BOTH_DISABLED) {
						reply.gotLocation(null, null, answer);
					} else {
						reply.looper = Looper.myLooper();
						Looper.loop();
					}
				} catch (Exception e) {
					Log.e(getClass().getName(), e.getMessage(), e);
					request.setAnswer(CrisisConstants.ERROR_GENERAL + e.getClass().getSimpleName());
					send(request);
				}
			}
		}, TAG);
		locator.start();
		locator.join();
	}

	/**
	 * Sends the first location it gets home as
	 * <code>state;latitude;longitude;accuracy in m;fix time in ms</code> (empty location fields
	 * when there is none), then stops the location updates and ends the locating thread's Looper.
	 */
	private class LocationReply extends LocationController.LocationResult {
		private final Request request;
		private final LocationController locationController;
		private boolean answered = false;
		private volatile Looper looper;

		LocationReply(Request request, LocationController locationController) {
			this.request = request;
			this.locationController = locationController;
		}

		@Override
		public void gotLocation(Location location, String uuid, LocationAnswer answer) {
			synchronized (this) {
				// both providers may report, only the first location is sent
				if (answered) {
					return;
				}
				answered = true;
			}
			String fields = answer.state.getCode() + Request.DELIMITER;
			if (location == null) {
				fields += ";;;";
			} else {
				fields += String.format(Locale.US, "%.6f;%.6f;%d;%d", location.getLatitude(),
						location.getLongitude(), Math.round(location.getAccuracy()), location.getTime());
			}
			request.setAnswer(fields);
			send(request);
			if (looper != null) {
				// the provider that did not report yet would still call its listener
				locationController.lm.removeUpdates(locationController.locationListenerGps);
				locationController.lm.removeUpdates(locationController.locationListenerNetwork);
				looper.quit();
			}
		}
	}

	private void send(Request request) {
		String text = request.createString();
		if (DEBUG) {
			Log.d(TAG, "Answer " + text);
		}
		new CrisisControllerResponseExecutor(cxt).sendHome(text);
	}

	/**
	 * Shows the personal message as notification; tapping it opens CrisisActivity for the answer.
	 */
	private void showNotification(String uuid, String token, long timeStamp, String msg) {
		Intent intent = new Intent(cxt, CrisisActivity.class);
		intent.putExtra(CrisisMessage.DEFAULT_FIELD_uuid, uuid);
		intent.putExtra(CrisisMessage.DEFAULT_FIELD_token, token);
		intent.putExtra(CrisisMessage.DEFAULT_FIELD_timeStamp, timeStamp);
		intent.putExtra(CrisisMessage.DEFAULT_FIELD_msg, msg);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		PendingIntent contentIntent = PendingIntent.getActivity(cxt, R.id.app_notification_id, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

		Notification notification = new NotificationCompat.Builder(cxt)
				.setSmallIcon(R.drawable.notification_icon)
				.setContentTitle(cxt.getString(R.string.app_name))
				.setContentText(msg)
				.setDefaults(Notification.DEFAULT_ALL)
				.setWhen(System.currentTimeMillis())
				.setContentIntent(contentIntent)
				.setAutoCancel(true)
				.setStyle(new NotificationCompat.BigTextStyle().bigText(msg))
				.build();

		NotificationManager manager = (NotificationManager) cxt.getSystemService(Context.NOTIFICATION_SERVICE);
		manager.notify(NOTIFICATION_TAG, R.id.app_notification_id, notification);
	}
}
