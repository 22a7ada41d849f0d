/*
 * Shows the day's transfer records as a list and opens a detail screen for a tapped row.
 * initConfig loads the column layout for function id 10031, and SendRequest asks the trade network
 * object for today's details with this screen's handler as receiver. A reply whose arg1 is 93
 * stores its MDBF and calls loadListData, which reads each record into a name-keyed map and a
 * display row and appends both. One request is skipped whenever mTradeNotRequestFlag is set, and
 * that flag is cleared as it is consumed.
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
 * 划拨明细界面
 */
public class SH_TradeTransfer_SFCG_QueryDetail extends SH_TradeTransfer_HVList_Base {
	
	public static final String TAG = "SH_TradeTransfer_SFCG_QueryDetail";
	/**
	 * Passed to initConfig_Trade to choose the column configuration for this list.
	 */
	public int _func_id = 10031;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Fills heads, names and ids before initCtrls and initHeader use them.
		initConfig();

		initCtrlsListener();
		initCtrls();
		initHeader();
		// A non-zero mode starts the first load on empty lists with mStartPos at 0.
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
		mTitleText.setText("划拨流水");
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
		// This returns without sending anything and leaves the loading state untouched.
		if (mMyApp.mTradeNotRequestFlag) {
			mMyApp.mTradeNotRequestFlag = false;
			return;
		}

		L.d(TAG, "SendRequest");
		// A non-zero mode discards earlier rows; mode 0 appends to them.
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
		// Takes no parameters, unlike the transfer query.
		mMyApp.mTradeNet.Request_DFCG_QueryTodayDetail();
	}

	// 加载列表数据
	@Override
	protected void loadListData() {
		
		mTotalNum = mMyApp.mItemCount;
		// A reply with no items while the adapter is empty clears both lists.
		if (mTotalNum==0 && mListAdapter.isEmpty()) {
			mListDetailDatas.clear();
			mListDatas.clear();
		}

		int nRealItem = mdbf.GetRecNum();
		for (int i = 0; i < nRealItem; i++) {
			// Records beyond mTotalNum are not loaded. With mStartPos 2, mTotalNum 3 and 2
			// records, only i = 0 is loaded, because i = 1 gives 4 > 3.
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
			// Appended in step with mListDetailDatas so the two lists share one index per row.
			mListDatas.add(listData);
		}
		mListAdapter.notifyDataSetChanged();
	}

	protected TradeListItemView.ListData getListData(Map<String, String> detailItemInfo) {
		TradeListItemView.ListData listData = new TradeListItemView.ListData();
		
		int objWidth = 100;
		int objTxtColor = Color.BLACK;
		
		for (int i = 0; i < mMyApp.tradeHV_cfg_array_ColItems.size(); i++) {
			String key = mMyApp.tradeHV_cfg_table_IdName.get(mMyApp.tradeHV_cfg_array_ColItems.get(i));
			// Only column id 1 is checked against ZJZH_JYTZ; a value already prefixed by
			// loadDetailInfo no longer matches.
			if (mMyApp.tradeHV_cfg_array_ColItems.get(i) == 1) {
				String text = (String) detailItemInfo.get(key);
				if(text.equals(mMyApp.m_AccountInfo.ZJZH_JYTZ)){ 
						text = "*" + text;
				}
				listData.addListField(text,objWidth, Trade_Define_UI.COLOR_TXT_LISTITEM_BLACK);
			} else {
				listData.addListField((String) detailItemInfo.get(key),objWidth, objTxtColor);
			}
		}
		return listData;
	}

	// -----------------------------------------------------------------

	private Map<String, String> loadDetailInfo(int itemPos) {
		if (mdbf == null || itemPos < 0) {
			return null;
		}
		// The cursor must be on itemPos before the field reads in the loop.
		mdbf.Goto(itemPos);
		String text1 = new String();
		String text = new String();
		Map<String, String> map = new HashMap<String, String>();
		for (int i = 0; i < names.length; i++) {
			text1 = names[i].toString();
			text = new String();
			// Only field 0x06 is read as an integer; all others are read as strings.
			if (ids[i] == 0x06) {
				text = String.valueOf(mdbf.GetFieldValueINT(ids[i]));
			} else {
				text = mdbf.GetFieldValueString(ids[i]);
			}
			// The prefixed value is read again from the record, so it is the same string that was
			// just compared.
			if(ids[i] == 0x01 && text.equals(mMyApp.m_AccountInfo.ZJZH_JYTZ)) {
				text = "*" + mdbf.GetFieldValueString(ids[i]);
			}
			map.put(text1, text);
		}

		return map;
	}

	// 点击列表项
	@Override
	protected void proc_MSG_ADAPTER_BUTTON_CLICK(Message msg) {
		// arg1 is the tapped row's index into the detail maps, and the names array gives the
		// labels for the detail screen.
		mMyApp.mDetailDatas = mListDetailDatas.get((int) msg.arg1);
		mMyApp.mDetailTag = names;
		Intent intent = new Intent(this, TradeDetailActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("Title", "划拨流水详细");
		intent.putExtras(bundle);
		SH_TradeTransfer_SFCG_QueryDetail.this.startActivity(intent);
	}

	// 处理网络返回的数据
	@Override
	protected void proc_MSG_UPDATE_DATA(Message msg) {
		L.d(TAG, "proc_MSG_UPDATE_DATA--->msgid = " + msg.arg1);

		// Only reply 93 is handled; mdbf is set before loadListData reads it.
		if (msg.arg1 == 93) {
			// 刷新界面，停止转动
			refreshUI(false);
			// 保存主数据库
			mdbf = (MDBF) msg.obj;
			loadListData();
		}

	}
}
