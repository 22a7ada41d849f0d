/*
 * Shows the account's stock holdings as a list. SendRequest asks the trade connection for a page
 * of holdings starting at mStartPos. proc_MSG_UPDATE_DATA receives the reply table, keeps it in
 * mdbf and calls loadListData. For each record, loadListData builds a detail map (names/ids from
 * the base class), an extension map (ext_names/ext_ids) and a display row coloured by price
 * against cost, and stores each at index mStartPos + i in three parallel lists. Tapping a row
 * hands that row's maps to the sell page and switches to it, and the row button opens a detail
 * activity.
 */
package obnonia.qlmobile.trade.ui.sh;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import obnonia.qlmobile.R;
import obnonia.qlmobile.data.MDBF;
import obnonia.qlmobile.tools.HVListView;
import obnonia.qlmobile.tools.L;
import obnonia.qlmobile.tools.STD;
import obnonia.qlmobile.trade.data.AccountInfo;
import obnonia.qlmobile.trade.data.SH_Trade_Request;
import obnonia.qlmobile.trade.ui.TradeDetailActivity;
import obnonia.qlmobile.trade.ui.TradeKeep_HVList_Base;
import obnonia.qlmobile.trade.ui.TradeListAdapter;
import obnonia.qlmobile.trade.ui.TradeListItemView;
import obnonia.qlmobile.trade.ui.Trade_Define_UI;

public class SH_TradeKeep_Stock extends TradeKeep_HVList_Base {

	public static final String TAG = "SH_TradeKeep_Stock";

	/**
	 * Keys of the extension map; each label pairs by index with the field id at the same position
	 * in ext_ids, so both arrays must keep the same length.
	 */
	private static final CharSequence[] ext_names = { 
		"\u80a1\u4e1c\u8d26\u53f7", 		
		"\u5e02\u573a\u4ee3\u7801"
	};
	
	/**
	 * Positions match ext_names; loadExtendInfo reads each id from the record the cursor is on.
	 */
	private static final int[] ext_ids = { 
		5,
		7
	};
	
	/**
	 * The application-wide trade connection, cast to the type this view sends its holdings
	 * requests through.
	 */
	private SH_Trade_Request mTradeNet; 

	public SH_TradeKeep_Stock(Context context) {
		super(context);

		// Both constructors set the same function id and connection, so the view behaves the same
		// whether built in code or inflated from XML.
		_func_id = 10006;
		mTradeNet = (SH_Trade_Request)mMyApp.mTradeNet;
	}

	public SH_TradeKeep_Stock(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		_func_id = 10006;
		mTradeNet = (SH_Trade_Request)mMyApp.mTradeNet;
	}

	protected void onFinishInflate() {
		super.onFinishInflate();		
		L.d(TAG, "onFinishInflate");
	}
	
	@Override
	protected void initCtrls() {
		
		// The guard makes repeat calls do nothing, so the list view, the three data lists and the
		// adapter are created once and kept across refreshes.
		if (null == mListView)
		{
			mListView = (HVListView)findViewById(R.id.listview);
			
			mListDatas = new ArrayList<TradeListItemView.ListData>();
			
			mListDetailDatas = new ArrayList<Map<String, String>>();	// 详细信息列表
			mListExtendDatas = new ArrayList<Map<String, String>>();	// 扩展信息列表
															
			mListAdapter = new TradeListAdapter(mMyApp, mContext, mHandler, mListView, mListDatas, 32);
			
			mListView.setAdapter(mListAdapter);
		}
	}
	
