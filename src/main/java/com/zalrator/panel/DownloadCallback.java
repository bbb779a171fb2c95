/*
 * Bridges the Downloader's background callback to the panel's UI thread.
 */
package com.zalrator.panel;

import android.graphics.drawable.Drawable;
import android.os.Handler;

import com.zalrator.m.graphics.DrawableLoader;
import com.zalrator.m.loader.Downloader;

import java.io.File;

/**
 * Turns a downloaded screenshot into its thumbnail. The Downloader calls this on its own thread; the file
 * is decoded there and the thumbnail is put in its slot through the handler, on the thread that made it.
 */
public class DownloadCallback implements Downloader.Listener
{
	BendPanel	panel;
	Handler		handler;

	public DownloadCallback( BendPanel panel , Handler handler )
	{
		this.panel = panel;
		this.handler = handler;
	}

	@Override
	public void onDownloaded( final int index , File file )
	{
		// The file is decoded before posting, so file work stays off the UI thread, which receives
		// a ready Drawable.
		final Drawable thumb = DrawableLoader.fromFile( panel.context , file.getAbsolutePath() );
		// a file that is no image keeps its placeholder
		if( thumb == null )
			return;
		// Each download posts its own Runnable, so thumbnails arrive in whatever order the
		// downloads finish, each at its own index.
		handler.post( new Runnable()
		{
			@Override
			public void run()
			{
				panel.addThumbnail( thumb , index );
			}
		} );
	}
}
