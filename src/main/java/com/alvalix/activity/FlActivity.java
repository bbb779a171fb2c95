/*
 * Category browser. It first fetches the category list, loads it into a multi-select drawer with
 * item 0 preselected, and at once shows the comics for that selection. Every drawer confirmation
 * reaches choose, which rebuilds ids, empties the grid and reloads page 1. Pull-down reloads page
 * 1 and pull-up asks for page + 1. page only advances when a non-empty page arrives. A reply whose
 * ids snapshot no longer matches the current ids is dropped, so a slow reply cannot mix old
 * categories into the grid. A failure on the category list or on page 1 swaps in a tap-to-retry
 * view.
 */
package com.alvalix.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.alvalix.R;
import com.alvalix.adapter.SearchAdapter;
import com.alvalix.entity.MessageBean;
import com.alvalix.entity.MhBean;
import com.alvalix.util.JsonUtil;
import com.alvalix.util.Log;
import com.alvalix.util.Util;
import com.alvalix.view.ChosseDrawer;
import com.alvalix.view.bean.ChooseEntity;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.http.AjaxCallBack;

/**
 * 分类: 在抽屉里选一个或多个分类(第0项"全部"), 网格显示所选分类的漫画
 */
public class FlActivity extends BaseActivity implements ChosseDrawer.onItemSelectListener {
	private TextView head_layout_text;
	private ImageButton head_layout_back, head_layout_me1;
	private LinearLayout request_layout, loading_failure_layout, road_empty_layout;
	private PullToRefreshGridView pullgridview;
	private SearchAdapter sadapter;
	private ChosseDrawer drawer;
	private List<ChooseEntity> fllist;
	// 所选分类的id, 逗号分隔
	private String ids = "";
	/**
	 * Last page shown successfully. A failed or empty pull-up leaves it unchanged, so the next
	 * pull-up asks for the same page again.
	 */
	private int page = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fl);
		head_layout_text = (TextView) findViewById(R.id.head_layout_text);
		head_layout_text.setText("分类");
		head_layout_back = (ImageButton) findViewById(R.id.head_layout_showLeft);
		head_layout_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		head_layout_me1 = (ImageButton) findViewById(R.id.head_layout_me1);
		head_layout_me1.setImageResource(R.drawable.icon_fl2);
		head_layout_me1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				drawer.openDrawer();
			}
		});
		request_layout = (LinearLayout) findViewById(R.id.request_layout);
		loading_failure_layout = (LinearLayout) findViewById(R.id.loading_failure_layout);
		road_empty_layout = (LinearLayout) findViewById(R.id.road_empty_layout);
		pullgridview = (PullToRefreshGridView) findViewById(R.id.pull_refresh_grid);
		// BOTH enables pull-down, which reloads page 1, and pull-up, which loads the next page.
		pullgridview.setMode(PullToRefreshBase.Mode.BOTH);
		pullgridview.setScrollingWhileRefreshingEnabled(true);
		pullgridview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
				loadDataFromNT(1);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
				loadDataFromNT(page + 1);
			}
		});
		// 抽屉加在窗口上, 要用Activity
		drawer = new ChosseDrawer(this);
		drawer.setTitleText("选择分类");
		drawer.setFinishMode(2);
		drawer.setOnListItemClickListener(this);
		// The grid is not loaded here; the first comics request starts from inside the category
		// list's onSuccess.
		loadFlFromNT();
	}

	/**
	 * 分类列表[{id,name}], 第0项为"全部"
	 */
	public void loadFlFromNT() {
		String url = Util.getindexurl("", "fl.php");
		Log.i("========", "======url===" + url);
		fh.get(url, new AjaxCallBack<Object>() {
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				showToast(R.string.no_connection);
				showfailure(true);
			}

			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				fllist = JsonUtil.getchooselist((String) t);
				// A null or empty list shows the retry view in category mode, so a tap reloads the
				// category list rather than comics.
				if (fllist == null || fllist.size() < 1) {
					showToast(R.string.error_connection);
					showfailure(true);
				} else {
					// 多选, 默认"全部"
					drawer.addList(fllist, false, 0);
					drawer.addSelectionByPosition(new int[] { 0 });
					head_layout_me1.setVisibility(View.VISIBLE);
					// Calls choose directly with item 0, as if the user had confirmed it, so page
					// 1 is already loading when the drawer opens for the user.
					choose(fllist.get(0), 0, new int[] { 0 });
					drawer.openDrawer();
				}
			}
		});
	}

	/**
	 * 抽屉"完成": 显示所选分类的漫画
	 */
	@Override
	public void choose(ChooseEntity entity, int listviewId, int[] positions) {
		// positions index into fllist, and Util.getxcid turns the picked entries into the id
		// string sent to the server.
		ids = Util.getxcid(fllist, positions);
		// An empty name on the chosen entity falls back to the name of item 0.
		head_layout_text.setText(entity.getName().length() > 0 ? entity.getName() : fllist.get(0).getName());
		// Passing null with ishead true empties the grid, so the previous selection's comics
		// vanish while the new ones load.
		if (sadapter != null) {
			sadapter.addmored(null, true);
		}
		road_empty_layout.setVisibility(View.GONE);
		loading_failure_layout.setVisibility(View.GONE);
		request_layout.setVisibility(View.VISIBLE);
		loadDataFromNT(1);
	}

	public void loadDataFromNT(final int pagent) {
		// Snapshot of ids at request time, checked in both callbacks. Example: a request goes out
		// with ids "1,3", then the user confirms "2"; the reply for "1,3" no longer equals ids and
		// is ignored.
		final String qids = ids;
		String url = Util.getindexurl("", "fllist.php?ids=" + ids + "&page=" + pagent);
		Log.i("========", "======url===" + url);
		fh.get(url, new AjaxCallBack<Object>() {
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				// 选了别的分类后才到的回复不再用
				if (!qids.equals(ids))
					return;
				pullgridview.onRefreshComplete();
				showToast(R.string.no_connection);
				// Only a failed first page replaces the grid with the retry view; a failed later
				// page keeps the current items and only shows a toast.
				if (pagent == 1) {
					showfailure(false);
				}
			}

			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				if (!qids.equals(ids))
					return;
				pullgridview.onRefreshComplete();
				Map<String, Type> datakey = new HashMap<String, Type>();
				datakey.put("data", new TypeToken<LinkedList<MhBean>>() {
				}.getType());
				MessageBean msb = JsonUtil.getMssagelist((String) t, datakey);
				if (!msb.getStat()) {
					showToast(R.string.error_connection);
					if (pagent == 1) {
						showfailure(false);
					}
				} else {
					LinkedList<MhBean> mbl = (LinkedList<MhBean>) msb.getDataMap().get("data");
					request_layout.setVisibility(View.GONE);
					loading_failure_layout.setVisibility(View.GONE);
					// Three cases. An empty page 1 shows the empty view. An empty later page means
					// the end of the list, and page stays as it was. Otherwise page moves to
					// pagent and the items are shown.
					if (mbl.size() < 1 && pagent == 1) {
						road_empty_layout.setVisibility(View.VISIBLE);
					} else if (mbl.size() < 1) {
						showToast(R.string.no_more_data);
					} else {
						road_empty_layout.setVisibility(View.GONE);
						// Must be set before showListData, which reads page == 1 to choose between
						// replacing and appending.
						page = pagent;
						showListData(mbl);
					}
				}
			}
		});
	}

	/**
	 * 失败页, 点击重试(分类列表或漫画第一页)
	 */
	private void showfailure(final boolean isfl) {
		request_layout.setVisibility(View.GONE);
		loading_failure_layout.setVisibility(View.VISIBLE);
		loading_failure_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loading_failure_layout.setVisibility(View.GONE);
				request_layout.setVisibility(View.VISIBLE);
				if (isfl) {
					loadFlFromNT();
				} else {
					loadDataFromNT(1);
				}
			}
		});
	}

	public void showListData(LinkedList<MhBean> mbl) {
		// The first batch creates the adapter. Later batches replace the grid when page is 1
		// (pull-down or a new selection) and append otherwise.
		if (sadapter == null) {
			sadapter = new SearchAdapter(this, options2, mbl, imageLoader);
			pullgridview.getRefreshableView().setAdapter(sadapter);
		} else {
			sadapter.addmored(mbl, page == 1);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 抽屉还在窗口上时移除
		if (drawer.getParent() != null) {
			// The drawer was added to the window manager directly, so without this it would stay
			// attached after the activity is gone.
			getWindowManager().removeViewImmediate(drawer);
		}
	}
}
