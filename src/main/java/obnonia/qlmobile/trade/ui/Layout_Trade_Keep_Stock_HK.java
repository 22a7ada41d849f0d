/*
 * Shows the trade account's stock holdings as a horizontally scrollable list and keeps it paged
 * and priced. The constructor builds the view and sends the first holdings request. Replies come
 * back through mHandler as an MDBF record set, which loadListData copies into three parallel row
 * lists: display, detail and extend. It then asks for quotes, and mHqHandler sends the quote reply
 * to updateStockData, which fills in prices and market values. Scrolling to the end fetches the
 * next page, and tapping a row can switch the host to its sell tab.
 */
package obnonia.qlmobile.trade.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import java.util.Map;

import obnonia.qlmobile.R;
import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.configmgr.tag_Trade_Query;
import obnonia.qlmobile.data.MDBF;
import obnonia.qlmobile.data.PublicData;
import obnonia.qlmobile.data.tagLocalStockData;
import obnonia.qlmobile.net.globalNetProcess;
import obnonia.qlmobile.tools.HVListView;
import obnonia.qlmobile.tools.L;
import obnonia.qlmobile.tools.STD;
import obnonia.qlmobile.tools.ViewTools;
import obnonia.qlmobile.trade.data.AccountInfo;
import obnonia.qlmobile.trade.data.Fund_Trade_Request;
import obnonia.qlmobile.trade.data.HK_Trade_Request;
import obnonia.qlmobile.ui.MsgPrompt;

public class Layout_Trade_Keep_Stock_HK extends LinearLayout {
	public static final String TAG = Layout_Trade_Keep_Stock_HK.class.getSimpleName();
	
	/**
	 * Page size for each holdings request; the scroll listener resets mRequestNum to this before
	 * fetching more rows.
	 */
	protected static final int LISTNUM_DEFAULT = 50;
	/**
	 * Paired with ext_ids by index: key i of each extend row holds field ext_ids[i].
	 * loadExtendInfo reads ids 20 and 60 as integers and 7 as a string.
	 */
	private static final CharSequence[] ext_names = { 
		"买卖类别","交易盘别","交易市场"
	};
	private static final int[] ext_ids = { 
		20,60,7
	};
	
	protected QLMobile mMyApp;
	protected Context mContext;
	protected View mView;
	protected HVListView mListView;
	protected TradeListAdapter mListAdapter;
	/**
	 * mListDatas, mListDetailDatas and mListExtendDatas are indexed by the same absolute row
	 * number, so row n of each describes the same holding.
	 */
	protected ArrayList<TradeListItemView.ListData> mListDatas;
	public ArrayList<Map<String, String>> mListDetailDatas;
	protected ArrayList<Map<String, String>> mListExtendDatas;
	protected AdapterView.OnItemClickListener mListItemClickListener;
	protected AbsListView.OnScrollListener mListScrollListener;
	/**
	 * Set when a request goes out and cleared when data, an error, a timeout, a lock or a
	 * disconnect comes back; while it is true the scroll listener sends no further page request.
	 */
	protected boolean mLoading;

	/**
	 * Set to 107 in initView; it picks the column config in initConfig and must equal 107 for row
	 * clicks to do anything.
	 */
	protected int _func_id = 0;
	protected Intent stockIntent = null;

	protected int mShowNum = 0;
	protected int mVisiblePos = 0;
	protected int mCount = 0;
	/**
	 * Total row count the server reports, copied from mMyApp.mItemCount on each data reply; paging
	 * stops once mCount reaches it.
	 */
	protected int mTotalNum;
	protected int mRequestNum = LISTNUM_DEFAULT;
	/**
	 * Absolute index of the first row in the page being requested or loaded; 0 for a full reload,
	 * the loaded row count for a next page.
	 */
	protected int mStartPos = 0;

