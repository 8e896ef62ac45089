package com.calririx.posta.app;

import static org.junit.Assert.assertTrue;

import android.widget.ImageButton;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	@Test
	public void mainScreenOpensWithItsButtonsAndBanners() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		for (int id : new int[] {R.id.btnCjenik, R.id.btnNajbliziUred, R.id.btnPostanskiBrojevi,
				R.id.btnNajbliziKovcezic, R.id.btnTrackTrace, R.id.btnInstagram}) {
			assertTrue(main.findViewById(id) instanceof ImageButton);
		}
		for (int id : new int[] {R.id.banner1, R.id.banner2, R.id.banner3, R.id.banner4}) {
			assertTrue(main.findViewById(id) instanceof ImageView);
		}
	}
}
