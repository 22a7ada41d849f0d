/*
 * Shows a paged, sortable quote list inside a LinearLayout, with two tabs: global indices and
 * foreign exchange. Construction runs initView, which loads the column config for the current
 * function id and builds the list view and its clickable header. It also wires the item and scroll
 * listeners and clears all rows. Tab switches, header clicks, scrolling and sendRequest all end in
 * RequestStockSort, which sends a sort-list request for the current market, stock type, sort type,
 * start and count. Rows arrive through proc_MSG_UPDATE_DATA, which reads the application's sort
 * response and stock list and writes them into listDatas at the returned start position.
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

public class Ctrl_StockSort_QuanQiu extends LinearLayout{
	protected QLMobile   mMyApp;                     //Application
	protected View       mView;                      //记录布局的视窗	
	public Ctrl_SubTitle m_subTitle;	
	protected Context    mContext;

    public static final String TAG 	   			  = Ctrl_StockSort_QuanQiu.class.getSimpleName();
	
	/**
	 * Tab titles, paired by index with the ids in sub_titles_id. Those ids (41, 42) are what
	 * getSortMarket_StockType and OnChangeMarketRequest switch on.
	 */
	private static final String[] sub_titles      = {"全球指数", "国际外汇"};
	private static final int[] sub_titles_id 	  = {41, 42};	

	/**
	 * Column config copied from the application by initConfig. heads are the header labels, ids
	 * pick the per-stock field shown in each column by loadListData, and header index i also
	 * indexes hq_cfg_sortType.
	 */
	private CharSequence[] heads;
	private CharSequence[] names;	
	private int[] ids;
	
    /**
     * Arrow suffixes on a header's text; header matching and setHeaderText strip the last
     * character when a text ends in either one.
     */
    private static final String arraw_desc   = "↓", arraw_asc = "↑"; 
    private HVListView mListView; //list
    private ArrayList<MyListItemView.ListData> listDatas;
    private MyListAdapter mListAdapter; //list数据填充器	
	/**
	 * Number of rows asked for on a fresh page or a new sort; scrolling replaces it with twice the
	 * visible row count.
	 */
	private static final int LISTNUM_DEFAULT = 10;
	private ArrayList<tagLocalStockData> mStockDataList = new ArrayList<tagLocalStockData>();
    private int mMarketIndex = 0;
	/**
	 * mShowNum and mVisiblePos come from onScroll, mTotalNum from the last response, and mCount
	 * from the adapter when scrolling stops.
	 */
	private int mShowNum = 0, mVisiblePos = 0, mTotalNum, mCount = 0;
	private int mRequestNum = LISTNUM_DEFAULT;
	private int mStartPos = 0;
	/**
	 * mSortType holds the sort field in its low seven bits and the direction in bit 0x80.
	 * mSortTypeLast lets a repeated click on the first column be skipped.
	 */
	private int mSortTypeLast = 0, mSortType = 0, mSortMarket = 0, mStockType = 0;
	private boolean bOrderFlag = true;
    /**
     * 1009 for global indices and 1010 for foreign exchange, passed to initConfig_HQ. A change
     * from _func_id_last makes OnChangeMarketRequest build a new adapter.
     */
    public int _func_id = 1009;
    public int _func_id_last = _func_id;
	/**
	 * Set when a request is sent and cleared by proc_MSG_UPDATE_DATA; item clicks are ignored
	 * while it is set.
	 */
	private boolean mLoading;
	private ArrayList<TextView> array_headText = new ArrayList<TextView>(); 
	private int m_LastHeadIndex = 0;
	private ArrayList<tagSubject> m_list_subTitle = new ArrayList<tagSubject>();
	private MyHandler mHandler;
    public Ctrl_StockSort_QuanQiu(Context context) {
        super(context);
        mMyApp = (QLMobile) context.getApplicationContext();
        mContext = context;
        initView();
    }
    
    public Ctrl_StockSort_QuanQiu(Context context, AttributeSet attrs) {
        super(context, attrs);
        mMyApp = (QLMobile) context.getApplicationContext();
        mContext = context;
        initView();
    }     
    
    private void initView(){
		L.i(TAG, "initView");
        setFocusable(true);
        setFocusableInTouchMode(true);
        if (mView == null) {
            mView = LayoutInflater.from(mContext).inflate(R.layout.stocksort_quanqiu, null);
            addView(mView);
            ViewGroup.LayoutParams params  = mView.getLayoutParams();
            params.width  = LayoutParams.FILL_PARENT;
            params.height = LayoutParams.WRAP_CONTENT;
            mView.setLayoutParams(params);
        }		
		
		// Order matters here. heads must be loaded before initHeader reads them, and mListView and
		// mListAdapter must exist before initHeader sets the list head and before showLoading
		// runs. array_headText must also be filled before initValue takes its first entry.
		initSubTitle();//初始化二级页
		initConfig();//初始化配置文件
		initCtrls();//初始化控件
		initHeader();//初始化头文件
		initCtrlListeners();//初始化控件监听事件
		mLoading  = true;
		mListAdapter.showLoading(true);		
		initValue();//初始化个人变量		
		resetCtrls();//重置控件
    }   
    
	public void setHandler(MyHandler handler) {
		mHandler = handler;
	}	

    /**
     * 初始化个人变量
     */    
	protected void initValue() {
		// With mMarketIndex 0 this maps id 41 to market 10 and stock type 1. The first header only
		// loses any arrow, since setHeaderText never adds one to column 0.
		getSortMarket_StockType(mMarketIndex + sub_titles_id[0]);
		mSortType 		  = 0;
		bOrderFlag  = true;
		mSortType  &= 0x7F;	
		setHeaderText((TextView) array_headText.get(0));				
		m_LastHeadIndex = 0;
	}  
	
	/**
	 * Back to the first page: start at row 0 and ask for LISTNUM_DEFAULT rows.
	 */
	private void resetList() {
		mStartPos 	 = 0;
		mRequestNum	 = LISTNUM_DEFAULT;
	}		

	/*
	 * 初始化二级页
	 */		 
    protected void initSubTitle() {
    	L.e(TAG, "initSubTitle");
    	//标题内容
    	for(int i = 0; i < sub_titles.length; i++){
    		tagSubject obj = new tagSubject(sub_titles_id[i], sub_titles[i]);
    		m_list_subTitle.add(obj);
    	}

    	if(m_subTitle==null)
    		m_subTitle = (Ctrl_SubTitle) findViewById(R.id.sub_title);
    	
        int height = (int)getResources().getDimension(R.dimen.sub_title_height);        
        // Lays out the tab bar at full screen width, with the tab whose id is mMarketIndex + 41
        // selected and a fixed title.
        m_subTitle.updateView(1, 
        		mMyApp.mScreenSize.widthPixels, height, 
        		mMarketIndex + sub_titles_id[0], "全球市场", m_list_subTitle);
        m_subTitle.setOnButtonChangedListener(new Ctrl_SubTitle.OnButtonChangedListener() {
        	
			// index is the tab position and id its subject id. Only a change of tab logs the
			// TalkingData event (when enabled) and requests the new market, and the id is passed
			// on, not the index.
			public boolean onButtonChanged(View v, int index,  int id, String text) {
				if(mMarketIndex != index) {
	            	mMarketIndex = index;
	                if (mMyApp.if_talkingdata){
	                    switch (index){
	                        case 0: TCAgent.onEvent(mContext, "tg-hq-qqsc", "qqzs"); break;
	                        case 1: TCAgent.onEvent(mContext, "tg-hq-qqsc", "gjwh"); break;
	                        default: break;
	                    }
	                }
		    		OnChangeMarketRequest(id);
				}
	            return false;
	        }
        });    
    }     

    /**
     * 初始化头文件
     */
    protected void initHeader() {
		L.d(TAG, "initHeader");

		// Built once and reused, since initHeader runs again on every market change.
		if (mListHeaderClickListener == null) {
			mListHeaderClickListener = new OnClickListener() {
				@Override
				public void onClick(View view) {
					L.i(TAG, "mListHeaderClickListener");
					TextView header = (TextView) view;
                    int index = 0; String headText = new String();
					// Finds the clicked column by comparing its text, minus any arrow, with each
					// head while ignoring case; if nothing matches, index stays 0.
					for (int i=0;i<heads.length;++i) {
                        headText = header.getText().toString();
                        if (header.getText().toString().endsWith(arraw_desc) || header.getText().toString().endsWith(arraw_asc))
                            headText = headText.substring(0, headText.length() - 1);
                        if (headText.compareToIgnoreCase(heads[i].toString()) == 0) {
							L.i(TAG, "headText = " + headText + ", heads = " + heads[i]);
                            index = i;
                            break;
                        }
					}
					
					L.d(TAG, "onClick--->getSortType index = " + index +", size = " + mMyApp.hq_cfg_sortType.length);
					// The column's configured sort code becomes the new sort type, with no
					// direction bit applied yet.
					mSortType = HQSortFunc.getSortType(mMyApp.hq_cfg_sortType[index]);
					
					// Clicking the name column again with an unchanged sort type does nothing.
					// Otherwise the name column resets to plain order with the direction bit
					// cleared.
					if (headText.compareToIgnoreCase(heads[0].toString()) == 0) {
						//不排序
						if (mSortTypeLast == mSortType) {
							L.e(TAG, "Sort not! mSortTypeLast==mSortType");
							return;
						} else  {
							bOrderFlag = true;
							mSortType  &= 0x7F;
						}
					}
					mSortTypeLast = mSortType;
					if (mSortType == 0) {
						L.e(TAG, "Sort not! headText = " +headText);
					}
					
					L.i(TAG, "Sort type = " + mSortType);
					mLoading = true;
					mListAdapter.showLoading(true);
					// A new sort restarts paging and empties the rows, so rows in the old order
					// are not shown while loading.
					mStartPos   = 0;
					mRequestNum = LISTNUM_DEFAULT;	
					listDatas.clear();
					mListAdapter.notifyDataSetChanged();
					// Direction follows the arrow the header showed before the click. A header
					// showing ↓ sets bit 0x80 and will show ↑, while ↑ or no arrow clears the bit
					// and will show ↓. For example, a sort code of 5 becomes 133 on the second
					// click and 5 again on the third.
					if (header.getText().toString().endsWith(arraw_desc)) {
						bOrderFlag = false;
						mSortType |= 0x80;
					} else if (header.getText().toString().endsWith(arraw_asc)) {
						bOrderFlag = true;
						mSortType &= 0x7F;
					} else  {
						bOrderFlag = true;
						mSortType &= 0x7F;
					}
					// Must run after bOrderFlag is set, because the arrow it appends depends on
					// that flag.
					setHeaderText(header);
					m_LastHeadIndex = index;
					RequestStockSort(mSortMarket, mStockType, mSortType, mStartPos, mRequestNum);
				}
			};
		}

		LinearLayout layout_listheader = (LinearLayout)mView.findViewById(R.id.listheader);
		layout_listheader.removeAllViews();
		
        TextView lefttext, righttext;
        array_headText.clear();
		LinearLayout item = (LinearLayout)LayoutInflater.from(mContext).inflate(R.layout.hq_list_item, null);
		LinearLayout layout_item  = (LinearLayout)item.findViewById(R.id.item1);
		LinearLayout layout_data  = (LinearLayout)item.findViewById(R.id.head); 
		item.setVerticalGravity(Gravity.CENTER);
		layout_item.setVerticalGravity(Gravity.CENTER);
		layout_data.setVerticalGravity(Gravity.CENTER);

		// Column 0 goes in a fixed 100-pixel block. The other columns go in the head block, at 120
		// pixels for column 1 and 80 for each after it, so its width is (heads.length-2)*80 + 120,
		// e.g. 360 for five heads.
		ViewGroup.LayoutParams params = layout_item.getLayoutParams();
		params.width = 100;
		layout_item.removeAllViews();
		layout_item.setLayoutParams(params);	
		layout_item.setPadding(0, 0, 0, 0);
			
		params = layout_data.getLayoutParams();
		params.width = (heads.length-2)*80 + 120;	 
		layout_data.setLayoutParams(params);			
			
        if (heads != null) {
			// array_headText is filled in heads order, so entry j is the header for heads[j],
			// which setHeaderText relies on.
			righttext = new TextView(mContext);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(120, -2, 17.0f);
			righttext.setGravity(Gravity.CENTER);
			righttext.setTextSize((int)getResources().getDimension(R.dimen.font_middle));			
			righttext.setText(heads[0]);
			righttext.setTextColor(Color.GRAY);
			righttext.setOnClickListener(mListHeaderClickListener);
			layout_item.addView(righttext, lp);		
			array_headText.add(righttext);	
			
            for(int i = 1; i < heads.length; i++){ 
				lefttext = new TextView(mContext);					
				LinearLayout.LayoutParams lp_head = new LinearLayout.LayoutParams(i==1?120:80, -2, 17.0f);
				lefttext.setGravity(Gravity.CENTER);
				lefttext.setTextSize((int)getResources().getDimension(R.dimen.font_middle));				
				lefttext.setText(heads[i]);
				lefttext.setTextColor(Color.GRAY);
				lefttext.setOnClickListener(mListHeaderClickListener);	
				layout_data.addView(lefttext, lp_head);
				array_headText.add(lefttext);	
            }
        } else {
            L.e(TAG, "heads==null!");
        }	
		
		layout_listheader.addView(item);
		// Hands the head block to the list view, along with its width; params refers to the head
		// block's params at this point.
		mListView.mListHead = layout_data;	
		mListView.setWidth(params.width);
		L.d(TAG, "mListView.mListHead = " + mListView.mListHead);					
	}
	
	/**
	 * Reloads the column config for the current _func_id and keeps references to the application's
	 * arrays.
	 */
	public void initConfig(){
		L.i(TAG, "initConfig");
		mMyApp.initConfig_HQ(_func_id);
		heads = mMyApp.hq_cfg_heads;
		names = mMyApp.hq_cfg_names;
		ids   = mMyApp.hq_cfg_ids;		
	}	

	/**
	 * Created only once; later adapters come from resetListView.
	 */
	private void initCtrls(){
		if(mListView==null) {
			mListView = (HVListView) mView.findViewById(R.id.listview);
	        listDatas = new ArrayList<MyListItemView.ListData>();
	        mListAdapter = new MyListAdapter(mMyApp, mContext, mListView, listDatas, 12);  
	        mListView.setAdapter(mListAdapter);		
		}
	}	
	
	protected OnClickListener mListHeaderClickListener;
	protected AdapterView.OnItemClickListener mListItemClickListener;
	protected AbsListView.OnScrollListener   mListScrollListener;
	
	/**
     * 初始化控件监听事件
     */
	private void initCtrlListeners() {
		mListItemClickListener = new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A tap that ends a horizontal drag is not treated as a selection.
				if (mListView.mode == HVListView.MODE_HDRAG) {
					L.i(TAG, "onItemClick--->Scrolling");
					return ;
				}
				
				if (!mLoading) {
					ArrayList<tagLocalStockData> stockDataList = mMyApp.getStockDataList();
					// The application's stock list holds only the last returned page, so the row
					// position is made relative to mStartPos. For example, position 25 with
					// mStartPos 20 picks entry 5, and rows outside the page are ignored.
					int index = position - mStartPos;
					L.i(TAG, "onItemClick--->index = " + index + ", pos = " + position + ", start = " + mStartPos + ", count = " + stockDataList.size());					
					if (index < 0 || index >= stockDataList.size())
						return ;
					
					L.d(TAG, "onItemClick--->ok!");
					tagLocalStockData stock = stockDataList.get(index);
					tagLocalStockData curStockData = mMyApp.getCurrStockData();

					// The chosen stock is copied into the application's current stock before the
					// view switches.
					curStockData.copy(stock);
					mMyApp.mTabHost.changeToStockInfoView(17);
				}
			}
		};
        mListView.setOnItemClickListener(mListItemClickListener);
		
		mListScrollListener = new AbsListView.OnScrollListener() {
			@Override
			public void onScroll(AbsListView view, int visibleIndex, int visibleCount, int totalCount) {
				mShowNum  = visibleCount;
				mVisiblePos = visibleIndex;
			}
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// When scrolling stops and the adapter holds no more rows than the server total,
				// the page starting at the first visible row is fetched at twice the visible
				// count. For example, 8 visible rows from row 30 request 16 rows from 30. The
				// loading row is shown only when the old start is not past the visible position.
				if(scrollState== AbsListView.OnScrollListener.SCROLL_STATE_IDLE){
					mCount = mListAdapter.getCount();
					if (mCount <= mTotalNum) {
						mLoading = true;
						if (mStartPos <= mVisiblePos) {
							mListAdapter.showLoading(true);
						}
						mRequestNum = mShowNum*2;
						mStartPos = mVisiblePos;
						L.d(TAG, "onScrollStateChanged--->mStartPos = " + mStartPos + ", mRequestNum = " + mRequestNum);
						RequestStockSort(mSortMarket, mStockType, mSortType, mStartPos, mRequestNum);
					}
				}
			}
		};
        mListView.setOnScrollListener(mListScrollListener);
	}
	
	/**
	 * Clears the loading state once, then rebuilds the rows from the latest response.
	 */
	public void proc_MSG_UPDATE_DATA(Message msg){
		if(mLoading) {
			mLoading = false;
			mListAdapter.showLoading(false);
		}
		loadListData();
	}

    /**
     * 装载列表数据
     */	
	private void loadListData() {
		L.d(TAG, "loadListData");
		// Start and total come from the response rather than from what was requested, so rows land
		// at the position the server used.
		mTotalNum = mMyApp.mSort_Response.nTotalNum;
		mStartPos = mMyApp.mSort_Response.nStartPos;
		// Works on a shallow copy of the application's stock list, so the stock objects themselves
		// are shared.
		mStockDataList = (ArrayList<tagLocalStockData>) mMyApp.getStockDataList().clone();
	
		for(int i = 0; i < mStockDataList.size(); i++){
			tagLocalStockData stock = mStockDataList.get(i);
			MyListItemView.ListData data = new MyListItemView.ListData();	
			
			// One field per configured id, in column order, each 80 pixels wide and drawn in the
			// stock's colour for that field.
			for(int j = 0; j <ids.length; j++){
				tagLocalStockData.tagListItemStockData item = stock.getCurData(ids[j]);
				data.addListField(item.data, 80, item.color);
			}
			data.mColorAttr  = stock.zd;
			data.mShowRadar = stock.ldflag>0;
			// Rows inside the current list are overwritten and the rest appended. With 10 rows
			// held and a page of 8 from start 5, rows 5 to 9 are replaced and 3 are added, giving
			// 13.
			if (mStartPos + i < listDatas.size()) {
				listDatas.set(mStartPos+i, data);
			} else {
				listDatas.add(data);
			}
		}
		
		mListAdapter.notifyDataSetChanged();			
	}	
	
    /**
     * 更改市场请求
     * @param index
     */
    private void OnChangeMarketRequest(int index) {
    	L.d(TAG, "OnChangeMarketRequest--->index = " + index);
    	
    	// The argument is the tab id, not its position: 41 selects function 1009 and any other id
    	// selects 1010.
    	if(index == 41) _func_id = 1009;//全球指数
    	else _func_id = 1010;//国际外汇

		// Columns differ between functions, so the scroll position, config, header and rows are
		// all reset before the new request.
		mListView.resetToDefaultPos();
		
		initConfig();
		initHeader();		
		resetCtrls();	
		
        // A different function gets a new adapter over the same listDatas.
        if(_func_id_last != _func_id){
			resetListView();
        }    	
        
        mLoading = true;
        mListAdapter.showLoading(true);
        
		if(onTitleChangedListener != null){
			onTitleChangedListener.onTitleChanged(sub_titles[mMarketIndex]);
		}
		
		// Market and stock type are set from the id before the request is sent. _func_id_last is
		// updated only afterwards, so the comparison above sees the previous function.
		mListView.setSelectionAfterHeaderView();
		getSortMarket_StockType(index);
		RequestStockSort(mSortMarket, mStockType, mSortType, mStartPos, mRequestNum);      
        _func_id_last = _func_id;    	
    }
	
	/**
	 * Refreshes the current tab from the first page with the current sort type; the header is not
	 * rebuilt.
	 */
	public void sendRequest(){
		L.d(TAG, "sendRequest");
		if(onTitleChangedListener != null)
		{
			onTitleChangedListener.onTitleChanged(sub_titles[mMarketIndex]);
		}
	
        mLoading = true;
        mListAdapter.showLoading(true);		
		initConfig();
		resetCtrls();
		RequestStockSort(mSortMarket, mStockType, mSortType, mStartPos, mRequestNum);	
    }    
    
    //请求排序列表(市场，类别，字段，起始，数量)
    private void RequestStockSort(int market, int stocktype, int sorttype, int startpos, int num) {
    	L.d(TAG, "RequestStockSort--->pos: " + startpos + " num: " + num);
    	
		// mHandler is registered with the application before every request.
		mMyApp.setMainHandler(mHandler);
		globalNetProcess.RequestSortList(mMyApp.mNetClass, market, stocktype, sorttype, startpos, num);		
    }   
	
	/**
	 * Empties the visible rows, the application's stock list and the local copy, and resets paging
	 * to the first page.
	 */
	public void resetCtrls() {
		resetList();
		listDatas.clear();
		mMyApp.getStockDataList().clear();
		mStockDataList.clear();
		mListAdapter.notifyDataSetChanged();
	}

	private void resetListView() {
		if (mListView != null) {
			L.i(TAG, "resetListView");
			if (listDatas != null && listDatas.size()>0) {
				resetCtrls();
			}
			// The adapter is replaced with one over the same listDatas and reattached to the list
			// view.
			if (mListAdapter != null) {
				mListAdapter = null;
				
				mListAdapter = new MyListAdapter(mMyApp, mContext, mListView, listDatas, 11);
				mListView.setAdapter(mListAdapter);
			}
		}
		
	}	
	
	/**
	 * Strips the arrow from the first header that has one and greys it. Then, unless the target is
	 * column 0, it appends ↓ when bOrderFlag is true or ↑ when false and colours the header
	 * yellow. Stripping runs first, so a header clicked twice loses its old arrow before it gets
	 * the new one.
	 */
	private void setHeaderText(TextView style) {
        for(int j = 0; j < heads.length; j++) {   
            TextView instance = array_headText.get(j);
            if (instance.getText().toString().endsWith(arraw_desc) || instance.getText().toString().endsWith(arraw_asc))
            {
                instance.setText(instance.getText().toString().substring(0, instance.getText().length() - 1));
                instance.setTextColor(Color.GRAY);
                break;
            }
        }
        if (style.getText().toString().compareToIgnoreCase(heads[0].toString()) != 0)
        {
            if (bOrderFlag)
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

	/**
	 * Maps tab id 41 to market 10 and stock type 1, and id 42 to market 5 and stock type 90; any
	 * other id leaves both unchanged.
	 */
	private void getSortMarket_StockType(int id) {
		switch (id) {
		case 41:
			mSortMarket = 10;
			mStockType  = 1;
			break;
		
		case 42:
			mSortMarket = 5;
			mStockType  = 90;		
			break;
			
		default:
			break;
		}	
	}
	    
	/**
	 * Given the current tab title on each market change and on sendRequest; may stay null.
	 */
	private OnTitleChangedListener onTitleChangedListener;
	/**
	 * 改变二级页标题。
	 * @param l
	 */
	public void setOnTitleChangedListener(OnTitleChangedListener l) {
        this.onTitleChangedListener = l;
	}	
	/**
	 *  改变二级页标题。
	 */
	public interface OnTitleChangedListener{
		public void onTitleChanged(String title);
	}		
}
