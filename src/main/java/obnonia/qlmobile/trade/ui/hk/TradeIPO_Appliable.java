/*
 * After inflation it loads the column config, builds the list and a two-part header, and wires row
 * taps. sendRequest asks for today's offerings. The 160 reply replaces mdbf, and loadListData
 * rebuilds two parallel lists: a name-to-value map per record and a row of display cells per
 * record. A row tap reads the code from that record's map and hands it to the subscribe page. The
 * column config is also copied to app-wide fields, so whichever page ran initConfig last decides
 * what those fields hold.
 */
package obnonia.qlmobile.trade.ui.hk;

import android.content.Context;
import android.graphics.Color;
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
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import obnonia.qlmobile.R;
import obnonia.qlmobile.configmgr.tag_Trade_Query;
import obnonia.qlmobile.data.MDBF;
import obnonia.qlmobile.tools.HVListView;
import obnonia.qlmobile.tools.L;
import obnonia.qlmobile.tools.STD;
import obnonia.qlmobile.trade.ui.TradeListAdapter;
import obnonia.qlmobile.trade.ui.TradeListItemView.ListData;
import obnonia.qlmobile.trade.ui.TradeTabHost_Base;

/**
 * 可申购新股: the IPOs open for subscription today (146/160, dates yyyy/MM/dd), columns from the
 * config of function 13103. Tapping a row opens the subscribe page for its code (field 8): in the
 * trade tab host through its title bars (header.change_index_1/2), in the legacy
 * TradeIPOActivity through its second tab.
 */
public class TradeIPO_Appliable extends TradeBuySell_Base {
	public static final String TAG = "TradeIPO_Appliable";

	/**
	 * Read only by initConfig, which runs in onFinishInflate.
	 */
	public int _func_id = 13103;

	public HVListView mListView;
	public ArrayList<ListData> mListDatas;
	/**
	 * Entry i is the map of mdbf record i and backs list row i; the tap handler relies on that
	 * alignment.
	 */
	protected ArrayList<Map<String, String>> mListDetailDatas;
	protected AdapterView.OnItemClickListener mListItemClickListener;

	protected TradeTabHost_Base mHostActivity;

	/**
	 * names and ids are parallel: column name i takes its value from field ids[i] of each record.
	 */
	private CharSequence[] names;
	private CharSequence[] heads;
	private int[] ids;

	/**
	 * An empty MDBF until the first 160 reply, which replaces it.
	 */
	protected MDBF mdbf = new MDBF();
	tag_Trade_Query mQueryData;

	public TradeIPO_Appliable(Context context) {
		super(context);
	}

	public TradeIPO_Appliable(Context context, AttributeSet attr) {
		super(context, attr);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		// initConfig fills heads for initHeader; initCtrls creates the list both use
		initConfig();
		initCtrls();
		initHeader();
		initCtrlsListener();
	}

	/**
	 * Reads the columns of function 13103 and publishes them to the app-wide fields the list rows
	 * read.
	 */
	public void initConfig() {
		mQueryData = mMyApp.m_TradeCfgMgr.initConfig(_func_id);

		heads = mQueryData.tradeHV_cfg_heads;
		names = mQueryData.tradeHV_cfg_names;
		ids = mQueryData.tradeHV_cfg_ids;
		mMyApp.tradeHV_cfg_heads = heads;
		mMyApp.tradeHV_cfg_names = names;
		mMyApp.tradeHV_cfg_ids = ids;
		mMyApp.tradeHV_cfg_table_IdName = mQueryData.tradeHV_cfg_table_IdName;
		mMyApp.tradeHV_cfg_array_ColItems_layout = mQueryData.tradeHV_cfg_array_ColItems_layout;
	}

	/**
	 * First heading in the fixed 100-wide column, the others in the area that scrolls sideways.
	 */
	protected void initHeader() {
		LinearLayout layout_listheader = (LinearLayout) findViewById(R.id.listheader);
		layout_listheader.removeAllViews();
		LinearLayout layout = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.tradehv_list_item, null);
		LinearLayout layout_item = (LinearLayout) layout.findViewById(R.id.item1);
		LinearLayout layout_data = (LinearLayout) layout.findViewById(R.id.head);

