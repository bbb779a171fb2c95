/* Stand-in for the Tencent Weibo SDK's Util (com.tencent.weibo.sdk.android.api.util): the SDK's persistent
 * store (a SharedPreferences file) and its app credentials. */
package com.tencent.weibo.sdk.android.api.util;

import java.util.Properties;

import android.content.Context;

public class Util {

	private static final String FILE = "tencent_weibo_sdk";

	public static String getSharePersistent(Context context, String key) {
		return context.getSharedPreferences(FILE, Context.MODE_PRIVATE).getString(key, "");
	}

	public static void saveSharePersistent(Context context, String key, String value) {
		context.getSharedPreferences(FILE, Context.MODE_PRIVATE).edit().putString(key, value).commit();
	}

	public static void clearSharePersistent(Context context) {
		context.getSharedPreferences(FILE, Context.MODE_PRIVATE).edit().clear().commit();
	}

	/** APP_KEY 为数字 */
	public static Properties getConfig() {
		Properties p = new Properties();
		p.setProperty("APP_KEY", "801000000");
		p.setProperty("APP_KEY_SEC", "a1b2c3d4e5f60718293a4b5c6d7e8f90");
		return p;
	}
}
