/*
 * Shows today's fund orders in a sideways-scrolling list and cancels the one the user taps.
 * onFinishInflate reads the column config, builds the list, then builds the header. sendRequest
 * asks for the orders, and the reply (what 200, arg1 55) comes back through mHandler to
 * loadListData, which fills three lists kept in step by index. A tap copies that row's detail and
 * extra maps into mListDetailData and mListExtendData, which procDisEntrust and its confirm button
 * then read. The cancel reply (arg1 64) shows a notice whose button reloads the list.
 */
package obnonia.qlmobile.view.fund;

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
import obnonia.qlmobile.trade.data.Fund_Trade_Request;
import obnonia.qlmobile.trade.ui.TradeDetailActivity;
import obnonia.qlmobile.trade.ui.TradeListAdapter;
import obnonia.qlmobile.trade.ui.TradeListItemView;
import obnonia.qlmobile.trade.ui.Trade_Define_UI;
import obnonia.qlmobile.trade.ui.sh.SH_TradeBuySell_Base;

/**
 * 基金撤单 page of TradeTabHost_Fund (function 1003, fund_cancelorder): lists today's fund orders
 * (Fund_Trade_Request.Request_QueryEntrust, reply 55) with the columns of config 1003 and, after a
 * tap and a confirmation, cancels the tapped one (Fund_Trade_Request.Request_DisEntrust, reply 64).
 * Each row also keeps field 20 (fund account) and 30 (fund company) for the cancel.
 */
public class Fund_CancelOrder extends SH_TradeBuySell_Base {
	public static final String TAG = "Fund_CancelOrder";

	/**
	 * arg1 of a what-200 reply carrying the order list; proc_MSG_UPDATE_DATA tells it from the
	 * cancel reply (64) by this value.
	 */
	public static final int MSG_LIST = 55;
	public static final int MSG_CANCEL = 64;

	/**
	 * Keys of each row's extra map only; the confirm dialog prints its own labels.
	 */
	private static final String EXT_JJZH = "基金账号";
	private static final String EXT_JJGSDM = "基金公司";

	/**
	 * Picks the column config read by initConfig; it is already set when onFinishInflate runs.
	 */
	public int _func_id = 1003;
	/**
	 * heads are the column titles, names the keys of each row's detail map, and ids the record
	 * field read for each name; names and ids are read at the same index, so ids must be at least
	 * as long as names.
	 */
	private CharSequence heads[], names[];
	private int ids[];
	tag_Trade_Query mQueryData;

	public HVListView mListView;
	/**
	 * These three lists are kept in step: index i of each is the same order, so a tap position or
	 * a button's arg1 indexes all of them.
	 */
	public ArrayList<TradeListItemView.ListData> mListDatas;
	public ArrayList<Map<String, String>> mListDetailDatas;
	public ArrayList<Map<String, String>> mListExtendDatas;
	/**
	 * The row last tapped; getDetail, procDisEntrust and the confirm button read it, so it must be
	 * set before the dialog is built.
	 */
	Map<String, String> mListDetailData;
	Map<String, String> mListExtendData;

