/*
 * A page with two list sub-views, of list types 1 and 2, that share one host and one message
 * handler. refreshCtrls sets up both lists again with the host, parent buy type, list type and
 * security code, then refreshes each list and sends its request. mHandler passes network results
 * to the right list: the message code picks the action and arg1 picks the list. The same page is
 * used inside the gallery and inside TradeIPO_ListWindow.
 */
package obnonia.qlmobile.trade.ui.hk;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;

import obnonia.qlmobile.R;
import obnonia.qlmobile.tools.L;

public class TradeIPO_Buy_List extends TradeBuySell_Base
{
	public final static String TAG = TradeIPO_Buy_List.class.getSimpleName(); 
	/**
	 * Set to this in initCtrls and given to both lists as their host.
	 */
	private TradeIPO_Buy_List mHost;
	public TradeIPO_SimplyList m_layout_List_1;
	public TradeIPO_SimplyList m_layout_List_2;
	public int mParentBuyType;
	
	public TradeIPO_ListWindow mWnd;
	
	public TradeIPO_Buy_List(Context context)
	{
		super(context);
		setFocusable(true);
		setFocusableInTouchMode(true);
	}
	
	public TradeIPO_Buy_List(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		setFocusable(true);
		setFocusableInTouchMode(true);
	}
	
	@Override
	protected void onFinishInflate()
	{
		L.i(TAG, "onFinishInflate");
		
		initCtrls();
		initCtrlsListener();
		super.onFinishInflate();
	}
	
	public void initConfig()
	{
		
	}
	
	public void initCtrls()
	{
		mHost = this;

		// The null checks make repeated calls harmless: each list is looked up and set up only
		// once.
		if (null == m_layout_List_1)
		{
			m_layout_List_1 = (TradeIPO_SimplyList) findViewById(R.id.layout_list1);
			m_layout_List_1.setHost(mHost);
			m_layout_List_1.setListType(1);
			L.d(TAG, "m_layout_List_1 = " + m_layout_List_1);
		}
		
		if (null == m_layout_List_2)
		{
			m_layout_List_2 = (TradeIPO_SimplyList) findViewById(R.id.layout_list2);
			m_layout_List_2.setHost(mHost);
			m_layout_List_2.setListType(2);
			L.d(TAG, "m_layout_List_2 = " + m_layout_List_2);
		}
	}
	
	public void initCtrlsListener()
	{
		
	}
	
	public void setHost(TradeIPO_Buy_Gallery host)
	{
	}
	
	public void setWnd(TradeIPO_ListWindow wnd)
	{
		mWnd = wnd;
	}
	
	public void setParentBuyType(int parentBuyType)
	{
		// Stored even when the lists are not found yet, so refreshCtrls can apply it to them
		// later.
		mParentBuyType = parentBuyType;
		
		if (m_layout_List_1 != null)
		{
			m_layout_List_1.setParentBuyType(mParentBuyType);
		}
		
		if (m_layout_List_2 != null)
		{
			m_layout_List_2.setParentBuyType(mParentBuyType);
		}
	}
	
	public Handler mHandler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			// Codes 200 to 204 map to update, error, lock, timeout and disconnect, and arg1 163
			// picks list 1 while 164 picks list 2. For example, what=201 with arg1=164 calls
			// proc_MSG_RET_ERROR on list 2. Any other arg1 is passed on to the superclass without
			// action.
			switch(msg.what)
			{
				case 200:
				{
					if (163 == msg.arg1)
					{
						m_layout_List_1.proc_MSG_UPDATE_DATA(msg);
					}
					else if (164 == msg.arg1)
					{
						m_layout_List_2.proc_MSG_UPDATE_DATA(msg);
					}
				} break;
					
				case 201:
				{
					if (163 == msg.arg1)
					{
						m_layout_List_1.proc_MSG_RET_ERROR(msg);
					}
					else if (164 == msg.arg1)
					{
						m_layout_List_2.proc_MSG_RET_ERROR(msg);
					}
				} break;
				
				case 202:
				{
					if (163 == msg.arg1)
					{
						m_layout_List_1.proc_MSG_LOCK(msg);
					}
					else if (164 == msg.arg1)
					{
						m_layout_List_2.proc_MSG_LOCK(msg);
					}
				} break;
				
				case 203:	//对于超时的处理
				{
					if (163 == msg.arg1)
					{
						m_layout_List_1.proc_MSG_TIMEOUT(msg);
					}
					else if (164 == msg.arg1)
					{
						m_layout_List_2.proc_MSG_TIMEOUT(msg);
					}
				} break;
				
				case 204:	//对于断开连接的处理
				{
					if (163 == msg.arg1)
					{
						m_layout_List_1.proc_MSG_DISCONNECT(msg);
					}
					else if (164 == msg.arg1)
					{
						m_layout_List_2.proc_MSG_DISCONNECT(msg);
					}
				} break;				
			}
			
			// Runs for every message after the dispatch above, including codes this switch does
			// not handle.
			super.handleMessage(msg);
		}
	};
	
	
	public void refreshCtrls(String zqdm)
	{
		{
			if (null != m_layout_List_1)
			{
				L.d(TAG, "refreshCtrls 1--->zqdm = " + zqdm);
				// Every setter is applied again before each refresh, so the list type, buy type
				// and code always match this call. The request with argument 1 is sent only after
				// the list has been refreshed.
				m_layout_List_1.setHost(mHost);
				m_layout_List_1.setParentBuyType(mParentBuyType);
				m_layout_List_1.setListType(1);
				m_layout_List_1.setZQDM(zqdm);
				m_layout_List_1.refreshCtrls();
				m_layout_List_1.sendRequest(1);
			}
			
			if (null != m_layout_List_2)
			{
				L.d(TAG, "refreshCtrls 2--->zqdm = " + zqdm);
				m_layout_List_2.setHost(mHost);
				m_layout_List_2.setParentBuyType(mParentBuyType);
				m_layout_List_2.setListType(2);
				m_layout_List_2.setZQDM(zqdm);
				m_layout_List_2.refreshCtrls();
				m_layout_List_2.sendRequest(1);
			}			
		}
	}
	
}//end class
