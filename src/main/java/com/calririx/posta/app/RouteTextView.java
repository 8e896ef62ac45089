/*
 * Draws a route step on two lines in place of the TextView's own text: instructions in black, then
 * "distance, duration" in light grey, both 16 dp and anti-aliased. Every constructor builds the
 * two paints through setDefaults, and the caller fills the three public string fields before
 * drawing.
 */
package com.calririx.posta.app;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.widget.TextView;

@SuppressLint("Instantiatable")
class RouteTextView extends TextView {
	public String instructions, duration, distance;
	public Paint mPaint;
	public int screen_width;
	public Boolean showCatName;
	/**
	 * Field initialisers run after super() returns and before the constructor body, so scale is
	 * already set when setDefaults reads it; at density 2.0, the text size is 32 px.
	 */
	final float scale = getContext().getResources().getDisplayMetrics().density;
	private SharedPreferences prefs;
	public Paint mPaint2;

	public RouteTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
       	setDefaults();
   	}
	public RouteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
       	setDefaults();
	}
    public RouteTextView(Context context) {
        super(context);
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
       	setDefaults();
   }

	@Override	
	protected void onDraw(Canvas canvas) {

        // Positions are in dp scaled to pixels, with y as the baseline; a null distance or
        // duration prints as the word null.
        canvas.drawText(this.instructions, 10*scale, 15*scale, mPaint);
        canvas.drawText(this.distance+", "+this.duration, 10*scale, 40*scale, mPaint2);

	}

	private void setDefaults() {
		mPaint=new Paint();
		mPaint2=new Paint();
		mPaint.setColor(Color.BLACK);
			
	    mPaint.setTextSize(16*scale);
	    mPaint.setAntiAlias(true);
	    //second Paint
		mPaint2.setColor(Color.LTGRAY);

	    mPaint2.setTextSize(16*scale);
	    mPaint2.setAntiAlias(true);		
	}
}
