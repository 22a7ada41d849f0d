/*
 * Lists the records from Request_RZRQ_Query_TodayFuZhai, which pages by start position and count
 * only, with no date range. onCreate fixes the ids, runs the base init steps in order and fetches
 * the first page. loadDetailInfo turns one record of mdbf into a name-to-value map. A row button
 * hands that map and the column names to TradeDetailActivity through mMyApp.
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

public class RR_TradeQuery_FZLS_Today extends SH_TradeQuery_HVList_Base
{
	public static final String TAG			= "RR_TradeQuery_FZLS_Today";
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		//set _func_id
		_func_id = 10127;
		mMSGID = 127;
		
		initConfig();
		initCtrls();
		initHeader();
		initCtrlsListener();
		
		// Cleared first because a set flag would make the SendRequest(1) below return without
		// requesting.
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
		
		// Labels the query button "Refresh" (刷新).
		m_btn_Query.setText("刷新");
		// The date buttons are hidden because this request takes no date range.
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
		// The flag suppresses one request and is reset so that the next call goes through.
		if (mMyApp.mTradeNotRequestFlag)
		{
			mMyApp.mTradeNotRequestFlag = false;
			return;
		}
		L.d(TAG, "SendRequest");
		// A nonzero nDir empties both row lists and restarts at record 0; with 0 the current rows
		// and offset are kept.
		if (0 != nDir)
		{
			mListDetailDatas.clear();
			mListDatas.clear();
			mStartPos = 0;
		}
		mLoading = true;
		mListAdapter.showLoading(true);
	
		// Set on every request because mTradeNet is held by the shared app object.
		mMyApp.mTradeNet.setMainHandler(mHandler);
		mMyApp.mTradeNet.Request_RZRQ_Query_TodayFuZhai(mStartPos,mRequestNum);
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
		// With no record set or a negative position there is nothing to read, so null is returned.
		if (mdbf == null  ||  (pos < 0))
		{
			return dataMap;
		}
		
		// copy current request net record to map
		mdbf.Goto(pos);
		dataMap = new HashMap<String, String>();
		// Reads field ids[i] under the key names[i]; ids 7 and 22 come back as ints turned into
		// decimal text, the rest as strings.
		for (int i=0; i<names.length; i++)
		{
			String key = names[i].toString();
			String val = new String();
			if (ids[i] == 7  ||  ids[i] == 22)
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
		// Passes the row at msg.arg1 and the column names through mMyApp, then opens the detail
		// screen titled "详细".
		mMyApp.mDetailDatas = mListDetailDatas.get(msg.arg1);
		mMyApp.mDetailTag = names;
		
		stockIntent = new Intent(RR_TradeQuery_FZLS_Today.this, TradeDetailActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("Title", "详细");
		stockIntent.putExtras(bundle);
		startActivity(stockIntent);
	}
	
}
