package com.google.analytics.tracking.android;

import android.app.Activity;

/** Stand-in for the analytics SDK's EasyTracker: it records nothing. */
public class EasyTracker {

	private static final EasyTracker instance = new EasyTracker();
	private static final Tracker tracker = new Tracker();

	public static EasyTracker getInstance() {
		return instance;
	}

	public static Tracker getTracker() {
		return tracker;
	}

	/**
	 * Empty; the real one starts tracking this activity.
	 */
	public void activityStart(Activity activity) {
	}

	public void activityStop(Activity activity) {
	}
}
