/*
 * Lists the day's collateral transfers page by page and cancels the one the user taps after a
 * confirmation dialog. Config 2020 supplies the header texts, the field names and their record
 * ids; each reply record becomes a detail map, an extend map and a coloured list row, kept in
 * three parallel lists. The handler routes list replies into loadListData and cancel replies into
 * a notice whose OK removes the cancelled row and reloads from the start. It routes the adapter's
 * row button into the detail screen. Scrolling to the end of the loaded rows requests the next
 * page.
 */
package obnonia.qlmobile.trade.rzrq;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import java.util.Map;

import obnonia.qlmobile.R;
import obnonia.qlmobile.configmgr.tag_Trade_Query;
import obnonia.qlmobile.data.MDBF;
import obnonia.qlmobile.tools.HVListView;
import obnonia.qlmobile.tools.L;
import obnonia.qlmobile.trade.ui.TradeDetailActivity;
import obnonia.qlmobile.trade.ui.TradeListAdapter;
import obnonia.qlmobile.trade.ui.TradeListItemView;
import obnonia.qlmobile.trade.ui.Trade_Define_UI;
import obnonia.qlmobile.trade.ui.sh.SH_TradeBuySell_Base;

/**
 * 担保品撤单: lists today's collateral transfers (Request_RZRQ_Query_DBPHZLS, reply 139) with the
 * columns of config 2020 and, after a tap and a confirmation, cancels the tapped one
 * (Request_RZRQ_DBPHZDisEntrust, reply 136). Besides the config fields, each row keeps field 7
 * (market) and field 20 (direction: 1 普通转信用, 2 信用转普通).
 */
public class RR_TradeBuySell_CancelOrder_DBPHZ extends SH_TradeBuySell_Base {
	public static final String TAG = "RR_TradeBuySell_CancelOrder_DBPHZ";

	public static final int MSG_LIST = 139;
	public static final int MSG_CANCEL = 136;

	/**
	 * Keys of the extend map, kept apart from the config-driven detail map.
	 */
	private static final String EXT_MARKET = "市场代码";
	private static final String EXT_DIRECT = "划转方向";

	/**
	 * Config id read by initConfig; the header, the row columns and the detail keys all depend on
	 * it.
	 */
	public int _func_id = 2020;
	private CharSequence heads[], names[];
	private int ids[];
	tag_Trade_Query mQueryData;

	public HVListView mListView;
	/**
	 * mListDatas, mListDetailDatas and mListExtendDatas are indexed alike: entry i of each
	 * describes list row i, and every add, set, remove or clear touches all three.
	 */
	public ArrayList<TradeListItemView.ListData> mListDatas;
	public ArrayList<Map<String, String>> mListDetailDatas;
	public ArrayList<Map<String, String>> mListExtendDatas;
	/**
	 * The tapped row's entries, kept for the confirmation text, the cancel request and the removal
	 * after a cancel.
	 */
	TradeListItemView.ListData mListData;
	Map<String, String> mListDetailData;
	Map<String, String> mListExtendData;

	/**
	 * Server total of rows; paging stops once the loaded rows reach it.
	 */
	protected int mTotalNum;
	/**
	 * Direction of the record that loadDetailInfo read last; getListData colours the row by it.
	 */
	protected int mDirect;
	/**
	 * Set by the OK of the cancel notice; the next list reply uses it once to drop the cancelled
	 * row.
	 */
	boolean mIsUpdateByDisEntrust = false;

	protected int mShowNum = 0;
	protected int mVisiblePos = 0;
	/**
	 * Number of rows asked for per request; mStartPos is the index of the first one.
	 */
	protected int mRequestNum = 50;
	protected int mStartPos = 0;

