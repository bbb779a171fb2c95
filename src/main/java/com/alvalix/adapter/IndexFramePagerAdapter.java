/*
 * Shows a fixed list of prebuilt views as pager pages, and on each instantiation sends the handler
 * a message whose arg1 is the page position, so the host can react when a page is built.
 */
package com.alvalix.adapter;

import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * pageradapter实例
 * 
 */
public class IndexFramePagerAdapter extends PagerAdapter {
	private List<View> views;
	private Handler had;

	public IndexFramePagerAdapter(List<View> views, Handler had) {
		this.views = views;
		this.had = had;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// A position past the end of the list falls back to removing the view the pager passed in.
		if (position < views.size()) {
			((ViewPager) container).removeView(views.get(position));
		} else {
			((ViewPager) container).removeView((View) object);
		}
	}

	@Override
	public Object instantiateItem(View container, int position) {
		View page = views.get(position);
		// 只在视图尚未挂到父容器时添加
		if (page.getParent() == null) {
			((ViewPager) container).addView(page, 0);
		}
		Message ms = new Message();
		ms.arg1 = position;
		this.had.sendMessage(ms);
		return page;
	}

	@Override
	public int getCount() {
		return views == null ? 0 : views.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
