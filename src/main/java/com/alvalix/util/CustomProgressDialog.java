/*
 * A themed progress dialog built from my_progress_dialog. setProgress moves the bar directly and
 * posts an "n/100" label through a Handler.
 */
package com.alvalix.util;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alvalix.R;

/**
 * 自定义Dialog
 * 
 */
public class CustomProgressDialog extends Dialog {
	/**
	 * The no-argument Handler binds to the looper of the thread that constructs the dialog, so the
	 * label update runs on that thread.
	 */
	private Handler myHandler =new Handler();
	private ProgressBar bar ;
	private TextView size ;
	private TextView rate ;

	public CustomProgressDialog(Context context, int theme) {
		super(context, theme);
		this.setContentView(R.layout.my_progress_dialog);
		bar =(ProgressBar) findViewById(R.id.progress_dialog);
		size =(TextView) findViewById(R.id.size);
		rate =(TextView) findViewById(R.id.rate);
	}
	
	public CustomProgressDialog(Context context) {
		this(context, R.style.CustomProgressDialog);
	}
	public void setProgress(int values) {
		bar.setProgress(values);
		 // For example, 42 becomes "42/100".
		 final String rates = values+"/100";
		myHandler.post(new Runnable(){
			@Override
			public void run() {
				rate.setText(rates);
				
			}});
		
	}

}
