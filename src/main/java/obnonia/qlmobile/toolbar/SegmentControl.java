package obnonia.qlmobile.toolbar;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import java.util.ArrayList;

import obnonia.qlmobile.R;

/**
 * A row of segment buttons of which one is selected. Each button carries an id of the caller's
 * choice (newButton); the listener hears that id when a button is tapped or set by position with
 * setSelectedIndex.
 */
public class SegmentControl extends LinearLayout {

	public interface OnSegmentChangedListener {
		void onSegmentChanged(int id);
	}

	private OnSegmentChangedListener mListener;
	private ArrayList<Button> mButtons = new ArrayList<Button>();
	private int mSelected = -1;
	private int mStyle = 0;
	private int mButtonWidth = LayoutParams.WRAP_CONTENT;
	private int mButtonHeight = LayoutParams.WRAP_CONTENT;

	public SegmentControl(Context context) {
		super(context);
		setOrientation(HORIZONTAL);
	}

	public SegmentControl(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
	}

	/** 0: the sub-title buttons; 1: the title buttons. */
	public void setStyle(int style) {
		mStyle = style;
	}

	public void setOnSegmentChangedListener(OnSegmentChangedListener listener) {
		mListener = listener;
	}

	public void clearButton() {
		removeAllViews();
		mButtons.clear();
		mSelected = -1;
	}

	/** Sets the size of the buttons to come: width (dip) shared by count buttons, height in dip. */
	public void setWidth(int widthDip, int heightDip, int count) {
		float density = getResources().getDisplayMetrics().density;
		mButtonWidth = (int) (widthDip * density / Math.max(count, 1));
		mButtonHeight = (int) (heightDip * density);
	}

	/** Adds a button whose selection reports id. */
	public void newButton(String text, int id) {
		Button btn = new Button(getContext());
		btn.setText(text);
		btn.setTag(Integer.valueOf(id));
		btn.setGravity(Gravity.CENTER);
		btn.setPadding(0, 0, 0, 0);
		btn.setTextSize(14);
		final int index = mButtons.size();
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (index != mSelected)
					setSelectedIndex(index);
			}
		});
		mButtons.add(btn);
		addView(btn, new LayoutParams(mButtonWidth, mButtonHeight));
		updateButtons();
	}

	public int getButtonCount() {
		return mButtons.size();
	}

	/** Selects the button at position index and always tells the listener its id. */
	public void setSelectedIndex(int index) {
		if (index < 0 || index >= mButtons.size())
			return;
		mSelected = index;
		updateButtons();
		if (mListener != null)
			mListener.onSegmentChanged((Integer) mButtons.get(index).getTag());
	}

	private void updateButtons() {
		for (int i = 0; i < mButtons.size(); i++) {
			Button btn = mButtons.get(i);
			boolean on = i == mSelected;
			if (mStyle == 1)
				btn.setBackgroundResource(on ? R.drawable.btn_title_h : R.drawable.btn_title);
			else
				btn.setBackgroundResource(on ? R.drawable.sub_btn_title_h : R.drawable.sub_btn_title);
			btn.setTextColor(on ? Color.YELLOW : Color.WHITE);
		}
	}
}
