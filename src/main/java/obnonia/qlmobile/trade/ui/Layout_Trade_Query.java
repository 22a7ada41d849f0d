/*
 * Shows one configurable trade query as a paged, horizontally scrolling list. The query is chosen
 * by the function id given to the constructor. Its config sets the column headings and field ids,
 * whether a date range is used, and which request is sent. Replies reach mHandler as an MDBF
 * record set, which loadListData turns into detail maps and display rows at the current page
 * offset. Scrolling to the end of the loaded rows asks for the next 50 from the server. Two later
 * passes change rows already shown: quote replies fill in missing stock names, and function 108
 * gets its per-currency money totals.
 */
package obnonia.qlmobile.trade.ui;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.NumberFormat;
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
import obnonia.qlmobile.trade.data.AccountInfo;
import obnonia.qlmobile.trade.data.Fund_Trade_Request;
import obnonia.qlmobile.trade.ui.sh.SH_TradeQueryActivity;
import obnonia.qlmobile.ui.MsgPrompt;

/**
 * Most setup and message-handling methods are protected, so a subclass can replace any single step
 * (controls, record parsing, message handling) and keep the rest of the flow.
 */
public class Layout_Trade_Query extends LinearLayout { 
	public static final String TAG = Layout_Trade_Query.class.getSimpleName();
	
	protected QLMobile     mMyApp; 
	protected TradeTabHost_Base mHostActivity;
	public  SH_TradeQueryActivity mParent;
	protected  Context     mContext;
	
    protected static final int START_DATE_DIALOG_ID = 1;
    protected static final int END_DATE_DIALOG_ID   = 2;
    
    /**
     * mType picks what a row tap does in onItemClick; initView resets it to TYPE_NORMAL, where a
     * tap only logs for function 14100 and otherwise does nothing.
     */
    public static final int TYPE_NORMAL = 0;
	public static final int TYPE_ZJHQ_SELECT_RQFZ = 1;
	public static final int TYPE_MQHK_SELECT_RZMX = 2;
	public static final int TYPE_ZJHK_SELECT_RZMX = 3;
	
	
	protected int mType = TYPE_NORMAL;
	/**
	 * Function id from the host; initConfig loads its config, and loadDetailInfo and loadListData
	 * branch on it (14000–14999, 108, 12900, 10204, 10205, 14100).
	 */
	protected int _func_id= 0;
	/**
	 * Copied from the config's func_childid; mHandler handles an update message only when its arg1
	 * equals this id.
	 */
	protected int mMSGID;
	protected Intent   stockIntent = null;
    /**
     * mShowNum and mVisiblePos are refreshed on every onScroll and read when scrolling stops, to
     * test whether the last loaded row is in view.
     */
    protected int mShowNum = 0;
    protected int mVisiblePos = 0;
    protected int mCount = 0;
    /**
     * Server-reported total row count, read from mMyApp.mItemCount in loadListData; paging stops
     * once the adapter holds this many rows.
     */
    protected int mTotalNum;
    protected int mRequestNum = 50;
    /**
     * List index of the first row of the page being loaded; loadListData writes record i of the
     * reply to position mStartPos + i.
     */
    protected int mStartPos = 0;
    /**
     * True from SendRequest until refreshUI(false) runs on a reply, error, timeout, lock or
     * disconnect; while true, scrolling asks for no new page.
     */
    protected boolean mLoading;
    protected boolean bIsListBottom = false;
    
    /**
     * Holds only the latest reply (replaced in proc_MSG_UPDATE_DATA), so its record indexes count
     * from the start of the page, not of the whole list.
     */
    protected MDBF mdbf = new MDBF();
    
    protected Button m_btn_Back;
    protected Button m_btn_Query;
    protected Button m_btn_Start;
    protected Button m_btn_End;
    
    protected View.OnClickListener mBtnBackListener;
    protected View.OnClickListener mBtnQueryListener;
    protected View.OnClickListener mBtnStartListener;
    protected View.OnClickListener mBtnEndListener;
    protected AbsListView.OnScrollListener mListScrollListener;
    protected AdapterView.OnItemClickListener mListItemClickListener;
	
	protected HVListView            mListView;  
	protected TradeListAdapter  mListAdapter;
	/**
	 * mListDatas and mListDetailDatas run in parallel: index k in both is the same row. The
	 * adapter holds this same list object, so it must be changed in place and never replaced.
	 */
	protected ArrayList<TradeListItemView.ListData>    mListDatas;
	/**
	 * Each map links a field id to its text value; updateMoneyInfo and updateStockData edit these
	 * maps and rebuild the matching display row from them.
	 */
	protected ArrayList<Map<Integer, String>> mListDetailDatas;
	
	/**
	 * The button labels as read before any date is appended, kept so updateDisplay can start from
	 * them again rather than add a second date.
	 */
	protected String mDefaultBtnStartText;
    protected String mDefaultBtnEndText;
    /**
     * Date-range strings sent with requests; they are built from the stored zero-based month plus
     * one, and stay null until initDateCtrls runs.
     */
    protected String mDate_Start;
    protected String mDate_End;
    
