package com.alvalix.interfac;

/**
 * 数据更新的观察者
 * 
 */
public interface IsupdateZjla {
	
	/**
	 * 子类需要实现这个方法  回调
	 */
	void updatedata();

}
