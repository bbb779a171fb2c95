/* Stand-in for the ad SDK's DrawableLoader (com.zalrator.m.graphics): drawables from bitmaps and from cached
 * image files, always BitmapDrawables. */
package com.zalrator.m.graphics;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

public class DrawableLoader
{

	public static Drawable fromBitmap( Context context , Bitmap bmp )
	{
		return new BitmapDrawable( context.getResources() , bmp );
	}

	// null when the file is missing or no image
	public static Drawable fromFile( Context context , String path )
	{
		Bitmap bmp = BitmapFactory.decodeFile( path );
		if( bmp == null )
			return null;
		return new BitmapDrawable( context.getResources() , bmp );
	}
}
