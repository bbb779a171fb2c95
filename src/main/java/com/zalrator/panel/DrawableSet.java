/*
 * Creates both edge drawables once per panel with one shared stroke.
 */
package com.zalrator.panel;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.GradientDrawable.Orientation;

import com.zalrator.m.common.DensityUtil;

/**
 * The header and footer backgrounds of a panel: light grey gradients edged with a line of the given
 * width in dp, in the grey of the panel's divider lines.
 */
public class DrawableSet
{
	public Drawable	headerBackground;
	public Drawable	footerBackground;

	public DrawableSet( BendPanel panel , int lineWidth )
	{
		// lineWidth is in dp and is converted once; at density 2, a width of 1 gives a 2-pixel
		// stroke.
		int line = DensityUtil.dip2px( panel.getContext() , lineWidth );

		GradientDrawable header = new GradientDrawable( Orientation.TOP_BOTTOM , new int[] { 0xfff7f7f7 , 0xffe4e4e4 } );
		header.setStroke( line , 0xffb9bcbd );
		headerBackground = header;

		// BOTTOM_TOP mirrors the header, so the first colour sits at the outer edge of both, the
		// top of the header and the bottom of the footer.
		GradientDrawable footer = new GradientDrawable( Orientation.BOTTOM_TOP , new int[] { 0xfff7f7f7 , 0xffe4e4e4 } );
		footer.setStroke( line , 0xffb9bcbd );
		footerBackground = footer;
	}
}
