/*
 * Lists history entrust records for a date range and opens a detail screen for a chosen row.
 * onCreate assigns this screen's ids, runs the init steps, clears the shared skip flag and sends a
 * first request that resets the list. Later calls to SendRequest page from mStartPos in steps of
 * mRequestNum. loadDetailInfo builds a name-to-value map from record nPos of mdbf and stores that
 * record's field 20 in mmlb. getListData then uses mmlb to color every field of the row.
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

public class SH_TradeQuery_HisEntrust extends SH_TradeQuery_HVList_Base
{
	public static final String TAG = "SH_TradeQuery_HisEntrust";
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{	
		super.onCreate(savedInstanceState);
		
		_func_id = 10027;
		mMSGID = 6;
		initConfig();
		initCtrls();
		initHeader();
		initCtrlsListener();
		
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
		// This is a one-shot skip. A set flag cancels only this call and is reset, so the
		// following call runs.
		if ( mMyApp.mTradeNotRequestFlag )
		{
			// skip this one request and reset the flag
			mMyApp.mTradeNotRequestFlag = false;
			return;
		}
		
		L.d(TAG, "SendRequest");
		
		// Any non-zero clearflag empties the row and detail lists and sets mStartPos to 0, so the
		// request fetches from the first record. With 0, existing rows and the current offset
		// stay.
		if ( clearflag != 0 )
		{
			mListDetailDatas.clear();		
			mListDatas.clear();
			mStartPos = 0;
		}
		mLoading = true;
		mListAdapter.showLoading(true);
		
		// The shared mTradeNet object receives this screen's mHandler before the request is
		// issued.
		mMyApp.mTradeNet.setMainHandler(mHandler);
		mMyApp.mTradeNet.Request_QueryHistoryEntrust(mStartPos, mRequestNum, mDate_Start, mDate_End);
		
		L.d(TAG, "mStartPos = " + mStartPos + ", mRequestNum = " + mRequestNum);
	}
	
	protected void loadListData()
	{		
		super.loadListData();
	}
	
	protected TradeListItemView.ListData getListData(Map<String, String> mapData)
	{
		TradeListItemView.ListData listdata = new TradeListItemView.ListData();
		// Every field of the row gets the color derived from mmlb, which holds the value from the
		// most recent loadDetailInfo call.
		int color = getColorByMMLB(mmlb);
		
		int width = 100;
		// The loop walks the configured column ids in order. Each id is turned into a field name
		// and looked up in mapData, so the row has one field, 100 wide, per configured column.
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
    	// With no mdbf or a negative position, null is returned instead of a map.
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
        	// Ids 22 and 38 are read as int and converted to decimal strings, and every other id
        	// is read as a string. A name that repeats in names keeps its last value.
        	if ( ids[j]==22 || ids[j]==38 )	// these fields are read as integers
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
    	mmlb = mdbf.GetFieldValueINT(20);
    	return mapData;
	}
	
	@Override
	protected void proc_MSG_ADAPTER_BUTTON_CLICK(Message msg)
	{
		// The row picked by msg.arg1 and the names array go onto shared mMyApp fields. The Intent
		// itself carries only the title.
		mMyApp.mDetailDatas = mListDetailDatas.get(msg.arg1);
		mMyApp.mDetailTag = names;
		stockIntent = new Intent(SH_TradeQuery_HisEntrust.this, TradeDetailActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("Title", "\u59d4\u6258\u8be6\u7ec6");		
		stockIntent.putExtras(bundle);
		startActivity(stockIntent);		
	}
}
