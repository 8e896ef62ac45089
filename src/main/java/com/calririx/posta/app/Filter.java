package com.calririx.posta.app;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * The office filter: its values go to the default SharedPreferences, where Db.getPostanskeUrede
 * and ListaView read them. Result code 1 makes ListaView reload.
 */
public class Filter extends PreferenceActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.filter);
		setResult(1);
	}
}
