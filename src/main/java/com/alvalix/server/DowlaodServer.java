/*
 * Runs as a started service that downloads comic chapter images in the background. onStartCommand
 * adds the incoming chapter beans to a deque and calls startDownload, which runs one worker thread
 * at a time. The worker takes each bean in turn and calls loadmorepage to fetch its missing pages
 * in batches. Progress is broadcast and kept in Config.downloading, and the chapter row's state is
 * saved to the database. When the deque is empty, one summary notification is posted from the isok
 * flags, and the worker restarts itself if new work arrived.
 */
package com.alvalix.server;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;

import com.alvalix.R;
import com.alvalix.activity.DownladListActivity;
import com.alvalix.conf.Config;
import com.alvalix.entity.DownloadBean;
import com.alvalix.util.Downloadfh;
import com.alvalix.util.Log;
import com.alvalix.util.Util;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.LinkedBlockingDeque;

import net.tsz.afinal.FinalDb;

public class DowlaodServer extends Service {
	/**
	 * Shared between onStartCommand on the main thread and the worker thread. A
	 * LinkedBlockingDeque is thread-safe for these single calls.
	 */
	private LinkedBlockingDeque<DownloadBean> dowloadlist = new LinkedBlockingDeque<DownloadBean>();
	private Context ctx;
	/**
	 * 通知
	 */
	private NotificationManager notificationManager;
	/**
	 * Opened in onCreate, and used by loadmorepage to save each chapter's final state.
	 */
	public FinalDb fdb;
	private String TAG = "DowlaodServer";

	/**
	 * Binding is not supported; the service is only started with intents.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		Log.i("=========", "====49=========");
		ctx = this;
		notificationManager = (NotificationManager) ctx
				.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
		fdb = FinalDb.create(this, Config.DATABASE_NAME, Config.IS_DEBUG,
				Config.DATABASE_VERSION, new FinalDb.DbUpdateListener() {

					@Override
					public void onUpgrade(SQLiteDatabase db, int oldVersion,
							int newVersion) {

					}
				});
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		Log.i("=======", "=======84====onDestroy===");
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// START_STICKY lets the system restart the service with a null intent, so the intent and
		// its extras are checked before use.
		if (intent != null) {
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				// The whole list under "downdata" is queued, and the "added" notification takes
				// the first bean's cartoon id.
				List<DownloadBean> downloads = (List<DownloadBean>) intent
						.getSerializableExtra("downdata");
				if (downloads != null) {

					sendMsgNotify("漫画已加入下载", ctx, downloads.get(0).getCartoonid());

					dowloadlist.addAll(downloads);

				}
			}
		}
		if (dowloadlist != null && dowloadlist.size() > 0) {
			Log.i("=========", "====87=========");
			startDownload();
		}

		return START_STICKY;
	}

	/**
	 * Read and written under the service's monitor, so two workers cannot run at once.
	 */
	private boolean isRunning = false;// 标志是否正在下载
	/**
	 * Only the presence of the keys "true" and "false" matters: they record whether any chapter in
	 * the current run succeeded or failed. Cleared at the end of each run.
	 */
	private HashMap<String, String> isok = new HashMap<String, String>();

