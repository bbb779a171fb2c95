/*
 * Pages through one chapter's images in a ViewPager and hands ImageAdapter two arrays: a remote
 * URL for every page, plus a local file path when the chapter's topicId is among the downloaded
 * entries for the cartoonid. It resumes at a saved page, keeps the page counter in sync through
 * pagehandler, and lets ImageAdapter toggle the header through pagehandlervisable. Overscrolling
 * past the first or last page restarts this activity for the neighbouring listdlbean entry and
 * finishes this one. A ZjlaBean row per cartoonid is replaced on open with page 0, and in
 * onDestroy with the current page.
 */
package com.alvalix.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.zalrator.m.MyMediaManager;
import com.alvalix.R;
import com.alvalix.AlvalixApplication;
import com.alvalix.adapter.ImageAdapter;
import com.alvalix.conf.Config;
import com.alvalix.entity.ZjlaBean;
import com.alvalix.entity.dlBean;
import com.alvalix.util.Log;
import com.alvalix.util.Util;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

@SuppressLint("HandlerLeak")
public class MhdetailActivity extends BaseActivity {
	private HackyViewPager pager;
	/**
	 * Page count parsed from maxpage; the scroll listener re-parses maxpage itself for its
	 * last-page test.
	 */
	private int mapage;
	private String maxpage = "0";
	private int currpage = 0;
	private TextView page_num, head_layout_text;
	/**
	 * Shows one-based page numbers: an arg1 of 1 with 20 pages displays "1/20".
	 */
	private Handler pagehandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			page_num.setText(msg.arg1 + "/" + mapage);
		};
	};
	/**
	 * Each message flips ishow and the header visibility together; because ishow starts true, the
	 * first message hides head_layout.
	 */
	private Handler pagehandlervisable = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (ishow) {
				head_layout.setVisibility(View.GONE);
			} else {
				head_layout.setVisibility(View.VISIBLE);
			}
			ishow = !ishow;
		};
	};
	private LinearLayout adLayout;
	private String urldz = "0", mhmcqs = "", cartoonid = "", mhmc = "";
	private String startpage;
	private Context ctx;
	private List<dlBean> listdlbean;
	private int listindex = 0;
	private ZjlaBean zjlabean;
	private String Tag = "MhdetailActivity";
	private boolean ishow = true;// 页面显示
	private ImageButton head_layout_showLeft;
	private RelativeLayout head_layout;
	/**
	 * Cleared when the pager settles and set again on other scroll states, so reaching IDLE while
	 * it is still true means a drag ended without any page change.
	 */
	private boolean isLast = true;
	private String xsstartpage = "";
	private int xzpage = 0;
	private HashMap<String, String> yxzlist = new HashMap<String, String>();
	private DisplayImageOptions options3;
	private String topicId;
	private boolean isactivityfinsh = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mhdetail);
		Bundle bundle = this.getIntent().getExtras();
		ctx = this;
		if (bundle != null) {
			urldz = bundle.getString("urldz");
			maxpage = bundle.getString("maxpage");
			mhmcqs = bundle.getString("mhmcqs");
			cartoonid = bundle.getString("cartoonid");
			topicId = bundle.getString("topicId");
			mhmc = bundle.getString("mhmc");
			startpage = bundle.getString("startpage");
			xsstartpage = bundle.getString("xsstartpage");
			listdlbean = (List<dlBean>) bundle.getSerializable("listdlbean");
			listindex = bundle.getInt("listindex");
		}
		yxzlist = Util.yxzmhlistbq(fdb, cartoonid);
		// A missing startpage defaults to "1", because it is parsed below as the number of the
		// first image.
		if (startpage == null || "".equals(startpage)) {
			startpage = "1";
		}
		options3 = new DisplayImageOptions.Builder().cacheInMemory(false)
				.cacheOnDisk(true).imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		if (Util.getxsrand()) {
			MyMediaManager.setListner(null);
			MyMediaManager.load(this, Config.coo_id, "m-appchina");// 设置应用id及渠道id
			MyMediaManager.show(this);// 调用展示方法
		}
		mapage = Integer.parseInt(maxpage);
		// With fewer than one page or no urldz there is nothing to show, so the activity shows a
		// toast and finishes before any view is bound.
		if (mapage < 1 || urldz == null || urldz.equals("0")) {
			showToast(ctx.getResources().getString(R.string.no_pic));
			this.finish();
			return;
		}
		// downimages stays full of nulls unless topicId is in the downloaded list; local files are
		// named by bare page number with no extension.
		String[] downimages = new String[mapage];
		if (yxzlist.containsKey(topicId)) {
			String file_path = Environment.getExternalStorageDirectory()
					+ "/alvalix/img/download/" + cartoonid + "/" + topicId + "/";
			for (int i = 0; i < mapage; i++) {
				downimages[i] = file_path + (Integer.parseInt(startpage) + i);
				Log.i(Tag, downimages[i]);
			}
		}
		String[] images = new String[mapage];
		// Image numbers start at startpage: with startpage "5" and three pages, the URLs end in
		// 5.jpg, 6.jpg and 7.jpg.
		for (int i = 0; i < mapage; i++) {
			images[i] = Config.getimgurl() + urldz
					+ (Integer.parseInt(startpage) + i) + ".jpg";
			Log.i(Tag, images[i]);
		}

		head_layout_showLeft = (ImageButton) findViewById(R.id.head_layout_showLeft);
		head_layout_text = (TextView) findViewById(R.id.head_layout_text);
		head_layout_text.setText(mhmcqs);
		head_layout_showLeft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MhdetailActivity.this.finish();
			}
		});
		head_layout = (RelativeLayout) findViewById(R.id.head_layout);
		page_num = (TextView) findViewById(R.id.page_num);
		page_num.setText("1" + "/" + mapage);
		pager = (HackyViewPager) findViewById(R.id.pager);
		pager.setAdapter(new ImageAdapter(images, downimages, ctx, imageLoader,
				options, pagehandlervisable));
		// Without an explicit xsstartpage, the saved row for this cartoonid and mhmcqs supplies
		// its viewpage, so reopening a chapter resumes where it was left.
		if (xsstartpage == null || "".equals(xsstartpage)) {
			ZjlaBean zjlab = Util.findBean(fdb, ZjlaBean.class,
					" cartoonid='" + escapeSql(cartoonid) + "' and zxqs='" + escapeSql(mhmcqs) + "'");
			if (zjlab != null) {
				xsstartpage = zjlab.getViewpage();
				Log.i("=========", "=====184===xsstartpage=========" + xsstartpage);
			}
		}
		Log.i("=========", "=====189===xsstartpage=========" + xsstartpage);
		if (xsstartpage != null && xsstartpage.length() > 0
				&& Integer.parseInt(xsstartpage) > 0) {
			// The counter is updated by hand because the page change listener is registered only
			// afterwards and never sees this jump; a saved viewpage of 4 shows page 5.
			pager.setCurrentItem(Integer.parseInt(xsstartpage));
			Message ms = new Message();
			ms.arg1 = Integer.parseInt(xsstartpage) + 1;
			pagehandler.sendMessage(ms);
			currpage = Integer.parseInt(xsstartpage);
		}
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				Message ms = new Message();
				ms.arg1 = position + 1;
				currpage = position;
				pagehandler.sendMessage(ms);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {
				// 在首页或末页继续滑动时切换到相邻的章节
				if (state == ViewPager.SCROLL_STATE_SETTLING) {
					isLast = false;
				} else if (state == ViewPager.SCROLL_STATE_IDLE && isLast) {
					// For example, dragging right on page 0 without the pager settling opens the
					// entry at listindex + 1 through privntmain. The last page opens the entry at
					// listindex - 1 through startnextmain. A one-page chapter passes both tests.
					if (currpage == 0) {
						if (listdlbean != null && !listdlbean.isEmpty()
								&& (listindex + 1) < listdlbean.size()
								&& listdlbean.get(listindex + 1) != null) {
							privntmain();
						} else {
							showToast("已经是第一页");
						}
					}
					if (currpage + 1 == Integer.parseInt(maxpage)) {
						if (listdlbean != null && !listdlbean.isEmpty()
								&& (listindex - 1) >= 0
								&& listdlbean.get(listindex - 1) != null) {
							startnextmain();
						} else {
							showToast("已经是最后一页");
						}
					}

				} else {
					isLast = true;
				}
			}
		});
		zjlabean = new ZjlaBean();
		zjlabean.setCartoonid(cartoonid);
		zjlabean.setMc(mhmc);
		zjlabean.setCtime(Util.getdate());
		zjlabean.setZxqs(mhmcqs);
		zjlabean.setUrl(urldz);
		zjlabean.setTps(maxpage);
		zjlabean.setStartpage(startpage);
		zjlabean.setViewpage("0");
		// Deleting by cartoonid before saving keeps one row per cartoonid from this code, and this
		// row holds viewpage 0 until onDestroy records the actual page.
		fdb.deleteByWhere(ZjlaBean.class, "cartoonid='" + escapeSql(zjlabean.getCartoonid()) + "'");
		fdb.save(zjlabean);
	}

	// 转义SQL字符串字面量中的单引号
	private static String escapeSql(String value) {
		// A value such as O'Neil becomes O''Neil, so it stays inside the quoted literal of the
		// where clauses; null is returned unchanged.
		return value == null ? null : value.replace("'", "''");
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Opens the entry at listindex + 1 positioned on its last page: xsstartpage is its tps minus
	 * one, so a tps of 18 opens index 17, shown as 18. Clearing zjlabean makes onDestroy skip its
	 * save, so this chapter's page does not overwrite the new activity's record for the cartoonid.
	 */
	public void privntmain() {
		Intent intent = new Intent();
		intent.setClass(ctx, MhdetailActivity.class);
		intent.putExtra("urldz", listdlbean.get(listindex + 1).getUrl());
		intent.putExtra("maxpage", listdlbean.get(listindex + 1).getTps());
		intent.putExtra("cartoonid", listdlbean.get(listindex + 1)
				.getCartoonid());
		intent.putExtra("mhmc", mhmc);
		intent.putExtra("topicId", listdlbean.get(listindex + 1).getTopicId());
		intent.putExtra("mhmcqs", listdlbean.get(listindex + 1).getQs());
		intent.putExtra("listdlbean", (Serializable) listdlbean);
		intent.putExtra("listindex", listindex + 1);
		intent.putExtra(
				"xsstartpage",
				Integer.parseInt(listdlbean.get(listindex + 1).getTps()) - 1
						+ "");
		intent.putExtra("startpage", listdlbean.get(listindex + 1).getStartpage());
		showToast("跳转到" + listdlbean.get(listindex + 1).getQs() + "第"
				+ Integer.parseInt(listdlbean.get(listindex + 1).getTps()) + "P");
		ctx.startActivity(intent);
		zjlabean = null;
		this.finish();
	}

	/**
	 * Opens the entry at listindex - 1 from its first image; because no xsstartpage is passed, the
	 * new activity looks up a saved viewpage for that chapter.
	 */
	public void startnextmain() {
		Intent intent = new Intent();
		intent.setClass(ctx, MhdetailActivity.class);
		intent.putExtra("urldz", listdlbean.get(listindex - 1).getUrl());
		intent.putExtra("maxpage", listdlbean.get(listindex - 1).getTps());
		intent.putExtra("cartoonid", listdlbean.get(listindex - 1)
				.getCartoonid());
		intent.putExtra("mhmc", mhmc);
		intent.putExtra("topicId", listdlbean.get(listindex - 1).getTopicId());
		intent.putExtra("mhmcqs", listdlbean.get(listindex - 1).getQs());
		intent.putExtra("startpage", listdlbean.get(listindex - 1).getStartpage());
		intent.putExtra("listdlbean", (Serializable) listdlbean);
		intent.putExtra("listindex", listindex - 1);
		showToast("跳转到" + listdlbean.get(listindex - 1).getQs() + "第1P");
		ctx.startActivity(intent);
		zjlabean = null;
		this.finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		isactivityfinsh = true;
		// 没打开章节或已跳到相邻章节 (它已存了记录) 时不改阅读记录
		if (zjlabean == null) {
			return;
		}
		zjlabean = new ZjlaBean();
		zjlabean.setCartoonid(cartoonid);
		zjlabean.setMc(mhmc);
		zjlabean.setCtime(Util.getdate());
		zjlabean.setZxqs(mhmcqs);
		zjlabean.setUrl(urldz);
		zjlabean.setTps(maxpage);
		zjlabean.setStartpage(startpage);
		// currpage is zero-based, matching the value passed to setCurrentItem when the chapter is
		// reopened.
		zjlabean.setViewpage(currpage + "");
		fdb.deleteByWhere(ZjlaBean.class, "cartoonid='" + escapeSql(zjlabean.getCartoonid()) + "'");
		fdb.save(zjlabean);
		yxzlist = null;
		// Observers are notified only after the row is saved, so they see the updated page.
		AlvalixApplication.getInstance().getStObserable().notifyZjlaChange();
	}

}
