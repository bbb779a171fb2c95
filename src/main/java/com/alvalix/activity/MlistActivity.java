/*
 * Shows one comic's detail screen (the id comes from the "mhid" extra). It reads cached JSON rows
 * from fdb, fills the header, and builds one ViewPager page per topic, each page holding a
 * pull-to-refresh chapter list. On the first load it fetches from the network after 200 ms,
 * rewrites the three DbList rows on a worker thread, sets istj and posts to showdler, which
 * reloads from the database with isfirst false. Pages ask for their chapters through
 * mLoadDataHandler, which is handed to MvpagerAdapter. A popup toggles the favorite, and a
 * broadcast receiver marks downloaded topics in every list adapter.
 */
package com.alvalix.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zalrator.m.MyMediaManager;
import com.alvalix.R;
import com.alvalix.AlvalixApplication;
import com.alvalix.adapter.MlistAdapter;
import com.alvalix.adapter.MvpagerAdapter;
import com.alvalix.conf.Config;
import com.alvalix.entity.DaBean;
import com.alvalix.entity.Data;
import com.alvalix.entity.DbList;
import com.alvalix.entity.MessageBean;
import com.alvalix.entity.MyLoveBean;
import com.alvalix.entity.TbBean;
import com.alvalix.entity.ZjlaBean;
import com.alvalix.entity.dlBean;
import com.alvalix.interfac.IsupdateZjla;
import com.alvalix.util.AnimateFirstDisplayListener;
import com.alvalix.util.JsonUtil;
import com.alvalix.util.Log;
import com.alvalix.util.Util;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *   SQLITE当作文件进行操作，存放json字符串   相同结构的其他数据也存在这里面
 *   多个url都会放入这个表里面。  前面会拼接字符串 用来区分 数据。
 *   
 *   例如：listdabean_mhid
 *        listtbbean_mhid  存mlist的 题目
 *        
 *        dabean_mhid 存大数据
 * 
 */
public class MlistActivity extends BaseActivity implements OnClickListener,IsupdateZjla{
	
	private ImageButton head_layout_back,head_layout_me,head_layout_me1;
	private DaBean dabean; //数据的字段  相当于实体了
	private ImageView mh_id_img;
	private Button mh_la;
	private TextView mh_mc_pl,mh_zz,mh_zt,mh_lx,mh_gx,mh_dq,headtitle;
	/**
	 * Stays empty when the intent carries no extras, and every cache key ("dabean_",
	 * "listtbbean_", "listdabean_") and SQL filter is built from it.
	 */
	private String mhid="";
	/**
	 * Full chapter list of all topics, parsed from the "listdabean_"+mhid row only in
	 * loadDataListFromDBs; goread filters it by topic.
	 */
	private LinkedList<dlBean> listdlbean=new LinkedList<dlBean>(); 
	private List<TbBean> tbbean=new ArrayList<TbBean>();
	/**
	 * Topic list the tabs and pages were last built from; showListData compares its size with new
	 * lists to decide whether to rebuild.
	 */
	private List<TbBean> oldtbean=new ArrayList<TbBean>();
	/**
	 * Parsed chapter list that is reused across page loads until it is empty or istj asks for a
	 * fresh parse.
	 */
	private  LinkedList<dlBean> hasmapdata=new LinkedList<dlBean>();
	/**
	 * At 1 the request's third parameter is "1"; any other value sends "0".
	 */
	private int page=1;
	private	String TAG="MlistActivity";
	private LinearLayout request_layout;
	private LinearLayout road_empty_layout;
	private LinearLayout loading_failure_layout;
	private ViewPager viewPager;
	private LinearLayout head_linlayout_text;
	private ArrayList<TextView> textViews;
	private LinearLayout ll_main;
	private TextView head_layout_text_left;
	private View view;
	private PopupWindow mPopupWindow;
	private ZjlaBean zjlab;//最新阅读
	private MyLoveBean mlove;//我的收藏
	private TextView pop_pls;
	private RelativeLayout listFooter;  //底部
	private ImageView p_scimg;
	private TextView  p_sctext;
	private Context ctx;
	private MvpagerAdapter  mvpagerAdapter;
	private List<View> views=new ArrayList<View>();
	/**
	 * One list view per topic string, filled by InItViews; later puts with the same topic replace
	 * earlier ones.
	 */
	private Map<String, PullToRefreshListView> pulviewMap=new HashMap<String, PullToRefreshListView>();
	/**
	 * Per-topic list adapters, created lazily by showListDatas and cleared whenever the pages are
	 * rebuilt.
	 */
	private Map<String, BaseAdapter> adapterMap=new HashMap<String, BaseAdapter>();
	/**
	 * Set by the worker threads after they rewrite the cache, so the next loadDataListFromDBs
	 * re-parses the chapter row instead of reusing hasmapdata.
	 */
	private boolean istj=false;//是否重新加载的

