package com.alvalix.view.skin;

/**
 * 皮肤变化的观察者
 */
public interface ISkinUIObserver {

	/**
	 * 重新设置皮肤颜色
	 */
	void onSkinChanged();
}
