/*
 * Lays out its children as screens side by side and lets the user drag or fling between them,
 * always settling on a whole screen. onLayout places each child from the BaseWordPosts in its tag,
 * while onMeasure, snapToScreen and setToScreen move the scroll offset in steps of one screen
 * width. onInterceptTouchEvent takes over a gesture once the finger moves sideways past the touch
 * slop. onTouchEvent then drags, and on release picks a screen from the fling velocity or from the
 * nearest screen. During a gesture it stops the registered ElasticScrollView2 views from
 * intercepting and tells the outer pager to hold its scrolling, then restores both on up or
 * cancel.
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
import com.valvalio.ec.unitdesk.utils.SystemPreference;

import java.util.AbstractMap;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 自定义的分屏横向滑动ViewGroup
 */
public class GrpViewGroup2 extends ViewGroup {
	private static final String TAG = "GrpViewGroup2";
	private int mDefaultScreen;// 默认屏
	private int mCurScreen;// 当前屏
	private int mScreenCount; // 总共屏数 屏数计数从0开始计数
	private Context context;
	/**
	 * Width of one screen used by the snap methods, set through setmScreenWidth; snapToDestination
	 * divides by it, so it must be nonzero before any release is handled.
	 */
	private int mScreenWidth;
	private int statusBarHeight;
	public void setmScreenCount(int mScreenCount) {
		this.mScreenCount = mScreenCount;
	}

	public void setmScreenWidth(int mScreenWidth) {
		this.mScreenWidth = mScreenWidth;
	}

	private Scroller mScroller;

	/**
	 * Fling speed in pixels per second (500 dp converted for the device density) that a release
	 * must exceed to move one screen. Being static, it is computed when the class loads, so
	 * CommonApplication.getInstance() must already return the application then.
	 */
	private static final int SNAP_VELOCITY = DensityUtil.dip2px(CommonApplication.getInstance(), 500.0F);

	private VelocityTracker mVelocityTracker;

	private static final int TOUCH_STATE_REST = 0;

	private static final int TOUCH_STATE_SCROLLING = 1;

	/**
	 * REST while no sideways drag is under way; onInterceptTouchEvent switches it to SCROLLING to
	 * take the gesture, and up or cancel resets it.
	 */
	private int mTouchState = TOUCH_STATE_REST;

	private int mTouchSlop;

	private float mLastMotionX;

	private float mLastMotionY;

	private int oneTimeWidth = 0;

	private int oneTimeHeight = 0;
	
	/**
	 * Scroll views that are told to disallow or allow intercepting during a gesture; while it is
	 * null, none are told.
	 */
	private ConcurrentHashMap<Long, ElasticScrollView2> cateScrollMap;
	

	public int getOneTimeHeight() {
		return oneTimeHeight;
	}

