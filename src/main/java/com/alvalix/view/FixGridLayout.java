/*
 * Places children row by row in fixed cells of mCellWidth by mCellHeight and centres each child in
 * its cell. Both sizes start at 0 and each setter requests a new layout, so set them before the
 * grid can have a useful size.
 */
package com.alvalix.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * 固定大小单元格的网格:子控件按行排列,排满一行换行,每个子控件在单元格中居中
 */
public class FixGridLayout extends ViewGroup {
	private int mCellWidth;
	private int mCellHeight;

	public FixGridLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setmCellWidth(int w) {
		mCellWidth = w;
		requestLayout();
	}

	public void setmCellHeight(int h) {
		mCellHeight = h;
		requestLayout();
	}

	/** 一行能放下的单元格数,至少一个 */
	private int getColumns(int width) {
		// A cell width of 100 and a width of 350 give 3 columns; a zero cell width falls back to 1
		// column so nothing divides by zero.
		return mCellWidth > 0 ? Math.max(1, width / mCellWidth) : 1;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int cellWidthSpec = MeasureSpec.makeMeasureSpec(mCellWidth, MeasureSpec.AT_MOST);
		int cellHeightSpec = MeasureSpec.makeMeasureSpec(mCellHeight, MeasureSpec.AT_MOST);
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			getChildAt(i).measure(cellWidthSpec, cellHeightSpec);
		}
		// With no width limit the grid asks for one row holding every cell; otherwise it takes the
		// full offered width, even under AT_MOST.
		int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
				? mCellWidth * count : MeasureSpec.getSize(widthMeasureSpec);
		int columns = getColumns(width);
		// Ceiling division: 7 children in 3 columns need 3 rows, and resolveSize then fits that
		// height to the parent's limit.
		int rows = (count + columns - 1) / columns;
		setMeasuredDimension(width, resolveSize(rows * mCellHeight, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int columns = getColumns(r - l);
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int w = child.getMeasuredWidth();
			int h = child.getMeasuredHeight();
			// Child 4 in 3 columns lands in column 1, row 1; a child 60 wide in a cell 100 wide
			// starts 20 in.
			int left = (i % columns) * mCellWidth + (mCellWidth - w) / 2;
			int top = (i / columns) * mCellHeight + (mCellHeight - h) / 2;
			child.layout(left, top, left + w, top + h);
		}
	}
}
