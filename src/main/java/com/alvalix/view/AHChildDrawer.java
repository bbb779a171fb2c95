/*
 * A bottom-aligned layout that wraps an inflated SlidingDrawer; callers add content with
 * addDrawerChildView and show it with openDrawer. The back button, a tap on the area outside the
 * drawer, or closeDrawer() animate it shut, and the drawer's close listener then hides the whole
 * view. The close button does not close anything itself: it runs the onClickFinish hook and then
 * the onClickCloseListener. Skin colours are applied on each attach while the view is registered
 * with the application's skin observable.
 */
package com.alvalix.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import com.alvalix.R;
import com.alvalix.AlvalixApplication;
import com.alvalix.util.Util;
import com.alvalix.view.skin.ISkinUIObserver;

public class AHChildDrawer extends LinearLayout implements View.OnClickListener,
		ISkinUIObserver {

	public interface onClickCloseListener {

		public void onCloseDrawer();
	}

	/**
	 * Empty hook for subclasses; it runs before the close listener when the close button is
	 * tapped.
	 */
	protected void onClickFinish() {

	}

	private onClickCloseListener listener;
	private TextView btnCancel;
	private TextView btnClose;
	private SlidingDrawer drawer;
	private LinearLayout subContainer;
	private TextView tvTitle;
	private Context context;
	private View topContainer;
	/**
	 * Only these two values change the button text in setFinishMode; they are private, so callers
	 * pass 1 or 2 as plain ints.
	 */
	private final int MULTI_MODE = 0X02;
	private final int SINGLE_MODE = 0X01;

	public AHChildDrawer(Context ctx) {
		super(ctx);
		context = ctx;
		init();
	}

	public AHChildDrawer(Context ctx, AttributeSet attrs) {
		super(ctx, attrs);
		context = ctx;
		init();
	}

	private void init() {
		View view = View.inflate(context, R.layout.ah_child_drawer, null);
		// Not focusable until the drawer reports that it has opened.
		setFocusable(false);
		drawer = (SlidingDrawer) view.findViewById(R.id.ah_drawer);
		topContainer = view.findViewById(R.id.drawer_operation_layout_child);
		drawer.setOnDrawerCloseListener(new SlidingDrawer.OnDrawerCloseListener() {

			@Override
			public void onDrawerClosed() {
				// Hides the whole wrapper, not just the drawer, so the outer tap area is gone once
				// closed.
				setVisibility(View.GONE);
			}
		});
		subContainer = (LinearLayout) view.findViewById(R.id.subdrawer_content);
		btnCancel = (TextView) view.findViewById(R.id.tv_back);
		btnCancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				closeDrawer();
			}
		});
		btnClose = (TextView) view.findViewById(R.id.tv_close);
		btnClose.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				onClickFinish();
				if (listener != null)
					listener.onCloseDrawer();

			}
		});
		tvTitle = (TextView) view.findViewById(R.id.tv_title);
		// 拦截抽屉上的点击，不让其落到外层关闭抽屉
		drawer.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {

			}
		});
		drawer.setOnDrawerOpenListener(new SlidingDrawer.OnDrawerOpenListener() {

			@Override
			public void onDrawerOpened() {
				setFocusable(true);
				setEnabled(true);
			}
		});
		addView(view);
		setGravity(Gravity.BOTTOM);

		// Taps on this outer layout reach onClick and close the drawer.
		setOnClickListener(this);
	}

	public void addDrawerChildView(View child) {

		subContainer.addView(child);
	}

	public void closeDrawer() {

		drawer.animateClose();
	}

	public SlidingDrawer getDrawer() {
		return drawer;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		AlvalixApplication.getInstance().getAtSkinObserable().registered(this);
		onSkinChanged();
	}

	@Override
	public void onClick(View view) {

		// Only the default branch exists, so a click from any view id closes the drawer.
		switch (view.getId()) {

		default:
			closeDrawer();
			break;
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		AlvalixApplication.getInstance().getAtSkinObserable().unregistered(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		System.out.println("subkeydown");
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onSkinChanged() {

		tvTitle.setTextColor(Util.getColor(getContext(), "textcolor03"));
		topContainer.setBackgroundColor(Util
				.getColor(getContext(), "bgcolor05"));
		subContainer.setBackgroundColor(Util
				.getColor(getContext(), "bgcolor01"));
	}

	public void openDrawer() {

		// close() snaps the drawer shut without animation; if it was open, its close listener sets
		// the wrapper GONE, which is why visibility is set afterwards and animateOpen always
		// starts from closed.
		drawer.close();
		setVisibility(View.VISIBLE);
		drawer.animateOpen();
	}

	public void setCancelButtonEnable(boolean enabled) {
		if (!enabled) {
			btnCancel.setVisibility(View.GONE);
		} else
			btnCancel.setVisibility(View.VISIBLE);
	}

	/**
	 * Any value other than SINGLE_MODE or MULTI_MODE leaves the button text unchanged.
	 */
	public void setFinishMode(int mode) {

		switch (mode) {

		case SINGLE_MODE:
			btnClose.setText("关闭");

			break;
		case MULTI_MODE:
			btnClose.setText("完成");

			break;

		default:
			break;
		}
	}

	public void setOnClickCloseListener(onClickCloseListener closeListener) {

		this.listener = closeListener;
	}

	public void setTitleText(String text) {
		tvTitle.setText(text);
	}

}
