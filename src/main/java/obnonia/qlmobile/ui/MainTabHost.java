/*
 * Hosts the app's bottom tab bar and routes the user between quote, sort, mail and trading pages.
 * onCreate builds the tabs from the qlmobile.cfg menu entries, wires up the index marquee and
 * registers broadcast receivers for mail-count changes, pushed mails and pushed messages. Tab
 * switches go through onTabChanged. For the trading tabs it consults shared flags on the QLMobile
 * application object and may first show an SMS check or the trade login page. Network replies,
 * timeouts and deferred tab switches all arrive as Messages on mHandler, so every UI change they
 * trigger runs on the main thread.
 */
package obnonia.qlmobile.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import obnonia.qlmobile.R;
import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.configmgr.tag_Trade_MenuItem;
import obnonia.qlmobile.data.MailCommonData;
import obnonia.qlmobile.data.PublicData;
import obnonia.qlmobile.data.tagLocalStockData;
import obnonia.qlmobile.db.MailDBUtils;
import obnonia.qlmobile.interfaces.IUI_MainTabHost;
import obnonia.qlmobile.net.globalNetProcess;
import obnonia.qlmobile.net.global_net_class;
import obnonia.qlmobile.toolbar.ScrollableTabActivity;
import obnonia.qlmobile.tools.L;
import obnonia.qlmobile.tools.MIniFile;
import obnonia.qlmobile.tools.SPHelper;
import obnonia.qlmobile.tools.STD;
import obnonia.qlmobile.tools.ViewTools;
import obnonia.qlmobile.trade.finance.TradeTabHost_Finance;
import obnonia.qlmobile.trade.fund.FundTradeActivity;
import obnonia.qlmobile.trade.fund.TradeTabHost_Fund;
import obnonia.qlmobile.trade.rzrq.TradeTabHost_RZRQ;
import obnonia.qlmobile.trade.ui.TradeLoginActivity;
import obnonia.qlmobile.trade.ui.TradeSMSActivity;
import obnonia.qlmobile.trade.ui.TradeTSActivity;
import obnonia.qlmobile.trade.ui.TradeTabHost_Trade;
import obnonia.qlmobile.trade.ui.Trade_Define_UI;
import obnonia.qlmobile.trade.ui.hk.TradeQueryActivity;
import obnonia.qlmobile.view.AutoScrollTextView;
import obnonia.qlmobile.view.BadgeView;
import obnonia.qlmobile.view.IndexMarqueeView;

/**
 * Extends ScrollableTabActivity, whose contentViewLayout, activityManager, startGroupActivity and
 * tab-index helpers are used throughout; pages started through them replace the content area above
 * the tab bar.
 */
public class MainTabHost extends ScrollableTabActivity 
{
	private static final String TAG = MainTabHost.class.getSimpleName();
	
	private static final int UPDATE_MAILS = 198;
	
	/**
	 * Second-level trade bar with four buttons; procBar_lv1_Ctrls highlights exactly one of them
	 * and records it in mBar_last.
	 */
	public LinearLayout mBar_lv1;
	public Button mBar_lv1_btn1, mBar_lv1_btn2, mBar_lv1_btn3, mBar_lv1_btn4;
	
	/**
	 * Becomes true only after a qualify reply with arg1 20 arrives on mHandler. While it is false
	 * and mTradeSMSQualify is nonzero, every entry to the trade tabs goes through the SMS check
	 * again.
	 */
	private boolean m_bIsSMSQualified = false;
	
	/**
	 * Phone and password for the SMS qualify request; loaded from and saved to the "trade_sms"
	 * preferences by getSMSValue and saveSMSValue.
	 */
	private String m_strPhone, m_strPwd;

	private Timer mHideViewTimer;
	
	private Timer timer;
	
	/**
	 * Menu id of the tab last reported to onTabChanged; menu ids 6 and 7 are the trade tabs in
	 * getIntentById.
	 */
	public int m_CurMenuId;
	/**
	 * Tab index that Back and the tab-revert paths return to. It is only updated when a tab change
	 * is allowed to stand.
	 */
	public int m_LastTabIndex;
	
	private int m_TabIndex;
	
	/**
	 * Button last highlighted by procBar_lv1_Ctrls. Clicks on the button that is already selected
	 * are ignored, and swtichToTradePage reopens the page of this button.
	 */
	public Button mBar_last;
	
	private Context mContext;
	
	public static final int PAGE_INDEX_HOME = 0;
	public static final int PAGE_INDEX_MYSTOCK = 1;
	public static final int PAGE_INDEX_STOCKINFO = 2;
	
	public static final int PAGE_INDEX_ZHULI = 3;
	public static final int PAGE_INDEX_TRADE = 4;
	
	/**
	 * Single progress dialog. showProgress creates it only when this is null, so repeated requests
	 * never stack dialogs.
	 */
	public Dialog mProgress;
		
	/**
	 * Sent by BacktoLoginViewTimer from a timer thread so that the return to the login view runs
	 * on the main thread.
	 */
	public static final int MSG_BACKTOLOGIN = 1010;
	
	/**
	 * Posted from the pushed-message dialog: arg1 1 opens the price alarm list, and any other
	 * value sends a price alarm request instead.
	 */
	public static final int MSG_OPENPRICEALARM = 1011;
	
	/**
	 * Static, so a newly pushed message can dismiss the dialog left by an earlier one before
	 * showing its own.
	 */
	public static Dialog msgDialog;
	private BroadcastReceiver msgPushReceiver;
	
	private QLMobile mMyApp;
	
	private AutoScrollTextView mMarqueeView;
	
	/**
	 * Shortcut popup shown above the tab bar for menu id 13; initManagerPop rebuilds it on every
	 * open.
	 */
	private PopupWindow pop_manager;
	
	private LinearLayout pop_layout_choices;
	
	private ViewGroup[] choice_layouts;
	
	/**
	 * Number of shortcut cells, taken from mMyApp.choice_num after initConfig_more; it divides the
	 * screen width in every cell-size calculation.
	 */
	private int choice_columes;
	
	private SPHelper helper;
	
	private global_net_class globalnetclass;
	
	/**
	 * Tracks whether pop_manager is open so the back key can dismiss it. It is set before
	 * showAsDropDown and cleared by the dismiss listener.
	 */
	private boolean m_pop_manager_isShowing = false;
	
	private int screenWidth, screenHeight;
	
	/**
	 * Launch reason read from the "startTag" intent extra: 1 opens the mail tab and 2 may open the
	 * price alarm list, at the end of onCreate.
	 */
	private int startTag = 0;
	
	private int openpricealarmlistTag = 0;
	
