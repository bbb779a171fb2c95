/*
 * Runnable holding a percent string fixed at construction, so every progress update needs a new
 * instance.
 */
package com.zalrator.panel;

/**
 * Writes the download progress, a percentage, on the panel's button.
 */
public class ShowDetailRunnable implements Runnable
{
	BendPanel	panel;
	String		percent;

	public ShowDetailRunnable( BendPanel panel , String percent )
	{
		this.panel = panel;
		this.percent = percent;
	}

	@Override
	public void run()
	{
		panel.primaryButton.setText( percent + "%" );
	}
}
