package com.flurry.android;

import android.content.Context;

/**
 * Stand-in for the Flurry analytics service, which is not served: it only counts the open
 * sessions, and nothing goes over the network.
 */
public final class FlurryAgent {
	private static int sessions;

	public static synchronized void onStartSession(Context context, String apiKey) {
		sessions++;
	}

	public static synchronized void onEndSession(Context context) {
		if (sessions > 0) sessions--;
	}
}
