/*
 * Grid adapter for search and category results. It reuses GridimgeAdapter unchanged, except that
 * addmored turns a null list into an empty one before passing it on.
 */
package com.alvalix.adapter;

import android.content.Context;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.alvalix.entity.MhBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索结果(和分类漫画)网格的Adapter: 同首页网格(封面、名称、最新章节, 点封面打开漫画)
 */
public class SearchAdapter extends GridimgeAdapter {

	public SearchAdapter(Context context, DisplayImageOptions options, List<MhBean> mbl, ImageLoader imageLoader) {
		super(context, options, mbl, imageLoader);
	}

	/**
	 * 数据添加: ishead为true时替换, false时追加; mb为null时只清空(关键字改变)
	 */
	@Override
	public void addmored(List<MhBean> mb, boolean ishead) {
		// Example: addmored(null, true) passes an empty list with ishead true, which clears the
		// grid.
		super.addmored(mb == null ? new ArrayList<MhBean>() : mb, ishead);
	}
}
