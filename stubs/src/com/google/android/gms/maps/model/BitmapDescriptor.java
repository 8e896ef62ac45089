package com.google.android.gms.maps.model;

/**
 * Stand-in for a marker icon: the drawable resource it came from.
 */
public final class BitmapDescriptor {
	public final int resourceId;

	BitmapDescriptor(int resourceId) {
		this.resourceId = resourceId;
	}
}
