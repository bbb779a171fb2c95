/*
 * Lays out a list of dlBean entries as rows of three buttons, each showing an entry's getQs text,
 * a badge when Util.getonedate accepts its getGxsj value, and a highlighted style when its topic
 * id is a key in yxzlist. Row r holds entries 3r, 3r+1 and 3r+2, and buttons with no entry are
 * hidden. Tapping a button starts MhdetailActivity with that entry's fields, the whole list and
 * its index. While binding, the adapter records which button each topic id landed on, so updtexz
 * can restyle one button in place without a rebind.
 */
package com.alvalix.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;

import com.alvalix.R;
import com.alvalix.activity.MhdetailActivity;
import com.alvalix.entity.dlBean;
import com.alvalix.util.Util;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

public class MlistAdapter extends BaseAdapter {

	private Context ctx;
	private List<dlBean> listdlbean;
	private String mh_mc;
	private HashMap<String, String> yxzlist;
	/**
	 * Entries per row; getCount, getItem and getView all index by it, but getView fills only
	 * offsets 0 to 2, matching the three buttons in the layout.
	 */
	private int hcount = 3;
	/**
	 * Maps a topic id to the button it was last bound to. A button bound to another entry drops its
	 * old id first, so an old id never points to a button showing another entry.
	 */
	private HashMap<String, Button> adapterh = new HashMap<String, Button>();

	public MlistAdapter(Context ctx, List<dlBean> listdlbean, String mh_mc,
			HashMap<String, String> yxzlist) {
		Log.i("==========", "===========listdlbean===="+listdlbean.size());
		this.ctx = ctx;
		this.listdlbean = listdlbean;
		this.mh_mc = mh_mc;
		this.yxzlist = yxzlist;
	}

	@Override
	public int getCount() {
		// Ceiling division: 7 entries give 7 % 3 = 1, so 7 / 3 + 1 = 3 rows, the last holding only
		// entry 6; 6 entries give exactly 2 rows, and an empty list gives 0.
		return (listdlbean.size() % hcount == 0) ? (listdlbean.size() / hcount)
				: (listdlbean.size() / hcount) + 1;
	}

