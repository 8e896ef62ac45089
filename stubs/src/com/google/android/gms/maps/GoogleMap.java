package com.google.android.gms.maps;

import android.view.View;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Google Maps map, which needs Play services on a device to render. It draws
 * nothing; it keeps what it is given (markers, polylines, camera, map type, adapter and listener)
 * so that a run can read it back.
 */
public final class GoogleMap {
	public static final int MAP_TYPE_NORMAL = 1;
	public static final int MAP_TYPE_SATELLITE = 2;
	public static final int MAP_TYPE_HYBRID = 4;

	public interface OnInfoWindowClickListener {
		void onInfoWindowClick(Marker marker);
	}

	public interface InfoWindowAdapter {
		View getInfoWindow(Marker marker);
		View getInfoContents(Marker marker);
	}

	private final UiSettings uiSettings = new UiSettings();
	private final List<Marker> markers = new ArrayList<Marker>();
	private final List<Polyline> polylines = new ArrayList<Polyline>();
	private CameraUpdate camera;
	private int mapType = MAP_TYPE_NORMAL;
	private boolean myLocationEnabled;
	private InfoWindowAdapter infoWindowAdapter;
	private OnInfoWindowClickListener onInfoWindowClickListener;

	public UiSettings getUiSettings() { return uiSettings; }
	/**
	 * The real map throws SecurityException without location permission; this stub only stores the
	 * flag.
	 */
	public void setMyLocationEnabled(boolean enabled) { myLocationEnabled = enabled; }

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(options);
		markers.add(marker);
		return marker;
	}
	public List<Marker> getMarkers() { return markers; }

	public Polyline addPolyline(PolylineOptions options) {
		Polyline polyline = new Polyline(options.getPoints());
		polylines.add(polyline);
		return polyline;
	}
	public List<Polyline> getPolylines() { return polylines; }

	/**
	 * The real map animates over time; this stub records the update at once.
	 */
	public void animateCamera(CameraUpdate update) { camera = update; }
	public CameraUpdate getCamera() { return camera; }

	public void setMapType(int type) { mapType = type; }
	public int getMapType() { return mapType; }

	public void setInfoWindowAdapter(InfoWindowAdapter adapter) { infoWindowAdapter = adapter; }
	public InfoWindowAdapter getInfoWindowAdapter() { return infoWindowAdapter; }

	public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) { onInfoWindowClickListener = listener; }
	public OnInfoWindowClickListener getOnInfoWindowClickListener() { return onInfoWindowClickListener; }
}
