/*
 * Process-wide constants and mutable statics shared across screens: debug and database settings,
 * the measured screen size, preference keys, the download-progress broadcast action and progress
 * map, and the image address prefixes. getimgurl prefers an address stored in preferences and
 * falls back to getandint.
 */
package com.alvalix.conf;

import java.util.concurrent.ConcurrentHashMap;

import com.alvalix.util.SharedPreferencesUtil;

/**
 * 全局配置
 */
public class Config {
	/** 日志开关,同时是FinalDb的调试开关 */
	public static final boolean IS_DEBUG = false;
	/** 数据库 */
	public static final String DATABASE_NAME = "alvalix.db";
	public static final int DATABASE_VERSION = 1;
	/** 屏幕宽、高、密度,由ScreenUtil测量;WIDTH为0表示尚未测量 */
	public static int WIDTH = 0;
	public static int HEIGHT = 0;
	public static float DESITY = 0;

	/** SharedPreferences的键 */
	public static final String BaiduPushId = "BaiduPushId";
	public static final String channelId = "channelId";
	public static final String tsrjmhjf = "tsrjmhjf";
	public static final String tsrjmhqdrq = "tsrjmhqdrq";
	public static final String ggrand = "ggrand";
	public static final String usrName = "usrName";
	public static final String passWord = "passWord";
	public static final String nichang = "nichang";
	public static final String ImagUrlTag = "ImagUrlTag";
	public static final String IndexJsonTag = "IndexJsonTag";

	/** 下载进度广播 */
	public static final String downloadbrodcast = "com.alvalix.downloadbrodcast";
	/** 正在下载的章节: topicId -> 进度百分比;下载线程写,界面线程读 */
	public static ConcurrentHashMap<String, String> downloading = new ConcurrentHashMap<String, String>();
	/** 广告应用id */
	public static final String coo_id = "alvalix";

	/**
	 * 章节图片地址前缀: 保存在ImagUrlTag下的地址,没有则用默认地址
	 */
	public static String getimgurl() {
		String url = SharedPreferencesUtil.getString(ImagUrlTag);
		// When nothing has been saved under ImagUrlTag, the stored value is empty and the default
		// prefix from getandint is returned.
		return "".equals(url) ? getandint() : url;
	}

	/**
	 * 封面图片地址前缀: getbaseimgurl() + cartoonid + ".jpg"
	 */
	public static String getbaseimgurl() {
		return "http://images.example/cover/";
	}

	/**
	 * 默认的章节图片服务器,首次启动时保存到ImagUrlTag下
	 */
	public static String getandint() {
		return "http://images.example/mhimg/";
	}
}
