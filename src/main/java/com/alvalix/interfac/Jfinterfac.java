package com.alvalix.interfac;

/**
 * 积分接口
 * 
 */
public interface Jfinterfac {

	/**
	 * 消耗积分失败
	 */
	void xzjffail(String msg);

	/**
	 * 消耗积分成功
	 */
	void xzjfsuccess(String msg);

	/**
	 * 签到失败
	 */
	void qdfail(String msg);

	/**
	 * 签到成功
	 */
	void qduccess(String msg);

}
