/*
 * Shows the results of one trade query as a paged table that scrolls both ways, with an optional
 * date range. onCreate reads the function id and row-tap mode from the intent extras and loads
 * that function's column config. It builds the header, buttons and listeners, then sends the first
 * request. Replies arrive on mHandler: a data message replaces mdbf, and loadListData writes each
 * record into two parallel lists, field maps and display rows, starting at mStartPos. Scrolling to
 * the end of the loaded rows, while fewer than the reported total are loaded, asks for the next
 * block of 50. Stock names missing from rows are then looked up, and the reply is handled on
 * mHqHandler.
 */
package obnonia.qlmobile.trade.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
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
import obnonia.qlmobile.tools.STD;
import obnonia.qlmobile.trade.data.Fund_Trade_Request;
import obnonia.qlmobile.trade.ui.TradeListItemView.ListData;
import obnonia.qlmobile.trade.ui.sh.SH_TradeQueryActivity;
import obnonia.qlmobile.ui.MsgPrompt;

public class TradeQueryActivity_Base extends Activity 
{
	public static final String TAG = "TradeQueryActivity_Base";
	protected Context mContext;
    protected QLMobile mMyApp;
	/**
	 * Both dates have the form year/month/day, with the month shifted from zero-based to
	 * one-based; they are sent as request parameters and, for querytype 1, SendRequest refuses to
	 * run while either is empty.
	 */
	protected String mDate_Start, mDate_End;
    /**
     * The month fields are zero-based, as Calendar and DatePicker use them; only the strings and
     * button labels add one.
     */
    protected int mYear_Start, mMonth_Start, mDay_Start;
    protected int mYear_End, mMonth_End, mDay_End;
    /**
     * Dialog ids passed to showDialog and matched in onCreateDialog and onPrepareDialog.
     */
    protected final static int START_DATE_DIALOG_ID = 1;
    protected final static int END_DATE_DIALOG_ID = 2;

    /**
     * Button labels captured before any date is appended, so updateDisplay can rebuild the label
     * instead of appending a second date.
     */
    protected String mDefaultBtnStartText;
    protected String mDefaultBtnEndText;
    
    protected Button m_btn_Back;
    protected Button m_btn_Query;
    protected Button m_btn_Start; 
    protected Button m_btn_End; 

    protected View.OnClickListener mBtnBackListener;
    protected View.OnClickListener mBtnQueryListener;
    protected View.OnClickListener mBtnStartListener;
    protected View.OnClickListener mBtnEndListener;
    
    protected HVListView mListView;
    protected TradeListAdapter mListAdapter;
    protected ArrayList<ListData> mListDatas;
    protected ArrayList<Map<Integer, String>> mListDetailDatas;
    
    protected AbsListView.OnScrollListener mListScrollListener;
    
    /**
     * Taken from the Type extra; decides what tapping a row does in the item click listener.
     */
    protected int mType = 0;
    public static final int TYPE_NORMAL = 0;         //普通
    public static final int TYPE_MQHK_SELECT_RZMX = 2; //卖券还款中，选择融资明细列表
    public static final int TYPE_ZJHQ_SELECT_RQFZ = 1; //直接还券中，选择融券负债列表

    public static final int TYPE_ZJHK_SELECT_RZMX = 3; //直接还款中，选择融资明细列表
    
    /**
     * Taken from the function_id extra; selects the config in initConfig and the special cases in
     * loadDetailInfo, loadListData and the row click.
     */
    protected int _func_id = 0;
    protected Intent stockIntent = null;
    
    /**
     * Paging state: onScroll records mShowNum and mVisiblePos, mStartPos is the list index where
     * the next reply's first record goes, mTotalNum is the server total copied in loadListData,
     * and mLoading blocks further page requests until refreshUI(false) clears it.
     */
    protected int mShowNum = 0;
    protected int mVisiblePos = 0;
    protected int mCount = 0;
    protected int mRequestNum = 50;
    protected int mStartPos = 0;
    protected int mTotalNum;
    protected boolean mLoading;

    /**
     * Holds the last parsed field 20; both loadDetailInfo and getListData overwrite it for every
     * record.
     */
    protected int mmlb;
    protected boolean bIsListBottom = false; 
    
    protected int mViewType;
    
    /**
     * heads holds header texts; names and ids are parallel, and loadDetailInfo walks them by the
     * same index.
     */
    protected CharSequence[] heads;
    protected CharSequence[] names;
    protected int[] ids;
    
    public SH_TradeQueryActivity mParent;
    
    /**
     * Copied from the config's func_childid in onCreate; mHandler drops data messages whose arg1
     * differs, so replies meant for another request are ignored.
     */
    protected int mMSGID;   //当前请求的功能号
    /**
     * Starts empty and is replaced by the MDBF carried by each data message before loadListData
     * reads it.
     */
    protected MDBF	mdbf = new MDBF();
    
    tag_Trade_Query mQueryData;
    
