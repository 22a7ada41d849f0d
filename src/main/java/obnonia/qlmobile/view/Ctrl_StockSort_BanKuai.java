/*
 * Shows a scrollable, sortable list of stock boards filtered by four sub-title tabs, and swaps in
 * a constituent-stock child view when a board row is tapped. Tab clicks, header clicks and scroll
 * stops each reset or move the paging window (mStartPos, mRequestNum) and then call Request17,
 * which requests the current board id and sort type. Replies come in through proc_MSG_UPDATE_DATA.
 * That method either forwards the reply to the constituent view or merges the application's sort
 * response into listDatas at the returned start position. Column titles, field ids and sort types
 * come from the application's shared hq_cfg arrays, which initConfig loads, so they must be read
 * before the header is built.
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

/**
 * 板块及成分股 *
 */

public class Ctrl_StockSort_BanKuai extends LinearLayout{
    public static final String TAG = Ctrl_StockSort_BanKuai.class.getSimpleName();
    public static final int VIEW_BANKUAI    = 0;
    public static final int VIEW_CHENGFEN   = 1;
    /**
     * Row count asked for on a fresh page after a tab change, header sort or reset; scroll stops
     * ask for twice the visible row count instead.
     */
    private static final int LISTNUM_DEFAULT = 10;
    /**
     * Suffix added to the sorted column's title; header clicks strip and test for these exact
     * single characters.
     */
    private static final String arraw_asc   = "↑";
    private static final String arraw_desc  = "↓";
    /**
     * Tab labels, indexed by mMarketIndex; the label plus 板块 is sent to the title listener.
     */
    private static final String[] sub_titles = {"全部", "行业", "地域", "概念"};
    /**
     * Tab ids returned by Ctrl_SubTitle and used directly as the board id; id i sits at index i,
     * so mMarketIndex+sub_titles_id[0] equals the tab index.
     */
    private static final int[] sub_titles_id = {0, 1, 2, 3};
    public int _func_id = 1004;//板块对应的功能号

    public interface OnTitleChangedListener {
        void onTitleChanged(String title);
    }
    private OnTitleChangedListener onTitleChangedListener;

    /**
     * Column titles, field labels and field ids copied from the application's shared configuration
     * by initConfig; ids picks which stock fields fill each row.
     */
    private CharSequence[] heads;
    private CharSequence[] names;
    private int[] ids;
    /**
     * Which child layout is showing; proc_MSG_UPDATE_DATA routes replies by this value.
     */
    public int  mViewType   = VIEW_BANKUAI;

    /**应用全局信息**/
    protected QLMobile mMyApp;
    protected Context mContext;
    protected View mView;
    private LinearLayout m_Layout_BanKuai;
    private Ctrl_StockSort_BanKuai_ChengFen m_Layout_ChengFen;

    //板块相关控件
    private MyHandler mHandler;
    private HVListView mListView;
    private MyListAdapter mListAdapter;
    /**
     * Holds only the latest reply page, starting at mStartPos, not the whole list; row clicks
     * subtract mStartPos to index into it.
     */
    private ArrayList<tagLocalStockData> mStockDataList = new ArrayList<tagLocalStockData>();
    /**
     * Row models the adapter shows, indexed by absolute list position; loadListData overwrites or
     * appends each page here.
     */
    private ArrayList<MyListItemView.ListData> listDatas;
    private int mMarketIndex = 0;
    /**
     * Visible row count and first visible position recorded by onScroll, used to size and place
     * the request sent when scrolling stops.
     */
    private int mShowNum = 0;
    private int mVisiblePos = 0;
    /**
     * Total row count from the last reply; scroll requests stop once the adapter holds more rows
     * than this.
     */
    private int mTotalNum;
    private int mCount = 0;
    /**
     * True from sending a request until proc_MSG_UPDATE_DATA handles the reply; row clicks are
     * ignored meanwhile.
     */
    private boolean mLoading;
    private int mRequestNum = LISTNUM_DEFAULT;
    private int mStartPos= 0;
    /**
     * Sort type from the last header click, stored before the direction bit is applied; lets a
     * repeat click on the first column be dropped.
     */
    private int mSortTypeLast = 0;
    /**
     * Low seven bits hold the value from HQSortFunc.getSortType, bit 0x80 the direction.
     */
    private int mSortType = 0;
    private int mBoardID = 0;
    private int mStockType = 0;
    /**
     * true pairs with a cleared 0x80 bit and the ↓ arrow, false with the bit set and the ↑ arrow.
     */
    private boolean     bOrderFlag  = true;

