/*
 * Shows one comment and its replies: the comment is drawn as a list header and the replies as rows
 * in a pull-up list that loads one page at a time. onCreate first restores the last saved first
 * page from the local database through LoadfromDb, and onResume then requests page 1 from the
 * server. loadDataListFromNT parses the response, redraws the header through showData and passes
 * the rows to showplist. For page 1 it also rewrites the two cached records keyed "plhfdata_"+plid
 * and "plhfbean_"+plid. The shared fields page and ishavedata decide whether rows are reset or
 * appended, and whether a failure layer with a retry click appears. Long-pressing a reply opens a
 * menu that either opens the reply form (through login when needed) or posts a report for that
 * reply.
 */
package com.alvalix.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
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
import com.alvalix.adapter.PlhfAdapter;
import com.alvalix.entity.Data;
import com.alvalix.entity.DbList;
import com.alvalix.entity.MessageBean;
import com.alvalix.entity.PlhfBean;
import com.alvalix.entity.PlhfData;
import com.alvalix.util.JsonUtil;
import com.alvalix.util.TimeUtil;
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

/**
 * 评论回复
 */
public class PlhfActivity extends BaseActivity{
	private Context ctx;
	
	// 获取传递过来的值
	private Data data;
	/**
	 * Every cache key, request and outgoing Intent built here uses this id.
	 */
	private String plid; // 评论id 
	private String mhmc;
	
	private TextView head_layout_text;
	private ImageButton head_layout_back, head_layout_me, head_layout_me1;
	// 网络异常时层
	private LinearLayout request_layout, loading_failure_layout;
	// 没有评论时层
	private LinearLayout road_empty_layout;
	
	// 上拉刷新控件
	private PullToRefreshListView pullView;
	// 评论列表 
	private ListView hflistview; 
	// 评论适配器 
	private PlhfAdapter plhfadapter;
	
	// 装载评论headview
	private LinearLayout head_vew;  
	// 评论人头像 
	private ImageView pltx;  
	// 评论人
	private TextView plname;  
	// 评论时间
	private TextView pltime; 
	// 评论内容 
	private TextView plcontent; 
	// 回复数 
	private TextView plcomment; 
	// 用户图像默认 
    public DisplayImageOptions options; 
    
	// 评论list 
	private List<PlhfBean> plhflist; 
	/**
	 * Holds the last parsed comment, whether it came from the cache or from the network.
	 */
	private PlhfData plhfdata; 
	// 当前页 开始是1 以后根据上拉刷新动作 加 1 
	private int page = 1; 
	// 判断是否有数据
	private boolean ishavedata = false ;   
	private String mhid;