    protected int mYear_Start;
    protected int mMonth_Start;
    protected int mDay_Start;
    protected int mYear_End;
    protected int mMonth_End;
    protected int mDay_End;
    /**
     * heads, names and ids are the config's column arrays: heads labels the header, while
     * loadDetailInfo loops over names.length and reads field ids[j], so ids must be at least as
     * long as names.
     */
    protected CharSequence[] heads;
    protected CharSequence[] names;
    protected int[] ids;
    /**
     * Buy/sell category of the last row processed; loadDetailInfo and getListData overwrite it per
     * row, so it carries no value from one row to the next.
     */
    protected int mmlb; 
    tag_Trade_Query mQueryData;
	
    protected View mView;
	
	/**
	 * All setup, including the first request, runs inside the constructor; _func_id is set before
	 * initView because initConfig reads it.
	 */
	public Layout_Trade_Query(Context context,TradeTabHost_Base activity, int func_id)     
	{     
	      super(context);
	      mMyApp = (QLMobile) context.getApplicationContext();
	      mContext = context;
	      mHostActivity = activity;
	      this._func_id = func_id;
	      initView();
	}  
	
	/**
	 * The order matters: initConfig must run first because mQueryData feeds everything after it;
	 * initCtrls must come before initHeader and initCtrlsListener, which use mListView and the
	 * buttons; the first full request (mode 1) is sent last.
	 */
	protected void initView() {
		L.i(TAG, "initView");
		this.setFocusable(true);
		this.setFocusableInTouchMode(true);
		
		// Inflates the base layout only once, so a second call does not add a second copy.
		if(mView == null){
	    	
			mView = LayoutInflater.from(mContext).inflate(
		            R.layout.sh_trade_query_hvlist_base, null);
			this.addView(mView);
			// After addView without params, LinearLayout fills in default layout params, so this
			// is non-null and can be widened to fill the parent.
			ViewGroup.LayoutParams params = (ViewGroup.LayoutParams) mView.getLayoutParams();
			params.width = LayoutParams.FILL_PARENT;
			params.height = LayoutParams.FILL_PARENT;
			mView.setLayoutParams(params);
		}
					
		initConfig();	
		mType = TYPE_NORMAL;
		mMSGID = mQueryData.header.func_childid;
		
		L.d(TAG, "onCreate--->function_id = " + _func_id + ", mMSGID = " + mMSGID);
		
		TextView Title = (TextView)findViewById(R.id.title);
		Title.setText(mQueryData.header.c_title);	
		
		initCtrls();    
		initHeader();
		initCtrlsListener();
		// Query type 1 means a date-range query: the date buttons are set up and dates are sent;
		// any other type hides the search bar.
		if(mQueryData.header.querytype == 1)
			initDateCtrls();
		else{
			View title = findViewById(R.id.search_btn_layout);
			if(title != null)
				title.setVisibility(View.GONE);
		}
		
		// Cleared first, because SendRequest only consumes a set flag and sends nothing.
		mMyApp.mTradeNotRequestFlag = false;
		mStartPos = 0;
		SendRequest(1);
		
	}
	/**
	 * Resets the button to its saved label, then appends year, month and day with their Chinese
	 * units; month arrives zero-based from the date picker, so 0 is shown as 1.
	 */
	public void updateDisplay(int ctrlID,int year, int month, int day)
    {
        Button btn =  (Button) findViewById(ctrlID);
        if(btn == null)
                return;     
        
        if(ctrlID == R.id.btn_date_start)
        	btn.setText(mDefaultBtnStartText);
        else if(ctrlID == R.id.btn_date_end)
        	btn.setText(mDefaultBtnEndText);
            
        btn.setText(new StringBuilder().append(btn.getText())
                .append(year).append("年")
                .append(STD.getNumString(month + 1))             
                .append("月").append(STD.getNumString(day))
                .append("日"));             
    }
	
	/**
	 * Runs again on every query tap, so the config is reloaded each time. The column arrays are
	 * also copied into app-wide fields, where other parts of the app read them.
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
	 * Builds the header from one tradehv_list_item: the first heading goes in a fixed 100-pixel
	 * cell (item1), and the rest go in the head container, sized at 100 pixels per column. For
	 * example, 6 headings give a 500-pixel container; that container and its width are handed to
	 * the list view.
	 */
	protected void initHeader(){
		LinearLayout layout_listheader = (LinearLayout)findViewById(R.id.listheader);
		layout_listheader.removeAllViews();	
		
		LinearLayout layout = (LinearLayout)LayoutInflater.from(mContext).inflate(
	            R.layout.tradehv_list_item, null);	
		LinearLayout layout_item = (LinearLayout)layout.findViewById(R.id.item1);	
		LinearLayout layout_data = (LinearLayout)layout.findViewById(R.id.head);	
		
		layout.setVerticalGravity(Gravity.CENTER);
		layout_item.setVerticalGravity(Gravity.CENTER);
		layout_data.setVerticalGravity(Gravity.CENTER);
		
		ViewGroup.LayoutParams params = (ViewGroup.LayoutParams) layout_item.getLayoutParams();
		params.width = 100;
		layout_item.removeAllViews();
		layout_item.setLayoutParams(params);
		layout_item.setPadding(0, 0, 0, 0);
		
		
		params = (ViewGroup.LayoutParams) layout_data.getLayoutParams();
		// The first heading sits in item1, so only heads.length - 1 columns share this container.
		params.width = (heads.length - 1) * 100;
		layout_data.setLayoutParams(params);

		if(heads != null){
			TextView field = new TextView(mContext);	
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					100,
					LinearLayout.LayoutParams.WRAP_CONTENT,
					17.0f);		
			
			field.setGravity(Gravity.CENTER);
			// Headings of 8 or more characters use the smaller font, so long labels fit in the
			// 100-pixel cell.
			if(heads[0].length() >= 8)
				field.setTextSize((int)getResources().getDimension(R.dimen.font_small));
			else
				field.setTextSize((int)getResources().getDimension(R.dimen.font_xmid));
			
			field.setText(heads[0]);
			
			layout_item.addView(field, lp);
			
			for(int i = 1; i < heads.length; i++) {	
				field = new TextView(mContext);	
				lp = new LinearLayout.LayoutParams(
						100,
						LinearLayout.LayoutParams.WRAP_CONTENT,
						17.0f);		
				
				field.setGravity(Gravity.CENTER);
				
				if(heads[i].length() >= 8)
					field.setTextSize((int)getResources().getDimension(R.dimen.font_small));
				else
					field.setTextSize((int)getResources().getDimension(R.dimen.font_xmid));
				
				field.setText(heads[i]);
				layout_data.addView(field, lp);
			}
		}
		else {
			L.e(TAG, "heads==null!");
		}
		
