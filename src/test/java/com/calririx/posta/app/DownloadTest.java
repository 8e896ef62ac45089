package com.calririx.posta.app;

import static org.junit.Assert.assertEquals;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.text.SimpleDateFormat;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.MailServer;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
	@BeforeClass
	public static void server() throws Exception {
		MailServer.start(80, "stubs");
	}

	@Test
	public void firstStartFillsTheTablesAndALaterStartWithNoChangesDownloadsNothing() throws Exception {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
		Robolectric.buildActivity(MainActivity.class).setup();
		Wait.until(() -> prefs.getString("LAST_UPDATE", null) != null);
		Db db = new Db(RuntimeEnvironment.getApplication());
		db.open();
		assertEquals(7, db.getPostanskeUrede(null).size());
		assertEquals(10, db.getMjestaRH(null).size());
		assertEquals(5, db.getKovcezici(null).size());

		// A day later the server has no changes since the last download: nothing is fetched, so
		// the emptied offices table stays empty and the download time stays as it was.
		db.deletePostanskiUredi();
		long dayAgo = System.currentTimeMillis() - 25L * 3600 * 1000;
		prefs.edit().putLong("LAST_UPDATE_MS", dayAgo).commit();
		Robolectric.buildActivity(MainActivity.class).setup();
		Wait.asyncTasksDone();
		assertEquals(0, db.getPostanskeUrede(null).size());
		assertEquals(dayAgo, prefs.getLong("LAST_UPDATE_MS", 0));

		// Sent a date before the server's last changes, the count is positive: all is fetched again.
		prefs.edit().putLong("LAST_UPDATE_MS", new SimpleDateFormat("yyyy-MM-dd HH:mm").parse("2026-11-01 00:00").getTime()).commit();
		Robolectric.buildActivity(MainActivity.class).setup();
		Wait.until(() -> prefs.getLong("LAST_UPDATE_MS", 0) > dayAgo);
		assertEquals(7, db.getPostanskeUrede(null).size());
		db.close();
	}
}
