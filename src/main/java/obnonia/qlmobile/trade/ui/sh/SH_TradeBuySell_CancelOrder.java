/*
 * Shows the entrust list page by page in a horizontally scrollable list and lets the user cancel
 * an order after a confirmation dialog. onFinishInflate loads the column config, builds the
 * adapter and header, then wires the scroll and click listeners. Scrolling to the end of the
 * loaded rows calls sendRequest; the reply arrives on mHandler, and loadListData copies each MDBF
 * record into three lists written at the same index: display rows, detail maps and extend maps.
 * Tapping a row stores that row's entries for procDisEntrust and sendCancelRequest; once the
 * cancel reply is acknowledged, the row is removed and the list is requested again.
 */
package obnonia.qlmobile.trade.ui.sh;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import android.widget.Toast;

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

public class SH_TradeBuySell_CancelOrder extends SH_TradeBuySell_Base {
	public static final String TAG = "SH_TradeBuySell_CancelOrder";
	
	/**
	 * Paired by position with ext_ids: loadExtendInfo stores field 7 under the first key and field
	 * 20 under the second, and the cancel code reads them back by these keys.
	 */
	private static final CharSequence	ext_names[] = {"市场代码", "买卖类别"};
	private static final int			ext_ids[] = {7, 20};
	
	/**
	 * Filled from the trade config: heads are column titles, and names[i] is the map key under
	 * which loadDetailInfo stores field ids[i].
	 */
	private CharSequence	heads[], names[];
	private int ids[];
	public  int _func_id = 103;
	
	public HVListView mListView;
	/**
	 * mListDatas, mListDetailDatas and mListExtendDatas are filled together, so index n in each
	 * describes the same entrust.
	 */
	public ArrayList<TradeListItemView.ListData> mListDatas;
	/**
	 * The selected row's entries, set by the click listener and used when building and sending the
	 * cancel request.
	 */
	TradeListItemView.ListData mListData;
	
	public ArrayList<Map<String, String>> mListDetailDatas;
	Map<String, String> mListDetailData;
	
	public ArrayList<Map<String, String>> mListExtendDatas;
	Map<String, String> mListExtendData;
	protected boolean mSubmit = false;
	
	protected AdapterView.OnItemClickListener   mListItemClickListener;
	protected AbsListView.OnScrollListener		mListScrollListener;
	
	/**
	 * Copied from mMyApp.mItemCount on each load; paging stops once the adapter holds this many
	 * rows.
	 */
	protected int mTotalNum;
	/**
	 * Buy/sell category of the record most recently read by loadDetailInfo; getListData colours
	 * the row with it, so it must run after loadDetailInfo for the same record.
	 */
	protected int mMmlb;
	tag_Trade_Query mQueryData;
	/**
	 * Set when the user acknowledges a cancel, so the next list update drops the selected row
	 * before reloading.
	 */
	boolean mIsUpdateByDisEntrust = false;
	
	//分页加载状态
	protected int mShowNum = 0;
	/**
	 * mShowNum and mVisiblePos come from onScroll; mStartPos and mRequestNum are the first index
	 * and row count for the next query.
	 */
	protected int mVisiblePos = 0;
	protected int mCount = 0;
	protected int mRequestNum = 50;
	protected int mStartPos = 0;
	
	/**
	 * Starts empty and is replaced by the MDBF carried in each list reply.
	 */
	protected MDBF mdbf = new MDBF();
	
	//处理网络返回的消息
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
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	public SH_TradeBuySell_CancelOrder(Context context, AttributeSet attrs) {
		super (context, attrs);
	}

	public SH_TradeBuySell_CancelOrder(Context context) {
		super (context);
	}
	
	@Override
	protected void onFinishInflate() {
		L.d(TAG, "onFinishInflate");
		
		super.onFinishInflate();
		// initConfig must come first because initHeader reads heads, and initCtrls must run before
		// initHeader and the listeners because both use mListView.
		initConfig();
		initCtrls();
		initHeader();
		initCtrlsListener();
	}
	
