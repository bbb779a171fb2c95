/*
 * Downloads several URLs, each to the save path at the same index, through one shared FinalHttp.
 * downloadstart blocks on a latch sized to the URL count until every callback has reported. A
 * failed download deletes its partial file and records "false" in isok, which makes downloadstart
 * throw.
 */
package com.alvalix.util;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

public class Downloadfh {
	// 下载线程数
	private int THREAD_COUNT = 1;
	// 计数信号量
	private CountDownLatch latch;
	// 保存文件
	public List<String> SaveFile;
	// 下载地址
	private List<String> address;
	// 下载总文件的大小
	private long fileLength;
	// 下载的文件已完成的长度
	private long completeLength = 0;
	// 下载结果
	private HashMap<String, String> isok = new HashMap<String, String>();

	/**
	 * 基于多个URL下载
	 * 
	 * @param address
	 * @param SaveFile
	 */
	public Downloadfh(List<String> address, List<String> SaveFile) {
		this.address = address;
		this.SaveFile = SaveFile;
		// The latch count equals the number of URLs, so SaveFile needs at least as many entries as
		// address.
		THREAD_COUNT = address.size();
	}

	private FinalHttp fh = new FinalHttp();

	public void downloadstart() throws Exception {
		// A new latch is made on each call. An empty list gives a count of 0, so await returns at
		// once without throwing.
		latch = new CountDownLatch(THREAD_COUNT);
		for (int i = 0; i < address.size(); i++) {
			downloadthread(address.get(i), SaveFile.get(i));
		}

		latch.await();
		// isok is keyed by outcome only, so a single failure among any number of successes is
		// enough to throw.
		if (isok.containsKey("false")) {
			throw new Exception("1111");
		}

	}

	public void downloadthread(String address, final String SaveFile) {
		// The 35-second timeout is set on the shared instance before each download starts.
		fh.configTimeout(35000);
		fh.download(address, SaveFile, new AjaxCallBack<File>() {
			@Override
			public void onLoading(long count, long current) {
				super.onLoading(count, current);
			}

			@Override
			public void onSuccess(File t) {
				super.onSuccess(t);
				Log.i("========", "==========46=========" + t);
				isok.put("true", "true");
				latch.countDown();
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				Log.i("========", "==========55======" + errorNo + "===" + strMsg);
				isok.put("false", "false");
				File savefile = new File(SaveFile);
				// The partial file is deleted before counting down, so it is already gone when
				// downloadstart wakes.
				Util.deleteFile(savefile);
				latch.countDown();
				super.onFailure(t, errorNo, strMsg);
			}
		});
		
	}
}
