/*
 * Runs the bank-to-brokerage transfer screen. It uses function 10032 when mSFCG_Flag is set and
 * 10024 otherwise, and loads that function's column config into heads, names and ids. onCreate
 * builds the list, requests fund data and sets up the spinners. SendRequest submits a transfer
 * using the selected bank entry, the amount and both passwords. loadListData copies result records
 * into mListDetailDatas and mListDatas starting at mStartPos, and prefixes values equal to the
 * account's ZJZH_JYTZ with "*".
 */
package obnonia.qlmobile.trade.ui.sh;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

import obnonia.qlmobile.tools.L;
import obnonia.qlmobile.trade.ui.TradeListAdapter;
import obnonia.qlmobile.trade.ui.TradeListItemView;
import obnonia.qlmobile.trade.ui.Trade_Define_UI;

/**
 * 资金转账(银行转券商)
 */
public class SH_TradeTransfer_BanktoStock extends SH_TradeTransfer_HVList_Base {

	//log tag
	public static final String TAG = "SH_TradeTransfer_BanktoStock";

	//内部数据
	public  int _func_id	= 10024;	
	
	//extend from the parent class========================================================================
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Must be set before initConfig, which passes _func_id to initConfig_Trade.
		_func_id = mMyApp.mSFCG_Flag? 10032 : 10024;
		
		initConfig();	
		initCtrlsListener();
		initCtrls();
		initHeader();
		
		//请求数据
		SendQueryFundRequest(1);	
		
		// The spinners are set up after the query is sent.
		initSpinnersListener();
		initSpinners();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void initConfig() {
		mMyApp.initConfig_Trade(_func_id);

		heads = mMyApp.tradeHV_cfg_heads;
		names = mMyApp.tradeHV_cfg_names;
		ids = mMyApp.tradeHV_cfg_ids;
	}
	
	@Override
	protected void initCtrls() {	
		super.initCtrls();

		mListAdapter = new TradeListAdapter (mMyApp, mContext, mHandler, mListView, mListDatas, 32);				
		mListView.setAdapter(mListAdapter);
		mListAdapter.showLoading(true);
		
		//设置标题
		mTitleText.setText("银行->券商");
		m_btn_Query.setText("刷新");
	}
	
	@Override
	protected void initCtrlsListener() {
		super.initCtrlsListener();		
	}

	@Override
	public void SendRequest(int reset) {
		L.d(TAG, "SendRequest");

		// m_cur_BankInfo must already hold the selected bank entry; its code, account and currency
		// fields go into the request together with the two text fields.
		showProgress();
		mMyApp.mTradeNet.setMainHandler(mHandler);
		//通用银证转账
		mMyApp.mTradeNet.Request_YZZZ_Transfer(m_cur_BankInfo.yhbm, m_cur_BankInfo.yhzh, 
				m_cur_BankInfo.hbdm, m_edit_money.getText().toString(), 1, 
				m_edit_money_password.getText().toString(), m_edit_bank_password.getText().toString());
	}
	
	@Override
	protected void loadListData() {
		mTotalNum = mMyApp.mItemCount;
		
		L.d(TAG, "mTotalNum = " + mTotalNum);
		
		//1 先清空数据
		//转账查询,不向上滚动
		if(mTotalNum == 0) {
			// A zero count empties both lists; otherwise existing rows stay and are overwritten in
			// place from mStartPos.
			mListDetailDatas.clear();
			mListDatas.clear();
			mListAdapter.notifyDataSetChanged();
		}		

		//2 数据处理
		L.d(TAG, "loadListData" + " total = " + mTotalNum
					+ " : mStartPos = " + mStartPos
					+ " : RecNum = " + mdbf.GetRecNum());		

		Map<String, String> map;		
		TradeListItemView.ListData listdata;
	
		int i = 0;
		// Copying stops at whichever ends first, the record count or the total. For example, with
		// mStartPos 10, mTotalNum 12 and 5 records, i=0 and i=1 are copied, and at i=2 the check
		// gives 13 > 12 and the loop stops.
		for (i = 0; i < mdbf.GetRecNum(); i++) {
			//加载完数据
			if(mStartPos + i + 1 > mTotalNum) {
				break;
			}		
			
			//读取多条记录
			map = loadDetailInfo(i);			
			if(null == map) {
				break;
			}
						
			// Set-or-append is applied to both lists with the same index, keeping detail maps and
			// display rows aligned.
			if(mStartPos + i < mListDetailDatas.size()){
				mListDetailDatas.set(mStartPos + i, map);
			}
			else {	
				mListDetailDatas.add(map);
			}
		
			listdata = getListData(map);
			if(mStartPos + i < mListDatas.size()){
				mListDatas.set(mStartPos + i, listdata);
			}
			else {					
				mListDatas.add(listdata);
			}			
		}
								
		//3 刷新适配器的数据
		mListAdapter.notifyDataSetChanged();
	}
	
	protected TradeListItemView.ListData getListData(Map<String, String> map) {
		int width = 100;		
		TradeListItemView.ListData listdata = new TradeListItemView.ListData();
		
		// Columns follow the configured order, each 100 wide in black. For column id 1, the value
		// must exist in the map, and it gets a "*" prefix when it equals ZJZH_JYTZ.
		for(int i = 0; i < mMyApp.tradeHV_cfg_array_ColItems.size(); ++i) {
			String str = mMyApp.tradeHV_cfg_table_IdName.get(mMyApp.tradeHV_cfg_array_ColItems.get(i));
			if(mMyApp.tradeHV_cfg_array_ColItems.get(i).intValue()==1) {
				//加星号处理
				String str2 = map.get(str);
				if(str2.equals(mMyApp.m_AccountInfo.ZJZH_JYTZ)) {
					str2 = "*"+str2;
				}

				listdata.addListField(str2,  width, Trade_Define_UI.COLOR_TXT_LISTITEM_BLACK);
			}
			else {		
				listdata.addListField(map.get(str), width, Trade_Define_UI.COLOR_TXT_LISTITEM_BLACK);	
			}			
		}
		
		return listdata;
	}
	
	private Map<String, String> loadDetailInfo(int id) {		
		Map<String, String> listDetailDatas = null;
		
		//判断id合法，得到详细数据
		if(mdbf == null || id < 0){
			return listDetailDatas;
		}		
			
		mdbf.Goto(id);
		
		listDetailDatas = new HashMap<String, String>();
		
		int j = 0;
		String field1 = null;
		String field2 = null;
		for (j = 0; j < names.length; j++) {
			field1 = names[j].toString();
			field2 = new String();
			
			// Field id 6 is read as an int and converted to text; other ids are read as strings.
			if(ids[j]==6) {
				field2 = String.valueOf(mdbf.GetFieldValueINT(ids[j]));			
			} else {
				field2 = mdbf.GetFieldValueString(ids[j]);
			}
			// For field id 1, a value equal to the account's ZJZH_JYTZ is stored as "*" plus the
			// raw string re-read from the record.
			if(ids[j]==1) {
				//加星号处理				
				if(field2.equals(mMyApp.m_AccountInfo.ZJZH_JYTZ)) {
					field2 = "*" + mdbf.GetFieldValueString(ids[j]);
				}				
			}
			listDetailDatas.put(field1, field2);
		}		
		return listDetailDatas;
	}
}
