/*
 * Checks the list screen for offices (type 1), places (type 2) and letter boxes (type 3) over the
 * test data, from a stored Zagreb position. Offices and boxes list nearest first within a distance
 * limit, and the menu switches to an alphabetical order showing every row. Places keep the
 * database's order. The filter screen and the distance preference narrow the offices, and the
 * search field matches postal code prefixes and names with diacritics. Row views are checked for
 * the tax-free mark, the id sent on a click, and distance visibility when a recycled row is
 * reused.
 */
package com.calririx.posta.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ListaViewTest {
	@Before
	public void data() throws Exception {
		TestData.load();
		TestData.locationInZagreb();
	}

	/**
	 * Waits for the async tasks, so the list is filled before a test reads it.
	 */
	private static ActivityController<ListaView> open(int poiType) throws Exception {
		Intent intent = new Intent().putExtra("poiType", poiType);
		ActivityController<ListaView> controller = Robolectric.buildActivity(ListaView.class, intent).setup();
		Wait.asyncTasksDone();
		return controller;
	}

	/** Each row's first line, as the adapter shows it. */
	private static List<String> rows(ListaView lista) throws Exception {
		// Waits again, so the rows reflect the latest menu click or search text.
		Wait.asyncTasksDone();
		ListAdapter adapter = ((ListView) lista.findViewById(R.id.listView)).getAdapter();
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			Object row = adapter.getItem(i);
			// Offices and boxes are named by address, places by postal code and name, for example
			// "31400 Đakovo".
			if (row instanceof PostanskiUred) rows.add(((PostanskiUred) row).getAdresa());
			if (row instanceof MjestoRH) rows.add(((MjestoRH) row).getBrojPu() + " " + ((MjestoRH) row).getNaselje());
			if (row instanceof Kovcezici) rows.add(((Kovcezici) row).getAdresa());
		}
		return rows;
	}

	@Test
	public void officesNearestFirstWithinTheDistanceBothSortsAndARowOpensItsDetail() throws Exception {
		ListaView lista = open(1).get();
		// Four of the seven offices lie within the distance limit, nearest first from Zagreb.
		assertEquals(List.of("Jurišićeva 13", "Branimirova 4", "Trg slobode 9", "Korzo 13"), rows(lista));

		shadowOf(lista).clickMenuItem(R.id.action_sortiraj_abecedno);
		// The alphabetical sort shows all seven offices, not just those in range, with "Široka 8"
		// first in the app's ordering.
		assertEquals(List.of("Široka 8", "Kardinala Alojzija Stepinca 17", "Korzo 13", "Kralja Tomislava 9",
				"Trg slobode 9", "Jurišićeva 13", "Branimirova 4"), rows(lista));
		shadowOf(lista).clickMenuItem(R.id.action_sortiraj_udaljenost);
		// Switching back restores the nearest-first subset of four.
		assertEquals(List.of("Jurišićeva 13", "Branimirova 4", "Trg slobode 9", "Korzo 13"), rows(lista));

		ListView list = (ListView) lista.findViewById(R.id.listView);
		// The first office offers tax free; the second does not, so its mark is INVISIBLE.
		assertEquals(View.VISIBLE, list.getAdapter().getView(0, null, list).findViewById(R.id.taxfree).getVisibility());
		assertEquals(View.INVISIBLE, list.getAdapter().getView(1, null, list).findViewById(R.id.taxfree).getVisibility());
		// Clicking position 1 must send that row's id and the list's type.
		list.performItemClick(null, 1, 0);
		Intent detail = shadowOf(lista).getNextStartedActivity();
		assertEquals("com.calririx.posta.app.DetailView", detail.getComponent().getClassName());
		assertEquals(2, detail.getIntExtra("poiId", 0));
		assertEquals(1, detail.getIntExtra("poiType", 0));
	}

	@Test
	public void aRowClickedRightAfterASortOpensTheRowShown() throws Exception {
		ListaView lista = open(1).get();
		shadowOf(lista).clickMenuItem(R.id.action_sortiraj_abecedno);
		((ListView) lista.findViewById(R.id.listView)).performItemClick(null, 1, 0);
		// No wait after the sort: the click must open whatever row the list shows at that moment,
		// which the test expects to have id 2.
		assertEquals(2, shadowOf(lista).getNextStartedActivity().getIntExtra("poiId", 0));
	}

	@Test
	public void aRowWithNoDistanceReusedForOneWithADistanceShowsIt() throws Exception {
		// Standing at the first office, then at the first letter box: that row's distance is 0.
		for (float[] at : new float[][] {{45.8131f, 15.9784f, 1}, {45.8130f, 15.9773f, 3}}) {
			android.preference.PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
					.putFloat("currentLatitude", at[0]).putFloat("currentLongitude", at[1]).commit();
			// at[2] is the poiType: 1 for offices, 3 for letter boxes.
			ListView list = (ListView) open((int) at[2]).get().findViewById(R.id.listView);
			View row = list.getAdapter().getView(0, null, list);
			// The nearest row is 0 km away, and its distance is hidden.
			assertEquals(View.INVISIBLE, row.findViewById(R.id.udaljenost).getVisibility());
			// Passing row as convertView reuses it for position 1, whose distance must be visible
			// again, so a reused view must have its visibility reset.
			assertEquals(View.VISIBLE, list.getAdapter().getView(1, row, list).findViewById(R.id.udaljenost).getVisibility());
		}
	}

	@Test
	public void placesInTheDatabasesOrder() throws Exception {
		List<String> rows = rows(open(2).get());
		// Places ignore the distance limit, so all ten appear.
		assertEquals(10, rows.size());
		assertEquals("20000 Dubrovnik", rows.get(0));
		assertEquals("42000 Varaždin", rows.get(9));
	}

	@Test
	public void letterBoxesNearestFirstWithinTheDistance() throws Exception {
		ListaView lista = open(3).get();
		// Three of the five boxes lie within the distance; the alphabetical sort below shows all
		// five.
		assertEquals(List.of("Trg bana Jelačića 1", "Ilica 50", "Jadranski trg 3"), rows(lista));
		shadowOf(lista).clickMenuItem(R.id.action_sortiraj_abecedno);
		assertEquals(5, rows(lista).size());
	}

	@Test
	public void theFilterNarrowsTheOfficesAndShortensTheDistance() throws Exception {
		ActivityController<ListaView> controller = open(1);
		ListaView lista = controller.get();
		shadowOf(lista).clickMenuItem(R.id.action_filter);
		// The filter is opened for a result.
		Intent filterIntent = shadowOf(lista).getNextStartedActivityForResult().intent;
		Filter filter = Robolectric.buildActivity(Filter.class, filterIntent).setup().get();
		((CheckBoxPreference) filter.findPreference("checkBoxWestern_union")).setChecked(true);
		filter.finish();
		// The result code is the one Filter itself set.
		shadowOf(lista).receiveResult(filterIntent, shadowOf(filter).getResultCode(), null);
		// Pausing and resuming lets the list rebuild before rows reads it.
		controller.pause().resume();
		// Only offices offering Western Union remain, so Trg slobode 9 drops out.
		assertEquals(List.of("Jurišićeva 13", "Branimirova 4", "Korzo 13"), rows(lista));

		// A 5 km limit, stored as a string, the way a list preference stores its value.
		android.preference.PreferenceManager.getDefaultSharedPreferences(lista).edit().putString("predefined_distance", "5").commit();
		shadowOf(lista).receiveResult(filterIntent, 1, null);
		controller.pause().resume();
		// Korzo 13 lies farther than 5 km and drops out.
		assertEquals(List.of("Jurišićeva 13", "Branimirova 4"), rows(lista));
	}

	@Test
	public void searchByPostalCodePrefixNameWithDiacriticsAndAnEmptiedBox() throws Exception {
		ListaView places = open(2).get();
		EditText search = (EditText) places.findViewById(R.id.inputSearch);
		// A numeric query matches a postal code prefix: "314" matches only 31400.
		search.setText("314");
		assertEquals(List.of("31400 Đakovo"), rows(places));
		search.setText("31");
		assertEquals(List.of("31000 Osijek", "31400 Đakovo"), rows(places));
		// Empty text brings back all ten places.
		search.setText("");
		assertEquals(10, rows(places).size());

		ListaView offices = open(1).get();
		((EditText) offices.findViewById(R.id.inputSearch)).setText("Varaž");
		assertEquals(List.of("Trg slobode 9"), rows(offices));
		ListaView boxes = open(3).get();
		((EditText) boxes.findViewById(R.id.inputSearch)).setText("Jelači");
		// Only containment is checked, since other boxes may match "Jelači" too.
		assertTrue(rows(boxes).contains("Trg bana Jelačića 1"));
	}
}
