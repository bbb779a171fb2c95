/* Stand-in for the ad SDK's ItemInfo (com.zalrator.m.common): one recommended app as the SDK hands it to
 * BendPanel; plain public fields, filled by whoever creates it. */
package com.zalrator.m.common;

public class ItemInfo
{
	public int		id;
	public String	title;
	// HTML
	public String	description;
	public String	info;
	// size as shown, e.g. "1.46M"
	public String	size;
	// size in KB
	public float	fileSize;
	public String	imageUrl;
	// screenshot URLs separated by ";"
	public String	screenshotUrls;
	public String	packageName;
	public String	downloadUrl;
	public int		status;
}
