/*
 * Database record for a downloaded comic: its id, its name, and two further text fields, gxsj and
 * zxqs, all plain strings with matching getters and setters.
 */
package com.alvalix.entity;

/**
 * 下载过的漫画
 */
public class DownloadMhBean {
	private int id;
	private String cartoonid;
	private String gxsj;
	private String mc;
	private String zxqs;

	public String getCartoonid() {
		return cartoonid;
	}

	public void setCartoonid(String cartoonid) {
		this.cartoonid = cartoonid;
	}

	public String getGxsj() {
		return gxsj;
	}

	public void setGxsj(String gxsj) {
		this.gxsj = gxsj;
	}

	public String getMc() {
		return mc;
	}

	public void setMc(String mc) {
		this.mc = mc;
	}

	public String getZxqs() {
		return zxqs;
	}

	public void setZxqs(String zxqs) {
		this.zxqs = zxqs;
	}
}