	/**
	 * Starts empty and is replaced by the reply's record set in proc_MSG_UPDATE_DATA before
	 * loadListData reads it.
	 */
	protected MDBF mdbf = new MDBF();
	tag_Trade_Query mQueryData;
	protected CharSequence[] heads;
	protected CharSequence[] names;
	protected int[] ids;
	private HK_Trade_Request mTradeNet;
	private Layout_Trade_Keep mParent;
	protected TradeTabHost_Base mHostActivity;

	/**
	 * Requires the application's mTradeNet to be an HK_Trade_Request, or the cast throws
	 * ClassCastException; initView then sends the first request at once.
	 */
	public Layout_Trade_Keep_Stock_HK(Context context, TradeTabHost_Base host) {
		super(context);
		mMyApp = (QLMobile)context.getApplicationContext();
		mContext = context;
		mHostActivity = host;
		mTradeNet = (HK_Trade_Request)mMyApp.mTradeNet;
		initView();
	}

	private void initView() {
		L.i(TAG, "initView");

		this.setFocusable(true);
		this.setFocusableInTouchMode(true);

		// The guard inflates and attaches the layout only once, even if initView runs again.
		if (mView == null) {
			mView = LayoutInflater.from(mContext).inflate(R.layout.layout_trade_keep_stock, null);
			addView(mView);
			ViewGroup.LayoutParams params = mView.getLayoutParams();
			params.width = ViewGroup.LayoutParams.FILL_PARENT;
			params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
			mView.setLayoutParams(params);
		}

		_func_id = 107;
		L.d(TAG, "initView--->function_id = " + _func_id);

		// Order matters: initConfig fills heads, names and ids before initHeader uses them, and
		// initCtrls creates mListView before initHeader and initCtrlsListener touch it.
		initConfig();
		initCtrls();
		initHeader();
		initCtrlsListener();

		SendRequest(1);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
	}

	/**
	 * 从配置文件中读取列标题
	 */
	public void initConfig() {
		 // Also writes the same column config onto the application object, replacing whatever
		 // config was stored there before.
		 mQueryData = mMyApp.m_TradeCfgMgr.initConfig(_func_id);
		 
		 heads = mQueryData.tradeHV_cfg_heads;
		 names = mQueryData.tradeHV_cfg_names;
		 ids   = mQueryData.tradeHV_cfg_ids;
  
		 mMyApp.tradeHV_cfg_heads			= heads;
		 mMyApp.tradeHV_cfg_names			= names;
		 mMyApp.tradeHV_cfg_ids				= ids;
		 mMyApp.tradeHV_cfg_table_IdName		= mQueryData.tradeHV_cfg_table_IdName;   //对照表
		 mMyApp.tradeHV_cfg_array_ColItems_layout	= mQueryData.tradeHV_cfg_array_ColItems_layout;

	}
	/*==========================================================================
	* 函数功能：设置列表头数据
	*===========================================================================
	*/ 
	protected void initHeader() {
		
		// The first head goes into a fixed 100-pixel column and the rest into the head area at 100
		// pixels each; with 6 heads that area is (6 - 1) * 100 = 500 pixels wide.
		LinearLayout layout_listheader = (LinearLayout)findViewById(R.id.listHeader);
		layout_listheader.removeAllViews();

		LinearLayout layout = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.tradehv_list_item, null);
		LinearLayout layout_item = (LinearLayout) layout.findViewById(R.id.item1);
		LinearLayout layout_data = (LinearLayout) layout.findViewById(R.id.head);
		
		layout.setVerticalGravity(Gravity.CENTER);
		layout_item.setVerticalGravity(Gravity.CENTER);
		layout_data.setVerticalGravity(Gravity.CENTER);

		android.view.ViewGroup.LayoutParams params = layout_item.getLayoutParams();
		params.width = 100;
		layout_item.removeAllViews();
		layout_item.setLayoutParams(params);
		layout_item.setPadding(0,0,0,0);

		params = layout_data.getLayoutParams();
		params.width = (heads.length - 1) * 100;
		layout_data.setLayoutParams(params);

