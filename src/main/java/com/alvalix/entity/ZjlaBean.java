/*
 * Mutable record of one recently read entry: an int id with a getter only, and cartoonid, mc,
 * ctime, zxqs, url and viewpage with getters and setters.
 */
package com.alvalix.entity;

/**
 * 最近阅读
 */
public class ZjlaBean {
	private int id;
	private String cartoonid;
	private String mc;
	private String ctime;
	private String zxqs;
	private String url;
	/**
	 * tps and startpage are write-only here: they have setters but no getters, so once stored they
	 * can be read back only through reflection.
	 */
	private String tps;
	private String startpage;
	private String viewpage;

	public int getId() {
		return id;
	}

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

	public String getCtime() {
		return ctime;
	}

	public void setCtime(String ctime) {
		this.ctime = ctime;
	}

	public String getZxqs() {
		return zxqs;
	}

	public void setZxqs(String zxqs) {
		this.zxqs = zxqs;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setTps(String tps) {
		this.tps = tps;
	}

	public void setStartpage(String startpage) {
		this.startpage = startpage;
	}

	public String getViewpage() {
		return viewpage;
	}

	public void setViewpage(String viewpage) {
		this.viewpage = viewpage;
	}
}
