/*
 * Runs the news screen: a row of market index tiles, a horizontally scrolling bar of news
 * categories and a paged list of headlines for the selected category. onCreate picks a layout,
 * builds listeners and controls, then asks the network layer for the category list. Each request
 * first registers mHandler with the application object, and mHandler acts on the results. A
 * category result fills the bar and can trigger a title request. A title result is merged into
 * mListDatas starting at mStartPos. Scrolling to rest asks for further pages, and tapping a
 * headline passes its position and category id to the detail view.
 */
package obnonia.qlmobile.ui;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.TextView;

import com.tendcloud.tenddata.TCAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import obnonia.qlmobile.R;
import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.data.PublicData.NEWSTYPEINFO;
import obnonia.qlmobile.data.PublicData.NEWTITLE;
import obnonia.qlmobile.data.PublicData.STOCKINFO;
import obnonia.qlmobile.data.tagLocalStockData;
import obnonia.qlmobile.net.globalNetProcess;
import obnonia.qlmobile.tools.L;
import obnonia.qlmobile.tools.ViewTools;
import obnonia.qlmobile.ui.MyListItemView.ListData;

public class InfoActivity extends BaseActivity {

	public static final String TAG = InfoActivity.class.getSimpleName();
	
	/**
	 * Six fixed index entries built by initStockMarkets; used as placeholder tiles before index
	 * data exists and as the list passed to RequestIndex in onResume.
	 */
	private ArrayList<STOCKINFO> mStockList;
	
	private GridView mMenuMarket;
	private List<Map<String, String>> mWebUrlList;
	private GridView mMenuWebNav;
	private ArrayList<ListData> mMarketDatas;
	/**
	 * Category labels for the bar, kept index-aligned with mWebNavDatas_ID because loadWebNavData
	 * fills both in the same loop.
	 */
	private ArrayList<ListData> mWebNavDatas;
	protected ArrayList<ListData> mListDatas;
	/**
	 * Server ids of the categories in bar order; a selected position is turned into a request id
	 * through this list.
	 */
	private ArrayList<Integer> mWebNavDatas_ID;
	private WebView mWebView;
	private Dialog mProgress;
	/**
	 * Number of categories in the current list, used to size the bar's width.
	 */
	private int mWebNums = 0;
	/**
	 * Selected category position; reset to 0 when the info type is switched.
	 */
	private int mWebNavSel = 0;
	protected ListView mListView;
	protected int mShowNum = 0;
	/**
	 * First visible row, refreshed on every scroll callback and used as the start offset of the
	 * next page request.
	 */
	protected int mVisiblePos = 0;
	protected int mCount = 0;
	protected final static int LISTNUM_DEFAULT = 50;
	/**
	 * Page size sent with each title request.
	 */
	protected int mRequestNum = LISTNUM_DEFAULT;
	/**
	 * Offset in the full headline list where the latest reply begins; loadTitleData writes reply
	 * row i to position mStartPos + i.
	 */
	protected int mStartPos = 0;
	protected MyListAdapter mListAdapter;
	/**
	 * True from RequestNewsTitle until a title reply or an error message; scroll-triggered loading
	 * is skipped while it is set.
	 */
	protected boolean mLoading;
	private View mLastWebNavSel;
	private MyListAdapter mMenuMarketAdapter;
	private MyListAdapter mMenuWebNavAdapter;
	/**
	 * Total headline count read from the application after each title reply.
	 */
	protected int mTotalNum;
	private HorizontalScrollView mScrollView_WebNav;
	private View mLastMarketSel;
	/**
	 * Quarter of the screen width, kept so the category bar can be widened once the category count
	 * is known.
	 */
	int Web_itemWidth;

	public OnItemClickListener OnMarketClick;
	public OnItemClickListener OnWebNavClick;
	protected OnItemClickListener mListItemClickListener;
	protected OnScrollListener mListScrollListener;
	
