/*
 * Lists today's fund orders page by page, and serves as the base of the other fund query screens.
 * onCreate runs a fixed order: content view first, then setQuery, whose mMSGID and _func_id
 * initConfig needs, then controls and listeners, and finally the first request on a cleared list.
 * A reply fills rows through loadListData, which builds each row from loadDetailInfo and
 * getListData. Subclasses change only the request, the reply and config, and whether the date bar
 * shows.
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

/**
 * 当日委托: today's fund orders (reply 55), columns from config 10055. It also holds the list
 * code of the other fund queries, which extend it and change the request (SendRequest), the
 * reply and config (setQuery) and whether the date range is shown (hasDateRange).
 */
public class Fund_Query_Entrust extends Fund_Query_Base {
	public static final String TAG = "Fund_Query_Entrust";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initContentView();
		setQuery();
		initConfig();
		initCtrls();
		initCtrlsListener();
		// Cleared so the first request is never skipped by a flag left over from another page.
		mMyApp.mTradeNotRequestFlag = false;
		mStartPos = 0;
		SendRequest(1);
	}

	/** Fund_Query_OFCode sets its own content here. */
	protected void initContentView() {
	}

	protected void setQuery() {
		mMSGID = 55;
		_func_id = 10055;
	}

	protected boolean hasDateRange() {
		return false;
	}

	@Override
	protected void initCtrls() {
		super.initCtrls();
		mListAdapter = new TradeListAdapter(mMyApp, mParent, null, mListView, mListDatas, TradeListItemView.LIST_FUND_DEFAULT);
		mListView.setAdapter(mListAdapter);
		mListAdapter.showLoading(true);

		// the header cells share the width evenly
		int n = Math.min(heads.length, headIDs.length);
		for (int i = 0; i < n; i++) {
			TextView tv = (TextView) findViewById(headIDs[i]);
			tv.setText(heads[i]);
			ViewGroup.LayoutParams lp = tv.getLayoutParams();
			// Each title gets the view width over n; with a 480 wide view and 4 titles, each cell
			// is 120. n also keeps the loop inside headIDs.
			lp.width = mMyApp.mViewWidth / n;
			tv.setLayoutParams(lp);
		}

		// Screens without a date range hide the search bar; Fund_Query_OFCode shows it again after
		// this call.
		if (!hasDateRange())
			m_search_layout.setVisibility(View.GONE);
	}

	@Override
	protected void initCtrlsListener() {
		super.initCtrlsListener();
		if (hasDateRange()) {
			m_btn_Start.setOnClickListener(mBtnStartListener);
			m_btn_End.setOnClickListener(mBtnEndListener);
		}
	}

	/** Clears the list first when isBrush != 0; a set mTradeNotRequestFlag skips one request. */
	protected boolean prepareRequest(int isBrush) {
		if (mMyApp.mTradeNotRequestFlag) {
			mMyApp.mTradeNotRequestFlag = false;
			return false;
		}
		if (isBrush != 0) {
			mListDetailDatas.clear();
			mListDatas.clear();
			mStartPos = 0;
		}
		mLoading = true;
		mListAdapter.showLoading(true);
		// Replies come to this screen's mHandler; returning true tells the caller to send its
		// request now.
		mMyApp.setTradeHandler(mHandler);
		return true;
	}

	@Override
	public void SendRequest(int isBrush) {
		if (prepareRequest(isBrush))
			Fund_Trade_Request.Request_QueryEntrust(mMyApp.mTradeNet, mMyApp.m_AccountInfo, "", "", "", "");
	}

	@Override
	protected void loadListData() {
		// The total comes from the app-wide mItemCount rather than from this reply.
		mTotalNum = mMyApp.mItemCount;
		L.d(TAG, "loadListData total = " + mTotalNum + " : mStartPos = " + mStartPos + " : RecNum = " + mdbf.GetRecNum());
		// A total of 0 empties the list even if rows were shown before.
		if (mTotalNum == 0) {
			mListDetailDatas.clear();
			mListDatas.clear();
		}
		// A reply of N records is written at rows mStartPos to mStartPos+N-1, replacing rows that
		// exist and appending past the end, but never past the total. With mStartPos 20, 10
		// records and a total of 25, only rows 20 to 24 are written.
		for (int k = 0; k < mdbf.GetRecNum() && mStartPos + k < mTotalNum; k++) {
			Map<String, String> detailinfo = loadDetailInfo(k);
			TradeListItemView.ListData ld = getListData(detailinfo);
			if (mStartPos + k < mListDatas.size()) {
				mListDetailDatas.set(mStartPos + k, detailinfo);
				mListDatas.set(mStartPos + k, ld);
			} else {
				mListDetailDatas.add(detailinfo);
				mListDatas.add(ld);
			}
		}
		mListAdapter.notifyDataSetChanged();
	}

	/** The configured columns; the fund code column (id 8) in grey. */
	protected TradeListItemView.ListData getListData(Map<String, String> m) {
		TradeListItemView.ListData ld = new TradeListItemView.ListData();
		// Each cell gets the view width divided by the number of titles; max(1, …) avoids dividing
		// by zero when there are no titles.
		int colware = mMyApp.mViewWidth / Math.max(1, heads.length);
		// Column ids and names come from the app-wide trade_cfg tables on mMyApp.
		for (int j = 0; j < mMyApp.trade_cfg_array_ColItems.size(); j++) {
			int id = mMyApp.trade_cfg_array_ColItems.get(j).intValue();
			ld.addListField(m.get(mMyApp.trade_cfg_table_IdName.get(id)), colware,
					id == 8 ? Trade_Define_UI.COLOR_TXT_LISTITEM_GRAY : Trade_Define_UI.COLOR_TXT_LISTITEM_BLACK);
		}
		return ld;
	}

	/**
	 * Moves mdbf's cursor to record index and maps each column name to its value.
	 */
	protected Map<String, String> loadDetailInfo(int index) {
		mdbf.Goto(index);
		Map<String, String> map = new HashMap<String, String>();
		for (int i = 0; i < names.length; i++) {
			// the currency code (6) is an integer field
			String value = ids[i] == 6 ? String.valueOf(mdbf.GetFieldValueINT(ids[i])) : mdbf.GetFieldValueString(ids[i]);
			map.put(names[i].toString(), value);
		}
		return map;
	}
}
