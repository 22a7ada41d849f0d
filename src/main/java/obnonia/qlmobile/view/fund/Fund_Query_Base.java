/*
 * Shared base for fund query screens: it sets up the title, list, date-range buttons and
 * listeners, and routes trade messages through mHandler. A subclass sets mMSGID and _func_id, then
 * calls initConfig, initCtrls and initCtrlsListener in that order before SendRequest. A message
 * 200 whose arg1 equals mMSGID clears the loading state, stores the record set in mdbf and calls
 * the subclass's loadListData. At the bottom of the list, the scroll listener asks for the next
 * page by setting mStartPos to the loaded row count and calling SendRequest(0). Timeout and lock
 * messages, and disconnect messages when the tab host check passes, show a dialog that returns to
 * the login view.
 */
package obnonia.qlmobile.view.fund;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Map;

import obnonia.qlmobile.R;
import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.data.MDBF;
import obnonia.qlmobile.tools.L;
import obnonia.qlmobile.tools.STD;
import obnonia.qlmobile.trade.fund.MyHandler;
import obnonia.qlmobile.trade.fund.TradeBaseActivity;
import obnonia.qlmobile.trade.ui.TradeDetailActivity;
import obnonia.qlmobile.trade.ui.TradeDetailDialog;
import obnonia.qlmobile.trade.ui.TradeListAdapter;
import obnonia.qlmobile.trade.ui.TradeListItemView;

public class Fund_Query_Base extends TradeBaseActivity{
	public static final String TAG = "Fund_Query_Base";
	protected static final int START_DATE_DIALOG_ID = 1;
	protected static final int END_DATE_DIALOG_ID = 2;

	protected static final int LISTNUM_DEFAULT = 50;
	/**
	 * Header text views in column order; their count caps how many columns a screen can show.
	 */
	protected static final int[] headIDs = {R.id.listheader_txt_1, R.id.listheader_txt_2,
			R.id.listheader_txt_3, R.id.listheader_txt_4, R.id.listheader_txt_5};

	public int _func_id;

	public QLMobile mMyApp;
	public CharSequence[] heads;
	public CharSequence[] names;
	public int[] ids;

	protected Button m_btn_Back;
	protected Button m_btn_Query;
	protected Button m_btn_Start;
	protected Button m_btn_End;
	protected RelativeLayout m_search_layout;
	
	protected View.OnClickListener mBtnBackListener;
	protected View.OnClickListener mBtnQueryListener;
	protected View.OnClickListener mBtnStartListener;
	protected View.OnClickListener mBtnEndListener;
	

	protected TextView mTitleText;
	public Context mParent;
	protected ListView mListView;
	protected Dialog mProgress;
	protected boolean mLoading;

	protected int mShowNum = 0;
	protected int mVisiblePos = 0;
	protected int mCount = 0;
	protected int mTotalNum;
	protected int mRequestNum = LISTNUM_DEFAULT;
	protected int mStartPos = 0;
	protected int mMSGID;
	protected String mDefaultBtnStartText;
	protected String mDefaultBtnEndText;
	protected String mDate_Start;
	protected String mDate_End;
	protected int mYear_Start;
	protected int mMonth_Start;
	protected int mDay_Start;
	protected int mYear_End;
	protected int mMonth_End;
	protected int mDay_End;
	protected boolean bIsListBottom = false;

	protected MDBF mdbf = new MDBF();

	protected ArrayList<TradeListItemView.ListData> mListDatas;
	protected ArrayList<Map<String, String>> mListDetailDatas;
	protected TradeListAdapter mListAdapter;
	protected TradeDetailDialog mDetailDialog;
	
	protected AbsListView.OnScrollListener mListScrollListener;
	protected AdapterView.OnItemClickListener mListItemClickListener;

