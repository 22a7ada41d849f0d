/*
 * Shows today's bargain records as a refreshable list built on the base query screen. The date
 * buttons are hidden and the query button is relabelled, because SendRequest asks mTradeNet only
 * for a start position and a count. onCreate clears the skip flag and sends a reset request at
 * once, so the list fills on entry. loadDetailInfo turns each record into a name-to-value map and
 * leaves the record's field 20 in mmlb, which getListData then uses to color the same row. A row's
 * adapter button opens TradeDetailActivity with that row's map.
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

public class TradeQuery_TodayBargain extends TradeQuery_Base{
	private static final String TAG = "TradeQuery_TodayBargain";
	
        @Override
        protected void onCreate(Bundle savedInstanceState)
        {
                super.onCreate(savedInstanceState);
                mMSGID = 3;
                _func_id = 10009;
                
                initConfig();
                initCtrls();
                initCtrlsListener();
        	
                // Cleared first, because a flag left set by another screen would make the
                // SendRequest below return without requesting.
                mMyApp.mTradeNotRequestFlag = false;
                
                //进入时请求一次
                mStartPos = 0;
                // A resetflag of 1 empties both lists, so the first page starts at record 0.
                SendRequest(1);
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
                
                // This screen has no date range, so the start and end buttons are hidden and the
                // query button only refreshes.
                m_btn_Query.setText("刷新");
                m_btn_Start.setVisibility(View.GONE);
                m_btn_End.setVisibility(View.GONE);
        }
        
        @Override
        protected void initCtrlsListener()
        {
                super.initCtrlsListener();
                
                mListView.setOnScrollListener(mListScrollListener);
                
                // The listener is stored in the base field before being attached to mListView.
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
        	
        	// The default color applies when mmlb is not 1 or 2. Because mmlb is set by
        	// loadDetailInfo, that call must come first for the same row.
        	int color = -16777216;
        	if(mmlb == 1) color = Trade_Define_UI.COLOR_TXT_LISTITEM_BUY;
        	else if(mmlb == 2) color = Trade_Define_UI.COLOR_TXT_LISTITEM_SELL;
        	
        	// Each column gets (screen width − 30) / heads.length pixels. For example, 720 wide
        	// with 5 heads gives 690 / 5 = 138. An empty heads array would divide by zero.
        	int width = (mMyApp.mScreenSize.widthPixels-30)/heads.length;
        	
    		// Columns follow trade_cfg_array_ColItems order. Each id is mapped to a name and
    		// looked up in groupData, and an absent name yields a null field.
    		for(int i=0;i<mMyApp.trade_cfg_array_ColItems.size();i++)
    		{
    			String name = mMyApp.trade_cfg_table_IdName.get(mMyApp.trade_cfg_array_ColItems.get(i));
				listData.addListField(groupData.get(name), width, color);
    		}
        	
			return listData;
		}
        
        @Override
    	protected Map<String, String> loadDetailInfo(int pos) {
    		// Returns null when there is no record buffer or the position is negative.
    		if(mdbf == null || pos < 0)return null;
    		
    		// Positions the buffer on record pos before any field is read.
    		mdbf.Goto(pos);
    		Map<String, String> detailData = new HashMap<String, String>();

    		for(int i=0;i<names.length;i++)
    		{
    			String name = names[i].toString();
    			String value = new String();
    			// Fields 22 and 38 come back as ints and are stored as decimal strings; all other
    			// fields are read as strings. If two names repeat, the later value wins in the
    			// map.
    			if(ids[i] == 22  || ids[i] == 38){
    				int s = mdbf.GetFieldValueINT(ids[i]);
    				value = String.valueOf(s);}
    			else
    				value = mdbf.GetFieldValueString(ids[i]);

    			detailData.put(name, value);
    		}
    		// Field 20 is read while still on record pos. It feeds the color choice in
    		// getListData.
    		mmlb = mdbf.GetFieldValueINT(20);
    		return detailData;
    	}
        
        @Override
        public void SendRequest(int resetflag)
        {
                // This one-shot suppression is consumed here. The next call will request normally.
                if(mMyApp.mTradeNotRequestFlag){
                        mMyApp.mTradeNotRequestFlag = false;
                        return;
                }
        
                L.d(TAG, "SendRequest");

				int startpos = mStartPos;
				// A nonzero resetflag clears the rows and restarts from 0. Otherwise paging
				// continues from mStartPos.
				if(resetflag != 0){
					mListDetailDatas.clear();
					mListDatas.clear();
					startpos = 0;
					mStartPos = 0;
				}

                // The loading state and indicator are set before the request goes out.
                mLoading = true;
				mListAdapter.showLoading(true);
				
				// Sets the Handler that receives messages from the mTradeNet
				mMyApp.mTradeNet.setMainHandler(mHandler);

				// There is no date argument: the query covers only a start position and a record
				// count.
				mMyApp.mTradeNet.Request_QueryBargain(startpos, mRequestNum);
				L.d(TAG, "mStartPos = "+startpos+", mRequestNum = "+mRequestNum);
        }
        
    //跳转详细
    @Override
    protected void proc_MSG_ADAPTER_BUTTON_CLICK(Message msg) {
        // The row index comes from msg.arg1. Its map and the names array are handed over through
        // app fields rather than intent extras.
        mMyApp.mDetailDatas = mListDetailDatas.get(msg.arg1);
        mMyApp.mDetailTag = names;

        stockIntent = new Intent(this, TradeDetailActivity.class);
        Bundle mExtras = new Bundle();
        // The title is the only intent extra; the detail screen reads the data from the app
        // fields.
        mExtras.putString("Title", "成交详细");
        stockIntent.putExtras(mExtras);
        startActivity(stockIntent);
    }
}
