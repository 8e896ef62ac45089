/*
 * Wraps android.util.Log so that each severity is written only when the static LOGLEVEL is above
 * that severity's threshold; with LOGLEVEL at 6, every call from v to e reaches the system log.
 */
package com.calririx.posta;

import android.util.Log;

public class Glog {
	private static int LOGLEVEL = 6;
	
	/**
	 * These flags are computed once, when the class loads, from LOGLEVEL, so the level has to be
	 * chosen in LOGLEVEL's initializer for it to take effect.
	 */
	private static boolean B_VERBOSE = LOGLEVEL > 0;
	private static boolean B_DEBUG = LOGLEVEL > 1;
	private static boolean B_INFO = LOGLEVEL > 2;
	private static boolean B_WARN = LOGLEVEL > 3;
	private static boolean B_ERROR = LOGLEVEL > 4;
	
	public static int VERBOSE = 1;
	public static int DEBUG = 2;
	public static int INFO = 3;
	public static int WARN = 4;
	public static int ERROR = 5;
	
	public static void v(String TAG, String message)
	{
		if(B_VERBOSE)
		{
			Log.v(TAG, message);
		}
	}
	public static void d(String TAG, String message)
		{
			if(B_DEBUG)
			{
				Log.d(TAG, message);
			}
		}
	
	public static void i(String TAG, String message)
	{
		if(B_INFO)
		{
			Log.i(TAG, message);
		}
	}
	
	public static void w(String TAG, String message)
	{
		if(B_WARN)
		{
			Log.w(TAG, message);
		}
	}
	
	public static void e(String TAG, String message)
	{
		if(B_ERROR)
		{
			Log.e(TAG, message);
		}
	}
}
