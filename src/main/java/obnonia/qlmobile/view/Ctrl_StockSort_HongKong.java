/*
 * Shows a sortable, horizontally scrollable ranking of Hong Kong securities, with a sub-title bar
 * that switches between seven boards. Choosing a board reloads the column configuration held on
 * the application object, rebuilds the header, clears the rows, maps the button id to a market and
 * stock type, and sends a request; boards 19 and 20 go through Request24 with a board id, the
 * others through RequestStockSort. Header taps change the sort code and re-request from row 0, and
 * an idle scroll requests a window around the visible rows. proc_MSG_UPDATE_DATA then reads the
 * response totals and the stock list kept on the application object. Every request registers
 * mHandler with the application, so setHandler should be called before the first one.
 */
package obnonia.qlmobile.view;

import android.content.Context;
import android.graphics.Color;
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

import com.tendcloud.tenddata.TCAgent;

import java.util.ArrayList;

import obnonia.qlmobile.R;
import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.data.tagLocalStockData;
import obnonia.qlmobile.data.tagSubject;
import obnonia.qlmobile.net.globalNetProcess;
import obnonia.qlmobile.tools.HQSortFunc;
import obnonia.qlmobile.tools.HVListView;
import obnonia.qlmobile.tools.L;
import obnonia.qlmobile.ui.MyHandler;
import obnonia.qlmobile.ui.MyListAdapter;
import obnonia.qlmobile.ui.MyListItemView;

/*   港股排序-控件 */
public class Ctrl_StockSort_HongKong extends LinearLayout
{
	public static final String   TAG                = Ctrl_StockSort_HongKong.class.getSimpleName();		
    /**
     * Rows asked for on the first page and after any reset; later scroll requests use twice the
     * visible row count instead.
     */
    private static final int 	 LISTNUM_DEFAULT    = 10;    // 默认的请求数
    /**
     * Suffix shown on the sorted column while bOrderFlag is true; clicking a header that ends with
     * it switches to the other direction.
     */
    private static final String  arraw_desc 		= "↓";
    private static final String  arraw_asc 			= "↑";
    
    protected QLMobile  mMyApp;
	protected Context 	mContext;	
	protected View      mView;
    
    private MyHandler   	  mHandler;
    private HVListView        mListView;				//列表
    private MyListAdapter 	  mListAdapter;				//适配器
    private ArrayList<MyListItemView.ListData> listDatas;				//数据
    /**
     * Copy of the application's stock list from the last reply, kept only until it is turned into
     * rows.
     */
    private ArrayList<tagLocalStockData> mStockDataList = new ArrayList<tagLocalStockData>();
    
    /**
     * Position of the selected sub-title button, used to index sub_titles; it starts at 1 to match
     * updateView(1, ...) in initSubTitle.
     */
    private int     mMarketIndex = 1;             //行情类型
    private int     mShowNum = 0;                 //显示数量
    /**
     * Written by onScroll and read when scrolling stops, to pick the start of the next request
     * window.
     */
    private int     mVisiblePos = 0;              //可视区第一个的位置
    private int     mCount = 0;                   //数据数量
    /**
     * Total row count reported by the last reply; scroll requests are only sent while the adapter
     * holds no more rows than this.
     */
    private int     mTotalNum;                    //数据总数
    
    private int     mRequestNum = LISTNUM_DEFAULT;//请求数量
    private int     mStartPos = 0;				  //数据起始位置
    /**
     * Sort code of the last header click before the direction bit is applied, compared only when
     * the first column is clicked.
     */
    private int     mSortTypeLast = 0;
	/**
	 * Low seven bits come from HQSortFunc.getSortType; bit 7 is set for the "↑" direction and
	 * cleared for "↓".
	 */
	private int     mSortType = 0;
	private int     mSortMarket = 0;
	private int     mStockType = 0;
	/**
	 * True while the sorted column shows "↓" and bit 7 of mSortType is clear.
	 */
	private boolean bOrderFlag = true;
	
