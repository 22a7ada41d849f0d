/*
 * Shows a single shared full-screen popup that lists IPO data for one security code and closes
 * when its cancel button is tapped. getInstance creates the instance on the first call. On later
 * calls it overwrites the stored arguments and runs init again, which inflates a new layout and
 * builds a new PopupWindow each time. init also loads the embedded list for the code at once, so
 * data is requested before show is called.
 */
package obnonia.qlmobile.trade.ui.hk;

import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import obnonia.qlmobile.R;
import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.tools.L;

public class TradeIPO_ListWindow
{
	public final static String TAG = TradeIPO_ListWindow.class.getSimpleName();
	
	PopupWindow mSearchWindow;
	QLMobile mMyApp;
	Context mContext;
	Handler mHandler;
	View view;
	View mParent;
	String mZQDM;
	TradeIPO_Buy mParentWnd;
	int mParentBuyType;
	TradeIPO_Buy_List m_layout_list;
	
	/**
	 * The static instance keeps the latest Context, Handler and views between calls to
	 * getInstance.
	 */
	static TradeIPO_ListWindow mInst = null;
	
	private TradeIPO_ListWindow(QLMobile app, Context context, Handler handler, View parent, String zqdm)
	{
		mMyApp = app;
		mContext = context;
		mHandler = handler;
		mParent = parent;
		mZQDM = zqdm;
		
		init();
	}
	
	private void resetValue(QLMobile app, Context context, Handler handler, View parent, String zqdm)
	{
		mMyApp = app;
		mContext = context;
		mHandler = handler;
		mParent = parent;
		mZQDM = zqdm;
		
		init();
	}	
	
	public static TradeIPO_ListWindow getInstance(QLMobile app, Context context, Handler handler, View parent, String zqdm)
	{
		if (null == mInst)
		{
			mInst = new TradeIPO_ListWindow(app, context, handler, parent, zqdm);
		} //end if
		else
		{
			mInst.resetValue(app, context, handler, parent, zqdm);
		} //end else
		
		return mInst;
	}
	
	public void show()
	{
		// Centres the popup over mParent. init has always run before this, through the constructor
		// or resetValue.
		mSearchWindow.showAtLocation(mParent, Gravity.CENTER, 0, 0);
	}
	
	public void close()
	{
		// Dismisses whatever PopupWindow init built most recently.
		if (null != mSearchWindow)
		{
			mSearchWindow.dismiss();
		}			
	}
	
	public void init()
	{
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		view = inflater.inflate(R.layout.trade_ipo_listwindow, null);
		
		// Full-size and focusable, so the popup takes touch and key input while it is open.
		mSearchWindow = new PopupWindow(view, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT, true);
		mSearchWindow.setBackgroundDrawable(mMyApp.getResources().getDrawable(R.drawable.searchwindow_bg));
		
		Button cancelBtn = (Button) view.findViewById(R.id.cancel_btn);
		cancelBtn.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				L.d("SearchWnd", "onClick--->cancelBtn1");
				
				close();
				
				L.d("SearchWnd", "onClick--->cancelBtn2");
			}
		});

		/*********************************************************
		 * 从一开始就加载控件
		 *********************************************************/
		m_layout_list = (TradeIPO_Buy_List) view.findViewById(R.id.group_list);
		m_layout_list.setWnd(this);
		// Passes the value from the last setParentBuyType call, which is 0 on first creation,
		// before the list's first refresh.
		m_layout_list.setParentBuyType(mParentBuyType);
		m_layout_list.refreshCtrls(mZQDM);
	}
	
	
	/**
	 * 设置父窗口
	 */
	public void setParentWnd(TradeIPO_Buy parentWnd)
	{
		mParentWnd = parentWnd;
	}
	
	public void setParentBuyType(int parentBuyType)
	{
		mParentBuyType = parentBuyType;
		
		if (m_layout_list != null)
		{
			// Only stores the new type in the list and its sublists; nothing is requested again
			// until the list refreshes.
			m_layout_list.setParentBuyType(mParentBuyType);
		}
	}
} //end class
