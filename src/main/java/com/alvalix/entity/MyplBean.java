/*
 * Record of eight string fields, the same ones PlBean has; all have getters and only dzs has a
 * setter, so dzs is the only field other code can change after reflection fills the object.
 */
package com.alvalix.entity;

/**
 * 我的评论
 */
public class MyplBean {
	private String plid;
	private String cartoonid;
	private String nichang;
	private String txpic;
	private String createtime;
	private String plnr;
	private String dzs;
	private String hfcount;

	public String getPlid() {
		return plid;
	}

	public String getCartoonid() {
		return cartoonid;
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

	public String getPlnr() {
		return plnr;
	}

	public String getDzs() {
		return dzs;
	}

	public void setDzs(String dzs) {
		this.dzs = dzs;
	}

	public String getHfcount() {
		return hfcount;
	}
}