	/**
	 * Reads the config for _func_id and also stores the column arrays and layout on the shared
	 * mMyApp object.
	 */
	public void initConfig()
	{
		//读取交易配置文件
		mQueryData            = mMyApp.m_TradeCfgMgr.initConfig(_func_id);
		heads   		      = mQueryData.tradeHV_cfg_heads;
		names  			      = mQueryData.tradeHV_cfg_names;
		ids  				  = mQueryData.tradeHV_cfg_ids;
		
		mMyApp.tradeHV_cfg_heads                 = heads;
		mMyApp.tradeHV_cfg_names     			 = names;
		mMyApp.tradeHV_cfg_ids  				 = ids;
		mMyApp.tradeHV_cfg_array_ColItems_layout = mQueryData.tradeHV_cfg_array_ColItems_layout;
	}
	
	/**
	 * Places the first title in a fixed 100-wide item column and the rest in a data column of
	 * (heads.length - 1) * 100; with 6 titles that is 500, which is also passed to the list's
	 * setWidth.
	 */
	protected void initHeader() {
		LinearLayout layout_listheader = (LinearLayout) findViewById(R.id.listHeader);
		layout_listheader.removeAllViews();
		
		LayoutInflater inflater = LayoutInflater.from(mContext);
		LinearLayout layout = (LinearLayout) inflater.inflate(
				R.layout.tradehv_list_item, null);
		LinearLayout layout_item = (LinearLayout) layout.findViewById(R.id.item1);
		LinearLayout layout_data = (LinearLayout) layout.findViewById(R.id.head);
		layout.setVerticalGravity(Gravity.CENTER);
		layout_item.setVerticalGravity(Gravity.CENTER);
		layout_data.setVerticalGravity(Gravity.CENTER);
		
		ViewGroup.LayoutParams params = layout_item.getLayoutParams();

		params.width = 100;

		layout_item.removeAllViews();
		layout_item.setLayoutParams(params);
		layout_item.setPadding(0, 0, 0, 0);

		params = layout_data.getLayoutParams();
		params.width = (heads.length - 1) * 100;
		layout_data.setLayoutParams(params);

		if (heads != null) {
			TextView field = new TextView(mContext);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(100,
					LinearLayout.LayoutParams.WRAP_CONTENT,
					17.0F);
			field.setGravity(Gravity.CENTER);
			// Titles of eight or more characters get the smaller font so they fit the 100-wide
			// cell.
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
						LinearLayout.LayoutParams.WRAP_CONTENT,
						17.0F);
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
		} else {
			L.e( TAG, "heads==null!");
		}

