/*
 * A background thread that, when the device is connected and a push id is stored, posts that id to
 * a points endpoint through FinalHttp. If the reply's status is "true", it stores the returned
 * "jf" value under Config.tsrjmhjf. The post is asynchronous, so run returns before the callback
 * fires.
 */
package com.alvalix.util;

import com.alvalix.conf.Config;

import java.util.HashMap;
import java.util.Map;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

public class  Csjf extends Thread{
	public  FinalHttp fh ;
private String Tag="Csjf";
	public void run() {
		if (Util.isConnected()) {
			String pushid=SharedPreferencesUtil.getString(Config.BaiduPushId);
			// An empty stored id means no bind result has been saved yet, so nothing is sent.
			if (!"".equals(pushid)) {
				fh=new FinalHttp();
				
				String url="http://points-api.example/jf/jfcs.php";
				
				android.util.Log.i(Tag,"======url==="+url);
				
				Map<String, String> data =new HashMap<String, String>();
				data.put("pushid", pushid);
				AjaxParams post=Util.postdexurl("",data);				
				fh.post(url,post,new AjaxCallBack<Object>() {
					//错误
					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						android.util.Log.i(Tag,"======url==strMsg="+strMsg);
					}
					//成功
						@Override
						public void onSuccess(Object t) {
							super.onSuccess(t);
							android.util.Log.i(Tag,"======url==t="+t);
							JSONObject map;
							try {
								// The reply is cast to String and parsed. A non-JSON body, or a
								// missing "status" or "jf" field, throws JSONException; it is
								// printed and nothing is stored.
								map = new JSONObject((String) t);
								String status =map.getString("status").toString();
								String jf=map.getString("jf").toString();
								if ("true".equals(status)) {
									android.util.Log.i(Tag,"======url==jf="+jf);
									SharedPreferencesUtil.putString(Config.tsrjmhjf, jf);
								}
								
							} catch (JSONException e) {
								e.printStackTrace();
							}
							
							
						}
					});
				
			}
		}
	}
}
