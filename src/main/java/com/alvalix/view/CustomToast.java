/*
 * Builds toasts from custom layouts and keeps the last toast of each kind in a static field, so a
 * new one cancels the previous one before replacing it. The normal variants are centered and
 * shifted down by a third of the screen height; the large variant sits at the exact center.
 * Callers still have to call show() on the returned toast.
 */
package com.alvalix.view;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alvalix.R;

/**
 * 显示时间较长(短)提示信息，显示在屏幕中间
 */
public class CustomToast {
	/**
	 * Shared by both makeText overloads, so a toast from either one cancels the last toast from
	 * the other.
	 */
	private static Toast toast;
	private static Toast toastlarge;

	public static Toast makeText(Context context, int message, int duration) {
		if (toast != null) {
			toast.cancel();
		}
		DisplayMetrics dm = context.getApplicationContext().getResources()
				.getDisplayMetrics();
		// Example: on a screen 1920 px tall the toast is placed 640 px below center.
		int screenHeight = dm.heightPixels;

		LayoutInflater inflater = LayoutInflater
				.from(context);
		LinearLayout llLayout = (LinearLayout) inflater.inflate(
				R.layout.custom_toast, null);
		TextView mTextView = (TextView) llLayout.findViewById(R.id.message);
		// In this overload the message is a string resource id.
		mTextView.setText(message);

		toast = new Toast(context);
		toast.setView(llLayout);

		toast.setDuration(duration);

		// 调整显示的位置
		toast.setGravity(Gravity.CENTER, 0, screenHeight / 3);

		return toast;
	}

	public static Toast makeText(Context context, CharSequence message,
			int duration) {

		if (toast != null) {
			toast.cancel();
		}

		DisplayMetrics dm = context.getApplicationContext().getResources()
				.getDisplayMetrics();
		int screenHeight = dm.heightPixels;

		LayoutInflater inflater = LayoutInflater
				.from(context);
		LinearLayout llLayout = (LinearLayout) inflater.inflate(
				R.layout.custom_toast, null);
		TextView mTextView = (TextView) llLayout.findViewById(R.id.message);
		mTextView.setText(message);

		toast = new Toast(context);
		toast.setView(llLayout);

		toast.setDuration(duration);

		// 调整显示的位置
		toast.setGravity(Gravity.CENTER, 0, screenHeight / 3);

		return toast;
	}

	public static Toast makeTextLarge(Context context, CharSequence message,
			int duration) {

		// Large toasts have their own field, so they never cancel a normal toast, and a normal
		// toast never cancels them.
		if (null != toastlarge) {
			toastlarge.cancel();
		}

		DisplayMetrics dm = context.getApplicationContext().getResources()
				.getDisplayMetrics();
		int screenHeight = dm.heightPixels;

		LayoutInflater inflater = LayoutInflater
				.from(context);
		LinearLayout llLayout = (LinearLayout) inflater.inflate(
				R.layout.custom_toast_large, null);
		TextView mTextView = (TextView) llLayout.findViewById(R.id.message);
		mTextView.setText(message);

		toastlarge = new Toast(context);
		toastlarge.setView(llLayout);
		// Zero offsets place the large toast at the exact center of the screen.
		toastlarge.setDuration(duration);

		// 调整显示的位置
		toastlarge.setGravity(Gravity.CENTER, 0, 0);

		return toastlarge;
	}

}
