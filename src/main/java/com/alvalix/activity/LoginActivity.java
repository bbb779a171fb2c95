/*
 * Shows a login form, posts the entered username and a hashed password to a remote login endpoint,
 * and on success stores the returned values and opens either the activity named by the
 * nextactivity extra or UserMainActivity. onCreate reads the optional extras and wires the
 * register, forgot-password, back and login controls. The login button enters its loading state
 * before calling denglu, which posts asynchronously with an AjaxCallBack. Every outcome calls
 * mLbtnAccountLoading.stop() so the button always leaves its loading state.
 */
package com.alvalix.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.alvalix.R;
import com.alvalix.conf.Config;
import com.alvalix.entity.Data;
import com.alvalix.entity.MessageBean;
import com.alvalix.util.JsonUtil;
import com.alvalix.util.LoadingButton;
import com.alvalix.util.MD5;
import com.alvalix.util.SharedPreferencesUtil;
import com.alvalix.util.Util;

import java.util.HashMap;
import java.util.Map;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity {
	private EditText username;
	private EditText password;
	private TextView regBtn;
	private TextView forgetPwdLink;
	private Context context;
	private Data da;
	/**
	 * Optional target class name taken from the starting intent; when it is empty or absent, a
	 * successful login falls through to UserMainActivity and registration gets no forwarded
	 * extras.
	 */
	private String nextactivity;
	private ImageButton head_layout_back;
	private LoadingButton mLbtnAccountLoading;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		context = this;
		// Extras are optional, so da and nextactivity stay null when the activity is started
		// without any.
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			da = (Data) bundle.getSerializable("data");
			nextactivity = bundle.getString("nextactivity");
		}
		mLbtnAccountLoading = (LoadingButton) findViewById(R.id.opinion_login);// 登录按钮
		head_layout_back = (ImageButton) findViewById(R.id.head_layout_showLeft);
		username = (EditText) findViewById(R.id.username);
		password = (EditText) findViewById(R.id.password);
		forgetPwdLink = (TextView) findViewById(R.id.forgetPwdLink);
		regBtn = (TextView) findViewById(R.id.regBtn);
		regBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(context, RegActivity.class);
				// The target name and the data extra are forwarded only when a target is set;
				// otherwise RegActivity gets a bare intent.
				if (nextactivity != null && nextactivity.length() > 0) {
					intent.putExtra("nextactivity", nextactivity);
					intent.putExtra("data", da);
				}
				startActivity(intent);
			}
		});

		forgetPwdLink.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(context, ForGetActivity.class);
				startActivity(intent);
			}
		});

		head_layout_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				LoginActivity.this.finish();
			}
		});

		mLbtnAccountLoading.setText("登录", "登录中");
		mLbtnAccountLoading.setBackgroundResource(R.drawable.button_selector);
		mLbtnAccountLoading.setEnabled(true);
		mLbtnAccountLoading.setTextColor(Color.WHITE);
		mLbtnAccountLoading.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// start() runs before any validation, which is why every branch of denglu,
				// including the empty-field ones, has to call stop().
				mLbtnAccountLoading.start();
				denglu();
			}
		});
	}

	/**
	 * The username is checked first, so when both fields are empty only the username prompt is
	 * shown. The request then carries the username, the MD5.getbase64md5 form of the password, and
	 * the stored baidupushid and channelid values.
	 */
	public void denglu() {
		final String usr = username.getText().toString();
		final String pass = password.getText().toString();
		if ("".equals(usr)) {
			showToast("请输入用户名!");
			mLbtnAccountLoading.stop();
		} else if ("".equals(pass)) {
			showToast("请输入密码!");
			mLbtnAccountLoading.stop();
		} else {
			String url = "http://comic-api.example/login.php";
			Map<String, String> map = new HashMap<String, String>();
			map.put("username", usr);
			map.put("password", MD5.getbase64md5(pass));
			map.put("baidupushid",
					SharedPreferencesUtil.getString(Config.BaiduPushId));
			map.put("channelid",
					SharedPreferencesUtil.getString(Config.channelId));
			AjaxParams params = Util.postdexurl("", map);
			Log.i("=====", "=======url===" + url);
			fh.post(url, params, new AjaxCallBack<Object>() {

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					showToast(R.string.sc_fail);
					mLbtnAccountLoading.stop();
				}

				@Override
				public void onSuccess(Object t) {
					super.onSuccess(t);
					Log.i("=====", "=======t===" + (String) t);
					MessageBean msb = JsonUtil.getMssagelist((String) t, null);
					// A false stat in the parsed response shows the server's message and leaves
					// the user on this screen to retry.
					if (!msb.getStat()) {
						showToast(msb.getMsg());
						mLbtnAccountLoading.stop();
					} else {
						mLbtnAccountLoading.stop();
						showToast("登录成功!");
						// Util.setdlname receives the same hashed password that was sent, not the
						// raw text.
						Util.setdlname(usr, MD5.getbase64md5(pass));
						String nichang = "";
						// If the response is not a JSON object or lacks nichang, the JSONException
						// is only printed and an empty string is stored instead.
						try {
							nichang = new JSONObject((String) t).getString(
									"nichang").toString();
						} catch (JSONException e) {
							e.printStackTrace();
						}
						SharedPreferencesUtil.putString(Config.nichang,
								nichang);// 获取昵称
						Intent nt = new Intent();

						// Util.getclass resolves the target name. Any exception there, such as an
						// unknown class name, falls back to UserMainActivity, and the data extra
						// is attached only on the resolved path.
						if (nextactivity != null && nextactivity.length() > 0) {
							try {
								nt.setClass(context, Util.getclass(nextactivity));
								nt.putExtra("data", da);
							} catch (Exception e) {
								e.printStackTrace();
								nt.setClass(context, UserMainActivity.class);
							}
						} else {
							nt.setClass(context, UserMainActivity.class);
						}
						startActivity(nt);
						// Finishing removes the login screen from the back stack, so Back from the
						// next screen does not return here.
						LoginActivity.this.finish();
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
