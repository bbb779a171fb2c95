/*
 * Turns push-service broadcasts into app actions, choosing the branch by comparing the intent
 * action string. A message broadcast becomes a status-bar notification whose target activity is
 * picked from the payload's first character. A bind result stores the user id and channel id in
 * shared preferences and, when Util.getjf() returns 0, starts a Csjf thread, which reads the
 * stored push id. A notification-click broadcast is only logged.
 */
package com.alvalix.server;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.alvalix.R;
import com.alvalix.activity.MainActivity;
import com.alvalix.activity.MyloveActivity;
import com.alvalix.activity.PlhfActivity;
import com.alvalix.activity.StartActivity;
import com.alvalix.conf.Config;
import com.alvalix.util.Csjf;
import com.alvalix.util.SharedPreferencesUtil;
import com.alvalix.util.Util;

import org.json.JSONException;
import org.json.JSONObject;

public class PMReceiver extends BroadcastReceiver {
	private NotificationManager notificationManager;
	public final static String TAG = PMReceiver.class.getSimpleName();
	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d(TAG, ">>> Receive intent: \r\n" + intent);
		if (intent.getAction().equals("com.baidu.android.pushservice.action.MESSAGE")) {
			String message = intent.getExtras().getString("message_string"); 
			 // 自定义内容的json串
          // 这里可以自己解析消息内容，然后做相应的处理    
          	//启动通知栏通知        
          sendMsgNotify(message, context.getApplicationContext());
		} else if (intent.getAction().equals("com.baidu.android.pushservice.action.RECEIVE")) {
			// A missing error extra reads as 0, so it is handled like a successful bind.
			final int error = intent.getIntExtra("error_msg", 0);
			String content = "";
			// When the content extra is absent, content stays empty and the JSONObject constructor
			// throws; the catch logs it and nothing is stored.
			if (intent.getByteArrayExtra("content")!=null) {
				content = new String(intent.getByteArrayExtra("content"));
			}
			try {
				JSONObject jsonContent = new JSONObject(content);
				JSONObject responseJson = jsonContent.getJSONObject("response_params");
				String channelId = responseJson.getString("channel_id");
				String userId = responseJson.getString("user_id");
				Log.d(TAG,"=====user_id "+userId+"==channelId=="+channelId);
				if (error == 0) {
					//绑定成功。
					SharedPreferencesUtil.putString(Config.BaiduPushId, userId);
					SharedPreferencesUtil.putString(Config.channelId, channelId);
					// The id puts must come before Csjf starts, because its run reads
					// Config.BaiduPushId and does nothing when it is empty.
					if(Util.getjf()==0){
						Csjf csjf =new Csjf();
						csjf.start();
					}
					
				}
			} catch (JSONException e) {
				Log.e(TAG, "Parse bind json infos error: " + e);
			}

		} else if (intent.getAction().equals("com.baidu.android.pushservice.action.notification.CLICK")) {
			Log.d(TAG, "intent=" + intent.toUri(0));
			Log.d(TAG, "EXTRA_EXTRA = " + intent.getStringExtra("extra_extra_custom_content"));
			Log.d(TAG, "=========100=====");
		}
	}

	/**
	 * The first character is a type digit and the rest is the text. For example, "2123|Hi" gives
	 * type 2 with "123|Hi". An empty or non-numeric first character makes substring or parseInt
	 * throw, so the whole msg is shown under type 99, which takes the default branch, as do the
	 * digits 3 to 9.
	 */
	private void sendMsgNotify(String msg ,Context context) {
		notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		Intent intent =null;
		PendingIntent pendIntent = null;
		String message=null;
		int type=99;
		try {
			type=Integer.parseInt(msg.substring(0, 1));
			message=msg.substring(1, msg.length());
		} catch (Exception e) {
			type=99;
			message=msg;
		}
		
		Log.i("=======",type+"==========="+message);
		switch (type) {
			case 0:
				intent =new Intent(context,MyloveActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				pendIntent = PendingIntent.getActivity(context, 0, intent,0);
				break;
				case 1:
					// Type 1 posts only when Util.getishavemainactivity reports MainActivity as
					// absent; otherwise it returns without notifying.
					if (!Util.getishavemainactivity(context, "com.alvalix.activity.MainActivity")) {
						intent =new Intent(context,StartActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
						pendIntent = PendingIntent.getActivity(context, 0,intent,0);
						}else {
							return;
						}
					break;
					case 2:
						// The pipe is escaped because split takes a regex. With "123|Hi", plid is
						// "123" and "Hi" is shown. A message without a pipe posts nothing.
						String[] iparray=message.split("\\|");
						// 格式：评论id|内容
						if (iparray.length>1) {
							message=iparray[1];
							String plid=iparray[0];
							intent = new Intent(context,PlhfActivity.class).putExtra("plid", plid);
							intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
							// FLAG_UPDATE_CURRENT makes a pending intent that already exists for
							// request code 0 carry the newest plid extra.
							pendIntent = PendingIntent.getActivity(context, 0, intent,PendingIntent.FLAG_UPDATE_CURRENT);
						}else {
							return;
						}
						break;
					default:
						// Opens MainActivity when it is found, otherwise StartActivity.
						if (Util.getishavemainactivity(context, "com.alvalix.activity.MainActivity")){
							intent = new Intent(context,MainActivity.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
							pendIntent = PendingIntent.getActivity(context, 0, intent,0);
						}else {
							intent = new Intent(context,StartActivity.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
							pendIntent = PendingIntent.getActivity(context, 0, intent,0);
						}
						
						break;
			}
		@SuppressWarnings("deprecation")
		Notification notification = new Notification(R.drawable.ic_launcher,""+message,System.currentTimeMillis() );
		 
		  notification.defaults = Notification.DEFAULT_SOUND;//默认声音 
		 
		 notification.flags = Notification.FLAG_AUTO_CANCEL;//点击后自动清除
		 
		 notification.setLatestEventInfo(context,context.getString(R.string.app_name), message,pendIntent); 
		 
		 // Every notification uses id 0, so each new message replaces the one shown before.
		 notificationManager.notify(0,notification);
		 
		 
	}

}
