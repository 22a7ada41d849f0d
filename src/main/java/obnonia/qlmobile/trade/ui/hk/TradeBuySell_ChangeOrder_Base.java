/*
 * Shows a paged, two-way scrolling list of order entries loaded from a trade query, and lets a row
 * be opened in a detail screen. onFinishInflate loads the column configuration and builds the
 * header. sendRequest then asks for a page of entries. Replies reach mHandler, which passes the
 * returned MDBF to loadListData. loadListData fills three row-aligned lists and requests quotes
 * for the codes it read, and the quote reply on mHqHandler fills in missing stock names. A scroll
 * listener asks for the next page when scrolling stops and fewer rows are held than the server
 * total.
 */
package obnonia.qlmobile.trade.ui.hk;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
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
import obnonia.qlmobile.data.PublicData;
import obnonia.qlmobile.data.tagLocalStockData;
import obnonia.qlmobile.net.globalNetProcess;
import obnonia.qlmobile.tools.HVListView;
import obnonia.qlmobile.tools.L;
import obnonia.qlmobile.trade.ui.TradeDetailActivity;
import obnonia.qlmobile.trade.ui.TradeListAdapter;
import obnonia.qlmobile.trade.ui.TradeListItemView;
import obnonia.qlmobile.trade.ui.TradeTabHost_Base;
import obnonia.qlmobile.trade.ui.Trade_Define_UI;

public class TradeBuySell_ChangeOrder_Base extends TradeBuySell_Base {
	public static final String TAG = "TradeBuySell_ChangeOrder_Base";

	/**
	 * initConfig reads this in onFinishInflate, so its value must already be in place by then.
	 */
	public int _func_id = 0;
	/**
	 * Reset to -1 by getSendOrderTypeOfCurrentItem when it finds an empty key.
	 */
	public int m_BuySell_flag = -1;

	public HVListView mListView; // 列表的对象
	/**
	 * These three lists stay aligned by absolute row index: index k in each describes the same
	 * entry.
	 */
	public ArrayList<TradeListItemView.ListData> mListDatas;
	public ArrayList<Map<String, String>> mListDetailDatas;
	public ArrayList<Map<String, String>> mListExtendDatas;

	/**
	 * These come from the configuration; names and ids are parallel, pairing a detail key with the
	 * MDBF field it is read from.
	 */
	protected CharSequence[] heads;
	protected CharSequence[] names;
	protected int[] ids;

	protected Intent stockIntent = null;

	/**
	 * The scroll listener records these; mCount holds the adapter row count taken when scrolling
	 * stops.
	 */
	protected int mShowNum = 0;
	protected int mVisiblePos = 0;
	protected int mCount = 0;

	private static final int LISTNUM_DEFAULT = 50; // 默认的一页中显示多少条记录

	protected TradeTabHost_Base mHostActivity;

	/**
	 * Together these set the page window passed to Request_QueryEntrustList: the first row to
	 * fetch and how many rows.
	 */
	protected int mRequestNum = LISTNUM_DEFAULT;
	protected int mStartPos = 0;
	/**
	 * Refreshed from mMyApp.mItemCount each time a page is loaded.
	 */
	protected int mTotalNum;

	/**
	 * True from when a request is sent until its reply arrives, so that an idle scroll cannot
	 * start a second page request.
	 */
	protected boolean mLoading;

	/**
	 * Buy/sell value of the row being processed: 1 gives the buy text colour in getListData, 2 the
	 * sell colour, anything else black.
	 */
	protected int mMmlb;

	protected AbsListView.OnScrollListener mListScrollListener;
	protected AdapterView.OnItemClickListener mListItemClickListener;
	protected View.OnClickListener mDetailListener;

	/**
	 * Parallel to ext_ids: each name is the map key and each id the MDBF field it is read from.
	 */
	protected static final CharSequence ext_names[] = { "市场代码", "买卖类别", "交易盘别",
			"交易币种", "委托状态", "改单标志" };
	protected static final int ext_ids[] = { 7, 20, 60, 6, 40, 49 };

