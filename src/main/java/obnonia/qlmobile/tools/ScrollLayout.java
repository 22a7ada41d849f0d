/*
 * Shows a horizontal pager: onMeasure gives every visible child the full width, onLayout places
 * the children side by side, and the view's scroll x picks which one shows. onInterceptTouchEvent
 * claims a sideways drag, and onTouchEvent then moves the scroll and calls snapToScreen on
 * release. computeScroll steps the Scroller animation and fires the listener when it ends.
 * mCurScreen, mDragging and mNotifyWhenDone are shared by these callbacks and onLayout.
 */
package obnonia.qlmobile.tools;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * Pages side by side, one screen wide each (the children, from the layout or addView; GONE
 * children take no page). A sideways drag moves the pages and on release snaps to the nearest one,
 * or to the next one after a quick fling. onChangeListener hears the page index once a snap has
 * ended.
 */
public class ScrollLayout extends ViewGroup {

	public interface onScrollChangedListener {
		void onChangeEvent(int viewid);
	}

	/** Told the page index after each snap. */
	public onScrollChangedListener onChangeListener;

	/**
	 * Measured in pixels per second, because the velocity is computed over 1000 ms; a release
	 * faster than this turns the page however short the drag.
	 */
	private static final int SNAP_VELOCITY = 600;

	private Scroller mScroller;
	private VelocityTracker mVelocityTracker;
	/**
	 * Index among the visible (non-GONE) children, not among all children.
	 */
	private int mCurScreen;
	private int mTouchSlop;
	private float mLastX, mDownX, mDownY;
	private boolean mDragging;
	/**
	 * Set only when snapToScreen starts an animation and cleared once computeScroll reports it, so
	 * the listener hears each snap once.
	 */
	private boolean mNotifyWhenDone;

	public ScrollLayout(Context context) {
		super(context);
		init(context);
	}