	@Override
	public Object getItem(int position) {
		// Returns the first entry of the row; the other two are not reachable through this method.
		return listdlbean.get(hcount * position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("NewApi")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewholder;
		if (convertView == null) {
			viewholder = new ViewHolder();
			convertView = LayoutInflater.from(ctx).inflate(
					R.layout.mh_list_item, null);
			viewholder.mh_item1 = (Button) convertView
					.findViewById(R.id.mh_item1);
			viewholder.mh_item2 = (Button) convertView
					.findViewById(R.id.mh_item2);
			viewholder.mh_item3 = (Button) convertView
					.findViewById(R.id.mh_item3);
			viewholder.mh_img_new = (ImageView) convertView
					.findViewById(R.id.mh_img_new);
			viewholder.mh_img_new2 = (ImageView) convertView
					.findViewById(R.id.mh_img_new2);
			viewholder.mh_img_new3 = (ImageView) convertView
					.findViewById(R.id.mh_img_new3);
			convertView.setTag(viewholder);
		}
		// Read back for both fresh and recycled rows; every child below is restyled on each call,
		// since a recycled row keeps the previous entry's text, visibility and colors.
		viewholder = (ViewHolder) convertView.getTag();

		// Entry 3 * position always exists: for the last row, 3 * position is at most 3 *
		// ceil(n/3) - 3, which is below n.
		viewholder.mh_item1.setText(listdlbean.get(hcount * position).getQs());
		adapterh.values().remove(viewholder.mh_item1);
		adapterh.put(listdlbean.get(hcount * position).getTopicId(),
				viewholder.mh_item1);
		// Both branches set visibility, so a recycled row never keeps a stale badge.
		if (!Util.getonedate(listdlbean.get(hcount * position).getGxsj())) {
			viewholder.mh_img_new.setVisibility(View.GONE);
		} else {
			viewholder.mh_img_new.setVisibility(View.VISIBLE);
		}
		// Highlighted when the topic id is a key in yxzlist; otherwise the layout's look is restored,
		// because a recycled row may still carry another entry's highlight.
		if (yxzlist.containsKey(listdlbean.get(hcount * position).getTopicId())) {
			viewholder.mh_item1.setBackgroundDrawable(ctx.getResources()
					.getDrawable(R.drawable.common_btn_d));
			viewholder.mh_item1.setTextColor(Color.parseColor("#FFFFFF"));
		} else {
			viewholder.mh_item1.setBackgroundDrawable(ctx.getResources()
					.getDrawable(R.drawable.common_btn));
			viewholder.mh_item1.setTextColor(ctx.getResources().getColor(R.color.text_main));
		}
		// The listener captures position and reads listdlbean only when clicked, so it sends
		// whichever entry sits at that index at click time.
		viewholder.mh_item1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(ctx, MhdetailActivity.class);
				intent.putExtra("urldz", listdlbean.get(position * hcount)
						.getUrl());
				intent.putExtra("maxpage", listdlbean.get(position * hcount)
						.getTps());
				intent.putExtra("cartoonid",
						listdlbean.get(position * hcount).getCartoonid());
				intent.putExtra("mhmc", mh_mc);
				intent.putExtra("mhmcqs", listdlbean.get(position * hcount)
						.getQs());
				intent.putExtra("topicId", listdlbean.get(position * hcount)
						.getTopicId());
				// The cast requires the list object to be Serializable at runtime, as ArrayList
				// is; otherwise a click throws ClassCastException.
				intent.putExtra("listdlbean", (Serializable) listdlbean);
				intent.putExtra("listindex", position * hcount);
				intent.putExtra("startpage", listdlbean.get(position * hcount)
						.getStartpage());
				ctx.startActivity(intent);
			}
		});
		// The second and third buttons are filled only when the list reaches that far; with 7
		// entries, row 2 has just entry 6, so both are hidden.
		if (hcount * position + 1 < listdlbean.size()) {
			viewholder.mh_item2.setText(listdlbean.get(hcount * position + 1)
					.getQs());
			adapterh.values().remove(viewholder.mh_item2);
			adapterh.put(listdlbean.get(hcount * position + 1).getTopicId(),
					viewholder.mh_item2);
			viewholder.mh_item2.setVisibility(View.VISIBLE);
			if (!Util.getonedate(listdlbean.get(hcount * position + 1)
					.getGxsj())) {
				viewholder.mh_img_new2.setVisibility(View.GONE);
			} else {
				viewholder.mh_img_new2.setVisibility(View.VISIBLE);
			}
			// Same highlight rule as the first button, with both branches setting the style for
			// recycled rows.
			if (yxzlist.containsKey(listdlbean.get(hcount * position + 1)
					.getTopicId())) {
				viewholder.mh_item2.setBackgroundDrawable(ctx.getResources()
						.getDrawable(R.drawable.common_btn_d));
				viewholder.mh_item2.setTextColor(Color.parseColor("#FFFFFF"));
			} else {
				viewholder.mh_item2.setBackgroundDrawable(ctx.getResources()
						.getDrawable(R.drawable.common_btn));
				viewholder.mh_item2.setTextColor(ctx.getResources().getColor(R.color.text_main));
			}
			viewholder.mh_item2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(ctx, MhdetailActivity.class);
					intent.putExtra("urldz", listdlbean.get(
							position * hcount + 1).getUrl());
					intent.putExtra("maxpage", listdlbean.get(
							position * hcount + 1).getTps());
					intent.putExtra("cartoonid",
							listdlbean.get(position * hcount + 1)
									.getCartoonid());
					intent.putExtra("mhmc", mh_mc);
					intent.putExtra("topicId",
							listdlbean.get(position * hcount + 1).getTopicId());
					intent.putExtra("mhmcqs",
							listdlbean.get(position * hcount + 1).getQs());
					intent.putExtra("listdlbean", (Serializable) listdlbean);
					intent.putExtra("listindex", position * hcount + 1);
					intent.putExtra("startpage",
							listdlbean.get(position * hcount + 1)
							.getStartpage());
					ctx.startActivity(intent);
				}
			});

		} else {
			// Hiding the badge as well keeps a recycled row from showing one beside a hidden
			// button.
			viewholder.mh_item2.setVisibility(View.GONE);
			viewholder.mh_img_new2.setVisibility(View.GONE);
		}
		if (hcount * position + 2 < listdlbean.size()) {
			viewholder.mh_item3.setText(listdlbean.get(hcount * position + 2)
					.getQs());
			adapterh.values().remove(viewholder.mh_item3);
			adapterh.put(listdlbean.get(hcount * position + 2).getTopicId(),
					viewholder.mh_item3);
			viewholder.mh_item3.setVisibility(View.VISIBLE);
			if (!Util.getonedate(listdlbean.get(hcount * position + 2)
					.getGxsj())) {
				viewholder.mh_img_new3.setVisibility(View.GONE);
			} else {
				viewholder.mh_img_new3.setVisibility(View.VISIBLE);
			}
			if (yxzlist.containsKey(listdlbean.get(hcount * position + 2)
					.getTopicId())) {
				viewholder.mh_item3.setBackgroundDrawable(ctx.getResources()
						.getDrawable(R.drawable.common_btn_d));
				viewholder.mh_item3.setTextColor(Color.parseColor("#FFFFFF"));
			} else {
				viewholder.mh_item3.setBackgroundDrawable(ctx.getResources()
						.getDrawable(R.drawable.common_btn));
				viewholder.mh_item3.setTextColor(ctx.getResources().getColor(R.color.text_main));
			}

			viewholder.mh_item3.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(ctx, MhdetailActivity.class);
					intent.putExtra("urldz", listdlbean.get(
							position * hcount + 2).getUrl());
					intent.putExtra("maxpage", listdlbean.get(
							position * hcount + 2).getTps());
					intent.putExtra("cartoonid",
							listdlbean.get(position * hcount + 2)
									.getCartoonid());
					intent.putExtra("mhmc", mh_mc);
					intent.putExtra("topicId",
							listdlbean.get(position * hcount + 2).getTopicId());
					intent.putExtra("mhmcqs",
							listdlbean.get(position * hcount + 2).getQs());
					intent.putExtra("listdlbean", (Serializable) listdlbean);
					intent.putExtra("listindex", position * hcount + 2);
					intent.putExtra("startpage",
							listdlbean.get(position * hcount + 2)
							.getStartpage());
					ctx.startActivity(intent);
				}
			});
		} else {
			viewholder.mh_item3.setVisibility(View.GONE);
			viewholder.mh_img_new3.setVisibility(View.GONE);
		}
		return convertView;
	}

	/**
	 * Caches the six child views, so findViewById runs only when a row is first inflated.
	 */
	class ViewHolder {
		Button mh_item1;
		Button mh_item2;
		Button mh_item3;
		ImageView mh_img_new;
		ImageView mh_img_new2;
		ImageView mh_img_new3;
	}

	/**
	 * listdlbean is the same list object the caller passed in, so clearing and appending here
	 * change the caller's list too; clear true replaces the entries, false appends.
	 */
	public void addmore(List<dlBean> newBeans, boolean clear) {
		if (clear) {
			listdlbean.clear();
		}
		listdlbean.addAll(newBeans);
		notifyDataSetChanged();
	}

	/**
	 * Applies the highlight style directly to the button last bound to topicID, for a row already
	 * on screen; an id with no bound button is ignored. It does not touch yxzlist, so the next
	 * bind of that row styles it from yxzlist again.
	 */
	public void updtexz(String topicID) {
		if (adapterh.containsKey(topicID)) {
			Button button = adapterh.get(topicID);
			button.setBackgroundDrawable(ctx.getResources().getDrawable(
					R.drawable.common_btn_d));
			button.setTextColor(Color.parseColor("#FFFFFF"));
		}
		Log.i("==========", "===232============");
	}

}
