package com.google.android.gms.maps.model;

/**
 * Stand-in: marker icons by drawable resource.
 */
public final class BitmapDescriptorFactory {
	public static BitmapDescriptor fromResource(int resourceId) {
		return new BitmapDescriptor(resourceId);
	}
}
