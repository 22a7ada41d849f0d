/*
 * Lists rows from a query sent with Request_RZRQ_Query_RZXinYong and opens a detail screen for a
 * row. onCreate sets the ids and controls, then calls SendRequest(1) to fetch the first page from
 * mStartPos into mHandler. loadDetailInfo reads an mdbf record into a map keyed by names. Row taps
 * do nothing beyond the bounds check.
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

public class RR_TradeQuery_RZXY extends SH_TradeQuery_HVList_Base{
	
	public final static String TAG = "RR_TradeQuery_RZXY";

	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		_func_id = 10120;
		mMSGID = 120;
		initConfig();
		initCtrls();
		initHeader();
		initCtrlsListener();
		// SendRequest drops one call while this flag is set, so it is cleared before the first
		// request.
		mMyApp.mTradeNotRequestFlag = false;
		mStartPos = 0;
		SendRequest(1);
    }
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void initCtrls(){
		super.initCtrls();
		// The query button becomes a refresh, and the start and end buttons are hidden.
		m_btn_Query.setText("刷新");
		m_btn_Start.setVisibility(View.GONE);
		m_btn_End.setVisibility(View.GONE);
	}
	
	@Override
	protected void initCtrlsListener(){
		super.initCtrlsListener();
		mListItemClickListener = new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {
				if(position<mListDatas.size()){

				}
			}
		};
		mListView.setOnItemClickListener(mListItemClickListener);
	}
	
	@Override
	public void SendRequest(int _type){
		// The flag skips exactly one request and is reset, so later calls go through.
		if(mMyApp.mTradeNotRequestFlag){
			mMyApp.mTradeNotRequestFlag = false;
			return;
		}
		
		L.d(TAG, "SendRequest");
		// Nonzero _type resets the lists and mStartPos to 0. _type 0 continues from the current
		// mStartPos.
		if(_type!=0){
			mListDetailDatas.clear();
			mListDatas.clear();
			mStartPos = 0;
		}
		mLoading = true;
		mListAdapter.showLoading(true);
		
		// mHandler is set on mTradeNet before each request so the reply is routed to this screen.
		mMyApp.mTradeNet.setMainHandler(mHandler);
		mMyApp.mTradeNet.Request_RZRQ_Query_RZXinYong("", "", 0, 0, mStartPos, mRequestNum);
		
		L.d(TAG,"mStartPos = "+mStartPos+", mRequestNum = "+mRequestNum);
	}
	
	@Override
	protected void loadListData(){
		super.loadListData();
	}

	@Override
	protected TradeListItemView.ListData getListData(Map<String, String> map) {
		return super.getListData(map);
	}

	@Override
	protected Map<String, String> loadDetailInfo(int position) {
		Map<String, String> map = null;
		// Null comes back if mdbf is null or position is negative.
		if(mdbf!=null && position >= 0){
			mdbf.Goto(position);
			map = new HashMap<String, String>();
			for(int i=0;i<names.length; i++){
				String key = names[i].toString();
				String val = new String();
				// Fields 7, 6 and 26 are read as ints and converted to text, so 42 becomes "42".
				// Every other field is read as a string.
				if(ids[i]==7||ids[i]==6||ids[i]==26){
					val = String.valueOf(mdbf.GetFieldValueINT(ids[i]));
				}
				else{
					val = mdbf.GetFieldValueString(ids[i]);
				}
				map.put(key, val);
			}
		}
		return map;
	}
	
	@Override
	protected void proc_MSG_ADAPTER_BUTTON_CLICK(Message msg){
		//arg1 为 position
		mMyApp.mDetailDatas = mListDetailDatas.get(msg.arg1);
		// The detail screen reads its row and labels from mMyApp. The bundle carries only the
		// title.
		mMyApp.mDetailTag = names;
		stockIntent = new Intent(this, TradeDetailActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("Title", "详细");
		stockIntent.putExtras(bundle);
		startActivity(stockIntent);
	}

}
