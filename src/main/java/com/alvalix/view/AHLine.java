/*
 * An ImageView used as a divider line whose background is one of four skin colours chosen by type,
 * with type 2 as the default. It is not registered with any skin observable, so the colour changes
 * only at construction, through setType, or when the owner calls onSkinChanged(Context).
 */
package com.alvalix.view;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 分割线，颜色按类型取自皮肤资源
 * 
 */
public class AHLine extends ImageView {

	public static final int COLOR_BG_COLOR_01 = 0X01;
	public static final int COLOR_BG_COLOR_02 = 0X02;
	public static final int COLOR_BG_COLOR_03 = 0X03;
	public static final int COLOR_BG_COLOR_04 = 0X04;

	private int type = COLOR_BG_COLOR_02;

	public AHLine(Context context) {
		super(context);
		onSkinChanged(context);
	}

	public AHLine(Context context, int mode) {
		super(context);
		type = mode;
		onSkinChanged(context);
	}

	public AHLine(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Reads the integer color attribute under the literal namespace "null", falling back to
		// type 2; color="3" selects bgcolor03.
		type = attrs.getAttributeIntValue("null", "color", COLOR_BG_COLOR_02);
		onSkinChanged(context);
	}

	public void onSkinChanged(Context context) {

		switch (type) {
		case COLOR_BG_COLOR_01:
			this.setBackgroundColor(getColor(context, "bgcolor01"));

			break;
		case COLOR_BG_COLOR_02:

			this.setBackgroundColor(getColor(context, "bgcolor02"));
			break;

		case COLOR_BG_COLOR_03:

			this.setBackgroundColor(getColor(context,"bgcolor03"));
			break;

		case COLOR_BG_COLOR_04:
			this.setBackgroundColor(getColor(context, "bgcolor04"));
			break;

		// An unknown type leaves the current background unchanged.
		default:
			break;
		}
	}

	public void setType(int newType, Context context) {
		type = newType;
		onSkinChanged(context);
	}

	/**
	 * getIdentifier returns 0 for an unknown name, and getColor then throws
	 * Resources.NotFoundException.
	 */
	public int getColor(Context ctx,String name) {
		Resources resources = ctx.getResources();
		return resources.getColor(resources.getIdentifier(name,
				"color", ctx.getPackageName()));
	}

}
