/*
 * Base screen for date-ranged trade queries shown as a paged list. onCreate sets the default range
 * from one month before today up to yesterday. onResume and the query button reset the offset,
 * reload the column config and call SendRequest, which subclasses fill in. Replies reach mHandler,
 * and a data reply is loaded by loadListData through the loadDetailInfo and getListData hooks. A
 * quote request then follows, whose reply reaches mHqHandler and writes security names into
 * matching rows. When the list comes to rest holding fewer rows than the server total, the next
 * page is requested starting at the current row count.
 */
package obnonia.qlmobile.trade.ui.hk;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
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
import obnonia.qlmobile.net.globalNetProcess;
import obnonia.qlmobile.tools.L;
import obnonia.qlmobile.tools.STD;
import obnonia.qlmobile.trade.ui.TradeListAdapter;
import obnonia.qlmobile.trade.ui.TradeListItemView;
import obnonia.qlmobile.ui.MsgPrompt;

public class TradeQuery_Base extends Activity {
	public static final String TAG = "TradeQuery_Base";
	
	/**
	 * Header views in column order; heads may hold at most five entries, since initCtrls indexes
	 * this array by each head's position.
	 */
	protected static final int headIDs[]={R.id.listheader_txt_1,R.id.listheader_txt_2,		//表头
			R.id.listheader_txt_3,R.id.listheader_txt_4,R.id.listheader_txt_5};
	protected CharSequence heads[];
	protected CharSequence   names[];
	protected int ids[];

	protected Intent stockIntent=null;
	protected static final int START_DATE_DIALOG_ID = 1;// 日期选择窗口
	protected static final int END_DATE_DIALOG_ID = 2;// 日期选择窗口
	/**
	 * The scroll listener resets mRequestNum to this size before each further page.
	 */
	protected static final int LISTNUM_DEFAULT = 50;	// 一次请求数据量;
   	
	protected String mDate_Start;
	protected int mYear_Start;
	protected int mMonth_Start;
	protected int mDay_Start;

	protected String mDate_End;
	protected int mYear_End;
	protected int mMonth_End;
	protected int mDay_End;

	protected ArrayList<TradeListItemView.ListData> mListDatas;
	protected TradeListAdapter mListAdapter;
	protected ListView mListView;

	/**
	 * Server-side row total, copied from the app's item count on each data reply; paging stops
	 * once the adapter holds this many rows.
	 */
	protected int mTotalNum;
	protected int mShowNum = 0;
	protected int mVisiblePos = 0;
	protected int mCount = 0;
	protected boolean mLoading; // 是否正在加载数据
	protected int mRequestNum = LISTNUM_DEFAULT;// 每次请求数据项数目
	protected int mStartPos = 0;	// 请求的位置
	protected ArrayList<Map<String, String>> mListDetailDatas;
	protected MDBF mdbf = new MDBF();
	protected int _func_id=0;
	/**
	 * Tag that a data reply's arg1 must equal for mHandler to accept it; set by the subclass.
	 */
	protected int mMSGID;
	protected int mmlb;
	
	protected Button m_btn_Back;
	protected Button m_btn_Query;
	protected Button m_btn_Start;
	protected Button m_btn_End;
	
	protected TextView m_txt_Head;
	
	protected String mDefaultBtnStartText;
	protected String mDefaultBtnEndText;
	
