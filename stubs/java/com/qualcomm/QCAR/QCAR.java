package com.qualcomm.QCAR;

import android.app.Activity;

public class QCAR {
	public static void setInitParameters(Activity a, int flags) { }
	public static int init() { return 100; }
	public static boolean isInitialized() { return false; }
	public static boolean requiresAlpha() { return false; }
	public static void onResume() { }
	public static void onPause() { }
	public static void deinit() { }
	public static void onSurfaceCreated() { }
	public static void onSurfaceChanged(int w, int h) { }
}
