/*
 * A LinearLayout that shows the quote strip for one board and a sortable, paged list of that
 * board's member stocks. updateView records the board and its sibling list, shows the stored quote
 * and asks for a fresh one with Request10. It then starts a Schedule that calls Request24 every
 * `time` ms, using whatever sort type, start position and count the fields hold at that tick.
 * Responses come back through proc_MSG_UPDATE_DATA, which either redraws the board strip or merges
 * the rows it reads from the app's shared stock list. Header clicks, idle scrolling and the
 * prev/next buttons only change those fields and restart or redirect the same polling loop.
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
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import obnonia.qlmobile.R;
import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.data.tagLocalStockData;
import obnonia.qlmobile.net.globalNetProcess;
import obnonia.qlmobile.tools.HQSortFunc;
import obnonia.qlmobile.tools.HVListView;
import obnonia.qlmobile.tools.L;
import obnonia.qlmobile.tools.Schedule;
import obnonia.qlmobile.ui.MyHandler;
import obnonia.qlmobile.ui.MyListAdapter;
import obnonia.qlmobile.ui.MyListItemView;

/**
 * Requests register mHandler as the app's main handler, so setHandler must be called before any
 * request is sent for the replies to reach this view.
 */
public class Ctrl_StockSort_BanKuai_ChengFen extends LinearLayout {
    public static final String TAG = Ctrl_StockSort_BanKuai_ChengFen.class.getSimpleName();
    /**
     * Only the value 1 lets onWindowVisibilityChanged restart or stop polling.
     */
    public int mViewType = 0;
    /**
     * Row count for the first window; it is restored whenever the sort, the board or the defaults
     * are reset.
     */
    private final static int LISTNUM_DEFAULT = 10;//每次请求个数

    private OnChengFenTitleChangedListener onChengFenTitleChangedListener;
    // 板块显示
    tagLocalStockData mBoardData;
    /**
     * Index of mBoardData inside mBoardDataList. It stays -1 until initBoardValues finds a
     * matching code, and prev/next step from it with wrap-around.
     */
    private int position = -1;
    /**
     * Replaced with the caller's list in updateView.
     */
    private ArrayList<tagLocalStockData> mBoardDataList = new ArrayList<>();
    /**
     * Clone of the app's list from the latest 24 reply. Its element 0 is list row mStartPos, not
     * row 0.
     */
    private ArrayList<tagLocalStockData> mStockDataList = new ArrayList<>();

    ImageButton m_btn_image;
    ImageButton m_btn_prev;
    ImageButton m_btn_next;
    TextView m_txt_name;
    TextView m_txt_code;
    View m_layout_zone_price;
    TextView m_txt_1;
    TextView m_txt_2;
    TextView m_txt_3;

    // MainHandler
    private MyHandler mHandler;

    // local market
    private int mMarketIndex = 0;

    // 查询参数
    private int mShowNum = 0;// 可以显示的列表数
    /**
     * Updated from onScroll.
     */
    private int mVisiblePos = 0;// 当前显示的第一个位置
    private int mCount = 0;// 当前列表个数
    /**
     * Taken from mMyApp.mSortNum on each reply; scrolling stops asking for more rows once the
     * adapter holds this many.
     */
    private int mTotalNum;// 可显示总数
    private boolean mLoading;
    private int mRequestNum = LISTNUM_DEFAULT;//请求个数
    /**
     * Absolute list row where the last requested window begins; the polling task and loadListData
     * both use it.
     */
    private int mStartPos = 0;// 请求起始位置
    /**
     * Base sort code of the last header click, kept without the 0x80 direction bit so a repeat
     * click on the first column can be detected.
     */
    private int mSortTypeLast = 0; // 用来和存储上次的mSortType

    // 查询参数
    private int mSortType = 0;
    private int mBoardID = 0;
    private int mStockType = 0;
    /**
     * Drives the arrow: true shows ↓ and keeps bit 0x80 clear, false shows ↑ and sets 0x80 in
     * mSortType.
     */
    private boolean bOrderFlag = true;// 是否正序(true正序，false逆序)

