/* Stand-in for the ad SDK's ImageGallery (com.zalrator.m.view): the full-size screenshot gallery of the panel,
 * one image per page, with a row of indicator dots marking the page shown. */
package com.zalrator.m.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

public class ImageGallery extends Gallery
{
	// width of each page; -1 (MATCH_PARENT) makes every screenshot as wide as the gallery
	private int			itemWidth;
	private List		images	= new ArrayList();
	private Bitmap		normalDot;
	private Bitmap		selectedDot;
	private BaseAdapter	adapter	= new ImageAdapter();

	public ImageGallery( Context context , int itemWidth )
	{
		super( context );
		this.itemWidth = itemWidth;
		setAdapter( adapter );
	}

	public void setIndicators( Bitmap normal , Bitmap selected )
	{
		normalDot = normal;
		selectedDot = selected;
		invalidate();
	}

	// A null entry is a screenshot that has not arrived yet; it shows as an empty page.
	public void setImages( List list )
	{
		images = list;
		adapter.notifyDataSetChanged();
	}

	public void setImage( Bitmap bmp , int index )
	{
		images.set( index , bmp );
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void dispatchDraw( Canvas canvas )
	{
		super.dispatchDraw( canvas );
		int n = images.size();
		if( normalDot == null || n < 2 )
			return;
		int w = normalDot.getWidth();
		int x = ( getWidth() - n * w * 2 + w ) / 2;
		int y = getHeight() - w * 3;
		for( int i = 0 ; i < n ; i++ )
		{
			canvas.drawBitmap( i == getSelectedItemPosition() ? selectedDot : normalDot , x + i * w * 2 , y , null );
		}
	}

	class ImageAdapter extends BaseAdapter
	{

		@Override
		public int getCount()
		{
			return images.size();
		}

		@Override
		public Object getItem( int position )
		{
			return images.get( position );
		}

		@Override
		public long getItemId( int position )
		{
			return position;
		}

		@Override
		public View getView( int position , View convertView , ViewGroup parent )
		{
			ImageView iv = convertView != null ? (ImageView) convertView : new ImageView( getContext() );
			iv.setScaleType( ImageView.ScaleType.FIT_CENTER );
			iv.setLayoutParams( new Gallery.LayoutParams( itemWidth , LayoutParams.MATCH_PARENT ) );
			iv.setImageBitmap( (Bitmap) images.get( position ) );
			return iv;
		}
	}
}
