/*
 * Shows the comics that have downloads as cover cards, each with a name, a latest-chapter text, a
 * "new" badge and a cover image loaded by Universal Image Loader. Tapping a card opens
 * DownladListActivity for that comic, passing its id and name. addmored replaces or extends the
 * backing list and refreshes.
 */
package com.alvalix.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.alvalix.R;
import com.alvalix.activity.DownladListActivity;
import com.alvalix.conf.Config;
import com.alvalix.entity.DownloadMhBean;
import com.alvalix.util.AnimateFirstDisplayListener;
import com.alvalix.util.Util;

import java.util.List;

/**
 * 一个listview. 列表的Adapter...
 * 
 * 
 */
public class DownloadAdapter extends BaseAdapter {
	public Context context;
	public DisplayImageOptions options;
	/**
	 * The caller's list is kept by reference, so addmored changes it in place.
	 */
	private List<DownloadMhBean> mhlistData;
	private ImageLoader imageLoader;
	private AnimateFirstDisplayListener animateFirstListener;
	public DownloadAdapter(Context context, DisplayImageOptions options, List<DownloadMhBean> mbl, ImageLoader imageLoader) {
		this.context = context;
		this.options = options;
		this.mhlistData = mbl;
		this.imageLoader = imageLoader;
		// One listener instance serves every cover request made by this adapter.
		this.animateFirstListener = new AnimateFirstDisplayListener();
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

	public class ViewHolder {
		public ImageView card_1_img;
		public ImageView card_img_new;
		public TextView card_1_text;
		public TextView my_name;
		public LinearLayout card_1_layout;
	}

	/**
	 * Builds a card or reuses a recycled one, then rebinds the badge, texts, cover and click
	 * target for the current position.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.mh_itme, null);
			holder = new ViewHolder();
			holder.card_1_img = (ImageView) convertView.findViewById(R.id.card_1_img);
			holder.card_img_new  = (ImageView) convertView.findViewById(R.id.card_img_new);
			// Covers are a third of Config.WIDTH wide with a 3:4 shape. For example, a WIDTH of
			// 1080 gives 360 by 480.
			FrameLayout.LayoutParams coverParams = new FrameLayout.LayoutParams(Config.WIDTH / 3,Config.WIDTH * 4 / 9);
			holder.card_1_img.setLayoutParams(coverParams);
			holder.my_name = (TextView) convertView.findViewById(R.id.my_name);
			holder.card_1_text = (TextView) convertView.findViewById(R.id.card_1_text);
			holder.card_1_layout = (LinearLayout) convertView.findViewById(R.id.card_1_layout);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Util.getonedate decides from the update time whether the badge shows. Both branches set
		// the visibility so a recycled card never keeps the old state.
		if(!Util.getonedate(mhlistData.get(position).getGxsj())){
			holder.card_img_new.setVisibility(View.GONE);
		} else {
			// recycled rows may still have the badge hidden
			holder.card_img_new.setVisibility(View.VISIBLE);
		}
		holder.my_name.setText(mhlistData.get(position).getMc());
		holder.card_1_text.setText(mhlistData.get(position).getZxqs());
		// The cover address is the base image URL followed by the comic id and ".jpg".
		imageLoader.displayImage(Config.getbaseimgurl() + mhlistData.get(position).getCartoonid() + ".jpg",
				holder.card_1_img, options, animateFirstListener);
		holder.card_1_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(context, DownladListActivity.class);
				// The next screen reads the comic id from "mhid" and its name from "mhmc".
				intent.putExtra("mhid", mhlistData.get(position).getCartoonid());
				intent.putExtra("mhmc", mhlistData.get(position).getMc());
				context.startActivity(intent);
			}
		});
		return convertView;
	}

	/**
	 * 数据添加
	 * 
	 * @param mb
	 */
	public void addmored(List<DownloadMhBean> mb, boolean ishead) {
		// With ishead true the list is cleared first. A null mb leaves the list as it is but still
		// refreshes.
		if (ishead) {
			mhlistData.clear();
		}
		if(mb!=null)
		mhlistData.addAll(mb);
		notifyDataSetChanged();
	}
}
