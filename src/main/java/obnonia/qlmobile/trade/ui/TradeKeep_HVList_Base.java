/*
 * Provides the shared behaviour of a paged trade list drawn in an HVListView whose columns come
 * from the app's trade configuration. After inflation it loads the heads, names and ids for
 * _func_id, creates the list, adapter and data lists, builds a header row from the heads, and
 * finally attaches the scroll listener; each step needs state set by the one before. Each stop in
 * scrolling, while rows remain, requests 50 more through the subclass's SendRequest. Replies on
 * mHandler go to proc_ methods, and the failure paths clear the loading state before prompting.
 * Quote pushes on mHqHandler rewrite matching rows.
 */
package obnonia.qlmobile.trade.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Map;

import obnonia.qlmobile.R;
import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.data.MDBF;
import obnonia.qlmobile.data.tagLocalStockData;
import obnonia.qlmobile.tools.HVListView;
import obnonia.qlmobile.tools.L;
import obnonia.qlmobile.trade.data.AccountInfo;
import obnonia.qlmobile.ui.MsgPrompt;

public class TradeKeep_HVList_Base extends LinearLayout {

	/**
	 * Labels, field names and ids for the current _func_id, filled by initConfig; heads[0] labels
	 * the fixed column and the rest label the scrolling columns.
	 */
	protected CharSequence heads[];
	protected CharSequence[] names;
	protected int[] ids;

	/**
	 * Selects the configuration initConfig loads; a subclass must set it before onFinishInflate,
	 * since that is when it is read.
	 */
	protected int _func_id = 0;

	protected QLMobile mMyApp;
	protected Context mContext;

	protected TradeListAdapter mListAdapter;
	protected HVListView mListView;
	protected ArrayList<TradeListItemView.ListData> mListDatas;
	public ArrayList<Map<String, String>> mListDetailDatas;
	protected ArrayList<Map<String, String>> mListExtendDatas;

	protected boolean mLoading;
	protected AdapterView.OnItemClickListener mListItemClickListener;
	protected AbsListView.OnScrollListener mListScrollListener;

	/**
	 * Rows available in total; paging continues only while the adapter holds fewer.
	 */
	protected int mTotalNum;

	public static final String TAG = "TradeKeep_HVList_Base";

	protected Intent stockIntent = null;

	/**
	 * Paging state: mShowNum and mVisiblePos mirror the last onScroll window, mCount is the
	 * adapter size at the last idle check, and mStartPos with mRequestNum give the range of the
	 * next request.
	 */
	protected int mShowNum = 0;
	protected int mVisiblePos = 0;
	protected int mCount = 0;
	protected int mRequestNum = 50;
	protected int mStartPos = 0;

	protected MDBF mdbf = new MDBF();

	public TradeKeep_HVList_Base(Context context) {
		super(context);
		mMyApp = (QLMobile) context.getApplicationContext();
		mContext = context;
	}

	public TradeKeep_HVList_Base(Context context, AttributeSet attrs) {
		super(context, attrs);
		mMyApp = (QLMobile) context.getApplicationContext();
		mContext = context;
	}

	@Override
	protected void onFinishInflate() {
		// Order matters: initConfig fills heads before initHeader reads them, and initCtrls
		// assigns mListView before initHeader gives it a header and initCtrlsListener attaches the
		// listener to it.
		super.onFinishInflate();
		initConfig();
		initCtrls();
		initHeader();
		initCtrlsListener();
	}

	// 初始化配置文件
	public void initConfig() {
		// The app loads the configuration into its own fields first, and only then are they read
		// into this view.
		mMyApp.initConfig_Trade(_func_id);
		this.heads = mMyApp.tradeHV_cfg_heads;
		this.names = mMyApp.tradeHV_cfg_names;
		this.ids = mMyApp.tradeHV_cfg_ids;
	}

