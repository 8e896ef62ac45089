package com.google.android.gms.maps;

/**
 * Stand-in for the map's UI settings: it keeps the switches it is given.
 */
public final class UiSettings {
	private boolean compass, zoomControls, myLocationButton;

	public void setCompassEnabled(boolean enabled) { compass = enabled; }
	public void setZoomControlsEnabled(boolean enabled) { zoomControls = enabled; }
	public void setMyLocationButtonEnabled(boolean enabled) { myLocationButton = enabled; }
}
