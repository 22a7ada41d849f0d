/*
 * Shows the user's watch list as a sortable, horizontally scrollable quote table, with a second
 * set of columns for users with L2 rights and a radar panel built from the same stock codes.
 * RequestMyStock and RequestStockSort register mHandler as the app's main handler and send a
 * sort-list request with the current sort state and row window. Replies arrive as handler
 * messages. updateStockList and loadListData then copy the app's stock data and sort response into
 * listDatas, which the adapter draws. Column configuration (heads, names, ids) is reloaded through
 * initConfig from _func_id and must be loaded before initHeader builds the header row.
 */
package obnonia.qlmobile.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tendcloud.tenddata.TCAgent;

import java.text.DecimalFormat;
import java.util.ArrayList;

import obnonia.qlmobile.R;
import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.data.PublicData;
import obnonia.qlmobile.data.tagLocalStockData;
import obnonia.qlmobile.data.tagSubject;
import obnonia.qlmobile.interfaces.IUI_MainTabHost;
import obnonia.qlmobile.net.globalNetProcess;
import obnonia.qlmobile.tools.HQSortFunc;
import obnonia.qlmobile.tools.HVListView;
import obnonia.qlmobile.tools.L;
import obnonia.qlmobile.view.Ctrl_MyStock_Radar;
import obnonia.qlmobile.view.Ctrl_SubTitle;

public class MyStockList extends BaseActivity {
	private final static String TAG = MyStockList.class.getSimpleName();
	private static final int OWN_UPDATE = 500;
	/**
	 * Scroll state from onScroll: number of rows on screen and index of the first visible row,
	 * used to size the next request.
	 */
	private int mShowNum = 0;
	private int mVisiblePos = 0;
	private int mCount = 0;
	/**
	 * Total row count reported by the last sort response; paging continues only while the adapter
	 * holds no more rows than this.
	 */
	private int mTotalNum = 0;
	/**
	 * Rows asked for per request; reset to 25 on a header sort and set to twice the visible rows
	 * when scrolling.
	 */
	private int mRequestNum = LISTNUM_DEFAULT;
	/**
	 * List position of the first row in the current reply; stock data list entries are indexed
	 * relative to it.
	 */
	private int mStartPos = 0;

	/**
	 * Sort code sent to the server: 0 keeps saved order, the low seven bits come from HQSortFunc
	 * and bit 0x80 is set when bOrderFlag is false.
	 */
	private int mSortType = 0;
	private int mSortMarket = 101;
	private int mStockType = 1;
	/**
	 * True when the sorted header shows the down arrow, with 0x80 cleared; false when it shows the
	 * up arrow, with 0x80 set.
	 */
	private boolean bOrderFlag = true;

	/**
	 * Header TextViews in column order; index 0 is the first column, which doubles as the
	 * restore-original-order button.
	 */
	private ArrayList<TextView> array_headText = new ArrayList<TextView>();
	private int m_LastHeadIndex = 0;

	private HVListView mListView;

	private Ctrl_SubTitle m_subTitle; // 子标题
	private LinearLayout mLayoutStockList;
	private Ctrl_MyStock_Radar mLayoutRadarList;
	private Button m_btnSwitch;

	private MyListAdapter mListAdapter;
	/**
	 * Row data shared with mListAdapter; rows are overwritten in place or appended, so the adapter
	 * must be notified after each change.
	 */
	private ArrayList<MyListItemView.ListData> listDatas;

	private Intent stockIntent = null;

	/**
	 * True while a request is outstanding; item clicks are ignored and the adapter shows its
	 * loading state.
	 */
	private boolean mLoading;
	private static final int LISTNUM_DEFAULT = 25;

	private CharSequence heads[];
	private CharSequence names[];
	private int ids[];

	protected View.OnClickListener mListHeaderClickListener;
	protected AdapterView.OnItemClickListener mListItemClickListener;
	protected AbsListView.OnScrollListener mListScrollListener;

	private static final int TYPE_SWITCH_ZHULI = 2;
	private static final int TYPE_SWITCH_BAOJIA = 1;
	private static final int SUBTITLE_HANGQING = 0;
	private static final int SUBTITLE_ZHULI = 1;
	private static final int SUBTITLE_ZIXUN = 2;

