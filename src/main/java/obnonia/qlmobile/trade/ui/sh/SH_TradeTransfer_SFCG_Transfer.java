/*
 * Runs a screen that moves funds between the accounts in mMyApp.m_AccountInfo.multibankInfo and
 * lists records for the function selected by _func_id. onCreate chooses _func_id, loads the column
 * config, builds the list, sends a fund query, creates the spinner listeners and then fills the
 * spinners. Picking an out account rebuilds the in-account and currency spinners from the same
 * multibankInfo list. SendRequest reads the three selected indices and the two edit fields to send
 * Request_DFCG_Transfer. SendGuijiRequest sends Request_DFCG_TransferAll. loadListData copies one
 * page of records from mdbf into mListDetailDatas and mListDatas.
 */
package obnonia.qlmobile.trade.ui.sh;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import obnonia.qlmobile.R;
import obnonia.qlmobile.tools.CustomToast;
import obnonia.qlmobile.tools.L;
import obnonia.qlmobile.trade.data.AccountInfo;
import obnonia.qlmobile.trade.ui.TradeListAdapter;
import obnonia.qlmobile.trade.ui.TradeListItemView;
import obnonia.qlmobile.trade.ui.Trade_Define_UI;

public class SH_TradeTransfer_SFCG_Transfer extends SH_TradeTransfer_HVList_Base {

	public static final String TAG = "SH_TradeTransfer_SFCG_Transfer";
	
	/**
	 * Default value only: onCreate overwrites it from mSFCG_Flag before initConfig passes it to
	 * initConfig_Trade.
	 */
	public int _func_id = 10024;	
	
	public EditText m_edit_sfcg_money;
	public EditText m_edit_sfcg_money_password;	
	
	public Spinner m_spinner_out;
	public ArrayAdapter<String> m_adapter_out;	
	/**
	 * Display strings such as "出:123(B)", with "*" after the colon when zjzh equals ZJZH_JYTZ;
	 * getZJZHFromSpinner parses the account back out of them.
	 */
	public ArrayList<String> m_ary_out = new ArrayList<String>();
	
	public Spinner m_spinner_in;
	public ArrayAdapter<String> m_adapter_in;
	/**
	 * Rebuilt on every out selection and holds every multibankInfo entry whose zjzh differs from
	 * the chosen out account.
	 */
	public ArrayList<String> m_ary_in = new ArrayList<String>();
	
	public Spinner m_spinner_sfcg_money;
	public ArrayAdapter<String> m_adapter_sfcg_money;
	/**
	 * Holds the hbmc of each entry whose zjzh matches the out account, ignoring case, so it lists
	 * the currencies for that account.
	 */
	public ArrayList<String> m_ary_sfcg_money = new ArrayList<String>();
	
	public AdapterView.OnItemSelectedListener m_spinner_out_Listener;
	public AdapterView.OnItemSelectedListener m_spinner_in_Listener;
	public AdapterView.OnItemSelectedListener m_spinner_sfcg_money_Listener;
	
	/**
	 * Only the item-selected listeners set these, and SendRequest uses them to index into the
	 * matching m_ary_* lists.
	 */
	public int m_spinner_index_out;
	public int m_spinner_index_in;
	public int m_spinner_index_sfcg_money;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// This must run before initConfig, because initConfig loads the column config for whatever
		// _func_id holds at that point.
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
		
		// Listeners are created before initSpinners because initSpinners attaches
		// m_spinner_out_Listener, and that listener attaches the other two. In the reverse order,
		// null listeners would be attached and the in and currency spinners would stay empty.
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
    	
