/*
 * Runs the directions screen against the stub server and checks the route from a start given as
 * float extras to a target given as string extras. The route must list two steps with their
 * instruction, distance and duration texts. A step row must also measure tall enough to hold its
 * second line.
 */
package com.calririx.posta.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import standin.MailServer;

@GraphicsMode(GraphicsMode.Mode.NATIVE) // real text metrics, so the row height below is what a device measures
@RunWith(RobolectricTestRunner.class)
public class DirectionsTest {
	@Test
	public void listsTheStepsOfTheRouteFromTheStoredLocationToThePoint() throws Exception {
		// Serves the stub responses on port 80 for the request the screen sends.
		MailServer.start(80, "stubs");
		Intent intent = new Intent().putExtra("FROM_X", 45.8131f).putExtra("FROM_Y", 15.9772f)
				.putExtra("TO_X", "43.5096").putExtra("TO_Y", "16.4393").putExtra("poiType", 1);
		Directions directions = Robolectric.buildActivity(Directions.class, intent).setup().get();
		// The route arrives in the background, so the test waits until the screen sets a list
		// adapter.
		Wait.until(() -> directions.getListAdapter() != null);
		ListAdapter steps = directions.getListAdapter();
		assertEquals(2, steps.getCount());
		// The RouteTextView fields are read directly rather than from drawn text.
		RouteTextView first = (RouteTextView) steps.getView(0, null, directions.getListView()).findViewById(R.id.routeInstructions);
		assertEquals("Head south", first.instructions);
		assertEquals("256.1 km", first.distance);
		// Texts stay as the service sent them, so the duration reads "3074 mins".
		assertEquals("3074 mins", first.duration);
		RouteTextView second = (RouteTextView) steps.getView(1, null, directions.getListView()).findViewById(R.id.routeInstructions);
		assertEquals("Head east", second.instructions);
		assertEquals("37.3 km", second.distance);
		// The row has no parent's layout params; it must still hold the second line, drawn on a baseline at 40*scale.
		second.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
		// For example, with a scale of 2 the second baseline lies at 80 px, so the measured height
		// must be at least 80 plus the second paint's descent.
		assertTrue(second.getMeasuredHeight() >= 40 * second.scale + second.mPaint2.descent());
	}
}