	private int mListType = TYPE_SWITCH_BAOJIA;
	/**
	 * Column configuration id passed to initConfig_HQ: 1001 for the quote columns, 1002 for the
	 * main-force columns.
	 */
	public int _func_id = 1001;

	/**
	 * Static, so the rewrite in onCreate persists for every later instance in the process; an
	 * empty title is skipped by initSubTitle.
	 */
	private static String[] sub_titles = { "行情", "主力", "资讯" };
	private static int[] sub_titles_id = { SUBTITLE_HANGQING, 1, 2 };
	private ArrayList<tagSubject> m_list_subTitle = new ArrayList<tagSubject>();
	private int m_LastSubtitleId = 0;

	/**
	 * User name seen at the last refresh; onResume compares it with the app's current user to
	 * detect a login change.
	 */
	private String mSaveUser = new String();

	private final static String arraw_desc = "↓";
	private final static String arraw_asc = "↑";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mystock);

		TextView title = (TextView) findViewById(R.id.title);
		title.setText("自选股");

		mMyApp = (QLMobile) MyStockList.this.getApplication();
		mContext = MyStockList.this;
		mMyApp.mMyStockListActivity = MyStockList.this;

		mSaveUser = mMyApp.mUser;

		// For this product with bHS set, the news tab takes the second slot and the third title is
		// blanked, leaving two sub-title buttons.
		if (mMyApp.mProduct == 256
				&& QLMobile.bHS == true) {
			sub_titles[0] = "行情";
			sub_titles[1] = "资讯";
			sub_titles[2] = "";
			sub_titles_id[0] = SUBTITLE_HANGQING;
			sub_titles_id[1] = SUBTITLE_ZIXUN;
			sub_titles_id[2] = SUBTITLE_HANGQING;
		}

		// The handler must exist before the sub-title and controls are wired, because their
		// listeners and requests hand mHandler to the app.
		initHandler();

		initSubTitle();
		initConfig();
		initCtrls();
		initHeader();
		initCtrlsListener();
		initSortValue();
		initCallBack();
	}

	/**
	 * When the tab host reports that the watch list tab gained focus, the list is reloaded from
	 * the first row.
	 */
	protected void initCallBack() {
		mMyApp.mTabHost.if_ui
				.setOnMystockFocusedListener(new IUI_MainTabHost.OnMystockFocusedListener() {

					@Override
					public boolean onMystockFocused() {
						L.i(TAG, "onMystockFocused");
						refreshCtrls(true);
						return true;
					}
				});

	}

	/**
	 * A sort type of 0 requests saved watch-list order; loadListData only writes rows back to the
	 * app's list in that mode.
	 */
	protected void initSortValue() {
		mSortType = 0;
		bOrderFlag = true;
		mSortType &= 0x7f;
		m_LastHeadIndex = 0;
	}

	protected void initHandler() {
		mHandler = new MyHandler(MyStockList.this) {

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// arg1 selects the reply: 0 runs the rights check, 82 and 96 go to the radar
				// panel, 53 reloads from the first row, and any other value merges sort data into
				// the list.
				case 100:
					L.i(TAG, "------MSG_UPDATE_DATA--->msg.arg1 = "
							+ msg.arg1);
					closeProgress();
					if (msg.arg1 == 0) {
						switchBaojia_Zhuli();
					} else if (msg.arg1 == 82
							|| msg.arg1 == 96) {
						// radar list replies
						mLayoutRadarList.proc_MSG_UPDATE_DATA(msg);
					} else if (msg.arg1 == 53) {
						if (listDatas.size() > 0) {
							mListView.resetToDefaultPos();
						}
						refreshCtrls(true);
					} else {
						updateStockList();
					}
					break;
				case 101:
					L.i(TAG, "------MSG_PUSH_DATA--->mLoading = "
							+ mLoading);
					updateStockList();
					break;

				case 103:
					mMyApp.mTabHost.changeToStockInfoView(12);
					break;

				// Posted by UpdateThread so that loadListData runs on the handler's thread;
				// clearing updatethread drops the reference to the finished thread.
				case OWN_UPDATE:
					L.i(TAG, "==========OWN_UPDATE==========");
					loadListData();
					mListAdapter.notifyDataSetChanged();
					updatethread = null;
					break;

				}
				super.handleMessage(msg);
			}
		};
	}

	protected void initSubTitle() {
		// Only non-empty titles become buttons, so after the two-tab rewrite in onCreate the third
		// slot is dropped.
		for (int i = 0; i < sub_titles.length; i++) {
			if (sub_titles[i].length() > 0) {
				tagSubject obj = new tagSubject(sub_titles_id[i], sub_titles[i]);
				m_list_subTitle.add(obj);
			}
		}

		if (m_subTitle == null) {
			m_subTitle = (Ctrl_SubTitle) findViewById(R.id.sub_title);
		}
		// 获取子标题的高度
		int height = (int) getResources().getDimension(R.dimen.sub_title_height);
		m_subTitle.updateView(0, mMyApp.mScreenSize.widthPixels, height, 0,
				"自选", m_list_subTitle);
		m_subTitle.setOnButtonChangedListener(new Ctrl_SubTitle.OnButtonChangedListener() {

			@Override
			public boolean onButtonChanged(View v, int index, int id, String name) {
				// Both list tabs reload the column configuration, rebuild the header, reset
				// sorting and request from the first row; they differ only in _func_id.
				if (id == SUBTITLE_HANGQING) {
					if (((QLMobile) getApplication()).if_talkingdata) {
						TCAgent.onEvent(MyStockList.this, "tg-zxg", "hq");
					}
					mLayoutStockList.setVisibility(View.VISIBLE);
					mLayoutRadarList.setVisibility(View.GONE);
					_func_id = 1001;
					mListView.resetToDefaultPos();

					initConfig();
					initHeader();
					initSortValue();
					RequestMyStock(1);

				} else if (id == SUBTITLE_ZHULI) {
					if (((QLMobile) getApplication()).if_talkingdata) {
						TCAgent.onEvent(MyStockList.this, "tg-zxg", "zl");
					}
					// Without L2 rights the tab is refused with a prompt, and the method returns
					// before m_LastSubtitleId is updated.
					if (mMyApp.m_l2rights == 0) {
						String str = mMyApp.getRightsMsg();
						MsgPrompt.showMsg(mMyApp, mContext, "提示", str);
						return true;
					}

					mLayoutStockList.setVisibility(View.VISIBLE);
					mLayoutRadarList.setVisibility(View.GONE);
					_func_id = 1002;
					mListView.resetToDefaultPos();

					initConfig();
					initHeader();
					initSortValue();
					RequestMyStock(1);
				} else if (id == SUBTITLE_ZIXUN) {
					if (((QLMobile) getApplication()).if_talkingdata) {
						TCAgent.onEvent(MyStockList.this, "tg-zxg", "zx");
					}
					// The news tab hides the stock list and asks the radar panel for up to 200
					// entries from the comma-separated code list; replies come back through
					// mHandler.
					mLayoutStockList.setVisibility(View.GONE);
					mLayoutRadarList.setVisibility(View.VISIBLE);
					mLayoutRadarList.resetCtrls();

					mLayoutRadarList.setHandler(mHandler);
					mLayoutRadarList.sendRequest(getMyStockListString(),
							0, 200);
				}
				m_LastSubtitleId = id;
				return false;
			}

		});
	}

	protected void initConfig() {
		L.i(TAG, "initConfig");
		mMyApp.initConfig_HQ(_func_id);
		heads = mMyApp.hq_cfg_heads;
		names = mMyApp.hq_cfg_names;
		ids = mMyApp.hq_cfg_ids;
	}

	protected void initHeader() {
		// The listener is created once and reused each time the header row is rebuilt.
		if (mListHeaderClickListener == null)
			mListHeaderClickListener = new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					L.i(TAG, "mListHeaderClickListener");
					TextView header = (TextView) arg0;
					int index = 0;
					String headText = new String();
					headText = header.getText().toString();
					// Clicking the first column while it reads "original order" restores its
					// caption, clears sorting and reloads in saved order; clicking it with its
					// normal caption does nothing.
					if (headText.compareToIgnoreCase("原始顺序") == 0) {
						header.setText(heads[0].toString());
						mLoading = true;
						mListAdapter.showLoading(mLoading);
						initHeader();
						initSortValue();

						RequestMyStock(1);
						return;
					} else if (headText.compareToIgnoreCase(heads[0].toString()) == 0) {
						return;
					} else {
						// Any sortable click turns the first column into the restore button,
						// greyed.
						TextView temp_header = array_headText.get(0);
						temp_header.setText("原始顺序");
						temp_header.setTextColor(0xff888888);
					}
					// Finds the clicked column by comparing its caption, minus any trailing arrow,
					// with the configured heads; with no match index stays 0.
					for (int i = 0; i < heads.length; i++) {
						headText = header.getText().toString();
						if (header.getText().toString().endsWith(arraw_desc)
								|| header.getText().toString()
										.endsWith(arraw_asc)) {
							headText = headText.substring(0, headText.length()
									- 1);
						}
						if (headText.compareToIgnoreCase(heads[i].toString()) == 0) {
							L.i(TAG, "headText = " + headText
									+ ", heads = " + heads[i]);
							index = i;
							break;
						}
					}
					mSortType = HQSortFunc
							.getSortType(mMyApp.hq_cfg_sortType[index]);
					// A zero sort type marks the column as not sortable, so no request is sent.
					if (mSortType == 0) {
						L.e(TAG, "Sort not! headText = " + headText);
						return;
					} else {
						L.i(TAG, "Sort type = " + mSortType);
					}
					mLoading = true;
					mListAdapter.showLoading(mLoading);
					mStartPos = 0;
					mRequestNum = LISTNUM_DEFAULT;

					{
						// The arrow currently shown decides the new direction: a down arrow
						// becomes ascending-flagged with 0x80 set, and no arrow or an up arrow
						// becomes the default with 0x80 cleared, so repeated clicks alternate.
						if (header.getText().toString().endsWith(arraw_desc)) {
							bOrderFlag = false;
							mSortType |= 0x80;
						} else if (header.getText().toString()
								.endsWith(arraw_asc)) {
							bOrderFlag = true;
							mSortType &= 0x7f;
						} else {
							bOrderFlag = true;
							mSortType &= 0x7f;
						}
					}
					setHeaderText(header);
					m_LastHeadIndex = index;

					RequestStockSort(mSortMarket, mStockType, mSortType,
							mStartPos, mRequestNum);
				}
			};

		LinearLayout layout_listheader = (LinearLayout) findViewById(R.id.listheader);
		// Rebuilding clears the old views and header list so array_headText indexes match the new
		// heads.
		layout_listheader.removeAllViews();
		array_headText.clear();
		m_LastHeadIndex = 0;

		LinearLayout layout = (LinearLayout) LayoutInflater.from(mContext)
				.inflate(R.layout.hq_list_item, null);
		LinearLayout layout_item = (LinearLayout) layout
				.findViewById(R.id.item1);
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
		// The data part holds heads[1..], the first at 120 and the rest at 80; for six heads that
		// is 120 + 4 × 80 = 440, and the same width is passed to mListView.
		params.width = (heads.length - 2) * 80 + 120;
		layout_data.setLayoutParams(params);
		if (heads != null) {
			TextView field = new TextView(mContext);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(120,
					ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
			field.setGravity(Gravity.CENTER);
			field.setTextSize((int) getResources().getDimension(R.dimen.font_middle));
			field.setText(heads[0]);
			field.setTextColor(0xff888888);
			field.setOnClickListener(mListHeaderClickListener);
			layout_item.addView(field, lp);
			array_headText.add(field);

			for (int i = 1; i < heads.length; i++) {
				field = new TextView(mContext);
				lp = new LinearLayout.LayoutParams(i == 1 ? 120 : 80,
						ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
				field.setGravity(Gravity.CENTER);
				field.setTextSize((int) getResources().getDimension(R.dimen.font_middle));
				field.setText(heads[i]);
				field.setTextColor(0xff888888);
				field.setOnClickListener(mListHeaderClickListener);
				layout_data.addView(field, lp);
				array_headText.add(field);
			}
		} else {
			L.e(TAG, "heads==null!");
		}
		layout_listheader.addView(layout);
		mListView.mListHead = layout_data;
		mListView.setWidth(params.width);
	}

	protected void initCtrls() {
		{
			// Null checks let this run again without replacing views or the adapter.
			if (mLayoutStockList == null) {
				mLayoutStockList = (LinearLayout) findViewById(R.id.layout_stock_list);
				mLayoutStockList.setVisibility(View.VISIBLE);
			}
			if (mLayoutRadarList == null) {
				mLayoutRadarList = (Ctrl_MyStock_Radar) findViewById(R.id.layout_radar_list);
				mLayoutRadarList.setVisibility(View.GONE);
			}
		}

		if (mListView == null) {
			mListView = (HVListView) findViewById(R.id.listview);
			listDatas = new ArrayList<MyListItemView.ListData>();
			mListAdapter = new MyListAdapter(mMyApp, MyStockList.this,
					mListView, listDatas, 1);
			mListView.setAdapter(mListAdapter);
		}

		// The switch button is hidden but still wired; its click toggles between the two column
		// sets and reloads, subject to L2 rights.
		m_btnSwitch = (Button) findViewById(R.id.btn_switch);
		m_btnSwitch.setVisibility(View.GONE);
		m_btnSwitch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (mMyApp.m_l2rights == 0) {
					String str = mMyApp.getRightsMsg();
					MsgPrompt.showMsg(mMyApp, mContext,
							"提示", str);
				} else {
					if (mListType == TYPE_SWITCH_ZHULI) {
						mListType = TYPE_SWITCH_BAOJIA;
						m_btnSwitch.setText("主 力");
						_func_id = 1001;
					} else {
						mListType = TYPE_SWITCH_ZHULI;
						m_btnSwitch.setText("报 价");
						_func_id = 1002;
					}
					mListView.resetToDefaultPos();
					initListData();
					initConfig();
					initHeader();
					RequestMyStock(1);
				}
			}
		});

		Button searchBtn = (Button) findViewById(R.id.search_btn);
		searchBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The search window gets the app's main handler, which is set to mHandler just
				// before.
				mMyApp.setMainHandler(mHandler);
				// 搜索窗口
				Handler handler = mMyApp.getMainHandler();
				SearchWindow searchwnd = SearchWindow.getInstance(mMyApp,
						mContext, handler, mListView);
				searchwnd.show();
			}
		});

		ImageButton settingBtn = (ImageButton) findViewById(R.id.setting_btn);
		settingBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MyStockList.this, StockSetting.class);
				startActivity(intent);
			}
		});
	}

	protected void initCtrlsListener() {
		mListItemClickListener = new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// A tap that ends a horizontal drag is not treated as a row selection.
				if (mListView.mode == HVListView.MODE_HDRAG) {
					L.i(TAG, "onItemClick--->Scrolling");
					return;
				}
				if (!mLoading) {
					ArrayList<tagLocalStockData> stockDataList = (ArrayList<tagLocalStockData>) mMyApp
							.getStockDataList().clone();
					// The stock data list holds only the window fetched from mStartPos, so the
					// list position is made relative: with mStartPos 20, position 23 maps to entry
					// 3.
					int index = arg2 - mStartPos;
					L.i(TAG, "onItemClick--->index = " + index + ", pos = "
							+ arg2 + ", start = " + mStartPos + ", count = "
							+ stockDataList.size());
					if (index < 0 || index >= stockDataList.size()) {
						return;
					}
					L.d(TAG, "onItemClick--->ok!");
					tagLocalStockData stock = (tagLocalStockData) stockDataList
							.get(index);
					L.e(TAG, "onItemClick--->code = " + stock.code
							+ ", name = " + stock.name_w + ", type = "
							+ (int) stock.zqlb);

					 // The tapped stock is copied into the app's current-stock record before the
					 // stock info view opens; with sub-title button 1 selected it uses view 110,
					 // otherwise 17.
					 tagLocalStockData curStockData =mMyApp.getCurrStockData();
					 curStockData.clear();
					 curStockData.copy( stock);
					 if(m_subTitle.getSelectedButtonID() == 1){
							mMyApp.mTabHost.changeToStockInfoView(110);
						}else{
							mMyApp.mTabHost.changeToStockInfoView(17);
						}
				}
			}
		};
		mListView.setOnItemClickListener(mListItemClickListener);

		mListScrollListener = new AbsListView.OnScrollListener() {
			@Override
			public void onScroll(AbsListView arg0, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				mShowNum = visibleItemCount;
				mVisiblePos = firstVisibleItem;
			}

			@Override
			public void onScrollStateChanged(AbsListView arg0, int arg1) {
				// State 0 is the idle scroll state; a new page is requested only after scrolling
				// stops.
				if (arg1 == 0) {
					mCount = mListAdapter.getCount();
					L.d(TAG, "onScrollStateChanged--->mCount = " + mCount
							+ ", mTotalNum = " + mTotalNum);
					// If every row already fits on screen there is nothing more to page in.
					if (mCount <= mShowNum) {
						L.e(TAG,
								"onScrollStateChanged--->mCount <= mShowNum");
						return;
					}
					if (mCount <= mTotalNum) {
						if (mStartPos <= mVisiblePos) {
							mLoading = true;
							mListAdapter.showLoading(mLoading);
						}
						// With 10 rows visible and row 30 at the top, this asks for 20 rows
						// starting at 30.
						mRequestNum = mShowNum * 2;
						mStartPos = mVisiblePos;
						L.d(TAG, "onScrollStateChanged--->mStartPos = "
								+ mStartPos + ", mRequestNum = " + mRequestNum);
						RequestMyStock(0);
					}
				}
			}
		};

		mListView.setOnScrollListener(mListScrollListener);
	}

	/**
	 * A non-zero reset empties the app's stock data and the row list and starts from row 0; zero
	 * keeps the rows and refetches the current window.
	 */
	private void RequestMyStock(int reset) {
		if (reset != 0) {
			mMyApp.getStockDataList().clear();
			listDatas.clear();
			mStartPos = 0;
		}
		mLoading = true;
		mListAdapter.showLoading(mLoading);
		RequestStockSort(mSortMarket, mStockType, mSortType, mStartPos,
				mRequestNum);
	}
	private void RequestStockSort(int market, int stocktype, int sorttype,
			int startpos, int num) {
		L.d(TAG, "RequestStockSort--->market = " + market + ", stocktype = "
				+ stocktype + ", sorttype = " + sorttype + ", start = "
				+ startpos + ", num = " + num);
		// Replies are routed to whichever handler is registered with the app, so this screen's
		// handler is set before every request.
		mMyApp.setMainHandler(mHandler);
		globalNetProcess.RequestSortList(mMyApp.mNetClass, market, stocktype,
				sorttype, startpos, num, 12);
	}

	private class UpdateThread extends Thread {
		@Override
		public void run() {
			synchronized (this) {
				Message Msg = new Message();
				Msg.what = OWN_UPDATE;
				mHandler.sendMessage(Msg);
			}
		}
	}

	/**
	 * Reads the total and start position from the last sort response, then iterates over a cloned
	 * snapshot of the app's stock data.
	 */
	private void loadListData() {
		L.d(TAG, "loadListData");
		mTotalNum = mMyApp.mSort_Response.nTotalNum;
		mStartPos = mMyApp.mSort_Response.nStartPos;
		ArrayList<tagLocalStockData> stockDataList = (ArrayList<tagLocalStockData>) mMyApp
				.getStockDataList().clone();
		L.d(TAG, "loadListData---> count = " + stockDataList.size());
		// With no data and no rows the list is cleared and nothing is merged.
		if (stockDataList.size() == 0 && mListAdapter.isEmpty()) {
			listDatas.clear();
			return;
		}
		for (int i = 0; i < stockDataList.size(); i++) {
			tagLocalStockData stock = (tagLocalStockData) stockDataList.get(i);
			MyListItemView.ListData data = new MyListItemView.ListData();
			// One field per configured column id, so each row's fields match the header order.
			for (int j = 0; j < ids.length; j++) {
				tagLocalStockData.tagListItemStockData item = stock
						.getCurData(ids[j]);
				data.addListField(item.data, 80, item.color);
			}
			data.mColorAttr = stock.zd;
			data.mShowRadar = (stock.ldflag > 0);
			// Rows already present at mStartPos + i are replaced; others are appended. With 25
			// rows, start 20 and 10 stocks, rows 20–24 are replaced and five are appended, giving
			// 30.
			if (mStartPos + i < listDatas.size()) {
				listDatas.set((mStartPos + i), data);
				// Only in saved order does the list position match the saved watch list, so only
				// then is the fresh data written back to it.
				if (mSortType == 0) {
					mMyApp.UpdateMyStock((mStartPos + i), stock);
				}
			} else {
				listDatas.add(data);
			}
		}

		mListAdapter.notifyDataSetChanged();
	}

	private void initMyStockList() {
		initListData();
		mListView.setSelectionAfterHeaderView();
		mStartPos = 0;
	}

	/**
	 * Builds placeholder rows from the saved watch list: code, name, then "----" for the remaining
	 * ids.length − 2 columns.
	 */
	private void initListData() {
		ArrayList<PublicData.STOCKINFO> stockList = mMyApp.getMyStockList();
		listDatas.clear();
		for (int i = 0; i < stockList.size(); i++) {
			MyListItemView.ListData data = new MyListItemView.ListData();
			data.addListField(stockList.get(i).code, 80, 0xff888888);
			data.addListField(stockList.get(i).name, 80, 0xffffffff);
			for (int j = 2; j < ids.length; j++) {
				data.addListField("----", 80, 0xffffffff);
			}
			listDatas.add(data);
		}
		mListAdapter.notifyDataSetChanged();
	}

	UpdateThread updatethread;

	@Override
	protected void onResume() {
		super.onResume();
		if (((QLMobile) getApplication()).if_talkingdata) {
			TCAgent.onResume(this);
		}
		L.i(TAG, "onResume");

		// If L2 rights were lost while the main-force tab was selected, selection falls back to
		// the first tab.
		if (mMyApp.m_l2rights == 0
				&& m_subTitle.getSelectedButtonID() == 1) {
			m_subTitle.setSelectedButtonById(0);
		}

		// A different user means a different watch list, so the header, sort and list are rebuilt
		// from the first row.
		if (!mSaveUser.equals(mMyApp.mUser)) {
			L.e(TAG, "onResume--->user changed!");
			mSaveUser = mMyApp.mUser;

			initHeader();
			initSortValue();
			refreshCtrls(true);
		} else if (this.mMyApp.mIsBackFromStockSetting) {
			L.i(TAG, "onResume--->IsBackFromStockSetting! changestatus = "
					+ mMyApp.mChangeMyStockFromStockSetting);
			if (mMyApp.mIsBackFromStockSetting) {
				mMyApp.mIsBackFromStockSetting = false;
			}
			// Returning from settings or stock info reloads from the first row only when the watch
			// list changed there; otherwise the current window is refreshed.
			if (mMyApp.mChangeMyStockFromStockSetting) {
				refreshCtrls(true);
				mMyApp.mChangeMyStockFromStockSetting = false;
			} else {
				refreshCtrls(false);
			}
		} else if (this.mMyApp.mIsBackFromStockInfo) {
			L.i(TAG, "onResume--->IsBackFromStockInfo! changestatus = "
					+ mMyApp.mChangeMyStockFromStockInfo);
			if (mMyApp.mIsBackFromStockInfo) {
				mMyApp.mIsBackFromStockInfo = false;
			}
			if (mMyApp.mChangeMyStockFromStockInfo) {
				refreshCtrls(true);
				mMyApp.mChangeMyStockFromStockInfo = false;
			} else {
				refreshCtrls(false);
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (((QLMobile) getApplication()).if_talkingdata) {
			TCAgent.onPause(this);
		}
		// Unregisters this screen's handler from the app so replies are not delivered here while
		// paused.
		mMyApp.setMainHandler(null);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning false leaves every key unhandled by this activity.
		return false;
	}

	protected void switchBaojia_Zhuli() {
		L.d(TAG, "switchBaojia_Zhuli");
		// Falls back to quote columns when main-force columns are shown without L2 rights, then
		// rebuilds and reloads.
		if (mMyApp.m_l2rights == 0 && mListType == TYPE_SWITCH_ZHULI) {// 无L2权限时切回报价
			mListType = TYPE_SWITCH_BAOJIA;
			m_btnSwitch.setText("主 力");
			_func_id = 1001;
			mListView.resetToDefaultPos();
			initListData();
			initConfig();
			initHeader();
			RequestMyStock(1);
		}
	}

	public void refreshCtrls(boolean bResetListStatus) {
		L.d(TAG, "refreshCtrls--->mMyApp.mSelfChanged = "
				+ mMyApp.mSelfChanged);
		switchBaojia_Zhuli();
		// An empty list shows the loading state; otherwise the scroll position is reset only on a
		// full reload.
		if (listDatas.size() == 0) {
			mLoading = true;
			mListAdapter.showLoading(mLoading);
		} else {
			if (bResetListStatus) {
				mListView.resetToDefaultPos();
			}
		}
		initConfig();
		RequestMyStock(bResetListStatus ? 1 : 0);

		// Checks the selected sub-title button's view id; when it is 2 the radar panel replaces
		// the list and is reloaded.
		if (m_subTitle.getSelectedButton().getId() == 2) {
			mLayoutStockList.setVisibility(View.GONE);
			mLayoutRadarList.setVisibility(View.VISIBLE);
			mLayoutRadarList.resetCtrls();

			mLayoutRadarList.setHandler(mHandler);
			mLayoutRadarList.sendRequest(getMyStockListString(),
					0, 200);
		}
	}

	/**
	 * Builds the radar request list from the saved watch list rather than the loaded rows.
	 */
	private String getMyStockListString() {
		// 格式：市场代码＋股票代码，以逗号分隔（跳过指数）
		String codelist = new String();
		ArrayList<PublicData.STOCKINFO> stockList = mMyApp.getMyStockList();
		for (int i = 0; i < stockList.size(); i++) {
			if (stockList.get(i).zqlb == 1) {
				continue;
			}
			if (codelist.length() > 0) {
				codelist += ",";
			}
			// DecimalFormat("00") pads the market to at least two digits, so market 5 with code
			// "ABC" gives "05ABC".
			codelist += (new DecimalFormat("00")).format(stockList.get(i).market);
			codelist += stockList.get(i).code;

		}
		L.d(TAG, "getMyStockListString--->codelist = " + codelist);
		return codelist;
	}

	private void updateStockList() {
		if (mLoading) {
			mLoading = false;
			mListAdapter.showLoading(mLoading);
		}
		L.d(TAG, "updateStockList--->listDatas.size() = "
				+ listDatas.size());
		// Placeholder rows are created first so loadListData has rows to overwrite when the list
		// is empty.
		if (listDatas.size() == 0) {
			initMyStockList();
		}
		loadListData();
		mListAdapter.notifyDataSetChanged();
	}

	private void setHeaderText(TextView style) {
		// Removes the arrow from the header that currently carries one and greys it; at most one
		// header shows an arrow, so the loop stops there.
		for (int j = 0; j < heads.length; j++) {
			TextView instance = array_headText.get(j);
			if (instance.getText().toString().endsWith(arraw_desc)
					|| instance.getText().toString().endsWith(arraw_asc)) {
				instance.setText(instance.getText().toString().substring(0,
						instance.getText().length() - 1));
				instance.setTextColor(0xFF888888);
				break;
			}
		}
		// Stripping happens first, so a clicked header that already had an arrow ends up with just
		// the new one, highlighted yellow.
		if (bOrderFlag) {
			style.setText(style.getText() + arraw_desc);
			style.setTextColor(0xFFffff00);
		} else {
			style.setText(style.getText() + arraw_asc);
			style.setTextColor(0xFFffff00);
		}
	}
}
