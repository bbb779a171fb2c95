/*
 * Gallery item listener that ignores which item was tapped.
 */
package com.zalrator.panel;

import android.view.View;
import android.widget.AdapterView;

/**
 * A tap on a full-size screenshot closes the gallery, as the back key does.
 */
public class ItemClickListener implements AdapterView.OnItemClickListener
{
	BendPanel	panel;

	public ItemClickListener( BendPanel panel )
	{
		this.panel = panel;
	}

	@Override
	public void onItemClick( AdapterView<?> parent , View view , int position , long id )
	{
		// Delegates to handleBack so a tap and the back key share one close path; the boolean it
		// returns is dropped.
		panel.handleBack();
	}
}