	/**
	 * Configuration id passed to initConfig_HQ: 1006 for board 14, 1001 for the other boards, and
	 * briefly 1005 inside Request24.
	 */
	public  int 	_func_id = 1001;
	public  int     _func_id_last = _func_id;
	/**
	 * True from the moment a request is sent until the next reply is loaded; item clicks are
	 * ignored while it is set.
	 */
	private boolean mLoading;	
	/**
	 * heads[i] is matched by index to hq_cfg_sortType[i], and ids holds the field ids each row
	 * reads from a stock record.
	 */
	private CharSequence[] heads, names;		  //配置文件数据
	private int[] ids;

	/**
	 * One TextView per entry of heads, in the same order, with index 0 as the fixed first column;
	 * rebuilt by every initHeader call.
	 */
	private ArrayList<TextView> array_headText = new ArrayList<TextView>();
	private int     			m_LastHeadIndex = 0;
	
	//默认的子标题
	private static final String[] sub_titles = {"香港指数", "香港主板", "香港创业", "香港涡轮", "香港牛熊", "香港国企", "香港红筹"};	
	/**
	 * Button ids parallel to sub_titles; getSortMarket_StockType and getBoardID switch on these
	 * values.
	 */
	private static final int[] sub_titles_id = {14, 
                                                15, 
                                                16, 
                                                17, 
                                                18, 
                                                19, 
                                                20};
	public Ctrl_SubTitle 		m_subTitle;
	private ArrayList<tagSubject>m_list_subTitle = new ArrayList<tagSubject>();	
	
    /** 标题发生改变时会回调的事件 */
	public interface OnTitleChangedListener {
		void onTitleChanged(String titleName);
	}
	private OnTitleChangedListener onTitleChangedListener;    
    
    /**
     * Both constructors keep the application object and context, then build the whole control
     * through initView.
     */
    public Ctrl_StockSort_HongKong(Context context, AttributeSet attrs) {
        super(context, attrs);        
        this.mMyApp = (QLMobile) context.getApplicationContext();
        this.mContext = context;
        initView();
    }
    
    public Ctrl_StockSort_HongKong(Context context) {
        super(context);
        this.mMyApp = (QLMobile) context.getApplicationContext();
        this.mContext = context;
        initView();
    }
    
    private void initView(){    	
    	L.i(TAG, "initView");
    	setFocusable(true);
    	setFocusableInTouchMode(true); 
    	
        // Inflates the layout only once, so a repeated call does not add a second copy.
        if (mView == null) {
    		mView = LayoutInflater.from(mContext).inflate(R.layout.stocksort_hongkong, null);
    		addView(mView);
            
    		// 设置自适应调整
    		ViewGroup.LayoutParams params = mView.getLayoutParams(); 
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            mView.setLayoutParams(params);
    	}
        
        // Order matters: initHeader needs heads from initConfig and mListView from initCtrls, and
        // the listeners need the list view too.
        initSubTitle();
        initConfig();
        initCtrls();
        initHeader();                
		initCtrlListeners();
        
		// No request is sent here; the list shows its loading state until sendRequest is called
		// from outside and a reply arrives.
		mLoading = true;
	    mListAdapter.showLoading(true);
        initValue();	    
        resetCtrls();	    
    }   
    
    public void setHandler(MyHandler handler) {
		mHandler = handler;
	}    
    
    /** 初始化参数 */
    protected void initValue() 
    {    	
    	// sub_titles_id[0] + mMarketIndex gives 14 + 1 = 15, the default board id, so the market
    	// becomes 3 and the stock type 10.
    	getSortMarket_StockType(sub_titles_id[0]+mMarketIndex);     
    	
    	mSortType = 0;
        bOrderFlag = true;
        mSortType = (mSortType & 0x7f);    
        // Passing the first column clears any arrow from the header without adding a new one,
        // since column 0 never shows a direction.
        setHeaderText(array_headText.get(0));
        m_LastHeadIndex = 0;
    }
            
