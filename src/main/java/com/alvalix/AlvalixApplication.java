/*
 * Process entry point: it stores itself in a static field when created and configures the shared
 * ImageLoader once, with an unlimited disk cache under the app's own cache directory. It also
 * hands out two observables: the recent-reading one is fetched from its own singleton on every
 * call, and the skin one is a single instance held for the life of the process.
 */
package com.alvalix;

import java.io.File;

import android.app.Application;

import com.alvalix.interfac.StObserable;
import com.alvalix.view.skin.AtSkinObserable;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.utils.StorageUtils;

/**
 * 应用入口
 */
public class AlvalixApplication extends Application {
	private static AlvalixApplication instance;
	private AtSkinObserable atSkinObserable = new AtSkinObserable();

	public static AlvalixApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Assigned before initImageLoader, so getInstance already returns this object while image
		// loading is being set up.
		instance = this;
		initImageLoader();
	}

	/**
	 * 图片的磁盘缓存放在设置里统计和清除的目录
	 */
	private void initImageLoader() {
		File cacheDir = StorageUtils.getOwnCacheDirectory(this, "alvalix/img/Cache");
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
				.diskCache(new UnlimitedDiskCache(cacheDir)).build();
		// Runs once per process before any activity opens, so every later displayImage call on the
		// shared ImageLoader uses this disk cache.
		ImageLoader.getInstance().init(config);
	}

	/** 最近阅读更新的被观察者 */
	public StObserable getStObserable() {
		return StObserable.getInstance();
	}

	/** 皮肤的被观察者 */
	public AtSkinObserable getAtSkinObserable() {
		return atSkinObserable;
	}
}
