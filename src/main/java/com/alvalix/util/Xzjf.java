/*
 * A Thread that posts the xzjf value with the stored push id and reports the outcome to a
 * Jfinterfac. run() fails early with the same message when there is no connection or no push id;
 * otherwise it posts, and on a status of "true" passes jf to xzjfsuccess and then stores it under
 * Config.tsrjmhjf. setJfinterfac must be called before start(), since every path calls the
 * interface.
 */
package com.alvalix.util;

import com.alvalix.conf.Config;
import com.alvalix.interfac.Jfinterfac;

import java.util.HashMap;
import java.util.Map;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

public class Xzjf extends  Thread{

	/**
	 * Null until run() assigns it.
	 */
	public FinalHttp fh;
	private Jfinterfac jfinterfac;
	private String xzjf;
	public Xzjf(String xzjf){
		this.xzjf = xzjf;
	}
	
	
	@Override
	public void run() {
		if (!Util.isConnected()) {
			jfinterfac.xzjffail("网络异常下载失败!");
			return;
		}
		String pushid = SharedPreferencesUtil
				.getString(Config.BaiduPushId);
		// An empty stored push id is reported exactly like a network failure.
		if ("".equals(pushid)) {
			jfinterfac.xzjffail("网络异常下载失败!");
			return;
		}
		fh = new FinalHttp();
		// 网址连接
		String url = "http://update-server.example/jf/xzjjf.php";
		android.util.Log.i("========", "======url===" + url);
		Map<String, String> data = new HashMap<String, String>();
		data.put("pushid", pushid);
		data.put("jjf", xzjf);
		AjaxParams params = Util.postdexurl("", data);
		fh.post(url, params, new AjaxCallBack<Object>() {

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				android.util.Log.i("========", "======strMsg===" + strMsg);
				jfinterfac.xzjffail("网络异常下载失败!");
			}

			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				try {
					// The reply must be a JSON object with status and jf keys; a missing key
					// throws JSONException and is reported as a failure.
					JSONObject result = new JSONObject((String) t);
					String status = result.getString("status").toString();
					String jf = result.getString("jf").toString();
					if ("true".equals(status)) {
						jfinterfac.xzjfsuccess(jf);
						SharedPreferencesUtil.putString(Config.tsrjmhjf, jf);
					} else {
						jfinterfac.xzjffail("网络异常下载失败!");
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
					jfinterfac.xzjffail("网络异常下载失败!");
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
