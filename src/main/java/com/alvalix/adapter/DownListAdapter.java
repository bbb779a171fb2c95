/*
 * Shows the downloaded chapters of one comic as rows, each with a state text, a button icon and a
 * progress bar chosen from the bean's state string: "-1" failed, "0" waiting, "1" complete. Live
 * progress comes from Config.downloading, keyed by topic id. Tapping the button re-reads the
 * stored row from FinalDb. A failed chapter is queued again through DowlaodServer. A complete one
 * is deleted after confirmation by delMh on a worker thread, which then refreshes the list through
 * the handler. Outside code pushes progress in through updatepass, and addmored loads or appends
 * rows.
 */
package com.alvalix.adapter;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvalix.R;
import com.alvalix.activity.MlistActivity;
import com.alvalix.conf.Config;
import com.alvalix.entity.DownloadBean;
import com.alvalix.entity.DownloadMhBean;
import com.alvalix.server.DowlaodServer;
import com.alvalix.util.AnimateFirstDisplayListener;
import com.alvalix.util.Util;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import net.tsz.afinal.FinalDb;

/**
 * 一个listview. 列表的Adapter...
 * 
 * 
 */
public class DownListAdapter extends BaseAdapter {
	public Context context;
	/**
	 * The list object passed in is kept, not copied, so addmored, setdatachacge and the delete
	 * confirmation change the caller's list too.
	 */
	private List<DownloadBean> mhlistData;
	/**
	 * Used to re-read a row's stored state when its button is tapped, and to delete rows in delMh.
	 */
	private FinalDb finadb;
	private AnimateFirstDisplayListener animateFirstListener;
	private static HashMap<String, ViewHolder> downlist = new HashMap<String, ViewHolder>();
	/**
	 * Replaced on each delMh call and dismissed by that call's worker thread.
	 */
	private ProgressDialog progressDialog;
	/**
	 * Handler() binds to the looper of the thread that builds the adapter, which lets delMh's
	 * worker thread trigger the refresh on that thread.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Only arg1 == 1 is acted on; any other message is dropped.
			switch (msg.arg1) {
			case 1:
				notifyDataSetChanged();
				break;
			}
		}
		
		
	};

	public DownListAdapter(Context context, List<DownloadBean> mbl,FinalDb finadb) {
		this.context = context;
		this.mhlistData = mbl;
		this.finadb=finadb;
	}

	@Override
	public int getCount() {
		return mhlistData.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	public class ViewHolder {
		public LinearLayout linearLayout_button;
		public TextView dItemChapter;
		public TextView dItemProgText;
		public ImageButton dItemBtn;
		public ProgressBar dItemProg;
		public RelativeLayout dItemInfoBox;
	}

	/**
	 * Reuses the holder tagged on a recycled row, then rebinds every field for the current state,
	 * because a recycled view still shows its previous row's values.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.hd_item_download_manager, null);
			holder = new ViewHolder();
			holder.dItemChapter = (TextView) convertView.findViewById(R.id.dItemChapter);
			holder.dItemProgText = (TextView) convertView.findViewById(R.id.dItemProgText);
			holder.dItemBtn = (ImageButton) convertView.findViewById(R.id.dItemBtn);
			holder.dItemProg = (ProgressBar) convertView.findViewById(R.id.dItemProg);
			holder.dItemInfoBox = (RelativeLayout) convertView.findViewById(R.id.dItemInfoBox);
			holder.linearLayout_button=(LinearLayout) convertView.findViewById(R.id.linearLayout_button);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.dItemChapter.setText(mhlistData.get(position).getQs());
		
		// A failed row shows the resume icon. Its bar keeps the last known progress so the user
		// sees how far the download got.
		if (mhlistData.get(position).getState().equals("-1")) {
			holder.dItemProgText.setText("下载失败");
			holder.dItemBtn.setImageResource(R.drawable.dl_resume_s);
			Log.i("==========", "========downloading====="+Config.downloading.size());
			if (Config.downloading.containsKey(mhlistData.get(position).getTopicId())) {
				// Live progress in Config.downloading takes priority over the value saved on the
				// bean. It is stored as a string and must parse as an int.
				holder.dItemProg.setProgress(Integer.parseInt(Config.downloading.get(mhlistData.get(position).getTopicId())));
				holder.dItemProg. setSecondaryProgress(0);
			} else {
				// A null or empty saved pass resets the bar to 0 instead of being parsed.
				String pass=mhlistData.get(position).getPass();
				if(pass!=null&&!"".equals(pass)){
					holder.dItemProg.setProgress(Integer.parseInt(pass));
					holder.dItemProg. setSecondaryProgress(0);
				}else{
					holder.dItemProg.setProgress(0);
					holder.dItemProg. setSecondaryProgress(0);
				}
			}
		}
		// A waiting row shows live progress if the topic is being tracked, and 0 otherwise.
		if (mhlistData.get( position).getState().equals("0")) {
			holder.dItemProgText.setText("等待下载");
			holder.dItemBtn.setImageResource(R.drawable.dl_waiting);
			Log.i("==========", "========downloading====="+Config.downloading.size());
			if (Config.downloading.containsKey(mhlistData.get(position).getTopicId())) {
				holder.dItemProg.setProgress(Integer.parseInt(Config.downloading.get(mhlistData.get(position).getTopicId())));
				holder.dItemProg. setSecondaryProgress(0);
			} else {
				holder.dItemProg.setProgress(0);
				holder.dItemProg. setSecondaryProgress(0);
			}
		}
		if (mhlistData.get(position).getState().equals("1")) {
			holder.dItemProgText.setText("下载完成");
			// A complete row draws a full secondary bar (100) with an empty primary bar. The
			// button becomes the delete icon.
			holder.dItemProg.setProgress(0);
			holder.dItemProg. setSecondaryProgress(100);
			holder.dItemBtn.setImageResource(R.drawable.settings_empty_cache_ico);
		}
		holder.dItemInfoBox.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(context, MlistActivity.class);
				intent.putExtra("mhid", mhlistData.get(position).getCartoonid());
				context.startActivity(intent); 
			}
		});
		holder.linearLayout_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The decision uses the state stored in FinalDb, not the in-memory bean. If no
				// stored row matches, the tap does nothing.
				DownloadBean downloadBean = Util.findBean(finadb, DownloadBean.class, "  cartoonid ='" + mhlistData.get(position).getCartoonid() + "' and  topicId='"
						+ mhlistData.get(position).getTopicId() + "'");
				if (downloadBean != null) {
					if (downloadBean.getState().equals("-1")) {
						LinkedList<DownloadBean> xzlist = new LinkedList<DownloadBean>();
						DownloadBean dds = mhlistData.get(position);
						// The bean is set to waiting and saved before it is handed to the service,
						// so the list, the database and the queued copy all read "0".
						dds.setState("0");
						finadb.update(dds);
						xzlist.add(dds);
						Intent intent = new Intent();
						intent.setClass(context, DowlaodServer.class);
						Bundle bundle = new Bundle();
						// The service receives a one-element LinkedList under the key "downdata".
						bundle.putSerializable("downdata", xzlist);
						intent.putExtras(bundle);
						context.startService(intent);
						holder.dItemProgText.setText("等待下载");
						holder.dItemBtn.setImageResource(R.drawable.dl_waiting);
						// A small non-zero progress marks the row as queued until updatepass
						// reports real progress.
						holder.dItemProg.setProgress(5);
					}

					if (downloadBean.getState().equals("1")) {
						dialogdel(mhlistData.get(position).getCartoonid(), mhlistData.get(position).getTopicId(),position);
					}

				}

			}

		});

		return convertView;
	}

	/**
	 * Progress updates enter here and are applied by setdatachacge.
	 */
	public void updatepass(String topicId,int pass){
    	Log.i("==========", "========169====="+topicId);
    	setdatachacge(topicId,pass);
    }
	
