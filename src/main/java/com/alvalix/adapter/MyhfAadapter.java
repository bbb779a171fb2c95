/*
 * Binds MyhfBean items to rows of the item_comment_hf layout, filling each row with a time, a
 * name, a floor label, text rendered from HTML and an avatar loaded through the shared
 * ImageLoader. The adapter keeps the list the caller passed in, so addmore clears or extends that
 * same list and then asks the ListView to redraw. Tapping a row opens PlhfActivity with the item's
 * plid as the "plid" extra.
 */
package com.alvalix.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.alvalix.R;
import com.alvalix.activity.PlhfActivity;
import com.alvalix.entity.MyhfBean;
import com.alvalix.util.AnimateFirstDisplayListener;
import com.alvalix.util.TimeUtil;

import java.util.List;

/**
 * 我的回复列表适配器
 * @ClassName: MyhfAadapter
 */
public class MyhfAadapter extends BaseAdapter {
	private List<MyhfBean> plist;
	private Context ctx;
	/**
	 * Supplied by the caller and passed unchanged to every displayImage call.
	 */
	public DisplayImageOptions options;
	private ImageLoader imageLoader;
	private AnimateFirstDisplayListener animateFirstListener;

	public MyhfAadapter(Context ctx, List<MyhfBean> listdlbean,
			ImageLoader imageLoader,DisplayImageOptions options) {
		super();
		this.ctx = ctx;
		plist = listdlbean;
		this.options=options;
		this.imageLoader=imageLoader;
		// One listener instance serves the image loads of every row.
		animateFirstListener = new AnimateFirstDisplayListener();
	}

	@Override
	public int getCount() {
		return plist.size();
	}

	@Override
	public Object getItem(int position) {
		return plist.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are plain positions, so the same id can point at a different item after addmore
		// clears the list.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewholder = null;
		// A view is inflated only when the ListView has none to recycle; the holder stored as its
		// tag lets later binds skip the findViewById lookups.
		if (convertView == null) {
			viewholder = new ViewHolder();
			convertView = LayoutInflater.from(ctx).inflate(
					R.layout.item_comment_hf, null);
			viewholder.time = (TextView) convertView.findViewById(R.id.time);
			viewholder.name = (TextView) convertView.findViewById(R.id.name);
			viewholder.floor = (TextView) convertView.findViewById(R.id.floor);
			viewholder.content = (TextView) convertView
					.findViewById(R.id.content);
			viewholder.proimg = (ImageView) convertView
					.findViewById(R.id.proimg);
			viewholder.layout = (RelativeLayout) convertView
					.findViewById(R.id.layout);
			convertView.setTag(viewholder);
		}
		// The holder is read back from the tag in both cases, so fresh and recycled views take the
		// same binding path.
		viewholder = (ViewHolder) convertView.getTag();
		viewholder.time.setText(TimeUtil.getDate(plist.get(position)
				.getCreatetime()));
		viewholder.name.setText(plist.get(position).getNichang());
		// A getLc() value of 3 is shown as "3楼".
		viewholder.floor.setText(plist.get(position).getLc() + "楼");

		String hfnr = plist.get(position).getHfnr();
		// The text is parsed as HTML, so any markup in it is rendered as styling rather than shown
		// as literal tags.
		Spanned sp = Html.fromHtml(hfnr);
		viewholder.content.setText(sp);

		imageLoader.displayImage(
				"http://comics.example/userimg/"
						+ plist.get(position).getTxpic(), viewholder.proimg,
				options, animateFirstListener);
		// The listener is set again on every bind so that a recycled row opens the item now at
		// this position, not the one it showed before.
		viewholder.layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent ii = new Intent();
				ii.setClass(ctx, PlhfActivity.class);
				ii.putExtra("plid", plist.get(position).getPlid());
				ctx.startActivity(ii);
			}
		});
		return convertView;
	}
	
	/**
	 * With clear true the list is emptied first, so the items replace the contents; with false
	 * they are appended. Either way notifyDataSetChanged makes the ListView call getCount and
	 * getView again.
	 */
	public void addmore(List<MyhfBean> items, boolean clear) {
		if (clear)
			this.plist.clear();
		this.plist.addAll(items);
		Log.i("========", "======136===" + plist.size());
		notifyDataSetChanged();
	}

	class ViewHolder {
		TextView time;
		TextView name;
		TextView floor;
		TextView content;
		ImageView proimg;
		RelativeLayout layout;
	}
}