    /**
     * Handles replies to the name lookup that loadListData registers this handler for; with an
     * empty mTradeStockList the rows are left as they are.
     */
    protected Handler mHqHandler = new Handler()
    {
    	public void handleMessage(Message msg) 
    	{
    		switch(msg.what)
    		{
    		case 100:
    			//获取到的名称和代码更新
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
    
    /**
     * Registered with mTradeNet in SendRequest and handed to the list adapter; every network
     * outcome is routed from here to a proc_ method.
     */
    protected Handler mHandler = new Handler()
    {
    	public void handleMessage(Message msg) 
    	{
    		switch(msg.what)
    		{    		
    		case 210: 
    			proc_MSG_ADAPTER_BUTTON_CLICK(msg);
    			break; 
    			
    	    case 200: 
    	    	if(msg.arg1 == mMSGID)
    	    	{
    	    		proc_MSG_UPDATE_DATA(msg);
    	    	}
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
    			
    		// Posted by the OK buttons of the timeout, lock and disconnect dialogs; switches the
    		// tab host to the login view and closes this screen.
    		case 212: 
    			mMyApp.mTabHost.changeToLoginView();    	    	    		
    	    	finish();
    			break;	 
    		}    		
    		super.handleMessage(msg);
    	}
    };
        
	/**
	 * Stores the picked start date, rebuilds mDate_Start and refreshes the start button label; no
	 * request is sent until the query button is pressed.
	 */
	public DatePickerDialog.OnDateSetListener StartDateSetListener = new DatePickerDialog.OnDateSetListener() 
	{
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) 
        {
            mYear_Start = year;
            mMonth_Start = monthOfYear;
            mDay_Start = dayOfMonth;
            mDate_Start = mYear_Start + "/" + STD.getNumString(mMonth_Start + 1)+ "/" + STD.getNumString(mDay_Start);
            updateDisplay(R.id.btn_date_start, mYear_Start, mMonth_Start, mDay_Start);
        }
    };
    
	/**
	 * Same as the start listener but for the end fields, mDate_End and the end button.
	 */
	public DatePickerDialog.OnDateSetListener EndDateSetListener = new DatePickerDialog.OnDateSetListener() 
	{
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) 
        {
            mYear_End = year;
            mMonth_End = monthOfYear;
            mDay_End = dayOfMonth;
            mDate_End = mYear_End + "/" + STD.getNumString(mMonth_End + 1)+ "/" + STD.getNumString(mDay_End);
            updateDisplay(R.id.btn_date_end, mYear_End, mMonth_End, mDay_End);
        }
    };
    
    /**
     * The order matters: initConfig must run before mQueryData is read, and initCtrls must create
     * mListView before initHeader sets its header. initCtrlsListener needs the buttons, and the
     * date fields must be set before the first request.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
    	setContentView(R.layout.sh_trade_query_hvlist_base);
        
        mMyApp = (QLMobile)getApplication();
        mContext = this;
        
        // Requires an extras bundle; if the intent has none, getExtras returns null and the next
        // line throws.
        Bundle bundle = this.getIntent().getExtras();
        _func_id = bundle.getInt("function_id");
        
		initConfig();
				
        // Falls back to TYPE_NORMAL when the extra is absent.
        mType = bundle.getInt("Type", 0);
        
        mMSGID = mQueryData.header.func_childid;
        L.d(TAG, "onCreate--->function_id = " + _func_id + ", mMSGID = " + mMSGID);
        TextView Title = ((TextView)this.findViewById(R.id.title));
        Title.setText(mQueryData.header.c_title);
		initCtrls();
    	initHeader();
        initCtrlsListener();
		
		if(mQueryData.header.querytype == 1)
		{
			initDateCtrls();
		}
		else
		{
			m_btn_Start.setVisibility(View.GONE);
			m_btn_End.setVisibility(View.GONE);
		}
			
		// Clears the skip flag so the first SendRequest below is not swallowed.
		mMyApp.mTradeNotRequestFlag = false;
		mStartPos = 0;
		
		// A nonzero reqType clears both lists and restarts at offset zero.
		SendRequest(1);
    }

    @Override
    protected void onDestroy() 
    {
        super.onDestroy();
    }
    
    /**Create one dialog**/
    @Override
    protected Dialog onCreateDialog(int id) 
    {
        Dialog dialog = null;
        switch (id) 
        {
            case START_DATE_DIALOG_ID:
                dialog = new DatePickerDialog(this, StartDateSetListener, mYear_Start, mMonth_Start, mDay_Start);
                break;
            case END_DATE_DIALOG_ID:
                dialog = new DatePickerDialog(this, EndDateSetListener, mYear_End, mMonth_End, mDay_End);
                break;
        }
        return dialog;
    }
    
    /**update the dialog**/
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) 
    {
        switch (id) 
        {
            case START_DATE_DIALOG_ID:
                ((DatePickerDialog) dialog).updateDate(mYear_Start, mMonth_Start, mDay_Start);
                break;
            case END_DATE_DIALOG_ID:
                ((DatePickerDialog) dialog).updateDate(mYear_End, mMonth_End, mDay_End);
                break;
        }
    }
    