	/**
	 * 数据添加
	 * 
	 * @param mb
	 */
	public void addmored(List<DownloadBean> mb, boolean ishead) {
		// With ishead true the rows are replaced; otherwise they are appended. A null mb only
		// triggers a refresh.
		if (ishead) {
			mhlistData.clear();
		}
		if(mb!=null){
			mhlistData.addAll(mb);
		}
		notifyDataSetChanged();
	}
	
	  /**
	   * The row leaves the list only after confirmation, and the list is refreshed at once; delMh's
	   * worker thread posts arg1 = 1 again when the files are gone.
	   */
	  protected void dialogdel(final String mhid,final String topicId,final int postion) {
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setMessage("确定删除下载吗?");
			builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					delMh(mhid, topicId);
					// Removes the row by the position captured when the row was bound, right after
					// delMh starts its background work.
					mhlistData.remove(postion);
					notifyDataSetChanged();
				}
			});
			builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			builder.create().show();
		}
	  public void delMh(final String mhid,final String topicID){
		  progressDialog = new ProgressDialog(context);
		  progressDialog.setProgress(0);
		  progressDialog.setCancelable(false);
		  progressDialog.setMessage("正在删除数据...");
		  progressDialog.show();
		  new Thread(new Runnable() {
				@Override
				public void run() {
					// The chapter row is deleted first so the following query counts only the
					// chapters that remain.
					finadb.deleteByWhere(DownloadBean.class, " cartoonid ='" + mhid + "' and topicId='"
							+ topicID + "'");
					List<DownloadBean> dlist = Util.findBeanList(finadb, DownloadBean.class, " cartoonid ='" + mhid + "'");
					// Once the comic has no chapters left, its DownloadMhBean entry is removed as
					// well.
					if (dlist == null || dlist.size() <= 0) {
						finadb.deleteByWhere(DownloadMhBean.class, " cartoonid ='" + mhid + "'  ");
					}
					// For example, mhid "12" and topicID "3" give <external
					// storage>/alvalix/img/download/12/3.
					String file = Environment.getExternalStorageDirectory()+ "/alvalix/img/download/"+mhid+"/"+topicID;
					File f=new File(file);
					// The chapter directory is deleted only if it exists.
					if(f.exists()){
						Util.deleteFile(f);
					}
					// arg1 = 1 is the only value the handler reacts to; it refreshes the list once
					// the files are gone.
					Message m=new Message();
					m.arg1=1;
					handler.sendMessage(m);
					progressDialog.dismiss();
				}
			}).start();
	}
	  
	  /**
	   * Maps a progress value onto the first row with the matching topic id. For example, 100 sets
	   * state "1", -1 sets "-1", and 42 sets state "0" with pass "42". No match leaves the list
	   * untouched and does not refresh it.
	   */
	  public void setdatachacge(String topic,int pass) {
			for (int i = 0; i < mhlistData.size(); i++) {
				if (topic.equals(mhlistData.get(i).getTopicId())) {
					if(pass==100){
					mhlistData.get(i).setState("1");
					}else if(pass==-1){
						mhlistData.get(i).setState("-1");
					}else{
						mhlistData.get(i).setState("0");
						mhlistData.get(i).setPass(pass+"");
					}
					notifyDataSetChanged();
					// Stops after the first match, so duplicate topic ids beyond the first are not
					// updated.
					break;
				}
			}
		}
}
