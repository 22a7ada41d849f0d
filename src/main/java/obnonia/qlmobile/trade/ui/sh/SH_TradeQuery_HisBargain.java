/*
 * Lists history bargain records for a start and end date and opens a detail screen for a chosen
 * row. onCreate sets this screen's ids, runs the init steps and sends a first request with a full
 * reset. SendRequest then asks for pages starting at mStartPos. loadDetailInfo turns the current
 * mdbf record into a name-to-value map and keeps its field 20 in mmlb, which getListData reads to
 * color the row, so the color follows whichever record loadDetailInfo read last.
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

public class SH_TradeQuery_HisBargain extends SH_TradeQuery_HVList_Base
{
	public static final String TAG = "SH_TradeQuery_HisBargain";
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{	
		super.onCreate(savedInstanceState);
		
		_func_id = 10011;
		mMSGID = 4;
		initConfig();
		initCtrls();
		initHeader();
		initCtrlsListener();
		
		// Clearing the shared one-shot skip flag here keeps a flag left set earlier from
		// swallowing the first SendRequest(1) below.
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
		// A set flag cancels exactly this call and is cleared, so the next call goes through.
		if ( mMyApp.mTradeNotRequestFlag )
		{
			// skip this one request and reset the flag
			mMyApp.mTradeNotRequestFlag = false;
			return;
		}
		
		// If either date is empty, nothing is cleared and no request is sent, so the list keeps
		// its current rows.
		if ( mDate_Start.length()==0 || mDate_End.length()==0 )
		{
			L.e(TAG, "SendRequest: Date is null!");
			return;
		}
		
		L.d(TAG, "SendRequest");
		
		// A non-zero clearflag starts a fresh query by emptying both lists and restarting paging.
		// For example, onCreate's SendRequest(1) asks for mRequestNum rows from position 0. With
		// 0, the loaded rows and mStartPos are kept.
		if ( clearflag != 0 )
		{
			mListDetailDatas.clear();		
			mListDatas.clear();
			mStartPos = 0;
		}
		mLoading = true;
		mListAdapter.showLoading(true);
		
		mMyApp.mTradeNet.setMainHandler(mHandler);
		mMyApp.mTradeNet.Request_QueryHistoryBargain(mStartPos, mRequestNum, mDate_Start, mDate_End);
	}
	
	protected void loadListData()
	{		
		super.loadListData();
	}
	
	protected TradeListItemView.ListData getListData(Map<String, String> mapData)
	{
		TradeListItemView.ListData listdata = new TradeListItemView.ListData();
		// One color serves the whole row. It comes from mmlb as last set by loadDetailInfo.
		int color = getColorByMMLB(mmlb);
		
		int width = 100;
		// Each configured column id maps to a field name, which keys into mapData, and each field
		// is 100 wide. A name absent from mapData gives a null text.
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
    	// Returns null, not an empty map, when there is no mdbf or the position is negative.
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
        	// Field ids 22 and 38 go through GetFieldValueINT and are stored as decimal text.
        	// Repeated names overwrite earlier entries.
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
		// msg.arg1 picks the row. Its map and the field names are put on shared mMyApp fields;
		// only the title travels in the Intent extras, under "Title".
		mMyApp.mDetailDatas = mListDetailDatas.get(msg.arg1);
		mMyApp.mDetailTag = names;
		stockIntent = new Intent(SH_TradeQuery_HisBargain.this, TradeDetailActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("Title", "\u6210\u4ea4\u8be6\u7ec6");		
		stockIntent.putExtras(bundle);
		startActivity(stockIntent);		
	}
}