    /**
     * Passed to initConfig_HQ to pick the column configuration that fills heads, names and ids.
     */
    public int _func_id = 1005;
    /**
     * Column titles; index 0 is the fixed first column, and the same index selects hq_cfg_sortType
     * for a click.
     */
    private CharSequence heads[];
    private CharSequence names[];
    /**
     * Field ids fed to getCurData, one per list column, in column order.
     */
    private int ids[];
    /**
     * Backing list shared with mListAdapter. It is only mutated in place and followed by
     * notifyDataSetChanged, so it must not be reassigned.
     */
    private ArrayList<MyListItemView.ListData> listDatas;
    protected QLMobile mMyApp;
    protected Context mContext;
    protected View mView;
    private HVListView mListView;
    private MyListAdapter mListAdapter;
    /**
     * Header TextViews in heads order, filled by initHeader; initValue and setHeaderText index
     * into it.
     */
    private ArrayList<TextView> array_headText = new ArrayList<>();
    private int m_LastHeadIndex = 0;

    protected View.OnClickListener mListHeaderClickListener;
    View.OnClickListener mBtnImageClickListener;
    View.OnClickListener mBtnPrevClickListener;
    View.OnClickListener mBtnNextClickListener;
    protected AdapterView.OnItemClickListener mListItemClickListener;
    protected AbsListView.OnScrollListener mListScrollListener;

    Schedule schedule = new Schedule();
    /**
     * Polling interval in milliseconds handed to schedule.start.
     */
    private long time = 5000;// 刷新间隔

    /**
     * Both constructors cast the application context to QLMobile, so a different Application class
     * throws ClassCastException here.
     */
    public Ctrl_StockSort_BanKuai_ChengFen(Context context) {
        super(context);
        mMyApp = (QLMobile) context.getApplicationContext();
        mContext = context;
        initView();
    }

    public Ctrl_StockSort_BanKuai_ChengFen(Context context, AttributeSet attrs) {
        super(context, attrs);
        mMyApp = (QLMobile) context.getApplicationContext();
        mContext = context;
        initView();
    }

    /**
     * The order matters. initConfig fills heads before initHeader reads them, and listeners are
     * created before initCtrls attaches them. initCtrls creates mListView and mListAdapter, which
     * initHeader and showLoading use. initHeader fills array_headText before resetCtrls reaches
     * initValue.
     */
    private void initView() {
        L.i(TAG, "initView");
        this.setFocusable(true);
        this.setFocusableInTouchMode(true);
        if (mView == null) {
            // Inflated without a parent, so the view gets layout params only from addView; those
            // params are then widened to match the parent.
            mView = LayoutInflater.from(mContext).inflate(
                    R.layout.stocksort_bankuai_chengfen, null);
            this.addView(mView);

            ViewGroup.LayoutParams params = mView.getLayoutParams();
            params.width = LayoutParams.MATCH_PARENT;
            params.height = LayoutParams.WRAP_CONTENT;
            mView.setLayoutParams(params);
        }
        initConfig();
        initCtrlListeners();
        initCtrls();
        initHeader();
        // The loading row stays until the first 24 reply clears mLoading.
        mLoading = true;
        mListAdapter.showLoading(true);
        this.resetCtrls();
    }

