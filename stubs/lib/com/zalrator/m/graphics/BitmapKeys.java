/* Stand-in for the ad SDK's BitmapKeys (com.zalrator.m.graphics): the panel's built-in images by key. The
 * stand-in has no artwork; each key gives a plain rectangle of its own size and colour. */
package com.zalrator.m.graphics;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.zalrator.m.common.DensityUtil;

public class BitmapKeys
{

	public static Drawable getDrawable( Context context , String key )
	{
		return new BitmapDrawable( context.getResources() , getBitmap( context , key ) );
	}

	public static Bitmap getBitmap( Context context , String key )
	{
		// size in dp and colour of each key
		int w = 32 , h = 32 , color = Color.GRAY;
		if( key.equals( "EmptyBitmap_Key" ) )
		{
			// a screenshot that has not arrived yet
			w = 100;
			h = 160;
			color = Color.LTGRAY;
		}
		else if( key.equals( "MoreBitmap_Key" ) )
			color = Color.DKGRAY;
		else if( key.equals( "WhiteSpotBitmap_Key" ) || key.equals( "BlueSpotBitmap_Key" ) )
		{
			w = h = 8;
			color = key.startsWith( "White" ) ? Color.WHITE : Color.BLUE;
		}
		else if( key.equals( "YellowSatrBitmap_Key" ) || key.equals( "GraySatrBitmap_Key" ) )
		{
			w = h = 14;
			color = key.startsWith( "Yellow" ) ? Color.YELLOW : Color.GRAY;
		}
		Bitmap bmp = Bitmap.createBitmap( DensityUtil.dip2px( context , w ) , DensityUtil.dip2px( context , h ) ,
				Bitmap.Config.ARGB_8888 );
		bmp.eraseColor( color );
		return bmp;
	}
}
