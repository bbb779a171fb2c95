package com.zalrator.panel;

/**
 * Display options the ad SDK hands to a panel. BendPanel takes them in its constructor but reads none.
 */
public class ViewOptions
{
}
