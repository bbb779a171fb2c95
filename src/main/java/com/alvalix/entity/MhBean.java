/*
 * Read-only holder of the string fields cartoonid, mc, zxqs and gxsj; with no setters, they can be
 * filled only by reflection.
 */
package com.alvalix.entity;

/**
 * 漫画
 */
public class MhBean {
	private String cartoonid;
	private String mc;
	private String zxqs;
	private String gxsj;

	public String getCartoonid() {
		return cartoonid;
	}

	public String getMc() {
		return mc;
	}

	public String getZxqs() {
		return zxqs;
	}

	public String getGxsj() {
		return gxsj;
	}
}
