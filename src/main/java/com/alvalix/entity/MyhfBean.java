/*
 * Read-only record of six string fields, plid, nichang, txpic, createtime, lc and hfnr, exposed
 * through getters only, so they are set by reflection.
 */
package com.alvalix.entity;

/**
 * 我的回复
 */
public class MyhfBean {
	private String plid;
	private String nichang;
	private String txpic;
	private String createtime;
	private String lc;
	private String hfnr;

	public String getPlid() {
		return plid;
	}

	public String getNichang() {
		return nichang;
	}

	public String getTxpic() {
		return txpic;
	}

	public String getCreatetime() {
		return createtime;
	}

	public String getLc() {
		return lc;
	}

	public String getHfnr() {
		return hfnr;
	}
}
