/*
 * Shows the about text from a string resource in one TextView that fills the whole screen.
 */
package com.calririx.posta.app;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class AboutUs extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView text = new TextView(this);
		text.setText(R.string.o_nama);
		setContentView(text);
	}
}
