/*
 * Lets the drawer be dragged sideways. A rightward horizontal swipe is intercepted, and
 * onTouchEvent shifts the handle and content views by the finger's x offset. On release, a
 * Scroller either snaps them back to the left or slides them out to the drawer's width.
 * computeScroll lays out each animation frame and, after a slide-out, puts both views back at the
 * origin and closes the drawer. setView must supply both views before any touch or scroll reaches
 * them.
 */
package com.alvalix.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;
import android.widget.SlidingDrawer;

import com.alvalix.util.Log;

/**
 * 可左右滑动的SlidingDrawer
 */
public class MySlidingDrawer extends SlidingDrawer {
    final ViewConfiguration configuration = ViewConfiguration.get(getContext());
    private Scroller mScroller;

    private int mPointerId; // 活动指针的id

    /**
     * Raw screen start point, set in onInterceptTouchEvent on down and other non-move events;
     * onTouchEvent measures every drag offset from mStartX.
     */
    private int mStartX;
    private int mStartY;

    private float handleX;
    private float handleY;

    private float contentViewX;
    private float contentViewY;
    private View mHandleView;
    private View mContentView;
    private int mTouchSlope;

    /**
     * Set when a release starts the slide-out; computeScroll clears it once the scroller finishes,
     * then resets the views and closes.
     */
    private boolean isFinishAnim;

    public MySlidingDrawer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public MySlidingDrawer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * The context is cast to Activity, so inflating with any other context throws
     * ClassCastException.
     */
    private void init() {
        // 初始化
        mTouchSlope = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        metric = new DisplayMetrics();
        ((Activity) getContext()).getWindowManager().getDefaultDisplay().getMetrics(metric);
        //获取屏幕的宽度和高度
        screenWidth = metric.widthPixels;
        screenHeight = metric.heightPixels;
    }

    DisplayMetrics metric;
    private int screenWidth;
    private int screenHeight;

    @Override
    public void computeScroll() { // 跟着手指平移
        if (mScroller != null && mScroller.computeScrollOffset()) {
            int scrollX = mScroller.getCurrX();
            int scrollY = mScroller.getCurrY();
            final int handleWidth = mHandleView.getMeasuredWidth();
            Log.i("oylog", "x:" + scrollX + " y:" + scrollY);

            // Only x changes: the handle spans the drawer's full height and the content sits
            // immediately to its right.
            mHandleView.layout(scrollX, 0,
                    mHandleView.getMeasuredWidth() + scrollX,
                    MySlidingDrawer.this.getMeasuredHeight());

            mContentView
                    .layout(scrollX + handleWidth,
                            0,
                            mContentView.getMeasuredWidth() + handleWidth + scrollX,
                            mContentView.getMeasuredHeight());
            // Requests another frame so computeScroll runs again until the scroller finishes.
            postInvalidate();
        }

        // After the last slide-out frame, the views return to x 0 before close(), so the drawer
        // shows its normal layout when reopened.
        if (isFinishAnim && mScroller != null && mScroller.isFinished()) {
            isFinishAnim = false;
            // 赶紧复原
            mHandleView.layout(0, 0, mHandleView.getMeasuredWidth(),
                    MySlidingDrawer.this.getMeasuredHeight());
            mContentView.layout(mHandleView.getMeasuredWidth(), 0,
                    mContentView.getMeasuredWidth()
                            + mHandleView.getMeasuredWidth(),
                    mContentView.getMeasuredHeight());
            close();
        }

        super.computeScroll();
    }

