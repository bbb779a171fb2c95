/*
 * Builds a home screen of swipeable pages, one per tab parsed from JSON kept in shared
 * preferences, each with a pull-to-refresh image grid and loading, failure and empty layouts held
 * in maps keyed by tab id. A message on mLoadDataHandler whose arg1 is a page index loads that
 * tab: cached rows from the database show at once, then a second later page 1 is fetched, saved
 * back as the tab's cache and shown. Pulling down reloads page 1 and pulling up fetches the next
 * page, both from the tab's stored URL plus a page parameter.
 */
package com.alvalix.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.alvalix.R;
import com.alvalix.activity.MainActivity;
import com.alvalix.activity.SearchActivity;
import com.alvalix.adapter.GridimgeAdapter;
import com.alvalix.adapter.IndexFramePagerAdapter;
import com.alvalix.adapter.ScrollingTabsAdapter;
import com.alvalix.conf.Config;
import com.alvalix.entity.DbList;
import com.alvalix.entity.MessageBean;
import com.alvalix.entity.MhBean;
import com.alvalix.entity.TabBean;
import com.alvalix.util.JsonUtil;
import com.alvalix.util.SharedPreferencesUtil;
import com.alvalix.util.Util;
import com.alvalix.view.ScrollableTabView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.http.AjaxCallBack;

/**
 * 
 * 首页碎片类
 * 
 */
@SuppressLint("ValidFragment")
public class IndexFragment extends BaseFragment implements OnPageChangeListener {
	private static final String TAG = "NewsFragment";
	private Activity mActivity;
	private Context ctx;

	/**
	 * 滑动的viewpager
	 */
	private ViewPager mPager;
	/**
	 * Optional outside listener told of each page selection, in addition to the tab strip.
	 */
	private MyPageChangeListener myPageChangeListener;

	private View showLeft;
	private View showRight;

	/**
	 * Inflated page views in tab order, handed to the pager adapter; isEnd measures against its
	 * size.
	 */
	private List<View> views = new ArrayList<View>();
	private ArrayList<TabBean> tab_list = new ArrayList<TabBean>();

	private LinearLayout request_layout, loading_failure_layout, road_empty_layout;
	/**
	 * Per-tab maps keyed by tab id hold each page's loading, failure and empty layouts and its
	 * grid; onCreateView fills them and onDestroyView empties them.
	 */
	private Map<String, LinearLayout> mRequestLayoutMap = new HashMap<String, LinearLayout>();
	private Map<String, LinearLayout> mloading_failure_layoutMap = new HashMap<String, LinearLayout>();
	private Map<String, LinearLayout> mroad_empty_layoutMap = new HashMap<String, LinearLayout>();
	private Map<String, PullToRefreshGridView> mpugridtviewMap = new HashMap<String, PullToRefreshGridView>();
	/**
	 * Grid adapter per tab, made on the tab's first showListData call; whether an entry exists
	 * decides if later lists are appended or a new adapter is set up.
	 */
	private Map<String, BaseAdapter> adapterMap = new HashMap<String, BaseAdapter>();
	/**
	 * Last page loaded per tab: set to 1 by each first-page fetch or pull-down, and moved to n by
	 * a successful pull-up that loads page n.
	 */
	private Map<String, Integer> pagemap = new HashMap<String, Integer>();
	/**
	 * Base list URL per tab, saved by loadDataListFromNet and reused by LoadmoreData with a page
	 * parameter appended.
	 */
	private Map<String, String> url_idMap = new HashMap<String, String>();
	private DisplayImageOptions options;
	protected ImageLoader imageLoader = ImageLoader.getInstance();