	/** MyHandler回调，处理各种消息 */
	public MyHandler mHandler = new MyHandler(this) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 200: {
				// Updates carrying another screen's message id are ignored.
				if(msg.arg1 == mMSGID){
					L.i(TAG, "MSG_UPDATE_DATA--->mMSGID = " + mMSGID);
					proc_MSG_UPDATE_DATA(msg);
				}
				break;
			}
			case 210: {
				proc_MSG_ADAPTER_BUTTON_CLICK(msg);
				break;
			}
			default:
				break;
			}
			super.handleMessage(msg);
		}

	};

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// For Fund_Query_OFCode, the layout, title, mMyApp, mParent and mContext are not set here.
		if(!(this instanceof Fund_Query_OFCode)){
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.sh_trade_query_base);
			TextView Title = (TextView) findViewById(R.id.title);
			@SuppressWarnings("static-access")
			String titleName = this.getIntent().getExtras().getString("Title");
			Title.setText(titleName);
			
			mMyApp = (QLMobile) this.getApplication();
			mParent = this;
			mContext = this;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * The null checks let a subclass assign these views before calling super. The two data lists
	 * are created only together with the list view on first lookup.
	 */
	protected void initCtrls() {
		
		m_search_layout = (RelativeLayout)findViewById(R.id.search_btn_layout);
		
		if(m_btn_Back == null){
			m_btn_Back = (Button)findViewById(R.id.btn_back);
		}
		
		if(m_btn_Query == null){
			m_btn_Query = (Button)findViewById(R.id.btn_query);
		}
		
		if(m_btn_Start == null){
			m_btn_Start = (Button)findViewById(R.id.btn_date_start);
		}
		
		if(m_btn_End == null){
			m_btn_End = (Button)findViewById(R.id.btn_date_end);
		}
		
		if(mListView == null){
			mListView = (ListView) findViewById(R.id.listview);
			mListView.setDivider(null);

			mListDatas = new ArrayList<TradeListItemView.ListData>();
			mListDetailDatas = new ArrayList<Map<String, String>>();
		}
		
		// Dates are computed before the labels are built. Each button's default text is saved
		// first so updateDisplay and resetCtrls can rebuild it. Month is shown +1 because Calendar
		// months start at 0.
		getCurrDate();
		
		Button btn_date = (Button)findViewById(R.id.btn_date_start);
		mDefaultBtnStartText = btn_date.getText().toString(); 
		btn_date.setText(btn_date.getText() + 
				String.valueOf(mYear_Start) + "年" +
				STD.getNumString(mMonth_Start + 1) + "月" +
				STD.getNumString(mDay_Start) + "日");

		btn_date = (Button)findViewById(R.id.btn_date_end);
		mDefaultBtnEndText = btn_date.getText().toString();
		btn_date.setText(btn_date.getText() + 
				String.valueOf(mYear_End) + "年" +
				STD.getNumString(mMonth_End + 1) + "月" +
				STD.getNumString(mDay_End) + "日");
	}
	
	/**
	 * Requires initCtrls to have run, since it dereferences the back and query buttons and the
	 * list view.
	 */
	protected void initCtrlsListener(){
		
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
				// Query reloads the column configuration and forces a full refresh from row 0.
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
				// The picker opens on the currently stored start date.
				DatePickerDialog dateDialog = new DatePickerDialog(mParent, StartDateSetListener,
						mYear_Start, mMonth_Start, mDay_Start);
				dateDialog.show();
			}
		};
		
		mBtnEndListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DatePickerDialog dateDialog = new DatePickerDialog(mParent, EndDateSetListener,
						mYear_End, mMonth_End, mDay_End);
				dateDialog.show();
			}
		};
		
		// 滑动到底部，自动加载更多纪录
		mListScrollListener = new AbsListView.OnScrollListener() {

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// The list is at the bottom when the first visible index plus the visible count
				// equals the total, for example 40 + 10 = 50.
				mShowNum = visibleItemCount;
				mVisiblePos = firstVisibleItem;
				mTotalNum = totalItemCount;
				int lastItem = mShowNum + mVisiblePos;
				bIsListBottom = (lastItem == totalItemCount);
				System.out.println("SH_TRADEQUERY_BASE   " + totalItemCount + "  " + lastItem + "  " + bIsListBottom);
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (bIsListBottom)
				{																			
					// Paging happens only when scrolling stops at the bottom and no request is in
					// flight.
					if (scrollState == SCROLL_STATE_IDLE && !mLoading)
					{
						mCount = mListAdapter.getCount();
						// onScroll overwrote mTotalNum with the list's row count, so the server
						// total is reloaded before comparing.
						mTotalNum = mMyApp.mItemCount;	

						if (mCount < mTotalNum ) 
						{
							// The request is sent only when the visible window has reached the
							// end of the loaded rows.
							if(mVisiblePos + mShowNum >= mCount)
							{
								mLoading = true;
								mListAdapter.showLoading(true);
								
								// The next page starts at the first row not yet loaded.
								mStartPos = mCount;

								SendRequest(0);		
							}
						}							
					}
				}

			}
		};
		mListView.setOnScrollListener(mListScrollListener);
		
		// 列表项被点击
		mListItemClickListener = new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The chosen detail map and the field names are placed on the application object
				// for TradeDetailActivity to read. Positions past the data rows are ignored.
				if (mListDetailDatas.size() < 1)
					return;
				if (position < mListDatas.size()) {
					mMyApp.mDetailDatas = mListDetailDatas.get(position);
					mMyApp.mDetailTag = names;
					Intent AlIntent = new Intent(Fund_Query_Base.this, TradeDetailActivity.class);
					Bundle AlBundle = new Bundle();	
					AlBundle.putString("Title", "详细信息");	
					AlIntent.putExtras(AlBundle);
					startActivity(AlIntent); 
				}

			}

		};
		mListView.setOnItemClickListener(mListItemClickListener);
	}

	// updates the date shown on the button
	public void updateDisplay(int dialogId, int year, int month, int day) {
		Button btn_date = (Button) findViewById(dialogId);
		if (btn_date != null) {
			if (dialogId == R.id.btn_date_start) {
				btn_date.setText(mDefaultBtnStartText);
			} else if (dialogId == R.id.btn_date_end) {
				btn_date.setText(mDefaultBtnEndText);
			}
			btn_date.setText(btn_date.getText() + 
					String.valueOf(year) + "年" +
					STD.getNumString(month + 1) + "月" +
					STD.getNumString(day) + "日");
		}
	}

	// the callback received when the user "sets" the date in the dialog
	public DatePickerDialog.OnDateSetListener StartDateSetListener = new DatePickerDialog.OnDateSetListener() {

		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			// The month is stored 0-based as the picker gives it; mDate_Start uses
			// year/month+1/day.
			mYear_Start = year;
			mMonth_Start = monthOfYear;
			mDay_Start = dayOfMonth;
			
			mDate_Start = String.valueOf(mYear_Start) + "/" + 
					STD.getNumString(mMonth_Start + 1) + "/" +
					STD.getNumString(mDay_Start);
			
			updateDisplay(R.id.btn_date_start, mYear_Start, mMonth_Start, mDay_Start);
		}
	};
	// the callback received when the user "sets" the date in the dialog
	public DatePickerDialog.OnDateSetListener EndDateSetListener = new DatePickerDialog.OnDateSetListener() {

		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			mYear_End = year;
			mMonth_End = monthOfYear;
			mDay_End = dayOfMonth;
			
			mDate_End = String.valueOf(mYear_End) + "/" + 
					STD.getNumString(mMonth_End + 1) + "/" +
					STD.getNumString(mDay_End);
			
			updateDisplay(R.id.btn_date_end, mYear_End, mMonth_End, mDay_End);
		}

	};

	/**
	 * Loads this screen's configuration into the application object and copies its heads, names
	 * and ids arrays. The list loaders index them in parallel.
	 */
	public void initConfig(){
		mMyApp.initConfig(_func_id);
		heads = mMyApp.trade_cfg_heads;
		names = mMyApp.trade_cfg_names;
		ids = mMyApp.trade_cfg_ids;
	}

	/**
	 * Also hands the new handler to the adapter once it exists.
	 */
	public void setHandler(MyHandler h) {
		mHandler = h;
		if (mListAdapter != null)
			mListAdapter.setHandler(h);
	}

	protected void getCurrDate() {
		// get the current date
		Calendar calendar = Calendar.getInstance();
		// The end date is yesterday, rolling back into the previous month when needed.
		calendar.add(Calendar.DAY_OF_MONTH, -1);
		mYear_End = calendar.get(Calendar.YEAR);
		mMonth_End = calendar.get(Calendar.MONTH);
		mDay_End = calendar.get(Calendar.DAY_OF_MONTH);
		
		// The start is today's day one month earlier, clamped to a shorter month's last day.
		calendar.add(Calendar.DAY_OF_MONTH, 1);
		calendar.add(Calendar.MONTH, -1);
		mYear_Start = calendar.get(Calendar.YEAR);
		mMonth_Start = calendar.get(Calendar.MONTH);
		mDay_Start = calendar.get(Calendar.DAY_OF_MONTH);
		mDate_Start = String.valueOf(mYear_Start) + "/" + 
				STD.getNumString(mMonth_Start + 1) + "/" +
				STD.getNumString(mDay_Start);
		mDate_End = String.valueOf(mYear_End) + "/" + 
				STD.getNumString(mMonth_End + 1) + "/" +
				STD.getNumString(mDay_End);
	}

	/**
	 * Restores the default range on both buttons from the saved labels. It needs initCtrls to have
	 * run first.
	 */
	public void resetCtrls() {

		getCurrDate();
		Button btn_date = (Button)findViewById(R.id.btn_date_start);
		btn_date.setText(mDefaultBtnStartText + 
				String.valueOf(mYear_Start) + "年" +
				STD.getNumString(mMonth_Start + 1) + "月" +
				STD.getNumString(mDay_Start) + "日");

		btn_date = (Button)findViewById(R.id.btn_date_end);
		btn_date.setText(mDefaultBtnEndText + 
				String.valueOf(mYear_End) + "年" +
				STD.getNumString(mMonth_End + 1) + "月" +
				STD.getNumString(mDay_End) + "日");
		
	}

	// 由查询子类重写
	protected void loadListData(){
		
	}
	/**
	 * Does nothing here; subclasses override it to send their query.
	 */
	public void SendRequest(int isBrush){
		
	}
	
	/**
	 * Acts only when isLogin is false. It clears mLoading so scroll paging can resume, closes the
	 * progress dialog and hides the loading row.
	 */
	protected void refreshUI(boolean isLogin) {
		if (!isLogin) {
			if (mLoading) {
				mLoading = false;
			}
			closeProgress();
			if (mListAdapter != null)
				mListAdapter.showLoading(false);
		}
	}

	public void proc_MSG_ADAPTER_BUTTON_CLICK(Message msg){
	}

	public void proc_MSG_UPDATE_DATA(Message msg) {
		L.d(TAG, "proc_MSG_UPDATE_DATA");
		
		refreshUI(false);

		// mdbf is replaced with the new record set before loadListData reads from it.
		mdbf = (MDBF)msg.obj;
		loadListData();
	}

	@Override
	public void proc_MSG_TIMEOUT(Message msg) {
		// Confirming switches the tab host to the login view and closes this screen.
		new AlertDialog.Builder(mContext)
				.setTitle(R.string.trade_timeout_title)
				.setMessage(R.string.trade_timeout_msg)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						mMyApp.mTabHost.changeToLoginView();
						finish();
					}
				}).create().show();
	}

	@Override
	public void proc_MSG_LOCK(Message msg) {
		new AlertDialog.Builder(mContext)
				.setTitle(R.string.trade_lock_title)
				.setMessage(R.string.trade_lock_msg)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						mMyApp.mTabHost.changeToLoginView();
						finish();
					}
				}).create().show();
	}

	@Override
	public void proc_MSG_DISCONNECT(Message msg) {
		// The dialog is shown only when this check on the tab host is false, and it cannot be
		// cancelled, so the user must confirm to go back to login.
		if (!mMyApp.mTabHost.IsInOtherTabNotTrade()) {
			new AlertDialog.Builder(mContext)
					.setTitle(R.string.trade_disconnect_title)
					.setMessage(R.string.trade_disconnect_msg)
					.setCancelable(false)
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							mMyApp.mTabHost.changeToLoginView();
							finish();
						}
					}).create().show();
		}
	}
}
