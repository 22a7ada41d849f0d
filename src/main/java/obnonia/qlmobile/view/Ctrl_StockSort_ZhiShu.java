/*
 * Shows a sortable, scrollable list of stock rows whose columns come from the app's configuration
 * for _func_id. Construction inflates the layout, loads the header and id arrays, builds clickable
 * header TextViews, wires the list listeners and marks the list as loading. Header clicks and idle
 * scrolls send sort-list requests through the app's network object, with mHandler set as the main
 * handler. proc_MSG_UPDATE_DATA then copies the app's latest response into listDatas, the row list
 * shared with the adapter. The sort code, start position and loading flag are state shared between
 * these paths.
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

import java.util.ArrayList;

import obnonia.qlmobile.R;
import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.data.tagLocalStockData;
import obnonia.qlmobile.net.globalNetProcess;
import obnonia.qlmobile.tools.HQSortFunc;
import obnonia.qlmobile.tools.HVListView;
import obnonia.qlmobile.tools.L;
import obnonia.qlmobile.ui.MyHandler;
import obnonia.qlmobile.ui.MyListAdapter;
import obnonia.qlmobile.ui.MyListItemView;

public class Ctrl_StockSort_ZhiShu extends LinearLayout{
	private static final String arraw_desc = "↓";
	private static final String arraw_asc = "↑";
	/**
	 * Row count for the first request after a reset or a new sort.
	 */
	private static final int LISTNUM_DEFAULT = 10;
	public static final String TAG = Ctrl_StockSort_ZhiShu.class.getSimpleName();
	
	//member value
	protected QLMobile mMyApp;
	protected Context mContext;
	protected View mView;
	private MyHandler mHandler;

	private HVListView mListView;
	private MyListAdapter mListAdapter;
	private ArrayList<MyListItemView.ListData> listDatas;
	private ArrayList<tagLocalStockData> mStockDataList = new ArrayList<tagLocalStockData>();
	private CharSequence[] heads;
	private CharSequence[] names;
	private int[] ids;
	private int mMarketIndex = 0;
	private int mShowNum = 0;
	private int mVisiblePos = 0; 
	private int mCount = 0;
	private int mRequestNum = LISTNUM_DEFAULT;
	/**
	 * List position of the first row in the latest request or response; item clicks and
	 * loadListData offset by it.
	 */
	private int mStartPos = 0;
	private int mTotalNum;
	/**
	 * Sort code from the last header click, kept without the 0x80 direction bit; used to ignore
	 * repeat clicks on the first column.
	 */
	private int mSortTypeLast = 0;
	/**
	 * The low seven bits hold the code from HQSortFunc.getSortType; bit 0x80 set means descending
	 * and cleared means ascending, matching bOrderFlag.
	 */
	private int mSortType = 0;
	/**
	 * True from a request until its data arrives; item clicks are ignored meanwhile.
	 */
	private boolean mLoading;
	private boolean bOrderFlag = true;// true asc, false desc

	public int _func_id = 1006;
	
	//listener
	protected View.OnClickListener mListHeaderClickListener;
	protected AdapterView.OnItemClickListener mListItemClickListener;
	protected AbsListView.OnScrollListener mListScrollListener;
	/**
	 * One TextView per entry of heads, in the same order, so index j here matches heads[j].
	 */
	private ArrayList<TextView> array_headText = new ArrayList<TextView>();
	private int m_LastHeadIndex = 0;
	
	public Ctrl_StockSort_ZhiShu(Context context) {
		super(context);
		mMyApp = (QLMobile)context.getApplicationContext();
		mContext = context;
		initView();
	}
	public Ctrl_StockSort_ZhiShu(Context context, AttributeSet attrs) {
		super(context, attrs);
		mMyApp = (QLMobile)context.getApplicationContext();
		mContext = context;
		initView();
	}
	
	private void initView() {
		L.i(TAG, "initView");
		setFocusable(true);
		setFocusableInTouchMode(true);
		if(mView == null) {
			mView = LayoutInflater.from(mContext).inflate(R.layout.stocksort_zhishu, null);			
			addView(mView);
			ViewGroup.LayoutParams param = mView.getLayoutParams();
			param.width = ViewGroup.LayoutParams.FILL_PARENT;
			param.height = ViewGroup.LayoutParams.WRAP_CONTENT;
			mView.setLayoutParams(param);
		}
		// Order matters: initHeader needs heads from initConfig and mListView from initCtrls, and
		// initValue reads the first header built by initHeader.
		initConfig();
		initCtrls();
		initHeader();
		initCtrlListeners();
		mLoading = true;
		mListAdapter.showLoading(true);
		initValue();		
		resetCtrls();
	}
	
	public void setHandler(MyHandler handler) {
		mHandler = handler;
	}
	
	protected void initValue() {
		mSortType = 0; 
		bOrderFlag = true;// 升序
		mSortType = mSortType & 0x7F;
		// Header 0 never gets an arrow, so this only strips any arrow left on another header.
		setHeaderText(array_headText.get(0));
		m_LastHeadIndex = 0;
	}
	
	private void resetList() {
		mStartPos = 0;
		mRequestNum = LISTNUM_DEFAULT; 
	}
	
	protected void initHeader() {
		L.d(TAG, "initHeader");
		if (mListHeaderClickListener == null) {
			mListHeaderClickListener = new View.OnClickListener() {
				public void onClick(View arg0) {
					TextView header = (TextView)arg0;
					int index = 0;
					String headText = new String();// the head text clicked 
					// Strips a trailing arrow, which is a single character, from the clicked
					// header and looks for its column; if nothing matches, index stays 0.
					for (int i = 0;i < heads.length; i++) {
						headText = header.getText().toString();
						if (header.getText().toString().endsWith(arraw_desc) || header.getText().toString().endsWith(arraw_asc)){
							headText = headText.substring(0, headText.length()-1);
						}
						if (headText.compareToIgnoreCase(heads[i].toString()) == 0) {
							L.i(TAG,"headText = "+headText+", heads = " + heads[i]);
							index = i;
							break;
						}
					}
					// 取得tag的sorttype的值
					mSortType = HQSortFunc.getSortType(mMyApp.hq_cfg_sortType[index]);
					// Clicking the first column always sorts ascending, and a repeat click whose
					// code equals the last one returns without sending a request.
					if (headText.compareToIgnoreCase(heads[0].toString()) == 0) {
						if ( mSortTypeLast == mSortType) {
							L.e(TAG, "Sort not! mSortTypeLast==mSortType");
							return;
						}
						bOrderFlag = true;// 升序
						mSortType = mSortType & 0x7F;
					}
					
					// Stored before the direction bit is applied below, so the check above
					// compares bare codes.
					mSortTypeLast = mSortType;
					if(mSortType==0){
						L.e(TAG, "Sort not! headText = "+headText);
					}
					L.i(TAG, "Sort type = " + mSortType);
					
					mLoading = true;
					mListAdapter.showLoading(true);
					
					mStartPos = 0;
					mRequestNum = LISTNUM_DEFAULT; 
					listDatas.clear();
					mListAdapter.notifyDataSetChanged();
					// The arrow is read before setHeaderText changes it: a header showing ↓ sorts
					// descending with 0x80 set, while ↑ or no arrow sorts ascending. setHeaderText
					// then shows ↓ after an ascending request and ↑ after a descending one, so
					// repeated clicks alternate.
					if (header.getText().toString().endsWith(arraw_desc)) {
						bOrderFlag = false;// 降序
						mSortType = mSortType | 0x80;
					} else {
						if (header.getText().toString().endsWith(arraw_asc)) {
							bOrderFlag = true;// 升序
							mSortType = mSortType & 0x7F;
						}
						else {
							bOrderFlag = true;// 升序
							mSortType = mSortType & 0x7F;
						}
					}
									
					setHeaderText(header);
					m_LastHeadIndex = index;
					
					mMyApp.setMainHandler(mHandler);
					RequestStockSort(101, 2, mSortType, mStartPos, mRequestNum);
				}
			};
		}
		
		LinearLayout layout_listheader = (LinearLayout)mView.findViewById(R.id.listheader);
		layout_listheader.removeAllViews();
		array_headText.clear();
		LinearLayout layout = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.hq_list_item, null);
		LinearLayout layout_item = (LinearLayout) layout.findViewById(R.id.item1);
		LinearLayout layout_data = (LinearLayout) layout.findViewById(R.id.head);
		layout.setVerticalGravity(Gravity.CENTER);
		layout_item.setVerticalGravity(Gravity.CENTER);
		layout_data.setVerticalGravity(Gravity.CENTER);
		ViewGroup.LayoutParams param = layout_item.getLayoutParams();
		param.width = 100;
		layout_item.removeAllViews();
		layout_item.setLayoutParams(param);
		layout_item.setPadding(0, 0, 0, 0);
		param = layout_data.getLayoutParams();
		// heads[1] is 120 wide and each later column 80, so with five heads the data area is 3*80
		// + 120 = 360.
		param.width = (heads.length-2)*80 + 120;
		layout_data.setLayoutParams(param);
		if (heads!=null) {
			TextView tv_head = new TextView(mContext);
			LinearLayout.LayoutParams param2 = new LinearLayout.LayoutParams(
					120, LayoutParams.WRAP_CONTENT, 17.0f);
			tv_head.setGravity(Gravity.CENTER);
			tv_head.setTextSize((int) getResources().getDimension(R.dimen.font_middle));
			tv_head.setText(heads[0]);
			tv_head.setTextColor(Color.GRAY);
			tv_head.setOnClickListener(mListHeaderClickListener);
			layout_item.addView(tv_head, param2);
			array_headText.add(tv_head);
			
			for (int i = 1; i < heads.length; i++) {
				tv_head = new TextView(mContext);
				param2 = new LinearLayout.LayoutParams(i==1 ? 120 : 80,
						LayoutParams.WRAP_CONTENT, 17.0f);
				tv_head.setGravity(Gravity.CENTER);
				tv_head.setTextSize((int) getResources().getDimension(R.dimen.font_middle));
				tv_head.setText(heads[i]);
				tv_head.setTextColor(Color.GRAY);
				tv_head.setOnClickListener(mListHeaderClickListener);
				layout_data.addView(tv_head, param2);
				array_headText.add(tv_head);
			}
		}
		else {
			L.e(TAG, "heads==null!");
		}
		layout_listheader.addView(layout);
		// param still holds layout_data's params here, so the list width matches the header's data
		// area.
		mListView.mListHead = layout_data;
		mListView.setWidth(param.width);
		L.d(TAG, "mListView.mListHead = "+mListView.mListHead);
	}
	
	public void initConfig() {
		L.i(TAG, "initConfig");
		mMyApp.initConfig_HQ(_func_id);
		heads = mMyApp.hq_cfg_heads;
		names = mMyApp.hq_cfg_names;
		ids = mMyApp.hq_cfg_ids;
	}
	
	private void initCtrls() {
		if (mListView == null) {
			mListView = (HVListView)mView.findViewById(R.id.listview);
			listDatas = new ArrayList<MyListItemView.ListData>();
			// The adapter keeps the listDatas reference, so later changes to that list appear
			// after notifyDataSetChanged.
			mListAdapter = new MyListAdapter(mMyApp, mContext, mListView, listDatas, 9);
			// 设置适配器
			mListView.setAdapter(mListAdapter);
		}
	}

	private void initCtrlListeners() {
		mListItemClickListener = new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// Taps that end a horizontal drag do not open a stock.
				if (mListView.mode == HVListView.MODE_HDRAG) {
					L.i(TAG, "onItemClick--->Scrolling");
				}
				else if (!mLoading) {
					ArrayList<tagLocalStockData> list = mMyApp.getStockDataList();
					// The app's stock list holds only the latest response, which starts at
					// mStartPos; for example, start 20 and tapped position 23 give index 3.
					int index = arg2 - mStartPos;
					L.i(TAG, "onItemClick--->index = "+index+", pos = "+arg2+
								", start = "+mStartPos+", count = "+list.size());
					if (index >= 0 && index < list.size()) {
						L.d(TAG, "onItemClick--->ok!");
						tagLocalStockData data = list.get(index);
						tagLocalStockData currData = mMyApp.getCurrStockData();
						// The selected row is copied into the app's current-stock object before
						// the view switch.
						currData.copy(data);
						mMyApp.mTabHost.changeToStockInfoView(17);
					}
				}
			}
		};
		mListView.setOnItemClickListener(mListItemClickListener);
		
		mListScrollListener = new AbsListView.OnScrollListener() {
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Only recorded here; requests wait until scrolling stops.
				mShowNum = visibleItemCount;
				mVisiblePos = firstVisibleItem;
			}

			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					mCount = mListAdapter.getCount();
					// Requests two screens of rows starting at the first visible row; for example,
					// 8 visible rows with the first at 15 request 16 rows from 15.
					if (mCount <= mTotalNum) {
						mLoading = true;
						// The loading indicator appears only when the new start is not behind the
						// previous one, though mLoading is set and the request is sent either way.
						if(mStartPos <= mVisiblePos){// 暂时不请求上一页
							mListAdapter.showLoading(true);
						}
						mRequestNum = mShowNum * 2;// 两页的数据
						mStartPos = mVisiblePos;
						L.d(TAG, "onScrollStateChanged--->mStartPos = "+mStartPos+
									", mRequestNum = "+mRequestNum);
						RequestStockSort(101, 2, mSortType, mStartPos, mRequestNum);
					}
				}
			}
		};
		mListView.setOnScrollListener(mListScrollListener);
	}
	
	/**
	 * Clears the loading state, which re-enables item clicks, then merges the app's latest sort
	 * response into the rows.
	 */
	public void proc_MSG_UPDATE_DATA(Message msg) {
		if (mLoading) {
			mLoading = false;
			mListAdapter.showLoading(false);
		}
		loadListData();
	}
	
	private void loadListData() {
		L.d(TAG, "loadListData");
		mTotalNum = mMyApp.mSort_Response.nTotalNum;
		// The server's start position replaces the requested one, so row i of the response lands
		// at listDatas index mStartPos + i.
		mStartPos = mMyApp.mSort_Response.nStartPos;
		// A shallow copy of the list, so the loop reads a fixed set of rows.
		mStockDataList = (ArrayList<tagLocalStockData>)mMyApp.getStockDataList().clone();
		MyListItemView.ListData data;
		for (int i = 0; i < mStockDataList.size(); i++) {
			tagLocalStockData stock = mStockDataList.get(i);
			data = new MyListItemView.ListData();
			String msg = String.valueOf(i);
			// One 80-wide field per configured id, in ids order; msg only collects the values for
			// the log.
			for (int j = 0; j < ids.length; j++) {
				tagLocalStockData.tagListItemStockData item = stock.getCurData(ids[j]);
				data.addListField(item.data, 80, item.color);
				msg += ", " + item.data;
			}
			L.d(TAG, msg);
			data.mColorAttr = stock.zd;
			// The radar marker shows only when ldflag is positive.
			data.mShowRadar = stock.ldflag <= 0 ? false : true;
			// Rows already present are overwritten in place, and rows past the end are appended.
			// Because of this, listDatas only grows until resetCtrls or a new sort clears it.
			if ((mStartPos+i) < listDatas.size()) {// update
				listDatas.set(mStartPos+i, data);
			}
			else {// add new
				listDatas.add(data);
			}
		}
		
		mListAdapter.notifyDataSetChanged();
	}
	private void RequestStockSort(int market, int stocktype, int sorttype, int startpos, int num) {
		L.d(TAG, "RequestStockSort--->stocktype = "+stocktype+
				", sorttype = "+sorttype+", start = "+startpos+", num = "+num);
		// Setting the main handler first routes the response to mHandler.
		mMyApp.setMainHandler(mHandler);
		globalNetProcess.RequestSortList(mMyApp.mNetClass, market, stocktype, sorttype, startpos, num);
	}
	
	/**
	 * Reloads from the top with start 0, ten rows and cleared rows, keeping the current mSortType
	 * and header arrows.
	 */
	public void sendRequest() {
		L.d(TAG, "sendRequest");
		mLoading = true;
		mListAdapter.showLoading(true);
		initConfig();
		resetCtrls();
		mMyApp.setMainHandler(mHandler);
		RequestStockSort(101, 2, mSortType, mStartPos, mRequestNum);
	}
	/**
	 * Returns paging to start 0 with ten rows and empties both the row list and the stock copy.
	 */
	public void resetCtrls() {
		resetList();
		listDatas.clear();
		mStockDataList.clear();
	}
	
	//  Header is clicked
	private void setHeaderText(TextView clickedHeader) {
		// Strips the arrow from the first header that has one and greys it; because each click
		// removes one arrow before adding one, at most one arrow shows at a time.
		for (int j = 0; j < heads.length; j++) {
			TextView temp = array_headText.get(j);
			if (temp.getText().toString().endsWith(arraw_desc)||temp.getText().toString().endsWith(arraw_asc)) {// remove the last char
				temp.setText(temp.getText().toString().substring(0, temp.getText().length()-1));
				temp.setTextColor(Color.GRAY);
				break;
			}
		}
		// The first column never shows an arrow; other headers get ↓ when bOrderFlag is ascending
		// and ↑ otherwise, and turn yellow.
		if (clickedHeader.getText().toString().compareToIgnoreCase(heads[0].toString()) != 0) {
			if (bOrderFlag) {
				clickedHeader.setText(clickedHeader.getText() + arraw_desc);
				clickedHeader.setTextColor(Color.YELLOW);
			}
			else {
				clickedHeader.setText(clickedHeader.getText() + arraw_asc);
				clickedHeader.setTextColor(Color.YELLOW);
			}
		}
	}
}
