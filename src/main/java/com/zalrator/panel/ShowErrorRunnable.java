/*
 * Runnable bound to one panel; every run sets the same fixed Strings.INSTALL_TEXT, however often
 * it is posted.
 */
package com.zalrator.panel;

import com.zalrator.m.common.Strings;

/**
 * The installer is on disk (stage 2): the button offers to install it.
 */
public class ShowErrorRunnable implements Runnable
{
	BendPanel	panel;

	public ShowErrorRunnable( BendPanel panel )
	{
		this.panel = panel;
	}

	@Override
	public void run()
	{
		panel.primaryButton.setText( Strings.INSTALL_TEXT );
	}
}
