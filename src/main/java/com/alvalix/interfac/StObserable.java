/*
 * Holds one shared observer list, created when the class loads and returned by getInstance.
 * notifyZjlaChange calls updatedata on each registered observer, in registration order, on the
 * caller's thread.
 */
package com.alvalix.interfac;

import java.util.Iterator;

/**
 * 被观察者单例,负责通知已注册的观察者
 * 
 */
public class StObserable extends IsObserable {

	/**
	 * 单例模式
	 */
	private static StObserable mInstance = new StObserable();

	// 获取单例
	public static StObserable getInstance() {
		if (mInstance == null) {
			mInstance = new StObserable();
		}
		return mInstance;
	}

	public StObserable(){
		
	}

	//通知
	public void notifyZjlaChange() {
		Iterator<IsupdateZjla> iterator = list.iterator();
		while (iterator.hasNext()) {
			IsupdateZjla obj = iterator.next();
			obj.updatedata();
		}
	}
	
	
	
}
