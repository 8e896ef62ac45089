/*
 * Turns each location fix into an intent broadcast through the context given at construction,
 * carrying latitude, longitude and speed as double extras. The three provider status callbacks do
 * nothing.
 */
package com.calririx.posta.app;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

/**
 * Passes each fix on as the "LOCATION_UPDATE" broadcast that Compass.GeoReceiver reads.
 */
public class GPSLocationListener implements LocationListener {
	private final Context context;

	public GPSLocationListener(Context context) {
		this.context = context;
	}

	public void onLocationChanged(Location location) {
		Intent intent = new Intent("LOCATION_UPDATE");
		intent.putExtra("LATITUDE", location.getLatitude());
		intent.putExtra("LONGITUDE", location.getLongitude());
		// getSpeed returns a float in metres per second. The cast makes all three extras doubles,
		// so a receiver reads each of them with getDoubleExtra.
		intent.putExtra("SPEED", (double) location.getSpeed());
		context.sendBroadcast(intent);
	}

	/**
	 * Status and provider changes send nothing; only an actual fix produces a broadcast.
	 */
	public void onStatusChanged(String provider, int status, Bundle extras) {}
	public void onProviderEnabled(String provider) {}
	public void onProviderDisabled(String provider) {}
}