	/**
	 * Topic ids marked as downloaded (key and value are the same id); refreshed from the database
	 * on each loadDataListFromDB and extended by Receiver.
	 */
	private HashMap<String, String> yxzlist=new HashMap<String, String>();
	
	private  Receiver receiver;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mlist);
		Bundle b=this.getIntent().getExtras();
		if(b!=null){
			mhid=b.getString("mhid");
			Log.i("===========", "=========190=mhid======"+mhid);
		}
		ctx=this;
		// Must run before InitView, because InitView sets the image and text of p_scimg and
		// p_sctext, which only exist once the popup is inflated.
		initPopupWindow();
		InitView();
		InitLister();
		// Runs after InitView, since showing cached data writes into the header views and pager it
		// looks up.
		loadDataListFromDB(true);
		  registerAction(Config.downloadbrodcast);
		animateFirstListener=new AnimateFirstDisplayListener();
		AlvalixApplication.getInstance().getStObserable().registered(this);
		// Same lookup as updatedata: a last-read row switches the button to "継读 " plus its zxqs,
		// otherwise it reads "开始阅读".
		zjlab=Util.findBean(fdb, ZjlaBean.class, " cartoonid="+sqlLiteral(mhid));
		if(zjlab!=null){
			mh_la.setText("継读 "+zjlab.getZxqs());
		}else{
			mh_la.setText("开始阅读");
		}
		
	}
	
	//注册
	 public void registerAction(String action) {
	        // Each call makes a new Receiver and keeps only the newest in the field, which
	        // onDestroy unregisters; onCreate calls this once.
	        IntentFilter filter = new IntentFilter();
	        filter.addAction(action);
	        receiver = new Receiver();
	        ctx.registerReceiver(receiver, filter);
	    }
	 
	private void initPopupWindow(){
	
		 view =((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.pop, null); 
		 // Fixed width of 170 pixels and wrap-content height; the background drawable set next is
		 // what lets outside touches dismiss the popup.
		 mPopupWindow=new PopupWindow(view,170,LayoutParams.WRAP_CONTENT);
			mPopupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.popbackgroud));
			mPopupWindow.setOutsideTouchable(true);
			mPopupWindow.setAnimationStyle(android.R.style.Animation_Dialog);
			mPopupWindow.update();
			mPopupWindow.setTouchable(true);  
			mPopupWindow.setFocusable(true); 
		 LinearLayout p_sc=(LinearLayout) view.findViewById(R.id.p_sc);
		 LinearLayout p_xz=(LinearLayout)view.findViewById(R.id.p_xz);
		 LinearLayout p_pl=(LinearLayout)view.findViewById(R.id.p_pl);
		 pop_pls=(TextView)view.findViewById(R.id.pop_pls);
		 p_scimg=(ImageView)view.findViewById(R.id.p_scimg);
		 p_sctext=(TextView)view.findViewById(R.id.p_sctext);

		 p_sc.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A non-null mlove means a favorite row exists, so a tap deletes it by cartoonid;
				// otherwise the tap saves a new row built from dabean's mc, zt and gx.
				if(mlove!=null){ //如果已经收藏了 就去掉收藏
					 fdb.deleteByWhere(MyLoveBean.class, "cartoonid ="+sqlLiteral(mhid));
					 mlove=null;//直接赋个null 值 就行
					 showToast_large("取消收藏！");
					 p_scimg.setImageResource(R.drawable.s1);
					 p_sctext.setText("收藏");
					 mPopupWindow.dismiss();
					
				}else{
					mlove=new MyLoveBean();
					mlove.setCartoonid(mhid);
					mlove.setMc(dabean.getMc());
					mlove.setZxqs(dabean.getZt());
					mlove.setGxsj(dabean.getGx());
						fdb.save(mlove);
						 showToast_large("收藏成功！");
						 p_scimg.setImageResource(R.drawable.s2);
						 p_sctext.setText("取消收藏");
						 mPopupWindow.dismiss();
				}
			}
		});
		 // Opens the download screen with the id and name; the name is empty when dabean has not
		 // been loaded yet.
		 p_xz.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent=new Intent();
					intent.setClass(ctx, DowladActivity.class);
					String mhmc="";
					if(dabean!=null){
						mhmc=dabean.getMc();
					}
					intent.putExtra("mhid", mhid);
					intent.putExtra("mhmc", mhmc);
					ctx.startActivity(intent);
					mPopupWindow.dismiss();
				}
			});
		 // Opens the comment screen, passing name and id inside a Data map rather than as separate
		 // extras.
		 p_pl.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent=new Intent();
					intent.setClass(ctx, PlActivity.class);
					String mhmc="";
					if(dabean!=null){
						mhmc=dabean.getMc();
					}
						Data d=new Data();
						d.data.put("mhmc", mhmc);
						d.data.put("mhid", mhid);
					intent.putExtra("data", d);
					ctx.startActivity(intent);
					mPopupWindow.dismiss();
				}
			});
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	public void InitView() {
		request_layout = (LinearLayout) this.findViewById(R.id.request_layout);
		loading_failure_layout = (LinearLayout) this.findViewById(R.id.loading_failure_layout);
		road_empty_layout = (LinearLayout) findViewById(R.id.road_empty_layout);
		ll_main=(LinearLayout) findViewById(R.id.ll_main);
		head_linlayout_text=(LinearLayout) this.findViewById(R.id.head_linlayout_text);
		// The header tap opens the same comment screen as the popup's comment entry, but leaves
		// the popup as it is.
		head_linlayout_text.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent();
				intent.setClass(ctx, PlActivity.class);
				String mhmc="";
				if(dabean!=null){
					mhmc=dabean.getMc();
				}
					Data d=new Data();
				d.data.put("mhmc", mhmc);
				d.data.put("mhid", mhid);
				intent.putExtra("data", d);
				ctx.startActivity(intent);
			}
		});
		viewPager=(ViewPager) this.findViewById(R.id.pager);
		// Keeps the tab highlight in step with swipes, using the current tbbean.
		viewPager.setOnPageChangeListener(new OnPageChangeListener() {
			public void onPageSelected(int position) {
				setSelector(position,tbbean);
			}
			
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}
			
			public void onPageScrollStateChanged(int arg0) {
				
			}
		});
		
		road_empty_layout = (LinearLayout) findViewById(R.id.road_empty_layout);
		
		head_layout_back = (ImageButton) findViewById(R.id.head_layout_showLeft);
		head_layout_me = (ImageButton) findViewById(R.id.head_layout_me);
		head_layout_me1=(ImageButton) findViewById(R.id.head_layout_me1);
		head_layout_text_left=(TextView) findViewById(R.id.head_layout_text_left);
		head_layout_me1.setImageResource(R.drawable.gduo);
		// Reads the favorite state once at start so the popup label matches it; the click handler
		// keeps both in sync afterwards.
		mlove=Util.findBean(fdb, MyLoveBean.class, "cartoonid ="+sqlLiteral(mhid));
		if(mlove!=null){
			p_scimg.setImageResource(R.drawable.s2);
			p_sctext.setText("取消收藏");
		}else{
			p_scimg.setImageResource(R.drawable.s1);
			p_sctext.setText("收藏");
		}

		head_layout_back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				((BaseActivity)ctx).finish();
			}
		});
		// MyMediaManager is loaded and shown only when Util.getxsrand() returns true, with its
		// listener cleared first.
		if(Util.getxsrand()){
			MyMediaManager.setListner(null);
			MyMediaManager.load(this, Config.coo_id,"m-appchina");
			MyMediaManager.show(this);
		}	
		
		head_layout_me.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showToast("分享");
			}
		});
		

		head_layout_me1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			   showPopupWindow(head_layout_me1);
			}
		});
		
	 headtitle=(TextView) this.findViewById(R.id.head_layout_text);
	 
	 mh_mc_pl=(TextView) this.findViewById(R.id.mh_mc_pl);//评论mc
	 mh_zz=(TextView)this.findViewById(R.id.mh_zz);//作者
	 mh_zt=(TextView) this.findViewById(R.id.mh_zt);//状态
	 mh_lx=(TextView) this.findViewById(R.id.mh_lx);
	 mh_gx=(TextView)this.findViewById(R.id.mh_gx);//更新
	 mh_dq=(TextView)this.findViewById(R.id.mh_dq);
	 mh_la=(Button)this.findViewById(R.id.mh_la);
	 mh_id_img=(ImageView) this.findViewById(R.id.mh_id_img);
	 mh_la.setOnClickListener(new OnClickListener() {
		
		@Override
		public void onClick(View v) {
		   goread();
		}
	});
	 
	}
	private void showPopupWindow(View anchor) {
		// The same button both opens and closes the popup; it drops 120 pixels left and 5 up from
		// the anchor.
		if(mPopupWindow.isShowing()){
			mPopupWindow.dismiss();
		}else{
			mPopupWindow.showAsDropDown(anchor,-120,-5);
		}
	}
	/**
	 *  1,有最新阅读的章节，就从这个章节继续读
	 *  2,如果没有最新阅读的章节，就从第一个topic 的第一话开始读
	 */
	public void goread(){
		// Falls back to an empty name so the reader still starts before dabean is loaded.
		String mhmc=dabean!=null?dabean.getMc():"";
		LinkedList<dlBean> dlbeanlist=new LinkedList<dlBean>();
		// goread needs the chapter list that loadDataListFromDBs fills; until a page has loaded
		// chapters it stays empty and only a toast is shown.
		if(listdlbean==null||listdlbean.size()==0){
			showToast("暂无漫画列表，请稍后更新");
		}else{
			int postion=0;
			dlBean   dl=null;
			if(zjlab!=null){ //最新阅读不为null
				// With a last-read record, Util.getopic finds that chapter's topic, the list is
				// narrowed to that topic, and Util.getpostion gives the record's index in it.
				String topic=Util.getopic(listdlbean,zjlab);
				dlbeanlist=Util.getlistpar(topic, listdlbean);
				if(dlbeanlist==null||dlbeanlist.size()==0){
					showToast("暂无漫画列表，请稍后更新");
					return ;
				}else{
					postion=Util.getpostion(dlbeanlist, zjlab);
				}
			}else{//直接装在第一个topic 的 第一话
				// Without a record, reading starts in the first tab's topic, with "topic1" kept
				// only when tbbean is null.
				String totopic="topic1";
				if(tbbean!=null){//设置目控件不为null 
					totopic=tbbean.get(0).getTopic();
				}
				dlbeanlist=Util.getlistpar(totopic, listdlbean);
				if(dlbeanlist==null||dlbeanlist.size()==0){
					showToast("暂无漫画列表，请稍后更新");
					return ;
				}else{//开始读第一话
					// The first episode is taken from the end of the topic list, so with 12
					// chapters postion is 11; the list is expected newest first.
					postion=dlbeanlist.size()-1;
				}
			}
			dl=dlbeanlist.get(postion);
			Intent intent=new Intent();
			intent.setClass(ctx, MhdetailActivity.class);
			intent.putExtra("urldz", dl.getUrl());
			intent.putExtra("maxpage",  dl.getTps());
			intent.putExtra("cartoonid", dl.getCartoonid());
			intent.putExtra("mhmc", mhmc);
			intent.putExtra("topicId",dl.getTopicId());
			intent.putExtra("mhmcqs", dl.getQs());
			// The whole filtered topic list and the index go to the reader, so LinkedList and its
			// dlBean items must be serializable for the extra.
			intent.putExtra("listdlbean", dlbeanlist);
			intent.putExtra("listindex", postion);
			intent.putExtra("startpage",dl.getStartpage());//开始的读的页数
			ctx.startActivity(intent);
		}
	}
	public void InitLister() {

	}


	public void loadDataListFromDB(boolean isfirst){
		/**
		 * 先读取本地的数据，有就先显示，第一次进入时再从网络加载   然后存放到本地
		 */
		DbList dblist=Util.find(fdb, DbList.class, "dabean_"+mhid);
		// Only the header and topic rows are read here; the chapter row is parsed later, per page,
		// in loadDataListFromDBs.
		DbList dblist3=Util.find(fdb, DbList.class, "listtbbean_"+mhid);
		yxzlist=Util.yxzmhlist(fdb, mhid);//查询看哪些章节，是标记已下载的
		Log.i("==", "=====409====="+isfirst);
		boolean ishavedata=false;
		if(dblist!=null){
			dabean=JsonUtil.parseUserFromJson(dblist.getData(), DaBean.class);
			// A missing, empty or "[]" topic row falls back to one default topic "topic1" named
			// "连载篇", so a cached header always yields at least one page.
			if(dblist3!=null&&!dblist3.getData().equals("")&&!dblist3.getData().equals("[]")){
				tbbean=JsonUtil.parseUserFromJsons(dblist3.getData(), new TypeToken<LinkedList<TbBean>>() {}.getType());
			}else{
				tbbean=new ArrayList<TbBean>();
				TbBean t=new TbBean();
				t.setTopic("topic1");
				t.setTopicmc("连载篇");
				tbbean.add(t);
			}
			Log.i(TAG, "========tbbean.size()==="+tbbean.size());
			if(tbbean.size()>0){
				ishavedata=true;
				showListData(tbbean,1,isfirst);
				showData(dabean);
			}
		}
         // Only onCreate passes true, so the automatic network fetch happens once; showdler's
         // reload passes false and cannot start another.
         if(isfirst){ //第一次请求  总会去请求下数据网络
        	     // Tells the failure handlers whether cached content is already on screen, in
        	     // which case they leave the page as it is.
        	     final boolean hdata=ishavedata;
        	     new Handler().postDelayed(new Runnable() {
        			@Override
        			public void run() {
        				loadDataListFromNT(mhid,hdata);
        			}
        		}, 200);
        	 
         }
	}
	
	/**
	 * A missing or empty comment count shows as "0评论" in both the header and the popup; the cover
	 * URL is the image base plus cartoonid plus ".jpg".
	 */
	public void showData(DaBean dabean){
		headtitle.setText(dabean.getMc());
		mh_zz.setText(dabean.getZz());
		mh_zt.setText(dabean.getZt());
		mh_lx.setText(dabean.getLx());
		mh_gx.setText(dabean.getGx());
		mh_dq.setText(dabean.getDq());
		String pl=dabean.getPl();
		if(pl==null||"".equals(pl))pl="0";
		pop_pls.setText(pl+"评论");
		mh_mc_pl.setText(pl+"评论");
		imageLoader.displayImage(Config.getbaseimgurl()+dabean.getCartoonid()+".jpg", mh_id_img, options2, animateFirstListener);
	}
	
	public void showListData(List<TbBean> tblist,int npage,boolean isfirst){
		Log.i("ldb", "======tblist="+tblist.size());
		// The first call always builds tabs and pages; later calls rebuild only when the topic
		// count changes, e.g. one default topic growing to three after the network reply.
		if(isfirst){
			oldtbean=tblist;
			InItTitle1(tblist);
			setSelector(0, tblist);
			InItViews(tblist);
		}else{
			if(oldtbean.size()==tblist.size()){
				Log.i("", "===========postion========="+views.size());
				
				// With the same topic count, only the pager is told to redraw and the method
				// returns, so existing pages and their adapters are kept.
				viewPager.getAdapter().notifyDataSetChanged();
				return ;
			}else{
				oldtbean=tblist;
				InItTitle1(tblist);
				setSelector(0, tblist);
				InItViews(tblist);
			}
		}
		// The pager adapter is created once with the shared views list and mLoadDataHandler;
		// rebuilds hand it the refilled list through addmore.
		if(mvpagerAdapter==null){
			mvpagerAdapter=new MvpagerAdapter(views,mLoadDataHandler);
			viewPager.setAdapter(mvpagerAdapter);
		}else{
			Log.i("", "===========491=========="+views.size());
			mvpagerAdapter.addmore(views, true);
		}
	 
	}
	
	
	
	public void loadDataListFromNT(final String par,final boolean ishavedata){
		// Builds the request from the comic id and the page field; the URL is logged before
		// sending.
		final String url=Util.getmhlist(par, String.valueOf(page),String.valueOf(page==1?1:0));
	    Log.i("MList", "======url="+url);
		fh.get(url, new AjaxCallBack<Object>() {
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				//显示页面不显示内容
				if(!ishavedata){
					 showToast(ctx.getResources().getString(R.string.no_connection));
					 request_layout.setVisibility(View.GONE);
					 loading_failure_layout.setVisibility(View.VISIBLE);
					 loading_failure_layout.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							 request_layout.setVisibility(View.VISIBLE);
							 loading_failure_layout.setVisibility(View.GONE);
							 new Handler().postDelayed(new Runnable() {
								@Override
								public void run() {
									loadDataListFromNT(par,false);
								}
							}, 1000);
						}
					});
				}
			}
			
			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				//这里是从后台拿数据
				Map<String,Type>  datakey=new HashMap<String,Type>();
				datakey.put("dlist", new TypeToken<LinkedList<dlBean>>() {}.getType());
				datakey.put("tbean", new TypeToken<LinkedList<TbBean>>() {}.getType());
				Log.i("MList", "======t="+t);
				MessageBean msb=JsonUtil.getMssagelist((String)t,datakey);
				// A reply whose stat is false is treated like a network failure, but the loading
				// layout is left visible under the failure layout.
				if(!msb.getStat()){
					showToast(R.string.error_connection);
					if(!ishavedata){
						loading_failure_layout.setVisibility(View.VISIBLE);
						loading_failure_layout.setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								 request_layout.setVisibility(View.VISIBLE);
								 loading_failure_layout.setVisibility(View.GONE);
								 new Handler().postDelayed(new Runnable() {
									public void run() {
										loadDataListFromNT(par,false);
									}
								}, 1000);
							}
						});
						
					}
				}else{
					//不将list设置为 成员变量，以后都是从数据库里面取
					LinkedList<dlBean> listdabean=(LinkedList<dlBean>)msb.getDataMap().get("dlist");
					final LinkedList<TbBean>  tblist=(LinkedList<TbBean>)msb.getDataMap().get("tbean");
					final String listdabean_str=msb.getDataMapstr().get("dlist");
					final String tblist_str=msb.getDataMapstr().get("tbean");
					String datastr="";
					try {
						// The "da" object is taken with org.json because the gson-based JsonUtil
						// parse does not provide it; on a JSON error datastr stays "".
						JSONObject  jo=new JSONObject((String)t);
						datastr=jo.getString("da").toString();   //gson 序列化没有。。 需要独特处理
					} catch ( JSONException e) {
						e.printStackTrace();
					}
					dabean=JsonUtil.parseUserFromJson(datastr, DaBean.class);
					final String das=datastr;
					// The database writes run off the main thread; each key is deleted before
					// saving, so there is one row per key, and the message to showdler comes after
					// all three saves.
					new Thread(new Runnable() {
						@Override
						public void run() {
							/** 本地存放 dabean 数据**/
							fdb.deleteByWhere(DbList.class, "urllx= "+sqlLiteral("dabean_"+par));
							DbList  dl=new DbList();
							dl.setData(das);
							dl.setUrllx("dabean_"+par);
							fdb.save(dl);
							/**  本地存放 listdlbean所有数据   **/
							fdb.deleteByWhere(DbList.class, "urllx= "+sqlLiteral("listdabean_"+par));
							DbList  db=new DbList();
							db.setData(listdabean_str);
							db.setUrllx("listdabean_"+par);
							fdb.save(db);
							/**  本地存放 topic 列表 **/
							fdb.deleteByWhere(DbList.class, "urllx= "+sqlLiteral("listtbbean_"+par));
							DbList  ddb=new DbList();
							ddb.setData(tblist_str);
							ddb.setUrllx("listtbbean_"+par);
							fdb.save(ddb);
							// Set before the reload message is sent, so the next
							// loadDataListFromDBs re-parses the new chapter row.
							istj=true;
							Message msg=new Message();
							msg.arg1=1;
							showdler.sendMessage(msg);
						}
					}).start(); 
				}
			}
		});
	}
	
	/**
	 * Created on the thread that builds the activity, so the reload from the worker's message runs
	 * on the UI thread; every arg1 reloads the same way.
	 */
	private Handler showdler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
             switch(msg.arg1){
             case 1:
            	 loadDataListFromDB(false);
            	 break;
            default:
            	loadDataListFromDB(false);
            	break;
             }
		}
	};

	/**
	 * 加载更多数据 。 
	 * 这个是pullToListPager加载 如果有多个类型 页面嵌套
	 */
	public void loadmoredata(final String parm,int page){
		// Requests by mhid, not by the topic in parm, and the page argument shadows the field; the
		// topic only selects which list view and adapter get the result.
		final String url=Util.getmhlist(mhid, String.valueOf(page),String.valueOf(page==1?1:0));
	     Log.i(TAG, "========="+url);
		fh.get(url, new AjaxCallBack<Object>() {
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				 showToast(R.string.error_connection);	
				 pulviewMap.get(parm).onRefreshComplete();
			}
			
			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				Map<String,Type>  datakey=new HashMap<String,Type>();
				datakey.put("dlist", new TypeToken<LinkedList<dlBean>>() {}.getType());
				datakey.put("tbean", new TypeToken<LinkedList<TbBean>>() {}.getType());
				MessageBean msb=JsonUtil.getMssagelist((String)t,datakey);
				if(!msb.getStat()){
					showToast(R.string.error_connection);
					pulviewMap.get(parm).onRefreshComplete();
				}else{
					//不将list设置为 成员变量，以后都是从数据库里面取
					final  LinkedList<dlBean>  ldb=(LinkedList<dlBean>) msb.getDataMap().get("dlist");
					final String listdabean_str=msb.getDataMapstr().get("dlist");
					final String tblist_str=msb.getDataMapstr().get("tbean");
					String datastr="";
					try {
						JSONObject  jo=new JSONObject((String)t);
						datastr=jo.getString("da").toString();   //gson 序列化没有。。 需要独特处理
					} catch ( JSONException e) {
						e.printStackTrace();
					}
					
					// Only a non-empty header on page 1 updates the cache and the list; any other
					// reply just ends the pull-to-refresh animation.
					if(datastr!=""&&datastr.length()>0&&page==1){//如果里面有数据 直接更新
						final String  dasi=datastr;
						new Thread(new Runnable() {
							@Override
							public void run() {
								/** 本地存放 dabean 数据**/
								fdb.deleteByWhere(DbList.class, "urllx= "+sqlLiteral("dabean_"+mhid));
								DbList  dl=new DbList();
								dl.setData(dasi);
								dl.setUrllx("dabean_"+mhid);
								fdb.save(dl);
								/**  本地存放 listdlbean所有数据   **/
								fdb.deleteByWhere(DbList.class, "urllx= "+sqlLiteral("listdabean_"+mhid));
								DbList  db=new DbList();
								db.setData(listdabean_str);
								db.setUrllx("listdabean_"+mhid);
								fdb.save(db);
								/**  本地存放 topic 列表 **/
								fdb.deleteByWhere(DbList.class, "urllx= "+sqlLiteral("listtbbean_"+mhid));
								DbList  ddb=new DbList();
								ddb.setData(tblist_str);
								ddb.setUrllx("listtbbean_"+mhid);
								fdb.save(ddb);
								// Marks the cache as changed so later page loads re-parse the
								// chapters, while the list below already gets the network list
								// directly.
								istj=true;
							}
						}).start(); 
						// Runs on the UI thread without waiting for the worker, using the chapter
						// list parsed from this reply.
						showListDatas(parm,ldb);
					}else{
						pulviewMap.get(parm).onRefreshComplete();
					}
				}
			}
		});
	}
	
	 /**
    * 初始化头部
    */
	 void InItTitle1(List<TbBean> tblist) {
	 textViews=new ArrayList<TextView>();
	 ll_main.removeAllViews();
	 // Each tab is a quarter of the screen width, e.g. 720 pixels gives 180-pixel tabs, so more
	 // than four topics extend past the screen.
	 int width=getWindowManager().getDefaultDisplay().getWidth();
	 int leng=width/4;
        for (int i = 0; i < tblist.size(); i++) {
            TextView textView = new TextView(this);
            textView.setText(tblist.get(i).getTopicmc());
            textView.setTextSize(14);
            textView.setTextColor(getResources().getColor(R.color.white));
            textView.setWidth(leng);
            textView.setHeight(50);
            textView.setGravity(Gravity.CENTER);
            // Ids start at 10000 so onClick can map a tab back to its index; onClick only accepts
            // 10000 to 10009, so only the first ten tabs respond to clicks.
            textView.setId((10000 + i));
            textView.setOnClickListener(this);
            textViews.add(textView);
            ll_main.addView(textView);
        }
	}

	 /**
     * type click事件
     * */
    public void setSelector(int id,List<TbBean> tblist) {
		// Highlights the tab at id and moves the pager there; the other tabs get the list
		// background and white text.
		for (int i = 0; i < tblist.size(); i++) { //改变标题颜色
			if (id == i) {
				textViews.get(i).setBackgroundColor(getResources().getColor(R.color.miselect));
				viewPager.setCurrentItem(i);
			} else {		
				textViews.get(i).setBackgroundColor(getResources().getColor(R.color.mi_list_bg));
				textViews.get(i).setTextColor(getResources().getColor(R.color.white));
			}
		}
	}
    /**
     * 初始化viewPager页面的展示的view对象
     */
     public void InItViews(List<TbBean> tblist) {
    	// All three collections are cleared together so views, list views and adapters always
    	// describe the same topic set; cleared adapters are recreated on the next showListDatas.
    	views.clear();
    	pulviewMap.clear();
    	adapterMap.clear();
		for (int i = 0; i < tblist.size(); i++) {
		  final  String  str=tblist.get(i).getTopic();    //初始化的内容
			LayoutInflater mInflater = LayoutInflater.from(ctx);
			View pageView = mInflater.inflate(R.layout.mh_list_pager, null);
		    PullToRefreshListView pulview=(PullToRefreshListView)pageView.findViewById(R.id.mh_listView);
		    // Pages only support pull-down, whose refresh listener is attached in showListDatas
		    // when the topic's adapter is first made.
		    pulview.setMode(Mode.PULL_DOWN_TO_REFRESH);
		    pulview.setScrollingWhileRefreshingEnabled(true);
		    pulviewMap.put(str,pulview);
		    views.add(pageView);
		}
	}
    /**
     * 这个是根据Topic 自动加载更多 
     */
    private Handler mLoadDataHandler = new Handler(){
    	@Override
    	public void handleMessage(Message msg) {
    		
    		switch(msg.arg1){
    		case 0:
        		loadDataListFromDBs(tbbean.get(0).getTopic(),msg.arg1);
        		break;
    		default:
        		loadDataListFromDBs(tbbean.get(msg.arg1).getTopic(),msg.arg1);
        		break;
    		}
    	}
	};
	
    public void loadDataListFromDBs(String str,int postion){//按漫画章节查询
    	LinkedList<dlBean> data=new LinkedList<dlBean>();
    	Log.i(TAG, "========906=============="+(hasmapdata==null||hasmapdata.size()==0||istj));
    	// Re-parses the stored chapter row when nothing is cached yet or istj says the cache was
    	// rewritten; a missing row leaves data as an empty list.
    	if(hasmapdata==null||hasmapdata.size()==0||istj){
    		istj=false;
    		DbList dblist2=Util.find(fdb, DbList.class, "listdabean_"+mhid);//用 漫画id 来存储和查询章节列表
    		if(dblist2!=null){
    			listdlbean=JsonUtil.parseUserFromJsons(dblist2.getData(), new TypeToken<LinkedList<dlBean>>() {}.getType());
    			hasmapdata=listdlbean;
    			data=listdlbean;
    		}
    	}else{
    		data=hasmapdata;
    	}
    	Log.i(TAG, "========9222===="+"data=========="+data.size());
    	// The whole chapter list is passed on, and showListDatas narrows it to the topic with
    	// Util.getlistpar.
    	showListDatas(str,data);
	}
    
    public void showListDatas(final String topic,LinkedList<dlBean> dllsit){
    	// The first call for a topic builds its adapter and refresh listener; later calls append
    	// through addmore and end any running refresh.
    	if (adapterMap.get(topic) == null) {
    		Log.i("-----", "=========87=========");
    		// Needs dabean for the name and a list view already registered for the topic in
    		// pulviewMap.
    		final   MlistAdapter mhadpter = new MlistAdapter(ctx, Util.getlistpar(topic,dllsit), dabean.getMc(),yxzlist);
			ListView listview = pulviewMap.get(topic).getRefreshableView();
			listview.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
			listview.setAdapter(mhadpter);
			adapterMap.put(topic, mhadpter);
			pulviewMap.get(topic).setOnRefreshListener(new OnRefreshListener<ListView>() {
				@Override
				public void onRefresh(PullToRefreshBase<ListView> refreshView) {
					// Stamps the pull header with the current date and time, then loads page 1 for
					// this topic after 500 ms.
					String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
							DateUtils.FORMAT_SHOW_TIME| DateUtils.FORMAT_SHOW_DATE| DateUtils.FORMAT_ABBREV_ALL);
					refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							loadmoredata(topic, 1);  //////暂时 1 吧 	
						}
					}, 500);
					
				}
			});
    	}else{
    		Log.i("-----", "=========916========="+topic);
    		((MlistAdapter) adapterMap.get(topic)).addmore(Util.getlistpar(topic,dllsit), true);
    		pulviewMap.get(topic).onRefreshComplete();
    	}
    	// Any successful list display hides the loading, failure and empty layouts and reveals the
    	// popup button.
    	head_layout_me1.setVisibility(View.VISIBLE);
    	request_layout.setVisibility(View.GONE);
    	loading_failure_layout.setVisibility(View.GONE);
    	road_empty_layout.setVisibility(View.GONE);
    }
 	@Override
 	protected void onDestroy() {
 		super.onDestroy();
 		// Unregisters what onCreate registered: the receiver and the application observer.
 		listdlbean=null;
 		unregisterReceiver(receiver);
 		AlvalixApplication.getInstance().getStObserable().unregistered(this);
 	}	
 	// 注册 广播 执行的监听    
	public class Receiver extends BroadcastReceiver {
		@Override
	    public void onReceive(Context context, Intent intent) {
	        // Only a broadcast for this same comic whose "pass" is "100" marks its topicID as
	        // downloaded.
	        String mmhid = intent.getStringExtra("mhid");
	        String topicID=intent.getStringExtra("topicID");
	        String pass=intent.getStringExtra("pass");
	        Log.i("==========", "===Receiver===topicID="+topicID+"==mmhid======="+mmhid+"=========mhid=="+mhid);
	        if(mmhid!=null&&mmhid.equals(mhid)&&pass!=null&&"100".equals(pass)){
	        	yxzlist.put(topicID, topicID);
	        	Log.i("==========", "===========1290======");
	        	if(adapterMap!=null&&yxzlist.size()>0){//adapter 存放了 每个  topic 的adpater 那么就让每个adpter 进行改变每个item的颜色
	        		// The adapters are updated through hupdategx, with the topic id carried in
	        		// obj.
	        		Message m=new Message();
	        		m.arg1=0;
	        		m.obj=topicID;
				    hupdategx.sendMessage(m);
	        	}
	        }
	    }
	}
	
	private Handler hupdategx=new Handler(){
	       @Override
		public void handleMessage(Message msg) {
	    	   switch(msg.arg1){
	    	   case 0:
	    		   // Every topic's adapter gets updtexz with the id, not only the adapter whose
	    		   // topic matches it.
	    		   if(adapterMap!=null&&yxzlist.size()>0){
	    			   Iterator<Map.Entry<String, BaseAdapter>> iter = adapterMap.entrySet().iterator();  
	    				while (iter.hasNext()) {  
	    				    Map.Entry<String,BaseAdapter> entry = iter.next();  
	    				    Object key = entry.getKey();
	    				    ((MlistAdapter) adapterMap.get(key)).updtexz((String)msg.obj);
	    				}
	    		   }
	    		   break;
	    	   }
	       }
	};


	@Override
	public void onClick(View v) {
		Log.i("=======", "==944=============="+v.getId());
		// Tab ids are 10000 plus the index, so for example id 10002 selects the third topic.
		if(v.getId()>=10000&&v.getId()<10010){
			Log.i("=======", "==944=============="+v.getId());
			setSelector(v.getId() - 10000,tbbean);
		}
	}

	@Override
	public void updatedata() {
		zjlab=Util.findBean(fdb, ZjlaBean.class, " cartoonid="+sqlLiteral(mhid));
		if(zjlab!=null){
			mh_la.setText("継读 "+zjlab.getZxqs());
		}else{
			mh_la.setText("开始阅读");
		}
	}

	/**
	 * Quotes a value for the hand-built WHERE clauses: sqlEscapeString wraps it in single quotes
	 * and doubles inner quotes, so ab'c becomes 'ab''c', and null becomes 'null' through
	 * String.valueOf.
	 */
	private static String sqlLiteral(String value) {
		return DatabaseUtils.sqlEscapeString(String.valueOf(value));
	}
}