    /**Update and display the date in the button**/
    public void updateDisplay(int ctrlID, int year, int month, int day)
    {
		Button btn;
    	btn = (Button)findViewById(ctrlID);
    	if(btn != null)
    	{
    		if(ctrlID == R.id.btn_date_start)
    		{
    			btn.setText(mDefaultBtnStartText);
    		}
    		else if(ctrlID == R.id.btn_date_end)
    		{
    			btn.setText(mDefaultBtnEndText);
    		}
    		btn.setText(btn.getText() + "" + year + "年" +STD.getNumString(month + 1) + "月" + STD.getNumString(day) + "日");
    	}
    }
    
    /**
     * Loads the config for _func_id and copies its head, name, id and layout arrays onto app-wide
     * fields. The query button calls it again, so the config is reloaded before every manual
     * query.
     */
    public void initConfig()
    {	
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
     * Rebuilds the header from the row layout: the first head goes into a fixed 100-wide item1
     * cell, and the rest go into the head container, each 100 wide. For 6 heads that container is
     * (6 - 1) * 100 = 500 wide. Heads of 8 or more characters use the small font.
     */
    protected void initHeader()
    {
    	//表头内容
    	LinearLayout layout_listheader = (LinearLayout)findViewById(R.id.listheader);
    	layout_listheader.removeAllViews();
    	
    	LinearLayout layout =  (LinearLayout) LayoutInflater.from(mContext).inflate(
				R.layout.tradehv_list_item,
				null);  		
    	
    	LinearLayout layout_item = (LinearLayout)layout.findViewById(R.id.item1);
    	LinearLayout layout_data = (LinearLayout)layout.findViewById(R.id.head);
		layout.setVerticalGravity(Gravity.CENTER);
		layout_item.setVerticalGravity(Gravity.CENTER);
		layout_data.setVerticalGravity(Gravity.CENTER);
 
    	ViewGroup.LayoutParams params = layout_item.getLayoutParams();
        params.width = (int)(100);
        layout_item.removeAllViews();
        layout_item.setLayoutParams(params); 
        layout_item.setPadding(0, 0, 0, 0);
        
    	params = layout_data.getLayoutParams();
        // The width excludes the first column, which sits in the fixed cell.
        params.width = (int)((heads.length - 1) * 100);
        layout_data.setLayoutParams(params);
        
        if(heads != null)
        {
			TextView field = new TextView(mContext);
			LinearLayout.LayoutParams lp = 
				new LinearLayout.LayoutParams((int)(100), 
					ViewGroup.LayoutParams.WRAP_CONTENT, 17);
			
			field.setGravity(Gravity.CENTER);
			if(heads[0].length() >= 8)
			{
				field.setTextSize((int)getResources().getDimension(R.dimen.font_small));
			}
			else
			{
				field.setTextSize((int)getResources().getDimension(R.dimen.font_xmid));
			}
			field.setText(heads[0]);
			layout_item.addView(field, lp);			
        
			for(int i = 1;i<heads.length;i++)
			{
			    field = new TextView(mContext);
				lp = new LinearLayout.LayoutParams((int)(100),
						ViewGroup.LayoutParams.WRAP_CONTENT, 17);

				field.setGravity(Gravity.CENTER);
				if(heads[i].length() >= 8)
				{
					field.setTextSize((int)getResources().getDimension(R.dimen.font_small));
				}
				else
				{
					field.setTextSize((int)getResources().getDimension(R.dimen.font_xmid));
				}
				field.setText(heads[i]);
				layout_data.addView(field, lp);
			}
        }
        else
        {
        	L.e(TAG, "heads==null!");
        }
        
        layout_listheader.addView(layout);
        // params now belongs to layout_data, so the list gets the width of the scrollable columns
        // and uses this container as its header.
        mListView.mListHead = layout_data;
        mListView.setWidth(params.width);
    }
    
	/**
	 * Sets the default range: the end is today, and the start is one month back plus one day, so
	 * ending on the 15th starts on the 16th of the previous month. The default button texts are
	 * captured before the dates are appended.
	 */
	void initDateCtrls()
	{
		//时间查询置默认值 
		final Calendar calendar = Calendar.getInstance();
		mYear_End = calendar.get(Calendar.YEAR);
		mMonth_End = calendar.get(Calendar.MONTH);
		mDay_End = calendar.get(Calendar.DAY_OF_MONTH);
		
		// Calendar clamps the day when the earlier month is shorter: from the 31st with a 30-day
		// previous month it lands on the 30th, and the next line moves it to the 1st of the
		// current month.
		calendar.add(Calendar.MONTH, -1);
		calendar.add(Calendar.DAY_OF_MONTH, +1);
		
		mYear_Start = calendar.get(Calendar.YEAR);
		mMonth_Start = calendar.get(Calendar.MONTH);
		mDay_Start = calendar.get(Calendar.DAY_OF_MONTH);

		mDate_Start = mYear_Start + "/" + STD.getNumString(mMonth_Start + 1)+ "/" + STD.getNumString(mDay_Start);
		mDate_End = mYear_End + "/" + STD.getNumString(mMonth_End + 1)+ "/" + STD.getNumString(mDay_End);
		
		Button btn;
		btn = (Button)findViewById(R.id.btn_date_start);
		mDefaultBtnStartText = btn.getText().toString();
		btn.setText(btn.getText() + "" + mYear_Start + "年" +STD.getNumString(mMonth_Start + 1) + "月" + STD.getNumString(mDay_Start) + "日");
		btn = (Button)findViewById(R.id.btn_date_end);
		mDefaultBtnEndText = btn.getText().toString();
		btn.setText(btn.getText() + "" + mYear_End + "年" +STD.getNumString(mMonth_End + 1) + "月" + STD.getNumString(mDay_End) + "日");
	}
	
    /**
     * Each view is looked up only while its field is still null, so a subclass may assign them
     * first. The adapter is built once and keeps mListDatas itself, so later set and add calls
     * appear after notifyDataSetChanged.
     */
    protected void initCtrls()
    {
    	if(m_btn_Back == null)
		{
			m_btn_Back = (Button)findViewById(R.id.btn_back);
		}
		
		if(m_btn_Query == null)
		{
			m_btn_Query = (Button)findViewById(R.id.btn_query);
		}
		
		if(m_btn_Start == null)
		{
			m_btn_Start = (Button)findViewById(R.id.btn_date_start);
		}
		
		if(m_btn_End == null)
		{
			m_btn_End = (Button)findViewById(R.id.btn_date_end);
		}

        if(mListView == null)
        {
	        mListView = (HVListView)findViewById(R.id.listview);
	        
	        mListDatas = new ArrayList<ListData>();
	        mListDetailDatas = new ArrayList<Map<Integer, String>>();
    	    mListAdapter = new TradeListAdapter(mMyApp, mContext, mHandler, mListView, mListDatas, 32);
    	    mListView.setAdapter(mListAdapter);
    	    mListAdapter.showLoading(false);
        }
    }
    
    /**
     * Must run after initCtrls, since it attaches listeners to the buttons and the list view found
     * there.
     */
    protected void initCtrlsListener()
    {
    	mBtnBackListener = new View.OnClickListener() 
        {
            public void onClick(View v) 
            {
            	TradeQueryActivity_Base.this.finish();
            }
        };
    	
    	m_btn_Back.setOnClickListener(mBtnBackListener);
    	
    	mBtnQueryListener = new View.OnClickListener()
    	{
    		public void onClick(View v)
    		{
    			// A manual query clears the skip flag, resets the offset, reloads the config and
    			// requests from the first row, replacing the list.
    			mMyApp.mTradeNotRequestFlag = false;
    			mStartPos = 0;
    			initConfig();
    			SendRequest(1);
    		}
    	};
    	
    	m_btn_Query.setOnClickListener(mBtnQueryListener);
    	
        mBtnStartListener = new View.OnClickListener() 
        {
            public void onClick(View v) 
            {
	                showDialog(START_DATE_DIALOG_ID);
            }
        };
        
        // The date buttons only open pickers for querytype 1; for other types onCreate hides them.
        if(mQueryData.header.querytype == 1)
        {
        	m_btn_Start.setOnClickListener(mBtnStartListener);
        }
        
        mBtnEndListener = new View.OnClickListener() 
        {
            public void onClick(View v) 
            {
	                showDialog(END_DATE_DIALOG_ID);
            }
        };
        
        if(mQueryData.header.querytype == 1)
        {
        	m_btn_End.setOnClickListener(mBtnEndListener);
        }
        
        // Pages in more rows when scrolling stops. For example, with 50 rows loaded, a total of
        // 120, first visible 42 and 8 visible, 42 + 8 >= 50, so a block of 50 is requested from
        // offset 50.
        mListScrollListener = new AbsListView.OnScrollListener() 
        {
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) 
            {
            	mShowNum = visibleItemCount;
            	mVisiblePos = firstVisibleItem;
	         }

            public void onScrollStateChanged(AbsListView view, int scrollState) 
            {
            	if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) 
            	{
            		if(!mLoading)
            		{
	            		mCount = mListAdapter.getCount(); //itemcount
	            		
	            		// 未加载完时，从已加载行之后继续请求下一批
	            		if(mCount < mTotalNum)
	            		{
	            			// The loading indicator is shown and the request sent only when the
	            			// visible area has reached the end of the loaded rows.
	            			if(mVisiblePos + mShowNum >= mCount)
	            			{
		            			mLoading = true;
		            			mListAdapter.showLoading(true);
		            			
		            			mRequestNum = 50;
		            			// The next block starts at the first row not yet loaded.
		            			mStartPos = mCount;
		            			
		            			// Type 0 keeps the existing rows, and loadListData writes the new
		            			// block from mStartPos.
		            			SendRequest(0);
	            			}
	            		}
            		}
            	}
            }
        };
        