		layout_listheader.addView(layout);
		// The data-column header is handed to the list as mListHead.
		mListView.mListHead = layout_data;
		mListView.setWidth(params.width);
	}

	//初始化各个控件定义
	protected void initCtrls()
	{
		// Guarded so a second call does not replace the lists and adapter already in use.
		if ( mListView == null )
		{
			mListView = (HVListView)findViewById(R.id.listview);
			
			mListDatas = new ArrayList<TradeListItemView.ListData>();
			
			mListDetailDatas = new ArrayList<Map<String, String>>();
			
			mListExtendDatas = new ArrayList<Map<String, String>>();
			
			mListAdapter = new TradeListAdapter(mMyApp, mContext, mHandler, mListView, mListDatas, 32);
			mListView.setAdapter(mListAdapter);
			mListAdapter.showLoading(false);
		}
	}
	
	//初始化控件的事件监听器
	protected void initCtrlsListener()
	{
		mListScrollListener = new AbsListView.OnScrollListener() {
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				mShowNum = visibleItemCount; 
				mVisiblePos = firstVisibleItem;
			}

			@Override
			public void onScrollStateChanged(AbsListView arg0, int scrollState) {
				// Zero is the idle state, so a page is requested only after scrolling stops and no
				// load is pending.
				if (scrollState == 0) {
					if (!mLoading) {
						mCount = mListAdapter.getCount();
						if (mCount < mTotalNum) {
							// The next page is requested only when the visible window has reached
							// the end of the loaded rows, starting at the first row not yet loaded.
							if (mVisiblePos + mShowNum >= mCount) {
								mLoading = true;
								mListAdapter.showLoading(true);
								mRequestNum = 50;
								mStartPos = mCount;
								sendRequest();
							}
						}
					}
				}
			}
		};
		mListView.setOnScrollListener(mListScrollListener);
		
		mListItemClickListener = new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Taps during a horizontal drag are ignored so dragging columns does not open the
				// cancel dialog.
				if(mListView.mode == HVListView.MODE_HDRAG)
				{
					L.i(TAG, "onItemClick--->Scrolling");
				}
				else
				{
					// The bound is checked against mListDatas only; the other two lists share its
					// indexes.
					if ( arg2 < mListDatas.size() ) {
						mListData = mListDatas.get(arg2);
						mListDetailData = mListDetailDatas.get(arg2);
						mListExtendData = mListExtendDatas.get(arg2);

						if (mListDetailData == null || mListExtendData == null) {
							L.e(TAG, "mListDetailData==null || mListExtendData==null");
							return;
						}

						procDisEntrust();
					}
				}
			}
		};
		mListView.setOnItemClickListener(mListItemClickListener);
	}
	
	//加载列表数据
	protected void loadListData() {
		mTotalNum = mMyApp.mItemCount;
		// A total of zero empties all three lists, so an empty result clears the screen.
		if (mTotalNum == 0) {
			mListDetailDatas.clear();
			mListExtendDatas.clear();
			mListDatas.clear();
		}
		L.d(TAG, "loadListData total = " + mTotalNum + " : RecNum = "
				+ mdbf.GetRecNum());
		
		int recCount = mdbf.GetRecNum();
		// Record i goes to index mStartPos + i. Example: mStartPos 100, total 120 and 50 records
		// stop after 20 records, because 100 + 20 + 1 > 120.
		for ( int i = 0; i < mdbf.GetRecNum(); i++ ) {
			if ((mStartPos + i + 1) > mTotalNum) {
				break;
			}
			
			Map<String, String> map = loadDetailInfo(i);
			if (map == null) {
				L.e(TAG, "loadDetailInfo = null");
				break;
			}

			// Overwriting an existing index instead of appending lets a re-query from the same
			// start replace rows in place.
			if ((mStartPos + i) < mListDetailDatas.size()) {
				mListDetailDatas.set(mStartPos + i, map);
			} else {
				mListDetailDatas.add(map);
			}
			
			Map<String, String> ext_map = loadExtendInfo(i);
			if (map == null) {
				L.e(TAG, "loadExtendInfo = null");
				break;
			}
			
			if ((mStartPos + i) < mListExtendDatas.size()) {
				mListExtendDatas.set(mStartPos + i, ext_map);
			} else {
				mListExtendDatas.add(ext_map);
			}
			
			// Built from the detail map just stored, using mMmlb as set by that loadDetailInfo
			// call.
			TradeListItemView.ListData data = getListData(map);

			if (mStartPos + i < mListDatas.size()) {
				mListDatas.set(mStartPos + i, data);
			} else {
				mListDatas.add(data);
			}
		}
			
		mListAdapter.notifyDataSetChanged();
	}
	
	//获取委托列表行数据
	protected TradeListItemView.ListData getListData(Map<String, String> map) {
		TradeListItemView.ListData data = new TradeListItemView.ListData();
		
		int color = Color.BLACK;
		if (mMmlb == 2) {
			color = Trade_Define_UI.COLOR_TXT_LISTITEM_SELL;
		} else if (mMmlb == 1) {
			color = Trade_Define_UI.COLOR_TXT_LISTITEM_BUY;
		}
		
		int width = 100;
		String key;
		for (int i = 0; i < mQueryData.tradeHV_cfg_array_ColItems.size(); i++) {
			key = mQueryData.tradeHV_cfg_table_IdName.get(mQueryData.tradeHV_cfg_array_ColItems.get(i));
			data.addListField(map.get(key), width, color);
		}

		return data;
	}
	
	/**
	 * Moves the MDBF cursor to record id and stores each configured field as text under names[i];
	 * if reading a field as a string throws NumberFormatException, the integer value is stored
	 * instead. Returns null for a negative id.
	 */
	protected Map<String, String> loadDetailInfo(int id) {
		if (mdbf == null || id < 0)
			return null;

		mdbf.Goto(id);

		Map<String, String> map = new HashMap<String, String>();

		for (int i = 0; i < names.length; i++) {
			String key = names[i].toString();
			String value = new String();
			try {
				value = mdbf.GetFieldValueString(ids[i]);
			} catch (NumberFormatException e) {
				e.printStackTrace();
				value = String.valueOf(mdbf.GetFieldValueINT(ids[i]));
			}
			map.put(key, value);
		}
		mMmlb = mdbf.GetFieldValueINT(20);

		return map;
	}

	/**
	 * Field 20 (and 60) is read as an integer and stored as its decimal text so callers can parse
	 * it back with Integer.valueOf; other fields are read as strings.
	 */
	protected Map<String, String> loadExtendInfo(int id) {
		if (mdbf == null || id < 0) {
			return null;
		}

		mdbf.Goto(id);

		Map<String, String> map = new HashMap<String, String>();

		for (int i = 0; i < ext_names.length; i++) {
			String key = ext_names[i].toString();
			String value = new String();
			
			if((ext_ids[i] == 20) || (ext_ids[i] == 60)) { //买卖类别
				value = String.valueOf(mdbf.GetFieldValueINT(ext_ids[i]));
			} else {
				value = mdbf.GetFieldValueString(ext_ids[i]);
			}
			
			map.put(key, value);
		}

		return map;
	}
	
	//更新所有相关联的界面
	public void updateAllData()
	{
		Toast.makeText(mContext, "Cancel->updateAllData!", Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Builds the confirmation text from the selected detail map, finding each value's key by field
	 * id through tradeHV_cfg_table_IdName. The price and quantity labels read buy for category 1,
	 * sell for 2 and a generic word otherwise; only the positive button sends the cancel.
	 */
	protected void procDisEntrust() {
		String strMsg = new String();
		strMsg = "资金账号：  " + mMyApp.m_AccountInfo.ZJZH + "\n";
		strMsg = strMsg + "股东账号：  "
				+ mListDetailData.get(mQueryData.tradeHV_cfg_table_IdName.get(5)).toString()
				+ "\n";
		strMsg = strMsg + "委托编号：  "
				+ mListDetailData.get(mQueryData.tradeHV_cfg_table_IdName.get(10)).toString()
				+ "\n";
		
		strMsg = strMsg + "委托状态：  "
				+ mListDetailData.get(mQueryData.tradeHV_cfg_table_IdName.get(41)).toString()
				+ "\n";
		strMsg = strMsg + "证券代码：  "
				+ mListDetailData.get(mQueryData.tradeHV_cfg_table_IdName.get(8)).toString()
				+ "\n";
		strMsg = strMsg + "证券名称：  "
				+ mListDetailData.get(mQueryData.tradeHV_cfg_table_IdName.get(9)).toString()
				+ "\n";
		
		String temp = "委托";
		int mmlb;
		mmlb = Integer.valueOf(mListExtendData.get("买卖类别").toString());
		if (mmlb == 1) {
			temp = "买入";
		} else if (mmlb == 2) {
			temp = "卖出";
		}
		
		strMsg = strMsg + temp + "价格：  "
				+ mListDetailData.get(mQueryData.tradeHV_cfg_table_IdName.get(39)).toString()
				+ "\n";
		strMsg = strMsg + temp + "数量：  "
				+ mListDetailData.get(mQueryData.tradeHV_cfg_table_IdName.get(38)).toString()
				+ " 股" + "\n";
		strMsg = strMsg + "\n您确认要撤单吗？";
		
		m_dlg_1 = new AlertDialog.Builder(
				mMyApp.mTabHost)
				.setTitle("撤单确认")
				.setMessage(strMsg)
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								sendCancelRequest();
							}
						})
				.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {

							}
						}).create();

		m_dlg_1.show();
	}
	
	/**
	 * While mTradeNotRequestFlag is set, the call only clears it and skips this one request;
	 * otherwise it shows the loading row and queries mRequestNum rows from mStartPos.
	 */
	public void sendRequest() {
		if (mMyApp.mTradeNotRequestFlag) {
			mMyApp.mTradeNotRequestFlag = false;
			return;
		} else {
			L.d(TAG, "SendRequest");
			mLoading = true;
			mListAdapter.showLoading(mLoading);
			mMyApp.mTradeNet.setMainHandler(mHandler);
			mMyApp.mTradeNet.Request_QueryEntrustList(mStartPos, mRequestNum);
		}
	}
	
	/**
	 * Sends the cancel for the selected row with an empty date string; quantity, category and
	 * market are parsed to ints. The progress shown here is closed when the arg1 28 reply arrives.
	 */
	protected void sendCancelRequest() {
		L.d(TAG, "sendCancelRequest");
		String zqdm = mListDetailData.get(mQueryData.tradeHV_cfg_table_IdName.get(8))
				.toString();
		String gdzh = mListDetailData.get(mQueryData.tradeHV_cfg_table_IdName.get(5))
				.toString();
		String wtrq = new String();
		String wtbh = mListDetailData.get(mQueryData.tradeHV_cfg_table_IdName.get(10))
				.toString();

		int mmlb = Integer.valueOf(mListExtendData.get("买卖类别").toString());
		String wtjg = mListDetailData.get(mQueryData.tradeHV_cfg_table_IdName.get(39))
				.toString();
		int wtsl = Integer.parseInt(mListDetailData.get(
						mQueryData.tradeHV_cfg_table_IdName.get(38)).toString());
		
		int scdm = Integer.valueOf(mListExtendData.get("市场代码").toString());
		
		showProgress();

		mMyApp.mTradeNet.setMainHandler(mHandler);
		mMyApp.mTradeNet.Request_DisEntrust(gdzh, wtbh, wtrq, zqdm, scdm, mmlb, wtsl, wtjg, 0);
	}
	
	/**
	 * msg.arg1 is the row index; the detail map and its key names are left on mMyApp, and
	 * TradeDetailActivity is started with the title in the bundle.
	 */
	protected void proc_MSG_ADAPTER_BUTTON_CLICK(Message msg) {
		mMyApp.mDetailDatas = mListDetailDatas.get(msg.arg1);
		mMyApp.mDetailTag = names;

		Intent stockIntent = new Intent(mMyApp.mTabHost,
				TradeDetailActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("Title", "委托详细");
		stockIntent.putExtras(bundle);

		mMyApp.mSH_TradeBuySellActivity.startActivity(stockIntent);
	}
	
	protected void proc_MSG_UPDATE_DATA(Message msg) {
		// The arg1 7 branch ends any loading state and rebuilds the list from the MDBF in msg.obj.
		if (msg.arg1 == 7) {
			if (mLoading) {
				mLoading = false;
				mListAdapter.showLoading(mLoading);
			}
			
			// Removal is by object equality, so the first equal entry in each list is dropped
			// before the reload.
			if(mIsUpdateByDisEntrust)
			{
				mIsUpdateByDisEntrust = false;
				mListDetailDatas.remove(mListDetailData);
				mListExtendDatas.remove(mListExtendData);
				mListDatas.remove(mListData);
			}
			mdbf = (MDBF)msg.obj;
			loadListData();
			mListAdapter.notifyDataSetChanged();
		}
		else if(msg.arg1 == 28)
		{
			L.d(TAG, "proc_MSG_UPDATE_DATA  Func_DisEntrust");
			closeProgress();
			m_dlg_3 = new AlertDialog.Builder(
					mMyApp.mTabHost)
					.setTitle("提示")
					.setMessage("撤单请求已发送！")
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									// Clearing the skip flag makes sure sendRequest really
									// queries, from the current mStartPos.
									mIsUpdateByDisEntrust = true;
									mMyApp.mTradeNotRequestFlag = false;
									sendRequest();
								}
							}).create();

			m_dlg_3.show();
		}
	}
	
	@Override
	protected void proc_MSG_RET_ERROR(Message msg) {
		super.proc_MSG_RET_ERROR(msg);
		
	}
	
	/**
	 * Empties all three lists together so their indexes stay matched, then refreshes the adapter.
	 */
	public void resetCtrls()
	{
		mListDatas.clear();
		mListDetailDatas.clear();
		mListExtendDatas.clear();
		mListAdapter.notifyDataSetChanged();
	}
}
