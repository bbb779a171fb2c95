/*
 * Mutable record with the same four string fields as MhBean plus an int id; id has no accessor, so
 * only reflection or the class itself reads or writes it.
 */
package com.alvalix.entity;

/**
 * 收藏的漫画
 */
public class MyLoveBean {
	private int id;
	private String cartoonid;
	private String mc;
	private String zxqs;
	private String gxsj;

	public String getCartoonid() {
		return cartoonid;
	}

	public void setCartoonid(String cartoonid) {
		this.cartoonid = cartoonid;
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

	public String getGxsj() {
		return gxsj;
	}

	public void setGxsj(String gxsj) {
		this.gxsj = gxsj;
	}
}
