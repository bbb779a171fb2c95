/*
 * Keeps a plain list of IsupdateZjla observers. Registering appends even an instance already
 * present. Unregistering removes every entry that is the same instance by reference.
 */
package com.alvalix.interfac;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * 被观察者基类,维护已注册的观察者列表
 * 
 */
public class IsObserable {

	public ArrayList<IsupdateZjla> list = new ArrayList<IsupdateZjla>();
	
	public  void registered(IsupdateZjla o){
		list.add(o);
	}
	public void unregistered(IsupdateZjla o){
		Iterator<IsupdateZjla> iterator = list.iterator();
		while(iterator.hasNext()){
			IsupdateZjla obj = iterator.next();
			if(obj==o){
				iterator.remove();
			}
		}
	}
	
}