        mListView.setOnScrollListener(mListScrollListener);
        
        // Taps during a horizontal drag are ignored, as are positions past the loaded rows.
        // mListDetailDatas is indexed by the same position, because loadListData keeps both lists
        // the same length.
        mListItemClickListener = new AdapterView.OnItemClickListener() 
        {
        	// 当点击Item时发生通知
        	public void onItemClick(AdapterView<?> adapter, View view, int position, long id) 
        	{
        		if(mListView.mode == HVListView.MODE_HDRAG)
        		{
        			L.i(TAG, "onItemClick--->Scrolling");
        		}
        		else
        		{
        			if(position < mListDatas.size())
        			{
        				// For this function the tap only reads and logs field 8.
        				if(_func_id == 14100)
        				{
        					String val  = null;
            				
        					val = mListDetailDatas.get(position).get(8);
            				
            				L.d(TAG, "onItemClick TFD_LC_DZHTQS--->val = " + val);   
        				}
        				else
        				{
		        			if(mType == TYPE_NORMAL)
		        			{
		        				L.d(TAG, "onItemClick--->normal");   
		        			}
		        			else if(mType == TYPE_MQHK_SELECT_RZMX || mType == TYPE_ZJHK_SELECT_RZMX)
		        			{
		        				String val  = null;
		        				
		        				val = mListDetailDatas.get(position).get(10);
		        				
		        				L.d(TAG, "onItemClick--->val = " + val);   
		        				
		        				mMyApp.mTradeTabHost_RZRQ.procCodeFromSelectList(mType, val);
		        				
		        				finish();
		        			}
		        			else
		        			{
		        				// Other selection modes return field 8, or field 10 when field 8
		        				// is empty; the value is passed on even if both are empty.
		        				String val  = null;
		        				
		        				val = mListDetailDatas.get(position).get(8);		
		        				
		        				if(val == null || val.length() <= 0)
		        				{
		        					L.e(TAG, "onItemClick--->zqdm val = null!");
		        					val = mListDetailDatas.get(position).get(10);
		        					if(val == null || val.length() <= 0)
			        				{
		        						L.e(TAG, "onItemClick--->wtbh val = null!");
			        				}
		        				}
		        				
		        				L.d(TAG, "onItemClick--->wtbh val = " + val);   
		        				
		        				mMyApp.mTradeTabHost_RZRQ.procCodeFromSelectList(mType, val);
		        				
		        				finish();
		        			}
        				}
        			}
        		}	        			
        	}
        };
        
