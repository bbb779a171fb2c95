/* Stand-in for the ad SDK's GalleryHost (com.zalrator.m.view): what a ThumbnailStrip calls when a thumbnail
 * is tapped. */
package com.zalrator.m.view;

public interface GalleryHost
{
	// shows the screenshot at index full size
	void showGallery( int index );
}