	/**
	 * All network callbacks and deferred UI actions funnel through this handler. It is also handed
	 * to global_net_class, mTradeNet and the mail net as their main handler, so replies from those
	 * objects land in the cases below.
	 */
	private Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case 100:
					if (msg.arg1 == 100)
					{
					}
					else if (msg.arg1 == 101)
					{
					}
					break;
				// Refreshes the index marquee from the shared mMarqueeIndexList after new index
				// data has been pushed into it.
				case 109:
					L.e(TAG, "---MSG_PUSH_INDEX---");
					mMyApp.mIndexMarquee.updateData(mMyApp.mMarqueeIndexList);
					break;
				// Reply to a request; arg1 20 is the SMS qualify reply. It marks the user
				// qualified and persists the phone and password, then opens the trade login page
				// unless a trade login is both ready and flagged.
				case 200:
					closeProgress();
					if (msg.arg1 == 20)
					{
						m_bIsSMSQualified = true;
						saveSMSValue();
						if (!mMyApp.mTradeLoginIsReady || !mMyApp.mTradeLoginFlag)
							loadLoginView();
					}
					break;
				case 201:
					proc_MSG_RET_ERROR(msg);
					break;
				case 203:
					proc_MSG_TIMEOUT(msg);
					break;
				case 204:
					proc_MSG_DISCONNECT(msg);
					break;
				// Only swaps in the login view when a trade tab (menu id 6 or 7) is current, but
				// always clears mTradeLoginIsReady so the next visit to a trade tab goes through
				// login.
				case MSG_BACKTOLOGIN:
					L.e("MainTabHost", "MSG_BACKTOLOGIN");
					if (m_CurMenuId == 6 || m_CurMenuId == 7)
						loadLoginView();
					mMyApp.mTradeLoginIsReady = false;
					break;
				case MSG_OPENPRICEALARM:
					L.e("MainTabHost", "MSG_OPENPRICEALARM");
					// arg1 1 comes from the dialog's positive button and opens the alarm list
					// directly; break leaves the switch so the request below is skipped.
					if (msg.arg1 == 1)
					{
						Intent intent = new Intent(MainTabHost.this, System_PriceAlarmList.class);
						startActivity(intent);
						break;
					}
					// Reached for arg1 other than 1, i.e. the dialog's negative button, and asks
					// the message server for price alarm data on mMsgNet.
					globalNetProcess.Request_PriceAlarm_6(mMyApp.mMsgNet, mMyApp.mUser, mMyApp.mLoginData.qsdm_4X, 0, 500);
					break;
				case MSG_UPDATE_SHORTCUT_PAGE:
					proc_MSG_UPDATE_SHORTCUT_PAGE(msg);
					break;
				case MSG_UPDATE_SETTAB_DELAY:
					proc_MSG_UPDATE_SETTAB_DELAY(msg);
					break;
				default:
					break;
			}
		}
	};
	
	/**
	 * Holds UI callbacks; onTabChanged fires its onMystockFocusedListener when the my-stock tab
	 * (menu id 2) gains focus without the popup open.
	 */
	IUI_MainTabHost if_ui = new IUI_MainTabHost();
	
	/**
	 * Returns every cached trade page to its first tab and empty inputs, typically after the trade
	 * connection is dropped in changeToLoginView. Each page is reached through a QLMobile field
	 * and is skipped when that field is null, so pages never opened are left alone.
	 */
	public void resetAllPages()
	{
		if (mMyApp.mTradeTabHost_Trade != null)
			mMyApp.mTradeTabHost_Trade.reset();
		
		if (mMyApp.mTradeTabHost_Fund != null)
			mMyApp.mTradeTabHost_Fund.reset();

		if(mMyApp.mTradeTabHost_RZRQ != null)
			mMyApp.mTradeTabHost_RZRQ.reset();

		// bHS selects which set of trade activities the application holds references to; only the
		// pages of that set are reset here.
		if (QLMobile.bHS)
		{
			if (mMyApp.mFundTradeActivity != null)
			{
				mMyApp.mFundTradeActivity.setCurrentTab(0);
				if (mMyApp.mFundKeepActivity != null)
					mMyApp.mFundKeepActivity.resetAllPages();
			}
			
			if (mMyApp.mTradeActivity != null)
			{
				mMyApp.mTradeActivity.setCurrentTab(0);
				if (mMyApp.mSH_TradeKeepActivity != null)
				{
					mMyApp.mSH_TradeKeepActivity.clickTab(mMyApp.mSH_TradeKeepActivity.m_btn_1);
					mMyApp.mSH_TradeKeepActivity.resetAllPages();
				}
				
				if (mMyApp.mSH_TradeBuySellActivity != null)
				{
					mMyApp.mSH_TradeBuySellActivity.clickTab(mMyApp.mSH_TradeBuySellActivity.m_btn_1);
					mMyApp.mSH_TradeBuySellActivity.mViewType = 1;
					mMyApp.mSH_TradeBuySellActivity.resetAllPages();
				}
				
				if (mMyApp.mSH_TradeBuySellSpecActivity != null)
				{
					mMyApp.mSH_TradeBuySellSpecActivity.clickTab(mMyApp.mSH_TradeBuySellSpecActivity.m_btn_1);
					mMyApp.mSH_TradeBuySellSpecActivity.mViewType = 1;
					mMyApp.mSH_TradeBuySellSpecActivity.resetAllPages();
				}
								
				if (mMyApp.mSH_TradeQueryActivity != null)
					mMyApp.mSH_TradeQueryActivity.backToMain();
				
				if (mMyApp.mSH_TradeTransferActivity != null)
					mMyApp.mSH_TradeTransferActivity.backToMain();
			}
		}
		else
		{		
			if (mMyApp.mTradeActivity != null)
			{
				mMyApp.mTradeActivity.setCurrentTab(0);
				if (mMyApp.mTradeKeepActivity != null){
					mMyApp.mTradeKeepActivity.clickTab(mMyApp.mTradeKeepActivity.m_btn_1);
				}
				if (mMyApp.mTradeBuySellActivity != null)
				{
					mMyApp.mTradeBuySellActivity.clickTab(mMyApp.mTradeBuySellActivity.m_btn_1);
					mMyApp.mTradeBuySellActivity.mViewType = 1;
					mMyApp.mTradeBuySellActivity.mViewType_Modify = 3;					
					mMyApp.mTradeBuySellActivity.resetAllPages();
				}

				TradeQueryActivity tradeQueryActivity = mMyApp.mTradeQueryActivity;
			}
		}
		
		// Runs for both bHS settings: clears the buy, sell, modify and cancel forms of the
		// buy/sell page. Modify sub-forms also reset its view type to 3 and clear
		// mTradeNotRequestFlag.
		if (mMyApp.mTradeBuySellActivity != null)
		{
			if (mMyApp.mTradeBuySellActivity.m_Layout_Buy != null)
				mMyApp.mTradeBuySellActivity.m_Layout_Buy.resetCtrls();
			
			if (mMyApp.mTradeBuySellActivity.m_Layout_Sell != null)
				mMyApp.mTradeBuySellActivity.m_Layout_Sell.resetCtrls();
			if (mMyApp.mTradeBuySellActivity.m_Layout_Modify != null)
				mMyApp.mTradeBuySellActivity.m_Layout_Modify.resetCtrls();
			
			if (mMyApp.mTradeBuySellActivity.m_Layout_Cancel != null)
				mMyApp.mTradeBuySellActivity.m_Layout_Cancel.resetCtrls();
			
			if (mMyApp.mTradeBuySellActivity.m_Layout_Modify_Buy != null){
			
				if(mMyApp.mTradeBuySellActivity.m_view_Modify != null){
					mMyApp.mTradeBuySellActivity.mViewType_Modify = 3;
					mMyApp.mTradeNotRequestFlag = false;
				}
				mMyApp.mTradeBuySellActivity.m_Layout_Modify_Buy.resetCtrls();
				
			}
			
			if (mMyApp.mTradeBuySellActivity.m_Layout_Modify_Sell != null){
				if(mMyApp.mTradeBuySellActivity.m_view_Modify != null){
					mMyApp.mTradeBuySellActivity.mViewType_Modify = 3;
					mMyApp.mTradeNotRequestFlag = false;
				}
				mMyApp.mTradeBuySellActivity.m_Layout_Modify_Sell.resetCtrls();
			}
		}
		
		// Switches the holdings page back to its stock view (type 11) with its animation before
		// clearing the controls, and clears mTradeNotRequestFlag.
		if (mMyApp.mTradeKeepActivity != null)
		{
			if (mMyApp.mTradeKeepActivity.m_view_Stock != null){
				mMyApp.mTradeKeepActivity.mViewType_Stock = 11;
				mMyApp.mTradeKeepActivity.ChangeViewAnimation(mMyApp.mTradeKeepActivity.mViewType_Stock, mMyApp.mTradeKeepActivity.m_view_Stock);
				mMyApp.mTradeNotRequestFlag = false;
				mMyApp.mTradeKeepActivity.m_view_Stock.resetCtrls();
			}
			
			if (mMyApp.mTradeKeepActivity.m_view_Fund != null)
				mMyApp.mTradeKeepActivity.m_view_Fund.resetCtrls();
		}
		
		TradeQueryActivity tradeQueryActivity = mMyApp.mTradeQueryActivity;
		
	}
	
	/**
	 * Hides the trade bar and closes the trade socket, then shows either the login page or the SMS
	 * page. resetAllPages runs last so the pages are cleared after the connection is gone.
	 */
	public void changeToLoginView()
	{
		L.d("MainTabHost", "changeToLoginView");
					
		showBar_lv1(false);

		if(mMyApp.mTradeNet != null)
			mMyApp.mTradeNet.closeConnect();
		
		// With SMS qualification required but not yet passed, stored credentials trigger an
		// automatic qualify request. The login page is loaded first so it is already on screen
		// when the reply arrives; without credentials the SMS entry page is shown.
		if(mMyApp.mTradeSMSQualify != 0 && !m_bIsSMSQualified){
			getSMSValue();	
			if (m_strPhone!=null && m_strPhone.length() > 0 &&
				 m_strPwd != null && m_strPwd.length() > 0)
			{
				loadLoginView();
				
				connectTradeNet();                                                                                                                                        
				sendRequest_Qualify(m_strPhone, m_strPwd);
			}
			else
			{
				changeToTradeSMS();
			}
		}else{
			loadLoginView();
		}
				
		
		resetAllPages();
		
	}
	
    /**
     * Builds the tab host. Order matters: the application must register this activity, the window
     * feature must be requested before setContentView, and all tabs must be added before initTab
     * and commit.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
    	L.d(TAG, "onCreate");
    	
        super.onCreate(savedInstanceState);

               
        mMyApp = (QLMobile)getApplication();
        
        mContext = getApplicationContext();
                
        // Publishes this activity on the application so other pages can call
        // changeToStockInfoView, Back and the trade helpers.
        mMyApp.mTabHost = MainTabHost.this;
        
        startTag = this.getIntent().getIntExtra("startTag", 0);
        
        // A nonzero value lets startTag 2 open the price alarm list at the end of onCreate.
        openpricealarmlistTag = mMyApp.getOpenPriceAlarmListTag();
        
        L.e(TAG, "onCreate--->openpricealarmlistTag = " + openpricealarmlistTag);
        
        // Window features must be requested before setContentView, or Android throws an exception.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
                
        setContentView(R.layout.customslidingtabhost);
        
        globalnetclass = new global_net_class(mMyApp);
        
        // Replies received by global_net_class are delivered to mHandler.
        globalnetclass.setMainHandler(mHandler); 
        
        View view_system = findViewById(R.id.layout_system);
        
        view_system.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				L.i(TAG, "onClick--->system");
				
				Intent intent = new Intent(MainTabHost.this, SystemActivity.class);
				startActivity(intent);
			}
        });
        
        initBar_lv1();
        
        mMarqueeView = (AutoScrollTextView) findViewById(R.id.marqueeText);
        
        int textColor = getResources().getColor(R.color.text_marquee);
		
		// Scroll width is two thirds of the screen width in integer pixels; a 1080-pixel-wide
		// screen gives 1080 * 2 / 3 = 720.
		mMarqueeView.init(mMyApp.mScreenSize.widthPixels * 2 / 3, textColor);
		
		mMarqueeView.startScroll();
		
        
        
        // Stored on the application so data updates arriving later (case 109) can reach the same
        // view.
        mMyApp.mIndexMarquee = (IndexMarqueeView) findViewById(R.id.marquee_index);
        
        mMyApp.mIndexMarquee.initData(mMyApp.mMarqueeIndexList);
        
        mMyApp.mIndexMarquee.updateData(mMyApp.mMarqueeIndexList);
        
        // Tapping an index copies it into the shared current-stock record and shows it in the
        // stock info page. That page is refreshed in place when already showing; otherwise it is
        // started with function 0.
        mMyApp.mIndexMarquee.setOnItemClickListener(new IndexMarqueeView.onItemClickListener() {
     	   
            @Override
            public void onClick(tagLocalStockData stock) {
            	
            	tagLocalStockData curStockData = mMyApp.getCurrStockData();
            	
            	curStockData.copy(stock);
            	
            	// matches with a plain digit pattern is an exact whole-string comparison here.
            	// Only these three market/code pairs get a fixed display name; other stocks keep
            	// the names copied from the tapped item.
            	if(stock.market == 1 && stock.code.matches("000001"))
            	{
            		curStockData.name = "上证指数";
					curStockData.name_w = "上证指数";
            	}
            	else if (stock.market == 2 && stock.code.matches("399001"))
            	{
            		curStockData.name = "深证成指";
					curStockData.name_w = "深证成指";
				}
            	else if (stock.market == 3 && stock.code.matches("999999"))
            	{
            		curStockData.name = "恒生指数";
					curStockData.name_w = "恒生指数";
            	}
            	
            	L.d(TAG, "curStockData--->" + curStockData.name_w + ", " + curStockData.code);
            	
            	if (getCurrentActivityID().compareToIgnoreCase("Stock Info") == 0)
            	{            		
            		if (mMyApp.mStockInfoActivity != null)
            			mMyApp.mStockInfoActivity.doUpdateView(curStockData); 
            	}
            	else
            		changeToStockInfoView(0);
            }
        });

        // Tabs come from the "main" section of qlmobile.cfg: "num" gives the entry count and keys
        // menu1..menuN each hold a comma-separated entry. Empty entries are skipped, so a count of
        // 0 or a missing file yields no tabs.
        MIniFile inifile = new MIniFile(mContext, "qlmobile.cfg");
		
		int count = inifile.ReadInt("main", "num", 0);
		
		String key;
		
		for (int i = 0; i < count; ++i)
		{
			key = "menu" + String.valueOf(i + 1);
			
			String s = inifile.ReadString("main", key, "");
			
			if (s.length() > 0)
			{
				// Fields 1, 2 and 3 of the entry give the tab label, the icon file loaded by
				// ViewTools and the numeric menu id.
				String name = STD.GetValue(s, 1, ',');
				
				String id = STD.GetValue(s, 2, ',');

				Bitmap bmp_id = ViewTools.getBitmapFromFile(mContext, id);

				int menuid = STD.GetValueInt(s, 3, ',');
				
				// Menu ids with no case in getIntentById produce a null intent; menu id 13, for
				// example, only opens the shortcut popup in onTabChanged.
				Intent intent = getIntentById(menuid);
				
				addTab(name, menuid, bmp_id, intent);
			}
		}

		// Tab bar height comes from the bottombar_height dimension and its width is the full
		// screen width.
		int height = (int) this.getResources().getDimension(
				R.dimen.bottombar_height);
		
		super.initTab(mMyApp.mScreenSize.widthPixels, height);

		commit();

        // Extras "notice" and "errmsg" each raise a non-cancelable dialog with an empty OK
        // handler. When both are present, two dialogs are shown.
        Bundle bundle = getIntent().getExtras();
        
        if (bundle != null)
        {
        	String s = bundle.getString("notice");
        	
        	if (s != null && s.length() > 0)
        	{
        		AlertDialog dialog = new AlertDialog.Builder(this)
				.setTitle("通告")
				.setMessage(s)
				.setCancelable(false)
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int whichButton)
							{
								
							}
						}).create();
			            		
        		dialog.show();    		        		
        	}
        	
        	s = bundle.getString("errmsg");
        	
        	if (s != null && s.length() > 0)
        	{
        		AlertDialog dialog = new AlertDialog.Builder(this)
				.setTitle("账户登录失败")
				.setMessage(s)
				.setCancelable(false)
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int whichButton)
							{
								
							}
						}).create();
			            		
        		dialog.show();
        	}
        }
               
   		// Records the current version code in the "app_info" preferences as a string.
   		SPHelper helper = new SPHelper(mContext, "app_info");
   		int version_code = mMyApp.getAppVersionCode();
   		L.i(TAG, "version_code = " + version_code);
   		helper.putValue("versioncode", String.valueOf(version_code));
        
        // Loads trade settings into the application. The lock timeout is stored as a string with a
        // default of "5", and Integer.valueOf throws NumberFormatException if a non-numeric value
        // was saved.
        mMyApp.mSP = getSharedPreferences("trade_setting", 0);
        
        mMyApp.mTradeLockTimeout = Integer.valueOf(mMyApp.mSP.getString("list_trade_setting_lock_password_timeout", "5"));
        
        mMyApp.mTradeNeedPasswordConfirm = mMyApp.mSP.getBoolean("checkbox_trade_setting_password_commit", true);
        
        L.d("MainTabHost", "time_lock = " + mMyApp.mTradeLockTimeout + ", password_commit = " + mMyApp.mTradeNeedPasswordConfirm);
        
  		
        // Mail database used by updateNoReadMailNum to count unread mails for the current user.
        mailDBUtils = MailDBUtils.getInstance(this);
        // Registers the "mailsChange" receiver, which refreshes the unread badge.
        receiveBroadcast();
        
        IntentFilter filter3 = new IntentFilter("receivePushMail");
        // On a pushed mail, mail replies are routed to mHandler and the last request time is moved
        // back, before either branch runs.
        mailPushReceiver = new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
            	mMyApp.setMailNetHandler(mHandler);
            	// shift the last mail request time back by one minute
            	long temp = mMyApp.getMailNet().getRequestMailTime();
            	temp = temp - 60 * 1000;
            	mMyApp.getMailNet().setRequestMailTime(temp);
            	
            	String title = intent.getStringExtra("pushMailTitle");
                
                int tag = intent.getExtras().getInt("pushTag");                
                
                // pushTag 1 asks the user first, replacing any mail dialog still showing; pushTag
                // 2 jumps straight to the mail tab. Other values only move the request time.
                if(tag == 1)
                {
                	if(mailDialog != null && mailDialog.isShowing())
                	{
                		mailDialog.dismiss();
                	}
                	AlertDialog.Builder builder = new AlertDialog.Builder(context);
        			builder.setTitle("您有一条未读消息");
        			builder.setMessage(title);
        			builder.setPositiveButton("查看", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        	// When the mail tab (menu id 14) is already current, only its unread
                        	// list is refreshed; otherwise the tab is switched first.
                        	if(getCurrentTabByMenuId() == 14)
                        	{
                        		if(mMyApp.mMailActivity != null)
                        			mMyApp.mMailActivity.postInitNoRead();
                    			dialog.dismiss();
                        		
                        	}
                        	else
                        	{
                        		setCurrentTabByMenuId(14);
                        		if(mMyApp.mMailActivity != null)
                    				mMyApp.mMailActivity.postInitNoRead();
                        	}
                        }					
                    });
                    
        			
        			builder.setNegativeButton("取消",new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) { 
                        	dialog.dismiss();
                        }
        			});
        			
        			mailDialog = builder.create();
        			
        			// Both buttons end in dismissal, so the shared notification is cleared however
        			// the dialog closes.
        			mailDialog.setOnDismissListener(new DialogInterface.OnDismissListener()
            		{
            			@Override
                		public void onDismiss(DialogInterface dialog)
                		{
            				clearNotification();
            			}
                	});
        			
        			mailDialog.setCancelable(false);
        			
        			mailDialog.show();
                }
                else if(tag == 2)
                {
                	setCurrentTabByMenuId(14);
                	if(mMyApp.mMailActivity != null)
                	{
                		mMyApp.mMailActivity.postInitNoRead();
                	}
                }
            	            	
            }
        };
        // Unregistered in onDestroy together with the other two receivers.
        registerReceiver(mailPushReceiver, filter3);
        
        // Draws the initial unread badge; the mail tab view must already exist, which holds
        // because commit ran above.
        updateNoReadMailNum();
        
        
        registerMsgReciever();
        
        // Launched from a mail notification: does the same routing as a tag-2 mail push, including
        // moving the request time back.
        if(startTag == 1)
        {
        	mMyApp.setMailNetHandler(mHandler);
        	long temp = mMyApp.getMailNet().getRequestMailTime();
        	temp = temp - 60 * 1000;
        	mMyApp.getMailNet().setRequestMailTime(temp);
        	
        	setCurrentTabByMenuId(14);
        	if(mMyApp.mMailActivity != null)
        	{
        		mMyApp.mMailActivity.postInitNoRead();
        	}
        }
        else if(startTag == 2 && openpricealarmlistTag != 0)
        {
        	Intent intent_new = new Intent(MainTabHost.this,System_PriceAlarmList.class);
			MainTabHost.this.startActivity(intent_new);
        }

    }
        
	/**
	 * Timer task that hands the return to the login view to mHandler, because a TimerTask runs off
	 * the main thread and may not touch views.
	 */
	public class BacktoLoginViewTimer extends TimerTask { 
		
	    @Override
	    public void run() { 
	    	
	    	L.d("MainTabHost", "BacktoLoginViewTimer run!");
	    	Message message = new Message();
			message.what = MainTabHost.MSG_BACKTOLOGIN;
			mHandler.sendMessage(message);
	    } 
	    
	} 
    
	/**
	 * Looks up the four trade-bar buttons and hides the bar. Each button switches page only when
	 * it is not already the selected one, and button 1 starts highlighted.
	 */
	private void initBar_lv1()
	{		
		mBar_lv1 = (LinearLayout) findViewById(R.id.bar_lv1);
		
		showBar_lv1(false);
		
		mBar_lv1_btn1 = (Button) findViewById(R.id.bar_lv1_btn_1);
		mBar_lv1_btn1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				L.i(TAG, "onClick--->mBar_lv1_btn1");
				
				if(mBar_last != mBar_lv1_btn1){
				changeToTrade();
				}
			}
		});
		
		mBar_lv1_btn2 = (Button) findViewById(R.id.bar_lv1_btn_2);
		mBar_lv1_btn2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				L.i(TAG, "onClick--->mBar_lv1_btn2");
				
				if(mBar_last != mBar_lv1_btn2)
				{
					changeToFunds();			
				}
			}
		});		
	
		mBar_lv1_btn3 = (Button)findViewById(R.id.bar_lv1_btn_3);
		mBar_lv1_btn3.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				L.i(TAG, "onClick--->mBar_lv1_btn3");
				
				if(mBar_last != mBar_lv1_btn3)
				{
					changeToRongZiRongQuan();
				}
			}
		});
		
		mBar_lv1_btn4 = (Button)findViewById(R.id.bar_lv1_btn_4);
		mBar_lv1_btn4.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				L.i(TAG, "onClick--->mBar_lv1_btn4");
				
				if(mBar_last != mBar_lv1_btn4)
					changeToFinance();
			}
		});
		
		procBar_lv1_Ctrls(mBar_lv1_btn1);
		
	}
	
	/**
	 * Reopens the trade sub-page of the given bar button. Button 1 or any other value falls
	 * through to just showing the bar, leaving the current content in place.
	 */
	private void swtichToTradePage(Button btn)
	{
		if (btn == mBar_lv1_btn2)
			changeToFunds();	
		else if (btn == mBar_lv1_btn3)
		{
			changeToRongZiRongQuan();
		}
		else if(btn == mBar_lv1_btn4)
		{
			changeToFinance();
		}
		else
		{
			showBar_lv1(true);
		}
	}
	
	/**
	 * When shown, the fourth button and its layout appear only if the trade config returns a
	 * non-empty finance menu; hiding the bar leaves their visibility untouched.
	 */
	public void showBar_lv1(boolean show)
	{
		mBar_lv1.setVisibility(show ? View.VISIBLE : View.GONE);
		
		if(show)
		{
			ArrayList<tag_Trade_MenuItem> arr = mMyApp.m_TradeCfgMgr.initMenu_Finance();
			
			View view = findViewById(R.id.bar_lv1_layout_4);
			if(arr != null && arr.size() > 0)
			{
				L.i(TAG, "showBar_lv1--->has finance menu");
				
				view.setVisibility(View.VISIBLE);
				mBar_lv1_btn4.setVisibility(View.VISIBLE);
			}
			else
			{
				L.i(TAG, "showBar_lv1--->no finance menu");
				
				view.setVisibility(View.GONE);
				mBar_lv1_btn4.setVisibility(View.GONE);
			}
		}
	}
	
	
	/**
	 * Highlights the chosen button and resets the other three to a transparent background (0x00)
	 * with text colour -1, which is opaque white as an ARGB int. Buttons with other ids change
	 * nothing, mBar_last included.
	 */
	private void procBar_lv1_Ctrls(Button v)
	{
		if (v.getId() == R.id.bar_lv1_btn_1)
		{
			mBar_lv1_btn1.setBackgroundResource(R.drawable.btn_bar_lv1_h);
			mBar_lv1_btn1.setTextColor(Trade_Define_UI.COLOR_TXT_NORMAL);
			mBar_lv1_btn2.setBackgroundColor(0x00);
			mBar_lv1_btn2.setTextColor(-1);
			mBar_lv1_btn3.setBackgroundColor(0x00);
			mBar_lv1_btn3.setTextColor(-1);
			mBar_lv1_btn4.setBackgroundColor(0x00);
			mBar_lv1_btn4.setTextColor(-1);
			
			mBar_last = mBar_lv1_btn1;
		}
		else if (v.getId() == R.id.bar_lv1_btn_2)
		{
			mBar_lv1_btn2.setBackgroundResource(R.drawable.btn_bar_lv1_h);
			mBar_lv1_btn2.setTextColor(Trade_Define_UI.COLOR_TXT_NORMAL);
			mBar_lv1_btn1.setBackgroundColor(0x00);
			mBar_lv1_btn1.setTextColor(-1);
			mBar_lv1_btn3.setBackgroundColor(0x00);
			mBar_lv1_btn3.setTextColor(-1);
			mBar_lv1_btn4.setBackgroundColor(0x00);
			mBar_lv1_btn4.setTextColor(-1);
			
			mBar_last = mBar_lv1_btn2;
		}
		else if (v.getId() == R.id.bar_lv1_btn_3)
		{
			mBar_lv1_btn3.setBackgroundResource(R.drawable.btn_bar_lv1_h);
			mBar_lv1_btn3.setTextColor(Trade_Define_UI.COLOR_TXT_NORMAL);
			mBar_lv1_btn1.setBackgroundColor(0x00);
			mBar_lv1_btn1.setTextColor(-1);
			mBar_lv1_btn2.setBackgroundColor(0x00);
			mBar_lv1_btn2.setTextColor(-1);
			mBar_lv1_btn4.setBackgroundColor(0x00);
			mBar_lv1_btn4.setTextColor(-1);
			
			mBar_last = mBar_lv1_btn3;
		}
		else if(v.getId() == R.id.bar_lv1_btn_4)
		{
			mBar_lv1_btn4.setBackgroundResource(R.drawable.btn_bar_lv1_h);
			mBar_lv1_btn4.setTextColor(Trade_Define_UI.COLOR_TXT_NORMAL);
			mBar_lv1_btn1.setBackgroundColor(0x00);
			mBar_lv1_btn1.setTextColor(-1);
			mBar_lv1_btn2.setBackgroundColor(0x00);
			mBar_lv1_btn2.setTextColor(-1);
			mBar_lv1_btn3.setBackgroundColor(0x00);
			mBar_lv1_btn3.setTextColor(-1);
			
			mBar_last = mBar_lv1_btn4;
		}
	}

	/**
	 * True for any current menu id other than the trade tabs 6 and 7.
	 */
	public boolean IsInOtherTabNotTrade(){

		if(m_CurMenuId != 6 && m_CurMenuId != 7){
			return true;
		}else{
			return false;
		}
	}
	
    /**
     * Maps a config menu id to its page: 1 info, 2 my stocks, 3 stock sort, 5 zhuli sort, 6 and 7
     * trade, 12 Hong Kong list, 14 mail. Any other id returns null.
     */
    private Intent getIntentById(int id)
    {
    	Intent intent = null;
    	
    	switch (id)
    	{
			case 1:
				intent = new Intent(this, InfoActivity.class);
				break;
	
			case 2:
				intent = new Intent(this, MyStockList.class);
				break;
	
			case 3:
				intent = new Intent(this, StockSortList.class);
				break;
			case 5:
				intent = new Intent(this, ZhuliSortList.class);
				// Creating the zhuli tab also sets bZhuliFlag on the application.
				mMyApp.bZhuliFlag=true;
			break;
			case 6:
				intent = new Intent(this, TradeTabHost_Trade.class);
					
				break;
	
			case 7:
				intent = new Intent(this, FundTradeActivity.class);
				
				break;

			case 12:
				intent = new Intent(this, HongkongList.class);
				break;
			case 14:
				intent = new Intent(this, MailActivity.class);
				break;
      	}

    	return intent;
	}
       
	/**
	 * Central tab gate. It records the menu id and then either accepts the tab, storing its index
	 * in m_LastTabIndex, or reverts to the last accepted tab with a message. For trade tabs it
	 * decides between the SMS page, the login page and the stored trade sub-page.
	 */
	@Override
	public void onTabChanged(int checkedId, int menuId)
	{
		super.onTabChanged(checkedId, menuId);
		
		L.d("MainTabHost", "onTabChanged->menuId = " + menuId);
		
		m_CurMenuId = menuId;
		
		if(menuId != 13)
			showBar_lv1(false);
			
		// Leaving to any tab other than 13 closes the shortcut popup, unless the previous
		// selection was the more tab.
		if(!m_lastCheck_isMore&&menuId != 13){
			if(pop_manager != null){
				if(pop_manager.isShowing())
					pop_manager.dismiss();
			}
		}
		
		// Menu id 5 requires m_l2rights. Without it the tab is reverted through the deferred
		// setter and the rights message is shown once, guarded by isMsgShowing.
		if (menuId == 5)
		{
			if (mMyApp.m_l2rights == 0)
			{
				L.i(TAG, "onTabChanged--->m_l2rights == 0");
				
				// Deferred through mHandler so the revert runs after this callback returns rather
				// than re-entering the tab switch.
				setCurrentTab_Delay(m_LastTabIndex);
				
				String str = mMyApp.getRightsMsg();
				
				
				if (!MsgPrompt.isMsgShowing())
					MsgPrompt.showMsg(mMyApp, this, "提示", str);
			}
			else
			{
				m_LastTabIndex = checkedId;
			}
		} 
		else if(menuId == 3)
		{
			m_LastTabIndex = checkedId;
		}
		else if (menuId == 6 || menuId == 7)
		{
			if (mMyApp.mTradeSMSQualify != 0 && !m_bIsSMSQualified)
			{
				if(!(mMyApp.mTradeLoginIsReady || mMyApp.mTradeLoginFlag) || !QLMobile.bHS){
					
					getSMSValue();
					
					if (m_strPhone!=null && m_strPhone.length() > 0 &&
						 m_strPwd != null && m_strPwd.length() > 0)
					{
						loadLoginView();
						connectTradeNet();                                                                                                                                        
						sendRequest_Qualify(m_strPhone, m_strPwd);
					}
					else
					{
						changeToTradeSMS();
					}
					m_LastTabIndex = checkedId;
				} else
				{
					if (QLMobile.bHS)
						swtichToTradePage(mBar_last);
					return;
				}
			} else{
				// With no SMS requirement, the login page is shown unless the login is both ready
				// and flagged; a bHS build then restores the last trade sub-page.
				if(!mMyApp.mTradeLoginIsReady || !mMyApp.mTradeLoginFlag){
					loadLoginView();
				}else{
					if (QLMobile.bHS)
						swtichToTradePage(mBar_last);
				}
				m_LastTabIndex = checkedId;
			}
		}else if(menuId == 13){
			initManagerPop();
		}
		else if(menuId == 14)
		{
			L.i("mail", mMyApp.mUser);
			if(mMyApp.mUser != null && mMyApp.mUser.length() == 0)
			{
				setCurrentTab_Delay(m_LastTabIndex);
				L.e("mail", "============");
				AlertDialog.Builder builder = new AlertDialog.Builder(this); 
	            builder.setTitle("提示");
	            builder.setMessage(mMyApp.getRightsMsg());
	            builder.setCancelable(false);
	            builder.setPositiveButton("登陆/申请", new DialogInterface.OnClickListener() { 
	                public void onClick(DialogInterface dialog, int which) {
	                	changeToRegister();
	                }					
	            });
	            
				builder.setNegativeButton("取消",new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    setCurrentTab_Delay(m_LastTabIndex); 
                   }
				});
				Dialog alertDialog = builder.create();
				alertDialog.show(); 
			}else{
				m_LastTabIndex = checkedId;
				L.i("mail", mMyApp.mUser + "jump");
			}
			
		}
		else
		{
			m_LastTabIndex = checkedId;
			L.i(TAG, "onTabChanged--->m_LastTabIndex = " + m_LastTabIndex);
		}

		
		// The my-stock focus callback fires only when the shortcut popup is not covering the page.
		if (menuId == 2 && (pop_manager == null || !pop_manager.isShowing()))
		{
			if (if_ui.onMystockFocusedListener != null)
				if_ui.onMystockFocusedListener.onMystockFocused();
		}
		
		
	}
	
	/**
	 * Switches to tab_id on a later pass of the main looper via MSG_UPDATE_SETTAB_DELAY; nothing
	 * happens if mHandler is null.
	 */
	public void setCurrentTab_Delay(int tab_id)
	{
		if (mHandler != null)
			mHandler.obtainMessage(MSG_UPDATE_SETTAB_DELAY, tab_id, 0).sendToTarget();		
	}
	
	private void proc_MSG_UPDATE_SETTAB_DELAY(Message msg)
	{
		L.d(TAG, "proc_MSG_UPDATE_SETTAB_DELAY");
		
		int index = msg.arg1;
		
		checkCurrentTab(index);
	}
	
	/**
	 * Toggles the shortcut popup: a second call while it is showing only dismisses it. Otherwise
	 * the popup and its cells are rebuilt from scratch, so changes made in MoreActivity appear on
	 * the next open.
	 */
	private void initManagerPop(){
		L.d(TAG, "initManagerPop");
		
		if(pop_manager!=null){
			if(pop_manager.isShowing()){
				L.d(TAG, "initManagerPop--->return");
				pop_manager.dismiss();
				return;
			}
		}

		// initConfig_more must run before choice_num is read, since it sets the cell count used by
		// initChoiceLayouts.
		mMyApp.initConfig_more(10001);
		choice_columes = mMyApp.choice_num;
    	View contentView = LayoutInflater.from(this).inflate(R.layout.pop_manager, null);
    	screenHeight = getResources().getDisplayMetrics().heightPixels;
    	
    	// Popup height is the screen height minus the tab bar height and 28 pixels; a 1920-pixel
    	// screen with a 150-pixel bar gives 1920 - 150 - 28 = 1742.
    	pop_manager = new PopupWindow(contentView,ViewGroup.LayoutParams.FILL_PARENT, screenHeight - getBarView().getHeight() - 28);
        pop_manager.setOutsideTouchable(false);
        pop_manager.setOnDismissListener(new PopupWindow.OnDismissListener() {	
				public void onDismiss() {
					L.e(TAG, "initManagerPop--->onDismiss");
					
					m_pop_manager_isShowing = false;
	        }
		});
        
        Button btn_manager = (Button)contentView.findViewById(R.id.pop_btn_manager);
        btn_manager.setOnClickListener(new View.OnClickListener()
        {
        	public void onClick(View v)
        	{
        		Intent intent = new Intent(MainTabHost.this,MoreActivity.class);
				startActivity(intent);
				pop_manager.dismiss();
        	}
        });
        
        // Any touch on the popup background closes it; returning false lets the touch continue to
        // child views such as the cells.
        contentView.setOnTouchListener(new View.OnTouchListener(){
        	public boolean onTouch(View v, MotionEvent event){
        		if(pop_manager.isShowing()){
					pop_manager.dismiss();
				}
        		return false;
        	}
		});
        
        pop_layout_choices = (LinearLayout)contentView.findViewById(R.id.pop_layout_choices);
        
        initChoiceLayouts();

        initPopChoice();

        if(!pop_manager.isShowing()){
        	m_pop_manager_isShowing = true;
        	
			// The negative y offset lifts the popup over the content area. When the trade bar is
			// visible it is lifted a further bar height so the bar stays uncovered.
			if(mBar_lv1.getVisibility() == View.GONE)
			{
				pop_manager.showAsDropDown(contentViewLayout, 0, -contentViewLayout.getHeight());
			}
			else
			{
				pop_manager.showAsDropDown(contentViewLayout, 0, -contentViewLayout.getHeight() - mBar_lv1.getHeight());
			}
			
			L.i("location", -contentView.getTop()+ "");			
		}
        else if(pop_manager.isShowing())
        {
        	pop_manager.dismiss();
        }
	}
	
	/**
	 * Creates one square container per column, sized screen width / column count; with 4 columns
	 * on a 1080-pixel screen each is 270 by 270.
	 */
	private void initChoiceLayouts(){		
		choice_layouts = new ViewGroup[choice_columes];
		screenWidth = getResources().getDisplayMetrics().widthPixels;
		for(int i = 0; i < choice_columes;i++){
			LinearLayout layout_choice = new LinearLayout(this);
			layout_choice.setLayoutParams(new ViewGroup.LayoutParams(screenWidth/choice_columes, screenWidth/choice_columes));
			choice_layouts[i] = layout_choice;	
			pop_layout_choices.addView(choice_layouts[i]);
		}
	}
	
	
	/**
	 * Fills each container from the "more" preferences: choiceTextN gives the label and choiceIDN
	 * a comma-separated value. Containers with no label get the empty placeholder. N runs from 1,
	 * so container i reads key i + 1.
	 */
	private void initPopChoice(){
		
		helper = new SPHelper(mContext,"more");
		
		for(int i = 0; i < choice_columes; i++)
		{
			int key_tag = i + 1;
			String choiceText = helper.getValue("choiceText"+ key_tag);
			if(choiceText!=null && !"".equals(choiceText.trim())){
				
				LinearLayout choice = new LinearLayout(this);
				choice.setLayoutParams(new ViewGroup.LayoutParams(screenWidth/choice_columes, screenWidth/choice_columes));
				choice.setOrientation(LinearLayout.VERTICAL);
				choice.setGravity(Gravity.CENTER);
				
	            final String infor = helper.getValue("choiceID" + key_tag);
				ImageView choice_imag = new ImageView(this);
		        // Element 1 of the choiceID value names the icon file. The icon is three fifths of
		        // a cell; with 4 columns on 1080 pixels it is 1080 * 3 / 20 = 162 pixels square.
		        choice_imag.setBackgroundDrawable(new BitmapDrawable(ViewTools.getBitmapFromFile_NoAlpha(this, infor.split(",")[1])));
		        choice_imag.setLayoutParams(new ViewGroup.LayoutParams(screenWidth*3/(choice_columes*5), screenWidth*3/(choice_columes*5)));
				choice.addView(choice_imag);
				
				TextView choice_text = new TextView(this);
				// This entry's label is chosen at build time from whether mUser is non-empty, so
				// it reflects the login state each time the popup opens.
				if (choiceText.equals("登录/注销"))
        		{
        			if (mMyApp.mUser != null && mMyApp.mUser.length() > 0)
        				choiceText = "注销";
        			else
        				choiceText = "登录";
        		}				
				choice_text.setText(choiceText);
				choice_text.setTextColor(-1);
				choice_text.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				choice_text.setTextSize(13);
				choice.addView(choice_text);
				choice.setTag(infor);
				
				choice.setOnClickListener(new View.OnClickListener(){
						public void onClick(View v) {

						// Element 0 of the choiceID value is the function id. Ranges 0-13 and
						// 30-42 go to the stock sort tab, 14-20 to the Hong Kong shortcut, and
						// 10000-10004 open fixed activities. Any other id leaves the popup open.
						int functionID = Integer.parseInt(infor.split(",")[0]);
						
						if(functionID>=0 && functionID<=13){
								shortcut_changeToStockSort(functionID);
								pop_manager.dismiss();
						}else if(functionID>=14 && functionID<=20){
							shortcut_changeToHongkong(functionID);
							pop_manager.dismiss();
						}else if(functionID>=30 && functionID<=42){
							shortcut_changeToStockSort(functionID);
							pop_manager.dismiss();
						}else if(functionID==10000){
							Intent intent = new Intent(MainTabHost.this,SystemActivity.class);
							startActivity(intent);
							pop_manager.dismiss();
						}else if(functionID==10001){
							Intent intent = new Intent(MainTabHost.this,System_LoginActivity.class);
							startActivity(intent);
							pop_manager.dismiss();
						}else if(functionID==10002){
							Intent intent = new Intent(MainTabHost.this,ApplyAccountActivity.class);
							startActivity(intent);
							pop_manager.dismiss();
						}else if(functionID==10003){
							Intent intent = new Intent(MainTabHost.this,System_QSInfo.class);
							startActivity(intent);
							pop_manager.dismiss();
						}else if(functionID==10004){
							Intent intent = new Intent(MainTabHost.this,System_PriceAlarm.class);
							startActivity(intent);
							pop_manager.dismiss();
						}
							
						}
                });
				choice_layouts[i].addView(choice);
			}else{
				addEmptyChoice(choice_layouts[i]);
			}
		}
	}
	
	/**
	 * Placeholder cell sized like a real one, with the drag_empty image; tapping it opens
	 * MoreActivity so the user can assign a shortcut.
	 */
	private void addEmptyChoice(ViewGroup viewParent){

		LinearLayout no_choice = new LinearLayout(this);
		no_choice.setLayoutParams(new ViewGroup.LayoutParams(screenWidth/choice_columes, screenWidth/choice_columes));
		no_choice.setOrientation(LinearLayout.VERTICAL);
		no_choice.setGravity(Gravity.CENTER);
		ImageView choice_imag = new ImageView(this);
        choice_imag.setBackgroundResource(R.drawable.drag_empty);
		choice_imag.setLayoutParams(new ViewGroup.LayoutParams(screenWidth*3/(choice_columes*5), screenWidth*3/(choice_columes*5)));
		no_choice.addView(choice_imag);
		
		TextView choice_text = new TextView(this);
		choice_text.setText("空");
		choice_text.setTextSize(13);
		choice_text.setTextColor(-1);
		choice_text.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		no_choice.addView(choice_text);
		no_choice.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				Intent intent = new Intent(MainTabHost.this,MoreActivity.class);
				startActivity(intent);
				pop_manager.dismiss();
		}});
		viewParent.addView(no_choice);
	}
	
	/**
	 * The back key closes the popup first. From the stock info page it returns to the previous
	 * tab, uploading my-stock changes made there. Anywhere else it asks before exiting, and all
	 * other keys go to the superclass.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean ret = true;
		
		L.d(TAG, "onKeyDown--->keyCode = " + keyCode);
		
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{			
			if (m_pop_manager_isShowing)
			{
				pop_manager.dismiss();
			}
			else if(getCurrentActivityID().compareToIgnoreCase("Stock Info") == 0)
			{
				// Flags on the application tell the my-stock page that stock info was just left
				// and whether an immediate upload is needed.
				if (mMyApp.mChangeMyStockFromStockInfo)
				{
					mMyApp.startUploadImmediately();
				}
				
				mMyApp.mIsBackFromStockInfo = true;
				
				mMyApp.mTabHost.Back();
			}
			else
			{
		    AlertDialog dialog = new AlertDialog.Builder(this)
		    		.setTitle(R.string.prompt_exit)
				    .setIcon(android.R.drawable.ic_menu_help)
				    .setCancelable(false)
				    .setPositiveButton("确定",
				    		new DialogInterface.OnClickListener() {
						          public void onClick(DialogInterface dialog, int which) {
						        	  // When download and upload are enabled and the quote
						        	  // connection is up, the list is saved and uploaded with
						        	  // replies sent to mHandler. The upload flag is then cleared,
						        	  // so the next confirm takes the exit branch; this branch
						        	  // does not call finish.
						        	  if (mMyApp.mDownloadFlag && mMyApp.mUploadFlag && mMyApp.mNetClass.IsConnected())
						        	  {
						        		  L.d(TAG, "1 keydown"); 
						        		  
						        		  mMyApp.SaveMyStockData_Ex(mMyApp.getSavedTime());
						        		  
						        		  mMyApp.setMainHandler(mHandler);							        		  
						        		  globalNetProcess.UploadMyStock(mMyApp.mNetClass,
							                      mMyApp.mUser,                                          
							                      mMyApp.mVersion,                                  
							                      mMyApp.mProduct,                                 
							                      mMyApp.mPlatform,                                 
							                      mMyApp.getMyStockList());
						        		  
						        		  mMyApp.mUploadFlag=false;
						        	  }
						        	  else
						        	  {
						        		  L.d(TAG, "2 keydown");
						        		  
						        		  
						        		  // Saves my-stock data locally only when downloading is
						        		  // off, then ends the process with System.exit after
						        		  // finish.
						        		  if (!mMyApp.mDownloadFlag)
						        		  {
						        			  mMyApp.SaveMyStockData_Ex(mMyApp.getSavedTime());	
						        		  }
						        		  
						        		 finish();
						        		 System.exit(0);
						        	  }					        	  
						          }
						      })
				    .setNegativeButton("取消",
				    		new DialogInterface.OnClickListener() {
						          public void onClick(DialogInterface dialog, int which) {
						          	dialog.cancel();
						          }
						      })
			    .show(); 
			}
		}else{
			ret = super.onKeyDown(keyCode, event);
		}
		
		return ret;
	}
	
	@Override
	protected void onStart()
	{
		super.onStart();		
		
		L.d("onStart", "");
				
	}	
	
	/**
	 * Unregisters the three receivers registered in onCreate; all three must still be registered,
	 * as unregisterReceiver throws IllegalArgumentException for an unknown receiver.
	 */
	@Override
	protected void onDestroy() 
	{
		unregisterReceiver(receiver);
		unregisterReceiver(mailPushReceiver);
		unregisterReceiver(msgPushReceiver);
		super.onDestroy();
		
	}
	
	@Override
	public void onResume()
	{
		L.d(TAG, "onResume");
				
		// Returning to the zhuli tab (menu id 5) after the rights were lost moves the user to the
		// my-stock tab.
		if (m_CurMenuId == 5)
		{
			if (mMyApp.m_l2rights == 0)
			{
				setCurrentTabByMenuId(2);
			}
		}
				
		super.onResume();
	}
	
	/**
	 * Opens the info detail page inside the tab content area, passing the bundle through when one
	 * is given.
	 */
	public boolean changeToInfoDetailView(Bundle bundle)
	{
		Intent intent = new Intent(this, InfoDetailActivity.class);
		
		if (bundle != null)
			intent.putExtras(bundle);
		
		return startGroupActivity("Info Detial", intent);
	}
	
	/**
	 * Opens stock info in the content area with the function code in the bundle. Codes 21, 17, 12,
	 * 110 and 100 are also stored in QLMobile.pageId; other codes leave pageId unchanged.
	 */
	public boolean changeToStockInfoView(int func)
	{	
		showBar_lv1(false);
		
		Intent intent = new Intent(this, StockInfoActivity.class);
		
		Bundle bundle = new Bundle();
		
		bundle.putInt("Function", func);
		
		intent.putExtras(bundle);
		if (func == 21)
		{
			QLMobile.pageId=21;
		}
		else if(func == 17)
		{
			QLMobile.pageId=17;
		}
		else if(func == 12)
		{
			QLMobile.pageId=12;
		}
		else if(func == 110)
		{
			QLMobile.pageId = 110;
		}
		else if (func == 100)
		{
			QLMobile.pageId = 100;
		}
		L.i(TAG, "changeToStockInfoView--->m_LastTabIndex = " + m_LastTabIndex + ", pageid = " + QLMobile.pageId + ", func = " + func);
		
		return startGroupActivity("Stock Info", intent);
	}
	/**
	 * Same as the single-argument form but also passes a start tab, accepts 120 as a pageId, and
	 * records the start tab in QLMobile.tabId.
	 */
	public boolean changeToStockInfoView(int func, int starttab)
	{	
		showBar_lv1(false);
		
		Intent intent = new Intent(this, StockInfoActivity.class);
		
		Bundle bundle = new Bundle();
		
		bundle.putInt("Function", func);
		bundle.putInt("starttab", starttab);
		
		intent.putExtras(bundle);
		if (func == 21)
		{
			QLMobile.pageId=21;
		}
		else if(func == 17)
		{
			QLMobile.pageId=17;
		}
		else if(func == 12)
		{
			QLMobile.pageId=12;
		}
		else if(func == 110)
		{
			QLMobile.pageId = 110;
		}
		else if (func == 100)
		{
			QLMobile.pageId = 100;
		}
		else if (func == 120)
		{
			QLMobile.pageId = 120;
		}
		L.i(TAG, "changeToStockInfoView--->m_LastTabIndex = " + m_LastTabIndex + ", pageid = " + QLMobile.pageId + ", func = " + func+", starttab = "+starttab);
		QLMobile.tabId=starttab;
		return startGroupActivity("Stock Info", intent);
	}
	
	/**
	 * Returns to the last accepted tab, then repeats the trade gate from onTabChanged.
	 * setCurrentTab may not end up on a trade tab, so the menu id is read back afterwards.
	 */
	public void Back()
	{
		setCurrentTab(m_LastTabIndex);
		
		L.i(TAG, "Back--->m_LastTabIndex = " + m_LastTabIndex);
		
		int menuId = getCurrentTabByMenuId();
		
		if (menuId == 6 || menuId == 7)
		{			
			if (mMyApp.mTradeSMSQualify != 0 && !m_bIsSMSQualified)
			{		
				getSMSValue();	
				if (m_strPhone!=null && m_strPhone.length() > 0 &&
					 m_strPwd != null && m_strPwd.length() > 0)
				{
					loadLoginView();
					connectTradeNet();                                                                                                                                        
					sendRequest_Qualify(m_strPhone, m_strPwd);
				}
				else
				{
					changeToTradeSMS();
				}				
			}
			else
			{
				if(mMyApp.mTradeLoginIsReady && mMyApp.mTradeLoginFlag && mMyApp.mTradeLoginIsReady){
					if (QLMobile.bHS)
						swtichToTradePage(mBar_last);
				}else{
					loadLoginView();
				}
			}
		}
	}

	/**
	 * Selects the first trade sub-page. It starts the trade page the first time and otherwise
	 * switches to tab 6, then marks the login ready and flagged so later trade-tab visits skip the
	 * login page.
	 */
	public void changeToTrade()
	{
		if (QLMobile.bHS)
		{
			showBar_lv1(true);
		
			procBar_lv1_Ctrls(mBar_lv1_btn1);
		}	
		
		mMyApp.mTradeNotRequestFlag = false;
		
		L.i(TAG, "changeToTrade m_CurMenuId = " + m_CurMenuId);
		
		if (mMyApp.mTradeActivity == null)
		{
			Intent intent = new Intent(this, TradeTabHost_Trade.class);		
			startGroupActivity("Trade", intent);
		}
		else
		{
			setCurrentTabByMenuId(6);
		}
		
		mMyApp.mTradeLoginIsReady = true;
		mMyApp.mTradeLoginFlag = true;
	}
	
	/**
	 * Fund, finance and margin pages exist only in bHS builds; elsewhere these calls do nothing.
	 */
	public void changeToFunds()
	{
		if (QLMobile.bHS)
		{
			showBar_lv1(true);
					
			procBar_lv1_Ctrls(mBar_lv1_btn2);
					
			Intent intent = new Intent(this, TradeTabHost_Fund.class);		
			startGroupActivity("Fund", intent);
		}
	}
		
	public void changeToFinance()
	{
		if (QLMobile.bHS)
		{
			showBar_lv1(true);
				
			procBar_lv1_Ctrls(mBar_lv1_btn4);
				
			Intent intent = new Intent(this, TradeTabHost_Finance.class);
			startGroupActivity("Finance", intent);
		}
	}
	
	/**
	 * Unlike the other sub-pages, this one hides the trade bar while highlighting its button.
	 */
	public void changeToRongZiRongQuan()
	{
		if(QLMobile.bHS)
		{
			showBar_lv1(false);
			
			procBar_lv1_Ctrls(mBar_lv1_btn3);
			
			Intent intent = new Intent(this, TradeTabHost_RZRQ.class);
			startGroupActivity("RZRQ", intent);
		}
	}
	
	public void changeToRegister()
	{
		Intent intent = new Intent(this, System_LoginActivity.class);
		startActivity(intent);
	}
	
	/**
	 * Puts the SMS verification page directly into the content area, replacing whatever page was
	 * there, and clears the login flag.
	 */
	public void changeToTradeSMS()
	{
		L.i("MainTabHost", "changeToTradeSMS");
		
		mMyApp.mTradeLoginFlag = false;
		
		contentViewLayout.removeAllViews();
        
        Intent intent = new Intent(this, TradeSMSActivity.class);
        
        View view = activityManager.startActivity("交易短信验证", intent).getDecorView();
        
        contentViewLayout.addView(view, contentViewLayoutParams);
	}
	
	/**
	 * Does nothing unless both values are non-empty. Otherwise it shows progress, stores the
	 * values for saveSMSValue and sends the request, with the reply coming back to mHandler as
	 * case 200 or 201.
	 */
	public void sendRequest_Qualify(String strPhone, String strPwd)
    {				
		if (strPhone!= null && strPhone.length() > 0 &&
			 strPwd != null && strPwd.length() > 0)
		{
		    showProgress();            

		    m_strPhone = strPhone;
			m_strPwd = strPwd;
			
			mMyApp.mTradeNet.setMainHandler(mHandler);
			mMyApp.mTradeNet.Request_SMS_Qualify(strPhone, strPwd);
		}
    }
	
	/**
	 * Stores the values only after a successful qualify reply, so the next launch can qualify
	 * automatically.
	 */
	protected void saveSMSValue()
	{
		SPHelper helper = new SPHelper(mContext, "trade_sms");
        
		helper.putValue("trade_sms_phone", m_strPhone);
		
		helper.putValue("trade_sms_password", m_strPwd);
		
		L.d(TAG, "saveSMSValue--->m_strPhone = " + m_strPhone);
	}
	
	/**
	 * Either value may come back null or empty; every caller checks both before using them.
	 */
	protected void getSMSValue()
	{
		SPHelper helper = new SPHelper(mContext, "trade_sms");
        
		m_strPhone = helper.getValue("trade_sms_phone");
		
		m_strPwd = helper.getValue("trade_sms_password");
		
		L.d(TAG, "getSMSValue--->m_strPhone = " + m_strPhone);
	}
	
	/**
	 * A failed qualify (arg1 20) clears the qualified flag, shows the server text when it is
	 * non-empty and returns to the SMS page; errors for other requests only close the progress
	 * dialog.
	 */
	protected void proc_MSG_RET_ERROR(Message msg)
	{
		L.d(TAG, "proc_MSG_RET_ERROR--->msg = " + msg.arg1 + ", " + (String)msg.obj);
		
        closeProgress();

		if (msg.arg1 == 20)
        {
			m_bIsSMSQualified = false;			
			
			String err = (String) msg.obj;
			
			if(err.length() > 0)
        		MsgPrompt.showMsg(this, "提示", err);
			else
				L.e(TAG, "err.length()==" + err.length());
			
			changeToTradeSMS();	
        }
	}
	
	/**
	 * Timeout of the qualify request (arg1 20) or of arg1 0 falls back to the SMS page. For other
	 * requests, arg2 1 drops the trade connection and returns to login.
	 */
	protected void proc_MSG_TIMEOUT(Message msg)
    {
    	L.d(TAG, "proc_MSG_TIMEOUT");
    	
        closeProgress();

        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(R.string.trade_timeout_title)
                .setMessage(R.string.trade_timeout_msg)
                .setPositiveButton("确定",
                         new DialogInterface.OnClickListener() {
                     	
                             public void onClick(DialogInterface dialog,
                                     int whichButton) {
                            	 
                             }
                         }).create();
                
        dialog.show(); 
        
        L.i(TAG, "proc_MSG_TIMEOUT--->msg.arg1 = " + msg.arg1);
        
        if (msg.arg1 == 0 || msg.arg1 == 20)
        {
        	changeToTradeSMS();
        }
        else
        {
			if (msg.arg2 == 1)
			{
				changeToLoginView();	
			}
        }
    }
	
	/**
	 * Follows the same rules as a timeout, but the dialog cannot be cancelled.
	 */
	protected void proc_MSG_DISCONNECT(Message msg)
    {
    	L.d(TAG, "proc_MSG_DISCONNECT");
    	
        closeProgress();

        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(R.string.trade_disconnect_title)
                .setMessage(R.string.trade_disconnect_msg)
                .setCancelable(false)
                .setPositiveButton("确定",
                         new DialogInterface.OnClickListener() {
                     	
                             public void onClick(DialogInterface dialog,
                                     int whichButton) {
                            	 
                             }
                         }).create();
                
        dialog.show(); 
        
        L.i(TAG, "proc_MSG_DISCONNECT--->msg.arg1 = " + msg.arg1);
        
        if (msg.arg1 == 0 || msg.arg1 == 20)
        {
        	changeToTradeSMS();
        }
        else
        {
			if (msg.arg2 == 1)
			{
				changeToLoginView();	
			}
        }
        
    }
	
	/**
	 * Routes trade replies to mHandler before starting the socket thread so no early reply is
	 * missed, and records the trade protocol version from resources.
	 */
	public void connectTradeNet()
	{
		mMyApp.mTradeNet.setMainHandler(mHandler);
    	
        mMyApp.mTradeNet.initSocketThread();
       	 
        mMyApp.mTradeVersion = this.getResources().getText(R.string.trade_version).toString();
         
	}
	
	/**
	 * Puts the trade login page directly into the content area and clears the login flag so the
	 * tab gate keeps showing login until a login succeeds.
	 */
	public void loadLoginView()
	{
		L.i("MainTabHost", "loadLoginView");
		
		mMyApp.mTradeLoginFlag = false;
		
		contentViewLayout.removeAllViews();
        
        Intent intent = new Intent(this, TradeLoginActivity.class);
        
        View view = activityManager.startActivity("委托登录", intent).getDecorView();
        
        contentViewLayout.addView(view, contentViewLayoutParams);
	}
	
	public void removeAllViews()
	{
		L.e("MainTabHost", "removeAllViews");
		
		contentViewLayout.removeAllViews();
	}
	
	/**
	 * Cancelable, so the user can close it while a request is outstanding.
	 */
	protected void showProgress()
	{		
		if(mProgress == null)
		{
			mProgress = new Dialog(this, R.style.Theme_TransparentDialog);
			mProgress.setContentView(R.layout.progress_dialog);
			mProgress.setCancelable(true);
			mProgress.show();
		}
	}
	 
	/**
	 * Cancels and forgets the dialog only while it is showing.
	 */
	protected void closeProgress()
	{
		if(mProgress != null)
		{
			if(mProgress.isShowing())
			{
				mProgress.cancel();
				mProgress = null;
			}
		}
	}
	
	/**
	 * The subtitle selection is queued first, then the tab is switched immediately. The queued
	 * message therefore runs after the stock sort page exists and selects the right button in it.
	 */
	public boolean shortcut_changeToStockSort(int sub_title_id)
	{
		Intent intent = new Intent(this, StockSortList.class);
		
		Bundle bundle = new Bundle();
		
		bundle.putInt("sub_title_id", sub_title_id);
		
		intent.putExtras(bundle);
		
		L.i(TAG, "shortcut_changeToStockSort--->m_LastTabIndex = " + m_LastTabIndex + ", sub_title_id = " + sub_title_id);
		
		if (mHandler != null)
			mHandler.obtainMessage(MSG_UPDATE_SHORTCUT_PAGE, 3, sub_title_id).sendToTarget();	
		

		setCurrentTabByMenuId(3);
		
		return true;
	}
	public boolean shortcut_changeToZhuli(int sub_title_id)
	{
		Intent intent = new Intent(this, ZhuliSortList.class);
		
		Bundle bundle = new Bundle();
		
		bundle.putInt("sub_title_id", sub_title_id);
		
		intent.putExtras(bundle);
		
		L.i(TAG, "shortcut_changeToZhuli--->m_LastTabIndex = " + m_LastTabIndex + ", sub_title_id = " + sub_title_id);
		
		if (mHandler != null)
			mHandler.obtainMessage(MSG_UPDATE_SHORTCUT_PAGE, 5, sub_title_id).sendToTarget();	
		
		
		setCurrentTabByMenuId(5);
		return true;
	}

	/**
	 * Hong Kong shortcuts also go through the stock sort tab (menu 3), where ids 14-20 select the
	 * Hong Kong sub-list.
	 */
	public boolean shortcut_changeToHongkong(int sub_title_id)
	{
		Intent intent = new Intent(this, HongkongList.class);
		
		Bundle bundle = new Bundle();
		
		bundle.putInt("sub_title_id", sub_title_id);
		
		intent.putExtras(bundle);
		
		L.i(TAG, "shortcut_changeToHongkong--->m_LastTabIndex = " + m_LastTabIndex + ", sub_title_id = " + sub_title_id);
		
		if (mHandler != null)
			mHandler.obtainMessage(MSG_UPDATE_SHORTCUT_PAGE, 3, sub_title_id).sendToTarget();	
		
		
		setCurrentTabByMenuId(3);
			
		return true;
	}
	
	private static final int MSG_UPDATE_SHORTCUT_PAGE = 1200;
	
	private static final int MSG_UPDATE_SETTAB_DELAY = 1201;
	
	/**
	 * Activates the tab for menu_id, then selects subtitle buttons on the page cached in the
	 * application. Sort id 0 selects top button 1, ids 1-13 select top 0 plus that subtitle, and
	 * ids 14-20 select top 3 plus the Hong Kong list button.
	 */
	private void proc_MSG_UPDATE_SHORTCUT_PAGE(Message msg)
	{
		L.d(TAG, "proc_MSG_UPDATE_SHORTCUT_PAGE");
		
		int menu_id = msg.arg1;
		
		int sub_title_id = msg.arg2;
		
		
		checkCurrentTab(getTabIndexByMenuId(menu_id));
		
		L.i(TAG, "proc_MSG_UPDATE_SHORTCUT_PAGE--->menu_id = " + menu_id + ", sub_title_id = " + sub_title_id);
		
		if (menu_id == 3)
		{
			if (sub_title_id == 0)
			{
				mMyApp.mStockSortListActivity.m_subTitle_Top.setSelectedButtonById(1);
			}
			else if (sub_title_id >= 1 && sub_title_id <= 13)
			{
				mMyApp.mStockSortListActivity.m_subTitle_Top.setSelectedButtonById(0);			
			
				mMyApp.mStockSortListActivity.m_subTitle.setSelectedButtonById(sub_title_id);
			}
			else if(sub_title_id >= 14 && sub_title_id <= 20)
			{
				mMyApp.mStockSortListActivity.m_subTitle_Top.setSelectedButtonById(3);
				
				mMyApp.mStockSortListActivity.mLayoutStockList_HK.m_subTitle.setSelectedButtonById(sub_title_id);
				
			}
		}
		else if(menu_id == 5)
		{			
				mMyApp.mZhuliSortListActivity.m_subTitle.setSelectedButtonById(sub_title_id);
		}
		else if (menu_id == 12)
		{
			mMyApp.mHongkongListActivity.m_subTitle.setSelectedButtonById(sub_title_id);
		}
	}
	
	/**
	 * Keeps the unread badge current whenever some other component broadcasts "mailsChange".
	 */
	public void receiveBroadcast(){
		
		IntentFilter filter=new IntentFilter("mailsChange");
		
		receiver = new BroadcastReceiver()
		{
			public void onReceive(Context context,Intent intent)
			{
				updateNoReadMailNum();
			}
		};
		registerReceiver(receiver, filter);
	}
	
	private BroadcastReceiver receiver;
	
	/**
	 * Creates the badge on the mail tab view once and reuses it. The count comes from the mail
	 * database for the current user; zero hides the badge. Both the badge and the tab view switch
	 * to the mail tab when clicked.
	 */
	public void updateNoReadMailNum(){
		
		View v = getTabViewByMenuID(14);
		
		if(badgeView == null)
		{
			badgeView = new BadgeView(this,v);
		}else{
			if(badgeView.isShown()){
				badgeView.toggle();
				
			}
		}
		int num=mailDBUtils.getNoReadMailsNum(mMyApp.mUser);
		if(num==0){
			badgeView.setText("");
			badgeView.hide();
		}
		else{
			badgeView.setText(num+"");
			badgeView.show();
			
		}
		badgeView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				setCurrentTabByMenuId(14);
			}
			
		});
		v.setOnClickListener(new View.OnClickListener()
		{  
			@Override
			public void onClick(View view)
			{
				setCurrentTabByMenuId(14);
			}
			
		});
		L.e("message", "tabChange");
	}

	private BadgeView badgeView ;
	
	private MailDBUtils mailDBUtils;
	
	private BroadcastReceiver mailPushReceiver;
	
	public static Dialog mailDialog;
	
	/**
	 * Requests the body of the mail held in MailCommonData, if any, with the reply routed to
	 * mHandler.
	 */
	public void requestMailContent()
	{
		PublicData.MAILTITLE temp = MailCommonData.get();
    	if(temp != null)
    	{
    		mMyApp.setMailNetHandler(mHandler);
        	globalNetProcess.RequestMail(mMyApp.getMailNet(),mMyApp.mUser,mMyApp.mLoginData.qsdm_4X+"",temp.mailID);
    	}
	}
	
	public void sendRequestMailListBroasdcast(){
    	Intent intent = new Intent();
        intent.setAction("qlmobile.pushRequestMailList");
        sendBroadcast(intent);
    }
	
    /**
     * Cancels the notification with id 10003; both push dialogs call this when dismissed.
     */
    public void clearNotification(){
        NotificationManager  manager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancel(10003);
    }
    
    /**
     * Starts TradeTSActivity as a separate activity with the given xysy value in its extras.
     */
    public void popupTSActivity(int xysy)
	{
		Bundle bundle = new Bundle();
		Intent stockIntent = new Intent(MainTabHost.this, TradeTSActivity.class);
		bundle.putInt("xysy", xysy);
		
		stockIntent.putExtras(bundle);
		startActivity(stockIntent);
	}
    
	/**
	 * Handles pushed messages: pushMsgTag 1 shows a dialog, replacing any open one, whose buttons
	 * post MSG_OPENPRICEALARM with arg1 1 or 0. Tag 2 opens the price alarm list at once.
	 */
	private void registerMsgReciever()
	{
		IntentFilter filter3 = new IntentFilter("receivePushMsg");
		
        msgPushReceiver = new BroadcastReceiver()
        {
            public void onReceive(Context context, Intent intent)
            {
            	String title = intent.getStringExtra("pushMsgTitle");
                                
                int tag = intent.getExtras().getInt("pushMsgTag");
                
                L.e(TAG, "registerMsgReciever--->pushTag = " + tag);
                
                if(tag == 1)
                {
                	if(msgDialog != null && msgDialog.isShowing())
                	{
                		msgDialog.dismiss();
                	}
                	
                	AlertDialog.Builder builder = new AlertDialog.Builder(context);
        			builder.setTitle("您有一条未读提醒");
        			builder.setMessage(title);
        			builder.setPositiveButton("查看", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        	L.e(TAG, "registerMsgReciever--->onClick");
                        	
                        	Message message = new Message();
                    		message.what = MSG_OPENPRICEALARM;
                    		message.arg1 = 1;
                    		mHandler.sendMessage(message);
                        }					
                    });
                    
        			builder.setNegativeButton("取消",new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        	Message message = new Message();
                    		message.what = MSG_OPENPRICEALARM;
                    		message.arg1 = 0;
                    		mHandler.sendMessage(message);
                           }
        			});
        			
        			msgDialog = builder.create();
        			
        			msgDialog.setOnDismissListener(new DialogInterface.OnDismissListener()
            		{
            			@Override
                		public void onDismiss(DialogInterface dialog)
                		{
            				clearNotification();
            			}
                	});
        			
        			msgDialog.setCancelable(false);
        			
        			msgDialog.show();
                }
                else if(tag == 2)
                {
                	Intent intent_new = new Intent(MainTabHost.this,System_PriceAlarmList.class);
        			MainTabHost.this.startActivity(intent_new);
                }
            }
        };
        
        registerReceiver(msgPushReceiver, filter3);
	}
}
