/*
 * Registration form. onCreate reads the optional data and nextactivity extras, binds five input
 * fields and wires the button to reg. reg validates the fields in a fixed order, shows one toast
 * for the first problem found and stops the loading button. Only when every check passes does it
 * post the account fields, with the password hashed by MD5.getbase64md5, plus the stored push and
 * channel ids. A successful reply shows a message and closes the screen, and fh.cancle() is called
 * when the activity is destroyed.
 */
package com.alvalix.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;

import com.alvalix.R;
import com.alvalix.conf.Config;
import com.alvalix.entity.Data;
import com.alvalix.entity.MessageBean;
import com.alvalix.util.JsonUtil;
import com.alvalix.util.LoadingButton;
import com.alvalix.util.Log;
import com.alvalix.util.MD5;
import com.alvalix.util.SharedPreferencesUtil;
import com.alvalix.util.Util;

import java.util.HashMap;
import java.util.Map;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class RegActivity extends BaseActivity {
	private Context context;
	private ImageButton head_layout_back;
	private LoadingButton mLbtnAccountLoading;
	private EditText nichang;
	private EditText souji;
	private EditText password2;
	private EditText password;
	private String nextactivity;
	private Data data;
	private EditText username;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_reg);
		context = this;
		Bundle b = this.getIntent().getExtras();
		if (b != null) {
			data = (Data) b.getSerializable("data");
			nextactivity = b.getString("nextactivity");
		}
		mLbtnAccountLoading = (LoadingButton) findViewById(R.id.opinion_reg);
		mLbtnAccountLoading.setText("注册", "注册中");

		username = (EditText) findViewById(R.id.username);
		nichang = (EditText) findViewById(R.id.nichang);
		souji = (EditText) findViewById(R.id.souji);
		password = (EditText) findViewById(R.id.password);
		password2 = (EditText) findViewById(R.id.password2);

		head_layout_back = (ImageButton) findViewById(R.id.head_layout_showLeft);
		head_layout_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				RegActivity.this.finish();
			}
		});
		mLbtnAccountLoading.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				mLbtnAccountLoading.start();
				reg();
			}
		});
	}

	public void reg() {
		String usr = username.getText().toString();
		String nichangs = nichang.getText().toString();
		String soujis = souji.getText().toString();
		String password2s = password2.getText().toString();
		String passwords = password.getText().toString();
		// Checks run top to bottom and stop at the first failure. For example, an empty nickname
		// is reported even when the phone and both passwords are also empty. Every branch stops
		// the loading button that the click handler started.
		if ("".equals(usr)) {
			showToast("请输入用户名!");
			mLbtnAccountLoading.stop();
		} else if ("".equals(nichangs)) {
			showToast("请输入昵称!");
			mLbtnAccountLoading.stop();
		} else if ("".equals(soujis)) {
			showToast("请输入手机!");
			mLbtnAccountLoading.stop();
		} else if ("".equals(passwords)) {
			showToast("请输入密码!");
			mLbtnAccountLoading.stop();
		} else if (passwords.length() < 6 || passwords.length() > 16) {
			showToast("密码 长度6-16位!");
			mLbtnAccountLoading.stop();
		} else if (soujis.length() != 11) {
			showToast("输入手机长度错误!");
			mLbtnAccountLoading.stop();
		} else if ("".equals(password2s)) {
			showToast("请输入确认密码!");
			mLbtnAccountLoading.stop();
		} else if (!passwords.equals(password2s)) {
			showToast("两次密码输入不一致!");
			mLbtnAccountLoading.stop();
		} else {
			String url = "http://comicapi.example/reg.php";
			Map<String, String> data = new HashMap<String, String>();
			data.put("username", usr);
			data.put("nichangs", nichangs);
			data.put("soujis", soujis);
			// Only the hashed form of the password goes into the request; the plain text is not
			// put in the map.
			data.put("password", MD5.getbase64md5(passwords));
			// The push and channel ids are read from shared preferences under Config keys and sent
			// with every registration attempt.
			data.put("baidupushid",
					SharedPreferencesUtil.getString(Config.BaiduPushId));
			data.put("channelid",
					SharedPreferencesUtil.getString(Config.channelId));
			AjaxParams post = Util.postdexurl("", data);
			Log.i("=====", "=======url===" + url);
			fh.post(url, post, new AjaxCallBack<Object>() {
				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					showToast(R.string.sc_fail);
					mLbtnAccountLoading.stop();
				}

				@Override
				public void onSuccess(Object t) {
					super.onSuccess(t);
					MessageBean msb = JsonUtil.getMssagelist((String) t, null);
					// A false status shows the server's message and keeps the form filled in so it
					// can be corrected and resubmitted.
					if (!msb.getStat()) {
						showToast(msb.getMsg());
						mLbtnAccountLoading.stop();
					} else {
						mLbtnAccountLoading.stop();
						// Success closes the form rather than logging in; the message names the
						// new user and asks them to log in.
						showToast_large("注册成功" + usr + ",请登录!", 1000);
						RegActivity.this.finish();
					}
				}
			});
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		fh.cancle();
	}

}
