/*
 * Provides the shared behaviour of a paged trade list view. After inflation a subclass's initCtrls
 * builds the controls, then a scroll listener asks the subclass's SendRequest for 50 more rows
 * each time scrolling stops at the end of the loaded rows. Replies arrive on mHandler, which
 * routes each message code to a proc_ method; the error, lock, timeout and disconnect paths clear
 * the loading state through refreshUI so paging can resume. Quote pushes arrive on mHqHandler and
 * rewrite matching rows, which relies on row k of mListDetailDatas matching row k of mListDatas.
 */
package obnonia.qlmobile.trade.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Map;

import obnonia.qlmobile.R;
import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.data.MDBF;
import obnonia.qlmobile.data.tagLocalStockData;
import obnonia.qlmobile.tools.L;
import obnonia.qlmobile.trade.data.AccountInfo;
import obnonia.qlmobile.ui.MsgPrompt;

public class TradeKeep_Base extends LinearLayout {

	protected static final CharSequence[] names = {};
	protected static final int[] ids = {};

	protected QLMobile mMyApp;
	protected Context mContext;

	protected TradeListAdapter mListAdapter;
	protected ListView mListView;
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

	public static final String TAG = "TradeKeep_Base";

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

	public TradeKeep_Base(Context context) {
		super(context);
		mMyApp = (QLMobile) context.getApplicationContext();
		mContext = context;
	}

	public TradeKeep_Base(Context context, AttributeSet attrs) {
		super(context, attrs);
		mMyApp = (QLMobile) context.getApplicationContext();
		mContext = context;
	}

	@Override
	protected void onFinishInflate() {
		// initCtrls must run first: this class never assigns mListView or mListAdapter, so a
		// subclass's initCtrls has to set them before initCtrlsListener attaches the listener and
		// the listener reads the adapter.
		super.onFinishInflate();
		initCtrls();
		initCtrlsListener();
	}
	
	protected void initStockSell(){
		
	}

	protected void initCtrls() {
	}

	protected void initCtrlsListener() {
		// Acts only when scrolling stops, and the mLoading guard keeps a second request from going
		// out until mLoading is cleared, as refreshUI(false) does.
		mListScrollListener = new AbsListView.OnScrollListener() {
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				TradeKeep_Base.this.mShowNum = visibleItemCount;
				TradeKeep_Base.this.mVisiblePos = firstVisibleItem;
			}
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == SCROLL_STATE_IDLE) {
					if (TradeKeep_Base.this.mLoading) {
						return;
					}
					TradeKeep_Base.this.mCount = TradeKeep_Base.this.mListAdapter
							.getCount();
					L.d(TAG, "ScrollChanged mCount = "
							+ TradeKeep_Base.this.mCount + " : mTotalNum = "
							+ TradeKeep_Base.this.mTotalNum);
					// Example: 20 first visible plus 30 shown reaches 50 loaded rows, so with a
					// total of 120 the next request starts at row 50.
					if (TradeKeep_Base.this.mCount < TradeKeep_Base.this.mTotalNum) {
						// The loading flag is raised and the request sent only when the visible
						// window has reached the end of the loaded rows.
						if (TradeKeep_Base.this.mVisiblePos + TradeKeep_Base.this.mShowNum >= TradeKeep_Base.this.mCount) {
							TradeKeep_Base.this.mLoading = true;
							TradeKeep_Base.this.mListAdapter.showLoading(true);
							TradeKeep_Base.this.mRequestNum = 50;
							// The next start is the first row not yet loaded.
							TradeKeep_Base.this.mStartPos = TradeKeep_Base.this.mCount;

							SendRequest(0);
						}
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
	
	protected TradeListItemView.ListData getListData(Map<String, String> map, AccountInfo.StockInfo mi) {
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
		for(int i=0; i <num;i++){
			tagLocalStockData stock = mMyApp.mTradeStockList.get(i);
			for (int k = 0; k < mListDetailDatas.size(); k++) {
				Map<String, String> map = mListDetailDatas.get(k);
				String code = map.get("证券代码");
				if ( code.compareTo(stock.code)==0){
					map.put("证券名称", stock.name);
					AccountInfo.StockInfo mi = mMyApp.m_AccountInfo.stockInfo.get(i);					
					mListDatas.set(k, getListData(map,mi));			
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
				if ( mMyApp.mTradeStockList.size()<1 )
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
	 * Skips null lists when clearing, but mListAdapter must already exist for the final notify.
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
