/*
 * Lets the user edit the text passed in the shareContent extra and post it as a microblog entry.
 * onCreate reads the stored access token. When no token is stored, it reads the app key and secret
 * from the SDK config and starts single sign-on through auth, whose callbacks save the token or
 * open the Authorize screen. The WeiboAPI built from the token sends the post, and onResult
 * reports the outcome, closing the screen on success. Switching account clears the stored values
 * and opens a new copy of this screen that carries the current text.
 */
package com.alvalix.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.tencent.weibo.sdk.android.api.WeiboAPI;
import com.tencent.weibo.sdk.android.api.util.Util;
import com.tencent.weibo.sdk.android.component.Authorize;
import com.tencent.weibo.sdk.android.component.sso.AuthHelper;
import com.tencent.weibo.sdk.android.component.sso.OnAuthListener;
import com.tencent.weibo.sdk.android.component.sso.WeiboToken;
import com.tencent.weibo.sdk.android.model.AccountModel;
import com.tencent.weibo.sdk.android.model.ModelResult;
import com.tencent.weibo.sdk.android.network.HttpCallback;
import com.alvalix.R;
import com.alvalix.util.Log;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;

/*
 * 分享
 * */
public class forwardingActivity extends Activity implements View.OnClickListener,HttpCallback {

	String TAG ="forwardingActivity";
	
	String shareContent;
    Button cancelshare,change_id;
	EditText myeditor;
	/**
	 * AccessToken  用于授权
	 */
	private String accessToken;
	
	/**
	 * 分享需要的类
	 */
	private WeiboAPI weiboAPI;
	
	/**
	 * 上下文对象
	 */
	private Context context;
	
	SharedPreferences.Editor editor;
	String response;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		accessToken = Util.getSharePersistent(getApplicationContext(),
				"ACCESS_TOKEN");		
		if (accessToken == null || "".equals(accessToken)) {
			// Long.valueOf throws if APP_KEY is absent or not numeric, so the config must hold a
			// numeric key.
			long appid = Long.valueOf(Util.getConfig().getProperty("APP_KEY"));
			String app_secket = Util.getConfig().getProperty("APP_KEY_SEC");
			auth(appid, app_secket);
		}
		context = getApplicationContext();
		// Built at once from whatever token was read. onActivityResult builds a new one after the
		// Authorize screen returns with a token.
		AccountModel account = new AccountModel(accessToken);
		weiboAPI = new WeiboAPI(account);		
	
		shareContent=getIntent().getStringExtra("shareContent");
		
		setContentView(R.layout.forwarding);
		myeditor=(EditText) this.findViewById(R.id.myedit_text); 
		myeditor.setText(shareContent); 	
		findViewById(R.id.share).setOnClickListener(this);
		cancelshare=(Button) this.findViewById(R.id.cancelshare); 
		cancelshare.setOnClickListener(this);
		findViewById(R.id.change_id).setOnClickListener(this);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.share:
			 String shareText=myeditor.getText().toString();
	    	try {
	    	// GBK stores each Chinese character in two bytes and each ASCII character in one, so
	    	// half the byte count measures Chinese characters. For example, 140 Chinese characters
	    	// give 280/2 = 140 and pass, while 141 give 141 and are rejected. 281 ASCII letters
	    	// give 140 by integer division and pass.
	    	if(shareText.toString().getBytes("gbk").length/2>140){
	    		Toast.makeText(this,"请重新输入少于140个字的内容", Toast.LENGTH_SHORT).show(); 	
	    	}else{
	            double longitude=0;
	            double latitude=0;
	    	    // Position is sent as zero. This activity is passed as the HttpCallback, so the
	    	    // reply arrives in onResult.
	    	    weiboAPI.addWeibo(context, shareText, "json", longitude, latitude, 0, 0, this, null, 4);
	    	}
	    	} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			break;
		case R.id.cancelshare:
			  finish();  
			break;
		case R.id.change_id:
			// Clearing the stored values leaves the new instance with no token, so its onCreate
			// starts authorization again with the edited text already filled in.
			Util.clearSharePersistent(context);
			Intent i2 = new Intent(this, forwardingActivity.class);
			i2.putExtra("shareContent", myeditor.getText().toString());
    	    this.startActivity(i2);
			break;
		}
		
	}
	
	/**
	 * 进行授权成功后回调
	 * */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 2 is the one used when the Authorize screen is opened because the Weibo app
		// is not installed. If no token was saved there, this screen closes.
		if (requestCode == 2) {
			accessToken = Util.getSharePersistent(getApplicationContext(),
					"ACCESS_TOKEN");
			if(accessToken==null||"".equals(accessToken)){
				finish();
			}else{
				context = getApplicationContext();
				AccountModel account = new AccountModel(accessToken);
				weiboAPI = new WeiboAPI(account);
			}
			
		}
	}
	
	/**
	 * 进行授权
	 * */
	private void auth(long appid, String app_secket) {
		final Context context = getApplicationContext();
		// The listener is registered before AuthHelper.auth is called, so the result has a
		// receiver. Each callback unregisters it once it has handled the outcome.
		AuthHelper.register(this, appid, app_secket, new OnAuthListener() {
			@Override
			public void onWeiBoNotInstalled() {
				AuthHelper.unregister(forwardingActivity.this);
				Intent i = new Intent(forwardingActivity.this, Authorize.class);
				startActivityForResult(i, 2);
			}

			@Override
			public void onWeiboVersionMisMatch() {
				Toast.makeText(forwardingActivity.this, "onWeiboVersionMisMatch", 1000)
						.show(); 
				AuthHelper.unregister(forwardingActivity.this);

				Intent i = new Intent(forwardingActivity.this, Authorize.class);
				startActivity(i);
			}

			@Override
			public void onAuthFail(int result, String err) {
				Toast.makeText(forwardingActivity.this, "result : " + result, 1000).show();
				AuthHelper.unregister(forwardingActivity.this);
				finish();
			}

			@Override
			public void onAuthPassed(String name, WeiboToken token) {
				// The expiry is stored as text, and the authorization time is stored in seconds,
				// from the current milliseconds divided by 1000.
				Util.saveSharePersistent(context, "ACCESS_TOKEN", token.accessToken);
				Util.saveSharePersistent(context, "EXPIRES_IN", String.valueOf(token.expiresIn));
				Util.saveSharePersistent(context, "OPEN_ID", token.openID);
				Util.saveSharePersistent(context, "REFRESH_TOKEN", "");
				Util.saveSharePersistent(context, "CLIENT_ID", Util.getConfig().getProperty("APP_KEY"));
				Util.saveSharePersistent(context, "AUTHORIZETIME", 
						String.valueOf(System.currentTimeMillis()/1000l));
				AuthHelper.unregister(forwardingActivity.this);
			}
		});
		AuthHelper.auth(this, "");
	}

	@Override
	public void onResult(Object object) {
		// A null reply is ignored. An expired token and a failed post both show the result's error
		// message, and only a success closes the screen.
		if(object!=null){
			ModelResult mResult = (ModelResult) object;
			if(mResult.isExpires()) {
				Toast.makeText(this, mResult.getError_message(), Toast.LENGTH_SHORT).show();
			} else {
				if(((ModelResult) object).isSuccess()) {	
					Toast.makeText(this,"发送成功", 4000).show(); 
				    Log.d("发送成功", object.toString());					
					finish();
				} else {			
						Toast.makeText(this, ((ModelResult)object).getError_message(), 4000).show();
				}
			}
		}
	}

	}
