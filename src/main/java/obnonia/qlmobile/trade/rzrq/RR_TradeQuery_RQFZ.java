/*
 * Lists the records from Request_RZRQ_Query_RQFuZhai, paged by mStartPos and mRequestNum, with the
 * first three arguments left empty or 0. onCreate sets the ids, builds the screen and sends the
 * first request. Besides showing details, a row click in mType 1 sends one field of the row to
 * mMyApp.mRR_TradeBuySellActivity and closes this screen. loadDetailInfo builds the map for each
 * row, reading fields 7 and 6 as integers.
 */
package obnonia.qlmobile.trade.rzrq;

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
import obnonia.qlmobile.trade.ui.sh.SH_TradeQuery_HVList_Base;

public class RR_TradeQuery_RQFZ extends SH_TradeQuery_HVList_Base
{
	public static final String TAG			= "RR_TradeQuery_RQFZ";
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		//set _func_id
		_func_id = 10114;
		mMSGID = 114;
		
		initConfig();
		initCtrls();
		initHeader();
		initCtrlsListener();
		
		// SendRequest skips and consumes a set flag, so it is cleared here to let the first
		// request out.
		mMyApp.mTradeNotRequestFlag = false;
		mStartPos = 0;
		SendRequest(1);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}

	@Override
	protected void initCtrls()
	{
		super.initCtrls();
		
		m_btn_Query.setText("刷新");
		// Start and end date buttons are hidden; the request below passes no dates.
		m_btn_Start.setVisibility(View.GONE);
		m_btn_End.setVisibility(View.GONE);
	}
	
	@Override
	protected void initCtrlsListener()
	{
		super.initCtrlsListener();
		
		mListItemClickListener = new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3)
			{
				// Positions at or past the number of data rows are ignored; the lookup into
				// mListDetailDatas relies on both lists holding the same rows, which SendRequest
				// keeps by clearing them together.
				if (arg2 < mListDatas.size())
				{
					// type 1: opened to pick a code for the buy/sell screen
					if (mType == 1) 
					{
						// The key is the column name that tradeHV_cfg_table_IdName maps to field
						// id 8, so val is that field's text in the clicked row.
						String val = (String) mListDetailDatas.get(arg2).get(mMyApp.tradeHV_cfg_table_IdName.get(8));
						L.d(TAG, "onItemClick--->val = "+val);
						mMyApp.mRR_TradeBuySellActivity.procCodeFromSelectList(mType,val);
						// Closes this list once the value has been handed to the buy/sell screen.
						finish();
					}else {
						// Any other mType only logs the click.
						L.e(TAG, "onItemClick--->mType!=TYPE_ZJHQ_SELECT_RQFZ");
					}
				}
			}
		};
		mListView.setOnItemClickListener(mListItemClickListener);
	}

	@Override
	public void SendRequest(int nDir)
	{
		if (mMyApp.mTradeNotRequestFlag)
		{
			mMyApp.mTradeNotRequestFlag = false;
			return;
		}
		L.d(TAG, "SendRequest");
		// Nonzero nDir resets both lists and the offset; 0 appends after the rows already loaded.
		if (0 != nDir)
		{
			mListDetailDatas.clear();
			mListDatas.clear();
			mStartPos = 0;
		}
		mLoading = true;
		mListAdapter.showLoading(true);
	
		// The handler is reattached each time because mTradeNet belongs to the app object.
		mMyApp.mTradeNet.setMainHandler(mHandler);
		mMyApp.mTradeNet.Request_RZRQ_Query_RQFuZhai("",0,0,mStartPos,mRequestNum);
		L.d(TAG, "mStartPos = " + mStartPos + ", mRequestNum = " + mRequestNum );
	}
	
	
	@Override
	protected void loadListData()
	{	
		super.loadListData();
	}
	
	@Override
	protected TradeListItemView.ListData getListData(Map<String, String> itemDetailMap)
	{
		return super.getListData(itemDetailMap);
	}
	
	@Override
	protected Map<String, String> loadDetailInfo(int pos)
	{
		Map<String, String> dataMap = null;
		if (mdbf == null  ||  (pos < 0))
		{
			return dataMap;
		}
		
		// copy current request net record to map
		mdbf.Goto(pos);
		dataMap = new HashMap<String, String>();
		// For each i the value of field ids[i] is stored under names[i]; ids 7 and 6 are read as
		// ints, e.g. 25 becomes "25", and the others as strings.
		for (int i=0; i<names.length; i++)
		{
			String key = names[i].toString();
			String val = new String();
			if (ids[i] == 7  ||  ids[i] == 6)
			{
				val = String.valueOf(mdbf.GetFieldValueINT(ids[i]));
			}
			else
			{
				val = mdbf.GetFieldValueString(ids[i]);
			}
			dataMap.put(key, val);
		}
		return dataMap;
	}
	
	@Override
	protected void proc_MSG_ADAPTER_BUTTON_CLICK(Message msg)
	{
		// The row at msg.arg1 and the names go on mMyApp before startActivity so the detail screen
		// finds them.
		mMyApp.mDetailDatas = mListDetailDatas.get(msg.arg1);
		mMyApp.mDetailTag = names;
		
		stockIntent = new Intent(RR_TradeQuery_RQFZ.this, TradeDetailActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("Title", "详细");
		stockIntent.putExtras(bundle);
		startActivity(stockIntent);
	}
	
}