    @Override
    public void animateOpen() {
        super.animateOpen();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        boolean intercept = false;

        // Stops ancestors such as a scrolling parent from taking the gesture.
        getParent().requestDisallowInterceptTouchEvent(true);
        intercept = super.onInterceptTouchEvent(event);

        int deltaY = 0;
        int deltaX = 0;
        // ACTION_DOWN and every other action, including pointer actions carrying index bits, reset
        // the start point.
        switch (event.getAction()) {
            default:
                mStartX = (int) event.getRawX();
                mStartY = (int) event.getRawY();
                mPointerId = event.getPointerId(0);
                contentViewX = mContentView.getLeft();
                contentViewY = mContentView.getTop();
                break;
            case MotionEvent.ACTION_UP:
                deltaY = (int) event.getRawY() - mStartY;
                deltaX = (int) event.getRawX() - mStartX;
                Log.d("oylog", "onInterceptTouchEvent-ACTION_up");
                break;
            case MotionEvent.ACTION_MOVE:
                Log.d("oylog", "onInterceptTouchEvent-ACTION_move");

                deltaY = (int) event.getRawY() - mStartY;
                deltaX = (int) event.getRawX() - mStartX;
                break;
            case MotionEvent.ACTION_CANCEL:
                Log.d("oylog", "onInterceptTouchEvent-ACTION_canel");
                deltaY = (int) event.getRawY() - mStartY;
                deltaX = (int) event.getRawX() - mStartX;
                break;
        }

        // Vertical drift above 10 pixels always rejects interception. Within it, only a rightward
        // move past the touch slop and wider than tall is taken: with slop 16, deltaX 30 and
        // deltaY 4 intercept, but deltaX -30 doesn't. Otherwise super's answer stands, as on a
        // down event where both deltas are 0.
        if (Math.abs(deltaY) <= 10) {
            if (Math.abs(deltaX) > mTouchSlope && Math.abs(deltaX) > Math.abs(deltaY) && deltaX > 5) {
                intercept = true;
            }
        } else {
            intercept = false;
        }

        return intercept;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int deltaX = (int) event.getRawX() - mStartX;
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                int distance = (int) event.getRawX() - mStartX;
                // The release threshold is one sixth of the width. At 720 pixels, a 100-pixel drag
                // snaps back to 0 and a 200-pixel drag slides out.
                int totalDistance = getMeasuredWidth() / 6;
                if (distance < totalDistance) {
                    if (mScroller == null) {
                        mScroller = new Scroller(getContext());
                    }
                    mScroller.startScroll(mHandleView.getLeft(), 0, 0
                            - mHandleView.getLeft(), 0, 300);
                    invalidate();
                } else {
                    if (mScroller == null) {
                        mScroller = new Scroller(getContext());
                    }
                    // Moves the handle from its current left edge to the drawer's width over 300
                    // ms, carrying the content off the right edge.
                    mScroller.startScroll(mHandleView.getLeft(), 0, getWidth()
                            - mHandleView.getLeft(), 0, 300);
                    invalidate();
                    isFinishAnim = true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                final int left = mContentView.getLeft();
                System.out.println("left:" + left);

                // The views follow the finger only for a rightward offset; a leftward one pins
                // them at the origin.
                if (mContentView.getLeft() >= 0 && deltaX >= 0) {
                    mContentView.layout(
                            mHandleView.getMeasuredWidth() + deltaX,
                            0,
                            mContentView.getMeasuredWidth()
                                    + mHandleView.getMeasuredWidth() + deltaX,
                            MySlidingDrawer.this.getMeasuredHeight());
                    mHandleView.layout(deltaX, 0,
                            mHandleView.getMeasuredWidth() + deltaX,
                            MySlidingDrawer.this.getMeasuredHeight());
                } else {
                    mContentView.layout(
                            mHandleView.getMeasuredWidth() + 0,
                            0,
                            mContentView.getMeasuredWidth()
                                    + mHandleView.getMeasuredWidth() + 0,
                            MySlidingDrawer.this.getMeasuredHeight());
                    mHandleView.layout(0, 0, mHandleView.getMeasuredWidth(),
                            MySlidingDrawer.this.getMeasuredHeight());
                }

                break;
        }

        // Consuming every event keeps the rest of the gesture coming here.
        return true;
    }

    /**
     * The first view is the handle at the left and the second is the content laid out to its
     * right; the touch and scroll code uses both without null checks.
     */
    public void setView(View unRockedView, View rockedView) {
        mHandleView = unRockedView;
        mContentView = rockedView;

    }

}
