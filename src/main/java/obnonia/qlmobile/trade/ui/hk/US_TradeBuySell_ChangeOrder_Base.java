/*
 * Shows a paged, horizontally scrolling list of orders for a change-order screen, filled from
 * record sets that the trade network sends back. sendRequest asks for a window of rows starting at
 * mStartPos, and the reply arrives on mHandler, which passes the record set to loadListData.
 * loadListData fills three parallel lists (display rows, detail maps and extend maps) at the same
 * indexes. When scrolling stops while fewer rows are held than mTotalNum, the next page is
 * requested, and mLoading stops the scroll listener from starting a second request until an update
 * reply clears it. mHqHandler replaces stock names when stock data arrives, and a row button opens
 * the detail screen for that row.
 */
package obnonia.qlmobile.trade.ui.hk;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import obnonia.qlmobile.R;
import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.configmgr.tag_Trade_Query;
import obnonia.qlmobile.data.MDBF;
import obnonia.qlmobile.data.tagLocalStockData;
import obnonia.qlmobile.tools.HVListView;
import obnonia.qlmobile.tools.L;
import obnonia.qlmobile.trade.ui.TradeDetailActivity;
import obnonia.qlmobile.trade.ui.TradeListAdapter;
import obnonia.qlmobile.trade.ui.TradeListItemView.ListData;
import obnonia.qlmobile.trade.ui.TradeTabHost_Base;
import obnonia.qlmobile.trade.ui.Trade_Define_UI;

public class US_TradeBuySell_ChangeOrder_Base extends TradeBuySell_Base {
	public static final String TAG = "US_TradeBuySell_ChangeOrder_Base";

	/**
	 * The three lists are parallel, so index i in each refers to the same order row; loadListData,
	 * sendRequest(1) and resetCtrls keep them in step.
	 */
	public ArrayList<ListData> mListDatas;
	public HVListView mListView;
	public ArrayList<Map<String, String>> mListDetailDatas, mListExtendDatas;
	
	protected TradeTabHost_Base mHostActivity;
	/**
	 * Config key read by initConfig during onFinishInflate, so any other value must be set before
	 * inflation finishes.
	 */
	public int _func_id = 0;
	
	protected View.OnClickListener mDetailListener;	
	protected AdapterView.OnItemClickListener mListItemClickListener;	
	protected AbsListView.OnScrollListener mListScrollListener;
	
	public int m_BuySell_flag = -1;		/* 买入卖出 */
	protected boolean mLoading;
	/**
	 * Row total taken from the app's mItemCount at the last load; scroll paging stops once the
	 * adapter holds this many rows.
	 */
	protected int mTotalNum;
	/**
	 * Side code of the record read last; loadDetailInfo sets it, and getListData picks the text
	 * colour from it: 2 gives the sell colour, 1 the buy colour, anything else black.
	 */
	protected int mMmlb;
	tag_Trade_Query mQueryData;
	protected Intent stockIntent = null;
	protected int mShowNum = 0;				//当前显示条目
	protected int mVisiblePos = 0;
	protected int mCount = 0;				//当前已有条目数量	
	private final static int LISTNUM_DEFAULT = 50;	//默认请求数量
	protected int mRequestNum = LISTNUM_DEFAULT;
	/**
	 * Index of the first row of the page being requested; loadListData writes reply record i to
	 * index mStartPos + i.
	 */
	protected int mStartPos = 0;
	/**
	 * Replaced by the record set carried in each update reply.
	 */
	protected MDBF mdbf = new MDBF();
	
	/**
	 * names[j] is the map key under which field ids[j] is stored in each detail map, so names and
	 * ids must have the same length and order.
	 */
	protected CharSequence[] names, heads;
	protected int[] ids;
	/**
	 * ext_names[j] pairs with ext_ids[j] by index; loadExtendInfo stores field ext_ids[j] under
	 * key ext_names[j].
	 */
	private static final CharSequence[] ext_names = {
		"市场代码",
		"买卖类别",
		"交易盘别", 
		"改单标志",
		"交易币种"
	};
	private static final int[] ext_ids = {
			7,
			20, 
			60,
			49,
			6
	};
	
	public US_TradeBuySell_ChangeOrder_Base(Context context) {
		super(context);
		mMyApp = (QLMobile)context.getApplicationContext();
		mContext = context;
		mThis = mMyApp.mTradeBuySellActivity;
	}
	
