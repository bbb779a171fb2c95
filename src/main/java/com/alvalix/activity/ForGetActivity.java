/*
 * Password reset screen: the user enters a username, the phone number given at registration and a
 * new password twice. A tap starts the loading button and runs forget. forget checks the inputs in
 * a fixed order and stops at the first problem with a toast; only when every check passes is the
 * hashed password posted. Every branch, network failure included, stops the loading button so it
 * can be tapped again, and a successful server status closes the screen.
 */
package com.alvalix.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;

import com.alvalix.R;
import com.alvalix.entity.MessageBean;
import com.alvalix.util.JsonUtil;
import com.alvalix.util.LoadingButton;
import com.alvalix.util.Log;
import com.alvalix.util.MD5;
import com.alvalix.util.Util;

import java.util.HashMap;
import java.util.Map;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/**
 * 忘记密码: 用户名和注册时的手机号对上后设置新密码
 */
public class ForGetActivity extends BaseActivity {
	private ImageButton head_layout_back;
	private LoadingButton mLbtnAccountLoading;
	private EditText username;
	private EditText souji;
	private EditText password;
	private EditText password2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forget);
		mLbtnAccountLoading = (LoadingButton) findViewById(R.id.opinion_forget);
		mLbtnAccountLoading.setText("提交", "提交中");
		username = (EditText) findViewById(R.id.username);
		souji = (EditText) findViewById(R.id.souji);
		password = (EditText) findViewById(R.id.password);
		password2 = (EditText) findViewById(R.id.password2);
		head_layout_back = (ImageButton) findViewById(R.id.head_layout_showLeft);
		head_layout_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ForGetActivity.this.finish();
			}
		});
		mLbtnAccountLoading.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				mLbtnAccountLoading.start();
				forget();
			}
		});
	}

	public void forget() {
		String usr = username.getText().toString();
		String soujis = souji.getText().toString();
		String passwords = password.getText().toString();
		String password2s = password2.getText().toString();
		// Checks run top to bottom and stop at the first problem. Example: a 10-digit phone fails
		// the length check before either password is looked at.
		if ("".equals(usr)) {
			showToast("请输入用户名!");
			mLbtnAccountLoading.stop();
		} else if ("".equals(soujis)) {
			showToast("请输入手机!");
			mLbtnAccountLoading.stop();
		} else if (soujis.length() != 11) {
			// Reached when the phone is not exactly 11 characters long; only the length is
			// checked, not whether the characters are digits.
			showToast("输入手机长度错误!");
			mLbtnAccountLoading.stop();
		} else if ("".equals(passwords)) {
			showToast("请输入新密码!");
			mLbtnAccountLoading.stop();
		} else if (passwords.length() < 6 || passwords.length() > 16) {
			// The bounds are inclusive: 6 and 16 characters pass, 5 or 17 fail.
			showToast("密码 长度6-16位!");
			mLbtnAccountLoading.stop();
		} else if ("".equals(password2s)) {
			showToast("请输入确认密码!");
			mLbtnAccountLoading.stop();
		} else if (!passwords.equals(password2s)) {
			showToast("两次密码输入不一致!");
			mLbtnAccountLoading.stop();
		} else {
			String url = "http://comicapi.example/forget.php";
			Map<String, String> data = new HashMap<String, String>();
			data.put("username", usr);
			data.put("soujis", soujis);
			// Only the MD5.getbase64md5 result of the new password goes into the request, never
			// the typed text.
			data.put("password", MD5.getbase64md5(passwords));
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
					// Stopped before the status is checked, so the button is usable again whether
					// the reset succeeded or not.
					mLbtnAccountLoading.stop();
					showToast(msb.getMsg());
					// 修改成功回到登录页
					if (msb.getStat()) {
						ForGetActivity.this.finish();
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
