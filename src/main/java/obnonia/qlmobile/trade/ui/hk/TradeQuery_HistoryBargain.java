/*
 * Concrete query screen that pages records for the chosen date range through the trade network,
 * tagging its replies with 4 and loading the column config 10011. It reads each reply record by
 * the configured column ids, colours rows by one record field, and opens a detail screen when a
 * row button reports a click. onCreate must run initConfig before initCtrls, because initCtrls
 * sizes the headers from the loaded heads.
 */
package obnonia.qlmobile.trade.ui.hk;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;

import java.util.HashMap;
import java.util.Map;

import obnonia.qlmobile.tools.L;
import obnonia.qlmobile.trade.ui.TradeDetailActivity;
import obnonia.qlmobile.trade.ui.TradeListItemView;
import obnonia.qlmobile.trade.ui.Trade_Define_UI;

public class TradeQuery_HistoryBargain extends TradeQuery_Base {
	private static final String TAG = "TradeQuery_HistoryBargain";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mMSGID=4;
		// Both are set before initConfig, which loads the columns for _func_id, and before any
		// reply arrives.
		_func_id=10011;
	    
		initConfig();
		initCtrls();
    	initCtrlsListener();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	
    protected void initCtrls() {
    	super.initCtrls();
    }

    protected void initCtrlsListener() {
    	super.initCtrlsListener();
  
   	 	// The date buttons get the base's picker listeners here.
   	 	m_btn_Start.setOnClickListener(mBtnStartListener);
		m_btn_End.setOnClickListener(mBtnEndListener);
		mListView.setOnScrollListener(mListScrollListener);

        mListItemClickListener = new AdapterView.OnItemClickListener() {
        	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        		mListDatas.size();
        	}
        };
        mListView.setOnItemClickListener(mListItemClickListener);
	}
	
    /*
     * 实现父类函数
     */
    protected  TradeListItemView.ListData getListData(Map<String,String> map){
		TradeListItemView.ListData data = new TradeListItemView.ListData();
		int color = Color.BLACK;
		// Row colour follows field 20 of the record as read into mmlb: 1 and 2 pick the list's buy
		// and sell colours, and anything else gives black.
		if (mmlb == 1)
			color = Trade_Define_UI.COLOR_TXT_LISTITEM_BUY;
		else if(mmlb == 2)
			color = Trade_Define_UI.COLOR_TXT_LISTITEM_SELL;

		int width = (mMyApp.mScreenSize.widthPixels - 30) / heads.length;
		// Columns come from the configured column list, each id mapped to the key under which
		// loadDetailInfo stored its value.
		for (int i = 0; i <mMyApp.trade_cfg_array_ColItems.size(); i++) {
			String key = mMyApp.trade_cfg_table_IdName.get(mMyApp.trade_cfg_array_ColItems.get(i));
			data.addListField(map.get(key),width, color);
		}
		return data;
	}
    
    /*
     * 实现父类函数
     */
	protected Map<String, String> loadDetailInfo(int readpos) 
	{
		if( mdbf==null || readpos<0 ) return null;
		
		// The map is keyed by column name; ids 22 and 38 are read as integers and stored as their
		// decimal text, the rest as strings.
		mdbf.Goto(readpos);
		Map<String, String> map = new HashMap<String, String>();
		
		for (int i = 0; i < names.length; i++) 
		{
			String key = names[i].toString();
			String value = new String();
			
			if( ids[i]==22 ||  ids[i]==38 ) {
				value = String.valueOf(mdbf.GetFieldValueINT(ids[i]));
			}
			else {
				value = mdbf.GetFieldValueString(ids[i]);
			}
			
			map.put(key, value);
		}
		// mmlb holds the last record read, which getListData uses next.
		mmlb=mdbf.GetFieldValueINT(20);
		return map;
	}

	
	public void SendRequest(int RefreshFlag) {
		// A set flag cancels just this one request and is cleared.
		if( mMyApp.mTradeNotRequestFlag  )
		{
			mMyApp.mTradeNotRequestFlag = false;
			return;
		}
		
		if(mDate_Start.length()==0||mDate_End.length()==0)
		{
			L.e(TAG,"SendRequest: Date is null!");
			return;
		}
		L.d(TAG, "SendRequest");
		// A refresh drops the loaded rows and restarts at offset zero; a page request keeps them.
		if(RefreshFlag != 0)
		{
			mListDetailDatas.clear();
			mListDatas.clear();
			mStartPos=0;
		}

		mLoading = true;
		mListAdapter.showLoading(true);
		// The reply is routed to mHandler, where it must carry tag 4 to be loaded.
		mMyApp.mTradeNet.setMainHandler(mHandler);
		mMyApp.mTradeNet.Request_QueryHistoryBargain(mStartPos,mRequestNum,mDate_Start,mDate_End);
	}
	
	protected void proc_MSG_ADAPTER_BUTTON_CLICK(Message msg) 
	{
		// msg.arg1 is the row index; the row's map and the column names pass to the detail screen
		// through the app object.
		mMyApp.mDetailDatas=mListDetailDatas.get(msg.arg1);
		mMyApp.mDetailTag=names;
		
		stockIntent=new Intent(TradeQuery_HistoryBargain.this, TradeDetailActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("Title", "成交详细");
		stockIntent.putExtras(bundle);
		startActivity(stockIntent);
	}
}
