/*
 * Shows one stock's detail screen. A segment bar chooses among trend, K-line, trades, main-force,
 * F10 web page, radar list and content, broker and price-alert views, and a ViewFlipper holds only
 * the current one. Selecting a segment runs onChangeView, which swaps the view with a slide,
 * registers mHandler with the application and sends a request; mHandler then refreshes whichever
 * view mViewType names. The current stock lives on the QLMobile application object and is mirrored
 * in curStockData; onResume, the prev/next buttons and doUpdateView reload it, clear the app's
 * cached data and rebuild the segment bar, whose buttons depend on the stock kind and the user's
 * rights. Touches on the flipper go to the chart views and to a GestureDetector that handles fling
 * and scroll.
 */
package obnonia.qlmobile.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.tendcloud.tenddata.TCAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import obnonia.qlmobile.R;
import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.data.PublicData;
import obnonia.qlmobile.data.tagBrokerCompany;
import obnonia.qlmobile.data.tagLocalStockData;
import obnonia.qlmobile.interfaces.IUI_MainTabHost;
import obnonia.qlmobile.net.globalNetProcess;
import obnonia.qlmobile.toolbar.SegmentControl;
import obnonia.qlmobile.tools.CustomToast;
import obnonia.qlmobile.tools.L;
import obnonia.qlmobile.tools.ViewTools;
import obnonia.qlmobile.view.BrokerView;
import obnonia.qlmobile.view.DetailView;
import obnonia.qlmobile.view.KLineView;
import obnonia.qlmobile.view.LongHuFlipperView;
import obnonia.qlmobile.view.SettingView;
import obnonia.qlmobile.view.TrendLineView;

/**
 * Serves as the flipper's touch listener and as its own GestureDetector listener, so the gesture
 * callbacks below fire only for events that onTouch passes to the detector.
 */