		layout.setVerticalGravity(Gravity.CENTER);
		layout_item.setVerticalGravity(Gravity.CENTER);
		layout_data.setVerticalGravity(Gravity.CENTER);

		ViewGroup.LayoutParams params = layout_item.getLayoutParams();
		// Columns are 100 pixels each, the same width getListData gives each cell.
		params.width = 100;
		layout_item.removeAllViews();
		layout_item.setLayoutParams(params);
		layout_item.setPadding(0, 0, 0, 0);

		params = layout_data.getLayoutParams();
		// Five headings give a 100-wide first column and a 400-wide scrolling area; no headings
		// give 0.
		params.width = heads.length > 0 ? (heads.length - 1) * 100 : 0;
		layout_data.setLayoutParams(params);

		for (int i = 0; i < heads.length; i++) {
			TextView field = new TextView(mContext);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(100, LinearLayout.LayoutParams.WRAP_CONTENT, 17);
			field.setGravity(Gravity.CENTER);
			field.setTextSize((int) getResources().getDimension(R.dimen.font_xmid));
			field.setText(heads[i]);
			if (i == 0)
				layout_item.addView(field, lp);
			else
				layout_data.addView(field, lp);
		}

		layout_listheader.addView(layout);

		// The list view keeps the scrolling header part and is given the same total width as the
		// data cells.
		mListView.mListHead = layout_data;
		mListView.setWidth(params.width);
	}

	protected void initCtrls() {
		// The guard makes a second call reuse the existing list, data and adapter.
		if (mListView == null) {
			mListView = (HVListView) findViewById(R.id.listview);
			mListDatas = new ArrayList<ListData>();
			mListDetailDatas = new ArrayList<Map<String, String>>();

			mListAdapter = new TradeListAdapter(mMyApp, mContext, mHandler, mListView, mListDatas, 32);
			mListView.setAdapter(mListAdapter);
			// The loading row stays hidden until the first request.
			mListAdapter.showLoading(false);
		}
	}

	protected void initCtrlsListener() {
		mListItemClickListener = new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// A tap that ends a sideways drag is ignored.
				if (mListView.mode == HVListView.MODE_HDRAG) {
					L.i(TAG, "onItemClick--->Scrolling");
					return;
				}
				// the loading row past the data is ignored
				if (arg2 < mListDetailDatas.size()) {
					// The configured name of field 8 is the key into the row's map. A null or
					// empty result stops in changeToBuy.
					String code = mListDetailDatas.get(arg2).get(mQueryData.tradeHV_cfg_table_IdName.get(8));
					L.d(TAG, "onItemClick--->pos = " + arg2 + ", code = " + code);
					changeToBuy(code);
				}
			}
		};
		mListView.setOnItemClickListener(mListItemClickListener);
	}

	/**
	 * Opens the subscribe page for code: the trade tab host builds it (3004) and fills it from
	 * m_zqdm; the legacy IPO activity switches to its buy tab.
	 */
	public void changeToBuy(String code) {
		if (code == null || code.length() == 0) {
			L.e(TAG, "changeToBuy--->no code");
			return;
		}

		if (mHostActivity != null) {
			int index_1 = mQueryData.header.change_index_1;
			int index_2 = mQueryData.header.change_index_2;
			// A negative index means the config names no target tab, and then nothing changes.
			if (index_1 < 0 || index_2 < 0) {
				L.e(TAG, "changeToBuy--->change_index<0!");
				return;
			}
			// The flag and code are set before the tabs are selected, because selecting them
			// builds the page that reads m_zqdm.
			mHostActivity.mbInitFromAppliableList = true;
			mHostActivity.m_zqdm = code;
			mHostActivity.m_subTitle_1.setSelectedButtonByIndex(index_1);
			mHostActivity.m_subTitle_2.setSelectedButtonByIndex(index_2);
		} else if (mMyApp.mTradeIPOActivity != null) {
			TradeIPOActivity act = mMyApp.mTradeIPOActivity;
			act.clickTab(act.m_btn_2);
			if (act.m_Layout_Buy != null)
				act.m_Layout_Buy.initFromAppliableList(code);
		}
	}

	/**
	 * flag != 0 empties the list first. The request asks for the offerings open today.
	 */
	public void sendRequest(int flag) {
		// the skip flag suppresses exactly one request
		if (mMyApp.mTradeNotRequestFlag) {
			mMyApp.mTradeNotRequestFlag = false;
			return;
		}

		L.d(TAG, "sendRequest");

		// With flag 0, the old rows stay visible until the reply arrives; loadListData replaces
		// them either way.
		if (flag != 0) {
			mListDetailDatas.clear();
			mListDatas.clear();
			mListAdapter.notifyDataSetChanged();
		}

		// mLoading and the loading row mark the request as in flight.
		mLoading = true;
		mListAdapter.showLoading(true);

		Calendar c = Calendar.getInstance();
		// The same date is used as start and end, so only one day is queried. The month gets 1
		// added because Calendar counts it from 0.
		String today = c.get(Calendar.YEAR) + "/" + STD.getNumString(c.get(Calendar.MONTH) + 1) + "/"
				+ STD.getNumString(c.get(Calendar.DAY_OF_MONTH));

		mMyApp.mTradeNet.setMainHandler(mHandler);
		mMyApp.mTradeNet.Request_IPO_Query_Appliable(today, today);
	}

	protected void loadListData() {
		// Each reply rebuilds both lists from record 0; nothing is appended.
		mListDetailDatas.clear();
		mListDatas.clear();

		int num = mdbf.GetRecNum();
		L.d(TAG, "loadListData total = " + mMyApp.mItemCount + " : RecNum = " + num);
		for (int i = 0; i < num; i++) {
			Map<String, String> map = loadDetailInfo(i);
			mListDetailDatas.add(map);
			mListDatas.add(getListData(map));
		}

		mListAdapter.notifyDataSetChanged();
	}

	protected Map<String, String> loadDetailInfo(int pos) {
		mdbf.Goto(pos);
		Map<String, String> map = new HashMap<String, String>();
		for (int i = 0; i < names.length; i++) {
			// If a column name is repeated, the later field's value overwrites the earlier one in
			// the map.
			map.put(names[i].toString(), mdbf.GetFieldValueString(ids[i]));
		}
		return map;
	}

	/**
	 * One cell per configured column, 100 wide, black.
	 */
	protected ListData getListData(Map<String, String> map) {
		ListData data = new ListData();
		// Cells follow the order of tradeHV_cfg_array_ColItems, each going from id to name to
		// value. A missing value passes null as the cell text.
		for (int i = 0; i < mQueryData.tradeHV_cfg_array_ColItems.size(); i++) {
			String name = mQueryData.tradeHV_cfg_table_IdName.get(mQueryData.tradeHV_cfg_array_ColItems.get(i));
			data.addListField(map.get(name), 100, Color.BLACK);
		}
		return data;
	}

	protected void proc_MSG_UPDATE_DATA(Message msg) {
		// The UI is refreshed for every data reply, but only arg1 160 reloads the rows.
		refreshUI(false);

		if (msg.arg1 == 160) {
			mdbf = (MDBF) msg.obj;
			loadListData();
		}
	}

	/**
	 * Codes other than 200 to 204 reach only the base Handler.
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
			}
			super.handleMessage(msg);
		}
	};

	public void resetCtrls() {
		// Both lists are cleared together so their indexes stay aligned. mdbf still holds the last
		// reply.
		if (mListDatas != null)
			mListDatas.clear();
		if (mListDetailDatas != null)
			mListDetailDatas.clear();

		mListAdapter.notifyDataSetChanged();
	}

	public void setHostActivity(TradeTabHost_Base act) {
		// Until a host is set, row taps use the legacy TradeIPOActivity path.
		mHostActivity = act;
	}
}
