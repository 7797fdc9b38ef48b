package com.brilavik.client.crisis;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;

import com.brilavik.client.crisis.model.Request;

/**
 * Sends requests (the user's answer to a personal message, a settings change) home to the crisis
 * relay through {@link CrisisControllerResponseExecutor#sendHome(String)}, by HTTP and/or SMS.
 */
public class CrisisController extends AsyncTask<Request, Void, Void> {

	/** Logs the text of each request sent. */
	public static boolean DEBUG = false;

	private static final String TAG = CrisisController.class.getSimpleName();

	private Context cxt;
	private Handler handler;

	/**
	 * @param cxt     The context
	 * @param handler Gets an empty message once all requests were sent; may be null
	 */
	public CrisisController(Context cxt, Handler handler) {
		this.cxt = cxt.getApplicationContext();
		this.handler = handler;
	}

	@Override
	protected Void doInBackground(Request... requests) {
		CrisisControllerResponseExecutor executor = new CrisisControllerResponseExecutor(cxt);
		for (Request request : requests) {
			String text = request.createString();
			if (DEBUG) {
				Log.d(TAG, "Sending " + text);
			}
			executor.sendHome(text);
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		if (handler != null) {
			handler.sendEmptyMessage(0);
		}
	}
}
