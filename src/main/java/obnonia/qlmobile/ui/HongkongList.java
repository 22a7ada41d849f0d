/*
 * An Android screen that shows a sortable, paged list of Hong Kong market quotes. onCreate reads
 * an optional sub-title id to choose the market, then builds the sub-title tabs, the column
 * configuration, the header and the list. onResume resets paging and sort state and calls
 * refreshCtrls, which sends the first request. Each request registers this activity's handler as
 * the application's main handler. Replies with codes 100 or 101 copy the shared response
 * (mSort_Response and getStockDataList) into listDatas at the returned start row. Header taps,
 * menu choices, the end of a scroll and the switch button all move the shared paging window
 * (mStartPos, mRequestNum) and mSortType before calling sendRequest.
 */
package obnonia.qlmobile.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import obnonia.qlmobile.R;
import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.data.tagLocalStockData;
import obnonia.qlmobile.data.tagSubject;
import obnonia.qlmobile.net.globalNetProcess;
import obnonia.qlmobile.tools.HQSortFunc;
import obnonia.qlmobile.tools.HVListView;
import obnonia.qlmobile.tools.L;
import obnonia.qlmobile.tools.ViewTools;
import obnonia.qlmobile.view.Ctrl_SubTitle;

public class HongkongList extends BaseActivity {

	private static final String TAG = HongkongList.class.getSimpleName();  

	/**
	 * Number of rows requested each time paging is reset to the top of the list.
	 */
	private static final int LISTNUM_DEFAULT = 10;
	private static final int TYPE_SWITCH_BAOJIA = 1;
	private static final int TYPE_SWITCH_ZHULI = 2;
	/**
	 * Market names, indexed by mMarketIndex. Entry i belongs to sub-title id sub_titles_id[i],
	 * which is 14 + i, and the title label shows marketItems[mMarketIndex].
	 */
	private static final String[] marketItems = {
        "香港指数", "香港主板", "香港创业", "香港窝轮", "香港牛熊", "香港国企", "香港红筹"
	};
	
	/**
	 * Labels for the sort-category menu. The menu index picks the code at the same position in
	 * typeIDS, so "总量" at index 2 sends sort code 6.
	 */
	private static final CharSequence[] typeItems = {
        "幅度", "涨跌", "总量", "金额", "换手"
	};
	
	/**
	 * Sort field codes parallel to typeItems. They are the same codes that addCurSortField
	 * switches on.
	 */
	private static final int[] typeIDS = {1, 2, 6, 7, 4};
	
	private static final CharSequence[] orderItems = {
        "正序", "逆序"
	};
	
	/**
	 * Column labels, display names and field ids copied from the application by initConfig. ids
	 * drives one field per column in loadListData, and heads drives one header view per column in
	 * initHeader.
	 */
	private CharSequence[] heads;
	private CharSequence[] names;
	private int[] ids;
	/**
	 * Row models for the adapter, indexed by absolute row position in the sorted list.
	 * loadListData overwrites or appends rows at mStartPos + i.
	 */
	private ArrayList<MyListItemView.ListData> listDatas;
	
	private MyListAdapter mListAdapter;
	private HVListView mListView;
	
	protected View.OnClickListener mListHeaderClickListener;
	protected AdapterView.OnItemClickListener mListItemClickListener;
	protected AbsListView.OnScrollListener mListScrollListener;
	
	private Button m_btnSwitch;
	
	private ArrayList<tagLocalStockData> mStockDataList = new ArrayList<tagLocalStockData>();	
	private Intent stockIntent = null;	
	
	/**
	 * Offset into marketItems and sub_titles_id, so the default 1 means sub-title id 15.
	 */
	private int mMarketIndex = 1;	
	private int mTypeIndex = 0; 
	private int mOrderIndex = 0;
	
	/**
	 * Filled by onScroll with the visible row count and the first visible row. mCount is the
	 * adapter count read when scrolling stops.
	 */
	private int mShowNum = 0;
	private int mVisiblePos = 0;
	private int mCount = 0;

	/**
	 * Paging window of the next request: rows starting at mStartPos, mRequestNum of them. mLoading
	 * shows the adapter's loading state and blocks row taps. mTotalNum is the server's total row
	 * count.
	 */
	private int mRequestNum = LISTNUM_DEFAULT;
	private int mStartPos = 0;
	private boolean mLoading;
	private int mTotalNum; 
	
	public Ctrl_SubTitle m_subTitle;
	
