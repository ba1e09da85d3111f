package com.qualcomm.QCAR;

import android.app.Activity;

/**
 * Stand-in for the QCAR augmented reality SDK and the phone's camera behind it. It keeps the
 * SDK's life cycle (init parameters, stepwise init, resume/pause, surface, deinit); the camera's
 * view is what a run or a test says it is: whether the printed frame marker is in front of it.
 * The native FrameMarkers library asks isMarkerInView each frame.
 */
public class QCAR {
	/** Error code of init when no activity was given first. */
	public static final int INIT_ERROR = -1;

	private static final int INIT_STEP = 25;

	private static Activity activity;
	private static int flags;
	private static int progress;
	private static boolean resumed;
	private static int surfaceWidth, surfaceHeight;
	private static volatile boolean markerInView;

	public static void setInitParameters(Activity a, int initFlags) {
		activity = a;
		flags = initFlags;
		progress = 0;
	}

	/** One step of the initialization: the progress in percent, or INIT_ERROR. */
	public static int init() {
		if (activity == null)
			return INIT_ERROR;
		// Here each call adds 25, so the fourth call reaches 100. The SDK's progress follows its
		// real loading instead.
		progress = Math.min(100, progress + INIT_STEP);
		return progress;
	}

	public static boolean isInitialized() {
		return progress == 100;
	}

	/** The camera image is drawn under an opaque GL surface, so no alpha channel is needed. */
	public static boolean requiresAlpha() {
		return false;
	}

	public static void onResume() {
		resumed = true;
	}

	public static void onPause() {
		resumed = false;
	}

	public static void deinit() {
		activity = null;
		progress = 0;
		resumed = false;
	}

	public static void onSurfaceCreated() {
		surfaceWidth = 0;
		surfaceHeight = 0;
	}

	public static void onSurfaceChanged(int w, int h) {
		surfaceWidth = w;
		surfaceHeight = h;
	}

	/** Puts the printed frame marker in front of the camera (true) or takes it away (false). */
	public static void setMarkerInView(boolean inView) {
		markerInView = inView;
	}

	/** Whether the camera sees the marker: only while QCAR runs with a resumed camera. */
	public static boolean isMarkerInView() {
		return markerInView && isInitialized() && resumed;
	}
}
