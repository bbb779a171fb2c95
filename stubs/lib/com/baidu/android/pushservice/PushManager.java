/* Stand-in for the Baidu push SDK's PushManager (com.baidu.android.pushservice): startWork binds this
 * install. The user_id and channel_id are made once per install (random digits, kept in the SharedPreferences
 * file "pushservice") and sent to the app as the bind result broadcast that server/PMReceiver reads. */
package com.baidu.android.pushservice;

import java.util.Random;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

public class PushManager {

	/**
	 * loginType and apiKey are ignored and nothing is contacted, unlike the SDK, which gets these
	 * ids from the Baidu push service.
	 */
	public static void startWork(Context context, int loginType, String apiKey) {
		SharedPreferences sp = context.getSharedPreferences("pushservice", Context.MODE_PRIVATE);
		if (!sp.contains("user_id"))
			sp.edit().putString("user_id", digits(18)).putString("channel_id", digits(19)).commit();
		String content = "{\"response_params\":{\"channel_id\":\"" + sp.getString("channel_id", "")
				+ "\",\"user_id\":\"" + sp.getString("user_id", "") + "\"}}";
		Intent i = new Intent("com.baidu.android.pushservice.action.RECEIVE");
		i.setPackage(context.getPackageName());
		i.putExtra("method", "bind");
		i.putExtra("error_msg", 0);
		i.putExtra("content", content.getBytes());
		context.sendBroadcast(i);
	}

	/** 首位不为 0 的 n 位数字 */
	private static String digits(int n) {
		Random r = new Random();
		StringBuilder sb = new StringBuilder().append(1 + r.nextInt(9));
		while (sb.length() < n)
			sb.append(r.nextInt(10));
		return sb.toString();
	}
}
