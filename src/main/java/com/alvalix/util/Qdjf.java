/*
 * Thread that posts the stored push id and the isup value to a server and reports the outcome
 * through the Jfinterfac given to setJfinterfac. That interface must be set before start, because
 * every path through run calls it. With no connection or an empty push id, run reports failure at
 * once and sends no request.
 */
package com.alvalix.util;

import android.util.Log;

import com.alvalix.conf.Config;
import com.alvalix.interfac.Jfinterfac;

import java.util.HashMap;
import java.util.Map;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

public class Qdjf extends Thread {

	private String isup;
	private Jfinterfac jfinterfac;
	public FinalHttp fh;
	
	public Qdjf(String isup) {
		this.isup = isup;
	}
	
	@Override
	public void run() {
		if(!Util.isConnected()){
			jfinterfac.qdfail("网络异常签到失败!");
			return;
		}
		String pushid = SharedPreferencesUtil.getString(Config.BaiduPushId);
		if("".equals(pushid)){
			jfinterfac.qdfail("网络异常签到失败!");
			return;
		}
		fh = new FinalHttp();
		String url="http://api.example/jf/qdjf.php";
		Log.i("========", "======url===" + url);
		Map<String, String> data = new HashMap<String, String>();
		data.put("pushid",pushid);
		data.put("isup",isup);
		AjaxParams post = Util.postdexurl("", data);
		fh.post(url, post, new AjaxCallBack<Object>() {
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				Log.i("========", "======strMsg===" + strMsg);
				jfinterfac.qdfail("网络异常签到失败!");
			}
			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				Log.i("========", "======t===" + t);
				JSONObject result;
				try {
					// The reply must be a JSON string holding both "status" and "jf". A missing
					// key throws and is reported as failure, as is any status other than "true".
					result = new JSONObject((String)t);
					String status = result.getString("status").toString();
					String jf = result.getString("jf").toString();
					if("true".equals(status)){
						jfinterfac.qduccess(jf);
						// On success the returned jf value is also saved to preferences under
						// Config.tsrjmhjf.
						SharedPreferencesUtil.putString(Config.tsrjmhjf, jf);
					}else{
						jfinterfac.qdfail("网络异常签到失败!");
					}
				} catch (JSONException e) {
					e.printStackTrace();
					jfinterfac.qdfail("网络异常签到失败!");
				}
			}
		});
		
	}

	public Jfinterfac getJfinterfac() {
		return jfinterfac;
	}

	public void setJfinterfac(Jfinterfac jfinterfac) {
		this.jfinterfac = jfinterfac;
	}

}
