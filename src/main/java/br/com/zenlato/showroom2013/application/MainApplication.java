package br.com.zenlato.showroom2013.application;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.flurry.android.FlurryAgent;
import com.flurry.android.FlurryEventRecordStatus;

import java.util.HashMap;
import java.util.Map;

/**
 * Application class, which callback methods onCreate() onTerminate()
 * works like majors events of Activity classes that turns into global
 * observer of application process.
 *
 */
public class MainApplication extends Application {

	/**
	 * Set in onCreate; getInstance returns null before that.
	 */
	private static MainApplication mMainApplication;

	private static final String FLURRY_API_KEY = "YOUR_FLURRY_API_KEY";

	/**
	 * Called when the application is starting, before any other application
	 * objects have been created.
	 */
	@Override
	public void onCreate() {
		super.onCreate();

		mMainApplication = this;

        // Flurry Analytics tracking
		FlurryAgent.setLogEnabled(true);
		// The key is a constant in this class, and the same initialization is repeated by
		// sendClickToFlurry on every call.
		FlurryAgent.init(this, FLURRY_API_KEY);

	}

	/**
	 * Returns the one and only Application instance
	 * @return App instance
	 */
	public static MainApplication getInstance() {
		return mMainApplication;
	}

	/**
	 * Initializes Flurry Analytics with the given context.
	 */
	private static void initFlurry(Context context) {
		FlurryAgent.setLogEnabled(true);
		FlurryAgent.init(context, FLURRY_API_KEY);
	}

	/**
	 * Call method to dispatch {@link com.flurry.android.FlurryAgent}
	 * analytics messages;
	 *
	 * @param context where method will be called.
	 * @param flurryMessage message to be sent.
     */
	public static void sendClickToFlurry( Context context, FlurryMessage flurryMessage ){

		// Flurry is initialized again on every send, with whatever context the caller passes.
		initFlurry(context);

		Map<String, String> messageParams = new HashMap<String, String>();
		// Each event carries exactly one parameter, keyed by the message key.
		messageParams.put(flurryMessage.getMessageKey(), flurryMessage.getMessageValue());
		// The event is logged as timed and then ended immediately below, so its duration is close
		// to zero.
		FlurryEventRecordStatus flurryEventRecordStatus = FlurryAgent.logEvent(flurryMessage.getMessageEvent(), messageParams , true);
		// The session state is used as the log tag and the record status as the message.
		Log.v("session status: " + FlurryAgent.isSessionActive() ,"" +flurryEventRecordStatus);

		FlurryAgent.endTimedEvent(flurryMessage.getMessageEvent());

	}
}
