/*
 * Lists the records returned by the date-ranged query Request_RZRQ_Query_HisFuZhai. onCreate sets
 * the ids, builds the screen through the base class steps and sends the first request with the
 * list reset. loadDetailInfo copies one record of mdbf into a map from column name to value. A
 * row's button puts that row and the column names on mMyApp before opening TradeDetailActivity.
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

public class RR_TradeQuery_FZLS_His extends SH_TradeQuery_HVList_Base
{
	public static final String TAG			= "RR_TradeQuery_FZLS_His";
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		//set _func_id
		_func_id = 10128;
		mMSGID = 128;
		
		// initCtrlsListener attaches listeners to buttons and mListView that initCtrls has just
		// set up, so it comes after initCtrls.
		initConfig();
		initCtrls();
		initHeader();
		initCtrlsListener();
		
		// SendRequest returns early while this shared flag is set, so clearing it guarantees the
		// first request is sent.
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
		// The date buttons stay visible because mDate_Start and mDate_End are sent with every
		// request.
		m_btn_Start.setVisibility(View.VISIBLE);
		m_btn_End.setVisibility(View.VISIBLE);
	}
	
	@Override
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
		// A set flag skips exactly one request and is consumed by that skip.
		if (mMyApp.mTradeNotRequestFlag)
		{
			mMyApp.mTradeNotRequestFlag = false;
			return;
		}
		L.d(TAG, "SendRequest");
		// Any nonzero nDir starts over from the first record with empty lists; 0 keeps the rows
		// and the mStartPos already held.
		if (0 != nDir)
		{
			mListDetailDatas.clear();
			mListDatas.clear();
			mStartPos = 0;
		}
		mLoading = true;
		mListAdapter.showLoading(true);
	
		// mTradeNet lives on the app object, so the handler is pointed at this screen before each
		// request.
		mMyApp.mTradeNet.setMainHandler(mHandler);
		mMyApp.mTradeNet.Request_RZRQ_Query_HisFuZhai(mStartPos,mRequestNum,mDate_Start,mDate_End);
		L.d(TAG, "mStartPos = " + mStartPos + ", mRequestNum = " + mRequestNum + ", mDate_Start = " + mDate_Start + ", mDate_End = " + mDate_End);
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
		// names and ids are parallel arrays: the key comes from names[i] and the field from
		// ids[i], so ids needs at least names.length entries. Fields 7 and 22 are read as ints and
		// stored as text, e.g. 300 becomes "300".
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
		// msg.arg1 is the row index; the row and the names are set on mMyApp before startActivity,
		// so they are in place when the detail screen opens.
		mMyApp.mDetailDatas = mListDetailDatas.get(msg.arg1);
		mMyApp.mDetailTag = names;
		
		stockIntent = new Intent(RR_TradeQuery_FZLS_His.this, TradeDetailActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("Title", "详细");
		stockIntent.putExtras(bundle);
		startActivity(stockIntent);
	}
	
}
