/*
 * Background thread that sends the ids of every locally saved MyLoveBean, plus the stored push and
 * channel ids, to a server in one POST. It does nothing when Util reports no connection, and the
 * server's reply is only logged.
 */
package com.alvalix.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.alvalix.conf.Config;
import com.alvalix.entity.MyLoveBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalDb;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class Postlove extends Thread {

	private Context ctx;
	private List<MyLoveBean> mylovelistdlbean = new ArrayList<MyLoveBean>();
	public FinalDb fdb;
	public FinalHttp fh;
	
	public Postlove(Context ctx) {
		this.ctx = ctx;
	}
	
	@Override
	public void run() {
		if(!Util.isConnected())return;
		String myloveids = "";
		fh = new FinalHttp();
		try {
			// The upgrade listener only prints the old and new version numbers.
			fdb = FinalDb.create(ctx, Config.DATABASE_NAME, Config.IS_DEBUG,Config.DATABASE_VERSION, new FinalDb.DbUpdateListener() {
				@Override
				public void onUpgrade(SQLiteDatabase arg0, int arg1, int arg2) {
					System.out.println("-->" + arg1+","+arg2);
				}
			});
		} catch (Exception e) {
		}
		mylovelistdlbean = Util.findBeanAllMylove(fdb, MyLoveBean.class);
		// Joins the cartoon ids with commas. Ids 3 and 7 give "3,7,", and the trim below leaves
		// "3,7". An empty table leaves "", which is sent as is.
		for (MyLoveBean myLoveBean : mylovelistdlbean) {
			myloveids += myLoveBean.getCartoonid()+",";
		}
		if(myloveids.length() >0){
			myloveids = myloveids.substring(0, myloveids.length()-1);
		}
		String url="http://api.example/my12.php";
		Log.i("========", "======url===" + url);
		Map<String, String> data = new HashMap<String, String>();
		data.put("my",myloveids);
		data.put("pushid",SharedPreferencesUtil.getString(Config.BaiduPushId));
		data.put("channelid",SharedPreferencesUtil.getString(Config.channelId));
		AjaxParams post = Util.postdexurl("", data);
		// Neither callback changes any state; both only pass through to the base class, and
		// success also logs.
		fh.post(url, post, new AjaxCallBack<Object>() {
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
			}
			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				Log.i("=========", "===59===onSuccess===");
			}
		});
		
	}

}
