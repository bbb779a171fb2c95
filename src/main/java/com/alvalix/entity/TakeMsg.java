/*
 * Read-only pair of the strings state and msg, filled by reflection.
 */
package com.alvalix.entity;

/**
 * 意见反馈的结果(state为"true"表示成功)
 */
public class TakeMsg {
	private String state;
	private String msg;

	public String getState() {
		return state;
	}

	public String getMsg() {
		return msg;
	}
}
