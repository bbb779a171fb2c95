/*
 * Backs a pager of zoomable photos: each page inflates a layout with a PhotoView and a spinner,
 * and passes a URL to the image loader, whose callbacks show the spinner while loading and hide it
 * once loading fails or completes. A tap on a photo sends a message with arg1 = 1 to the handler
 * from the constructor.
 */
package com.alvalix.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.alvalix.R;
import com.alvalix.util.Log;

import java.io.File;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class ImageAdapter extends PagerAdapter {
	private String[] images;
	/**
	 * Local file paths indexed like images; null as a whole or null per entry means there is no
	 * local copy, and when non-null the array must be at least as long as images.
	 */
	private String[] downimages;

	private Context ctx;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	private Handler halder;

	public ImageAdapter(String[] images, String[] downimages, Context ctx,
			ImageLoader imageLoader, DisplayImageOptions options, Handler halder) {
		this.images = images;
		this.downimages = downimages;
		this.ctx = ctx;
		this.imageLoader = imageLoader;
		// The fail drawable covers both an empty URI and a failed load; bitmaps are cached on disk
		// and decoded downsampled by a power of two in RGB_565, which uses two bytes per pixel.
		this.options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.default_fail_pic_160x100)
				.showImageOnFail(R.drawable.default_fail_pic_160x100)
				.cacheOnDisk(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		this.halder = halder;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public int getCount() {
		return images.length;
	}

	@Override
	public Object instantiateItem(ViewGroup container, final int position) {
		View imageLayout = LayoutInflater.from(ctx).inflate(
				R.layout.item_pager_image, container, false);
		assert imageLayout != null;
		PhotoView imageView = (PhotoView) imageLayout.findViewById(R.id.image);
		final ProgressBar spinner = (ProgressBar) imageLayout
				.findViewById(R.id.loading);

		imageView
				.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {

					@Override
					public void onPhotoTap(View tappedView, float x, float y) {
						Message ms = new Message();
						ms.arg1 = 1;
						halder.sendMessage(ms);
					}
				});
		String imgurl = images[position];
		if (downimages != null) {
			if (downimages[position] != null) {
				File f = new File(downimages[position]);
				if (f.exists()) {
					imgurl = "file://" + downimages[position];
				}
			}
		}

		Log.i("===========", "===159======="+imgurl);
		imageLoader.displayImage(imgurl, imageView, options,
				new SimpleImageLoadingListener() {
					@Override
					public void onLoadingStarted(String imageUri, View view) {
						spinner.setVisibility(View.VISIBLE);
					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
						String message = null;
						// Out of memory gets its own message; every other listed failure type
						// shares the network-error text.
						switch (failReason.getType()) {
						case IO_ERROR:
							message = "网络错误！无法加载图片";
							break;
						case DECODING_ERROR:
							message = "网络错误！无法加载图片";
							break;
						case NETWORK_DENIED:
							message = "网络错误！无法加载图片";
							break;
						case OUT_OF_MEMORY:
							message = "无更多内存空间";
							break;
						case UNKNOWN:
							message = "网络错误！无法加载图片";
							break;
						}
						Toast.makeText(ctx, message, Toast.LENGTH_SHORT).show();

						spinner.setVisibility(View.GONE);
					}

					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						spinner.setVisibility(View.GONE);
					}
				});

		// The layout was inflated unattached, so it is added here; the returned layout is the key
		// that destroyItem removes and isViewFromObject matches.
		container.addView(imageLayout, 0);
		return imageLayout;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view.equals(object);
	}

	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {
	}

	@Override
	public Parcelable saveState() {
		// Nothing is saved and restoreState ignores its input, so pages are rebuilt from the
		// arrays.
		return null;
	}

}
