/* Stand-in for the Tencent Weibo SDK's AuthHelper (com.tencent.weibo.sdk.android.component.sso): single sign-on
 * through the Weibo app. There is no Weibo app on the device, so auth reports onWeiBoNotInstalled. */
package com.tencent.weibo.sdk.android.component.sso;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class AuthHelper {

	private static OnAuthListener listener;

	/**
	 * appid and appSecret go unused, and only the listener is kept.
	 */
	public static void register(Context context, long appid, String appSecret, OnAuthListener l) {
		listener = l;
	}

	public static void unregister(Context context) {
		listener = null;
	}

	/** 未安装微博客户端，返回 false，并在主线程通知已登记的监听 */
	public static boolean auth(Context context, String extra) {
		final OnAuthListener l = listener;
		if (l != null)
			new Handler(Looper.getMainLooper()).post(() -> l.onWeiBoNotInstalled());
		return false;
	}
}
