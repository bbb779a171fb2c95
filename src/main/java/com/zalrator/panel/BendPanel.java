/*
 * Builds and drives a detail screen for one downloadable item. The screen has a header with a back
 * button and title, and a scrolling body with an icon, name, size, star row, screenshot strip and
 * HTML description. A footer holds an action button, and the screen adds a full-screen screenshot
 * gallery overlay and a popup menu behind the more button. The constructor and buildHeader create
 * every view once; load then fills them from the current ItemInfo, reading screenshot thumbnails
 * from a per-item folder on external storage or downloading the missing ones. updateState and
 * onUpdate turn the item's install, file and download-task status into a stage number that sets
 * the footer button's text and Integer tag, and all clickable views share the listener passed in,
 * told apart by tag. setItem resets per-item state and reloads, so one panel can be reused for
 * another item.
 */
package com.zalrator.panel;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.GradientDrawable.Orientation;
import android.graphics.drawable.StateListDrawable;
import android.os.Environment;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils.TruncateAt;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrator.m.common.DensityUtil;
import com.zalrator.m.common.ItemInfo;
import com.zalrator.m.common.Strings;
import com.zalrator.m.download.DownloadTask;
import com.zalrator.m.download.TaskManager;
import com.zalrator.m.graphics.BitmapKeys;
import com.zalrator.m.graphics.BitmapUtil;
import com.zalrator.m.graphics.DrawableLoader;
import com.zalrator.m.loader.Downloader;
import com.zalrator.m.view.GalleryHost;
import com.zalrator.m.view.ImageGallery;
import com.zalrator.m.view.ThumbnailStrip;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Serves as a PanelHost (load, handleBack, getItem, release) and as the GalleryHost that the
 * thumbnail strip calls to open the full-screen gallery.
 */
public class BendPanel extends RelativeLayout implements PanelHost, GalleryHost
{

	/**
	 * Absolute path of the item's cached main image, set by load only when external storage is
	 * mounted; showLocalImage, retryDownload and showBitmapPreview read it, so they expect load to
	 * have run first.
	 */
	String					localPath;
	public ItemInfo			item					= null;
	Activity				activity;
	Button					moreButton;
	Button					primaryButton;
	Context					context;
	PopupWindow				menuPopup;
	private TextView		nameView;
	private TextView		sizeView;
	LinearLayout			overlay;
	ImageGallery			gallery;
	ProgressIcon			progressIcon;
	private TextView		titleLabel;
	private TextView		subtitleLabel;
	ColorStateList			menuTextColors;
	private TextView		infoView;
	private TextView		leftLabel;
	private TextView		rightLabel;
	private TextView		descriptionView;
	ScaleAnimation			scaleAnim;
	private View.OnClickListener	clickListener;
	private LinearLayout	menuLayout;
	private TextView		deleteView;
	private ThumbnailStrip	thumbStrip;
	/**
	 * Guards load so the views are filled once per item; setItem clears it, and it stays false
	 * when external storage is not mounted, so a later load tries again.
	 */
	private boolean			loaded;
	private int				mode;
	private DrawableSet		drawables;
	/**
	 * Makes showWarning act once per item; setItem resets it.
	 */
	private boolean			warned					= false;
	private LinearLayout	rootLayout;
	/**
	 * Last stage recorded by onUpdate for the current item; updateState picks 3 when the package
	 * is installed, 2 when the downloaded file exists, 1 when a matching task is found, otherwise
	 * 0.
	 */
	private int				state					= 0;

	/**
	 * While this is non-null, bindSelection leaves the icon and button as they are.
	 */
	DownloadTask			downloadTask;

