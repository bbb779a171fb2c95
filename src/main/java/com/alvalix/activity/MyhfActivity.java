/*
 * Shows the signed-in user's replies in a pull-to-refresh list that pages in both directions.
 * onCreate builds the views and calls LoadfromDb, which first shows any cached first page stored
 * under a key built from the user name. It then always requests page 1 over the network.
 * loadDataListFromNT posts the page number with the stored credentials and, on success, hands the
 * parsed rows to showplist, which creates the adapter once and feeds it later pages. The
 * ishavedata flag decides whether a failure covers the screen with a retry panel or only shows a
 * toast, and page 1 results are written back to the cache on a background thread.
 */
package com.alvalix.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.alvalix.R;
import com.alvalix.adapter.MyhfAadapter;
import com.alvalix.entity.DbList;
import com.alvalix.entity.MessageBean;
import com.alvalix.entity.MyhfBean;
import com.alvalix.util.JsonUtil;
import com.alvalix.util.Util;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class MyhfActivity extends BaseActivity {
	private TextView head_layout_text;// 标题
	private List<MyhfBean> myhfplist;
	// 加载进度
	private LinearLayout request_layout;// 加载中
	private LinearLayout loading_failure_layout;// 请求失败，重新试
	private LinearLayout road_empty_layout;// 暂无回复
	// 默认对象
	private Context ctx;
	public DisplayImageOptions options;
	private PullToRefreshListView pullView;
	private ListView listview;
	/**
	 * Last page number whose rows were shown; it only changes after a non-empty reply, so an empty
	 * page leaves it as it was and the next pull-up asks for the same number again.
	 */
	private int page = 1;
	private String username;
	private MyhfAadapter plhfadapter;
	private ListView hflistview;
	private ImageButton head_layout_back;
	private ImageButton head_layout_me;
	private ImageButton head_layout_me1;
	/**
	 * Becomes true once rows are on screen, either from the cache or from a non-empty reply; while
	 * it is false, failures and an empty first page switch to full-screen panels instead of a
	 * toast.
	 */
	private boolean ishavedata = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myhf);
		username = Util.getdlname();
		ctx = this;
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.cbg)
				.showImageForEmptyUri(R.drawable.cbg)
				.showImageOnFail(R.drawable.cbg).cacheInMemory(true)
				.cacheOnDisk(true).displayer(new RoundedBitmapDisplayer(360))
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		head_layout_back = (ImageButton) findViewById(R.id.head_layout_showLeft);
		head_layout_text = (TextView) findViewById(R.id.head_layout_text);
		head_layout_text.setText("我的回复");
		request_layout = (LinearLayout) findViewById(R.id.request_layout);
		loading_failure_layout = (LinearLayout) findViewById(R.id.loading_failure_layout);
		road_empty_layout = (LinearLayout) findViewById(R.id.road_empty_layout);
		head_layout_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		pullView = (PullToRefreshListView) findViewById(R.id.mh_listView);
		// BOTH lets pull-down reload page 1 and pull-up fetch the next page.
		pullView.setMode(PullToRefreshBase.Mode.BOTH);
		pullView.setScrollingWhileRefreshingEnabled(true);
		listview = pullView.getRefreshableView();
		listview.setCacheColorHint(0);
		pullView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				String label = DateUtils.formatDateTime(
						getApplicationContext(), System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				// Update the LastUpdatedLabel
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// Pull-down always restarts at page 1; passing the current ishavedata means a
				// failed refresh leaves the rows already shown in place.
				loadDataListFromNT(username, ishavedata, 1);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				// With page 2 shown, this requests page 3; page stays 2 until that reply actually
				// contains rows.
				loadDataListFromNT(username, ishavedata, page + 1);
			}
		});
		LoadfromDb();
	}

	public void LoadfromDb() {
		// The cache key is "myhf_" plus the user name, the same key the page 1 save writes below.
		DbList dblist = Util.find(fdb, DbList.class, "myhf_" + username);
		if (dblist != null) {
			myhfplist = JsonUtil.parseUserFromJsons(dblist.getData(),
					new TypeToken<LinkedList<MyhfBean>>() {
					}.getType());
			// An empty cached list leaves the loading panel and ishavedata untouched, so the
			// request below behaves as a first load.
			if (myhfplist.size() > 0) {
				showplist(myhfplist);
				request_layout.setVisibility(View.GONE);
				loading_failure_layout.setVisibility(View.GONE);
				road_empty_layout.setVisibility(View.GONE);
				ishavedata = true;
			}
		}
		// The request runs whether or not the cache had rows, so cached content is refreshed
		// straight away.
		loadDataListFromNT(username, ishavedata, 1);
	}

	/**
	 * The username parameter is used only for the cache key, while the request reads the name from
	 * Util again; ishavedata is a snapshot taken when the call starts, and pagent is the page
	 * being requested.
	 */
	public void loadDataListFromNT(final String username,
			final boolean ishavedata, final int pagent) {
		String url = "http://api.example/pl/myhf.php";
		Log.i("========", "======url===" + url);
		Log.i("========", "======pagent===" + pagent);
		Map<String, String> data = new HashMap<String, String>();
		data.put("page", pagent + "");
		data.put("username", Util.getdlname());
		data.put("password", Util.getdlpasswd());
		final AjaxParams post = Util.postdexurl("", data);
		// Both callbacks end the refresh animation first so the list can be pulled again.
		fh.post(url, post, new AjaxCallBack<Object>() {
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				Log.i("========", "======strMsg===" + strMsg + "=========="
						+ "ishavedata=" + ishavedata);
				pullView.onRefreshComplete();
				request_layout.setVisibility(View.GONE);
				showToast(R.string.no_connection);
				// When rows are already on screen the toast alone reports the failure; otherwise
				// the retry panel is shown and its click repeats this request for the same page.
				if (ishavedata == false) {
					loading_failure_layout.setVisibility(View.VISIBLE);
					road_empty_layout.setVisibility(View.GONE);
					loading_failure_layout
							.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									loading_failure_layout
											.setVisibility(View.GONE);
									road_empty_layout
											.setVisibility(View.GONE);
									request_layout.setVisibility(View.VISIBLE);
									loadDataListFromNT(username, ishavedata, pagent);
								}
							});
				}
			}

			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				Log.i("========", "======onSuccess===" + (String) t);
				pullView.onRefreshComplete();
				Map<String, Type> datakey = new HashMap<String, Type>();
				datakey.put("plist",
						new TypeToken<LinkedList<MyhfBean>>() {
						}.getType());
				// The reply's "plist" entry is available both as a typed list through getDataMap
				// and as raw text through getDataMapstr, and the raw text is what gets cached.
				MessageBean msb = JsonUtil.getMssagelist((String) t, datakey);
				// A false stat is handled like a network failure: a toast, plus the retry panel
				// only when nothing is shown yet.
				if (!msb.getStat()) {
					showToast(R.string.error_connection);
					if (ishavedata == false) {
						loading_failure_layout.setVisibility(View.VISIBLE);
						request_layout.setVisibility(View.GONE);
						loading_failure_layout
								.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										loading_failure_layout
												.setVisibility(View.GONE);
										request_layout
												.setVisibility(View.VISIBLE);
										loadDataListFromNT(username, ishavedata, pagent);
									}
								});
					}
				} else {
					final List<MyhfBean> pl = (LinkedList<MyhfBean>) msb
							.getDataMap().get("plist");
					final String pl_str = msb.getDataMapstr().get(
							"plist");
					// Three outcomes: an empty first page with nothing on screen shows the empty
					// panel, any other empty reply only says there are no more replies, and rows
					// update page and the list.
					if (pagent == 1 && pl.size() == 0 && ishavedata == false) {
						road_empty_layout.setVisibility(View.VISIBLE);
						request_layout.setVisibility(View.GONE);
						loading_failure_layout.setVisibility(View.GONE);
					} else if (pl.size() == 0) {
						showToast("没有更多回复了！");
					} else {
						// page must be updated before showplist, which reads it to choose the flag
						// it passes to the adapter.
						page = pagent;
						showplist(pl);
						if (page == 1) {
							// Only page 1 is cached; the old row for this key is deleted before
							// the new one is saved, so the key keeps a single row, and the
							// database work stays off the UI thread.
							new Thread(new Runnable() {
								@Override
								public void run() {
									// quotes doubled so the name stays inside the SQL literal
									fdb.deleteByWhere(
											DbList.class,
											"urllx= 'myhf_"
													+ String.valueOf(username).replace("'", "''") + "'");
									DbList dl1 = new DbList();
									dl1.setData(pl_str);
									dl1.setUrllx("myhf_"
											+ username);
									fdb.save(dl1);
								}
							}).start();
						}
						request_layout.setVisibility(View.GONE);
						loading_failure_layout.setVisibility(View.GONE);
						road_empty_layout.setVisibility(View.GONE);
						// Sets the field rather than the captured parameter, so later calls treat
						// the screen as already having data.
						MyhfActivity.this.ishavedata = true;
					}
				}
			}

		});
	}

	/**
	 * The first call creates the adapter and binds it to the pull view; later calls pass the rows
	 * to addmore with true when page is 1 and false for any later page.
	 */
	public void showplist(List<MyhfBean> myplplist) {
		if (plhfadapter == null) {
			plhfadapter = new MyhfAadapter(ctx, myplplist, imageLoader,
					options);
			pullView.setAdapter(plhfadapter);
			Log.i("========", "======375===375");
		} else {
			Log.i("========", "======377===377");
			if (page == 1) {
				plhfadapter.addmore(myplplist, true);
			} else {
				plhfadapter.addmore(myplplist, false);
			}
		}
	}
}