		layout_listheader.addView(layout);
		mListView.mListHead = layout_data;
		// params here is the head container's params, so the list gets the scrollable columns'
		// width, not the first cell's.
		mListView.setWidth(params.width);
	}
	
	/**
	 * The end date is today; the start is one month back plus one day. Calendar clamps the day
	 * when the month is shorter: from day 31 into a 30-day month it gives day 30, then +1 moves to
	 * day 1 of the current month.
	 */
	void initDateCtrls() {
        Calendar calendar = Calendar.getInstance();
        
        mYear_End = calendar.get(Calendar.YEAR);
        mMonth_End = calendar.get(Calendar.MONTH);
        mDay_End = calendar.get(Calendar.DAY_OF_MONTH);
        
        calendar.add(Calendar.MONTH, -1);
        calendar.add(Calendar.DATE, 1);
        mYear_Start = calendar.get(Calendar.YEAR);
        mMonth_Start = calendar.get(Calendar.MONTH);
        mDay_Start = calendar.get(Calendar.DAY_OF_MONTH);
        
        mDate_Start = mYear_Start + "/" + STD.getNumString(mMonth_Start + 1) + "/" + STD.getNumString(mDay_Start);
        mDate_End = mYear_End + "/" + STD.getNumString(mMonth_End + 1) + "/" + STD.getNumString(mDay_End);
        // display the current date     
        Button btn = (Button) findViewById(R.id.btn_date_start);
        // Label captured before the date is appended, for updateDisplay to reuse.
        mDefaultBtnStartText = btn.getText().toString();
        btn.setText(new StringBuilder().append(btn.getText())
                .append(mYear_Start).append("年")
                .append(STD.getNumString(mMonth_Start + 1)).append("月")
                .append(STD.getNumString(mDay_Start)).append("日"));
        
        btn = (Button) findViewById(R.id.btn_date_end);
        mDefaultBtnEndText = btn.getText().toString();        
        btn.setText(new StringBuilder().append(btn.getText())
                .append(mYear_End).append("年")
                .append(STD.getNumString(mMonth_End + 1)).append("月")
                .append(STD.getNumString(mDay_End)).append("日"));
    }
	
	/**
	 * The find-by-id lookups run only for fields still null, so a subclass can preset its own
	 * controls. The list view, both row lists and the adapter are created together only once.
	 */
	protected void initCtrls()
	{
		LinearLayout title = (LinearLayout)findViewById(R.id.query_title);
		if(title != null)
			title.setVisibility(View.GONE);
		
		if(m_btn_Back == null)
			m_btn_Back = (Button)findViewById(R.id.btn_back);
		
		if(m_btn_Query == null)
			m_btn_Query = (Button)findViewById(R.id.btn_query);
		
		if(m_btn_Start == null)
			m_btn_Start = (Button)findViewById(R.id.btn_date_start);
		
		if(m_btn_End == null)
			m_btn_End = (Button)findViewById(R.id.btn_date_end);
		
		if(mListView == null){
			mListView = (HVListView)findViewById(R.id.listview);
			
			mListDatas = new ArrayList<TradeListItemView.ListData>(); 
			mListDetailDatas = new ArrayList<Map<Integer, String>>();	
			
			// The adapter gets mHandler, so its messages (such as 210) arrive in this class's
			// mHandler.
			mListAdapter = new TradeListAdapter(mMyApp, mContext, mHandler, mListView, mListDatas, 32);
			mListView.setAdapter(mListAdapter);		
			mListAdapter.showLoading(false);
		}
		
	}
	
	protected void initCtrlsListener() {
        // add a click listener to the button
        
    	mBtnQueryListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
            	// A query tap starts over: clears the skip flag, resets paging, reloads the config
            	// and sends mode 1, which clears the current rows.
            	mMyApp.mTradeNotRequestFlag = false;
        		mStartPos = 0;
        		initConfig();
        		SendRequest(1);
            }
        };
        
        m_btn_Query.setOnClickListener(mBtnQueryListener);
    	
        mBtnStartListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
            	// The dialog uses the tab host as its context and opens on the stored start date;
            	// picking a date does not send a query.
            	new DatePickerDialog(mMyApp.mTabHost, StartDateSetListener, mYear_Start, mMonth_Start,
                        mDay_Start).show();        	
            }
        };
        
        // Date buttons get click handlers only for date-range queries.
        if(mQueryData.header.querytype == 1)
        	m_btn_Start.setOnClickListener(mBtnStartListener);
        
        mBtnEndListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
            	new DatePickerDialog(mMyApp.mTabHost, EndDateSetListener, mYear_End, mMonth_End,
                        mDay_End).show();        	
            }
        };
        
        if(mQueryData.header.querytype == 1)
        	m_btn_End.setOnClickListener(mBtnEndListener);
        
        mListScrollListener   = new AbsListView.OnScrollListener() {
        	
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                    int visibleItemCount, int totalItemCount) {
                mShowNum    = visibleItemCount;    
                mVisiblePos = firstVisibleItem;
            }
            
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Example: 50 rows loaded, total 120, first visible row 42, 8 rows visible: 42 + 8
                // >= 50, so a page of 50 is asked for from position 50.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE 
                        && !mLoading) {
                    mCount = mListAdapter.getCount();
                    
                    if(mCount < mTotalNum){
                        
                        // The next page is requested only when the visible window has reached the
                        // end of the loaded rows.
                        if(mVisiblePos + mShowNum >= mCount) {
                                mLoading = true;
                                mListAdapter.showLoading(true);
                                mRequestNum = 50;
                                // The next page starts at the first row not yet loaded.
                                mStartPos = mCount;
                                SendRequest(0);
                        }
                    }
                }
            }                
        };
        
        mListView.setOnScrollListener(mListScrollListener);
        
        mListItemClickListener    = new AdapterView.OnItemClickListener() {
        	@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				String val;
				
				// Taps while the list is being dragged sideways are only logged, not used as row
				// selections.
				if (mListView.mode == HVListView.MODE_HDRAG) {
					L.i(TAG, "onItemClick--->Scrolling");
				}
				else {
					// Taps on positions beyond the loaded rows are ignored. RQFZ selection passes
					// field 8 of the tapped row to the RZRQ host; the two RZMX types pass field 10
					// instead.
					if(arg2 < mListDatas.size()){
						if(_func_id == 14100)
						{
							val = mListDetailDatas.get(arg2).get(8);
							L.d(TAG, "onItemClick TFD_LC_DZHTQS--->val = " + val);
						}
						else if(mType == TYPE_ZJHQ_SELECT_RQFZ)
						{
							val = mListDetailDatas.get(arg2).get(8);
							L.d(TAG, "onItemClick--->val = " + val);
							mMyApp.mTradeTabHost_RZRQ.procCodeFromSelectList(mType,val);						
						}
						else if(mType == TYPE_MQHK_SELECT_RZMX || 
								mType == TYPE_ZJHK_SELECT_RZMX){
							val = mListDetailDatas.get(arg2).get(10);
							L.d(TAG, "onItemClick--->val = " + val);
							mMyApp.mTradeTabHost_RZRQ.procCodeFromSelectList(mType,val);
						}
					}
				} 
			}
        };
        
        mListView.setOnItemClickListener(mListItemClickListener);
     
    }

	/**
	 * Merges the current reply into the list. Record i is written to row mStartPos + i, and the
	 * loop stops once that row would pass mTotalNum. Example: mStartPos 100, total 120, 50
	 * records: only records 0–19 are stored.
	 */
	protected void loadListData(){
		mTotalNum = mMyApp.mItemCount;
		
		// A total of zero empties both row lists, even on a paged request.
		if(mTotalNum == 0) {
			mListDetailDatas.clear();
			mListDatas.clear();
		}
		
		int num = mdbf.GetRecNum();
		L.i(TAG, "loadListData num = " + num + ", mTotalNum = " + mTotalNum + ", mStartPos = " + mStartPos);
		// Sized to the full record count; entries for records that are not stored, and those
		// skipped for an empty code, stay null.
		PublicData.STOCKINFO[]  stocklist = new PublicData.STOCKINFO[num];
		
		for (int i = 0; i < mdbf.GetRecNum(); i ++)  {
			if(mStartPos + i + 1 > mTotalNum) 
				break;
			
			Map<Integer,String> map = loadDetailInfo(i);
			if(map == null) {
				L.e(TAG, "loadDetailInfo = null");
				break;
			}
			
			// A row index already present is overwritten rather than appended, so loading the same
			// page again does not duplicate rows.
			if(mStartPos + i < mListDetailDatas.size())
				mListDetailDatas.set(mStartPos + i, map);
			else
				mListDetailDatas.add(map);
			
			TradeListItemView.ListData data = getListData(map);
			
			if(mStartPos + i < mListDatas.size())
				mListDatas.set(mStartPos + i, data);
			else
				mListDatas.add(data);
			
	        
	        if(!QLMobile.bHS) {
	        	
	        	stocklist[i] = new PublicData.STOCKINFO();
	        	// Each row's stock code (field 8) goes into the quote request with market 3; a
	        	// missing or empty code leaves that entry null.
	        	stocklist[i].market = 3;
				stocklist[i].code = map.get(8);
				
				if(stocklist[i].code == null || stocklist[i].code.length() <= 0)
					stocklist[i] = null;
			}
			
		}
		//update info
		mListAdapter.notifyDataSetChanged();
		
		if(!QLMobile.bHS) {
			if (_func_id != 108) {
				//update code and name
				if (num > 0 && stocklist[0] == null) {
					L.e(TAG, "loadListData--->needn't query code and name!");
				}
				else {
					// The main handler is switched so the quote reply (what 100) reaches
					// mHqHandler.
					mMyApp.setMainHandler(mHqHandler);
					globalNetProcess.RequestStockData(mMyApp.mNetClass, stocklist, num);
				}
			}
			else {
				// Function 108 skips the quote request and works out per-currency money values
				// instead.
				updateMoneyInfo();
			}
		}
	}
	
	/**
	 * Moves mdbf to record id and maps each configured field id to its string value; if reading
	 * the string throws NumberFormatException, it falls back to the integer read. Returns null
	 * only when mdbf is null or id is negative.
	 */
	protected Map<Integer,String> loadDetailInfo(int id){
		if (mdbf == null || id < 0)
			return null;
		
		mdbf.Goto(id);
		int j;
		
		Map<Integer,String> map = new HashMap<Integer,String>();	
		
		for (j = 0; j < names.length; j ++) {
			String strName = names[j].toString();			
			String strValue = new String();
			
			try{
				strValue = mdbf.GetFieldValueString(ids[j]);
			} catch (NumberFormatException e) {
				e.printStackTrace();
				strValue = String.valueOf(mdbf.GetFieldValueINT(ids[j]));
			}
			map.put(ids[j], strValue);	
		}

		//买卖类别
		if((_func_id >= 14000 && _func_id <= 14999)
				|| _func_id == 108
				|| _func_id == 12900)
		{
			map.put(20, mdbf.GetFieldValueString(20));
			map.put(34, mdbf.GetFieldValueString(34));
		}
		else if(_func_id != 10204 && _func_id != 10205)
		{
			try{
				mmlb = mdbf.GetFieldValueINT(20);
			} catch (NumberFormatException e) {
				e.printStackTrace();
				mmlb = 0;
			}
			// Stored as an integer string so getListData can parse it back when choosing the row
			// colour.
			map.put(20, String.valueOf(mmlb));
		}
		else
		{
			map.put(20, mdbf.GetFieldValueString(20));
		}
		
		//市场
		int market;
		try{
			// The market field 7 is always stored as an integer string, with 0 when it cannot be
			// parsed.
			market = mdbf.GetFieldValueINT(7);
		} catch (NumberFormatException e) {
			e.printStackTrace();
			market = 0;
		}
		map.put(7, String.valueOf(market));
		
		return map; 
	}
	
	/**
	 * Mode 0 loads the next page at mStartPos; any other mode clears all rows and starts from 0.
	 * If mTradeNotRequestFlag is set, this call only clears it and sends nothing. A date-range
	 * query with an empty date also sends nothing and leaves the loading state unchanged.
	 */
	protected void SendRequest(int mode) {
		
		if (mMyApp.mTradeNotRequestFlag) {
			mMyApp.mTradeNotRequestFlag = false;
    	}
    	
    	else {
    		if (mQueryData.header.querytype == 1
			    && (mDate_Start.length() == 0 || mDate_End.length() == 0)) {
    			L.e(TAG, "SendRequest: Date is null!");
    		}
    		
			else {
				L.d(TAG, "SendRequest");
				
				if(mode != 0) {
				    mListDetailDatas.clear();
				    mListDatas.clear();	    
				    mStartPos = 0;
				}

		        // Stays true until refreshUI(false) runs on the reply or an error, which blocks
		        // further scroll paging meanwhile.
		        mLoading = true;
		    	mListAdapter.showLoading(true);
		    	
		    	// Must be set before the request so its reply and error messages reach this
		    	// layout's mHandler.
		    	mMyApp.mTradeNet.setMainHandler(mHandler);
		    	
			    // Dispatch is on func_childid; only some branches pass mStartPos and mRequestNum,
			    // and the others send no paging position.
			    switch(mQueryData.header.func_childid) {
					
				case 2:
					mMyApp.mTradeNet.Request_QueryMoney();			// "客户资金信息查询"
					break;
					
				case 9:
					mMyApp.mTradeNet.Request_QueryMList(
						    mStartPos, mRequestNum, mDate_Start, mDate_End);	
					break;
					
				case 82:
					mMyApp.mTradeNet.Request_KXCT_82(0, mDate_Start, mDate_End);
					break;
					
				case 83:
					mMyApp.mTradeNet.Request_KXCT_83(0);
					break;
					
				case 111:
					mMyApp.mTradeNet.Request_RZRQ_Query_DanBao("", 0, mStartPos, mRequestNum);
					break;
		        
				case 112:
					mMyApp.mTradeNet.Request_RZRQ_Query_BiaoDi(
		    				"", 0,  mStartPos, mRequestNum);
					break;
					
				case 115:
					mMyApp.mTradeNet.Request_RZRQ_Query_ZCFuZhai(0);
					break;
					
				case 137:
					mMyApp.mTradeNet.Request_RZRQ_Query_ZCFuZhai_137(0);
					break;
				case 14:   // "可申购新股查询",
					mMyApp.mTradeNet.Request_QueryNewStock(mDate_Start, mDate_End, "", 0); 	
					
					break;
				case 15:// "中签查询,
					mMyApp.mTradeNet.Request_QueryZhongQian(mDate_Start, mDate_End, "", 0);
					break;
				case 16: 	// "交割单",
					mMyApp.mTradeNet.Request_QueryJiaoGe(mDate_Start, mDate_End, 1, 0);	    
					break;
				
				case 55:
					Fund_Trade_Request.Request_QueryEntrust(mMyApp.mTradeNet, mMyApp.m_AccountInfo, "", "", "", "");
					break;
					
				case 56:
					Fund_Trade_Request.Request_QueryHisEntrust(mMyApp.mTradeNet, mMyApp.m_AccountInfo, "", "", "",
							"", mDate_Start, mDate_End);
					break;
					
				case 57:
					Fund_Trade_Request.Request_QueryBargain(mMyApp.mTradeNet, mMyApp.m_AccountInfo, "", "", "",
							mDate_Start, mDate_End);
					break;
				
				case 117:
					mMyApp.mTradeNet.Request_RZRQ_Query_WPCContract(0, mStartPos, mRequestNum);
					break;
					
				case 118:
					mMyApp.mTradeNet.Request_RZRQ_Query_YPCContract(0, mStartPos, mRequestNum);
					break;
					
				case 113:
					mMyApp.mTradeNet.Request_RZRQ_Query_RZFuZhai("", 0, 0, mStartPos, mRequestNum);
					break;
					
				case 114:
					mMyApp.mTradeNet.Request_RZRQ_Query_RQFuZhai("", 0, 0, mStartPos, mRequestNum);
					break;
					
				case 120:
					mMyApp.mTradeNet.Request_RZRQ_Query_RZXinYong("", "", 0, 0, mStartPos, mRequestNum);
					break;
					
				case 121:
					mMyApp.mTradeNet.Request_RZRQ_Query_RQXinYong("", "", 0, 0, mStartPos, mRequestNum);
					break;
					
				case 124:
					mMyApp.mTradeNet.Request_RZRQ_Query_RZDetail("", "", 0, 0, mStartPos, mRequestNum);
					break;
					
				case 125:
					mMyApp.mTradeNet.Request_RZRQ_Query_RQDetail("", "", 0, 0, mStartPos, mRequestNum);
					break;
				// Any other child id uses the generic request; date field ids and dates go only
				// with query type 1, while other types send zeros and empty strings.
				default:
					if(mQueryData.header.querytype == 1)
						mMyApp.mTradeNet.Request_Query(
								mQueryData.header.func_mainid,
								mQueryData.header.func_childid,
								mStartPos,  mRequestNum, 
								mQueryData.header.id_date_start,
								mQueryData.header.id_date_end, mDate_Start, mDate_End);
					else
						mMyApp.mTradeNet.Request_Query(
								mQueryData.header.func_mainid,
								mQueryData.header.func_childid,
								mStartPos,  mRequestNum, 
								0, 0, "", "");
					break;
				}	
			}
		}
	}
	
	//品种金额计算
	protected void updateMoneyInfo()
	{
    	double zsz = 0, zzc = 0;    	
   		
    	L.d(TAG, "updateMoneyInfo");
		int num = mMyApp.m_AccountInfo.moneyInfo.size();	
		double temp_fxj;
		double temp_zsz;
		
		NumberFormat nbf = NumberFormat.getInstance();
	    // At least three decimals; grouping separators are removed from the per-currency values
	    // below.
	    nbf.setMinimumFractionDigits(3);
	    
	    //各币种：折市值与折资产，并按汇率累计总额
	    for(int i=0; i<num; i++){
	    	
	    	AccountInfo.MoneyInfo money = mMyApp.m_AccountInfo.moneyInfo.get(i);
	    	
	    	for(int k=0; k<mListDetailDatas.size(); k++) {
	    		Map<Integer,String> map = mListDetailDatas.get(k);
	    		
	    		String code = map.get(15);
				if(code.compareTo(money.hbmc) == 0) {
					//update m_CCSZ
					String strValue_temp;
					int bz = money.hbdm;
					// The currency code must be positive and inside the m_CCSZ array. Otherwise
					// the row is still rebuilt below, but fields 32 and 33 and the totals are left
					// unchanged.
					if(bz > 0 && bz < mMyApp.m_AccountInfo.m_CCSZ.length){
						temp_fxj = safeParseDouble(money.zjye_for_zsz);
						temp_zsz = safeParseDouble(money.hl);
						
						//品种折市值
						strValue_temp = nbf.format(mMyApp.m_AccountInfo.m_CCSZ[bz]);
						try{
							if(strValue_temp != null)
								strValue_temp = strValue_temp.replaceAll(",", "");
						}catch(Exception e){}
						map.put(32, strValue_temp);
						
						//品种折资产
						String strValue = nbf.format(mMyApp.m_AccountInfo.m_CCSZ[bz]+temp_fxj);
						try{
							if(strValue != null)
								strValue = strValue.replaceAll(",", "");
						}catch(Exception e){}
						map.put(33, strValue);
						
						zsz += mMyApp.m_AccountInfo.m_CCSZ[bz] * temp_zsz;
						zzc += (mMyApp.m_AccountInfo.m_CCSZ[bz]+temp_fxj) * temp_zsz;
						
					}
					
					// The break means only the first matching row per currency is updated.
					mListDatas.set(k, getListData(map));
					break;
				}
	    	}		
    	}
	    
	    //汇总行（币种代码为-1）：总市值与总资产
	    for(int i=0; i<num; i++){		    	
	    	AccountInfo.MoneyInfo money = mMyApp.m_AccountInfo.moneyInfo.get(i);
	    	
	    	for(int k=0; k<mListDetailDatas.size(); k++) {
	    		Map<Integer,String> map = mListDetailDatas.get(k);
	    		int bz = money.hbdm;
				// A currency with code -1 marks the summary line; it writes the totals into the
				// row whose field 15 matches its name, and its own balance and rate are read but not used.
				if(bz == -1 && money.hbmc.equals(map.get(15))){
					
					temp_fxj = safeParseDouble(money.zjye_for_zsz);
					temp_zsz = safeParseDouble(money.hl);
					//总市值
					String strValue = nbf.format(zsz);
					map.put(32, strValue);
					//总资产	
					strValue = nbf.format(zzc);
					map.put(33, strValue);
					
					mListDatas.set(k, getListData(map));
					break;
				}
			}		
		}
		
		mListAdapter.notifyDataSetChanged();
	}
	
	//返回数值，容错处理
	private double safeParseDouble(String str){
		
		double ret = 0;
		
		try{
			ret = Double.parseDouble(str); 
			
		}catch(Exception e) {
			L.e(TAG, "safeParseDouble--->str = " + str);
			ret = 0;
		}
		
		return ret ;
	}
	
	//查询数据跟行情数据进行合并
	protected void updateStockData() {
		
		int num = mMyApp.mTradeStockList.size();
		
		for(int i = 0 ; i < num; i ++){
			
			tagLocalStockData stock = mMyApp.mTradeStockList.get(i);
			
			for (int k = 0; k < mListDetailDatas.size(); k++) {
				Map<Integer,String> map = mListDetailDatas.get(k);
				
				String code = map.get(8);
				if(code.compareTo(stock.code) == 0) {
					
					String strStockName = map.get(9);
					if(strStockName == null || strStockName.length() <= 0)
						map.put(9, stock.name);
					
					mListDatas.set(k, getListData(map));
				}
			}
		}
		
		mListAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Only the false case does anything: it ends the loading state and hides the indicator;
	 * passing true has no effect.
	 */
	protected void refreshUI(boolean refresh)
	{
		if(!refresh) 
		{
			//"更新完成";  
			if(mLoading)
				mLoading = false;
			if(mListAdapter != null)
				mListAdapter.showLoading(false);	
		}	
	}
	
	/**
	 * Column order and content follow tradeHV_cfg_array_ColItems, not ids. Each item id looks up
	 * its value in the map and adds it at width 100 in a colour chosen from field 20, which
	 * becomes 0, and so black, when missing or not numeric.
	 */
	protected TradeListItemView.ListData getListData(Map<Integer,String> map)
	{
		TradeListItemView.ListData data = new TradeListItemView.ListData();
		int j = 0;
		int _width = 100;
		
		String str_mmlb = map.get(20);
	
		try{		
			mmlb = Integer.parseInt(str_mmlb);
		}catch(Exception e){
			e.printStackTrace();
			mmlb = 0;
		}
		
		int color = getColorByMMLB(mmlb);
		
		int itemnum = mQueryData.tradeHV_cfg_array_ColItems.size();	
		
		for (j = 0; j < itemnum; j ++) {
			
			data.addListField(map.get(mQueryData.tradeHV_cfg_array_ColItems.get(j)),
							  _width, color);
		}	
		
		return data;
	}

		
	/**
	 * Example: 5 gives the buy colour, 49 the sell colour, and any value outside the two sets
	 * gives black.
	 */
	public int getColorByMMLB(int mmlb)
	{
		int color = Color.BLACK;	
		if(mmlb == 1 || mmlb == 5 || mmlb == 48 || mmlb == 50)			
			color = Trade_Define_UI.COLOR_TXT_LISTITEM_BUY;
		else if(mmlb == 2 || mmlb == 6 || mmlb == 49 || mmlb == 51)			
			color = Trade_Define_UI.COLOR_TXT_LISTITEM_SELL;
		
		return color;
	}

	///////////////////////////////////////////////////////
	public DatePickerDialog.OnDateSetListener StartDateSetListener =
	        new DatePickerDialog.OnDateSetListener() {

	        @Override
	        public void onDateSet(DatePicker view, int year, 
	                int monthOfYear, int dayOfMonth) {
	            mYear_Start = year;
	            mMonth_Start = monthOfYear;
	            mDay_Start = dayOfMonth;
	            mDate_Start = mYear_Start + "/" + STD.getNumString(mMonth_Start + 1) + "/" + STD.getNumString(mDay_Start);
	           
	            updateDisplay(R.id.btn_date_start, mYear_Start, mMonth_Start, mDay_Start);	        	
	        }
	   };
	   
	   public DatePickerDialog.OnDateSetListener EndDateSetListener =
		        new DatePickerDialog.OnDateSetListener() {

		        @Override
		        public void onDateSet(DatePicker view, int year, 
		                int monthOfYear, int dayOfMonth) {
		            mYear_End = year;
		            mMonth_End = monthOfYear;
		            mDay_End= dayOfMonth;
		            mDate_End = mYear_End + "/" + STD.getNumString(mMonth_End + 1) + "/" + STD.getNumString(mDay_End);
		           
		            updateDisplay(R.id.btn_date_end, mYear_End, mMonth_End, mDay_End);	        	
		        }
		   };
		   
		//////////////////////////////事件处理类
			protected Handler mHqHandler = new Handler() {	
				@Override
				public void handleMessage(Message msg) {
					switch (msg.what) {						
						case 100:
							if (mMyApp.mTradeStockList.size() >= 1) {
								updateStockData();
							}
							break;
									
						default:                
							break;
					}
				}
			};
		    
		/**
		 * 200 is a data reply for this query's child id, 201 an error text, 202 lock, 203 timeout,
		 * 204 disconnect, 210 an adapter button, and 212 switches to the login view; the dialogs
		 * below post 212 when their button is pressed.
		 */
		protected Handler mHandler = new Handler()
	    {
			@Override
	        public void handleMessage(Message msg) {
				
				switch(msg.what)
				{			
					case 200:
						if(msg.arg1 == mMSGID)
							proc_MSG_UPDATE_DATA(msg);
						break;
						
					case 210:
						proc_MSG_ADAPTER_BUTTON_CLICK(msg);
							break;		
							
					 case 201:
						 proc_MSG_RET_ERROR(msg);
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
	                    
					 case 212:
						mMyApp.mTabHost.changeToLoginView();
						break;
					
				  default:
                     break;
				}
				super.handleMessage(msg);			
	        }
	    };
	    
	    /**
	     * Ends the loading state first, then replaces mdbf with the new page so loadListData reads
	     * these records.
	     */
	    protected void proc_MSG_UPDATE_DATA(Message msg) {
			
			refreshUI(false);	
			
			mdbf = (MDBF)msg.obj;

			loadListData();
		}
	    
	    /**
	     * Left empty here; a subclass that needs adapter button clicks overrides this method.
	     */
	    protected void proc_MSG_ADAPTER_BUTTON_CLICK(Message msg) {
		}
	    
	    /**
	     * msg.obj must be a String; an empty text ends loading without showing a prompt.
	     */
	    protected void proc_MSG_RET_ERROR(Message msg) {
			L.d(TAG, "proc_MSG_RET_ERROR");
			
			refreshUI(false);	
			
			String err = (String)msg.obj;

			if(err.length()>0) {
				MsgPrompt.showMsg(mContext, "提示", err);
			}
		}
	    
	    /**
	     * The dialog shows only while logged in to trading; its button posts 212 to return to the
	     * login view.
	     */
	    protected void proc_MSG_TIMEOUT(Message msg) {
			L.d(TAG, "proc_MSG_TIMEOUT");
			
			refreshUI(false);
			
			if(mMyApp.mTradeLoginFlag)
	    	{
				new AlertDialog.Builder(mMyApp.mTabHost)
	            .setTitle(R.string.trade_timeout_title)
	             .setMessage(R.string.trade_timeout_msg)
	             .setPositiveButton("确定", new DialogInterface.OnClickListener() {
	                 public void onClick(DialogInterface dialog, int whichButton) {
	                 
	                     if(mHandler != null) {
	                         Message Msg = mHandler.obtainMessage(
	                         		212, 0, 0, 0);
	                         mHandler.sendMessage(Msg);
	                     }
	                 }
	             })
	            .create().show();
	    	}
		}
	    
	    /**
	     * Same flow as a timeout, with the lock title and message.
	     */
	    protected void proc_MSG_LOCK(Message msg) {
			L.d(TAG, "proc_MSG_LOCK");
			
			refreshUI(false);
			
			if(mMyApp.mTradeLoginFlag)
	    	{
				new AlertDialog.Builder(mMyApp.mTabHost)
	            .setTitle(R.string.trade_lock_title)
	             .setMessage(R.string.trade_lock_msg)
	             .setPositiveButton("确定", new DialogInterface.OnClickListener() {
	                 public void onClick(DialogInterface dialog, int whichButton) {
	             
	                     if(mHandler != null) {
	                         Message Msg = mHandler.obtainMessage(
	                           		212, 0, 0, 0);
	                         mHandler.sendMessage(Msg);
	                     }
	                 }
	             })
	            .create().show();
	    	}	
		}
	    	    
	    /**
	     * The dialog cannot be cancelled, so the only way to close it is the button, which goes to
	     * the login view.
	     */
	    protected void proc_MSG_DISCONNECT(Message msg) {
			L.d(TAG, "proc_MSG_DISCONNECT");
			
			refreshUI(false);
			
			if(mMyApp.mTradeLoginFlag)
	    	{
				new AlertDialog.Builder(mMyApp.mTabHost)
	            .setTitle(R.string.trade_disconnect_title)
	             .setMessage(R.string.trade_disconnect_msg)
	             .setCancelable(false)
	             .setPositiveButton("确定", new DialogInterface.OnClickListener() {
	                 public void onClick(DialogInterface dialog, int whichButton) {
	                     if(mHandler != null) {
	                     	Message Msg = mHandler.obtainMessage(
									212
		                        		, 0, 0, 0);
	                        mHandler.sendMessage(Msg);
	                     }
	                 }
	             })
	            .create().show();
	    	}
		}
}
