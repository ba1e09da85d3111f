package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Flurry Analytics SDK (an outside analytics service): it sends nothing, it
 * keeps the session that init opens and the events logged in it, and writes them to the log.
 */
public final class FlurryAgent {
	private static final String TAG = "FlurryAgent";

	private static boolean logEnabled;
	private static String apiKey;
	private static final Map<String, Map<String, String>> timedEvents = new HashMap<String, Map<String, String>>();

	private FlurryAgent() {
	}

	public static void setLogEnabled(boolean enabled) {
		logEnabled = enabled;
	}

	public static void init(Context context, String key) {
		apiKey = key;
		log("session with key " + key);
	}

	public static boolean isSessionActive() {
		return apiKey != null;
	}

	/** Records the event with its parameters; without a session nothing is recorded. */
	public static FlurryEventRecordStatus logEvent(String event, Map<String, String> parameters, boolean timed) {
		if (!isSessionActive()) {
			return FlurryEventRecordStatus.kFlurryEventFailed;
		}
		if (timed) {
			timedEvents.put(event, parameters);
		}
		log("event " + event + " " + parameters);
		return FlurryEventRecordStatus.kFlurryEventRecorded;
	}

	public static void endTimedEvent(String event) {
		if (timedEvents.remove(event) != null) {
			log("end of event " + event);
		}
	}

	private static void log(String message) {
		if (logEnabled) {
			Log.i(TAG, message);
		}
	}
}
