/*
 * Shows the transfer query results as a list, with a detail screen for each row. SendRequest is
 * skipped once when mTradeNotRequestFlag is set, and the flag is cleared. Otherwise a non-zero
 * mode empties both lists and resets mStartPos before the request goes out with this screen's
 * handler as receiver. A reply whose arg1 is 44 stores its MDBF and calls loadListData, which
 * appends one detail map and one display row per record. Tapping a row puts that row's map and the
 * names array into the application object and opens TradeDetailActivity.
 */
package obnonia.qlmobile.trade.ui.sh;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;

import java.util.HashMap;
import java.util.Map;

import obnonia.qlmobile.data.MDBF;
import obnonia.qlmobile.tools.L;
import obnonia.qlmobile.trade.ui.TradeDetailActivity;
import obnonia.qlmobile.trade.ui.TradeListAdapter;
import obnonia.qlmobile.trade.ui.TradeListItemView;
import obnonia.qlmobile.trade.ui.Trade_Define_UI;

/**
 * 转账查询界面
 */
public class SH_TradeTransfer_QueryTransfer extends SH_TradeTransfer_HVList_Base {
	public static final String TAG = "SH_TradeTransfer_QueryTransfer";
	/**
	 * This id selects which column configuration initConfig loads.
	 */
	public int _func_id = 10022;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must precede initCtrls and initHeader, which use the heads, names and ids filled here.
		initConfig();

		initCtrlsListener();
		initCtrls();
		initHeader();

		// Mode 1 clears the lists, so the first load starts from an empty list at position 0.
		SendRequest(0 + 1);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	// ////////////////////////////////////////////////////////////
	// 初始化控件配置信息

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
		mListAdapter = new TradeListAdapter(mMyApp, mContext, mHandler, mListView, mListDatas, 32);
		mListView.setAdapter(mListAdapter);
		mListAdapter.showLoading(true); // 默认加载
		mTitleText.setText("转账查询");
		m_btn_Query.setText("刷新");
	}

	// 初始化控件监听
	@Override
	protected void initCtrlsListener() {
		super.initCtrlsListener();
	}

	// -----------------------------------------------------------------

	// 发送请求
	@Override
	public void SendRequest(int mod) {
		// The flag suppresses exactly one request and is reset here, so the next call goes
		// through.
		if (mMyApp.mTradeNotRequestFlag) {
			mMyApp.mTradeNotRequestFlag = false;
			return;
		}

		L.d(TAG, "SendRequest");
		// Mode 0 keeps the current rows and mStartPos; any other mode starts the list from
		// scratch.
		if (mod != 0) {
			// 清空列表数据
			mListDetailDatas.clear();
			mListDatas.clear();
			mStartPos = 0;
		}
		mLoading = true;
		mListAdapter.showLoading(true); // 默认加载

		// 发送请求
		mMyApp.mTradeNet.setMainHandler(mHandler);
		// The reply comes back through mHandler into proc_MSG_UPDATE_DATA.
		mMyApp.mTradeNet.Request_YZZZ_QueryTransfer(null);
	}

	// 加载列表数据
	@Override
	protected void loadListData() {
		mTotalNum = mMyApp.mItemCount;
		if (mTotalNum == 0 && mListAdapter.isEmpty()) {
			mListDetailDatas.clear();
			mListDatas.clear();
		}

		int nRealItem = mdbf.GetRecNum();
		for (int i = 0; i < nRealItem; i++) {
			// Records past mTotalNum are skipped. With mStartPos 0, mTotalNum 3 and 4 records, the
			// fourth gives 4 > 3 and ends the loop.
			if (mStartPos + i + 1 > mTotalNum) {
				break;
			}
			Map<String, String> detailItemInfo = loadDetailInfo(i);
			if (detailItemInfo == null) {
				break;
			}
			// 加载详细数据
			mListDetailDatas.add(detailItemInfo);

			// 加载列表数据
			TradeListItemView.ListData listData = getListData(detailItemInfo);
			// Rows are only appended here, so after a mode-0 request the new records follow the
			// existing ones.
			mListDatas.add(listData);
		}
		mListAdapter.notifyDataSetChanged();
	}

	protected TradeListItemView.ListData getListData(Map<String, String> detailItemInfo) {
		TradeListItemView.ListData listData = new TradeListItemView.ListData();

		int objWidth = 100;
		// Used for every column except id 1, which gets the configured list-item color.
		int objTxtColor = Color.BLACK;

		for (int i = 0; i < mMyApp.tradeHV_cfg_array_ColItems.size(); i++) {
			String key = mMyApp.tradeHV_cfg_table_IdName
					.get(mMyApp.tradeHV_cfg_array_ColItems.get(i));
			if (mMyApp.tradeHV_cfg_array_ColItems.get(i) == 1) {
				String text = (String) detailItemInfo.get(key);
				if (text.equals(mMyApp.m_AccountInfo.ZJZH_JYTZ)) {
					text = "*" + text;
				}
				listData.addListField(text, objWidth,
						Trade_Define_UI.COLOR_TXT_LISTITEM_BLACK);
			} else {
				listData.addListField(
						(String) detailItemInfo.get(key), objWidth, objTxtColor);
			}
		}
		return listData;
	}

	// -----------------------------------------------------------------

	private Map<String, String> loadDetailInfo(int itemPos) {
		if (mdbf == null || itemPos < 0) {
			return null;
		}
		mdbf.Goto(itemPos);
		Map<String, String> map = new HashMap<String, String>();
		for (int i = 0; i < names.length; i++) {
			String text1 = names[i].toString();
			String text = new String();
			// Ids 0x24, 0x06 and 0x26 are read as integers and stored as decimal strings; all
			// other ids are read as strings.
			if (ids[i] == 0x24 || ids[i] == 0x06 || ids[i] == 0x26) {
				text = String.valueOf(mdbf.GetFieldValueINT(ids[i]));
			} else {
				text = mdbf.GetFieldValueString(ids[i]);
			}
			if (ids[i] == 0x01&& text.equals(mMyApp.m_AccountInfo.ZJZH_JYTZ)) {
				text = "*" + mdbf.GetFieldValueString(ids[i]);
			}
			map.put(text1, text);
		}
		// Read from the current record on every call, so after loadListData mmlb holds the value
		// from the last record loaded.
		mmlb = mdbf.GetFieldValueINT(0x24);

		return map;
	}

	// 点击列表项
	@Override
	protected void proc_MSG_ADAPTER_BUTTON_CLICK(Message msg) {
		// arg1 is used as the row index; mListDetailDatas and mListDatas are appended together, so
		// the index matches the tapped row.
		mMyApp.mDetailDatas = mListDetailDatas.get((int) msg.arg1);
		mMyApp.mDetailTag = names;
		Intent intent = new Intent(this, TradeDetailActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("Title", "转账详细");
		intent.putExtras(bundle);
		SH_TradeTransfer_QueryTransfer.this.startActivity(intent);
	}

	// 处理网络返回的数据
	@Override
	protected void proc_MSG_UPDATE_DATA(Message msg) {
		L.d(TAG, "proc_MSG_UPDATE_DATA--->msgid = " + msg.arg1);
		// Replies with any other arg1 are ignored here.
		if (msg.arg1 == 44) {
			// 刷新界面，停止转动
			refreshUI(false);
			// 保存主数据库
			mdbf = (MDBF) msg.obj;
			// refreshUI runs first, and mdbf must be assigned before loadListData, which reads it.
			loadListData();
		}
	}
}