	public BendPanel( Context context , ItemInfo item , int mode , View.OnClickListener listener , ViewOptions options )
	{
		super( context );
		this.context = context;
		this.mode = mode;
		// Created before any view because its headerBackground and footerBackground drawables are
		// used below.
		drawables = new DrawableSet( this , 1 );
		this.item = item;

		// The context must be an Activity, or this cast throws ClassCastException; the Activity is
		// later used to run work on the UI thread.
		activity = (Activity) context;

		// rootLayout stacks header, scrolling body, divider and footer; the overlay added later to
		// this RelativeLayout is drawn above it.
		rootLayout = new LinearLayout( context );
		rootLayout.setOrientation( LinearLayout.VERTICAL );
		rootLayout.setBackgroundColor( Color.TRANSPARENT );
		addView( rootLayout , new LinearLayout.LayoutParams( LayoutParams.FILL_PARENT , LayoutParams.FILL_PARENT ) );
		LinearLayout header = new LinearLayout( context );
		header.setOrientation( LinearLayout.HORIZONTAL );
		int footerColor = Color.parseColor( "#5297be" );
		header.setBackgroundDrawable( drawables.headerBackground );
		rootLayout.addView( header , LayoutParams.FILL_PARENT , LayoutParams.WRAP_CONTENT );
		header.setGravity( Gravity.CENTER_VERTICAL );

		Button backButton = new Button( context );
		backButton.setBackgroundDrawable( BitmapKeys.getDrawable( context , "BendBackBitmap_Key" ) );
		// Integer tags tell the shared listener which view was clicked: back is 2, the footer
		// button 1, cancel 3, more 4, pause 0, delete 5, and stage 3 re-tags the footer button 7.
		backButton.setTag( Integer.valueOf( 2 ) );
		backButton.setOnClickListener( listener );

		LinearLayout.LayoutParams backButtonParams = new LinearLayout.LayoutParams( LayoutParams.WRAP_CONTENT ,
				LayoutParams.WRAP_CONTENT );
		backButtonParams.gravity = Gravity.CENTER_VERTICAL;
		backButtonParams.setMargins( DensityUtil.dip2px( context , 5 ) , DensityUtil.dip2px( context , 5 ) ,
				DensityUtil.dip2px( context , 3 ) , DensityUtil.dip2px( context , 5 ) );
		header.addView( backButton , backButtonParams );

		LinearLayout headerInfo = new LinearLayout( context );
		headerInfo.setOrientation( LinearLayout.VERTICAL );

		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams( LayoutParams.WRAP_CONTENT ,
				LayoutParams.WRAP_CONTENT , 1f );
		layoutParams.gravity = Gravity.CENTER_VERTICAL;
		layoutParams.leftMargin = 5;
		header.addView( headerInfo , layoutParams );

		titleLabel = new TextView( context );
		titleLabel.setTextColor( 0xff0c120e );
		titleLabel.setTextSize( 18 );
		titleLabel.setSingleLine();
		titleLabel.setEllipsize( TruncateAt.END );
		titleLabel.setGravity( Gravity.CENTER_VERTICAL );

		LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams( LayoutParams.FILL_PARENT ,
				LayoutParams.WRAP_CONTENT );
		titleParams.gravity = Gravity.CENTER_VERTICAL;

		headerInfo.addView( titleLabel , titleParams );

		subtitleLabel = new TextView( context );
		subtitleLabel.setTextColor( Color.WHITE );
		subtitleLabel.setTextSize( 16 );
		subtitleLabel.setSingleLine();
		subtitleLabel.setEllipsize( TruncateAt.END );

		ScrollView container = new ScrollView( context );
		// Weight 1 lets the scroll area take the height left between header and footer, keeping
		// the footer at the bottom.
		rootLayout.addView( container , new LinearLayout.LayoutParams( LayoutParams.FILL_PARENT , LayoutParams.WRAP_CONTENT , 1f ) );

		LinearLayout details = new LinearLayout( context );
		details.setOrientation( LinearLayout.VERTICAL );
		details.setPadding( 0 , 0 , 0 , DensityUtil.dip2px( context , 15 ) );
		container.addView( details , LayoutParams.FILL_PARENT , LayoutParams.WRAP_CONTENT );

		// buildHeader also assigns progressIcon, nameView, sizeView, moreButton, menuLayout,
		// menuTextColors and deleteView, so it must run before any method that touches them.
		details.addView( buildHeader( listener ) , LayoutParams.FILL_PARENT , LayoutParams.WRAP_CONTENT );

		ImageView divider = new ImageView( context );
		divider.setBackgroundColor( 0xffb9bcbd );
		details.addView( divider , new LinearLayout.LayoutParams( LayoutParams.FILL_PARENT , 1 ) );

		infoView = new TextView( context );
		infoView.setTextSize( 16 );
		infoView.setTextColor( 0xff34424b );

		thumbStrip = new ThumbnailStrip( context );
		LinearLayout.LayoutParams thumbStripParams = new LinearLayout.LayoutParams( LayoutParams.FILL_PARENT ,
				LayoutParams.WRAP_CONTENT );
		thumbStripParams.setMargins( DensityUtil.dip2px( context , 5 ) , DensityUtil.dip2px( context , 5 ) ,
				DensityUtil.dip2px( context , 5 ) , 0 );

		details.addView( thumbStrip , thumbStripParams );
		// Registers this panel with the strip so a tapped thumbnail can open the overlay through
		// showGallery.
		thumbStrip.setGalleryHost( this );

		LinearLayout labelsLayout = new LinearLayout( context );
		labelsLayout.setOrientation( LinearLayout.HORIZONTAL );
		LinearLayout.LayoutParams labelsParams = new LinearLayout.LayoutParams( LayoutParams.FILL_PARENT , LayoutParams.WRAP_CONTENT );
		labelsParams.setMargins( DensityUtil.dip2px( context , 5 ) , DensityUtil.dip2px( context , 5 ) , 0 ,
				DensityUtil.dip2px( context , 5 ) );
		details.addView( labelsLayout , labelsParams );

		leftLabel = new TextView( context );
		leftLabel.setTextColor( 0xff666666 );
		LinearLayout.LayoutParams leftLabelParams = new LinearLayout.LayoutParams( LayoutParams.FILL_PARENT , LayoutParams.WRAP_CONTENT );
		// Both labels get weight 1, so they split the row evenly when shown.
		leftLabelParams.weight = 1f;
		labelsLayout.addView( leftLabel , leftLabelParams );
		leftLabel.setVisibility( View.GONE );

		rightLabel = new TextView( context );
		rightLabel.setTextColor( 0xff666666 );
		LinearLayout.LayoutParams rightLabelParams = new LinearLayout.LayoutParams( LayoutParams.FILL_PARENT ,
				LayoutParams.WRAP_CONTENT );
		rightLabelParams.weight = 1f;
		labelsLayout.addView( rightLabel , rightLabelParams );
		rightLabel.setVisibility( View.GONE );

		LinearLayout descLayout = new LinearLayout( context );
		descLayout.setOrientation( LinearLayout.VERTICAL );
		details.addView( descLayout , LayoutParams.FILL_PARENT , LayoutParams.WRAP_CONTENT );
		descLayout.setGravity( Gravity.CENTER_HORIZONTAL );

		LinearLayout descTitleLayout = new LinearLayout( context );
		descTitleLayout.setOrientation( LinearLayout.HORIZONTAL );
		LinearLayout.LayoutParams descriptionTitleParams = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT , LayoutParams.WRAP_CONTENT );
		TextView descriptionTitle = new TextView( context );
		descriptionTitle.setText( Strings.DESCRIPTION_TITLE );
		descriptionTitle.setTextSize( 16 );
		descriptionTitle.setTextColor( 0xff0490dd );
		descriptionTitle.setPadding( DensityUtil.dip2px( context , 5 ) , 0, 0 , 0 );
		descTitleLayout.addView( descriptionTitle, descriptionTitleParams );

