/*
 * Shows recently browsed comic records in a pull-to-refresh list and lets the user clear them.
 * LoadDb reads all records through fdb, then passes a non-empty list to showlistdata or shows the
 * empty layout, and it always ends any running refresh. It runs on every onResume, and also half a
 * second after a pull down, from the refresh listener. The clear button stays visible even when
 * the list is empty, and confirming deletes the records directly on the main thread.
 */
package com.alvalix.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.alvalix.R;
import com.alvalix.adapter.MyZjlaAdapter;
import com.alvalix.entity.ZjlaBean;
import com.alvalix.util.Util;

import java.util.ArrayList;
import java.util.List;

/*最近浏览的的显示列表*/
public class ZjlaActivity extends BaseActivity{

	private PullToRefreshListView pullView;
	private ListView listview;
	private ImageButton head_layout_back,head_layout_me1;
	private List<ZjlaBean> listdlbean=new ArrayList<ZjlaBean>();
	private MyZjlaAdapter myloveadapte;
	private TextView head_layout_text;
	private LinearLayout road_empty_layout,request_layout;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zjla);
		initview();
		
		
	}


	@Override
	protected void onResume() {
		super.onResume();
		LoadDb();
	}	
	
	public void initview(){
		head_layout_text=(TextView) findViewById(R.id.head_layout_text);
		head_layout_text.setText(R.string.info_zjla_text);
		pullView=(PullToRefreshListView) findViewById(R.id.mh_listView);
		// Only pull-down is enabled, so onRefresh below is the single entry point for a refresh.
		pullView.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
		pullView.setScrollingWhileRefreshingEnabled(true);
		listview =pullView.getRefreshableView();
		
		pullView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {  
	                String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),  
	                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);  
	                // Update the LastUpdatedLabel  
	                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);  
	                // Reload the list from the database after a short delay
	                Log.i("==", "==========LoadDb==========");				 
	                   // The Handler is created inside a UI callback, so its runnable runs on the
	                   // main thread. LoadDb runs 500 ms after the pull and then calls
	                   // onRefreshComplete, which hides the indicator.
	                   new Handler().postDelayed(new Runnable(){  
	                		public void run() {  
	                  		  LoadDb(); 
	                		}  
	                		}, 500);  
	              
			}
			 
		});
	
		// Reaching the last row only stops any refresh in progress; no further records are loaded.
		pullView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener(){

			@Override
			public void onLastItemVisible() {            
		          pullView.onRefreshComplete();  
				
			}
			
		});
		
		
		road_empty_layout=(LinearLayout) findViewById(R.id.road_empty_layout);
		request_layout=(LinearLayout) findViewById(R.id.request_layout);
		head_layout_back=(ImageButton) findViewById(R.id.head_layout_showLeft);
		head_layout_me1 = (ImageButton) findViewById(R.id.head_layout_me1);
		
		head_layout_me1.setImageResource(R.drawable.settings_empty_cache_ico_b);
		// Visible unconditionally, since LoadDb on this screen never hides it. Confirming with no
		// records just clears an empty table.
		head_layout_me1.setVisibility(View.VISIBLE);
		head_layout_me1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				dialog();
			}
		});
		
		head_layout_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				ZjlaActivity.this.finish();			

			}
		});
	}
	
	public void LoadDb(){
		// A null result is handled the same way as an empty list: the empty layout is shown.
		listdlbean=Util.findBeanAll(fdb,ZjlaBean.class );

		if(listdlbean !=null){
			if(listdlbean.size()>0){
				showlistdata(listdlbean);
				request_layout.setVisibility(View.GONE);
				road_empty_layout.setVisibility(View.GONE);
			}else{
				request_layout.setVisibility(View.GONE);
				road_empty_layout.setVisibility(View.VISIBLE);
			}
			
		}else{
			request_layout.setVisibility(View.GONE);
			road_empty_layout.setVisibility(View.VISIBLE);
		}
		Log.i("==========", "======mh_listView==onRefreshComplete=======");
		// Called in every branch, so a pull that finds no records still ends its refresh
		// animation.
		pullView.onRefreshComplete();
	}

	private void showlistdata(List<ZjlaBean> mylovelistdlbean){ 
		// The first call creates the adapter with fdb and sets it on the list. Later calls reuse
		// it through addmored with true.
		pullView.onRefreshComplete();
	    if(myloveadapte==null){
            myloveadapte=new MyZjlaAdapter(this, options2, mylovelistdlbean, imageLoader, fdb);
			listview.setAdapter(myloveadapte);
        }else{
        	myloveadapte.addmored(mylovelistdlbean, true);
        }
	}
	    
	    
	protected void dialog() {   
        AlertDialog.Builder builder = new AlertDialog.Builder(this);   
        builder.setMessage("确定清除所有记录吗?");   
        builder.setPositiveButton("确认", new android.content.DialogInterface.OnClickListener() {   
            @Override   
            public void onClick(DialogInterface dialog, int which) {   
            	dialog.dismiss(); 
           	    // The delete runs synchronously inside the click callback. Afterwards any existing
           	    // adapter is given null through addmored and the empty layout is shown, without a
           	    // reload.
           	    fdb.deleteAll(ZjlaBean.class);	  
           	    if(myloveadapte!=null){
           	    	myloveadapte.addmored(null, true);
           	    }
           	    road_empty_layout.setVisibility(View.VISIBLE);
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
}
