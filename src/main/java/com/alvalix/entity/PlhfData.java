/*
 * Read-only record of five strings, txpic, nichang, createtime, plnr and hfcount, with getters
 * only, matching those fields of PlBean.
 */
package com.alvalix.entity;

/**
 * 被回复的评论
 */
public class PlhfData {
	private String txpic;
	private String nichang;
	private String createtime;
	private String plnr;
	private String hfcount;

	public String getTxpic() {
		return txpic;
	}

	public String getNichang() {
		return nichang;
	}

	public String getCreatetime() {
		return createtime;
	}

	public String getPlnr() {
		return plnr;
	}

	public String getHfcount() {
		return hfcount;
	}
}
