/*
 * A compound view: a label and an animated icon are inflated from loading_button and added to fill
 * this RelativeLayout. start() shows the icon, disables the view, shows the loading text and runs
 * the AnimationDrawable; stop() undoes each step. Only the two-argument constructor reads the
 * lbText and lbTextColor attributes.
 */
package com.alvalix.util;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvalix.R;

/************************************************************************
 * <p>
 * 功能说明：自定义组合控件：文字和加载动画
 * </p>
 ***********************************************************************/
public class LoadingButton extends RelativeLayout
{
	/** 普通文字提示 */
	private String mStrNormalText = "提交";

	/** 正在登录提示 */
	private String mStrLoadingText = "提交…";

	/** 本控件 */
	private RelativeLayout mRlayButton;

	/** 文字控件 */
	private TextView mTvLoadingText;

	/** 加载图标控件 */
	private ImageView mImgvLoadingIcon;

	/** 站位button 宽高 */
	private int mIntButtonWidth;
	private int mIntButtonHeight;

	/** 动画 */
	private AnimationDrawable mAnim;

	/*********************************************
	 * 构造函数
	 ********************************************/
	public LoadingButton(Context context) {
		// This constructor and the three-argument one read no attributes, so the label keeps the
		// layout's text and color until setText or setTextColor.
		super(context);
		initView(context);
	}

	public LoadingButton(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		initView(context);
	}

	public LoadingButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);

		// 获取一个属性
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.LoadingButton);
		// 获取第一个属性
		int textId = a.getResourceId(R.styleable.LoadingButton_lbText, 0);
		String text = mStrNormalText;

		// textId is 0 when lbText is not set, and then the default normal text stays.
		if (textId > 0)
		{
			text = (String) a.getResources().getText(textId);
		}

		// 获取第二个属性
		int color = a.getColor(R.styleable.LoadingButton_lbTextColor, Color.WHITE);

		mTvLoadingText.setText(text);
		mTvLoadingText.setTextColor(color);
		// recycle comes after the last read from the TypedArray.
		a.recycle();
	}

	/**
	 * 设置控件大小
	 */
	public void setLayoutParams(RelativeLayout.LayoutParams params)
	{
		// The caller's width and height are kept, and stored as the button's size.
		mIntButtonWidth = params.width;
		mIntButtonHeight = params.height;
		super.setLayoutParams(params);
	}

	/*********************************************
	 * 初始控件
	 ********************************************/
	private void initView(Context context)
	{
		mRlayButton = (RelativeLayout) LayoutInflater.from(context)
				.inflate(R.layout.loading_button, null);

		// The inflated layout has not been measured yet, so both values are 0 here.
		mIntButtonWidth = mRlayButton.getWidth();
		mIntButtonHeight = mRlayButton.getHeight();

		mTvLoadingText = (TextView) mRlayButton.findViewById(R.id.loading_text);
		mImgvLoadingIcon = (ImageView) mRlayButton.findViewById(R.id.loading_icon);
		// The loading_icon background must be an AnimationDrawable, or this cast throws.
		mAnim = (AnimationDrawable) mImgvLoadingIcon.getBackground();
		addView(mRlayButton, new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	/**********************************************************
	 * 设置button和正在登陆时的text
	 **********************************************************/
	public void setText(String normalText, String loadingText)
	{
		mStrNormalText = normalText;
		mStrLoadingText = loadingText;
		// The normal text shows at once, even while loading; the new loading text appears on the
		// next start().
		mTvLoadingText.setText(normalText);
	}

	/**********************************************************
	 * 设置本控件文字颜色
	 ***********************************************************/
	public void setTextColor(ColorStateList colors)
	{
		mTvLoadingText.setTextColor(colors);
	}

	public void setTextColor(int color)
	{
		mTvLoadingText.setTextColor(color);
	}

	/************************************************************
	 * 停止加载动画
	 ***********************************************************/
	public void stop()
	{
		mImgvLoadingIcon.setVisibility(View.GONE);
		// This re-enables the view that start() disabled, so it takes input again.
		setEnabled(true);
		mTvLoadingText.setText(mStrNormalText);
		mAnim.stop();
	}

	/************************************************************
	 * 播放加载动画
	 ***********************************************************/
	public void start()
	{
		mImgvLoadingIcon.setVisibility(View.VISIBLE);
		setEnabled(false);
		mTvLoadingText.setText(mStrLoadingText);
		mAnim.start();
	}

	public int getIconVisibility()
	{
		// Returns View.VISIBLE after start() and View.GONE after stop(); before either, it returns
		// whatever the layout sets.
		return mImgvLoadingIcon.getVisibility();
	}
}