	/**
	 * mSortType keeps the field code in its low 7 bits and uses bit 0x80 for descending order.
	 * bOrderFlag mirrors that bit. mSortTypeLast lets a repeat tap on the first column skip a new
	 * request.
	 */
	private int mSortTypeLast = 0; //上次请求的排序指令	
	private int mSortType = 0x00;	//当前请求的排序指令	
	private int mSortMarket = 0;
	private int mStockType = 0;
	private boolean bOrderFlag = true;  // true: 正序， false: 逆序
	
	/**
	 * Toggled together with _func_id by the switch button: type 1 pairs with 1001 and type 2 with
	 * 1002. _func_id selects the column set that initConfig loads.
	 */
	private int mListType = 1;
	
	/**
	 * Passed to initConfig_HQ, so it must be set before initConfig runs.
	 */
	public int _func_id = 1001;
	
	/**
	 * Suffix marking the sorted column. The header listener and setHeaderText detect it as the
	 * last character and strip it.
	 */
	private final static String arraw_asc = "↑";
	private final static String arraw_desc = "↓";
	

	/**
	 * Header TextViews in column order, one per entry of heads, with index 0 as the first column.
	 * initHeader rebuilds this list each time it runs.
	 */
	private ArrayList<TextView> array_headText = new ArrayList<TextView>();
	/**
	 * Header index of the last sort choice. It is reset to 0 whenever the sort returns to its
	 * default.
	 */
	private int m_LastHeadIndex = 0;

	/**
	 * Menu item ids handled by onOptionsItemSelected.
	 */
	private static final int MENU_MARKET 		= Menu.FIRST;
	private static final int MENU_SORTTYPE 		= Menu.FIRST+1;
	private static final int MENU_ORDER 		= Menu.FIRST+2;
	
	//子标题  
	private final static String []sub_titles = 
		{marketItems[0],marketItems[1],marketItems[2],marketItems[3],marketItems[4],marketItems[5],marketItems[6]};
	private ArrayList<tagSubject> m_list_subTitle = new ArrayList<tagSubject>();
	/**
	 * Sub-title ids parallel to sub_titles. Ids 19 and 20 are sent through Request24 with a board
	 * id from getBoardID, and the rest through RequestStockSort.
	 */
	private static final int []sub_titles_id = 
		{14, 15, 16, 17, 18, 19, 20};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        
	    setContentView(R.layout.mystock);
	    
