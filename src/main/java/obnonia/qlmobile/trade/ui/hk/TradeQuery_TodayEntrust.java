/*
 * Shows today's entrust records as a refreshable list on top of the base query screen. The date
 * buttons are hidden and SendRequest sends only a start position and a count to mTradeNet. Unlike
 * the today bargain screen, onCreate sends no request itself. loadDetailInfo maps each record's
 * fields by name and saves field 20 in mmlb, and getListData uses that value to color the same
 * row, so the two calls must run in that order. A row's adapter button opens TradeDetailActivity
 * titled for entrust details.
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

public class TradeQuery_TodayEntrust extends TradeQuery_Base{
	private static final String TAG = "TradeQuery_TodayEntrust";
	
        @Override
        protected void onCreate(Bundle savedInstanceState)
        {
                super.onCreate(savedInstanceState);
                mMSGID = 5;
                _func_id = 10010;
                
                // Setup runs after the ids are assigned: config first, then controls, then their
                // listeners.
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
                
                // No date range applies here, so the date buttons are removed from the layout and
                // the query button becomes a refresh.
                m_btn_Query.setText("刷新");
                m_btn_Start.setVisibility(View.GONE);
                m_btn_End.setVisibility(View.GONE);
        }
        
        @Override
        protected void initCtrlsListener()
        {
                super.initCtrlsListener();
                
                mListView.setOnScrollListener(mListScrollListener);
                
                // The listener is assigned to the shared field before it is set on the list view.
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
        	
        	// The default color is used unless mmlb is 1 (buy color) or 2 (sell color).
        	int color = -16777216;
        	if(mmlb == 1) color = Trade_Define_UI.COLOR_TXT_LISTITEM_BUY;
        	else if(mmlb == 2) color = Trade_Define_UI.COLOR_TXT_LISTITEM_SELL;
        	
        	// The width is shared evenly after reserving 30 pixels. For example, 1080 and 4 heads
        	// gives 1050 / 4 = 262, since integer division drops the remainder.
        	int width = (mMyApp.mScreenSize.widthPixels-30)/heads.length;
        	
    		// Builds one field per configured column id. The id is mapped to its display name,
    		// which looks up the cell value in groupData.
    		for(int i=0;i<mMyApp.trade_cfg_array_ColItems.size();i++)
    		{
    			String name = mMyApp.trade_cfg_table_IdName.get(mMyApp.trade_cfg_array_ColItems.get(i));
				listData.addListField(groupData.get(name), width, color);
    		}
        	
			return listData;
		}
        
        @Override
    	protected Map<String, String> loadDetailInfo(int pos) {
    		// Returns null for a missing record buffer or a negative position.
    		if(mdbf == null || pos < 0)return null;
    		
    		// Every following read, including mmlb, uses record pos.
    		mdbf.Goto(pos);
    		Map<String, String> detailData = new HashMap<String, String>();

    		for(int i=0;i<names.length;i++)
    		{
    			String name = names[i].toString();
    			String value = new String();
    			// Ids 22 and 38 are fetched as ints and rendered as decimal strings; other ids are
    			// fetched as strings. ids must be at least as long as names.
    			if(ids[i] == 22  || ids[i] == 38){
    				int s = mdbf.GetFieldValueINT(ids[i]);
    				value = String.valueOf(s);}
    			else
    				value = mdbf.GetFieldValueString(ids[i]);
        			
    			detailData.put(name, value);
    		}
    		// Stores field 20 for the color decision in getListData.
    		mmlb = mdbf.GetFieldValueINT(20);
    		return detailData;
    	}
        
        @Override
        public void SendRequest(int resetflag)
        {
                // The flag blocks a single request and resets itself.
                if(mMyApp.mTradeNotRequestFlag){
                        mMyApp.mTradeNotRequestFlag = false;
                        return;
                }
        
                L.d(TAG, "SendRequest");

				int startpos = mStartPos;
				// Resetting clears both row lists and starts again at record 0. Without a reset,
				// rows accumulate from mStartPos.
				if(resetflag != 0){
					mListDetailDatas.clear();
					mListDatas.clear();
					startpos = 0;
					mStartPos = 0;
				}
				
                // Loading is flagged and shown before the network call.
                mLoading = true;
				mListAdapter.showLoading(true);
				
				// Sets the Handler that receives messages from the mTradeNet
				mMyApp.mTradeNet.setMainHandler(mHandler);

				// The entrust query takes only the start record and the page size.
				mMyApp.mTradeNet.Request_QueryEntrust(startpos, mRequestNum);
				L.d(TAG, "mStartPos = "+startpos+", mRequestNum = "+mRequestNum);
        }
        
      //跳转详细
        @Override
        protected void proc_MSG_ADAPTER_BUTTON_CLICK(Message msg) {
            // msg.arg1 selects the row in mListDetailDatas. The map and the names array go to the
            // detail screen through app fields.
            mMyApp.mDetailDatas = mListDetailDatas.get(msg.arg1);
            mMyApp.mDetailTag = names;

            stockIntent = new Intent(this, TradeDetailActivity.class);
            Bundle mExtras = new Bundle();
            mExtras.putString("Title", "委托详细");
            stockIntent.putExtras(mExtras);
            startActivity(stockIntent);
        }
}