	/**
	 * Replaced by the reply object each time a page of entries arrives.
	 */
	protected MDBF mdbf = new MDBF();

	tag_Trade_Query mQueryData;

	public TradeBuySell_ChangeOrder_Base(Context context) {
		super(context);
		// mThis is taken from the application's trade buy/sell activity, not from the context
		// passed in.
		mMyApp = (QLMobile) context.getApplicationContext();
		mContext = context;
		mThis = mMyApp.mTradeBuySellActivity;
	}

	public TradeBuySell_ChangeOrder_Base(Context context, AttributeSet attrs) {
		super(context, attrs);
		mMyApp = (QLMobile) context.getApplicationContext();
		mContext = context;
		mThis = mMyApp.mTradeBuySellActivity;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		L.d(TAG, "onFinishInflate");

		// The order matters: initHeader needs the heads from initConfig and the list view from
		// initCtrls, and the listener is attached to that same list view.
		initConfig();

		initCtrls();
		initHeader();
		initCtrlsListener();

	}

	public void initConfig() {
		// The query configuration for _func_id supplies the header titles, detail keys and field
		// ids.
		mQueryData = mMyApp.m_TradeCfgMgr.initConfig(_func_id);
		heads = mQueryData.tradeHV_cfg_heads;
		names = mQueryData.tradeHV_cfg_names;
		ids = mQueryData.tradeHV_cfg_ids;

		// Copies the column setup onto the shared application object.
		mMyApp.tradeHV_cfg_heads = heads;
		mMyApp.tradeHV_cfg_names = names;
		mMyApp.tradeHV_cfg_ids = ids;
		mMyApp.tradeHV_cfg_array_ColItems_layout = mQueryData.tradeHV_cfg_array_ColItems_layout;

	}

	protected void initHeader() {
		LinearLayout layout_item;
		LinearLayout.LayoutParams lp;

		LinearLayout layout_listheader = (LinearLayout) findViewById(R.id.listHeader);
		// Clearing first keeps a rebuilt header from stacking on top of the old one.
		layout_listheader.removeAllViews();

		LayoutInflater inflater = LayoutInflater.from(mContext);
		LinearLayout layout = (LinearLayout) inflater.inflate(
				R.layout.tradehv_list_item, null);

		LinearLayout layout_data = (LinearLayout) layout.findViewById(R.id.head);
		layout_item = (LinearLayout) layout.findViewById(R.id.item1);

		layout.setVerticalGravity(Gravity.CENTER);
		layout_item.setVerticalGravity(Gravity.CENTER);
		layout_data.setVerticalGravity(Gravity.CENTER);

		ViewGroup.LayoutParams params;
		params = layout_item.getLayoutParams();
		// The first column is pinned at 100 wide; the remaining columns sit in the scrollable head
		// area.
		params.width = 100;
		layout_item.removeAllViews();
		layout_item.setLayoutParams(params);
		layout_item.setPadding(0, 0, 0, 0);

		params = layout_data.getLayoutParams();
		// Each remaining column is 100 wide, so 6 heads give a data area of (6 - 1) * 100 = 500.
		params.width = (heads.length - 1) * 100;
		layout_data.setLayoutParams(params);

		TextView field;
		if (heads != null) {
			field = new TextView(mContext);
			lp = new LinearLayout.LayoutParams(100,
					LinearLayout.LayoutParams.WRAP_CONTENT, 17.0f);
			field.setGravity(Gravity.CENTER);
			// Titles of eight or more characters use the small font, so that long titles fit in
			// the 100-wide cell.
			if (heads[0].length() >= 8) {
				field.setTextSize((int) getResources().getDimension(
						R.dimen.font_small));
			} else {
				field.setTextSize((int) getResources().getDimension(
						R.dimen.font_xmid));
			}
			field.setText(heads[0]);
			layout_item.addView(field, lp);

			for (int i = 1; i < heads.length; i++) {
				field = new TextView(mContext);
				lp = new LinearLayout.LayoutParams(100,
						LinearLayout.LayoutParams.WRAP_CONTENT, 17.0f);
				field.setGravity(Gravity.CENTER);
				if (heads[i].length() >= 8) {
					field.setTextSize((int) getResources().getDimension(
							R.dimen.font_small));
				} else {
					field.setTextSize((int) getResources().getDimension(
							R.dimen.font_xmid));
				}
				field.setText(heads[i]);
				layout_data.addView(field, lp);

			}
		} else
			L.e(TAG, "heads==null!");

		layout_listheader.addView(layout);
		// Gives the list view the scrollable header row and its total width, so the rows can
		// scroll sideways in step with it.
		mListView.mListHead = layout_data;
		mListView.setWidth(params.width);

	}

