/*
 * A two-page swipeable view that holds an IPO buy page and a list page inside a ScrollLayout, with
 * two indicator dots marking the active page. After inflation, initCtrls finds both pages and
 * hooks the layout's page-change listener. Each page change stores the index and posts a message
 * that repaints the dots on the handler's thread. Reaching the list page also makes the list
 * refresh for the code last given to setZQDM, so that code should be set before the user swipes.
 */
package obnonia.qlmobile.trade.ui.hk;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import obnonia.qlmobile.R;
import obnonia.qlmobile.tools.L;
import obnonia.qlmobile.tools.ScrollLayout;

public class TradeIPO_Buy_Gallery extends TradeBuySell_Base
{
	public final static String TAG = TradeIPO_Buy_Gallery.class.getSimpleName();
	
	public final static int PAGEINDEX_BUY = 0;
	public final static int PAGEINDEX_LIST = 1;
	/**
	 * Starts on the buy page and is updated only through setCurPagePoint, which both swiping and
	 * setCurPage reach.
	 */
	public int mPageIndex = PAGEINDEX_BUY;
	public String mZQDM;
	
	public TradeIPO_Buy m_Layout_Buy;
	public TradeIPO_Buy_List m_Layout_BuyList;
	
	public ScrollLayout mScrollLayout;
	
	public TradeIPO_Buy_Gallery(Context context)
	{
		super(context);
		setFocusable(true);
		setFocusableInTouchMode(true);
	}
	
	public TradeIPO_Buy_Gallery(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		setFocusable(true);
		setFocusableInTouchMode(true);
	}
	
	@Override
	protected void onFinishInflate()
	{
		super.onFinishInflate();
		
		L.i(TAG, "onFinishInflate");
		
		initCtrlsListener();
		// Runs after super.onFinishInflate, so the child pages already exist and findViewById can
		// return them.
		initCtrls();
	}
	
	public void initConfig()
	{
		
	}	
	
	public void initCtrls()
	{
		//*****************************************buy*********************************************************
		m_Layout_Buy = (TradeIPO_Buy) findViewById(R.id.page_buy);
		m_Layout_Buy.setHost(this);
		
		//*****************************************list******************************************************
		m_Layout_BuyList = (TradeIPO_Buy_List) findViewById(R.id.page_list);
		m_Layout_BuyList.setHost(this);
		
		//********************************于ScrollLayout相关**************************************************
		mScrollLayout = (ScrollLayout)findViewById(R.id.scrollLayout); 
		mScrollLayout.onChangeListener = new ScrollLayout.onScrollChangedListener()
		{
			//当前页面改变的时候，实现一些功能
			public void onChangeEvent(int viewid)
			{
				setCurPagePoint(viewid);
				
				//在左右滚动改变的时候，也需要做相应的刷新工作
				if (viewid == PAGEINDEX_BUY)
				{
				}
				else if (PAGEINDEX_LIST == viewid)
				{
					// Refreshes with the stored code, which is still null if setZQDM has not been
					// called yet.
					m_Layout_BuyList.refreshCtrls(mZQDM);
				} //end if viewid
			}//end onChangeEvent
		};	

	}

	public void initCtrlsListener()
	{
		
	}
	
	Handler mHandler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			switch(msg.what)
			{
				// Posted only by setCurPagePoint, with arg1 set to the page index; any index other
				// than 0 or 1 leaves both dots unchanged.
				case 150:
				{
			        int viewid = msg.arg1;
			        
			        View point0 = findViewById(R.id.page0);
					View point1 = findViewById(R.id.page1);
					
					if(viewid==0)
			        {
						point0.setBackgroundResource(R.drawable.on);
						point1.setBackgroundResource(R.drawable.off);
					}
			        else if(viewid==1)
			        {
			        	point0.setBackgroundResource(R.drawable.off);
						point1.setBackgroundResource(R.drawable.on);
			        }
			        
				} break;
			}
			super.handleMessage(msg);
		}
	};
	
	//设置当前点显示到哪里
	public void setCurPagePoint(int id)
	{
		mPageIndex = id;
		if (null != mHandler)
		{
			// The dots are repainted later, when the handler processes the message, not during
			// this call.
			Message msg = mHandler.obtainMessage();
			msg.what = 150;
			msg.arg1 = id;
			mHandler.sendMessage(msg);
		}
	}	
	
	//设置当前页
	//具备以下功能：
	//1.设置当前页面
	//2.设置底端的小点对应关系并显示
	public void setCurPage(int id)
	{
		// Before initCtrls has found the ScrollLayout this call does nothing, so neither the page
		// nor the dots change.
		if (mScrollLayout != null)
		{
			mScrollLayout.setToScreen(id);
			setCurPagePoint(id);
		}
	}	
	
	public void setZQDM(String zqdm)
	{
		L.d(TAG, "mZQDM = " + zqdm);
		mZQDM = zqdm;
	}	
} //end class
