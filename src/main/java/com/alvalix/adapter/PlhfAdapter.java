/*
 * Binds PlhfBean items to item_comment_hf rows showing a time, a name, a floor label,
 * HTML-rendered text and an avatar loaded with caller-supplied options. Rows here get no click
 * handling. addmore clears or extends the list the caller passed in, then notifies the ListView to
 * redraw.
 */
package com.alvalix.adapter;

import android.content.Context;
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
import com.alvalix.entity.PlhfBean;
import com.alvalix.util.AnimateFirstDisplayListener;
import com.alvalix.util.TimeUtil;

import java.util.List;

/**
 * 评论回复列表适配器
 * @ClassName: PlhfAdapter
 */
public class PlhfAdapter extends BaseAdapter {
	private List<PlhfBean> plist;
	private Context ctx;
	public DisplayImageOptions options;
	private ImageLoader imageLoader;
	private AnimateFirstDisplayListener animateFirstListener;

	public PlhfAdapter(Context ctx, List<PlhfBean> listdlbean,
			ImageLoader imageLoader,DisplayImageOptions options) {
		super();
		this.ctx = ctx;
		plist = listdlbean;
		// The caller's display options are reused for every avatar load.
		this.options=options;
		this.imageLoader=imageLoader;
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
		// Ids equal positions, so an id refers to a different item once addmore clears the list.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewholder = null;
		// A view is inflated only when none is recycled; its holder is stored as the tag so later
		// binds skip the lookups.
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
		// The holder is taken from the tag on both paths, so new and recycled views are filled the
		// same way.
		viewholder = (ViewHolder) convertView.getTag();
		viewholder.time.setText(TimeUtil.getDate(plist.get(position)
				.getCreatetime()));
		viewholder.name.setText(plist.get(position).getNichang());
		// A getLc() value of 2 is shown as "2楼".
		viewholder.floor.setText(plist.get(position).getLc() + "楼");

		String hfnr = plist.get(position).getHfnr();
		// The text is parsed as HTML, so markup is rendered as styling rather than printed.
		Spanned sp = Html.fromHtml(hfnr);
		viewholder.content.setText(sp);

		imageLoader.displayImage(
				"http://comics.example/userimg/"
						+ plist.get(position).getTxpic(), viewholder.proimg,
				options, animateFirstListener);
		return convertView;
	}
	
	/**
	 * With clear true the old items are dropped before items is added; with false they are kept
	 * and items is appended.
	 */
	public void addmore(List<PlhfBean> items, boolean clear) {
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
