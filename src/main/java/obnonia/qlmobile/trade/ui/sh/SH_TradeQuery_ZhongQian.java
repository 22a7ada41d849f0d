/*
 * Runs a date-range query screen on top of the inherited list base, using query function 10026.
 * The request fires once from onCreate. Each returned record is turned into a name-to-value map
 * keyed by the configured field names. When an adapter row button is clicked, the selected row's
 * map and the field names are handed through the application object to TradeDetailActivity.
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

//中签查询
public class SH_TradeQuery_ZhongQian extends SH_TradeQuery_HVList_Base {

	//log tag
	public static final String TAG = "SH_TradeQuery_ZhongQian";
	
	//extend from the parent class========================================================================
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		_func_id = 10026;
		mMSGID = 15;

		initConfig();
		initCtrls();
		initHeader();
		initCtrlsListener();

		// SendRequest returns early and resets this flag whenever it is true, so it is cleared
		// here or the initial SendRequest(1) below would do nothing.
		mMyApp.mTradeNotRequestFlag = false;
		mStartPos = 0;
		SendRequest(1);
	}
		
	@Override
	protected void onResume() {
		super.onResume();
	}
		
	@Override
	protected void initCtrls() {
		super.initCtrls();	
	}
	
	@Override
	protected void initCtrlsListener() {
		super.initCtrlsListener();
		
		m_btn_Start.setOnClickListener(mBtnStartListener);
		m_btn_End.setOnClickListener(mBtnEndListener);

		mListItemClickListener = new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				//判断是否点击的最后一行
				if(position >= mListDatas.size()) {
					// Rows at or past mListDatas.size() (for example the adapter's extra loading
					// row) are ignored; a valid row does nothing here either, because details open
					// through proc_MSG_ADAPTER_BUTTON_CLICK.
					return;
				}	
			}		
		};	
		mListView.setOnItemClickListener(mListItemClickListener);
	}

	@Override
	public void SendRequest(int reset) {
		// The flag is a one-shot skip: a true value consumes this call and clears itself, so only
		// the next call reaches the network.
		if(mMyApp.mTradeNotRequestFlag) {
			mMyApp.mTradeNotRequestFlag = false;
			return;
		}

		//判断输入参数
		if(mDate_Start.length()==0 || mDate_End.length()==0 ) {	
			// Both dates must be non-empty; otherwise the request is dropped after logging, and
			// mLoading and the adapter's loading state are left unchanged.
			L.e(TAG, "SendRequest: Date is null!");
			return;
		}
		
		L.d(TAG, "SendRequest");
		
		// A non-zero reset clears both lists and mStartPos, so results replace the old rows; 0
		// leaves the existing rows in place.
		if (reset != 0) {
			mListDetailDatas.clear();
			mListDatas.clear();
			mStartPos = 0;
		}

		mLoading = true;			
		mListAdapter.showLoading(true);			
		// The handler is registered before the request so the reply is delivered to this screen's
		// mHandler.
		mMyApp.mTradeNet.setMainHandler(mHandler);
		mMyApp.mTradeNet.Request_QueryZhongQian(mDate_Start, mDate_End,"",0);	
		
		L.d(TAG, "mDate_Start = " + mDate_Start + ", mDate_End = " + mDate_End);
	}
	
	@Override
	protected void loadListData() {
		super.loadListData();
	}
		
	@Override
	protected TradeListItemView.ListData getListData(Map<String, String> map) {	
		return super.getListData(map);
	}
		
	@Override
	protected Map<String, String> loadDetailInfo(int id) {		
		Map<String, String> listDetailDatas = null;
		
		if (mdbf == null || id < 0) {
			return listDetailDatas;
		}
			
		// Moves the result set's cursor to record id; the reads below all come from that record.
		mdbf.Goto(id);
		listDetailDatas = new HashMap<String, String>();
		
		int j = 0;
		String field2 = null;
		for (j = 0; j < names.length; j++)
		{
			String field1 = names[j].toString();
			
			// Field id 23 is read as an int and converted to text; every other id is read as a
			// string. Values are keyed by names[j], so a repeated name keeps only its last value.
			if(ids[j]==23) {
				field2 = String.valueOf(mdbf.GetFieldValueINT(ids[j]));
			}
			else {
				field2 = mdbf.GetFieldValueString(ids[j]);
			}
			listDetailDatas.put(field1, field2);
		}

		return listDetailDatas;
	}
		
	@Override
	protected void proc_MSG_ADAPTER_BUTTON_CLICK(Message msg){
		// msg.arg1 indexes mListDetailDatas. The row map and field names go through the
		// application object, and the bundle carries only the title.
		mMyApp.mDetailDatas = mListDetailDatas.get(msg.arg1);
		mMyApp.mDetailTag = names;
				
		stockIntent = new Intent(this, TradeDetailActivity.class);
		Bundle b = new Bundle();
		b.putString("Title", "中签查询详细");
		stockIntent.putExtras(b);		
		
		startActivity(stockIntent);		
	}
}
