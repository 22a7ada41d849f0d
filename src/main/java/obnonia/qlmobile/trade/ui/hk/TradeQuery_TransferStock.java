/*
 * Shows stock transfer records for a date range on top of the base query screen. SendRequest asks
 * mTradeNet for mRequestNum records from mStartPos between mDate_Start and mDate_End. Each record
 * is mapped by loadDetailInfo, which also leaves field 28 in mmlb. getListData reads mmlb to pick
 * the row color, so it has to be called after loadDetailInfo for the same record. Rows use the
 * full screen width, with no 30-pixel margin. A row's adapter button opens TradeDetailActivity
 * with that row's map through shared app fields.
 */
package obnonia.qlmobile.trade.ui.hk;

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
import obnonia.qlmobile.trade.ui.Trade_Define_UI;

public class TradeQuery_TransferStock extends TradeQuery_Base{
	private static final String TAG = "TradeQuery_TransferStock";
	
	
        @Override
        protected void onCreate(Bundle savedInstanceState)
        {
                super.onCreate(savedInstanceState);
                mMSGID = 12;
                _func_id = 10013;
                
                // Config, controls and listeners are set up in this order after the ids. No
                // request is sent on entry.
                initConfig();
                initCtrls();
                initCtrlsListener();
        }
        
        @Override
        protected void onResume()
        {
                super.onResume();
        }
        
        @Override
        protected void initCtrls()
        {
                super.initCtrls();
        }
        
        @Override
        protected void initCtrlsListener()
        {
                super.initCtrlsListener();
                
                // The start and end buttons get the base listeners. SendRequest needs both date
                // strings to be non-empty.
                m_btn_Start.setOnClickListener(mBtnStartListener);
                m_btn_End.setOnClickListener(mBtnEndListener);
                
                mListItemClickListener = new AdapterView.OnItemClickListener()
                {
                        @Override
                        public void onItemClick(AdapterView<?> arg0, View arg1,
                                        int arg2, long arg3) {
                        		mListDatas.size();
                        }
                };
                
                mListView.setOnItemClickListener(mListItemClickListener);
        }

        @Override
        protected TradeListItemView.ListData getListData(Map<String, String> groupData) {
        	TradeListItemView.ListData listData =new TradeListItemView.ListData();
        	
        	// The default color holds unless mmlb, read from field 28, is 1 (buy) or 2 (sell).
        	int color = -16777216;
        	if(mmlb == 1) color = Trade_Define_UI.COLOR_TXT_LISTITEM_BUY;
        	else if(mmlb == 2) color = Trade_Define_UI.COLOR_TXT_LISTITEM_SELL;
        	
    		// The full screen width is divided by heads.length. For example, 1080 and 6 heads
    		// gives 180 per column.
    		int width = mMyApp.mScreenSize.widthPixels/heads.length;
        	
    		for(int i=0;i<mMyApp.trade_cfg_array_ColItems.size();i++)
    		{
    			String name = mMyApp.trade_cfg_table_IdName.get(mMyApp.trade_cfg_array_ColItems.get(i));
				// Ids 24, 22 and 25 use the addListField overload with the extra argument 13; the
				// other ids use the plain one.
				if((mMyApp.trade_cfg_array_ColItems.get(i).intValue() == 24) || 
				   (mMyApp.trade_cfg_array_ColItems.get(i).intValue() == 22) || 
				   (mMyApp.trade_cfg_array_ColItems.get(i).intValue() == 25)){
					listData.addListField(groupData.get(name), 13, width, color);
				}
				else
					listData.addListField(groupData.get(name), width, color);
    		}
        	
			return listData;
		}
        
        @Override
    	protected Map<String, String> loadDetailInfo(int pos) {
    		// Returns null if there is no record buffer or pos is negative.
    		if(mdbf == null || pos < 0)return null;
    		
    		// All reads below use record pos, including the mmlb read after the loop.
    		mdbf.Goto(pos);
    		Map<String, String> detailData = new HashMap<String, String>();

    		for(int i=0;i<names.length;i++)
    		{
    			String name = names[i].toString();
    			String value = new String();
    			// Fields 26 and 27 are read as ints and stored as decimal strings; every other
    			// field is read as a string.
    			if(ids[i] == 26 || ids[i] == 27){
    				int s = mdbf.GetFieldValueINT(ids[i]);
    				value = String.valueOf(s);
    			}
    			else
    				value = mdbf.GetFieldValueString(ids[i]);
    			
    			detailData.put(name, value);
    		}
    		// Field 28 is kept in mmlb for getListData's color choice on this same record.
    		mmlb = mdbf.GetFieldValueINT(28);
    		return detailData;
    	}
        
        @Override
        public void SendRequest(int resetflag)
        {
        	// A set flag cancels this one request and is reset for the next call.
        	if(mMyApp.mTradeNotRequestFlag){
        		mMyApp.mTradeNotRequestFlag = false;
        		return;
        	}
        	
        	// Without both dates the range query is not sent; only an error is logged.
        	if(mDate_Start.length() == 0 || mDate_End.length() == 0) {
        		L.e(TAG, "SendRequest: Date is null!");
        		return;
        	}
        
        	L.d(TAG, "SendRequest");

        	int startpos = mStartPos;
        	// Resetting clears the detail and display lists and starts at record 0.
        	if(resetflag != 0){
        		mListDetailDatas.clear();
        		mListDatas.clear();
        		startpos = 0;
        		mStartPos = 0;
        	}
        	
        	// Loading is flagged and shown before the request goes out.
        	mLoading = true;
        	mListAdapter.showLoading(true);
				
        	// Sets the Handler that receives messages from the mTradeNet
        	mMyApp.mTradeNet.setMainHandler(mHandler);
        	
        	// Requests up to mRequestNum records from startpos within the date range.
        	mMyApp.mTradeNet.Request_QuerySList(startpos, mRequestNum, mDate_Start, mDate_End);
        }
        
        @Override
	    protected void proc_MSG_ADAPTER_BUTTON_CLICK(Message msg) {
	        // The row chosen by msg.arg1 and the names array are handed to the detail screen
	        // through app fields; only the title goes in the intent.
	        mMyApp.mDetailDatas = mListDetailDatas.get(msg.arg1);
	        mMyApp.mDetailTag = names;
	        
	        stockIntent = new  Intent(this, TradeDetailActivity.class);
	        Bundle mExtras = new Bundle();
	        mExtras.putString("Title", "股票往来详细");
	        stockIntent.putExtras(mExtras);
	        startActivity(stockIntent);
	    }
        
    }
