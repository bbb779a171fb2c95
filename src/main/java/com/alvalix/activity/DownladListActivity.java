/*
 * Lists the stored download rows of one comic and lets the user delete them all. onCreate takes
 * the comic id and title from the intent, falling back to the saved DownloadMhBean name. LoadDb
 * then fills DownListAdapter from fdb, and a receiver for Config.downloadbrodcast forwards
 * progress to the adapter until onDestroy unregisters it. The clear button asks for confirmation
 * first; delAll removes the rows and the comic's folder on a worker thread and then posts to
 * handler, which empties the list on the main thread.
 */
package com.alvalix.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.alvalix.R;
import com.alvalix.adapter.DownListAdapter;
import com.alvalix.conf.Config;
import com.alvalix.entity.DownloadBean;
import com.alvalix.entity.DownloadMhBean;
import com.alvalix.util.Log;
import com.alvalix.util.Util;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class DownladListActivity extends BaseActivity {
	// 返回按钮
	private ImageButton head_layout_back;
	// 头部标题
	private TextView head_layout_text;
	private Context ctx;
	private PullToRefreshListView pullView;
	/** 下载列表 **/
	private List<DownloadBean> listdlbean = new ArrayList<DownloadBean>();
	private DownListAdapter downListAdapter;
	private ListView listview;
	private LinearLayout road_empty_layout, request_layout;
	private String mhid;
	private ImageButton head_layout_me1;
	private ProgressDialog progressDialog;
	private String mhmc="";
	private Receiver receiver;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_downlad_list);
		ctx=this;
		Bundle b = getIntent().getExtras();
        if (b != null) {
   			mhid = b.getString("mhid");
   			mhmc = b.getString("mhmc");
   		  }
        // Only a null id is rejected here; an empty string passes on into the queries.
        if(mhid==null){
        	showToast("参数错误");
        	DownladListActivity.this.finish();
        }
        Log.i("========mhid====", "=========94=mhid======"+mhid);
        // Without a passed name, the title comes from the stored DownloadMhBean for this
        // cartoonid, and stays empty if none exists.
        if(mhmc==null||"".equals(mhmc)){
        	DownloadMhBean mh = Util.findBean(fdb, DownloadMhBean.class,
        			" cartoonid=" + sqlValue(mhid));
        	Log.i("========mhid====", "=========94======="+(mh!=null));
        	if(mh!=null){
        		mhmc=mh.getMc();
        	}
        }
		initview();
		LoadDb();
		// Registered after LoadDb so the adapter usually exists; updates that arrive while it is
		// null are dropped.
		registerAction(Config.downloadbrodcast);
		
	}

	
	public void registerAction(String action)
	{
			IntentFilter filter = new IntentFilter();
		    filter.addAction(action);
			receiver= new Receiver();
			ctx.registerReceiver(receiver, filter);
	}
	
	 @Override
	    protected void onDestroy()
	    {
		 unregisterReceiver(receiver);
	            super.onDestroy();
	    }
	 /**
	  * Expects "topicID" and "pass" extras. pass must be a decimal integer string, for example
	  * "45" becomes 45 for updatepass; a null or empty topicID is ignored.
	  */
	 public class Receiver extends BroadcastReceiver{


	        @Override
	        public void onReceive(Context arg0, Intent intent)
	        {
	        	String topicID=intent.getStringExtra("topicID");
	        	String  pass=intent.getStringExtra("pass");
	        	
	        	Log.i("==========", "===Receiver===topicID="+topicID+"==pass======="+pass);
	        	if(topicID !=null&&!"".equals(topicID)){
	        		if(downListAdapter !=null){
	        			Log.i("==========", "===206===topicID="+topicID+"==pass======="+pass);
	            		downListAdapter.updatepass(topicID,Integer.parseInt(pass));
	        		}
	        	}
	           
	        }
	    }



	public void initview() {
		head_layout_text = (TextView) findViewById(R.id.head_layout_text);
		head_layout_text.setText(mhmc);
		pullView = (PullToRefreshListView) findViewById(R.id.mh_listView);
		// Pull-to-refresh is disabled, so the list is loaded only once, in onCreate.
		pullView.setMode(PullToRefreshBase.Mode.DISABLED);
		pullView.setScrollingWhileRefreshingEnabled(true); // 刷新时允许滚动
		listview = pullView.getRefreshableView();
		road_empty_layout = (LinearLayout) findViewById(R.id.road_empty_layout);
		request_layout = (LinearLayout) findViewById(R.id.request_layout);
		head_layout_back = (ImageButton) this
				.findViewById(R.id.head_layout_showLeft);
		head_layout_me1 =(ImageButton) this
				.findViewById(R.id.head_layout_me1);
		head_layout_me1.setImageResource(R.drawable.settings_empty_cache_ico_b);
		head_layout_me1.setVisibility(View.VISIBLE);
		head_layout_me1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog();
				
			}
		});
		head_layout_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DownladListActivity.this.finish();
			}
		});
		
		
	
		
	}

	/**
	 * Selects the DownloadBean rows whose cartoonid equals mhid. Rows are shown through
	 * showlistdata; a null or empty result shows road_empty_layout. request_layout is hidden
	 * either way.
	 */
	public void LoadDb() {
		listdlbean = Util.findBeanList(fdb, DownloadBean.class," cartoonid =" 	+ sqlValue(mhid) + "  " );
		if (listdlbean != null&&listdlbean.size()>0) {
			showlistdata(listdlbean);
			request_layout.setVisibility(View.GONE);
		} else {
			request_layout.setVisibility(View.GONE);
			road_empty_layout.setVisibility(View.VISIBLE);
		}
		pullView.onRefreshComplete();
	}

	private void showlistdata(List<DownloadBean> downlist) {
		pullView.onRefreshComplete();
		 // The first call creates and attaches the adapter; later calls hand the list to addmored
		 // with true.
		 if (downListAdapter == null) {
			 downListAdapter = new DownListAdapter(ctx,
					 downlist,fdb);
				listview.setAdapter(downListAdapter);
	        } else {
	        	downListAdapter.addmored(downlist, true);
	        }
	}

	 protected void dialog() {
	        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
	        builder.setMessage("确定删除所有下载吗?");
	        builder.setPositiveButton("确认",
	                new DialogInterface.OnClickListener() {
	                    public void onClick(DialogInterface dialog, int which) {
	                        
	                    	dialog.dismiss();
	                    	delAll();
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

	 public void delAll() {
	    	progressDialog = new ProgressDialog(this);
			progressDialog.setProgress(0);
			progressDialog.setCancelable(false);
			progressDialog.setMessage("正在删除数据...");
			progressDialog.show();
			new Thread(new Runnable() {
				@Override
				public void run() {
				  fdb.deleteByWhere(DownloadBean.class, " cartoonid =" + sqlValue(mhid) + "  " );
				  fdb.deleteByWhere(DownloadMhBean.class, " cartoonid =" + sqlValue(mhid) + "  " );
				  // The comic's folder is <external storage>/alvalix/img/download/<mhid>. It is
				  // deleted only when it resolves inside base, so an mhid such as "../x" cannot
				  // reach outside.
				  File base = new File(Environment.getExternalStorageDirectory()+"/alvalix/img/download/");
				  File f =new File(base, String.valueOf(mhid));
				  if(isInDir(base, f) && f.exists()){
					  Util.deleteFile(f);
				  }
				  // arg1 1 tells handler to reset the list and show the empty layout on the main
				  // thread.
				  Message m =new Message();
				  m.arg1=1;
				  handler.sendMessage(m);
				  progressDialog.dismiss();
				}
				}).start();
		    	
	    }
	 private static String sqlValue(Object v) {
		 return DatabaseUtils.sqlEscapeString(String.valueOf(v));
	 }

	 /**
	  * Compares canonical paths with a trailing separator, so the folder must lie below base. For
	  * example, base/"12" passes, while base itself or a path outside it fails; a canonicalisation
	  * error also counts as outside.
	  */
	 private static boolean isInDir(File base, File f) {
		 try {
			 return f.getCanonicalPath().startsWith(base.getCanonicalPath() + File.separator);
		 } catch (IOException e) {
			 return false;
		 }
	 }

	 /**
	  * Passes null with true to addmored when an adapter exists, then shows road_empty_layout
	  * whether or not one does.
	  */
	 private Handler handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				switch (msg.arg1) {
				case 1:
					if (downListAdapter != null) {
						downListAdapter.addmored(null, true);
					}
					road_empty_layout.setVisibility(View.VISIBLE);

					break;

				}
			}
		};
}