	public synchronized void startDownload() {
		// A single worker runs at a time: the flag is set before its thread starts. Beans added
		// while it runs are still processed, because its loop re-reads the queue size on each pass
		// and, once done, it clears the flag and looks at the queue again under the same lock.
		if (isRunning) {
			Log.i("=========", "====isRunning=========");
		} else {
			isRunning = true;
			new Thread(new Runnable() {

				@Override
				public void run() {

					// Taken before the loop, so the final notification opens the cartoon of the
					// bean that was last when this run began.
					DownloadBean dalast = dowloadlist.getLast();

					while (dowloadlist != null && dowloadlist.size() > 0) {
						isRunning = true;
						Log.i("=========", "====dowloadlist=========" + dowloadlist.size());
						// The head is read but not taken, so the bean stays queued while it
						// downloads and is removed only after loadmorepage returns.
						DownloadBean da = dowloadlist.getFirst();
						Util.makefileDir(Environment
								.getExternalStorageDirectory()
								+ "/alvalix/img/download");
						if (da != null) {
							String url = da.getUrl();
							String cartonid = da.getCartoonid();
							String startpage = da.getStartpage();
							String topicId = da.getTopicId();
							String maxpage = da.getTps();
							// tps gives the page count and startpage the number of the first page.
							int max = Integer.parseInt(maxpage);
							int star = Integer.parseInt(startpage);
							Log.i("=========", "====125=========");

							// Pages are saved under download/<cartoonid>/<topicId>/, and the
							// cartoon folder is created first.
							String file_path = Environment
									.getExternalStorageDirectory()
									+ "/alvalix/img/download/"
									+ cartonid
									+ "/" + topicId;
							Util.makefileDir(Environment
									.getExternalStorageDirectory()
									+ "/alvalix/img/download/" + cartonid);
							loadmorepage(da, cartonid, topicId, file_path,
									url, star, max);
						}
						if (dowloadlist != null) {
							dowloadlist.remove(da);
						}

					}
					// One summary message per run: all succeeded, all failed, or mixed.
					if (isok.containsKey("true") && !isok.containsKey("false")) {
						sendMsgNotify("下载已完成,去看看吧", ctx, dalast.getCartoonid());
					}
					if (isok.containsKey("false") && !isok.containsKey("true")) {
						sendMsgNotify("漫画下载失败,稍后重试吧", ctx, dalast.getCartoonid());
					}

					if (isok.containsKey("true") && isok.containsKey("false")) {
						sendMsgNotify("下载已完成,部分下载失败,去看看吧", ctx,
								dalast.getCartoonid());
					}
					isok.clear();

					Log.i("=========", "====yzc=========");
					// Clearing the flag and re-checking the deque under the same lock as
					// startDownload means a bean queued right then is picked up.
					synchronized (DowlaodServer.this) {
						isRunning = false;
						if (dowloadlist.size() > 0) {
							startDownload();
						}
					}
				}
			}).start();
			Log.i("=========", "====isRunning=========" + isRunning);
		}

	}

	/**
	 * 分批下载一个章节的图片,并广播下载进度
	 */
	public void loadmorepage(DownloadBean da, String cartonid, String topicId,
			String path, String imgrul, int startpage, int maxpage) {
		// 对下载文件夹做创建
		Util.makefileDir(path);
		// Stays true unless a batch throws. It decides the final state, broadcast and isok flag.
		boolean iswanc = true;
		List<String> address = new ArrayList<String>();
		List<String> SaveFile = new ArrayList<String>();
		// Progress starts at "5" so listeners see the chapter as started before any batch
		// finishes.
		senbrodcast(cartonid, topicId, "5");
		Config.downloading.put(topicId, "5");

		// Batches are flushed at j = 3, 6, 9 and so on. With startpage 1 and maxpage 10, the first
		// batch covers pages 1–4, then 5–7 and 8–10. The leftover check after the loop then finds
		// nothing. With maxpage 8, page 8 goes in that final batch.
		for (int j = 0; j < maxpage; j++) {
			// 真实路径
			String url = Config.getimgurl() + imgrul + (startpage + j) + ".jpg";
			// 本地路径
			String picpath = path + "/" + (startpage + j);
			File f = new File(picpath);
			// Pages already on disk are skipped, so a rerun fetches only what is missing.
			if (!f.exists()) {
				address.add(url);
				SaveFile.add(picpath);
			}

			/**
			 * 3张一下载
			 */
			if (j % 3 == 0 && j != 0) {
				Log.i("=======", "======执行下载==" + address.size());
				if (address != null && address.size() > 0) {
					Downloadfh dowlaod = new Downloadfh(
							address, SaveFile);
					// On a failed batch the rest of the chapter is abandoned with a per-chapter
					// notification. The lists are cleared so the post-loop batch does not retry
					// them.
					try {
						dowlaod.downloadstart();
						address.clear();
						SaveFile.clear();
					} catch (Exception e) {
						e.printStackTrace();
						Log.i("=======", "======下载失败==");
						address.clear();
						SaveFile.clear();
						sendMsgNotify(da.getQs() + ",下载失败,稍后重试!", ctx,
								da.getCartoonid());
						iswanc = false;
						break;
					}
				}
				// Percent is the batch index over page count, truncated. For j = 3 and maxpage 8,
				// 3/8 is 37.5, which becomes 37. It never reaches 100 inside the loop.
				int poss = (int) ((float) j / (float) maxpage * 100);
				Log.i("=======", "======223==" + j);
				senbrodcast(cartonid, topicId, String.valueOf(poss));
				Config.downloading.put(topicId, String.valueOf(poss));
			}

		}

		// Sends any pages left after the last multiple of 3. A failure here marks the chapter
		// failed without its own notification.
		if (address != null && address.size() > 0) {
			Log.i("=======", "======最后执行下载==" + address.size());
			Downloadfh dowlaod = new Downloadfh(
					address, SaveFile);
			try {
				dowlaod.downloadstart();
				address.clear();
				SaveFile.clear();
			} catch (Exception e) {
				e.printStackTrace();
				Log.i("=======", "======下载失败==");
				address.clear();
				SaveFile.clear();
				iswanc = false;
			}
		}
		Log.i("=======", "======下载完成==");
		// Success broadcasts "100" and sets state "1". Failure sets state "-1" and broadcasts
		// "-1".
		if (iswanc) {
			senbrodcast(cartonid, topicId, "100");
			da.setState("1");

			isok.put("true", "true");
		} else {
			da.setState("-1");
			senbrodcast(cartonid, topicId, "-1");

			isok.put("false", "false");

		}
		// Stores the last value put in Config.downloading: "5", or the last batch percentage. That
		// entry is then removed.
		da.setPass(Config.downloading.get(topicId));
		// The chapter row is matched by its topicId.
		fdb.update(da, " topicId ='" + da.getTopicId() + "'");
		Config.downloading.remove(topicId);
		

	}

