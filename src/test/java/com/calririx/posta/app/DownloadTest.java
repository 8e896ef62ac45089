/*
 * Exercises the data download that the main screen starts, against a local stub server. A first
 * start fills the offices, places and letter boxes tables, and a later start downloads nothing
 * when the server reports no changes. A start with no connection leaves no timestamp, so a later
 * resume downloads. The parsers must read numbers with spaces and text split by an entity as whole
 * values. A database opened with the recreate flag must keep its rows for a later plain open.
 */
package com.calririx.posta.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import standin.MailServer;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
	/**
	 * One stub server on port 80 serves every test in the class.
	 */
	@BeforeClass
	public static void server() throws Exception {
		MailServer.start(80, "stubs");
	}

	@Test
	public void firstStartFillsTheTablesAndALaterStartWithNoChangesDownloadsNothing() throws Exception {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
		Robolectric.buildActivity(MainActivity.class).setup();
		// The LAST_UPDATE string is the sign the test waits for that the first download has
		// finished.
		Wait.until(() -> prefs.getString("LAST_UPDATE", null) != null);
		Db db = new Db(RuntimeEnvironment.getApplication());
		db.open();
		// The counts match the stub lists: 7 offices, 10 places and 5 letter boxes.
		assertEquals(7, db.getPostanskeUrede(null).size());
		assertEquals(10, db.getMjestaRH(null).size());
		assertEquals(5, db.getKovcezici(null).size());

		// A day later the server has no changes since the last download: nothing is fetched, so
		// the emptied offices table stays empty and the download time stays as it was.
		db.deletePostanskiUredi();
		// 25 hours back, 25 × 3600 × 1000 = 90,000,000 ms before now, which is more than a day.
		long dayAgo = System.currentTimeMillis() - 25L * 3600 * 1000;
		prefs.edit().putLong("LAST_UPDATE_MS", dayAgo).commit();
		Robolectric.buildActivity(MainActivity.class).setup();
		// No download is expected, so there is no value to wait for; waiting until the async tasks
		// end is enough.
		Wait.asyncTasksDone();
		assertEquals(0, db.getPostanskeUrede(null).size());
		// The unchanged stored time shows that no download was stamped.
		assertEquals(dayAgo, prefs.getLong("LAST_UPDATE_MS", 0));

		// Sent a date before the server's last changes, the count is positive: all is fetched again.
		prefs.edit().putLong("LAST_UPDATE_MS", new SimpleDateFormat("yyyy-MM-dd HH:mm").parse("2026-11-01 00:00").getTime()).commit();
		Robolectric.buildActivity(MainActivity.class).setup();
		// A stored time newer than dayAgo marks the second, full download.
		Wait.until(() -> prefs.getLong("LAST_UPDATE_MS", 0) > dayAgo);
		assertEquals(7, db.getPostanskeUrede(null).size());
		db.close();
	}

	@Test
	public void aFirstStartWithNoConnectionIsNotStampedAndTheNextStartDownloads() throws Exception {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = connectivity.getActiveNetworkInfo();
		// With no active network, Helper.internetAvailable returns false.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		Wait.asyncTasksDone();
		// No LAST_UPDATE means the failed start counts as never downloaded.
		assertNull(prefs.getString("LAST_UPDATE", null));

		shadowOf(connectivity).setActiveNetworkInfo(network);
		// Pausing and resuming retries the download once the network is back, without recreating
		// the activity.
		main.pause().resume();
		Wait.until(() -> prefs.getString("LAST_UPDATE", null) != null);
		Db db = new Db(RuntimeEnvironment.getApplication());
		db.open();
		assertEquals(7, db.getPostanskeUrede(null).size());
		db.close();
	}

	@Test
	public void spacedIdsAndTextSplitByAnEntityAreReadWhole() throws Exception {
		// Port 0 lets the system pick a free port, and the handler uses the query as the element
		// name, so one server feeds all three parsers.
		HttpServer lists = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		lists.createContext("/", exchange -> {
			String kind = exchange.getRequestURI().getQuery();
			// Numbers come padded with spaces, and text contains an &amp; entity, which a SAX
			// parser may deliver as several character chunks; each parser has to join the chunks
			// into one value.
			byte[] xml = ("<lists><" + kind + "><id> 12 </id><brojPu> 10000 </brojPu><nazivPu>Zagreb &amp; okolica</nazivPu>"
					+ "<naselje>Gornji &amp; Donji Grad</naselje><adresa>Ilica &amp; Frankopanska</adresa></" + kind + "></lists>")
					.getBytes(StandardCharsets.UTF_8);
			// The content length is set to the exact byte count of the UTF-8 body.
			exchange.sendResponseHeaders(200, xml.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(xml);
			}
		});
		lists.start();
		try {
			Context context = RuntimeEnvironment.getApplication();
			// The URL ends in "?", so appending "ured", "mjesto" or "kovceg" makes that word the
			// query the handler reads.
			String url = "http://127.0.0.1:" + lists.getAddress().getPort() + "/?";
			List<PostanskiUred> offices = new SaxPostanskiUred(context).saxParsePostanskiUred(url + "ured");
			assertEquals(1, offices.size());
			assertEquals(12, offices.get(0).getId());
			assertEquals(10000, offices.get(0).getBrojPu());
			assertEquals("Zagreb & okolica", offices.get(0).getNazivPu());
			List<MjestoRH> places = new SaxMjestoRH(context).saxParseMjestoRH(url + "mjesto");
			assertEquals(1, places.size());
			assertEquals(12, places.get(0).getId());
			assertEquals("Gornji & Donji Grad", places.get(0).getNaselje());
			List<Kovcezici> boxes = new SaxKovcezici(context).saxParseKovcezic(url + "kovceg");
			assertEquals(1, boxes.size());
			assertEquals(12, boxes.get(0).getId());
			assertEquals("Ilica & Frankopanska", boxes.get(0).getAdresa());
		} finally {
			// Stopped with no delay, even when an assertion fails.
			lists.stop(0);
		}
	}

	@Test
	public void aPlainOpenAfterARecreateKeepsTheTables() {
		// The true flag is the recreate case the test is named for.
		Db recreated = new Db(RuntimeEnvironment.getApplication(), true);
		recreated.open();
		MjestoRH place = new MjestoRH();
		place.setBrojPu(10000);
		place.setNaselje("Zagreb");
		recreated.insertMjestoRH(new ArrayList<MjestoRH>(List.of(place)), null);
		recreated.close();
		Db db = new Db(RuntimeEnvironment.getApplication());
		db.open();
		// The row inserted after the recreate is still there after a plain open, so a plain open
		// keeps the tables.
		assertEquals(1, db.getMjestaRH(null).size());
		db.close();
	}
}
