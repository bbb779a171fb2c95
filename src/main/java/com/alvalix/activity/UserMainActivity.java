/*
 * User centre: it shows the logged-in user's profile and a paged list of their comments. onCreate
 * first fills the nickname and points from local storage through showUser(null), then requests the
 * profile and comments page 1 side by side. The profile reply replaces the single stored UserBean
 * row and refreshes the header. Comment paging works like the other lists: pull-down reloads page
 * 1, pull-up asks for page + 1, page only moves on non-empty data, and the retry view appears only
 * while nothing has been shown yet.
 */
package com.alvalix.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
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
import com.alvalix.adapter.MyplAdapter;
import com.alvalix.conf.Config;
import com.alvalix.entity.MessageBean;
import com.alvalix.entity.MyplBean;
import com.alvalix.entity.UserBean;
import com.alvalix.util.JsonUtil;
import com.alvalix.util.Log;
import com.alvalix.util.SharedPreferencesUtil;
import com.alvalix.util.Util;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/**
 * 用户中心: 昵称、手机、头像、积分, 我的评论, 我的回复, 退出登录
 */
public class UserMainActivity extends BaseActivity {
	private Context ctx;
	private TextView head_layout_text;
	private ImageButton head_layout_back;
	private ImageView user_pic;
	private TextView user_nichang, user_souji, user_jf;
	private LinearLayout request_layout, loading_failure_layout, road_empty_layout;
	private PullToRefreshListView pullView;
	private MyplAdapter mypladapter;
	private DisplayImageOptions options1;
	private String username;
	/**
	 * Last comments page shown. Only a successful, non-empty reply updates it.
	 */
	private int page = 1;
	/**
	 * Set to true by showplist once any comments appear and never reset. After that, errors only
	 * show a toast, and neither the retry view nor the empty view appears.
	 */
	private boolean ishavedata = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_main);
		ctx = this;
		// Read once here. Both requests send this name together with the stored password.
		username = Util.getdlname();
		// 头像, 同侧边菜单
		options1 = new DisplayImageOptions.Builder().showStubImage(R.drawable.logo_br)
				.showImageForEmptyUri(R.drawable.logo_br).showImageOnFail(R.drawable.logo_br)
				.cacheInMemory(false).cacheOnDisk(true).displayer(new RoundedBitmapDisplayer(360))
				.imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565).build();
		head_layout_back = (ImageButton) findViewById(R.id.head_layout_showLeft);
		head_layout_text = (TextView) findViewById(R.id.head_layout_text);
		head_layout_text.setText("个人中心");
		head_layout_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		user_pic = (ImageView) findViewById(R.id.user_pic);
		user_nichang = (TextView) findViewById(R.id.user_nichang);
		user_souji = (TextView) findViewById(R.id.user_souji);
		user_jf = (TextView) findViewById(R.id.user_jf);
		request_layout = (LinearLayout) findViewById(R.id.request_layout);
		loading_failure_layout = (LinearLayout) findViewById(R.id.loading_failure_layout);
		road_empty_layout = (LinearLayout) findViewById(R.id.road_empty_layout);
		// 我的回复
		findViewById(R.id.user_myhf).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(ctx, MyhfActivity.class);
				startActivity(intent);
			}
		});
		// 退出登录: 清除用户名、密码和昵称
		findViewById(R.id.user_logout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Util.setdlname("", "");
				SharedPreferencesUtil.putString(Config.nichang, "");
				showToast("已退出登录");
				finish();
			}
		});
		pullView = (PullToRefreshListView) findViewById(R.id.mh_listView);
		pullView.setMode(PullToRefreshBase.Mode.BOTH);
		pullView.setScrollingWhileRefreshingEnabled(true);
		ListView listview = pullView.getRefreshableView();
		listview.setCacheColorHint(0);
		pullView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				loadPlFromNT(1);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				loadPlFromNT(page + 1);
			}
		});
		// Fills the nickname and points from local data before the network reply arrives, so the
		// header is not blank in the meantime.
		showUser(null);
		loadUserFromNT();
		loadPlFromNT(1);
	}

	public void showUser(UserBean ub) {
		// Local values are written first; when ub is given, its nickname then overrides the stored
		// one.
		user_nichang.setText(Util.getdlnichang());
		user_jf.setText(String.valueOf(Util.getjf()));
		if (ub == null) {
			return;
		}
		user_nichang.setText(ub.getNichang());
		// The phone is set only when the server sent one; otherwise the field keeps whatever it
		// already shows.
		if (ub.getSouji() != null) {
			user_souji.setText(Util.repalcesouj(ub.getSouji()));
		}
		// A null or empty picture name uses the default head image; any other name is appended to
		// the user image prefix.
		if (ub.getTxpic() == null || "".equals(ub.getTxpic())) {
			user_pic.setImageResource(R.drawable.right_navigation_head_default);
		} else {
			imageLoader.displayImage("http://images.example/userimg/" + ub.getTxpic(), user_pic, options1, animateFirstListener);
		}
	}

	/**
	 * 用户资料, 保存为UserBean(侧边菜单读头像)
	 */
	public void loadUserFromNT() {
		String url = "http://comicapi.example/user.php";
		Map<String, String> data = new HashMap<String, String>();
		data.put("username", username);
		data.put("password", Util.getdlpasswd());
		AjaxParams post = Util.postdexurl("", data);
		fh.post(url, post, new AjaxCallBack<Object>() {
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				showToast(R.string.no_connection);
			}

			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				Log.i("========", "======user===" + (String) t);
				Map<String, Type> datakey = new HashMap<String, Type>();
				datakey.put("data", new TypeToken<LinkedList<UserBean>>() {
				}.getType());
				MessageBean msb = JsonUtil.getMssagelist((String) t, datakey);
				if (!msb.getStat()) {
					showToast(msb.getMsg());
				} else {
					List<UserBean> ul = (LinkedList<UserBean>) msb.getDataMap().get("data");
					// A success status with no rows leaves both the stored user and the header
					// unchanged.
					if (ul != null && ul.size() > 0) {
						UserBean ub = ul.get(0);
						// 只保存登录用户的一行
						fdb.deleteAll(UserBean.class);
						fdb.save(ub);
						showUser(ub);
					}
				}
			}
		});
	}

	/**
	 * 我的评论(分页); 没有显示过评论时失败显示重试
	 */
	public void loadPlFromNT(final int pagent) {
		String url = "http://comicapi.example/mypl.php";
		Map<String, String> data = new HashMap<String, String>();
		data.put("page", pagent + "");
		data.put("username", username);
		data.put("password", Util.getdlpasswd());
		AjaxParams post = Util.postdexurl("", data);
		fh.post(url, post, new AjaxCallBack<Object>() {
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				pullView.onRefreshComplete();
				request_layout.setVisibility(View.GONE);
				showToast(R.string.no_connection);
				// Before any comments are on screen, the retry view offers the same page again;
				// afterwards a failure keeps the list and only shows a toast.
				if (!ishavedata) {
					showfailure(pagent);
				}
			}

			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				pullView.onRefreshComplete();
				Map<String, Type> datakey = new HashMap<String, Type>();
				datakey.put("plist", new TypeToken<LinkedList<MyplBean>>() {
				}.getType());
				MessageBean msb = JsonUtil.getMssagelist((String) t, datakey);
				if (!msb.getStat()) {
					showToast(R.string.error_connection);
					request_layout.setVisibility(View.GONE);
					if (!ishavedata) {
						showfailure(pagent);
					}
				} else {
					List<MyplBean> pl = (LinkedList<MyplBean>) msb.getDataMap().get("plist");
					request_layout.setVisibility(View.GONE);
					loading_failure_layout.setVisibility(View.GONE);
					// An empty page 1 shows the empty view only if nothing has been shown yet. Any
					// other empty page means no more comments. Example: page is 3 and page 4 comes
					// back empty; a toast appears, page stays 3, and the next pull-up asks for 4
					// again.
					if (pagent == 1 && pl.size() == 0 && !ishavedata) {
						road_empty_layout.setVisibility(View.VISIBLE);
					} else if (pl.size() == 0) {
						showToast("没有更多评论了！");
					} else {
						road_empty_layout.setVisibility(View.GONE);
						// Set before showplist, which reads page == 1 to choose between replacing
						// and appending.
						page = pagent;
						showplist(pl);
					}
				}
			}
		});
	}

	/**
	 * pagent is captured, so a retry asks for the page that failed rather than always page 1.
	 */
	private void showfailure(final int pagent) {
		loading_failure_layout.setVisibility(View.VISIBLE);
		road_empty_layout.setVisibility(View.GONE);
		loading_failure_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loading_failure_layout.setVisibility(View.GONE);
				request_layout.setVisibility(View.VISIBLE);
				loadPlFromNT(pagent);
			}
		});
	}

	public void showplist(List<MyplBean> plist) {
		ishavedata = true;
		// The first batch creates the adapter. Later batches replace the list when page is 1 and
		// append otherwise.
		if (mypladapter == null) {
			mypladapter = new MyplAdapter(ctx, plist, imageLoader, fdb);
			pullView.setAdapter(mypladapter);
		} else {
			mypladapter.addmore(plist, page == 1);
		}
	}
}