    /** 重置数据相关参数 */
 	private void resetList() 
	{
 		mStartPos = 0;				//数据起始位置
		mRequestNum = LISTNUM_DEFAULT; //请求数量
 	}
    
    /**
     * Swaps in a new adapter over the same listDatas; it is called only when the configuration id
     * changes between boards.
     */
    private void resetListView() 
    {
    	if (mListView != null) 
        {
    		L.i(TAG, "resetListView");
            if(listDatas != null && listDatas.size() > 0) 
            {
            	resetCtrls();
            }
            if(mListAdapter != null) 
    		{
            	mListAdapter = null;
            	mListAdapter = new MyListAdapter(this.mMyApp, mContext, mListView, listDatas, 11);
    			mListView.setAdapter(mListAdapter);
    		}
    	}
    }
    
    /**
     * Builds the seven tagSubject entries from the parallel title and id arrays and opens the bar
     * on button 1, id 15.
     */
    protected void initSubTitle() 
    {    	
    	L.e(TAG,"initSubTitle");
    	for(int i=0; i<sub_titles.length; i++)
    	{
    		tagSubject obj = new tagSubject(sub_titles_id[i], sub_titles[i]);
    		m_list_subTitle.add(obj);
    	}
    	    	
    	if (m_subTitle == null) {
    		m_subTitle = (Ctrl_SubTitle) findViewById(R.id.sub_title);
    	}
		
    	int height = (int) getResources().getDimension(R.dimen.sub_title_height);
    	m_subTitle.updateView(1, mMyApp.mScreenSize.widthPixels, height, 
    			 sub_titles_id[1],"港股",m_list_subTitle); 
        
    	m_subTitle.setOnButtonChangedListener(new Ctrl_SubTitle.OnButtonChangedListener(){
			@Override
			public boolean onButtonChanged(View v, int index, int id, String name) {  
				// Tapping the board that is already selected does nothing, because the position
				// must differ from mMarketIndex.
				if (mMarketIndex != index) 
				{
					mMarketIndex = index;
					if(mMyApp.if_talkingdata)
					{
						switch(index)
						{
							case 0: TCAgent.onEvent(mContext, "tg-hq-gg", "zs"); break;
							case 1: TCAgent.onEvent(mContext, "tg-hq-gg", "zb"); break;
							case 2: TCAgent.onEvent(mContext, "tg-hq-gg", "cyb"); break;
							case 3: TCAgent.onEvent(mContext, "tg-hq-gg", "wl"); break;
							case 4: TCAgent.onEvent(mContext, "tg-hq-gg", "lx"); break;
							case 5: TCAgent.onEvent(mContext, "tg-hq-gg", "gq"); break;
							case 6: TCAgent.onEvent(mContext, "tg-hq-gg", "hc"); break;
						}
					}
					
					// The button id, not its position, is passed on; OnChangeMarketRequest maps it
					// to market and stock type.
					OnChangeMarketRequest(id);					
				}				
				return false;
			}
		});       	
    }    
	
