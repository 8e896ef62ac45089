/*
 * Lets a map marker's info window show both the marker's title and its snippet, filled into an
 * inflated popup layout, while the map still draws the default window frame around it.
 */
package com.calririx.posta.app;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap.InfoWindowAdapter;
import com.google.android.gms.maps.model.Marker;

/**
 * Info window of a map marker: its title above its snippet, inside the default frame.
 */
class PopupAdapter implements InfoWindowAdapter {
	private final LayoutInflater inflater;

	PopupAdapter(LayoutInflater inflater) {
		this.inflater = inflater;
	}

	@Override
	public View getInfoWindow(Marker marker) {
		// Returning null makes the map use getInfoContents inside its default window.
		return null;
	}

	@Override
	public View getInfoContents(Marker marker) {
		// A new view is inflated on each call, with no parent.
		View popup = inflater.inflate(R.layout.popup, null);
		((TextView) popup.findViewById(R.id.title)).setText(marker.getTitle());
		((TextView) popup.findViewById(R.id.snippet)).setText(marker.getSnippet());
		return popup;
	}
}
