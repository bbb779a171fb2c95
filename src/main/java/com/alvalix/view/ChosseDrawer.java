/*
 * A choice drawer that shows ChooseEntity rows in a ListView inside the main drawer, in single or
 * multiple choice mode, with row 0 acting as a default entry that excludes all the others. Row
 * clicks update the checked flags on the shared list objects, which the adapter displays.
 * Finishing, including a tap on the backdrop, builds one comma-joined entity from the rows the
 * ListView reports as checked and passes it, with listviewId and the positions, to the selection
 * listener.
 */
package com.alvalix.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alvalix.R;
import com.alvalix.util.Log;
import com.alvalix.view.adapter.SingleMultipleListDataAdapter;
import com.alvalix.view.bean.ChooseEntity;

import java.util.ArrayList;
import java.util.List;

public class ChosseDrawer extends AHMainDrawer {
	private List<ChooseEntity> list;
	private ListView listview;
	private boolean isSingleMode = false;
	private SingleMultipleListDataAdapter adapter;
	private onItemSelectListener listener;
	/**
	 * Caller-chosen id that identifies the list currently shown and is passed back in both
	 * callbacks; -1 until it is set.
	 */
	private int listviewId = -1;

	public ChosseDrawer(Context context) {
		super(context);
		initize();
	}

	public ChosseDrawer(Context context, AttributeSet attrs) {
		super(context, attrs);
		initize();
	}

	/**
	 * Assigned after initize, and only read when an open animation ends.
	 */
	private OnCDrawerOpenListener lis;

	public ChosseDrawer(Context context, OnCDrawerOpenListener listener) {
		super(context);
		initize();
		lis = listener;
	}

	/**
	 * 当完全打开后回调
	 */
	public interface OnCDrawerOpenListener {
		public void onDrawerOpen(int listviewId);
	}