	@Override
	protected void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState); 
		setContentView(R.layout.activity_plhf); 
		ctx = this; 
		
		// 获取传递过来的 评论id
		Bundle b = this.getIntent().getExtras(); 
		if (b != null) { 
			plid = b.getString("plid");
		} 
		if (plid == null || plid.length() < 1) {
			showToast("参数错误！");
			this.finish();
		}
		// Avatars are drawn round, with one placeholder for loading, an empty URI and failure, and
		// are cached in memory and on disk; RGB_565 uses two bytes per pixel instead of four.
		options = new DisplayImageOptions.Builder() 
				.showStubImage(R.drawable.cbg) // 
				.showImageForEmptyUri(R.drawable.cbg) 
				.showImageOnFail(R.drawable.cbg) 
				.cacheInMemory(true) 
				.cacheOnDisk(true) 
				.displayer(new RoundedBitmapDisplayer(360)) // 
				.imageScaleType(ImageScaleType.EXACTLY) 
				.bitmapConfig(Bitmap.Config.RGB_565) 
				.build(); 
		head_layout_back = (ImageButton) findViewById(R.id.head_layout_showLeft); 
		head_layout_text = (TextView) findViewById(R.id.head_layout_text); 
		head_layout_text.setText("评论回复");
		
		request_layout = (LinearLayout) findViewById(R.id.request_layout); 
		loading_failure_layout = (LinearLayout) findViewById(R.id.loading_failure_layout); 
		 
		head_layout_back.setOnClickListener(new View.OnClickListener() { 

			@Override 
			public void onClick(View v) {
				PlhfActivity.this.finish(); 
			} 
		}); 
		head_layout_me = (ImageButton) findViewById(R.id.head_layout_me);
		
		head_layout_me1 = (ImageButton) findViewById(R.id.head_layout_me1); 
		head_layout_me1.setImageResource(R.drawable.hf); 
		head_layout_me1.setVisibility(View.VISIBLE); 
		// This button passes only plid, so the form opens with no floor and no target reply. When
		// the user is not logged in, LoginActivity receives the same data plus the form's class
		// name under "nextactivity".
		head_layout_me1.setOnClickListener(new View.OnClickListener() { 
			@Override 
			public void onClick(View v) { 
				if (Util.isdenglu()) { 
					Intent intent = new Intent(); 
					intent.setClass(ctx, PlhftjActivity.class); 
					Data d = new Data(); 
					d.data.put("plid", plid);
					
					intent.putExtra("data", d); 
					ctx.startActivity(intent); 
				} else { 
					Intent intent = new Intent(); 
					intent.setClass(ctx, LoginActivity.class); 
					Data d = new Data(); 
					d.data.put("plid", plid);
					
					intent.putExtra("data", d); 
					intent.putExtra("nextactivity", PlhftjActivity.class.getName()); 
					ctx.startActivity(intent); 
				} 
			} 
		}); 
		pullView = (PullToRefreshListView) this.findViewById(R.id.mh_listView); 

		// PULL_FROM_END means only pulling up at the bottom of the list fires a refresh, so
		// onPullUpToRefresh is the normal path and onPullDownToRefresh is not reached in this
		// mode.
		pullView.setMode(PullToRefreshBase.Mode.PULL_FROM_END); 

		// true为在刷新期间保持滑动，false为禁用 
		pullView.setScrollingWhileRefreshingEnabled(true); 
		hflistview = pullView.getRefreshableView(); 
		// A transparent cache colour hint keeps the list background from turning solid while it
		// scrolls.
		hflistview.setCacheColorHint(0); 
		// Registering the list makes a long press call onCreateContextMenu.
		this.registerForContextMenu(hflistview);          
		pullView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() { 
			@Override 
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) { 
				String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME 
						| DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL); 
				// Update the LastUpdatedLabel 
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label); 
				loadDataListFromNT(plid, ishavedata, 1);
			} 

			@Override 
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) { 
				// Asks for the page after the one shown; page only advances inside
				// loadDataListFromNT after a non-empty response. For example, with page 2 shown
				// this requests 3, and if 3 comes back empty page stays 2, so the next pull asks
				// for 3 again.
				loadDataListFromNT(plid, ishavedata, page + 1); 
			} 
		}); 
		 
		// 先从数据库加载数据 
		LoadfromDb(); 
	} 

	/** 
	 * 初始化数据库加载 Description: 
	 * 
	 */ 
	public void LoadfromDb() { 
		// Both cached records must exist. The comment and the reply list are parsed separately,
		// and the layers are hidden only when the comment parses. ishavedata then turns true, so a
		// later network failure shows only a toast and not the failure layer.
		DbList dblist = Util.find(fdb, DbList.class, "plhfdata_" + plid); 
		DbList dblist2 = Util.find(fdb, DbList.class, "plhfbean_" + plid); 
		if (dblist != null && dblist2 != null) { 
			plhfdata = JsonUtil.parseUserFromJson(dblist.getData(), PlhfData.class); 
			plhflist = JsonUtil.parseUserFromJsons(dblist2.getData(), new TypeToken<LinkedList<PlhfBean>>() { 
			}.getType()); 
			if (plhfdata != null) { 
				showData(plhfdata); 
				showplist(plhflist); 
				request_layout.setVisibility(View.GONE); 
				loading_failure_layout.setVisibility(View.GONE); 
				ishavedata = true; 
			} 
		} 
	} 

	/** 
	 * 程序 onresume 加载 网络 Description: 
	 * 
	 */ 
	@Override 
	protected void onResume() { 
		super.onResume(); 
		// ishavedata is captured before posting, and the load runs after onResume returns. Because
		// this runs on every resume, returning from the reply form reloads page 1 and shows the
		// new reply.
		final boolean hdata = ishavedata; 
		new Handler().postDelayed(new Runnable() { 
			public void run() { 
				// 网络 
				loadDataListFromNT(plid, hdata, 1);  
			} 
		}, 1); 
	} 

	/** 
	 * 装载数据 Description: 
	 * 
	 * @param plhfdata 
	 */ 
	public void showData(PlhfData plhfdata) { 
		// The header is inflated and added only on the first call; later calls reuse its views.
		// Both load paths call showData before showplist, so the header is added before the
		// adapter is set.
		if (head_vew == null) { 
			head_vew = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.item_subcomment, null); 
			pltx = (ImageView) head_vew.findViewById(R.id.proimg); 
			plname = (TextView) head_vew.findViewById(R.id.name); 
			pltime = (TextView) head_vew.findViewById(R.id.time); 
			plcontent = (TextView) head_vew.findViewById(R.id.content); 
			plcomment = (TextView) head_vew.findViewById(R.id.comment); 
			hflistview.addHeaderView(head_vew); 
		} 
		 
		// 显示用户头像 
		imageLoader.displayImage("http://api.example/userimg/" + plhfdata.getTxpic(), 
				pltx, 
				options, 
				animateFirstListener); 
		// 用户昵称 
		plname.setText(plhfdata.getNichang()); 
		// 显示发布时间 
		pltime.setText(TimeUtil.getDate(plhfdata.getCreatetime())); 
		// 显示评论内容 
		plcontent.setText(plhfdata.getPlnr()); 
		// 显示回复数 
		plcomment.setText("回复(" + plhfdata.getHfcount() + ")"); 
	} 
	 
	/** 
	 * 装载list Description: 
	 * 
	 * @param plhflist 
	 */ 
	public void showplist(List<PlhfBean> plhflist) { 
		// The first call creates and sets the adapter. Later calls hand the rows to addmore, with
		// the flag true only while page is 1. The network path assigns page before calling this.
		if (plhfadapter == null) { 
			plhfadapter = new PlhfAdapter(ctx, plhflist, imageLoader, options); 
			pullView.setAdapter(plhfadapter); 
		} else { 
			if (page == 1) { 
				plhfadapter.addmore(plhflist, true); 
			} else { 
				plhfadapter.addmore(plhflist, false); 
			} 
		} 
	} 

	/** 
	 * 获取数据 根据page 和 评论id Description: 回复 
	 * 
	 */ 
	public void loadDataListFromNT(final String plid, final boolean ishavedata, final int pagent) { 
		// The ishavedata parameter is the caller's snapshot and shadows the field. It only decides
		// whether a failure shows the retry layer; the field itself is updated through
		// PlhfActivity.this.
		String url = "http://api.example/pl/plhflist.php"; 
		Log.i("========", "======url===" + url); 
		Log.i("========", "======pagent===" + pagent); 
		Map<String, String> data = new HashMap<String, String>(); 
		data.put("page", pagent + ""); 
		data.put("plid", plid); 
		AjaxParams post = Util.postdexurl("", data);  
		fh.post(url, post, new AjaxCallBack<Object>() { 
			@Override 
			public void onSuccess(Object t) { 
				super.onSuccess(t); 
				Log.i("========", "======onSuccess===" + (String) t); 
				// The refresh spinner is stopped first, so it ends whatever the response holds.
				pullView.onRefreshComplete(); 
				
				// hflist 按列表类型解析
				Map<String, Type> datakey = new HashMap<String, Type>(); 
				// Typing "hflist" as a LinkedList lets getDataMap return ready reply objects,
				// while getDataMapstr keeps the raw string of the same key for caching.
				datakey.put("hflist", new TypeToken<LinkedList<PlhfBean>>() { }.getType()); 
				MessageBean msb = JsonUtil.getMssagelist((String) t, datakey); 
				// When the server reports failure, the retry layer appears only if nothing was
				// shown when the request started. Clicking it swaps back to the loading layer and
				// requests the same page again.
				if (!msb.getStat()) { 
					showToast(R.string.error_connection); 
					if (!ishavedata) { 
						loading_failure_layout.setVisibility(View.VISIBLE); 
						request_layout.setVisibility(View.GONE); 
						loading_failure_layout.setOnClickListener(new View.OnClickListener() { 
							@Override 
							public void onClick(View v) { 
								loading_failure_layout.setVisibility(View.GONE); 
								request_layout.setVisibility(View.VISIBLE); 
								loadDataListFromNT(plid, ishavedata, pagent); 
							} 
						}); 
					} 
				} else {
					// 解析后台回复评论内容
					LinkedList<PlhfBean> pl = (LinkedList<PlhfBean>) msb.getDataMap().get("hflist"); 
				
					// 解析后台返回字符串数据
					final String hf_str = msb.getDataMapstr().get("hflist"); 
					// 需要写到数据库的字符串数据格式 
					String datastr = ""; 
					try { 
						// The comment object is read from the "plda" field of the raw JSON. If
						// that throws, datastr stays "" and that is what gets parsed and cached.
						JSONObject md = new JSONObject((String) t); 
						datastr = md.getString("plda").toString(); 
					} catch (JSONException e) { 
						e.printStackTrace(); 
					} 
					// 解析转换为 评论对象 
					plhfdata = JsonUtil.parseUserFromJson(datastr, PlhfData.class);  

					showData(plhfdata); 
					
					// 是否有评论
					if (pl.size() == 0 && pagent != 1) { 
						showToast("没有更多评论了！"); 
					} else { 
						// 记录当前页 
						page = pagent; 
						
						// 加载评论内容 
						showplist(pl); 
						
						// 保存回复列表内容 到数据库 
						if (page == 1) { 
							// Copied into a final local so the anonymous Runnable can capture it.
							final String das = datastr; 
							new Thread(new Runnable() { 
								public void run() { 
									// 评论内容 
									fdb.deleteByWhere(DbList.class, "urllx= 'plhfdata_" + plid + "'"); 
									DbList dl = new DbList(); 
									dl.setData(das);  
									// 保存到数据库 
									dl.setUrllx("plhfdata_" + plid); 
									fdb.save(dl); 
									
									// 回复列表内容 
									fdb.deleteByWhere(DbList.class, "urllx= 'plhfbean_" + plid + "'"); 
									DbList dl1 = new DbList(); 
									dl1.setData(hf_str);
									// 保存到数据库 
									dl1.setUrllx("plhfbean_" + plid); 
									fdb.save(dl1); 
							} 
						}).start(); 
					} 
					// Reached for every successful response, including an empty later page, so the
					// layers are hidden and ishavedata turns true.
					request_layout.setVisibility(View.GONE); 
					loading_failure_layout.setVisibility(View.GONE); 
					PlhfActivity.this.ishavedata = true; 
				} 
			} 
		} 

		@Override 
		public void onFailure(Throwable t, int errorNo, String strMsg) { 
				super.onFailure(t, errorNo, strMsg); 
				// On a transport failure the loading layer is hidden and a toast shown. The retry
				// layer appears only when no data was shown at the time of the call, and its click
				// reloads the same page.
				Log.i("========", "======strMsg===" + strMsg + "==========ishavedata=" + ishavedata); 
				pullView.onRefreshComplete(); 
				request_layout.setVisibility(View.GONE); 
				showToast(R.string.no_connection); 
				if (!ishavedata) { 
					loading_failure_layout.setVisibility(View.VISIBLE); 
					loading_failure_layout.setOnClickListener(new View.OnClickListener() { 
						@Override 
						public void onClick(View v) { 
							loading_failure_layout.setVisibility(View.GONE); 
							request_layout.setVisibility(View.VISIBLE); 
							loadDataListFromNT(plid, ishavedata, pagent); 
						} 
					}); 
				} 
			} 
		}); 
	} 
	/** 
	 * 选择回复评论 响应菜单 Function: onMenuItemSelected Description: 
	 * 
	 */ 
	@Override 
	public boolean onMenuItemSelected(int featureId, MenuItem item) { 
		// Ids 0 and 1 match the two items added in onCreateContextMenu.
		switch (item.getItemId()) { 
		case 0: 
			hftz(); 
			return true; 
		 
		case 1: 
			jubao(); 
			return true; 
			 
		default: 
			return false; 
		} 
	} 
	 
	// 突出菜单 
	private PlhfBean jphfbean; 
	 
	/** 
	 * 添加突出菜单 
	 */ 
	@Override 
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) { 
		// The comment header is added with no data, so getItemAtPosition returns null for it and
		// no menu is built there; only reply rows get the menu.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo; 
		if (hflistview.getItemAtPosition(info.position) != null) { 
			jphfbean = (PlhfBean) hflistview.getItemAtPosition(info.position); 
			menu.add(Menu.NONE, 0, 0, "回复评论"); 
			menu.add(Menu.NONE, 1, 0, "举报评论"); 
		} 
	} 

	// 突出菜单选中后的响应内容 
	// 回复
	public void hftz() {  
		// Without a selected reply both values stay empty, so the form opens with no floor label.
		String hfid = ""; 
		String hflcs = ""; 
		if (jphfbean != null) { 
			hfid = jphfbean.getHfid(); 
			hflcs = jphfbean.getLc(); 
		}  
		// Same login detour as the title-bar button, with the reply's floor and id added.
		if (Util.isdenglu()) { 
			Intent intent = new Intent(); 
			intent.setClass(ctx, PlhftjActivity.class); 
			Data d = new Data(); 
			d.data.put("plid", plid); 
			d.data.put("hflcs", hflcs); 
			d.data.put("hfhfid", hfid); 
			intent.putExtra("data", d); 
			ctx.startActivity(intent); 
		} else { 
			Intent intent = new Intent(); 
			intent.setClass(ctx, LoginActivity.class); 
			Data d = new Data(); 
			d.data.put("plid", plid); 
			d.data.put("hflcs", hflcs); 
			d.data.put("hfhfid", hfid); 
			intent.putExtra("data", d); 
			intent.putExtra("nextactivity", PlhftjActivity.class.getName()); 
			ctx.startActivity(intent); 
		} 
	} 
	 
	public void jubao() { 
		String url = "http://api.example/pl/jp.php";  

		Log.i("========", "======url===" + url);  
		Map<String, String> data = new HashMap<String, String>();  
		 
		// 以回复id 作为 plid 提交
		String hfid = "1";  
		if (jphfbean != null) { 
			hfid = jphfbean.getHfid(); 
		}  
		data.put("lx", "1");
		data.put("plid", hfid);  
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
				// The body is only logged; any response that reaches onSuccess shows the thank-you
				// toast.
				showToast("举报成功,感谢你的参与！"); 
			} 

		}); 

	} 

	 
}
