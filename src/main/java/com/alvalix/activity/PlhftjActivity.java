/*
 * Reply form: reads the comment id, an optional floor number and the target reply id from the
 * "data" extra. It checks connectivity and the typed text, then posts the reply with the stored
 * login name and password. A successful server response closes the form, and the list screen
 * reloads on resume.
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

/**
 * 评论回复提交
 */
public class PlhftjActivity extends BaseActivity {
	private Context ctx;

	// 获取传递过来的值
	private Data data;
	private String plid; // 评论id

	private TextView head_layout_text;
	private ImageButton head_layout_back, head_layout_me, head_layout_me1;

	// 评论内容
	private EditText input_edit;
	// 楼层数
	private TextView hflc;
	// 用来呈现点中数据回复id
	private String hfhfid;
	// 用来呈现点中数据楼层数
	private String hflcs;
	// 楼层名称
	private String hfmc = "";
	// 发送按钮
	private LoadingButton mLbtnAccountLoading;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_plhftj);
		ctx = this;
		// Starts as "", but it is overwritten with whatever the extra holds.
		hfhfid = "";
		// 获取传递过来的 评论id
		Bundle b = this.getIntent().getExtras();
		if (b != null) {
			// When extras exist, the "data" extra is expected to be present.
			data = (Data) b.getSerializable("data");
			plid = data.data.get("plid");
			hflcs = data.data.get("hflcs");
			hfhfid = data.data.get("hfhfid");
		}
		if (plid == null || plid.length() < 1) {
			showToast("参数错误！");
			this.finish();
		}

		head_layout_back = (ImageButton) findViewById(R.id.head_layout_showLeft);
		head_layout_text = (TextView) findViewById(R.id.head_layout_text);
		// 楼层数
		hflc = (TextView) findViewById(R.id.hflc);
		// The floor label is shown only when a floor number was passed, that is, when replying to
		// a specific reply.
		if (hflcs != null && !"".equals(hflcs)) {
			hflc.setText("回复" + hflcs + "楼");
			hflc.setVisibility(View.VISIBLE);
		}
		// 评论内容
		input_edit = (EditText) findViewById(R.id.input_edit);
		head_layout_text.setText("评论回复");
		head_layout_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PlhftjActivity.this.finish();
			}
		});
		mLbtnAccountLoading = (LoadingButton) findViewById(R.id.opinion_login);
		mLbtnAccountLoading.setText("发送", "发送中");
		mLbtnAccountLoading.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The button switches to its loading text; every exit path of posthf calls stop to
				// restore it.
				mLbtnAccountLoading.start();
				posthf();
			}
		});
	}

	/**
	 * 发送回复 Description:
	 * 
	 */
	public void posthf() {
		mLbtnAccountLoading.start();
		// Connectivity is checked before the input is read.
		if (!Util.isConnected()) {
			showToast("网络错误,请稍后重试!");
			mLbtnAccountLoading.stop();
		} else {
			// 获取内容
			String plnr = input_edit.getText().toString();
			if ("".equals(plnr)) {
				showToast("请输入评论");
				mLbtnAccountLoading.stop();
			} else {
				// Text shorter than five characters is refused: "abcd" (4) is rejected and "abcde"
				// is sent.
				if (plnr.length() < 5) {
					showToast("评论长度必须大小5个字符!");
					mLbtnAccountLoading.stop();
				} else {
					String url = "http://api.example/pl/plhf.php";
					Map<String, String> data = new HashMap<String, String>();
					data.put("username", Util.getdlname());
					data.put("password", Util.getdlpasswd());
					String hflcnr = "";
					// With a floor, a coloured font tag and a line break are placed before the
					// text. For hflcs "3", hfnr becomes the tag around "回复3楼", then <br>, then the
					// typed text.
					if (hflcs != null && !"".equals(this.hflcs)) {
						hflcnr = "<font color='#0b5ecf'>回复"+hflcs+"楼</font><br>";
					}
					data.put("hfnr", hflcnr + plnr);
					data.put("plid", plid);
					data.put("hfhfid", hfhfid);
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
							// The reply is parsed with no typed keys; when stat is false, the
							// server's own message is shown.
							MessageBean msb = JsonUtil.getMssagelist((String) t, null);
							if (!msb.getStat()) {
								showToast(msb.getMsg());
								mLbtnAccountLoading.stop();
							} else {
								mLbtnAccountLoading.stop();
								showToast("回复成功!");
								PlhftjActivity.this.finish();
							}

						}

					});
				}
			}
		}
	}
}