    /** 初始化标题  */
    protected void initHeader() 
    {
    	L.d(TAG, "initHeader");    	 	
    	// The header click listener is created once and reused by later initHeader calls; it reads
    	// heads at click time, so it follows the current configuration.
    	if(mListHeaderClickListener == null)
		{
			mListHeaderClickListener = new View.OnClickListener() {
				public void onClick(View view) {
					L.i(TAG, "mListHeaderClickListener");					
					int i=0,index=0;
					TextView header = (TextView)view;
					String headText = new String();
									
					// Strips a trailing arrow from the clicked text and finds its column; if no
					// entry matches, index stays 0.
					for(i=0;i<heads.length;i++)
					{
						headText = header.getText().toString();
						if(header.getText().toString().endsWith(arraw_desc) || header.getText().toString().endsWith(arraw_asc))
						{
							headText = headText.substring(0,headText.length()-1);
						}
						if((headText).compareToIgnoreCase(heads[i].toString()) == 0)
						{
							L.i(TAG, "headText = " + headText + ", heads = " + heads[i]);
							index = i;
							break;
						}
					}
					
					L.d(TAG, "onClick--->getSortType index = " + index + ", size = " + mMyApp.hq_cfg_sortType.length);
					mSortType = HQSortFunc.getSortType(mMyApp.hq_cfg_sortType[index]);
					// A first-column click that would repeat the last sort code returns early and
					// sends no request.
					if(headText.compareToIgnoreCase(heads[0].toString()) == 0)
        			{
						if(mSortTypeLast == mSortType)
						{
							L.e(TAG, "Sort not! mSortTypeLast==mSortType");
							return;
						}
        				bOrderFlag = true;
        				mSortType = (mSortType & 0x7f);
        			}
					// Stored before the direction bit is applied, so it holds only the base sort
					// code.
					mSortTypeLast = mSortType;
					if(mSortType == 0)
					{
						L.e(TAG, "Sort not! headText = " + headText);
					}
					L.i(TAG, "Sort type = " + mSortType);
					
					// Starts again from row 0 with the default count, because a new sort order
					// makes the loaded rows invalid.
					mLoading = true;
        	        mListAdapter.showLoading(true);
        	    	
        	    	mStartPos = 0;		    //数据起始位置
        	    	mRequestNum = LISTNUM_DEFAULT; //请求数量
        	    	listDatas.clear();
        	    	mListAdapter.notifyDataSetChanged();
        	    	
        	    	// The text is read before setHeaderText removes the arrow: no arrow or "↑"
        	    	// gives "↓" with bit 7 clear, "↓" gives "↑" with bit 7 set. Clicking one
        	    	// column three times therefore shows ↓, ↑, ↓.
        	    	if(((TextView)view).getText().toString().endsWith(arraw_desc))
        	    	{
        	    		bOrderFlag = false;
        	    		mSortType = (mSortType | (1<<7));
        	    	}
        	    	else if(((TextView)view).getText().toString().endsWith(arraw_asc))
        	    	{
        	    		bOrderFlag = true;
        	    		mSortType = (mSortType & 0x7f);
        	    	}
        	    	else
        	    	{
        	    		bOrderFlag = true;
        	    		mSortType = (mSortType & 0x7f);
        	    	}
        	    	
        	    	setHeaderText(header);
					m_LastHeadIndex = index;
					
					// Boards 19 and 20 are requested by board id through Request24; every other
					// board uses the market and stock type.
					if(    m_subTitle.getSelectedButtonID() == 19
						|| m_subTitle.getSelectedButtonID() == 20 )
					{
						Request24(getBoardID(m_subTitle.getSelectedButtonID()),mSortType,mStartPos,mRequestNum);
					}
					else
					{
						RequestStockSort(mSortMarket,mStockType,mSortType,mStartPos,mRequestNum);
					}   
				}
			};
		}
    	
        // 横向滚动      
        LinearLayout layout_listheader = (LinearLayout) mView.findViewById(R.id.listheader);
        layout_listheader.removeAllViews();
        array_headText.clear();
        
        LinearLayout layout = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.hq_list_item, null);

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
        // Matches the data column widths added below: column 1 is 120 wide and each later column
        // is 80. With six heads that is 120 + 4 × 80 = 440.
        params.width = (heads.length - 2) * 80 + 120;
        layout_data.setLayoutParams(params);
       