	public ScrollLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		mScroller = new Scroller(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public int getCurScreen() {
		return mCurScreen;
	}

	private int getPageCount() {
		int n = 0;
		for (int i = 0; i < getChildCount(); i++) {
			if (getChildAt(i).getVisibility() != View.GONE)
				n++;
		}
		return n;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int childWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
		int maxHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == View.GONE)
				continue;
			LayoutParams lp = child.getLayoutParams();
			int childHeightSpec;
			// A MATCH_PARENT child under an exact height gets that height; other children get the
			// usual spec with no padding, so WRAP_CONTENT children may be shorter than the pager.
			if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY
					&& lp.height == LayoutParams.MATCH_PARENT)
				childHeightSpec = heightMeasureSpec;
			else
				childHeightSpec = getChildMeasureSpec(heightMeasureSpec, 0, lp.height);
			child.measure(childWidthSpec, childHeightSpec);
			maxHeight = Math.max(maxHeight, child.getMeasuredHeight());
		}
		int height = MeasureSpec.getSize(heightMeasureSpec);
		int mode = MeasureSpec.getMode(heightMeasureSpec);
		// An unbounded height takes the tallest child; a bounded one shrinks to it but never grows
		// past the bound.
		if (mode == MeasureSpec.UNSPECIFIED)
			height = maxHeight;
		else if (mode == MeasureSpec.AT_MOST)
			height = Math.min(height, maxHeight);
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		int left = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == View.GONE)
				continue;
			child.layout(left, 0, left + width, child.getMeasuredHeight());
			left += width;
		}
		int pages = getPageCount();
		// Keeps the current page valid after children go GONE or are removed: on page 2 of three,
		// hiding one moves to page 1.
		if (mCurScreen >= pages)
			mCurScreen = Math.max(0, pages - 1);
		// A layout pass during a drag or a snap leaves the pages where they are.
		if (mScroller.isFinished() && !mDragging)
			scrollTo(mCurScreen * width, 0);
	}

	/** Scrolls to page which; the listener hears it when the scroll ends. */
	public void snapToScreen(int which) {
		which = Math.max(0, Math.min(which, getPageCount() - 1));
		mCurScreen = which;
		// The duration is 2 ms per pixel, capped at 600 ms: a 200 px gap takes 400 ms, and a full
		// 1080 px page takes 600 ms.
		int dx = which * getWidth() - getScrollX();
		if (dx != 0) {
			mScroller.startScroll(getScrollX(), 0, dx, 0, Math.min(Math.abs(dx) * 2, 600));
			mNotifyWhenDone = true;
			invalidate();
		} else {
			// The page is already in place, so the listener is told at once, since no animation
			// will end to trigger it.
			mNotifyWhenDone = false;
			notifyChange();
		}
	}

	/** Shows page which at once, without telling the listener. */
	public void setToScreen(int which) {
		which = Math.max(0, Math.min(which, getPageCount() - 1));
		// Stops a running snap and drops its pending notification, so the jump stays silent.
		mScroller.forceFinished(true);
		mNotifyWhenDone = false;
		mCurScreen = which;
		scrollTo(which * getWidth(), 0);
	}

	private void snapToDestination() {
		int width = getWidth();
		// Adding half a width rounds to the nearest page: at width 1080, scroll 1700 gives (1700 +
		// 540) / 1080 = 2, and scroll 1500 gives 1.
		snapToScreen(width > 0 ? (getScrollX() + width / 2) / width : 0);
	}

	private void notifyChange() {
		if (onChangeListener != null)
			onChangeListener.onChangeEvent(mCurScreen);
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
			// Requests another frame until the Scroller reports the end; the frame after that
			// sends the pending notification.
			postInvalidate();
		} else if (mNotifyWhenDone) {
			mNotifyWhenDone = false;
			notifyChange();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = mLastX = ev.getX();
			mDownY = ev.getY();
			// A touch that lands during a snap animation is claimed at once, so the finger can
			// catch the moving pages.
			mDragging = !mScroller.isFinished();
			break;
		case MotionEvent.ACTION_MOVE:
			float dx = Math.abs(ev.getX() - mDownX);
			// Takes over only for movement past the touch slop that is more sideways than
			// vertical, leaving vertical drags to the children. mLastX restarts here so the pages
			// do not jump by the slop distance.
			if (dx > mTouchSlop && dx > Math.abs(ev.getY() - mDownY)) {
				mDragging = true;
				mLastX = ev.getX();
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mDragging = false;
			break;
		}
		return mDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mVelocityTracker == null)
			mVelocityTracker = VelocityTracker.obtain();
		mVelocityTracker.addMovement(ev);
		float x = ev.getX();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (!mScroller.isFinished())
				mScroller.abortAnimation();
			mLastX = x;
			break;
		case MotionEvent.ACTION_MOVE:
			mDragging = true;
			// A finger moving left gives a positive delta and scrolls toward later pages; the
			// result is clamped to 0 .. (pages - 1) x width, e.g. 0 .. 2160 for three 1080 px
			// pages.
			int delta = (int) (mLastX - x);
			mLastX = x;
			int max = Math.max(0, (getPageCount() - 1) * getWidth());
			int to = Math.max(0, Math.min(getScrollX() + delta, max));
			scrollTo(to, 0);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mVelocityTracker.computeCurrentVelocity(1000);
			float velocity = mVelocityTracker.getXVelocity();
			// A positive velocity means the finger moved right, so a fast fling to the right goes
			// back a page: 800 px/s on page 2 snaps to page 1. A fling past the first or last page
			// falls back to the nearest page.
			if (velocity > SNAP_VELOCITY && mCurScreen > 0)
				snapToScreen(mCurScreen - 1);
			else if (velocity < -SNAP_VELOCITY && mCurScreen < getPageCount() - 1)
				snapToScreen(mCurScreen + 1);
			else
				snapToDestination();
			mVelocityTracker.recycle();
			mVelocityTracker = null;
			mDragging = false;
			break;
		}
		return true;
	}
}
