/*
 * Builds a row of tab buttons from a list of subjects inside a horizontally scrolling strip and
 * tracks which one is highlighted. The constructors inflate the sub_title layout and set up the
 * handler, the shared click listener and the scroll view. updateView must then be called to create
 * the buttons; the selection setters find nothing before that. Every tap, programmatic selection
 * or initial selection goes through procBtnClick, which first offers the change to the registered
 * listener and restyles the buttons only when the listener does not claim it. Programmatic
 * selection also posts a message so the strip scrolls to the chosen tab.
 */
package obnonia.qlmobile.view;

import android.content.Context;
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
import android.widget.TextView;

import java.util.ArrayList;

import obnonia.qlmobile.R;
import obnonia.qlmobile.data.tagSubject;
import obnonia.qlmobile.tools.L;

public class Ctrl_SubTitle extends LinearLayout {
	public static final String	TAG	= Ctrl_SubTitle.class.getSimpleName();

	/**
	 * Message code whose arg1 carries a tab's position; the handler scrolls the strip to that
	 * position.
	 */
	private static final int MSG_UPDATE_SCROLL	= 200;

	/// 一屏最多显示的按钮数
	private static final int MAX_TAB_NUM		= 4;
/// 样式
	public static final	int STYLE_LEVEL_1	= 0;   //一级
	public static final	int STYLE_LEVEL_2	= 1;   //二级
	
	private int mStyle = STYLE_LEVEL_1;
	private int mWidth = 0;			//布局宽度
	private int mHeight = 0;		//布局高度
	/**
	 * Set by updateView to the layout width divided by the tab count, capped at MAX_TAB_NUM; it is
	 * also the scroll step per tab.
	 */
	private int mBtnWidth = 0;		//按钮宽度
	public LinearLayout.LayoutParams buttonLayoutParams;
	
	private Handler mHandler;
	protected View mView;
	private HorizontalScrollView m_ScrollView;
	protected Context	mContext;

	private TextView	m_txt_Caption;
	private Button		m_Btn_Selected;	//当前选中按钮
	private Button		m_Btn_Clicked;	//当前点击按钮
	/**
	 * Buttons in list order, so each button's tag equals its position here; rebuilt by every
	 * updateView.
	 */
	protected ArrayList<Button>	m_list_Btn	= new ArrayList<Button>();
	/**
	 * Holds the subject id of the highlighted button, not its position; updateView resets it to 0.
	 */
	protected int				m_iSelected	= 0;	//当前选中按钮ID
	
	private OnButtonChangedListener	onButtonChangedListener; //响应点击改变事件

	public Ctrl_SubTitle(Context context) {
		super(context);
		mContext = context;
		initView();
	}

	public Ctrl_SubTitle(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initView();
	}
	
	private void initView() {
		L.i(TAG, "initView");
		//设置焦点
		this.setFocusable(true);
		this.setFocusableInTouchMode(true);
		
		// Inflating with a null parent carries no layout params from the XML, so after addView the
		// generated params are overridden to fill the width and wrap the height.
		if (mView == null) {
			mView = LayoutInflater.from(mContext).inflate(R.layout.sub_title,null);
			this.addView(mView);
			ViewGroup.LayoutParams params = mView.getLayoutParams();
			params.width = LayoutParams.MATCH_PARENT;
			params.height = LayoutParams.WRAP_CONTENT;
			mView.setLayoutParams(params);
		}
		
		// The click listener must exist before any updateView call, since every generated button
		// is given mClickBtnListeners.
		initHandler();
		initCtrlListeners();
		initCtrls();
	}
	
