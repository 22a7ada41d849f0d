/*
 * Shows a fund account query list. On creation it loads this screen's column configuration, sets
 * up the list and equal-width headers, hides the date search bar, and sends the account query.
 * When the base handler delivers a record set, loadListData turns each record into a detail map
 * (configured name to value) and a row of display fields. It writes both into the lists at
 * mStartPos + k, so a refresh overwrites rows and a later page appends them.
 */
package obnonia.qlmobile.view.fund;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import obnonia.qlmobile.tools.L;
import obnonia.qlmobile.trade.data.Fund_Trade_Request;
import obnonia.qlmobile.trade.ui.TradeListAdapter;
import obnonia.qlmobile.trade.ui.TradeListItemView;
import obnonia.qlmobile.trade.ui.Trade_Define_UI;

/** 账户查询 */
public class Fund_Query_Account extends Fund_Query_Base {
	public static final String TAG = "Fund_Query_Account";

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// mMSGID is the arg1 value the base handler must see before it passes a data update here,
		// and _func_id selects the column configuration that initConfig loads.
		mMSGID = 58;
		_func_id = 10067;
		
		// initConfig must run before initCtrls, because initCtrls sizes the headers from heads.
		initConfig();
		initCtrls();
		initCtrlsListener();
		// Clearing the flag makes sure the first SendRequest is sent rather than swallowed by its
		// early return.
		mMyApp.mTradeNotRequestFlag = false;
		mStartPos = 0;
		SendRequest(1);
	}

	@Override
	protected void initCtrls() {
		super.initCtrls();
		
		mListAdapter = new TradeListAdapter(mMyApp,	mParent, null, mListView, mListDatas, 31);
		mListView.setAdapter(mListAdapter);
		mListView.setDivider(null);
		mListAdapter.showLoading(true);
		
		//修改列表表头
		int n = heads.length;
		// Integer division splits the view width evenly, for example 720 across 5 heads gives 144
		// each. heads must not have more entries than the five headIDs.
		int colware = mMyApp.mViewWidth / n;
		for (int i = 0; i < n; i++) {
			TextView tv = (TextView) findViewById(headIDs[i]);
			tv.setText(heads[i]);
			ViewGroup.LayoutParams lp = tv.getLayoutParams();
			lp.width = colware;
			tv.setLayoutParams(lp);
		}
		
		//隐藏搜索栏
		m_search_layout.setVisibility(View.GONE);
	}

	@Override
	protected void initCtrlsListener() {
		super.initCtrlsListener();
	}
	
	@Override
	public void SendRequest(int isBrush) {
		// A set flag swallows exactly one request and is then cleared, so the next call goes
		// through.
		if(mMyApp.mTradeNotRequestFlag){
			mMyApp.mTradeNotRequestFlag = false;
			return;
		}
		L.d(TAG, "SendRequest");
		// A nonzero isBrush is a full refresh that empties both lists and restarts at row 0. Zero
		// keeps the loaded rows, for paging.
		if(isBrush != 0){
			mListDetailDatas.clear();
			mListDatas.clear();
			mStartPos = 0;
		}
		// mLoading stops the scroll listener from asking for another page until refreshUI clears
		// it.
		mLoading = true;
		mListAdapter.showLoading(true);
		mMyApp.setTradeHandler(mHandler);
		Fund_Trade_Request.Request_QueryAccount(mMyApp.mTradeNet, mMyApp.m_AccountInfo);
	}
	
	@Override
	protected void loadListData() {
		
		mTotalNum = mMyApp.mItemCount;
		L.e(TAG, "mTotalNum = " + mTotalNum);
		// Lists are cleared only when the server reports no items and the adapter shows none.
		if (mTotalNum == 0 && mListAdapter.isEmpty()) {
			mListDetailDatas.clear();
			mListDatas.clear();
			mListAdapter.notifyDataSetChanged();
			return;
		}
		
		L.e(TAG, "loadListData total = " + mTotalNum + " : mStartPos = " + mStartPos + " : RecNum = " + mdbf.GetRecNum());
		int recnum = mdbf.GetRecNum();
		for(int k = 0; k < recnum; ++k) {
			// Stops at the reported total: with mStartPos 50, total 60 and 50 records, only k 0 to
			// 9 are copied.
			if (mStartPos + k + 1 > mTotalNum)
				break;

			Map<String, String> detailinfo = loadDetailInfo(k);
			// With no record set the copy stops and the adapter is not notified.
			if (detailinfo == null)
				return;

			// Overwrite a row already held at this position, otherwise append, keeping both lists
			// index-aligned.
			if (mStartPos + k < mListDetailDatas.size())
				mListDetailDatas.set(mStartPos + k, detailinfo);
			else
				mListDetailDatas.add(detailinfo);

			TradeListItemView.ListData ld = getListData(detailinfo);
			if (mStartPos + k < mListDatas.size())
				mListDatas.set(mStartPos + k, ld);
			else
				mListDatas.add(ld);
		}

		mListAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Builds one field per configured column, each as wide as a header. Column item 8 is gray and
	 * the rest black. A name missing from the map yields a null field value.
	 */
	protected TradeListItemView.ListData getListData(Map<String, String> m){
		TradeListItemView.ListData ld = new TradeListItemView.ListData();
		int colware = mMyApp.mViewWidth / heads.length;
		for (int j = 0; j < mMyApp.trade_cfg_array_ColItems.size(); j++) {
			String key = mMyApp.trade_cfg_table_IdName.get(mMyApp.trade_cfg_array_ColItems.get(j));
			if(mMyApp.trade_cfg_array_ColItems.get(j).intValue() == 8){
				ld.addListField(m.get(key), colware, Trade_Define_UI.COLOR_TXT_LISTITEM_GRAY);
			}
			else{
				ld.addListField(m.get(key), colware, Trade_Define_UI.COLOR_TXT_LISTITEM_BLACK);
			}
		}
		return ld;
	}
	
	/**
	 * Moves the record cursor to index and maps each configured name to that record's field. It
	 * returns null when there is no record set or the index is negative. ids must be at least as
	 * long as names.
	 */
	protected Map<String, String> loadDetailInfo(int index) {
		if (mdbf == null)
			return null;
		String temp = "";
		if (index < 0) {
			return null;
		} else
			mdbf.Goto(index);

		Map<String, String> map = new HashMap<String, String>();
		for (int i = 0; i < names.length; i++) {
			
			String key = names[i].toString();
			String value = temp;
			// Field id 0x06 is read as an int and stored as its text; every other id is read as a
			// string.
			if (ids[i] == 0x06)
				value = String.valueOf(mdbf.GetFieldValueINT(ids[i]));
			else
				value = mdbf.GetFieldValueString(ids[i]);

			map.put(key, value);
		}

		return map;
	}

}