	@Override
	protected void initCtrlsListener() {
		
		super.initCtrlsListener();
		
		mListItemClickListener = new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// Taps beyond the loaded rows are ignored; the detail and extension lists are read
				// at the same position, so they must be filled in step with mListDatas.
				if(position < mListDatas.size())
				{
					//为其他页面赋值
					L.d(TAG, "--->Sell");
					
					// The sell page's fields are assigned first because initFromKeepStock runs
					// after them; the keep activity then animates to the sell view.
					mMyApp.mSH_TradeKeepActivity.m_Layout_Stock_Sell.m_BuySell_FromWhere_flag = 11;	// 从持仓界面卖出
					mMyApp.mSH_TradeKeepActivity.m_Layout_Stock_Sell.mIsSellFromStock = true;
					mMyApp.mSH_TradeKeepActivity.m_Layout_Stock_Sell.mListExtendData = mListExtendDatas.get(position);
					mMyApp.mSH_TradeKeepActivity.m_Layout_Stock_Sell.mListDetailData = mListDetailDatas.get(position);
					
					mMyApp.mSH_TradeKeepActivity.m_Layout_Stock_Sell.initFromKeepStock();
					mMyApp.mSH_TradeKeepActivity.ChangeViewAnimation(13, mMyApp.mSH_TradeKeepActivity.m_view_Stock_Sell);				
				}
			}
		};
		
		mListView.setOnItemClickListener(mListItemClickListener);
	}
	
	protected void loadListData() {

		// The total comes from the application object, not from mdbf; loading stops once the row
		// index mStartPos + i would reach it.
		mTotalNum = mMyApp.mItemCount; 

		L.d(TAG, "mTotalNum = " + mTotalNum); 
		
		//清空
		if(mTotalNum == 0)
		{
			// The lists are cleared only when the total is zero and the adapter is empty;
			// otherwise old rows stay and are overwritten in place below.
			if(mListAdapter.isEmpty())
			{
				mListDetailDatas.clear();
				mListExtendDatas.clear(); 
				mListDatas.clear();
			}
		}
		
		L.d(TAG, "loadListData total = " + mTotalNum
				+ " : mStartPos = " + mStartPos 
				+ " : RecNum = " + mdbf.GetRecNum());

		int width = mMyApp.mScreenSize.widthPixels / 5;
		
		int RecNum = mdbf.GetRecNum();
		// Record i of mdbf becomes row mStartPos + i: with mStartPos 20 and 3 records, rows 20, 21
		// and 22 are replaced if they exist and appended if not.
		for (int i=0; i<RecNum; ++i) {

			// 判断加载到总数为止
			if( (mStartPos + i + 1) > mTotalNum )
			{
				break;
			}
			
			// 判断加载到数组尾部为止
			if( i >= mMyApp.m_AccountInfo.stockInfo.size() )
			{
				L.e(TAG, "loadListData i>=mMyApp.m_AccountInfo.stockInfo.size()");
				return;
			}
			
			// 加载详细信息
			Map<String, String> detailMap = loadDetailInfo(i); 
			if(detailMap == null)
			{
				L.e(TAG, "loadDetailInfo = null");
				return;
			}
			else
			{
				if( (mStartPos + i) < mListDetailDatas.size() )
					mListDetailDatas.set(mStartPos + i, detailMap); 
				else
					mListDetailDatas.add(detailMap);
			}
			
			// 加载扩展信息
			Map<String, String> extendMap = loadExtendInfo(i);
			if(extendMap == null)
			{
				L.e(TAG, "loadExtendInfo = null");
				return;
			}
			else
			{
				if( (mStartPos + i) < mListExtendDatas.size() )
					mListExtendDatas.set(mStartPos + i, extendMap); 
				else
					mListExtendDatas.add(extendMap);
			}
			
			//取对应的持仓信息
			AccountInfo.StockInfo stockinfo = mMyApp.m_AccountInfo.stockInfo.get(i);
			
			// The colour comes from stockinfo, while the cell values come from detailMap.
			TradeListItemView.ListData list_data = getListData(detailMap, stockinfo);
			
			// 加载列表信息
			if( (mStartPos + i) < mListDatas.size() )
			{
				mListDatas.set(mStartPos + i, list_data); 
			}
			else
			{
				mListDatas.add(list_data); 
			}
		}
		
		// Not reached when a record fails to load; that early return leaves the change
		// unannounced.
		mListAdapter.notifyDataSetChanged();			
	}
	
	/**
	 * 复写 TradeKeep_HVList_Base 类中的 getListData() 函数
	 */
	@Override
	protected TradeListItemView.ListData getListData(Map<String, String> detailMap, AccountInfo.StockInfo stockinfo) {
		
		// All cells in the row share one colour: black when the latest price equals the cost, the
		// sell colour when it is lower and the buy colour when it is higher. For example, zxj 9.5
		// against cbj 10 gives the sell colour.
		TradeListItemView.ListData data = new TradeListItemView.ListData();
		
		float now = STD.StringToValue(stockinfo.zxj);
		float cost = STD.StringToValue(stockinfo.cbj);
		int color = Color.BLACK;

		if (now < cost)
			color = Trade_Define_UI.COLOR_TXT_LISTITEM_SELL;
		else if (now > cost)
			color = Trade_Define_UI.COLOR_TXT_LISTITEM_BUY;
		
		int width = 100;
		
		// Cells follow the configured column order: each column item maps through
		// tradeHV_cfg_table_IdName to a detail-map key, and a key missing from detailMap gives a
		// null cell value.
		for (int j = 0; j < mMyApp.tradeHV_cfg_array_ColItems.size(); ++j) 
		{
			final String key = mMyApp.tradeHV_cfg_table_IdName.get(mMyApp.tradeHV_cfg_array_ColItems.get(j));
			
			String value = detailMap.get(key);
			data.addListField(value, width, color);
		}
		
		return data;
	}
	
	//数据库mdbf必须不为空
	private Map<String, String> loadDetailInfo(int pos){
		if (null == mdbf || pos < 0)
			return null;

		Map<String, String> map = null;
		
		// Moves the table cursor to record pos; each Get call below reads from that record.
		mdbf.Goto(pos);
		map = new HashMap<String, String>();
		
		for(int i = 0; i < names.length; i++)
		{
			String key = names[i].toString();
			String value = new String();

		    // Ids 21 and 22 are read as integers and turned into text; if that read throws
		    // NumberFormatException, the field's string form is used instead.
		    if(ids[i] == 21 || ids[i] == 22)//取整数原始值，失败时取字符串
		    {
		    	try {
		    		value = String.valueOf(mdbf.GetFieldValueINT(ids[i]));
		    	} catch (NumberFormatException e) {
		    		e.printStackTrace();
		    		value = mdbf.GetFieldValueString(ids[i]);
				}
		    }
		    else
		    {
		    	value = mdbf.GetFieldValueString(ids[i]);
		    }
			
			map.put(key, value);
		}
		
		return map;
	}
	
	protected Map<String, String> loadExtendInfo(int pos)
	{
		if (null == mdbf || pos < 0)
			return null;

		Map<String, String> map = null;
		
		mdbf.Goto(pos);
		map = new HashMap<String, String>();
		
		for(int i = 0; i < ext_names.length; i++)
		{
			String key = ext_names[i].toString();
			String value = new String();
			
			// Neither id in ext_ids is 20 or 60, so with the current arrays this branch is not
			// taken and both values are read as strings.
			if(ext_ids[i] == 20 || ext_ids[i] == 60)//直接取整数原始值
		    {
				value = String.valueOf(mdbf.GetFieldValueINT(ext_ids[i]));
		    }
		    else
		    {
		    	value = mdbf.GetFieldValueString(ext_ids[i]);
		    }
			
			map.put(key, value);
		}
		
		return map;
	}
	
	@Override
	public void SendRequest(int i)	
	{
		// Nothing is sent before trade login. A set mTradeNotRequestFlag skips exactly one request
		// and is then cleared.
		if(!mMyApp.mTradeLoginFlag)
		{
			return;
		}
		
		if (mMyApp.mTradeNotRequestFlag == true) {
			mMyApp.mTradeNotRequestFlag = false;
			return;
		}
		
		L.d(TAG, "SendRequest--->i = " + i);
				
		mLoading = true;

		//显示loading
		mListAdapter.showLoading(true);

		// A non-zero i restarts from row 0 and drops the detail and display rows; an i of 0 keeps
		// them and requests the page at the current mStartPos.
		if (i != 0) //i 为 0 时不清空
		{
			mListDetailDatas.clear();
			mListDatas.clear();			
			
			mStartPos = 0; //重新开始请求
		}
		
		// The connection is pointed at this view's handler before the request so that the reply
		// reaches this view.
		mTradeNet.setMainHandler(mHandler);
		mTradeNet.Request_QueryHoldStock(mStartPos, mRequestNum);	
	}	

	protected void proc_EVENT_ScreenChange(){
		
		int width = mMyApp.mScreenSize.widthPixels / 5;
		
		for(int i = 0; i < mListDatas.size(); i++)
		{
			TradeListItemView.ListData data = mListDatas.get(i);
			mListDatas.set(i, data);
		}

		mListAdapter.notifyDataSetChanged();
	}
	
	@Override
	protected void proc_MSG_ADAPTER_BUTTON_CLICK(Message msg)
	{
		L.w(TAG, "pos: " + msg.arg1);
		
		// msg.arg1 is the row position. The detail map and the key array are passed through the
		// application object, and the detail activity is started from the keep activity with a
		// fixed title.
		mMyApp.mDetailDatas = mListDetailDatas.get(msg.arg1);
		mMyApp.mDetailTag = names;
		
		stockIntent = new Intent(mMyApp.mSH_TradeKeepActivity, TradeDetailActivity.class);
		Bundle bundle = new Bundle(); 
		
		bundle.putString("Title", "\u80a1\u7968\u8be6\u7ec6"); 
		stockIntent.putExtras(bundle);
		mMyApp.mSH_TradeKeepActivity.startActivity(stockIntent);
	}
	
	@Override
	protected void proc_MSG_UPDATE_DATA(Message msg) {
		// Only arg1 10 is handled. The message object is the reply table, which replaces mdbf
		// before loadListData reads it.
		if (msg.arg1 == 10) 
		{
			if (mLoading) {
				mLoading = false;
			}

			if (null != mListAdapter) {
				mListAdapter.showLoading(false);
			}

			mdbf = (MDBF) (msg.obj);

			loadListData();
					
			L.i(TAG, "fund SendRequest");

			// Each holdings reply is followed by a fund request with argument 1.
			mMyApp.mSH_TradeKeepActivity.m_view_Fund.SendRequest(1);
		}			
	}

}
