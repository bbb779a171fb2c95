/*
 * Keyword search over a paged remote list, shown in a pull-to-refresh grid. The search button and
 * both pull gestures go through loadDataFromNT, which posts the keyword s and a page number. On
 * success it hands the parsed MhBean list to showListData. The fields souc (current keyword), page
 * (last page shown) and sadapter (grid adapter) carry state between requests: a new keyword drops
 * the adapter, pulling down reloads page 1 and pulling up asks for page + 1. While a request is
 * out, the search button is relabelled and made unclickable, and both callbacks restore it.
 */
package com.alvalix.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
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
import com.alvalix.util.Util;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class SearchActivity extends BaseActivity {
	private EditText search_city_view;
	private GridView gridview;
	private ImageButton head_layout_back;
	private TextView head_layout_text;
	private ImageView imageView1;
	private LinearLayout request_layout;
	private LinearLayout loading_failure_layout;
	private Context context;
	private Button serch_button;
	private TextView dingwei_city;
	private ImageButton head_layout_me1;
	/**
	 * Last page successfully shown. Only showListData updates it, so a failed or empty page-up
	 * request leaves it unchanged and the next pull asks for the same number again.
	 */
	private int page = 1;
	/**
	 * Keyword of the current result set. The pull listeners reuse it, so pulling before any search
	 * passes an empty keyword and only shows the prompt toast.
	 */
	private String souc = "";
	private SearchAdapter sadapter;
	private PullToRefreshGridView pullgridview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_search);
		context = this;
		head_layout_back = (ImageButton) findViewById(R.id.head_layout_showLeft);
		request_layout = (LinearLayout) findViewById(R.id.request_layout);
		loading_failure_layout = (LinearLayout) this
				.findViewById(R.id.loading_failure_layout);
		serch_button = (Button) findViewById(R.id.serch_button);
		search_city_view = (EditText) findViewById(R.id.search_city_view);
		dingwei_city = (TextView) findViewById(R.id.dingwei_city);
		head_layout_me1 = (ImageButton) findViewById(R.id.head_layout_me1);
		head_layout_me1.setImageResource(R.drawable.icon_fl2);
		head_layout_me1.setVisibility(View.VISIBLE);
		head_layout_me1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setClass(context, FlActivity.class);
				context.startActivity(intent);
				SearchActivity.this.finish();
			}
		});

		pullgridview = (PullToRefreshGridView) findViewById(R.id.pull_refresh_grid);
		// Mode BOTH enables pull-down and pull-up. The grid stays hidden until the first results
		// make showListData show it.
		pullgridview.setScrollingWhileRefreshingEnabled(true);
		pullgridview.setVisibility(View.INVISIBLE);
		pullgridview.setMode(PullToRefreshBase.Mode.BOTH);
		pullgridview
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<GridView> refreshView) {
						loadDataFromNT(souc, 1, false);
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<GridView> refreshView) {
						// For example, after pages 1 and 2 have been shown, page is 2 and this
						// asks for page 3.
						loadDataFromNT(souc, page + 1, true);
					}
				});
		head_layout_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SearchActivity.this.finish();
			}
		});
		serch_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String sosuo = search_city_view.getText().toString();
				// The input box is cleared at once; the keyword lives on in souc and in the
				// dingwei_city label.
				search_city_view.setText("");
				// 隐藏输入法
				InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				im.hideSoftInputFromWindow(getCurrentFocus()
						.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				// 新的搜索从第一页开始
				loadDataFromNT(sosuo, 1, false);
			}

		});
	}

	public void loadDataFromNT(final String sosuo, final int page,
			final boolean ismore) {
		if (sosuo != null && sosuo.length() > 0) {
			// A changed keyword empties the adapter and hides the grid. Dropping sadapter makes
			// showListData build a fresh adapter for the new results.
			if (!sosuo.equals(this.souc)) {
				// 关键字改变清空数据
				if (sadapter != null) {
					// 先清空显示
					sadapter.addmored(null, true);
					pullgridview.setVisibility(View.GONE);
					sadapter = null;
				}
			}
			souc = sosuo;
			// The full-screen loading view appears only when no results are on screen; paging
			// through an existing list relies on the pull indicator instead.
			if (sadapter == null) {
				request_layout.setVisibility(View.VISIBLE);
				loading_failure_layout.setVisibility(View.GONE);
			}
			dingwei_city.setText("\"" + sosuo + "\"");
			serch_button.setText("搜索中");
			// The button is unclickable until a callback runs, so a second search cannot start
			// while one is in flight.
			serch_button.setClickable(false);
			String url = "http://comicapi.example/serach12.php";
			Log.i("========", "======url===" + url);
			Map<String, String> data = new HashMap<String, String>();
			data.put("s", sosuo);
			data.put("page", String.valueOf(page));
			AjaxParams post = Util.postdexurl("", data);
			fh.post(url, post, new AjaxCallBack<Object>() {
				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					pullgridview.onRefreshComplete();
					request_layout.setVisibility(View.GONE);
					serch_button.setText("搜索");
					serch_button.setClickable(true);
					showToast(R.string.no_connection);
					// A failed first-page load (ismore false) shows the retry view, whose click
					// repeats the request with the captured page. A failed page-up only shows the
					// toast, so the list already on screen stays.
					if (!ismore) {
						loading_failure_layout.setVisibility(View.VISIBLE);
						loading_failure_layout
								.setOnClickListener(new View.OnClickListener() {
									public void onClick(View v) {
										loadDataFromNT(souc, page, ismore);
									}
								});
					}
				}

				@Override
				public void onSuccess(Object t) {
					super.onSuccess(t);
					pullgridview.onRefreshComplete();
					serch_button.setText("搜索");
					serch_button.setClickable(true);
					// The data key is mapped to a LinkedList<MhBean> type so that JsonUtil builds
					// the typed list the cast below relies on.
					Map<String, Type> datakey = new HashMap<String, Type>();
					Type t2 = new TypeToken<LinkedList<MhBean>>() {
					}.getType();
					datakey.put("data", t2);
					MessageBean msb = JsonUtil.getMssagelist((String) t,
							datakey);
					if (!msb.getStat()) {
						showToast(R.string.error_connection);
						if (!ismore) {
							loading_failure_layout.setVisibility(View.VISIBLE);
							loading_failure_layout
									.setOnClickListener(new View.OnClickListener() {
										public void onClick(View v) {
											loadDataFromNT(souc, page, ismore);
										}
									});
						}
					} else {
						@SuppressWarnings("unchecked")
						LinkedList<MhBean> mbl = (LinkedList<MhBean>) msb
								.getDataMap().get("data");
						// An empty page 1 means nothing matched the keyword, while an empty later
						// page means the list has ended. In both cases showListData is skipped, so
						// page does not advance.
						if (mbl.size() < 1 && page == 1) {
							// 请求有数据，但数据长度为0
							showToast("没有搜索到数据！");
							dingwei_city.setText("\"" + sosuo
									+ "\",没有搜索到数据！");
							request_layout.setVisibility(View.GONE);
							loading_failure_layout.setVisibility(View.GONE);
						} else if (mbl.size() < 1) {
							// 请求有数据，但数据长度为0
							showToast("没有数据了哦！");
							request_layout.setVisibility(View.GONE);
							loading_failure_layout.setVisibility(View.GONE);
						} else {
							request_layout.setVisibility(View.GONE);
							loading_failure_layout.setVisibility(View.GONE);
							showListData(mbl, page);
						}
					}
				}
			});
		} else {
			showToast("请输入关分健字");
		}
	}

	public void showListData(LinkedList<MhBean> mbl, int tpage) {
		// The page is recorded only once its items are handed to the grid.
		this.page = tpage;
		// The first results create the adapter and attach it to the grid inside the pull view;
		// later results go to the existing adapter.
		if (sadapter == null) {
			pullgridview.setVisibility(View.VISIBLE);
			sadapter = new SearchAdapter(this, options2, mbl, imageLoader);
			gridview = pullgridview.getRefreshableView();
			gridview.setAdapter(sadapter);
		} else {
			// The flag is true for page 1, the same flag used with a null list when the keyword
			// changes, and false for every later page.
			if (tpage == 1) {
				sadapter.addmored(mbl, true);
			} else {
				sadapter.addmored(mbl, false);
			}
			pullgridview.onRefreshComplete();
		}
	}
}