	public US_TradeBuySell_ChangeOrder_Base(Context context, AttributeSet as) {
		super(context, as);
		mMyApp = (QLMobile)context.getApplicationContext();
		mContext = context;
		mThis = mMyApp.mUS_TradeBuySellActivity;
	}
	
	/**
	 * The order matters: initHeader needs heads from initConfig, and initHeader and
	 * initCtrlsListener both use mListView, which initCtrls looks up.
	 */
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		L.d("TradeBuySell_ChangeOrder_Base", "onFinishInflate");
		
		initConfig();
		initCtrls();
		initHeader();
		initCtrlsListener();
	}
	
	/**
	 * Loads the column config for _func_id and also copies heads, names, ids and the column layout
	 * onto the app object, so other code can read the current columns there.
	 */
	public void initConfig() {
		mQueryData = mMyApp.m_TradeCfgMgr.initConfig(_func_id);
		heads = mQueryData.tradeHV_cfg_heads;
		names = mQueryData.tradeHV_cfg_names;
		ids = mQueryData.tradeHV_cfg_ids;
		
		mMyApp.tradeHV_cfg_heads = heads;
		mMyApp.tradeHV_cfg_names = names;
		mMyApp.tradeHV_cfg_ids = ids;
		mMyApp.tradeHV_cfg_array_ColItems_layout = mQueryData.tradeHV_cfg_array_ColItems_layout;
	}
	
	/**
	 * heads[0] goes into the fixed item1 column and the remaining headings go into the head area,
	 * each 100 px wide. With 6 headings the head area is (6 - 1) * 100 = 500 px, and the same
	 * width is passed to mListView.setWidth, while mListHead points at the head area.
	 */
	protected void initHeader() {
		LinearLayout layout_listheader = (LinearLayout)findViewById(R.id.listHeader);
		layout_listheader.removeAllViews();
		
		LayoutInflater flater = LayoutInflater.from(mContext);
		LinearLayout layout = (LinearLayout)flater.inflate(R.layout.tradehv_list_item, null);
		LinearLayout layout_item =(LinearLayout)layout.findViewById(R.id.item1);
		LinearLayout layout_data =(LinearLayout)layout.findViewById(R.id.head);
		
		layout.setVerticalGravity(Gravity.CENTER);
		layout_item.setVerticalGravity(Gravity.CENTER);
		layout_data.setVerticalGravity(Gravity.CENTER);

		ViewGroup.LayoutParams params = layout_item.getLayoutParams();
		int colWidth = 100;
		params.width = colWidth;
		layout_item.removeAllViews();
		layout_item.setLayoutParams(params);
		layout_item.setPadding(0, 0, 0, 0);
		
		params = layout_data.getLayoutParams();
		params.width = (heads.length - 1) * colWidth;
		layout_data.setLayoutParams(params);
		
		if (heads != null) {
			TextView field = new TextView(mContext);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(colWidth, LinearLayout.LayoutParams.WRAP_CONTENT, 17);
			field.setGravity(Gravity.CENTER);
			// Headings of eight or more characters get the smaller font so they fit the 100 px
			// column.
			if (heads[0].length() >= 8) {
				field.setTextSize((int)getResources().getDimension(R.dimen.font_small));
			} else {
				field.setTextSize((int)getResources().getDimension(R.dimen.font_xmid));
			}
			field.setText(heads[0]);
			layout_item.addView(field, lp);	
			
			for (int i = 1; i < heads.length; ++i) {
				  TextView field1 = new TextView(mContext);
				  LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(colWidth, LinearLayout.LayoutParams.WRAP_CONTENT, 17);
				  field1.setGravity(Gravity.CENTER);
				  if (heads[i].length() >= 8) {
					  field1.setTextSize((int)getResources().getDimension(R.dimen.font_small));
				  } else {
					  field1.setTextSize((int)getResources().getDimension(R.dimen.font_xmid));
				  }
				  field1.setText(heads[i]);
				  layout_data.addView(field1, lp1);
			}
		} else {
			L.e("US_TradeBuySell_ChangeOrder_Base", "heads==null!");
		}
		layout_listheader.addView(layout);
		mListView.mListHead = layout_data;
		mListView.setWidth(params.width);
	}
	
	/**
	 * Does nothing once mListView is set, so the lists and the adapter are created only on the
	 * first call.
	 */
	protected void initCtrls() {
		//create HVListView and set adapter
		if (null == mListView) {	
			mListView = (HVListView)findViewById(R.id.listview);
			mListDatas = new ArrayList<ListData>();
			mListDetailDatas = new ArrayList<Map<String, String>>();
			mListExtendDatas = new ArrayList<Map<String, String>>();

			mListAdapter = new TradeListAdapter(mMyApp, mContext, mHandler, mListView, mListDatas, 32);
			mListView.setAdapter(mListAdapter);	
			mListAdapter.showLoading(false);	
		}
	}
	
	protected void initCtrlsListener() {
		// onScroll records the visible range. When scrolling comes to rest and no load is pending,
		// the next page is requested if the adapter count is below mTotalNum. Example: 50 rows
		// held and 120 in total gives a request starting at 50 for 50 rows.
		mListScrollListener = new AbsListView.OnScrollListener() {
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				mShowNum = visibleItemCount;
				mVisiblePos = firstVisibleItem;
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if ((scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE)&&(!mLoading)) {
					mCount = mListAdapter.getCount();
					if (mCount < mTotalNum) {
						// The loading flag is raised before every request is sent.
						mLoading = true;
						mListAdapter.showLoading(true);
						// The next page starts after the rows already held and asks for
						// LISTNUM_DEFAULT (50) rows.
						mRequestNum = LISTNUM_DEFAULT;
						mStartPos = mCount;
						
						sendRequest(0);
					}
				}
			}
		};
		mListView.setOnScrollListener(mListScrollListener);
	}
	
	/**
	 * Existing rows are replaced by index and new rows are appended. Example: mStartPos 100,
	 * mTotalNum 120 and a reply of 50 records writes records 0 to 19 to rows 100 to 119, then
	 * stops at i = 20 because 100 + 20 + 1 > 120. A total of 0 clears all three lists first.
	 */
	protected void loadListData() {
		mTotalNum = mMyApp.mItemCount;	
		if (mTotalNum == 0) {
			mListDetailDatas.clear();
			mListExtendDatas.clear();
			mListDatas.clear();
		}
		L.d("US_TradeBuySell_ChangeOrder_Base", "loadListData total = " + mTotalNum 
				+ " : RecNum = " + mdbf.GetRecNum());
		for (int i = 0; i < mdbf.GetRecNum(); ++i) {
			if (mStartPos + i + 1 > mTotalNum) {
				 break;
			}
			// Extend info is read first because it returns null for records outside the accepted
			// markets, and those records add no row.
			Map<String, String> ext_map = loadExtendInfo(i);
			if (ext_map == null) {
				L.e("US_TradeBuySell_ChangeOrder_Base", "loadExtendInfo = null"); 
				continue;
			}
			
			// A null detail map ends the whole load at once, before the adapter is notified.
			Map<String, String> map = loadDetailInfo(i);
			if (map == null) {
				L.e("US_TradeBuySell_ChangeOrder_Base", "loadDetailInfo = null"); 
				return;
			}
			// Set-or-add keeps index mStartPos + i the same across the three lists.
			if (mStartPos + i < mListDetailDatas.size()) mListDetailDatas.set(mStartPos + i, map);
			else mListDetailDatas.add(map);
			
			if (mStartPos + i < mListExtendDatas.size()) mListExtendDatas.set(mStartPos + i, ext_map);
			else mListExtendDatas.add(ext_map);
			
			// Must follow loadDetailInfo, which has just set mMmlb for this record; getListData
			// takes the row colour from it.
			ListData listData = getListData(map); 
			if (mStartPos + i < mListDatas.size()) mListDatas.set(mStartPos + i, listData); 
			else mListDatas.add(listData);
		}
		mListAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Each configured column item is turned into a name through tradeHV_cfg_table_IdName, and the
	 * value stored under that name in map becomes one cell, 100 wide, in the side colour. A name
	 * missing from map gives a null cell value.
	 */
	protected ListData getListData(Map<String, String> map) {
		ListData listData = new ListData();
		int color = 0xff000000;
		if (mMmlb == 2) {
			color = Trade_Define_UI.COLOR_TXT_LISTITEM_SELL;
		} else if (mMmlb == 1) {
			color = Trade_Define_UI.COLOR_TXT_LISTITEM_BUY;
		}
		int width = 100;
		
		for (int i = 0; i < mQueryData.tradeHV_cfg_array_ColItems.size(); i++) {
			String key = mQueryData.tradeHV_cfg_table_IdName.get(mQueryData.tradeHV_cfg_array_ColItems.get(i));
			listData.addListField(map.get(key), width, color);
		}
		return listData;
	}

	/**
	 * Compares every stock in mTradeStockList with every detail row. A row whose "证券代码" equals the
	 * stock code gets "证券名称" replaced and its display row rebuilt.
	 */
	protected void updateStockData() {
		int tradeSize = mMyApp.mTradeStockList.size();
		for (int i = 0; i < tradeSize; i++) {
			tagLocalStockData localStock = mMyApp.mTradeStockList.get(i);
			for (int j = 0; j < mListDetailDatas.size(); j++) {
				Map<String, String> map = mListDetailDatas.get(j);
				String code = map.get("证券代码");
				if (code.compareTo(localStock.code) == 0) {
					// The row colour follows the side stored in the extend data for row j.
					mMmlb = getSendOrderTypeOfCurrentItem(j);
					map.put("证券名称", localStock.name);
					mListDatas.set(j, getListData(map));
				}
			}
		}
		mListAdapter.notifyDataSetChanged();
	}
	
	//id为当前项在列表中的序号
	protected Map<String, String> loadDetailInfo(int id) {
		Map<String, String> map;
		if ((mdbf == null)||(id < 0)) {
			map = null;
		} else {
			mdbf.Goto(id);
			map = new HashMap<String, String>();
			
			for (int j = 0; j < names.length; j++) {
				String name = names[j].toString();
				String value = new String();
				if ((ids[j] == 22)||(ids[j] == 38)) {
					value = String.valueOf(mdbf.GetFieldValueINT(ids[j]));
				} else {
					value = mdbf.GetFieldValueString(ids[j]);
				}
				map.put(name, value);
			}
			mMmlb = mdbf.GetFieldValueINT(20);	//买卖类别
		}
		
		return map;
	}
	
	/**
	 * Because ext_ids[0] is 7, the market is checked before any other field is read, and any
	 * market other than 32 to 35 makes the whole record null. Of ext_ids, only field 49 is read as
	 * an int and written as decimal text; the others are read as strings.
	 */
	protected Map<String, String> loadExtendInfo(int id) {
		Map<String, String> map;
		if ((mdbf == null) || (id < 0)) {
			map = null;
		} else {	
			mdbf.Goto(id);
			map = new HashMap<String, String>();		
			for (int j = 0; j < ext_names.length; j++ ) {
				String name = ext_names[j].toString();
				String value = new String();
				
				//过滤非交易市场
				if (ext_ids[j] == 7) {
					int market = mdbf.GetFieldValueINT(ext_ids[j]);					
					if (!((market == 32) ||
							(market == 33) ||
							(market == 34) ||
							(market == 35)
							)) {
						return null;
					}
				}
				
				if ((ext_ids[j] == 25)||(ext_ids[j] == 24) || (ext_ids[j] == 49)) {
					value = String.valueOf(mdbf.GetFieldValueINT(ext_ids[j]));
				} else {
					value = mdbf.GetFieldValueString(ext_ids[j]);
				}
				map.put(name, value);
			}
		}
		
		return map;
	}
	
	/**
	 * Scans the extend map of row id for the "买卖类别" entry and returns 1 or 2 when its value parses
	 * to that number. A negative id, a missing entry, any other number or text that is not a
	 * number leaves -1. An empty key logs an error, resets m_BuySell_flag to -1 and ends the scan.
	 */
	protected int getSendOrderTypeOfCurrentItem(int id) {
		int param = -1;
		if (id >= 0) {
			Map<String, String> curMap = mListExtendDatas.get(id);			
			Iterator<?> iter = curMap.entrySet().iterator();
			while (iter.hasNext()) {
				@SuppressWarnings("unchecked")
				Map.Entry<String, String> entry = (Map.Entry<String, String>) iter.next();
				String key = entry.getKey().toString(); 
				String val =  entry.getValue().toString();
				if (key.length() > 0) {
					if (key.compareTo("买卖类别") == 0) {
						try {
							int mmlb = Integer.valueOf(val);
							if (mmlb == 1) {
								param = 1;
								break;
							} else if (mmlb == 2) {
								param = 2;
								break;
							}
						} catch (NumberFormatException nfe) {
							L.e("US_TradeBuySell_ChangeOrder_Base", "mmlb is not number! value = \"" + val + "\"");
							break;
						}
					}
				} else {
					L.e("US_TradeBuySell_ChangeOrder_Base", "mmlb is null!");
					m_BuySell_flag = -1;
					break;
				}
			}
		}
		return param;
	}
	
	//如果需要重新加载数据，那么reset值为1，否则reset值为0
	public void sendRequest(int reset) {
		if (mMyApp.mTradeNotRequestFlag) {
			mMyApp.mTradeNotRequestFlag = false;
		} else {
			L.d("US_TradeBuySell_ChangeOrder_Base", "SendRequest");
			if (reset != 0) {
				mListDetailDatas.clear();
				mListExtendDatas.clear();
				mListDatas.clear();
				mStartPos = 0;
			}
			mLoading = true;
			mListAdapter.showLoading(true);
			
			mMyApp.mTradeNet.setMainHandler(mHandler);
			mMyApp.mTradeNet.Request_QueryEntrustList(mStartPos, mRequestNum);
		}
	}
	
	/**
	 * Each message code goes to its proc_ method, which reads arg1 and obj; unknown codes are
	 * ignored, and every message is still passed to the base handler.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 200:
					proc_MSG_UPDATE_DATA(msg);
					break;
					
				case 201:
					proc_MSG_RET_ERROR(msg);
					break;
					
				case 203:
					proc_MSG_TIMEOUT(msg);
					break;
					
				case 204:
					proc_MSG_DISCONNECT(msg);
					break;
					
				case 202:
					proc_MSG_LOCK(msg);
					break;
					
				case 210:
					proc_MSG_ADAPTER_BUTTON_CLICK(msg);
					break;
			
				default:
					break;
			}
			
			super.handleMessage(msg);
		}
	};
	
	/**
	 * arg1 is the row index into mListDetailDatas. The detail screen gets that map and names
	 * through the app object, so both are set before startActivity.
	 */
	protected void proc_MSG_ADAPTER_BUTTON_CLICK(Message msg){
		mMyApp.mDetailDatas = mListDetailDatas.get(msg.arg1);
		mMyApp.mDetailTag = names;
		stockIntent = new Intent(mMyApp.mTabHost, TradeDetailActivity.class);
		Bundle bundle = new Bundle();	
		bundle.putString("Title", "委托详细");
		stockIntent.putExtras(bundle);
		mMyApp.mTradeBuySellActivity.startActivity(stockIntent);
	}
	
	/**
	 * The loading flag is cleared first, so any update reply reopens scroll paging. arg1 7 brings
	 * a new record set in obj to load, while 28 and 31 only redraw the list.
	 */
	protected void proc_MSG_UPDATE_DATA(Message msg) {
		if (mLoading) {
			mLoading = false;
			mListAdapter.showLoading(false);
		}
		
		if (msg.arg1 == 7) {
			mdbf = (MDBF)msg.obj;
			loadListData();
			
		} else if (msg.arg1 == 28) {
			mListAdapter.notifyDataSetChanged();
			
		} else if (msg.arg1 == 31) {
			mListAdapter.notifyDataSetChanged();
		} 
	}
	
	/**
	 * Code 100 refreshes stock names, but only when mTradeStockList holds at least one stock.
	 */
	Handler mHqHandler = new Handler() {
		@Override
		public void handleMessage(Message paramMessage) {
			switch (paramMessage.what) {
			case 100:	
				if (mMyApp.mTradeStockList.size() >= 1) {
					updateStockData();
				}
				break;
			}
		}
	};
	
	/**
	 * Drops all rows and restarts paging at 0 without sending a request; mTotalNum keeps its
	 * value.
	 */
	public void resetCtrls() {
		mStartPos = 0;
		if ((mListDatas != null) && (mListDatas.size() > 0)) {
			mListDatas.clear();				
		}
		if ((mListDetailDatas != null) && (mListDetailDatas.size() > 0)) {
			mListDetailDatas.clear();				
		}
		if ((mListExtendDatas !=null) && (mListExtendDatas.size() > 0)) {
			mListExtendDatas.clear();		
		}
		mListAdapter.notifyDataSetChanged();
	}
	
	public void setHostActivity(TradeTabHost_Base ctx) {
		mHostActivity = ctx;
	}	
}
