/*
 * Shows the paged comment list for the mhid that arrives in the launching Intent's "data" extra,
 * and lets the user write or report comments. onCreate wires the views and fills the list from the
 * local cache, then onResume asks the server for page 1. Pull-down reloads page 1 and pull-up asks
 * for the page after the last one shown. Each non-empty page that loads updates the header title
 * and the adapter, and page 1 is also written to the cache on a background thread. The page and
 * ishavedata fields are shared by these paths: ishavedata decides whether a failure shows the
 * retry view, and page decides how showplist feeds the adapter.
 */
package com.alvalix.activity;

import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.alvalix.R;
import com.alvalix.adapter.PlAdataper;
import com.alvalix.entity.Data;
import com.alvalix.entity.DbList;
import com.alvalix.entity.MessageBean;
import com.alvalix.entity.PlBean;
import com.alvalix.entity.Pldata;
import com.alvalix.util.JsonUtil;
import com.alvalix.util.Util;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

public class PlActivity extends BaseActivity {
	private PullToRefreshListView pullView;
	private LinearLayout request_layout, loading_failure_layout,
			road_empty_layout;
	private ListView listview;
	private Context ctx;
	/**
	 * Comment chosen by the last long-press; jubao reports its id.
	 */
	private PlBean jbplid;
	private Data data;
	private TextView head_layout_text;
	private ImageButton head_layout_back;
	/**
	 * Comments read from the cache by LoadfromDb; pages from the network go straight to showplist
	 * instead.
	 */
	private List<PlBean> plist = new LinkedList<PlBean>();
	private Pldata pldata;
	private PlAdataper pladataprer;
	private String mhid, mhmc;
	private ImageButton head_layout_me, head_layout_me1;
	/**
	 * Last page shown from the network, or 1 before any. Pull-up asks for page + 1, and a
	 * non-empty reply stores the page it asked for. For example, after page 3 a pull-up sends 4;
	 * an empty reply leaves page at 3, so the next pull-up asks for 4 again.
	 */
	private int page = 1;
	/**
	 * True once comments are on screen, whether from the cache or the network; nothing here sets
	 * it back to false.
	 */
	private boolean ishavedata = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pl);
		ctx = this;
		Bundle b = getIntent().getExtras();
		if (b != null) {
			// Both mhid and mhmc come from the Data map in the "data" extra, and mhmc is the first
			// header title.
			data = (Data) b.getSerializable("data");
			mhid = data.data.get("mhid");
			mhmc = data.data.get("mhmc");
		}
		if (mhid == null || mhid.length() < 1) {
			showToast("参数错误！");
			finish();
		}
		head_layout_back = (ImageButton) findViewById(R.id.head_layout_showLeft);
		head_layout_text = (TextView) findViewById(R.id.head_layout_text);
		head_layout_text.setText(mhmc);
		request_layout = (LinearLayout) findViewById(R.id.request_layout);
		loading_failure_layout = (LinearLayout) findViewById(R.id.loading_failure_layout);
		road_empty_layout = (LinearLayout) findViewById(R.id.road_empty_layout);
		head_layout_back.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		head_layout_me = (ImageButton) findViewById(R.id.head_layout_me);
		head_layout_me1 = (ImageButton) findViewById(R.id.head_layout_me1);
		head_layout_me1.setImageResource(R.drawable.pll);
		head_layout_me1.setVisibility(View.VISIBLE);
		// Writing a comment needs a login. A logged-in user goes straight to PltjActivity;
		// otherwise LoginActivity gets the same mhid and mhmc, plus PltjActivity's class name
		// under "nextactivity".
		head_layout_me1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (Util.isdenglu()) {
					Intent intent = new Intent();
					intent.setClass(ctx, PltjActivity.class);
					Data d = new Data();
					d.data.put("mhid", mhid);
					d.data.put("mhmc", mhmc);
					intent.putExtra("data", d);
					ctx.startActivity(intent);
				} else {
					Intent intent = new Intent();
					intent.setClass(ctx, LoginActivity.class);
					Data d = new Data();
					d.data.put("mhid", mhid);
					d.data.put("mhmc", mhmc);
					intent.putExtra("data", d);
					intent.putExtra("nextactivity", PltjActivity.class.getName());
					ctx.startActivity(intent);
				}
			}
		});
		pullView = (PullToRefreshListView) findViewById(R.id.mh_listView);
		// BOTH enables pull-down, which reloads page 1, and pull-up, which loads the next page,
		// through the listener below.
		pullView.setMode(Mode.BOTH);
		pullView.setScrollingWhileRefreshingEnabled(true);
		listview = pullView.getRefreshableView();
		listview.setCacheColorHint(0); // 防止滑动时背景变黑，因为listview的cacheColorHint属性默认是开启的
		listview.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Intent ii = new Intent();
				ii.setClass(ctx, PlhfActivity.class);
				// The list's positions count the pull-to-refresh header row at position 0.
				ii.putExtra("plid", ((PlBean) listview.getItemAtPosition(arg2)).getPlid());
				ctx.startActivity(ii);
			}
		});
		// A long-press on a row opens the menu built in onCreateContextMenu.
		registerForContextMenu(listview);
		pullView.setOnRefreshListener(new OnRefreshListener2() {

			@Override
			public void onPullDownToRefresh(
					final PullToRefreshBase refreshView) {

				// Sets the pull-down header's last-updated label to the current date and time
				// before the reload starts.
				String label = DateUtils.formatDateTime(getApplicationContext(),
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// The ishavedata passed here is the field's value at the moment of the pull.
				loadDataListFromNT(mhid,ishavedata, 1);
			}

			@Override
			public void onPullUpToRefresh(final PullToRefreshBase refreshView) {
				loadDataListFromNT(mhid,ishavedata, page+1);
			}
		});
		// The cache is read first, so earlier comments can appear before onResume starts the
		// network load.
		LoadfromDb();
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenuInfo menuInfo) {
		AdapterContextMenuInfo info = (AdapterContextMenuInfo) menuInfo;
		// A null item gets no menu and leaves jbplid as it was.
		if (listview.getItemAtPosition(info.position) != null) {
			jbplid = (PlBean) listview.getItemAtPosition(info.position);
			// Item id 0 is the id that onContextItemSelected maps to jubao.
			menu.add(0, 0, 0, "举报评论");
		}
	}

	/**
	 * The cache is read from the rows saved by the page-1 load for this mhid. The flag is set here
	 * only when the cached list has at least one comment; a page shown from the network sets it too.
	 */
	public void LoadfromDb() {
		DbList dblist = Util.find(fdb, DbList.class, "pldata_" + mhid);
		DbList dblist2 = Util.find(fdb, DbList.class, "plbean_" + mhid);
		// Both rows must exist; the page-1 success path in loadDataListFromNT writes them
		// together.
		if (dblist != null && dblist2 != null) {
			pldata = JsonUtil.parseUserFromJson(dblist.getData(), Pldata.class);
			plist = JsonUtil.parseUserFromJsons(dblist2.getData(),
					new TypeToken<LinkedList<PlBean>>() {
					}.getType());
			// An empty cached list changes no view and leaves ishavedata false.
			if (plist.size() > 0) {
				showData(pldata);
				showplist(plist);
				request_layout.setVisibility(View.GONE);
				loading_failure_layout.setVisibility(View.GONE);
				road_empty_layout.setVisibility(View.GONE);
				ishavedata = true;
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Takes a snapshot of ishavedata at resume. The delayed load, and any retry it sets up,
		// use this value and not later changes to the field.
		final boolean hdata = ishavedata;
		// Posting with a 1 ms delay runs the load after onResume returns, on a later pass of the
		// main thread's message queue.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				loadDataListFromNT(mhid,hdata, 1);
			}
		}, 1);
	}

	/**
	 * 从网络加载数据
	 */
	public void loadDataListFromNT(final String mhid,
			final boolean ishavedata, final int pagent) {
		String url = "http://api.example/pl/pllist.php";
		Log.i("========", "======url===" + url);
		Log.i("========", "======pagent===" + pagent);
		Map<String, String> data = new HashMap<String, String>();
		// The page number is sent as a decimal string, with mhid under the key "cartoonid".
		data.put("page", pagent + "");
		data.put("cartoonid", mhid);
		AjaxParams post = Util.postdexurl("", data);
		fh.post(url, post, new AjaxCallBack<Object>() {
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				Log.i("========", "======strMsg===" + strMsg
						+ "==========ishavedata=" + ishavedata);
				// Both callbacks end the refresh, so the pull header does not keep spinning
				// whatever the outcome.
				pullView.onRefreshComplete();
				request_layout.setVisibility(View.GONE);
				showToast(R.string.no_connection);
				// When comments are on screen, a failure only shows a toast. Otherwise the
				// failure view retries the same page on tap.
				if (!ishavedata) {
					loading_failure_layout.setVisibility(View.VISIBLE);
					road_empty_layout.setVisibility(View.GONE);
					// The retry closure keeps this call's mhid, ishavedata and pagent, so a tap
					// repeats exactly the failed request.
					loading_failure_layout
							.setOnClickListener(new OnClickListener() {
								public void onClick(View v) {
									loading_failure_layout
											.setVisibility(View.GONE);
									road_empty_layout
											.setVisibility(View.GONE);
									request_layout
											.setVisibility(View.VISIBLE);
									loadDataListFromNT(mhid,ishavedata, pagent);
								}
							});
				}
			}

			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				Log.i("========", "======onSuccess===" + (String) t);
				pullView.onRefreshComplete();
				// Tells JsonUtil to parse the "plist" entry into a LinkedList of PlBean;
				// getDataMapstr returns the raw JSON text of the same entry for caching.
				Map<String, Type> datakey = new HashMap<String, Type>();
				datakey.put("plist", new TypeToken<LinkedList<PlBean>>() {
				}.getType());
				MessageBean msb = JsonUtil.getMssagelist((String) t, datakey);
				// A false stat is handled like a failed request: a toast, plus the retry view when
				// nothing is shown yet.
				if (!msb.getStat()) {
					showToast(R.string.error_connection);
					if (!ishavedata) {
						loading_failure_layout.setVisibility(View.VISIBLE);
						request_layout.setVisibility(View.GONE);
						loading_failure_layout
								.setOnClickListener(new OnClickListener() {
									public void onClick(View v) {
										loading_failure_layout
												.setVisibility(View.GONE);
										request_layout
												.setVisibility(View.VISIBLE);
										loadDataListFromNT(mhid,ishavedata,
												pagent);
									}
								});
					}
				} else {
					final List<PlBean> pl = (LinkedList<PlBean>) msb
							.getDataMap().get("plist");
					final String pl_str = msb.getDataMapstr().get(
							"plist");
					String datastr = "";
					try {
						// The whole "data" object is parsed into Pldata for the header title, and
						// also kept as text for the cache.
						datastr = new JSONObject((String) t).getString("data")
								.toString();
					} catch (JSONException e) {
						e.printStackTrace();
					}
					pldata = JsonUtil.parseUserFromJson(datastr, Pldata.class);
					// The empty view shows only when page 1 is empty and no comments are shown. Any
					// other empty page only shows a toast.
					if (pagent == 1 && pl.size() == 0 && !ishavedata) {
						road_empty_layout.setVisibility(View.VISIBLE);
						request_layout.setVisibility(View.GONE);
						loading_failure_layout.setVisibility(View.GONE);
					} else if (pl.size() == 0) {
						showToast("没有更多评论了！");
					} else {
						showData(pldata);
						// page is updated before showplist, which reads it to tell a page-1 reload
						// from an appended page.
						page = pagent;
						showplist(pl);
						// Only page 1 is written to the cache, so LoadfromDb restores the first
						// page and not every page loaded.
						if (pagent == 1) {
							final String das = datastr;
							new Thread(new Runnable() {
								@Override
								public void run() {
									// Each key's old row is deleted before the new one is saved,
									// so a reload replaces the row instead of adding another.
									// sqlEscapeString quotes the key for the where clause, and all
									// of this runs off the main thread.
									fdb.deleteByWhere(DbList.class,
											"urllx= " + DatabaseUtils.sqlEscapeString("pldata_" + mhid));
									DbList dl = new DbList();
									dl.setData(das);
									dl.setUrllx("pldata_" + mhid);
									fdb.save(dl);
									fdb.deleteByWhere(DbList.class,
											"urllx= " + DatabaseUtils.sqlEscapeString("plbean_" + mhid));
									DbList dl1 = new DbList();
									dl1.setData(pl_str);
									dl1.setUrllx("plbean_" + mhid);
									fdb.save(dl1);
								}
							}).start();
						}
						request_layout.setVisibility(View.GONE);
						loading_failure_layout.setVisibility(View.GONE);
						road_empty_layout.setVisibility(View.GONE);
						// PlActivity.this is needed because the ishavedata parameter hides the
						// field.
						PlActivity.this.ishavedata = true;
					}
				}
			}
		});
	}

	public void showData(Pldata pldata) {
		// The header title switches from the mhmc passed at launch to the name the server returns.
		head_layout_text.setText(pldata.getMc());
	}

	public void showplist(List<PlBean> plist) {
		// The first call creates the adapter with this list. Later calls pass the list to addmore,
		// with true only when page is 1.
		if (pladataprer == null) {
			pladataprer = new PlAdataper(ctx, plist, imageLoader, fdb);
			pullView.setAdapter(pladataprer);
			Log.i("========", "======375===375");
		} else {
			Log.i("========", "======377===377");
			if (page == 1) {
				pladataprer.addmore(plist, true);
			} else {
				pladataprer.addmore(plist, false);
			}
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem aItem) {
		switch (aItem.getItemId()) {
		// Id 0 is the only menu item this screen adds. Other ids return false, leaving normal menu
		// handling to continue.
		case 0:
			jubao();
			return true;
		}
		return false;
	}

	/**
	 * 举报
	 */
	public void jubao() {
		String url = "http://api.example/pl/jp.php";
		Log.i("========", "======url===" + url);
		Map<String, String> data = new HashMap<String, String>();
		// When no comment has been chosen, the report sends plid "0".
		String plid="0";
		if(jbplid!=null){
			plid=jbplid.getPlid();
		}
		data.put("lx","0");
		data.put("plid",plid);
		AjaxParams post = Util.postdexurl("", data);
		fh.post(url, post, new AjaxCallBack<Object>() {
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				Log.i("========", "======strMsg===" + strMsg);
				showToast("网络异常，举报失败！");
			}

			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				Log.i("========", "======t===" + (String) t);
				showToast("举报成功,感谢你的参与！");
			}
		});
	}


}
