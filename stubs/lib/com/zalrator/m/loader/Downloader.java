/* Stand-in for the ad SDK's Downloader (com.zalrator.m.loader): fetches an image (a screenshot or an app icon)
 * over HTTP into the file it is given, on a thread of its own, and tells the listener on that thread. */
package com.zalrator.m.loader;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class Downloader
{

	// Called on the download thread once the whole file is written; a failed download calls nothing.
	public interface Listener
	{
		void onDownloaded( int index , File file );
	}

	private static Downloader	instance	= new Downloader();

	public static Downloader getInstance()
	{
		return instance;
	}

	public void download( Context context , final String url , final int index , final Listener listener , final File saveFile )
	{
		new Thread()
		{
			@Override
			public void run()
			{
				if( fetch( url , saveFile ) )
					listener.onDownloaded( index , saveFile );
			}
		}.start();
	}

	private boolean fetch( String url , File saveFile )
	{
		HttpURLConnection conn = null;
		try
		{
			conn = (HttpURLConnection) new URL( url ).openConnection();
			conn.setConnectTimeout( 10000 );
			conn.setReadTimeout( 20000 );
			if( conn.getResponseCode() != HttpURLConnection.HTTP_OK )
				return false;
			saveFile.getParentFile().mkdirs();
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream( saveFile );
			try
			{
				byte[] buf = new byte[8192];
				int n;
				while( ( n = in.read( buf ) ) != -1 )
					out.write( buf , 0 , n );
			}
			finally
			{
				out.close();
				in.close();
			}
			return true;
		}
		catch( Exception e )
		{
			// A partly written file would later pass for a cached image.
			saveFile.delete();
			return false;
		}
		finally
		{
			if( conn != null )
				conn.disconnect();
		}
	}
}