    /**
     * Header TextViews in column order, so entry j matches heads[j]; setHeaderText relies on this.
     */
    private ArrayList<TextView> array_headText = new ArrayList<TextView>();
    private int  m_LastHeadIndex = 0;
    private ArrayList<tagSubject> m_list_subTitle = new ArrayList<tagSubject>();

    public Ctrl_SubTitle m_subTitle;
    
    //监听器
    protected AbsListView.OnScrollListener mListScrollListener;
    protected AdapterView.OnItemClickListener mListItemClickListener;
    protected View.OnClickListener mListHeaderClickListener;

    public Ctrl_StockSort_BanKuai(Context context) {
        super(context);
        mMyApp = (QLMobile)context.getApplicationContext();
        mContext = context;
        initView();
    }
    public Ctrl_StockSort_BanKuai(Context context, AttributeSet attrs){
        super(context, attrs);
        mMyApp = (QLMobile)context.getApplicationContext();
        mContext = context;
        initView();
    }

    /**
     * Call order matters: initHeader reads heads set by initConfig and fills mListView.mListHead
     * created in initCtrls. The listeners attach to mListView, initValue marks a header from
     * array_headText, and resetCtrls clears listDatas from initCtrls.
     */
    private void initView(){
        L.i(TAG, "initView");
        setFocusable(true);
        setFocusableInTouchMode(true);

        if (mView == null) {
            mView = LayoutInflater.from(mContext).inflate(R.layout.stocksort_bankuai, null);
            addView(mView);
            ViewGroup.LayoutParams param = mView.getLayoutParams();
            param.width = LayoutParams.FILL_PARENT;
            param.height = LayoutParams.WRAP_CONTENT;
            mView.setLayoutParams(param);
        }

        // 初始化
        initSubTitle();
        // 配置初始化
        initConfig();
        // 关联控件
        initCtrls();
        // 排序表头设置
        initHeader();
        // 初始化监听器
        initCtrlListeners();

        // 设置初始值
        mLoading = true;
        // The loading row shows before any request, and mLoading stays true until the first reply.
        mListAdapter.showLoading(true);
        initValue();
        resetCtrls();
    }

    public void setHandler(MyHandler handler){
        mHandler = handler;
    }

    /**
     * Returns to tab 0's board id, no sort and the ↓ order; the first column never gets an arrow,
     * so setHeaderText here only strips an arrow left on another column.
     */
    protected void initValue() {
        getSortMarket_StockType(mMarketIndex+sub_titles_id[0]);
        mSortType = 0;
        bOrderFlag = true;
        mSortType &= 0x7f;
        setHeaderText(array_headText.get(0));
        m_LastHeadIndex = 0;
    }


    private void resetList() {
        mStartPos = 0;
        mRequestNum = LISTNUM_DEFAULT;
    }

