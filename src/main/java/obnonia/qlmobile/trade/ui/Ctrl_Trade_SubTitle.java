/*
 * Draws a horizontal, scrollable strip of tab buttons from a tagSubject list, highlights one of
 * them and tells a listener which was picked. updateView fixes the style, the number of tabs shown
 * at once and the button width, then rebuilds the buttons with position tags and subject ids. A
 * tap, setSelectedButtonByIndex or setSelectedButtonById runs procBtnClick, which clears every
 * highlight, highlights the chosen button and calls the listener. The two setters also post a
 * message so the handler scrolls the strip to that tab.
 */
package obnonia.qlmobile.trade.ui;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Iterator;

import obnonia.qlmobile.R;
import obnonia.qlmobile.data.tagSubject;
import obnonia.qlmobile.tools.L;

public class Ctrl_Trade_SubTitle extends LinearLayout {
	public static final String TAG = Ctrl_Trade_SubTitle.class.getSimpleName();

	protected View mView;
	protected Context mContext;

	public LinearLayout.LayoutParams buttonLayoutParams;
	private HorizontalScrollView m_ScrollView;
	/**
	 * Created in initView, so it is bound to the looper of the thread that builds the view.
	 */
	private Handler mHandler;
	
	private int mStyle = STYLE_2;
	
	private Button m_Btn_Selected;
	
	private int mWidth = 0;
	private int mHeight = 0;
	private int mBtnWidth = 0;
	/**
	 * Static, so updateView on any instance changes the limit for all instances; getButtonTextSize
	 * reads it too.
	 */
	private static int MAX_TAB_NUM = 4;

	public static final int STYLE_1 = 1;
	public static final int STYLE_2 = 2;
	
	private static final int MSG_UPDATE_SCROLL = 200;

	protected ArrayList<Button> m_list_Btn = new ArrayList<Button>();
	protected int m_iSelected = 0;

	public Ctrl_Trade_SubTitle(Context context) {
		super(context);
		mContext = context;
		initView();
	}

	public Ctrl_Trade_SubTitle(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initView();
	}

	private void initView() {
		L.i(TAG, "initView");
		setFocusable(true);
		setFocusableInTouchMode(true);

		if (mView == null) {
			mView = LayoutInflater.from(mContext).inflate(
					R.layout.trade_sub_title, null);
			addView(mView);
			ViewGroup.LayoutParams params = mView.getLayoutParams();
			params.width = LayoutParams.FILL_PARENT;
			params.height = LayoutParams.WRAP_CONTENT;
			mView.setLayoutParams(params);
		}

		initHandler();

		initCtrlListeners();
		initCtrls();
	}

