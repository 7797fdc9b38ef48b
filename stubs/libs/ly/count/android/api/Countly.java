/*
 * Stand-in for the old Countly Android API (ly.count.android.api.Countly), which no package
 * registry serves (Maven Central has only the newer ly.count.android.sdk). Written from the app's
 * calls: MTCTabActivity initialises it and opens/closes the session in onStart/onStop, screens
 * record events, and CountlyConnection uploads the queued entries to the app's own backend
 * (request type 216) as <CountlyEntries><CountlyEntry>...</CountlyEntry></CountlyEntries>.
 *
 * Queue format (decided here, the backend stand-in reads it): each entry is one JSON object as a
 * string, with "app_key" (the key given to init, or absent while not initialised) and "timestamp"
 * (seconds since the epoch), plus
 *   an event:          "key", "count" and, when a segment was given, "segmentation":{"segment":...}
 *   a session start:   "begin_session":1
 *   a session end:     "end_session":1, "session_duration" (seconds)
 * The app never clears the queue itself (CountlyConnection only reads it), so getCallQueue hands
 * the waiting entries over to the caller and empties the queue: every entry is uploaded once.
 */
package ly.count.android.api;

import android.content.Context;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Records usage events and sessions and keeps them queued until they are uploaded.
 */
public class Countly {

	private static final Countly INSTANCE = new Countly();

	private final List<JSONObject> queue = new ArrayList<JSONObject>();
	private String appKey;
	/** Start of the running session in milliseconds, 0 when no session runs. */
	private long sessionStart;

	private Countly() {
	}

	/**
	 * Returns the one instance the whole app records to.
	 */
	public static Countly sharedInstance() {
		return INSTANCE;
	}

	/**
	 * Sets the application key that every queued entry carries. Entries recorded before this call
	 * are kept and get the key when they are handed over.
	 */
	public synchronized void init(Context context, String appKey) {
		this.appKey = appKey;
	}

	/**
	 * Returns true once init has been called with a key.
	 */
	public synchronized boolean isInitialized() {
		return appKey != null;
	}

	/**
	 * Begins a session (queues a begin_session entry) unless one is already running.
	 */
	public synchronized void onStart() {
		if (sessionStart == 0) {
			sessionStart = System.currentTimeMillis();
			JSONObject entry = newEntry(sessionStart);
			put(entry, "begin_session", 1);
			queue.add(entry);
		}
	}

	/**
	 * Ends the running session (queues an end_session entry with its duration in seconds).
	 */
	public synchronized void onStop() {
		if (sessionStart != 0) {
			long now = System.currentTimeMillis();
			JSONObject entry = newEntry(now);
			put(entry, "end_session", 1);
			put(entry, "session_duration", (now - sessionStart) / 1000);
			queue.add(entry);
			sessionStart = 0;
		}
	}

	/**
	 * Queues the event key with the given count.
	 */
	public void recordEvent(String key, int count) {
		recordEvent(key, null, count);
	}

	/**
	 * Queues the event key with the given count under the segment (e.g. "FLIGHT" for DETAIL_VIEW).
	 */
	public synchronized void recordEvent(String key, String segment, int count) {
		JSONObject entry = newEntry(System.currentTimeMillis());
		put(entry, "key", key);
		put(entry, "count", count);
		if (segment != null) {
			JSONObject segmentation = new JSONObject();
			put(segmentation, "segment", segment);
			put(entry, "segmentation", segmentation);
		}
		queue.add(entry);
	}

	/**
	 * Hands the queued entries over for upload, oldest first, and empties the queue. Never null.
	 */
	public synchronized List<String> getCallQueue() {
		List<String> calls = new ArrayList<String>(queue.size());
		for (JSONObject entry : queue) {
			if (appKey != null && !entry.has("app_key")) {
				put(entry, "app_key", appKey);
			}
			calls.add(entry.toString());
		}
		queue.clear();
		return calls;
	}

	private JSONObject newEntry(long timeMillis) {
		JSONObject entry = new JSONObject();
		if (appKey != null) {
			put(entry, "app_key", appKey);
		}
		put(entry, "timestamp", timeMillis / 1000);
		return entry;
	}

	private void put(JSONObject entry, String name, Object value) {
		try {
			entry.put(name, value);
		} catch (JSONException e) {
			Log.e(getClass().getName(), e.getMessage(), e);
		}
	}
}