    /**
     * Builds one tagSubject per tab and hands the list to Ctrl_SubTitle; each call appends four
     * more entries to m_list_subTitle, and initView is its only caller.
     */
    protected void initSubTitle() {
        L.e(TAG, "initSubTitle");

        // 构造标题数据
        for (int i=0; i<sub_titles.length; ++i) {
            tagSubject obj = new tagSubject(sub_titles_id[i], sub_titles[i]);
            m_list_subTitle.add(obj);
        }

        // 构造标题控件
        if (m_subTitle == null)
            m_subTitle = (Ctrl_SubTitle)findViewById(R.id.sub_title);
        int subTitleHeight = (int)getResources().getDimension(R.dimen.sub_title_height);
        m_subTitle.updateView(1, mMyApp.mScreenSize.widthPixels, subTitleHeight, mMarketIndex+sub_titles_id[0], "板块", m_list_subTitle);
        m_subTitle.setOnButtonChangedListener(new Ctrl_SubTitle.OnButtonChangedListener(){
            @Override
            public boolean onButtonChanged(View view, int index, int id, String text) {

                // Reselecting the current tab does nothing.
                if (mMarketIndex != index) {
                    // Leaves the constituent view without its own request, since
                    // OnChangeMarketRequest sends one. initConfig reloads the board columns
                    // because the constituent view calls initConfig on the shared configuration
                    // before it is shown.
                    if (mViewType != VIEW_BANKUAI) {
                        switchToView(VIEW_BANKUAI, false);
                        initConfig();
                    }

                    mMarketIndex = index;
                    // A TalkingData event per tab is logged only when analytics is enabled in the
                    // application.
                    if (mMyApp.if_talkingdata) {
                        switch (index) {
                            case 0: //全部
                                TCAgent.onEvent(mContext, "tg-hq-bk", "all");
                                break;
                            case 1: //行业
                                TCAgent.onEvent(mContext, "tg-hq-bk", "yybk");
                                break;
                            case 2: //地域
                                TCAgent.onEvent(mContext, "tg-hq-bk", "dybk");
                                break;
                            case 3: //概念
                                TCAgent.onEvent(mContext, "tg-hq-bk", "gnbk");
                                break;
                            default:
                                break;
                        }
                    }
                    // id is the tab's sub_titles_id entry and becomes the board id.
                    OnChangeMarketRequest(id);
                }
                return false;
            }
        });
    }


