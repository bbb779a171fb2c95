/* Stand-in for the ad SDK's MyMediaManager (com.zalrator.m): the app's screens call setListner, load and show
 * to put up an ad; this stand-in loads and shows no ad, so the screens go on as if none was served. */
package com.zalrator.m;

import android.app.Activity;

public class MyMediaManager
{

	// Listener for ad events; the app only ever passes null.
	public interface Listener
	{
	}

	public static void setListner( Listener l )
	{
	}

	// 设置应用id及渠道id
	public static void load( Activity activity , String appId , String channelId )
	{
	}

	public static void show( Activity activity )
	{
	}
}