		// A positive sub_title_id extra becomes a market index by subtracting 14: id 17 gives
		// index 3, "香港窝轮". A zero or missing extra keeps the default 1.
		final Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			final int sub_title_id = bundle.getInt("sub_title_id");
			if(sub_title_id > 0){
				mMarketIndex = sub_title_id - sub_titles_id[0];
		    	L.d(TAG, "onCreate--->sub_title_id = " + sub_title_id);			
			}
		}
		
		TextView label = (TextView) findViewById(R.id.title);
		label.setText(marketItems[mMarketIndex]);		
		
        // The application object is set before initSubTitle and initConfig, because both read from
        // it.
        mMyApp = (QLMobile)this.getApplication();
		mContext = this;
        
        mMyApp.mHongkongListActivity = this;
        
        initHandler();		
		
    	initSubTitle();	

		
    	// Order matters here. initConfig fills heads, initCtrls creates mListView, and initHeader
    	// needs both. initCtrlsListener also needs mListView.
    	initConfig();
        initCtrls();
        initHeader();
        initCtrlsListener();
        
    	// The loading state stays on until the first reply reaches the handler.
    	mLoading = true;
    	mListAdapter.showLoading(mLoading);
  		
  		mStartPos = 0;
  		mRequestNum = LISTNUM_DEFAULT;
  		
  		// Sets mSortMarket and mStockType from the sub-title id, for example 15 gives market 3 and
  		// type 10.
  		getSortMarket_StockType(mMarketIndex + sub_titles_id[0]);

  		// Starts with sort code 0 in ascending order. No request is sent here; the first one goes
  		// out from onResume through refreshCtrls.
  		mSortType = 0;
  		bOrderFlag = true;
  		mSortType &= 0x7F;
  		m_LastHeadIndex = 0;
	}
    
    protected void initHandler(){
    	// Code 100 is a reply to a request and closes the progress display. Code 101 is pushed
    	// data and leaves the progress display alone. Both clear the loading state and merge rows
    	// through loadListData. Code 111 rebuilds and re-requests through refreshCtrls, and 103
    	// switches the tab host to view 17. super.handleMessage runs for every code.
    	mHandler = new MyHandler(this){
    		@Override
    		public void handleMessage(Message msg){
    			switch(msg.what){
    			case 100:
    				//行情返回成功,直接显示到UI
    			case 101:
    				if(msg.what == 101)
    				{
    					L.i(TAG, "handleMessage--->MSG_PUSH_DATA");
    				}
    				else
    				{
    					closeProgress();
            		}
    				
    				if(mLoading)
            		{
            			mLoading = false;
            			mListAdapter.showLoading(mLoading);
            		}
        			loadListData();
    				break;
    			case 111:
    				L.i(TAG, "handleMessage--->MSG_REFRESH_BACKFROMSEARCH");
            		refreshCtrls();
            		break;
    			case 103:
    				mMyApp.mTabHost.changeToStockInfoView(17);
    				break;
    			default:
    				break;
    			}
    			super.handleMessage(msg);
    		}
    	};
    }
    
	/**
	 * Builds one tabSubject per market, then shows the tabs with id mMarketIndex + 14 selected.
	 */
	protected void initSubTitle() {
		for (int i = 0; i < sub_titles.length; i++) {
			tagSubject obj = new tagSubject(sub_titles_id[i], sub_titles[i]);
			m_list_subTitle.add(obj);
		}	
		
		if(m_subTitle == null){
			m_subTitle = (Ctrl_SubTitle)findViewById(R.id.sub_title);
		}
		
		int nHeight = (int) getResources().getDimension(R.dimen.sub_title_height);
		
		m_subTitle.updateView(0, mMyApp.mScreenSize.widthPixels,nHeight,
				mMarketIndex + sub_titles_id[0], "港股", m_list_subTitle);
		
		m_subTitle.setOnButtonChangedListener(new Ctrl_SubTitle.OnButtonChangedListener() {
			
			@Override
			public boolean onButtonChanged(View v, int data, int id, String title) {
				// data is treated as the 0-based market index and id as the sub-title id.
				// OnChangeMarketRequest uses id to choose the request parameters.
				if(mMarketIndex != data)
				{
					mMarketIndex = data;
					OnChangeMarketRequest(id);
				}
				
				return false;
			}
		});
	}
    
    /**
     * Asks the application to load the column set for _func_id, then copies its label, name and id
     * arrays.
     */
    protected void initConfig(){
    	L.i(TAG, "initConfig");
    	mMyApp.initConfig_HQ(_func_id);
    	heads = mMyApp.hq_cfg_heads;
    	names = mMyApp.hq_cfg_names;
    	ids = mMyApp.hq_cfg_ids;
    }
    
    protected void initHeader(){
    	// The listener is built once and reused by every header rebuild.
    	if(mListHeaderClickListener == null){
        	mListHeaderClickListener = new View.OnClickListener(){
    		@Override
    		public void onClick(View v){
    			L.i(TAG, "mListHeaderClickListener");

    			TextView head = (TextView)v;

    			String headText = new String();
    			int index = 0;

    			// Finds the column whose label, minus any trailing arrow, matches heads[i]
    			// ignoring case. If nothing matches, index stays 0.
    			for(int i = 0; i < heads.length; i++)
    			{
    				headText = head.getText().toString();
    				
        			if( head.getText().toString().endsWith(arraw_desc) || head.getText().toString().endsWith(arraw_asc) )
        			{
        				headText = headText.substring(0, headText.length() - 1);
        			}
        												
					if(headText.compareToIgnoreCase(heads[i].toString()) == 0)
    				{
    					L.i(TAG, "headText = " + headText + ", heads = " + heads[i]);
    					index = i;
    					break;
    				}
    			}													

	   			// The first column never toggles order. A repeat tap with the same sort code
	   			// returns without a request; otherwise it forces ascending order.
	   			mSortType = HQSortFunc.getSortType(mMyApp.hq_cfg_sortType[index]);
    			if(headText.compareToIgnoreCase(heads[0].toString()) == 0)
    			{
    				if(mSortTypeLast == mSortType){
    					L.e(TAG, "Sort not! mSortTypeLast==mSortType");
    					return;
    				}
    				bOrderFlag = true;  
    				mSortType &= 0x7F;
    			}

    			mSortTypeLast = mSortType;
    			
    			if(mSortType == 0){
    				L.e(TAG, "Sort not! headText = " + headText);
    			}
    			
    			L.i(TAG, "Sort type = " + mSortType);

    			//发送请求
    			mLoading = true;
    			mListAdapter.showLoading(mLoading);
    			mStartPos = 0;
    			mRequestNum = LISTNUM_DEFAULT;
    			listDatas.clear();
    			mListAdapter.notifyDataSetChanged();
    			
    			// Reads the arrow before setHeaderText changes it. A header without an arrow or
    			// with ↑ becomes ascending and shows ↓. A header showing ↓ becomes descending
    			// (0x80 set) and shows ↑. For example, two taps on "涨跌" show "涨跌↓" and then "涨跌↑".
    			if( head.getText().toString().endsWith(arraw_desc) )
	   			{
    				bOrderFlag = false;
    				mSortType |= 0x80;
	   			}
	   			else
	   			{
	   				bOrderFlag = true;
	   				mSortType &= 0x7F;
	   			}
	   			
        		setHeaderText(head);	
        		
        		m_LastHeadIndex = index;
        		
	   			sendRequest();
    		}
    	};
    	}


    	LinearLayout layout_listheader = (LinearLayout)findViewById(R.id.listheader);
    	layout_listheader.removeAllViews();
    	array_headText.clear();
    	
    	LinearLayout layout = (LinearLayout)LayoutInflater.from(mContext).inflate(R.layout.hq_list_item, null);    	
    	LinearLayout layout_item = (LinearLayout)layout.findViewById(R.id.item1);
    	LinearLayout layout_data = (LinearLayout)layout.findViewById(R.id.head);
        
    	layout.setVerticalGravity(Gravity.CENTER);
    	layout_item.setVerticalGravity(Gravity.CENTER);
    	layout_data.setVerticalGravity(Gravity.CENTER);
    	
    	ViewGroup.LayoutParams params = layout_item.getLayoutParams();
		// The fixed block holds the first column only. Its view is 100 wide, while the TextView
		// inside is laid out at 120.
		params.width = 100;
		layout_item.removeAllViews();
		layout_item.setLayoutParams(params);
		layout_item.setPadding(0, 0, 0, 0);
    	
		params = layout_data.getLayoutParams();
		// Column 1 is 120 wide and every later column is 80, so six heads give 4 × 80 + 120 = 440.
		params.width = (heads.length -2) * 80 + 120;
		layout_data.setLayoutParams(params);
		
		//防止heads为空
		if(heads != null){
	        //第一列		 放code 和name字段
	        TextView item0 = new TextView(mContext);
	        
	        // The first column, 120 wide, stays outside the data block that scrolls with the list.
	        LinearLayout.LayoutParams param0 = new LinearLayout.LayoutParams(120, ViewGroup.LayoutParams.WRAP_CONTENT, 17);
	        
	        item0.setGravity(Gravity.CENTER);
	        int textSizeTemp = (int) getResources().getDimension(R.dimen.font_middle);
	        item0.setTextSize(textSizeTemp);
	        	        
	        item0.setText(heads[0]);  //设置第一个字段内容
	        
	        item0.setTextColor(Color.GRAY);
	        item0.setOnClickListener(mListHeaderClickListener);
	        layout_item.addView(item0, param0); 
	        
	        array_headText.add(item0);
	        
	        //除第一列外 放header字段
	        for(int i=1; i < heads.length; i++){		
	        	TextView item = new TextView(mContext);
	        	
	            // Column 1 is 120 wide and later columns are 80, matching the width set on the
	            // data block above.
	            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(i == 1 ? 120 : 80, 
	            													ViewGroup.LayoutParams.WRAP_CONTENT, 17);
	            item.setGravity(Gravity.CENTER);
	            textSizeTemp = (int) getResources().getDimension(R.dimen.font_middle);
		        item.setTextSize(textSizeTemp);
		        
	            item.setText(heads[i]);  //设置第i个字段内容	            
	            item.setTextColor(Color.GRAY);
	            
	            item.setOnClickListener(mListHeaderClickListener);
	            
	            layout_data.addView(item, param);
	            
	            array_headText.add(item);
	        }
		}else{
			L.e(TAG, "heads==null!");
		}
		
		layout_listheader.addView(layout);
		// params now holds the data block's layout, so the list is given the same width as the
		// header columns.
		mListView.mListHead = layout_data;
		mListView.setWidth(params.width);		
    }
    
    protected void initCtrls(){
    	// The list view, listDatas and adapter are created once. Later code only clears or refills
    	// listDatas in place.
    	if(mListView == null){
        	mListView  = (HVListView)findViewById(R.id.listview);        
            listDatas = new ArrayList<MyListItemView.ListData>();
            mListAdapter = new MyListAdapter(mMyApp, this, mListView, listDatas, 1);
            mListView.setAdapter(mListAdapter);
    	}
    	
    	m_btnSwitch = (Button)findViewById(R.id.btn_switch);
    	// The button is hidden, but its listener stays wired.
    	m_btnSwitch.setVisibility(View.GONE);
    	m_btnSwitch.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view){
				// _func_id changes before initConfig so that the other column set is loaded.
				// initHeader then rebuilds the header from it, and the sort returns to its default
				// before the request.
				if(mListType == 2){
					mListType = 1;
					m_btnSwitch.setText("主 力");
					_func_id = 1001;		
				}else{
					mListType = 2;
					m_btnSwitch.setText("报 价");
					_func_id = 1002;					
				}
				mListView.resetToDefaultPos();

		        initListData(); //清空数据,重建列表
		        
		        initConfig();
		        initHeader();
		        
				{
					//发送请求
					mLoading = true;
					mListAdapter.showLoading(mLoading);
					mStartPos = 0;
					mRequestNum = LISTNUM_DEFAULT;
					
					mSortType = 0;
					bOrderFlag = true;
					mSortType &= 0x7F;
					m_LastHeadIndex = 0;
				}
		        
		        sendRequest();				
			}
    		
    	});
    	
    	Button searchBtn = (Button)findViewById(R.id.search_btn);
    	searchBtn.setOnClickListener(new View.OnClickListener(){
    		@Override
    		public void onClick(View view){
    			// The search window receives this activity's handler, read back from the
    			// application. Message 111 on that handler re-runs refreshCtrls.
    			mMyApp.setMainHandler(mHandler);
        		
        		Handler hRefresh = mMyApp.getMainHandler();
        		
        		SearchWindow searchwnd = SearchWindow.getInstance(mMyApp, mContext, hRefresh, mListView);
        		searchwnd.show();
    		}
    	});
    	
    	final ImageButton settingBtn = (ImageButton)findViewById(R.id.setting_btn); 
    	settingBtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				new AlertDialog.Builder(mContext)
		        .setTitle("选择市场")
		        .setSingleChoiceItems(marketItems, 
		        		mMarketIndex,
		                new DialogInterface.OnClickListener() {

		                @Override
		                public void onClick(DialogInterface dialog, int item) {
		                	if(mMarketIndex != item)
		                	{
		                		mMarketIndex = item;
		                    	OnChangeMarketRequest(item);	                    	
		                	}
		                    dialog.dismiss();
		                }
		        })
		        .setNegativeButton("取消", null)
		        .show();
			}
    	});
    	
    	// The market dialog is set up, but the button that opens it is hidden.
    	settingBtn.setVisibility(View.GONE); //去掉从HK List里面切换市场的功能
    }
    
    protected void initCtrlsListener(){
        mListItemClickListener = new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
    				int position, long id) {
    			// Taps are ignored while the list is being dragged sideways or while data is
    			// loading.
    			if(mListView.mode == HVListView.MODE_HDRAG){
    				L.i(TAG, "onItemClick--->Scrolling");
    				return;
    			}
    			if(!mLoading)
    			{
    				 ArrayList<tagLocalStockData> stockDataList = mMyApp.getStockDataList();
    				 // getStockDataList holds only the last returned page, which starts at
    				 // mStartPos. With a page starting at 20, a tap on position 23 selects entry
    				 // 3.
    				 int index = position - mStartPos;
    				 L.i(TAG, "onItemClick--->index = " + index + ", pos = " + position
    						 + ", start = " + mStartPos + ", count = " + stockDataList.size());
    				 if(index >= 0 && index < stockDataList.size()){
	    				 L.d(TAG, "onItemClick--->ok!");
	    				 tagLocalStockData stock = stockDataList.get(index);
	    				 
	    				 tagLocalStockData curStockData = mMyApp.getCurrStockData();
		     			 // Copies the chosen stock into the application's current stock before
		     			 // switching to view 17.
		     			 curStockData.copy(stock);
		    				
	    				 mMyApp.mTabHost.changeToStockInfoView(17);
    				 }
    			}
    		}
    	};
    	mListView.setOnItemClickListener(mListItemClickListener);
    	
    	//设置滚动监听
        mListScrollListener = new AbsListView.OnScrollListener(){
        	@Override
        	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount){
        		mShowNum = visibleItemCount;
        		mVisiblePos = firstVisibleItem;
        	}
        	@Override
        	public void onScrollStateChanged(AbsListView view, int scrollState){
        		switch(scrollState){
        		// Scroll state 0 means scrolling has stopped. If fewer rows are loaded than the
        		// server's total, the next window starts at the first visible row and holds twice
        		// the visible count. For example, first visible 30 with 12 shown requests rows 30
        		// to 53.
        		case 0:
        			//滚动结束
        			mCount = mListAdapter.getCount();
        			
        			if( mCount < mTotalNum)	//应向服务器请求数据 
        			{
        				mLoading = true;
        				// The loading state is shown only when the previous window start is at or
        				// above the first visible row.
        				if(mStartPos <= mVisiblePos) //能看到底端
        				{
                			mListAdapter.showLoading(mLoading);
        				}
        				mRequestNum = mShowNum*2;
        				mStartPos = mVisiblePos;
        				
        	        	L.d(TAG, "onScrollStateChanged--->mStartPos = " + mStartPos + ", mRequestNum = " + mRequestNum);
        	        	
        	        	sendRequest();
        			}
        			break;
        		case 1:	//开始滚动
        			break;
        		case 2:	//开始投掷
        			break;
        		}
        	}
        };
        mListView.setOnScrollListener(mListScrollListener);    	
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
    	// Keeps the options menu enabled whenever it is about to be shown.
    	return true;
    }
    
    @Override
    public boolean onOptionsItemSelected(final MenuItem item){
    	boolean bHandle = true;
    	switch (item.getItemId()){
	    	case MENU_MARKET:
	    		new AlertDialog.Builder(this)
	            .setTitle("选择市场")
	            .setSingleChoiceItems(marketItems, 
	            		mMarketIndex,
	                    new DialogInterface.OnClickListener() {
	
	                    @Override
	                    public void onClick(DialogInterface dialog, int item) {
	                    	if(mMarketIndex != item)
	                    	{
	                    		mMarketIndex = item;
	                        	OnChangeMarketRequest(item);	                    	
	                    	}
	                        dialog.dismiss();
	                    }
	            })
	            .setNegativeButton("取消", null)
	            .show();
	    		break;
	    	case MENU_SORTTYPE:
	    		new AlertDialog.Builder(this)
	            .setTitle("排序类别")
	            .setSingleChoiceItems(typeItems, 
	            		mTypeIndex,
	                    new DialogInterface.OnClickListener() {
	
	                    @Override
	                    public void onClick(DialogInterface dialog, int item) {
	                    	if(mTypeIndex != item)
	                    	{
	                    		mTypeIndex = item;
	                        	OnChangeTypeRequest();	                    	
	                    	}
	                        dialog.dismiss();
	                    }
	            })
	            .setNegativeButton("取消", null)
	            .show();
	    		break;
	    	case MENU_ORDER:
	    		new AlertDialog.Builder(this)
	            .setTitle("排序次序")
	            .setSingleChoiceItems(orderItems, 
	            		mOrderIndex,
	                    new DialogInterface.OnClickListener() {
	
	                    @Override
	                    public void onClick(DialogInterface dialog, int item) {
	                    	if(mOrderIndex != item)
	                    	{
	                    		mOrderIndex = item;
	                        	OnChangeOrderRequest();	                    	
	                    	}
	                        dialog.dismiss();
	                    }
	            })
	            .setNegativeButton("取消", null)
	            .show();
	    		break;
			
			default:	
				bHandle = false;
				break;
    	}
    	
    	return bHandle;
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Reports every key as unhandled without calling the superclass implementation.
        return false;
    }
    
    private void sendRequest(){
    	// Sub-titles 19 and 20 are requested by board id through Request24. All others use the
    	// sort-list request with mSortMarket and mStockType.
    	if(m_subTitle.getClickedButtonID() == 19 ||
    			m_subTitle.getClickedButtonID() == 20)
    		Request24(getBoardID(m_subTitle.getClickedButtonID()), mSortType, mStartPos, mRequestNum);
    	else
    		RequestStockSort(mSortMarket, mStockType, mSortType, mStartPos, mRequestNum);
    }
    
    private void RequestStockSort(final int market, final int stocktype, int sorttype, int startpos, int num){
    	//请求排序数据
    	L.d(TAG, "RequestStockSort--->pos: " + startpos + " num: " + num);
    	// The handler is registered before each request so that replies reach this activity's
    	// handler.
    	mMyApp.setMainHandler(mHandler);
		globalNetProcess.RequestSortList(mMyApp.mNetClass, market, stocktype, sorttype, startpos, num);
    }
    
    private void Request24(String mBoardID, int sorttype, int startpos, int num){
    	//请求24热点数据
    	L.d(TAG, "Request24--->pos: " + startpos + " num: " + num);
    	mMyApp.setMainHandler(mHandler);
		globalNetProcess.Request24(mMyApp.mNetClass, mBoardID, sorttype, 1, startpos, num, "");
    }
    
    /**
     * Resets paging to the top, clears rows, shows loading and updates the title. The current sort
     * code is kept.
     */
    private void OnChangeMarketRequest(int index){
    	L.d(TAG, "OnChangeMarketRequest--->index = " + index);
    	
  		mStartPos = 0;
  		mRequestNum = LISTNUM_DEFAULT;
  		
  		listDatas.clear();
  		
		mLoading = true;
		mListAdapter.showLoading(mLoading);
		
		
  		//标题
  		TextView title = (TextView) findViewById(R.id.title);
  		title.setText(marketItems[mMarketIndex]);

		mListView.setSelectionAfterHeaderView();
		
		// index must be a sub-title id from 14 to 20; any other value leaves mSortMarket and
		// mStockType unchanged.
		getSortMarket_StockType(index);
		
		sendRequest();
    }
    
    /**
     * Maps sub-title ids 19 and 20 to their board ids; any other id returns an empty string.
     */
    private String getBoardID(int id){
    	String ret = new String();
    	switch(id){
    	case 19:
    		ret = "505001";
    		break;
    	case 20:
    		ret = "505003";
    		break;
    	}
    	return ret;
    }
    
    /**
     * Every listed id uses market 3. Ids 19 and 20 set type 0, but sendRequest sends those through
     * Request24, which does not take these two values.
     */
    private void getSortMarket_StockType(int id){
  		switch(id){  
  		case 14:
  			mSortMarket = 3;
  			mStockType = 1;
  			break;
  		case 15:
  			mSortMarket = 3;
  			mStockType = 10;
  			break;
  		case 16:
  			mSortMarket = 3;
  			mStockType = 11;
  			break;
  		case 17:
  			mSortMarket = 3;
  			mStockType = 12;
  			break;
  		case 18:
  			mSortMarket = 3;
  			mStockType = 14;
  			break;
  		  case 19:
  	  			mSortMarket = 3;
  	  			mStockType = 0;
  	  			break;
  		  case 20:
  	  			mSortMarket = 3;
  	  			mStockType = 0;
  	  			break;
  		}
    }
    
    /**
     * Applies the menu's sort category and resets order to ascending. Every code in typeIDS is
     * below 0x80, so the descending bit is cleared.
     */
    private void OnChangeTypeRequest(){
  		mStartPos = 0;
  		mRequestNum = LISTNUM_DEFAULT;
  		
  		listDatas.clear();
  		
		mLoading = true;
		mListAdapter.showLoading(mLoading);
		
		mListView.setSelectionAfterHeaderView();
        
		//初始化次序选项
        mOrderIndex = 0;
        bOrderFlag = true;
        
        mSortType = typeIDS[mTypeIndex];
        
    	sendRequest();
    }
    
    /**
     * Flips the order flag and bit 0x80 together, so code 2 becomes 0x82 and back again on the
     * next call.
     */
    private void OnChangeOrderRequest(){
      	mStartPos = 0;
      	mRequestNum = LISTNUM_DEFAULT;
      		
      	listDatas.clear();
      		
    	mLoading = true;
    	mListAdapter.showLoading(mLoading);
    		
    	mListView.setSelectionAfterHeaderView();
    		
        if(bOrderFlag){
        	bOrderFlag = false;
        	mSortType |= 0x80;
        }else{
        	bOrderFlag = true;
        	mSortType &= 0x7F;
        }

    	sendRequest();
    }
    
    private void loadListData()
    {
    	L.d(TAG, "loadListData");
    	
    	// mStartPos is taken from the reply, so later taps and merges use the server's start row.
    	mTotalNum = mMyApp.mSort_Response.nTotalNum; 
    	mStartPos = mMyApp.mSort_Response.nStartPos;
    	
    	ArrayList<tagLocalStockData> stockDataList = mMyApp.getStockDataList();
    	for(int i=0; i < stockDataList.size();i++)
    	{
    		tagLocalStockData stock = stockDataList.get(i);
            MyListItemView.ListData data = new MyListItemView.ListData();
            // One field per configured id, each 80 wide with the colour supplied by the stock
            // data.
            for(int j=0;j<ids.length;j++)
            {
            	tagLocalStockData.tagListItemStockData item = stock.getCurData(ids[j]);
            	data.addListField(item.data, 80, item.color);
            }
            
            data.mColorAttr = stock.zd;
            
            // Rows inside the current size are replaced and the rest are appended. With 40 rows
            // and start 30, 24 stocks replace rows 30 to 39 and add 14, giving 54. If the start is
            // past the current size, rows go to the end instead of mStartPos + i.
            if(mStartPos + i < listDatas.size())
            {
            	listDatas.set(mStartPos + i, data);
            }
            else            
            	listDatas.add(data);
    	}
    	
    	mListAdapter.notifyDataSetChanged();
    }
    
    private void addCurSortField(MyListItemView.ListData data, tagLocalStockData stockData){
    	String temp = "";
    	
    	int color = Color.WHITE;
    	// Descending codes are reduced to their low 7 bits, so 0x86 becomes 6 and appends the "总量"
    	// label and the formatted volume. An unmatched code adds only an empty value field.
    	int type = mSortType;
    	if(!bOrderFlag) //逆向排序
    		type = mSortType & 0x7F;
    	
    	switch(type){    	   
    	   case 1:
        		data.addListField("幅度", 80, Color.WHITE);
        		temp = ViewTools.getRate(stockData.zdf, true);
        		break;
        	case 2:
        		data.addListField("涨跌", 80, Color.WHITE);
        		temp = ViewTools.getStringByPrice(stockData.zd, stockData.now, stockData.pricedot);
        		break;
        	
    		case 6:
    			data.addListField("总量", 80, Color.WHITE);
    			temp = ViewTools.getStringByVolume(stockData.volume, stockData.market, stockData.unit, 6, false);
        		break;
        	case 7:
        		data.addListField("金额", 80, Color.WHITE);
        		temp = ViewTools.getStringByVolume(stockData.amount, stockData.market, 100, 6, false);
        		break;        		
    		case 4:
    			data.addListField("换手", 80, Color.WHITE);
            	temp = ViewTools.getHSL(stockData.hsl, false);
            	break;
    		default:
    			break;	
    	}
    	
    	data.addListField(temp, 80, color);
    }
    
    @Override
    protected void onResume(){
    	super.onResume(); 	
    	
    	// Every return to this screen resets paging and sort, then rebuilds the header and
    	// re-requests data.
    	initValue();
    	
    	refreshCtrls();
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
    }
    
    @Override
    protected void onDestroy(){
    	super.onDestroy();    	
    }
 
    /**
     * 初始化参数 
     */
    private void initValue(){
  		mStartPos = 0;
  		mRequestNum = LISTNUM_DEFAULT;
  		
  		// mStartPos and mRequestNum are reset together with listDatas, so the next request and
  		// merge begin from row 0.
  		listDatas.clear();
  		
        mStockDataList.clear();
        
		mSortType = 0;
		bOrderFlag = true;  // true: 正序， false: 逆序
		mSortType &= 0x7F;
		// Passing the first column's view removes any arrow and adds none. This needs
		// array_headText to have been filled by initHeader, which onCreate runs first.
		setHeaderText(array_headText.get(0));
		m_LastHeadIndex = 0;
		
    }
    
    /**
     * 重设列表数据 	
     */
    private void initListData(){
        // Fills placeholder rows from the last stock list: code in gray, name in white and "----"
        // for each configured column after the second.
        final ArrayList<tagLocalStockData> stockList = mMyApp.getStockDataList(); 
        listDatas.clear();
        
        for (int i = 0; i < stockList.size() ; i++) {
            MyListItemView.ListData data = new MyListItemView.ListData();
            
            data.addListField(stockList.get(i).code, 80, Color.GRAY);
            data.addListField(stockList.get(i).name, 80, Color.WHITE);
            
            for(int j=2; j < ids.length; j++)
            {
            	data.addListField("----", 80, Color.WHITE);
            }
    		
            listDatas.add(data);
        }
  
        mListAdapter.notifyDataSetChanged();
    }
    
    private void setHeaderText(TextView head){
    	// Clears the arrow from the first header that has one and stops there. The loop runs over
    	// heads.length, so array_headText must hold one view per head.
    	for(int j=0; j<heads.length; j++){
			TextView head_old = array_headText.get(j);
			if( head_old.getText().toString().endsWith(arraw_desc) || head_old.getText().toString().endsWith(arraw_asc))
   			{
				head_old.setText(head_old.getText().toString().substring(0, head_old.getText().length()-1));
				head_old.setTextColor(Color.GRAY);
				break;
   			}
		}
    	
    	// Only non-first columns get an arrow: ↓ when the order flag is ascending and ↑ otherwise,
    	// both shown in yellow.
    	if(head.getText().toString().compareToIgnoreCase(heads[0].toString()) != 0){
			if(bOrderFlag)
			{
				head.setText(head.getText() + arraw_desc);
				head.setTextColor(Color.YELLOW);
			}
			else
			{
				head.setText(head.getText() + arraw_asc);
				head.setTextColor(Color.YELLOW);
			}
		}
    }
    
    public void refreshCtrls(){
    	L.d(TAG, "refreshCtrls");
		
    	// The list's horizontal position is reset only when rows already exist.
    	if(listDatas.size() > 0)
    		mListView.resetToDefaultPos();
        
        // Reloading the configuration and rebuilding the header removes every arrow. The request
        // then uses the current window and sort code unchanged.
        initConfig();	//重新获取字段配置信息,看是否有改动 
        initHeader();
        
		//发送请求
		mLoading = true;
		mListAdapter.showLoading(mLoading);
		
		sendRequest();
	 }
}
