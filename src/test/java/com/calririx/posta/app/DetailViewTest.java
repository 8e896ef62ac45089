/*
 * Opens the detail screen under Croatian resources for an office and for a letter box from the
 * test data. For the office it checks the labels, the call intent and the intents started by the
 * map, compass and directions buttons. An id with no row must leave those three buttons starting
 * nothing.
 */
package com.calririx.posta.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "hr")
public class DetailViewTest {
	/**
	 * Reloads the test rows and the stored Zagreb position before each test, so every test starts
	 * from the same data.
	 */
	@Before
	public void data() throws Exception {
		TestData.load();
		TestData.locationInZagreb();
	}

	/**
	 * poiType picks the kind of row (1 an office, 3 a letter box in these tests) and poiId its id;
	 * an empty EXTRA_TITLE is passed along with them.
	 */
	private static DetailView open(int poiType, int poiId) {
		Intent intent = new Intent().putExtra("poiType", poiType).putExtra("poiId", poiId).putExtra(Intent.EXTRA_TITLE, "");
		return Robolectric.buildActivity(DetailView.class, intent).setup().get();
	}

	private static String text(DetailView detail, int id) {
		return ((TextView) detail.findViewById(id)).getText().toString();
	}

	@Test
	public void anOfficeShowsItsFieldsDialsItsPhoneAndOpensItsScreens() {
		DetailView detail = open(1, 1);
		assertEquals("10000 Zagreb", text(detail, R.id.lblAdresa));
		assertEquals("Jurišićeva 13", text(detail, R.id.lblAdresa2));
		// The phone and fax buttons show the number after a leading space.
		assertEquals(" 014981300", text(detail, R.id.btnTel));
		assertEquals(" 014981301", text(detail, R.id.btnFax));
		// The off-season hours are joined into one line with Croatian labels for weekdays and
		// Saturday.
		assertEquals("Van sezone: Pon-pet: 07:00-20:00, Sub: 07:00-13:00", text(detail, R.id.lblVanSezone));
		assertEquals("Sezona: 07:00-20:00, Sub: 07:00-14:00", text(detail, R.id.lblSezona));
		// Each further service ends with a newline, including the last one.
		assertEquals("Western Union\nECI\nTaxfree\nHrvatska lutrija\nHPB Stambena štedionica\nCroatia osiguranje\n",
				text(detail, R.id.lblOstaleUslugeTekst));
		assertEquals("Glavni ured\nUred u središtu grada", text(detail, R.id.lblOpis));

		detail.findViewById(R.id.btnTel).performClick();
		Intent call = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		// The call intent dials the number without the space the button shows.
		assertEquals("tel:014981300", call.getDataString());

		detail.findViewById(R.id.btnKarta).performClick();
		Intent map = shadowOf(detail).getNextStartedActivity();
		assertEquals("com.calririx.posta.app.MapsActivity", map.getComponent().getClassName());
		// The map gets the office's coordinates as strings, with TO_X the latitude and TO_Y the
		// longitude.
		assertEquals("45.8131", map.getStringExtra("TO_X"));
		assertEquals("15.9784", map.getStringExtra("TO_Y"));
		detail.findViewById(R.id.btnKompas).performClick();
		assertEquals("com.calririx.posta.app.Compass", shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
		detail.findViewById(R.id.btnUpute).performClick();
		Intent directions = shadowOf(detail).getNextStartedActivity();
		assertEquals("com.calririx.posta.app.Directions", directions.getComponent().getClassName());
		// Directions gets its start as a float extra; a delta of 0 demands exactly 45.8131f.
		assertEquals(45.8131f, directions.getFloatExtra("FROM_X", 0), 0);
	}

	@Test
	public void aMissingRowLeavesTheMapCompassAndDirectionsButtonsIdle() {
		// Id 99 has no row in the test data.
		DetailView detail = open(1, 99);
		for (int id : new int[] {R.id.btnKarta, R.id.btnKompas, R.id.btnUpute}) {
			detail.findViewById(id).performClick();
		}
		// None of the three clicks queued an activity start.
		assertNull(shadowOf(detail).getNextStartedActivity());
	}

	@Test
	public void aLetterBoxShowsItsAddressMarkPlaceAndEmptyingTimes() {
		DetailView detail = open(3, 3);
		assertEquals("Riva 1", text(detail, R.id.lblAdresa));
		// A letter box reuses the office labels: the Tel label carries its mark and the Fax label
		// its place.
		assertEquals("Tel: K-21000-01", text(detail, R.id.lblTel));
		assertEquals("Fax: Split", text(detail, R.id.lblFax));
		// The hours heading changes to the emptying-time wording.
		assertEquals("VRIJEME PRAŽNJENJA", text(detail, R.id.lblRadnoVrijeme));
		assertEquals("Pon-pet: 17:00", text(detail, R.id.lblVanSezone));
		assertEquals("Sub: 12:00", text(detail, R.id.lblSezona));
		// The call button is hidden, but INVISIBLE rather than GONE, so it keeps its space in the
		// layout.
		assertEquals(View.INVISIBLE, ((Button) detail.findViewById(R.id.btnTel)).getVisibility());
	}
}
