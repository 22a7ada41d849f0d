/*
 * Shows a list of merged bargain records for a date range, using the base query screen's list,
 * paging and detail handling. SendRequest asks mTradeNet for one page between mDate_Start and
 * mDate_End, starting at mStartPos. For each returned record, loadDetailInfo builds a
 * name-to-value map and saves the record's field 20 in mmlb. getListData then reads mmlb to color
 * that row, so loadDetailInfo must run before getListData for the same row. Tapping a row's
 * adapter button passes that row's map to TradeDetailActivity through shared app fields.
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

public class TradeQuery_MergeBargain extends TradeQuery_Base{
	private static final String TAG = "TradeQuery_MergeBargain";
	
        @Override
        protected void onCreate(Bundle savedInstanceState)
        {
                super.onCreate(savedInstanceState);
                // Both ids are set before the config and control setup below. Unlike the today
                // screens, onCreate sends no request.
                mMSGID = 11;
                _func_id = 10012;
                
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
                
                // The start and end buttons use the base class listeners. SendRequest refuses to
                // run while either mDate_Start or mDate_End is empty.
                m_btn_Start.setOnClickListener(mBtnStartListener);
                m_btn_End.setOnClickListener(mBtnEndListener);
                
                mListView.setOnScrollListener(mListScrollListener);
                
                // The listener has to be assigned to the field before it is attached to the list
                // view.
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
        	
        	// This default color stays in place when mmlb is neither 1 nor 2. mmlb holds the value
        	// loadDetailInfo last read from field 20.
        	int color = -16777216;
        	if(mmlb == 1) color = Trade_Define_UI.COLOR_TXT_LISTITEM_BUY;
        	else if(mmlb == 2) color = Trade_Define_UI.COLOR_TXT_LISTITEM_SELL;
        	
        	// The screen width minus 30 pixels is split evenly by heads.length. For example, 1080
        	// pixels and 6 heads gives 1050 / 6 = 175. heads must not be empty.
        	int width = (mMyApp.mScreenSize.widthPixels-30)/heads.length;
        	
    		// Adds one field per configured column, in config order. The column id maps to a
    		// display name that keys into groupData, so a missing key passes null through.
    		for(int i=0;i<mMyApp.trade_cfg_array_ColItems.size();i++)
    		{
    			String name = mMyApp.trade_cfg_table_IdName.get(mMyApp.trade_cfg_array_ColItems.get(i));
				listData.addListField(groupData.get(name), width, color);
    		}
        	
			return listData;
		}
        
        @Override
    	protected Map<String, String> loadDetailInfo(int pos) {
    		// Returns null when there is no record buffer or pos is negative.
    		if(mdbf == null || pos < 0)return null;
    		
    		// Moves the buffer to record pos. Every read below, including mmlb, comes from that
    		// record.
    		mdbf.Goto(pos);
    		Map<String, String> detailData = new HashMap<String, String>();

    		for(int i=0;i<names.length;i++)
    		{
    			String name = names[i].toString();
    			String value = new String();
    			// Fields 22 and 38 are read as ints and turned into decimal text; every other
    			// field is read as a string. names and ids are parallel arrays indexed together.
    			if(ids[i] == 22  || ids[i] == 38){
    				int s = mdbf.GetFieldValueINT(ids[i]);
    				value = String.valueOf(s);}
    			else
    				value = mdbf.GetFieldValueString(ids[i]);

    			detailData.put(name, value);
    		}
    		// Read after the loop while the buffer is still on pos, so that getListData colors
    		// this row.
    		mmlb = mdbf.GetFieldValueINT(20);
    		return detailData;
    	}
        
        @Override
        public void SendRequest(int resetflag)
        {
                // A set mTradeNotRequestFlag swallows exactly one request and is cleared here.
                if(mMyApp.mTradeNotRequestFlag){
                        mMyApp.mTradeNotRequestFlag = false;
                        return;
                }
                
                if(mDate_Start.length() == 0 || mDate_End.length() == 0) {
                        L.e(TAG, "SendRequest: Date is null!");
                        return;
                }
        
				L.d(TAG, "SendRequest");

				int startpos = mStartPos;
				// A nonzero resetflag drops all rows and restarts at record 0. Zero keeps the rows
				// and continues from mStartPos.
				if(resetflag != 0){
					mListDetailDatas.clear();
					mListDatas.clear();
					startpos = 0;
					mStartPos = 0;
				}

                // Marks a load in progress and shows the adapter's loading indicator until the
                // reply is handled.
                mLoading = true;
				mListAdapter.showLoading(true);
				
				// Sets the Handler that receives messages from the mTradeNet
				mMyApp.mTradeNet.setMainHandler(mHandler);

				// Asks for mRequestNum records from startpos, limited to the chosen date range.
				mMyApp.mTradeNet.Request_QueryBargainMerge(startpos, mRequestNum, mDate_Start, mDate_End);
        }
        
        @Override
	    protected void proc_MSG_ADAPTER_BUTTON_CLICK(Message msg) {
	        // msg.arg1 is the row index into mListDetailDatas. The row map and its key names
	        // travel through app fields, and only the title goes in the intent.
	        mMyApp.mDetailDatas = mListDetailDatas.get(msg.arg1);
	        mMyApp.mDetailTag = names;
	        
	        stockIntent = new  Intent(this, TradeDetailActivity.class);
	        Bundle mExtras = new Bundle();
	        mExtras.putString("Title", "成交详细");
	        stockIntent.putExtras(mExtras);
	        startActivity(stockIntent);
	    }
    }