	protected MDBF mdbf = new MDBF();

	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// 200 splits by arg1 into list and cancel replies; 210 is a row button of the adapter,
			// with the row index in arg1.
			switch (msg.what) {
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
			case 210:
				proc_MSG_ADAPTER_BUTTON_CLICK(msg);
				break;
			}
			super.handleMessage(msg);
		}
	};

	public RR_TradeBuySell_CancelOrder_DBPHZ(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RR_TradeBuySell_CancelOrder_DBPHZ(Context context) {
		super(context);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		initConfig();
		initCtrls();
		initHeader();
		initCtrlsListener();
	}

	/**
	 * Public so the hosting activity can reload the config before a request; names[i] pairs with
	 * ids[i].
	 */
	public void initConfig() {
		mQueryData = mMyApp.m_TradeCfgMgr.initConfig(_func_id);
		heads = mQueryData.tradeHV_cfg_heads;
		names = mQueryData.tradeHV_cfg_names;
		ids = mQueryData.tradeHV_cfg_ids;
	}

	protected void initHeader() {
		LinearLayout layout_listheader = (LinearLayout) findViewById(R.id.listHeader);
		layout_listheader.removeAllViews();
		// Without heads the header stays empty and the list width is left as it was.
		if (heads == null || heads.length == 0) {
			L.e(TAG, "heads==null!");
			return;
		}

		LinearLayout layout = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.tradehv_list_item, null);
		LinearLayout layout_item = (LinearLayout) layout.findViewById(R.id.item1);
		LinearLayout layout_data = (LinearLayout) layout.findViewById(R.id.head);
		layout.setVerticalGravity(Gravity.CENTER);
		layout_item.removeAllViews();
		layout_item.setPadding(0, 0, 0, 0);

		ViewGroup.LayoutParams params = layout_item.getLayoutParams();
		params.width = 100;
		layout_item.setLayoutParams(params);
		params = layout_data.getLayoutParams();
		// The first head sits in a fixed 100-wide column and the others share the scrolled area.
		// Example: 6 heads give 100 for the first and 500 for the rest, and 500 becomes the list's
		// scroll width.
		params.width = (heads.length - 1) * 100;
		layout_data.setLayoutParams(params);

		for (int i = 0; i < heads.length; i++) {
			TextView field = new TextView(mContext);
			field.setGravity(Gravity.CENTER);
			// Heads of eight or more characters get the small font.
			field.setTextSize((int) getResources().getDimension(heads[i].length() >= 8 ? R.dimen.font_small : R.dimen.font_xmid));
			field.setText(heads[i]);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(100, LinearLayout.LayoutParams.WRAP_CONTENT, 17.0F);
			(i == 0 ? layout_item : layout_data).addView(field, lp);
		}

		layout_listheader.addView(layout);
		mListView.mListHead = layout_data;
		mListView.setWidth(params.width);
	}

	protected void initCtrls() {
		// Guarded so that calling it again keeps the lists and the adapter already created.
		if (mListView == null) {
			mListView = (HVListView) findViewById(R.id.listview);
			mListDatas = new ArrayList<TradeListItemView.ListData>();
			mListDetailDatas = new ArrayList<Map<String, String>>();
			mListExtendDatas = new ArrayList<Map<String, String>>();
			mListAdapter = new TradeListAdapter(mMyApp, mContext, mHandler, mListView, mListDatas, TradeListItemView.LIST_DEFAULT_HV);
			mListView.setAdapter(mListAdapter);
			mListAdapter.showLoading(false);
		}
	}

	protected void initCtrlsListener() {
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				mShowNum = visibleItemCount;
				mVisiblePos = firstVisibleItem;
			}

			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// next page, from the first row not yet loaded, when scrolling stops at the end of
				// the loaded rows short of the server total
				if (scrollState == SCROLL_STATE_IDLE && !mLoading && mListAdapter.getCount() < mTotalNum
						&& mVisiblePos + mShowNum >= mListAdapter.getCount()) {
					mLoading = true;
					mListAdapter.showLoading(true);
					// Example: with a total of 120, 50 rows loaded and rows 40 to 49 in view (40 +
					// 10 ≥ 50), the next request starts at row 50.
					mStartPos = mListAdapter.getCount();
					sendRequest();
				}
			}
		});

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Ignores taps during a horizontal drag and taps on the loading row past the data.
				if (mListView.mode == HVListView.MODE_HDRAG || position >= mListDatas.size())
					return;
				mListData = mListDatas.get(position);
				mListDetailData = mListDetailDatas.get(position);
				mListExtendData = mListExtendDatas.get(position);
				procDisEntrust();
			}
		});
	}

	protected void loadListData() {
		mTotalNum = mMyApp.mItemCount;
		// A zero total empties all three lists before anything else.
		if (mTotalNum == 0) {
			mListDetailDatas.clear();
			mListExtendDatas.clear();
			mListDatas.clear();
		}
		for (int i = 0; i < mdbf.GetRecNum(); i++) {
			// Records past the server total are skipped. Example: with start 100, a total of 120
			// and 50 records, only the first 20 are stored.
			if (mStartPos + i + 1 > mTotalNum)
				break;
			Map<String, String> map = loadDetailInfo(i);
			Map<String, String> ext_map = loadExtendInfo(i);
			TradeListItemView.ListData data = getListData(map);
			// A row already held at that index is replaced, as when reloading from 0; the other
			// rows are appended.
			if (mStartPos + i < mListDatas.size()) {
				mListDetailDatas.set(mStartPos + i, map);
				mListExtendDatas.set(mStartPos + i, ext_map);
				mListDatas.set(mStartPos + i, data);
			} else {
				mListDetailDatas.add(map);
				mListExtendDatas.add(ext_map);
				mListDatas.add(data);
			}
		}
		mListAdapter.notifyDataSetChanged();
	}

	// row colour by direction: to the credit account in the buy colour, back in the sell colour
	protected TradeListItemView.ListData getListData(Map<String, String> map) {
		// Relies on loadDetailInfo having set mDirect for the same record just before. The columns
		// follow the config's column ids, each mapped to its field name, at 100 wide.
		TradeListItemView.ListData data = new TradeListItemView.ListData();
		int color = Trade_Define_UI.COLOR_TXT_LISTITEM_BLACK;
		if (mDirect == 1)
			color = Trade_Define_UI.COLOR_TXT_LISTITEM_BUY;
		else if (mDirect == 2)
			color = Trade_Define_UI.COLOR_TXT_LISTITEM_SELL;
		for (int i = 0; i < mQueryData.tradeHV_cfg_array_ColItems.size(); i++) {
			String key = mQueryData.tradeHV_cfg_table_IdName.get(mQueryData.tradeHV_cfg_array_ColItems.get(i));
			data.addListField(map.get(key), 100, color);
		}
		return data;
	}

	/**
	 * Also leaves mDirect at this record's direction, which getListData uses next.
	 */
	protected Map<String, String> loadDetailInfo(int pos) {
		mdbf.Goto(pos);
		Map<String, String> map = new HashMap<String, String>();
		for (int i = 0; i < names.length; i++)
			map.put(names[i].toString(), mdbf.GetFieldValueString(ids[i]));
		mDirect = mdbf.GetFieldValueINT(20);
		return map;
	}

	protected Map<String, String> loadExtendInfo(int pos) {
		mdbf.Goto(pos);
		Map<String, String> map = new HashMap<String, String>();
		map.put(EXT_MARKET, mdbf.GetFieldValueString(7));
		map.put(EXT_DIRECT, String.valueOf(mdbf.GetFieldValueINT(20)));
		return map;
	}

	/**
	 * Maps a config field id to its name, then to the tapped row's value; ids absent from the
	 * config give null.
	 */
	private String getDetail(int id) {
		return mListDetailData.get(mQueryData.tradeHV_cfg_table_IdName.get(id));
	}

	protected void procDisEntrust() {
		String strMsg = "资金账号：  " + mMyApp.m_AccountInfo.ZJZH + "\n";
		strMsg += "股东账号：  " + getDetail(5) + "\n";
		strMsg += "委托编号：  " + getDetail(10) + "\n";
		strMsg += "委托状态：  " + getDetail(41) + "\n";
		strMsg += "证券代码：  " + getDetail(8) + "\n";
		strMsg += "证券名称：  " + getDetail(9) + "\n";
		int direct = Integer.parseInt(mListExtendData.get(EXT_DIRECT));
		String[] items = getResources().getStringArray(R.array.rr_trade_dbphz_direct);
		// Direction 1 picks the array's first entry and 2 the second; out of range, the line is
		// left out.
		if (direct >= 1 && direct <= items.length)
			strMsg += "划转方向：  " + items[direct - 1] + "\n";
		strMsg += "划转数量：  " + getDetail(38) + " 股\n";
		strMsg += "\n您确认要撤单吗？";

		m_dlg_1 = new AlertDialog.Builder(mMyApp.mTabHost).setTitle("撤单确认").setMessage(strMsg)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						sendCancelRequest();
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				}).create();
		m_dlg_1.show();
	}

	public void sendRequest() {
		// A set flag skips exactly one request and is cleared, so the next call goes out.
		if (mMyApp.mTradeNotRequestFlag) {
			mMyApp.mTradeNotRequestFlag = false;
			return;
		}
		L.d(TAG, "sendRequest");
		mLoading = true;
		mListAdapter.showLoading(true);
		mMyApp.mTradeNet.setMainHandler(mHandler);
		// Asks for mRequestNum rows from mStartPos; callers set mStartPos first.
		mMyApp.mTradeNet.Request_RZRQ_Query_DBPHZLS("", "", 0, 0, mStartPos, mRequestNum);
	}

	protected void sendCancelRequest() {
		// The market comes from the extend map; the accounts, the code and the order number come
		// from the config fields of the tapped row.
		int market = Integer.parseInt(mListExtendData.get(EXT_MARKET));
		showProgress();
		mMyApp.mTradeNet.setMainHandler(mHandler);
		mMyApp.mTradeNet.Request_RZRQ_DBPHZDisEntrust(getDetail(5), getDetail(8), market, "", getDetail(10));
	}

	protected void proc_MSG_ADAPTER_BUTTON_CLICK(Message msg) {
		// arg1 is the row index; the row map and the field names are passed through the app fields
		// before the detail screen starts.
		mMyApp.mDetailDatas = mListDetailDatas.get(msg.arg1);
		mMyApp.mDetailTag = names;
		Intent intent = new Intent(mMyApp.mTabHost, TradeDetailActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("Title", "委托详细");
		intent.putExtras(bundle);
		mMyApp.mTabHost.startActivity(intent);
	}

	protected void proc_MSG_UPDATE_DATA(Message msg) {
		if (msg.arg1 == MSG_LIST) {
			refreshUI(false);
			// after a cancel the cancelled row goes before the fresh page is laid over the list
			if (mIsUpdateByDisEntrust) {
				// Each list removes the tapped row's own entry, so the three lists stay aligned.
				mIsUpdateByDisEntrust = false;
				mListDetailDatas.remove(mListDetailData);
				mListExtendDatas.remove(mListExtendData);
				mListDatas.remove(mListData);
			}
			mdbf = (MDBF) msg.obj;
			loadListData();
		} else if (msg.arg1 == MSG_CANCEL) {
			closeProgress();
			m_dlg_3 = new AlertDialog.Builder(mMyApp.mTabHost).setTitle("提示").setMessage("撤单请求已发送！")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							mIsUpdateByDisEntrust = true;
							mMyApp.mTradeNotRequestFlag = false;
							// Resets paging so the reload starts at the first row; the cleared
							// flag keeps the request from being skipped.
							mStartPos = 0;
							sendRequest();
						}
					}).create();
			m_dlg_3.show();
		}
	}

	/**
	 * Empties the three lists and rewinds paging; the hosting activity calls it before each fresh
	 * sendRequest.
	 */
	public void resetCtrls() {
		mListDatas.clear();
		mListDetailDatas.clear();
		mListExtendDatas.clear();
		mStartPos = 0;
		mListAdapter.notifyDataSetChanged();
	}
}
