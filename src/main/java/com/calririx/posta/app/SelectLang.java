/*
 * Lets the user pick one of six interface languages. It preselects the language stored under
 * "changeLanguage" in the default shared preferences, falling back to the device language. A click
 * saves the new code, sets result code 2 with the launching intent, applies the locale to the
 * application resources and finishes. The preference must be written before changeLocale runs,
 * because that method reads the language back from it.
 */
package com.calririx.posta.app;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.RadioButton;
import android.widget.Toast;

import java.util.Locale;

public class SelectLang extends Activity {

    private SharedPreferences prefs;
    /**
     * One editor, shared by all six click listeners.
     */
    private SharedPreferences.Editor editor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_lang);

        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        editor = prefs.edit();

        final RadioButton checkBoxCroatian = (RadioButton) findViewById(R.id.checkBoxCroatian);
        final RadioButton checkBoxEnglish = (RadioButton) findViewById(R.id.checkBoxEnglish);
        final RadioButton checkBoxGerman = (RadioButton) findViewById(R.id.checkBoxGerman);
        final RadioButton checkBoxSpanish = (RadioButton) findViewById(R.id.checkBoxSpanish);
        final RadioButton checkBoxItalian = (RadioButton) findViewById(R.id.checkBoxItalian);
        final RadioButton checkBoxFrench = (RadioButton) findViewById(R.id.checkBoxFrench);

        // If the stored or device language is none of the six codes, for example "pt", no button
        // starts checked.
        String lang = prefs.getString("changeLanguage", Locale.getDefault().getLanguage());

        if (lang.equals("hr")) {
            checkBoxCroatian.setChecked(true);
        }
        else if (lang.equals("en")) {
            checkBoxEnglish.setChecked(true);
        }
        else if (lang.equals("de")) {
            checkBoxGerman.setChecked(true);
        }
        else if (lang.equals("it")) {
            checkBoxItalian.setChecked(true);
        }
        else if (lang.equals("fr")) {
            checkBoxFrench.setChecked(true);
        }
        else if (lang.equals("es")) {
            checkBoxSpanish.setChecked(true);
        }

        // The launching intent is passed back unchanged as the result data.
        final Intent listViewIntent = getIntent();

        checkBoxCroatian.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // commit writes synchronously, so the value changeLocale reads is already the new
                // one, and setResult comes before finish so the caller receives code 2.
                editor.putString("changeLanguage", "hr").commit();
                setResult(2, listViewIntent);
                changeLocale();
            }
        });
        checkBoxEnglish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editor.putString("changeLanguage", "en").commit();
                setResult(2, listViewIntent);
                changeLocale();
            }
        });
        checkBoxGerman.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editor.putString("changeLanguage", "de").commit();
                setResult(2, listViewIntent);
                changeLocale();
            }
        });
        checkBoxItalian.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editor.putString("changeLanguage", "it").commit();
                setResult(2, listViewIntent);
                changeLocale();
            }
        });
        checkBoxSpanish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editor.putString("changeLanguage", "es").commit();
                setResult(2, listViewIntent);
                changeLocale();
            }
        });
        checkBoxFrench.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editor.putString("changeLanguage", "fr").commit();
                setResult(2, listViewIntent);
                changeLocale();
            }
        });
    }

    /**
     * The language code is read back from the preferences, lowercased, and written into the
     * application resources' configuration in place. The toast loads its text after this update,
     * so it is looked up with the new locale.
     */
    private void changeLocale() {
        Resources res = getApplicationContext().getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        conf.locale = new Locale(prefs.getString("changeLanguage", "").toLowerCase());
        res.updateConfiguration(conf, dm);
        Toast.makeText(getApplicationContext(), R.string.languageChange, Toast.LENGTH_SHORT).show();

        // Closing the activity delivers result code 2 to the caller.
        finish();
    }

}
