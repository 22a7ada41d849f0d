/*
 * Shows a futures quote list that the user can page by scrolling, re-sort by tapping column
 * headers, and switch between eleven market tabs on a subtitle bar. Each tab id maps to a config
 * function id, which supplies the column heads, names and field ids, and to a market and
 * stock-type pair. Every request goes through RequestStockSort with the current market, stock
 * type, sort code, start row and row count. Responses are handled by proc_MSG_UPDATE_DATA, which
 * turns the app's sort response and stock list into row data in listDatas, a list shared with the
 * adapter. Setup order in initView matters: config must load before the header is built, and the
 * header before initValue reads its first column.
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

public class Ctrl_StockSort_QiHuo extends LinearLayout
{
    /**
     * Rows asked for on the first request and after any reset, until scrolling sets a size from
     * the visible row count.
     */
    private static final int LISTNUM_DEFAULT = 10;

    protected Context  mContext;
    protected View     mView;
    protected QLMobile mMyApp;
    private HVListView mListView;
    protected AbsListView.OnScrollListener     mListScrollListener;
    protected OnClickListener      mListHeaderClickListener;
    protected AdapterView.OnItemClickListener  mListItemClickListener;
    
    private MyListAdapter mListAdapter;
    private ArrayList<MyListItemView.ListData> listDatas;
    private MyHandler mHandler;
    private ArrayList<tagLocalStockData> mStockDataList = new ArrayList<tagLocalStockData>();

    public static final String TAG = Ctrl_StockSort_QiHuo.class.getSimpleName();

    private static final String arraw_asc = "↑";
    private static final String arraw_desc = "↓";

    /**
     * Tab labels; entry i pairs with sub_titles_id[i], so tab index i maps to id 30+i, and
     * mMarketIndex indexes both arrays.
     */
    private static final String[] sub_titles = {"股指期货", "上海商品", "大连商品", "郑州商品", "伦敦金属", 
                                                "芝加哥谷", "纽约商品", "纽约商业", "伦敦石油", "纽约期货", "贵金属"};
    private static final int[] sub_titles_id = {30, 31, 32, 33, 34, 35, 36, 37, 38, 39, 40};
    public  Ctrl_SubTitle m_subTitle;
    private int mMarketIndex = 0;

    private CharSequence[] names;
    private CharSequence[] heads;
    private int[] ids;
    private int mTotalNum;
    private int mShowNum = 0;
    private int mVisiblePos = 0;
    private int mCount = 0;
    /**
     * Row count and start row of the next request. Scrolling sets them to twice the visible rows
     * and the first visible row; resetList sets them back to 10 and 0.
     */
    private int mRequestNum = LISTNUM_DEFAULT;
    private int mStartPos = 0;
    /**
     * Sort code of the previous header tap; it is only compared when the first column is tapped,
     * to ignore a repeated tap.
     */
    private int mSortTypeLast = 0;
    /**
     * Sort code sent to the server; bit 0x80 is set together with an up arrow on the tapped header
     * and cleared otherwise.
     */
    private int mSortType = 0;
    private int mSortMarket = 0;
    private int mStockType = 0;
    /**
     * True makes setHeaderText append a down arrow to the tapped header, false an up arrow.
     */
    private boolean bOrderFlag = true;
    /**
     * While true, item taps are ignored and the adapter shows its loading row.
     */
    private boolean mLoading;
    /**
     * Config id passed to initConfig_HQ; _func_id_last lets a market change tell whether the
     * column set changed, so the adapter must be rebuilt.
     */
    public  int _func_id = 1007;
    public  int _func_id_last = _func_id;
    private OnTitleChangedListener onTitleChangedListener;
    /**
     * Header TextViews in heads order, index 0 being the first column; filled by initHeader and
     * read by setHeaderText and initValue.
     */
    private ArrayList<TextView> array_headText  = new ArrayList<TextView>();
    private int m_LastHeadIndex = 0;
    private ArrayList<tagSubject> m_list_subTitle = new ArrayList<tagSubject>();

    public Ctrl_StockSort_QiHuo(Context context)
    {
        super(context);
        mMyApp = (QLMobile) context.getApplicationContext();
        mContext = context;
        initView();
    }
    
    public Ctrl_StockSort_QiHuo(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        mMyApp = (QLMobile) context.getApplicationContext();
        mContext = context;
        initView();
    }
        
    private void initView()
    { 
        L.i(TAG, "initView");
        setFocusable(true);
        setFocusableInTouchMode(true);
        // Inflated only once; initSubTitle and initCtrls look up children of this view, so it must
        // be added first.
        if (mView == null) {
            mView = LayoutInflater.from(mContext).inflate(R.layout.stocksort_qihuo, null);
            addView(mView);
            
            ViewGroup.LayoutParams params = mView.getLayoutParams();
            params.width = ViewGroup.LayoutParams.FILL_PARENT;
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            mView.setLayoutParams(params);
        }
        
        // heads is needed by initHeader and comes from initConfig; initHeader also needs mListView
        // from initCtrls; initValue reads the headers built by initHeader.
        initSubTitle();
        initConfig();
        initCtrls();
        initHeader();
        initCtrlListeners();
        
        // Only the loading row is shown here; no request is sent from the constructor.
        mLoading = true;
        mListAdapter.showLoading(mLoading);
        initValue();
        resetCtrls();
    }
    
    public void setHandler(MyHandler handler) {
        mHandler = handler;
    }
    
    protected void initValue() {
        // With tab 0 this passes id 30, so market and stock type start at the pair for the first
        // tab.
        getSortMarket_StockType(mMarketIndex + sub_titles_id[0]);
        mSortType = 0;
        bOrderFlag = true;
        mSortType &= 0x7f;
        // Sort code 0 with no order bit; this strips any arrow, and the first column never gets
        // one, so all headers start plain.
        setHeaderText(array_headText.get(0));
        m_LastHeadIndex = 0;
    }
    
    private void resetList() {
        mStartPos = 0;
        mRequestNum = LISTNUM_DEFAULT;
    }
    
    protected void initSubTitle() {
        L.e(TAG, "initSubTitle");
        // The bar takes a list of id and label pairs built from the two parallel arrays.
        for (int i = 0; i < sub_titles.length; ++i)
        {
            tagSubject obj = new tagSubject(sub_titles_id[i], sub_titles[i]);
            m_list_subTitle.add(obj);
        }
        
        if (m_subTitle ==null) {
            m_subTitle = (Ctrl_SubTitle) findViewById(R.id.sub_title);
        }
        final int height = (int) getResources().getDimension(R.dimen.sub_title_height);
        m_subTitle.updateView(1, mMyApp.mScreenSize.widthPixels, height, mMarketIndex+sub_titles_id[0], "期货", m_list_subTitle);
        m_subTitle.setOnButtonChangedListener(new Ctrl_SubTitle.OnButtonChangedListener() {
            
            @Override
            public boolean onButtonChanged(View v, int index, int id, String name) {
                // Only a change of tab acts; tapping the current tab does nothing.
                if (mMarketIndex != index) {
                    mMarketIndex = index;
                    
                    // Sends an analytics event per tab when the app flag allows it; indexes
                    // outside 0 to 10 send none.
                    if (mMyApp.if_talkingdata ) {
                        switch (index)
                        {
                        case 0: TCAgent.onEvent(mContext, "tg-hq-qh", "zjqz"); break;//股指期货
                        case 1: TCAgent.onEvent(mContext, "tg-hq-qh", "shsp"); break;//上海商品
                        case 2: TCAgent.onEvent(mContext, "tg-hq-qh", "dlsp"); break;//大连商品
                        case 3: TCAgent.onEvent(mContext, "tg-hq-qh", "zzsp"); break;//郑州商品
                        case 4: TCAgent.onEvent(mContext, "tg-hq-qh", "ldjs"); break;//伦敦金属
                        case 5: TCAgent.onEvent(mContext, "tg-hq-qh", "zjgg"); break;//芝加哥谷
                        case 6: TCAgent.onEvent(mContext, "tg-hq-qh", "nysp"); break;//纽约商品
                        case 7: TCAgent.onEvent(mContext, "tg-hq-qh", "nysy"); break;//纽约商业
                        case 8: TCAgent.onEvent(mContext, "tg-hq-qh", "ldjs"); break;//伦敦石油
                        case 9: TCAgent.onEvent(mContext, "tg-hq-qh", "nyqh"); break;//纽约期货
                        case 10: TCAgent.onEvent(mContext, "tg-hq-qh", "gjs"); break;//贵金属
                        }
                    }
                    
                    // Passes the button id, not the index, because the market and config mappings
                    // are keyed by id.
                    OnChangeMarketRequest(id);
                }
                return false;
            }
        });
    }
    
    protected void initHeader()
    {
        L.d(TAG, "initHeader");
        if (mListHeaderClickListener == null) {
            mListHeaderClickListener = new OnClickListener()
            {   
                @Override
                public void onClick(View v)
                {
                    L.i(TAG, "mListHeaderClickListener");
                    TextView header = (TextView)v;
                    // If no head matches, index stays 0 and the first config sort type is used.
                    int index = 0;
                    String headText = new String();
                    
                    // A trailing arrow is cut before comparing, so "Name↓" matches head "Name".
                    for (int i = 0; i < heads.length; i++) {
                        headText = header.getText().toString();
                        if (header.getText().toString().endsWith(arraw_desc) || header.getText().toString().endsWith(arraw_asc)) {
                            headText = headText.substring(0, headText.length()-1);
                        }
                        
                        if (headText.compareToIgnoreCase(heads[i].toString()) == 0) {
                            L.i(TAG, "headText = "+headText+", heads = "+heads[i]);
                            index = i;
                            break;
                        }
                    }
                    L.d(TAG, "onClick--->getSortType index = "+index+", size = "+mMyApp.hq_cfg_sortType.length);
                    // The sort code comes from the config entry at the header's index, so
                    // hq_cfg_sortType needs at least heads.length entries.
                    mSortType = HQSortFunc.getSortType(mMyApp.hq_cfg_sortType[index]);

                    // For the first column a repeated tap with the same sort code returns early;
                    // otherwise the order bit is cleared.
                    if (headText.compareToIgnoreCase(heads[0].toString()) == 0) {
                        if (mSortTypeLast == mSortType) {
                            L.e(TAG, "Sort not! mSortTypeLast==mSortType");
                            return;
                        } else {
                            bOrderFlag = true;
                        }
                        mSortType &= 0x7f;
                    } 
                    mSortTypeLast = mSortType;
                    
                    if (mSortType == 0) {
                        L.e(TAG, "Sort not! headText = "+headText);
                    }
                    L.i(TAG, "Sort type = "+mSortType);

                    mLoading = true;
                    mListAdapter.showLoading(mLoading);
                    
                    // A new sort restarts at row 0 with 10 rows and empties the shown rows first.
                    mStartPos = 0;
                    mRequestNum = LISTNUM_DEFAULT;
                    listDatas.clear();
                    mListAdapter.notifyDataSetChanged();
                    // The arrow toggles: a header showing ↓ gets bit 0x80 set and bOrderFlag
                    // false, so setHeaderText then shows ↑; a header showing ↑ or none clears the
                    // bit and ends up with ↓.
                    if (header.getText().toString().endsWith(arraw_desc))
                    {
                        bOrderFlag = false;
                        mSortType |= 0x00000080;
                    }
                    else if (header.getText().toString().endsWith(arraw_asc))
                    {
                        bOrderFlag = true;
                        mSortType &= 0x7f;
                    }
                    else
                    {
                        bOrderFlag = true;
                        mSortType &= 0x7f;
                    }
                    
                    // Called after bOrderFlag is set, since that flag picks the arrow.
                    setHeaderText(header);
                    m_LastHeadIndex = index;
                    RequestStockSort(mSortMarket, mStockType, mSortType, mStartPos, mRequestNum);
                }
            };
        }
        
        LinearLayout layout_listheader = (LinearLayout) mView.findViewById(R.id.listheader);
        // Rebuilt on each call because a market change can bring a different column set.
        layout_listheader.removeAllViews();
        array_headText.clear();
        
        {
            LinearLayout layout = (LinearLayout)LayoutInflater.from(mContext).inflate(R.layout.hq_list_item, null);
            LinearLayout layout_item = (LinearLayout)layout.findViewById(R.id.item1);
            LinearLayout layout_data = (LinearLayout)layout.findViewById(R.id.head);
            layout.setVerticalGravity(Gravity.CENTER);
            layout_item.setVerticalGravity(Gravity.CENTER);
            layout_data.setVerticalGravity(Gravity.CENTER);
            
            ViewGroup.LayoutParams params = layout_item.getLayoutParams();
            // The fixed part is 100 wide and holds only the first column; the rest go in the
            // scrolling data part.
            params.width = 100;
            layout_item.removeAllViews();
            layout_item.setLayoutParams(params);
            layout_item.setPadding(0, 0, 0, 0);
            
            params = layout_data.getLayoutParams();
            // The data part holds one 120-wide column and heads.length-2 columns of 80; with six
            // heads that is 80*4+120 = 440.
            params.width = 80*(heads.length-2) + 120;
            layout_data.setLayoutParams(params);
            
            if (heads != null) {
                TextView field = new TextView(mContext);
                // The first head sits in the fixed part, every other head in the data part.
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(120,LinearLayout.LayoutParams.WRAP_CONTENT, 17.0f);
                field.setGravity(Gravity.CENTER);
                field.setTextSize((int) getResources().getDimension(R.dimen.font_middle));
                field.setText(heads[0]);
                field.setTextColor(Color.GRAY);
                field.setOnClickListener(mListHeaderClickListener);
                layout_item.addView(field,lp);
                array_headText.add(field);
                
                for (int i = 1; i < heads.length; i++) {
                    TextView field1 = new TextView(mContext);
                    LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams((i==1)?120:80, LinearLayout.LayoutParams.WRAP_CONTENT, 17.0f);
                    field1.setGravity(Gravity.CENTER);
                    field1.setTextSize((int) getResources().getDimension(R.dimen.font_middle));
                    field1.setText(heads[i]);
                    field1.setTextColor(Color.GRAY);
                    field1.setOnClickListener(mListHeaderClickListener);
                    
                    layout_data.addView(field1,lp1);
                    array_headText.add(field1);
                }
            }
            else
            {
                L.e(TAG, "heads==null!");
            }
            
            layout_listheader.addView(layout);
            
            // params still refers to the data part here, so the list is given that part and its
            // width.
            mListView.mListHead = layout_data;
            mListView.setWidth(params.width);
            L.d(TAG, "mListView.mListHead = "+mListView.mListHead);
        }
    }
    
    public void initConfig() {
        L.i(TAG, "initConfig");
        // Loads the config for the current _func_id, then keeps references to its heads, names and
        // field ids.
        mMyApp.initConfig_HQ(_func_id);
        heads = mMyApp.hq_cfg_heads;
        names = mMyApp.hq_cfg_names;
        ids = mMyApp.hq_cfg_ids;
    }

    private void initCtrls() {
        if (mListView == null)
        {
            mListView = (HVListView)mView.findViewById(R.id.listview);
            
            listDatas = new ArrayList<MyListItemView.ListData>();
            // The adapter shares listDatas with this view. loadListData, resetCtrls and a new sort
            // mutate that same list and then notify the adapter.
            mListAdapter = new MyListAdapter(mMyApp, mContext, mListView, listDatas, 11);
            mListView.setAdapter(mListAdapter);
        }
    }
    
    private void initCtrlListeners()
    {
        mListItemClickListener = new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // A tap that ends a horizontal drag does not open a stock.
                if (mListView.mode == HVListView.MODE_HDRAG) {
                    L.i(TAG, "onItemClick--->Scrolling");
                    return;
                }
                
                if (!mLoading)
                {
                    ArrayList<tagLocalStockData> stockDataList = mMyApp.getStockDataList();
                    // The app's stock list holds only the rows of the latest response, so a list
                    // position is offset by that response's start; start 30 and position 33 give
                    // index 3.
                    int index = position - mStartPos;
                    L.i(TAG, "onItemClick--->index = "+index+", pos = "+position+", start = "+mStartPos+", count = "+stockDataList.size());
                    if (index >= 0 && index < stockDataList.size())
                    {
                        L.d(TAG, "onItemClick--->ok!");
                        tagLocalStockData stock = stockDataList.get(index);
                        
                        // 切换界面需要拷贝
                        tagLocalStockData curStockData = mMyApp.getCurrStockData();
                        // The chosen stock is copied into the app's current stock before the page
                        // switch.
                        curStockData.copy(stock);
                        
                        // 切换页面
                        mMyApp.mTabHost.changeToStockInfoView(17);
                    }
                }
            }
        };
        mListView.setOnItemClickListener(mListItemClickListener);

        mListScrollListener = new AbsListView.OnScrollListener()
        {
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
            {
                // Kept for the next idle scroll, which builds the request from them.
                mShowNum = visibleItemCount;
                mVisiblePos = firstVisibleItem;
            }
            
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState)
            {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
                {
                    mCount = mListAdapter.getCount();
                    L.d(TAG, "onScrollStateChanged--->mCount = "+mCount+", mTotalNum = "+mTotalNum);
                    // Requests again only while the adapter count does not exceed the server's
                    // total.
                    if (mCount <= mTotalNum)
                    {
                        mLoading = true;
                        // The loading row is shown only when the view has not moved above the
                        // current start.
                        if (mStartPos <= mVisiblePos)
                        {
                            mListAdapter.showLoading(mLoading);
                        }

                        // With 8 rows visible from row 30 this asks for 16 rows from row 30.
                        mRequestNum = mShowNum*2;
                        mStartPos = mVisiblePos;
                        L.d(TAG, "onScrollStateChanged--->mStartPos = "+mStartPos+", mRequestNum = "+mRequestNum);
                        
                        RequestStockSort(mSortMarket, mStockType, mSortType, mStartPos, mRequestNum);
                    }
                }
            }
        };
        mListView.setOnScrollListener(mListScrollListener);
    }
    
    public void proc_MSG_UPDATE_DATA(Message msg) {
        // Clears loading first so item taps work again once rows exist.
        if (mLoading) {
            mLoading = false;
            mListAdapter.showLoading(mLoading);
        }
        
        loadListData();
    }
    
    private void loadListData() {
        L.d(TAG, "loadListData");
        // The start row comes from the response, so rows land where the server placed them.
        mTotalNum      = mMyApp.mSort_Response.nTotalNum;
        mStartPos      = mMyApp.mSort_Response.nStartPos;

        // 获得要请求的股票列表
        mStockDataList = (ArrayList<tagLocalStockData>) mMyApp.getStockDataList().clone();
        // Works on a clone of the app's stock list; each stock becomes one row.
        for (int i = 0; i < mStockDataList.size(); i++)
        {
            tagLocalStockData stock = mStockDataList.get(i);

            MyListItemView.ListData data = new MyListItemView.ListData();

            for (int j = 0; j < ids.length; j++)
            {
                // One field per configured id, each 80 wide, with the colour from the stock's
                // data.
                tagLocalStockData.tagListItemStockData item = stock.getCurData(ids[j]);
                data.addListField(item.data, 80, item.color);
            }
            data.mColorAttr = stock.zd;
            data.mShowRadar = stock.ldflag>0;
            // Existing rows are replaced, others appended: start 20 with 5 stocks and 22 rows
            // fills rows 20 and 21 and appends three.
            if ((mStartPos+i) < listDatas.size())
                listDatas.set(mStartPos+i, data);
            else
                listDatas.add(data);
        }
        mListAdapter.notifyDataSetChanged();
    }
    
    private void OnChangeMarketRequest(int index)
    {
        L.d(TAG, "OnChangeMarketRequest--->index = "+index);

        // Ids outside these groups leave _func_id unchanged.
        if (index == 30 || index == 43) {
            _func_id = 1007;
        } else if (index == 31 || index == 32 || index == 33) {
            _func_id = 1008;
        } else if (index == 34 || index == 35 || index == 36 || index == 37 ||
                index == 38 || index == 39 || index == 40) {
            _func_id = 1011;
        }
        
        // Config and header are rebuilt before reset so the list and request use the new columns.
        mListView.resetToDefaultPos();
        initConfig();
        initHeader();
        
        resetCtrls();
        // The adapter is rebuilt only when the config id changed.
        if (_func_id_last != _func_id ) {
            resetListView();
        }
        
        mLoading = true;
        mListAdapter.showLoading(mLoading);
        if (onTitleChangedListener != null)
        {
            onTitleChangedListener.onTitleChanged(sub_titles[mMarketIndex]);
        }
        mListView.setSelectionAfterHeaderView();
        // Sets market and stock type for this id; it must run before the request below.
        getSortMarket_StockType(index);
        
        // After resetCtrls this asks for 10 rows from row 0, with the sort code left from before
        // the change.
        RequestStockSort(mSortMarket, mStockType, mSortType, mStartPos, mRequestNum);
        // Updated only after the comparison above.
        _func_id_last = _func_id;
    }
    
    public void sendRequest() {
        L.d(TAG, "sendRequest");
        if (onTitleChangedListener != null)
        {
            onTitleChangedListener.onTitleChanged(sub_titles[mMarketIndex]);
        }
        mLoading = true;
        mListAdapter.showLoading(mLoading);
        // Reloads config but keeps the existing headers and sort code, then asks again from row 0.
        initConfig();
        resetCtrls();
        RequestStockSort(mSortMarket, mStockType, mSortType, mStartPos, mRequestNum);
    }
    
    // 排序分析请求
    private void RequestStockSort(int market, int stocktype, int sorttype, int startpos, int num) {
        L.d(TAG, "RequestStockSort--->pos: " + startpos + " num: " + num);
        // The handler given to setHandler becomes the app's main handler before each request.
        mMyApp.setMainHandler(mHandler);
        globalNetProcess.RequestSortList(mMyApp.mNetClass, market, stocktype, sorttype, startpos, num);
    }
    
    public void resetCtrls() {
        resetList();    
        listDatas.clear();
        // The app's stock list is cleared too, so item taps cannot pick rows from an earlier
        // response.
        mMyApp.getStockDataList().clear();
        mStockDataList.clear();
        
        mListAdapter.notifyDataSetChanged();
    }
    
    private void resetListView() {
        if (mListView != null) {
            L.i(TAG, "resetListView");
            // Rows are cleared only if any exist.
            if (listDatas !=null && listDatas.size() >0) {
                resetCtrls();
            }
            if (mListAdapter != null) {
                mListAdapter = null;
                // The new adapter wraps the same listDatas, so later loads still reach it.
                mListAdapter = new MyListAdapter(mMyApp, mContext, mListView, listDatas, 11);
                mListView.setAdapter(mListAdapter);
            }
       }
    }
    
    private void setHeaderText(TextView style) {
        // At most one header is expected to carry an arrow; the loop stops at the first one it
        // strips and greys.
        for( int j = 0; j < heads.length; j++){
            TextView instance = array_headText.get(j);
            if (instance.getText().toString().endsWith(arraw_desc) || instance.getText().toString().endsWith(arraw_asc)) {
                instance.setText(instance.getText().toString().substring(0, instance.getText().length()-1));
                instance.setTextColor(Color.GRAY);
                break;
            }
        }
        
        // Without braces this test governs the if and else below, so the first column never gets
        // an arrow or the yellow colour.
        if (style.getText().toString().compareToIgnoreCase(heads[0].toString()) != 0)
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
    
    // 获取选中的标题的市场和股票种类
    private void getSortMarket_StockType(int id)
    {
        // Ids not listed leave the previous market and stock type in place.
        switch (id)
        {
        case 30:
            mSortMarket = 4;
            mStockType = 40;
            break;
        case 43:
            mSortMarket = 4;
            mStockType = 41;
            break;
        case 31:
            mSortMarket = 7;
            mStockType = 57;
            break;
        case 32:
            mSortMarket = 7;
            mStockType = 58;
            break;
        case 33:
            mSortMarket = 7;
            mStockType = 59;
            break;
        case 34:
            mSortMarket = 6;
            mStockType = 71;
            break;
        case 35:
            mSortMarket = 6;
            mStockType = 72;
            break;
        case 36:
            mSortMarket = 6;
            mStockType = 73;
            break;
        case 37:
            mSortMarket = 6;
            mStockType = 74;
            break;
        case 38:
            mSortMarket = 6;
            mStockType = 75;
            break;
         case 39:
            mSortMarket = 6;
            mStockType = 76;
            break;
         case 40:
            mSortMarket = 6;
            mStockType = 77;
            break;
         default:
             break;
        }
    }
    
    public void setOnTitleChangedListener(OnTitleChangedListener l) 
    {
        onTitleChangedListener = l;
    }
    
    /**
     * Receives the label of the current tab when the market changes or a request is sent.
     */
    public interface OnTitleChangedListener
    {
        void onTitleChanged(String title);
    }

}
