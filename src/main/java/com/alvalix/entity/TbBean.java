/*
 * Mutable pair of strings, topic and topicmc, with plain getters and setters that store values
 * unchecked.
 */
package com.alvalix.entity;

/**
 * 章节分组
 */
public class TbBean {
	private String topic;
	private String topicmc;

	public String getTopic() {
		return topic;
	}

	public void setTopic(String topic) {
		this.topic = topic;
	}

	public String getTopicmc() {
		return topicmc;
	}

	public void setTopicmc(String topicmc) {
		this.topicmc = topicmc;
	}
}
