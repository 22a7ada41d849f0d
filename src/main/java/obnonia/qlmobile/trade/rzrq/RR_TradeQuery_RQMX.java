/*
 * Lists the records from Request_RZRQ_Query_RQDetail, paged by mStartPos and mRequestNum, with its
 * leading filter arguments left empty or 0. onCreate sets the function and message ids, runs the
 * base init steps and sends a first request with the list reset. loadDetailInfo maps each column
 * name to a field of the mdbf record at a given position. A row button shows that map in
 * TradeDetailActivity via mMyApp.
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

public class RR_TradeQuery_RQMX extends SH_TradeQuery_HVList_Base
{
	public static final String TAG			= "RR_TradeQuery_RQMX";
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		//set _func_id
		_func_id = 10125;
		mMSGID = 125;
		
		initConfig();
		initCtrls();
		initHeader();
		initCtrlsListener();
		
		// Cleared so the SendRequest(1) below is not swallowed by a leftover flag.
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
		// No date range is used, so both date buttons are hidden.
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
				if (arg2 < mListDatas.size())
				{
				}
			}
		};
		mListView.setOnItemClickListener(mListItemClickListener);
	}

	@Override
	public void SendRequest(int nDir)
	{
		// A set flag cancels this one call and is reset.
		if (mMyApp.mTradeNotRequestFlag)
		{
			mMyApp.mTradeNotRequestFlag = false;
			return;
		}
		L.d(TAG, "SendRequest");
		// Nonzero nDir means a fresh query from record 0 with empty lists; 0 continues from
		// mStartPos.
		if (0 != nDir)
		{
			mListDetailDatas.clear();
			mListDatas.clear();
			mStartPos = 0;
		}
		mLoading = true;
		mListAdapter.showLoading(true);
	
		// mTradeNet is app-wide, so its handler is reset to this screen before each request.
		mMyApp.mTradeNet.setMainHandler(mHandler);
		mMyApp.mTradeNet.Request_RZRQ_Query_RQDetail("", "",0,0,mStartPos,mRequestNum);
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
		// Returns null when there is no record set or pos is negative.
		if (mdbf == null  ||  (pos < 0))
		{
			return dataMap;
		}
		
		// copy current request net record to map
		mdbf.Goto(pos);
		dataMap = new HashMap<String, String>();
		// names[i] gives the key and ids[i] the field, so ids must be at least as long as names;
		// fields 7 and 6 are read as ints and stored as text.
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
		// The chosen row, indexed by msg.arg1, and the column names are left on mMyApp for the
		// detail screen opened next.
		mMyApp.mDetailDatas = mListDetailDatas.get(msg.arg1);
		mMyApp.mDetailTag = names;
		
		stockIntent = new Intent(RR_TradeQuery_RQMX.this, TradeDetailActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("Title", "详细");
		stockIntent.putExtras(bundle);
		startActivity(stockIntent);
	}
	
}
