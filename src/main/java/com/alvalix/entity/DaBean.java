/*
 * Read-only comic detail record. It has no setters, so its fields can only be filled from outside
 * by reflection, for example by a JSON parser.
 */
package com.alvalix.entity;

/**
 * 漫画详情
 */
public class DaBean {
	private String cartoonid;
	private String mc;
	private String zz;
	private String zt;
	private String lx;
	private String gx;
	private String dq;
	private String pl;

	public String getCartoonid() {
		return cartoonid;
	}

	public String getMc() {
		return mc;
	}

	public String getZz() {
		return zz;
	}

	public String getZt() {
		return zt;
	}

	public String getLx() {
		return lx;
	}

	public String getGx() {
		return gx;
	}

	public String getDq() {
		return dq;
	}

	public String getPl() {
		return pl;
	}
}