		if (heads != null) {
			TextView field = new TextView(mContext);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(100, android.view.ViewGroup.LayoutParams.WRAP_CONTENT, 17);
			field.setGravity(Gravity.CENTER);
			// Labels of 8 or more characters get the small font so they fit the 100-pixel cell.
			if(heads[0].length()>=8)
				field.setTextSize((int)getResources().getDimension(R.dimen.font_small));
			else field.setTextSize((int)getResources().getDimension(R.dimen.font_xmid));
			field.setText(heads[0]);
			layout_item.addView(field, lp);

			for (int i=1;i<heads.length;i++) {
				field = new TextView(mContext);
				lp = new LinearLayout.LayoutParams(100, android.view.ViewGroup.LayoutParams.WRAP_CONTENT, 17);
				field.setGravity(Gravity.CENTER);
				if(heads[i].length()>=8)
					field.setTextSize((int)getResources().getDimension(R.dimen.font_small));
				else field.setTextSize((int)getResources().getDimension(R.dimen.font_xmid));
				field.setText(heads[i]);
				layout_data.addView(field, lp);
			}
		}
		else {
			L.e(TAG, "heads==null!");
		}

		layout_listheader.addView(layout);
		// Here params still belongs to the head area, so the list's width matches the header's
		// scrollable width.
		mListView.mListHead = layout_data;
		mListView.setWidth(params.width);
	}
	
	protected void initCtrls() {
		
		// The guard means repeated calls keep the same lists; the adapter holds mListDatas itself,
		// so later edits appear after notifyDataSetChanged.
		if (mListView == null) {
			mListView = (HVListView)mView.findViewById(R.id.listview);

			mListDatas = new ArrayList<TradeListItemView.ListData>();
			mListDetailDatas = new ArrayList<Map<String, String>>();
			mListExtendDatas = new ArrayList<Map<String, String>>();

			mListAdapter = new TradeListAdapter(mMyApp, mContext, mHandler, mListView, mListDatas, 32);
			mListView.setAdapter(mListAdapter);
		}
						
	}
	
	protected void initCtrlsListener() {
	
		//当ListView处于不同滚动状态时的监听
		mListScrollListener = new AbsListView.OnScrollListener() {
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				mShowNum = visibleItemCount;
				mVisiblePos = firstVisibleItem;
			}
			@Override
			public void onScrollStateChanged(AbsListView view,int scrollState) {
				//如果mLoading标识当前没有数据被加载
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && !mLoading) {
					// Example: with 50 rows loaded and mTotalNum 120, the next request asks for 50
					// rows starting at row 50.
					mCount = mListAdapter.getCount();
					L.d(TAG, "ScrollChanged mCount = " + mCount + " : mTotalNum = " + mTotalNum);
					if (mCount < mTotalNum) {
						// The spinner is shown before every request is sent.
						mLoading = true;
						mListAdapter.showLoading(true);
						mRequestNum = LISTNUM_DEFAULT;
						// The next page is fetched from the end of the loaded rows.
						mStartPos = mCount;
						SendRequest(0);
					}
				}
			}
		};
		mListView.setOnScrollListener(mListScrollListener);
		
		//单击ListView中Item的监听
		mListItemClickListener = new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,long arg3) {
				if (mListView.mode == HVListView.MODE_HDRAG) {
					L.i(TAG, "onItemClick--->Scrolling");
				}
				else {
					int pos = arg2;
					int market;
					//判断是否点击在列表内容内
					if (pos < mListDatas.size() && _func_id==107) {
						Map<String,String> data = mListExtendDatas.get(pos);
						if (data == null) {
							L.e(TAG, "onItemClick--->data==null");
							return;
						}
						String str = data.get("交易市场");
						if (str == null) {
							L.e(TAG, "onItemClick--->str==null");
							return;
							}
						
						market = Integer.parseInt(str);
						L.d(TAG, "onItemClick--->market = " + market);
						
						//需要跳到卖的界面了
						if (market == 9) {
							// A negative configured index aborts before any host state changes, so
							// the host is never left half updated.
							if(mQueryData.header.change_index_1 <0 || mQueryData.header.change_index_2 <0 ){
								L.e(TAG, "onItemClick--->change_index<0!");
								return;
							}
							
							// The host receives the selected row's detail and extend maps and the
							// flag before the subtitle buttons switch tabs.
							mHostActivity.mIsSellFromStock = true;
							mHostActivity.mListDetailData = mListDetailDatas.get(pos);
							mHostActivity.mListExtendData = mListExtendDatas.get(pos);
							
							mHostActivity.m_subTitle_1.setSelectedButtonByIndex(mQueryData.header.change_index_1);
							mHostActivity.m_subTitle_2.setSelectedButtonByIndex(mQueryData.header.change_index_2);
							return;
						}
						//需要跳到卖的界面了
						else if(market == 32 || market ==33 ||market ==34 || market ==35){
							if(mQueryData.header.change_index_1_us <0 || mQueryData.header.change_index_2_us <0 ){
								L.e(TAG, "onItemClick--->change_index<0!");
								return;
							}
							
							
							mHostActivity.mIsSellFromStock = true;
							mHostActivity.mListDetailData = mListDetailDatas.get(pos);
							mHostActivity.mListExtendData = mListExtendDatas.get(pos);
							
							mHostActivity.m_subTitle_1.setSelectedButtonByIndex(mQueryData.header.change_index_1_us);
							mHostActivity.m_subTitle_2.setSelectedButtonByIndex(mQueryData.header.change_index_2_us);
							return;
							
						}
					}
				}
			}
		};
		mListView.setOnItemClickListener(mListItemClickListener);
				
	}
	
	/**
	 * Record i of the reply becomes absolute row mStartPos + i in all three lists. An existing row
	 * is replaced, as on a refresh, and a new row is appended.
	 */
	protected void loadListData() {
		mTotalNum = mMyApp.mItemCount;
		L.d(TAG, "mTotalNum = " + mTotalNum);

		// With no total and an empty adapter, all three lists are cleared before loading.
		if (mTotalNum == 0 && mListAdapter.isEmpty()) {  //初始情况
			mListDetailDatas.clear();
			mListExtendDatas.clear();
			mListDatas.clear();
		}

		//添加数据到详细数据列表,扩展数据列表和ListView内容显示列表
		L.d(TAG, "loadListData total = " + mTotalNum + " : mStartPos = " + mStartPos + " : RecNum = " + mdbf.GetRecNum());
		int num = mdbf.GetRecNum();
		// Slots past an early stop stay null; the quote request skips them.
		PublicData.STOCKINFO[]  stocklist = new PublicData.STOCKINFO[num];
		for (int i=0;i<num;i++) {

			// Stops once the absolute row index passes the server's total. With mStartPos 40,
			// mTotalNum 45 and 10 records, rows 40 to 44 load and the loop stops at i = 5.
			if (mStartPos+i+1 > mTotalNum) {
				// The rows already written in this pass are still drawn and quoted.
				break;
			}
			
			// An early return here or on a null map skips both the list refresh and the quote
			// request for this reply.
			if (i >= mMyApp.m_AccountInfo.stockInfo.size()) {
				L.e(TAG, "loadListData i>=mMyApp.m_AccountInfo.stockInfo.size()");
				return;
			}

			Map<String, String> map = loadDetailInfo(i);
			if (map==null) {
				L.e(TAG, "loadDetailInfo = null");
				return;
			}
			if (mStartPos+i < mListDetailDatas.size()) {
				mListDetailDatas.set(mStartPos+i, map);
			}
			else {
				mListDetailDatas.add(map);
			}

			Map<String,String> ext_map = loadExtendInfo(i);
			if (ext_map==null) {
				L.e(TAG, "loadExtendInfo = null");
				return;
			}
			if (mStartPos+i < mListExtendDatas.size()) {
				mListExtendDatas.set(mStartPos+i, ext_map);
			}
			else {
				mListExtendDatas.add(ext_map);
			}

			AccountInfo.StockInfo mi = mMyApp.m_AccountInfo.stockInfo.get(i);
			TradeListItemView.ListData data = getListData(map, mi);
			if (mStartPos+i < mListDatas.size()) {
				mListDatas.set(mStartPos+i, data);
			}
			else {
				mListDatas.add(data);
			}
			
			// Each loaded holding is queued for a quote with market 3 and its 证券代码 code.
			stocklist[i] = new PublicData.STOCKINFO();
			stocklist[i].market = 3;
			stocklist[i].code = map.get("证券代码");
		}

		mListAdapter.notifyDataSetChanged();
		
		// mHqHandler is registered before the quote request so that its case 100 can run
		// updateStockData on the reply.
		mMyApp.setMainHandler(mHqHandler);
		globalNetProcess.RequestStockData(mMyApp.mNetClass, stocklist, num);
	}
	
	/**
	 * Price colour compares zxj with cbj: for example zxj 10.5 over cbj 10.0 gives the buy colour,
	 * below gives the sell colour, and equal stays black. Each configured column id is mapped to a
	 * key name and then to the row's value, so a missing key gives a null field.
	 */
	protected TradeListItemView.ListData getListData(Map<String, String> map, AccountInfo.StockInfo mi) {
		String key;
		TradeListItemView.ListData data = new TradeListItemView.ListData();

		float zxj,cbj;
		zxj = STD.StringToValue(mi.zxj);
		cbj = STD.StringToValue(mi.cbj);
		L.d(TAG, "getListData--->cbj = " + cbj + ", zxj = " + zxj);
		int color = Color.BLACK;
		if (zxj < cbj) {
			color = Trade_Define_UI.COLOR_TXT_LISTITEM_SELL;
		}
		else if (zxj > cbj) {
			color = Trade_Define_UI.COLOR_TXT_LISTITEM_BUY;
		}

		int width = 100;
		for (int i=0;i<mQueryData.tradeHV_cfg_array_ColItems.size();i++) {
			key = mQueryData.tradeHV_cfg_table_IdName.get(mQueryData.tradeHV_cfg_array_ColItems.get(i));
			data.addListField(map.get(key), width , color);
		}
		return data;
	}
	
	/**
	 * Moves the record cursor to id and stores field ids[i] under names[i]. Ids 21 and 22 are read
	 * as integers and fall back to the raw string on NumberFormatException. Null is returned only
	 * when mdbf is null or id is negative, and a repeated name keeps the last value.
	 */
	private Map<String,String> loadDetailInfo(int id) {
		Map<String,String> map;
		String key;
		if (mdbf != null && id >= 0) {
			mdbf.Goto(id);
			map = new HashMap<String, String>();

			for (int i=0;i<names.length;i++) {
				key = names[i].toString();
				int ival;
				String sfval = new String();
					if(ids[i] == 21 || ids[i]==22){
						try{
							ival = mdbf.GetFieldValueINT(ids[i]);
							sfval = String.valueOf(ival);
						}catch(NumberFormatException e){
							e.printStackTrace();
							sfval = mdbf.GetFieldValueString(ids[i]);
						}
						 
					}else{
						sfval = mdbf.GetFieldValueString(ids[i]);
					}				
				
				map.put(key, sfval);
				
			}

		}
		else {
			map = null;
		}

		return map;
	}
	/**
	 * Same cursor walk as loadDetailInfo over ext_names and ext_ids, with no string fallback for
	 * the integer fields.
	 */
	protected Map<String, String> loadExtendInfo(int id)
	{
		Map<String, String> map;
		String key;
		if (mdbf != null && id >= 0)
		{
			mdbf.Goto(id);
			map = new HashMap<String, String>();

			for (int i = 0; i < ext_names.length; i++)
			{
				key = ext_names[i].toString();
				int ival;
				String sfval = new String();
				if (ext_ids[i] != 20 && ext_ids[i] != 60)
				{
					sfval = mdbf.GetFieldValueString(ext_ids[i]);
				}
				else
				{
					ival = mdbf.GetFieldValueINT(ext_ids[i]);
					sfval = String.valueOf(ival);
				}
				map.put(key, sfval);
			}
		}
		else
		{
			map = null;
		}
		return map;
	}
	
	/*==========================================================================
	* 函数功能：发送请求，取当前交易用户持有的成交数据，并解析显示
	*===========================================================================
	*/ 
	public void SendRequest(int mode) {
		if (!mMyApp.mTradeLoginFlag) {
			return;
		}
		if (mMyApp.mTradeNotRequestFlag) {
			mMyApp.mTradeNotRequestFlag = false;
		}
		else {
			L.d(TAG, "SendRequest--->i = " + mode + ", mHostActivity.mActivtyStyle = " + mHostActivity.mActivtyStyle);
			
			if (mode != 0) {
				mListDetailDatas.clear();
				mListDatas.clear();
				mStartPos = 0;
			}

			mLoading = true;
			mListAdapter.showLoading(true);
			mTradeNet.setMainHandler(mHandler);

			if (mHostActivity.mActivtyStyle == 1) {
				Fund_Trade_Request.Request_QueryHold(mTradeNet, mMyApp.m_AccountInfo, "", "", "",0);
			}
			else {
				mTradeNet.Request_QueryHoldStock(mStartPos, mRequestNum);
			}
		}
	}
		
	/**
	 * The currency totals in m_CCSZ are reset and rebuilt from every quote that matches its row's
	 * code. Each matched row may take its name, price and market value from the quote, then is
	 * rebuilt for display.
	 */
	protected void updateStockData() {
		TradeListItemView.ListData data;

		mMyApp.m_AccountInfo.resetCCSZ();
	
		Map<String, String> map;
		tagLocalStockData stock;
		// The loop runs over mTradeStockList. It assumes quote entry i, detail row mStartPos + i
		// and stockInfo i all describe the same holding. Quote entries past the loaded rows are
		// skipped.
		int num = mMyApp.mTradeStockList.size();
		for (int i=0;i<num;i++) {

			stock = mMyApp.mTradeStockList.get(i);
			
			if (mStartPos + i >= mListDetailDatas.size()) {
				break;
			}
			map = mListDetailDatas.get(mStartPos + i);
			String code = map.get("证券代码");
			
			if (code.compareTo(stock.code) == 0) {
				
				AccountInfo.StockInfo mi = mMyApp.m_AccountInfo.stockInfo.get(i);

				String name_from_trade;
				// Column id 9's key gets the quote's name only when the trade server left it
				// empty.
				name_from_trade = map.get(mQueryData.tradeHV_cfg_table_IdName.get(9));
				if (name_from_trade == null || name_from_trade.length() <= 0) {
					map.put(mQueryData.tradeHV_cfg_table_IdName.get(9), stock.name);
				}

				if ( mQueryData.header.bCalcSZ ) {
					long now;

					now = stock.now;
					// A zero latest price falls back to the previous close.
					if (now == 0) {
						now = stock.yesterday;
					}
					
					String price_now_from_trade = map.get(mQueryData.tradeHV_cfg_table_IdName.get(80));
					if(price_now_from_trade != null && price_now_from_trade.length() >0){
						/*如果从交易服务器里取出的现价字符串不为空则使用从交易服务器里取出的现价*/
						L.d(TAG, "updateStockData--->" + code + stock.name + ", price_now_from_trade =  " + price_now_from_trade);
						try{
							// A trade-server price wins over the quote: "12.34" becomes 123400 in
							// the same scaled units as stock.now. If parsing fails, the quote
							// price is kept.
							now = (long)(Double.parseDouble(price_now_from_trade)*10000);
						}catch(Exception e){
							L.e(TAG, "updateStockData--->parseDouble error! " + price_now_from_trade);
						}
						
					}else{
						/*如果从交易服务器里取出的现价字符串为空则使用从行情上取出的现价*/
						map.put(mQueryData.tradeHV_cfg_table_IdName.get(80), ViewTools.getStringByPrice((int)now, (int)now, stock.pricedot));
						L.d(TAG, "updateStockData--->" + code + stock.name + ", price_now_from_hq =  " + ViewTools.getStringByPrice((int)now, (int)now, stock.pricedot));
					}
					
					
					// Example: 200 held at a price of 123400 gives 200 * 123400 / 10000 = 2468.0;
					// the next line rounds to three decimals.
					double zsz = mi.zqye_for_zsz * now/10000;
					zsz = java.lang.Math.round(1000.0*zsz)/1000.0;
					
					String price_sz_from_trade = map.get(mQueryData.tradeHV_cfg_table_IdName.get(81));
					if(price_sz_from_trade != null && price_sz_from_trade.length() > 0){
						/*如果从交易服务器里取出的市值字符串不为空，则使用从交易服务器里取出的市值*/
						L.d(TAG, "updateStockData--->" + code + stock.name + ", price_sz_from_trade =  " + price_sz_from_trade);
						try{
							zsz = Double.parseDouble(price_sz_from_trade);
						}catch(Exception e){
							L.e(TAG, "updateStockData--->parseDouble error! " + price_sz_from_trade);
						}
					}else{
						/*如果从交易服务器里取得市值字符串为空则使用从行情服务器上取出的市值*/
						map.put(mQueryData.tradeHV_cfg_table_IdName.get(81), String.valueOf(zsz));
						L.d(TAG, "updateStockData--->" + code + stock.name + ", price_sz_from_hq =  " + zsz);
					}	
					
					// The value is added to a currency total only when hbdm is a valid index into
					// m_CCSZ.
					int bz = mi.hbdm;
					if (bz >= 0 && bz < mMyApp.m_AccountInfo.m_CCSZ.length) {
						mMyApp.m_AccountInfo.m_CCSZ[bz] += zsz;
					}
				}

				data = getListData(map, mi);  //获取显示的ListData数据
				mListDatas.set(mStartPos + i, data);
			}
		}
		
		//更新行情
		mListAdapter.notifyDataSetChanged();
	}
	
	/*==========================================================================
	* 函数功能：打开所选股票的详细信息界面
	*===========================================================================
	*/ 
	protected void proc_MSG_ADAPTER_BUTTON_CLICK(Message msg) {
		// msg.arg1 is the row index; that row's detail map and the column names go on the
		// application object before the detail screen starts from the tab host.
		L.w(TAG, "pos: " + msg.arg1);

		mMyApp.mDetailDatas = mListDetailDatas.get(msg.arg1);
		mMyApp.mDetailTag = names;
		stockIntent = new Intent(mMyApp.mTabHost,TradeDetailActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("Title", "股票详细");
		stockIntent.putExtras(bundle);
		mMyApp.mTabHost.startActivity(stockIntent);
	}

	/*==========================================================================
	* 函数功能：更新当前Activity列表信息
	*===========================================================================
	*/ 
	protected void proc_MSG_UPDATE_DATA(Message msg) {  /*显示报表*/
		// Only reply type 10 on a style 0 host is loaded; any other update is ignored, and the
		// loading state stays as it was.
		if (msg.arg1 == 10 && mHostActivity.mActivtyStyle == 0) {
			if (mLoading) {  //当前正在加载数据
				mLoading = false;
			}

			//当前进度框清0,刷新界面
			if (mListAdapter != null) {
				mListAdapter.showLoading(false);
			}

			mdbf = (MDBF)msg.obj;
			loadListData();
		} 
	}
	
	/*==========================================================================
	* 函数功能：刷新界面
	*===========================================================================
	*/
	protected void refreshUI(boolean isReady) {
		// Only the false case does anything: it clears mLoading and hides the spinner so paging
		// can start again.
		if (!isReady) {
			if (mLoading) {
				mLoading = false;
			}
			
			if (mListAdapter != null) {
				mListAdapter.showLoading(false);
			}
		}
	}
	
	/*==========================================================================
	* 函数功能：转发交易异常信息
	*===========================================================================
	*/
	public void proc_MSG_RET_ERROR(Message msg) {
		L.d(TAG, "proc_MSG_RET_ERROR");
		refreshUI(false);
		
		String err = (String)msg.obj;
		// An empty error string clears the loading state without showing a prompt.
		if (err.length() > 0) {
			MsgPrompt.showMsg(mContext, "提示", err);
		}
	}
	
	/*==========================================================================
	* 函数功能：交易超时
	*===========================================================================
	*/
	public void proc_MSG_TIMEOUT(Message msg) {
		L.d(TAG, "proc_MSG_TIMEOUT");
		refreshUI(false);

		// Pressing the dialog's OK button switches the tab host to the login view.
		new AlertDialog.Builder(mContext)
			.setTitle(R.string.trade_timeout_title)
			.setMessage(R.string.trade_timeout_msg)
			.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					mMyApp.mTabHost.changeToLoginView();
				}
			})
			.create().show();
	}
	
	/*==========================================================================
	* 函数功能：交易被锁定
	*===========================================================================
	*/
	public void proc_MSG_LOCK(Message msg) {
		L.d(TAG, "proc_MSG_LOCK");
		refreshUI(false);

		new AlertDialog.Builder(mContext)
			.setTitle(R.string.trade_lock_title)
			.setMessage(R.string.trade_lock_msg)
			.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					mMyApp.mTabHost.changeToLoginView();
				}
			})
			.create().show();
	}

	/*==========================================================================
	* 函数功能：交易连接断开
	*===========================================================================
	*/
	public void proc_MSG_DISCONNECT(Message msg) {
		L.d(TAG, "proc_MSG_DISCONNECT");
		refreshUI(false);

		// The dialog cannot be cancelled, so the user must press OK, which returns to the login
		// view.
		new AlertDialog.Builder(mContext)
		.setTitle(R.string.trade_disconnect_title)
		.setMessage(R.string.trade_disconnect_msg)
		.setCancelable(false)
		.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				mMyApp.mTabHost.changeToLoginView();
			}
		})
		.create().show();
	}
	
	/**
	 * mListDatas 、 mListDetailDatas 、mListExtendDatas 手动重置
	 */
	public void resetCtrls(){
		// The adapter is notified afterwards so the list redraws empty; mStartPos and mTotalNum
		// stay as they were.
		if (mListDatas != null && mListDatas.size() > 0)
			mListDatas.clear();
		if (mListDetailDatas != null && mListDetailDatas.size() > 0)
			mListDetailDatas.clear();
		if (mListExtendDatas != null && mListExtendDatas.size()>0 )
			mListExtendDatas.clear();
		mListAdapter.notifyDataSetChanged();
	}
	
	/**
	 * 设置本类所属父类界面对象引用
	 * @param view 父界面对象引用
	 */
	public void setParentView(Layout_Trade_Keep view) {
		mParent = view;
	}
	
	/**
	 * 设置本类所属TabActivity对象引用
	 * @param host TabActivity对象引用
	 */
	public void setHostActivity(TradeTabHost_Base host) {
		mHostActivity = host;
	}
	
	/*==============================================================================
	* 函数功能：处理交易请求返回的消息
	*===============================================================================
	*/
	protected Handler mHandler = new Handler() {
		// Routes trade replies by what: 200 loads data, 210 opens the detail screen, 201 shows an
		// error, 203 a timeout, 204 a disconnect and 202 a lock; other codes are ignored.
		public void handleMessage(Message msg) {  //接收，处理交易返回的协议号
			switch (msg.what) {
				case 200:
					proc_MSG_UPDATE_DATA(msg);
					break;
				case 210:
					proc_MSG_ADAPTER_BUTTON_CLICK(msg);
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
				default:
					break;
			}
	
			super.handleMessage(msg);
		}
	};
	
	protected Handler   mHqHandler = new Handler() {
		public void handleMessage(Message msg) { // 接收，处理行情返回的数据
	        switch (msg.what) {
	        case 100:
	        	// Quote code 100 updates rows only when the quote list has at least one entry.
	        	if (mMyApp.mTradeStockList.size() >= 1) 
	        		updateStockData();
	        	break;
	        default:
	            break;
	        }
	
	    }
	};
}
