package com.flurry.android;

/**
 * Stand-in for the Flurry Analytics SDK (an outside analytics service, not served for this API):
 * what logging an event answered.
 */
public enum FlurryEventRecordStatus {
	/**
	 * The SDK has more statuses, such as for exceeded limits; only these two occur here.
	 */
	kFlurryEventRecorded,
	kFlurryEventFailed
}