        if(heads != null)
        {
            TextView field = new TextView(mContext);
            // heads[0] goes into the fixed item area; the other heads go into layout_data, which
            // is the part the list scrolls sideways.
            android.widget.LinearLayout.LayoutParams lp = new android.widget.LinearLayout.LayoutParams(120, LayoutParams.WRAP_CONTENT, 17.0F);
            field.setGravity(Gravity.CENTER);
            field.setTextSize(
        			(int) getResources().getDimension(R.dimen.font_middle));
            field.setText(heads[0]);
            field.setTextColor(Color.GRAY);
            field.setOnClickListener(mListHeaderClickListener);
            layout_item.addView(field, lp);
            array_headText.add(field);
            
            for (int i = 1; i < heads.length; i++) 
            {
            	field = new TextView(mContext);
            	lp = new android.widget.LinearLayout.LayoutParams(
            			(i == 1) ? 120 : 80,
            			LayoutParams.WRAP_CONTENT, 17.0F);
                field.setGravity(Gravity.CENTER);
                field.setTextSize(
            			(int) getResources().getDimension(R.dimen.font_middle));
                field.setText(heads[i]);
                field.setTextColor(Color.GRAY);
                field.setOnClickListener(mListHeaderClickListener);
                layout_data.addView(field, lp);
                array_headText.add(field);
            }
        }
        else
        {
        	L.e(TAG, "heads==null!");
        }
        
        layout_listheader.addView(layout);
        
