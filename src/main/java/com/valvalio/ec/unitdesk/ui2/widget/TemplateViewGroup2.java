/*
 * A horizontally paging container that places each child at absolute coordinates taken from its
 * BaseWordPosts tag and scrolls sideways across pages of width mScreenWidth. onInterceptTouchEvent
 * takes over a gesture once the finger has moved further sideways than the touch slop, or at once
 * if a snap animation is still running. onTouchEvent then drags the content with scrollBy and, on
 * release, snaps one page by fling velocity or else to the nearest page. A snap runs through the
 * Scroller, which computeScroll advances each frame, and updates mCurScreen, the page indicator
 * and the listener. Page count and width come only from the setters; snapToDestination divides by
 * the width, so it must be non-zero before a gesture ends.
 */
package com.valvalio.ec.unitdesk.ui2.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

import com.valvalio.ec.unitdesk.R;
import com.valvalio.ec.unitdesk.datastore.CommonApplication;
import com.valvalio.ec.unitdesk.models.BaseWordPosts;
import com.valvalio.ec.unitdesk.ui.widget.OnScreenListener;
import com.valvalio.ec.unitdesk.ui.widget.PageIndicator;
import com.valvalio.ec.unitdesk.utils.DensityUtil;
import com.valvalio.ec.unitdesk.utils.Log;

public class TemplateViewGroup2 extends ViewGroup {

    private static final String TAG = "TemplateViewGroup2";
    
    private Context context;

    private static final int TOUCH_STATE_REST = 0;
    private static final int TOUCH_STATE_SCROLLING = 1;

    /**
     * Each constructor copies this into mCurScreen before anything else can set it, so as an int
     * field with no initializer the group starts on page 0.
     */
    private int mDefaultScreen;

    /**
     * Fling threshold in pixels per second (500dp at the application's density), computed once
     * when the class loads, so CommonApplication.getInstance() must already exist by then.
     */
    private static final int SNAP_VELOCITY = DensityUtil.dip2px(CommonApplication.getInstance(), 500);
    /**
     * Index of the page the group is on; every snap or jump clamps it to 0..mScreenCount-1, and
     * onMeasure scrolls back to it.
     */
    private int mCurScreen;
    /**
     * Set only from outside; snapping clamps to this value and getCount returns it, not
     * getChildCount().
     */
    private int mScreenCount;
    private int mScreenWidth;// 屏幕宽度

    private Scroller mScroller;
    private VelocityTracker mVelocityTracker;

    private int mTouchSlop;

    /**
     * X of the last handled event, shared by onInterceptTouchEvent and onTouchEvent so the first
     * drag step measures from the down point.
     */
    private float mLastMotionX;
    private float mLastMotionY;

    /**
     * Becomes SCROLLING once this group owns the gesture; onInterceptTouchEvent returns true for
     * it, and ACTION_UP or ACTION_CANCEL resets it.
     */
    private int mTouchState = TOUCH_STATE_REST;
    private PageIndicator pageIndicator;

    private int oneTimeWidth = 0;
    private int oneTimeHeight = 0;

    private OnScreenListener screenListener;

    public void setmScreenCount(int screenCount) {
        this.mScreenCount = screenCount;
    }

    public void setmScreenWidth(int screenWidth) {
        this.mScreenWidth = screenWidth;
    }

