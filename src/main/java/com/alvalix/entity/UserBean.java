/*
 * Record of an int id and four strings; only nichang, souji and txpic have getters.
 */
package com.alvalix.entity;

/**
 * 登录用户
 */
public class UserBean {
	private int id;
	private String username;
	private String nichang;
	private String souji;
	private String txpic;

	public String getNichang() {
		return nichang;
	}

	public String getSouji() {
		return souji;
	}

	public String getTxpic() {
		return txpic;
	}
}
