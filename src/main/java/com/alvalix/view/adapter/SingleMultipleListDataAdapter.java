/*
 * Shows ChooseEntity items as checked text rows, using multiple-choice rows when mIsLeft is true
 * and single-choice rows otherwise; notifyDataSetChanged reaches the ListView only after both
 * setList and setListView have been called.
 */
package com.alvalix.view.adapter;

import java.util.List;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.ListView;

import com.alvalix.view.bean.ChooseEntity;

/**
 * 单选/多选列表的适配器
 */
public class SingleMultipleListDataAdapter extends BaseAdapter {
	private Context context;
	/** 与调用者共用同一个列表,调用者改动后再notifyDataSetChanged */
	private List<ChooseEntity> list;
	private ListView listView;
	/** true: 多选(复选框), false: 单选(单选框) */
	private boolean mIsLeft;

	public SingleMultipleListDataAdapter(Context context, boolean isLeft) {
		this.context = context;
		this.mIsLeft = isLeft;
	}

	public void setList(List<ChooseEntity> list) {
		this.list = list;
	}

	public void setListView(ListView listView) {
		this.listView = listView;
	}

	public void setmIsLeft(boolean isLeft) {
		this.mIsLeft = isLeft;
	}

	/**
	 * 选择结果从ListView的选中位置读取,所以先把每项的选中状态同步给ListView
	 */
	@Override
	public void notifyDataSetChanged() {
		// With no ListView or list this only refreshes the rows; if the ListView is in
		// single-choice mode, each setItemChecked with true clears the others, so the last checked
		// entity wins.
		if (listView != null && list != null) {
			for (int i = 0; i < list.size(); i++) {
				listView.setItemChecked(i, list.get(i).isChecked());
			}
		}
		super.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		// Two view types keep recycled rows from passing between the multiple-choice and
		// single-choice layouts after mIsLeft changes.
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return mIsLeft ? 1 : 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused as it is; only its text and check mark are reset, both taken
		// from the entity.
		CheckedTextView view = (CheckedTextView) convertView;
		if (view == null) {
			view = (CheckedTextView) LayoutInflater.from(context).inflate(
					mIsLeft ? android.R.layout.simple_list_item_multiple_choice
							: android.R.layout.simple_list_item_single_choice, parent, false);
		}
		ChooseEntity entity = list.get(position);
		view.setText(entity.getName());
		view.setChecked(entity.isChecked());
		return view;
	}
}
