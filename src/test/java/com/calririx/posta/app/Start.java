package com.calririx.posta.app;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.preference.PreferenceManager;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.MailServer;

/**
 * The start (README): the host's part only. It starts the stand-in server, launches the app's
 * launcher activity as the manifest names it, lets it run until its first download is through,
 * and prints what the app loaded into its database.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	@Test
	public void start() throws Exception {
		MailServer.start(80, "stubs");
		// On a device the app's data folder, where MainActivity saves the banners, is there already.
		new File("/data/data/com.calririx.posta.app/").mkdirs();
		Application app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup();
		Wait.until(() -> PreferenceManager.getDefaultSharedPreferences(app).getString("LAST_UPDATE", null) != null);
		Db db = new Db(app);
		db.open();
		System.out.println("LAST_UPDATE " + PreferenceManager.getDefaultSharedPreferences(app).getString("LAST_UPDATE", null));
		for (PostanskiUred u : db.getPostanskeUrede(null)) System.out.println("ured    " + u.getBrojPu() + " " + u.getNazivPu() + ", " + u.getAdresa());
		for (MjestoRH m : db.getMjestaRH(null)) System.out.println("mjesto  " + m.getBrojPu() + " " + m.getNaselje() + " (" + m.getZupanija() + ")");
		for (Kovcezici k : db.getKovcezici(null)) System.out.println("kovceg  " + k.getOznaka() + " " + k.getAdresa() + ", " + k.getMjesto());
		db.close();
	}
}
