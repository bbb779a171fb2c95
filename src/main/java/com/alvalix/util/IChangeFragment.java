/*
 * A callback for switching the shown fragment by an int id.
 */
package com.alvalix.util;

/**
 * fragment改变接口
 */
public interface IChangeFragment {
	public void changeFragment(int id);
}
