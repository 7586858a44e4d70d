/*
 * Pages horizontally across screens of template tiles and places each child at the startX and
 * startY of its BaseWordPosts tag. onInterceptTouchEvent decides when a horizontal drag begins.
 * onTouchEvent then scrolls with the finger and, on release, picks a target screen from fling
 * speed or position. snapToScreen animates there through the Scroller, and computeScroll advances
 * that animation frame by frame. currentScreen, screenWidth and screenCount are shared by all
 * these steps, and the last two come only from their setters. Each snap reports the new screen to
 * the page indicator and the screen listener, if they are set.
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

public class TemplateContainerPager extends ViewGroup {

    private static final String TAG = "TemplateContainerPager";

    private static final int TOUCH_STATE_REST = 0;
    private static final int TOUCH_STATE_SCROLLING = 1;

    /**
     * Fling threshold of 500 dp per second, in pixels. It is converted once, when the class loads,
     * using the application's display density.
     */
    private static final int SNAP_VELOCITY = DensityUtil.dip2px(CommonApplication.getInstance(), 500);
    private Scroller scroller;
    private Context context;

    private VelocityTracker mVelocityTracker;

    /**
     * The system touch slop in pixels. A horizontal move larger than this starts a drag.
     */
    private int touchSlop;
    private float lastMotionX;
    private float lastMotionY;
    /**
     * REST while idle. It becomes SCROLLING once a drag starts, or when a down arrives during a
     * running animation, and goes back to REST on up or cancel.
     */
    private int touchState = TOUCH_STATE_REST;

    private int defaultScreen;
    private int currentScreen;
    private int screenWidth;
    private int screenCount;
    private int statusBarHeight;                //状态栏高度

    private int oneTimeWidth = 0;
    private int oneTimeHeight = 0;


    private PageIndicator pageIndicator;
    private OnScreenListener screenListener;

    public TemplateContainerPager(Context context) {
        super(context);
        this.context = context;
        scroller = new Scroller(context);
        // defaultScreen is never assigned, so it holds 0 here and each pager starts on screen 0.
        currentScreen = defaultScreen;

        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    public TemplateContainerPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        scroller = new Scroller(context);
        currentScreen = defaultScreen;

        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    public TemplateContainerPager(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        scroller = new Scroller(context);
        currentScreen = defaultScreen;

        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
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

        // Re-applies the current page after every measure, using the measured width rather than
        // screenWidth. With width 720 and currentScreen 2, the view scrolls to 1440.
        scrollTo(currentScreen * width, 0);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int childCount = getChildCount();
        int box_height = getResources().getDimensionPixelSize(R.dimen.cate_top_height);
        // Each child's top is its startY minus cate_top_height minus statusBarHeight. With startY
        // 300, 100 and 50, the tile lands at 150. startX is used unchanged.
        int height = box_height + statusBarHeight;
        for (int i = 0; i < childCount; i++) {
            View childView = getChildAt(i);

            int childMeasureHeight = childView.getMeasuredHeight();
            int childMeasureWidth = childView.getMeasuredWidth();
            BaseWordPosts wordPosts = (BaseWordPosts) childView.getTag();
            int childLeft = wordPosts.startX;
            int childTop = wordPosts.startY - height;
            int childRight = childLeft + childMeasureWidth;
            int childBottom = childTop + childMeasureHeight;
            childView.layout(childLeft, childTop, childRight, childBottom);
        }
    }


    /**
     * 根据当前的scrollX的值设置滚动的位置,使之处于某一屏的起始位置
     */
    public void snapToDestination() {
        // Rounds to the nearest screen. With screenWidth 720, scrollX 400 gives (400 + 360) / 720
        // = 1, and scrollX 300 gives 0. screenWidth must be set to a nonzero value first, since it
        // is the divisor.
        final int screenWidth = this.screenWidth;
        //根据当前的偏移量，算出到达第几屏
        final int destScreen = (this.getScrollX() + screenWidth / 2) / screenWidth;
        snapToScreen(destScreen);
    }

    /**
     * 滑动到第几屏
     */
    public void snapToScreen(int whichScreen) {
        Log.i("getScrollX()", getScrollX() + "");
        // Clamps the target into 0 to screenCount - 1. With screenCount 3, 5 becomes 2 and -1
        // becomes 0. currentScreen is updated at once, before the animation ends.
        whichScreen = Math.max(0, Math.min(whichScreen, screenCount - 1));
        Log.i("whichScreen", whichScreen + "");
        Log.i("mScreenWidth", screenWidth + "");
        currentScreen = whichScreen;
        // When the view is already in place no animation starts, but the indicator and the
        // listener are still told.
        if (getScrollX() != (whichScreen * screenWidth)) {
            final int delta = whichScreen * screenWidth - getScrollX();//滑动的偏移量
            // The animation takes 2 ms per pixel, so a 720 px move lasts 1440 ms.
            scroller.startScroll(getScrollX(), 0, delta, 0, Math.abs(delta) * 2);
            invalidate();
            Log.i("重画完毕", "");
        }

        if (null != pageIndicator) {
            pageIndicator.onSnapScreen(this.getScreenCount(), whichScreen);
        }
        if (null != screenListener) {
            screenListener.onScreenChanged(whichScreen);
        }
    }

    //设置到某屏
    public void setToScreen(int whichScreen) {
        // Clamps the same way as snapToScreen, but jumps straight there with scrollTo and no
        // animation.
        whichScreen = Math.max(0, Math.min(whichScreen, screenCount - 1));
        currentScreen = whichScreen;
        Log.d(String.valueOf(currentScreen));
        scrollTo(whichScreen * screenWidth, 0);

        if (null != pageIndicator) {
            pageIndicator.onSnapScreen(this.getScreenCount(), whichScreen);
        }
        if (null != screenListener) {
            screenListener.onScreenChanged(whichScreen);
        }
    }


    //获取当前屏
    public int getCurrentScreen() {
        return currentScreen;
    }

    /**
     * 这个方法在重绘时被调用，主要作用是根据Scroller不断计算当前位置，并通过scrollTo不停的刷新，来达到滚动效果。
     */
    @Override
    public void computeScroll() {
        Log.i("computeScroll", "computeScroll");
        // computeScrollOffset returns false once the animation is done, which ends the
        // postInvalidate loop.
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            postInvalidate();
        }
    }


    //触屏后的事件
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Log.e(TAG, "onTouchEvent:");
        if (mVelocityTracker == null) {
            // Created on the first event of a gesture and recycled on ACTION_UP or ACTION_CANCEL.
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(event);

        final int action = event.getAction();
        final float x = event.getX();
        final float y = event.getY();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                Log.e(TAG, "event down!");
                // A touch during an animation stops it where it is, so the finger takes over from
                // that offset.
                if (!scroller.isFinished()) {
                    scroller.abortAnimation();
                }
                lastMotionX = x;
                break;

            case MotionEvent.ACTION_MOVE:
                // lastMotionX may come from onInterceptTouchEvent when a child received the down
                // event. A finger moving from x 300 to 280 gives deltaX 20 and raises scrollX by
                // 20. No bounds apply while dragging; the snap on release clamps back into range.
                int deltaX = (int) (lastMotionX - x);
                lastMotionX = x;

                scrollBy(deltaX, 0);//滑动使用scrollBy
                break;

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                Log.e(TAG, "event : up");
                final VelocityTracker velocityTracker = mVelocityTracker;
                // Units of 1000 give pixels per second, the same unit as SNAP_VELOCITY. A positive
                // value means the finger moved right, toward the previous screen.
                velocityTracker.computeCurrentVelocity(1000);
                int velocityX = (int) velocityTracker.getXVelocity();

                Log.e(TAG, "velocityX:" + velocityX);
                if (velocityX > SNAP_VELOCITY && currentScreen > 0) {
                    // Fling enough to move left
                    Log.e(TAG, "snap left");
                    snapToScreen(currentScreen - 1);
                } else if (velocityX < -SNAP_VELOCITY
                        && currentScreen < getScreenCount() - 1) {
                    // Fling enough to move right
                    Log.e(TAG, "snap right");
                    snapToScreen(currentScreen + 1);
                } else {
                    // Slow releases, and flings past the first or last screen, settle on the
                    // nearest screen by position.
                    snapToDestination();
                }

                if (mVelocityTracker != null) {
                    mVelocityTracker.recycle();
                    mVelocityTracker = null;
                }
                touchState = TOUCH_STATE_REST;
                break;
        }
        return true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        Log.e(TAG, "onInterceptTouchEvent-slop:" + touchSlop);

        final int action = ev.getAction();

        // Once a drag is under way, every further move is taken away from the children.
        if ((action == MotionEvent.ACTION_MOVE) && (touchState != TOUCH_STATE_REST)) {
            Log.e(TAG, "MotionEvent.ACTION_MOVE:" + (touchState != TOUCH_STATE_REST));
            return true;
        }

        final float x = ev.getX();
        final float y = ev.getY();
        switch (action) {
            case MotionEvent.ACTION_MOVE:
                final int xDiff = (int) Math.abs(lastMotionX - x);
                Log.e(TAG, "xDiff-----------------------:" + xDiff);
                if (xDiff > touchSlop) {
                    touchState = TOUCH_STATE_SCROLLING;
                }
                break;

            case MotionEvent.ACTION_DOWN:
                lastMotionX = x;
                lastMotionY = y;
                // A down during a running animation is intercepted straight away, so the touch
                // stops the animation instead of reaching a child.
                touchState = scroller.isFinished() ? TOUCH_STATE_REST : TOUCH_STATE_SCROLLING;
                break;

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                touchState = TOUCH_STATE_REST;
                break;
            default:
                break;
        }

        //如果为拖动状态，则不发送到子控件
        Log.e("scroller.isFinished()000000000000000000:", (touchState != TOUCH_STATE_REST) + "");
        return (touchState != TOUCH_STATE_REST);
    }


    public int getScreenWidth() {
        return screenWidth;
    }

    /**
     * Must be set by the caller. It is the page step used for snapping and by setToScreen.
     */
    public void setScreenWidth(int screenWidth) {
        this.screenWidth = screenWidth;
    }

    public int getScreenCount() {
        return screenCount;
    }

    /**
     * Upper bound for the clamping. With 0, every snap goes to screen 0.
     */
    public void setScreenCount(int screenCount) {
        this.screenCount = screenCount;
    }

    public int getStatusBarHeight() {
        return statusBarHeight;
    }

    public void setStatusBarHeight(int statusBarHeight) {
        this.statusBarHeight = statusBarHeight;
    }

    public int getOneTimeWidth() {
        return oneTimeWidth;
    }

    public void setOneTimeWidth(int oneTimeWidth) {
        this.oneTimeWidth = oneTimeWidth;
    }

    public int getOneTimeHeight() {
        return oneTimeHeight;
    }

    public void setOneTimeHeight(int oneTimeHeight) {
        this.oneTimeHeight = oneTimeHeight;
    }

    /**
     * Sets the index only, with no scrolling and no notification. The next onMeasure scrolls to
     * that screen.
     */
    public void setCurrentScreen(int currentScreen) {
        this.currentScreen = currentScreen;
    }
}
