/*
 * Lets a signed-in user post a comment on one item. onCreate reads the mhid and mhmc values from a
 * serialized Data extra, puts mhmc in the screen title and wires the send button to postpl. postpl
 * checks connectivity and the comment length, then posts the stored login name and password with
 * the comment text and mhid through the inherited fh client. Every exit path, whether a local
 * check or a server callback, stops the loading button again. Only a successful server reply
 * closes the screen.
 */
package com.alvalix.activity;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.alvalix.R;
import com.alvalix.entity.Data;
import com.alvalix.entity.MessageBean;
import com.alvalix.util.JsonUtil;
import com.alvalix.util.LoadingButton;
import com.alvalix.util.Util;

import java.util.HashMap;
import java.util.Map;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class PltjActivity extends BaseActivity {
	private Context ctx;
	private ImageButton head_layout_back;
	private TextView head_layout_text;
	private EditText input_edit;
	private ImageButton head_layout_me;
	private ImageButton head_layout_me1;
	private String mhmc = "";
	private LoadingButton mLbtnAccountLoading;
	private String mhid;
	/**
	 * Serialized extra from the launching intent; its data map supplies mhid and mhmc.
	 */
	private Data data;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_pltj);
		ctx = this;
		Bundle b = this.getIntent().getExtras();
		if (b != null) {
			data = (Data) b.getSerializable("data");
			mhid = data.data.get("mhid");
			mhmc = data.data.get("mhmc");
		}
		// Without an item id there is nothing to attach a comment to, so an error toast is shown
		// and the activity is asked to finish.
		if (mhid == null || mhid.length() < 1) {
			showToast("参数错误！");
			this.finish();
		}
		if (mhmc == null) {
			mhmc = "";
		}
		// A missing name can also arrive as the literal text "null"; it is treated like an absent
		// name, so the title is just the prefix.
		if (mhmc.equals("null")) {
			mhmc = "";
		}
		head_layout_back = (ImageButton) findViewById(R.id.head_layout_showLeft);
		head_layout_text = (TextView) findViewById(R.id.head_layout_text);
		input_edit = (EditText) findViewById(R.id.input_edit);
		head_layout_text.setText("评论" + mhmc);
		head_layout_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PltjActivity.this.finish();
			}
		});
		mLbtnAccountLoading = (LoadingButton) findViewById(R.id.opinion_login);
		mLbtnAccountLoading.setText("发送", "发送中");

		mLbtnAccountLoading.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				mLbtnAccountLoading.start();
				postpl();
			}
		});
	}

	public void postpl() {
		mLbtnAccountLoading.start();
		if (!Util.isConnected()) {
			showToast("网络错误,请稍后重试!");
			mLbtnAccountLoading.stop();
		} else {
			String plnr = input_edit.getText().toString();
			// Empty input and input shorter than 5 characters are both rejected before any request
			// is built; for example, a 4-character comment stops at the length check.
			if ("".equals(plnr)) {
				showToast("请输入评论");
				mLbtnAccountLoading.stop();
			} else if (plnr.length() < 5) {
				showToast("评论长度必须大小5个字符!");
				mLbtnAccountLoading.stop();
			} else {
				String url = "http://comicapi.example/pl/postpl.php";
				// Form fields: the saved login name and password are sent along with plnr, the
				// comment body, and cartoonid, the mhid taken from the intent.
				Map<String, String> data = new HashMap<String, String>();
				data.put("username", Util.getdlname());
				data.put("password", Util.getdlpasswd());
				data.put("plnr", plnr);
				data.put("cartoonid", mhid);
				AjaxParams post = Util.postdexurl("", data);
				Log.i("=====", "=======url===" + url);
				fh.post(url, post, new AjaxCallBack<Object>() {
					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						Log.i("=====", "=======onFailure===" + strMsg);
						showToast(R.string.sc_fail);
						mLbtnAccountLoading.stop();
					}

					@Override
					public void onSuccess(Object t) {
						super.onSuccess(t);
						Log.i("=====", "=======t===" + (String) t);
						// The reply is parsed with no typed data keys, since only its status and
						// message are read.
						MessageBean msb = JsonUtil.getMssagelist(
								(String) t, null);
						// A false status shows the server's own message and leaves the screen
						// open, so the text can be edited and sent again.
						if (!msb.getStat()) {
							showToast(msb.getMsg());
							mLbtnAccountLoading.stop();
						} else {
							mLbtnAccountLoading.stop();
							showToast("评论成功!");
							PltjActivity.this.finish();
						}
					}
				});
			}
		}
	}
}
