/*
 * Shows a ranked stock list for one market, sorted by a chosen field, and lets the user change
 * market, sort column and sort order. Each change resets paging, clears the rows, shows the
 * loading state and sends a sort request through globalNetProcess. Replies arrive as messages 100
 * or 101 on the handler, which clears the loading state and calls loadListData to turn the app's
 * stock list into adapter rows. mSortType, bOrderFlag, mStartPos and mRequestNum are shared by the
 * request senders, the scroll listener and the reply handler. onCreate only prepares this state;
 * the first request goes out from onResume through refreshCtrls.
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
import obnonia.qlmobile.tools.ViewTools;
import obnonia.qlmobile.view.Ctrl_SubTitle;

public class ZhuliSortList extends BaseActivity {
	private static final String TAG = ZhuliSortList.class.getSimpleName();	
	
	/**
	 * Parallel to sub_titles_id: entry i names the market whose id is sub_titles_id[i], so both
	 * arrays must keep the same 11 entries in the same order.
	 */
	private static final String[] marketItems = { "沪深A股", "香港主板", "中小板", "创业板", "上证A股", "深证A股", "上证B股", "深证B股", "上证基金", "深证基金", "香港创业" };
	
	private static final CharSequence[] typeItems = { "主力增减", "买卖气", "5日增减", "10日增减", "20日增减", "10日内红", "主力连红" };
	/**
	 * Parallel to typeItems: choosing typeItems[k] sends typeIDS[k] as the sort type, so the first
	 * entry sorts by type 9.
	 */
	private static final int[] typeIDS = {9, 8, 10, 11, 12, 13, 14};	
	
	private static final CharSequence[] orderItems = { "正序", "逆序" };
	
	/**
	 * The same array object as marketItems, not a copy, so the sub-title buttons and the page
	 * title always show the same text.
	 */
	private static final String[] sub_titles = marketItems;
	/**
	 * Market ids sent to getSortMarket_StockType; position i matches marketItems[i]. For example
	 * position 3 holds id 12.
	 */
	private static final int[] sub_titles_id = {1, 15, 11, 12, 3, 7, 4, 8, 5, 9, 16};
	
	private static final int MENU_MARKET = Menu.FIRST;
	private static final int MENU_SORTTYPE = Menu.FIRST + 1;
	private static final int MENU_ORDER = Menu.FIRST + 2;
	
	private static final int TYPE_SWITCH_ZHULI = 1;
	private static final int TYPE_SWITCH_BAOJIA = 2;
	
	/**
	 * Page size used whenever paging restarts from row 0.
	 */
	private static final int LISTNUM_DEFAULT = 10;
	
	private MyListAdapter mListAdapter;
	private boolean mLoading;
	
	private HVListView mListView;
	private CharSequence[] heads;
	private int[] ids;
	private CharSequence[] names;
	private ArrayList<tagLocalStockData> mStockDataList = new ArrayList<tagLocalStockData>();
	private Intent stockIntent = null;
	private ArrayList<MyListItemView.ListData> listDatas;
	
	private int mMarketIndex = 0;
	private int mTypeIndex = 0;
	private int mOrderIndex = 0;
	
	/**
	 * Visible row count and first visible position from onScroll. The idle-scroll handler turns
	 * them into the next request window.
	 */
	private int mShowNum = 0;
	private int mVisiblePos = 0; 
	private int mCount = 0;
	
	/**
	 * Total row count reported by the last sort reply. Paging stops once the adapter holds this
	 * many rows.
	 */
	private int mTotalNum;
	private int mRequestNum = LISTNUM_DEFAULT;
	/**
	 * List position of the first row in the current request or reply. loadListData overwrites it
	 * with the reply's start position.
	 */
	private int mStartPos = 0;
	
	/**
	 * Bit 128 marks descending order and the low 7 bits hold the sort kind, so 9 ascending is 9
	 * and 9 descending is 137.
	 */
	private int mSortType = 0;			//表格的请求数据类型
	private int mSortMarket = 0;		//表格请求时的市场
	private int mStockType = 0;			//表格请求时的证券类别
	/**
	 * True always pairs with bit 128 cleared in mSortType and with the down arrow on the active
	 * header.
	 */
	private boolean bOrderFlag = true;	//表格请求时的排序次序
	
	private int mListType = 1;  
	
	/**
	 * Function id passed to initConfig_HQ to pick the header, name and column-id configuration.
	 */
	public int _func_id = 1003;
	
	private Button m_btnSwitch;

	/**
	 * setHeaderText appends the down arrow when bOrderFlag is true and the up arrow when it is
	 * false.
	 */
	private static final String arraw_asc = "↑";
	private static final String arraw_desc = "↓";
	
	/**
	 * Header TextViews in column order: index 0 is the fixed first column and the rest sit in the
	 * scrolling data header.
	 */
	private ArrayList<TextView> array_headText = new ArrayList<TextView>();
	private int m_LastHeadIndex = 0;
	
	public Ctrl_SubTitle m_subTitle;
	
	private ArrayList<tagSubject> m_list_subTitle = new ArrayList<tagSubject>();
	
	protected AdapterView.OnItemClickListener mListItemClickListener;
	protected AbsListView.OnScrollListener mListScrollListener;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.mystock);

		int sub_title_id;	
		
		Bundle bundle = this.getIntent().getExtras();  
		if(bundle != null)
		{
			// Bundle.getInt returns 0 for a missing key, so a missing extra skips the lookup and
			// the market stays at index 0.
			sub_title_id = bundle.getInt("sub_title_id");
			if(sub_title_id > 0)
			{
				// Converts the caller's sub-title id to an array position by looking it up in the
				// sub-title id list.
				for (int i = 0; i < sub_titles_id.length; i++) {
					// An id not found in sub_titles_id leaves mMarketIndex at 0. For example, id
					// 12 gives index 3 and the title 创业板.
					if (sub_titles_id[i] == sub_title_id) {
						mMarketIndex = i;
						break;
					}
				}
				L.d(TAG, "onCreate--->sub_title_id = " + sub_title_id);
			}
		}
		
		TextView title = (TextView) findViewById(R.id.title);
		title.setText(marketItems[mMarketIndex]);
		
		mMyApp = (QLMobile)getApplication();
		mContext = this;
		// Stores this activity on the application object so other code can reach it.
		mMyApp.mZhuliSortListActivity = this;	
		
		//初始化句柄
		initHandler();	
		//初始化指数
		initIndex();
		//初始化板块主题
		initSubTitle();		
		//初始化表头配置参数
		initConfig();
		//初始化控件
		initCtrls();
		//初始化表头
		initHeader();
		//初始化控件事件
		initCtrlsListener();
		//刷新数据
		
		mLoading = true;
		// This depends on the init order above: mListAdapter exists only after initCtrls, and
		// initHeader needs both heads from initConfig and mListView from initCtrls.
		mListAdapter.showLoading(true);
		
		// No request is sent here; onResume, which Android calls after onCreate, sends it through
		// refreshCtrls using these values.
		mStartPos = 0;
		mRequestNum = LISTNUM_DEFAULT;
		
		//请求数据需要的参数
		getSortMarket_StockType( sub_titles_id[mMarketIndex] );			//得到排序市场和证券类别
		
		// The default sort kind comes from HQSortFunc for code 23, then bit 128 is cleared to
		// match the ascending flag.
		mSortType = HQSortFunc.getSortType(23);							//得到排序类型
		//排序标志
		bOrderFlag = true;
		//设置涨跌排序
		mSortType = (mSortType & 127);
		
		// At least two header views must exist; column 1 gets the initial arrow and the yellow
		// colour.
		setHeaderText( array_headText.get(1) );
		m_LastHeadIndex = 1;
	}
	
	/**
	 * Runs on the main thread. Cases 100 and 101 end a pending load, 103 opens the stock detail
	 * view, and 111 reissues the current request.
	 */
	protected void initHandler(){
		mHandler = new MyHandler(this) {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 100:{
					closeProgress();
					// The loading flag is cleared in both branches; item taps are ignored while it
					// is set, so leaving it on would block the list.
					if(msg.arg1 == 0) { //没有数据
						// 切换到其它软件层
						if( mMyApp.m_l2rights == 0 ){
							mMyApp.mTabHost.setCurrentTab(0);
						}
						if(mLoading) {
							mLoading = false;
							mListAdapter.showLoading(false);
						}
					} else {
						// Only a reply that carries data rebuilds rows from the app's latest
						// lists.
						if(mLoading) {
							mLoading = false;
							mListAdapter.showLoading(false);
						}						
						loadListData();
					}
					
					break;
				}
				// Treated like a data reply to 100, but without closing the progress dialog or
				// checking arg1.
				case 101:{
					if(mLoading) {
						mLoading = false;
						mListAdapter.showLoading(false);						
					}				
					loadListData();
					break;
				}
				case 103:
					mMyApp.mTabHost.changeToStockInfoView(100);
					break;	
				// Reloads config and re-sends the current request without resetting paging.
				case 111:
					refreshCtrls();
					break;
				default:
					break;
				}
				super.handleMessage(msg);
			}
		};
	}
	
	//初始化板块主题
	protected void initSubTitle(){
		// 主题
		for(int i = 0; i < sub_titles.length; i++){
			// Builds one sub-title entry per market from the two parallel arrays, keyed by id.
			tagSubject obj = new tagSubject( sub_titles_id[i], sub_titles[i]);
			this.m_list_subTitle.add(obj);
		}
		
		if( m_subTitle == null )
		{
			m_subTitle = (Ctrl_SubTitle)findViewById(R.id.sub_title);
		}	
		
		int height = (int)getResources().getDimension(R.dimen.sub_title_height);
		// The selected button is passed as a sub-title id, which is the id at the market index.
		m_subTitle.updateView(0, mMyApp.mScreenSize.widthPixels, height, sub_titles_id[mMarketIndex], "主力", m_list_subTitle);
		
		m_subTitle.setOnButtonChangedListener(new Ctrl_SubTitle.OnButtonChangedListener() {
			
			@Override
			public boolean onButtonChanged(View v, int index, int id, String name) {
				// Tapping the already selected market does nothing. Otherwise the index is saved
				// first, because OnChangeMarketRequest reads mMarketIndex for the title.
				if( mMarketIndex != index )
				{
					mMarketIndex = index;
					//增加talkingdata统计
					if( mMyApp.if_talkingdata )
					{
						// The analytics label follows the button position, with one label per
						// market in marketItems order.
						switch( index )
						{
							case 0:
								TCAgent.onEvent(ZhuliSortList.this, "tg-zl", "hsag");
								break;
							case 1: //香港主版
								TCAgent.onEvent(ZhuliSortList.this, "tg-zl", "xgzb");
								break;
							case 2: //中小板
								TCAgent.onEvent(ZhuliSortList.this, "tg-zl", "zxb");
								break;
							case 3: //创业板
								TCAgent.onEvent(ZhuliSortList.this, "tg-zl", "cyb");
								break;
							case 4: //上证A股
								TCAgent.onEvent(ZhuliSortList.this, "tg-zl", "shag");
								break;
							case 5: //深证A股
								TCAgent.onEvent(ZhuliSortList.this, "tg-zl", "szag");
								break;
							case 6: //上证B股
								TCAgent.onEvent(ZhuliSortList.this, "tg-zl", "shbg");
								break;
							case 7: //深证B股
								TCAgent.onEvent(ZhuliSortList.this, "tg-zl", "szbg");
								break;
							case 8: //上证基金
								TCAgent.onEvent(ZhuliSortList.this, "tg-zl", "shjj");
								break;
							case 9: //深证基金
								TCAgent.onEvent(ZhuliSortList.this, "tg-zl", "szjj");
								break;
							case 10: //香港创业
								TCAgent.onEvent(ZhuliSortList.this, "tg-zl", "xgcyb");
								break;
						}
					}
					
					// The button id, not its position, is what getSortMarket_StockType switches
					// on. For example, 创业板 passes id 12, giving sort market 2 and stock type 8.
					OnChangeMarketRequest(id);
				}
				
				// Always reports the change as unhandled to Ctrl_SubTitle.
				return false;
			}
		} );
	}
	
	protected void initConfig(){
		L.i(TAG, "initConfig");
		
		// heads, names and ids point at the app's configuration arrays, so a later initConfig call
		// replaces what the header and row builders read.
		mMyApp.initConfig_HQ( _func_id );
		heads = mMyApp.hq_cfg_heads;
		names = mMyApp.hq_cfg_names;
		ids = mMyApp.hq_cfg_ids;
	}
	
	protected View.OnClickListener mListHeaderClickListener;
	protected void initHeader() {
		if (mListHeaderClickListener == null) {
			// Created once and shared by every header TextView, so repeated initHeader calls reuse
			// the same listener.
			mListHeaderClickListener = new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					
					L.i(TAG, "mListHeaderClickListener");
					
					TextView header = (TextView)arg0;
					int index = 0;
					
					String headText = new String();
					// Finds the clicked column by comparing its text, minus any trailing arrow,
					// with heads, ignoring case. If nothing matches, index stays 0 and column 0's
					// sort code is used.
					for (int i=0; i < heads.length; i++) {
						
						headText = header.getText().toString();
						
						if( header.getText().toString().endsWith(arraw_desc) || header.getText().toString().endsWith(arraw_asc) )
							headText = headText.substring(0, headText.length()-1);
						if( headText.compareToIgnoreCase(heads[i].toString()) == 0 ) {
							L.i(TAG, "headText = " + headText + ", heads = " + heads[i]);
							index = i;
							break;
						}
					}
					
					// Maps the column's configured sort code to a sort type; 0 means the column
					// has no sort mapping and is only logged.
					mSortType = HQSortFunc.getSortType(mMyApp.hq_cfg_sortType[index]);
					
					if( mSortType == 0 )
						L.e(TAG, "Sort not! headText = " + headText);
					
					L.i(TAG, "Sort type = " + mSortType);
					
					mLoading = true;
					mListAdapter.showLoading(true);

					// A new sort restarts paging at row 0 and empties the rows before the reply
					// arrives.
					mStartPos = 0;
					mRequestNum = LISTNUM_DEFAULT;
					listDatas.clear();
					mListAdapter.notifyDataSetChanged();
					
					// The arrow on the clicked header before this click decides the new order. No
					// arrow or up gives ascending with the down arrow; down gives descending. For
					// type 9, the first click sends 9 and the second sends 137.
					if( header.getText().toString().endsWith(arraw_desc) ) {
						bOrderFlag = false;
						mSortType = ( mSortType | 128 );
					}
					else if( header.getText().toString().endsWith(arraw_asc) ) {
						bOrderFlag = true;
						mSortType = ( mSortType & 127 );
					}
					else {
						bOrderFlag = true;
						mSortType = ( mSortType & 127 );
					}
					
					// Must run after bOrderFlag is set, since setHeaderText picks the arrow from
					// it.
					setHeaderText(header);
					m_LastHeadIndex = index;
					
					RequestStockSort(mSortMarket, mStockType, mSortType, mStartPos, mRequestNum);
				}
			};
		}
		
		// Clears the old header views so array_headText indexes line up with heads again.
		array_headText.clear();
		LinearLayout layout_listheader = (LinearLayout) findViewById(R.id.listheader);
		LinearLayout layout = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.hq_list_item, null);
		LinearLayout layout_item = (LinearLayout) layout.findViewById(R.id.item1);
		LinearLayout layout_data = (LinearLayout) layout.findViewById(R.id.head);
		layout.setVerticalGravity(Gravity.CENTER);
		layout_item.setVerticalGravity(Gravity.CENTER);
		layout_data.setVerticalGravity(Gravity.CENTER);
		ViewGroup.LayoutParams params = layout_item.getLayoutParams();
		// The fixed column container is 100 wide while its single header view asks for 120.
		params.width = 100;
		layout_item.removeAllViews();
		layout_item.setLayoutParams(params);
		layout_item.setPadding(0, 0, 0, 0);
		
		params = layout_data.getLayoutParams();
		// Data header width is 120 for heads[1] plus 80 for each later column; with 6 heads, that
		// is 4 × 80 + 120 = 440.
		params.width = (heads.length - 2) * 80 + 120;
		layout_data.setLayoutParams(params);
		
		if (heads != null) {
			TextView field = null;
			LinearLayout.LayoutParams lp = null;
			field = new TextView(mContext);
			lp = new LinearLayout.LayoutParams(120, ViewGroup.LayoutParams.WRAP_CONTENT, 17);
			field.setGravity(Gravity.CENTER);
			field.setTextSize((int)getResources().getDimension(R.dimen.font_middle));
			field.setText(heads[0]);
			field.setTextColor(Color.GRAY);
			field.setOnClickListener(mListHeaderClickListener);
			layout_item.addView(field, lp);
			array_headText.add(field);
			for (int i = 1; i < heads.length; i++) {
				field = new TextView(mContext);
				// Column 1 is 120 wide and the others are 80, matching the width sum above.
				lp = new LinearLayout.LayoutParams((i == 1 ? 120 : 80), ViewGroup.LayoutParams.WRAP_CONTENT, 17);
				field.setGravity(Gravity.CENTER);
				field.setTextSize((int)getResources().getDimension(R.dimen.font_middle));
				field.setText(heads[i]);
				field.setTextColor(Color.GRAY);
				field.setOnClickListener(mListHeaderClickListener);
				layout_data.addView(field, lp);
				array_headText.add(field);
			}
		} else {
			L.e(TAG, "heads==null!");
		}
		
		layout_listheader.addView(layout);
		// params now belongs to layout_data, so the list's horizontal width equals the data header
		// width.
		mListView.mListHead = layout_data;
		mListView.setWidth(params.width);
	}

	protected void initCtrls(){
		// The list view and adapter are created only once; listDatas is the same list the adapter
		// displays, so later clear and add calls change what it shows.
		if (mListView == null) {
			mListView = (HVListView)findViewById(R.id.listview);
			//初始化列表数据
			listDatas = new ArrayList<MyListItemView.ListData>();
			//初始化列表适配器
			mListAdapter = new MyListAdapter(mMyApp, this, mListView, listDatas, mListType);
			//设置列表框适配器，放在ctrl初始化之后
			mListView.setAdapter(mListAdapter);
		}
		
		//切换: 暂时隐藏
		m_btnSwitch = (Button)findViewById(R.id.btn_switch);
		m_btnSwitch.setVisibility(View.INVISIBLE);
		
		//搜索按钮
		Button searchBtn = (Button)findViewById(R.id.search_btn);
		searchBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Makes this activity's handler the app's main handler before opening the search
				// window with it.
				mMyApp.setMainHandler(mHandler);
				Handler handler = mMyApp.getMainHandler();
				SearchWindow searchwnd = SearchWindow.getInstance(mMyApp, mContext, handler, mListView);
				searchwnd.show();
			}
		});
		
		//设置按钮
		ImageButton settingBtn = (ImageButton)findViewById(R.id.setting_btn);
		settingBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Picking a different market here passes the position, not the sub-title id, into
				// OnChangeMarketRequest.
				new AlertDialog.Builder(mContext).setTitle("选择市场")
					.setSingleChoiceItems(marketItems, mMarketIndex, 
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int index) {
									if( mMarketIndex != index ){
										mMarketIndex = index;
										OnChangeMarketRequest(index);
									}
									dialog.dismiss();
								}
							})
					.setNegativeButton("取消", null)
					.show();
			}
		});
		
		// The settings button is hidden and takes no layout space, so its dialog is not reachable
		// from the screen.
		settingBtn.setVisibility(View.GONE);
	}
	
	//列表框控件事件
	protected void initCtrlsListener() {
		
		//列表项响应
		mListItemClickListener = new AdapterView.OnItemClickListener(){
			
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				
				// A tap that ends a horizontal drag is ignored so column scrolling does not open a
				// stock.
				if( mListView.mode == HVListView.MODE_HDRAG )
				{
					L.i( TAG, "onItemClick--->Scrolling" );
					return;
				}
				
				// Without level-2 rights, only one prompt is shown at a time and no navigation
				// happens.
				if( mMyApp.m_l2rights == 0 ){
					String str = mMyApp.getRightsMsg();
					if (!MsgPrompt.isMsgShowing()) {
						MsgPrompt.showMsg(mMyApp, mContext, "提示", str);
					}
					return;
				}

				//是否在加载中
				if( mLoading )
				{
					// While a load is pending, mStartPos may already point at the new window while
					// the app's stock list still holds the old page, so taps are dropped.
					return;
				}
				
				// In the index branch, only name, wide name, code, market and category are copied
				// into the app's current-stock object.
				if( mMarketIndex + sub_titles_id[0] == 0 )
				{//指数信息进入走势
					tagLocalStockData data = mMyApp.getIndexDataList().get(arg2);
					tagLocalStockData stockData = mMyApp.getCurrStockData();
					stockData.clear();
					stockData.name = data.name;
					stockData.name_w = data.name_w;
					stockData.code = data.code;
					stockData.market = data.market;
					stockData.zqlb = data.zqlb;
					
					mMyApp.mTabHost.changeToStockInfoView(100);
					
				}
				else
				{//股票详情页
					ArrayList<tagLocalStockData> stockDataList = mMyApp.getStockDataList();
					// The app's stock list holds only the last fetched page, so the tapped
					// position is made relative to its start. For example, start 20 and tap 25
					// give entry 5.
					int index = arg2 - mStartPos;
					
					L.i(TAG, "onItemClick--->index = " + index + ", pos = " + arg2 + ", start = " + mStartPos + ", count = " + stockDataList.size() );
					
					// Taps outside the fetched page, such as earlier rows still shown from a
					// previous page, do nothing.
					if( index >= 0 && index < stockDataList.size() )
					{
						tagLocalStockData stockdata = stockDataList.get(index);
						
						tagLocalStockData stockData = mMyApp.getCurrStockData();
						stockData.copy( stockdata );
						
						mMyApp.mTabHost.changeToStockInfoView(100);
					}					
				}
			}
		};
		mListView.setOnItemClickListener(mListItemClickListener);
		
		//列表滚动事件
		mListScrollListener = new AbsListView.OnScrollListener() {
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				
				//指数信息不记录滚动位置
				if( mMarketIndex + sub_titles_id[0] == 0 )
				{
					L.e( TAG, "onScroll--->return" );
					return;
				}
				
				mShowNum = visibleItemCount;
				mVisiblePos = firstVisibleItem; 
			}
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				//列表停止滚动时请求数据
				if ( scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE ) {
					//指数信息不分页请求
					if( mMarketIndex + sub_titles_id[0] == 0 )
					{
						return;
					}
					
					// Paging continues only while the adapter holds fewer rows than the reply's
					// total.
					mCount = mListAdapter.getCount();
					
					if (mCount < mTotalNum) {
						mLoading = true;
						// The spinner is shown only when the previous start is at or before the
						// first visible row; the request is sent either way.
						if(mStartPos <= mVisiblePos){
							mListAdapter.showLoading(true);
						}

						// Requests twice the visible count starting at the first visible row. For
						// example, 8 rows visible at position 30 give a request for 16 rows from
						// 30.
						mRequestNum = mShowNum * 2;						
						mStartPos = mVisiblePos;
						
						L.d(TAG, "onScrollStateChanged--->mStartPos = " + mStartPos + ", mRequestNum = " + mRequestNum );
						
						RequestStockSort(mSortMarket, mStockType, mSortType, mStartPos, mRequestNum);
					}
				}
			}
		};
		mListView.setOnScrollListener(mListScrollListener);
	}
	
	/** 创建OPTIONS菜单 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Adds no items, so the menu has no entries to select.
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Each case opens a single-choice dialog preset to the current choice; only picking a
		// different item changes state and reloads.
		boolean ret = false;
		switch (item.getItemId()) {
		case MENU_MARKET:
			new AlertDialog.Builder(this).setTitle("选择市场")
				.setSingleChoiceItems(marketItems, mMarketIndex, 
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int index) {
								if( mMarketIndex != index ){
									mMarketIndex = index;
									OnChangeMarketRequest(index);
								}
								dialog.dismiss();
							}
						})
				.setNegativeButton("取消", null)
				.show();
			ret = true;
			break;
		case MENU_SORTTYPE:
			new AlertDialog.Builder(this).setTitle("排序类别")
				.setSingleChoiceItems(typeItems, mTypeIndex, 
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int index) {
								if( mTypeIndex != index ){
									mTypeIndex = index;
									OnChangeTypeRequest();
								}
								dialog.dismiss();
							}
						})
				.setNegativeButton("取消", null)
				.show();
			ret = true;
			break;
		case MENU_ORDER:
			new AlertDialog.Builder(this).setTitle("排序次序")
				.setSingleChoiceItems(orderItems, mOrderIndex, 
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int index) {
								if (mOrderIndex != index) {
									mOrderIndex = index;
									OnChangeOrderRequest();
								}
								dialog.dismiss();
							}
						})
				.setNegativeButton("取消", null).show();
			ret = true;
			break;

		default:
			ret = false;
		}

		return ret;
	}	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Reports every key as unhandled without passing it to the superclass.
		boolean ret = false;
		return ret;
	}	
	
	// 发送股票列表排序请求请求数据
	private void RequestStockSort(int market, int stocktype, int sorttype, int startpos, int num){
		// Points the app's main handler at this activity before sending, so replies can go through
		// cases 100 and 101. The order flag is sent along with the bit in sorttype.
		mMyApp.setMainHandler(mHandler);
		globalNetProcess.RequestZhuliSort(mMyApp.mNetClass, market, stocktype, sorttype, startpos, num, bOrderFlag);
		
	}
	
	private ArrayList<tagLocalStockData> indexDataList;
	// 重新请求指数数据
	private void RequestIndexDataList() {
		// Rebuilds the fixed index entries first, then requests quotes for all of them from
		// position 0.
		initIndex();
		mMyApp.setMainHandler(mHandler);
		globalNetProcess.RequestIndexList(mMyApp.mNetClass, indexDataList, 0, indexDataList.size());
	}
	
	private void OnChangeMarketRequest(int index){
		//重置起始位置和请求个数
		mStartPos = 0;
		mRequestNum = LISTNUM_DEFAULT;
		listDatas.clear();
		mLoading = true;
		mListAdapter.showLoading(true);
		
		TextView title = (TextView) findViewById(R.id.title);
		title.setText(marketItems[mMarketIndex]);

		// Scrolls back to the top so the new first page is in view.
		mListView.setSelectionAfterHeaderView();
		
		// The argument is both the id for getSortMarket_StockType and the index-versus-stock test
		// below; callers pass a sub-title id or a dialog position.
		getSortMarket_StockType( index );									//得到排序市场和类别
		
		//请求数据
		if( index == 0 )
			RequestIndexDataList();			//请求指数数据
		else
			RequestStockSort(mSortMarket, mStockType, mSortType, mStartPos, mRequestNum);
	}
	
	//得到排序市场和类别
	private void getSortMarket_StockType( int id ){
		//mSortMarket排序市场，mStockType排序证券类别
		switch( id ){
			case 0:
				mSortMarket = 100;
				mStockType = 1;
				break;
			case 1:
				mSortMarket = 100;
				mStockType = 2;
				break;
			case 2:
				mSortMarket = 100;
				mStockType = 3;
				break;
			case 3:
				mSortMarket = 1;
				mStockType = 2;
				break;
			case 4:
				mSortMarket = 1;
				mStockType = 3;
				break;
			case 5:
				mSortMarket = 1;
				mStockType = 5;
				break;
			case 6:
				mSortMarket = 1;
				mStockType = 6;
				break;
			case 7:
				mSortMarket = 2;
				mStockType = 2;
				break;
			case 8:
				mSortMarket = 2;
				mStockType = 3;
				break;
			case 9:
				mSortMarket = 2;
				mStockType = 5;
				break;
			case 10:
				mSortMarket = 2;
				mStockType = 6;
				break;
			case 11:
				mSortMarket = 2;
				mStockType = 4;
				break;
			case 12:
				mSortMarket = 2;
				mStockType = 8;
				break;
			case 13:
				mSortMarket = 2;
				mStockType = 9;
				break;
				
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
				
			default:
				break;
		}
	}
	
	private void OnChangeTypeRequest(){
		// Changing the sort kind restarts paging and empties the rows, like a market change.
		mStartPos = 0;
		mRequestNum = LISTNUM_DEFAULT;
		listDatas.clear();
		mLoading = true;
		mListAdapter.showLoading(true);
		
		mListView.setSelectionAfterHeaderView();
		
		// Any new sort kind starts in ascending order with the order choice reset to its first
		// item.
		mOrderIndex = 0;
		//排序标志
		bOrderFlag = true;
		// Takes the raw id with bit 128 clear; for example, 买卖气 at position 1 sends 8.
		mSortType = typeIDS[mTypeIndex];
		//请求数据
		RequestStockSort(mSortMarket, mStockType, mSortType, mStartPos, mRequestNum);
	}
	
	//切换升降序
	private void OnChangeOrderRequest(){
		mStartPos = 0;
		mRequestNum = LISTNUM_DEFAULT;
		listDatas.clear();
		mLoading = true;
		mListAdapter.showLoading(true);
		
		mListView.setSelectionAfterHeaderView();
		
		//升降序
		if( bOrderFlag )
		{
			//降序
			bOrderFlag = false;
			// Flips the order by toggling bit 128 together with the flag, so 9 becomes 137 and
			// then 9 again.
			mSortType = (mSortType | 128);
		}
		else
		{
			//升序
			bOrderFlag = true;
			mSortType = ( mSortType & 127 );
		}
		
		//请求数据
		RequestStockSort(mSortMarket, mStockType, mSortType, mStartPos, mRequestNum);
	}
	
	// 加载列表数据
	private void loadListData() {
		L.d(TAG, "loadListData");
		// The reply's start position replaces mStartPos, so row placement and tap mapping follow
		// the server's window.
		mTotalNum = mMyApp.mSort_Response.nTotalNum;
		mStartPos = mMyApp.mSort_Response.nStartPos;
		
		ArrayList<tagLocalStockData> stockDataList;
		
		//指数与股票分别取各自的数据列表
		if( mMarketIndex + sub_titles_id[0] == 0 )
			stockDataList = mMyApp.getIndexDataList();
		else
			stockDataList = mMyApp.getStockDataList();
		
		// Builds one row per returned stock and places it at its absolute list position.
		for (int i = 0; i < stockDataList.size(); i++) {
			tagLocalStockData stock = stockDataList.get(i);
			MyListItemView.ListData data = new MyListItemView.ListData();
			// One field per configured column id, each 80 wide, with the text and colour taken
			// from the stock's data for that id.
			for (int j = 0; j < ids.length; j++) {
				tagLocalStockData.tagListItemStockData item = stock.getCurData(ids[j]);
                data.addListField(item.data, 80, item.color);
			}
			data.mColorAttr = stock.zd;
			
			// The radar mark is shown only when ldflag is positive.
			data.mShowRadar = stock.ldflag > 0 ? true : false;
			
			// Positions already in the list are replaced in place; any other row is appended to
			// the end of the list.
			if (mStartPos+i < listDatas.size()) {
				listDatas.set(mStartPos+i, data);
			} else {
				listDatas.add(data);
			}
			
		}
		// Notified once after all rows are placed.
		mListAdapter.notifyDataSetChanged();
	}
	
	private void addCurSortField(MyListItemView.ListData data,
			tagLocalStockData stockData) {
		// Adds a label field and a value field for the current sort kind, both 80 wide.
		int len = 80;
		String temp = "";
		int color = Color.WHITE;
		//兼容降序
		int type = mSortType;
		// Descending types carry bit 128, which is cleared so 137 is read as 9.
		if( !bOrderFlag ) //不等于升序都认为是降序
			type = mSortType & 127;

		// Kinds 2 to 7 and unknown kinds add no label, so only an empty white value field is
		// added.
		switch (type) {
		case 1:
			data.addListField("幅度", len, Color.WHITE);
			temp = ViewTools.getRate(stockData.zdf, true);
			break;
		case 2:
			break;
		case 3:
			break;
		case 4:
			break;
		case 5:
			break;
		case 6:
			break;
		case 7:
			break;
		case 8: //买卖气
			data.addListField("买卖气", len, Color.WHITE);
			temp = ViewTools.getStringByInt(stockData.MMQ, 2, 10000, false);
			// 买卖气 colour comes from MMQ divided by 10000 as a double.
			color = ViewTools.getMMQColor(stockData.MMQ/10000.0d);
			break;
		case 9: //主力增减
			data.addListField("主力增减", len, Color.WHITE);
			temp = ViewTools.getStringByInt(stockData.ZLZJ, 3, 10000, false);
			color = ViewTools.getColor(stockData.ZLZJ);
			break;
		case 10: // 5日增减
			data.addListField("5日增减", len, Color.WHITE);
			temp = ViewTools.getStringByInt(stockData.RZJ5, 3, 10000, false);
			color = ViewTools.getColor(stockData.RZJ5);
			break;
		case 11: // 10日增减
			data.addListField("10日增减", len, Color.WHITE);
			temp = ViewTools.getStringByInt(stockData.RZJ10, 3, 10000, false);
			color = ViewTools.getColor(stockData.RZJ10);
			break;
		case 12: // 20日增减
			data.addListField("20日增减", len, Color.WHITE);
			temp = ViewTools.getStringByInt(stockData.RZJ20, 3, 10000, false);
			color = ViewTools.getColor(stockData.RZJ20);
			break;
		case 13: // 10日内红
			data.addListField("10日内红", len, Color.WHITE);
			temp = ViewTools.getStringByInt(stockData.RNH10, 0, 1, true);
			color = Color.WHITE;
			break;
		case 14: // 主力连红
			data.addListField("主力连红", len, Color.WHITE);
			temp = ViewTools.getStringByInt(stockData.ZLLH, 0, 1, true);
			color = Color.WHITE;
			break;
		default:
			break;
		}
		// Always runs, even when no label was added.
		data.addListField(temp, len, color);
	}
	
	/** 重写OnResume */
	@Override
	protected void onResume() {
		super.onResume();

		// Analytics session hooks run only when the app enables them.
		if(((QLMobile)this.getApplication()).if_talkingdata)
		    TCAgent.onResume(this);				
		
		// Resets the flag for returning from the stock detail view; nothing else here depends on
		// it.
		if( mMyApp.mIsBackFromStockInfo )
		{
			mMyApp.mIsBackFromStockInfo = false;
		}
		
		
		// With no tab change, the current market, sort and page are requested again. After a tab
		// change, initValue first restores the default sort and row 0.
		if (!mMyApp.mTabHost.mTabChanged) {
			L.i(TAG, "onResume--->mTabChanged!");
			
			refreshCtrls();
		} else {
			initValue();
			refreshCtrls();
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
		if(((QLMobile)this.getApplication()).if_talkingdata)
		    TCAgent.onPause(this);		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	
	private void initValue(){
		// Restores the state onCreate sets up: first page, default sort type with bit 128 cleared,
		// ascending flag, and the arrow on column 1.
		mStartPos = 0;
		mRequestNum = LISTNUM_DEFAULT;
		
		listDatas.clear();
		mStockDataList.clear();
		
		mSortType = HQSortFunc.getSortType(23);			//得到排序类型
		//排序标志
		bOrderFlag = true;
		//设置涨跌排序
		mSortType = (mSortType & 127);
		
		setHeaderText( array_headText.get(1) );
		m_LastHeadIndex = 1;
	}
	
	private void initListData(){
		// Builds placeholder rows of code, name and dashes for every column from index 2 on, one
		// row per stock in the app's list.
		ArrayList<tagLocalStockData> stockList = mMyApp.getStockDataList();
		listDatas.clear();
		for (int i = 0; i < stockList.size(); i++) {
			MyListItemView.ListData data = new MyListItemView.ListData();
			data.addListField(stockList.get(i).code, 80, Color.GRAY);
			data.addListField(stockList.get(i).name, 80, Color.WHITE);
			for(int j = 2; j<ids.length; j++){
				data.addListField("----", 80, Color.WHITE);
			}
			listDatas.add(data);
		}
		mListAdapter.notifyDataSetChanged();
	}
	
	private void setHeaderText(TextView style){
		//对表头的信息进行处理
		for( int j = 0; j < heads.length; ++j )
		{
			// Strips the arrow from the first arrowed header and greys it. Since arrows are added
			// only below, after this strip, at most one header carries one.
			TextView instance =  array_headText.get(j);
			if( instance.getText().toString().endsWith(arraw_desc) || instance.getText().toString().endsWith(arraw_asc) )
			{
				instance.setText( instance.getText().toString().substring( 0, instance.getText().length() - 1 ) );
				instance.setTextColor( Color.GRAY );
				break;
			}
		}
		// Runs after the strip, so re-marking the same header replaces its arrow instead of adding
		// a second.
		if( bOrderFlag ){
			style.setText( style.getText() + arraw_desc );
			style.setTextColor( Color.YELLOW );
		}
		else{
			style.setText( style.getText() + arraw_asc );
			style.setTextColor( Color.YELLOW );
		}
	}
	
	public void refreshCtrls() {
		L.d(TAG, "refreshCtrls");
		
		// Reloads config so header names and column ids match the app's current settings before
		// re-sending.
		initConfig();
		mLoading = true;
		mListAdapter.showLoading(true);

		if( mMarketIndex + sub_titles_id[0] == 0 )
			RequestIndexDataList();
		else
		{
			// Sends the current start and count unchanged, so the same page is fetched again.
			RequestStockSort(mSortMarket, mStockType, mSortType, mStartPos, mRequestNum);
		}
	}
	
	private void initIndex() {
		
		L.d(TAG, "initIndex");
		
		// Empties the list held from an earlier call before fetching the app's index list and
		// appending the fixed entries again.
		if (indexDataList != null) indexDataList.clear();
		indexDataList = mMyApp.getIndexDataList();

		tagLocalStockData data = new tagLocalStockData();
		
		// Adds 13 fixed indices: five in market 1, six in market 2 and two in market 3.
		data.market = 1;
		data.name = "上证指数";
		data.code = "000001";
		indexDataList.add(data);
		data = new tagLocalStockData();
		data.market = 1;
		data.name = "A股指数";
		data.code = "000002";
		indexDataList.add(data);
		data = new tagLocalStockData();
		data.market = 1;
		data.name = "B股指数";
		data.code = "000003";
		indexDataList.add(data);
		data = new tagLocalStockData();
		data.market = 1;
		data.name = "上证50";
		data.code = "000016";
		indexDataList.add(data);
		data = new tagLocalStockData();
		data.market = 1;
		data.name = "上证180";
		data.code = "000010";
		indexDataList.add(data);
		data = new tagLocalStockData();
		data.market = 2;
		data.name = "深圳成指";
		data.code = "399001";
		indexDataList.add(data);
		data = new tagLocalStockData();
		data.market = 2;
		data.name = "成分A指";
		data.code = "399002";
		indexDataList.add(data);
		data = new tagLocalStockData();
		data.market = 2;
		data.name = "成分B指";
		data.code = "399003";
		indexDataList.add(data);
		data = new tagLocalStockData();
		data.market = 2;
		data.name = "沪深300";
		data.code = "399300";
		indexDataList.add(data);
		data = new tagLocalStockData();
		data.market = 2;
		data.name = "中小板指";
		data.code = "399005";
		indexDataList.add(data);
		data = new tagLocalStockData();
		data.market = 2;
		data.name = "创业板指";
		data.code = "399006";
		indexDataList.add(data);
		data = new tagLocalStockData();
		data.market = 3;
		data.name = "恒生指数";
		data.code = "999999";
		indexDataList.add(data);
		data = new tagLocalStockData();
		data.market = 3;
		data.name = "国企指数";
		data.code = "999998";
		indexDataList.add(data);
		
	}
}
