/* Stand-in for the ad SDK's DownloadTask (com.zalrator.m.download): an installer download, known by its URL
 * and target file, with its state and byte counts. */
package com.zalrator.m.download;

import java.io.File;

public class DownloadTask
{
	String					url;
	File					file;
	int						type;
	// 4 once finished
	int						state;
	long					completedSize;
	long					totalSize;

	public DownloadTask( String url , File file , int type )
	{
		this.url = url;
		this.file = file;
		this.type = type;
	}

	public int getState()
	{
		return state;
	}

	public long getCompletedSize()
	{
		return completedSize;
	}

	public long getTotalSize()
	{
		return totalSize;
	}
}