    public void setHandler(MyHandler handler){
        mHandler = handler;
    }
    /**
     * Returns paging and sort to their defaults (start 0, LISTNUM_DEFAULT rows, sort 0, forward
     * order). Passing the first header to setHeaderText removes any arrow and adds none.
     */
    protected void initValue(){
        mStartPos = 0;
        mRequestNum = LISTNUM_DEFAULT;
        mSortType = 0;
        bOrderFlag = true;
        mSortType &=0x7f;

        // 设置初始化显示参数
        setHeaderText(array_headText.get(0));
        m_LastHeadIndex = 0;
    }
    /**
     * Header 排序点击事件
     */
    protected void initHeader(){
        // The click listener is created once. The header row itself is rebuilt on every call, and
        // array_headText is cleared with it.
        L.d(TAG, "initHeader");
        if (mListHeaderClickListener==null) {
            mListHeaderClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    L.i(TAG, "mListHeaderClickListener");
                    TextView tv = (TextView) v;
                    int index = 0;
                    String headText = new String();
                    // The clicked title is stripped of one trailing arrow and compared with each
                    // configured title, ignoring case. If nothing matches, index stays 0 and the
                    // first column's sort type is used.
                    for(int i=0;i<heads.length;i++) {
                        headText = tv.getText().toString();
                        if (tv.getText().toString().endsWith(arraw_desc) || tv.getText().toString().endsWith(arraw_asc)) {
                            headText = headText.substring(0, headText.length() - 1);
                        }

                        if (headText.compareToIgnoreCase(heads[i].toString()) == 0) {
                            L.i(TAG, "headText = " + headText + ", heads = " + heads[i]);
                            index = i;
                            break;
                        }
                    }

                    // The column's configured code is passed through HQSortFunc.getSortType before
                    // any direction bit is added.
                    mSortType = mMyApp.hq_cfg_sortType[index];
                    mSortType = HQSortFunc.getSortType(mSortType);

                    // The first column never toggles. A repeat click with the same code does
                    // nothing, with no reload; otherwise it forces forward order.
                    if(headText.compareToIgnoreCase(heads[0].toString()) == 0){
                        // 如果这次选择的mSortType和上次的mSortType一样，那么不做任何操作
                        if(mSortTypeLast == mSortType){
                            L.e(TAG,"Sort not! mSortTypeLast==mSortType");
                            return;
                        }
                        bOrderFlag = true;
                        mSortType = mSortType&0x7f;
                    }
                    // 处理下 mSortTypeLast为上一种mSortType
                    mSortTypeLast= mSortType;

                    if (mSortType==0) {
                        L.e(TAG, "Sort not! headText = " + headText);
                    }

                    L.i(TAG, "Sort type = " + mSortType);
                    // A new sort restarts from row 0 with the default count. Rows are cleared
                    // first so stale ordering is not shown while loading.
                    mLoading = true;
                    mListAdapter.showLoading(true);
                    mStartPos = 0;
                    mRequestNum = LISTNUM_DEFAULT;
                    listDatas.clear();
                    mListAdapter.notifyDataSetChanged();
                    //bOrderFlag 正序是true,逆序false
                    if (tv.getText().toString().endsWith(arraw_desc)) {
                        bOrderFlag=false;
                        mSortType = mSortType | 0x80;
                        L.i(TAG, "1 Sort type = " + mSortType);
                    } else if (tv.getText().toString().endsWith(arraw_asc)){
                        bOrderFlag = true;
                        mSortType = mSortType & 0x7f;
                        L.i(TAG, "2 Sort type = " + mSortType);
                    } else {
                        bOrderFlag = true;
                        mSortType = mSortType & 0x7f;
                        L.i(TAG, "3 Sort type = " + mSortType);
                    }
                    // 设置header显示
                    setHeaderText(tv);
                    m_LastHeadIndex = index;
                    // Replaces the polling task so the next tick uses the new mSortType.
                    startTask();
                }
            };
        }
        LinearLayout layout_listheader = (LinearLayout) mView.findViewById(
                R.id.listheader);
        layout_listheader.removeAllViews();
        array_headText.clear();
        // Reuses the list row layout so the header's fixed part and scrolling part line up with
        // the rows.
        LinearLayout layout_header = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.hq_list_item, null);
        LinearLayout item1 = (LinearLayout) layout_header.findViewById(R.id.item1);
        LinearLayout head = (LinearLayout) layout_header.findViewById(R.id.head);
        layout_header.setVerticalGravity(Gravity.CENTER);
        item1.setVerticalGravity(Gravity.CENTER);
        head.setVerticalGravity(Gravity.CENTER);
        ViewGroup.LayoutParams pm=item1.getLayoutParams();
        // Fixed first column is 100 px wide, with its template children removed.
        pm.width=100;
        item1.removeAllViews();
        item1.setLayoutParams(pm);
        item1.setPadding(0, 0, 0, 0);

        pm=head.getLayoutParams();
        // The second column is 120 px and every later one 80 px. With 6 titles the scrolling part
        // is 4*80+120 = 440 px.
        pm.width=(heads.length-2)*80+120;
        head.setLayoutParams(pm);

        if (heads!=null) {
            int width = 0;
            TextView title_item1 = new TextView(mContext);
            LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(width+120, ViewGroup.LayoutParams.WRAP_CONTENT, 17.0f);

            title_item1.setGravity(Gravity.CENTER);
            title_item1.setTextSize((int) getResources().getDimension(R.dimen.font_middle));
            title_item1.setText(heads[0]);
            title_item1.setTextColor(Color.GRAY);
            title_item1.setOnClickListener(mListHeaderClickListener);
            item1.addView(title_item1, params1);
            array_headText.add(title_item1);
            for (int i =1; i < heads.length; i++) {
                TextView title1 = new TextView(mContext);
                // Widths here must agree with the total computed for head above.
                LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams((i==1)?120:80, ViewGroup.LayoutParams.WRAP_CONTENT, 17.0f);

                title1.setGravity(Gravity.CENTER);
                title1.setTextSize((int) getResources().getDimension(R.dimen.font_middle));
                title1.setText(heads[i]);
                title1.setTextColor(Color.GRAY);
                title1.setOnClickListener(mListHeaderClickListener);
                head.addView(title1, params2);
                array_headText.add(title1);
            }
        } else {
            L.e(TAG, "heads==null!");
        }
        layout_listheader.addView(layout_header);
        // Hands the scrolling header part and its width to the list view.
        mListView.mListHead = head;
        mListView.setWidth(pm.width);
        L.d(TAG, "mListView.mListHead = " + mListView.mListHead);
    }

    /*
     * 初始化显示列参数
     */
    public void initConfig(){
        L.i(TAG, "initConfig");
        mMyApp.initConfig_HQ(_func_id);
        heads = mMyApp.hq_cfg_heads;
        names = mMyApp.hq_cfg_names;
        ids = mMyApp.hq_cfg_ids;

    }

    /**
     * The null checks let this run more than once without re-finding views or rebuilding the
     * adapter. The title area and the image button share one listener.
     */
    private void initCtrls() {
        View v = this.findViewById(R.id.layout_bankuai_title);
        v.setOnClickListener(mBtnImageClickListener);
        if (m_btn_image == null) {
            m_btn_image = (ImageButton) this.findViewById(R.id.btn_image);
            m_btn_image.setOnClickListener(mBtnImageClickListener);
        }
        if (m_btn_prev == null) {
            m_btn_prev = (ImageButton) this.findViewById(R.id.nav_left);
            m_btn_prev.setOnClickListener(mBtnPrevClickListener);
        }
        if (m_btn_next == null) {
            m_btn_next = (ImageButton) this.findViewById(R.id.nav_right);
            m_btn_next.setOnClickListener(mBtnNextClickListener);
        }
        if (m_txt_name == null || m_txt_code == null) {
            m_txt_name = (TextView) this.findViewById(R.id.name);
            m_txt_code = (TextView) this.findViewById(R.id.code);
        }
        if (m_layout_zone_price == null) {
            m_layout_zone_price = (View) this.findViewById(R.id.layout_zone_price);
            m_txt_1 = (TextView) m_layout_zone_price.findViewById(R.id.simple_list_item_field1);
            m_txt_2 = (TextView) m_layout_zone_price.findViewById(R.id.simple_list_item_field2);
            m_txt_3 = (TextView) m_layout_zone_price.findViewById(R.id.simple_list_item_field3);
        }

        if (mListView == null) {
            mListView = (HVListView) mView.findViewById(R.id.listview);
            listDatas = new ArrayList<MyListItemView.ListData>();
            // The adapter keeps a reference to listDatas; later row updates go through that shared
            // list.
            mListAdapter = new MyListAdapter(mMyApp, mContext, mListView, listDatas, 1);
            mListView.setAdapter(mListAdapter);
            mListView.setOnItemClickListener(mListItemClickListener);
            mListView.setOnScrollListener(mListScrollListener);
        }
    }

    private void initCtrlListeners() {
        mBtnImageClickListener = new OnClickListener() {
            public void onClick(View v) {
                // Stops polling, then copies the board into the app's current-stock object in
                // place before switching to view 21.
                if (mBoardData==null) {
                    L.e(TAG, "mBoardData==null");
                } else {
                    stopTask();
                    QLMobile app = (QLMobile) Ctrl_StockSort_BanKuai_ChengFen.this.mContext.getApplicationContext();
                    tagLocalStockData data = app.getCurrStockData();
                    data.copy(mBoardData);
                    app.mTabHost.changeToStockInfoView(21);
                }
            }
        };
        mBtnPrevClickListener = new OnClickListener() {
            public void onClick(View v) {
                doPreBoard();
            }
        };
        mBtnNextClickListener = new OnClickListener() {
            public void onClick(View v) {
                doNextBoard();
            }
        };
        mListItemClickListener = new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                    long arg3) {
                L.i(TAG, "onItemClick--->arg2 = " + arg2);
                // Taps that end a horizontal drag are ignored.
                if (mListView.mode == HVListView.MODE_HDRAG) {
                    L.i(TAG, "onItemClick--->Scrolling");
                    return;
                }

                // While a request is pending, mStockDataList may not match the rows on screen, so
                // taps are dropped.
                if (mLoading) {
                    L.i(TAG, "onItemClick--->mLoading == true");
                    return;
                }

                // Converts the absolute row into an index within the last window. With mStartPos
                // 20, tapping row 23 gives 3; tapping row 5 gives -15 and is ignored.
                int index = arg2 - mStartPos;
                L.i(TAG, "onItemClick--->index = " + index + ", pos = " + arg2
                        + ", start = " + mStartPos + ", count = " + mStockDataList.size());
                if (index >= 0 && index < mStockDataList.size()) {
                    L.d(TAG, "onItemClick--->ok!");
                    stopTask();
                    tagLocalStockData stockdata = mStockDataList.get(index);
                    QLMobile app = (QLMobile) mContext.getApplicationContext();
                    tagLocalStockData data = app.getCurrStockData();
                    data.copy(stockdata);
                    app.mTabHost.changeToStockInfoView(17);// 转发到行情即时
                }
            }
        };
        mListScrollListener = new AbsListView.OnScrollListener() {
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                mShowNum = visibleItemCount;
                mVisiblePos = firstVisibleItem;
            }

            // On idle, if rows remain unloaded, it requests twice the visible count from the first
            // visible row. For example, 12 visible rows at row 30 give start 30 and count 24.
            // mStartPos moves too, so the polling task refreshes this new window.
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    mCount = mListAdapter.getCount();
                    if (mCount < mTotalNum) {
                        // 向下滚动
                        mLoading = true;
                        // The loading row is shown only when the window did not move upward.
                        if (mStartPos <= mVisiblePos) {
                            mListAdapter.showLoading(true);
                        }
                        mRequestNum = mShowNum*2;
                        mStartPos = mVisiblePos;
                        L.d(TAG, "onScrollStateChanged--->mStartPos = " + mStartPos
                                + ", mRequestNum = " + mRequestNum);
                        Request24(mBoardData.code, mSortType,
                                mStartPos, mRequestNum);
                    }
                }
            }
        };
    }

    /**
     * what 100 and 101 are treated alike; arg1 selects the reply type, and any other values are
     * ignored.
     */
    public void proc_MSG_UPDATE_DATA(Message msg) {
        switch (msg.what) {
            case 100:
            case 101:
                switch (msg.arg1) {
                    case 10:// 查询板块报价
                        // Redraws from the app's current stock data, where the board quote is read
                        // from.
                        updateBoardLayout(mMyApp.getCurrStockData());
                        break;
                    case 24:// 请求板块个股
                        // The first 24 reply after a reset or sort change clears the loading
                        // state.
                        if (mLoading) {
                            mLoading = false;
                            mListAdapter.showLoading(false);
                        }
                        loadListData();
                        break;
                }
                break;
        }
    }

    /**
     * Each stock becomes one row with one 80-wide field per configured id, colored by zd and
     * flagged for radar when ldflag > 0. Rows go to absolute position mStartPos+i: an existing row
     * is replaced, otherwise one is appended. With 10 rows held, mStartPos 8 and 10 results, rows
     * 8–9 are replaced and 8 are appended.
     */
    private void loadListData() {
        mTotalNum = mMyApp.mSortNum;
        // ArrayList.clone gives a shallow copy, so later changes to the app's list do not resize
        // this one.
        mStockDataList = (ArrayList<tagLocalStockData>) mMyApp.getStockDataList().clone();
        L.d(TAG, "loadListData--->mTotalNum = " + mTotalNum + ", mStockDataList.size() = " + mStockDataList.size());
        for (int i = 0; i < mStockDataList.size(); i++) {
            tagLocalStockData stockdata = mStockDataList.get(i);
            MyListItemView.ListData data = new MyListItemView.ListData();
            for (int j = 0; j < ids.length; j++) {
                tagLocalStockData.tagListItemStockData listdata = stockdata.getCurData(ids[j]);
                data.addListField(listdata.data, 80, listdata.color);
            }
            data.mColorAttr = stockdata.zd;
            data.mShowRadar = (stockdata.ldflag > 0);
            if (mStartPos+i < listDatas.size()) {
                listDatas.set(mStartPos+i, data);
            } else {
                listDatas.add(data);
            }
        }
        mListAdapter.notifyDataSetChanged();
    }

    /**
     * Always uses market type 9 and routes the reply to mHandler.
     */
    private void Request10(String code) {
        int marketType = 9;
        mMyApp.setMainHandler(mHandler);
        globalNetProcess.Request10(mMyApp.mNetClass, marketType, code);
    }

    /**
     * The fourth and seventh arguments are fixed at 0 and "" here; only the board, sort and window
     * vary.
     */
    private void Request24(String boardID, int sortType, int startPos, int reqNum) {
        L.d(TAG, "Request24--->boardID = " + boardID
                + ", sorttype = " + sortType
                + ", start = " + startPos
                + ", num = " + reqNum);
        mMyApp.setMainHandler(mHandler);
        globalNetProcess.Request24(mMyApp.mNetClass,
                boardID, sortType, 0, startPos, reqNum, "");
    }

    /**
     * A full restart: it reloads columns, clears all rows and paging, and starts polling. Because
     * the task reads mBoardData.code, a board must already be set.
     */
    public void sendRequest(){
        L.d(TAG, "sendRequest");
        mLoading = true;
        mListAdapter.showLoading(true);
        initConfig();
        resetCtrls();
        startTask();
    }

    /**
     * Polling is stopped before the lists are cleared.
     */
    public void resetCtrls(){
        stopTask();
        initValue();
        listDatas.clear();
        mBoardDataList.clear();
        mStockDataList.clear();
    }

    /**
     * At most one header carries an arrow, so the first one found is stripped back to gray and the
     * loop stops. The given header then gets ↓ (forward) or ↑ (reverse) in yellow, except the
     * first column, which never shows an arrow.
     */
    private void setHeaderText(TextView tv) {
        // 按规则 上次普通字体为灰色
        for(int j = 0;j<heads.length;j++) {
            TextView headView = array_headText.get(j);
            if(headView.getText().toString().endsWith(arraw_desc) || headView.getText().toString().endsWith(arraw_asc)){
                headView.setText(headView.getText().toString().substring(0,headView.getText().length()-1));
                headView.setTextColor(Color.GRAY);
                break;
            }
        }

        String headText = tv.getText().toString();
        String headText1 = heads[0].toString();
        if(headText.compareToIgnoreCase(headText1) != 0) {
            if (bOrderFlag) {
                tv.setText(tv.getText() + arraw_desc);
                tv.setTextColor(Color.YELLOW);
            } else {
                tv.setText(tv.getText() + arraw_asc);
                tv.setTextColor(Color.YELLOW);
            }
        }
    }

    /**
     * A null board is ignored. Rows and paging reset only when the board code changes, so
     * refreshing the same board keeps its rows.
     */
    public void updateView(tagLocalStockData boardData, ArrayList<tagLocalStockData> boardDataList) {
        L.d(TAG, "------updateView------");
        if (boardData == null) {
            L.e(TAG, "updateView--->data==null");
            return;
        }
        if (mBoardData == null || !mBoardData.code.equals(boardData.code)) {
            mStartPos = 0;
            mRequestNum = LISTNUM_DEFAULT;
            listDatas.clear();
            mStockDataList.clear();
            mListAdapter.notifyDataSetChanged();
        }
        mBoardData = boardData;
        mBoardDataList = boardDataList;
        // 初始化板块数据
        initBoardValues();
        // 板块信息显示
        updateBoardLayout(mBoardData);
        // 品种报价
        Request10(mBoardData.code);
        // Integer.valueOf throws NumberFormatException if the code is not numeric.
        mBoardID=Integer.valueOf(mBoardData.code);
        startTask();
    }

    public void updateBoardLayout(tagLocalStockData currData) {
        L.d(TAG, "------updateBoardLayout------");
        if (currData == null) {
            L.e(TAG, "updateBoardLayout--->data==null");
            return;
        }
        // 刷新显示
        m_txt_name.setText(currData.name);
        m_txt_code.setText(currData.code);

        // Shows three fields of the board data in white, read by getCurData ids 5, 17 and 23.
        m_txt_1.setText(currData.getCurData(5).data);
        m_txt_1.setTextColor(Color.WHITE);
        m_txt_2.setText(currData.getCurData(17).data);
        m_txt_2.setTextColor(Color.WHITE);
        m_txt_3.setText(currData.getCurData(23).data);
        m_txt_3.setTextColor(Color.WHITE);

        View v = m_layout_zone_price;
        if (v != null) {
            // 根据涨跌设置背景
            if(currData.zd > 0){
                v.setBackgroundResource(R.drawable.bg_red_up);
            }
            else if(currData.zd < 0){
                v.setBackgroundResource(R.drawable.bg_green_down);
            }
            else{
                v.setBackgroundResource(R.drawable.bg_gray);
            }
        }
    }

    /**
     * Searches by code. If nothing matches, position keeps its old value.
     */
    private void initBoardValues() {
        for (int i = 0; i < mBoardDataList.size(); i++) {
            if (mBoardData.code.equals(mBoardDataList.get(i).code)) {
                position = i;
                break;
            }
        }
    }

    /**
     * Steps back with wrap-around: with 5 boards, position 0 goes to -1 and then 4. With an empty
     * list, position becomes -1 and nothing is requested.
     */
    private void doPreBoard() {
        position--;
        if (position < 0) {
            position = mBoardDataList.size() - 1;
        }
        if (mBoardDataList.size() > 0) {
            tagLocalStockData stockdata = mBoardDataList.get(position);
            Request10(stockdata.code);
            mBoardID=Integer.valueOf(stockdata.code);
            // updateView resets paging, because the code differs, and recomputes position.
            updateView(stockdata, mBoardDataList);
        }
    }

    /**
     * Steps forward with wrap-around: with 5 boards, position 4 goes to 5 and then 0.
     */
    private void doNextBoard() {
        position++;
        if (position > mBoardDataList.size() - 1) {
            position = 0;
        }
        if (mBoardDataList.size() > 0) {
            tagLocalStockData stockdata = mBoardDataList.get(position);
            Request10(stockdata.code);
            mBoardID=Integer.valueOf(stockdata.code);
            updateView(stockdata, mBoardDataList);
        }
    }

    /**
     * Installs a new task on each call. The task reads the fields at each tick, so sort or window
     * changes made later still apply.
     */
    private void startTask() {
        schedule.setOnScheduleTaskListener(new Schedule.OnScheduleTaskListener() {
            @Override
            public void run() {
                Request24(mBoardData.code, mSortType,
                        mStartPos, mRequestNum);
            }
        });
        schedule.start(0, time);
    }

    private void stopTask() {
        schedule.stop();
    }

    public void setViewType(int type) {
        mViewType = type;
    }

    /**
     * Acts only for view type 1 with a board set. On VISIBLE it reloads columns and reruns
     * updateView, keeping rows for the same board; on GONE it stops polling. Other visibility
     * values leave polling running.
     */
    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        L.d(TAG, "onWindowVisibilityChanged--->visibility = " + visibility);
        if(mBoardData!=null&&mViewType==1){
            if (visibility == android.view.View.VISIBLE) {
                initConfig();
                updateView(mBoardData, mBoardDataList);
            } else if (visibility == android.view.View.GONE) {
                stopTask();
            }
        }
        super.onWindowVisibilityChanged(visibility);
    }

    public void setOnChengFenTitleChangedListener(OnChengFenTitleChangedListener onChengFenTitleChangedListener){
        this.onChengFenTitleChangedListener=onChengFenTitleChangedListener;
    }

    /**
     * Callback that receives a name string.
     */
    public interface OnChengFenTitleChangedListener{
        void onChengFenTitleChanged(String name);
    }

    /**
     * Header suffixes are checked with endsWith and removed by dropping one character, so each
     * must stay a single char.
     */
    private static final String arraw_asc = "↑";
    private static final String arraw_desc = "↓";
}
