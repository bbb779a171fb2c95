/*
 * Shows MyLoveBean items as cards from the mh_itme layout, each with a cover image, a name, the
 * getZxqs text and a badge whose visibility Util.getonedate decides from the getGxsj value. The
 * adapter holds the caller's list directly, and addmored clears and/or extends it before asking
 * the ListView to redraw. Tapping a card opens MlistActivity with the item's cartoon id as the
 * "mhid" extra.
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
import com.alvalix.activity.MlistActivity;
import com.alvalix.conf.Config;
import com.alvalix.entity.MyLoveBean;
import com.alvalix.util.AnimateFirstDisplayListener;
import com.alvalix.util.Util;

import java.util.List;

/**
 * 我的喜爱适配器
 * 
 * @ClassName: MyloveAdapter
 */
public class MyloveAdapter extends BaseAdapter {
	public Context context;
	public DisplayImageOptions options;
	private ImageLoader imageLoader;
	private AnimateFirstDisplayListener animateFirstListener;
	private List<MyLoveBean> mhlistData;

	public MyloveAdapter(Context context, DisplayImageOptions options,
			List<MyLoveBean> mbl, ImageLoader imageLoader) {
		this.context = context;
		this.options = options;
		this.mhlistData = mbl;
		this.imageLoader = imageLoader;
		// One listener instance is shared by the cover loads of every card.
		animateFirstListener = new AnimateFirstDisplayListener();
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
		ViewHolder holder = null;
		// Inflation, view lookups and cover sizing happen only for new views; a recycled view
		// brings its holder and its layout params along.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.mh_itme, null);
			holder = new ViewHolder();
			holder.card_1_img = (ImageView) convertView
					.findViewById(R.id.card_1_img);
			holder.card_img_new = (ImageView) convertView
					.findViewById(R.id.card_img_new);
			// The cover is a third of Config.WIDTH wide and four ninths of it tall, a 3:4 ratio;
			// with WIDTH 1080 that gives 360 by 480 pixels.
			FrameLayout.LayoutParams coverParams = new FrameLayout.LayoutParams(
					Config.WIDTH / 3, Config.WIDTH * 4 / 9);
			holder.card_1_img.setLayoutParams(coverParams);
			holder.my_name = (TextView) convertView.findViewById(R.id.my_name);
			holder.card_1_text = (TextView) convertView
					.findViewById(R.id.card_1_text);
			holder.card_1_layout = (LinearLayout) convertView
					.findViewById(R.id.card_1_layout);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Both branches set the visibility, so a recycled card never keeps the badge state of the
		// item it showed earlier.
		if (!Util.getonedate(mhlistData.get(position).getGxsj())) {
			holder.card_img_new.setVisibility(View.GONE);
		} else {
			holder.card_img_new.setVisibility(View.VISIBLE);
		}
		holder.my_name.setText(mhlistData.get(position).getMc());
		holder.card_1_text.setText(mhlistData.get(position).getZxqs());
		// The URL is the Config.getbaseimgurl() prefix plus the cartoon id and ".jpg"; an id of 12
		// gives the prefix followed by "12.jpg".
		imageLoader.displayImage(
				Config.getbaseimgurl()
						+ mhlistData.get(position).getCartoonid() + ".jpg",
				holder.card_1_img, options, animateFirstListener);
		// The listener is replaced on each bind so the captured position matches the item the card
		// now shows.
		holder.card_1_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) { 
				Intent intent = new Intent();
				intent.setClass(context,MlistActivity.class);
				intent.putExtra("mhid", mhlistData.get(position).getCartoonid());
				context.startActivity(intent); 
			}
			 
		});
		return convertView;
	}

	public class ViewHolder {
		public TextView card_1_text;
		public ImageView card_1_img;
		public ImageView card_img_new;
		public TextView my_name;
		public LinearLayout card_1_layout;
	}

	/**
	 * With ishead true the current items are dropped and mb replaces them; with false mb is
	 * appended after them.
	 */
	public void addmored(List<MyLoveBean> mb,boolean ishead) {
		if(ishead){
			mhlistData.clear();
		}
		mhlistData.addAll(mb);
		notifyDataSetChanged();
	}
}