	private void initHandler() {
		// Scrolling runs from a posted message, so it happens on a later pass of the message loop,
		// after the code that posted it, procBtnClick included, has finished.
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case MSG_UPDATE_SCROLL: {
					int index = msg.arg1;
					LinearLayout group = (LinearLayout) mView
							.findViewById(R.id.group_button);
					L.d(TAG, "setSelectedButtonByIndex--->index = "
							+ index + ", mBtnWidth = " + mBtnWidth
							+ ", group w h = " + group.getWidth() + "|"
							+ group.getHeight());
					L.d(TAG, "setSelectedButtonByIndex--->scrollview w h = " + 
							m_ScrollView.getWidth() + "|"+
							m_ScrollView.getHeight());
					// Tabs share one width, so the offset is width times position: with mBtnWidth
					// 120 and index 5 the strip scrolls to x = 600.
					m_ScrollView.scrollTo(mBtnWidth * index, 0);
				}

				}
				super.handleMessage(msg);
			};
		};
	}

	private void initCtrls() {
		if (m_ScrollView == null) {
			m_ScrollView = (HorizontalScrollView) mView
					.findViewById(R.id.hscroll_group_button);
		}
	}

	private void initCtrlListeners() {
		mClickBtnListeners = new View.OnClickListener() {
			public void onClick(View view) {
				Button btn = (Button) view;
				procBtnClick(btn);
			}
		};
	}

	private void procBtnClick(Button btn) {
		if (btn == null) {
			L.e(TAG, "procBtnClick--->btn==null!");
		} else {
			// Clearing every button first leaves at most one highlighted; the press look then
			// depends on mStyle, like the normal look in clearButtonHighlight.
			clearButtonHighlight();
			if (mStyle == STYLE_1) {
				btn.setBackgroundResource(R.drawable.menu_top_1_press);
				btn.setTextColor(Trade_Define_UI.COLOR_TXT_NORMAL);
			} else {
				btn.setBackgroundResource(R.drawable.menu_top_2_press);
				btn.setTextColor(Color.WHITE);
			}

			// Records the subject id from the view id and keeps the button for getSelectedButton.
			m_iSelected = btn.getId();
			m_Btn_Selected = btn;

			L.d(TAG, " *** procBtnClick--->index = " + btn.getId()
					+ ", name = " + btn.getText().toString());

			if (onButtonChangedListener != null) {
				onButtonChangedListener.onButtonChanged(btn,
						(Integer) btn.getTag(), btn.getId(), btn.getText()
								.toString());
			}
		}
	}

	private void clearButtonHighlight() {
		for (Button obj : m_list_Btn) {
			if (obj != null) {
				if (mStyle == STYLE_1) {
					obj.setBackgroundResource(R.drawable.menu_top_1_normal);
					obj.setTextColor(Color.WHITE);
				} else {
					obj.setBackgroundResource(R.drawable.menu_top_2_normal);
					obj.setTextColor(Color.WHITE);
				}
			}
		}
	}

	/**
	 * When list is null or empty nothing changes, not even style or limit. m_ScrollView must
	 * already have been found by initCtrls, because it is used here directly.
	 */
	public void updateView(int style, int width, int height, int max,
			int index, String name, ArrayList<tagSubject> list) {
		if (list != null && list.size() > 0) {
			mStyle = style;
			if (mStyle == STYLE_1) {
				m_ScrollView.setBackgroundColor(0);
			} else {
				m_ScrollView.setBackgroundColor(0);
				m_ScrollView.setPadding(0, 0, 0, 0);
			}

			MAX_TAB_NUM = max;
			mWidth = width;
			mHeight = height;
			L.i("TAG", "updateView--->list.size() = " + list.size()
					+ ", w = " + mWidth + ", h = " + mHeight);
			
			ImageView nav_Left = (ImageView)findViewById(R.id.nav_left);
			ImageView nav_Right = (ImageView)findViewById(R.id.nav_right);
			// When every tab fits, the nav arrows are hidden and the width is split evenly, so
			// width 480 with 3 tabs gives 160 each. With more tabs than max, each tab gets
			// width/max (120 for max 4) and the rest are reached by scrolling; the arrows keep
			// whatever visibility the layout gives them.
			if(list.size() <= MAX_TAB_NUM)
			{
				nav_Left.setVisibility(View.GONE);          
				nav_Right.setVisibility(View.GONE);
				mBtnWidth = mWidth/list.size();
			}else{
				mBtnWidth = mWidth/MAX_TAB_NUM;
			}
			
			// Style 1 buttons are 8 pixels taller than the given height.
			if (mStyle == STYLE_1)
				buttonLayoutParams = new LinearLayout.LayoutParams(mBtnWidth,
						mHeight + 8);
			else
				buttonLayoutParams = new LinearLayout.LayoutParams(mBtnWidth,
						mHeight);

			buttonLayoutParams.gravity = Gravity.CENTER;

			LinearLayout group = (LinearLayout) mView
					.findViewById(R.id.group_button);

			if (group == null) {
				L.e(TAG, "updateView--->group==null");
			} else {
				group.removeAllViews();

				int i = 0;
				// m_iSelected ends as the position of the subject whose id equals index, or 0 if
				// none matches; m_Btn_Selected is set only on a match.
				m_iSelected = 0;
				m_list_Btn.clear();

				for (tagSubject obj : list) {
					Button btn = new Button(mContext);
					btn.setTag(i);
					btn.setId(obj.id);
					btn.setOnClickListener(mClickBtnListeners);

					btn.setText(obj.name);
					// MAX_TAB_NUM was already set above, so the size rule uses this call's max.
					int size = getButtonTextSize(obj.name, list.size());
					btn.setTextSize(size);

					// At build time the selected tab gets the "press" look and all the others the
					// "normal" one, as procBtnClick highlights a tapped tab.
					if (index == obj.id) {
						if (mStyle == STYLE_1) {
							btn.setBackgroundResource(R.drawable.menu_top_1_press);
							btn.setTextColor(Trade_Define_UI.COLOR_TXT_NORMAL);
						} else {
							btn.setBackgroundResource(R.drawable.menu_top_2_press);
							btn.setTextColor(Color.WHITE);
						}
						m_Btn_Selected = btn;
						m_iSelected = i;
					} else {
						if (mStyle == STYLE_1) {
							btn.setBackgroundResource(R.drawable.menu_top_1_normal);
							btn.setTextColor(Color.WHITE);
						} else {
							btn.setBackgroundResource(R.drawable.menu_top_2_normal);
							btn.setTextColor(Color.WHITE);
						}
					}
					group.addView(btn, buttonLayoutParams);
					m_list_Btn.add(btn);
					i++;
				}
			}
		} else {
			L.e(TAG, "updateView--->list==null || list.size()<=0");
		}
	}

	/**
	 * Picks a smaller text size for longer names. Style 1 goes by length alone: under 4 characters
	 * gives 15, 4 gives 13, 5 gives 12, and 6 or more gives 11. Style 2 keeps 15 while there are
	 * fewer tabs than MAX_TAB_NUM; otherwise under 5 gives 15, 5 gives 13, 6 gives 11 and 7 or
	 * more gives 10. So with max 4, four tabs and a six-character name, the size is 11.
	 */
	private int getButtonTextSize(String name, int size) {
		int rtn = 15;
		if (mStyle == STYLE_1) {
			if (name.length() < 4) {
				rtn = 15;
			} else if (name.length() == 4) {
				rtn = 13;
			} else if (name.length() == 5) {
				rtn = 12;
			} else if (name.length() >= 6) {
				rtn = 11;
			}
		} else {
			if (size < MAX_TAB_NUM) {
				rtn = 15;
			} else {
				if (name.length() < 5) {
					rtn = 15;
				} else if (name.length() == 5) {
					rtn = 13;
				} else if (name.length() == 6) {
					rtn = 11;
				} else if (name.length() >= 7) {
					rtn = 10;
				}
			}
		}
		return rtn;
	}

	private View.OnClickListener mClickBtnListeners;

	/**
	 * Null until a build matched index or a button was selected.
	 */
	public Button getSelectedButton()
	{
		return m_Btn_Selected;
	}
	
	/**
	 * The scroll message is posted before the simulated click but runs after it, once the message
	 * is handled. A negative index only logs, and an index with no button does nothing.
	 */
	public void setSelectedButtonByIndex(int index) {
		if (index >= 0) {
			Button btn;
			Iterator<Button> it = m_list_Btn.iterator();
			while (it.hasNext()) {
				btn = it.next();
				if ((Integer) btn.getTag() == index) {
					if (mHandler != null) {
						L.d("TAG", " *** selectedButtonByIndex index = "
								+ index);
						mHandler
								.obtainMessage(MSG_UPDATE_SCROLL, index, 0)
								.sendToTarget();
					}

					procBtnClick(btn);
					break;
				}
			}
		} else {
			L.e(TAG, "setSelectedButton--->index<0!");
		}
	}

	/**
	 * 按钮ID对应的Index
	 * 
	 * @param id
	 */
	public void setSelectedButtonById(int id) {
		L.d(TAG, "setSelectedButtonById--->id = " + id);
		if (id >= 0) {
			Button btn;
			Iterator<Button> it = m_list_Btn.iterator();
			while (it.hasNext()) {
				btn = it.next();
				if (btn.getId() == id) {
					// The tag holds the button's position, which the scroll offset needs; the
					// subject id would not give it.
					int index = ((Integer) btn.getTag()).intValue();

					if (mHandler != null) {
						mHandler.obtainMessage(MSG_UPDATE_SCROLL, index, 0)
								.sendToTarget();
					}

					procBtnClick(btn);
					break;
				}
			}
		} else {
			L.e(TAG, "setSelectedButtonById--->id<0!");
		}
	}

	/**
	 * Receives the selected view, its position, its subject id and its text.
	 */
	public interface OnButtonChangedListener {
		void onButtonChanged(View view, int index, int id, String caption);
	}

	private OnButtonChangedListener onButtonChangedListener;

	public void setOnButtonChangedListener(OnButtonChangedListener l) {
		this.onButtonChangedListener = l;
	}

}
