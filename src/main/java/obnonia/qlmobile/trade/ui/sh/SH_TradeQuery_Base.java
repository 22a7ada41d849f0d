/*
 * Base activity for paged trade-query lists: onCreate titles the screen from the intent's "Title"
 * extra (the intent must carry extras) and presets a date range ending today. A subclass then
 * calls initConfig, initCtrls and initCtrlsListener in that order, since the listeners use the
 * views that initCtrls finds, and supplies SendRequest, loadDetailInfo and getListData. Replies
 * arrive on mHandler; a data message stores its MDBF, and loadListData writes its records from
 * mStartPos into the parallel lists mListDetailDatas and mListDatas that the adapter shows. When
 * scrolling stops with fewer rows loaded than mTotalNum, the scroll listener requests the next
 * page starting at the loaded count.
 */
package obnonia.qlmobile.trade.ui.sh;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Map;

import obnonia.qlmobile.R;
import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.data.MDBF;
import obnonia.qlmobile.data.PublicData;
import obnonia.qlmobile.data.tagLocalStockData;
import obnonia.qlmobile.tools.L;
import obnonia.qlmobile.tools.STD;
import obnonia.qlmobile.trade.ui.TradeListAdapter;
import obnonia.qlmobile.trade.ui.TradeListItemView;
import obnonia.qlmobile.trade.ui.Trade_Define_UI;
import obnonia.qlmobile.ui.MsgPrompt;

public class SH_TradeQuery_Base extends Activity {

	public static final String TAG = "SH_TradeQuery_Base";

	/**
	 * Ids passed to showDialog and matched in onCreateDialog and onPrepareDialog.
	 */
	protected static final int START_DATE_DIALOG_ID = 1;
	protected static final int END_DATE_DIALOG_ID = 2;
	/**
	 * Page size in records; the scroll listener resets mRequestNum to it before each follow-on
	 * page.
	 */
	protected static final int LISTNUM_DEFAULT = 50;

	public SH_TradeQueryActivity mParent;
	protected QLMobile mMyApp;
	protected Context mContext;

	protected int mYear_Start;
	protected int mMonth_Start;
	protected int mDay_Start;
	protected String mDate_Start;
	protected String mDefaultBtnStartText;
	protected Button m_btn_Start;

	protected int mYear_End;
	protected int mMonth_End;
	protected int mDay_End;
	protected String mDate_End;
	protected String mDefaultBtnEndText;
	protected Button m_btn_End;

	protected TextView m_txt_Head;

	protected Button m_btn_Back;

	protected Button m_btn_Query;

	protected View.OnClickListener mBtnBackListener;
	protected View.OnClickListener mBtnQueryListener;
	protected View.OnClickListener mBtnStartListener;
	protected View.OnClickListener mBtnEndListener;

	protected int mViewType;

	// header
	protected static final int[] headIDs = { R.id.listheader_txt_1, R.id.listheader_txt_2, R.id.listheader_txt_3, R.id.listheader_txt_4, R.id.listheader_txt_5 };
	protected ListView mListView;
	protected TradeListAdapter mListAdapter;

	/**
	 * True from the moment a request is sent until refreshUI(false) runs on its reply; while it is
	 * set, a scroll stop does not request another page.
	 */
	protected boolean mLoading;
	/**
	 * Index-aligned with mListDatas: position j in both lists describes the same row, and
	 * loadListData and updateStockData keep them in step.
	 */
	protected ArrayList<Map<String, String>> mListDetailDatas;
	protected ArrayList<TradeListItemView.ListData> mListDatas;
	protected AdapterView.OnItemClickListener mListItemClickListener;
	protected AbsListView.OnScrollListener mListScrollListener;

	protected Intent stockIntent = null;
	protected int mMSGID;
	/**
	 * Updated by onScroll with the visible row count and the first visible row.
	 */
	protected int mShowNum = 0;
	protected int mVisiblePos = 0;
	/**
	 * Total record count copied from mMyApp.mItemCount when a page arrives; paging stops once the
	 * adapter holds this many rows.
	 */
	protected int mTotalNum;
	protected int mCount = 0;
	protected int mRequestNum = LISTNUM_DEFAULT;
	/**
	 * List position where the records of the pending or last received page begin.
	 */
	protected int mStartPos = 0;
	protected boolean bIsListBottom = false;

	/**
	 * Set by a subclass while it loads a record, and used to color rows.
	 */
	protected int mmlb;

