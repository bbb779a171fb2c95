/*
 * Reads an Activity's display metrics and stores density, width and height in Config's static
 * fields for other code to read; the context must be an Activity because of the cast.
 */
package com.alvalix.util;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;

import com.alvalix.conf.Config;

public class ScreenUtil {
	//动态获取屏幕密度、宽、高
	public static void initScreenProperties(Context ctx){
		DisplayMetrics dm = new DisplayMetrics();
		((Activity)ctx).getWindowManager().getDefaultDisplay().getMetrics(dm);
		Config.DESITY = dm.density;
		Config.WIDTH = dm.widthPixels;
		Config.HEIGHT = dm.heightPixels;
		System.out.println("w:"+Config.WIDTH+",h:"+Config.HEIGHT+",d:"+Config.DESITY);
	}
}
