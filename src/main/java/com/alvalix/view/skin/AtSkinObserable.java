/*
 * Holds registered skin observers in insertion order.
 */
package com.alvalix.view.skin;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * 皮肤的被观察者,维护已注册的观察者列表
 */
public class AtSkinObserable {

	private ArrayList<ISkinUIObserver> list = new ArrayList<ISkinUIObserver>();

	public void registered(ISkinUIObserver o) {
		list.add(o);
	}

	public void unregistered(ISkinUIObserver o) {
		// Compares by identity and removes every copy, so an observer registered twice is dropped
		// entirely; removing through the iterator avoids ConcurrentModificationException.
		Iterator<ISkinUIObserver> iterator = list.iterator();
		while (iterator.hasNext()) {
			if (iterator.next() == o) {
				iterator.remove();
			}
		}
	}
}
