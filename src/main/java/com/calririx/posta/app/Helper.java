package com.calririx.posta.app;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.android.gms.maps.model.LatLng;

import java.util.List;

public class Helper {
	private static final double EARTH_RADIUS_KM = 6371.0;

	/**
	 * True until the first Compass screen has been created.
	 */
	public static boolean isFirstStart = true;

	public static boolean internetAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * Great-circle distance in km; takes longitude before latitude for both points.
	 */
	public static float calculateDistance(float longitude1, float latitude1, float longitude2, float latitude2) {
		return gps2Km(latitude1, longitude1, latitude2, longitude2);
	}

	/**
	 * Great-circle (haversine) distance in km; takes latitude before longitude for both points.
	 */
	public static float gps2Km(float latitude1, float longitude1, float latitude2, float longitude2) {
		double dLat = Math.toRadians(latitude2 - latitude1);
		double dLon = Math.toRadians(longitude2 - longitude1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(Math.toRadians(latitude1)) * Math.cos(Math.toRadians(latitude2))
				* Math.sin(dLon / 2) * Math.sin(dLon / 2);
		return (float) (EARTH_RADIUS_KM * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a)));
	}

	/**
	 * Initial bearing from the first point to the second, in degrees from north, 0 to 360.
	 */
	public static float gpsBearing(float latitude1, float longitude1, float latitude2, float longitude2) {
		double lat1 = Math.toRadians(latitude1);
		double lat2 = Math.toRadians(latitude2);
		double dLon = Math.toRadians(longitude2 - longitude1);
		double y = Math.sin(dLon) * Math.cos(lat2);
		double x = Math.cos(lat1) * Math.sin(lat2) - Math.sin(lat1) * Math.cos(lat2) * Math.cos(dLon);
		return (float) ((Math.toDegrees(Math.atan2(y, x)) + 360) % 360);
	}

	/**
	 * Decodes an encoded polyline (5 decimal places, zig-zag signed deltas in 5-bit chunks) and
	 * appends its points to poly.
	 */
	public static void decodePoly(String encoded, List<LatLng> poly) {
		int index = 0, lat = 0, lng = 0;
		while (index < encoded.length()) {
			int[] value = new int[2];
			for (int k = 0; k < 2; k++) {
				int b, shift = 0, result = 0;
				do {
					b = encoded.charAt(index++) - 63;
					result |= (b & 0x1f) << shift;
					shift += 5;
				} while (b >= 0x20);
				value[k] = ((result & 1) != 0 ? ~(result >> 1) : (result >> 1));
			}
			lat += value[0];
			lng += value[1];
			poly.add(new LatLng(lat / 1E5, lng / 1E5));
		}
	}
}