	/**
	 * Builds the header row from heads: the first label goes into the fixed item1 column, 100
	 * pixels wide, and every other label into the head column at 100 pixels each. Example: five
	 * heads give item1 a width of 100 and the head column 400, and that 400 is also passed to
	 * mListView.setWidth.
	 */
	protected void initHeader() {
		LinearLayout layout_listheader = (LinearLayout) findViewById(R.id.listHeader);
		// Clearing first lets the header be rebuilt without stacking a second row.
		layout_listheader.removeAllViews();

		LinearLayout layout = (LinearLayout) LayoutInflater.from(mContext)
				.inflate(R.layout.tradehv_list_item, null);
		LinearLayout layout_item = (LinearLayout) layout.findViewById(R.id.item1);
		LinearLayout layout_data = (LinearLayout) layout.findViewById(R.id.head);
		layout.setVerticalGravity(Gravity.CENTER);
		layout_item.setVerticalGravity(Gravity.CENTER);
		layout_data.setVerticalGravity(Gravity.CENTER);

		ViewGroup.LayoutParams params = layout_item.getLayoutParams();
		params.width = 100;
		// The inflated children of item1 are dropped so only the first label sits in the fixed
		// column.
		layout_item.removeAllViews();
		layout_item.setLayoutParams(params);
		layout_item.setPadding(0, 0, 0, 0);

		params = layout_data.getLayoutParams();
		params.width = (heads.length - 1) * 100;
		layout_data.setLayoutParams(params);

		if (heads != null) {
			TextView field = new TextView(mContext);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(100,
					LayoutParams.WRAP_CONTENT, 17.0f);
			field.setGravity(Gravity.CENTER);
			// Labels of 8 or more characters get font_small so they fit the 100-wide cell; shorter
			// ones get font_xmid.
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

				TextView field1 = new TextView(mContext);
				LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(
						100, LayoutParams.WRAP_CONTENT, 17.0f);
				field1.setGravity(Gravity.CENTER);
				if (heads[i].length() >= 8) {
					field1.setTextSize((int) getResources().getDimension(
							R.dimen.font_small));
				} else {
					field1.setTextSize((int) getResources().getDimension(
							R.dimen.font_xmid));
				}
				field1.setText(heads[i]);
				layout_data.addView(field1, lp1);
			}
		} else {
			L.e(TAG, "heads==null!");
		}
		layout_listheader.addView(layout);
		// params now holds layout_data's parameters, so the width handed to the list is the total
		// of the scrolling columns, not item1's.
		mListView.mListHead = layout_data;
		mListView.setWidth(params.width);
	}

	protected void initStockSell(){
		
	}
	
	/**
	 * Builds the list only on the first call, so a later call keeps the existing adapter and rows.
	 * mListExtendDatas is not created here and stays null unless a subclass sets it.
	 */
	protected void initCtrls() {
		if (mListView == null) {
			mListView = (HVListView) findViewById(R.id.listview);
			mListDatas = new ArrayList<TradeListItemView.ListData>();
			mListDetailDatas = new ArrayList<Map<String, String>>();
			mListAdapter = new TradeListAdapter(mMyApp, mContext, mHandler,
					mListView, mListDatas, 32);
			mListView.setAdapter(mListAdapter);
		}
	}

	protected void initCtrlsListener() {
		// onScroll records the visible window, but onScrollStateChanged never reads it: any stop
		// in scrolling while fewer than mTotalNum rows are loaded and no request is pending sends
		// the next page.
		mListScrollListener = new AbsListView.OnScrollListener() {
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				TradeKeep_HVList_Base.this.mShowNum = visibleItemCount;
				TradeKeep_HVList_Base.this.mVisiblePos = firstVisibleItem;
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == SCROLL_STATE_IDLE) {
					if (TradeKeep_HVList_Base.this.mLoading) {
						return;
					}
					TradeKeep_HVList_Base.this.mCount = TradeKeep_HVList_Base.this.mListAdapter
							.getCount();
					L.d(TAG, "ScrollChanged mCount = "
							+ TradeKeep_HVList_Base.this.mCount
							+ " : mTotalNum = "
							+ TradeKeep_HVList_Base.this.mTotalNum);
					// Example: with 50 of 120 rows loaded, stopping anywhere in the list asks for
					// 50 more; once all 120 are loaded, stops send nothing.
					if (TradeKeep_HVList_Base.this.mCount < TradeKeep_HVList_Base.this.mTotalNum) {
						// The loading flag is raised before every request is sent.
						TradeKeep_HVList_Base.this.mLoading = true;
						TradeKeep_HVList_Base.this.mListAdapter
								.showLoading(true);
						TradeKeep_HVList_Base.this.mRequestNum = 50;
						// The next start is the first row after those already loaded. For example,
						// 50 loaded rows give a start of 50.
						TradeKeep_HVList_Base.this.mStartPos = TradeKeep_HVList_Base.this.mCount;

						SendRequest(0);
					}

				}
			}

		};

		mListView.setOnScrollListener(mListScrollListener);
	}

	protected void proc_MSG_UPDATE_DATA(Message msg) {
	}

	// 适配器按钮点击消息处理
	protected void proc_MSG_ADAPTER_BUTTON_CLICK(Message msg) {
	};

	protected TradeListItemView.ListData getListData(Map<String, String> map) {
		return null;
	}

	protected TradeListItemView.ListData getListData(Map<String, String> map,
			AccountInfo.StockInfo mi) {
		return null;
	}

	/**
	 * Compares every cached quote with every detail row by the 证券代码 key; on a match it stores the
	 * quote's name and rebuilds that display row through the subclass's getListData. The account
	 * entry is read at the quote's index i, so mTradeStockList and m_AccountInfo.stockInfo must
	 * stay in the same order. Every detail row needs a 证券代码 entry, and a code found in several
	 * rows updates each of them.
	 */
	protected void updateStockData() {

		int num = mMyApp.mTradeStockList.size();
		for (int i = 0; i < num; i++) {
			tagLocalStockData stock = mMyApp.mTradeStockList.get(i);
			for (int k = 0; k < mListDetailDatas.size(); k++) {
				Map<String, String> map = mListDetailDatas.get(k);
				String code = map.get("证券代码");
				if (code.compareTo(stock.code) == 0) {
					map.put("证券名称", stock.name);
					AccountInfo.StockInfo mi = mMyApp.m_AccountInfo.stockInfo
							.get(i);
					mListDatas.set(k, getListData(map, mi));
				}
			}
		}
		// One notify after both loops redraws all rebuilt rows together.
		mListAdapter.notifyDataSetChanged();
	}

	/**
	 * Routes codes 200, 201, 202, 203, 204 and 210 to the update, error, lock, timeout, disconnect
	 * and adapter-button handlers; any other code only reaches the default Handler processing.
	 */
	protected Handler mHandler = new Handler() {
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

	/**
	 * Code 100 runs updateStockData only when at least one quote is cached; other codes do
	 * nothing.
	 */
	protected Handler mHqHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 100:
				if (mMyApp.mTradeStockList.size() < 1)
					break;
				updateStockData();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * With false, clears mLoading so the scroll listener may send the next page and hides the
	 * adapter's loading row; with true nothing happens here.
	 */
	protected void refreshUI(boolean bReCreateAdapter) {
		if (!bReCreateAdapter) {
			if (mLoading) {
				mLoading = false;
			}

			if (mListAdapter != null)
				mListAdapter.showLoading(false);
		}
	}

	/**
	 * msg.obj must be a String; an empty one only resets the loading state, with no prompt.
	 */
	public void proc_MSG_RET_ERROR(Message msg) {
		L.d(TAG, "proc_MSG_RET_ERROR");
		refreshUI(false);

		String err = (String) msg.obj;
		if (err.length() > 0)
			MsgPrompt.showMsg(mContext, "提示", err);
	}

	/**
	 * Resets paging first, then shows a dialog whose 确定 button switches the tab host to the login
	 * view.
	 */
	public void proc_MSG_TIMEOUT(Message msg) {
		L.d(TAG, "proc_MSG_TIMEOUT");
		refreshUI(false);

		new AlertDialog.Builder(mContext)
				.setTitle(R.string.trade_timeout_title)
				.setMessage(R.string.trade_timeout_msg)
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int whichButton) {
								mMyApp.mTabHost.changeToLoginView();
							}
						}).create().show();

	}

	/**
	 * Uses the same flow as the timeout handler, with the lock title and message.
	 */
	public void proc_MSG_LOCK(Message msg) {
		L.d(TAG, "proc_MSG_LOCK");
		refreshUI(false);

		new AlertDialog.Builder(mContext)
				.setTitle(R.string.trade_lock_title)
				.setMessage(R.string.trade_lock_msg)
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int whichButton) {
								mMyApp.mTabHost.changeToLoginView();
							}
						}).create().show();

	}

	/**
	 * setCancelable(false) keeps the back key from dismissing this dialog, so the user leaves only
	 * through the button to the login view.
	 */
	public void proc_MSG_DISCONNECT(Message msg) {
		L.d(TAG, "proc_MSG_DISCONNECT");
		refreshUI(false);

		new AlertDialog.Builder(mContext)
				.setTitle(R.string.trade_disconnect_title)
				.setMessage(R.string.trade_disconnect_msg)
				.setCancelable(false)
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int whichButton) {
								mMyApp.mTabHost.changeToLoginView();
							}
						}).create().show();
	}

	/**
	 * Hook for subclasses; the scroll listener always passes 0, after it has set mStartPos and
	 * mRequestNum.
	 */
	protected void SendRequest(int sel) {

	}

	/**
	 * Skips null lists when clearing, but initCtrls must already have created mListAdapter for the
	 * final notify.
	 */
	public void resetCtrls() {
		if ((mListDatas != null) && (mListDatas.size() > 0))
			mListDatas.clear();
		if ((mListDetailDatas != null) && (mListDetailDatas.size() > 0))
			mListDetailDatas.clear();
		if ((mListExtendDatas != null) && (mListExtendDatas.size() > 0))
			mListExtendDatas.clear();
		mListAdapter.notifyDataSetChanged();
	}
}
