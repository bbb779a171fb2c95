/*
 * Wraps android.util.Log and drops every message unless Config.IS_DEBUG is true. Each level has a
 * tagged form and a one-argument form that uses the fixed tag "diipo". Classes in this package,
 * such as JsonUtil and Downloadfh, resolve Log to this class.
 */
package com.alvalix.util;

import com.alvalix.conf.Config;

public final class Log
{
	public static void i(String tag, String msg)
	{
		// The flag is checked inside the call, so any string concatenation in the arguments still
		// runs when logging is off.
		if (Config.IS_DEBUG)
			android.util.Log.i(tag, msg);
	}

	public static void i(String msg)
	{
		if (Config.IS_DEBUG)
			android.util.Log.i("diipo", msg);
	}
	public static void d(String tag, String msg)
	{
		if (Config.IS_DEBUG)
			android.util.Log.d(tag, msg);
	}
	public static void d(String msg)
	{
		if (Config.IS_DEBUG)
			android.util.Log.d("diipo", msg);
	}
	public static void e(String tag, String msg)
	{
		if (Config.IS_DEBUG)
			android.util.Log.e(tag, msg);
	}

	public static void e(String msg)
	{
		if (Config.IS_DEBUG)
			android.util.Log.e("diipo", msg);
	}

	public static void v(String tag, String msg)
	{
		if (Config.IS_DEBUG)
			android.util.Log.v(tag, msg);
	}

	public static void v(String msg)
	{
		if (Config.IS_DEBUG)
			android.util.Log.v("diipo", msg);
	}

	public static void w(String tag, String msg)
	{
		if (Config.IS_DEBUG)
			android.util.Log.w(tag, msg);
	}

	public static void w(String msg)
	{
		if (Config.IS_DEBUG)
			android.util.Log.w("diipo", msg);
	}
}