	private IndexFramePagerAdapter indexframepageAdapter;
	private ScrollableTabView mScrollableTabView;
	private ScrollingTabsAdapter mScrollingTabsAdapter;
	/**
	 * Bound to the looper of the thread that constructs the fragment; arg1 is a page index, and
	 * both branches map it to the tab id at that index, so case 0 and the default do the same
	 * work.
	 */
	private Handler mLoadDataHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.arg1) {
			case 0:
				loadDataListFromDB(tab_list.get(0).getId(), msg.arg1);
				break;
			default:
				loadDataListFromDB(tab_list.get(msg.arg1).getId(), msg.arg1);
				break;
			}
		}
	};

	public IndexFragment() {

	}

	public IndexFragment(Activity mActivity) {
		this.mActivity = mActivity;
	}

	private ImageButton mTopBackView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i(TAG, "onCreate");

		// Images are cached on disk but not in memory, decoded as RGB_565, with placeholder
		// drawables for loading, an empty URI and failure.
		options = new DisplayImageOptions.Builder().showStubImage(R.drawable.default_pic_293x333)
				.showImageForEmptyUri(R.drawable.default_fail_pic_1293x333).showImageOnFail(R.drawable.default_fail_pic_1293x333)
				.cacheInMemory(false).cacheOnDisk(true).imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.i(TAG, "onDestroy");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.i(TAG, "onCreateView");
		View mView = inflater.inflate(R.layout.view_pager, null);

		ctx = getActivity();
		showLeft = mView.findViewById(R.id.head_layout_showLeft);
		showRight = mView.findViewById(R.id.head_layout_showRight);

		// 获取数据
		tab_list = JsonUtil.getTagBeanList(SharedPreferencesUtil.getString(Config.IndexJsonTag));
		// Each tab gets its own inflated page registered under its id; if two tabs share an id,
		// the later page's views overwrite the earlier entries in every map.
		for (int i = 0; i < tab_list.size(); i++) {
			String tabId = tab_list.get(i).getId();
			Log.i(TAG, "===url=====" + tab_list.get(i).getUrl());

			View itemView = inflater.inflate(R.layout.indexframe_layout, null);

			PullToRefreshGridView pulgridview = (PullToRefreshGridView) itemView.findViewById(R.id.pull_refresh_grid);
			// Lets the user keep scrolling the grid while a refresh is running.
			pulgridview.setScrollingWhileRefreshingEnabled(true);

			LinearLayout request_layout = (LinearLayout) itemView.findViewById(R.id.request_layout);
			LinearLayout loading_failure_layout = (LinearLayout) itemView.findViewById(R.id.loading_failure_layout);
			LinearLayout road_empty_layout = (LinearLayout) itemView.findViewById(R.id.road_empty_layout);

			mpugridtviewMap.put(tabId, pulgridview);
			mRequestLayoutMap.put(tabId, request_layout);
			mloading_failure_layoutMap.put(tabId, loading_failure_layout);
			mroad_empty_layoutMap.put(tabId, road_empty_layout);

			// Pages are added in tab order, so a pager position is also an index into tab_list.
			views.add(itemView);

		}

		mPager = (ViewPager) mView.findViewById(R.id.vp_list);
		// mLoadDataHandler goes to the adapter; its handleMessage, with arg1 as the page index, is
		// what starts loading a tab.
		indexframepageAdapter = new IndexFramePagerAdapter(views, mLoadDataHandler);

		mPager.setAdapter(indexframepageAdapter);

		// This fragment receives page changes and passes them on to the tab strip and the optional
		// listener.
		mPager.setOnPageChangeListener(this);

		initScrollableTabs(mView, mPager);

		return mView;
	}

	/**
	 * The tab strip is built from the same tab_list as the pages and is linked to the pager so the
	 * two stay in step.
	 */
	private void initScrollableTabs(View view, ViewPager mViewPager) {
		mScrollableTabView = (ScrollableTabView) view.findViewById(R.id.scrollabletabview);
		mScrollingTabsAdapter = new ScrollingTabsAdapter(ctx, tab_list);
		mScrollableTabView.setAdapter(mScrollingTabsAdapter);
		Log.i("111", "======mViewPager==" + mViewPager);
		mScrollableTabView.setViewPage(mViewPager);
	}

	public ViewPager getViewPage() {
		return mPager;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		showLeft.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Log.i(TAG, "s====howLeft= setOnClickListener==");

				Intent intent = new Intent();

				intent.setClass(ctx, SearchActivity.class);

				startActivity(intent);

			}
		});

		showRight.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				((MainActivity) getActivity()).showRight();
			}
		});
	}

	public boolean isFirst() {
		// Needs mPager from onCreateView; with no pages the current item is 0, so this returns
		// true.
		return mPager.getCurrentItem() == 0;
	}

	public boolean isEnd() {
		// With no pages views.size() - 1 is -1, so this returns false while isFirst returns true.
		return mPager.getCurrentItem() == views.size() - 1;
	}

	public interface MyPageChangeListener {
		public void onPageSelected(int posion);
	}

	public void setMyPageChangeListener(MyPageChangeListener listener) {
		this.myPageChangeListener = listener;
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int arg0) {
		if (myPageChangeListener != null) {
			myPageChangeListener.onPageSelected(arg0);
		}
		// The null check covers page callbacks that arrive after onDestroyView has cleared the tab
		// strip.
		if (mScrollableTabView != null) {
			mScrollableTabView.selectTab(arg0);
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		Log.i(TAG, "onDestroyView");
		// Drops per-view references so the inflated pages are not held once the view is gone. The
		// maps and the page list are emptied, not dropped, because a new view fills them again; the
		// adapters go too, so the new grids get their own.
		indexframepageAdapter = null;
		mScrollableTabView = null;
		mScrollingTabsAdapter = null;
		mActivity = null;
		mRequestLayoutMap.clear();
		mloading_failure_layoutMap.clear();
		mroad_empty_layoutMap.clear();
		mpugridtviewMap.clear();
		adapterMap.clear();
		views.clear();
	}

	/**
	 * Shows the tab's cached rows at once if there are any, hiding all three state layouts, then
	 * fetches from the network; the flag tells that fetch whether cached content is already on
	 * screen.
	 */
	private void loadDataListFromDB(final String tabId, final int postion) {

		final LinearLayout requestLayout = this.mRequestLayoutMap.get(tabId);
		final LinearLayout failureLayout = this.mloading_failure_layoutMap.get(tabId);
		final LinearLayout emptyLayout = this.mroad_empty_layoutMap.get(tabId);

		Log.i(TAG, "=======loadDataListFromDB==========");
		// Reads the rows stored under this tab id in the DbList table.
		List<MhBean> mbl = Util.findmh(fdb, DbList.class, tabId);
		boolean havedata = false;
		if (mbl != null && mbl.size() > 0) {
			Log.i(TAG, "=======fdb==========" + mbl.size());
			showListData(tabId, mbl, true);
			requestLayout.setVisibility(View.GONE);
			failureLayout.setVisibility(View.GONE);
			emptyLayout.setVisibility(View.GONE);
			havedata = true;
		}
		final boolean ishavedata = havedata;
		// This Handler binds to the calling thread's looper, so the network fetch starts one
		// second later on that thread.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				loadDataListFromNet(tabId, ishavedata, postion);
			}
		}, 1000L);
	}

	public void showListData(final String tabId, List<MhBean> almh, boolean isshow) {
		Log.i(TAG, "=======showListData==========");
		// On a tab's first call this creates an adapter and the pull listeners; later calls append
		// to the existing adapter and close any running pull refresh.
		if (adapterMap.get(tabId) == null) {
			GridimgeAdapter gridadapter = new GridimgeAdapter(ctx, options, almh, imageLoader);
			final GridView mGridView = mpugridtviewMap.get(tabId).getRefreshableView();
			mGridView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
			mGridView.setAdapter(gridadapter);
			adapterMap.put(tabId, gridadapter);

			// Pull-down asks for page 1; pull-up asks for the page after the one in pagemap, so
			// after page 2 it requests page 3.
			mpugridtviewMap.get(tabId).setOnRefreshListener(new OnRefreshListener2<GridView>() {
				@Override
				public void onPullDownToRefresh(final PullToRefreshBase<GridView> refreshView) {
					LoadmoreData(tabId, 1);
				}

				@Override
				public void onPullUpToRefresh(final PullToRefreshBase<GridView> refreshView) {
					LoadmoreData(tabId, pagemap.get(tabId) + 1);
				}
			});
		} else {
			((GridimgeAdapter) adapterMap.get(tabId)).addmored(almh, true);
			mpugridtviewMap.get(tabId).onRefreshComplete();
		}
	}

	/**
	 * Fetches a tab's first page; postion indexes tab_list for the URL, while tabId keys the maps.
	 */
	public void loadDataListFromNet(final String tabId, final boolean ishavedata, final int postion) {
		Log.i(TAG, "=======url==" + postion + "=======" + tab_list.get(postion).getUrl());

		String url = Util.getindexurl("", tab_list.get(postion).getUrl());
		Log.i(TAG, "=======url=========" + url);

		// The page counter is reset and the base URL stored before the request is sent, so later
		// pulls use this URL even while the request is still running.
		pagemap.put(tabId, 1);
		url_idMap.put(tabId, url);
		fh.get(url, new AjaxCallBack<Object>() {
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				Log.i(TAG, "=======onFailure==========");
				// Replies can arrive after the fragment has left its activity or lost its view;
				// then no UI work is done.
				if (IndexFragment.this.getActivity() != null && getView() != null) {
					// The failure layout only appears with nothing cached; otherwise the cached
					// list stays and the toast is skipped.
					if (!ishavedata) {
						showToast(ctx.getResources().getString(R.string.no_connection));

						// Swaps the loading layout for the failure layout, whose click shows
						// loading again and reruns the cache-then-network load for this tab.
						mRequestLayoutMap.get(tabId).setVisibility(View.GONE);
						mloading_failure_layoutMap.get(tabId).setVisibility(View.VISIBLE);
						mloading_failure_layoutMap.get(tabId).setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								mRequestLayoutMap.get(tabId).setVisibility(View.VISIBLE);
								mloading_failure_layoutMap.get(tabId).setVisibility(View.GONE);
								loadDataListFromDB(tabId, postion);
							}
						});
					}
				}
			}

			@Override
			public void onSuccess(Object t) {
				Log.i(TAG, "=======onSuccess==========");
				if (IndexFragment.this.getActivity() != null && getView() != null) {
					Map<String, Type> datakey = new HashMap<String, Type>();
					datakey.put("data", new TypeToken<LinkedList<MhBean>>() {
					}.getType());
					// The reply is parsed with its data field read as a list of MhBean; a false
					// stat counts as a server error.
					MessageBean msb = JsonUtil.getMssagelist((String) t, datakey);
					if (!msb.getStat()) {
						showToast(R.string.error_connection);
						// On a server error the failure layout is shown only when nothing is
						// cached, but the retry click is attached in either case.
						if (!ishavedata) {
							mloading_failure_layoutMap.get(tabId).setVisibility(View.VISIBLE);
						}
						mloading_failure_layoutMap.get(tabId).setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								mRequestLayoutMap.get(tabId).setVisibility(View.VISIBLE);
								mloading_failure_layoutMap.get(tabId).setVisibility(View.GONE);
								loadDataListFromDB(tabId, postion);
							}
						});
					} else {

						LinkedList<MhBean> mbl = (LinkedList<MhBean>) msb.getDataMap().get("data");
						String mhbeeanstr = msb.getDataMapstr().get("data");
						Log.i(TAG, "=========" + mhbeeanstr + "==========");

						mRequestLayoutMap.get(tabId).setVisibility(View.GONE);
						mloading_failure_layoutMap.get(tabId).setVisibility(View.GONE);

						// An empty list shows the empty layout and leaves both the cache and the
						// grid unchanged.
						if (mbl == null || mbl.size() < 1) {
							mroad_empty_layoutMap.get(tabId).setVisibility(View.VISIBLE);
						} else {
							mroad_empty_layoutMap.get(tabId).setVisibility(View.GONE);
							/**
							 * 删
							 */
							fdb.deleteByWhere(DbList.class, "urllx='" + String.valueOf(tabId).replace("'", "''") + "'");
							DbList dl = new DbList();
							dl.setData(mhbeeanstr);
							dl.setUrllx(tabId);
							fdb.save(dl);
							// If the tab already has an adapter, for example from the cached rows,
							// the list is appended to it instead of replacing the grid.
							showListData(tabId, mbl, true);
							super.onSuccess(t);
						}
					}
				}
			}
		});
	}

	public void LoadmoreData(final String par, final int page) {
		// The page number is appended to the stored base URL; with page 3 the request goes to that
		// URL followed by &page=3.
		String url = url_idMap.get(par) + "&page=" + page;
		fh.get(url, new AjaxCallBack<Object>() {

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				// A reply that arrives after the view is gone is dropped.
				if (getView() == null)
					return;
				// A failed pull only ends the refresh; pagemap is unchanged, so the next pull-up
				// asks for the same page again.
				showToast(R.string.error_connection);
				mpugridtviewMap.get(par).onRefreshComplete();
			}

			@Override
			public void onSuccess(Object t) {
				if (getView() == null)
					return;
				Map<String, Type> datakey = new HashMap<String, Type>();
				datakey.put("data", new TypeToken<LinkedList<MhBean>>() {
				}.getType());
				MessageBean msb = JsonUtil.getMssagelist((String) t, datakey);
				if (msb.getStat()) {
					LinkedList<MhBean> mhbeean = (LinkedList<MhBean>) msb.getDataMap().get("data");
					String mhbeeanstr = msb.getDataMapstr().get("data");
					// An empty page shows a no-more-data toast and ends the refresh without moving
					// pagemap.
					if (mhbeean == null || mhbeean.size() < 1) {
						showToast(R.string.no_more_data);
						mpugridtviewMap.get(par).onRefreshComplete();
					} else {
						// Page 1 from a pull-down replaces the tab's cache and resets the counter;
						// any other page is only appended, and pagemap moves to that page.
						if (page == 1) {
							((GridimgeAdapter) adapterMap.get(par)).addmored(mhbeean, true);
							pagemap.put(par, 1);
							/**
							 * 刷新数据
							 */
							fdb.deleteByWhere(DbList.class, "urllx='" + String.valueOf(par).replace("'", "''") + "'");
							DbList dl = new DbList();
							dl.setData(mhbeeanstr);
							dl.setUrllx(par);
							fdb.save(dl);
							mpugridtviewMap.get(par).onRefreshComplete();
						} else {
							((GridimgeAdapter) adapterMap.get(par)).addmored(mhbeean, false);
							pagemap.put(par, page);
							mpugridtviewMap.get(par).onRefreshComplete();
						}
						super.onSuccess(t);
					}
				} else {
					// A false stat shows an error toast and closes the refresh, leaving the grid
					// and pagemap as they were.
					showToast(R.string.error_connection);
					mpugridtviewMap.get(par).onRefreshComplete();
				}
			}
		});
	}

}