public class StockInfoActivity extends BaseActivity implements
		GestureDetector.OnGestureListener, View.OnTouchListener {

	public static final String TAG = StockInfoActivity.class.getSimpleName();
	/**
	 * Tab to select when the segment bar is rebuilt; resetTabBar replaces it with QLMobile.tabId
	 * before use.
	 */
	private int m_starttab = 0;

	/**
	 * View ids serve both as segment button ids and as values of mViewType. Their order matters:
	 * ChangeViewAnimation uses one pair of animations when moving to a larger id and the other
	 * pair for a smaller one. For example, radar (6) to radar content (7) uses the left pair, and
	 * the return button going back uses the right pair.
	 */
	public static final int VIEW_TLINE = 1;
	public static final int VIEW_KLINE = 2;
	public static final int VIEW_DETAIL = 3;
	public static final int VIEW_LONGHU = 4;
	public static final int VIEW_F10 = 5;
	public static final int VIEW_RADAR = 6;
	public static final int VIEW_CONTENT = 7;
	public static final int VIEW_BROKER = 8;
	public static final int VIEW_SETTING = 9;

	/**
	 * Id of the view now in the flipper; 0 until onCreate sets VIEW_TLINE. ChangeViewAnimation
	 * does nothing when asked for this same id, and mHandler uses it to choose which view to
	 * refresh.
	 */
	private int mViewType = 0;
	/**
	 * When set, trend and K-line requests pass 101 and 102 instead of 13 and 15, and both views
	 * are told to draw in that mode. It is set from the "Function" extra in onCreate and from
	 * QLMobile.pageId in onResume, and the menu dialogs toggle it.
	 */
	private boolean mZhuliFlag = false;

	/**
	 * onPrepareOptionsMenu adds only the trend ids or only the K-line ids, depending on mViewType.
	 */
	private static final int MENU_TLINE_TECH = Menu.FIRST + 0;
	private static final int MENU_TLINE_FSZL = Menu.FIRST + 1;

	private static final int MENU_KLINE_CYCLE = Menu.FIRST + 2;
	private static final int MENU_KLINE_TECH = Menu.FIRST + 3;
	private static final int MENU_KLINE_TOPWIN = Menu.FIRST + 4;

	/**
	 * Dialog row labels; a row index plus a fixed offset becomes the view's type: trend 1 to 3,
	 * main-force 6 to 8 for stocks or 9 to 10 for indexes, K-line tech 1 to 5, TopWin 7 to 9.
	 */
	private static final CharSequence[] trendItems = { "成交量", "成交额", "量比" };
	private static final CharSequence[] fszlItems = { "主力动向", "资金流速", "买卖总量" };
	private static final CharSequence[] indexItems = { "主力资金流", "买卖总量" };

	private static final CharSequence[] cycleItems = { "日线", "周线", "月线", "5分钟",
			"15分钟", "30分钟", "60分钟" };
	private static final CharSequence[] techItems = { "成交量", "成交额", "MACD", "KDJ",
			"RSI" };
	private static final CharSequence[] topwinItems = { "主力持仓", "主力资金", "主力活跃度" };

	/**
	 * Cycle code sent for each cycleItems row, matched by position. The codes are not in row
	 * order: row 3 sends 4, row 4 sends 6, row 5 sends 7 and row 6 sends 5, so the two arrays must
	 * be edited together.
	 */
	private static final int[] cycleItems_value = { 1, 2, 3, 4, 6, 7, 5 };

	/**
	 * Tick counter for the nav-button blink timer. It is static, so every instance shares it. The
	 * timer stops itself at 6, and the nav buttons reset it to 0 when they cancel the timer.
	 */
	static int stocknav_duration = 0;

	private ViewFlipper mFlipper;
	private SegmentControl segControl;
	private View mLayout_StockNav;
	private Animation InLeftAnim, OutLeftAnim, InRightAnim, OutRightAnim;
	private TrendLineView trendLineView;
	private DetailView detailView;
	private KLineView kLineView;
	private LongHuFlipperView longhuFillper;
	private BrokerView brokerView;
	private SettingView settingView;
	private WebView webF10View;
	private String mF10Addr;
	private View radarView;
	private TextView radarText;
	private ListView radarListView;
	private SimpleAdapter mRadarListAdapter;
	/**
	 * Rows behind mRadarListAdapter, with keys "time" and "title". UpdateRadarList clears and
	 * refills this same list object, so the adapter keeps seeing it.
	 */
	private List<Map<String, String>> mRadarListData;
	/**
	 * Cycle code last requested; the start value 1 matches cycleItems_value[0] and mCycleIndex 0.
	 */
	private int mKlineCycle;
	private int mCycleIndex = 0;

	private Button mBtnPrev;
	private Button mBtnNext;

	/**
	 * Timer created by showStockNav; it is canceled before a new one replaces it and when either
	 * nav button is pressed.
	 */
	private Timer mStockNavTimer;

	GestureDetector mGestureDetector;
	private final int FLING_MIN_DISTANCE = 50;
	private final int FLING_MIN_VELOCITY = 50;

	private TextView mTitle;
	private TextView stockName;
	private TextView stockCode;
	private tagLocalStockData curStockData;
	/**
	 * Position of curStockData in the app's stock data list, used for prev/next. It is -1 until
	 * onResume searches the list, and 0 when no entry matches.
	 */
	private int index = -1;
	/**
	 * Five times the height of a 14-point text line; used as the height of the stock-change tip
	 * toast.
	 */
	private int mFontH_M = 0;

	ImageButton addBtn;
	ImageButton delBtn;

	/**
	 * Builds the screen and every content view once. The order matters: mMyApp must be set before
	 * initHandler and initCallBack use it, and curStockData must be loaded before updateAddDelBtn
	 * reads its code and market. Only the trend view goes into the flipper here;
	 * ChangeViewAnimation adds the others on demand.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mViewType = VIEW_TLINE;
		mKlineCycle = 1;
		setContentView(R.layout.stockinfo);
		mMyApp = (QLMobile) getApplication();
		mContext = this;
		// Publishes this activity on the application object, where code holding mMyApp can reach
		// it.
		mMyApp.mStockInfoActivity = StockInfoActivity.this;

		initHandler();
		initCallBack();
		// The detector calls back into this activity's OnGestureListener methods. It receives
		// events only from onTouch.
		mGestureDetector = new GestureDetector(this);
		mTitle = (TextView) findViewById(R.id.title);
		mTitle.setText("走势图");

		mFontH_M = ViewTools.getFontHeight(14.0F) * 5;

		Button btnBack = (Button) findViewById(R.id.btn_back);
		btnBack.setVisibility(View.VISIBLE);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				L.i("StockInfoActivity", "onClick--->back");
				// Uploads only when the watchlist was changed here. Setting mIsBackFromStockInfo
				// stops onPause from starting the upload a second time.
				if (mMyApp.mChangeMyStockFromStockInfo)
					mMyApp.startUploadImmediately();

				mMyApp.mIsBackFromStockInfo = true;
				mMyApp.mTabHost.Back();
			}
		});
		Bundle bundle = StockInfoActivity.this.getIntent().getExtras();
		// The intent must carry extras, because bundle is used without a null check. A Function of
		// 100 or 110 starts the screen with mZhuliFlag set.
		int fun = bundle.getInt("Function");
		if (fun == 100 || fun == 110) {
			mZhuliFlag = true;
		} else
			mZhuliFlag = false;
		m_starttab = bundle.getInt("starttab", 0);
		L.d(TAG, "onCreate--->m_starttab = " + m_starttab);

		stockName = (TextView) findViewById(R.id.name);
		stockCode = (TextView) findViewById(R.id.code);

		curStockData = mMyApp.getCurrStockData();
		stockName.setText(curStockData.name_w);
		stockCode.setText(curStockData.code);

		Button searchBtn = (Button) findViewById(R.id.search_btn);
		searchBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sets mHandler as the app's main handler and passes it to the search window.
				// Cases 111 and 112 of this same handler refresh the add/delete buttons.
				mMyApp.setMainHandler(mHandler);
				Handler handler = mMyApp.getMainHandler();
				SearchWindow searchwnd = SearchWindow.getInstance(mMyApp,
						StockInfoActivity.this.mContext, handler,
						findViewById(R.id.stockinfo));
				searchwnd.show();
			}
		});

		addBtn = (ImageButton) findViewById(R.id.add_btn);
		addBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The change flag is set even when the add fails. A return of 0 swaps the buttons;
				// -1 and -2 only show a toast, and any other value shows nothing.
				mMyApp.mChangeMyStockFromStockInfo = true;
				int ret = mMyApp.AddtoMyStock(curStockData);
				if (ret == 0) {
					addBtn.setVisibility(View.GONE);
					delBtn.setVisibility(View.VISIBLE);
					CustomToast.show(StockInfoActivity.this.mContext, "已添加到自选股！");
				} else if (ret == -1) {
					CustomToast.show(StockInfoActivity.this.mContext, "自选股已存在！");
				} else if (ret == -2) {
					CustomToast.show(StockInfoActivity.this.mContext,
							"自选股超过最大限制！");
				}
			}
		});
		delBtn = (ImageButton) findViewById(R.id.del_btn);
		delBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mMyApp.mChangeMyStockFromStockInfo = true;
				// Looks the entry up by both code and market, the same pair updateAddDelBtn
				// checks. Only a return of 0 swaps the buttons and shows the toast.
				int position = -1;
				int size = mMyApp.getMyStockList().size();
				for (int i = 0; i < size; i++) {
					if (curStockData.code.equals(mMyApp.getMyStockList().get(i).code)
							&& curStockData.market == mMyApp.getMyStockList().get(i).market) {
						position = i;
						break;
					}
				}
				int ret = mMyApp.RemoveFromMyStock(position);
				if (ret == 0) {
					addBtn.setVisibility(View.VISIBLE);
					delBtn.setVisibility(View.GONE);
					CustomToast.show(StockInfoActivity.this.mContext, "该自选股已删除！");
				}
			}
		});
		updateAddDelBtn();

		// Base address of the F10 page; onChangeView appends the stock code, a comma and a market
		// suffix.
		mF10Addr = "http://" + mMyApp.mF10Addr + "/hpf10/f10.aspx?key=";

		trendLineView = new TrendLineView(this);
		kLineView = new KLineView(this);
		detailView = new DetailView(this);
		longhuFillper = new LongHuFlipperView(this);
		brokerView = new BrokerView(this);
		brokerView.setHandler(mHandler);
		settingView = new SettingView(this);
		settingView.setHandler(mHandler);
		// The empty string only creates the WebView. Nothing loads until the F10 tab is chosen.
		createF10View("");
		createRadarList();

		// Radar content page: a text view and a return button that goes back to the radar list,
		// from id 7 to id 6.
		radarView = ((LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.radar_content, null);
		radarText = (TextView) radarView.findViewById(R.id.content);
		Button returnBtn = (Button) radarView.findViewById(R.id.return_btn);
		returnBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ChangeViewAnimation(VIEW_RADAR, radarListView);
			}
		});

		// The flipper starts with the trend view as its only child, which matches mViewType =
		// VIEW_TLINE.
		mFlipper = (ViewFlipper) findViewById(R.id.flipper);
		mFlipper.addView(trendLineView);
		trendLineView.requestFocus();

		InLeftAnim = AnimationUtils.loadAnimation(this, R.anim.anim_in_left);
		OutLeftAnim = AnimationUtils.loadAnimation(this, R.anim.anim_out_left);
		InRightAnim = AnimationUtils.loadAnimation(this, R.anim.anim_in_right);
		OutRightAnim = AnimationUtils
				.loadAnimation(this, R.anim.anim_out_right);

		// Being long-clickable makes the flipper consume ACTION_DOWN even though onDown returns
		// false. That keeps the rest of each gesture arriving at onTouch.
		mFlipper.setOnTouchListener(this);
		mFlipper.setLongClickable(true);

		segControl = (SegmentControl) findViewById(R.id.segcontrol);
		segControl.setStyle(1);

		int width = ViewTools.px2dip(mContext, mMyApp.mScreenSize.widthPixels);
		int height = ViewTools.px2dip(mContext, SEGMENT_HEIGHT);

		segControl
				.setOnSegmentChangedListener(new SegmentControl.OnSegmentChangedListener() {
					@Override
					public void onSegmentChanged(int index) {
						onChangeView(index, true);
					}
				});

		mLayout_StockNav = findViewById(R.id.layout_stocknav);
		// Both nav listeners stop the blink timer and restore the normal button backgrounds before
		// moving. They then refresh the add/delete buttons for the new stock. The Button pair and
		// the ImageButton pair share these two listeners.
		View.OnClickListener click_left = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mStockNavTimer != null) {
					stocknav_duration = 0;
					mStockNavTimer.cancel();
				}
				mBtnPrev.setBackgroundResource(R.drawable.imgbutton_stockinfo_prev);
				mBtnNext.setBackgroundResource(R.drawable.imgbutton_stockinfo_next);
				doPrevStock();
				updateAddDelBtn();
			}
		};
		View.OnClickListener click_Right = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mStockNavTimer != null) {
					stocknav_duration = 0;
					mStockNavTimer.cancel();
				}
				mBtnPrev.setBackgroundResource(R.drawable.imgbutton_stockinfo_prev);
				mBtnNext.setBackgroundResource(R.drawable.imgbutton_stockinfo_next);
				doNextStock();
				updateAddDelBtn();
			}
		};

		mBtnPrev = (Button) findViewById(R.id.btn_stock_prev);
		mBtnPrev.setOnClickListener(click_left);
		mBtnNext = (Button) findViewById(R.id.btn_stock_next);
		mBtnNext.setOnClickListener(click_Right);

		ImageButton ImageBtnPrev = (ImageButton) findViewById(R.id.nav_left);
		ImageBtnPrev.setOnClickListener(click_left);
		ImageButton ImageBtnNext = (ImageButton) findViewById(R.id.nav_right);
		ImageBtnNext.setOnClickListener(click_Right);
	}

	/**
	 * Creates the handler for network replies and blink ticks. Cases that return skip
	 * super.handleMessage; cases that break pass the message on to MyHandler.
	 */
	protected void initHandler() {
		mHandler = new MyHandler(StockInfoActivity.this) {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// The log text labels 100 and 101 as data updates. arg2 and arg1 select a
				// sub-case, and the final refresh depends on mViewType.
				case 100:
				case 101:
					L.d(TAG, "handleMessage--->MSG_UPDATE_DATA, ViewType = " + mViewType);
					L.d(TAG, "handleMessage--->MSG_UPDATE_DATA = [" + msg.arg2 + ", " + msg.arg1 + "]");

					closeProgress();

					// arg2 150 with arg1 4 shows msg.obj in a dialog owned by the tab host and
					// stops there.
					if (msg.arg2 == 150 && msg.arg1 == 4) {
						settingView.closeProgress();

						Dialog m_dlg_1 = new AlertDialog.Builder(
								StockInfoActivity.this.mMyApp.mTabHost)
								.setTitle("提示")
								.setMessage((String) (msg.obj))
								.setPositiveButton(
										"确定",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int whichButton) {
											}
										}).create();
						m_dlg_1.show();
						break;
					} else if (msg.arg2 == 150 && msg.arg1 == 1) {
						Dialog m_dlg_1 = new AlertDialog.Builder(
								StockInfoActivity.this.mMyApp.mTabHost)
								.setTitle("提示")
								.setMessage((String) (msg.obj))
								.setPositiveButton(
										"确定",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int whichButton) {
												requestSetting();
											}
										}).create();
						m_dlg_1.show();
					} else if (msg.arg2 == 150 && msg.arg1 == 3) {
						settingView.closeProgress();

						if (mViewType == VIEW_SETTING)
							settingView.updateSettingData();
						break;
					}

					// arg1 0 rebuilds the segment bar. If QLMobile.pageId is 100 and m_l2rights is
					// 0, it also leaves this screen by switching the tab host to tab 0.
					if (msg.arg1 == 0) {
						resetTabBar();
						if (QLMobile.pageId == 100
								&& mMyApp.m_l2rights == 0) {
							mMyApp.mIsBackFromStockInfo = true;
							mMyApp.mTabHost.setCurrentTab(0);
						}
						return;
					}

					else if (msg.arg1 == 8) {
						// arg1 8 only logs a clone of the broker company record; no view changes.
						tagBrokerCompany obj = mMyApp.m_tagBrokerCompany.clone();
						L.d(TAG, "MSG_UPDATE_DATA--->8" + ", obj start = " + obj.start
								+ ", end = " + obj.end + ", name_short = "
								+ obj.name_short + ", name = " + obj.name
								+ ", code = " + obj.code);
						return;
					}

					else if (mViewType == VIEW_TLINE) {
						trendLineView.setZhuliFlag(mZhuliFlag);
						trendLineView.updateAllData();
					}

					else if (mViewType == VIEW_KLINE) {
						// A what of 100 resets the K-line parameters first; 101 redraws with the
						// current ones. Both cases apply mKlineCycle and mZhuliFlag again.
						if (100 == msg.what)
							kLineView.resetKLineParam();
						kLineView.SetCycle(mKlineCycle);
						kLineView.setZhuliFlag(mZhuliFlag);
						kLineView.updateAllData();
					}

					else if (mViewType == VIEW_DETAIL) {
						detailView.updateAllData();
					}

					else if (mViewType == VIEW_LONGHU) {
						longhuFillper.updateAllData();
					}

					else if (mViewType == VIEW_BROKER) {
						brokerView.updateAllData();
					}

					else if (mViewType == VIEW_SETTING) {
						settingView.updateAllData();
					}

					else if (mViewType == VIEW_RADAR) {
						UpdateRadarList();
					}

					else {
						String data = mMyApp.getRadarContent().content;
						radarText.setText(data);
					}

					break;
				// The log text calls this a relogin. Login data is reset and the name and code
				// labels are read again from curStockData.
				case 104:
					mMyApp.resetLoginDatas();
					L.d("StockInfoActivity", "handleMessage--->MSG_RELOGIN, m_l2rights = " + mMyApp.m_l2rights);
					closeProgress();
					stockName.setText(curStockData.name_w);
					stockCode.setText(curStockData.code);
					break;
				// Both codes only close the alert view's progress indicator.
				case -100:
				case 102:
					if (settingView != null)
						settingView.closeProgress();
					break;
				// showStockNav posts 81 once a second with the tick count in arg1. Even ticks show
				// one background pair and odd ticks the other, so the buttons blink. Tick 5 is the
				// last, so they end on the imgbutton backgrounds.
				case 81:
					int duration = msg.arg1;

					if (duration % 2 == 0) {
						mBtnPrev.setBackgroundResource(R.drawable.stockinfo_prev);
						mBtnNext.setBackgroundResource(R.drawable.stockinfo_next);
					} else {
						mBtnPrev.setBackgroundResource(R.drawable.imgbutton_stockinfo_prev);
						mBtnNext.setBackgroundResource(R.drawable.imgbutton_stockinfo_next);
					}
					break;
				// Refreshes the labels and rebuilds the segment bar for the current stock.
				case 103:
					closeProgress();
					stockName.setText(curStockData.name_w);
					stockCode.setText(curStockData.code);
					resetTabBar();

					break;
				// Also marks the watchlist as changed, so leaving the screen starts the upload.
				case 111:
					L.i(TAG, "MSG_REFRESH_BACKFROMSEARCH");
					mMyApp.mChangeMyStockFromStockInfo = true;
					updateAddDelBtn();

					break;
				case 112:
					L.i(TAG, "MSG_UPDATE_BUTTON_BACKFROMSEARCH");
					updateAddDelBtn();

					break;
				}
				super.handleMessage(msg);
			}
		};
	}

	/**
	 * Creates the WebView once and reuses it; later calls only refocus it and load url when it is
	 * not empty. It has a transparent background (color 0), no zoom, JavaScript on and UTF-8 as
	 * the default encoding.
	 */
	private void createF10View(String url) {
		if (webF10View == null) {
			webF10View = new WebView(this);
			webF10View.setBackgroundColor(0);

			WebSettings settings = webF10View.getSettings();
			settings.setDefaultTextEncodingName("utf-8");
			webF10View.getSettings().setSupportZoom(false);
			webF10View.getSettings().setJavaScriptEnabled(true);

			WebViewClient client = new WebViewClient() {
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					view.loadUrl(url);
					return true;
				}

				@Override
				public void onPageFinished(WebView view, String url) {
					super.onPageFinished(view, url);

					// Closes the progress indicator that onChangeView showed before the load
					// started.
					closeProgress();
					webF10View.requestFocus();
				}
			};
			webF10View.setWebViewClient(client);
		}

		webF10View.requestFocus();
		if (url.length() > 0)
			webF10View.loadUrl(url);
	}

	/**
	 * Builds the radar ListView once over mRadarListData. The adapter maps "time" and "title" to
	 * the item layout's two text views.
	 */
	private void createRadarList() {
		radarListView = new ListView(StockInfoActivity.this);
		mRadarListData = new ArrayList<Map<String, String>>();
		mRadarListAdapter = new SimpleAdapter(StockInfoActivity.this,
				mRadarListData, R.layout.radar_list_item, new String[] {
						"time", "title" }, new int[] { R.id.radar_time,
						R.id.radar_title });

		radarListView.setAdapter(mRadarListAdapter);
		Drawable divider = getResources().getDrawable(R.drawable.line);
		radarListView.setDivider(divider);

		radarListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						ArrayList<PublicData.RADARINFO> radarlist = mMyApp
								.getRadarList();
						// Row positions equal radarlist indexes because UpdateRadarList adds rows
						// in list order. When the list is empty, the only row is the placeholder,
						// and this check makes tapping it do nothing.
						if (radarlist.size() != 0) {
							// Clears old text, slides to the content page (id 7) and requests that
							// node. mHandler's final branch fills radarText while mViewType is 7.
							radarText.setText("");
							ChangeViewAnimation(VIEW_CONTENT, radarView);
							showProgress();

							mMyApp.setMainHandler(mHandler);
							globalNetProcess.RequestRadarContent(
									mMyApp.mNetClass,
									radarlist.get(position).node);
						}
					}
				});
	}

	/**
	 * Rebuilds every row from the app's radar list, one per entry with its date and title. An
	 * empty list gives one placeholder row with an empty time. The adapter is then notified and
	 * the list returns to the top.
	 */
	private void UpdateRadarList() {
		ArrayList<PublicData.RADARINFO> radarlist = mMyApp.getRadarList();
		mRadarListData.clear();

		for (int i = 0; i < radarlist.size(); i++) {
			Map<String, String> map = new HashMap<String, String>();
			StringBuffer time = new StringBuffer();

			time.append(radarlist.get(i).date);
			map.put("time", time.toString());

			map.put("title", radarlist.get(i).title);
			mRadarListData.add(map);
		}
		if (radarlist.size() == 0) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("time", "");
			map.put("title", "无雷达信息！");
			mRadarListData.add(map);
		}

		mRadarListAdapter.notifyDataSetChanged();
		radarListView.setSelectionAfterHeaderView();
	}

	/**
	 * Handles a segment selection. Each case hides the stock nav layout, sets the title, swaps the
	 * flipper when bNeedChangeView is true, and starts the matching request after registering
	 * mHandler with the app. tabId keeps the id so resetTabBar can select it again; ids with no
	 * case, such as 7, only update tabId.
	 */
	private void onChangeView(int index, boolean bNeedChangeView) {
		L.d(TAG, "onChangeView--->index = " + index + ", bNeedChangeView = " + bNeedChangeView);

		QLMobile.tabId = index;

		switch (index) {
		case 1:
			if (((QLMobile) getApplication()).if_talkingdata)
				TCAgent.onEvent(this, "tg-gpxq", "zs");

			mLayout_StockNav.setVisibility(View.GONE);

			mTitle.setText("走势图");
			if (bNeedChangeView)
				ChangeViewAnimation(index, trendLineView);
			// requestTrendData shows progress and registers the handler itself.
			requestTrendData();

			break;
		case 2:
			if (((QLMobile) getApplication()).if_talkingdata)
				TCAgent.onEvent(this, "tg-gpxq", "kx");

			mLayout_StockNav.setVisibility(View.GONE);

			mTitle.setText("K线图");
			if (bNeedChangeView)
				ChangeViewAnimation(index, kLineView);
			kLineView.requestFocus();

			requestKline(mKlineCycle);
			break;
		case 3:
			mLayout_StockNav.setVisibility(View.GONE);

			mTitle.setText("成交明细");
			if (bNeedChangeView)
				ChangeViewAnimation(index, detailView);

			showProgress();
			mMyApp.setMainHandler(mHandler);
			globalNetProcess.RequestDetailData(mMyApp.mNetClass,
					curStockData.market, curStockData.code, 15);

			break;
		case 4:
			if (((QLMobile) getApplication()).if_talkingdata)
				TCAgent.onEvent(this, "tg-gpxq", "zl");

			mLayout_StockNav.setVisibility(View.GONE);

			mTitle.setText("龙虎主力");
			if (bNeedChangeView)
				ChangeViewAnimation(index, longhuFillper);
			longhuFillper.requestFocus();

			showProgress();
			mMyApp.setMainHandler(mHandler);
			globalNetProcess.RequestLongHuDetailData(mMyApp.mNetClass,
					curStockData.market, curStockData.code, 15);

			break;
		case 5:
			if (((QLMobile) getApplication()).if_talkingdata)
				TCAgent.onEvent(this, "tg-gpxq", "f10");

			mLayout_StockNav.setVisibility(View.GONE);

			mTitle.setText("F10资料");

			// The F10 key is the code, a comma and a market suffix: market 2 gives sz, 3 gives hk,
			// and any other value gives sh. For example, code 000001 on market 2 gives 000001,sz.
			String url = mF10Addr;
			url += curStockData.code;
			url += ",";
			if (curStockData.market == 2)
				url += "sz";
			else if (curStockData.market == 3)
				url += "hk";
			else
				url += "sh";
			// The WebViewClient's onPageFinished closes this progress indicator.
			showProgress();
			createF10View(url);
			if (bNeedChangeView)
				ChangeViewAnimation(index, webF10View);

			break;
		case 6:
			if (((QLMobile) getApplication()).if_talkingdata)
				TCAgent.onEvent(this, "tg-gpxq", "xx");

			mLayout_StockNav.setVisibility(View.GONE);

			mTitle.setText("雷达信息");
			if (bNeedChangeView)
				ChangeViewAnimation(index, radarListView);

			showProgress();
			// Clears cached radar data before the new request.
			mMyApp.resetRadarData();
			mMyApp.setMainHandler(mHandler);
			globalNetProcess.RequestRadarList(mMyApp.mNetClass,
					curStockData.market, curStockData.code, 50);

			break;
		case 8:
			mLayout_StockNav.setVisibility(View.GONE);

			mTitle.setText("港股十档");
			if (bNeedChangeView)
				ChangeViewAnimation(index, brokerView);
			brokerView.requestFocus();

			requestBroker_HK();
			break;
		case 9:
			mLayout_StockNav.setVisibility(View.GONE);

			mTitle.setText("提醒");
			if (bNeedChangeView)
				ChangeViewAnimation(index, settingView);
			settingView.requestFocus();

			requestSetting();
			break;
		}
	}

	/**
	 * Replaces the flipper's single child with view. The new view is added second, showNext
	 * animates to it, and removeViewAt(0) drops the old one, so one child remains. mViewType is
	 * updated before the animation, so the next reply refreshes the new view. A same-id call
	 * returns at once, which also avoids adding a view that is already the flipper's child.
	 */
	private void ChangeViewAnimation(int index, View view) {
		if (index != mViewType) {
			mFlipper.addView(view);

			Animation InAnim = InLeftAnim;
			Animation OutAnim = OutLeftAnim;
			if (index > mViewType) {
				InAnim = InLeftAnim;
				OutAnim = OutLeftAnim;
			} else {
				InAnim = InRightAnim;
				OutAnim = OutRightAnim;
			}
			mViewType = index;
			mFlipper.setInAnimation(InAnim);
			mFlipper.setOutAnimation(OutAnim);
			mFlipper.showNext();
			mFlipper.removeViewAt(0);
		}
	}

	/**
	 * Clears the app's trend data and the view's info popup and flag before requesting. The last
	 * argument is 101 when mZhuliFlag is set and 13 otherwise.
	 */
	private void requestTrendData() {
		mMyApp.resetTrendData();
		trendLineView.DismissInfo();
		trendLineView.resetJGTXFlag();

		trendLineView.setZhuliFlag(mZhuliFlag);
		showProgress();
		mMyApp.setMainHandler(mHandler);
		if(mZhuliFlag)
			globalNetProcess.RequestTrendData(mMyApp.mNetClass,
				curStockData.market, curStockData.code, curStockData.zqlb, 101);
		else
			globalNetProcess.RequestTrendData(mMyApp.mNetClass,
					curStockData.market, curStockData.code, curStockData.zqlb, 13);
	}

	/**
	 * Resets app data and view parameters, then requests cycle code type with the fixed arguments
	 * 29991231 and 200 plus mMyApp.mProduct. The code argument is 102 when mZhuliFlag is set and
	 * 15 otherwise.
	 */
	private void requestKline(int type) {
		mMyApp.resetKLineData();
		kLineView.resetKLineParam();

		kLineView.setZhuliFlag(mZhuliFlag);
		showProgress();
		mMyApp.setMainHandler(mHandler);
		if(mZhuliFlag)
			globalNetProcess.RequestKLineData(mMyApp.mNetClass,
				curStockData.market, curStockData.code, curStockData.zqlb,
				type, 29991231, 200, 102, mMyApp.mProduct);
		else globalNetProcess.RequestKLineData(mMyApp.mNetClass,
				curStockData.market, curStockData.code, curStockData.zqlb,
				type, 29991231, 200, 15, mMyApp.mProduct);
	}

	private void requestBroker_HK() {
		showProgress();
		mMyApp.setMainHandler(mHandler);

		globalNetProcess.Request10(mMyApp.mNetClass, curStockData.market,
				curStockData.code);
	}

	/**
	 * Fetches price alarm settings only when a user name is stored, using the message connection
	 * and setMsgNetHandler rather than the main handler. Without a user it only resets m_obj_pa_3
	 * and shows no progress.
	 */
	private void requestSetting() {
		boolean isAutoLogin = false;

		if (mMyApp.mUser != null && mMyApp.mUser.length() > 0)
			isAutoLogin = true;

		if (isAutoLogin) {
			showProgress();
			mMyApp.setMsgNetHandler(mHandler);
			globalNetProcess.Request_PriceAlarm_3(mMyApp.mMsgNet, mMyApp.mUser,
					mMyApp.mLoginData.qsdm_4X, curStockData.code);
		} else {
			mMyApp.m_obj_pa_3.reset();
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		if (mViewType == VIEW_KLINE) {
			menu.clear();
			menu.add(0, MENU_KLINE_CYCLE, 0, "周期");
			menu.add(0, MENU_KLINE_TECH, 0, "指标");
			if (mMyApp.mProduct == 1)
				menu.add(0, MENU_KLINE_TOPWIN, 0, "TopWin");
			return true;
		} else if (mViewType == VIEW_TLINE) {
			menu.clear();
			menu.add(0, MENU_TLINE_TECH, 0, "指标");
			if (mMyApp.mProduct == 1)
				menu.add(0, MENU_TLINE_FSZL, 0, "分时主力");
			return true;
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case MENU_TLINE_TECH: {
			// Types 1 to 3 map to rows 0 to 2. Choosing another row while mZhuliFlag is set clears
			// the flag and re-requests, because the request code depends on it; otherwise the data
			// on hand is only redrawn.
			int trendindex = trendLineView.getType() - 1;
			new AlertDialog.Builder(this)
					.setTitle("选择指标")
					.setSingleChoiceItems(trendItems, trendindex,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int index) {
									if (trendindex != index) {
										if (mZhuliFlag) {
											mZhuliFlag = false;
											trendLineView.setType(index + 1);
											requestTrendData();
										} else {
											trendLineView.setType(index + 1);
											trendLineView.updateAllData();
										}
									}
									dialog.dismiss();
								}
							}).setNegativeButton("取消", null).show();
			return true;
		}

		case MENU_TLINE_FSZL: {
			CharSequence[] items;
			// The base is 6 for stocks and 9 for indexes, and type = base + row, so a stock's
			// second row sets type 7. The checked row is getType() - base, which is negative while
			// a plain type 1 to 3 is active, so no row is checked.
			int tech = 6;

			if (curStockData.IsIndex()) {
				items = indexItems;
				tech = 9;
			} else {
				items = fszlItems;
			}
			final int basetech = tech;
			int fszlindex = trendLineView.getType() - basetech;
			new AlertDialog.Builder(this)
					.setTitle("选择指标")
					.setSingleChoiceItems(items, fszlindex,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int index) {
									// With m_l2rights 0, the choice is refused and the app's
									// rights message is shown. Otherwise, coming from plain mode
									// sets mZhuliFlag and re-requests; within the mode the view is
									// only redrawn.
									if (mMyApp.m_l2rights == 0) {
										dialog.dismiss();
										String str = mMyApp.getRightsMsg();
										MsgPrompt.showMsg(
												StockInfoActivity.this.mMyApp,
												StockInfoActivity.this.mContext,
												"提示", str);

									} else {
										if (!mZhuliFlag) {
											mZhuliFlag = true;
											trendLineView.setType(basetech
													+ index);
											requestTrendData();
										} else {
											trendLineView.setType(basetech
													+ index);
											trendLineView.updateAllData();
										}
										dialog.dismiss();
									}
								}
							}).setNegativeButton("取消", null).show();
			return true;
		}

		case MENU_KLINE_CYCLE: {
			new AlertDialog.Builder(this)
					.setTitle("选择周期")
					.setSingleChoiceItems(cycleItems, mCycleIndex,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int index) {
									// Re-requests only when the row changes. The row selects the
									// code from cycleItems_value; for example, row 6 sends 5.
									if (mCycleIndex != index) {
										mCycleIndex = index;
										mKlineCycle = cycleItems_value[index];
										requestKline(mKlineCycle);
									}
									dialog.dismiss();
								}
							}).setNegativeButton("取消", null).show();
			return true;
		}

		case MENU_KLINE_TECH: {
			// Tech types 1 to 5 map to rows 0 to 4. The flag handling matches the trend indicator
			// dialog.
			int techindex = kLineView.getTechType() - 1;
			new AlertDialog.Builder(this)
					.setTitle("选择指标")
					.setSingleChoiceItems(techItems, techindex,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int index) {
									if (techindex != index) {
										if (mZhuliFlag) {
											mZhuliFlag = false;
											kLineView.setTechType(index + 1);
											requestKline(mKlineCycle);
										} else {
											kLineView.setTechType(index + 1);
											kLineView.updateAllData();
										}
									}
									dialog.dismiss();
								}
							}).setNegativeButton("取消", null).show();
			return true;
		}

		case MENU_KLINE_TOPWIN: {
			// TopWin types start at 7, so row 0 sets type 7 and the checked row is getTechType() -
			// 7. Rights and flag handling match the 分时主力 dialog.
			int topwinindex = kLineView.getTechType() - 7;
			new AlertDialog.Builder(this)
					.setTitle("选择指标")
					.setSingleChoiceItems(topwinItems, topwinindex,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int index) {
									if (mMyApp.m_l2rights == 0) {
										dialog.dismiss();
										String str = mMyApp.getRightsMsg();
										MsgPrompt.showMsg(
												StockInfoActivity.this.mMyApp,
												StockInfoActivity.this.mContext,
												"提示", str);

									} else {
										if (!mZhuliFlag) {
											mZhuliFlag = true;
											kLineView.setTechType(index + 7);
											requestKline(mKlineCycle);
										} else {
											kLineView.setTechType(index + 7);
											kLineView.updateAllData();
										}
										dialog.dismiss();
									}
								}
							}).setNegativeButton("取消", null).show();
			return true;
		}

		}
		return false;
	}

	/**
	 * Clears the trend, K-line, trade and radar caches kept on the application object.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mMyApp.resetTrendData();
		mMyApp.resetKLineData();
		mMyApp.resetDealData();
		mMyApp.resetRadarData();
	}

	@Override
	protected void onPause() {
		// Starts the watchlist upload if this screen changed it, unless the back path already did;
		// mIsBackFromStockInfo marks that path. The main-force view, and the broker view when
		// m_hkrights is 2, reset their controls.
		super.onPause();
		if (((QLMobile) getApplication()).if_talkingdata)
			TCAgent.onPause(this);

		L.i("StockInfoActivity", "onPause");
		closeProgress();

		if (mMyApp.mChangeMyStockFromStockInfo && !mMyApp.mIsBackFromStockInfo)
			mMyApp.startUploadImmediately();
		
		if (longhuFillper != null) longhuFillper.resetCtrls();
		if (mMyApp.m_hkrights == 2 && brokerView != null) brokerView.resetCtrls();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (((QLMobile) getApplication()).if_talkingdata)
			TCAgent.onResume(this);

		L.i("StockInfoActivity", "onResume");
		if (QLMobile.pageId == 100
				|| QLMobile.pageId == 110)
			mZhuliFlag = true;
		else
			mZhuliFlag = false;
		L.i("StockInfoActivity", "pageId = " + QLMobile.pageId);

		mMyApp.resetTrendData();
		mMyApp.resetKLineData();
		mMyApp.resetDealData();
		mMyApp.resetRadarData();

		curStockData = mMyApp.getCurrStockData();
		stockName.setText(curStockData.name_w);
		stockCode.setText(curStockData.code);

		// Linear search by code and market. If the stock is not in the list, index stays 0, so
		// next goes to entry 1 and prev goes to the last entry.
		index = 0;
		for (int i = 0; i < mMyApp.getStockDataList().size(); i++) {
			if (mMyApp.getStockDataList().get(i).code
					.equals(curStockData.code)
					&& mMyApp.getStockDataList().get(i).market == curStockData.market) {
				index = i;
				L.i(TAG, "index=====" + index);
				break;
			}
		}

		resetTabBar();
		updateAddDelBtn();
		requestSetting();
	}

	/**
	 * Back is always consumed and leaves through the tab host, uploading a changed watchlist
	 * first, just as the title-bar back button does. Other keys go to the trend or K-line view
	 * when one is shown; on any other view false is returned.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean bHandled = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			bHandled = true;

			L.i("StockInfoActivity", "onKeyDown--->back");
			if (mMyApp.mChangeMyStockFromStockInfo)
				mMyApp.startUploadImmediately();

			mMyApp.mIsBackFromStockInfo = true;
			mMyApp.mTabHost.Back();
		} else {
			if (mViewType == VIEW_TLINE) {
				bHandled = trendLineView.onKeyDown(keyCode, event);
			} else if (mViewType == VIEW_KLINE) {
				bHandled = kLineView.onKeyDown(keyCode, event);
			}
		}
		return bHandled;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		L.i(StockInfoActivity.TAG, "onTouchEvent");
		return super.onTouchEvent(event);
	}

	/**
	 * Passes every raw event to the visible trend or K-line view first, then to the gesture
	 * detector, and returns the detector's result.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (mViewType == VIEW_TLINE) {
			trendLineView.onTouchLine(event);
		} else if (mViewType == VIEW_KLINE) {
			kLineView.onTouchLine(event);
		}
		return mGestureDetector.onTouchEvent(event);
	}

	@Override
	public boolean onDown(MotionEvent arg0) {
		return false;
	}

	/**
	 * dy is start y minus end y, so an upward fling is positive; for example, 400 to 250 gives
	 * 150. On K-line it feeds onScaleLine, and on the main-force view the whole fling goes to
	 * onPageChanged. It always returns false.
	 */
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		L.d(TAG, "onFling");
		float dy = e1.getY() - e2.getY();

		if (mViewType == VIEW_LONGHU) {
			L.d(TAG, "onFling--->mViewType = VIEW_LONGHU");
			longhuFillper.onPageChanged(e1, e2, velocityX, velocityY);
		} else if (mViewType == VIEW_KLINE) {
			L.d(TAG, "onFling--->mViewType = VIEW_KLINE");
			kLineView.onScaleLine(dy);
		}
		return false;
	}

	@Override
	public void onLongPress(MotionEvent arg0) {
	}

	/**
	 * Only the K-line view scrolls. While its popup info is shown, any horizontal movement moves
	 * the line to e2 and the event is consumed; otherwise the chart scrolls by the distances,
	 * given the start y.
	 */
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		if (this.mViewType == VIEW_KLINE) {
			if (kLineView.mPopinfoFlag){
				if (distanceX > 0 || distanceX < 0)
				{
					kLineView.onMoveLine(e2);
				}
				return true;
			}
			else {
				kLineView.onScrollLine(e1.getY(), distanceX, distanceY);
			}
		}
		return false;
	}

	@Override
	public void onShowPress(MotionEvent arg0) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent arg0) {
		return false;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Shows a short toast naming the new orientation.
		super.onConfigurationChanged(newConfig);
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			Toast.makeText(this, "LANDSCAPE", Toast.LENGTH_SHORT).show();
		} else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			Toast.makeText(this, "PORTRAIT", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Rebuilds the segment bar from scratch for curStockData and the user's rights, then selects a
	 * position. Kinds for which IsIndex, IsQH, IsWaiHui or IsBZ is true get four buttons. Other
	 * stocks get trend, K-line, F10 and info, plus main-force when m_l2rights is nonzero, broker
	 * when m_hkrights is 2 and isHK() holds, and alert when m_pricealarm_rights is 1 and isHK()
	 * does not.
	 */
	private void resetTabBar() {
		m_starttab = QLMobile.tabId;
		L.d(TAG, "resetTabBar--->m_starttab = " + m_starttab);

		segControl = (SegmentControl) findViewById(R.id.segcontrol);
		segControl.setStyle(1);

		int width = ViewTools.px2dip(mContext, mMyApp.mScreenSize.widthPixels);
		int height = ViewTools.px2dip(mContext, SEGMENT_HEIGHT);
		segControl.clearButton();

		// For example, m_l2rights 1, m_hkrights 2 and an HK stock give 6 buttons. The count passed
		// to setWidth must match the buttons added, so both sets of conditions must stay in step.
		if (curStockData.IsIndex() || curStockData.IsQH()
				|| curStockData.IsWaiHui() || curStockData.IsBZ()) {
			segControl.setWidth(width, height, 4);
			segControl.newButton("走势", VIEW_TLINE);
			segControl.newButton("K线", VIEW_KLINE);
			segControl.newButton("F10", VIEW_F10);
			segControl.newButton("信息", VIEW_RADAR);
		} else {
			int num = 4;
			if (mMyApp.m_l2rights != 0)
				num++;
			if (mMyApp.m_hkrights == 2 && curStockData.isHK())
				num++;
			if (mMyApp.m_pricealarm_rights == 1 && !curStockData.isHK())
				num++;
			segControl.setWidth(width, height, num);
			segControl.newButton("走势", VIEW_TLINE);
			segControl.newButton("K线", VIEW_KLINE);
			if (mMyApp.m_l2rights != 0)
				segControl.newButton("主力", VIEW_LONGHU);
			segControl.newButton("F10", VIEW_F10);
			segControl.newButton("信息", VIEW_RADAR);
			if (mMyApp.m_hkrights == 2 && curStockData.isHK())
				segControl.newButton("十档", VIEW_BROKER);
			if (mMyApp.m_pricealarm_rights == 1 && !curStockData.isHK())
				segControl.newButton("提醒", VIEW_SETTING);
		}

		// setSelectedIndex takes a position, not a view id. Trend is position 0 and K-line is 1 in
		// both layouts, and the alert button, when present, is always last; any other id falls
		// back to 0.
		if (m_starttab == VIEW_TLINE)
			segControl.setSelectedIndex(0);
		else if (m_starttab == VIEW_KLINE)
			segControl.setSelectedIndex(1);
		else if (m_starttab == VIEW_SETTING) {
			// For the alert tab, trend data is also requested and m_starttab goes back to trend.
			requestTrendData();
			segControl.setSelectedIndex(segControl.getButtonCount() - 1);
			m_starttab = VIEW_TLINE;
		} else
			segControl.setSelectedIndex(0);
	}

	/**
	 * Steps back with wrap-around: with 5 stocks, index 0 becomes 4. On an empty list index
	 * becomes -1 and the size check skips the update. The loop after it only logs the list.
	 */
	private void doPrevStock() {
		L.i(TAG, "STOCK_PREV--->getStockDataList().size() = " + mMyApp.getStockDataList().size());

		if (index > 0) {
			index--;
		} else {
			index = mMyApp.getStockDataList().size() - 1;
		}

		if (mMyApp.getStockDataList().size() != 0) {
			L.i(TAG, "STOCK_PREV--->index = " + index);
			curStockData = mMyApp.getStockDataList().get(index);

			doUpdateView(curStockData);
		}

		for (int i = 0; i < mMyApp.getStockDataList().size(); i++) {
			tagLocalStockData data = mMyApp.getStockDataList().get(i);
			L.d(TAG, "doNextStock--->" + i + ", " + data.code + ", " + data.name_w + ", " + data.name);
		}
	}

	/**
	 * Steps forward with wrap-around: with 5 stocks, index 4 becomes 0. On an empty list the
	 * comparison against -1 fails, index becomes 0, and the size check skips the update.
	 */
	private void doNextStock() {
		L.i(TAG, "STOCK_NEXT--->getStockDataList().size() = " + mMyApp.getStockDataList().size());

		if (index < mMyApp.getStockDataList().size() - 1) {
			index++;
		} else {
			index = 0;
		}

		if (mMyApp.getStockDataList().size() != 0) {
			L.i(TAG, "STOCK_NEXT--->index = " + index);
			curStockData = mMyApp.getStockDataList().get(index);

			doUpdateView(curStockData);
		}

		for (int i = 0; i < mMyApp.getStockDataList().size(); i++) {
			tagLocalStockData data = mMyApp.getStockDataList().get(i);
			L.d(TAG, "doNextStock--->" + i + ", " + data.code + ", " + data.name_w + ", " + data.name);
		}
	}

	/**
	 * Makes stock the application's current stock and reloads this screen for it. It clears cached
	 * data, refreshes the labels, rebuilds the segment bar (whose buttons depend on the stock
	 * kind) and fetches alert settings again. curStockData is read back from the app after being
	 * set.
	 */
	public void doUpdateView(tagLocalStockData stock) {
		mMyApp.getCurrStockData().IsIndex();

		mMyApp.setCurrStockData(stock);

		mMyApp.resetTrendData();
		mMyApp.resetKLineData();
		mMyApp.resetDealData();
		mMyApp.resetRadarData();

		curStockData = mMyApp.getCurrStockData();
		stockName.setText(curStockData.name_w);
		stockCode.setText(curStockData.code);

		resetTabBar();
		
		requestSetting();
	}

	/**
	 * Shows the tip layout as a long toast, as wide as the screen and mFontH_M tall, at the top
	 * with a y offset of 114.
	 */
	private void showTipToast_ChangeStock() {
		LayoutInflater inflater = getLayoutInflater();

		View layout = inflater.inflate(R.layout.stockinfo_tip_changestock,
				null);

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				(int) mMyApp.mScreenSize.widthPixels, mFontH_M);
		layout.setLayoutParams(params);

		L.i(TAG, "showTipToast_ChangeStock--->width = " + mMyApp.mScreenSize.widthPixels + ", height = " + mFontH_M);

		Toast toast = new Toast(getApplicationContext());
		toast.setGravity(Gravity.TOP, 0, 114);
		toast.setDuration(Toast.LENGTH_LONG);
		toast.setView(layout);
		toast.show();
	}

	/**
	 * Schedules a task every second after a one-second delay, canceling any running timer and
	 * resetting the count first. The task runs on the timer thread, so it only posts message 81
	 * with the tick count and leaves UI changes to mHandler. It cancels itself after ticks 0 to 5,
	 * or at once if mHandler is null.
	 */
	private void showStockNav() {
		L.d(TAG, "showStockNav");

		if (mStockNavTimer != null) {
			stocknav_duration = 0;
			mStockNavTimer.cancel();
		}

		mStockNavTimer = new Timer();
		mStockNavTimer.schedule(new TimerTask() {

			public void run() {
				if (stocknav_duration >= 6) {
					L.w(TAG, "showStockNav->return");
					cancel();
					return;
				}

				if (mHandler != null) {
					L.w(TAG, "MSG_SHOW_STOCKNAV");
					Message Msg = mHandler.obtainMessage(
							81, stocknav_duration, 0, null);
					mHandler.sendMessage(Msg);
					stocknav_duration++;
				} else {
					cancel();
				}
			}
		}, 1000, 1000);
	}

	/**
	 * Shows exactly one of the add and delete buttons, depending on whether the current code and
	 * market are already in the watchlist.
	 */
	private void updateAddDelBtn() {
		boolean flag = mMyApp.IsStockExist(curStockData.code, curStockData.market);
		L.d(TAG, "updateAddDelBtn--->flag = " + flag + ", curStockData.code = " + curStockData.code
				+ " " + curStockData.name
				+ " " + (int) curStockData.market
				+ " " + (int) curStockData.zqlb);

		if (!flag) {
			addBtn.setVisibility(View.VISIBLE);
			delBtn.setVisibility(View.GONE);
		} else {
			addBtn.setVisibility(View.GONE);
			delBtn.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Registers a tab-host listener that runs when the stock info page loses focus. It starts the
	 * watchlist upload if this screen changed the list and always returns true.
	 */
	protected void initCallBack() {
		mMyApp.mTabHost.if_ui
				.setStockInfoDisfocusedListener(new IUI_MainTabHost.OnStockInfoDisfocusedListener() {
					@Override
					public boolean onStockInfoDisfocused() {
						L.i(TAG, "onStockInfoDisfocused");
						if (mMyApp.mChangeMyStockFromStockInfo)
							mMyApp.startUploadImmediately();
						return true;
					}
				});
	}

	/**
	 * Segment bar height, converted with px2dip before use.
	 */
	private static final int SEGMENT_HEIGHT = 32;
}