	public void setOneTimeHeight(int oneTimeHeight) {
		this.oneTimeHeight = oneTimeHeight;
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

	public GrpViewGroup2(Context context) {
		super(context);
		this.context = context;
		mScroller = new Scroller(context);
		mCurScreen = mDefaultScreen;
		mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
	}

	public GrpViewGroup2(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		mScroller = new Scroller(context);
		mCurScreen = mDefaultScreen;
		mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
	}
	
	public void setCateScrollMap(ConcurrentHashMap<Long,ElasticScrollView2> cateScrollMap) {
		this.cateScrollMap = cateScrollMap;
	}

	/**
	 * @param context the context
	 * @param attrs the attributes of the XML tag that is inflating the view
	 * @param defStyle An attribute in the current theme that contains a reference to a style resource
	 *        that supplies default values for the view. Can be 0 to not look for defaults
	 */
	public GrpViewGroup2(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		mScroller = new Scroller(context);
		mCurScreen = mDefaultScreen; // 默认屏
		mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The spec sizes are taken whatever their mode, so this group fills exactly what the
		// parent offers.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		measureChildren(widthMeasureSpec, heightMeasureSpec);
		setMeasuredDimension(width, height);
		// Re-applies the current screen's offset at the new width, so the same screen stays in
		// view after a size change; e.g. screen 2 at width 720 scrolls to 1440.
		scrollTo(mCurScreen * width, 0); // 偏移到当前屏
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int childLeft = 0;
		// 获取标题的高
		int dimensionPixelSize = getResources().getDimensionPixelSize(R.dimen.top_title_height);
		// 分类标题 和 页卡的头部 高度
		int totalTableHieht = 2 * dimensionPixelSize + statusBarHeight;
		int childTop = 0  ;
		final int childCount = getChildCount();
		for (int i = 0; i < childCount; i++) {
			final View childView = getChildAt(i);
			final int childHeight = childView.getMeasuredHeight();
			final int childWidth = childView.getMeasuredWidth();
			// Every child must carry a BaseWordPosts tag; with no tag the next line fails on null,
			// and any other tag type throws ClassCastException.
			BaseWordPosts posts = (BaseWordPosts) childView.getTag();
			int screenIndex = posts.postsIndex;
			int screenWidthTemp = SystemPreference.getInt(context.getApplicationContext(), "screenWidth");
			// Left edge is page offset plus column offset, with the page width read from the
			// stored "screenWidth" preference. E.g. postsIndex 1, stored width 720, col 2,
			// oneTimeWidth 300 and margin 10 give 720 + 600 + 20 = 1340. All children share a top
			// of 0.
			childLeft = screenIndex * screenWidthTemp + posts.col * oneTimeWidth + posts.col
					* getResources().getDimensionPixelSize(R.dimen.work_space_margin);
			childView.layout(childLeft, childTop, childLeft + childWidth, childTop + childHeight);
		}
	}

	public void snapToDestination() {
		final int screenWidth = mScreenWidth;
		Log.i("screenWidth", screenWidth + "");
		// Adding half a width before the integer division rounds to the nearest screen. Width 720
		// with scrollX 1000 gives 1360 / 720 = 1; scrollX 1100 gives 1460 / 720 = 2.
		final int destScreen = (getScrollX() + screenWidth / 2) / screenWidth;
		snapToScreen(destScreen);
	}

	public void snapToScreen(int whichScreen) {
		Log.i("getScrollX()", getScrollX() + "");
		// get the valid layout page
		whichScreen = Math.max(0, Math.min(whichScreen, mScreenCount - 1));
		Log.i("whichScreen", whichScreen + "");
		Log.i("mScreenWidth", mScreenWidth + "");
		mCurScreen = whichScreen;
		if (getScrollX() != (mScreenWidth * whichScreen)) {

			final int delta = mScreenWidth * whichScreen - getScrollX();
			// The animation lasts two milliseconds per pixel, so one 720-pixel screen takes 1440
			// ms. invalidate leads to computeScroll, which steps the Scroller frame by frame.
			mScroller.startScroll(getScrollX(), 0, delta, 0, Math.abs(delta) * 2);
			invalidate(); // 重新计算
			Log.i("重画完毕", "");
		}
		// Indicator and listener are told even when no scroll was needed, e.g. after a drag that
		// ended back on the same screen.
		if (pageIndicator != null)
			pageIndicator.onSnapScreen(getCount(), whichScreen);
		// 把更新交给外面设置
		if (screenListener != null)
			screenListener.onScreenChanged(whichScreen);

	}

	/**
	 * Same clamping and notifications as snapToScreen, but it jumps straight to the offset without
	 * animation.
	 */
	public void setToScreen(int whichScreen) {
		whichScreen = Math.max(0, Math.min(whichScreen, mScreenCount - 1));
		mCurScreen = whichScreen;
		scrollTo(mScreenWidth * whichScreen, 0);
		if (pageIndicator != null) {
			pageIndicator.onSnapScreen(getCount(), whichScreen);
		}
		if (screenListener != null) {
			screenListener.onScreenChanged(whichScreen);
		}

	}

	public int getCurScreen() {
		return mCurScreen;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void computeScroll() {
		// computeScrollOffset returns false once the animation ends, which stops this
		// self-scheduled redraw loop.
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
			postInvalidate();
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {

		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(event);

		final int action = event.getAction();
		final float x = event.getX();

		switch (action) {
			case MotionEvent.ACTION_DOWN:
				// A touch during an animation freezes it where it is; release then snaps from that
				// offset.
				requestDisInterceptTouchEvent(true);
				if (!mScroller.isFinished()) {
					mScroller.abortAnimation();
				}
				mLastMotionX = x;
				break;
			case MotionEvent.ACTION_MOVE:
				requestDisInterceptTouchEvent(true);
				// A finger moving left gives a positive deltaX and scrolls toward later screens.
				// The offset is not bounded here, so a drag can pass the first or last screen
				// until release snaps it back.
				int deltaX = (int) (mLastMotionX - x);
				mLastMotionX = x;
				scrollBy(deltaX, 0);
				break;
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
				final VelocityTracker velocityTracker = mVelocityTracker;
				// Units of 1000 give pixels per second to compare with SNAP_VELOCITY. A positive X
				// velocity is a rightward fling, which goes to the previous screen.
				velocityTracker.computeCurrentVelocity(1000);
				int velocityX = (int) velocityTracker.getXVelocity();
				if (velocityX > SNAP_VELOCITY && mCurScreen > 0) {
					// Fling enough to move left
					snapToScreen(mCurScreen - 1);
				} else if (velocityX < -SNAP_VELOCITY && mCurScreen < getCount() - 1) {
					// Fling enough to move right
					snapToScreen(mCurScreen + 1);
				} else {
					snapToDestination();
				}

				// The tracker is released after every up or cancel and obtained again on the next
				// event.
				if (mVelocityTracker != null) {
					mVelocityTracker.recycle();
					mVelocityTracker = null;
				}

				mTouchState = TOUCH_STATE_REST;
				requestDisInterceptTouchEvent(false);
				disPagerScroll(false);
				break;
		}

		// Consumes every event, so the rest of the gesture keeps arriving here.
		return true;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		final int action = ev.getAction();
		// Once a drag has begun, every further move is taken at once without checking the slop
		// again.
		if ((action == MotionEvent.ACTION_MOVE) && (mTouchState != TOUCH_STATE_REST)) {
			return true;
		}

		final float x = ev.getX();
		final float y = ev.getY();
		switch (action) {
			case MotionEvent.ACTION_MOVE:
				// Measured from the down position, because intercept updates mLastMotionX only on
				// down.
				final int xDiff = (int) Math.abs(mLastMotionX - x);
				if (xDiff > mTouchSlop) {
					mTouchState = TOUCH_STATE_SCROLLING;
				}
				break;
			case MotionEvent.ACTION_DOWN:
				mLastMotionX = x;
				mLastMotionY = y;
				// A touch that lands while the Scroller is still running counts as scrolling at
				// once, so the moving pages can be caught.
				mTouchState = mScroller.isFinished() ? TOUCH_STATE_REST : TOUCH_STATE_SCROLLING;
				// the pager above sees a sideways move first: it lets this group take it
				disPagerScroll(true);
				break;

			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
				mTouchState = TOUCH_STATE_REST;
				disPagerScroll(false);
				break;
		}
		// Returning true makes the framework cancel the child's touch and send the rest of the
		// gesture to onTouchEvent.
		return mTouchState != TOUCH_STATE_REST;
	}

	public int getCount() {

		return mScreenCount;
	}

	private CustomViewPager mPager;

	private PageIndicator pageIndicator;

	public void setPager(CustomViewPager mPager) {
		this.mPager = mPager;
	}

	public void setPageIndicator(PageIndicator pageIndicator) {
		this.pageIndicator = pageIndicator;
	}

	private OnScreenListener screenListener;

	public void setScreenListener(OnScreenListener screenListener) {
		this.screenListener = screenListener;
	}

	/**
	 * Passes the flag to the outer pager's disScroll; if no pager is set, nothing is called.
	 */
	private void disPagerScroll(boolean disable) {
		if (mPager != null) {
			mPager.disScroll(disable);
		}
	}

	private void requestDisInterceptTouchEvent(boolean disallow) {
		if(null != cateScrollMap){
			 // Walks every registered scroll view. The null check covers an entry removed between
			 // reading its key and the get, which a ConcurrentHashMap allows.
			 Set<Long> keySet = ((AbstractMap<Long, ElasticScrollView2>) cateScrollMap).keySet();
			 Iterator<Long> it = keySet.iterator();
			 Long cateId = null;
			 while(it.hasNext()){
				 cateId = it.next();
				 if(null != cateScrollMap.get(cateId)){
					 cateScrollMap.get(cateId).requestDisallowInterceptTouchEvent(disallow);
				 }
			 }
		}
	}

}
