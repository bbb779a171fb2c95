/*
 * Horizontal strip of tab views, one per ViewPager page, built from a TabAdapter; tapping a tab
 * moves the pager, while the highlighted tab changes only when selectTab is called.
 */
package com.alvalix.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

/**
 * 可横向滚动的TAB条:每个ViewPager页面一个TAB,点击TAB切换页面。
 * ViewPager只有一个页面监听者(IndexFragment),页面变化由它调用selectTab通知这里。
 */
public class ScrollableTabView extends HorizontalScrollView {
	private LinearLayout mContainer;
	private TabAdapter mAdapter;
	private ViewPager mPager;

	public ScrollableTabView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		// TAB不满一屏时平分宽度
		setFillViewport(true);
		mContainer = new LinearLayout(context);
		mContainer.setOrientation(LinearLayout.HORIZONTAL);
		// Tabs go into one horizontal LinearLayout, the only child a scroll view allows.
		addView(mContainer, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
	}

	public void setAdapter(TabAdapter adapter) {
		mAdapter = adapter;
	}

	/**
	 * 按ViewPager的页数生成TAB(TabAdapter没有计数方法),须在setAdapter之后调用
	 */
	public void setViewPage(ViewPager pager) {
		mPager = pager;
		// Old tabs are removed first, so a later call rebuilds the strip instead of appending to
		// it.
		mContainer.removeAllViews();
		int count = pager.getAdapter().getCount();
		for (int i = 0; i < count; i++) {
			final int position = i;
			View tab = mAdapter.getView(i);
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					mPager.setCurrentItem(position);
				}
			});
			// Weight 1 shares spare width evenly when the tabs fit; otherwise the strip scrolls.
			mContainer.addView(tab, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.MATCH_PARENT, 1));
		}
		selectTab(pager.getCurrentItem());
	}

	/**
	 * 选中第position个TAB(setSelected),并把它滚动到中间
	 */
	public void selectTab(int position) {
		for (int i = 0; i < mContainer.getChildCount(); i++) {
			mContainer.getChildAt(i).setSelected(i == position);
		}
		View tab = mContainer.getChildAt(position);
		if (tab != null) {
			// Centres the tab: a tab 100 wide at left 500 in a view 300 wide scrolls to 400, and
			// HorizontalScrollView clamps targets beyond either end.
			smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
		}
	}
}
