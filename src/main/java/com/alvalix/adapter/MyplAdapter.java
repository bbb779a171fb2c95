/*
 * Lists MyplBean entries in item_comment rows with a time, name, like count, reply count, text and
 * rounded avatar, plus a like button whose state comes from the FinalDb store. Util.isdz checks
 * the store for the item's cartoon id and plid to pick the button state. A click raises the
 * in-memory count, passes the pair to Util.savdz together with this adapter's FinalHttp and
 * FinalDb, and calls notifyDataSetChanged so the row is bound again. Both the row body and the
 * reply counter open PlhfActivity with the plid. addmore clears or extends the caller's list,
 * which the adapter holds directly.
 */
package com.alvalix.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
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
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.alvalix.R;
import com.alvalix.activity.PlhfActivity;
import com.alvalix.entity.MyplBean;
import com.alvalix.util.AnimateFirstDisplayListener;
import com.alvalix.util.TimeUtil;
import com.alvalix.util.Util;

import java.util.List;

import net.tsz.afinal.FinalDb;
import net.tsz.afinal.FinalHttp;

/**
 * 我的评论列表适配器
 * 
 * @ClassName: MyplAdapter
 */
public class MyplAdapter extends BaseAdapter {
	private List<MyplBean> plist;
	private Context ctx;
	public DisplayImageOptions options;
	private ImageLoader imageLoader;
	private AnimateFirstDisplayListener animateFirstListener;
	private FinalDb fdb;
	public FinalHttp fh;

	public MyplAdapter(Context ctx, List<MyplBean> listdlbean,
			ImageLoader imageLoader, FinalDb fdb) {
		super();
		this.ctx = ctx;
		plist = listdlbean;
		// Avatar options are built here rather than passed in. cbg is shown while loading, for an
		// empty URI and on failure. Images are cached in memory and on disk, decoded as RGB_565 at
		// two bytes per pixel with no alpha, and drawn by RoundedBitmapDisplayer with a 360-pixel
		// corner radius.
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.cbg)
				.showImageForEmptyUri(R.drawable.cbg)
				.showImageOnFail(R.drawable.cbg).cacheInMemory(true)
				.cacheOnDisk(true).imageScaleType(ImageScaleType.EXACTLY)
				.displayer(new RoundedBitmapDisplayer(360))
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		this.imageLoader = imageLoader;
		animateFirstListener = new AnimateFirstDisplayListener();
		this.fdb = fdb;
		// Created once per adapter and reused for every like sent through Util.savdz.
		fh = new FinalHttp();
		Log.i("========", "======52===" + plist.size());
	}

	@Override
	public int getCount() {
		Log.i("========", "======58===" + plist.size());
		return plist.size();
	}

	@Override
	public Object getItem(int position) {
		return plist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Log.i("========", "======77===" + position);
		ViewHolder viewholder = null;
		// Views are inflated and looked up only when none is recycled; the tag carries the holder
		// for later binds.
		if (convertView == null) {
			viewholder = new ViewHolder();
			convertView = LayoutInflater.from(ctx).inflate(
					R.layout.item_comment, null);
			viewholder.time = (TextView) convertView.findViewById(R.id.time);
			viewholder.name = (TextView) convertView.findViewById(R.id.name);
			viewholder.top = (TextView) convertView.findViewById(R.id.top);
			viewholder.comment = (TextView) convertView
					.findViewById(R.id.comment);
			viewholder.content = (TextView) convertView
					.findViewById(R.id.content);
			viewholder.pl_zd = (ImageView) convertView.findViewById(R.id.pl_zd);
			viewholder.proimg = (ImageView) convertView
					.findViewById(R.id.proimg);
			// The view with id layout is stored as plrelat, the row container that receives the
			// row click.
			viewholder.plrelat = (RelativeLayout) convertView
					.findViewById(R.id.layout);
			convertView.setTag(viewholder);
		}
		viewholder = (ViewHolder) convertView.getTag();
		viewholder.time.setText(TimeUtil.getDate(plist.get(position)
				.getCreatetime()));
		viewholder.name.setText(plist.get(position).getNichang());
		// The count is kept as a String, which is why the click handler parses it and writes it
		// back as text.
		viewholder.top.setText(plist.get(position).getDzs());
		// A reply count of 5 is shown as "回复(5)".
		viewholder.comment.setText("回复(" + plist.get(position).getHfcount() + ")");
		viewholder.content.setText(plist.get(position).getPlnr());

		imageLoader.displayImage(
				"http://comics.example/userimg/"
						+ plist.get(position).getTxpic(), viewholder.proimg,
				options, animateFirstListener);
		// The icon is chosen from the store on every bind rather than from the view's previous
		// state, so a recycled row shows the current item's state.
		if (Util.isdz(fdb, plist.get(position).getCartoonid(), plist
				.get(position).getPlid())) {
			viewholder.pl_zd
					.setImageResource(R.drawable.biz_news_list_other_segments_support_done);
			// With clickability off, a listener left on this recycled view by an earlier bind in
			// the other branch cannot fire.
			viewholder.pl_zd.setClickable(false);
		} else {
			viewholder.pl_zd
					.setImageResource(R.drawable.biz_news_list_other_segments_support);
			viewholder.pl_zd.setClickable(true);
			viewholder.pl_zd.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// A count of "7" becomes "8". The list item is updated before the save, so the
					// re-bind below already shows the new number.
					plist.get(position)
							.setDzs(
									(Integer.parseInt(plist.get(position)
											.getDzs()) + 1)
											+ "");
					Util.savdz(fh, fdb,
							plist.get(position).getCartoonid(),
							plist.get(position).getPlid());
					// The re-bind runs the Util.isdz check again to choose the icon and
					// clickability for this row.
					notifyDataSetChanged();
				}
			});
		}
		viewholder.plrelat.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.i("========", "======138===");
				Intent ii = new Intent();
				ii.setClass(ctx, PlhfActivity.class);
				ii.putExtra("plid", plist.get(position).getPlid());
				ctx.startActivity(ii);
			}
		});

		// This opens the same PlhfActivity screen as the row click, so tapping the counter works
		// as well as tapping the row.
		viewholder.comment.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.i("========", "======154===");
				Intent ii = new Intent();
				ii.setClass(ctx, PlhfActivity.class);
				ii.putExtra("plid", plist.get(position).getPlid());
				ctx.startActivity(ii);
			}
		});
		return convertView;
	}
	
	/**
	 * With clear true the list is emptied before items are added, so they replace the contents;
	 * with false they are appended. notifyDataSetChanged then triggers the redraw.
	 */
	public void addmore(List<MyplBean> items, boolean clear) {
		if (clear)
			this.plist.clear();
		this.plist.addAll(items);
		Log.i("========", "======136===" + plist.size());
		notifyDataSetChanged();
	}

	class ViewHolder {
		TextView time;
		TextView name;
		TextView top;
		TextView comment;
		TextView content;
		ImageView proimg;
		RelativeLayout plrelat;
		ImageView pl_zd;
	}
}
