/* Stand-in for the ad SDK's BitmapUtil (com.zalrator.m.graphics): decoding a cached image file, and turning
 * a decoded app icon into the icon shown on the panel (scaled to 60 dp square). */
package com.zalrator.m.graphics;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.zalrator.m.common.DensityUtil;

public class BitmapUtil
{

	// null when the file is missing or no image
	public static Bitmap decodeFile( Context context , String path )
	{
		return BitmapFactory.decodeFile( path );
	}

	public static Bitmap transform( Context context , Bitmap bmp )
	{
		int size = DensityUtil.dip2px( context , 60 );
		return Bitmap.createScaledBitmap( bmp , size , size , true );
	}
}
