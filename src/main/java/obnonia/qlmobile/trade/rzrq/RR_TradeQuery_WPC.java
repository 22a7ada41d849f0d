/*
 * Lists rows returned by Request_RZRQ_Query_WPCContract and shows a chosen row in
 * TradeDetailActivity. onCreate assigns the ids, sets up controls and calls SendRequest(1).
 * SendRequest sends the page window mStartPos and mRequestNum and routes the reply to mHandler.
 * loadDetailInfo maps one mdbf record into name/value text.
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

public class RR_TradeQuery_WPC extends SH_TradeQuery_HVList_Base{
	
	public final static String TAG = "RR_TradeQuery_WPC";

	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		_func_id = 10117;
		mMSGID = 117;
		initConfig();
		initCtrls();
		initHeader();
		initCtrlsListener();
		// Cleared so that a flag left set elsewhere on mMyApp cannot swallow this first request.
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
		// Only refresh stays visible. The start and end buttons are hidden.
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
		// A set flag makes this call return without a request and clears the flag for the next
		// one.
		if(mMyApp.mTradeNotRequestFlag){
			mMyApp.mTradeNotRequestFlag = false;
			return;
		}
		
		L.d(TAG, "SendRequest");
		// Nonzero _type discards loaded rows and restarts at position 0. With 0, loading continues
		// from mStartPos.
		if(_type!=0){
			mListDetailDatas.clear();
			mListDatas.clear();
			mStartPos = 0;
		}
		mLoading = true;
		mListAdapter.showLoading(true);
		
		// The handler is attached before the request so the reply reaches this screen.
		mMyApp.mTradeNet.setMainHandler(mHandler);
		mMyApp.mTradeNet.Request_RZRQ_Query_WPCContract(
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
		// Returns null on a null mdbf or a negative position. Otherwise each names[i] is filled
		// from field ids[i] of that record.
		if(mdbf!=null && position >= 0){
			mdbf.Goto(position);
			map  = new HashMap<String, String>();
			for(int i=0;i<names.length; i++){
				String key = names[i].toString();
				String val = new String();
				// Only field 7 is read as an int, so 3 becomes "3".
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
		// Row data and labels pass through mMyApp, and only the title rides in the Intent.
		mMyApp.mDetailTag = names;
		stockIntent = new Intent(this, TradeDetailActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("Title", "详细");
		stockIntent.putExtras(bundle);
		startActivity(stockIntent);
	}

}
