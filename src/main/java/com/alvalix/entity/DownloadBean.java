/*
 * Record for one chapter download, serializable so it can be passed between components. Every
 * value is a string, numeric ones included: state holds -1, 0 or 1 as text and pass holds the
 * progress percentage, so callers compare and parse strings. The class has only accessors and no
 * logic.
 */
package com.alvalix.entity;

import java.io.Serializable;

/**
 * 下载章节(state: -1失败 0等待 1完成; pass为进度百分比)
 */
public class DownloadBean implements Serializable {
	private int id;
	private String cartoonid;
	private String startpage;
	private String url;
	private String topicId;
	private String tps;
	private String qs;
	/**
	 * Compare as text, e.g. "1" for a finished chapter.
	 */
	private String state;
	private String pass;

	public String getCartoonid() {
		return cartoonid;
	}

	public void setCartoonid(String cartoonid) {
		this.cartoonid = cartoonid;
	}

	public String getStartpage() {
		return startpage;
	}

	public void setStartpage(String startpage) {
		this.startpage = startpage;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getTopicId() {
		return topicId;
	}

	public void setTopicId(String topicId) {
		this.topicId = topicId;
	}

	public String getTps() {
		return tps;
	}

	public void setTps(String tps) {
		this.tps = tps;
	}

	public String getQs() {
		return qs;
	}

	public void setQs(String qs) {
		this.qs = qs;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getPass() {
		return pass;
	}

	public void setPass(String pass) {
		this.pass = pass;
	}
}