    	// initConfig_Trade fills the app's tradeHV_cfg_* fields; names and ids taken here drive
    	// the field reads in loadDetailInfo.
    	heads = mMyApp.tradeHV_cfg_heads;
    	names = mMyApp.tradeHV_cfg_names;
    	ids   = mMyApp.tradeHV_cfg_ids;
    }
    
    @Override
    protected void initCtrls() {
    	super.initCtrls();
    
    	// Views are looked up only when both references are still null, so a repeat call keeps the
    	// existing ones.
    	if (m_edit_sfcg_money == null && m_edit_sfcg_money_password == null) {
	    	m_edit_sfcg_money = (EditText)findViewById(R.id.edit_sfcg_money);
	    	m_edit_sfcg_money_password = (EditText)findViewById(R.id.edit_sfcg_money_password);
    	} 
    	
    	mListAdapter = new TradeListAdapter(mMyApp, mContext, mHandler, mListView, mListDatas, 
    										32);
    	mListView.setAdapter(mListAdapter);
    	mListAdapter.showLoading(true);
    	
		mTitleText.setText("资金内转");
		m_btn_Query.setText("刷新");
    }       
    
    @Override
    protected void initCtrlsListener() {
    	super.initCtrlsListener();
    }  		
    
    /***************************************************************
     * 初始化转出账号Spinner；选中转出账号后联动更新转入账号和币种
     ***************************************************************/
    @Override
    public void initSpinners() {
    	L.i(TAG, "initSpinners");
    	
    	{
    		m_spinner_out = (Spinner)findViewById(R.id.spinner_sfcg_out);
		
    		// Each multibankInfo entry yields one item, in list order. For example, zjzh "123"
    		// with yhmc "B" becomes "出:123(B)", or "出:*123(B)" if "123" equals ZJZH_JYTZ.
    		if (m_spinner_out != null) {
		    	m_ary_out.clear();
		    	
		    	String txt_item = new String();
		    	AccountInfo.MultiBankInfo obj;
		    	for (int i = 0; i < mMyApp.m_AccountInfo.multibankInfo.size(); i++) {
		    		obj = mMyApp.m_AccountInfo.multibankInfo.get(i);
		    		if (obj.zjzh.equals(mMyApp.m_AccountInfo.ZJZH_JYTZ)) {
		    			txt_item = "出:*" + obj.zjzh + "(" + obj.yhmc + ")";
		    		} else {
		    			txt_item = "出:" + obj.zjzh + "(" + obj.yhmc + ")";
		    		}
		    		m_ary_out.add(txt_item);
		    	}
		    	
			    m_adapter_out = new ArrayAdapter<String>(mMyApp.mSH_TradeTransferActivity.getParent(), 
    	        		android.R.layout.simple_spinner_item, m_ary_out);
			    m_adapter_out.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			    m_spinner_out.setAdapter(m_adapter_out);
			    m_spinner_out.setOnItemSelectedListener(m_spinner_out_Listener);
			    // Selecting item 0 fires m_spinner_out_Listener, which is what first fills the in
			    // and currency spinners.
			    if (m_spinner_out.getCount() > 0) {
			    	m_spinner_out.setSelection(0);
			    }
    		}
    	}
    	
    	{
    		// The out listener writes to m_spinner_in and m_spinner_sfcg_money, so both must be
    		// assigned by the time it fires.
    		m_spinner_in = (Spinner)findViewById(R.id.spinner_sfcg_in);
    	}
    	
    	{
			m_spinner_sfcg_money = (Spinner)findViewById(R.id.spinner_sfcg_money);
    	}
    }
    
    @Override
    public void initSpinnersListener() {
    	L.i(TAG, "initSpinnersListener");
    	
    	m_spinner_sfcg_money_Listener = new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View v,
					int position, long id) {
				m_spinner_index_sfcg_money = position;
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				L.d(TAG, "money->onNothingSelected");
			}
    		
    	};
    	
    	m_spinner_in_Listener = new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View v,
					int position, long id) {
				m_spinner_index_in = position;
				// The parsed account is used only for the log line.
				String in = getZJZHFromSpinner(m_ary_in.get(m_spinner_index_in));
				L.d(TAG, "in select = " + position + ", name = " + in);
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				L.d(TAG, "in->onNothingSelected");
			}
    		
    	};
    	
    	m_spinner_out_Listener = new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View v,
					int position, long id) {

				m_spinner_index_out = position;
				
				String out = getZJZHFromSpinner(m_ary_out.get(m_spinner_index_out));
				
				L.d(TAG, "out select = " + position + ", name = " + out);
				
				// Both lists are cleared and rebuilt from scratch. For example, with entries
				// (A,RMB), (A,USD) and (B,RMB) and out account A, the currencies become [RMB, USD]
				// and the in list holds only B's "入:" line.
				m_ary_in.clear();
				m_ary_sfcg_money.clear();
				AccountInfo.MultiBankInfo obj;
				String txt_item = new String();
				for (int i = 0; i < mMyApp.m_AccountInfo.multibankInfo.size(); i++) {
					obj = mMyApp.m_AccountInfo.multibankInfo.get(i);
					if (out.compareToIgnoreCase(obj.zjzh) == 0) {
						m_ary_sfcg_money.add(obj.hbmc);
					} else {
						if (obj.zjzh.equals(mMyApp.m_AccountInfo.ZJZH_JYTZ)) {
			    			txt_item = "入:*" + obj.zjzh + "(" + obj.yhmc + ")";
			    		} else {
			    			txt_item = "入:" + obj.zjzh + "(" + obj.yhmc + ")";
			    		}
			    		m_ary_in.add(txt_item);
					}
				}
				
				// Fresh adapters are set on each change and the selection is reset to 0, so the in
				// and currency listeners reset their indices to positions in the new lists.
				m_adapter_in = new ArrayAdapter<String>(mContext, 
					android.R.layout.simple_spinner_item, m_ary_in);
				m_adapter_in.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				m_spinner_in.setAdapter(m_adapter_in);
				m_spinner_in.setOnItemSelectedListener(m_spinner_in_Listener);
				if (m_spinner_in.getCount() > 0) {
					m_spinner_in.setSelection(0);
				}
				
				m_adapter_sfcg_money = new ArrayAdapter<String>(mContext, 
					android.R.layout.simple_spinner_item, m_ary_sfcg_money);
				m_adapter_sfcg_money.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				m_spinner_sfcg_money.setAdapter(m_adapter_sfcg_money);
				m_spinner_sfcg_money.setOnItemSelectedListener(m_spinner_sfcg_money_Listener);
				if (m_spinner_sfcg_money.getCount() > 0) {
					m_spinner_sfcg_money.setSelection(0);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				L.d(TAG, "out->onNothingSelected");
			}
    		
    	};
    }
	
	// 从 "出:*账号(银行)" 形式的条目中取出账号
	protected String getZJZHFromSpinner(String str) {

		String ret = "";
		L.d(TAG, "getZJZHFromSpinner--->str = " + str);
		
		// Precondition: str contains ":" followed by at least one character, plus a "(" after the
		// account. Trace for "出:*123(B)": istart goes 1→2, then 3 because of '*'; iend is 6, so
		// the result is "123".
		int istart = str.indexOf(":");
		istart++;
		if (str.charAt(istart) == '*') {
			istart++;
		}
		
		int iend = str.indexOf("(");
		ret = str.substring(istart, iend);
		L.d(TAG, "getZJZHFromSpinner--->ret = " + ret);
		
		return ret;
	}	
    
	@Override
	public void resetCtrls() {
		
		m_edit_sfcg_money.setText("");
		m_edit_sfcg_money_password.setText("");
		// Each spinner is reset only when it has items, since an empty spinner has no position 0.
		if (m_spinner_out.getCount() > 0) {
			m_spinner_out.setSelection(0);
		}
		
		if (m_spinner_in.getCount() > 0) {
			m_spinner_in.setSelection(0);
		}
		
		if (m_spinner_sfcg_money.getCount() > 0) {
			m_spinner_sfcg_money.setSelection(0);
		}		
	}    	
    
	@Override
	public void SendRequest(int op_type) {
		
		L.d(TAG, "SendRequest");
		
		showProgress();

		// Validation comes before any index lookup, so the lists read below are known to have
		// selected items.
		if (validateInput()) {
			AccountInfo.MultiBankInfo cur_BankInfo = null, obj;
			
			// Both accounts are parsed back from the display strings at the stored indices.
			String in = getZJZHFromSpinner(m_ary_in.get(m_spinner_index_in));
			String out = getZJZHFromSpinner(m_ary_out.get(m_spinner_index_out));
			
			// The request's account type and currency code come from the first multibankInfo entry
			// whose zjzh matches the out account, ignoring case, and whose currency is the selected one.
			String money = m_ary_sfcg_money.get(m_spinner_index_sfcg_money);
			for (int i = 0; i < mMyApp.m_AccountInfo.multibankInfo.size(); i++) {
	    		obj = mMyApp.m_AccountInfo.multibankInfo.get(i);
	    		if (out.compareToIgnoreCase(obj.zjzh) == 0 && money.equals(obj.hbmc)) {
	    			cur_BankInfo = obj;
	    			break;
	    		}
			}
			
			// Setting the handler routes the network response to this screen's mHandler.
			mMyApp.mTradeNet.setMainHandler(mHandler);
			// The amount is sent as the raw text typed in the field; the account type and currency
			// code come from the matched entry.
			mMyApp.mTradeNet.Request_DFCG_Transfer( 
					cur_BankInfo.zhlx,
					m_edit_sfcg_money_password.getText().toString(),
					out,
					in,
					m_edit_sfcg_money.getText().toString(),
					cur_BankInfo.hbdm,  
					1);
		}
	}

	@Override
	public void SendGuijiRequest(int op_type) {
		
		L.d(TAG, "SendGuijiRequest");
		showProgress();
		
		AccountInfo.MultiBankInfo cur_BankInfo = null, obj;
		
		// The first entry with zhlx == 1 supplies the account, account type and currency code for
		// the transfer-all request; only the password comes from the screen.
		for (int i = 0; i < mMyApp.m_AccountInfo.multibankInfo.size(); i++) {
    		obj = mMyApp.m_AccountInfo.multibankInfo.get(i);
    		if (obj.zhlx == 1) {
    			cur_BankInfo = obj;
    			break;
    		}
		}
    		
		mMyApp.mTradeNet.setMainHandler(mHandler);
		mMyApp.mTradeNet.Request_DFCG_TransferAll(
				cur_BankInfo.zjzh,
				cur_BankInfo.zhlx,
				m_edit_sfcg_money_password.getText().toString(),
				cur_BankInfo.hbdm,
				1);	
		
	}
		
	@Override
	protected boolean validateInputGuiji() {
		boolean ret = true;
		AccountInfo.MultiBankInfo obj;
		// Returns true as soon as any entry has zhlx == 0. If no entry does, including when the
		// list is empty, a dialog is shown and the result is false.
		for (int i = 0; i < mMyApp.m_AccountInfo.multibankInfo.size(); i++) {
			obj = mMyApp.m_AccountInfo.multibankInfo.get(i);
			if (obj.zhlx == 0) {
				ret = true;
				return ret;
			}
		}
		ret = false;
		
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
	    AlertDialog ad = builder.setTitle("资金归集")
	    .setMessage("没有转账台账，无法进行归集操作！")
	    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
	        @Override
	        public void onClick(DialogInterface dialog, int whichButton) {
	        	dialog.dismiss();
	        }
	    })
	    .create();
	    ad.show();
		return ret;
	}	
	
	@Override
	protected boolean validateInput() {
		boolean ret = false;
		
        // Checks run in a fixed order: out, in, currency, amount, password. The first failure
        // shows a toast and returns false. The amount is only checked for being non-empty, not
        // parsed.
        Object selItem = m_spinner_out.getSelectedItem();
        if (selItem == null || selItem.toString().length() <= 0) {
        	L.e(TAG, "m_spinner_out is null!");
        	CustomToast.show(mContext, "请选择转出账号！");
        	return ret;
        }
        
        selItem = m_spinner_in.getSelectedItem();
        if (selItem == null || selItem.toString().length() <= 0) {
        	L.e(TAG, "m_spinner_in is null!");
        	CustomToast.show(mContext, "请选择转入账号！");
        	return ret;
        }
        
        selItem = m_spinner_sfcg_money.getSelectedItem();
        if (selItem == null || selItem.toString().length() <= 0) {
        	L.e(TAG, "m_spinner_sfcg_money is null!");
        	CustomToast.show(mContext, "请选择转出币种！");
        	return ret;
        }		
        
		String strName = new String();
		
		strName = m_edit_sfcg_money.getText().toString();
		if (strName.length() <= 0) {
			L.e(TAG, "m_edit_money_password is null!");
			CustomToast.show(mContext, "请输入转出金额！");
			// Focus moves to the missing field so the user can type straight into it.
			m_edit_sfcg_money.requestFocusFromTouch();
			return ret;
		}
		
		strName = m_edit_sfcg_money_password.getText().toString();
		if (strName.length() <= 0) {
			L.e(TAG, "m_edit_sfcg_money_password is null!");
			CustomToast.show(mContext, "请输入转出账号资金密码！");
			m_edit_sfcg_money_password.requestFocusFromTouch();
			return ret;
		}
		ret = true;
		return ret;
	}  	
	
    @Override
    protected void loadListData() {
    	mTotalNum = mMyApp.mItemCount;
    	
    	// When the server reports zero items, the lists are cleared and the view refreshed.
    	if (mTotalNum == 0) {
    		mListDetailDatas.clear();
    		mListDatas.clear();
    		mListAdapter.notifyDataSetChanged();
    	}    	
    	
    	// mdbf holds one page; record i goes to slot mStartPos + i. For example, with mStartPos
    	// 20, mTotalNum 25 and 10 records, slots 20–24 are filled and the loop stops at i = 5,
    	// because 26 > 25.
    	int num = mdbf.GetRecNum();
    	for(int i=0;i<num;i++) {
    		if (mStartPos + i + 1 > mTotalNum) {
    			break;
    		}
    			
    		Map<String, String> map = loadDetailInfo(i);
    		if (map == null) {
    			break;
    		}
    		// An existing slot is overwritten, so reloading a page replaces its rows instead of
    		// duplicating them.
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
			// Each configured column id is mapped to the field name under which loadDetailInfo
			// stored the value.
			String key = mMyApp.tradeHV_cfg_table_IdName.get(mMyApp.tradeHV_cfg_array_ColItems.get(i));
			
			// Column id 1 gets a "*" prefix when its value equals ZJZH_JYTZ, the same mark the
			// spinners use.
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
    	
    	// A null return makes loadListData stop filling rows.
    	if (mdbf == null || id < 0) {
    		return map;
    	}
    	
    	mdbf.Goto(id);
		
		map = new HashMap<String, String>();
		for (int i = 0; i < names.length; i++) {
			String name = names[i].toString();
			
			String value = new String();
			// Field id 6 is read as an int and stored as its decimal string; every other field is
			// read as a string.
			if(ids[i] == 6){
				value = String.valueOf(mdbf.GetFieldValueINT(ids[i]));
			}
			else{
				value = mdbf.GetFieldValueString(ids[i]);
			}
			
			// Field id 1 is prefixed with "*" when it equals ZJZH_JYTZ, so the marked account
			// stands out in the list.
			if (ids[i] == 1 && value.equals(mMyApp.m_AccountInfo.ZJZH_JYTZ)) {
				value = "*" + mdbf.GetFieldValueString(ids[i]);
			}
			
			map.put(name, value);
		}
    	
    	return map;
    }	
}
