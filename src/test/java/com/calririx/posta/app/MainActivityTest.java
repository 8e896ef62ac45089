/*
 * Runs the main screen under Croatian resources. Its buttons and banners must exist, and the
 * buttons must open PriceList with the right title and page. The banners load images from the stub
 * server and open their links. The menu opens the about screen and the language chooser, and the
 * last location fix is stored in preferences until pause. Choosing English must finish the screen
 * and restart it with English strings.
 */
package com.calririx.posta.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import standin.MailServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "hr")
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

	/** Clicks a view of the main screen and opens the PriceList it starts. */
	private static PriceList priceList(MainActivity main, int id) {
		// Each click must start PriceList; the returned activity is built from that same intent,
		// so its title and URL come from the extras.
		main.findViewById(id).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals("com.calririx.posta.app.PriceList", intent.getComponent().getClassName());
		return Robolectric.buildActivity(PriceList.class, intent).setup().get();
	}

	private static String page(PriceList priceList) {
		// PriceList sets a bare WebView as its content, so the WebView is the content frame's
		// first child.
		WebView webView = (WebView) ((ViewGroup) priceList.findViewById(android.R.id.content)).getChildAt(0);
		return shadowOf(webView).getLastLoadedUrl();
	}

	@Test
	public void theButtonsOpenThePriceListTrackingAndInstagramPages() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		PriceList prices = priceList(main, R.id.btnCjenik);
		// The title arrives through the title extra, here in the Croatian wording.
		assertEquals("Cjenik", prices.getTitle().toString());
		assertEquals("http://www.mail.example/mobile.aspx?id=5522&app=1", page(prices));
		PriceList tracking = priceList(main, R.id.btnTrackTrace);
		assertEquals("Track&Trace", tracking.getTitle().toString());
		assertEquals("http://www.mail.example/mobile.aspx?id=5523&app=1", page(tracking));
		// The Instagram button also goes through PriceList; only its page is checked.
		assertEquals("http://instagram.com/examplemail", page(priceList(main, R.id.btnInstagram)));
	}

	@Test
	public void theBannersShowTheServersImagesAndOpenTheirLinks() throws Exception {
		MailServer.start(80, "stubs");
		// The app's data directory; the banner files are deleted first, so the test sees them
		// downloaded again.
		File path = new File("/data/data/com.calririx.posta.app/");
		path.mkdirs();
		for (int n = 1; n <= 4; n++) new File(path, "banner" + n + ".png").delete();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The wait ends on banner 4, and the loop below then expects the other three to be loaded
		// too.
		Wait.until(() -> new File(path, "banner4.png").exists() && ((ImageView) main.findViewById(R.id.banner4)).getDrawable() != null);
		for (int id : new int[] {R.id.banner1, R.id.banner2, R.id.banner3}) {
			assertNotNull(((ImageView) main.findViewById(id)).getDrawable());
		}
		PriceList page = priceList(main, R.id.banner3);
		// Banner 3 opens its linked page through PriceList with its own title.
		assertEquals("QR marka", page.getTitle().toString());
		assertEquals("http://qrstamp.mail.example/hr/", page(page));
	}

	@Test
	@Config(qualifiers = "de-w800dp")
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // legacy graphics decode a missing file too
	public void aWideScreenTakesTheWiderImageWhenTheWideOneIsEmpty() throws Exception {
		MailServer.start(80, "stubs");
		File path = new File("/data/data/com.calririx.posta.app/");
		path.mkdirs();
		// Both banner 2 files are removed, so the wide screen has to download again.
		new File(path, "banner2.png").delete();
		new File(path, "banner2_wide.png").delete();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Once the wide file exists, the view must hold a drawable.
		Wait.until(() -> new File(path, "banner2_wide.png").exists());
		assertNotNull(((ImageView) main.findViewById(R.id.banner2)).getDrawable());
	}

	@Test
	public void aboutOpensFromTheMenu() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The info menu item opens the about screen.
		shadowOf(main).clickMenuItem(R.id.action_info);
		assertEquals("com.calririx.posta.app.AboutUs", shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	/**
	 * Feeds the shadow location manager a fix, stamped with the current time.
	 */
	private static void fix(LocationManager locationManager, String provider, double latitude, double longitude) {
		Location location = new Location(provider);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		location.setTime(System.currentTimeMillis());
		shadowOf(locationManager).simulateLocation(location);
	}

	@Test
	public void theLastFixIsStoredAndKeptCurrentUntilPause() {
		Context app = RuntimeEnvironment.getApplication();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
		LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		// A network fix given before the screen starts is the position it stores on create.
		fix(locationManager, LocationManager.NETWORK_PROVIDER, 45.5600, 18.6760);
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		// The 1e-4 tolerance covers float rounding of the stored value.
		assertEquals(45.5600f, prefs.getFloat("currentLatitude", 0), 1e-4);
		fix(locationManager, LocationManager.GPS_PROVIDER, 45.8131, 15.9772);
		// Idling lets the queued listener call run.
		Wait.idleFor(0);
		assertEquals(15.9772f, prefs.getFloat("currentLongitude", 0), 1e-4);
		main.pause();
		fix(locationManager, LocationManager.GPS_PROVIDER, 43.5096, 16.4393);
		Wait.idleFor(0);
		// After pause the new fix is not stored, and the earlier latitude stays.
		assertEquals(45.8131f, prefs.getFloat("currentLatitude", 0), 1e-4);
	}

	@Test
	public void choosingEnglishRestartsTheMainScreenInEnglish() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(main).clickMenuItem(R.id.action_language);
		Intent choose = shadowOf(main).getNextStartedActivityForResult().intent;
		SelectLang selectLang = Robolectric.buildActivity(SelectLang.class, choose).setup().get();
		// Tapping the English box finishes the chooser at once.
		selectLang.findViewById(R.id.checkBoxEnglish).performClick();
		assertTrue(selectLang.isFinishing());
		// The chooser's own result code is handed back to the main screen.
		shadowOf(main).receiveResult(choose, shadowOf(selectLang).getResultCode(), null);
		// The main screen finishes itself and starts a fresh MainActivity, read next.
		assertTrue(main.isFinishing());
		Intent restart = shadowOf(main).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
		MainActivity restarted = Robolectric.buildActivity(MainActivity.class, restart).setup().get();
		// After the restart, both the application context and the views use English strings.
		assertEquals("Price list", restarted.getApplicationContext().getString(R.string.Cjenik));
		assertEquals("Price list", ((ImageButton) restarted.findViewById(R.id.btnCjenik)).getContentDescription().toString());
	}
}