	private void initHandler() {
		// The no-argument Handler binds to the looper of the thread that builds the view, so the
		// scroll runs when the queued message is handled rather than inside the selection call.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case MSG_UPDATE_SCROLL:
						int iIndex = msg.arg1;
						LinearLayout group = (LinearLayout)mView.findViewById(R.id.group_button);    
					    L.d(TAG, "setSelectedButtonByIndex--->index = " + iIndex  
					    				+ ", mBtnWidth = " + mBtnWidth
					    				+", group w h = " + group.getWidth() + "|" + group.getHeight());	
					    L.d(TAG, "setSelectedButtonByIndex--->scrollview w h = " 
					    				+ m_ScrollView.getWidth() + "|" + m_ScrollView.getHeight());
						// The offset is position times button width, e.g. tab 5 with 180-pixel
						// buttons scrolls to x = 900.
						m_ScrollView.scrollTo(mBtnWidth*iIndex, 0);
					break;
				}
				super.handleMessage(msg);
			}

		};
	}

	private void initCtrls() {
		if (m_ScrollView == null) {
			m_ScrollView = (HorizontalScrollView) mView.findViewById(R.id.hscroll_group_button);
		}
	}
		
	private void initCtrlListeners() {
		mClickBtnListeners = new OnClickListener() {
			public void onClick(View v) {
				Button btn = (Button) v;
				procBtnClick(btn);
			}
		};
	}

	private void procBtnClick(Button btn) {
		if (btn == null) {
			L.e(TAG, "procBtnClick--->btn==null!");
			return;
		}
			
		// Selecting the already highlighted button does nothing, and the listener is not called.
		if (m_Btn_Selected == btn) {
			L.d(TAG, "procBtnClick--->click the same btn!");
			return;
		}

		// The clicked button is recorded before the listener is asked, so it is kept even when the
		// listener claims the change and the highlight stays where it was.
		m_Btn_Clicked = btn;
		int Id = btn.getId();
		L.d(TAG, "procBtnClick--->index = " + Id + ", name = " + btn.getText().toString());
		if (onButtonChangedListener != null) {
			// The tag holds the button's position and the id holds the subject id; a true result
			// means the listener handled the change itself.
			if (onButtonChangedListener.onButtonChanged(btn, (Integer)btn.getTag(), Id, btn.getText().toString())) {
				//已经在点击之后进行处理，本次不需要再进行处理
				L.d(TAG, "procBtnClick--->need't process!");
				return;
			}
		}
		
		// All listed buttons are reset to the normal look before this one gets the highlighted
		// background, so only this one ends up highlighted.
		clearButtonHighlight();
		
		if (mStyle == STYLE_LEVEL_1) {
			btn.setBackgroundResource(R.drawable.sub_btn_title_h);
			btn.setTextColor(0xffffffff);
		}
		else
		{
			btn.setBackgroundResource(R.drawable.trade_menu_hl);
			btn.setTextColor(0xff000000);
		}
		
		m_iSelected = Id;
		m_Btn_Selected = btn;
	}
	
	private void clearButtonHighlight() {
		for (Button obj : m_list_Btn) {
			if (obj != null) {
				if (mStyle == STYLE_LEVEL_1) {
					obj.setBackgroundResource(R.drawable.sub_btn_title);
					obj.setTextColor(0xffffffff);
				}
				else {
					obj.setBackgroundResource(R.drawable.trade_menu_n);
					obj.setTextColor(0xffffffff);
				}
			}
		}
	}

	/**
	 * An empty or null list returns before any state changes. With nWidth 720, three subjects give
	 * 240-pixel buttons, and six give 180-pixel buttons, two of which start off screen.
	 */
	public void updateView(int nStyle, int nWidth, int nHeight, int iSelectId, String sCaption, ArrayList<tagSubject> list) {
		if (list == null || list.size() <= 0) {
			L.e(TAG, "updateView--->list==null || list.size()<=0");
			return;
		}
		
		//记录传递过来的参数值
		mStyle = nStyle;
		mWidth = nWidth;
		mHeight = nHeight;
		
		L.i(TAG, "updateView--->list.size() = " + list.size() + ", w = " + mWidth + ", h = " + mHeight);
		ImageView nav_Left = (ImageView) findViewById(R.id.nav_left);
		ImageView nav_Right = (ImageView) findViewById(R.id.nav_right);		
		if(list.size() <= MAX_TAB_NUM){
			nav_Left.setVisibility(View.GONE);
			nav_Right.setVisibility(View.GONE);
			mBtnWidth = mWidth/list.size();
		}
		else{
			mBtnWidth = mWidth/MAX_TAB_NUM;
		}
				
		//按钮布局参数
		buttonLayoutParams = new LinearLayout.LayoutParams(mBtnWidth, mHeight);
		buttonLayoutParams.gravity = Gravity.CENTER;
		
		LinearLayout group = (LinearLayout)mView.findViewById(R.id.group_button);    
		if (group == null) {
			L.e(TAG, "updateView--->group==null");
			return;
		}
		group.removeAllViews();

		int iindex = 0;
		// Selection state is cleared before rebuilding, so a matching subject below is not skipped
		// as already selected and references to the old buttons are dropped.
		m_iSelected = 0;
		m_Btn_Selected = null;
		m_Btn_Clicked = null;
		m_list_Btn.clear();
		
		for(tagSubject temp: list){
			Button btn = new Button(mContext);
			btn.setTag(Integer.valueOf(iindex++));
			btn.setId(temp.id);
			btn.setOnClickListener(mClickBtnListeners);
			btn.setGravity(Gravity.CENTER);
			btn.setText(temp.name);
			btn.setTextSize(16.0F);
			// A matching subject is styled as highlighted and passed through procBtnClick, so the
			// listener is notified during updateView; at that point the button is not yet in
			// m_list_Btn.
			if (iSelectId == temp.id) {
				if (mStyle == STYLE_LEVEL_1) {
					btn.setBackgroundResource(R.drawable.sub_btn_title_h);
					btn.setTextColor(0xffffffff);
				}
				else {
					btn.setBackgroundResource(R.drawable.trade_menu_hl);
					btn.setTextColor(0xff000000);
				}
				
				procBtnClick(btn);
			} else {
				if (mStyle == STYLE_LEVEL_1) {
					btn.setBackgroundResource(R.drawable.sub_btn_title);
					btn.setTextColor(0xffffffff);
				}
				else {
					btn.setBackgroundResource(R.drawable.trade_menu_n);
					btn.setTextColor(0xffffffff);
				}
			}
			
			group.addView(btn, buttonLayoutParams);
			m_list_Btn.add(btn);
		}
	}

	public Button getSelectedButton() {
		// Falls back to the last clicked button when none is highlighted, as happens when the
		// listener claimed the change.
		return (m_Btn_Selected == null) ? m_Btn_Clicked : m_Btn_Selected;
	}
	public int getSelectedButtonID() {
		return (m_Btn_Selected == null) ? m_Btn_Clicked.getId() : m_Btn_Selected.getId();
	}
	public Button getClickedButton() {
		return m_Btn_Clicked;
	}
	public int getClickedButtonID() {
		return m_Btn_Clicked.getId();
	}
	
	/**
	 * Finds the button by its position tag, queues the scroll and then selects it; an index past
	 * the last tab does nothing.
	 */
	public void setSelectedButtonByIndex(int index) {
		if (index < 0) {
			L.e(TAG, "setSelectedButton--->index<0!");
			return;
		}
		for (Button btn : m_list_Btn) {
			if ((Integer)btn.getTag() == index) {
				if (mHandler != null) {
					mHandler.obtainMessage(MSG_UPDATE_SCROLL, index, 0).sendToTarget();
				}
				procBtnClick(btn);
				return;
			}
		}
	}
	
	/**
	 * Works like selecting by index, but matches the subject id and reads the button's position
	 * from its tag for the scroll.
	 */
	public void setSelectedButtonById(int Id) {
		if (Id < 0) {
			L.e(TAG, "setSelectedButtonById--->id<0!");
			return;
		}
		for (Button btn : m_list_Btn) {
			if (btn.getId() == Id) {
				int iIndex = (Integer)btn.getTag();
				if (mHandler != null) {
					mHandler.obtainMessage(MSG_UPDATE_SCROLL, iIndex, 0).sendToTarget();
				}
				procBtnClick(btn);
				return;
			}
		}
	}
	
	private OnClickListener								mClickBtnListeners;
	
	public interface OnButtonChangedListener {
		public boolean onButtonChanged(View btn, int iIndex, int iID, String Caption);
	}
	public void setOnButtonChangedListener(OnButtonChangedListener l) {
		onButtonChangedListener = l;
	}

}
