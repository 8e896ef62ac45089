/*
 * Drives MapsActivity under Robolectric and reads back what it placed on the fragment's GoogleMap:
 * markers, polylines, camera, map type and listeners. Each test opens the map a different way:
 * from the list's map menu item, from a detail screen's map button, or from an intent with no
 * extras. The first two tests also check which activity an info-window click starts.
 */
package com.calririx.posta.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MapsActivityTest {
	/**
	 * Runs before each test. It loads the database and stores the location 45.8131, 15.9772, which
	 * the camera and route assertions below expect.
	 */
	@Before
	public void data() throws Exception {
		TestData.load();
		TestData.locationInZagreb();
	}

	/**
	 * Each call returns the same fragment's map, so state the activity set earlier is still there.
	 */
	private static GoogleMap map(MapsActivity maps) {
		return ((SupportMapFragment) maps.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
	}

	@Test
	public void placesFromTheListGetAMarkerEachAndAnInfoWindowOpensItsDetail() throws Exception {
		ListaView lista = Robolectric.buildActivity(ListaView.class, new Intent().putExtra("poiType", 1)).setup().get();
		// Lets the list's background loading finish before the menu click reads its data.
		Wait.asyncTasksDone();
		shadowOf(lista).clickMenuItem(R.id.action_view_on_map);
		MapsActivity maps = Robolectric.buildActivity(MapsActivity.class, shadowOf(lista).getNextStartedActivity()).setup().get();
		List<Marker> markers = map(maps).getMarkers();
		assertEquals(2, markers.size());
		assertEquals("10000 Zagreb\nJurišićeva 13", markers.get(0).getTitle());
		assertEquals("Tel: 014981400", markers.get(1).getSnippet());
		// The list view centres the camera on the stored location, not on a marker.
		assertEquals(45.8131, map(maps).getCamera().target.latitude, 1e-9);
		// Asks the adapter for the second marker's popup, as a tap on it would.
		View popup = map(maps).getInfoWindowAdapter().getInfoContents(markers.get(1));
		assertEquals("10110 Zagreb\nBranimirova 4", ((TextView) popup.findViewById(R.id.title)).getText().toString());
		assertEquals("Tel: 014981400", ((TextView) popup.findViewById(R.id.snippet)).getText().toString());

		map(maps).getOnInfoWindowClickListener().onInfoWindowClick(markers.get(1));
		Intent detail = shadowOf(maps).getNextStartedActivity();
		assertEquals("com.calririx.posta.app.DetailView", detail.getComponent().getClassName());
		assertEquals(2, detail.getIntExtra("poiId", 0));
		assertEquals("10110 Zagreb\nBranimirova 4", detail.getStringExtra(Intent.EXTRA_TITLE));

		shadowOf(maps).clickMenuItem(R.id.action_hybrid);
		assertEquals(GoogleMap.MAP_TYPE_HYBRID, map(maps).getMapType());
	}

	@Test
	public void routeModeDrawsTheDecodedRouteToThePointAndFitsTheCamera() throws Exception {
		Intent intent = new Intent().putExtra("poiType", 1).putExtra("poiId", 3);
		DetailView detail = Robolectric.buildActivity(DetailView.class, intent).setup().get();
		detail.findViewById(R.id.btnKarta).performClick();
		MapsActivity maps = Robolectric.buildActivity(MapsActivity.class, shadowOf(detail).getNextStartedActivity()).setup().get();
		GoogleMap map = map(maps);
		// The route comes from a background request, so the looper runs until the polyline
		// appears.
		Wait.until(() -> map.getPolylines().size() == 1);
		assertEquals(43.5096, map.getMarkers().get(0).getPosition().latitude, 1e-5);
		assertEquals(16.4393, map.getMarkers().get(0).getPosition().longitude, 1e-5);
		List<LatLng> points = map.getPolylines().get(0).getPoints();
		// There are four points because each of the route's two straight steps brings its two
		// ends: Zagreb (45.8131, 15.9772), the corner (43.5096, 15.9772) twice, then the
		// destination (43.5096, 16.4393).
		assertEquals(4, points.size());
		assertEquals(new LatLng(45.8131, 15.9772), points.get(0));
		assertEquals(new LatLng(43.5096, 16.4393), points.get(3));
		CameraUpdate camera = map.getCamera();
		// South and west come from the corner, north from Zagreb and east from the destination.
		assertEquals(new LatLng(43.5096, 15.9772), camera.bounds.southwest);
		assertEquals(new LatLng(45.8131, 16.4393), camera.bounds.northeast);

		map.getOnInfoWindowClickListener().onInfoWindowClick(map.getMarkers().get(0));
		assertEquals(3, shadowOf(maps).getNextStartedActivity().getIntExtra("poiId", 0));
	}

	@Test
	public void anIntentWithNoExtrasOpensAnEmptyMap() {
		// With neither poiType nor poiId, the activity still starts and places no marker.
		MapsActivity maps = Robolectric.buildActivity(MapsActivity.class, new Intent()).setup().get();
		assertEquals(0, map(maps).getMarkers().size());
	}
}
