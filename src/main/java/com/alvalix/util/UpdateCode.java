/*
 * Checks a remote version endpoint, compares the returned version code with the installed one and,
 * when the remote code is higher, asks the user whether to download and install the new package.
 * start() issues the GET, whose success callback parses the reply in initData; initData posts
 * message 1 to the handler, which builds the prompt. Accepting creates progressDialog and calls
 * downFile, whose callbacks update the shared progress value, open the installer on success, or
 * post message 2 on failure to offer a retry. progressDialog must be assigned before downFile
 * runs, because downFile shows it at once.
 */
package com.alvalix.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.widget.Toast;

import com.alvalix.R;

import java.io.File;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateCode {
	private Context ctx;
	private static String TAG = "updateCode";
	private int newVerCode = 0;// 新版本号
	private String newVerName = "";// 新版本名称
	/**
	 * Replaced in both constructors by getVerCode(), which yields -1 when the package lookup
	 * fails, so any non-negative server code would then count as newer.
	 */
	private int vercode = 1;// 旧版本号
	private MyPopWindow dialog; // 用户提示更新的dialog;
	/**
	 * When true, failed checks and the already-latest result show toasts; the one-argument
	 * constructor leaves it false, so that check is silent.
	 */
	boolean isToast = false;
	private FinalHttp fh = new FinalHttp();
	/**
	 * 更新进度
	 * */
	private int progress;

	/**
	 * 下载进度框
	 * */
	private CustomProgressDialog progressDialog;

	/**
	 * Created without a Looper argument, so it is bound to the looper of the thread that
	 * constructs UpdateCode, and both prompts are built on that thread whichever thread the HTTP
	 * callback runs on.
	 */
	private Handler handler = new Handler() {

		public void handleMessage(android.os.Message msg) {

			super.handleMessage(msg);

			switch (msg.what) {
			case 1:
				doNewVersionUpdate();
				break;
			case 2:
				afreshUpdate();
				break;
			}
		};

	};

	public UpdateCode(Context ctx) {
		this.ctx = ctx;
		this.vercode = getVerCode();
	}

	public UpdateCode(Context ctx, boolean isToast) {
		this.ctx = ctx;
		this.vercode = getVerCode();
		this.isToast = isToast;
	}

	public void start() {
		getServerVerCode();
	}

	
	
	/**
	 * Skips the version check; unless a check already ran, newVerName is still "" and the prompt
	 * shows an empty new version.
	 */
	public void downAppFile(){
	    	doNewVersionUpdate();
	    }
	private void getServerVerCode() {
		fh.get("http://update-server.example//version.php",
				new AjaxCallBack<Object>() {

					@Override
					public void onSuccess(Object t) {
						super.onSuccess(t);
						initData(t);
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);

						if (isToast) {
							Toast.makeText(ctx,
									ctx.getString(R.string.obtian_vercode_failure),Toast.LENGTH_SHORT).show();
						}
					}

				});
	}

	/**
	 * Expects a JSON object with an integer VerCode and a string VerName; a malformed reply or
	 * missing key throws JSONException and returns before any comparison. Example: VerCode 5 with
	 * installed 4 posts message 1, while VerCode 4 only toasts that the version is current.
	 */
	private void initData(Object resource) {
		try {
			JSONObject o = new JSONObject(resource.toString());
			this.newVerCode = o.getInt("VerCode");
			this.newVerName = o.getString("VerName");
			Log.i("newvercode", String.valueOf(newVerCode));
			Log.i("vercode", String.valueOf(vercode));
		} catch (JSONException e) {
			e.printStackTrace();
			if (isToast) {
				Toast.makeText(ctx,
						ctx.getString(R.string.obtian_vercode_failure),Toast.LENGTH_SHORT).show();
			}
			return;
		}

		if (newVerCode > vercode) {
			Message msg = new Message();
			msg.what = 1;
			handler.sendMessage(msg);
		} else {
			if (isToast) {
				Toast.makeText(ctx,
						ctx.getString(R.string.already_new_version), Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * The retry prompt repeats the first download with the same source and target file, building a
	 * new progress dialog each time.
	 */
	private void afreshUpdate() {

		StringBuffer sb = new StringBuffer();
		sb.append("网络异常,");
		sb.append("是否重新下载?");

		dialog = new MyPopWindow(ctx, sb.toString(),
				new MyPopWindow.PopClickLisenner() {

					@Override
					public void setPositive() {
						// 重新下载对话框

						progressDialog = new CustomProgressDialog(ctx);

						// progress still holds the percentage reached by the failed attempt, so
						// the new dialog starts there, for example at 40.
						progressDialog.setProgress(progress);
						progressDialog.setCanceledOnTouchOutside(false);
						progressDialog.setCancelable(false);
						downFile("http://update-server.example/alvalix.apk");

					}

					@Override
					public void setNegetive() {
						dialog.dissmiss();
					}
				});
		dialog.setPositiveText(ctx.getString(R.string.re_attempt));
		dialog.setNegetiveText(ctx.getString(R.string.not_update));
		dialog.setOutSiteClickFalse();
		dialog.updatePopshow();

	}

	private void doNewVersionUpdate() {
		String verName = getVerName();

		StringBuffer sb = new StringBuffer();
		sb.append("软件更新\n\n");
		sb.append("当前版本:");
		sb.append(verName);
		sb.append(", 发现新版本:");
		sb.append(newVerName);
		sb.append(", 是否更新?");

		SpannableString titleText = new SpannableString(sb.toString());
		// Enlarges characters 0 to 3 by 1.15, which is the four-character heading placed before
		// the two newlines.
		titleText.setSpan(
				new RelativeSizeSpan(
						1.15f), 0, 4,
				0);

		dialog = new MyPopWindow(ctx, titleText,
				new MyPopWindow.PopClickLisenner() {

					@Override
					public void setPositive() {
						// 首次下载对话框

						progressDialog = new CustomProgressDialog(ctx);

						progressDialog.setProgress(progress);
						progressDialog.setCanceledOnTouchOutside(false);
						progressDialog.setCancelable(false);
						downFile("http://update-server.example/alvalix.apk");
					}

					@Override
					public void setNegetive() {
						dialog.dissmiss();

					}
				});
		dialog.setPositiveText(ctx.getString(R.string.update));
		dialog.setNegetiveText(ctx.getString(R.string.not_update));
		dialog.setOutSiteClickFalse();
		dialog.updatePopshow();

	}

	/**
	 * Reflects only the most recently built prompt; false before any prompt has been created.
	 */
	public boolean isPopShow() {
		if (dialog != null && dialog.isPopShowing()) {
			return true;
		}
		return false;
	}

	/**
	 * The file is written to the external storage root, and update() opens the same name there, so
	 * both paths must change together.
	 */
	private void downFile(String url) {
		Log.i(TAG, "msg url " + url);
		progressDialog.show();
		String targetUrl = Environment.getExternalStorageDirectory()
				+ "/Alvalix.apk";
		Log.i(TAG, "====================== " + targetUrl);
		fh.download(url, targetUrl, new AjaxCallBack<File>() {

			@Override
			public void onLoading(long count, long current) {
				super.onLoading(count, current);
				// Float division before scaling gives whole percentages: 512 of 2048 bytes gives
				// 0.25, times 100, so 25.
				progress = (int) (((float) current / count) * 100);
				Log.i(TAG, "msg  download progress is " + progress);
				progressDialog.setProgress(progress);
			}

			@Override
			public void onSuccess(File t) {
				super.onSuccess(t);
				// down() posts to the handler so the dialog is cancelled and the installer started
				// on the handler's thread.
				down();

			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				Log.i("--------", "=======" + strMsg);
				Log.i("errorNo", "=======" + errorNo);
				// The progress dialog is closed first so the retry prompt from message 2 is not
				// shown behind it.
				progressDialog.cancel();
				Message msg = new Message();
				msg.what = 2;
				handler.sendMessage(msg);

			}

		});
	}

	private void down() {

		handler.post(new Runnable() {
			public void run() {
				progressDialog.cancel();
				update();
			}
		});
	}

	/**
	 * Hands the downloaded file to the system installer through ACTION_VIEW with the
	 * package-archive MIME type.
	 */
	private void update() {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(
				Uri.fromFile(new File(Environment.getExternalStorageDirectory(),
						"Alvalix.apk")),
				"application/vnd.android.package-archive");
		ctx.startActivity(intent);
	}

	/**
	 * 获取程序的内部版本号
	 */

	public int getVerCode() {
		// Stays -1 when the package lookup throws, and the exception is only logged.
		int verCode = -1;
		try {
			verCode = ctx.getPackageManager().getPackageInfo(
					ctx.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(TAG, e.getMessage());
		}
		return verCode;
	}

	/**
	 * 获取程序的版本号名称
	 */

	public String getVerName() {
		// Stays "" when the lookup fails, so the prompt then shows an empty current version.
		String verName = "";
		try {
			verName = ctx.getPackageManager().getPackageInfo(
					ctx.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(TAG, e.getMessage());
		}
		return verName;
	}

}
