/*
 * Checks the compass screen against a stored Zagreb position. It checks the distance to a target
 * given in extras, then that a GPS fix updates speed, distance and arrival time, and that pausing
 * removes the location listener.
 */
package com.calririx.posta.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class CompassTest {
	@Test
	public void showsTheDistanceToThePointAndALocationUpdateReachesTheScreen() {
		TestData.locationInZagreb();
		// TO_X and TO_Y carry latitude and longitude as strings; the point is about 131 km from
		// the stored position.
		Intent intent = new Intent().putExtra("TO_X", "45.3271").putExtra("TO_Y", "14.4411").putExtra("POI_NAME", "Korzo 13, Rijeka");
		ActivityController<Compass> controller = Robolectric.buildActivity(Compass.class, intent).setup();
		Compass compass = controller.get();
		// Before any fix the distance shows two decimals; after the fix below it shows one.
		assertEquals("131.21 km", ((TextView) compass.findViewById(R.id.tvDistance)).getText().toString());

		LocationManager locationManager = (LocationManager) compass.getSystemService(Context.LOCATION_SERVICE);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(45.8131);
		fix.setLongitude(15.9772);
		fix.setSpeed(10f);
		fix.setTime(System.currentTimeMillis());
		// The fix reaches the registered listener, whose update then has to run on the main
		// looper, hence the idle call next.
		shadowOf(locationManager).simulateLocation(fix);
		Wait.idleFor(0);
		// A speed of 10 m/s is shown as 10 × 3.6 = 36 km/h.
		assertEquals("36.0 km/h", ((TextView) compass.findViewById(R.id.tvSpeed)).getText().toString());
		// 131.2 km at 36 km/h
		assertEquals("131.2 km", ((TextView) compass.findViewById(R.id.tvDistance)).getText().toString());
		// 131.2 km / 36 km/h = 3.644 h, and 3.644 × 60 ≈ 218.7 minutes.
		assertEquals("218.7 min", ((TextView) compass.findViewById(R.id.tvETA)).getText().toString());

		controller.pause();
		// After pause no listener is left, so fixes no longer reach the paused screen.
		assertEquals(0, shadowOf(locationManager).getLocationUpdateListeners().size());
	}
}