        mListView.setOnItemClickListener(mListItemClickListener);
    }
    
    /*
     * void onItemClick(AdapterView<?> parent, View view, int position, long id)：
     * 点击项时的回调函数。
     * void onItemLongClick(AdapterView<?> parent, View view, int position, long id)：
     * 长久点击项时的回调函数。
     * void onItemSelected(AdapterView<?> parent, View view, int position, long id)：
     * 选定项时的回调函数。
     * void onNothingSelected(AdapterView<?> parent)：未选定时的回调函数。
     */
    protected AdapterView.OnItemClickListener mListItemClickListener;
    
    /*
	 * 调用查询
	 */
	protected void SendRequest(int reqType)
	{		
		if(mMyApp.mTradeNotRequestFlag)
		{
			mMyApp.mTradeNotRequestFlag = false;
			return;
		}
		
		// The date check applies only to querytype 1; other types never read the date strings
		// here.
		if(mQueryData.header.querytype == 1 && (mDate_Start.length() == 0 || mDate_End.length() == 0))
		{
			L.e(TAG, "SendRequest: Date is null!");
			return;
		}
		
		L.d(TAG, "SendRequest");
		
		if(reqType != 0)
		{
			mListDetailDatas.clear();
    		mListDatas.clear();
    		mStartPos = 0;
		}
		
		// mLoading stays true until a reply or error calls refreshUI(false), so the scroll
		// listener cannot send overlapping page requests.
		mLoading = true;
		mListAdapter.showLoading(true);
    	
		mMyApp.mTradeNet.setMainHandler(mHandler);
		 
		switch(mQueryData.header.func_childid)
		{
		case  9:
			mMyApp.mTradeNet.Request_QueryMList(mStartPos, mRequestNum, mDate_Start, mDate_End);
			break;
			
		case  14:
			mMyApp.mTradeNet.Request_QueryNewStock(mDate_Start, mDate_End, "", 0);
			break;
			
		case  15:
			//中签查询
			mMyApp.mTradeNet.Request_QueryZhongQian(mDate_Start, mDate_End, "", 0);
			break;
			
		case  16:
			//交割查询
			mMyApp.mTradeNet.Request_QueryJiaoGe(mDate_Start, mDate_End, 1, 0);
			break;

		case  55:
			Fund_Trade_Request.Request_QueryEntrust(mMyApp.mTradeNet, mMyApp.m_AccountInfo, "", "", "", "");
			break;

		case  56:
			Fund_Trade_Request.Request_QueryHisEntrust(mMyApp.mTradeNet, mMyApp.m_AccountInfo, 
					"", "", "", "", mDate_Start, mDate_End);
			break;
			
		case  57:
			Fund_Trade_Request.Request_QueryBargain(mMyApp.mTradeNet, mMyApp.m_AccountInfo, "", "", "", 
					mDate_Start, mDate_End);
			break;
			
		case  111://担保券
			mMyApp.mTradeNet.Request_RZRQ_Query_DanBao("",0, mStartPos, mRequestNum);
			break;
		case  112://标的券
			mMyApp.mTradeNet.Request_RZRQ_Query_BiaoDi("",0, mStartPos, mRequestNum);
			break;
		case  113://融资负债表
			mMyApp.mTradeNet.Request_RZRQ_Query_RZFuZhai("",0, 0,mStartPos, mRequestNum);
			break;
		case  114://融券负债表
			mMyApp.mTradeNet.Request_RZRQ_Query_RQFuZhai("",0, 0,mStartPos, mRequestNum);
			break;
		case  115://资产负债表
			mMyApp.mTradeNet.Request_RZRQ_Query_ZCFuZhai(0);
			break;
		case  117:
			mMyApp.mTradeNet.Request_RZRQ_Query_WPCContract(0, mStartPos, mRequestNum);
			break;
		case  118:

			mMyApp.mTradeNet.Request_RZRQ_Query_YPCContract(0, mStartPos, mRequestNum);
			break;
		case  120://融资信用
			mMyApp.mTradeNet.Request_RZRQ_Query_RZXinYong("", "", 0, 0,mStartPos, mRequestNum);
			break;
		case  121://融券信用
			mMyApp.mTradeNet.Request_RZRQ_Query_RQXinYong("", "", 0, 0,mStartPos, mRequestNum);
			break;

		case  124://融资明细
			mMyApp.mTradeNet.Request_RZRQ_Query_RZDetail("", "", 0, 0,mStartPos, mRequestNum);
			break;
			
		case  125://融券明细
			mMyApp.mTradeNet.Request_RZRQ_Query_RQDetail("", "", 0, 0,mStartPos, mRequestNum);
			break;	
		case  137://资产负债表2
			mMyApp.mTradeNet.Request_RZRQ_Query_ZCFuZhai_137(0);
			break;

		case  138://股东信用持仓表
			mMyApp.mTradeNet.Request_RZRQ_Query_XinYongHold_138("", 0, 0,mStartPos, mRequestNum);
			break;
			
		default:
			// The date field ids and values come from the config header; other query types send
			// zeros and empty strings instead.
			if(mQueryData.header.querytype == 1)					
				mMyApp.mTradeNet.Request_Query(
						mQueryData.header.func_mainid,
						mQueryData.header.func_childid, 
						mStartPos, 
						mRequestNum,
						mQueryData.header.id_date_start,
						mQueryData.header.id_date_end,
						mDate_Start, 
						mDate_End);
			else
				mMyApp.mTradeNet.Request_Query(
						mQueryData.header.func_mainid,
						mQueryData.header.func_childid, 
						mStartPos, 
						mRequestNum,
						0,
						0,
						"", 
						"");
			break;
		}
	}
	
	/**
	 * ID それぞれの対応するIDの値に応じて CtrolID のwindowItem の値を取得します。
	 */
	protected Map<Integer, String> loadDetailInfo(int id) 
	{
		if(mdbf == null)
			return null;

		if(id < 0)
			return null;

		// 文字情報を取得(数値もある為)
		mdbf.Goto(id);
		String logmsg = new String();
		
		Map<Integer, String> map = new HashMap<Integer, String>();
		
		for (int j = 0; j < names.length; j++) 
		{
			String name = names[j].toString();
			String value = new String();
			
			try
			{
				value = mdbf.GetFieldValueString(ids[j]);
			}
			catch (NumberFormatException e)
			{
				e.printStackTrace();
				int nValue = mdbf.GetFieldValueINT(ids[j]);
				value = String.valueOf(nValue);
			}
			
			map.put(ids[j], value);
			
			logmsg += value + ",";
		}
		
		// For function ids 14000 through 14999, 108 and 12900, fields 20 and 34 are stored as raw
		// strings; 10204 and 10205 store raw field 20. All other ids store field 20 parsed as an
		// int, with 0 when parsing fails.
		if(_func_id >= 14000 && _func_id <= 14999 
      	   || _func_id == 108 || _func_id == 12900)
		{
			//明细数据：F20 F34 
			map.put(20, mdbf.GetFieldValueString(20));
			map.put(34, mdbf.GetFieldValueString(34));		
		}
		else if(_func_id == 10204 || _func_id == 10205)
		{
			//明细数据：F20 
			map.put(20, mdbf.GetFieldValueString(20));	
		}
		else
		{
			try {
				mmlb = mdbf.GetFieldValueINT(20);
			} catch (NumberFormatException e) {
				e.printStackTrace();
				mmlb = 0;
			}
			
			map.put(20, String.valueOf(mmlb));
		}
		
		// The field 7 value is always stored as an int string, with 0 when it does not parse.
		int market = 0;
		try {
			market = mdbf.GetFieldValueINT(7);	
		} catch (NumberFormatException e) {
			e.printStackTrace();
			market = 0;
		}
		
		map.put(7, String.valueOf(market));
		
		L.d(TAG, logmsg + ",");
		L.d(TAG, "mmlb = " + mmlb);
		
		return map;
	}
	
	/**
	 * Copies the records of the latest reply into both lists at mStartPos + i, overwriting
	 * existing rows and appending new ones. A total of zero clears both lists first. Rows past the
	 * server total are dropped: with a total of 60 and a start of 50, records 0 to 9 are kept and
	 * the loop stops at i = 10.
	 */
	protected void loadListData()
	{		
		mTotalNum = mMyApp.mItemCount;
		if(mTotalNum == 0)
		{
			mListDetailDatas.clear();
			mListDatas.clear();
		}
		
		int num = mdbf.GetRecNum();
		
		L.i(TAG, "loadListData num = " + num 
				+ ", mTotalNum = " + mTotalNum 
				+ ", mStartPos = " + mStartPos);
		//刷新列表
		PublicData.STOCKINFO[] stocklist = new PublicData.STOCKINFO[num];
		
		for(int i = 0; i < mdbf.GetRecNum(); i++)
		{
			// Stops at the server total; the rows loaded so far are still refreshed and looked
			// up.
			if(mStartPos + i + 1 > mTotalNum)
			{
				break;
			}
				
			Map<Integer, String> map = loadDetailInfo(i);
			
			if(map == null)
			{
				L.e(TAG, "loadDetailInfo = null");
				break;
			}
			
			if(mStartPos + i < mListDetailDatas.size())
				mListDetailDatas.set(mStartPos + i, map);
			else
				mListDetailDatas.add(map);
			
			ListData data = getListData(map);
    		
			if(mStartPos + i < mListDatas.size())
				mListDatas.set(mStartPos+i, data);
			else
				mListDatas.add(data);
			
			// The code list for the name lookup is only built when bHS is off.
			if(!QLMobile.bHS)
			{
    			stocklist[i] = new PublicData.STOCKINFO();
    			stocklist[i].market = 3;

        		stocklist[i].code = map.get(8);
        		
        		if(stocklist[i].code == null || stocklist[i].code.length() <= 0)
        		{
        			stocklist[i] = null;
        		}
			}
		}
		
		mListAdapter.notifyDataSetChanged();
		
		// The lookup is skipped when the first entry is null; otherwise mHqHandler is registered
		// to receive the names and the array goes out with the full record count.
		if(!QLMobile.bHS && _func_id != 108)
		{
    		//获取stock code和name
    		if(num > 0 && stocklist[0]== null)
    		{
    			L.e(TAG,"loadListData--->needn't query code and name!");
    		}
    		else
    		{
    			mMyApp.setMainHandler(mHqHandler);
    			globalNetProcess.RequestStockData(mMyApp.mNetClass, stocklist, num);  
    		}
		}
	}
	
	/**
	 * Matches each returned stock against field 8 of every row. It fills field 9 only where the
	 * name is empty, and rebuilds just the matched display rows.
	 */
	protected void updateStockData()
	{
		int num = mMyApp.mTradeStockList.size();

		for(int i = 0; i < num; i++)
		{
			tagLocalStockData stock = mMyApp.mTradeStockList.get(i);
			for(int k = 0 ; k < mListDetailDatas.size(); k++)
				{
					Map<Integer, String> map = mListDetailDatas.get(k);
					
					String code = map.get(8);
						
					if(code.compareTo(stock.code) == 0)
					{
						String strStockName = map.get(9);
						if(strStockName == null || strStockName.length() <= 0)
							map.put(9, stock.name);
						
						ListData data = getListData(map);
						mListDatas.set(k, data);
					}
				}	
			}
		
		mListAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Parses field 20 into mmlb, using 0 when it is missing or not a number, and picks the row
	 * color from it. It then adds one field per configured column item, in config order, each 100
	 * wide; a column with no value in the map gets a null text.
	 */
	protected ListData getListData(Map<Integer, String> map)
	{		
		ListData data = new ListData();	
		
		String str_mmlb = map.get(20);
		
		try
		{
			mmlb = Integer.parseInt(str_mmlb);
		}
		catch(Exception e)
		{
			e.printStackTrace();
			mmlb = 0;
		}
		
		final int mmlbcolor = getColorByMMLB(mmlb);
		L.d(TAG, "getListData--->mmlb = " + mmlb);
		
		int width = 100;
		for(int i = 0; i < mQueryData.tradeHV_cfg_array_ColItems.size(); i++)
		{
			data.addListField(map.get(mQueryData.tradeHV_cfg_array_ColItems.get(i)), width, mmlbcolor);
		}
		
		return data;
	}
	
	/**
	 * Empty in this class, so message 210 has no effect unless a subclass overrides this.
	 */
	protected void proc_MSG_ADAPTER_BUTTON_CLICK(Message msg)
	{

	}
	
	/**更新UI**/
	protected void refreshUI(boolean isReady)
	{
		if(!isReady)
		{
			if(mLoading)
			{
				mLoading = false;
			}
			
	        if(mListAdapter != null)
	        {
	        	mListAdapter.showLoading(false);
	        }
		}
	}
	
	/**
	 * The loading state is cleared first, and mdbf is replaced before loadListData reads from it.
	 */
	protected void proc_MSG_UPDATE_DATA(Message msg)
	{
		refreshUI(false);
						
		mdbf = (MDBF)msg.obj;
				
		loadListData();	
	}
	
	/**
	 * msg.obj is cast to String; an empty message clears the loading state but shows no prompt.
	 */
	protected void proc_MSG_RET_ERROR(Message msg)
    {
		L.d(TAG, "proc_MSG_RET_ERROR");
		refreshUI(false);
		String err = (String)msg.obj;
		if(err.length() > 0)
		{
			MsgPrompt.showMsg(mContext, "提示", err);
		}
    }
	
	/**
	 * The dialog appears only while the activity is not finishing and the trade login flag is set.
	 * Its OK button posts message 212, which goes to the login view and closes this screen.
	 */
	protected void proc_MSG_TIMEOUT(Message msg)
	{
		L.d(TAG, "proc_MSG_TIMEOUT");
		refreshUI(false);
  		if(!this.isFinishing() && mMyApp.mTradeLoginFlag)
  		{		
  			new AlertDialog.Builder(mContext)
  			        .setTitle(R.string.trade_timeout_title)
  			        .setMessage(R.string.trade_timeout_msg)
  			        .setPositiveButton("确定", 
  			        			new DialogInterface.OnClickListener() 
  			               		{
  					                public void onClick(DialogInterface dialog, int whichButton) 
  					                {
  					                	if (mHandler != null)
  			    						{
  		    								Message Msg = mHandler.obtainMessage(212, 0, 0, 0);
  			    							mHandler.sendMessage(Msg);
  			    						}  					                	
  				                    } 
  				                } 
  					).create().show();
  		}
	}
	
	/**
	 * Same flow as the timeout handler, with the lock title and message.
	 */
	protected void proc_MSG_LOCK(Message msg)
	{
		L.d(TAG, "proc_MSG_LOCK");
		refreshUI(false);
  		if(!this.isFinishing() && mMyApp.mTradeLoginFlag)
  		{		
  			new AlertDialog.Builder(mContext)
  			        .setTitle(R.string.trade_lock_title)
  			        .setMessage(R.string.trade_lock_msg)
  			        .setPositiveButton("确定", 
  			        			new DialogInterface.OnClickListener() 
  			               		{
  					                public void onClick(DialogInterface dialog, int whichButton) 
  					                {
  					                	if (mHandler != null)
  			    						{
  		    								Message Msg = mHandler.obtainMessage(212, 0, 0, 0);
  			    							mHandler.sendMessage(Msg);
  			    						}  					                	
  				                    } 
  				                } 
  					).create().show();
  		}
	}
	
	protected void proc_MSG_DISCONNECT(Message msg)
	{
		L.d(TAG, "proc_MSG_DISCONNECT");
		refreshUI(false);
		if(!this.isFinishing() && mMyApp.mTradeLoginFlag)
		{		
			// Not cancelable, so only the OK button, which posts 212, can dismiss it.
			new AlertDialog.Builder(mContext)
					.setTitle(R.string.trade_disconnect_title)
					.setMessage(R.string.trade_disconnect_msg)
					.setCancelable(false)
					.setPositiveButton("确定", 
							  new DialogInterface.OnClickListener() 
							  {
									 public void onClick(DialogInterface dialog, int whichButton) 
									 {
										if (mHandler != null)
										{
											Message Msg = mHandler.obtainMessage(212, 0, 0, 0);
											mHandler.sendMessage(Msg);
										}  					
									} 
							  }
			).create().show();
		}
	}
	
	/**
	 * Field 20 values 1, 5, 48 and 50 get COLOR_TXT_LISTITEM_BUY, and 2, 6, 49 and 51 get
	 * COLOR_TXT_LISTITEM_SELL. Any other value keeps -16777216, which is 0xFF000000, opaque black
	 * in Android's ARGB int colors.
	 */
	public int getColorByMMLB(int mmlb)
	{
		int color = -16777216;
		
		if(mmlb == 1
				|| mmlb == 5
				|| mmlb == 48
				|| mmlb == 50)
		{
			color = Trade_Define_UI.COLOR_TXT_LISTITEM_BUY;
		}
		else if(mmlb == 2
				|| mmlb == 6
				|| mmlb == 49
				|| mmlb == 51)
		{
			color = Trade_Define_UI.COLOR_TXT_LISTITEM_SELL;
		}
		
		return color;
	}
	
}
