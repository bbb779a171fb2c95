/*
 * Lists downloaded comic records in a grid and lets the user delete them all. Each onResume calls
 * LoadDb, which reads the records through fdb and then either passes them to showlistdata or shows
 * the empty layout, also showing or hiding the clear button. Tapping that button opens a
 * confirmation dialog. On confirm, delAll clears both download tables and the download folder on a
 * worker thread, then sends a message to handler, which updates the adapter and the empty layout
 * on the main thread.
 */
package com.alvalix.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.alvalix.R;
import com.alvalix.adapter.DownloadAdapter;
import com.alvalix.entity.DownloadBean;
import com.alvalix.entity.DownloadMhBean;
import com.alvalix.util.Util;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/*下载记录的显示列表*/
public class XzActivity extends BaseActivity {
	private PullToRefreshGridView pullgridview;
	private GridView gridview;
	private List<DownloadMhBean> mylovelistdlbean = new ArrayList<DownloadMhBean>();
	private ImageButton head_layout_back,head_layout_me1;
	private DownloadAdapter myloveadapte;
	private TextView head_layout_text;
	private LinearLayout road_empty_layout,request_layout;
	private Context	ctx;
	
	ProgressDialog	progressDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_xz);
		initview();
		// Set after initview. This works because ctx is only read in dialog, which is reached by a
		// button click after onCreate has finished.
		ctx=this;
		

		
		// The clear button is wired here rather than in initview. It must exist before onResume,
		// because LoadDb sets its visibility.
		head_layout_me1 = (ImageButton) findViewById(R.id.head_layout_me1);
		head_layout_me1.setImageResource(R.drawable.settings_empty_cache_ico_b);
		head_layout_me1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				dialog();
			}
		});
		
		
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every return to the foreground, so the grid is rebuilt from the database instead
		// of keeping what the last visit showed.
		LoadDb();
	}
	
	public void initview(){
		head_layout_text=(TextView) findViewById(R.id.head_layout_text);
		head_layout_text.setText("漫画下载记录");
		pullgridview = (PullToRefreshGridView)findViewById(R.id.pull_refresh_grid);
		// Pull gestures are disabled, so the empty refresh callbacks below never fire from user
		// pulls.
		pullgridview.setMode(PullToRefreshBase.Mode.DISABLED);
		pullgridview.setScrollingWhileRefreshingEnabled(true);
		pullgridview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<GridView> refreshView) {

			}

		
			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<GridView> refreshView) {

			}
			
		});	
		road_empty_layout=(LinearLayout) findViewById(R.id.road_empty_layout);
		request_layout=(LinearLayout) findViewById(R.id.request_layout);
		head_layout_back=(ImageButton) findViewById(R.id.head_layout_showLeft);
		head_layout_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				XzActivity.this.finish();			

			}
		});
	}
	

	public void LoadDb() {
		mylovelistdlbean =Util.findBeanAllDownlaod(fdb,DownloadMhBean.class);
		// A null result and an empty list end in the same state: the clear button is hidden and
		// the empty layout is shown.
		if (mylovelistdlbean != null) {
			if (mylovelistdlbean.size() > 0) {
				head_layout_me1.setVisibility(View.VISIBLE);
				showlistdata(mylovelistdlbean);
				request_layout.setVisibility(View.GONE);
				road_empty_layout.setVisibility(View.GONE);
			} else {
				head_layout_me1.setVisibility(View.GONE);
				request_layout.setVisibility(View.GONE);
				road_empty_layout.setVisibility(View.VISIBLE);
			}

		} else {
			head_layout_me1.setVisibility(View.GONE);
			request_layout.setVisibility(View.GONE);
			road_empty_layout.setVisibility(View.VISIBLE);
		}
	}
	private void showlistdata(List<DownloadMhBean> mylovelistdlbean) {
		// The first call creates the adapter with the list and attaches it to the grid inside the
		// pull view. Later calls reuse that adapter and hand it the new list through addmored with
		// true.
		if (myloveadapte == null) {
			myloveadapte = new DownloadAdapter(this,options2,mylovelistdlbean,imageLoader);
			gridview=pullgridview.getRefreshableView();
			gridview.setAdapter(myloveadapte);
		} else {
			myloveadapte.addmored(mylovelistdlbean, true);
			pullgridview.onRefreshComplete();
		}
}
	protected void dialog() {   
        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);   
        builder.setMessage("确定删除所有下载吗?");   
        builder.setPositiveButton("确认", new android.content.DialogInterface.OnClickListener() {   
            @Override   
            public void onClick(DialogInterface dialog, int which) {   
            	dialog.dismiss(); 
            	delAll();             	
            }   

        });   

        builder.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {   

            @Override   
            public void onClick(DialogInterface dialog, int which) {   
            	   dialog.dismiss();   
            }   
        });   
        builder.create().show();   
    } 
	
	 public void delAll(){
		 // The dialog is not cancelable, so the back key cannot dismiss it while the deletion runs
		 // off the main thread.
		 progressDialog = new ProgressDialog(this); 
		 progressDialog.setProgress(0);
		 progressDialog.setCancelable(false);
		 progressDialog.setMessage("正在删除数据...");	
		 progressDialog.show();       
	        new Thread(new Runnable() {               
	            public void run() { 
	            	// Both record tables are cleared before any files are touched, so the rows are
	            	// already gone if the file deletion throws.
	            	fdb.deleteAll(DownloadBean.class);
	            	fdb.deleteAll(DownloadMhBean.class);	 
	            	// The folder path is alvalix/img/download under the external storage root. It
	            	// is removed only if it exists, so a missing folder is not an error.
	            	String file=Environment.getExternalStorageDirectory()+"/alvalix/img/download";
	            	File f=new File(file);
	            	if(f.exists()){
	            		Util.deleteFile(f);
	            	}
	            	
	            	Message m=new Message();
					m.arg1 = 1;
	            	handler.sendMessage(m);
					progressDialog.dismiss();

                } 
           
        }).start(); 
	    
		 
	    
	 } 
	 /**
	  * Created while the activity is constructed on the main thread, so handleMessage runs there
	  * and may touch views. For arg1 1 it passes null to addmored when an adapter exists and shows
	  * the empty layout. The clear button keeps its visibility until the next LoadDb.
	  */
	 private Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.arg1) {
				case 1:
					if(myloveadapte!=null){
						myloveadapte.addmored(null, true);
					}
					road_empty_layout.setVisibility(View.VISIBLE);
					break;
				}
			}
		};	
	 
}
