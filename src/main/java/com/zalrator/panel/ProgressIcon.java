/*
 * One view is reused for item after item: reset clears the image, the binding and the progress,
 * and bind or loadImage set it up again. Icon bitmaps are decoded on the download thread and reach
 * setImageBitmap only through the main-thread handler.
 */
package com.zalrator.panel;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.zalrator.m.common.DensityUtil;
import com.zalrator.m.graphics.BitmapUtil;
import com.zalrator.m.loader.Downloader;

import java.io.File;

/**
 * The app icon at the top of a panel. It loads the icon from its cache file or downloads it, and while a
 * download of the app runs it darkens the part not yet done and writes the percentage over it.
 */
public class ProgressIcon extends ImageView
{
	// percent done, or -1 while no progress is shown
	private int		progress	= -1;
	/**
	 * One Paint serves both the selection border and the progress band, so onDraw sets style and
	 * colour before each use.
	 */
	private Paint	paint		= new Paint( Paint.ANTI_ALIAS_FLAG );
	// Downloaded icons arrive on the download thread and are shown through this.
	private Handler	handler		= new Handler( Looper.getMainLooper() );
	private Button	boundButton;

	public ProgressIcon( Context context )
	{
		super( context );
		int size = DensityUtil.dip2px( context , 60 );
		setMinimumWidth( size );
		setMinimumHeight( size );
		setScaleType( ScaleType.FIT_CENTER );
		paint.setTextAlign( Paint.Align.CENTER );
		paint.setTextSize( DensityUtil.dip2px( context , 14 ) );
	}

	public void setProgress( int percent )
	{
		// Expects 0 to 100; any negative value hides the band, the same as hideProgress.
		progress = percent;
		invalidate();
	}

	public void hideProgress()
	{
		progress = -1;
		invalidate();
	}

	public void setImage( Bitmap bmp )
	{
		setImageBitmap( bmp );
	}

	public void clear()
	{
		setImageDrawable( null );
	}

	// Shows the image cached at path; a missing file leaves the icon as it is.
	public void showImage( String path )
	{
		Bitmap bmp = BitmapUtil.decodeFile( getContext() , path );
		if( bmp != null )
			setImageBitmap( bmp );
	}

	// Shows the cached icon, or downloads url into cache and shows it once it is there.
	public void loadImage( String url , File cache )
	{
		// An existing cache file is decoded at once on the calling thread; otherwise the
		// downloader writes cache and IconListener shows it.
		if( cache.exists() )
			showImage( cache.getAbsolutePath() );
		else
			Downloader.getInstance().download( getContext() , url , 0 , new IconListener() , cache );
	}

	// The icon becomes a check box for the item: a tap picks or drops it, and the button works only
	// while the item is picked.
	public void bind( Selection s , Button button )
	{
		boundButton = button;
		SelectListener l = new SelectListener( s );
		setOnClickListener( l );
		// show applies the current Selection at once, so an item picked earlier comes back
		// selected with its button enabled.
		l.show();
	}

	// back to an empty icon for the next item, unbound and without progress
	public void reset()
	{
		clear();
		setOnClickListener( null );
		setClickable( false );
		setSelected( false );
		// The button is enabled again before it is dropped, so the disabling done through bind
		// does not outlast this item.
		if( boundButton != null )
			boundButton.setEnabled( true );
		boundButton = null;
		hideProgress();
	}

	@Override
	protected void onDraw( Canvas canvas )
	{
		super.onDraw( canvas );
		int w = getWidth() , h = getHeight();
		if( isSelected() )
		{
			paint.setStyle( Paint.Style.STROKE );
			paint.setStrokeWidth( DensityUtil.dip2px( getContext() , 3 ) );
			paint.setColor( 0xff0490dd );
			canvas.drawRect( 0 , 0 , w , h , paint );
			paint.setStyle( Paint.Style.FILL );
		}
		if( progress >= 0 )
		{
			paint.setColor( 0x99000000 );
			// Only the top part is dimmed: at 30 percent on a view 100 pixels high, the dark band
			// covers 0 to 70 and leaves the finished 30 at the bottom bright.
			canvas.drawRect( 0 , 0 , w , h * ( 100 - progress ) / 100f , paint );
			paint.setColor( Color.WHITE );
			// Adding a third of the text size lowers the baseline so the digits look vertically
			// centred.
			canvas.drawText( progress + "%" , w / 2f , h / 2f + paint.getTextSize() / 3 , paint );
		}
	}

	class SelectListener implements View.OnClickListener
	{
		Selection	s;

		SelectListener( Selection s )
		{
			this.s = s;
		}

		void show()
		{
			setSelected( s.selected );
			boundButton.setEnabled( s.selected );
		}

		@Override
		public void onClick( View v )
		{
			// Toggles the shared Selection; other icons bound to the same object show the change
			// only when their own show runs.
			s.selected = !s.selected;
			show();
		}
	}

	// Decodes the downloaded icon on the download thread, then shows it on the main thread.
	class IconListener implements Downloader.Listener , Runnable
	{
		Bitmap	bmp;

		@Override
		public void onDownloaded( int index , File file )
		{
			// bmp is a field, so the decoded image is passed to run on the main thread; a failed
			// decode posts nothing.
			bmp = BitmapUtil.decodeFile( getContext() , file.getAbsolutePath() );
			if( bmp != null )
				handler.post( this );
		}

		@Override
		public void run()
		{
			setImageBitmap( bmp );
		}
	}
}
