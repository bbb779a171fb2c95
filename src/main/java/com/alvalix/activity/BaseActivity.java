/*
 * Base for the app's screens. onCreate measures the screen once per process, then gives each
 * activity its own HTTP client, database handle and two image display presets that subclasses pass
 * to ImageLoader and their adapters. Subclasses must call super.onCreate before touching fh, fdb,
 * options, options2 or animateFirstListener, because all of them are set there. The toast helpers
 * wrap CustomToast and default to the short duration.
 */
package com.alvalix.activity;

import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.alvalix.R;
import com.alvalix.conf.Config;
import com.alvalix.util.AnimateFirstDisplayListener;
import com.alvalix.util.Log;
import com.alvalix.util.ScreenUtil;
import com.alvalix.view.CustomToast;

import net.tsz.afinal.FinalDb;
import net.tsz.afinal.FinalHttp;

/**
 * 基础页面类(实现部分公共函数), 与BaseFragment对应
 */
public class BaseActivity extends FragmentActivity {

	/**
	 * 网络请求工具
	 */
	public FinalHttp fh;

	/**
	 * 数据库工具
	 */
	public FinalDb fdb;

	/**
	 * 图片加载
	 */
	public ImageLoader imageLoader = ImageLoader.getInstance();
	public DisplayImageOptions options;
	// 漫画封面
	public DisplayImageOptions options2;
	public AnimateFirstDisplayListener animateFirstListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 宽为0表示还没有测量屏幕
		if (Config.WIDTH == 0) {
			ScreenUtil.initScreenProperties(this);
		}
		fh = new FinalHttp();
		// If FinalDb.create throws, the error is only logged and fdb stays null for this activity.
		try {
			fdb = FinalDb.create(this, Config.DATABASE_NAME, Config.IS_DEBUG, Config.DATABASE_VERSION, new FinalDb.DbUpdateListener() {
				@Override
				public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
					// Only prints the old and new version numbers; no tables are changed on
					// upgrade.
					System.out.println("-->" + oldVersion + "," + newVersion);
				}
			});
		} catch (Exception e) {
			Log.e("BaseActivity fdb.create error : " + e);
		}
		// General preset: it caches in both memory and disk and decodes as RGB_565, which takes
		// two bytes per pixel instead of four.
		options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		// Cover preset: it shows a placeholder while loading and a failure picture for empty or
		// failed addresses, caches on disk only and scales exactly to the target view.
		options2 = new DisplayImageOptions.Builder().showStubImage(R.drawable.default_pic_293x333)
				.showImageForEmptyUri(R.drawable.default_fail_pic_1293x333).showImageOnFail(R.drawable.default_fail_pic_1293x333)
				.cacheInMemory(false).cacheOnDisk(true).imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565).build();
		animateFirstListener = new AnimateFirstDisplayListener();
	}

	/**
	 * 显示Toast
	 */
	public void showToast(int resId) {
		CustomToast.makeText(this, resId, Toast.LENGTH_SHORT).show();
	}

	public void showToast(String text) {
		CustomToast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 显示在屏幕正中的大Toast
	 */
	public void showToast_large(String text) {
		CustomToast.makeTextLarge(this, text, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Same as the one-argument form, but the caller picks the duration instead of the short
	 * default.
	 */
	public void showToast_large(String text, int duration) {
		CustomToast.makeTextLarge(this, text, duration).show();
	}
}
