/*
 * Lists JiaoGe records for a start and end date and opens a detail screen for one row. onCreate
 * sets the ids, runs the init steps and sends a first request that clears the list. Row text comes
 * from the base class's getListData. loadDetailInfo turns record nPos of mdbf into a name-to-value
 * map and keeps field 28 in mmlb.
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

public class SH_TradeQuery_JiaoGe extends SH_TradeQuery_HVList_Base
{
	public static final String TAG = "SH_TradeQuery_JiaoGe";
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{	
		super.onCreate(savedInstanceState);
		
		_func_id = 10029;
		mMSGID = 16;
		initConfig();
		initCtrls();
		initHeader();
		initCtrlsListener();
		
		// The shared skip flag is cleared so the first SendRequest(1) below is not skipped by a
		// flag set earlier.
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
		// A set flag makes this one call return early and is cleared, so the call after it is
		// sent.
		if ( mMyApp.mTradeNotRequestFlag )
		{
			// skip this one request and reset the flag
			mMyApp.mTradeNotRequestFlag = false;
			return;
		}
		
		// If either date is empty, the method returns before touching the lists or sending
		// anything.
		if ( mDate_Start.length()==0 || mDate_End.length()==0 )
		{
			L.e(TAG, "SendRequest: Date is null!");
			return;
		}
		
		L.d(TAG, "SendRequest");
		
		// A non-zero clearflag empties both lists and resets mStartPos to 0. A value of 0 leaves
		// them as they are.
		if ( clearflag != 0 )
		{
			mListDetailDatas.clear();		
			mListDatas.clear();
			mStartPos = 0;
		}
		mLoading = true;
		mListAdapter.showLoading(true);
		
		mMyApp.mTradeNet.setMainHandler(mHandler);
		// This request takes only the two dates and the fixed arguments 1 and 0. mStartPos and
		// mRequestNum appear only in the log line below.
		mMyApp.mTradeNet.Request_QueryJiaoGe(mDate_Start, mDate_End, 1, 0);
		
		L.d(TAG, "mStartPos = " + mStartPos + ", mRequestNum = " + mRequestNum);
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
    	// Returns null, not an empty map, for a missing mdbf or a negative position.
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
        	// Only field id 28 is read as int and stored as decimal text; the rest are read as
        	// strings. Repeated names overwrite earlier entries.
        	if ( ids[j]==28 )	// this field is read as an integer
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
    	// The same field 28 is also kept as an int in mmlb.
    	mmlb = mdbf.GetFieldValueINT(28);
    	return mapData;
	}

	@Override
	protected void proc_MSG_ADAPTER_BUTTON_CLICK(Message msg)
	{
		// msg.arg1 selects the row. Its map and the names array are set on mMyApp, and the Intent
		// carries only the title under "Title".
		mMyApp.mDetailDatas = mListDetailDatas.get(msg.arg1);
		mMyApp.mDetailTag = names;
		stockIntent = new Intent(SH_TradeQuery_JiaoGe.this, TradeDetailActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("Title", "\u4ea4\u5272\u5355\u8be6\u7ec6");		
		stockIntent.putExtras(bundle);
		startActivity(stockIntent);		
	}
}
