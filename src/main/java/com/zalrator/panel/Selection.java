/*
 * A single mutable flag, shared by reference between the icon and whoever created it.
 */
package com.zalrator.panel;

/**
 * Whether an item is picked, shown by a ProgressIcon it is bound to (see ProgressIcon.bind).
 */
public class Selection
{
	public boolean	selected;
}