	// 资讯类别切换按钮
	private ArrayList<NEWSTYPEINFO> newsTypeList;
	protected Button m_btn_custom;
	protected Button m_btn_ql;
	protected Button m_btn_lastType;
	/**
	 * Which category set is shown, set by the two type buttons.
	 */
	protected int mInfoType = 1;
	public static final int TYPE_CUSTOM = 1;
	public static final int TYPE_OBNONIA = 2;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// 特定券商版本使用独立布局
		if(mMyApp.mProduct == 256 && mMyApp.mTradeQSDM == 93){
			setContentView(R.layout.info);
		}else{
			setContentView(R.layout.homepage);
		}
		
		TextView tv = (TextView)findViewById(R.id.title);
		tv.setText("资讯中心");
		
		// mMyApp is already read above to choose the layout, so it must be non-null before this
		// assignment runs.
		mMyApp = (QLMobile) this.getApplication();
		mContext = this;
		initValues();
		initHandler();
		// Listeners must exist before initCtrls, which hands OnMarketClick, OnWebNavClick and the
		// list listeners to the views; set later, the views would hold null.
		initCtrlsListener();
		initCtrls();
		
		// 特定券商版本请求自定义类别
		if(mMyApp.mProduct == 256 && mMyApp.mTradeQSDM == 93){
			RequestNewsTypeList(9301);	// 自定义
		}else{
			RequestNewsTypeList(1);   //新闻类别列表
		}
	}
	
	public void initHandler() {
		mHandler = new MyHandler(this) {

			@Override
			public void handleMessage(Message msg) {
				int id = 0;
				// what 100 and 101 share one branch that dispatches on arg1; 102 clears the busy
				// state; 103 switches the tab host.
				switch (msg.what) {
				case 100:
				case 101:
					switch (msg.arg1) {
					case 12:
						// Marks the app logged in and rebuilds the market tiles from the
						// application's index data.
						mMyApp.mLoginFlag = true;
						
						//恢复登录状态后加载数据
						loadMenuMarketData();
						mMenuMarketAdapter.notifyDataSetChanged();
						break;

					case 85:
						newsTypeList = mMyApp.getNewsTypeList();
						// Widens the bar to one quarter-screen cell per category, e.g. a 1080px
						// screen with 9 categories gives 270 * 9 = 2430px, so the horizontal
						// scroll view can reach every tab.
						mWebNums = newsTypeList.size();
						
						LinearLayout menu_ctl = (LinearLayout)findViewById(R.id.layout_webnav);
						LayoutParams lp = (LayoutParams) menu_ctl.getLayoutParams();
						lp.width = Web_itemWidth*mWebNums;
						menu_ctl.setLayoutParams(lp);
						
						loadWebNavData();
						mMenuWebNav.setSelection(mWebNavSel);
						mMenuWebNavAdapter.setSelectedPosition(mWebNavSel);
						mMenuWebNavAdapter.notifyDataSetChanged();
						
						// Titles are auto-loaded only in the untouched state (first tab, no tab
						// tapped); the type buttons restore that state, so switching type also
						// loads the first category's titles.
						if(mWebNavSel == 0 && mLastWebNavSel == null){
							id = mWebNavDatas_ID.get(mWebNavSel);
							//加载默认页面数据
							RequestNewsTitle(id, mStartPos,mRequestNum);
						}
						// Closes the dialog opened by a type button tap.
						closeProgress();
						break;

					case 86:
						// Title reply: drop the busy state and loading row before merging the new
						// rows.
						mLoading = false;
						if (mListAdapter != null) {
							mListAdapter.showLoading(false);
						}
						loadTitleData();
						break;
					}
					break;
				case 102:
					// Error path: closing the dialog and clearing mLoading keeps later scroll
					// requests from being blocked.
					closeProgress();
					mLoading = false;
					if (mListAdapter != null) {
						mListAdapter.showLoading(false);
					}
					super.handleMessage(msg);
					break;
				case 103:
					mMyApp.mTabHost.changeToStockInfoView(17);
					break;
				}
				// Each message is also handed to the base handler.
				super.handleMessage(msg);
			}
		};
	}

	
	public void initValues() {

		// Created here because the handler, loadWebNavData and every click listener read it.
		mWebNavDatas_ID = new ArrayList<Integer>();
	}

	/**
	 * Entries are added in display order, so fallback tile i maps to entry i.
	 */
	public void initStockMarkets() {
		mStockList = new ArrayList<STOCKINFO>();
		STOCKINFO stock ;
		
		stock = new STOCKINFO();
		stock.market = 1;
		stock.zqlb = 1;
		stock.code = "000001";
		stock.name = "上证指数";
		mStockList.add(stock);
		
		stock = new STOCKINFO();
		stock.market = 2;
		stock.zqlb = 1;
		stock.code = "399001";
		stock.name = "深证成指";
		mStockList.add(stock);

		stock = new STOCKINFO();
		stock.market = 2;
		stock.zqlb = 1;
		stock.code = "399006";
		stock.name = "创业板指";
		mStockList.add(stock);
		
		stock = new STOCKINFO();
		stock.market = 2;
		stock.zqlb = 1;
		stock.code = "399005";
		stock.name = "中小板指";
		mStockList.add(stock);
		
		stock = new STOCKINFO();
		stock.market = 3;
		stock.zqlb = 1;
		stock.code = "999999";
		stock.name = "恒生指数";
		mStockList.add(stock);
		
		stock = new STOCKINFO();
		stock.market = 3;
		stock.zqlb = 1;
		stock.code = "999998";
		stock.name = "国企指数";
		mStockList.add(stock);
	}
	
	public void initCtrls() {

		Button btn = (Button)findViewById(R.id.search_btn);
		btn.setOnClickListener( new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Makes the application's main handler this screen's handler before it is read
				// back and passed to the search window.
				mMyApp.setMainHandler(mHandler);
				Handler p_Handler = mMyApp.getMainHandler();
				SearchWindow searchwnd = SearchWindow.getInstance(mMyApp, mContext, p_Handler, mListView);
				searchwnd.show();
			}
		});
		
		// Must run before loadMenuMarketData and the row sizing below, which both read mStockList.
		initStockMarkets();
		
		int itemWidth;
		int screen_w = mMyApp.mScreenSize.widthPixels;
		
		//初始化行情菜单
		mMenuMarket = (GridView)findViewById(R.id.gallery_market);
		
		// Three market tiles fit the screen width; the row is made itemWidth * 6 wide, e.g. 1080px
		// gives 360px tiles in a 2160px row that scrolls.
		itemWidth = screen_w/3;
		mMenuMarket.setColumnWidth(itemWidth);
		
		mMarketDatas = new ArrayList<ListData>();
		loadMenuMarketData();
		
		mMenuMarketAdapter = new MyListAdapter(mMyApp, this, mMarketDatas,
				5);
		mMenuMarketAdapter.setItemSize(itemWidth, WindowManager.LayoutParams.WRAP_CONTENT);
		mMenuMarket.setAdapter(mMenuMarketAdapter);
		mMenuMarket.setOnItemClickListener(OnMarketClick);
		LinearLayout layout = (LinearLayout)findViewById(R.id.layout_market);
		
		int count = mStockList.size();
		LayoutParams layout_params1 = new LayoutParams(
				itemWidth*count, LayoutParams.WRAP_CONTENT);
		layout_params1.gravity=Gravity.CENTER;
		layout.setLayoutParams(layout_params1);
		
		mMenuWebNav = (GridView)findViewById(R.id.gallery_webnav);
		
		// Four categories fit the screen width; the bar starts at match_parent and is widened when
		// the category list arrives.
		itemWidth = screen_w/4;
		Web_itemWidth = itemWidth;
		mMenuWebNav.setColumnWidth(itemWidth);
		mWebNavDatas = new ArrayList<ListData>();
		mWebUrlList = new ArrayList<Map<String, String>>();
		
		mMenuWebNavAdapter = new MyListAdapter(mMyApp, this, mWebNavDatas,
				6);
		mMenuWebNavAdapter.setItemSize(itemWidth, (int)getResources().getDimension(R.dimen.sub_title_height));
		mMenuWebNav.setAdapter(mMenuWebNavAdapter);
		mMenuWebNav.setOnItemClickListener(OnWebNavClick);
		LinearLayout layout2 = (LinearLayout)findViewById(R.id.layout_webnav);
		LayoutParams layout_params2 = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		layout_params2.gravity=Gravity.CENTER;
		layout2.setLayoutParams(layout_params2);
		
		mScrollView_WebNav = (HorizontalScrollView)findViewById(R.id.scroll_webnav);
		
		// Created only once; the adapter draws from mListDatas, which loadTitleData fills.
		if(mListView == null){
			mListView = (ListView)findViewById(R.id.listview);
			mListDatas = new ArrayList<ListData>();
			mListAdapter = new MyListAdapter(mMyApp, this, mListView, mListDatas, 7);
			mListView.setAdapter(mListAdapter);
			mListView.setDivider(null);
			mListView.setOnScrollListener(mListScrollListener);
			mListView.setOnItemClickListener(mListItemClickListener);
		}
		// The web view is found and hidden; headlines are shown in the list instead.
		if(mWebView == null){
			
			mWebView = (WebView)findViewById(R.id.webview);
		
			mWebView.setVisibility(View.GONE);
		}
		
		// 特定券商版本显示类别切换按钮
		if(mMyApp.mProduct == 256 && mMyApp.mTradeQSDM == 93){
			m_btn_custom = (Button) this.findViewById(R.id.btn_info1);
			m_btn_ql = (Button) this.findViewById(R.id.btn_info2);
			OnClickListener BtnTypeClickListener = new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Button btn = (Button) v;
					// Tapping the active type does nothing; m_btn_lastType starts null, so the
					// first tap on either button, even the highlighted one, starts a reload.
					if (m_btn_lastType != btn) {
						if (m_btn_custom == btn) {
							mInfoType = TYPE_CUSTOM;
							m_btn_custom.setBackgroundResource(R.drawable.btn_title_h);
							m_btn_ql.setBackgroundResource(R.drawable.btn_title);
							showProgress();
							RequestNewsTypeList(9301);	// 自定义
						} else if (m_btn_ql == btn) {
							mInfoType = TYPE_OBNONIA;
							m_btn_custom.setBackgroundResource(R.drawable.btn_title);
							m_btn_ql.setBackgroundResource(R.drawable.btn_title_h);
							showProgress();
							RequestNewsTypeList(1);
						}
						
						m_btn_lastType = btn;
						
						// Returns the bar to its first tab and clears the three parallel title
						// lists so the next reply is appended from offset 0; a null mLastWebNavSel
						// lets the category reply auto-load that tab.
						mScrollView_WebNav.scrollTo(0, 0);
						mWebNavSel = 0;
						mMenuWebNav.setSelection(mWebNavSel);
						mMenuWebNavAdapter.setSelectedPosition(mWebNavSel);
						mMenuWebNavAdapter.notifyDataSetChanged();
						mLastWebNavSel = null;
						mListDatas.clear();
						mMyApp.mNewContentTitle.clear();
						mMyApp.mNewsTitleListForDetail.clear();
						mStartPos = 0;
					}
				}
			};
			if (m_btn_custom != null) {
				m_btn_custom.setOnClickListener(BtnTypeClickListener);
				m_btn_custom.setBackgroundResource(R.drawable.btn_title_h);
			}
			if (m_btn_ql != null) {
				m_btn_ql.setOnClickListener(BtnTypeClickListener);
				m_btn_ql.setBackgroundResource(R.drawable.btn_title);
			}
			
		}
		
	}

	public void initCtrlsListener() {
			//市场点击事件
			OnMarketClick = new OnItemClickListener() {
				
				@Override
				public void onItemClick(AdapterView<?> arg0, View v, int pos,
						long arg3) {

					// Clears the highlight of the previously tapped tile.
					if (mLastMarketSel != null){
						mLastMarketSel.setBackgroundColor(0);
					}
					
					mLastMarketSel = v;
					
					// The market menu shows the app's index list once it has data, and mStockList
					// before that, so the grid position is read from the list being shown.
					ArrayList<tagLocalStockData> indexlist = mMyApp.getIndexDataList();
					// currStock is the application's shared current-stock record, overwritten in
					// place before the tab switch.
					tagLocalStockData currStock = mMyApp.getCurrStockData();
					currStock.clear();
					if (pos < indexlist.size()){
						tagLocalStockData index = indexlist.get(pos);
						currStock.name = index.name;
						currStock.code = index.code;
						currStock.market = index.market;
						currStock.zqlb = index.zqlb;
					} else {
						STOCKINFO stock = mStockList.get(pos);
						currStock.name = stock.name;
						currStock.code = stock.code;
						currStock.market = stock.market;
						currStock.zqlb = stock.zqlb;
					}

					mMyApp.mTabHost.changeToStockInfoView(12);
				}
			};
			//网址列表点击事件
			OnWebNavClick = new OnItemClickListener() {
				
				@Override
				public void onItemClick(AdapterView<?> arg0, View v, int pos,
						long arg3) {
					L.d(TAG, "OnWebNavClick--->pos = " + pos + ", id = " + arg3 + 
							", name = " + mWebNavDatas.get(pos).getField(0).name);
					
					// TalkingData 统计
					Integer key = (int) arg3;					
					// The event is chosen by the item id arg3, not by pos; ids above 13 log no
					// event.
					int index = key.intValue();
					if(((QLMobile) getApplication()).if_talkingdata){
						switch(index){
						case 0:
							TCAgent.onEvent(InfoActivity.this, "tg-info", "zqtt");
							break;
						case 1:
							TCAgent.onEvent(InfoActivity.this, "tg-info", "xgsg");
							break;
						case 2:
							TCAgent.onEvent(InfoActivity.this, "tg-info", "yjbg");
							break;
						case 3:
							TCAgent.onEvent(InfoActivity.this, "tg-info", "gsyw");
							break;
						case 4:
							TCAgent.onEvent(InfoActivity.this, "tg-info", "gncj");
							break;
						case 5:
							TCAgent.onEvent(InfoActivity.this, "tg-info", "lxsd");
							break;
						case 6:
							TCAgent.onEvent(InfoActivity.this, "tg-info", "dpzs");
							break;
						case 7:
							TCAgent.onEvent(InfoActivity.this, "tg-info", "ggdp");
							break;
						case 8:
							TCAgent.onEvent(InfoActivity.this, "tg-info", "bkfy");
							break;
						case 9:
							TCAgent.onEvent(InfoActivity.this, "tg-info", "tbgz");
							break;
						case 10:
							TCAgent.onEvent(InfoActivity.this, "tg-info", "hyxx");
							break;
						case 11:
							TCAgent.onEvent(InfoActivity.this, "tg-info", "jjyw");
							break;
						case 12:
							TCAgent.onEvent(InfoActivity.this, "tg-info", "gjcj");
							break;
						case 13:
							TCAgent.onEvent(InfoActivity.this, "tg-info", "");
							break;
						default:
							break;
						}
					}
					
					mWebNavSel = pos;
					// Moves the highlight to the tapped tab.
					mMenuWebNavAdapter.setSelectedPosition(mWebNavSel);
					mMenuWebNavAdapter.notifyDataSetChanged();
					mLastWebNavSel = v;
					
					// All three parallel lists are cleared together with the offset reset, so the
					// reply fills them by appending.
					mListDatas.clear();
					mMyApp.mNewContentTitle.clear();
					mMyApp.mNewsTitleListForDetail.clear();
					mStartPos = 0;
					// The category id is looked up with the item id arg3.
					int id = mWebNavDatas_ID.get((int) arg3);
					RequestNewsTitle(id,mStartPos,mRequestNum);
				}
			};
			
			mListScrollListener = new  OnScrollListener() {
				
				@Override
				public void onScroll(AbsListView view, int firstVisibleItem,
						int visibleItemCount, int totalItemCount) {
					// Kept for onScrollStateChanged, which acts only once scrolling stops.
					mShowNum = visibleItemCount;
					mVisiblePos = firstVisibleItem;
				}
				
				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
					// Pages are fetched only when the list comes to rest and no request is
					// pending, and only while fewer rows are held than the server total.
					if(scrollState == OnScrollListener.SCROLL_STATE_IDLE && !mLoading){
				
						mCount = mListAdapter.getCount();
						L.d(TAG, "ScrollChanged mCount = " + mCount + 
								" : mTotalNum = " + mTotalNum);
						// E.g. 50 rows held, total 120, first visible row 30: 50 titles are
						// requested from offset 30, and the reply replaces rows 30-49 and appends
						// rows 50-79.
						if(mCount < mTotalNum){
							if(mStartPos <= mVisiblePos){
								mLoading = true;								
								mListAdapter.showLoading(mLoading);
							}
							mRequestNum = LISTNUM_DEFAULT;
							mStartPos = mVisiblePos;
							int id = mWebNavDatas_ID.get(mWebNavSel);
							RequestNewsTitle(id, mStartPos, mRequestNum);
						}
					}
				}
			};
			
			mListItemClickListener = new OnItemClickListener() {
				
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
						long arg3) {
					// Taps at positions with no data row are ignored.
					if (arg2 < mListDatas.size()) {
						L.d(TAG, "onItemClick--->index = " + arg2 + ", id = "
								+ mWebNavDatas_ID.get(mWebNavSel));

						// An existing detail activity is reconfigured in place; otherwise the same
						// position, category id and title travel in a Bundle to the tab host.
						if (mMyApp.mInfoDetailActivity != null) {
							mMyApp.mInfoDetailActivity.resetCtrls();
							mMyApp.mInfoDetailActivity.setCurPos(arg2);
							mMyApp.mInfoDetailActivity.setReqID(mWebNavDatas_ID
									.get(mWebNavSel));
							mMyApp.mInfoDetailActivity.setTitle(newsTypeList.get(
									mWebNavSel).name);
							mMyApp.mTabHost.changeToInfoDetailView(null);
						} else {
							Bundle curData = new Bundle();
							curData.putString("Title", newsTypeList
									.get(mWebNavSel).name);
							curData.putInt("CurrentPosition", arg2);
							curData.putInt("req_id", mWebNavDatas_ID.get(mWebNavSel));
							mMyApp.mTabHost.changeToInfoDetailView(curData);
						}
					}
				}
			};
	}
	
	/**
	 * Rebuilds the market tiles: name plus a placeholder while the app has no index data,
	 * otherwise name plus price and change text, colored by the sign of zd when it is nonzero.
	 */
	private void loadMenuMarketData(){
		mMarketDatas.clear();
		
		ArrayList<tagLocalStockData> stocklist = mMyApp.getIndexDataList();
		
		if (stocklist.size() == 0){ 
			ListData listData;
			for (int i = 0; i < mStockList.size(); i++) {
				listData = new ListData();
		
				listData.addListField(mStockList.get(i).name, 80, Color.BLACK);			
				listData.addListField("--  --", 80, Color.BLACK);
				mMarketDatas.add(listData);
			}
			return;
		}
		
		ListData listData;
		for (int i = 0; i < stocklist.size(); i++) {
			listData = new ListData();
			
			tagLocalStockData stock = stocklist.get(i);
			listData.addListField(stock.name, 80, Color.BLACK);
			
			String temp = ViewTools.getStringByPrice(stock.now, stock.now, stock.pricedot);
			temp += " ";
			temp += ViewTools.getZDF(stock.zd, stock.yesterday, stock.now, true, true);
			int color = Color.BLACK;
			if(stock.zd != 0){
				color = ViewTools.getColor(stock.zd);
			}
			
			listData.addListField(temp, 80, color);
			mMarketDatas.add(listData);
		}
		
	}
	/**
	 * Both lists are cleared first, so a repeated category reply replaces the bar rather than
	 * extending it.
	 */
	private void loadWebNavData() {
		mWebNavDatas_ID.clear();
		mWebNavDatas.clear();
		
		for(int i=0; i< newsTypeList.size(); i++){
			int id = newsTypeList.get(i).id;
			mWebNavDatas_ID.add(id);
			
			String title = newsTypeList.get(i).name;
			L.i(TAG, "loadWebNavData " + i + " = " + title + ", id = " + id);
			ListData listData;
			listData = new ListData();
			
			listData.addListField(title, 80, Color.WHITE);
			
			mWebNavDatas.add(listData);
		}
    }
	
	/**
	 * Merges the latest reply into mListDatas and the application's mNewContentTitle and
	 * mNewsTitleListForDetail, keeping all three index-aligned: position mStartPos + i is replaced
	 * if it exists, else appended.
	 */
	private void loadTitleData(){
		
		ArrayList<NEWTITLE> newTitelList = mMyApp.getNewsTitleList();
		mTotalNum = mMyApp.mItemCount;
		L.d(TAG, "loadTitleData--->mTotalNum = " + mTotalNum);
				
		// With a total of zero and an empty adapter, the backing list is cleared as well.
		if(mTotalNum == 0 && mListAdapter.isEmpty()){
			mListDatas.clear();
		}	
		
		L.d(TAG, "loadListData total = " + mTotalNum
				+ " : mStartPos = " + mStartPos
				+ " : RecNum = " + newTitelList.size());

		int width = mMyApp.mScreenSize.widthPixels;
		int num = newTitelList.size();
		for (int i=0; i < num; i++) {
			// Rows past the server's total count are dropped, e.g. with mTotalNum 120 and
			// mStartPos 100, only the first 20 of a 50-row reply are used; the loop stops here and
			// the adapter is still notified for this batch.
			if((mStartPos + i + 1) > mTotalNum){
				break;
			}
			NEWTITLE title = newTitelList.get(i);
			ListData listData = new ListData();

			// Each headline row has three fields: date and time, title, then a content excerpt.
			listData.addListField(
					ViewTools.formatDate(String.valueOf(title.date)) + " "
							+ ViewTools.formatTime(String.valueOf(title.time)),
					width, Color.YELLOW);
			listData.addListField(title.title, width, Color.WHITE);

			listData.addListField(title.content + "......", width, Color.GRAY);

			if((mStartPos + i) < mListDatas.size()){
				mListDatas.set(mStartPos + i, listData);
				mMyApp.mNewContentTitle.set(mStartPos + i, title.title);
				mMyApp.mNewsTitleListForDetail.set(mStartPos + i, title);
			}else{
				mListDatas.add(listData);
				mMyApp.mNewContentTitle.add(title.title);
				mMyApp.mNewsTitleListForDetail.add(title);
			}
		}
		
		mListAdapter.notifyDataSetChanged();
	}
	
	@Override
	protected void onPause() {
		super.onPause();

		// TalkingData 统计
		if(((QLMobile) getApplication()).if_talkingdata) {
			TCAgent.onPause(this);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		closeProgress();
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// TalkingData 统计
		if(((QLMobile) getApplication()).if_talkingdata) {
			TCAgent.onResume(this);
		}

    	// Registers this handler again on resume, then asks for quotes of the fixed index list.
    	mMyApp.setMainHandler(mHandler);
    	globalNetProcess.RequestIndex(mMyApp.mNetClass, mStockList);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		L.d(TAG, "onKeyDown--->keyCode = " + keyCode);
		// Returning false reports every key as unhandled.
		return false;
		
	}
	
	private void RequestNewsTypeList(int nType){
		mMyApp.setMainHandler(mHandler);
		// The application's category list is emptied before the request, so the reply handled
		// under arg1 85 does not mix with the previous set.
		mMyApp.getNewsTypeList().clear();
		globalNetProcess.RequestNewsTypeList(mMyApp.mNetClass, nType, "");
	}
	
	private void RequestNewsMulList(String strKey, int start, int count){
		mMyApp.setMainHandler(mHandler);
		mMyApp.getNewsMulList().clear();
		globalNetProcess.RequestNewsMulList(mMyApp.mNetClass, strKey, start, count);
	}
	
	private void RequestNewsTitle(int nType, int start, int count){
		// Sets the busy state and shows the loading row before the request; message arg1 86 or
		// what 102 clears both.
		mLoading = true;
		mListAdapter.showLoading(mLoading);
		mMyApp.setMainHandler(mHandler);
		mMyApp.getNewsTitleList().clear();	
		globalNetProcess.RequestNewsTitle(mMyApp.mNetClass, nType, start, count, "",50);
	}
}