	/**
	 * Replaced by each data message; its records are the current page.
	 */
	protected MDBF mdbf = new MDBF();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Remove the title bar
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.sh_trade_query_base);

		TextView Title = (TextView) findViewById(R.id.title);
		Bundle bundle = this.getIntent().getExtras();
		String titleName = bundle.getString("Title");
		Title.setText(titleName);

		mMyApp = (QLMobile) getApplication();
		mContext = this;

		final Calendar c = Calendar.getInstance();
		// Calendar months are zero-based, so a +1 appears wherever a date is formatted or shown.
		mYear_End = c.get(Calendar.YEAR);
		mMonth_End = c.get(Calendar.MONTH);
		mDay_End = c.get(Calendar.DAY_OF_MONTH);

		// The start is one month back, clamped to a shorter month's last day, plus one day (on
		// Mar 31: Feb 28, then Mar 1).
		c.add(Calendar.MONTH, -1);
		c.add(Calendar.DAY_OF_MONTH, 1);
		mYear_Start = c.get(Calendar.YEAR);
		mMonth_Start = c.get(Calendar.MONTH);
		mDay_Start = c.get(Calendar.DAY_OF_MONTH);

		mDate_Start = mYear_Start + "/" + STD.getNumString(mMonth_Start + 1) + "/" + STD.getNumString(mDay_Start);
		mDate_End = mYear_End + "/" + STD.getNumString(mMonth_End + 1) + "/" + STD.getNumString(mDay_End);

		Button btn;
		btn = (Button) findViewById(R.id.btn_date_start);
		// The layout's own label is kept so that updateDisplay can rebuild the text instead of
		// appending to an old date.
		mDefaultBtnStartText = (String) btn.getText().toString();
		btn.setText(btn.getText() + "" + mYear_Start + "年" + STD.getNumString(mMonth_Start + 1) + "月" + STD.getNumString(mDay_Start) + "日");
		btn = (Button) findViewById(R.id.btn_date_end);
		mDefaultBtnEndText = (String) btn.getText().toString();
		btn.setText(btn.getText() + "" + mYear_End + "年" + STD.getNumString(mMonth_End + 1) + "月" + STD.getNumString(mDay_End) + "日");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Android creates each managed dialog only once per id; onPrepareDialog resets its date on
		// every later show.
		Dialog dlg = null;
		switch (id) {
		case START_DATE_DIALOG_ID:
			dlg = new DatePickerDialog(this, StartDateSetListener, mYear_Start, mMonth_Start, mDay_Start);
			break;

		case END_DATE_DIALOG_ID:
			dlg = new DatePickerDialog(this, EndDateSetListener, mYear_End, mMonth_End, mDay_End);
			break;
		}
		return dlg;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dlg) {
		// Runs before every show, so the picker opens on the currently stored date even after that
		// date has changed.
		switch (id) {
		case START_DATE_DIALOG_ID:
			((DatePickerDialog) dlg).updateDate(mYear_Start, mMonth_Start, mDay_Start);
			break;

		case END_DATE_DIALOG_ID:
			((DatePickerDialog) dlg).updateDate(mYear_End, mMonth_End, mDay_End);
			break;
		}
	}

	/**
	 * Stores the picked start date both as fields and as the slash-separated string, then rewrites
	 * the start button label.
	 */
	public DatePickerDialog.OnDateSetListener StartDateSetListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			mYear_Start = year;
			mMonth_Start = monthOfYear;
			mDay_Start = dayOfMonth;
			mDate_Start = mYear_Start + "/" + STD.getNumString(mMonth_Start + 1) + "/" + STD.getNumString(mDay_Start);
			updateDisplay(R.id.btn_date_start, mYear_Start, mMonth_Start, mDay_Start);
		}
	};

	public DatePickerDialog.OnDateSetListener EndDateSetListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			mYear_End = year;
			mMonth_End = monthOfYear;
			mDay_End = dayOfMonth;
			mDate_End = mYear_End + "/" + STD.getNumString(mMonth_End + 1) + "/" + STD.getNumString(mDay_End);
			updateDisplay(R.id.btn_date_end, mYear_End, mMonth_End, mDay_End);
		}
	};

	public void updateDisplay(int id, int year, int month, int day) {
		Button btn = (Button) findViewById(id);
		if (btn != null) {
			// Resetting to the saved default first keeps dates from piling up on repeated picks;
			// any id other than the two date buttons just gets the date appended to its current
			// text.
			if (id == R.id.btn_date_start) {
				btn.setText(mDefaultBtnStartText);
			} else if (id == R.id.btn_date_end) {
				btn.setText(mDefaultBtnEndText);
			}
			btn.setText(btn.getText() + "" + year + "年" + STD.getNumString(month + 1) + "月" + STD.getNumString(day) + "日");
		}
	}

	public void initConfig() {
	}

	protected void initCtrls() {
		// Each view is looked up only while it is still null, so a repeated call keeps the
		// existing views.
		if (m_btn_Back == null) {
			m_btn_Back = (Button) findViewById(R.id.btn_back);
		}
		if (m_btn_Query == null) {
			m_btn_Query = (Button) findViewById(R.id.btn_query);
		}
		if (m_btn_Start == null) {
			m_btn_Start = (Button) findViewById(R.id.btn_date_start);
		}
		if (m_btn_End == null) {
			m_btn_End = (Button) findViewById(R.id.btn_date_end);
		}

		// The list view, both data lists and the adapter are created together once; the adapter
		// gets mHandler and the mListDatas list it displays, so later changes to that list show
		// after notifyDataSetChanged.
		if (mListView == null) {
			mListView = (ListView) findViewById(R.id.listview);
			mListDatas = new ArrayList<TradeListItemView.ListData>();
			mListDetailDatas = new ArrayList<Map<String, String>>();
			mListAdapter = new TradeListAdapter(mMyApp, mContext, mHandler, mListView, mListDatas, 20);
			mListView.setAdapter(mListAdapter);
			mListAdapter.showLoading(false);
		}
	}

	protected void initCtrlsListener() {
		// m_btn_Back, m_btn_Query and mListView must already be set by initCtrls.
		mBtnBackListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		};
		m_btn_Back.setOnClickListener(mBtnBackListener);

		mBtnQueryListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing the flag and the position makes a refresh send a fresh first page, and
				// reset 1 drops the old rows.
				mMyApp.mTradeNotRequestFlag = false;
				mStartPos = 0;
				initConfig();
				SendRequest(1);
			}
		};
		m_btn_Query.setOnClickListener(mBtnQueryListener);

		mBtnStartListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDialog(START_DATE_DIALOG_ID);
			}
		};

		mBtnEndListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDialog(END_DATE_DIALOG_ID);
			}
		};

		mListScrollListener = new AbsListView.OnScrollListener() {
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				mShowNum = visibleItemCount;
				mVisiblePos = firstVisibleItem;
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// When scrolling stops and not all records are loaded, request more data
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && !mLoading) {
					mCount = mListAdapter.getCount();
					// For example, with 50 rows shown and 120 in total, pages start at 50 and then
					// at 100; at 120 rows no more are requested.
					if (mCount < mTotalNum) {
						// The loading flag is raised before every request is sent.
						mLoading = true;
						mListAdapter.showLoading(true);
						mRequestNum = LISTNUM_DEFAULT;
						// The next page starts at the first row not yet loaded.
						mStartPos = mCount;
						SendRequest(0);
					}
				}
			}
		};
		mListView.setOnScrollListener(mListScrollListener);
	}

	/**
	 * A subclass sends the page request here; the query button passes reset 1 for a fresh list,
	 * and the scroll listener passes 0 to extend it.
	 */
	protected void SendRequest(int reset) {
		// Dummy function, should override by sub class
	}

	protected Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Only code 200 is filtered by mMSGID; error, timeout, lock, disconnect and
			// adapter-button messages are handled whatever their arg1.
			switch (msg.what) {
			case 200:
				if (msg.arg1 == mMSGID) {
					proc_MSG_UPDATE_DATA(msg);
				}
				break;

			case 201:
				proc_MSG_RET_ERROR(msg);
				break;

			case 210:
				proc_MSG_ADAPTER_BUTTON_CLICK(msg);
				break;

			case 203:
				proc_MSG_TIMEOUT(msg);
				break;

			case 202:
				proc_MSG_LOCK(msg);
				break;

			case 204:
				proc_MSG_DISCONNECT(msg);
				break;
			}
			super.handleMessage(msg);

		}
	};

	protected void loadListData() {
		// fill list
		mTotalNum = mMyApp.mItemCount;
		// A zero total empties both lists, and the notify at the end then shows an empty list.
		if (mTotalNum == 0) {
			mListDetailDatas.clear();
			mListDatas.clear();
		}
		PublicData.STOCKINFO[] mStockInfo = new PublicData.STOCKINFO[mdbf.GetRecNum()];
		Map<String, String> map;
		TradeListItemView.ListData listData;
		for (int i = 0; i < mdbf.GetRecNum(); i++) {
			// Stops at the first record beyond the total: with mStartPos 100, a total of 120 and a
			// 50-record page, i runs from 0 to 19, since 100+20+1 exceeds 120.
			if (mStartPos + i + 1 > mTotalNum) {
				break;
			}

			map = loadDetailInfo(i);
			// A null detail map stops the load; the rows added so far are still refreshed.
			if (map == null) {
				L.e(TAG, "loadDetailInfo = null");
				break;
			}
			// update list data
			if ((mStartPos + i) < mListDetailDatas.size()) {
				mListDetailDatas.set(mStartPos + i, map);
			} else {
				// add to list
				mListDetailDatas.add(map);
			}
			listData = getListData(map);
			if ((mStartPos + i) < mListDatas.size()) {
				mListDatas.set(mStartPos + i, listData);
			} else {
				mListDatas.add(listData);
			}
		}
		mListAdapter.notifyDataSetChanged();
	}

	protected Map<String, String> loadDetailInfo(int index) {
		// Dummy function, should override by sub class
		return null;
	}

	protected TradeListItemView.ListData getListData(Map<String, String> map) {
		// Dummy function, should override by sub class
		return null;
	}

	protected void updateStockData() {
		// update list data
		int size = mMyApp.mTradeStockList.size();
		tagLocalStockData lsData;
		// For each stock in mMyApp.mTradeStockList, every row whose value under the key read into
		// code equals lsData.code gets lsData.name and a rebuilt list row; each row map needs a
		// non-null value under that key.
		for (int i = 0; i < size; i++) {
			lsData = mMyApp.mTradeStockList.get(i);
			for (int j = 0; j < mListDetailDatas.size(); j++) {
				Map<String, String> map = mListDetailDatas.get(j);
				String code = map.get("证券代码");
				if (code.compareTo(lsData.code) == 0) {
					map.put("证券名称", lsData.name);
					mListDatas.set(j, getListData(map));
				}
			}
		}

		mListAdapter.notifyDataSetChanged();
	}

	protected void refreshUI(boolean checkBottom) {
		// Only false clears the loading flag and hides the loading row; true changes nothing.
		if (checkBottom == false) {
			if (mLoading) {
				mLoading = false;
			}
			if (mListAdapter != null) {
				mListAdapter.showLoading(false);
			}
		}
	}

	protected void proc_MSG_ADAPTER_BUTTON_CLICK(Message msg) {
		// Dummy function, should override by sub class
	}

	protected void proc_MSG_UPDATE_DATA(Message msg) {
		// Clearing mLoading first lets scrolling page again; msg.obj must be an MDBF, and
		// loadListData places its records using the current mStartPos.
		refreshUI(false);

		mdbf = (MDBF) msg.obj;
		loadListData();

	}

	protected void proc_MSG_RET_ERROR(Message msg) {
		L.d(TAG, "proc_MSG_RET_ERROR");
		refreshUI(false);

		// msg.obj must be a String; an empty one clears the loading state without a prompt.
		String desc = (String) msg.obj;
		if (desc.length() > 0) {
			Activity parentActivity;
			if (this == null) {
				parentActivity = mMyApp.mTradeQueryActivity.getParent();
			} else {
				parentActivity = this;
			}

			MsgPrompt.showMsg(parentActivity, "提示", desc);

		}
	}

	protected void proc_MSG_TIMEOUT(Message msg) {
		L.d(TAG, "proc_MSG_TIMEOUT");
		refreshUI(false);
		// The screen closes first; the owning query activity shows the dialog only while logged
		// in, and mCur_AccountAtt.value picks the RR or the SH activity.
		finish();
		if (mMyApp.mTradeLoginFlag) {
			if (mMyApp.mCur_AccountAtt.value == 5) {
				mMyApp.mRR_TradeQueryActivity.showTimeoutDlg();
			} else {
				mMyApp.mSH_TradeQueryActivity.showTimeoutDlg();
			}
		}
	}

	protected void proc_MSG_LOCK(Message msg) {
		L.d(TAG, "proc_MSG_LOCK");
		refreshUI(false);
		// Same close-then-notify path as proc_MSG_TIMEOUT, but it shows the lock dialog.
		finish();
		if (mMyApp.mTradeLoginFlag) {
			if (mMyApp.mCur_AccountAtt.value == 5) {
				mMyApp.mRR_TradeQueryActivity.showLockDlg();
			} else {
				mMyApp.mSH_TradeQueryActivity.showLockDlg();
			}
		}
	}

	protected void proc_MSG_DISCONNECT(Message msg) {
		L.d(TAG, "proc_MSG_DISCONNECT");
		refreshUI(false);
		// Same close-then-notify path as proc_MSG_TIMEOUT, but it shows the disconnect dialog.
		finish();
		if (mMyApp.mTradeLoginFlag) {
			if (mMyApp.mCur_AccountAtt.value == 5) {
				mMyApp.mRR_TradeQueryActivity.showDisconnectDlg();
			} else {
				mMyApp.mSH_TradeQueryActivity.showDisconnectDlg();
			}
		}
	}

	// Text color of a list row by its buy/sell type (mmlb)
	public int getColorByMMLB(int mmlb) {
		// For example, 5 or 48 give the buy color, 49 or 51 give the sell color, and any other
		// value gives black.
		int color = Color.BLACK;
		if (mmlb == 1 || mmlb == 5 || mmlb == 48 || mmlb == 50) {
			color = Trade_Define_UI.COLOR_TXT_LISTITEM_BUY; // buy
		} else if (mmlb == 2 || mmlb == 6 || mmlb == 49 || mmlb == 51) {
			color = Trade_Define_UI.COLOR_TXT_LISTITEM_SELL; // sell
		}
		return color;
	}

}
