/*
 * Shows the favourites stored in the local database in a pull-down-to-refresh grid and checks them
 * against the server. Each onResume reloads the list through LoadDb. When the list is not empty it
 * is shown, and half a second later, if a connection is up, loadFromNT sends the comma-joined
 * cartoon ids to the server. Stored entries whose zxqs differs from the returned one are updated
 * in the database, and the grid is then refilled from the database. Leaving through the back key
 * or the header button first opens MainActivity when Util.getishavemainactivity returns false for
 * it.
 */
package com.alvalix.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.alvalix.R;
import com.alvalix.adapter.MyloveAdapter;
import com.alvalix.conf.Config;
import com.alvalix.entity.MessageBean;
import com.alvalix.entity.MyLoveBean;
import com.alvalix.util.JsonUtil;
import com.alvalix.util.SharedPreferencesUtil;
import com.alvalix.util.Util;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class MyloveActivity extends BaseActivity {
	private ImageButton head_layout_back;
	private TextView head_layout_text;
	private PullToRefreshGridView pullgridview;
	private GridView gridview;
	private MyloveAdapter myloveadapte;
	/**
	 * Holds the favourites last read from the database; the pull-down handler sends whatever this
	 * field holds at that moment.
	 */
	private List<MyLoveBean> mylovelistdlbean = new ArrayList<MyLoveBean>();
	private LinearLayout road_empty_layout;// 暂无数据
	private LinearLayout request_layout;// 加载中

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mylove);
		initview();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloading on every resume means favourites changed on other screens appear when the user
		// returns here.
		LoadDb();
	}

	public void initview() {
		head_layout_text = (TextView) findViewById(R.id.head_layout_text);
		head_layout_text.setText(R.string.info_myfavor_text);
		pullgridview = (PullToRefreshGridView) findViewById(R.id.pull_refresh_grid);
		// Only pull-down is enabled, and the pull-up callback below is left empty.
		pullgridview.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
		pullgridview.setScrollingWhileRefreshingEnabled(true);
		pullgridview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
				loadFromNT(mylovelistdlbean);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {

			}
		});

		road_empty_layout = (LinearLayout) findViewById(R.id.road_empty_layout);
		request_layout = (LinearLayout) findViewById(R.id.request_layout);
		head_layout_back = (ImageButton) findViewById(R.id.head_layout_showLeft);
		head_layout_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startactivity();
				finish();
			}
		});
	}

	public void LoadDb() {
		mylovelistdlbean = Util.findBeanAllMylove(fdb, MyLoveBean.class);
		if (mylovelistdlbean != null && mylovelistdlbean.size() > 0) {
			showlistdata(mylovelistdlbean);
			request_layout.setVisibility(View.GONE);
			road_empty_layout.setVisibility(View.GONE);
			// The server check is posted 500 ms later on the main thread, after the stored grid is
			// already visible; with no connection the stored data simply stays.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					boolean cof = Util.isConnected();
					if(cof){
						loadFromNT(mylovelistdlbean);
					}
					
				}
			}, 500);
		} else {
			// With no stored favourites there is nothing to check, so the empty panel is shown and
			// no request is made.
			request_layout.setVisibility(View.GONE);
			road_empty_layout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * The first call creates the adapter and attaches it to the grid; later calls hand the list to
	 * addmored with true and end the refresh animation.
	 */
	private void showlistdata(List<MyLoveBean> mylovelistdlbean) {
		if (myloveadapte == null) {
			myloveadapte = new MyloveAdapter(this, options2, mylovelistdlbean,
					imageLoader);
			gridview = pullgridview.getRefreshableView();
			gridview.setAdapter(myloveadapte);
		} else {
			myloveadapte.addmored(mylovelistdlbean, true);
			pullgridview.onRefreshComplete();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back behaves like the header button, opening MainActivity if needed before finishing.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			startactivity();
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	private void loadFromNT(final List<MyLoveBean> mylovelistdlbean) {
		// Ids are joined with a trailing comma, which is trimmed below: ids 5 and 9 give "5,9".
		String myloveids = "";
		for (MyLoveBean myLoveBean : mylovelistdlbean) {
			myloveids += myLoveBean.getCartoonid() + ",";
		}
		// With no ids no request is sent, but the refresh animation is still ended so the grid can
		// be pulled again.
		if (myloveids.length() > 0) {
			myloveids = myloveids.substring(0, myloveids.length() - 1);
			String url = "http://api.example/my12.php";
			Log.i("========", "======url===" + url);
			Map<String, String> data = new HashMap<String, String>();
			data.put("my", myloveids);
			// The push registration values from shared preferences are sent along with the ids.
			data.put("pushid", SharedPreferencesUtil.getString(Config.BaiduPushId));
			data.put("channelid", SharedPreferencesUtil.getString(Config.channelId));
			final AjaxParams post = Util.postdexurl("", data);
			fh.post(url, post, new AjaxCallBack<Object>() {
				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					showToast(getResources().getString(R.string.no_connection));
					pullgridview.onRefreshComplete();
				}

				@Override
				public void onSuccess(Object t) {
					super.onSuccess(t);
					Map<String, Type> datakey = new HashMap<String, Type>();
					datakey.put("data", new TypeToken<LinkedList<MyLoveBean>>() {
					}.getType());
					String tt = (String) t;
					Log.i("=========", "===189======" + tt);
					MessageBean msb = JsonUtil.getMssagelist(tt, datakey);
					if (msb.getStat()) {
						LinkedList<MyLoveBean> mbl = (LinkedList<MyLoveBean>) msb.getDataMap().get("data");
						boolean isbh = false;
						Log.i("=========", "===192======" + mbl.size());
						// Each returned entry is matched to a stored row by cartoonid; entries
						// with no stored row are ignored.
						for (MyLoveBean myLoveBean : mbl) {
							// quotes doubled so the id stays inside the SQL literal
							MyLoveBean love = Util.findBean(fdb,MyLoveBean.class,"cartoonid='"+String.valueOf(myLoveBean.getCartoonid()).replace("'", "''")+"'");
							if(love!=null){
								Log.i("=========", "===195======" + love.getZxqs()+"======"+myLoveBean.getZxqs());
								// Only a change in zxqs triggers a save; gxsj is copied along with
								// it, but a change in gxsj alone is not written.
								if(!love.getZxqs().equals(myLoveBean.getZxqs())){
									love.setZxqs(myLoveBean.getZxqs());
									love.setGxsj(myLoveBean.getGxsj());
									fdb.update(love);
									isbh = true;
								}
							}
						}
						// The grid is refilled only when at least one row changed, by reading the
						// whole table again so it matches what was saved.
						if(isbh){
							// This local list shadows the field, so the field keeps the list read
							// in LoadDb.
							List<MyLoveBean> mylovelistdlbean = Util.findBeanAllMylove(fdb, MyLoveBean.class);
							if(mylovelistdlbean!=null){
								showlistdata(mylovelistdlbean);
							}
						}
						pullgridview.onRefreshComplete();
					} else {
						showToast(getResources().getString(R.string.no_connection));
						pullgridview.onRefreshComplete();
					}

				}
			});
		} else {
			pullgridview.onRefreshComplete();
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	private void startactivity() {
		if (!Util.getishavemainactivity(this, "com.alvalix.activity.MainActivity")) {
			Intent intent = new Intent();
			intent.setClass(this, MainActivity.class);
			startActivity(intent);
		}
	}
}
