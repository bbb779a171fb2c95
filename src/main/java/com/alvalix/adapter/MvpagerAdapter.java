/*
 * Serves a list of views as pager pages that can be replaced or extended, telling the handler each
 * page position as it is instantiated. Because getItemPosition returns POSITION_NONE, every
 * notifyDataSetChanged makes the pager drop and rebuild all pages, so the list given to addmore
 * takes effect.
 */
package com.alvalix.adapter;

import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class MvpagerAdapter extends PagerAdapter {

	private List<View> viewp = new ArrayList<View>();
	private String tag = "MvpagerAdapter";
	private Handler had;

	public MvpagerAdapter(List<View> pages, Handler had) {
		viewp.clear();
		// The pages are copied into this adapter's own list, so later changes to the caller's list
		// do not reach the pager.
		viewp.addAll(pages);
		this.had = had;
	}

	@Override
	public int getCount() {
		return viewp == null ? 0 : viewp.size();
	}

	@Override
	public Object instantiateItem(View container, final int position) {
		View page = viewp.get(position);
		((ViewPager) container).addView(page);
		Message ms = new Message();
		ms.arg1 = position;
		this.had.sendMessage(ms);
		return page;
	}

	@Override
	public void destroyItem(ViewGroup container, final int position,
			Object object) {
		if (position < viewp.size() && viewp.get(position) == object) {
			((ViewPager) container).removeView(viewp.get(position));
		} else {
			((ViewPager) container).removeView((View) object);
		}
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}

	// 添加更多
	public void addmore(List<View> pages, boolean ismore) {
		// ismore true replaces the pages, false appends them.
		if (ismore) {
			viewp.clear();
		}
		viewp.addAll(pages);
		this.notifyDataSetChanged();
	}
}
