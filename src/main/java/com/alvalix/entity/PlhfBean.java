/*
 * Read-only record of six strings, hfid, nichang, txpic, createtime, lc and hfnr, shaped like
 * MyhfBean but keyed by hfid instead of plid.
 */
package com.alvalix.entity;

/**
 * 回复
 */
public class PlhfBean {
	private String hfid;
	private String nichang;
	private String txpic;
	private String createtime;
	private String lc;
	private String hfnr;

	public String getHfid() {
		return hfid;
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