		ImageView descriptionTitleLine = new ImageView( context );
		descriptionTitleLine.setBackgroundColor( 0xffb9bcbd );
		LinearLayout.LayoutParams descriptionTitleLineParams = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, 1 );
		descriptionTitleLineParams.setMargins( DensityUtil.dip2px( context , 5 ) , 0 ,
				DensityUtil.dip2px( context , 5 ) , 0 );
		// Weight 1 stretches the 1-pixel line across the rest of the row after the title text.
		descriptionTitleLineParams.weight = 1f;
		descriptionTitleLineParams.gravity = Gravity.CENTER_VERTICAL;
		descTitleLayout.addView( descriptionTitleLine, descriptionTitleLineParams );
		
		descLayout.addView( descTitleLayout , LayoutParams.FILL_PARENT , LayoutParams.WRAP_CONTENT );

		descriptionView = new TextView( context );
		descriptionView.setTextSize( 15 );
		// Adds extra spacing between lines, while the multiplier of 1 keeps the normal line
		// height.
		descriptionView.setLineSpacing( DensityUtil.dip2px( context , 5 ) , 1 );
		descriptionView.setTextColor( 0xff666666 );
		layoutParams = new LinearLayout.LayoutParams( LayoutParams.FILL_PARENT , LayoutParams.WRAP_CONTENT );
		layoutParams.leftMargin = layoutParams.rightMargin = DensityUtil.dip2px( context , 5 );
		descLayout.addView( descriptionView , layoutParams );

		divider = new ImageView( context );
		divider.setBackgroundColor( 0xffb9bcbd );
		rootLayout.addView( divider , new LinearLayout.LayoutParams( LayoutParams.FILL_PARENT , 1 ) );

		FrameLayout rateBtnLayout = new FrameLayout( context );
		rateBtnLayout.setBackgroundColor( footerColor );
		LinearLayout.LayoutParams rateBtnParams = new LinearLayout.LayoutParams( LayoutParams.FILL_PARENT , LayoutParams.WRAP_CONTENT );
		rateBtnParams.gravity = Gravity.BOTTOM;
		rootLayout.addView( rateBtnLayout , rateBtnParams );
		LinearLayout linearLayout = new LinearLayout( context );
		linearLayout.setGravity( Gravity.CENTER );
		rateBtnLayout.addView( linearLayout );
		rateBtnLayout.setBackgroundDrawable( drawables.footerBackground );

		// Three equal colour stops make the gradient a flat fill with rounded corners.
		GradientDrawable enabledButtonBg = new GradientDrawable( Orientation.TOP_BOTTOM , new int[] { 0xff3bab25 ,
				0xff3bab25 , 0xff3bab25 } );
		enabledButtonBg.setCornerRadius( DensityUtil.dip2px( context , 5 ) );
		enabledButtonBg.setSize( DensityUtil.dip2px( context , 30 ) , DensityUtil.dip2px( context , 40 ) );
		enabledButtonBg.setState( new int[] { android.R.attr.state_enabled } );

		GradientDrawable pressedButtonBg = new GradientDrawable( Orientation.BOTTOM_TOP , new int[] { 0xff2c801b ,
				0xff2c801b , 0xff2c801b } );
		pressedButtonBg.setCornerRadius( DensityUtil.dip2px( context , 5 ) );
		pressedButtonBg.setSize( DensityUtil.dip2px( context , 30 ) , DensityUtil.dip2px( context , 40 ) );
		pressedButtonBg.setState( new int[] { android.R.attr.state_pressed } );

		// StateListDrawable uses the first matching entry, so the pressed entry must come before
		// the enabled one, or a pressed, enabled button would match the enabled shade.
		StateListDrawable buttonBackground = new StateListDrawable();
		buttonBackground.addState( new int[] { android.R.attr.state_pressed } , pressedButtonBg );
		buttonBackground.addState( new int[] { android.R.attr.state_enabled } , enabledButtonBg );
		LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams( LayoutParams.FILL_PARENT , LayoutParams.WRAP_CONTENT );
		buttonParams.setMargins( DensityUtil.dip2px( context , 25 ) , DensityUtil.dip2px( context , 5 ) , DensityUtil.dip2px( context , 25 ) ,
				DensityUtil.dip2px( context , 5 ) );
		buttonParams.gravity = Gravity.CENTER;

		primaryButton = new Button( context );
		primaryButton.setGravity( Gravity.CENTER );
		primaryButton.setText( Strings.BUTTON_TEXT );
		primaryButton.setTextColor( Color.WHITE );
		primaryButton.setTextSize( 20 );
		primaryButton.setBackgroundDrawable( buttonBackground );
		primaryButton.setTag( Integer.valueOf( 1 ) );
		primaryButton.setOnClickListener( listener );

		linearLayout.addView( primaryButton , buttonParams );

		// Semi-transparent full-screen layer holding the screenshot gallery, hidden until
		// showGallery; handleBack checks its visibility to decide whether Back is consumed.
		overlay = new LinearLayout( context );
		overlay.setGravity( Gravity.CENTER );
		overlay.setVisibility( View.GONE );
		overlay.setBackgroundColor( 0xd0000000 );
		RelativeLayout.LayoutParams overlayParams = new RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.FILL_PARENT , RelativeLayout.LayoutParams.FILL_PARENT );
		overlayParams.addRule( ALIGN_PARENT_TOP , 0 );
		overlayParams.addRule( ALIGN_PARENT_BOTTOM , 0 );
		addView( overlay , overlayParams );

		gallery = new ImageGallery( context , -1 );
		gallery.setSpacing( DensityUtil.dip2px( context , 10 ) );
		gallery.setUnselectedAlpha( 1.1f );
		gallery.setIndicators( BitmapKeys.getBitmap( context , "WhiteSpotBitmap_Key" ) , BitmapKeys.getBitmap( context , "BlueSpotBitmap_Key" ) );
		LinearLayout.LayoutParams galleryParams = new LinearLayout.LayoutParams( LayoutParams.FILL_PARENT , LayoutParams.FILL_PARENT );
		overlay.addView( gallery , galleryParams );
		gallery.setUnselectedAlpha( 1.1f );
		// Taps on gallery items go to an ItemClickListener that holds this panel.
		gallery.setOnItemClickListener( new ItemClickListener( this ));
	}

	private void downloadThumbnail( String path , int index , Handler handler , File saveFile )
	{
		// The Handler was created by the caller on its own thread, so DownloadCallback can post
		// results back to that thread; index says which screenshot slot the file belongs to.
		Downloader.getInstance().download( context , path , index , new DownloadCallback( this , handler ) , saveFile );
	}

	private FrameLayout buildHeader( View.OnClickListener listener )
	{
		// A FrameLayout lets the more button sit over the right edge of the icon-and-text row.
		FrameLayout result = new FrameLayout( context );

		LinearLayout container = new LinearLayout( context );
		container.setOrientation( LinearLayout.HORIZONTAL );
		result.addView( container );

		progressIcon = new ProgressIcon( context );
		int margin8 = DensityUtil.dip2px( context , 8 );
		int margin10 = DensityUtil.dip2px( context , 10 );
		LinearLayout.LayoutParams columnParams = new LinearLayout.LayoutParams( LayoutParams.WRAP_CONTENT , LayoutParams.WRAP_CONTENT );
		columnParams.gravity = Gravity.CENTER_VERTICAL;
		columnParams.setMargins( margin10 , margin10 , margin8 , margin10 );
		// One LayoutParams object is shared by the icon and the text column, so editing it changes
		// the layout of both.
		container.addView( progressIcon , columnParams );

		LinearLayout linearLayout = new LinearLayout( context );
		linearLayout.setOrientation( LinearLayout.VERTICAL );
		container.addView( linearLayout , columnParams );

		LinearLayout nameLayout = new LinearLayout( context );
		nameLayout.setOrientation( LinearLayout.HORIZONTAL );
		linearLayout.addView( nameLayout , new LinearLayout.LayoutParams( LayoutParams.WRAP_CONTENT , LayoutParams.WRAP_CONTENT ) );

		TextView label = new TextView( context );
		label.setText( Strings.DOWNLOAD_LABEL );
		label.setTextColor( 0xff9e9e9e );
		label.setTextSize( 16 );
		nameLayout.addView( label , new LinearLayout.LayoutParams( LayoutParams.WRAP_CONTENT , LayoutParams.WRAP_CONTENT ) );

		nameView = new TextView( context );
		nameView.setTextSize( 16 );
		nameView.setTextColor( 0xff000000 );
		nameView.setSingleLine();
		nameView.setEllipsize( TruncateAt.END );
		LinearLayout.LayoutParams nameParams = new LinearLayout.LayoutParams( LayoutParams.WRAP_CONTENT , LayoutParams.WRAP_CONTENT );
		nameParams.leftMargin = DensityUtil.dip2px( context , 5 );
		nameLayout.addView( nameView , nameParams );

		LinearLayout layout = new LinearLayout( context );
		layout.setOrientation( LinearLayout.HORIZONTAL );
		LinearLayout.LayoutParams sizeRowParams = new LinearLayout.LayoutParams( LayoutParams.WRAP_CONTENT , LayoutParams.WRAP_CONTENT );
		sizeRowParams.gravity = Gravity.CENTER_VERTICAL;
		sizeRowParams.topMargin = DensityUtil.dip2px( context , 3 );
		linearLayout.addView( layout , sizeRowParams );

		TextView textView = new TextView( context );
		textView.setText( Strings.SIZE_LABEL );
		textView.setTextColor( 0xff9e9e9e );
		textView.setTextSize( 16 );
		LinearLayout.LayoutParams sizeLabelParams = new LinearLayout.LayoutParams( LayoutParams.WRAP_CONTENT , LayoutParams.WRAP_CONTENT );
		layout.addView( textView , sizeLabelParams );

		sizeView = new TextView( context );
		sizeView.setTextSize( 16 );
		sizeView.setTextColor( 0xff000000 );
		LinearLayout.LayoutParams sizeParams = new LinearLayout.LayoutParams( LayoutParams.WRAP_CONTENT , LayoutParams.WRAP_CONTENT );
		sizeParams.leftMargin = DensityUtil.dip2px( context , 5 );
		layout.addView( sizeView , sizeParams );

		// Stays hidden until setSize supplies text.
		sizeView.setVisibility( View.GONE );

		// rating stars: five yellow, or four yellow and one gray, chosen at random
		LinearLayout starsLayout = new LinearLayout( context );
		// A value above 0.5, e.g. 0.73, gives five yellow stars; 0.5 or below, e.g. 0.31, gives
		// four yellow and one gray, drawn again each time the header is built.
		double rng = Math.random();

		// A single star drawable instance is shared by every yellow ImageView.
		Drawable star = DrawableLoader.fromBitmap( context , BitmapKeys.getBitmap( context , "YellowSatrBitmap_Key" ) );

		if( rng > 0.5 )
		{
			for( int i = 0 ; i < 5 ; i++ )
			{
				ImageView img = new ImageView( context );
				img.setImageDrawable( star );
				starsLayout.addView( img );
			}

		}
		else
		{
			Drawable grayStar = DrawableLoader.fromBitmap( context , BitmapKeys.getBitmap( context , "GraySatrBitmap_Key" ) );
			for( int i = 0 ; i < 4 ; i++ )
			{
				ImageView img = new ImageView( context );
				img.setImageDrawable( star );
				starsLayout.addView( img );
			}

			ImageView img = new ImageView( context );
			img.setImageDrawable( grayStar );
			starsLayout.addView( img );
		}

		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams( LayoutParams.WRAP_CONTENT , LayoutParams.WRAP_CONTENT );
		lp.topMargin = DensityUtil.dip2px( context , 3 );
		linearLayout.addView(starsLayout, lp);

		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams( LayoutParams.WRAP_CONTENT , LayoutParams.WRAP_CONTENT );
		// RIGHT with CENTER_VERTICAL pins the more button to the row's right edge at mid height.
		params.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
		params.setMargins( DensityUtil.dip2px( context , 10 ) , 0 , DensityUtil.dip2px( context , 8 ) , 0 );

		moreButton = new Button( context );
		moreButton.setTag( Integer.valueOf( 4 ) );
		moreButton.setOnClickListener( listener );
		moreButton.setBackgroundDrawable( createMoreDrawable() );
		result.addView( moreButton , params );

		// Not added to the view tree here; showMenu puts it inside a PopupWindow.
		menuLayout = new LinearLayout( context );
		menuLayout.setBackgroundColor( Color.parseColor( "#343434" ) );
		menuLayout.setOrientation( LinearLayout.VERTICAL );

		// ColorStateList takes the first state set that matches: pressed or selected text gets the
		// darker gray, other enabled text the lighter one.
		menuTextColors = new ColorStateList( new int[][] {
		{ android.R.attr.state_pressed } , { android.R.attr.state_selected }, {android.R.attr.state_enabled} }, new int[] { Color.parseColor( "#c0c0c0" ) ,
				Color.parseColor( "#c0c0c0" ) , Color.parseColor( "#E6E6E6" ) } );

		TextView cancelView = new TextView( context );
		cancelView.setPadding( DensityUtil.dip2px( context , 25 ) , DensityUtil.dip2px( context , 7 ) ,
				DensityUtil.dip2px( context , 25 ) , DensityUtil.dip2px( context , 7 ) );
		cancelView.setText( Strings.MENU_CANCEL );
		cancelView.setTag( Integer.valueOf( 3 ) );
		cancelView.setTextColor( menuTextColors );
		cancelView.setOnClickListener( listener );
		menuLayout.addView( cancelView );

		ImageView divider = new ImageView( context );
		divider.setBackgroundColor( Color.BLACK );
		LinearLayout.LayoutParams dividerParams = new LinearLayout.LayoutParams( LayoutParams.FILL_PARENT , 1 );
		menuLayout.addView( divider , dividerParams );

		TextView pauseView = new TextView( context );
		pauseView.setPadding( DensityUtil.dip2px( context , 25 ) , DensityUtil.dip2px( context , 7 ) ,
				DensityUtil.dip2px( context , 25 ) , DensityUtil.dip2px( context , 7 ) );
		pauseView.setText( Strings.MENU_PAUSE );
		pauseView.setTag( Integer.valueOf( 0 ) );
		pauseView.setTextColor( menuTextColors );
		pauseView.setOnClickListener( listener );
		menuLayout.addView( pauseView );

		divider = new ImageView( context );
		divider.setBackgroundColor( Color.BLACK );
		dividerParams = new LinearLayout.LayoutParams( LayoutParams.FILL_PARENT , 1 );
		menuLayout.addView( divider , dividerParams );

		// Kept in a field because showWarning turns its text red and setItem restores the colour
		// list.
		deleteView = new TextView( context );
		deleteView.setPadding( DensityUtil.dip2px( context , 25 ) , DensityUtil.dip2px( context , 7 ) ,
				DensityUtil.dip2px( context , 25 ) , DensityUtil.dip2px( context , 7 ) );
		deleteView.setText( Strings.MENU_DELETE );
		deleteView.setTag( Integer.valueOf( 5 ) );
		deleteView.setOnClickListener( listener );
		deleteView.setTextColor( menuTextColors );
		menuLayout.addView( deleteView );

		return result;
	}

	// size is given in KB; above 1024 it is shown in MB with two decimals
	private String formatSize( float size )
	{
		// Example: 2048.5 gives 2048.5 / 1024 * 100 = 200.04, cut to 200, then 2.0 and "2.0M";
		// 1535 gives 149.9, cut to 149, so "1.49M" with no rounding up; 500.2 rounds up to "501K";
		// exactly 1024 stays "1024K" because the test is strict.
		if( size > 1024.0 )
			return ( (int) ( size / 1024.0f * 100 ) ) / 100.0f + "M";
		else
			return (int) Math.ceil( size ) + "K";
	}

	/**
	 * Shrinks the gallery toward its centre and fades it out over 500 ms; fillAfter keeps the
	 * final, invisible state instead of snapping back.
	 */
	final void animateHide()
	{
		AnimationSet as = new AnimationSet( true );
		scaleAnim = new ScaleAnimation(1, 0, 1, 0, Animation.RELATIVE_TO_SELF, 0.5f,Animation.RELATIVE_TO_SELF, 0.5f);
		scaleAnim.setDuration( 500 );
		scaleAnim.setFillAfter( true );
		scaleAnim.setInterpolator( new AccelerateInterpolator() );
		as.addAnimation( scaleAnim );

		AlphaAnimation alphaAnim = new AlphaAnimation( 1 , 0 );
		alphaAnim.setDuration( 500 );
		alphaAnim.setFillAfter( true );
		as.addAnimation( alphaAnim );
		gallery.startAnimation( as );
		// Setting the listener after startAnimation still works, because the animation only begins
		// on a later frame.
		as.setAnimationListener( new AnimationEndListener( this ) );
	}

	/**
	 * Pressed-and-enabled or enabled-and-focused shows the pressed bitmap; any other state falls
	 * through to the normal one.
	 */
	private StateListDrawable createMoreDrawable()
	{
		StateListDrawable selector = new StateListDrawable();

		Drawable normal = BitmapKeys.getDrawable( context , "NormalMoreBitmap_Key" );
		Drawable pressed = BitmapKeys.getDrawable( context , "MoreBitmap_Key" );

		selector.addState( new int[] {
				android.R.attr.state_pressed , android.R.attr.state_enabled } , pressed );
		selector.addState( new int[] {
				android.R.attr.state_enabled , android.R.attr.state_focused } , pressed );
		selector.addState( new int[] { android.R.attr.state_enabled } , normal );
		// An empty state set matches every state, so it serves as the fallback and must stay last.
		selector.addState( new int[] {} , normal );

		return selector;
	}

	@Override
	public void load()
	{
		// total stays 0 when the URL list is null, so the cache loop below then does nothing.
		int total = 0;
		if( !loaded )
		{
			// Screenshot URLs arrive as one string, separated by ';'.
			String[] screenshotUrls = DensityUtil.split( item.screenshotUrls, ";");
			if( screenshotUrls != null )
			{
				total = screenshotUrls.length;
				// Placeholders are set before any image loads, so every gallery and strip slot
				// exists for addThumbnail to fill by index.
				fillPlaceholders( screenshotUrls.length );
			}

			// Without mounted external storage nothing else is filled in and loaded stays false.
			boolean sdCardExist = Environment.getExternalStorageState().equals( android.os.Environment.MEDIA_MOUNTED );
			if( sdCardExist )
			{
				// use cached thumbnails, download the missing ones
				String itemsImagesDirectory = Strings.FOLDER + item.id;
				for( int i = 0 ; i < total ; i++ )
				{
					String screenshotUrl = screenshotUrls[i];
					// The cache name is the URL's last path segment plus .dat, e.g.
					// .../shots/a1.png is stored as a1.png.dat in the item's folder.
					String cacheFileName = screenshotUrl.substring(screenshotUrl.lastIndexOf("/")+1);
					cacheFileName = cacheFileName+ ".dat";
					File thImg = DensityUtil.getFile( context , Environment.getExternalStorageDirectory() + "/" + itemsImagesDirectory + "/" , cacheFileName);
					if( thImg.exists() )
					{
						Drawable drawable = DrawableLoader.fromFile( context , thImg.getAbsolutePath() );
						// A cached file that fails to decode keeps its placeholder and is not
						// downloaded again here.
						if( drawable != null )
						{
							addThumbnail( drawable , i );
						}
					}
					else
					{
						// A missing file is fetched into thImg, so a later load finds it in the
						// cache.
						downloadThumbnail( screenshotUrl , i , new Handler() , thImg );
					}

				}

				setDescription( item.description );
				setTitle( item.title );
				setInfo( item.info );
				setClickListener( clickListener );
				setSize( item.size );
				Random random = new Random();
				// The name field shows a random number below 10,000,000 plus a suffix, drawn again
				// on each load.
				setName( random.nextInt(10000000) + Strings.COUNT_SUFFIX );
				File picture = DensityUtil.getFile( context , Environment.getExternalStorageDirectory() + "/" + itemsImagesDirectory
						+ "/" , item.imageUrl.substring(item.imageUrl.lastIndexOf("/")+1 )+".dat");
				// Same path as picture above, kept as a string for the image helpers that run
				// later.
				this.localPath = Environment.getExternalStorageDirectory() + "/" + itemsImagesDirectory
						+ "/" + item.imageUrl.substring(item.imageUrl.lastIndexOf("/")+1 )+".dat";
				
				setImageFile(item.imageUrl , picture );

				this.loaded = true;

				// Runs after localPath is set, since the in-progress branch of updateState shows
				// the local image.
				updateState( context , item.fileSize );

			}
		}

	}

	public void setProgress( float progress )
	{
		// Text is the download label, two spaces and formatSize of the value, e.g. 2048.5 gives
		// the label followed by "2.0M".
		this.primaryButton.setText( Strings.DOWNLOAD_LABEL + "  " + formatSize( progress ) );
	}

	public void setStage( int stage )
	{
		progressIcon.setProgress( stage );
	}

	/**
	 * Checks in priority order: an installed package gives stage 3, else a downloaded file in the
	 * item folder gives 2, else a live matching task gives 1 with a percent, else 0.
	 */
	public void updateState( Context context , float defaultSize )
	{
		File f = DensityUtil.getFile( context ,
				Environment.getExternalStorageDirectory() + "/" + Strings.FOLDER + item.id + "/" , DensityUtil.getFileName( item ) );

		if( DensityUtil.isInstalled( context , item.packageName ) )
		{
			onUpdate( "" , defaultSize , 3 , item.id );
		}
		else if( f.exists() )
		{
			onUpdate( "" , defaultSize , 2 , item.id );
		}
		else
		{
			TaskManager taskManager = TaskManager.getInstance();
			// Falls back to the context-taking getInstance when no manager exists yet.
			if( taskManager == null )
				taskManager = TaskManager.getInstance( this.context );
			// A probe DownloadTask built from the item's URL and target file is used to look up
			// the matching task.
			DownloadTask task = taskManager.findTask( new DownloadTask( item.downloadUrl , f ,
					1 ) );
			if( task != null && task.getState() != 4 && item.status == 0 )
			{
				this.showLocalImage();
				this.hideProgress();
				// Example: 30 completed of 120 total gives 3000 / 120 = 25, sent as "25"; onUpdate
				// parses it with Integer.parseInt, so the text must be a plain integer.
				onUpdate( "" + task.getCompletedSize() * 100 / task.getTotalSize() , item.fileSize , 1 , item.id );
			}
			else
			{
				onUpdate( "" , defaultSize , 0 , item.id );
			}
		}
	}

	public void addThumbnail( Drawable thumb , int index )
	{
		// The drawable must be a BitmapDrawable, or the cast throws ClassCastException; the
		// gallery gets the raw bitmap and the strip the drawable, both at the same index.
		Bitmap bmp = ( (BitmapDrawable) thumb ).getBitmap();
		gallery.setImage( bmp , index );
		thumbStrip.setThumbnail( thumb , index );
	}

	public void setClickListener( View.OnClickListener listener )
	{
		this.clickListener = listener;
	}

	public void setItem( ItemInfo item )
	{
		this.item = item;
		// Clears every per-item flag and view before load runs; loaded must be false first, or
		// load returns without filling anything.
		thumbStrip.clear();
		warned = false;
		deleteView.setTextColor( menuTextColors );
		activity.runOnUiThread( new ShowMenuRunnable( this ) );
		progressIcon.reset();
		loaded = false;
		load();
	}

	public void bindSelection( Selection s )
	{

		// While a downloadTask is held, the selection is ignored and the icon keeps its state.
		if( downloadTask == null )
		{
			showLocalImage();
			hideProgress();
			progressIcon.bind( s , primaryButton );
		}
	}

	public void setInfo( String info )
	{
		this.infoView.setText( info );
	}

	public void onUpdate( String message , float defaultSize , int stage , int eventId )
	{
		// Only events whose id matches the current item change anything, including the recorded
		// state.
		if( item.id == eventId )
		{
			if( stage == 0 )
			{
				// Stage 0 shows the item's fileSize through setProgress and puts tag 1 back on the
				// footer button.
				setProgress( item != null ? item.fileSize : defaultSize );

				primaryButton.setTag( Integer.valueOf( 1 ) );
			}
			else if( stage == 1 )
			{
				setStage( Integer.parseInt( message ) );
				// The parsed percent goes to the icon at once, and a ShowDetailRunnable carrying
				// the same text is posted on the button.
				primaryButton.post( new ShowDetailRunnable( this , message ) );
			}
			else if( stage == 2 )
			{
				// Stage 2 queues ShowRunnable on the UI thread through showError and also posts
				// ShowErrorRunnable on the button.
				showError();
				primaryButton.post( new ShowErrorRunnable( this ) );
			}
			else if( stage == 3 )
			{
				primaryButton.setText( Strings.OPEN_TEXT );
				primaryButton.setTag( Integer.valueOf( 7 ) );
			}
			// A stage outside 0 to 3 changes no view but is still recorded.
			state = stage;
		}
	}

	public void setImageFile( String path , File f )
	{
		progressIcon.loadImage( path , f );
	}

	public void setThumbnails( List drawableList )
	{
		// The gallery gets a list of nulls of the same length, so its slots line up with the
		// strip's and addThumbnail fills them later.
		this.thumbStrip.setThumbnails( drawableList );
		List thumbList = new ArrayList( drawableList.size() );
		for( int i = 0 ; i < drawableList.size() ; i++ )
		{
			thumbList.add( null );
		}
		this.gallery.setImages( thumbList );
	}

	public void fillPlaceholders( int n )
	{
		// Every slot shares one placeholder drawable instance, and n of 0 gives empty lists.
		Drawable placeholder = BitmapKeys.getDrawable( context , "EmptyBitmap_Key" );
		List thumbArray = new ArrayList( n );
		for( int i = 0 ; i < n ; i++ )
		{
			thumbArray.add( placeholder );
		}
		setThumbnails( thumbArray );
	}

	public void setTitle( String title )
	{
		this.titleLabel.setText( title );
	}

	@Override
	public boolean handleBack()
	{
		// Returns true to consume Back only while the overlay is visible, starting the hide
		// animation; otherwise false lets the host handle it.
		if( overlay != null && overlay.getVisibility() == View.VISIBLE )
		{
			this.animateHide();
			this.rootLayout.setVisibility( View.VISIBLE );

			return true;
		}
		return false;
	}

	@Override
	public ItemInfo getItem()
	{
		return item;
	}

	@Override
	public void showGallery( int index )
	{
		// The overlay is made visible first, then the gallery grows from its centre and fades in
		// over 500 ms; no fillAfter is set, since the end state matches its normal look.
		overlay.setVisibility( LinearLayout.VISIBLE );
		gallery.setSelection( index );
		AnimationSet animationSet = new AnimationSet( true );
		scaleAnim = new ScaleAnimation(0, 1, 0, 1, Animation.RELATIVE_TO_SELF, 0.5f,Animation.RELATIVE_TO_SELF, 0.5f);
		scaleAnim.setDuration( 500 );
		scaleAnim.setInterpolator( new AccelerateInterpolator() );
		animationSet.addAnimation( scaleAnim );

		AlphaAnimation alphaAnim = new AlphaAnimation( 0 , 1 );
		alphaAnim.setDuration( 500 );
		animationSet.addAnimation( alphaAnim );
		gallery.startAnimation( animationSet );
	}

	public void setSize( String size )
	{
		this.sizeView.setText( size );
		this.sizeView.setVisibility( View.VISIBLE );
	}

	@Override
	public void release() {}

	public void setName( String name )
	{
		this.nameView.setText( name );
		this.nameView.setVisibility( View.VISIBLE );
	}

	public void startCountdown()
	{
		// INVISIBLE rather than GONE keeps the button's space, so the footer keeps its height.
		primaryButton.setVisibility( View.INVISIBLE );
		CountdownTimer timer = new CountdownTimer(this , 1000 , 1000);
		timer.start();
	}

	public void setDescription( String description )
	{
		// The description is parsed as HTML, so its tags are rendered rather than shown as text.
		this.descriptionView.setText( Html.fromHtml( description ) );
	}

	public void showMenu()
	{
		// The popup is built on first use and reused afterwards; the empty BitmapDrawable
		// background lets outside touches dismiss it, and update() applies focus and outside-touch
		// settings changed after it was shown.
		if( menuPopup == null )
		{
			menuPopup = new PopupWindow( menuLayout , LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT );
			menuPopup.setBackgroundDrawable( new BitmapDrawable() );
			// The offsets move the drop-down left by the button's width and up by its height plus
			// 40 dp, so the menu opens above and to the left of the button instead of below it.
			menuPopup.showAsDropDown( moreButton , -moreButton.getMeasuredWidth() , -(moreButton.getMeasuredHeight()+DensityUtil.dip2px( context , 40 )) );
			menuPopup.setFocusable( true );
			menuPopup.setOutsideTouchable( true );
			menuPopup.update();
		}
		else
		{
			menuPopup.showAsDropDown( moreButton , -moreButton.getMeasuredWidth() , -(moreButton.getMeasuredHeight()+DensityUtil.dip2px( context , 40 )) );
		}
	}

	public void showLocalImage()
	{
		progressIcon.showImage( localPath );
	}

	public void hideProgress()
	{
		progressIcon.hideProgress();
	}

	public void retryDownload()
	{
		// localPath must already be set by load; the main image is fetched again into that cache
		// file.
		File cacheFile = new File( localPath );
		progressIcon.loadImage( item.imageUrl , cacheFile );
	}

	public void showError()
	{
		// Hands the work to the UI thread through runOnUiThread.
		activity.runOnUiThread( new ShowRunnable( this ) );
	}

	public void showBitmapPreview()
	{
		// Clears the icon, decodes the cached image at localPath and shows the transformed bitmap.
		this.progressIcon.clear();
		Bitmap bmp = BitmapUtil.decodeFile( context , localPath );
		this.progressIcon.setImage( BitmapUtil.transform( context , bmp ) );
	}

	public void showWarning()
	{
		// Acts once per item; setItem resets warned and the delete entry's colour.
		if( warned )
			return;
		this.warned = true;

		this.deleteView.setTextColor( Color.RED );
		Toast.makeText( context , Strings.WARNING_PREFIX + item.title + Strings.WARNING_SUFFIX , Toast.LENGTH_SHORT ).show();
	}

}
