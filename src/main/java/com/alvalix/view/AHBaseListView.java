/*
 * A ListView that follows the skin: it applies divider, background and selector from named skin
 * resources at construction and on every attach. It is registered with the application's skin
 * observable only while attached, and refreshes its adapter so rows redraw with new colours.
 */
package com.alvalix.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.alvalix.AlvalixApplication;
import com.alvalix.util.Util;
import com.alvalix.view.skin.ISkinUIObserver;

/**
 * 封装皮肤的ListView
 * 
 */
@SuppressLint("NewApi")
public class AHBaseListView extends ListView implements ISkinUIObserver {

	public AHBaseListView(Context context) {
		super(context);
		init();
	}

	public AHBaseListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public AHBaseListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		onSkinChanged();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		AlvalixApplication.getInstance().getAtSkinObserable().registered(this);
		onSkinChanged();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		AlvalixApplication.getInstance().getAtSkinObserable().unregistered(this);
	}

	@Override
	public void onSkinChanged() {
		setDivider(new ColorDrawable(Util.getColor(getContext(), "bgcolor04")));
		// A one-pixel divider in the bgcolor04 colour.
		setDividerHeight(1);
		setBackgroundColor(Util.getColor(getContext(), "bgcolor01"));
		setSelector(Util.getDrawable(getContext(), "bg_list_item"));
		if (adapter != null)
			adapter.notifyDataSetChanged();
	}

	/**
	 * Null until setAdapter runs, so the onSkinChanged call made from the constructors skips the
	 * refresh.
	 */
	private BaseAdapter adapter;

	/**
	 * 传入的adapter须为BaseAdapter
	 */
	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter);
		// The cast keeps a BaseAdapter reference so onSkinChanged can call notifyDataSetChanged.
		this.adapter = (BaseAdapter) adapter;
	}

}