	protected void initCtrls() {

		// The guard means the lists and adapter are built once, even if this runs again.
		if (mListView == null) {
			mListView = (HVListView) findViewById(R.id.listview);

			mListDatas = new ArrayList<TradeListItemView.ListData>();
			mListDetailDatas = new ArrayList<Map<String, String>>();
			mListExtendDatas = new ArrayList<Map<String, String>>();

			mListAdapter = new TradeListAdapter(mMyApp, mContext, mHandler,
					mListView, mListDatas, 0x20);
			mListView.setAdapter(mListAdapter);
			mListAdapter.showLoading(false);
		}
	}

	protected void initCtrlsListener() {
		mListScrollListener = new AbsListView.OnScrollListener() {
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

				mShowNum = visibleItemCount;
				mVisiblePos = firstVisibleItem;
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

				if (scrollState == SCROLL_STATE_IDLE && !mLoading) {
					// Example: 50 rows held and a total of 120, so the request asks for 50 rows
					// starting at row 50.
					mCount = mListAdapter.getCount();
					// 如果项目小于个数则进入更新数据
					if (mCount < mTotalNum) {
						// The loading indicator is shown before every request is sent.
						mLoading = true;
						mListAdapter.showLoading(true);

						mRequestNum = 50;
						// The next page starts at the end of the list, after the rows already
						// held.
						mStartPos = mCount;
						sendRequest(0);
					}
				}
			}
		};
		mListView.setOnScrollListener(mListScrollListener);
	}

	protected void loadListData() {

		mTotalNum = mMyApp.mItemCount;

		if (mTotalNum == 0) {
			mListDetailDatas.clear();
			mListExtendDatas.clear();
			mListDatas.clear();
		}

		L.d(TAG, "loadListData total = " + mTotalNum + " : RecNum = "
				+ mdbf.GetRecNum());
		TradeListItemView.ListData data;
		PublicData.STOCKINFO stock;
		Map<String, String> map = null;
		Map<String, String> ext_map = null;
		int num = mdbf.GetRecNum();
		ArrayList<PublicData.STOCKINFO> stocklist = new ArrayList<PublicData.STOCKINFO>();
		// Row i of the reply is stored at absolute position mStartPos + i.
		for (int i = 0; i < mdbf.GetRecNum(); i++) {
			// Stop once the row would pass the server-reported total. Example: mStartPos 40, total
			// 45, so at most 5 rows (i 0..4) are stored, then the list is refreshed and quoted.
			if ((mStartPos + i + 1) > mTotalNum)
				break;
			// A null extend map drops that row, and it is not stored in any of the lists.
			ext_map = loadExtendInfo(i);
			if (ext_map == null) {
				L.e(TAG, "loadExtendInfo = null");
				continue;
			}
			// Returning here skips the list refresh and the quote request for the whole page.
			map = loadDetailInfo(i);
			if (map == null) {
				L.e(TAG, "loadDetailInfo = null");
				return;
			}
			// A position already held is overwritten, and a new one is appended, so reloading page
			// one after a reset refills it in place.
			if ((mStartPos + i) < mListDetailDatas.size()) {
				mListDetailDatas.set((mStartPos + i), map);
			} else {
				mListDetailDatas.add(map);
			}

			if ((mStartPos + i) < mListExtendDatas.size()) {
				mListExtendDatas.set((mStartPos + i), ext_map);
			} else {
				mListExtendDatas.add(ext_map);
			}

			// This must follow loadDetailInfo, which sets mMmlb for this row and so decides the
			// row's text colour.
			data = getListData(map);

			if ((mStartPos + i) < mListDatas.size()) {
				mListDatas.set((mStartPos + i), data);
			} else {
				mListDatas.add(data);
			}

			// Each stored row adds one quote request with market 3 and the code read under the key
			// "证券代码".
			stock = new PublicData.STOCKINFO();
			stock.market = 3;
			stock.code = map.get("证券代码");
			stocklist.add(stock);

		}
		mListAdapter.notifyDataSetChanged();

		PublicData.STOCKINFO[] stocklist_temp = new PublicData.STOCKINFO[stocklist.size()];
		PublicData.STOCKINFO[] stocklist_final = stocklist.toArray(stocklist_temp);
		// Quotes are requested only if at least one row was stored, and the reply is routed to
		// mHqHandler.
		if (stocklist_final != null && stocklist_final.length > 0 && num > 0) {
			mMyApp.setMainHandler(mHqHandler);
			globalNetProcess.RequestStockData(mMyApp.mNetClass, stocklist_final,
					stocklist_final.length);
		}
	}

	protected TradeListItemView.ListData getListData(Map<String, String> map) {
		// Builds one display row by taking, for each configured column id, its key from
		// tradeHV_cfg_table_IdName and the matching value from map, each cell 100 wide and
		// coloured by mMmlb.
		TradeListItemView.ListData popularity = new TradeListItemView.ListData();
		int text_color = Color.BLACK;
		if (mMmlb == 2) {
			text_color = Trade_Define_UI.COLOR_TXT_LISTITEM_SELL;
		} else if (mMmlb == 1) {
			text_color = Trade_Define_UI.COLOR_TXT_LISTITEM_BUY;
		}
		int width = 100;
		for (int i = 0; i < mQueryData.tradeHV_cfg_array_ColItems.size(); i++) {
			String item = mQueryData.tradeHV_cfg_table_IdName
					.get(mQueryData.tradeHV_cfg_array_ColItems.get(i));
			popularity.addListField(map.get(item), width, text_color);
		}

		return popularity;
	}

	protected void updateStockData() {
		// 刷新详情表中必要的数据
		tagLocalStockData stock;
		Map<String, String> map;
		String code;
		String strStockName;
		// Compares each quoted stock with every held row, so the cost grows with quotes times
		// rows.
		for (int i = 0; i < mMyApp.mTradeStockList.size(); i++) {
			stock = mMyApp.mTradeStockList.get(i);
			for (int k = 0; k < mListDetailDatas.size(); k++) {
				map = mListDetailDatas.get(k);
				// The key for configured id 8 holds the row's code, and the key for id 9 holds its
				// name.
				code = map.get(mQueryData.tradeHV_cfg_table_IdName.get(8));
				if (code.compareTo(stock.code) == 0) {
					// The row colour follows the side stored in the extend data for row k, and
					// map keeps its stored values.
					mMmlb = getSendOrderTypeOfCurrentItem(k);
					strStockName = map
							.get(mQueryData.tradeHV_cfg_table_IdName.get(9));
					// Only an empty or missing name is filled in, so a name that came from the
					// query is kept.
					if (strStockName == null || strStockName.length() <= 0) {
						map.put(mQueryData.tradeHV_cfg_table_IdName.get(9),
								stock.name); // 刷新详细表中的股票名称
					}

					mListDatas.set(k, getListData(map)); // 刷新列表表中的数据
				}
			}
		}

		mListAdapter.notifyDataSetChanged();
	}

	protected Map<String, String> loadDetailInfo(int id) {
		if (mdbf == null)
			return null;
		if (id < 0)
			return null;

		// Moves the MDBF cursor to record id before the field reads, which all read from that
		// record.
		mdbf.Goto(id);
		Map<String, String> map = new HashMap<String, String>();
		String name;
		String value;
		int j;

		for (j = 0; j < names.length; j++) {
			name = names[j].toString();
			value = new String();

			// Fields 22 and 38 are read as integers and stored as their decimal text; all other
			// fields are read as strings.
			if (ids[j] == 22 || ids[j] == 38)
				value = String.valueOf(mdbf.GetFieldValueINT(ids[j]));
			else
				value = mdbf.GetFieldValueString(ids[j]);

			map.put(name, value);
		}

		// Field 20 is the same one stored as "买卖类别" in the extend map.
		mMmlb = mdbf.GetFieldValueINT(20);

		return map;

	}

	/**
	 * 从DBF中取单行委托信息的扩展信息。
	 * 
	 * @param id
	 *            此单行委托信息的行号
	 * @return 返回一个MAP对象，MAP中定义了某此关键信息；市场代码为32至35时返回null
	 */
	protected Map<String, String> loadExtendInfo(int id) {
		if (mdbf == null)
			return null;

		if (id < 0)
			return null;

		mdbf.Goto(id);
		Map<String, String> map = new HashMap<String, String>();
		String name;
		String value;
		int j;

		for (j = 0; j < ext_names.length; j++) {
			name = ext_names[j].toString();
			value = new String();

			// Field 7 is checked first, as ext_ids starts with it, so a value from 32 to 35
			// returns null before anything is read into the map.
			if (ext_ids[j] == 7) {
				int wtzt = mdbf.GetFieldValueINT(ext_ids[j]);
				if (wtzt == 32 || wtzt == 33 || wtzt == 34 || wtzt == 35) {
					return null;
				}
			}

			// These fields are read as integers and kept as decimal text, so
			// getSendOrderTypeOfCurrentItem can parse the buy/sell value back.
			if (ext_ids[j] == 20 || ext_ids[j] == 60 || ext_ids[j] == 49) // 主要用于传买卖类别，交易盘别
			{
				value = String.valueOf(mdbf.GetFieldValueINT(ext_ids[j]));
			} else
				value = mdbf.GetFieldValueString(ext_ids[j]);

			map.put(name, value);
		}
		return map;
	}

	protected int getSendOrderTypeOfCurrentItem(int id) {
		int sendOrderType = -1;
		if (id < 0)
			return sendOrderType;

		// Looks the row up by index in mListExtendDatas and searches its entries for the key
		// "买卖类别".
		Map<String, String> map = mListExtendDatas.get(id);
		Iterator iter = map.entrySet().iterator();
		while (iter.hasNext()) {
			java.util.Map.Entry entry = (java.util.Map.Entry) iter.next();
			String key = entry.getKey().toString();
			String val = entry.getValue().toString();

			// An empty key ends the search at once with -1.
			if (key.length() <= 0) {
				L.e(TAG, "mmlb is null!");
				m_BuySell_flag = -1;
				return sendOrderType;
			}

			if (key.compareTo("买卖类别") == 0) {

				try {
					// Example: "2" returns 2; "3" parses but matches neither side, so the search
					// ends with -1; "x" is caught below and returns -1.
					int i = Integer.valueOf(val);
					if (i == 1) {
						sendOrderType = 1;
						return sendOrderType;
					} else if (i == 2) {
						sendOrderType = 2;
						return sendOrderType;
					}
				} catch (NumberFormatException ex) {
					L.e(TAG, "mmlb is not number! value = \"" + val + "\"");
					return sendOrderType;
				}

			}

		}
		return sendOrderType;
	}

	/**
	 * 发送委托查询请求
	 * 
	 * @param resetFlag
	 *            非0时清空列表数据并从头开始请求
	 */
	public void sendRequest(int resetFlag) {
		// When the flag is set, only this one call is skipped, and the flag is cleared for the
		// next call.
		if (mMyApp.mTradeNotRequestFlag) {
			// 委托查询： 跳过此次请求
			mMyApp.mTradeNotRequestFlag = false;
		} else {
			L.d(TAG, "SendRequest");
			// A reset clears the detail, extend and list rows.
			if (resetFlag != 0) {
				mListDetailDatas.clear();
				mListExtendDatas.clear();
				mListDatas.clear();
				mStartPos = 0;
			}

			// Setting this before sending keeps the scroll listener from asking for another page
			// while this one is pending.
			mLoading = true;
			mListAdapter.showLoading(true);

			// Points the trade connection at mHandler, so that the reply arrives as message 200 or
			// one of the error codes.
			mMyApp.mTradeNet.setMainHandler(mHandler);
			mMyApp.mTradeNet.Request_QueryEntrustList(mStartPos, mRequestNum);

		}
	}

	/**
	 * 打开所点击委托的详细页面
	 * 
	 * @param msg
	 *            消息
	 */

	protected void proc_MSG_ADAPTER_BUTTON_CLICK(Message msg) {
		// msg.arg1 is the row index, and the detail map and its key titles are left on the
		// application object for TradeDetailActivity.
		mMyApp.mDetailDatas = mListDetailDatas.get(msg.arg1);
		mMyApp.mDetailTag = names;

		stockIntent = new Intent(mMyApp.mTabHost, TradeDetailActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("Title", "委托详细");
		stockIntent.putExtras(bundle);
		mMyApp.mTradeBuySellActivity.startActivity(stockIntent);
	}

	/**
	 * 处理委托查询返回的数据
	 * 
	 * @param msg
	 *            消息
	 */
	protected void proc_MSG_UPDATE_DATA(Message msg) {
		// Any reply ends the pending state, including one that carries no list data.
		if (mLoading) {
			mLoading = false;
			mListAdapter.showLoading(false);
		}

		// Only arg1 7 carries an MDBF to load; 28 and 31 only redraw the rows already held.
		if (msg.arg1 == 7) {
			mdbf = (MDBF) msg.obj;
			loadListData();
		} else if (msg.arg1 == 28 || msg.arg1 == 31) {
			mListAdapter.notifyDataSetChanged();
		}
	}

	public void resetCtrls() {
		// mTotalNum is kept, so paging is checked against the last total until the next page
		// arrives.
		mStartPos = 0;
		if (mListDatas != null && mListDatas.size() > 0) {
			mListDatas.clear();
		}

		if (mListDetailDatas != null && mListDetailDatas.size() > 0)
			mListDetailDatas.clear();

		if (mListExtendDatas != null && mListExtendDatas.size() > 0)
			mListExtendDatas.clear();

		mListAdapter.notifyDataSetChanged();
	}

	/**
	 * Messages from the trade connection and the list adapter come here: 210 opens a detail
	 * screen, 200 carries data, and 201 to 204 go to the matching handlers.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 210: // 列表项中的按钮被点击时触发
				proc_MSG_ADAPTER_BUTTON_CLICK(msg);
				break;

			case 200:
				proc_MSG_UPDATE_DATA(msg);
				break;
			case 201:
				proc_MSG_RET_ERROR(msg);
				break;
			case 202:
				proc_MSG_LOCK(msg);
				break;
			case 203:
				proc_MSG_TIMEOUT(msg);
				break;
			case 204:
				proc_MSG_DISCONNECT(msg);
				break;

			}
			// The base Handler call runs after each case, including for codes not listed here.
			super.handleMessage(msg);
		}
	};

	/**
	 * Receives quote replies after loadListData has set this handler on the application.
	 */
	Handler mHqHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 100:
				// Runs updateStockData only when at least one quoted stock is present.
				if (mMyApp.mTradeStockList.size() >= 1) {
					updateStockData();
				}
				break;
			}
		}
	};

	/**
	 * Stores the host tab activity passed in.
	 */
	public void setHostActivity(TradeTabHost_Base activity) {
		mHostActivity = activity;
	}
}
