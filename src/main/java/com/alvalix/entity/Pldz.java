/*
 * Record of cartoonid and plid set through setters; neither they nor the int id have getters.
 */
package com.alvalix.entity;

/**
 * 点过赞的评论
 */
public class Pldz {
	private int id;
	private String cartoonid;
	private String plid;

	public void setCartoonid(String cartoonid) {
		this.cartoonid = cartoonid;
	}

	public void setPlid(String plid) {
		this.plid = plid;
	}
}