	/**
	 * Always posts with notification id 0, so each message replaces the previous one instead of
	 * stacking.
	 */
	private void sendMsgNotify(String msg, Context ctx, String mhid) {
		Log.i("=======", "======sendMsgNotify==" + mhid + "========");
		notificationManager = (NotificationManager) ctx
				.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
		// FLAG_UPDATE_CURRENT with request code 0 reuses one PendingIntent and refreshes its mhid
		// extra. SINGLE_TOP delivers to an existing DownladListActivity on top rather than
		// starting another.
		PendingIntent pendIntent = PendingIntent.getActivity(ctx, // 传递Context对象
				0, // 请求码，如果要使用的PendingIntent大于1，则使用该请求码，否则该参数一般设置为0
				new Intent(ctx, DownladListActivity.class).putExtra("mhid",
						mhid).setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), // 通过Intent对象携带数据
				PendingIntent.FLAG_UPDATE_CURRENT); // 设置PendingIntent行为

		// 2.实例化一个通知，指定图标、概要、时间
		Notification notification = new Notification(R.drawable.ic_launcher,
				"" + msg, System.currentTimeMillis());
		// The notification disappears once the user taps it.
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		// 3.定义通知的标题和内容
		notification.setLatestEventInfo(ctx, ctx.getString(R.string.app_name),
				msg, pendIntent);

		// 4.通过通知管理器发送该通知，第一个参数为该通知的ID，
		notificationManager.notify(0, notification);
	}

	/**
	 * Broadcasts a chapter's progress under Config.downloadbrodcast. The extras are topicID, mhid
	 * and pass, where pass is "5" at start, a batch percentage, "100" on success or "-1" on
	 * failure.
	 */
	public void senbrodcast(String mhid, String topicid, String pass) {
		Intent intent = new Intent();
		intent.setAction(Config.downloadbrodcast);
		/**
		 * 漫画章节id
		 */
		intent.putExtra("topicID", topicid);
		/**
		 * mhid
		 */
		intent.putExtra("mhid", mhid);
		/**
		 * 百分数
		 */
		intent.putExtra("pass", pass);
		// 发送广播
		sendBroadcast(intent);
	}

}
