/*
 * Builds the home channel tab views for a tab strip. Each tab is a freshly inflated text label
 * showing the name of the channel at the same position in tab_list. The two-argument form marks
 * the tab as selected when type is 1.
 */
package com.alvalix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.alvalix.R;
import com.alvalix.entity.TabBean;
import com.alvalix.view.TabAdapter;

import java.util.ArrayList;

/**
 * 首页频道TAB的Adapter, 每个频道一个标签(频道名)
 */
public class ScrollingTabsAdapter implements TabAdapter {
	private Context ctx;
	private ArrayList<TabBean> tab_list;

	public ScrollingTabsAdapter(Context ctx, ArrayList<TabBean> tab_list) {
		this.ctx = ctx;
		this.tab_list = tab_list;
	}

	/**
	 * 标签的选中样式随setSelected变化(tab_item_bg)
	 */
	@Override
	public View getView(int position) {
		// A new view is inflated on every call; no view is reused.
		TextView tab = (TextView) LayoutInflater.from(ctx).inflate(R.layout.tab_item, null);
		tab.setText(tab_list.get(position).getName());
		return tab;
	}

	/**
	 * type为1时返回选中的标签, 0为普通标签
	 */
	@Override
	public View getView(int position, int type) {
		View tab = getView(position);
		tab.setSelected(type == 1);
		return tab;
	}
}
