/*
 * Reads and writes string settings in the private preferences file alvalix, which is fetched from
 * the application instance on every call.
 */
package com.alvalix.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.alvalix.AlvalixApplication;

/**
 * 本地配置存取
 */
public class SharedPreferencesUtil {
	private static final String NAME = "alvalix";

	private static SharedPreferences getPreferences() {
		return AlvalixApplication.getInstance().getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	/** 没有时返回"" */
	public static String getString(String key) {
		return getString(key, "");
	}

	public static String getString(String key, String defValue) {
		return getPreferences().getString(key, defValue);
	}

	public static void putString(String key, String value) {
		// commit writes synchronously, blocking the calling thread until the file is saved.
		getPreferences().edit().putString(key, value).commit();
	}
}
