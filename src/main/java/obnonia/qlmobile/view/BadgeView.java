/*
 * Pins a small rounded label to a corner of another view without needing that view's layout to
 * allow overlap. The constructor styles the badge, hides it and calls attachToTarget, which moves
 * the target into a new FrameLayout in the same slot and adds the badge on top. The badge's
 * position and margins are kept in fields and written into its FrameLayout params by
 * applyPosition, which setBadgePosition and setBadgeMargin call again. If the target has no
 * ViewGroup parent at construction time, the badge is never attached and positioning does nothing.
 */
package obnonia.qlmobile.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A small label (a count, or a picture set as its background) pinned to a corner of another view.
 * The target is put into a new frame that takes its place and size in its parent, and the badge
 * lies in that frame over the target. It starts hidden; show() and hide() switch it, and the
 * inherited isShown() tells whether it is on screen.
 */
public class BadgeView extends TextView {

	public static final int POSITION_TOP_LEFT = 1;
	public static final int POSITION_TOP_RIGHT = 2;
	public static final int POSITION_BOTTOM_LEFT = 3;
	public static final int POSITION_BOTTOM_RIGHT = 4;
	public static final int POSITION_CENTER = 5;

	private static final int DEFAULT_MARGIN_DIP = 2;
	private static final int DEFAULT_COLOR = 0xFFE53935;

	private View mTarget;
	private int mPosition = POSITION_TOP_RIGHT;
	private int mMarginH;
	private int mMarginV;

	public BadgeView(Context context, View target) {
		super(context);
		mTarget = target;
		// Default margin of 2 dip on both axes, converted to pixels once here.
		mMarginH = mMarginV = dip(DEFAULT_MARGIN_DIP);

		setTextColor(Color.WHITE);
		setTypeface(Typeface.DEFAULT_BOLD);
		setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
		setGravity(Gravity.CENTER);
		int pad = dip(5);
		setPadding(pad, 0, pad, 0);
		GradientDrawable bg = new GradientDrawable();
		bg.setColor(DEFAULT_COLOR);
		bg.setCornerRadius(dip(8));
		setBackgroundDrawable(bg);
		setVisibility(View.GONE);

		attachToTarget();
	}

	/** Puts the target into a frame in its place and the badge over it. */
	private void attachToTarget() {
		// A target that has not been added to a layout yet is left alone, so the badge stays
		// outside any layout.
		if (mTarget == null || !(mTarget.getParent() instanceof ViewGroup))
			return;
		ViewGroup parent = (ViewGroup) mTarget.getParent();
		// Index and layout params are read before removal, so the frame takes exactly the target's
		// slot and size.
		int index = parent.indexOfChild(mTarget);
		ViewGroup.LayoutParams lp = mTarget.getLayoutParams();
		parent.removeView(mTarget);

		FrameLayout frame = new FrameLayout(getContext());
		// Child clipping is turned off in the frame because negative margins place the badge past
		// the target's edges.
		frame.setClipChildren(false);
		if (lp != null)
			parent.addView(frame, index, lp);
		else
			parent.addView(frame, index);
		frame.addView(mTarget, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		// The badge is added after the target, so it is drawn on top of it.
		frame.addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		applyPosition();
	}

	/** Corner of the target: POSITION_TOP_LEFT ... POSITION_CENTER. */
	public void setBadgePosition(int position) {
		mPosition = position;
		applyPosition();
	}

	/** Distance from the target's edges, in dip (negative values move it outwards). */
	public void setBadgeMargin(int horizontal, int vertical) {
		mMarginH = dip(horizontal);
		mMarginV = dip(vertical);
		applyPosition();
	}

	private void applyPosition() {
		// Only a badge that sits in the frame has FrameLayout params; before that, the values stay
		// in the fields only.
		if (!(getLayoutParams() instanceof FrameLayout.LayoutParams))
			return;
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) getLayoutParams();
		switch (mPosition) {
		case POSITION_TOP_LEFT:
			lp.gravity = Gravity.LEFT | Gravity.TOP;
			break;
		case POSITION_BOTTOM_LEFT:
			lp.gravity = Gravity.LEFT | Gravity.BOTTOM;
			break;
		case POSITION_BOTTOM_RIGHT:
			lp.gravity = Gravity.RIGHT | Gravity.BOTTOM;
			break;
		case POSITION_CENTER:
			lp.gravity = Gravity.CENTER;
			break;
		default:
			// Any unknown position value falls back to top-right, the same as the default.
			lp.gravity = Gravity.RIGHT | Gravity.TOP;
			break;
		}
		// The same margins go on both sides; with a corner gravity only the two touching edges
		// take effect, and for CENTER the equal pairs keep the badge centred.
		lp.setMargins(mMarginH, mMarginV, mMarginH, mMarginV);
		setLayoutParams(lp);
	}

	public View getTarget() {
		return mTarget;
	}

	public void show() {
		setVisibility(View.VISIBLE);
	}

	public void hide() {
		setVisibility(View.GONE);
	}

	public void toggle() {
		if (getVisibility() == View.VISIBLE)
			hide();
		else
			show();
	}

	/**
	 * Truncates toward zero: at density 1.5, dip(5) gives 7.5, which becomes 7 px.
	 */
	private int dip(int v) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v,
				getResources().getDisplayMetrics());
	}
}
