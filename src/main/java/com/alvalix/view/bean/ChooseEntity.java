/*
 * Mutable choice item: a string sid, a display name and a checked flag that starts false; the
 * adapter reads name and checked to draw each row.
 */
package com.alvalix.view.bean;

/**
 * 选择列表的一项
 */
public class ChooseEntity {
	private String sid;
	private String name;
	private boolean checked;

	public String getSid() {
		return sid;
	}

	public void setSid(String sid) {
		this.sid = sid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}
}
