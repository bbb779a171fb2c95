/*
 * Read-only record of eight string fields with getters only; because it is Serializable and every
 * field is a String, whole instances can be written into a Bundle or an object stream.
 */
package com.alvalix.entity;

import java.io.Serializable;

/**
 * 章节
 */
public class dlBean implements Serializable {
	private String cartoonid;
	private String topic;
	private String topicId;
	private String qs;
	private String url;
	private String tps;
	private String startpage;
	private String gxsj;

	public String getCartoonid() {
		return cartoonid;
	}

	public String getTopic() {
		return topic;
	}

	public String getTopicId() {
		return topicId;
	}

	public String getQs() {
		return qs;
	}

	public String getUrl() {
		return url;
	}

	public String getTps() {
		return tps;
	}

	public String getStartpage() {
		return startpage;
	}

	public String getGxsj() {
		return gxsj;
	}
}
