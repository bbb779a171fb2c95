/*
 * An abstract overlay drawer that inflates one frame layout holding a sliding main drawer, two
 * child drawers, a title bar and a half-transparent backdrop, then fills it with views that
 * subclasses supply. openDrawer adds this view to the window manager as a full-screen
 * attached-dialog window and starts the open animation; that animation's start callback opens the
 * sliding drawer and fades the backdrop in. closeDrawer starts the close animation, whose end
 * callback closes the drawer; the drawer-closed listener then removes the view from the window.
 * Subclass hooks are called from init inside the super constructor, before the subclass's own
 * field initializers run, and colors are reapplied from skin keys while the view is attached.
 */
package com.alvalix.view;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import com.alvalix.R;
import com.alvalix.AlvalixApplication;
import com.alvalix.util.Util;
import com.alvalix.view.skin.ISkinUIObserver;

public abstract class AHMainDrawer extends LinearLayout implements
		View.OnClickListener, ISkinUIObserver {

	private MySlidingDrawer mainDrawer;
	protected TextView btnCancel;
	protected TextView btnFinish;
	private TextView titleTv;
	/**
	 * Child drawers layered over the main one; the close action of either one closes the whole
	 * main drawer, not only the child.
	 */
	private AHChildDrawer subDrawer, thirdDrawer;
	private WindowManager wManager;
	private WindowManager.LayoutParams wmParams;
	protected LinearLayout mainContainer;
	/**
	 * view is the inflated frame that holds everything; transHalf is the backdrop that fades in
	 * and out with the open and close animations.
	 */
	private View subView, view, topOperationLayout, mainView, transHalf,
			thirdView;
	private View titleContainer;
	/**
	 * When true, the drawer-closed callback also closes both child drawers, so the next open
	 * starts at the main level.
	 */
	protected boolean isAutoCloseSubDrawer = true;

	public abstract void findMainViews();

	public abstract void findSubViews();

	public abstract View getMainView();

	public abstract View getSubView();

	/**
	 * Optional: returning null leaves the third drawer without content.
	 */
	protected View getThirdView() {
		return null;
	}

	public abstract String getTitleName();

	public abstract void onClickCancel();

	public abstract void onClickFinish();

	/**
	 * Set when an open or close animation starts and cleared by the drawer open and close
	 * listeners; onKeyDown ignores the back key while it is set.
	 */
	private boolean drawerRunningFlag = false;
	private View viewhandle;
	private View viewcontent;

	private Animation openAnimation;
	private Animation closeAnimation;
	protected Context context;

	public AHMainDrawer(Context context) {
		super(context);
		this.context = context;
		init();
		skinchange();
	}

	public AHMainDrawer(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
		skinchange();
	}

	/**
	 * Looks up each color by its skin key name; it dereferences fields that init assigns, so it
	 * must run after init.
	 */
	private void skinchange() {
		mainContainer.setBackgroundColor(Util.getColor(getContext(),
				"bgcolor04"));
		mainView.setBackgroundColor(Util.getColor(getContext(), "bgcolor01"));
		titleContainer
				.setBackgroundColor(Util.getColor(getContext(), "bgcolor02"));
		titleTv.setTextColor(Util.getColor(getContext(), "textcolor03"));
		topOperationLayout.setBackgroundColor(Util.getColor(getContext(),
				"bgcolor05"));

		viewcontent.setBackgroundColor(Util.getColor(getContext(), "bgcolor01"));
	}

	/**
	 * Only starts the close animation, after cancelling any open animation still running; the
	 * actual close and the removal from the window happen in the animation and drawer callbacks.
	 */
	public void closeDrawer() {
		if (drawerRunningFlag) {

		}
		if (mainDrawer != null) {
			drawerRunningFlag = true;
			openAnimation.cancel();
			mainDrawer.startAnimation(closeAnimation);
		}
	}

	/**
	 * Skips the animation and the backdrop fade, so the backdrop's visibility is changed only if
	 * the drawer-closed listener runs.
	 */
	public void closeDrawerNoAnim() {
		mainDrawer.close();
	}

	public void closeSubDrawer() {
		subDrawer.closeDrawer();
	}

	public void closeThirdDrawer() {
		thirdDrawer.closeDrawer();
	}

	/**
	 * Uses the cached main view; before init caches it, this falls back to a fresh getMainView()
	 * result, which need not be the view that is displayed. Returns null when neither exists.
	 */
	protected View findMainViewById(int resId) {
		View view = null;
		if (mainView == null) {
			if (getMainView() != null) {
				view = getMainView();
			}
		} else {
			view = mainView;
		}
		if (view != null) {
			return view.findViewById(resId);
		} else {
			return null;
		}
	}

	/**
	 * Same lookup rule as findMainViewById, applied to the sub view.
	 */
	protected View findSubViewById(int resId) {
		View view = null;
		if (subView == null) {
			if (getSubView() != null) {
				view = getSubView();
			}
		} else {
			view = subView;
		}
		if (view != null) {
			return view.findViewById(resId);
		} else {
			return null;
		}
	}

	public SlidingDrawer getDrawer() {
		return mainDrawer;
	}

	protected String getSubTitleName() {
		return null;
	}

	protected String getThirdTitleName() {
		return null;
	}

	public void init() {
		wManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		wmParams = new WindowManager.LayoutParams();
		// Full-screen attached-dialog window with an alpha pixel format; the params are only used
		// when openDrawer adds this view to the window manager.
		wmParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
		wmParams.format = PixelFormat.RGBA_8888;
		wmParams.x = 0;
		wmParams.y = 0;
		wmParams.width = LayoutParams.FILL_PARENT;
		wmParams.height = LayoutParams.FILL_PARENT;
		// Inflated with no parent; it is attached to this layout by addView(view) further down.
		view = inflate(context, R.layout.ah_drawer, null);
		mainDrawer = (MySlidingDrawer) view.findViewById(R.id.ah_drawer);
		subDrawer = (AHChildDrawer) view.findViewById(R.id.sub_drawer);
		topOperationLayout = view.findViewById(R.id.drawer_operation_layout);
		transHalf = view.findViewById(R.id.half_tran_back);
		openAnimation = AnimationUtils.loadAnimation(getContext(),
				R.anim.anim_main_drawer_out);
		closeAnimation = AnimationUtils.loadAnimation(getContext(),
				R.anim.anim_main_drawer_dismiss);
		subDrawer.setOnClickCloseListener(new AHChildDrawer.onClickCloseListener() {

			@Override
			public void onCloseDrawer() {
				closeDrawer();
			}
		});
		thirdDrawer = (AHChildDrawer) view.findViewById(R.id.third_drawer);
		thirdDrawer.setOnClickCloseListener(new AHChildDrawer.onClickCloseListener() {

			@Override
			public void onCloseDrawer() {
				closeDrawer();
			}
		});
		// These title hooks run inside the super constructor, so overrides must not depend on
		// subclass fields.
		if (getSubTitleName() != null) {
			subDrawer.setTitleText(getSubTitleName());
		}
		if (getThirdTitleName() != null) {
			thirdDrawer.setTitleText(getThirdTitleName());
		}
		mainContainer = (LinearLayout) view.findViewById(R.id.drawer_content);
		viewhandle = view.findViewById(R.id.handle);
		viewcontent = view.findViewById(R.id.content);
		mainDrawer.setView(viewhandle, viewcontent);
		titleContainer = view.findViewById(R.id.drawer_title_container);
		btnCancel = (TextView) view.findViewById(R.id.tv_back);
		btnFinish = (TextView) view.findViewById(R.id.tv_close);

		titleTv = (TextView) view.findViewById(R.id.tv_title);
		if (getTitleName() != null) {
			titleTv.setText(getTitleName());
		}
		// The subclass finish action runs before the close starts, so it can still read the
		// current selection.
		btnFinish.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onClickFinish();
				closeDrawer();
			}
		});
		// The empty listener makes the drawer panel clickable, so taps on it are consumed there
		// and do not reach this view's own onClick, which closes the drawer.
		mainDrawer.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

			}

		});
		openAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

				// The drawer is opened at the start of the slide so the animation plays on opened
				// content; the backdrop fades from 0 to 1 over 300 ms, and fillAfter keeps it
				// fully shown afterwards.
				mainDrawer.open();
				AlphaAnimation aa = new AlphaAnimation(0.0f, 1.0f);
				aa.setFillAfter(true);
				aa.setDuration(300);
				transHalf.startAnimation(aa);
				transHalf.setVisibility(View.VISIBLE);

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Subclass hook that runs once the open slide has finished.
				onOpenFinishedCall();
			}
		});
		closeAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				AlphaAnimation al = new AlphaAnimation(1.0f, 0.0f);
				al.setDuration(300);
				al.setFillAfter(true);
				transHalf.startAnimation(al);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// The drawer is closed only after the slide-out has played, and the backdrop is
				// then hidden.
				mainDrawer.close();
				transHalf.setVisibility(View.GONE);
			}
		});
		mainDrawer
				.setOnDrawerCloseListener(new SlidingDrawer.OnDrawerCloseListener() {

					@Override
					public void onDrawerClosed() {
						// The page listener gets beginPvInDrawer on close and endPvInDrawer on
						// open, unless isJump is set; openDrawer resets isJump.
						if (mListener != null && !isJump) {
							mListener.beginPvInDrawer();
						}
						drawerRunningFlag = false;
						System.out.println("drawer close");
						if (isAutoCloseSubDrawer) {
							closeSubDrawer();
							closeThirdDrawer();
						}
						// getParent() is null when the view was never added or was already
						// removed, so the window manager is not asked to remove a view it does not
						// hold.
						if (getParent() != null) {
							wManager.removeView(AHMainDrawer.this);
						}
						transHalf.setVisibility(View.GONE);
					}
				});
		mainDrawer.setOnDrawerOpenListener(new SlidingDrawer.OnDrawerOpenListener() {
			@Override
			public void onDrawerOpened() {
				if (mListener != null && !isJump) {
					mListener.endPvInDrawer();
				}
				System.out.println("open");
				drawerRunningFlag = false;
			}
		});
		btnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onClickCancel();
			}
		});
		// getMainView must return a view, because it is added to mainContainer without a null
		// check; only the sub and third views may be null.
		addView(view);
		mainView = getMainView();
		subView = getSubView();
		thirdView = getThirdView();
		mainContainer.addView(mainView);
		if (subView != null) {
			subDrawer.addDrawerChildView(subView);
		}
		if (thirdView != null) {
			thirdDrawer.addDrawerChildView(thirdView);
		}

		// The view lookups and focus request are posted 200 ms later, on the looper of the
		// constructing thread, so they run after the subclass constructor has finished; focus lets
		// onKeyDown receive the back key.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				findMainViews();
				findSubViews();
				setFocusable(true);
				setFocusableInTouchMode(true);
				requestFocus();
			}
		}, 200);
		// Runs during construction, like the other hooks.
		setListeners();
		setOnClickListener(this);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Registers for skin changes only while attached and reapplies the colors at once, so a
		// skin change made while the view was detached is picked up.
		AlvalixApplication.getInstance().getAtSkinObserable()
				.registered(AHMainDrawer.this);
		onSkinChanged();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_back:
			closeDrawer();
			break;
		// Any tap that reaches this view itself, rather than the drawer panel, counts as a tap on
		// the backdrop: the hook runs first, then the drawer closes.
		default:
			onClickDrawerBackGround();
			closeDrawer();
			break;
		}
	}

	/**
	 * 点击了菜单其他空白处，用于子类重写 默认无视
	 */
	protected void onClickDrawerBackGround() {

	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		AlvalixApplication.getInstance().getAtSkinObserable()
				.unregistered(AHMainDrawer.this);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag;
		// Back while the drawer is open is always consumed, but a new close starts only when no
		// animation is running; other keys go to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && mainDrawer.isOpened()) {
			if (!drawerRunningFlag) {
				closeDrawer();
			}
			flag = true;
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	protected void onOpenFinishedCall() {

	}

	@Override
	public void onSkinChanged() {
		skinchange();
	}

	public void openDrawer() {
		// Resetting isJump lets the following close and open callbacks report to the page listener
		// again.
		isJump = false;
		drawerRunningFlag = true;
		Log.i("===========", "======405===");
		// Cancelling a running close still fires its end callback, which closes the drawer. close()
		// resets the drawer before the open animation reopens it; closing an open drawer also takes
		// it off the window, so it is added back only after that.
		closeAnimation.cancel();
		mainDrawer.close();
		if (getParent() == null) {
			wManager.addView(this, wmParams);
		}
		// Both this view and the drawer are made visible before the open animation starts, because
		// its start callback opens the drawer.
		mainDrawer.setVisibility(View.VISIBLE);
		setVisibility(View.VISIBLE);
		mainDrawer.startAnimation(openAnimation);
	}

	public void openSubDrawer() {
		subDrawer.openDrawer();
	}

	public void openThirdDrawer() {
		thirdDrawer.openDrawer();
	}

	public void setBtnLeftText(String str) {
		btnCancel.setText(str);
	}

	public void setBtnRightText(String str) {
		btnFinish.setText(str);
	}

	public void setCancelBtnVisable(int visibility) {
		btnCancel.setVisibility(visibility);
	}

	public void setCloseDrawListener() {

	}

	/**
	 * Mode 1 and mode 2 each set a different label; any other value leaves the current label
	 * unchanged.
	 */
	public void setFinishMode(int mode) {
		switch (mode) {
		case 1:
			btnFinish.setText("关闭");
			break;
		case 2:
			btnFinish.setText("完成");
			break;
		default:
			break;
		}
	}

	/**
	 * 用于子类重写以实现自己需要的点击事件
	 */
	protected void setListeners() {

	}

	/**
	 * Optional; when null, the open and close callbacks only update internal state.
	 */
	private IMainDrawerListener mListener;

	/**
	 * 抽屉的一级侦听
	 * 
	 * @param listener
	 */
	public void setOnDrawerListener(IMainDrawerListener listener) {
		mListener = listener;
	}

	/**
	 * Subclasses set this to true to keep the next open or close from reaching the page listener.
	 */
	protected boolean isJump = false;

	public void setSubDrawerFinishMode(int mode) {
		subDrawer.setFinishMode(mode);
	}

	public void setThirdDrawerFinishMode(int mode) {
		thirdDrawer.setFinishMode(mode);
	}

	public void setTitleText(String str) {
		titleTv.setText(str);
	}

	public interface IMainDrawerListener {
		public void beginPvInDrawer();

		public void endPvInDrawer();

	}
}
