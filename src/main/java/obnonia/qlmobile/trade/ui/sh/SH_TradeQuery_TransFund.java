/*
 * Lists fund records from Request_QueryMList over a date range and opens a detail screen for one
 * row. onCreate sets the ids, runs the init steps and sends a first request with a reset. Later
 * requests page from mStartPos. loadDetailInfo converts record nPos of mdbf to a name-to-value map
 * and stores that record's field 26 in mmlb. getListData uses mmlb for the row color, so each
 * row's color depends on the record loadDetailInfo read last.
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

public class SH_TradeQuery_TransFund extends SH_TradeQuery_HVList_Base
{
	public static final String TAG = "SH_TradeQuery_TransFund";
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{	
		super.onCreate(savedInstanceState);
		
		_func_id = 10014;
		mMSGID = 9;
		initConfig();
		initCtrls();
		initHeader();
		initCtrlsListener();
		
		// The shared skip flag is cleared so that the initial SendRequest(1) is always sent, apart
		// from the empty-date case.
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
		// A set flag cancels only this one call and is reset, so the next call is sent.
		if ( mMyApp.mTradeNotRequestFlag )
		{
			// skip this one request and reset the flag
			mMyApp.mTradeNotRequestFlag = false;
			return;
		}
		
		// If either date is empty, the method returns early, leaving the lists and paging
		// untouched.
		if ( mDate_Start.length()==0 || mDate_End.length()==0 )
		{
			L.e(TAG, "SendRequest: Date is null!");
			return;
		}
		
		L.d(TAG, "SendRequest");
		
		// A non-zero clearflag starts from scratch with empty lists and mStartPos at 0. For
		// example, SendRequest(1) asks for mRequestNum rows from position 0. A value of 0 keeps
		// the rows and the offset.
		if ( clearflag != 0 )
		{
			mListDetailDatas.clear();		
			mListDatas.clear();
			mStartPos = 0;
		}
		mLoading = true;
		mListAdapter.showLoading(true);
		
		// mHandler is handed to the shared mTradeNet before the request goes out.
		mMyApp.mTradeNet.setMainHandler(mHandler);
		mMyApp.mTradeNet.Request_QueryMList(mStartPos, mRequestNum, mDate_Start, mDate_End);
		
		L.d(TAG, "mStartPos = " + mStartPos + ", mRequestNum = " + mRequestNum);
		L.d(TAG, "mDate_Start = " + mDate_Start + ", mDate_End = " + mDate_End);
	}
	
	protected void loadListData()
	{		
		super.loadListData();
	}
	
	protected TradeListItemView.ListData getListData(Map<String, String> mapData)
	{
		TradeListItemView.ListData listdata = new TradeListItemView.ListData();
		// A single color, taken from the current mmlb, is applied to every field of the row.
		int color = getColorByMMLB(mmlb);
		
		int width = 100;
		// Each configured column id becomes a field name looked up in mapData, giving one 100-wide
		// field per column. A name not present in mapData gives null text.
		for (int i = 0; i < mMyApp.tradeHV_cfg_array_ColItems.size(); i++ )
		{
			String name = mMyApp.tradeHV_cfg_table_IdName.get(mMyApp.tradeHV_cfg_array_ColItems.get(i));
			String str_text = mapData.get(name);
			listdata.addListField(str_text, width, color);
		}
		
		return listdata;
	}
	
	protected Map<String, String> loadDetailInfo(int nPos)
	{
		Map<String, String> mapData = null;
    	// Returns null when there is no mdbf or the position is negative.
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
        	// Only id 28 is read as int and converted to a decimal string; other ids are read as
        	// strings. Duplicate names keep the last value.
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
    	// Field 26, not the int field 28 above, is the one that feeds mmlb and thus the row color.
    	mmlb = mdbf.GetFieldValueINT(26);
    	return mapData;
	}

	@Override
	protected void proc_MSG_ADAPTER_BUTTON_CLICK(Message msg)
	{
		// The row chosen by msg.arg1 and the names array go onto mMyApp fields, and only the title
		// travels in the Intent extras.
		mMyApp.mDetailDatas = mListDetailDatas.get(msg.arg1);
		mMyApp.mDetailTag = names;
		stockIntent = new Intent(SH_TradeQuery_TransFund.this, TradeDetailActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("Title", "\u8d44\u91d1\u8be6\u7ec6");		
		stockIntent.putExtras(bundle);
		startActivity(stockIntent);		
	}
}
