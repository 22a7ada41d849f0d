/*
 * Lists fund holdings page by page, each row coloured by its floating profit. SendRequest asks for
 * holdings from mStartPos and points replies at FundKeepActivity's handler. proc_MSG_UPDATE_DATA
 * takes the reply, fills the rows, then refreshes FundKeepActivity's money panel. loadDetailInfo
 * stores the profit of the record it reads in mFdyk, and getListData uses it right after, so the
 * two run as a pair, one record at a time.
 */
package obnonia.qlmobile.view.fund;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.AttributeSet;

import java.util.HashMap;
import java.util.Map;

import obnonia.qlmobile.data.MDBF;
import obnonia.qlmobile.tools.L;
import obnonia.qlmobile.tools.STD;
import obnonia.qlmobile.trade.data.Fund_Trade_Request;
import obnonia.qlmobile.trade.ui.TradeDetailActivity;
import obnonia.qlmobile.trade.ui.TradeKeep_HVList_Base;
import obnonia.qlmobile.trade.ui.TradeListItemView;
import obnonia.qlmobile.trade.ui.Trade_Define_UI;

/**
 * Fund holdings list of FundKeepActivity (fund_query_keep): Fund_Trade_Request.Request_QueryHold,
 * reply 54, columns from config 10054. Replies go to FundKeepActivity's handler, which passes
 * them back here; a row is coloured by its floating profit (field 43).
 */
public class Fund_Query_Keep extends TradeKeep_HVList_Base {
	public static final String TAG = "Fund_Query_Keep";

	/**
	 * Floating profit of the record read last; it belongs to a row only between loadDetailInfo and
	 * the next getListData.
	 */
	private float mFdyk;

	public Fund_Query_Keep(Context context) {
		super(context);
		_func_id = 10054;
	}

	public Fund_Query_Keep(Context context, AttributeSet attrs) {
		super(context, attrs);
		_func_id = 10054;
	}

	@Override
	public void SendRequest(int i) {
		// Nothing is sent before trade login; after that, a set flag skips one request.
		if (!mMyApp.mTradeLoginFlag)
			return;
		if (mMyApp.mTradeNotRequestFlag) {
			mMyApp.mTradeNotRequestFlag = false;
			return;
		}
		L.d(TAG, "SendRequest--->i = " + i);
		mLoading = true;
		mListAdapter.showLoading(true);
		if (i != 0) {
			mListDetailDatas.clear();
			mListDatas.clear();
			mStartPos = 0;
		}
		// Replies go to FundKeepActivity's handler, not to this view.
		mMyApp.setTradeHandler(mMyApp.mFundKeepActivity.mHandler);
		Fund_Trade_Request.Request_QueryHold(mMyApp.mTradeNet, mMyApp.m_AccountInfo, "", "", "", mStartPos);
	}

	@Override
	public void proc_MSG_UPDATE_DATA(Message msg) {
		refreshUI(false);
		mdbf = (MDBF) msg.obj;
		loadListData();
		// the money panel above follows the holdings
		mMyApp.mFundKeepActivity.m_view_Fund.SendRequest(1);
	}

	protected void loadListData() {
		// the reply's own count: the shared mItemCount may be that of the 146/58 reply which
		// FundKeepActivity.onResume asks for next
		mTotalNum = mStartPos + mdbf.GetRecNum();
		// An empty first page clears the list.
		if (mTotalNum == 0) {
			mListDetailDatas.clear();
			mListDatas.clear();
		}
		// The total test always holds here, since the total is mStartPos plus the record count.
		// Rows that exist are replaced and the rest appended; with mStartPos 10 and 5 records,
		// rows 10 to 14 are written.
		for (int i = 0; i < mdbf.GetRecNum() && mStartPos + i < mTotalNum; i++) {
			Map<String, String> map = loadDetailInfo(i);
			TradeListItemView.ListData data = getListData(map);
			if (mStartPos + i < mListDatas.size()) {
				mListDetailDatas.set(mStartPos + i, map);
				mListDatas.set(mStartPos + i, data);
			} else {
				mListDetailDatas.add(map);
				mListDatas.add(data);
			}
		}
		mListAdapter.notifyDataSetChanged();
	}

	private Map<String, String> loadDetailInfo(int pos) {
		mdbf.Goto(pos);
		Map<String, String> map = new HashMap<String, String>();
		for (int i = 0; i < names.length; i++) {
			// the dividend method (29) is an integer field
			String value = ids[i] == 29 ? String.valueOf(mdbf.GetFieldValueINT(ids[i])) : mdbf.GetFieldValueString(ids[i]);
			map.put(names[i].toString(), value);
		}
		// Field 43 is read at the record just moved to, so mFdyk matches the map returned.
		mFdyk = STD.StringToValue(mdbf.GetFieldValueString(43));
		return map;
	}

	@Override
	protected TradeListItemView.ListData getListData(Map<String, String> map) {
		TradeListItemView.ListData data = new TradeListItemView.ListData();
		int color = Trade_Define_UI.COLOR_TXT_LISTITEM_BLACK;
		// Positive profit takes the buy colour, negative the sell colour, and zero stays black;
		// every cell of the row shares it.
		if (mFdyk > 0)
			color = Trade_Define_UI.COLOR_TXT_LISTITEM_BUY;
		else if (mFdyk < 0)
			color = Trade_Define_UI.COLOR_TXT_LISTITEM_SELL;
		for (int j = 0; j < mMyApp.tradeHV_cfg_array_ColItems.size(); j++) {
			String key = mMyApp.tradeHV_cfg_table_IdName.get(mMyApp.tradeHV_cfg_array_ColItems.get(j));
			data.addListField(map.get(key), 100, color);
		}
		return data;
	}

	@Override
	public void proc_MSG_ADAPTER_BUTTON_CLICK(Message msg) {
		// arg1 is the row index; TradeDetailActivity is started from FundKeepActivity and reads
		// the map and names left on mMyApp.
		mMyApp.mDetailDatas = mListDetailDatas.get(msg.arg1);
		mMyApp.mDetailTag = names;
		Intent intent = new Intent(mMyApp.mFundKeepActivity, TradeDetailActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("Title", "基金详细");
		intent.putExtras(bundle);
		mMyApp.mFundKeepActivity.startActivity(intent);
	}
}
