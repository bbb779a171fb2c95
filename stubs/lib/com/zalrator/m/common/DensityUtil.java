/* Stand-in for the ad SDK's DensityUtil (com.zalrator.m.common): dp arithmetic, splitting of the screenshot
 * list, the cache and download file names of an item, and whether its package is installed. */
package com.zalrator.m.common;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import java.io.File;
import java.util.regex.Pattern;

public class DensityUtil
{

	public static int dip2px( Context context , float dpValue )
	{
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) ( dpValue * scale + 0.5f );
	}

	// null for a null or empty string
	public static String[] split( String s , String sep )
	{
		if( TextUtils.isEmpty( s ) )
			return null;
		return s.split( Pattern.quote( sep ) );
	}

	// The folder is created, so the file can be written straight away.
	public static File getFile( Context context , String dir , String name )
	{
		File d = new File( dir );
		d.mkdirs();
		return new File( d , name );
	}

	// the installer file of an item, e.g. "com.example.app.apk"
	public static String getFileName( ItemInfo item )
	{
		return item.packageName + ".apk";
	}

	public static boolean isInstalled( Context context , String packageName )
	{
		try
		{
			context.getPackageManager().getPackageInfo( packageName , 0 );
			return true;
		}
		catch( PackageManager.NameNotFoundException e )
		{
			return false;
		}
	}
}
