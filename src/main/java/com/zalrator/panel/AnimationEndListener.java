/*
 * Listener bound to one BendPanel; it ignores start and repeat events.
 */
package com.zalrator.panel;

import android.view.View;
import android.view.animation.Animation;

/**
 * Hides the gallery overlay once the gallery's hide animation is over (animateHide leaves the overlay up).
 */
public class AnimationEndListener implements Animation.AnimationListener
{
	BendPanel	panel;

	public AnimationEndListener( BendPanel panel )
	{
		this.panel = panel;
	}

	@Override
	public void onAnimationStart( Animation animation )
	{
	}

	@Override
	public void onAnimationRepeat( Animation animation )
	{
	}

	@Override
	public void onAnimationEnd( Animation animation )
	{
		// GONE rather than INVISIBLE, so the overlay also gives up its layout space once the
		// animation ends.
		panel.overlay.setVisibility( View.GONE );
	}
}