    /**
     * All three constructors do the same setup: a Scroller for snap animations, the start page and
     * the system touch slop in pixels.
     */
    public TemplateViewGroup2(Context context) {
        super(context);
        this.context = context;
        mScroller = new Scroller(context);
        mCurScreen = mDefaultScreen;
        mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    public TemplateViewGroup2(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        mScroller = new Scroller(context);
        mCurScreen = mDefaultScreen;
        mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    public TemplateViewGroup2(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        mScroller = new Scroller(context);
        mCurScreen = mDefaultScreen;
        mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    public int getOneTimeHeight() {
        return oneTimeHeight;
    }

    public void setOneTimeHeight(int oneTimeHeight) {
        this.oneTimeHeight = oneTimeHeight;
    }

    public int getOneTimeWidth() {
        return oneTimeWidth;
    }

    public void setOneTimeWidth(int oneTimeWidth) {
        this.oneTimeWidth = oneTimeWidth;
    }

    public void setPageIndicator(PageIndicator pageIndicator) {
        this.pageIndicator = pageIndicator;
    }

    public void setScreenListener(OnScreenListener screenListener) {
        this.screenListener = screenListener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(width, height);

        scrollTo(mCurScreen * width, 0);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int childCount = getChildCount();

        // 新布局
        layoutChild();
    }

    /**
     * Every child's tag must be a BaseWordPosts, or the cast fails. Its top is startY minus
     * cate_top_height, the status bar and 10dp, e.g. 500 - 120 - 60 - 30 = 290 at density 3, and
     * it keeps its measured size.
     */
    private void layoutChild() {
        int childCount = getChildCount();
        int spaceHeight = getResources().getDimensionPixelSize(R.dimen.work_space_margin);
        int titleHeight = getResources().getDimensionPixelSize(R.dimen.top_title_height);
        int top = titleHeight * 2 + CommonApplication.getInstance().statusBarHeight;

        for (int i = 0; i < childCount; i++) {
            View childView = getChildAt(i);
            int templateHeight = childView.getMeasuredHeight();
            int templateWidth = childView.getMeasuredWidth();
            BaseWordPosts baseWordPosts = (BaseWordPosts) childView.getTag();

            int left = baseWordPosts.startX;
            int top2 = baseWordPosts.startY - getResources().getDimensionPixelSize(R.dimen.cate_top_height)
                    - CommonApplication.getInstance().statusBarHeight - DensityUtil.dip2px(context, 10);

            int right = baseWordPosts.startX + templateWidth;
            int bottom = top2 + templateHeight;

            childView.layout(left, top2, right, bottom);
        }
    }

    public void snapToDestination() {
        int screenWidth = mScreenWidth;
        
        Log.i("screenWidth", ""+screenWidth);
        
        // Rounds to the nearest page: with width 1080, scrollX 1700 gives (1700 + 540) / 1080 = 2,
        // while scrollX 1600 gives 2140 / 1080 = 1.
        int whichScreen = (getScrollX() + (screenWidth / 2)) / screenWidth;
        snapToScreen(whichScreen);
    }

    public void snapToScreen(int whichScreen) {
        Log.i("getScrollX()", ""+getScrollX());
        // With mScreenCount 0 the min gives -1 and the max lifts it to 0.
        whichScreen = Math.max(0, Math.min(whichScreen, mScreenCount - 1));
        
        Log.i("whichScreen", ""+whichScreen);
        Log.i("mScreenWidth", ""+mScreenWidth);
        
        // No animation when already on the target page, but the current page, the indicator and
        // the listener are updated either way.
        mCurScreen = whichScreen;
        if (getScrollX() != (whichScreen * mScreenWidth)) {

            final int delta = whichScreen * mScreenWidth - getScrollX();
            // Duration is twice the pixel distance in milliseconds, e.g. a 540 px move lasts 1080
            // ms. startScroll only records the target; the invalidate that follows leads to draws
            // that call computeScroll.
            mScroller.startScroll(getScrollX(), 0, delta, 0, Math.abs(delta) * 2);
            invalidate(); // Redraw the layout
            Log.i("重画完毕", "");
        }
        if (pageIndicator != null) {
            pageIndicator.onSnapScreen(this.getCount(), whichScreen);
        }
        if (screenListener != null) {
            screenListener.onScreenChanged(whichScreen);
        }
    }

    /**
     * Same clamping and notifications as snapToScreen, but jumps straight to the page with no
     * animation.
     */
    public void setToScreen(int whichScreen) {
        whichScreen = Math.max(0, Math.min(whichScreen, mScreenCount - 1));
        mCurScreen = whichScreen;

        Log.d(String.valueOf(mCurScreen));

        scrollTo(whichScreen * mScreenWidth, 0);
        if (pageIndicator != null) {
            pageIndicator.onSnapScreen(this.getCount(), whichScreen);
        }
        if (screenListener != null) {
            screenListener.onScreenChanged(whichScreen);
        }
    }

    public int getCurScreen() {
        return mCurScreen;
    }

    /* (non-Javadoc)
     * @see android.view.View#computeScroll()
     */
    @Override
    public void computeScroll() {

        Log.i("computeScroll", "computeScroll");
        if (mScroller.computeScrollOffset()) {
            scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
            postInvalidate();
        }
    }

    /* (non-Javadoc)
     * @see android.view.View#onTouchEvent(android.view.MotionEvent)
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Log.e(TAG, "onTouchEvent:");
        // Created lazily per gesture and recycled on ACTION_UP or ACTION_CANCEL.
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(event);

        final int action = event.getAction();
        final float x = event.getX();
        float y = event.getY();

        switch (action) {
        case MotionEvent.ACTION_DOWN:
            Log.e(TAG, "event down!");
            // Stops a running snap so the finger picks up the content where it is.
            if (!mScroller.isFinished()) {
                mScroller.abortAnimation();
            }
            mLastMotionX = x;
            break;

        case MotionEvent.ACTION_MOVE:
            // Last X minus current X: moving the finger left from 500 to 460 gives +40, scrolling
            // toward the next page. The cast drops each step's fraction.
            int deltaX = (int) (mLastMotionX - x);
            mLastMotionX = x;

            scrollBy(deltaX, 0);
            break;

        case MotionEvent.ACTION_CANCEL:
        case MotionEvent.ACTION_UP:
            Log.e(TAG, "event : up");
            final VelocityTracker velocityTracker = mVelocityTracker;
            // The unit 1000 gives pixels per second; positive X velocity means the finger moved
            // right, toward the previous page.
            velocityTracker.computeCurrentVelocity(1000);
            int velocityX = (int) velocityTracker.getXVelocity();
            Log.e(TAG, "velocityX:" + velocityX);

            // At density 3 the threshold is 1500, so velocityX 2000 on page 2 goes to page 1; a
            // fling past the first or last page falls through to the nearest-page snap.
            if (velocityX > SNAP_VELOCITY && mCurScreen > 0) {
                Log.e(TAG, "snap left");
                snapToScreen(mCurScreen - 1);
            } else if (velocityX < -SNAP_VELOCITY && mCurScreen < getCount() - 1) {
                Log.e(TAG, "snap right");
                snapToScreen(mCurScreen + 1);
            } else {
                snapToDestination();
            }

            if (mVelocityTracker != null) {
                mVelocityTracker.recycle();
                mVelocityTracker = null;
            }

            mTouchState = TOUCH_STATE_REST;
            break;
        }

        return true;
    }

    /* (non-Javadoc)
     * @see android.view.ViewGroup#onInterceptTouchEvent(android.view.MotionEvent)
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        Log.e(TAG, "onInterceptTouchEvent-slop:" + mTouchSlop);

        final int action = ev.getAction();
        if ((action == MotionEvent.ACTION_MOVE) && (mTouchState != TOUCH_STATE_REST)) {
            Log.e(TAG, "MotionEvent.ACTION_MOVE:" + (mTouchState != TOUCH_STATE_REST));
            return true;
        }

        final float x = ev.getX();
        final float y = ev.getY();
        switch (action) {
        case MotionEvent.ACTION_DOWN:
            mLastMotionX = x;
            mLastMotionY = y;
            // A down during a running snap intercepts at once, so that down reaches onTouchEvent,
            // which stops the animation.
            mTouchState = mScroller.isFinished() ? TOUCH_STATE_REST : TOUCH_STATE_SCROLLING;
            break;

        case MotionEvent.ACTION_MOVE:
            // Measured from the down X, which is not updated here, and only sideways; vertical
            // movement never intercepts.
            final int xDiff = (int) Math.abs(mLastMotionX - x);
            Log.e(TAG, "xDiff-----------------------:" + xDiff);
            // After this, later moves go to onTouchEvent, whose first delta still counts from the
            // down X, so the content catches up the whole distance, slop included.
            if (xDiff > mTouchSlop) {
                mTouchState = TOUCH_STATE_SCROLLING;
            }
            break;

        case MotionEvent.ACTION_CANCEL:
        case MotionEvent.ACTION_UP:
            mTouchState = TOUCH_STATE_REST;
            break;
        }

        Log.e("mScroller.isFinished()000000000000000000:", (mTouchState != TOUCH_STATE_REST) + "");

        return mTouchState != TOUCH_STATE_REST;
    }

    public int getCount() {
        return mScreenCount;
    }
}
