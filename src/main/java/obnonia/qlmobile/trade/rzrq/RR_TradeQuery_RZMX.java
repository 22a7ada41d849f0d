/*
 * Shows a paged list from one trade query, where a row can open a detail screen or pass a value to
 * mMyApp.mRR_TradeBuySellActivity. onCreate sets the query ids, builds the controls and calls
 * SendRequest(1), which asks mMyApp.mTradeNet for up to mRequestNum rows from mStartPos, with
 * replies going to mHandler. loadDetailInfo turns one mdbf record into a name-to-value map. The
 * detail screen gets its row through mMyApp fields.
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

public class RR_TradeQuery_RZMX extends SH_TradeQuery_HVList_Base{
	
	public final static String TAG = "RR_TradeQuery_RZMX";

	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		_func_id = 10124;
		mMSGID = 124;
		initConfig();
		initCtrls();
		initHeader();
		initCtrlsListener();
		// Cleared first because SendRequest consumes a set flag and sends nothing, which would
		// leave the first load without a request.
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
				// Taps at or past mListDatas.size() are ignored.
				if(position<mListDatas.size()){
					// Only mType 2 or 3 passes a value on. Any other mType logs an error and keeps
					// this screen open.
					if(mType==2 || mType==3){
						Map<String, String> tmp =mListDetailDatas.get(position);
						// The key is the column name that tradeHV_cfg_table_IdName gives for id
						// 10, read from the tapped row's detail map.
						String val = tmp.get(mMyApp.tradeHV_cfg_table_IdName.get(10));
						L.d(TAG,"onItemClick--->val = "+val);
						
						mMyApp.mRR_TradeBuySellActivity.procCodeFromSelectList(mType,val);
						finish();
					}else{
						L.e(TAG,"onItemClick--->mType is error");
					}
				}
			}
		};
		mListView.setOnItemClickListener(mListItemClickListener);
	}

	@Override
	public void SendRequest(int _type){
		// A set flag suppresses exactly one request and is reset here, so the next call goes
		// through.
		if(mMyApp.mTradeNotRequestFlag){
			mMyApp.mTradeNotRequestFlag = false;
			return;
		}
		
		L.d(TAG, "SendRequest");
		// A nonzero _type starts over from row 0 with empty lists. _type 0 keeps mStartPos and the
		// loaded rows, so the result is added to them.
		if(_type!=0){
			mListDetailDatas.clear();
			mListDatas.clear();
			mStartPos = 0;
		}
		mLoading = true;
		mListAdapter.showLoading(true);
		
		mMyApp.mTradeNet.setMainHandler(mHandler);
		mMyApp.mTradeNet.Request_RZRQ_Query_RZDetail("", "",  0, 0, mStartPos, mRequestNum);
		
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
		// Returns null when mdbf is null or position is negative. Otherwise Goto moves to that
		// record before names[i] is paired with field ids[i].
		Map<String, String> map = null;
		if(mdbf!=null && position >= 0){
			mdbf.Goto(position);
			map = new HashMap<String, String>();
			for(int i=0;i<names.length; i++){
				String key = names[i].toString();
				String val = new String();
				// Fields 7 and 6 are read as ints and stored as decimal text, so 1500 becomes
				// "1500". Other fields are read as strings.
				if(ids[i]==7 || ids[i]==6){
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
		// The row map and names are handed over through mMyApp, not the Intent. Only the title
		// goes in the bundle, and msg.arg1 picks the row.
		mMyApp.mDetailTag = names;
		stockIntent = new Intent(this, TradeDetailActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("Title", "详细");
		stockIntent.putExtras(bundle);
		startActivity(stockIntent);
	}
	
}
