/*
 * Holds a single string mc, readable through its getter only.
 */
package com.alvalix.entity;

/**
 * 评论列表所属的漫画
 */
public class Pldata {
	private String mc;

	public String getMc() {
		return mc;
	}
}
