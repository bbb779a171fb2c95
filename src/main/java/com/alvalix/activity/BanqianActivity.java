/*
 * Shows the activity_banqian layout and finishes the screen when the header's head_layout_showLeft
 * view is tapped, returning to the previous screen.
 */
package com.alvalix.activity;

import android.os.Bundle;
import android.view.View;

import com.alvalix.R;

/**
 * 版权声明(文字在strings: banqian_text)
 */
public class BanqianActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_banqian);
		findViewById(R.id.head_layout_showLeft).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
