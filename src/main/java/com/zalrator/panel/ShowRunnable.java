/*
 * Makes two panel calls in a fixed order: first the local image is shown, then the progress is
 * hidden.
 */
package com.zalrator.panel;

/**
 * The download is over (stage 2): the icon shows the app's image again, without progress.
 */
public class ShowRunnable implements Runnable
{
	BendPanel	panel;

	public ShowRunnable( BendPanel panel )
	{
		this.panel = panel;
	}

	@Override
	public void run()
	{
		panel.showLocalImage();
		panel.hideProgress();
	}
}
