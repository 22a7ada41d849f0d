/*
 * Lists the records returned by Request_QueryNewStock for a date range and opens a detail screen
 * for one row. onCreate sets the ids, runs the init steps and sends a first request that resets
 * the list. Row text and color come from the base class's getListData. loadDetailInfo only builds
 * the name-to-value map for record nPos of mdbf; it does not write mmlb.
 */
package obnonia.qlmobile.trade.ui.sh;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;

import java.util.HashMap;
import java.util.Map;

import obnonia.qlmobile.tools.L;
import obnonia.qlmobile.trade.ui.TradeDetailActivity;
import obnonia.qlmobile.trade.ui.TradeListItemView;

public class SH_TradeQuery_NewStock extends SH_TradeQuery_HVList_Base
{
	public static final String TAG = "SH_TradeQuery_NewStock";
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{	
		super.onCreate(savedInstanceState);
		
		_func_id = 10025;
		mMSGID = 14;
		initConfig();
		initCtrls();
		initHeader();
		initCtrlsListener();
		
		// Clearing the shared skip flag keeps the first SendRequest(1) below from being dropped.
		mMyApp.mTradeNotRequestFlag = false;
		mStartPos = 0;
		SendRequest(1);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}

	protected void initCtrls()
	{
		super.initCtrls();
	}
	
	protected void initCtrlsListener()
	{
		super.initCtrlsListener();
		
		m_btn_Start.setOnClickListener(mBtnStartListener);
		m_btn_End.setOnClickListener(mBtnEndListener);
		
		mListItemClickListener = new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3)
			{
				mListDatas.size();
			}
		};
		mListView.setOnItemClickListener(mListItemClickListener);	
	}	
	
	public void SendRequest(int clearflag)
	{
		// A set flag skips this single call and is reset, so the next call proceeds.
		if ( mMyApp.mTradeNotRequestFlag )
		{
			// skip this one request and reset the flag
			mMyApp.mTradeNotRequestFlag = false;
			return;
		}
		
		// If either date is empty, the method returns without clearing the lists or sending a
		// request.
		if ( mDate_Start.length()==0 || mDate_End.length()==0 )
		{
			L.e(TAG, "SendRequest: Date is null!");
			return;
		}
		
		L.d(TAG, "SendRequest");
		
		// A non-zero clearflag empties both lists and puts mStartPos back to 0. With 0, both are
		// kept.
		if ( clearflag != 0 )
		{
			mListDetailDatas.clear();		
			mListDatas.clear();
			mStartPos = 0;
		}
		mLoading = true;
		mListAdapter.showLoading(true);
		
		mMyApp.mTradeNet.setMainHandler(mHandler);
		// The request gets the date range plus two fixed extra arguments. No paging offset or
		// count is passed.
		mMyApp.mTradeNet.Request_QueryNewStock(mDate_Start, mDate_End, "", 0);
		L.d(TAG, "mDate_Start = " + mDate_Start + ", mDate_End = " + mDate_End);
	}
	
	protected void loadListData()
	{		
		super.loadListData();
	}
	
	protected TradeListItemView.ListData getListData(Map<String, String> mapData)
	{
		return super.getListData(mapData);
	}
	
	protected Map<String, String> loadDetailInfo(int nPos)
	{
		Map<String, String> mapData = null;
    	// With no mdbf or a negative position, the result is null rather than an empty map.
    	if ( mdbf==null || nPos<0 )
    	{
    		return mapData;
    	}
    	
		mdbf.Goto(nPos);
		mapData = new HashMap<String, String>();                         
    	for (int j = 0; j < names.length; ++j )
    	{
    		String name = names[j].toString();
    		String value = new String();
        	// Field ids 23, 24 and 25 are read as int and turned into decimal strings, and all
        	// other ids are read as strings. For example, a names entry paired with id 24 gets
        	// that int's text. A later duplicate name replaces an earlier one.
        	if ( ids[j]==23 || ids[j]==24 || ids[j]==25 )	// these fields are read as integers
        	{
	        	int iValue = mdbf.GetFieldValueINT(ids[j]);
    			value = String.valueOf(iValue);
        	}
        	else
        	{
        		value = mdbf.GetFieldValueString(ids[j]);
        	}
			mapData.put(name, value);
    	}
    	return mapData;
	}
	
	@Override
	protected void proc_MSG_ADAPTER_BUTTON_CLICK(Message msg)
	{
		// msg.arg1 indexes the detail list. The chosen map and the names array are put on mMyApp,
		// while the Intent carries only the title under "Title".
		mMyApp.mDetailDatas = mListDetailDatas.get(msg.arg1);
		mMyApp.mDetailTag = names;
		stockIntent = new Intent(SH_TradeQuery_NewStock.this, TradeDetailActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("Title", "\u65b0\u80a1\u914d\u53f7\u8be6\u7ec6");		
		stockIntent.putExtras(bundle);
		startActivity(stockIntent);		
	}
}
