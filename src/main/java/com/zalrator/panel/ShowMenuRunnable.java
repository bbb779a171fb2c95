/*
 * Closes the panel's menu popup if there is one.
 */
package com.zalrator.panel;

/**
 * Run when the panel changes to another item: the menu still open for the previous item is closed, so the
 * next tap on "more" opens it afresh for the new one.
 */
public class ShowMenuRunnable implements Runnable
{
	BendPanel	panel;

	public ShowMenuRunnable( BendPanel panel )
	{
		this.panel = panel;
	}

	@Override
	public void run()
	{
		// With both checks, it does nothing when no menu was ever made or the menu is already
		// closed.
		if( panel.menuPopup != null && panel.menuPopup.isShowing() )
			panel.menuPopup.dismiss();
	}
}
