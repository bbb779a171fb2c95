/*
 * Lists saved ZjlaBean records, each row showing its getCtime, getMc and getZxqs text. Tapping the
 * row body opens MlistActivity with the record's cartoon id as mhid. Tapping the delete area
 * deletes the record from the FinalDb by id, removes it from the list and refreshes the rows.
 */
package com.alvalix.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.alvalix.R;
import com.alvalix.activity.MlistActivity;
import com.alvalix.entity.ZjlaBean;
import com.alvalix.util.AnimateFirstDisplayListener;
import com.alvalix.util.Util;

import java.util.List;

import net.tsz.afinal.FinalDb;

public class MyZjlaAdapter extends BaseAdapter {
	private List<ZjlaBean> mhlistData;
	public DisplayImageOptions options;
	private AnimateFirstDisplayListener animateFirstListener;
	public Context context;
	private ImageLoader imageLoader;
	private FinalDb finadb;

	public MyZjlaAdapter(Context context, DisplayImageOptions options,
			List<ZjlaBean> mbl, ImageLoader imageLoader, FinalDb finadb) {
		this.context = context;
		this.options = options;
		// The caller's list is kept, not copied, so deletes and addmored change the caller's list
		// as well.
		this.mhlistData = mbl;
		this.imageLoader = imageLoader;
		this.animateFirstListener = new AnimateFirstDisplayListener();
		this.finadb = finadb;
	}

	@Override
	public int getCount() {
		return mhlistData.size();
	}

	@Override
	public Object getItem(int position) {
		return null;		
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A recycled row reuses its cached holder; every text and listener below is reset, so no
		// value from the earlier record carries over.
		if (convertView == null) {
			convertView = LayoutInflater.from(context)
					.inflate(R.layout.item_zjla, null);
			holder = new ViewHolder();
			holder.create_time = (TextView) convertView
					.findViewById(R.id.create_time);
			holder.mh_mc = (TextView) convertView.findViewById(R.id.mh_mc);
			holder.mh_qs = (TextView) convertView.findViewById(R.id.mh_qs);
			holder.del_img = (LinearLayout) convertView.findViewById(R.id.del_img);
			holder.mh_linerout = (LinearLayout) convertView.findViewById(R.id.mh_linerout);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.create_time.setText(mhlistData.get(position).getCtime());
		holder.mh_mc.setText(mhlistData.get(position).getMc());
		holder.mh_qs.setText(mhlistData.get(position).getZxqs());
		// Listeners are replaced on each bind because they capture position.
		holder.mh_linerout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(context, MlistActivity.class);
				intent.putExtra("mhid", mhlistData.get(position).getCartoonid());
				context.startActivity(intent);
			}
		});
		holder.del_img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
					// The delete condition is the text id= followed by the record's id.
					Util.deletebywehre(finadb, ZjlaBean.class, " id="+mhlistData.get(position).getId());
					// The database row goes first, then the list entry; notifyDataSetChanged
					// rebinds the visible rows so each listener again captures its current
					// position, e.g. after deleting entry 2 the former entry 3 binds as position
					// 2.
					mhlistData.remove(position);
					MyZjlaAdapter.this.notifyDataSetChanged();
			}
		});
		return convertView;
	}
	
	public class ViewHolder {
		public TextView mh_mc;
		public TextView mh_qs;
		public TextView create_time;
		public LinearLayout mh_linerout;
		public LinearLayout del_img;
	}
	
	/*******************加载更多数据**************************************/
	/**
	 * 
	 * @param mb
	 *            添加的数据
	 * @param ishead
	 *            是否从头添加
	 */
	public void addmored(List<ZjlaBean> mb, boolean ishead) {
		if (ishead) {// 从头添加
			mhlistData.clear();
		}
		// A null list adds nothing, yet the rows are still refreshed, so addmored(null, true)
		// empties the list.
		if (mb != null) {
			mhlistData.addAll(mb);
		}
		this.notifyDataSetChanged();
	}
}
