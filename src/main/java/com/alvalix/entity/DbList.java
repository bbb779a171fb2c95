/*
 * Database row that holds one raw JSON reply in data, stored under urllx.
 */
package com.alvalix.entity;

/**
 * 缓存的接口数据(urllx为键,data为原始JSON)
 */
public class DbList {
	private int id;
	private String urllx;
	private String data;

	public void setUrllx(String urllx) {
		this.urllx = urllx;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}
}
