/*
 * Shows the chapters of one comic as grids of selectable buttons, one grid per topic, and queues
 * the chosen chapters for download. onCreate reads the comic id from the intent, and
 * loadDataListFromDB restores the cached topic list, comic details and chapter list from fdb
 * before showviews builds the layout. Every chapter tap and the select-all/cancel button go
 * through selectbean, which toggles the chapter in xzlist and xztexviwmap and keeps the bottom bar
 * in step. Confirming runs Xzjf with a cost of five per chapter. Its success callback saves the
 * selection and starts DowlaodServer with xzlist.
 */
package com.alvalix.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.database.DatabaseUtils;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.zalrator.m.MyMediaManager;
import com.alvalix.R;
import com.alvalix.conf.Config;
import com.alvalix.entity.DaBean;
import com.alvalix.entity.DbList;
import com.alvalix.entity.DownloadBean;
import com.alvalix.entity.DownloadMhBean;
import com.alvalix.entity.TbBean;
import com.alvalix.entity.dlBean;
import com.alvalix.interfac.Jfinterfac;
import com.alvalix.server.DowlaodServer;
import com.alvalix.util.Csjf;
import com.alvalix.util.JsonUtil;
import com.alvalix.util.Log;
import com.alvalix.util.Util;
import com.alvalix.util.Xzjf;
import com.alvalix.view.FixGridLayout;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class DowladActivity extends BaseActivity implements
		View.OnClickListener {

	// 返回按钮
	private ImageButton head_layout_back;
	// 头部标题
	private TextView head_layout_text;
	/**
	 * Comic details parsed from the "dabean_<mhid>" record; showviews reads the update time and
	 * dowlogin copies the comic fields from it.
	 */
	private DaBean dabean;
	private Context ctx;
	// 选择全部
	private Button detailSelBtn;
	private TextView detailDlTips;
	// 选择下载
	private Button detailDlBtn;
	/**
	 * Topic groups parsed from "listtbbean_<mhid>"; each one yields a header and a grid in
	 * showviews.
	 */
	private List<TbBean> tbbean = new ArrayList<TbBean>();
	/**
	 * Every chapter of the comic, parsed from "listdabean_<mhid>"; Util.getlistpar picks out the
	 * chapters of each topic.
	 */
	private LinkedList<dlBean> listdlbean = new LinkedList<dlBean>();
	private LinearLayout xzgl;
	private ProgressDialog progressDialog;
    private List<View> views = new ArrayList<View>();
    /**
     * Keyed by the button id as a string (qsid+10000), holding only chapters not yet downloaded;
     * selectbean restyles buttons found here.
     */
    private Map<String, TextView> textViews = new HashMap<String, TextView>();
    // 可下载列表
    private Map<String, dlBean> listmap = new HashMap<String, dlBean>();
    // 已选择列表
    private Map<String, dlBean> xztexviwmap = new HashMap<String, dlBean>();
	/**
	 * One DownloadBean per selected chapter; its size sets the cost and the tips text, and the
	 * whole list is handed to the service.
	 */
	private LinkedList<DownloadBean> xzlist = new LinkedList<DownloadBean>();
	// 已下载列表
	private HashMap<String, String>  yxzlist = new HashMap<String,String>();
	private String mhid;
	private String mhmc;
	/**
	 * Lets dowlfail show a toast from whatever thread the Xzjf callback runs on; arg1 1 is the
	 * only case handled.
	 */
	private Handler tosthandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.arg1) {
			case 1:
				Toast.makeText(ctx, (CharSequence) msg.obj, Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};
	/**
	 * True while xzlist is empty, so the top button means select-all; false while anything is
	 * selected, so it means cancel.
	 */
	private boolean isqx=true;
	private FixGridLayout fixgridalyout;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dowlad);
		Bundle b = getIntent().getExtras();
		mhmc="";
		if (b != null) {
			mhid = b.getString("mhid");
			mhmc = b.getString("mhmc", "");
		}
		// A missing or empty comic id shows an error and finishes the activity.
		if (mhid == null||"".equals(mhid)) {
			showToast("参数错误！");
			DowladActivity.this.finish();
		}
		ctx = this;
		initview();
		// Must follow initview, because showviews adds its headers and grids into xzgl.
		loadDataListFromDB();
		Csjf  csjf =new Csjf();
		csjf.start();
		// MyMediaManager loads and shows with Config.coo_id only when Util.getxsrand() returns
		// true.
		if(Util.getxsrand()){
			MyMediaManager.setListner(null);
			MyMediaManager.load(DowladActivity.this, Config.coo_id, "m-appchina");
	    	MyMediaManager.show(DowladActivity.this);
		}
		
	}



	@Override
	protected void onDestroy() {
		super.onDestroy();
	}


	public void initview() {
		head_layout_back = (ImageButton) this
				.findViewById(R.id.head_layout_showLeft);
	
		detailDlTips=(TextView) findViewById(R.id.detailDlTips);
		head_layout_text = (TextView) findViewById(R.id.head_layout_text);
		// mhmc is "" unless a name was passed, so the layout's own title stays when no name is
		// given.
		if(!mhmc.equals("")){
			head_layout_text.setText(mhmc);
		}
		detailSelBtn = (Button) findViewById(R.id.detailSelBtn);
		detailDlBtn = (Button) findViewById(R.id.detailDlBtn);
		xzgl=(LinearLayout) findViewById(R.id.xzgl);
		head_layout_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DowladActivity.this.finish();
			}
		});
		
		detailSelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// isqx is true only when xzlist is empty, so passing every listmap entry through
				// the toggling selectbean selects them all.
				if(isqx){
				if (listmap!=null) {

					Log.i("=======", "======listmap======="+listmap.size());
					 Iterator iter = listmap.keySet().iterator();  
			            while (iter.hasNext()) {  
			                String id = (String) iter.next();
			                Log.i("=======", "======id======="+id);
			                dlBean val = listmap.get(id);
			                selectbean(id,val);
			            } 
				}else{
					
					showToast("暂无漫画可下载");
				}
				}else{
					Log.i("=======", "======取消========");
					if(xztexviwmap!=null){
						// Iterates a copy because selectbean removes entries from xztexviwmap;
						// iterating the live map while it shrinks would throw
						// ConcurrentModificationException.
						Map<String, dlBean>  delmap=new HashMap<String, dlBean>();
						delmap.putAll(xztexviwmap);
					   Iterator<String> iter = delmap.keySet().iterator();  
		                while (iter.hasNext()) {  
		                	String id = iter.next();
		                    Log.i("=======", "======取消==id======"+id);
		                    dlBean val = delmap.get(id);
		                    selectbean(id,val);
		                    
		                } 
					}
				}
				
			}
		});

		detailDlBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog();
			}
		});
		
	}



	/**
	 * Builds the screen only when the topic record exists and its data is neither "" nor "[]";
	 * otherwise the grid stays empty.
	 */
	public void loadDataListFromDB() {

		DbList dblist1 = Util.find(fdb, DbList.class, "listtbbean_"
				+ mhid);
		yxzlist=Util.yxzmhlist(fdb,mhid);
		if (dblist1 != null) {
			if (!dblist1.getData().equals("")&&!dblist1.getData().equals("[]")) {
				
				tbbean = JsonUtil
						.<TbBean>parseUserFromJsons(dblist1.getData(),
								new TypeToken<LinkedList<TbBean>>() {
								}.getType());
				DbList dblist2 = Util.find(fdb, DbList.class,
						"listdabean_" + mhid);
				DbList dblist = Util.find(fdb, DbList.class, "dabean_"
						+ mhid);
				dabean = JsonUtil.parseUserFromJson(
						dblist.getData(), DaBean.class);
				if (dblist2 != null) {
					listdlbean = JsonUtil
							.<dlBean>parseUserFromJsons(dblist2.getData(),
									new TypeToken<LinkedList<dlBean>>() {
									}.getType());
				}
				showviews();
				
			}
		}

	}
	/**
	 * Cells are a third of the screen wide and 60 high. qsid is not reset per topic, so ids stay
	 * unique across grids: the first chapter gets 10002, the next 10003, and so on.
	 */
	public void showviews(){
        int width = getWindowManager().getDefaultDisplay().getWidth()/3;
        int height =60;
        int qsid = 1;
        for (int i = 0; i < tbbean.size(); i++) {
        	views.clear();
        	String str=tbbean.get(i).getTopicmc();
        	View headerView = LayoutInflater.from(ctx).inflate(R.layout.download_text, null);
    		  TextView potic=(TextView) headerView.findViewById(R.id.left_r);
    		  TextView right_r=(TextView) headerView.findViewById(R.id.right_r);
    		  potic.setText(str);
    		  // Only the first header shows the update time, cut to the first ten characters of
    		  // getGx().
    		  if(i==0){
    			  right_r.setText("最后更新时间："+dabean.getGx().substring(0, 10));
    			  right_r.setVisibility(View.VISIBLE);
    		  }
    		    xzgl.addView(headerView);
    		    View gridView = LayoutInflater.from(ctx).inflate(R.layout.download_grid, null);
    		   FixGridLayout fixgrid= (FixGridLayout) gridView.findViewById(R.id.grid_fl);
    		   fixgrid.setmCellHeight(height);
    		   fixgrid.setmCellWidth(width);
    		    LinkedList<dlBean>  topiclistbean=Util.getlistpar(tbbean.get(i).getTopic(),listdlbean);
    		    if(topiclistbean !=null){
    		    	for (int j = 0; j < topiclistbean.size(); j++) {
    		    		 TextView textView=new TextView(this);
    	                    textView.setText(topiclistbean.get(j).getQs());
    	                    textView.setTextSize(13f);
    	                    try {
    					  // Builds a ColorStateList so the text colour follows the button's
    					  // selected and enabled state; parse errors are only printed, leaving the
    					  // default colour.
    					  XmlPullParser parser = getResources()
    					      .getXml(R.drawable.common_btn_text_color);
    					  ColorStateList colors = ColorStateList
    					      .createFromXml(getResources(), parser);
    					  textView.setTextColor(colors);
    					} catch (XmlPullParserException e) {
    					  e.printStackTrace();
    					} catch (IOException e) {
    					  e.printStackTrace();
    					}
    		    		 textView.setBackgroundDrawable(getResources().getDrawable(R.drawable.common_btn));
    		    		 textView.setWidth(width-8);
    		    		 textView.setPadding(4, 13, 4, 13);
    	                    textView.setHeight(52);
    	                    textView.setGravity(Gravity.CENTER);
    	                    textView.setEllipsize(TextUtils.TruncateAt.END);
    	                    textView.setLines(1);
    	                    // 以数字作为按钮的ID
    	                      qsid++;
    	                    // Ids above 10000 mark chapter buttons for onClick, and the same
    	                    // number as a string keys textViews and listmap.
    	                    textView.setId(qsid+10000);
    	                    textView.setOnClickListener(this);
    	                    
    	                    // Already downloaded chapters stay visible but disabled and untracked,
    	                    // so select-all and taps never queue them again.
    	                    if(yxzlist.containsKey(topiclistbean.get(j).getTopicId())){
    	                    	 textView.setEnabled(false);
    	                    }else{
    	                    	textViews.put(qsid+10000+"",textView);
    	                        listmap.put(qsid+10000+"",topiclistbean.get(j));
    	                    }
    	                    
    	                    fixgrid.addView(textView);
    				}
    		    	 xzgl.addView(gridView);
    		    }
               
			}
        Log.i("=======", "========qsid======="+qsid);
        Log.i("=======", "========listmap======="+listmap.size());
	}


	@Override
	public void onClick(View arg0) {
		// Only chapter buttons have ids above 10000; the lookup uses the same string key that
		// showviews stored.
		if(arg0.getId()>10000){
			 dlBean xz = listmap.get(String.valueOf(arg0.getId()));
			  selectbean(arg0.getId()+"",xz);
		}
	}
	/**
	 * Builds a fresh DownloadBean with state "0" and pass "0" and asks Util.ishave for a matching
	 * entry in xzlist. A match is removed and its button greyed to #3a3a3a; otherwise the bean is
	 * added and the button turns white and selected. A null xz skips the toggle, but the bottom
	 * bar is still refreshed.
	 */
	public void selectbean(String xzid,dlBean xz){
		if(xz!=null){
			DownloadBean db = new DownloadBean();
			  db.setCartoonid(xz.getCartoonid());
			  db.setStartpage(xz.getStartpage());
			  db.setUrl(xz.getUrl());
			  db.setTopicId(xz.getTopicId());
			  db.setTps(xz.getTps());
			  db.setQs(xz.getQs());
			  db.setState("0");
			  db.setPass("0");
			  DownloadBean dbs =Util.ishave(db,xzlist);
			  if(dbs!=null){
				  xzlist.remove(dbs);
				  xztexviwmap.remove(xzid);
				  textViews.get(xzid).setSelected(false);
				  textViews.get(xzid).setTextColor(Color.parseColor("#3a3a3a"));
				  
			  }else{
				  xzlist.add(db);
				  xztexviwmap.put(xzid, xz);
				  textViews.get(xzid).setSelected(true);
				  textViews.get(xzid).setTextColor(Color.parseColor("#FFFFFF"));
			  }
			  
		}
		// For example, three queued chapters enable download, label the top button "取消" and set
		// the tips to "选中3项".
		if(xzlist.size()>0){
			detailDlBtn.setEnabled(true);
			detailSelBtn.setText("取消");
			isqx=false;
			detailDlTips.setText("选中"+xzlist.size()+"项");
		}else{
			detailDlBtn.setEnabled(false);
			detailSelBtn.setText("全选");
			isqx=true;
			detailDlTips.setText("选择需要下载的章节");
		}
		
	}

	protected void dialog() {
		// Five per chapter: four selected chapters cost 20. If Util.getjf() returns less, only the
		// shortfall dialog is shown.
		final int jf=xzlist.size()*5;
		int dajf=Util.getjf();
		
		if(dajf<jf){
			dialogjfbg(jf,dajf);
		}else{
			final int jfa=jf;
			AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
			builder.setMessage("确定下载吗?下载需" + jf+"积分！你当前积分:"+dajf);
			builder.setPositiveButton("确认",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dowload(jfa);
							dialog.dismiss();
						}
					});
			builder.setNegativeButton("取消",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			builder.create().show();
		}
		
	}
	/**
	 * Its one button opens QdActivity; there is no download path from here.
	 */
	protected void dialogjfbg(int xjf,int dajf) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("积分不够哦！下载需要"+ xjf+"积分,你当前积分"+dajf);
		builder.setPositiveButton("签天领积分",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Intent ii =new Intent();
						  ii.setClass(ctx, QdActivity.class);
						  startActivity(ii);
						dialog.dismiss();
					}
				});
		
		builder.create().show();
	}

	/**
	 * The progress dialog cannot be cancelled and stays until dowlfail or dowlogin dismisses it;
	 * Xzjf gets the cost as a string and reports back through ifinter.
	 */
	public void dowload(int jf) {
		progressDialog = new ProgressDialog(ctx);
		progressDialog.setProgress(0);
		progressDialog.setCancelable(false);
		progressDialog.setMessage("正在加入下载列表...");
		progressDialog.show();
		Xzjf xz =new Xzjf(jf+"");
		xz.setJfinterfac(ifinter);
		xz.start();
		
	}
   /**
    * 下载失败
    */
	public void dowlfail(String mssg) {
		
		// arg1 1 matches the only case in tosthandler.
		Message msg = new Message();
		msg.arg1 = 1;
		msg.obj = mssg;
		tosthandler.sendMessage(msg);
		progressDialog.dismiss();
	}
	  /**
	   * Only the two xzjf callbacks act: success continues to dowlogin, failure goes to dowlfail.
	   */
	  private Jfinterfac ifinter = new Jfinterfac() {

			@Override
			public void qduccess(String jf) {
			}

			@Override
			public void qdfail(String msg) {

			}

			@Override
			public void xzjfsuccess(String jf) {
				
                      dowlogin();
				}

			@Override
			public void xzjffail(String msg) {
				
                   dowlfail(msg);
				}
		};

    /**
     * Quotes and escapes the value with DatabaseUtils.sqlEscapeString so ids go into where clauses
     * as SQL string literals; null becomes the text 'null'.
     */
    private static String sqlValue(Object v) {
    	return DatabaseUtils.sqlEscapeString(String.valueOf(v));
    }

    /**
     * On a new thread, replaces the comic's DownloadMhBean row by deleting on cartoonid and then
     * saving. Each queued chapter is saved unless a row with its topicId exists. Then
     * DowlaodServer is started with the whole list, and the activity finishes.
     */
    public void dowlogin() {
    	new Thread(new Runnable() {
			@Override
			public void run() {
				DownloadMhBean dm=new DownloadMhBean();

				dm.setCartoonid(dabean.getCartoonid());
				dm.setGxsj(dabean.getGx());
				dm.setMc(dabean.getMc());
				dm.setZxqs(dabean.getZt());
				fdb.deleteByWhere(DownloadMhBean.class, " cartoonid="
					+ sqlValue(dabean.getCartoonid()));
				fdb.save(dm);
				for (int i = 0; i < xzlist.size(); i++) {
					DownloadBean db=xzlist.get(i);
					DownloadBean daoen = Util.findBean(fdb, DownloadBean.class,
							" topicId =" + sqlValue(db.getTopicId()));
				if (daoen == null) {
					fdb.save(db);
				} else {
					// An existing row in state "-1" is reset to "0"; rows in any other state are
					// left as they are.
					if (daoen.getState().equals("-1")) {
						daoen.setState("0");
						fdb.update(daoen);
					}
				}
            }
				Intent intent = new Intent();
				intent.setClass(ctx,
						DowlaodServer.class);
				Bundle bundle = new Bundle();
				// The LinkedList goes in as a Serializable under "downdata".
				bundle.putSerializable("downdata",xzlist);
				intent.putExtras(bundle);
				startService(intent);
				Log.i("======", "=========391=====");
		    	progressDialog.dismiss();
		    	DowladActivity.this.finish();
			}
		}).start();

      
	}
}
