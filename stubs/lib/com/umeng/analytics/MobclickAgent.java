/* Stand-in for the Umeng analytics SDK's MobclickAgent (com.umeng.analytics): page-time reporting is not
 * rebuilt, so these do nothing the app can observe. */
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
