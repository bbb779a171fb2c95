/*
 * Supplies tab views by position, optionally varied by an int type.
 */
package com.alvalix.view;

import android.view.View;

/**
 * Description：自定义TAB的ADAPTER
 */
public interface TabAdapter {
    public View getView(int position, int type);
    public View getView(int position);
}
