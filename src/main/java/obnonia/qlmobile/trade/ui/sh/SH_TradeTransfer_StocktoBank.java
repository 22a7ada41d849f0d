/*
 * Runs the screen for transfers from the broker side to the bank and lists records for the
 * configured function. Setup follows the same order as the other transfer screens: pick _func_id
 * from mSFCG_Flag, load the column config, build the list, send a fund query, then the spinner
 * listeners and spinners. SendRequest sends Request_YZZZ_Transfer built from the inherited
 * m_cur_BankInfo and the money and password fields. loadListData pages records from mdbf into the
 * two list collections, and getListData and loadDetailInfo format them per column.
 */
package obnonia.qlmobile.trade.ui.sh;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

import obnonia.qlmobile.tools.L;
import obnonia.qlmobile.trade.ui.TradeListAdapter;
import obnonia.qlmobile.trade.ui.TradeListItemView;
import obnonia.qlmobile.trade.ui.Trade_Define_UI;

public class SH_TradeTransfer_StocktoBank extends SH_TradeTransfer_HVList_Base {
	
	public static final String TAG = "SH_TradeTransfer_QueryBank";
	
	public int _func_id = 10024;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Must run before initConfig, which loads the column config for the current _func_id.
		if (mMyApp.mSFCG_Flag) {
			_func_id = 10032;
		} else {
			_func_id = 10024;
		}
		
		initConfig();
		initCtrlsListener();
		initCtrls();
		initHeader();
		
		SendQueryFundRequest( 1 );
		
		// This class does not override initSpinnersListener or initSpinners, so the base versions
		// build and wire the spinners.
		initSpinnersListener();
		initSpinners();
	}

	@Override
	protected void onResume() {
		super.onResume();
	} 		
	
    @Override
    protected void initConfig() {
    	mMyApp.initConfig_Trade( _func_id );
    	
    	heads = mMyApp.tradeHV_cfg_heads;
    	names = mMyApp.tradeHV_cfg_names;
    	ids   = mMyApp.tradeHV_cfg_ids;
    }
    
    @Override
    protected void initCtrls() {
    	super.initCtrls();
    	
    	mListAdapter = new TradeListAdapter(mMyApp, mContext, mHandler, mListView, mListDatas, 
    										32);
    	mListView.setAdapter(mListAdapter);
    	mListAdapter.showLoading(true);
    	
		mTitleText.setText("券商->银行");
		m_btn_Query.setText("刷新");
    }       
    
    @Override
    protected void initCtrlsListener() {
    	super.initCtrlsListener();
    } 
    
	@Override
	public void SendRequest(int op_type) {
		
		L.d(TAG, "SendRequest");
		
		showProgress();

		// The handler is set before the request so the reply reaches this screen's mHandler.
		mMyApp.mTradeNet.setMainHandler(mHandler);		
		// Bank code, bank account and currency code come from m_cur_BankInfo, and the amount and
		// both passwords come from the inherited edit fields as typed.
		mMyApp.mTradeNet.Request_YZZZ_Transfer( 
							m_cur_BankInfo.yhbm, 
							m_cur_BankInfo.yhzh, 
							m_cur_BankInfo.hbdm, 
							m_edit_money.getText().toString(),
							0,
							m_edit_money_password.getText().toString(),
							m_edit_bank_password.getText().toString());
	}	
    
	@Override
    protected void loadListData() {
    	mTotalNum = mMyApp.mItemCount;
    	// On zero items both lists are emptied; the single notifyDataSetChanged after the loop
    	// refreshes the view.
    	if (mTotalNum == 0) {
    		mListDetailDatas.clear();
    		mListDatas.clear();
    	}
    	
    	int num = mdbf.GetRecNum();
    	for(int i=0;i<num;i++) {
    		// Stops once slot mStartPos + i would go past the server's total count.
    		if (mStartPos + i + 1 > mTotalNum) {
    			break;
    		}
    			
    		Map<String, String> map = loadDetailInfo(i);
    		if (map == null) {
    			break;
    		}
    		// Overwriting existing slots keeps a page reload from appending duplicate rows.
    		if (mStartPos + i < mListDetailDatas.size()) {
    			mListDetailDatas.set(mStartPos+i, map);
    		} else {
    			mListDetailDatas.add(map);
    		}
    		
    		TradeListItemView.ListData ld = getListData(map);
    		if (mStartPos + i < mListDatas.size()) {
    			mListDatas.set(mStartPos+i, ld);
    		} else {
    			mListDatas.add(ld);
    		}
    	}    
    	
    	mListAdapter.notifyDataSetChanged();    
    }
    
    protected TradeListItemView.ListData getListData(Map<String, String> map) {
    	TradeListItemView.ListData info = new TradeListItemView.ListData();
    	
    	final int larger_type = 100;
    	for (int i = 0; i < mMyApp.tradeHV_cfg_array_ColItems.size(); i++) {
			String key = mMyApp.tradeHV_cfg_table_IdName.get(mMyApp.tradeHV_cfg_array_ColItems.get(i));
			
			// Column id 1 gets a "*" prefix when its value equals ZJZH_JYTZ.
			if ((mMyApp.tradeHV_cfg_array_ColItems.get(i)).intValue() == 1) {
				String str = map.get(key);
				if (str.equals(mMyApp.m_AccountInfo.ZJZH_JYTZ)) {
					str = "*" + str;
				}
				info.addListField(str, larger_type, Trade_Define_UI.COLOR_TXT_LISTITEM_BLACK);
			} else {
				info.addListField(map.get(key), larger_type, Trade_Define_UI.COLOR_TXT_LISTITEM_BLACK);
			}
    	}        	
    	
    	return info;
    }    
    
    private Map<String, String> loadDetailInfo(int id) {
    	Map<String, String> map = null;
    	
    	// A null result makes loadListData stop adding rows.
    	if (mdbf == null || id < 0) {
    		return map;
    	}
    	
    	mdbf.Goto(id);
		
		map = new HashMap<String, String>();
		for (int i = 0; i < names.length; i++) {
			String name = names[i].toString();
			
			String value = new String();
			// Field id 6 is read as an int and stored as a string; other ids are read as strings.
			if(ids[i] == 6){
				value = String.valueOf(mdbf.GetFieldValueINT(ids[i]));
			}
			else{
				value = mdbf.GetFieldValueString(ids[i]);
			}
			
			// The field with id 1 is stored with a "*" prefix when it equals ZJZH_JYTZ.
			if (ids[i] == 1 && value.equals(mMyApp.m_AccountInfo.ZJZH_JYTZ)) {
				value = "*" + mdbf.GetFieldValueString(ids[i]);
			}
			
			map.put(name, value);
		}
    	
    	return map;
    }	
}
