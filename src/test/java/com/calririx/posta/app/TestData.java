package com.calririx.posta.app;

import android.content.Context;
import android.preference.PreferenceManager;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import standin.MailServer;

/** Fills the app's database from the stand-in server, the way MainActivity's download does. */
final class TestData {
	static final String LISTS = "http://www.mail.example/iphone/banneri.aspx?vrsta=";

	@SuppressWarnings({"unchecked", "rawtypes"})
	static void load() throws Exception {
		MailServer.start(80, "stubs");
		Context context = RuntimeEnvironment.getApplication();
		Db db = new Db(context);
		db.open();
		db.insertPostanskiUred((ArrayList) new SaxPostanskiUred(context).saxParsePostanskiUred(LISTS + "uredi"), null);
		db.insertMjestoRH((ArrayList) new SaxMjestoRH(context).saxParseMjestoRH(LISTS + "mjestaRH"), null);
		db.insertKovcezici((ArrayList) new SaxKovcezici(context).saxParseKovcezic(LISTS + "kovcezici"), null);
		db.close();
	}

	/** The stored location, as MainActivity writes it: Zagreb's main square. */
	static void locationInZagreb() {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putFloat("currentLatitude", 45.8131f).putFloat("currentLongitude", 15.9772f).commit();
	}
}
