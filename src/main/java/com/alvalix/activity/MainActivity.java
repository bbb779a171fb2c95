/*
 * Home screen container. It puts the index fragment in the main frame and the right-hand menu
 * fragment in its own frame, then starts the update check and the favourites sync. showRight shows
 * the menu layout; tapping its shade or pressing back hides it, so back closes an open menu before
 * it leaves the screen.
 */
package com.alvalix.activity;

import android.os.Bundle;
import android.view.View;

import com.alvalix.R;
import com.alvalix.fragment.IndexFragment;
import com.alvalix.fragment.RightFragment;
import com.alvalix.util.Postlove;
import com.alvalix.util.UpdateCode;

/**
 * 主页面: 首页(IndexFragment)和右侧菜单(RightFragment)
 */
public class MainActivity extends BaseActivity {
	/**
	 * 右侧菜单(含左边的半透明遮罩)
	 */
	private View right_layout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		right_layout = findViewById(R.id.right_layout);
		// 点遮罩收起菜单
		findViewById(R.id.right_shade).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				right_layout.setVisibility(View.GONE);
			}
		});
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.main_frame, new IndexFragment(this))
				.replace(R.id.right_frame, new RightFragment()).commit();
		// 检查更新
		new UpdateCode(this).start();
		// 同步收藏
		new Postlove(this).start();
	}

	/**
	 * 显示右侧菜单(首页标题栏右边按钮)
	 */
	public void showRight() {
		right_layout.setVisibility(View.VISIBLE);
	}

	/**
	 * 返回键先收起打开的菜单
	 */
	@Override
	public void onBackPressed() {
		if (right_layout.getVisibility() == View.VISIBLE) {
			right_layout.setVisibility(View.GONE);
		} else {
			super.onBackPressed();
		}
	}
}
