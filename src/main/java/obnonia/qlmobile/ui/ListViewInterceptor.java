package obnonia.qlmobile.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import obnonia.qlmobile.R;

/**
 * The list of the my-stock settings: a row is dragged to a new place by its grabber (the view
 * R.id.iconimg in the row) and deleted by its delete icon (R.id.del_btn). The DropListener hears
 * drop(from, to) when a dragged row is let go on another row, and onDeleteClicked(row) when a
 * delete icon is tapped. Touches elsewhere work as in a plain list (clicks, long clicks, menus).
 */
public class ListViewInterceptor extends ListView {

	public interface DropListener {
		void drop(int from, int to);

		void onDeleteClicked(int index);
	}

	private DropListener mDropListener;
	private Bitmap mDragBitmap;
	private final Paint mDragPaint = new Paint();
	private int mDragSrcPos = INVALID_POSITION;
	private int mDragPos = INVALID_POSITION;
	private int mDragY;
	private int mDragOffset;
	private int mDeletePos = INVALID_POSITION;

	public ListViewInterceptor(Context context, AttributeSet attrs) {
		super(context, attrs);
		mDragPaint.setAlpha(160);
	}

	public void setDropListener(DropListener listener) {
		mDropListener = listener;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (mDropListener != null && ev.getAction() == MotionEvent.ACTION_DOWN) {
			int x = (int) ev.getX();
			int y = (int) ev.getY();
			int pos = pointToPosition(x, y);
			if (pos != INVALID_POSITION) {
				View row = getChildAt(pos - getFirstVisiblePosition());
				if (hit(row, R.id.del_btn, x, y)) {
					mDeletePos = pos;
					return true;
				}
				if (hit(row, R.id.iconimg, x, y)) {
					startDrag(row, pos, y);
					return true;
				}
			}
		}
		return super.onInterceptTouchEvent(ev);
	}

	/** Whether (x, y) in list coordinates lies on the child viewId of row. */
	private boolean hit(View row, int viewId, int x, int y) {
		View v = row == null ? null : row.findViewById(viewId);
		if (v == null || v.getVisibility() != View.VISIBLE)
			return false;
		Rect r = new Rect();
		v.getDrawingRect(r);
		offsetDescendantRectToMyCoords(v, r);
		return r.contains(x, y);
	}

	private void startDrag(View row, int pos, int y) {
		mDragBitmap = Bitmap.createBitmap(row.getWidth(), Math.max(row.getHeight(), 1), Bitmap.Config.ARGB_8888);
		row.draw(new Canvas(mDragBitmap));
		mDragSrcPos = mDragPos = pos;
		mDragOffset = y - row.getTop();
		mDragY = y;
		invalidate();
	}

	private void stopDrag() {
		if (mDragBitmap != null) {
			mDragBitmap.recycle();
			mDragBitmap = null;
		}
		invalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int action = ev.getAction();
		int x = (int) ev.getX();
		int y = (int) ev.getY();
		if (mDeletePos != INVALID_POSITION) {
			if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
				int pos = mDeletePos;
				mDeletePos = INVALID_POSITION;
				if (action == MotionEvent.ACTION_UP && pointToPosition(x, y) == pos && mDropListener != null)
					mDropListener.onDeleteClicked(pos);
			}
			return true;
		}
		if (mDragBitmap != null) {
			switch (action) {
			case MotionEvent.ACTION_MOVE:
				mDragY = y;
				int pos = pointToPosition(getWidth() / 2, y);
				if (pos != INVALID_POSITION)
					mDragPos = pos;
				// Near the top or bottom edge the list scrolls to reach rows out of sight.
				int edge = getHeight() / 6;
				if (y < edge)
					smoothScrollBy(-edge / 2, 50);
				else if (y > getHeight() - edge)
					smoothScrollBy(edge / 2, 50);
				invalidate();
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				int from = mDragSrcPos;
				int to = mDragPos;
				stopDrag();
				mDragSrcPos = mDragPos = INVALID_POSITION;
				if (action == MotionEvent.ACTION_UP && mDropListener != null && to != INVALID_POSITION
						&& to != from)
					mDropListener.drop(from, to);
				break;
			}
			return true;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mDragBitmap != null)
			canvas.drawBitmap(mDragBitmap, 0, mDragY - mDragOffset, mDragPaint);
	}
}
