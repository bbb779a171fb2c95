/*
 * Holds one API reply: status and message strings, a boolean flag that starts false, and two maps
 * for parsed and string data, each stored exactly as the setters receive it.
 */
package com.alvalix.entity;

import java.util.HashMap;
import java.util.Map;

/**
 * 接口返回结果: status为"true"时stat为true;dataMap为解析后的列表,dataMapstr为对应的原始JSON
 */
public class MessageBean {
	private String status;
	private String msg;
	private boolean stat = false;
	/**
	 * Both maps start empty rather than null, so a reply read before any setter runs still yields
	 * empty maps.
	 */
	private Map<String, ?> dataMap = new HashMap<String, Object>();
	private Map<String, String> dataMapstr = new HashMap<String, String>();

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public boolean getStat() {
		return stat;
	}

	public void setStat(boolean stat) {
		this.stat = stat;
	}

	public Map<String, ?> getDataMap() {
		return dataMap;
	}

	public void setDataMap(Map<String, ?> dataMap) {
		this.dataMap = dataMap;
	}

	public Map<String, String> getDataMapstr() {
		return dataMapstr;
	}

	public void setDataMapstr(Map<String, String> dataMapstr) {
		this.dataMapstr = dataMapstr;
	}
}