    /** 表头处理 **/
    protected void initHeader() {
        L.d(TAG, "initHeader");

        // 监听器
        if (mListHeaderClickListener == null) {
            mListHeaderClickListener = new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    L.i(TAG, "mListHeaderClickListener");
                    TextView text = (TextView)v;
                    //确定点击哪个
                    int index = 0;
                    String headText = new String();
                    // Compares the clicked title, minus any trailing arrow, with heads, ignoring
                    // case; with no match index stays 0 and the first column's sort type is used.
                    for(int i = 0; i < heads.length; i++){
                        headText = text.getText().toString();
                        if(text.getText().toString().endsWith(arraw_desc) || text.getText().toString().endsWith(arraw_asc))
                            headText = headText.substring(0, headText.length()-1);
                        if(headText.compareToIgnoreCase(heads[i].toString())==0){
                            L.i(TAG, "headText = " + headText + ", heads = " + heads[i]);
                            index = i;
                            break;
                        }
                    }

                    L.d(TAG, "onClick--->getSortType index = " + index + ", size = " + mMyApp.hq_cfg_sortType.length);

                    // hq_cfg_sortType is indexed like heads, so index picks that column's
                    // configured sort.
                    mSortType = HQSortFunc.getSortType(mMyApp.hq_cfg_sortType[index]);

                    // The first column has no arrow and sorts one way only: a repeat click with
                    // the same sort type returns without a request, otherwise the direction bit is
                    // cleared.
                    if(headText.compareToIgnoreCase(heads[0].toString())==0){
                        if(mSortTypeLast==mSortType)  {
                            L.e(TAG,"Sort not! mSortTypeLast==mSortType");
                            return ;
                        }
                        else{
                            bOrderFlag = true;
                            mSortType &= 0x7f;
                        }
                    }
                    mSortTypeLast = mSortType;
                    if(mSortType==0){
                        L.e(TAG,"Sort not! headText = " + headText );
                    }
                    L.i(TAG, "Sort type = " + mSortType);

                    // A new sort restarts paging at the top and empties the shown rows before the
                    // request.
                    mLoading = true;
                    mListAdapter.showLoading(true);
                    mStartPos = 0;
                    mRequestNum = LISTNUM_DEFAULT;
                    listDatas.clear();
                    mListAdapter.notifyDataSetChanged();
                    // Direction flips from the arrow shown before the click. A title ending in ↓
                    // sets bit 0x80 and will show ↑, while a title ending in ↑ or having no arrow
                    // clears it and will show ↓. Example: sort type 5 clicked on a ↓ title is sent
                    // as 0x85.
                    if(text.getText().toString().endsWith(arraw_desc))	{
                        bOrderFlag = false;
                        mSortType |= 0x80;
                    }
                    else if(text.getText().toString().endsWith(arraw_asc))	{
                        bOrderFlag = true;
                        mSortType &= 0x7f;
                    }
                    else	{
                        bOrderFlag = true;
                        mSortType &= 0x7f;
                    }

                    setHeaderText(text);

                    m_LastHeadIndex = index;
                    Request17(mBoardID, mSortType, mStartPos, mRequestNum);
                }
            };
        }

         //原始的标题栏
        LinearLayout layout_listheader = (LinearLayout)mView.findViewById(R.id.listheader);
        // Cleared first so a rebuilt header leaves no stale TextViews in array_headText.
        layout_listheader.removeAllViews();
        array_headText.clear();

        // Reuses the row layout: item1 holds the fixed first column, head holds the remaining
        // columns.
        LinearLayout layout = (LinearLayout)LayoutInflater.from(mContext).inflate(R.layout.hq_list_item, null);
        LinearLayout layout_item = (LinearLayout)layout.findViewById(R.id.item1);
        LinearLayout layout_data = (LinearLayout)layout.findViewById(R.id.head);
        layout.setVerticalGravity(Gravity.CENTER);
        layout_item.setVerticalGravity(Gravity.CENTER);
        layout_data.setVerticalGravity(Gravity.CENTER);

        ViewGroup.LayoutParams param = layout_item.getLayoutParams();
        param.width = 100;
        layout_item.removeAllViews();
        layout_item.setLayoutParams(param);
        layout_item.setPadding(0, 0, 0, 0);

        param = layout_data.getLayoutParams();
        // Equals heads.length*80, so 8 titles give 640; this width is also handed to the list via
        // setWidth.
        param.width = (heads.length-3)*80+(3)*80;
        layout_data.setLayoutParams(param);

        if(heads != null) {
            TextView field = new TextView(mContext);
            // Fixed widths with weight 17: columns 0 to 2 get 120, later ones 80.
            LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(120, LayoutParams.WRAP_CONTENT, 17);
            field.setGravity(Gravity.CENTER);
            field.setTextSize((int) getResources().getDimension(R.dimen.font_middle));
            field.setText(heads[0]);
            field.setTextColor(Color.GRAY);
            field.setOnClickListener(mListHeaderClickListener);
            layout_item.addView(field, p);
            array_headText.add(field);

            // The remaining titles go into the head part in order, keeping array_headText aligned
            // with heads.
            for (int i = 1; i < heads.length; i++) {
                field = new TextView(mContext);
                p = new LinearLayout.LayoutParams((i==1||i==2)?120:80, LayoutParams.WRAP_CONTENT, 17);
                field.setGravity(Gravity.CENTER);
                field.setTextSize((int) getResources().getDimension(R.dimen.font_middle));
                field.setText(heads[i]);
                field.setTextColor(Color.GRAY);
                field.setOnClickListener(mListHeaderClickListener);
                layout_data.addView(field, p);
                array_headText.add(field);
            }
        }else
            L.e(TAG, "heads==null!");

        layout_listheader.addView(layout);
        // Gives HVListView the header's data part and that part's width.
        mListView.mListHead = layout_data;
        mListView.setWidth(param.width);

        L.d(TAG, "mListView.mListHead = " + mListView.mListHead);
    }
    /**
     * Loads the configuration for _func_id into the application's shared hq_cfg fields and copies
     * the array references. It must run again whenever another view loads a different
     * configuration into those fields.
     */
    public void initConfig() {
        L.i(TAG, "initConfig");
        mMyApp.initConfig_HQ(_func_id);
        heads = mMyApp.hq_cfg_heads;
        names = mMyApp.hq_cfg_names;
        ids = mMyApp.hq_cfg_ids;
    }
    /** 附加子控件 **/
    private void initCtrls() {
        // The board list starts visible and the constituent view hidden; the constituent view's
        // title changes pass through to this control's title listener.
        if (m_Layout_BanKuai == null) {
            m_Layout_BanKuai = (LinearLayout)mView.findViewById(R.id.layout_stock_list);
            m_Layout_BanKuai.setVisibility(View.VISIBLE);
        }

        if (m_Layout_ChengFen == null) {
            m_Layout_ChengFen = (Ctrl_StockSort_BanKuai_ChengFen)mView.findViewById(R.id.layout_bankuai_chengfen);
            m_Layout_ChengFen.setVisibility(View.GONE);
            m_Layout_ChengFen.setOnChengFenTitleChangedListener(new Ctrl_StockSort_BanKuai_ChengFen.OnChengFenTitleChangedListener() {
                @Override
                public void onChengFenTitleChanged(String title) {
                    if (onTitleChangedListener != null) {
                        onTitleChangedListener.onTitleChanged(title);
                    }
                }
            });
        }

        if(mListView == null){
            mListView = (HVListView)mView.findViewById(R.id.listview);
            listDatas = new ArrayList<>();
            // The adapter reads listDatas directly, so edits to that list show after
            // notifyDataSetChanged.
            mListAdapter = new MyListAdapter(mMyApp, mContext, mListView, listDatas, 8);
            mListView.setAdapter(mListAdapter);
        }
    }

    /** 初始化监听器 **/
    private void initCtrlListeners() {
        //板块（单击）
        mListItemClickListener = new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                    long arg3) {
                L.i(TAG, "onItemClick--->arg2 = " + arg2);

                //Drag过程中不响应点击事件
                if (mListView.mode == HVListView.MODE_HDRAG) {
                    L.i(TAG, "onItemClick--->Scrolling");
                    return;
                }

                if(mLoading){
                    L.i(TAG, "onItemClick--->mLoading == true");
                    return;
                }
                // List position minus the page start indexes mStockDataList. Example: start 20 and
                // a tap on row 25 give 5; taps outside the loaded page are ignored.
                int index = arg2-mStartPos;
                L.i(TAG, "onItemClick--->index = " + index + ", pos = " + arg2 + ", start = " + mStartPos + ", count = " + mStockDataList.size());

                //只处理已加载数据范围内的点击
                if (index>=0&&index<mStockDataList.size()){
                    L.d(TAG, "onItemClick--->ok!");
                    tagLocalStockData stockData = mStockDataList.get(index);
                    // The tapped stock is copied into the application's current stock. Then the
                    // constituent view gets its configuration, handler, the stock and the whole
                    // loaded page before it is shown.
                    tagLocalStockData currStock = mMyApp.getCurrStockData();
                    currStock.copy(stockData);

                    if(m_Layout_ChengFen==null)
                        L.e(TAG, "m_Layout_ChengFen==null");
                    else{
                        m_Layout_ChengFen.initConfig();
                        m_Layout_ChengFen.setHandler(mHandler);
                        m_Layout_ChengFen.updateView(stockData, mStockDataList);
                        switchToView(VIEW_CHENGFEN, false);
                    }
                }


            }

        };
        mListView.setOnItemClickListener(mListItemClickListener);
        //板块（滚动）
        mListScrollListener = new AbsListView.OnScrollListener(){

            @Override
            public void onScroll(AbsListView v, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // Only records position; requests wait until scrolling stops.
                mShowNum = visibleItemCount;
                mVisiblePos = firstVisibleItem;
            }

            @Override
            public void onScrollStateChanged(AbsListView v, int status) {
                //滚动停止后按当前可见位置重新请求
                if(status == 0) {
                    mCount = mListAdapter.getCount();

                    // Requests twice the visible count from the first visible row; e.g. 12 rows
                    // visible from position 30 ask for 24 rows starting at 30. The loading row
                    // shows only when the old page start is at or before that row.
                    if(mCount<=mTotalNum){
                        if(mStartPos<=mVisiblePos){
                            mLoading = true;
                            mListAdapter.showLoading(true);
                        }

                        //重新请求
                        mLoading = true;
                        mRequestNum = mShowNum*2;
                        mStartPos = mVisiblePos;
                        L.d(TAG, "onScrollStateChanged--->mStartPos = " + mStartPos +", mRequestNum = " + mRequestNum);
                        Request17(mBoardID, mSortType, mStartPos, mRequestNum);
                    }
                }
            }

        };
        mListView.setOnScrollListener(mListScrollListener);
    }


    /** 消息处理 **/
    public void proc_MSG_UPDATE_DATA(Message msg) {
        // While constituents are shown the reply goes to that view; otherwise loading ends and the
        // board page is merged.
        if (mViewType == VIEW_CHENGFEN) {
            m_Layout_ChengFen.proc_MSG_UPDATE_DATA(msg);
        }
        else {
            if(mLoading)	{
                mLoading = false;
                mListAdapter.showLoading(false);
            }
            loadListData();
        }
    }

    /**
     * Takes the total and start from mSort_Response and builds one row per stock. Each row gets
     * one 80-wide field per configured id, colour from zd and the radar mark when ldflag is
     * positive.
     */
    private void loadListData() {
        L.d(TAG, "loadListData");

        mTotalNum = mMyApp.mSort_Response.nTotalNum;
        mStartPos = mMyApp.mSort_Response.nStartPos;
        // ArrayList.clone copies the list but shares the stock objects with the application's
        // list.
        mStockDataList = (ArrayList<tagLocalStockData>)mMyApp.getStockDataList().clone();
        for(int i = 0; i < mStockDataList.size(); i++){
            tagLocalStockData stock = mStockDataList.get(i);
            MyListItemView.ListData data = new MyListItemView.ListData();
            for(int j = 0; j < ids.length; j++){
                tagLocalStockData.tagListItemStockData ls = stock.getCurData(ids[j]);
                data.addListField(ls.data, 80, ls.color);
            }
            data.mColorAttr = stock.zd;
            data.mShowRadar = (stock.ldflag>0);

            // Rows land at absolute positions: existing ones are replaced, the rest appended.
            // Example: with 10 rows and a reply of 5 starting at 8, rows 8 and 9 are replaced and
            // three are appended.
            if(mStartPos+i<listDatas.size()){
                listDatas.set(mStartPos+i, data);
            }else{
                listDatas.add(data);
            }

        }

        mListAdapter.notifyDataSetChanged();
    }


    /**
     * Restarts paging for a new tab, sends the tab label as title and scrolls to the top. Then it
     * requests board id subId with the current sort type.
     */
    private void OnChangeMarketRequest(int subId) {
        L.d(TAG, "OnChangeMarketRequest--->index = " + subId);

        mStartPos = 0;
        mRequestNum = LISTNUM_DEFAULT;
        listDatas.clear();
        mLoading = true;
        mListAdapter.showLoading(true);

        if (onTitleChangedListener != null){
            onTitleChangedListener.onTitleChanged(sub_titles[mMarketIndex] + "板块");
        }

        // 回到列表顶部
        mListView.setSelectionAfterHeaderView();

        //取类型
        getSortMarket_StockType(subId);
        Request17(mBoardID, mSortType, mStartPos, mRequestNum);
    }

    private void Request17(int boardID, int sorttype, int startpos, int num){
        L.d(TAG, "Request17--->boardID = " + boardID);
        // Market is fixed at 9; only board id, sort type and paging vary between requests.
        int market = 9;
        // The application's main handler is set to this control's handler before every request.
        mMyApp.setMainHandler(mHandler);
        globalNetProcess.Request17(mMyApp.mNetClass, market, boardID, sorttype, startpos, num);
    }


    /** 发送请求 */
    public void sendRequest()	{
        L.d(TAG, "sendRequest");
        if (onTitleChangedListener != null){
            onTitleChangedListener.onTitleChanged(sub_titles[mMarketIndex] + "板块");
        }
        mLoading = true;
        mListAdapter.showLoading(true);
        initConfig();
        resetCtrls();
        Request17(mBoardID, mSortType, mStartPos, mRequestNum);
    }

    /** 重置数据 */
    public void resetCtrls() {
        resetList();
        listDatas.clear();
        mStockDataList.clear();

    }

    /**
     * Strips the arrow and grey colour from the first header found with one, as at most one is
     * marked. Then it marks text in yellow unless it is the first column: ↓ when bOrderFlag is
     * true, ↑ when false.
     */
    private void setHeaderText(TextView text) {
        for(int j = 0; j < heads.length; j++){
            TextView t = array_headText.get(j);
            if(t.getText().toString().endsWith(arraw_desc)||t.getText().toString().endsWith(arraw_asc)){
                t.setText(t.getText().toString().substring(0, t.getText().length()-1));
                t.setTextColor(Color.GRAY);
                break;
            }
        }
        // 首列不显示排序箭头
        if(text.getText().toString().compareToIgnoreCase(heads[0].toString())!=0) {
            if(bOrderFlag) {
                text.setText(text.getText() + arraw_desc);
                text.setTextColor(Color.YELLOW);
            }else {
                text.setText(text.getText() + arraw_asc);
                text.setTextColor(Color.YELLOW);
            }
        }
    }

    private void getSortMarket_StockType(int subId) {
        mBoardID = subId;
        L.d(TAG, "getSortMarket_StockType--->mBoardID = " + mBoardID);
    }

    /**
     * Does nothing until both layouts are found. The board view hides and resets the constituent
     * view and hides the activity's back button. The constituent view shows that button, wired to
     * return to the board list with a fresh request. needRequest sends the target view's request.
     */
    public void switchToView(int viewType, boolean needRequest) {
        L.d(TAG, "switchToView--->id = " + viewType);
        if (m_Layout_BanKuai == null || m_Layout_ChengFen == null) {
            L.e(TAG, "switchToView--->null");
            return;
        }
        mViewType = viewType;
        m_Layout_ChengFen.setViewType(mViewType);
        if (mViewType == VIEW_BANKUAI) {
            m_Layout_BanKuai.setVisibility(View.VISIBLE);
            m_Layout_ChengFen.setVisibility(View.GONE);
            m_Layout_ChengFen.resetCtrls();
            mMyApp.mStockSortListActivity.m_btn_back.setVisibility(View.GONE);
            if (needRequest) {
                sendRequest();
            }
        }
        else if (mViewType == VIEW_CHENGFEN) {
            m_Layout_BanKuai.setVisibility(View.GONE);
            m_Layout_ChengFen.setVisibility(View.VISIBLE);

            mMyApp.mStockSortListActivity.m_btn_back.setVisibility(View.VISIBLE);
            mMyApp.mStockSortListActivity.m_btn_back.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    switchToView(VIEW_BANKUAI, true);
                }
            });
            if (needRequest) {
                m_Layout_ChengFen.sendRequest();
            }

        }
    }

    public int getCurrentViewType() {
        return mViewType;
    }

    /**
     * Receives board titles on tab changes and constituent titles forwarded from the child view.
     */
    public void setOnTitleChangedListener(OnTitleChangedListener listener) {
        onTitleChangedListener = listener;
    }
}
