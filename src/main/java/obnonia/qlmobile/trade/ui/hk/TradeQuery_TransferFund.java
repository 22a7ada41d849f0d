/*
 * Shows cash transfer records for a date range on top of the base query screen, with its own
 * loadListData that merges each fetched page into the row lists. SendRequest asks mTradeNet for
 * mRequestNum records from mStartPos between mDate_Start and mDate_End. loadListData walks the
 * returned buffer and, for each record, calls loadDetailInfo before getListData. That order
 * matters because loadDetailInfo stores field 28 in mmlb, and getListData colors the row from it.
 * A row's adapter button hands that row's map to TradeDetailActivity through shared app fields.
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

public class TradeQuery_TransferFund extends TradeQuery_Base{
	private static final String TAG = "TradeQuery_TransferFund";
	
        @Override
        protected void onCreate(Bundle savedInstanceState)
        {
                super.onCreate(savedInstanceState);
                mMSGID = 9;
                _func_id = 10014;
                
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
                
                // The base start and end button listeners are bound here. SendRequest refuses to
                // run while either date string is empty.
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
        protected void loadListData() {
			// mItemCount is taken as the full result count. A count of zero empties both lists
			// before the loop.
			mTotalNum = mMyApp.mItemCount;
			if(mTotalNum == 0) {
				mListDetailDatas.clear();
				mListDatas.clear();
			}

			// Loops over the records in the current page. A row's list index is mStartPos plus its
			// position in the page.
			for(int i=0;i<mdbf.GetRecNum();i++)
			{
				// Records beyond the total are not shown; the rows loaded so far are still
				// refreshed.
				if((mStartPos+i+1)>mTotalNum) break;
					
				// This must run before getListData below, because it sets the mmlb that decides
				// the row color.
				Map<String, String> groupData = loadDetailInfo(i);

				if(groupData == null) {
					// A null map stops the whole load and returns before notifyDataSetChanged.
					L.e(TAG, "loadDetailInfo = null");
					return;
				}
				else {
					// Existing rows at the same index are replaced, so reloading a page overwrites
					// rather than duplicates. New rows are appended.
					if(mStartPos+i < mListDetailDatas.size()){
						mListDetailDatas.set(mStartPos+i, groupData);
					}
					else{
						mListDetailDatas.add(groupData);
					}
					
					// The display row is updated at the same index as the detail map, keeping the
					// two lists aligned.
					TradeListItemView.ListData listData = getListData(groupData);
					if(mStartPos+i < mListDatas.size()){
						mListDatas.set(mStartPos+i, listData);
					}
					else{
						mListDatas.add(listData);
					}
				}
			}

			// Only reached when the loop finishes or breaks on the total. The adapter then redraws
			// with the updated lists.
			mListAdapter.notifyDataSetChanged();
		}

        @Override
        protected TradeListItemView.ListData getListData(Map<String, String> groupData) {
        	TradeListItemView.ListData listData =new TradeListItemView.ListData();
        	
        	// Both 1 and 32 select the buy color, and both 2 and 33 select the sell color. Any
        	// other mmlb keeps this default.
        	int color = -16777216;
        	if(mmlb == 1 || mmlb == 32) color = Trade_Define_UI.COLOR_TXT_LISTITEM_BUY;
        	else if(mmlb == 2 || mmlb == 33) color = Trade_Define_UI.COLOR_TXT_LISTITEM_SELL;
        	
        	// The usable width is (screen width − 30) split by heads.length. For example, 1080 and
        	// 5 heads gives 210 per column.
        	int width = (mMyApp.mScreenSize.widthPixels-30)/heads.length;
        	
    		for(int i=0;i<mMyApp.trade_cfg_array_ColItems.size();i++)
    		{
    			String name = mMyApp.trade_cfg_table_IdName.get(mMyApp.trade_cfg_array_ColItems.get(i));
				// Column ids 22, 24 and 25 go through the overload with the extra argument 13;
				// every other column uses the plain form.
				if((mMyApp.trade_cfg_array_ColItems.get(i).intValue() == 22) || 
				   (mMyApp.trade_cfg_array_ColItems.get(i).intValue() == 24) || 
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
    		// Returns null without a record buffer or for a negative position. loadListData then
    		// logs an error and stops.
    		if(mdbf == null || pos < 0)return null;
    		
    		// Moves to record pos so that the reads below, including mmlb, use that record.
    		mdbf.Goto(pos);
    		Map<String, String> detailData = new HashMap<String, String>();

    		for(int i=0;i<names.length;i++)
    		{
    			String name = names[i].toString();
    			String value = new String();
    			// Every field on this screen is read as a string, with no int conversion.
    			value = mdbf.GetFieldValueString(ids[i]);
    			
    			detailData.put(name, value);
    		}
    		// Field 28, not field 20, drives the row color here.
    		mmlb = mdbf.GetFieldValueINT(28);
    		return detailData;
    	}
        
        @Override
        public void SendRequest(int resetflag)
        {
                // The one-shot skip flag is consumed and no request is sent.
                if(mMyApp.mTradeNotRequestFlag){
                        mMyApp.mTradeNotRequestFlag = false;
                        return;
                }
                
                // A range query needs both dates, so an empty start or end date only logs an
                // error.
                if(mDate_Start.length() == 0 || mDate_End.length() == 0) {
                        L.e(TAG, "SendRequest: Date is null!");
                        return;
                }
        
				L.d(TAG, "SendRequest");

				int startpos = mStartPos;
				// A reset clears both lists and restarts at 0. Otherwise the next page starts at
				// mStartPos.
				if(resetflag != 0){
					mListDetailDatas.clear();
					mListDatas.clear();
					startpos = 0;
					mStartPos = 0;
				}
				
                // The loading state is raised before the request and is reflected in the adapter.
                mLoading = true;
				mListAdapter.showLoading(true);
				
				// Sets the Handler that receives messages from the mTradeNet
				mMyApp.mTradeNet.setMainHandler(mHandler);

				// Asks for one page of mRequestNum records from startpos inside the date range.
				mMyApp.mTradeNet.Request_QueryMList(startpos, mRequestNum, mDate_Start, mDate_End);
        }
        
        @Override
	    protected void proc_MSG_ADAPTER_BUTTON_CLICK(Message msg) {
	        // msg.arg1 is the row index. The map and names are passed through app fields, and the
	        // intent carries only the title.
	        mMyApp.mDetailDatas = mListDetailDatas.get(msg.arg1);
	        mMyApp.mDetailTag = names;
	        
	        stockIntent = new  Intent(this, TradeDetailActivity.class);
	        Bundle mExtras = new Bundle();
	        mExtras.putString("Title", "现金往来详细");
	        stockIntent.putExtras(mExtras);
	        startActivity(stockIntent);
	    }
    }
