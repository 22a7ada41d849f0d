/*
 * Lists rows returned by Request_RZRQ_Query_YPCContract, with a detail screen per row. onCreate
 * sets the ids and controls, then SendRequest(1) fetches from row 0. Later calls page with
 * mStartPos and mRequestNum, and the reply goes to mHandler. loadDetailInfo converts the mdbf
 * record at a position into a map keyed by names.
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

public class RR_TradeQuery_YPC extends SH_TradeQuery_HVList_Base{
	
	public final static String TAG = "RR_TradeQuery_YPC";
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		_func_id = 10118;
		mMSGID = 118;
		initConfig();
		initCtrls();
		initHeader();
		initCtrlsListener();
		// Clearing the flag makes sure the SendRequest below actually sends.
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
		// The query button is relabelled as refresh, and the start and end buttons are hidden.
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
		// One request is skipped while the flag is set, and the flag is then cleared.
		if(mMyApp.mTradeNotRequestFlag){
			mMyApp.mTradeNotRequestFlag = false;
			return;
		}
		
		L.d(TAG, "SendRequest");
		// Nonzero _type empties both lists and resets mStartPos. _type 0 keeps them for paging
		// onward.
		if(_type!=0){
			mListDetailDatas.clear();
			mListDatas.clear();
			mStartPos = 0;
		}
		mLoading = true;
		mListAdapter.showLoading(true);
		
		// mHandler is registered on mTradeNet first so this screen receives the result.
		mMyApp.mTradeNet.setMainHandler(mHandler);
		mMyApp.mTradeNet.Request_RZRQ_Query_YPCContract(
				0, mStartPos, mRequestNum);
		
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
		// A null mdbf or negative position yields null. Otherwise Goto selects the record to read.
		if(mdbf!=null && position >= 0){
			mdbf.Goto(position);
			map  = new HashMap<String, String>();
			for(int i=0;i<names.length; i++){
				String key = names[i].toString();
				String val = new String();
				// Field 7 is read as an int and turned into text, so 12 becomes "12". The rest are
				// read as strings.
				if(ids[i]==7){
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
		// The detail screen gets the row and names via mMyApp, and the bundle holds only the
		// title.
		mMyApp.mDetailTag = names;
		stockIntent = new Intent(this, TradeDetailActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("Title", "详细");
		stockIntent.putExtras(bundle);
		startActivity(stockIntent);
	}

}
