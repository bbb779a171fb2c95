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
import com.alvalix.entity.MhBean;
import com.alvalix.util.AnimateFirstDisplayListener;
import com.alvalix.util.Util;

import java.util.List;

/**
 * 搜索结果(和分类漫画)网格的Adapter: 封面、名称、最新章节, 点封面打开漫画
 */
public class SearchAdapter extends BaseAdapter {
	public Context context;
	public DisplayImageOptions options;
	private List<MhBean> mhlistData;
	private ImageLoader imageLoader;
	private AnimateFirstDisplayListener animateFirstListener;

	public SearchAdapter(Context context, DisplayImageOptions options, List<MhBean> mbl, ImageLoader imageLoader) {
		this.context = context;
		this.options = options;
		this.mhlistData = mbl;
		this.imageLoader = imageLoader;
		this.animateFirstListener = new AnimateFirstDisplayListener();
	}

	@Override
	public int getCount() {
		return mhlistData.size();
	}

	@Override
	public Object getItem(int position) {
		return mhlistData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public class ViewHolder {
		public ImageView card_1_img;
		public ImageView card_img_new;
		public TextView card_1_text;
		public TextView my_name;
		public LinearLayout card_1_layout;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.mh_itme, null);
			holder = new ViewHolder();
			holder.card_1_img = (ImageView) convertView.findViewById(R.id.card_1_img);
			holder.card_img_new = (ImageView) convertView.findViewById(R.id.card_img_new);
			// 封面宽为屏宽的1/3, 高宽比4:3
			holder.card_1_img.setLayoutParams(new FrameLayout.LayoutParams(Config.WIDTH / 3, Config.WIDTH * 4 / 9));
			holder.my_name = (TextView) convertView.findViewById(R.id.my_name);
			holder.card_1_text = (TextView) convertView.findViewById(R.id.card_1_text);
			holder.card_1_layout = (LinearLayout) convertView.findViewById(R.id.card_1_layout);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// 一天内更新的显示"新"
		holder.card_img_new.setVisibility(Util.getonedate(mhlistData.get(position).getGxsj()) ? View.VISIBLE : View.GONE);
		holder.my_name.setText(mhlistData.get(position).getMc());
		holder.card_1_text.setText(mhlistData.get(position).getZxqs());
		imageLoader.displayImage(Config.getbaseimgurl() + mhlistData.get(position).getCartoonid() + ".jpg",
				holder.card_1_img, options, animateFirstListener);
		holder.card_1_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(context, MlistActivity.class);
				intent.putExtra("mhid", mhlistData.get(position).getCartoonid());
				context.startActivity(intent);
			}
		});
		return convertView;
	}

	/**
	 * 数据添加: ishead为true时替换, false时追加; mb为null时只清空(关键字改变)
	 */
	public void addmored(List<MhBean> mb, boolean ishead) {
		if (ishead) {
			mhlistData.clear();
		}
		if (mb != null) {
			mhlistData.addAll(mb);
		}
		notifyDataSetChanged();
	}
}