        // params now belongs to layout_data, so the list's sideways width equals the total width
        // of the data columns.
        mListView.mListHead = layout_data;
        mListView.setWidth(params.width);
        L.d(TAG, "mListView.mListHead = " + mListView.mListHead);
    }
    
    /**
     * Copies the arrays that initConfig_HQ leaves on the application object for the current
     * _func_id.
     */
    public void initConfig(){
    	L.i(TAG, "initConfig");
    	mMyApp.initConfig_HQ(_func_id);    	
    	heads = mMyApp.hq_cfg_heads;
    	names = mMyApp.hq_cfg_names;
    	ids   = mMyApp.hq_cfg_ids;    	
    }
    
    /** 初始化控件  */
    private void initCtrls() 
    {    	
    	// listview控件    	
    	if(mListView == null) {
    		// Rows are kept in listDatas, which the adapter shares; clearing or filling that list
    		// changes what the adapter shows.
    		mListView = (HVListView) mView.findViewById(R.id.listview);
    		
    		listDatas = new ArrayList<MyListItemView.ListData>();    	    	    
    		mListAdapter = new MyListAdapter(this.mMyApp, mContext, mListView, 
      			  listDatas, 10);    		
    		mListView.setAdapter(mListAdapter);
    	}    	
    }

    protected AdapterView.OnItemClickListener mListItemClickListener;
	protected AbsListView.OnScrollListener mListScrollListener;
    protected View.OnClickListener mListHeaderClickListener;    
        
    /** 初始化控件事件 */
    private void initCtrlListeners() 
    {    	
    	mListItemClickListener = new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A tap that ends a sideways drag is not treated as a row selection.
				if (mListView.mode == HVListView.MODE_HDRAG)
				{
					L.i(TAG, "onItemClick--->Scrolling");
					return;
				}
				
				if(!mLoading) 
				{
					ArrayList<tagLocalStockData> list = mMyApp.getStockDataList();
					
					// The application's stock list holds only the last fetched window, which
					// begins at mStartPos, so a list position is shifted into it. For example,
					// position 35 with mStartPos 30 gives entry 5.
					int index = position - mStartPos;
					L.i(TAG, "onItemClick--->index = " + index + ", pos = " + position + ", start = " + mStartPos  + ", count = " + list.size());
					if (index >= 0 && index < list.size()) 
					{
						L.d(TAG, "onItemClick--->ok!");
						
						tagLocalStockData stockdata = list.get(index);
						tagLocalStockData temp = mMyApp.getCurrStockData();
						temp.copy(stockdata);
						
						// Copies the chosen record into the application's current stock before
						// switching tabs.
						mMyApp.mTabHost.changeToStockInfoView(17);
					}
				}
			}		
		};
		
		mListView.setOnItemClickListener(mListItemClickListener);
		
		mListScrollListener = new AbsListView.OnScrollListener() {
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				mShowNum = visibleItemCount;
				mVisiblePos = firstVisibleItem;
			}

			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Requests only after the scroll stops, so one request is sent per gesture rather
				// than one per frame.
				if (scrollState == SCROLL_STATE_IDLE) {
					mCount = mListAdapter.getCount();					
					if (mCount <= mTotalNum) 
					{
						mLoading = true;
						// Compares against the old start before it is replaced, so the loading row
						// shows only when the view is at or below the previous window.
						if (mStartPos <= mVisiblePos) {
							mListAdapter.showLoading(true);
						}
						
						// For example, 12 visible rows with the first at 30 request 24 rows
						// starting at 30.
						mRequestNum = mShowNum*2;
						mStartPos   = mVisiblePos;
						
						L.d(TAG, "onScrollStateChanged--->mStartPos = " + mStartPos + ", mRequestNum = " + mRequestNum);						
						if(    m_subTitle.getSelectedButtonID() == 19
							|| m_subTitle.getSelectedButtonID() == 20 )
						{
							Request24(getBoardID(m_subTitle.getSelectedButtonID()),mSortType,mStartPos,mRequestNum);
						}
						else
						{
							RequestStockSort(mSortMarket,mStockType,mSortType,mStartPos,mRequestNum);
						}	
					}
				}
			}
		};
		mListView.setOnScrollListener(mListScrollListener);
    }
     
    /** 2.数据--接收到排序回应  */
	public void proc_MSG_UPDATE_DATA(Message msg)
	{
		// Clears the loading state on the first reply after a request; later calls only reload the
		// rows.
		if(mLoading) {
			mLoading = false;
			mListAdapter.showLoading(mLoading);
		}
		loadListData();						
	}
	
	/** 2.数据--加载数据  */
	@SuppressWarnings("unchecked")
	private void loadListData() 
	{
		L.d(TAG, "loadListData");		
		// The reply's start position replaces mStartPos, so later item clicks offset from the
		// window that actually came back.
		mTotalNum = mMyApp.mSort_Response.nTotalNum;
		mStartPos = mMyApp.mSort_Response.nStartPos;		
		mStockDataList = (ArrayList<tagLocalStockData>) (mMyApp.getStockDataList()).clone();

		for (int i = 0; i < mStockDataList.size(); i++) {
			tagLocalStockData stock = mStockDataList.get(i);
			MyListItemView.ListData data = new MyListItemView.ListData();
			
			// Builds one field per configured id, each 80 wide, in the order of ids.
			for (int j = 0; j < ids.length; j++) {
				tagLocalStockData.tagListItemStockData subdata = stock
						.getCurData(ids[j]);
				data.addListField(subdata.data, 
						80, subdata.color);
			}
			data.mColorAttr = stock.zd;
			data.mShowRadar = (stock.ldflag > 0);
			
			// Rows at the reply's offsets are replaced and the rest appended. For example, with 10
			// rows and a reply starting at 8 holding 5 stocks, rows 8 and 9 are replaced and three
			// rows are added.
			if (mStartPos + i < (listDatas.size())) {
				listDatas.set(mStartPos + i, data);
			} else {
				listDatas.add(data);
			}
		}
		mListAdapter.notifyDataSetChanged();
	}
	
	/** 请求  */
	private void OnChangeMarketRequest(int index)
	{
		L.d(TAG, "OnChangeMarketRequest--->index = " + index);		
		// Board 14 uses configuration 1006; every other board uses 1001.
		if(m_subTitle.getClickedButtonID() == 14)
		{
			_func_id = 1006;
		}
		else
		{
			_func_id = 1001;
		}		
		
		mListView.resetToDefaultPos();
		
		initConfig();
		initHeader();		
		resetCtrls(); 
		
		// The adapter is rebuilt only when the configuration id changes between boards, for
		// example when moving to or from board 14.
		if(_func_id_last != _func_id)
		{
			resetListView();
		}
		
		if (onTitleChangedListener != null) {				
			// mMarketIndex was already set to the tapped position, so the title comes from the
			// same entry in sub_titles.
			onTitleChangedListener.onTitleChanged(sub_titles[mMarketIndex]);
		}
		
		mListView.setSelectionAfterHeaderView();		
		
		// The current mSortType is kept, so the new board is requested with the last chosen sort.
		getSortMarket_StockType(index);
	    sendRequest();	    
	    _func_id_last = _func_id; 
	}
	
	/** 发送请求  */
	public void sendRequest()
	{			
		L.d(TAG, "sendRequest");
	    mLoading = true;
	    mListAdapter.showLoading(true);
	    
	    // Uses the clicked button id here, while header clicks and scrolling use the selected
	    // button id.
	    if(    m_subTitle.getClickedButtonID() == 19
			|| m_subTitle.getClickedButtonID() == 20 )
		{
			Request24(getBoardID(m_subTitle.getClickedButtonID()),mSortType,mStartPos,mRequestNum);
		}
		else
		{
			RequestStockSort(mSortMarket,mStockType,mSortType,mStartPos,mRequestNum);
		}	
	}
	
	/** 请求列表  */
	private void RequestStockSort(int market, int stocktype, int sorttype, int startpos, int num)
    {
		L.d(TAG, "RequestStockSort--->market: " + market + ", stocktype: " + stocktype + ", sorttype: " + sorttype + ", pos: " + startpos + ", num: " + num);
		
		// Registers this control's handler with the application before each request.
		mMyApp.setMainHandler(mHandler);
		globalNetProcess.RequestSortList(mMyApp.mNetClass, market, stocktype, sorttype, startpos, num);		
    }
	
	/** 请求24个  */
	private void Request24(String mBoardID, int sorttype, int startpos, int num)
	{			
		L.d(TAG, "Request24--->pos: " + startpos + " num: " + num);
		// Loads configuration 1005 so heads, names and ids follow it, then sets _func_id back to
		// 1001 without reloading.
		_func_id = 1005;
		initConfig();
		_func_id = 1001;
		
		mMyApp.setMainHandler(mHandler);
		globalNetProcess.Request24(mMyApp.mNetClass, mBoardID, sorttype, 1, startpos, num, "");
	}
	
    /** 重置列表相关参数 */
    public void resetCtrls() {
    	// Restores row 0 and the default count, then empties both the displayed rows and the
    	// copied stock list.
    	resetList();
    	listDatas.clear();
    	mStockDataList.clear();
    }
    
    private void setHeaderText(TextView style)
    {
    	// Only one header carries an arrow at a time, so the loop stops after stripping the first
    	// one and greying it.
    	for(int j=0;j<heads.length;j++)
		{			
			TextView instance = (TextView)array_headText.get(j);				  												
			if(instance.getText().toString().endsWith(arraw_desc) || instance.getText().toString().endsWith(arraw_asc))
			{
				instance.setText(instance.getText().toString().substring(0, instance.getText().length() - 1));
				instance.setTextColor(Color.GRAY);
				break;
			}
		}
		// The first column never gets an arrow or the highlight colour.
		if(style.getText().toString().compareToIgnoreCase(heads[0].toString()) != 0)
		{
	    	if(bOrderFlag)
	    	{
	    		style.setText(style.getText() + arraw_desc);
	    		style.setTextColor(Color.YELLOW);
	    	}
	    	else
	    	{
	    		style.setText(style.getText() + arraw_asc);
	    		style.setTextColor(Color.YELLOW);
	    	}
		}
    }
    
    private void getSortMarket_StockType(int id)
    {
    	// Every listed board uses market 3; ids outside 14 to 20 leave both values unchanged.
    	switch(id)
    	{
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
    
    private String getBoardID(int id)
    {
    	String ret = new String();
    	
    	// Only ids 19 and 20 have a board id; any other id returns an empty string.
    	switch(id)
    	{
    		case 19:
    			ret = "505001";
    			break;
    		case 20:
    			ret = "505003";
    			break;
    	}
    	
    	return ret;
    }

    /** 设置【标题发生改变】监听 */
	public void setOnTitleChangedListener(OnTitleChangedListener l) {
		onTitleChangedListener = l;
	}
}