	/**
	 * Runs after the super constructor has cached the main view, so the list lookup finds the
	 * displayed ListView. The adapter holds the same list object, so later changes show after
	 * notifyDataSetChanged.
	 */
	public void initize() {
		listview = (ListView) findMainViewById(R.id.ah_list_drawer_list);
		list = new ArrayList<ChooseEntity>();
		adapter = new SingleMultipleListDataAdapter(context, true);
		Log.i("=====", "=====adapter====" + adapter);
		adapter.setList(list);
		adapter.setListView(listview);
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				ChooseEntity entity = list.get(position);
				// Tapping row 0 while it is checked changes nothing and only refreshes. Example:
				// with only row 0 checked, tapping row 2 checks 2 and unchecks 0; tapping 2 again
				// leaves no row checked, so row 0 is checked again.
				if (position == 0 && entity.isChecked()) {
					Log.i("===", "===82======");
					adapter.notifyDataSetChanged();
				} else {
					if (position == 0 && !entity.isChecked()) {
						list.get(0).setChecked(true);
						for (int i = 1; i < list.size(); i++) {
							ChooseEntity et = list.get(i);
							et.setChecked(false);
						}
					}
					if (position != 0) {
						if (entity.isChecked()) {
							list.get(position).setChecked(false);
							int i = 0;
							for (int j = 0; j < list.size(); j++) {
								if (list.get(j).isChecked()) {
									i++;
								}
							}
							Log.i("===", "===i======" + i);
							if (i == 0) {
								list.get(0).setChecked(true);
							}
						} else {
							list.get(position).setChecked(true);
							list.get(0).setChecked(false);
						}
					}
					adapter.notifyDataSetChanged();
				}
			}
		});
	}

	/**
	 * 给单选和多选添加内容
	 * 
	 * @param list1
	 * @param isSingle
	 */
	public void addList(List<ChooseEntity> list1, boolean isSingle, int listid) {
		// Row entities are the caller's own objects, so their checked flags are reset in the
		// caller's list too; an empty list1 leaves the drawer empty.
		list.clear();
		listview.clearChoices();
		listviewId = listid;
		isSingleMode = isSingle;
		if (isSingle) {
			listview.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
			adapter.setmIsLeft(false);
		} else {
			listview.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

			adapter.setmIsLeft(true);
		}
		list.addAll(list1);
		int i = list1.size();
		for (int j = 0; j < i; j++) {
			ChooseEntity entity = list1.get(j);
			entity.setChecked(false);
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * 给已经选中的listview添加选中
	 * 
	 * @param id
	 */
	public void addSelectionById(int[] id) {
		// Each id is compared with every sid as a decimal string, so every matching row is
		// checked; for example 7 matches sid "7" but not "07". Ids with no match are ignored.
		for (int i = 0; i < id.length; i++) {
			int j = id[i];
			for (int k = 0; k < list.size(); k++) {
				ChooseEntity entity = list.get(k);
				if (entity.getSid().equals(""+j)) {
					entity.setChecked(true);
				}
			}
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * 给已经选中的listview添加选中
	 * 
	 * @param id
	 */
	public void addSelectionByPosition(int[] id) {
		// Entries are used as list indexes, so a position outside the list throws
		// IndexOutOfBoundsException.
		for (int i = 0; i < id.length; i++) {
			list.get(id[i]).setChecked(true);
			Log.i("=chosse==", "=========203= notifyDataSetChanged===" + adapter);
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void findMainViews() {

	}

	@Override
	public void findSubViews() {

	}

	@Override
	public View getMainView() {
		return inflate(context, R.layout.ah_list_drawer, null);
	}

	@Override
	public View getSubView() {
		return null;
	}

	@Override
	public String getTitleName() {
		return null;
	}

	@Override
	public void onClickCancel() {
		// Restores the default of only row 0 checked; an empty list is left as it is.
		for (int i = 0; i < list.size(); i++) {
			ChooseEntity entity = list.get(i);
			if (i == 0) {
				entity.setChecked(true);
			} else {
				entity.setChecked(false);
			}
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onClickFinish() {
		// Uses the ListView's checked positions, not the entity flags, and counts them in a first
		// pass to size the array. Example: with rows 1 and 3 checked, names A and C and sids "5"
		// and "9", the result is name "A,C", sid "5,9" and positions {1, 3}.
		if (listener != null) {

			ChooseEntity entity = new ChooseEntity();
			SparseBooleanArray items = listview.getCheckedItemPositions();
			StringBuilder sb = new StringBuilder();
			StringBuilder sb2 = new StringBuilder();
			int i = 0, k = 0;
			for (int j = 0; j < list.size(); j++) {
				Log.i("====", "=====l====" + j + "===" + items.get(j));
				if (items.get(j)) {
					i++;
					Log.i("====", "=====i====" + i);
				}
			}
			Log.i("====", "=====iok====" + i);
			int[] pos = new int[i];
			for (int j = 0; j < list.size(); j++) {
				if (items.get(j)) {
					Log.i("====", "=====m====" + j);
					Log.i("====", "=====k====" + k);
					pos[k] = j;
					k++;
					ChooseEntity entity2 = list.get(j);
					sb.append(entity2.getName());
					sb2.append(entity2.getSid());
					sb.append(",");
					sb2.append(",");
				}
			}
			String name = "";
			String sid = "";
			// Only sb is checked, because both builders get one comma per checked row; with none
			// checked, the name and sid stay empty and the positions array is empty.
			if (sb.toString().length() > 0) {
				name = sb.toString().substring(0, sb.toString().length() - 1);
				sid = sb2.toString().substring(0, sb2.toString().length() - 1);
			}
			entity.setName(name);
			entity.setSid(sid);
			listener.choose(entity, listviewId, pos);
		}
	}

	@Override
	protected void onClickDrawerBackGround() {
		// A tap on the backdrop reports the current selection before the base class closes the
		// drawer.
		super.onClickDrawerBackGround();
		onClickFinish();
	}

	@Override
	protected void onOpenFinishedCall() {
		super.onOpenFinishedCall();
		if (lis != null) {
			lis.onDrawerOpen(listviewId);
		}
	}

	/**
	 * 设置当前的动作id
	 * 
	 * @param id
	 */
	public void setListViewId(int id) {
		// Switching the id also clears the rows, so addList must be called again to show data.
		listviewId = id;
		list.clear();
		adapter.notifyDataSetChanged();
	}

	public void setOnListItemClickListener(onItemSelectListener listener) {
		this.listener = listener;
	}

	public interface onItemSelectListener {
		/**
		 * @param entity
		 *            选择的需要的返回信息的一项
		 * @param positions
		 *            选中项的下标
		 */
		public void choose(ChooseEntity entity, int listviewId, int[] positions);
	}
}
