/*
 * Draws its text sliding leftwards, a fixed step per frame, from the x given by init until it has
 * fully left the view on the left, and then starts again. mTick is posted on the view's own queue;
 * each run advances mStep, asks for a redraw and posts itself again after 30 ms, and onDraw reads
 * mStep. mScrolling is the shared state: it gates the tick, the custom drawing and the restart on
 * reattach. When stopped, the plain TextView drawing is used.
 */
package obnonia.qlmobile.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A one-line text that runs from right to left across the view and starts again once it has left
 * it (the marquee of the main screen). init gives the width it enters from and the text colour;
 * startScroll and stopScroll run and stop it.
 */
public class AutoScrollTextView extends TextView {

	private static final long FRAME_MS = 30;
	private static final float STEP_PX = 2f;

	private float mViewWidth;
	private float mStep = 0;
	private boolean mScrolling = false;

	private final Runnable mTick = new Runnable() {
		@Override
		public void run() {
			if (!mScrolling)
				return;
			mStep += STEP_PX;
			// Wraps once the text has moved the entry width plus its own width, so its right end
			// is past x = 0. For width 300 and text 120 px, mStep must pass 420, which happens at
			// 422 after 211 ticks, about 6.3 s.
			if (mStep > mViewWidth + getPaint().measureText(getText().toString()))
				mStep = 0;
			invalidate();
			postDelayed(this, FRAME_MS);
		}
	};

	public AutoScrollTextView(Context context) {
		super(context);
	}

	public AutoScrollTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AutoScrollTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/** width: where the text enters, in pixels from the left; textColor: its colour. */
	public void init(int width, int textColor) {
		mViewWidth = width;
		mStep = 0;
		setTextColor(textColor);
	}

	public void startScroll() {
		if (mScrolling)
			return;
		mScrolling = true;
		// Drops any tick still queued so that only one chain of ticks runs.
		removeCallbacks(mTick);
		postDelayed(mTick, FRAME_MS);
	}

	public void stopScroll() {
		mScrolling = false;
		removeCallbacks(mTick);
		invalidate();
	}

	@Override
	protected void onDetachedFromWindow() {
		// Stops the ticks while the view is off the window; onAttachedToWindow posts them again if
		// mScrolling is still set.
		removeCallbacks(mTick);
		super.onDetachedFromWindow();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (mScrolling) {
			removeCallbacks(mTick);
			postDelayed(mTick, FRAME_MS);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (!mScrolling) {
			super.onDraw(canvas);
			return;
		}
		Paint paint = getPaint();
		paint.setColor(getCurrentTextColor());
		Paint.FontMetrics fm = paint.getFontMetrics();
		// Centres the baseline, since ascent is negative: height 40, ascent -12 and descent 4 give
		// y = (40 + 12 - 4) / 2 = 24.
		float y = (getHeight() - fm.ascent - fm.descent) / 2;
		// x falls 2 px per tick from mViewWidth; gravity and padding are not used in this mode.
		canvas.drawText(getText().toString(), mViewWidth - mStep, y, paint);
	}
}
