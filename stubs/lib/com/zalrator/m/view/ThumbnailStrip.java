/* Stand-in for the ad SDK's ThumbnailStrip (com.zalrator.m.view): the panel's row of screenshot thumbnails,
 * scrolling sideways; tapping one asks the GalleryHost to show it full size. */
package com.zalrator.m.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zalrator.m.common.DensityUtil;

import java.util.List;

public class ThumbnailStrip extends HorizontalScrollView
{
	private LinearLayout	row;
	private GalleryHost		host;

	public ThumbnailStrip( Context context )
	{
		super( context );
		setHorizontalScrollBarEnabled( false );
		row = new LinearLayout( context );
		row.setOrientation( LinearLayout.HORIZONTAL );
		addView( row );
	}

	public void setGalleryHost( GalleryHost h )
	{
		host = h;
	}

	public void setThumbnails( List drawables )
	{
		row.removeAllViews();
		for( int i = 0 ; i < drawables.size() ; i++ )
		{
			ImageView iv = new ImageView( getContext() );
			iv.setScaleType( ImageView.ScaleType.FIT_CENTER );
			iv.setImageDrawable( (Drawable) drawables.get( i ) );
			iv.setTag( Integer.valueOf( i ) );
			iv.setOnClickListener( new ThumbClickListener() );
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams( DensityUtil.dip2px( getContext() , 100 ) ,
					DensityUtil.dip2px( getContext() , 160 ) );
			lp.rightMargin = DensityUtil.dip2px( getContext() , 5 );
			row.addView( iv , lp );
		}
	}

	public void setThumbnail( Drawable d , int index )
	{
		( (ImageView) row.getChildAt( index ) ).setImageDrawable( d );
	}

	public void clear()
	{
		row.removeAllViews();
	}

	class ThumbClickListener implements View.OnClickListener
	{

		@Override
		public void onClick( View v )
		{
			if( host != null )
				host.showGallery( ( (Integer) v.getTag() ).intValue() );
		}
	}
}