	public  Context mContext;
	public  QLMobile mMyApp;
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.trade_query_base);	// 通用
		
		TextView Title  = (TextView)findViewById(R.id.title);
		String titleName  =  getIntent().getExtras().getString("Title");
		Title.setText(titleName);
		
		mMyApp=(QLMobile)getApplication();
	    mContext=this;

	    // Fills both date parts and the slash-joined mDate strings before the buttons are labelled
	    // from them.
	    getCurrDate();
        
    	Button btn = (Button) this.findViewById(R.id.btn_date_start);
    	// The layout's own label is kept so later relabelling can start from it instead of
    	// appending dates onto an already dated text.
    	mDefaultBtnStartText=btn.getText().toString();
    	// Calendar months are zero-based, so one is added for display.
    	btn.setText(btn.getText()+""+mYear_Start+"年"+STD.getNumString(mMonth_Start+1)+"月"+STD.getNumString(mDay_Start)+"日");

    	btn = (Button) this.findViewById(R.id.btn_date_end);
    	mDefaultBtnEndText=btn.getText().toString();
    	btn.setText(btn.getText()+""+mYear_End+"年"+STD.getNumString(mMonth_End+1)+"月"+STD.getNumString(mDay_End)+"日");
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
    	// Cleared so the subclass's SendRequest does not skip this reload; the offset is reset and
    	// the config reloaded because the first page is fetched anew with a refresh flag of one.
    	mMyApp.mTradeNotRequestFlag = false;
		mStartPos = 0;
		initConfig();
		SendRequest(1);
	}
	
	/** 创建日期选择窗口 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case START_DATE_DIALOG_ID:
			// Pickers open on the stored values; onPrepareDialog resyncs them on later shows
			// because Android reuses a dialog once it has been created.
			dialog = new DatePickerDialog(this, StartDateSetListener, mYear_Start,
					mMonth_Start, mDay_Start);
			break;
		case END_DATE_DIALOG_ID:
			dialog = new DatePickerDialog(this, EndDateSetListener, mYear_End,
					mMonth_End, mDay_End);
			break;
		default:
			break;
		}
		return dialog;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		switch (id) {
		case START_DATE_DIALOG_ID:
			((DatePickerDialog) dialog).updateDate(mYear_Start, mMonth_Start,
					mDay_Start);
			break;
		case END_DATE_DIALOG_ID:
			((DatePickerDialog) dialog).updateDate(mYear_End, mMonth_End,
					mDay_End);
			break;
		default:
			break;
		}
	}

	/**
	 * Receives replies from the trade network layer and button clicks from the list adapter.
	 */
	protected Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 200:
				// Data replies carrying another query's tag are dropped.
				if (msg.arg1 == mMSGID) {
					proc_MSG_UPDATE_DATA(msg);
				}
				break;
			case 201:
				proc_MSG_RET_ERROR(msg);
				break;
			case 202:
				// Lock, timeout and disconnect close this screen after their handler has run.
				proc_MSG_LOCK(msg);
				finish();
				break;
			case 203:
				proc_MSG_TIMEOUT(msg);
				finish();
				break;
			case 204:
				proc_MSG_DISCONNECT(msg);
				finish();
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
	 * Installed as the app's main handler by loadListData; a message with what 100 is taken as a
	 * quote reply, and is ignored while the app's trade stock list is empty.
	 */
	Handler mHqHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 100:

			    if(mMyApp.mTradeStockList.size()>=1)
			    {
			    	updateStockData();
			    }
				break;
			default:
				break;
			}
		}
	};

	
	public DatePickerDialog.OnDateSetListener StartDateSetListener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			mYear_Start = year;
			mMonth_Start = monthOfYear;
			mDay_Start = dayOfMonth;
			// Keeps the request string in step with the picked date, so the next query sends it.
			mDate_Start=mYear_Start+"/"+STD.getNumString(mMonth_Start+1)+"/" + STD.getNumString(mDay_Start);

			updateDisplay(R.id.btn_date_start, mYear_Start, mMonth_Start, mDay_Start);
		}
	};

	public DatePickerDialog.OnDateSetListener EndDateSetListener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			mYear_End = year;
			mMonth_End = monthOfYear;
			mDay_End = dayOfMonth;
			mDate_End=mYear_End+"/"+STD.getNumString(mMonth_End+1)+"/" + STD.getNumString(mDay_End);

			updateDisplay(R.id.btn_date_end, mYear_End, mMonth_End, mDay_End);
		}
	};

	public void updateDisplay(int ctrlID, int year, int month, int day) {
		Button btn = (Button) this.findViewById(ctrlID);
		if(btn!=null)
		{
			if( ctrlID == R.id.btn_date_start )
			{
				// Restoring the default label first stops successive picks from stacking dates
				// onto the button text.
				btn.setText( mDefaultBtnStartText );
			}
			else if( ctrlID == R.id.btn_date_end )
			{
				btn.setText( mDefaultBtnEndText );
			}
			
			btn.setText(btn.getText() + "" + year + "年" + (month + 1) + "月" + day + "日");
		}
	}
	
    public void initConfig()
    {
    	// Heads, names and ids are taken from the app after it loads the config for _func_id, so a
    	// subclass must set _func_id first.
    	mMyApp.initConfig(_func_id);
		heads=mMyApp.trade_cfg_heads;
		names=mMyApp.trade_cfg_names;
		ids=mMyApp.trade_cfg_ids;
    }
	protected void initCtrls()
	{
    	// Views are looked up only once, so repeated calls just relabel and resize the headers.
    	if(m_btn_Back==null)
    	{
    		m_btn_Back = (Button) findViewById(R.id.btn_back);
    	}
	    if(m_btn_Query==null)
	    {
	    	m_btn_Query = (Button) findViewById(R.id.btn_query);
	    }
	    if(m_btn_Start==null)
	    {
		    m_btn_Start = (Button) findViewById(R.id.btn_date_start);
	    }
	    if(m_btn_End==null)
	    {
		    m_btn_End = (Button) findViewById(R.id.btn_date_end);
	    }
		int num=heads.length;
		// Each header gets an equal share of the screen width less 30 pixels; for example, 1080
		// pixels and five heads give 210 each.
		int width=(mMyApp.mScreenSize.widthPixels-30)/num;
		for(int i=0;i<num;i++)
		{
			TextView headText=(TextView)findViewById(headIDs[i]);
			headText.setText(heads[i]);
        	ViewGroup.LayoutParams params=headText.getLayoutParams();
        	params.width=width;
        	headText.setLayoutParams(params);
		}

	    // The list, its data and its adapter are built once and then reused, so rows survive later
	    // calls.
	    if(mListView==null)
	    {
			mListView = (ListView) findViewById(R.id.listview);
	
			mListDatas = new ArrayList<TradeListItemView.ListData>();
			mListDetailDatas = new ArrayList<Map<String, String>>();
			// The adapter gets mHandler, which is how what 210 button clicks come back to this
			// activity.
			mListAdapter = new TradeListAdapter(mMyApp,mContext, mHandler,mListView, mListDatas, 30);
			mListView.setAdapter(mListAdapter);
			mListView.setDivider(null);
			
			mListAdapter.showLoading(false);
	    }
	}


	protected void initCtrlsListener()
	{
		mBtnBackListener= new View.OnClickListener() {
			public void onClick(View v) {
				TradeQuery_Base.this.finish();
			}
		};
		m_btn_Back.setOnClickListener(mBtnBackListener);

		// Same reset and first-page request as onResume.
		mBtnQueryListener= new View.OnClickListener() {
			public void onClick(View v) {

		    	mMyApp.mTradeNotRequestFlag = false;
				mStartPos = 0;
				initConfig();
				SendRequest(1);
			}
		};
		m_btn_Query.setOnClickListener(mBtnQueryListener);

		// The date listeners are only created here; attaching them to the buttons is left to the
		// subclass.
		mBtnStartListener= new View.OnClickListener() {
			public void onClick(View v) {
				showDialog(START_DATE_DIALOG_ID);
			}
		};
		
		mBtnEndListener= new View.OnClickListener() {
			public void onClick(View v) {
				showDialog(END_DATE_DIALOG_ID);
			}
		};
		
		mListScrollListener= new AbsListView.OnScrollListener() {
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				mShowNum = visibleItemCount;
				mVisiblePos = firstVisibleItem;
			}

			public void onScrollStateChanged(AbsListView view, int scrollState) {

				// Only a scroll that comes to rest can start a page, and mLoading keeps a second
				// one from being sent before the reply.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					if (!mLoading) {
						mCount = mListAdapter.getCount();
						if (mCount < mTotalNum) {
							// The loading flag is raised before every request is sent.
							mLoading = true;
							mListAdapter.showLoading(true);
							mRequestNum = LISTNUM_DEFAULT;
							// The next page starts at the end of the list, after the rows already
							// loaded.
							mStartPos = mCount;
							SendRequest(0);
						}
					}
				}
			}
		};
		mListView.setOnScrollListener(mListScrollListener);
	}

	
	protected View.OnClickListener mBtnBackListener;
	protected View.OnClickListener mBtnQueryListener;
	protected View.OnClickListener mBtnStartListener;
	protected View.OnClickListener mBtnEndListener;
	protected AbsListView.OnScrollListener mListScrollListener;
	protected AdapterView.OnItemClickListener mListItemClickListener;
	
	protected void getCurrDate()
	{
		// Yesterday is computed by stepping back one day from now.
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.DAY_OF_MONTH, -1);
		mYear_End = calendar.get(Calendar.YEAR);
		mMonth_End = calendar.get(Calendar.MONTH);
		// The end date is yesterday; on the 1st of a month it is the last day of the previous
		// month.
		mDay_End = calendar.get(Calendar.DAY_OF_MONTH);

    	// The start date is today's day one month earlier, clamped to a shorter month's last day.
    	calendar.add(Calendar.DAY_OF_MONTH, 1);
    	calendar.add(Calendar.MONTH, -1);
    	mYear_Start = calendar.get(Calendar.YEAR);
    	mMonth_Start = calendar.get(Calendar.MONTH);
    	mDay_Start = calendar.get(Calendar.DAY_OF_MONTH);
    	// Both request strings are the year, the one-based month and the day joined by slashes.
    	mDate_Start=mYear_Start+"/"+STD.getNumString(mMonth_Start+1)+"/" + STD.getNumString(mDay_Start);
    	mDate_End=mYear_End+"/"+STD.getNumString(mMonth_End+1)+"/" + STD.getNumString(mDay_End);

    	L.d(TAG, "mDate_Start="+mDate_Start+", mDate_End="+mDate_End);
	}

	/**
	 * Puts back the default range and relabels both buttons from the saved default texts.
	 */
	public void resetCtrls()
	{
		getCurrDate();
        
    	Button btn = (Button) this.findViewById(R.id.btn_date_start);
    	btn.setText(mDefaultBtnStartText+""+mYear_Start+"年"+STD.getNumString(mMonth_Start+1)+"月"+STD.getNumString(mDay_Start)+"日");

    	btn = (Button) this.findViewById(R.id.btn_date_end);
    	btn.setText(mDefaultBtnEndText+""+mYear_End+"年"+STD.getNumString(mMonth_End+1)+"月"+STD.getNumString(mDay_End)+"日");
	}	
	
	/**
	 * Only false does anything: it ends the loading state and hides the adapter's loading row, and
	 * every reply handler calls it that way.
	 */
	protected void refreshUI(boolean isReady) {
		if (!isReady) {
			if (mLoading) {
				mLoading = false;
			}
			if (mListAdapter != null) {
				mListAdapter.showLoading(false);
			}
		}
	}


	/**
	 * Merges the record set in mdbf into both lists at offset mStartPos, overwriting slots that
	 * already exist and appending the rest, so a reload reuses positions.
	 */
	protected void loadListData() {
		mTotalNum = mMyApp.mItemCount;
    	if(mTotalNum==0)
    	{
    		mListDetailDatas.clear();
    		mListDatas.clear();
    		mStartPos=0;
    	}
		int reqnum=mdbf.GetRecNum();
		PublicData.STOCKINFO[] stocklist=new PublicData.STOCKINFO[reqnum];
		
		for (int i = 0; i < mdbf.GetRecNum(); i++) 
		{
			// Stops when a row would lie past the server total; only the rows filled so far are
			// passed to the quote request.
			if(mStartPos + i + 1 > mTotalNum) 
			{
				// With mStartPos 50, a total of 73 and 50 records, rows 0 to 22 are loaded and
				// reqnum becomes 23.
				reqnum = i;
				break;
			}
			
			Map<String, String> map = loadDetailInfo(i);
			if(map==null)
			{
				L.e(TAG, "loadDetailInfo = null");
				// A null record ends the load before the adapter is refreshed or quotes are asked
				// for; the base hooks always return null, so a subclass must override them.
				return;
			}
			
			if(mStartPos + i < mListDetailDatas.size())
			{
				mListDetailDatas.set(mStartPos + i, map);
			}
			else
			{
				mListDetailDatas.add(map);
			}

			TradeListItemView.ListData data=getListData(map);
			if(mStartPos + i < mListDatas.size())
			{
				mListDatas.set(mStartPos + i, data);
			}
			else
			{
				mListDatas.add(data);
			}
			
			// 用到行情,换成市场再请求
			stocklist[i] = new PublicData.STOCKINFO();
			// Every row is sent with the same market value and its security code, the key on which
			// updateStockData later matches the quote reply.
			stocklist[i].market = 3;
			stocklist[i].code = map.get("证券代码");
		}
		

		mListAdapter.notifyDataSetChanged();
		// The quote reply goes to mHqHandler, which calls updateStockData.
		mMyApp.setMainHandler(mHqHandler);
		// When the loop stops at the server total, the list and reqnum cover only the filled
		// slots.
		globalNetProcess.RequestStockData( mMyApp.mNetClass ,stocklist, reqnum);
	}
	
	/**
	 * Hooks for subclasses: getListData builds a display row from a detail map, and loadDetailInfo
	 * reads record readpos of mdbf into a map.
	 */
	protected TradeListItemView.ListData getListData(Map<String, String> map){
		return null;
	}
	
	protected Map<String, String> loadDetailInfo(int readpos){
		return null;
	}
	
	/**
	 * Subclasses send the query here; a nonzero RefreshFlag marks a fresh first page.
	 */
	protected void SendRequest(int RefreshFlag) {

	}

	/**
	 * Each quoted stock is compared with every detail row by security code, so every row sharing a
	 * code gets the name.
	 */
	protected void updateStockData(){
		int num=mMyApp.mTradeStockList.size();
		for(int i=0;i<num;i++)
		{
			tagLocalStockData stockdata=mMyApp.mTradeStockList.get(i);
			for (int k = 0; k < mListDetailDatas.size(); k++) {
				
				Map<String, String> map=mListDetailDatas.get(k);
				String stock_code=map.get("证券代码");
				if(stock_code.compareTo(stockdata.code)==0)
				{
					// The returned map is discarded; only the hook's side effects, such as the
					// subclass setting mmlb, reach the getListData call below.
					loadDetailInfo(k);
					map.put("证券名称", stockdata.name);
					mListDatas.set(k,getListData(map));
				}
			}
		}
		mListAdapter.notifyDataSetChanged();
	}

	protected void proc_MSG_ADAPTER_BUTTON_CLICK(Message msg)
	{
		//Do Nothing...
	}
	
	/**
	 * The reply's object is taken as the new record set before the lists are loaded from it.
	 */
	protected void proc_MSG_UPDATE_DATA(Message msg) {
		refreshUI(false);
		mdbf = (MDBF) msg.obj;
		loadListData();
	}

	protected void proc_MSG_RET_ERROR(Message msg) {
		L.d(TAG, "proc_MSG_RET_ERROR");
		refreshUI(false);
		String err = (String) msg.obj;
		// An empty message ends the loading state without a prompt.
		if (err.length() > 0) {
			Activity activity=null;
			if( this!=null )
			{
				activity=this;
			}
			else
			{
				activity=mMyApp.mTradeQueryActivity.getParent();
			}
			MsgPrompt.showMsg(activity, "提示", err);
		}
	}

	protected void proc_MSG_TIMEOUT(Message msg) {
		
    	L.d(TAG, "proc_MSG_TIMEOUT");
		refreshUI(false);
		finish();

		// The dialog is shown only when the tab host reports that it is not in another, non-trade
		// tab.
		if(!mMyApp.mTabHost.IsInOtherTabNotTrade())
		{
			mMyApp.mTradeQueryActivity.showTimeoutDlg();
		}
	}

	protected void proc_MSG_LOCK(Message msg) {
		L.d(TAG, "proc_MSG_LOCK");
		refreshUI(false);
		finish();

		if(!mMyApp.mTabHost.IsInOtherTabNotTrade())
		{
			mMyApp.mTradeQueryActivity.showLockDlg();
		}
	}

	protected void proc_MSG_DISCONNECT(Message msg) {
		L.d(TAG, "proc_MSG_DISCONNECT");
		refreshUI(false);
		finish();

		if(!mMyApp.mTabHost.IsInOtherTabNotTrade())
		{
			mMyApp.mTradeQueryActivity.showDisconnectDlg();
		}
	}
}
