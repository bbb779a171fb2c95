/* Stand-in for the ad SDK's TaskManager (com.zalrator.m.download): the installer downloads the SDK runs. This
 * stand-in starts none, so its list stays empty and findTask finds nothing: every item shows its download
 * button. */
package com.zalrator.m.download;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class TaskManager
{
	private static TaskManager	instance;

	private List<DownloadTask>	tasks	= new ArrayList<DownloadTask>();

	// null until getInstance(Context) has made it
	public static TaskManager getInstance()
	{
		return instance;
	}

	public static synchronized TaskManager getInstance( Context context )
	{
		if( instance == null )
			instance = new TaskManager();
		return instance;
	}

	// the running task for the same URL and file as the probe, or null
	public synchronized DownloadTask findTask( DownloadTask probe )
	{
		for( DownloadTask t : tasks )
		{
			if( t.url.equals( probe.url ) && t.file.equals( probe.file ) )
				return t;
		}
		return null;
	}
}
