/*
 * Lifecycle contract for a panel bound to one ItemInfo, from filling it through back-key handling
 * to release.
 */
package com.zalrator.panel;

import com.zalrator.m.common.ItemInfo;

/**
 * What the ad SDK calls on a recommended-app panel.
 */
public interface PanelHost
{
	// fills the panel from its item
	void load();

	// true if the back key was used up by the panel
	boolean handleBack();

	ItemInfo getItem();

	void release();
}
