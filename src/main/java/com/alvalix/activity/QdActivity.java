/*
 * Check-in screen. It shows the current points total, and pressing the button runs a Qdjf check-in
 * whose Jfinterfac callbacks report the outcome. A successful check-in stores today's value from
 * Util.getqdate under Config.tsrjmhqdrq. onResume compares that stored value with today's to keep
 * the button disabled for the rest of the day. Failures go through tosthandler, so the toast and
 * the button reset run on the main thread.
 */
package com.alvalix.activity;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrator.m.MyMediaManager;
import com.alvalix.R;
import com.alvalix.conf.Config;
import com.alvalix.interfac.Jfinterfac;
import com.alvalix.util.LoadingButton;
import com.alvalix.util.Qdjf;
import com.alvalix.util.SharedPreferencesUtil;
import com.alvalix.util.Util;

public class QdActivity extends BaseActivity {
	private Context ctx;
	private LoadingButton mLbtnAccountLoading;
	private TextView tvOptionsjf;
	private TextView head_layout_text;
	/**
	 * Created on the main thread. A message with arg1 equal to 1 carries the failure text in obj;
	 * other arg1 values are ignored.
	 */
	private Handler tosthandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.arg1) {
			case 1:
				Toast.makeText(QdActivity.this.ctx, (CharSequence) msg.obj, 1000).show();
				// 按钮只能在主线程恢复 (qdfail 可能在签到线程里)
				mLbtnAccountLoading.stop();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_qd);
		tvOptionsjf = (TextView) findViewById(R.id.tvOptionsjf);
		head_layout_text = (TextView) findViewById(R.id.head_layout_text);
		head_layout_text.setText("签到领积分");
		mLbtnAccountLoading = (LoadingButton) findViewById(R.id.opinion_login);
		mLbtnAccountLoading.setText("签到", "签到中");
		mLbtnAccountLoading.setBackgroundResource(R.drawable.button_selector);
		mLbtnAccountLoading.setEnabled(true);
		mLbtnAccountLoading.setTextColor(Color.WHITE);
		ctx = this;
		mLbtnAccountLoading.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mLbtnAccountLoading.start();
				qiandao();
			}
		});
		if(Util.getxsrand()){
			MyMediaManager.setListner(null);
			MyMediaManager.load(this, Config.coo_id,"m-appchina");
			MyMediaManager.show(this);
		}
	}

	@Override
	protected void onResume() {
		// Runs on every return to the screen, so the points and the already-checked-in state are
		// refreshed, not only set once in onCreate.
		tvOptionsjf.setText(String.valueOf(Util.getjf()));
		if (Util.getqdate().equals(
				SharedPreferencesUtil.getString(Config.tsrjmhqdrq))) {
			mLbtnAccountLoading.setEnabled(false);
			mLbtnAccountLoading.setText("今天你已签到了哦", "签到中");
		}
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	public void qiandao() {
		Qdjf qd = new Qdjf("false");
		qd.setJfinterfac(new Jfinterfac() {

			@Override
			public void xzjfsuccess(String mssg) {
			}

			@Override
			public void qduccess(String mssg) {
				tvOptionsjf.setText(mssg);
				mLbtnAccountLoading.stop();
				SharedPreferencesUtil.putString(Config.tsrjmhqdrq,
						Util.getqdate());
				mLbtnAccountLoading.setEnabled(false);
				mLbtnAccountLoading.setText("今天你已签到了哦", "签到中");
			}
 
			@Override
			public void qdfail(String mssg) {
				// Only builds and sends a message; the handler shows the text and stops the
				// loading button.
				Message msg = new Message();
				msg.arg1 = 1;
				msg.obj = mssg;
				tosthandler.sendMessage(msg);
			}

			@Override
			public void xzjffail(String mssg) {
			}
		});
		qd.start();
	}

}
