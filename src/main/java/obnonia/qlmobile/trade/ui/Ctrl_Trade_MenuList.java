/*
 * Shows a vertical, scrollable column of buttons built from a tagSubject list and reports taps to
 * one listener. The constructors inflate the layout and create the shared click listener before
 * any buttons exist. updateView then rebuilds the buttons, giving each its list position as tag
 * and the subject id as view id. A tap, or a call to setSelectedButtonByIndex or
 * setSelectedButtonById, goes through procBtnClick, which records the selection and passes view,
 * position, id and caption to the listener.
 */
package obnonia.qlmobile.trade.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.Iterator;

import obnonia.qlmobile.R;
import obnonia.qlmobile.data.tagSubject;
import obnonia.qlmobile.tools.L;

public class Ctrl_Trade_MenuList extends LinearLayout {
	public static final String TAG = Ctrl_Trade_MenuList.class.getSimpleName();
	
	protected View mView;
	protected Context mContext;
	
	public LinearLayout.LayoutParams buttonLayoutParams;
	private ScrollView m_ScrollView;

	protected ArrayList<Button> m_list_Btn = new ArrayList<Button>();
	protected int m_iSelected=0;
	
    public Ctrl_Trade_MenuList(Context context) {
        super(context);
        mContext = context;
        initView();
    }
    
    public Ctrl_Trade_MenuList(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView(); 
    }
    
    private void initView(){
    	L.i(TAG, "initView");
    	setFocusable(true);
    	setFocusableInTouchMode(true);

    	// The null check keeps the layout from being added twice, and the fill-parent size lets
    	// the inflated view take up the whole control.
    	if(mView == null) {
    		mView = LayoutInflater.from(mContext).inflate(R.layout.ctrl_trade_menulist, null);
    		addView(mView);
    		ViewGroup.LayoutParams params = mView.getLayoutParams();
    		params.width = LayoutParams.FILL_PARENT;
    		params.height = LayoutParams.FILL_PARENT;
    		mView.setLayoutParams(params);
    	}
        
    	// The listener must exist before updateView runs, since each new button is given
    	// mClickBtnListeners.
    	initCtrlListeners();
        initCtrls();
    }
    
    private void initCtrls(){
    	if(m_ScrollView==null)
    	{
    		m_ScrollView = (ScrollView)mView.findViewById(R.id.scroll_group_button);
    	}
    }
    
    
    private void initCtrlListeners(){    	
    	mClickBtnListeners = new View.OnClickListener() {
			public void onClick(View view) {
				Button btn = (Button)view;
				procBtnClick(btn);
			}
		};
		
    } 

    
    private void procBtnClick(Button btn)
    {
    	if(btn==null)
    	{
    		L.e(TAG, "procBtnClick--->btn==null!");
    	}else
    	{
    		// Records the subject id taken from the button's view id; the position goes to the
    		// listener from the tag.
    		m_iSelected = btn.getId();
    		L.d(TAG,"procBtnClick--->index = " +btn.getId() + ", name = "+
    				btn.getText().toString());
    	
    		if(onButtonChangedListener!=null)
    		{
    			onButtonChangedListener.onButtonChanged(btn, 
        				(Integer)btn.getTag(), btn.getId(), btn.getText().toString());
    		}
    	}
    }  
    
    
    /**
     * When list is null or empty this only logs, so the old buttons stay. index is matched against
     * subject ids, not positions; m_iSelected ends as the position of the matching subject, or 0
     * when none matches.
     */
    public void updateView(int index, String name, ArrayList<tagSubject> list){
		if(list != null && list.size()>0) {
			LinearLayout group = (LinearLayout)mView.findViewById(R.id.group_button);

			if(group==null)
			{
        		L.e(TAG, "updateView--->group==null");
        	}else
        	{
        		// Removing the old buttons and clearing m_list_Btn together keeps the list lookups
        		// in step with what is on screen.
        		group.removeAllViews();
				buttonLayoutParams = new LinearLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

				int i = 0;
				m_iSelected = 0;
				m_list_Btn.clear();

				for (tagSubject obj : list) {		
					Button btn = new Button(mContext);
					btn.setTag(i);
					btn.setId(obj.id);
					btn.setOnClickListener(mClickBtnListeners);
					
					btn.setText(obj.name);
					btn.setTextColor(Color.BLACK);
					
					int size1 = getButtonTextSize(obj.name);
					btn.setTextSize(size1);
					
					if(index==obj.id)
					{
						m_iSelected = i;
					}

					// The first button gets the top image and the last the bottom one, so three
					// items come out top, middle, bottom. A one-item list matches the first branch
					// and gets only the top image.
					if (i == 0) {
						btn.setBackgroundResource(R.drawable.trade_iphone_menu_up_imgbutton);
					} else if (i == (list.size() - 1)) {
						btn.setBackgroundResource(R.drawable.trade_iphone_menu_down_imgbutton);
					} else {
						btn.setBackgroundResource(R.drawable.trade_iphone_menu_mid_imgbutton);
					}

					// All buttons share one LayoutParams object, so this gravity applies to each
					// of them.
					buttonLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
					
					btn.setPadding(16, 0, 0, 0);
					btn.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
					group.addView(btn, buttonLayoutParams);
					m_list_Btn.add(btn);
					i++;
				}
				ViewGroup.LayoutParams params = group.getLayoutParams();
				params.width = LayoutParams.FILL_PARENT;
				// buttonLayoutParams.height is WRAP_CONTENT, which is a negative constant rather
				// than a pixel size. The group therefore wraps its buttons instead.
				params.height = LayoutParams.WRAP_CONTENT;
				group.setLayoutParams(params);
        	}
		}else
		{
			L.e(TAG, "updateView--->list==null || list.size()<=0");
		}
	}
    
    
    /**
     * Returns 16 whatever the name.
     */
    private int getButtonTextSize(String name)
	{
		int size=16;
		return size;
	}

    
    private View.OnClickListener mClickBtnListeners;

	/**
	 * Finds the button whose tag equals index and handles it as if tapped, which fires the
	 * listener. A negative index only logs, and an index with no button does nothing.
	 */
	public void setSelectedButtonByIndex(int index)
	{
		if(index>=0)
		{
			Button btn;
			Iterator<Button> it = m_list_Btn.iterator();
			while(it.hasNext())
			{
				btn = it.next();
				if((Integer)btn.getTag()==index)
				{
					procBtnClick(btn);
					break;
				}
			}
		}else
		{
			L.e(TAG, "setSelectedButton--->index<0!");
		}
	}
	
	/**
	 * 按钮ID对应的Index
	 * @param id
	 */
	public void setSelectedButtonById(int id)
	{
		// Works like setSelectedButtonByIndex but matches the subject id held as the view id; if
		// ids repeat, the first match wins.
		L.d(TAG, "setSelectedButtonById--->id = "+id);
		if(id>=0)
		{
			Button btn;
			Iterator<Button> it = m_list_Btn.iterator();
			while(it.hasNext())
			{
				btn = it.next();
				if(btn.getId()==id)
				{
					procBtnClick(btn);
					break;
				}
			}
		}else
		{
			L.e(TAG, "setSelectedButtonById--->id<0!");
		}
	}
	
    /**
     * Receives the tapped view, its position in the list, its subject id and its text.
     */
    public interface OnButtonChangedListener {
    	void onButtonChanged(View view, int index, int id, String caption);
    }
    
    private OnButtonChangedListener onButtonChangedListener;
	public void setOnButtonChangedListener(OnButtonChangedListener l) {
		this.onButtonChangedListener = l;
	}

}
