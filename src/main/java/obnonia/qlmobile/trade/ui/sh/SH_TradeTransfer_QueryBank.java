/*
 * Loads the bank-side fund query into a list. onCreate picks the function id from mSFCG_Flag,
 * loads that id's column configuration from the application object, builds the list and header,
 * sends a first query, and then sets up the spinners. SendRequest makes this screen's handler the
 * receiver and passes the current bank info and both typed passwords to the trade network object.
 * loadListData turns each record in mdbf into a map keyed by the configured names and into a
 * display row, writing both into the lists at the same absolute position.
 */
package obnonia.qlmobile.trade.ui.sh;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.util.HashMap;
import java.util.Map;

import obnonia.qlmobile.tools.L;
import obnonia.qlmobile.trade.ui.TradeListAdapter;
import obnonia.qlmobile.trade.ui.TradeListItemView;
import obnonia.qlmobile.trade.ui.Trade_Define_UI;

/**
 * 银行资金查询界面
 */

public class SH_TradeTransfer_QueryBank extends SH_TradeTransfer_HVList_Base {
	public static final String TAG = "SH_TradeTransfer_QueryBank";
	/**
	 * This is the default function id; onCreate replaces it with 10032 when mSFCG_Flag is set, and
	 * that must happen before initConfig reads it.
	 */
	public int _func_id = 10024; 

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (mMyApp.mSFCG_Flag) {
			_func_id = 10032;
		}
		
		// Runs before the controls and header are built so that heads, names and ids are already
		// filled from the configuration for _func_id.
		initConfig();

		initCtrlsListener();
		initCtrls();
		initHeader();
		// Issued after initCtrls, so the loading state the adapter was given is showing while the
		// reply is pending.
		SendQueryFundRequest(0 + 1);
		
		initSpinnersListener();
		initSpinners();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * 处理数据
	 */
	protected void initHandle() {
		// Only messages whose what is 200 reach proc_MSG_UPDATE_DATA; every other message goes
		// only to the base Handler.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 200:
					proc_MSG_UPDATE_DATA(msg);
					break;
				default:
					break;
				}

				super.handleMessage(msg);
			}
		};
	}

	// 初始化控件属性配置
	@Override
	protected void initConfig() {
		mMyApp.initConfig_Trade(_func_id);
		heads = mMyApp.tradeHV_cfg_heads;
		names = mMyApp.tradeHV_cfg_names;
		ids = mMyApp.tradeHV_cfg_ids;
	}

	// 初始化控件
	@Override
	protected void initCtrls() {
		super.initCtrls();
		// The adapter is given mListDatas itself, so rows that loadListData sets or adds later
		// appear once notifyDataSetChanged is called.
		mListAdapter = new TradeListAdapter(mMyApp, mContext, mHandler, mListView, mListDatas, 32);
		mListView.setAdapter(mListAdapter);
		mListAdapter.showLoading(true); // 默认加载

		mTitleText.setText("银行资金查询");
		m_btn_Query.setText("刷新");
	}

	// 初始化控件监听
	@Override
	protected void initCtrlsListener() {
		super.initCtrlsListener();
	}

	// 发送请求
	@Override
	public void SendRequest(int mode) {
		L.d(TAG, "SendRequest");
		// 发送请求
		showProgress();
		// The handler is set before the request so the reply is posted to this screen's mHandler.
		mMyApp.mTradeNet.setMainHandler(mHandler);
		mMyApp.mTradeNet.Request_YZZZ_QueryBankMoney(m_cur_BankInfo.yhbm, m_cur_BankInfo.yhzh, m_cur_BankInfo.hbdm, m_edit_bank_password.getText().toString() , 
				m_edit_money_password.getText().toString());
	}

	// 加载列表数据
	@Override
	protected void loadListData() {
		mTotalNum = mMyApp.mItemCount;
		L.d(TAG, "mTotalNum = " + mTotalNum);
		// A reply with zero items while the adapter is empty clears both lists, so no leftover
		// rows remain.
		if (mTotalNum == 0 && mListAdapter.isEmpty()) {
			mListDetailDatas.clear();
			mListDatas.clear();
		}

		int nRealItem = mdbf.GetRecNum();
		for (int i = 0; i < nRealItem; i++) {
			// Stops at the reported total. With mStartPos 10, mTotalNum 12 and 5 records, i = 0
			// and 1 are loaded, and i = 2 gives 13 > 12 and breaks.
			if (mStartPos + i + 1 > mTotalNum) {
				break;
			}
			Map<String, String> detailItemInfo = loadDetailInfo(i);
			if (detailItemInfo == null) {
				break;
			}
			// 加载详细数据
			if (mStartPos + i < mListDetailDatas.size()) {
				mListDetailDatas.set(mStartPos + i, detailItemInfo);
			} else {
				mListDetailDatas.add(detailItemInfo);
			}

			// 加载列表数据
			TradeListItemView.ListData listData = getListData(detailItemInfo);
			if (mStartPos + i < mListDatas.size()) {
				mListDatas.set(mStartPos + i, listData);
			} else {
				mListDatas.add(listData);
			}
		}
		mListAdapter.notifyDataSetChanged();
	}

	protected TradeListItemView.ListData getListData(Map<String, String> detailItemInfo) {
		TradeListItemView.ListData listData = new TradeListItemView.ListData();

		int objWidth = 100;
		int objTxtColor = Trade_Define_UI.COLOR_TXT_LISTITEM_BLACK;

		for (int i = 0; i < mMyApp.tradeHV_cfg_array_ColItems.size(); i++) {
			String key = mMyApp.tradeHV_cfg_table_IdName
					.get(mMyApp.tradeHV_cfg_array_ColItems.get(i));
			// Column id 1 gets a "*" prefix when it equals ZJZH_JYTZ; a value already prefixed in
			// loadDetailInfo no longer matches, so it is not prefixed twice.
			if (mMyApp.tradeHV_cfg_array_ColItems.get(i) == 1) {
				String text = (String) detailItemInfo.get(key);
				if(text.equals(mMyApp.m_AccountInfo.ZJZH_JYTZ)) {
					text = "*" + text;
				}
				listData.addListField(text, objWidth,
						Trade_Define_UI.COLOR_TXT_LISTITEM_BLACK);
			} else {
				listData.addListField(
						(String) detailItemInfo.get(key), objWidth,
						objTxtColor);
			}
		}
		return listData;
	}

	// -----------------------------------------------------------------

	private Map<String, String> loadDetailInfo(int itemPos) {
		if (mdbf == null || itemPos < 0) {
			return null;
		}
		// Moves the record cursor, and every field read in the loop below comes from that record.
		mdbf.Goto(itemPos);
		Map<String, String> map = new HashMap<String, String>();
		for (int i = 0; i < names.length; i++) {
			String text1 = names[i].toString();
			String text = new String();
			// Field id 6 is read as an integer and stored as its decimal string; every other id is
			// read as a string.
			if (ids[i] == 6) {
				text = String.valueOf(mdbf.GetFieldValueINT(ids[i]));
			} else {
				text = mdbf.GetFieldValueString(ids[i]);
			}
			if(ids[i] == 1 && text.equals(mMyApp.m_AccountInfo.ZJZH_JYTZ)) {
				text = "*" + mdbf.GetFieldValueString(ids[i]);
			}
			map.put(text1, text);
		}

		return map;
	}
}