	/**
	 * Routes trade messages by what: 200 data, 201 error, 202 lock, 203 timeout, 204 disconnect,
	 * 210 a row button from the adapter. Replies reach it after setTradeHandler registers it,
	 * which sendRequest and the confirm button do before each request.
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

	public Fund_CancelOrder(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public Fund_CancelOrder(Context context) {
		super(context);
	}

	/**
	 * The order matters: initHeader reads heads, which initConfig sets, and writes into mListView,
	 * which initCtrls finds.
	 */
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		initConfig();
		initCtrls();
		initHeader();
	}

	/**
	 * Reads config _func_id once; heads, names and ids are not refreshed afterwards.
	 */
	public void initConfig() {
		mQueryData = mMyApp.m_TradeCfgMgr.initConfig(_func_id);
		heads = mQueryData.tradeHV_cfg_heads;
		names = mQueryData.tradeHV_cfg_names;
		ids = mQueryData.tradeHV_cfg_ids;
	}

	/**
	 * Builds the header from the same row layout as the list items so the columns line up: the
	 * first title goes into item1 at 100 wide, the rest into head at 100 each. With 5 titles, head
	 * is (5 - 1) * 100 = 400 wide.
	 */
	protected void initHeader() {
		LinearLayout layout_listheader = (LinearLayout) findViewById(R.id.listHeader);
		layout_listheader.removeAllViews();
		// Without titles the header stays empty, and mListHead and the list width are left unset.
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
		params.width = (heads.length - 1) * 100;
		layout_data.setLayoutParams(params);

		for (int i = 0; i < heads.length; i++) {
			TextView field = new TextView(mContext);
			field.setGravity(Gravity.CENTER);
			// Titles of 8 or more characters get the smaller font.
			field.setTextSize((int) getResources().getDimension(heads[i].length() >= 8 ? R.dimen.font_small : R.dimen.font_xmid));
			field.setText(heads[i]);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(100, LinearLayout.LayoutParams.WRAP_CONTENT, 17.0F);
			(i == 0 ? layout_item : layout_data).addView(field, lp);
		}

		layout_listheader.addView(layout);
		// mListView gets only the scrolling part of the header (head, not item1).
		mListView.mListHead = layout_data;
		// params now holds head's size, so the list width is (heads.length - 1) * 100.
		mListView.setWidth(params.width);
	}

	/**
	 * Builds the list only on the first call; later calls keep the existing lists and adapter.
	 */
	protected void initCtrls() {
		if (mListView == null) {
			mListView = (HVListView) findViewById(R.id.listview);
			mListDatas = new ArrayList<TradeListItemView.ListData>();
			mListDetailDatas = new ArrayList<Map<String, String>>();
			mListExtendDatas = new ArrayList<Map<String, String>>();
			// mHandler is passed to the adapter; a row button comes back through it as what 210
			// with the row index in arg1.
			mListAdapter = new TradeListAdapter(mMyApp, mContext, mHandler, mListView, mListDatas, TradeListItemView.LIST_DEFAULT_HV);
			mListView.setAdapter(mListAdapter);
			mListAdapter.showLoading(false);
			mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Ignores taps made while the list is dragged sideways, and positions past the
					// data rows.
					if (mListView.mode == HVListView.MODE_HDRAG || position >= mListDatas.size())
						return;
					mListDetailData = mListDetailDatas.get(position);
					mListExtendData = mListExtendDatas.get(position);
					procDisEntrust();
				}
			});
		}
	}

	/**
	 * Replaces the whole list with one reply. For each record it builds a detail map (column name
	 * to field value), an extra map (fields 20 and 30), and a display row whose cells are the
	 * config's column ids looked up by name in the detail map.
	 */
	protected void loadListData(MDBF mdbf) {
		mListDatas.clear();
		mListDetailDatas.clear();
		mListExtendDatas.clear();
		for (int i = 0; i < mdbf.GetRecNum(); i++) {
			mdbf.Goto(i);
			Map<String, String> map = new HashMap<String, String>();
			for (int j = 0; j < names.length; j++)
				map.put(names[j].toString(), mdbf.GetFieldValueString(ids[j]));
			Map<String, String> ext_map = new HashMap<String, String>();
			ext_map.put(EXT_JJZH, mdbf.GetFieldValueString(20));
			ext_map.put(EXT_JJGSDM, mdbf.GetFieldValueString(30));

			TradeListItemView.ListData data = new TradeListItemView.ListData();
			for (int k = 0; k < mQueryData.tradeHV_cfg_array_ColItems.size(); k++) {
				// Column id to name, then name to value; a column whose name is not in names gets
				// a null cell.
				String key = mQueryData.tradeHV_cfg_table_IdName.get(mQueryData.tradeHV_cfg_array_ColItems.get(k));
				data.addListField(map.get(key), 100, Trade_Define_UI.COLOR_TXT_LISTITEM_BLACK);
			}
			mListDetailDatas.add(map);
			mListExtendDatas.add(ext_map);
			mListDatas.add(data);
		}
		mListAdapter.notifyDataSetChanged();
	}

	/**
	 * Reads a field of the tapped row through its column name, so it returns null when config 1003
	 * does not list that id.
	 */
	private String getDetail(int id) {
		return mListDetailData.get(mQueryData.tradeHV_cfg_table_IdName.get(id));
	}

	/**
	 * Shows the tapped order's number (10), state (41), code (8) and name (9). On confirm it sends
	 * the cancel with the fund account and company from the extra map and the code and order
	 * number from the detail map.
	 */
	protected void procDisEntrust() {
		String strMsg = "资金账号：  " + mMyApp.m_AccountInfo.ZJZH + "\n";
		strMsg += "基金账号：  " + mListExtendData.get(EXT_JJZH) + "\n";
		strMsg += "委托编号：  " + getDetail(10) + "\n";
		strMsg += "委托状态：  " + getDetail(41) + "\n";
		strMsg += "基金代码：  " + getDetail(8) + "\n";
		strMsg += "基金名称：  " + getDetail(9) + "\n";
		strMsg += "\n您确认要撤单吗？";

		m_dlg_1 = new AlertDialog.Builder(mMyApp.mTabHost).setTitle("撤单确认").setMessage(strMsg)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// The handler is registered again just before the request, so the 64 reply
						// comes here even if another page registered its own handler meanwhile.
						showProgress();
						mMyApp.setTradeHandler(mHandler);
						Fund_Trade_Request.Request_DisEntrust(mMyApp.mTradeNet, mMyApp.m_AccountInfo,
								mListExtendData.get(EXT_JJZH), mListExtendData.get(EXT_JJGSDM), getDetail(8), getDetail(10));
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					// Cancel only closes the dialog.
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				}).create();
		m_dlg_1.show();
	}

	/**
	 * A set mTradeNotRequestFlag swallows exactly one request and is cleared.
	 */
	public void sendRequest() {
		if (mMyApp.mTradeNotRequestFlag) {
			mMyApp.mTradeNotRequestFlag = false;
			return;
		}
		L.d(TAG, "sendRequest");
		mLoading = true;
		mListAdapter.showLoading(true);
		mMyApp.setTradeHandler(mHandler);
		Fund_Trade_Request.Request_QueryEntrust(mMyApp.mTradeNet, mMyApp.m_AccountInfo, "", "", "", "");
	}

	/**
	 * arg1 is the row index; the row's detail map and the column names are left on mMyApp for
	 * TradeDetailActivity.
	 */
	protected void proc_MSG_ADAPTER_BUTTON_CLICK(Message msg) {
		mMyApp.mDetailDatas = mListDetailDatas.get(msg.arg1);
		mMyApp.mDetailTag = names;
		Intent intent = new Intent(mMyApp.mTabHost, TradeDetailActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("Title", "委托详细");
		intent.putExtras(bundle);
		mMyApp.mTabHost.startActivity(intent);
	}

	protected void proc_MSG_UPDATE_DATA(Message msg) {
		// The list reply clears the loading state before refilling; the cancel reply only closes
		// the progress shown by the confirm button.
		if (msg.arg1 == MSG_LIST) {
			refreshUI(false);
			loadListData((MDBF) msg.obj);
		} else if (msg.arg1 == MSG_CANCEL) {
			closeProgress();
			m_dlg_3 = new AlertDialog.Builder(mMyApp.mTabHost).setTitle("提示").setMessage("撤单请求已发送！")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							// Clearing the flag first means the following sendRequest always goes
							// out and reloads the list.
							mMyApp.mTradeNotRequestFlag = false;
							sendRequest();
						}
					}).create();
			m_dlg_3.show();
		}
	}

	/**
	 * Clears the three lists together so their indexes stay in step.
	 */
	public void resetCtrls() {
		mListDatas.clear();
		mListDetailDatas.clear();
		mListExtendDatas.clear();
		mListAdapter.notifyDataSetChanged();
	}
}
