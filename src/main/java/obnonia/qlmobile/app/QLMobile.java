/*
 * Holds the state that every screen of the app shares: the network links, the login and session
 * values, the quote buffers, the user's my-stock list, the screen column configuration and the
 * trade state. onCreate runs once per process. It reads qlmobile.cfg into the switches, fills
 * mLoginData with the device identity, builds the connections and points both the certify link and
 * the quote link at the [certify] addresses. It then restores the saved my-stock list. Screens
 * later register Handlers, fill the address arrays from login replies and call the initConfig_*
 * methods before building their lists. My-stock edits save themselves at once and set mUploadFlag,
 * and the upload and download timers then sync the list with the server over mNetClass once
 * mLoginFlag is true.
 */
package obnonia.qlmobile.app;

import android.app.Activity;
import android.app.Application;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import obnonia.qlmobile.R;
import obnonia.qlmobile.configmgr.TradeCfgMgr;
import obnonia.qlmobile.configmgr.tag_Trade_Query;
import obnonia.qlmobile.data.CDataEncrypt;
import obnonia.qlmobile.data.PublicData;
import obnonia.qlmobile.data.tagBrokerCompany;
import obnonia.qlmobile.data.tagLocalDealData;
import obnonia.qlmobile.data.tagLocalKLineData;
import obnonia.qlmobile.data.tagLocalStockData;
import obnonia.qlmobile.data.tagLocalTrendData;
import obnonia.qlmobile.data.tagQSYYBData;
import obnonia.qlmobile.data.tagYYBInfo;
import obnonia.qlmobile.data.tag_PriceAlarm_2;
import obnonia.qlmobile.data.tag_PriceAlarm_3;
import obnonia.qlmobile.data.tag_PriceAlarm_6;
import obnonia.qlmobile.data.tag_PriceAlarm_8;
import obnonia.qlmobile.db.MailDB;
import obnonia.qlmobile.db.MailDBUtils;
import obnonia.qlmobile.net.MHC_SORT_RESPONE;
import obnonia.qlmobile.net.Mail_Request;
import obnonia.qlmobile.net.MyByteBuffer;
import obnonia.qlmobile.net.globalNetProcess;
import obnonia.qlmobile.net.global_net_class;
import obnonia.qlmobile.nettest.IPTestModule;
import obnonia.qlmobile.tools.L;
import obnonia.qlmobile.tools.MIniFile;
import obnonia.qlmobile.tools.SPHelper;
import obnonia.qlmobile.tools.STD;
import obnonia.qlmobile.trade.data.AccountInfo;
import obnonia.qlmobile.trade.data.SH_Trade_Request;
import obnonia.qlmobile.trade.data.TradeFeeCal;
import obnonia.qlmobile.trade.data.Trade_AccountAttData;
import obnonia.qlmobile.trade.data.Trade_AccountTypeData;
import obnonia.qlmobile.trade.data.Trade_Request;
import obnonia.qlmobile.trade.data.Trade_SafeTypeData;
import obnonia.qlmobile.trade.finance.TradeTabHost_Finance;
import obnonia.qlmobile.trade.fund.FundKeepActivity;
import obnonia.qlmobile.trade.fund.FundTradeActivity;
import obnonia.qlmobile.trade.fund.TradeTabHost_Fund;
import obnonia.qlmobile.trade.rzrq.RR_TradeBuySellActivity;
import obnonia.qlmobile.trade.rzrq.RR_TradeBuySellSpecActivity;
import obnonia.qlmobile.trade.rzrq.RR_TradeKeepActivity;
import obnonia.qlmobile.trade.rzrq.RR_TradeQueryActivity;
import obnonia.qlmobile.trade.rzrq.RZRQTradeActivity;
import obnonia.qlmobile.trade.rzrq.TradeTabHost_RZRQ;
import obnonia.qlmobile.trade.ui.TradeActivity;
import obnonia.qlmobile.trade.ui.TradeTabHost_Trade;
import obnonia.qlmobile.trade.ui.hk.TradeBuySellActivity;
import obnonia.qlmobile.trade.ui.hk.TradeIPOActivity;
import obnonia.qlmobile.trade.ui.hk.TradeKeepActivity;
import obnonia.qlmobile.trade.ui.hk.TradeQueryActivity;
import obnonia.qlmobile.trade.ui.hk.US_TradeBuySellActivity;
import obnonia.qlmobile.trade.ui.sh.SH_TradeBuySellActivity;
import obnonia.qlmobile.trade.ui.sh.SH_TradeBuySellSpecActivity;
import obnonia.qlmobile.trade.ui.sh.SH_TradeKeepActivity;
import obnonia.qlmobile.trade.ui.sh.SH_TradeQueryActivity;
import obnonia.qlmobile.trade.ui.sh.SH_TradeTransferActivity;
import obnonia.qlmobile.ui.HongkongList;
import obnonia.qlmobile.ui.InfoDetailActivity;
import obnonia.qlmobile.ui.MailActivity;
import obnonia.qlmobile.ui.MainTabHost;
import obnonia.qlmobile.ui.MyStockList;
import obnonia.qlmobile.ui.StockInfoActivity;
import obnonia.qlmobile.ui.StockSortList;
import obnonia.qlmobile.ui.ZhuliSortList;
import obnonia.qlmobile.view.IndexMarqueeView;

/**
 * The application object: the network connections, the login state, the quote buffers the
 * decoders fill, the my-stock list, the screen config and the trade state shared by all screens.
 *
 * Config (asset qlmobile.cfg, INI):
 *   [app]      product, platform, hs, ql, tradeqsdm, smsqualify, tradesmsqualify, hkpricegame,
 *              hktradelogindlg, tradeiporiskdlg, tradeiporz, tradeiposgsl, sfcg, mailpush,
 *              tougualarm, messagealarm, talkingdata (ints, 0 = off)
 *   [certify]  num, addr1..addrN = "host:port" (first address list of mCertifyNet)
 *   [hq_<funcId>]   num, col1..colN = "head,name,fieldId,sortReqId",
 *                   reqids / reqids_fix = comma separated field ids
 *   [mail_<funcId>] num, title1..titleN = "title,id"
 *   [more_<funcId>] columns, num, choice1..choiceN = "text,id,imageFile"
 * The legacy trade menus (t_iniFile) come from the asset trade.cfg.
 *
 * My-stock list: SharedPreferences "mystock" with user, time (ms), num and
 * stock1..stockN = "market,zqlb,code,name".
 */
public class QLMobile extends Application {

	private static final String TAG = "QLMobile";

	public static final String CFG_FILE = "qlmobile.cfg";
	public static final String TRADE_CFG_FILE = "trade.cfg";
	/**
	 * Holds the saved login, written by saveUser and read by readUserInfo, in the app's data
	 * directory.
	 */
	private static final String PROFILE_FILE = "profile.txt";
	private static final String MYSTOCK_FILE = "mystock";
	/**
	 * Size of the whole profile buffer: a 16-byte header of four ints, then the two ciphertexts.
	 * Each ciphertext is at most PROFILE_BUF_MIN bytes, so 16 + 40 + 40 = 96 bytes fits.
	 */
	private static final int PROFILE_BUF_MAX = 200;
	/**
	 * Size of the per-field work buffer for encryption and decryption. saveUser only saves user
	 * names and passwords of at most 36 UTF-8 bytes (40 - 4).
	 */
	private static final int PROFILE_BUF_MIN = 40;
	private static final int MAILDB_VERSION = 1;
	/**
	 * Capacity of each server address array; addAddress* silently drops anything past the tenth
	 * entry.
	 */
	private static final int MAX_ADDR = 10;
	/**
	 * InsertToMyStock refuses a new entry with -2 once the list holds this many stocks.
	 */
	private static final int MAX_MYSTOCK = 200;
	/**
	 * Period of the upload retry in startUploadImmediately, in milliseconds.
	 */
	private static final long UPLOAD_RETRY = 30 * 1000;
	/**
	 * One-shot delay before startDownloadTimer asks for the server list, in milliseconds.
	 */
	private static final long DOWNLOAD_DELAY = 30 * 1000;

	/**
	 * Set first thing in onCreate; the static getCurrentMailID reads through it and would hit null
	 * before onCreate runs.
	 */
	private static QLMobile sApp;

	// ---- build / broker switches
	public static boolean bHS = false;
	/**
	 * Set from [app] hkpricegame in onCreate; static like bHS so it can be read without the
	 * application object.
	 */
	public static int HK_Price_Game = 0;
	public static int pageId = 0;
	public static int tabId = 0;

	// ---- connections
	public global_net_class mNetClass;
	/**
	 * Starts with the [certify] address list; mNetClass is given the same list until a login reply
	 * supplies quote servers.
	 */
	public global_net_class mCertifyNet;
	public global_net_class mMsgNet;
	public Mail_Request mMailNet;
	public Trade_Request mTradeNet;
	public boolean isSchedule = true;

	// ---- server addresses (from the login reply)
	public String mHQAddress[] = new String[MAX_ADDR];
	public int mAddrNum = 0;
	public String mTrade_Address[] = new String[MAX_ADDR];
	public int mTrade_AddrNum = 0;
	public String mHQAddress_Mail[] = new String[MAX_ADDR];
	public int mAddrNum_Mail = 0;
	public String mHQAddress_Msg[] = new String[MAX_ADDR];
	public int mAddrNum_Msg = 0;
	/**
	 * Unlike the fixed arrays above, this list has no cap and keeps duplicates.
	 */
	public List<String> mPush_Address = new ArrayList<String>();
	public String mF10Addr = "";

	// ---- login / session
	public PublicData.LoginData mLoginData = new PublicData.LoginData();
	public String mUser = "";
	public String mPassWord = "";
	public String mUser_Last = "";
	public String mSaveUser = "";
	public String mPhoneNum = "";
	public String mMobilePassport = "";
	/**
	 * Gates both sync timers: while false the upload timer keeps retrying and the download timer
	 * sends nothing.
	 */
	public boolean mLoginFlag = false;
	public String mNewestVersion = "";
	public String mUpdateURL = "";
	public String mUpdateMSG = "";
	public int m_l2rights = 0;
	public int m_hkrights = 0;
	public int m_pricealarm_rights = 0;
	/**
	 * Added to the local clock by getServerTime; my-stock edits are stamped with that sum.
	 */
	public long mTimeOffset = 0;
	public String mVersion = "";
	/**
	 * Same value as the default of [app] product, so a config without the key changes nothing.
	 */
	public int mProduct = 256;
	public int mPlatform = 0;
	public int mSMSQualify = 0;
	public String mSMSPhone = "";
	public boolean isQL = true;
	public boolean if_mail_push = false;
	public boolean if_tougualarm = false;
	public boolean if_messagealarm = false;
	public boolean if_talkingdata = false;

	// ---- quote data (filled by CMobileProt)
	private tagLocalStockData mCurrStockData = new tagLocalStockData();
	private ArrayList<tagLocalTrendData> mTrendData = new ArrayList<tagLocalTrendData>();
	private ArrayList<tagLocalKLineData> mKLineData = new ArrayList<tagLocalKLineData>();
	private ArrayList<tagLocalDealData> mDealData = new ArrayList<tagLocalDealData>();
	private ArrayList<tagLocalStockData> mStockDataList = new ArrayList<tagLocalStockData>();
	private ArrayList<tagLocalStockData> mIndexDataList = new ArrayList<tagLocalStockData>();
	private ArrayList<PublicData.STOCKINFO> mSearchList = new ArrayList<PublicData.STOCKINFO>();
	private ArrayList<PublicData.RADARINFO> mRadarList = new ArrayList<PublicData.RADARINFO>();
	private ArrayList<PublicData.RADARINFO> mRadarMulList = new ArrayList<PublicData.RADARINFO>();
	private PublicData.RADARCONTENT mRadarContent = new PublicData.RADARCONTENT();
	private ArrayList<PublicData.NEWSTYPEINFO> mNewsTypeList = new ArrayList<PublicData.NEWSTYPEINFO>();
	private ArrayList<PublicData.NEWTITLE> mNewsTitleList = new ArrayList<PublicData.NEWTITLE>();
	private PublicData.NEWSCONTENT mNewsContent = new PublicData.NEWSCONTENT();
	private ArrayList<PublicData.NEWSMULINFO> mNewsMulList = new ArrayList<PublicData.NEWSMULINFO>();
	/**
	 * Preset in onCreate with three index entries for the marquee.
	 */
	public ArrayList<tagLocalStockData> mMarqueeIndexList = new ArrayList<tagLocalStockData>();
	public ArrayList<tagLocalStockData> mTradeStockList = new ArrayList<tagLocalStockData>();
	public MHC_SORT_RESPONE mSort_Response = new MHC_SORT_RESPONE();
	public int mSortNum = 0;
	public int mItemCount = 0;
	public ArrayList<String> mNewContentTitle = new ArrayList<String>();
	public ArrayList<PublicData.NEWTITLE> mNewsTitleListForDetail = new ArrayList<PublicData.NEWTITLE>();
	public tagBrokerCompany m_tagBrokerCompany = new tagBrokerCompany();
	public IndexMarqueeView mIndexMarquee;

	// ---- my-stock list
	private ArrayList<PublicData.STOCKINFO> mMyStockList = new ArrayList<PublicData.STOCKINFO>();
	/**
	 * Milliseconds of the last edit in server time, or the time given to SaveMyStockData_Ex by a
	 * sync; sent along with the list on upload and download.
	 */
	public long mSaveTime = 0;
	public boolean mSelfChanged = false;
	public boolean mDownloadFlag = false;
	/**
	 * Set by every user edit and cleared once the upload timer has sent the list.
	 */
	public boolean mUploadFlag = false;
	public boolean mChangeMyStockFromStockInfo = false;
	public boolean mChangeMyStockFromStockSetting = false;
	public boolean mIsBackFromStockInfo = false;
	public boolean mIsBackFromStockSetting = false;
	public boolean bZhuliFlag = false;
	/**
	 * Kept so that a new start or a cancel stops the previous timer; both timers run on daemon
	 * threads.
	 */
	private Timer mUploadTimer;
	private Timer mDownloadTimer;

	// ---- screen config
	private MIniFile mCfgFile;
	/**
	 * hq_cfg_heads, names, ids and sortType are parallel arrays: index i holds column col(i+1) of
	 * the last section loaded by initConfig_HQ.
	 */
	public CharSequence[] hq_cfg_heads;
	public CharSequence[] hq_cfg_names;
	public int[] hq_cfg_ids;
	public int[] hq_cfg_sortType;
	public byte[] hq_cfg_reqids;
	public byte[] hq_cfg_reqids_fix;
	public CharSequence[] mail_titles;
	public int[] mail_titleIds;
	public CharSequence[] more_choices;
	public int[] more_choiceIds;
	public String[] more_choiceImagFileNames;
	/**
	 * Column count of the "more" grid from [more_<funcId>] columns, read apart from the item count
	 * num.
	 */
	public int choice_num = 0;
	public DisplayMetrics mScreenSize;
	public int mViewWidth = 0;

	// ---- trade config / state
	public TradeCfgMgr m_TradeCfgMgr;
	public MIniFile t_iniFile;
	/**
	 * The trade_cfg_* group is filled by initConfig and the tradeHV_cfg_* group by
	 * initConfig_Trade, both from one TradeCfgMgr query result.
	 */
	public CharSequence[] trade_cfg_heads;
	public CharSequence[] trade_cfg_names;
	public int[] trade_cfg_ids;
	public ArrayList<Integer> trade_cfg_array_ColItems = new ArrayList<Integer>();
	public ArrayList<ArrayList<Integer>> trade_cfg_array_ColItems_layout = new ArrayList<ArrayList<Integer>>();
	public Map<Integer, String> trade_cfg_table_IdName = new HashMap<Integer, String>();
	public boolean trade_cfg_noDetail = false;
	public CharSequence[] tradeHV_cfg_heads;
	public CharSequence[] tradeHV_cfg_names;
	public int[] tradeHV_cfg_ids;
	public ArrayList<Integer> tradeHV_cfg_array_ColItems = new ArrayList<Integer>();
	public ArrayList<ArrayList<Integer>> tradeHV_cfg_array_ColItems_layout = new ArrayList<ArrayList<Integer>>();
	public Map<Integer, String> tradeHV_cfg_table_IdName = new HashMap<Integer, String>();
	public AccountInfo m_AccountInfo = new AccountInfo();
	public TradeFeeCal mTestFee = new TradeFeeCal();
	public String mTradeVersion = "";
	public String mTradeUser = "";
	public String mTradePassword = "";
	public int mTradeQSDM = 0;
	public boolean mTradeLoginFlag = false;
	public boolean mTradeLoginIsReady = false;
	public boolean mTradeNotRequestFlag = false;
	public boolean mTradeNeedPasswordConfirm = true;
	public boolean mTradePasswordFirstPopup = false;
	public boolean mTradeLoginXXHXMsgHide = false;
	public int mTradeLockTimeout = 5;
	/**
	 * Preferences file "trade_setting", opened once in onCreate in private mode (0).
	 */
	public SharedPreferences mSP;
	public int mTradeSMSQualify = 0;
	public int mHKTradeLoginDlg = 0;
	public int mTradeIPORiskDlg = 0;
	public boolean mTradeIPORZEnable = false;
	public boolean mTradeIPOSGSLEnable = false;
	public boolean mSFCG_Flag = false;
	public ArrayList<Trade_AccountAttData> mTradeAccountAttDataList = new ArrayList<Trade_AccountAttData>();
	public ArrayList<Trade_AccountTypeData> mTradeAccountTypeDataList = new ArrayList<Trade_AccountTypeData>();
	public ArrayList<Trade_SafeTypeData> mTradeSafeTypeDataList = new ArrayList<Trade_SafeTypeData>();
	public Trade_AccountAttData mCur_AccountAtt;
	public Trade_AccountTypeData mCur_AccountType;
	public Trade_SafeTypeData mCur_SafeType;
	public Map<String, String> mDetailDatas;
	public CharSequence[] mDetailTag;

	// ---- brokers, mail, price alarm
	public ArrayList<tagQSYYBData> mQSList = new ArrayList<tagQSYYBData>();
	public ArrayList<tagQSYYBData> mYYBList = new ArrayList<tagQSYYBData>();
	public tagYYBInfo mYYBInfo;
	public tagQSYYBData mCurQs;
	public tagQSYYBData mCurYYB;
	public ArrayList<PublicData.BROKER> userBrokers = new ArrayList<PublicData.BROKER>();
	public ArrayList<PublicData.BROKER> userBrokers_107 = new ArrayList<PublicData.BROKER>();
	public ArrayList<PublicData.BROKER> userBrokers_108 = new ArrayList<PublicData.BROKER>();
	public ArrayList<PublicData.BROKER> userBrokers_109 = new ArrayList<PublicData.BROKER>();
	public ArrayList<PublicData.BROKER> userBrokers_all = new ArrayList<PublicData.BROKER>();
	public ArrayList<PublicData.BROKER> userGroups_all = new ArrayList<PublicData.BROKER>();
	public MailDB mailDB;
	public ArrayList<tag_PriceAlarm_2> m_ary_pa_2 = new ArrayList<tag_PriceAlarm_2>();
	public tag_PriceAlarm_3 m_obj_pa_3 = new tag_PriceAlarm_3();
	public ArrayList<tag_PriceAlarm_6> m_ary_pa_6 = new ArrayList<tag_PriceAlarm_6>();
	public tag_PriceAlarm_8 m_obj_pa_8 = new tag_PriceAlarm_8();
	public HashMap<String, ArrayList<tag_PriceAlarm_6>> m_map_JGTX = new HashMap<String, ArrayList<tag_PriceAlarm_6>>();
	public ArrayList<tag_PriceAlarm_6> mCurrTXData_HJJT = new ArrayList<tag_PriceAlarm_6>();
	/**
	 * Price-alarm screens add themselves here so that clearActivityList can finish them all
	 * together.
	 */
	public ArrayList<Activity> m_activityList = new ArrayList<Activity>();

	// ---- live screens (each sets its own field)
	public MainTabHost mTabHost;
	public MailActivity mMailActivity;
	public StockInfoActivity mStockInfoActivity;
	public StockSortList mStockSortListActivity;
	public HongkongList mHongkongListActivity;
	public ZhuliSortList mZhuliSortListActivity;
	public MyStockList mMyStockListActivity;
	public InfoDetailActivity mInfoDetailActivity;
	public TradeActivity mTradeActivity;
	public TradeBuySellActivity mTradeBuySellActivity;
	public US_TradeBuySellActivity mUS_TradeBuySellActivity;
	public TradeKeepActivity mTradeKeepActivity;
	public TradeQueryActivity mTradeQueryActivity;
	public TradeIPOActivity mTradeIPOActivity;
	public SH_TradeBuySellActivity mSH_TradeBuySellActivity;
	public SH_TradeBuySellSpecActivity mSH_TradeBuySellSpecActivity;
	public SH_TradeKeepActivity mSH_TradeKeepActivity;
	public SH_TradeQueryActivity mSH_TradeQueryActivity;
	public SH_TradeTransferActivity mSH_TradeTransferActivity;
	public RR_TradeBuySellActivity mRR_TradeBuySellActivity;
	public RR_TradeBuySellSpecActivity mRR_TradeBuySellSpecActivity;
	public RR_TradeKeepActivity mRR_TradeKeepActivity;
	public RR_TradeQueryActivity mRR_TradeQueryActivity;
	public RZRQTradeActivity mRZRQTradeActivity;
	public TradeTabHost_Trade mTradeTabHost_Trade;
	public TradeTabHost_Fund mTradeTabHost_Fund;
	public TradeTabHost_RZRQ mTradeTabHost_RZRQ;
	public TradeTabHost_Finance mTradeTabHost_Finance;
	public FundTradeActivity mFundTradeActivity;
	public FundKeepActivity mFundKeepActivity;

	@Override
	public void onCreate() {
		super.onCreate();
		// Assigned before anything else so that static helpers and objects built below can already
		// reach the application.
		sApp = this;

		// The switches are read before anything uses them: mProduct and mPlatform go into
		// mLoginData a few lines down.
		mCfgFile = new MIniFile(this, CFG_FILE);
		mProduct = mCfgFile.ReadInt("app", "product", 256);
		mPlatform = mCfgFile.ReadInt("app", "platform", 0);
		bHS = mCfgFile.ReadInt("app", "hs", 0) != 0;
		// Unlike the other switches, ql defaults to on (1) when the key is missing.
		isQL = mCfgFile.ReadInt("app", "ql", 1) != 0;
		mTradeQSDM = mCfgFile.ReadInt("app", "tradeqsdm", 0);
		mSMSQualify = mCfgFile.ReadInt("app", "smsqualify", 0);
		mTradeSMSQualify = mCfgFile.ReadInt("app", "tradesmsqualify", 0);
		HK_Price_Game = mCfgFile.ReadInt("app", "hkpricegame", 0);
		mHKTradeLoginDlg = mCfgFile.ReadInt("app", "hktradelogindlg", 0);
		mTradeIPORiskDlg = mCfgFile.ReadInt("app", "tradeiporiskdlg", 0);
		mTradeIPORZEnable = mCfgFile.ReadInt("app", "tradeiporz", 0) != 0;
		mTradeIPOSGSLEnable = mCfgFile.ReadInt("app", "tradeiposgsl", 0) != 0;
		mSFCG_Flag = mCfgFile.ReadInt("app", "sfcg", 0) != 0;
		if_mail_push = mCfgFile.ReadInt("app", "mailpush", 0) != 0;
		if_tougualarm = mCfgFile.ReadInt("app", "tougualarm", 0) != 0;
		if_messagealarm = mCfgFile.ReadInt("app", "messagealarm", 0) != 0;
		if_talkingdata = mCfgFile.ReadInt("app", "talkingdata", 0) != 0;

		mVersion = getResources().getText(R.string.version).toString();
		mScreenSize = getResources().getDisplayMetrics();
		mViewWidth = mScreenSize.widthPixels;
		// Mode 0 is MODE_PRIVATE.
		mSP = getSharedPreferences("trade_setting", 0);
		// An unset phone preference becomes "" rather than null.
		mSMSPhone = stringOf(new SPHelper(this, "trade_sms").getValue("trade_sms_phone"));

		mLoginData.version = mVersion;
		mLoginData.platform = mPlatform;
		mLoginData.product = mProduct;
		// getIMEI falls back to ANDROID_ID, and stringOf turns a null from both sources into "".
		mLoginData.deviceid = stringOf(getIMEI());
		mLoginData.deviceToken = getDeviceToken();
		// Tells the server whether a device token must be created: 1 when none was saved, 0 when
		// one exists.
		mLoginData.if_create_deviceToken = mLoginData.deviceToken.length() > 0 ? 0 : 1;

		mailDB = new MailDB(this, MAILDB_VERSION);
		t_iniFile = new MIniFile(this, TRADE_CFG_FILE);
		m_TradeCfgMgr = new TradeCfgMgr(this);

		// The links are created before any address list is given to them below.
		mNetClass = new global_net_class(this);
		mCertifyNet = new global_net_class(this);
		mMsgNet = new global_net_class(this);
		mMailNet = new Mail_Request(this);
		mTradeNet = new SH_Trade_Request(this);

		// With num 0 (no [certify] section) both links get an empty array and a count of 0.
		int num = mCfgFile.ReadInt("certify", "num", 0);
		String[] certify = new String[num];
		for (int i = 0; i < num; i++) {
			certify[i] = mCfgFile.ReadString("certify", "addr" + (i + 1), "");
		}
		// The certify link keeps this list as its first address list.
		mCertifyNet.setAddr(certify, num);
		// The quote link starts on the same list: the SMS check of the login (144/20, 21) goes out
		// on it before a login reply names the quote servers.
		mNetClass.setAddr(certify, num);

		addMarqueeIndex(1, "000001", "上证指数");
		addMarqueeIndex(2, "399001", "深证成指");
		addMarqueeIndex(3, "999999", "恒生指数");

		// Restores the list, its owner mSaveUser and its time mSaveTime from the "mystock"
		// preferences.
		LoadMyStockData();
		IPTestModule.getInstance().setApp(this);
	}

	/**
	 * Builds a bare marquee entry that only names the stock; the quote fields stay at their
	 * defaults until data arrives. name_w is given the same text as name.
	 */
	private void addMarqueeIndex(int market, String code, String name) {
		tagLocalStockData index = new tagLocalStockData();
		index.market = (byte) market;
		index.code = code;
		index.name = name;
		index.name_w = name;
		mMarqueeIndexList.add(index);
	}

	/**
	 * Maps null to "" so that login fields and lengths never see null.
	 */
	private static String stringOf(String s) {
		return s == null ? "" : s;
	}

	// ================================================================== connections

	public Mail_Request getMailNet() {
		return mMailNet;
	}

	public global_net_class getNetClass() {
		return mNetClass;
	}

	/**
	 * Quote replies go to this Handler; getMainHandler returns whatever mNetClass currently holds.
	 */
	public void setMainHandler(Handler handler) {
		mNetClass.setMainHandler(handler);
	}

	public Handler getMainHandler() {
		return mNetClass.getHandler();
	}

	public void setCertifyNetHandler(Handler handler) {
		mCertifyNet.setMainHandler(handler);
	}

	public void setMailNetHandler(Handler handler) {
		mMailNet.setMainHandler(handler);
	}

	public void setMsgNetHandler(Handler handler) {
		mMsgNet.setMainHandler(handler);
	}

	public void setTradeHandler(Handler handler) {
		mTradeNet.setMainHandler(handler);
	}

	// ================================================================== address lists

	public void resetAddrNum() {
		mAddrNum = 0;
	}

	/**
	 * Appends while there is room; for example, with 12 addresses offered, the first 10 are kept
	 * and mAddrNum ends at 10.
	 */
	public void addAddress(String addr) {
		if (mAddrNum < mHQAddress.length) {
			mHQAddress[mAddrNum++] = addr;
		}
	}

	public void resetAddrNum_Trade() {
		mTrade_AddrNum = 0;
	}

	public void addAddress_Trade(String addr) {
		if (mTrade_AddrNum < mTrade_Address.length) {
			mTrade_Address[mTrade_AddrNum++] = addr;
		}
	}

	public void resetAddrNum_Mail() {
		mAddrNum_Mail = 0;
	}

	public void addAddress_Mail(String addr) {
		if (mAddrNum_Mail < mHQAddress_Mail.length) {
			mHQAddress_Mail[mAddrNum_Mail++] = addr;
		}
	}

	public void resetAddrNum_Msg() {
		mAddrNum_Msg = 0;
	}

	public void addAddress_Msg(String addr) {
		if (mAddrNum_Msg < mHQAddress_Msg.length) {
			mHQAddress_Msg[mAddrNum_Msg++] = addr;
		}
	}

	public void resetPushAddrNum() {
		mPush_Address.clear();
	}

	public void addPushAddress(String addr) {
		mPush_Address.add(addr);
	}

	// ================================================================== login, user, device

	/**
	 * Rights string of the login reply (field 35): "l2=<n>,hk=<n>" (0 = none; hk 1 delayed,
	 * 2 real-time).
	 */
	public void SetRights(String rights) {
		m_l2rights = STD.GetParaInt(rights, "l2", '=', ',');
		m_hkrights = STD.GetParaInt(rights, "hk", '=', ',');
	}

	/**
	 * isQL, set from [app] ql, picks which rights message string is shown.
	 */
	public String getRightsMsg() {
		return getResources().getString(isQL ? R.string.rights_ql : R.string.rights_tg);
	}

	/** Rights of the last login; a new login fills them again. */
	public void resetLoginDatas() {
		mLoginFlag = false;
		m_l2rights = 0;
		m_hkrights = 0;
		m_pricealarm_rights = 0;
	}

	/** Logs the user out: back to guest, and the saved login is no longer used at start. */
	public void unLogin() {
		mUser = "";
		mPassWord = "";
		mPhoneNum = "";
		saveUser("", "");
	}

	/**
	 * Local time plus the offset taken from the server, so both sides compare times on the
	 * server's clock.
	 */
	public long getServerTime() {
		return STD.getCurDataTime() + mTimeOffset;
	}

	/**
	 * Without the phone permission, the SecurityException gives "" instead of a crash; a null
	 * number also becomes "".
	 */
	public String getPhoneNum() {
		try {
			TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
			return stringOf(tm.getLine1Number());
		} catch (SecurityException e) {
			return "";
		}
	}

	/**
	 * Uses the telephony device id when it is permitted and non-empty, and otherwise ANDROID_ID.
	 * The result can still be null, so callers wrap it as onCreate does with stringOf.
	 */
	public String getIMEI() {
		String id = null;
		try {
			TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
			id = tm.getDeviceId();
		} catch (SecurityException e) {
			L.e(TAG, "getIMEI--->" + e);
		}
		if (id == null || id.length() == 0) {
			id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		return id;
	}

	/**
	 * Returns the first IPv4 address of the active interface, or null when no interface qualifies.
	 */
	public String getLocalIpAddress() {
		NetworkInterface nif = getActiveInterface();
		if (nif == null) {
			return null;
		}
		for (InetAddress addr : Collections.list(nif.getInetAddresses())) {
			if (addr instanceof Inet4Address) {
				return addr.getHostAddress();
			}
		}
		return null;
	}

	/**
	 * Each byte is printed as two upper-case hex digits and joined by ':'. For example, bytes 0x0A
	 * and -86 give "0A:AA", because a negative byte is formatted as its value plus 256. The result
	 * is null when there is no active interface or no hardware address.
	 */
	public String getLocalMacAddress() {
		NetworkInterface nif = getActiveInterface();
		if (nif == null) {
			return null;
		}
		try {
			byte[] mac = nif.getHardwareAddress();
			if (mac == null) {
				return null;
			}
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < mac.length; i++) {
				if (i > 0) {
					sb.append(':');
				}
				sb.append(String.format("%02X", mac[i]));
			}
			return sb.toString();
		} catch (IOException e) {
			return null;
		}
	}

	/** The first interface that is up, not loopback and has an IPv4 address. */
	private NetworkInterface getActiveInterface() {
		// A socket error while listing interfaces is logged and ends the search with null.
		try {
			for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				if (!nif.isUp() || nif.isLoopback()) {
					continue;
				}
				for (InetAddress addr : Collections.list(nif.getInetAddresses())) {
					if (addr instanceof Inet4Address) {
						return nif;
					}
				}
			}
		} catch (IOException e) {
			L.e(TAG, "getActiveInterface--->" + e);
		}
		return null;
	}

	/**
	 * Gives 0 when the package lookup fails.
	 */
	public int getAppVersionCode() {
		try {
			return getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}

	/**
	 * Gives "" when no token has been saved yet; onCreate uses that empty length to ask the server
	 * for a new one.
	 */
	public String getDeviceToken() {
		SPHelper sp = new SPHelper(this, global_net_class.DEVICETOKEN_SAVE_FILE);
		return stringOf(sp.getValue(global_net_class.DEVICETOKEN_SAVE_KEY));
	}

	public int getOpenPriceAlarmListTag() {
		SPHelper sp = new SPHelper(this, "MsgSetting");
		return sp.getValueInt("openpricealarmlistTag", 0);
	}

	/**
	 * Mail id of the current user's latest stored mail (MailDBUtils.getLastMailID, the id the
	 * mail list request also sends); 0 when none is stored.
	 */
	public static long getCurrentMailID() {
		return MailDBUtils.getInstance(sApp).getLastMailID(sApp.mUser);
	}

	/**
	 * Reads the saved login from profile.txt in the app data dir (same layout as LoginActivity:
	 * int encLenUser, encLenPwd, strLenUser, strLenPwd, then both ciphertexts with
	 * HQ_DEFAULT_KEY). No file gives "" and "".
	 */
	public void readUserInfo(PublicData.UserInfo info) {
		// Both fields are reset first, so a missing, short or unreadable file leaves them as "".
		info.user = "";
		info.password = "";
		File file = new File(getApplicationInfo().dataDir, PROFILE_FILE);
		// Fewer than 16 bytes means there is not even the four-int header; the 0-byte file
		// saveUser writes on logout ends here.
		if (!file.exists() || file.length() < 16) {
			return;
		}
		try {
			FileInputStream in = new FileInputStream(file);
			byte[] data = new byte[(int) file.length()];
			in.read(data, 0, data.length);
			in.close();
			int lenUser = MyByteBuffer.getInt(data, 0);
			int lenPwd = MyByteBuffer.getInt(data, 4);
			int strLenUser = MyByteBuffer.getInt(data, 8);
			int strLenPwd = MyByteBuffer.getInt(data, 12);
			// The user ciphertext starts right after the header at 16, and the password follows at
			// 16 + lenUser. For example, with lenUser 40 the password is read from offset 56.
			info.user = decryptProfile(data, 16, lenUser, strLenUser);
			info.password = decryptProfile(data, 16 + lenUser, lenPwd, strLenPwd);
		} catch (IOException e) {
			L.e(TAG, "readUserInfo--->" + e);
		}
	}

	/**
	 * Saves the login for the next start: profile.txt, and the "push" preferences that the push
	 * service and the receivers read. An empty user clears both.
	 */
	public void saveUser(String user, String password) {
		File file = new File(getApplicationInfo().dataDir, PROFILE_FILE);
		try {
			// Opening the stream truncates the file, so when the check below fails the file is
			// left empty and readUserInfo then finds no saved login.
			FileOutputStream out = new FileOutputStream(file);
			// Both values must be non-empty and at most 36 UTF-8 bytes; for example, a 37-byte
			// user name saves nothing in profile.txt but still goes into the "push" preferences
			// below.
			if (user.length() > 0 && password.length() > 0
					&& user.getBytes(StandardCharsets.UTF_8).length <= PROFILE_BUF_MIN - 4
					&& password.getBytes(StandardCharsets.UTF_8).length <= PROFILE_BUF_MIN - 4) {
				byte[] data = new byte[PROFILE_BUF_MAX];
				int lenUser = encryptProfile(user, data, 16);
				int lenPwd = encryptProfile(password, data, 16 + lenUser);
				MyByteBuffer.putInt(data, 0, lenUser);
				MyByteBuffer.putInt(data, 4, lenPwd);
				// The header stores the string length in chars, which decryptProfile later uses to
				// cut the decrypted text.
				MyByteBuffer.putInt(data, 8, user.length());
				MyByteBuffer.putInt(data, 12, password.length());
				out.write(data);
			}
			out.close();
		} catch (IOException e) {
			L.e(TAG, "saveUser--->" + e);
		}

		// Written on every call, including an empty user on logout, so anything reading "push"
		// always sees the latest login.
		SPHelper sp = new SPHelper(this, "push");
		sp.putValue("mUser", user);
		sp.putValue("mPassWord", password);
		sp.putValueInt("mQSDM_4X", mLoginData.qsdm_4X);
		sp.putValueInt("mYYBDM", mLoginData.yybdm);
		sp.putValueInt("mSystem", mLoginData.platform);
		sp.putValueInt("mProduct", mLoginData.product);
		sp.putValue("mVerison", mLoginData.version);
		sp.putValue("mDeviceToken", mLoginData.deviceToken);
	}

	/**
	 * Copies the UTF-8 bytes into a 40-byte buffer and encrypts src.length bytes in place, with
	 * output capped at 40. It then writes the resulting size bytes at offset in out and returns
	 * that size so the caller can place the next field right after it.
	 */
	private int encryptProfile(String s, byte[] out, int offset) {
		byte[] src = s.getBytes(StandardCharsets.UTF_8);
		byte[] buf = new byte[PROFILE_BUF_MIN];
		System.arraycopy(src, 0, buf, 0, src.length);
		int size = CDataEncrypt.Encrypt(buf, 0, src.length, buf, 0, PROFILE_BUF_MIN,
				CDataEncrypt.HQ_DEFAULT_KEY);
		MyByteBuffer.putBytes(out, offset, buf, 0, size);
		return size;
	}

	/**
	 * Copies len ciphertext bytes into a zeroed 40-byte buffer and decrypts all 40 bytes. It then
	 * decodes them as UTF-8 and keeps the first strLen characters, dropping the padding.
	 */
	private String decryptProfile(byte[] data, int offset, int len, int strLen) {
		byte[] buf = new byte[PROFILE_BUF_MIN];
		MyByteBuffer.getBytes(data, offset, buf, 0, len);
		CDataEncrypt.Decrypt(buf, 0, buf.length, buf, 0, PROFILE_BUF_MIN, CDataEncrypt.HQ_DEFAULT_KEY);
		return new String(buf, StandardCharsets.UTF_8).substring(0, strLen);
	}

	// ================================================================== quote data

	public tagLocalStockData getCurrStockData() {
		return mCurrStockData;
	}

	public void setCurrStockData(tagLocalStockData stock) {
		// Copies into the shared instance, so the caller may reuse or drop its own object
		// afterwards.
		mCurrStockData.copy(stock);
	}

	public ArrayList<tagLocalTrendData> getTrendData() {
		return mTrendData;
	}

	/**
	 * Returns null for an out-of-range index instead of throwing, so drawing code can probe past
	 * the end.
	 */
	public tagLocalTrendData getTrendData(int index) {
		if (index < 0 || index >= mTrendData.size()) {
			return null;
		}
		return mTrendData.get(index);
	}

	public int getTrendNum() {
		return mTrendData.size();
	}

	public void resetTrendData() {
		mTrendData.clear();
	}

	public ArrayList<tagLocalKLineData> getKLineData() {
		return mKLineData;
	}

	public tagLocalKLineData getKLineData(int index) {
		if (index < 0 || index >= mKLineData.size()) {
			return null;
		}
		return mKLineData.get(index);
	}

	public int getKLineNum() {
		return mKLineData.size();
	}

	public void resetKLineData() {
		mKLineData.clear();
	}

	public ArrayList<tagLocalDealData> getDealData() {
		return mDealData;
	}

	public void resetDealData() {
		mDealData.clear();
	}

	public ArrayList<tagLocalStockData> getStockDataList() {
		return mStockDataList;
	}

	public ArrayList<tagLocalStockData> getIndexDataList() {
		return mIndexDataList;
	}

	public ArrayList<PublicData.STOCKINFO> getSearchList() {
		return mSearchList;
	}

	public void resetSearchData() {
		mSearchList.clear();
	}

	public ArrayList<PublicData.RADARINFO> getRadarList() {
		return mRadarList;
	}

	public ArrayList<PublicData.RADARINFO> getRadarMulList() {
		return mRadarMulList;
	}

	public PublicData.RADARCONTENT getRadarContent() {
		return mRadarContent;
	}

	public void resetRadarData() {
		// Replaces the content object instead of clearing it, so a reference taken earlier from
		// getRadarContent keeps the old data and does not see later fills.
		mRadarList.clear();
		mRadarContent = new PublicData.RADARCONTENT();
	}

	public void resetRadarMulData() {
		mRadarMulList.clear();
	}

	public ArrayList<PublicData.NEWSTYPEINFO> getNewsTypeList() {
		return mNewsTypeList;
	}

	public ArrayList<PublicData.NEWTITLE> getNewsTitleList() {
		return mNewsTitleList;
	}

	public PublicData.NEWSCONTENT getNewsContent() {
		return mNewsContent;
	}

	public ArrayList<PublicData.NEWSMULINFO> getNewsMulList() {
		return mNewsMulList;
	}

	// ================================================================== my-stock list

	public ArrayList<PublicData.STOCKINFO> getMyStockList() {
		return mMyStockList;
	}

	public PublicData.STOCKINFO getMyStock(int index) {
		// Unlike the quote getters, an out-of-range index throws IndexOutOfBoundsException here.
		return mMyStockList.get(index);
	}

	/** Codes of the list for 145/53 field 4: "market:code" joined by ';'. */
	public String getMyStockCodeList() {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < mMyStockList.size(); i++) {
			PublicData.STOCKINFO stock = mMyStockList.get(i);
			if (i > 0) {
				sb.append(';');
			}
			sb.append(stock.market).append(':').append(stock.code);
		}
		return sb.toString();
	}

	public boolean IsStockExist(String code, int market) {
		return findMyStock(code, market) >= 0;
	}

	/**
	 * Matches on market and code together, so the same code in two markets is two entries; name
	 * and zqlb are ignored.
	 */
	private int findMyStock(String code, int market) {
		for (int i = 0; i < mMyStockList.size(); i++) {
			PublicData.STOCKINFO stock = mMyStockList.get(i);
			if (stock.market == market && stock.code.equals(code)) {
				return i;
			}
		}
		return -1;
	}

	/** Returns 0 when added, -1 when already in the list, -2 when the list is full. */
	public int AddtoMyStock(tagLocalStockData data) {
		PublicData.STOCKINFO stock = new PublicData.STOCKINFO();
		stock.code = data.code;
		stock.market = data.market;
		stock.zqlb = data.zqlb;
		stock.name = data.name;
		return InsertToMyStock(mMyStockList.size(), stock);
	}

	public int AddtoMyStock(PublicData.STOCKINFO stock) {
		return InsertToMyStock(mMyStockList.size(), stock);
	}

	/**
	 * The duplicate check runs before the size check, so a full list offered a stock it already
	 * holds returns -1, not -2. index must lie in 0..size, or the list insert throws.
	 */
	public int InsertToMyStock(int index, PublicData.STOCKINFO stock) {
		if (IsStockExist(stock.code, stock.market)) {
			return -1;
		}
		if (mMyStockList.size() >= MAX_MYSTOCK) {
			return -2;
		}
		// Stores a fresh copy so that later changes to the caller's object do not reach the list.
		PublicData.STOCKINFO item = new PublicData.STOCKINFO();
		item.code = stock.code;
		item.market = stock.market;
		item.zqlb = stock.zqlb;
		item.name = stock.name;
		mMyStockList.add(index, item);
		myStockChanged();
		return 0;
	}

	/** Returns 0 when removed, -1 when index is not in the list. */
	public int RemoveFromMyStock(int index) {
		// Checking the range here also covers the -1 from findMyStock when the overload below is
		// given a stock that is not in the list.
		if (index < 0 || index >= mMyStockList.size()) {
			return -1;
		}
		mMyStockList.remove(index);
		myStockChanged();
		return 0;
	}

	public int RemoveFromMyStock(PublicData.STOCKINFO stock) {
		return RemoveFromMyStock(findMyStock(stock.code, stock.market));
	}

	/**
	 * to is a position in the list after the removal. For example, [A, B, C] with from 0 and to 2
	 * gives [B, C, A].
	 */
	public void MoveMyStock(int from, int to) {
		PublicData.STOCKINFO stock = mMyStockList.remove(from);
		mMyStockList.add(to, stock);
		myStockChanged();
	}

	/** Refreshes the stored name and class of entry index from a quote of the same stock. */
	public void UpdateMyStock(int index, tagLocalStockData data) {
		if (index < 0 || index >= mMyStockList.size()) {
			return;
		}
		PublicData.STOCKINFO stock = mMyStockList.get(index);
		if (stock.market == data.market && stock.code.equals(data.code)) {
			stock.name = data.name;
			stock.zqlb = data.zqlb;
		}
	}

	/** Empties the local list only; the saved time is kept, so the server copy comes back. */
	public void clearMyStock() {
		mMyStockList.clear();
		// mUploadFlag is left as it is and the old time is rewritten, so the empty list does not
		// count as a newer edit.
		SaveMyStockData_Ex(mSaveTime);
	}

	/** A user edit: stamped with the server time, saved, and to be uploaded. */
	private void myStockChanged() {
		// The server-time stamp lets the sync compare this edit against the server copy's time.
		mUploadFlag = true;
		SaveMyStockData_Ex(getServerTime());
	}

	/** True when the saved list belongs to the user now logged in. */
	public boolean IsMyLocalStock() {
		// A guest with an empty user matches a list saved while no one was logged in ("" equals
		// "").
		return mSaveUser != null && mSaveUser.equals(mUser);
	}

	public String getSavedTime() {
		return String.valueOf(mSaveTime);
	}

	public void SaveMyStockData_Ex(String time) {
		// The string must be a decimal number of milliseconds; anything else throws
		// NumberFormatException.
		SaveMyStockData_Ex(Long.parseLong(time));
	}

	/**
	 * Saving records the current mUser as the list's owner along with the time.
	 */
	public void SaveMyStockData_Ex(long time) {
		mSaveTime = time;
		mSaveUser = mUser;
		SharedPreferences.Editor editor = getSharedPreferences(MYSTOCK_FILE, 0).edit();
		// Clearing first removes stock entries left over from an earlier, longer list, so only
		// 1..num remain.
		editor.clear();
		editor.putString("user", mSaveUser);
		editor.putLong("time", mSaveTime);
		editor.putInt("num", mMyStockList.size());
		for (int i = 0; i < mMyStockList.size(); i++) {
			PublicData.STOCKINFO stock = mMyStockList.get(i);
			editor.putString("stock" + (i + 1), stock.market + "," + stock.zqlb + "," + stock.code
					+ "," + stock.name);
		}
		// commit writes synchronously, so the list is on disk before the method returns.
		editor.commit();
	}

	private void LoadMyStockData() {
		SharedPreferences sp = getSharedPreferences(MYSTOCK_FILE, 0);
		mSaveUser = sp.getString("user", "");
		mSaveTime = sp.getLong("time", 0);
		int num = sp.getInt("num", 0);
		mMyStockList.clear();
		// Fields of each entry are read by 1-based position: 1 market, 2 zqlb, 3 code, 4 name.
		for (int i = 0; i < num; i++) {
			String s = sp.getString("stock" + (i + 1), "");
			PublicData.STOCKINFO stock = new PublicData.STOCKINFO();
			stock.market = (byte) STD.GetValueInt(s, 1, ',');
			stock.zqlb = (byte) STD.GetValueInt(s, 2, ',');
			stock.code = STD.GetValue(s, 3, ',');
			stock.name = STD.GetValue(s, 4, ',');
			mMyStockList.add(stock);
		}
	}

	/**
	 * Sends the list with its time (145/53 sync) as soon as the quote link is logged in, trying
	 * again every 30 s until then. A server list that replaces the local one cancels it.
	 */
	public void startUploadImmediately() {
		// Starting again replaces any pending upload, so only one upload timer ever runs.
		cancelUploadTimer();
		final Timer timer = new Timer(true);
		mUploadTimer = timer;
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				// Not logged in yet: skip this run and try again after UPLOAD_RETRY.
				if (!mLoginFlag) {
					return;
				}
				// The list goes out with mSaveTime split into a date and a time, so the server can
				// tell which copy is newer.
				globalNetProcess.Request53(mNetClass, mLoginData, mUser, 1,
						STD.getCurDate(mSaveTime), STD.getCurTime(mSaveTime), getMyStockCodeList());
				mUploadFlag = false;
				// Cancels through the captured timer, not mUploadTimer, so it stops itself even if
				// the field has been cleared or replaced meanwhile.
				timer.cancel();
			}
		}, 0, UPLOAD_RETRY);
	}

	public void cancelUploadTimer() {
		if (mUploadTimer != null) {
			mUploadTimer.cancel();
			mUploadTimer = null;
		}
	}

	/** Asks for the server copy of the list (145/52) again after 30 s. */
	public void startDownloadTimer() {
		// A new request replaces a pending one, so only the latest delay counts.
		cancelDownloadTimer();
		final Timer timer = new Timer(true);
		mDownloadTimer = timer;
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				// Runs once only: when not logged in after the delay nothing is sent and there is
				// no retry.
				if (mLoginFlag) {
					globalNetProcess.DownloadMyStock(mNetClass, mSaveTime, mUser, mVersion,
							mProduct, mPlatform);
				}
				// Cancelling after the single run ends the timer's thread.
				timer.cancel();
			}
		}, DOWNLOAD_DELAY);
	}

	public void cancelDownloadTimer() {
		if (mDownloadTimer != null) {
			mDownloadTimer.cancel();
			mDownloadTimer = null;
		}
	}

	// ================================================================== screen config

	/** Columns of quote list screen funcId from qlmobile.cfg [hq_<funcId>]. */
	public void initConfig_HQ(int funcId) {
		// Every call replaces all the hq_cfg_* arrays. A missing section gives num 0 and empty
		// arrays. For example, col1 = "A,B,5,7" gives head "A", name "B", field id 5 and sort
		// request id 7.
		String section = "hq_" + funcId;
		int num = mCfgFile.ReadInt(section, "num", 0);
		hq_cfg_heads = new CharSequence[num];
		hq_cfg_names = new CharSequence[num];
		hq_cfg_ids = new int[num];
		hq_cfg_sortType = new int[num];
		for (int i = 0; i < num; i++) {
			String s = mCfgFile.ReadString(section, "col" + (i + 1), "");
			hq_cfg_heads[i] = STD.GetValue(s, 1, ',');
			hq_cfg_names[i] = STD.GetValue(s, 2, ',');
			hq_cfg_ids[i] = STD.GetValueInt(s, 3, ',');
			hq_cfg_sortType[i] = STD.GetValueInt(s, 4, ',');
		}
		hq_cfg_reqids = readIdList(section, "reqids");
		hq_cfg_reqids_fix = readIdList(section, "reqids_fix");
	}

	/**
	 * Splits on commas and trims each item. Each id is narrowed to a byte, keeping only the low 8
	 * bits. An empty or missing key gives a zero-length array, and a non-numeric item throws
	 * NumberFormatException.
	 */
	private byte[] readIdList(String section, String key) {
		String s = mCfgFile.ReadString(section, key, "");
		if (s.length() == 0) {
			return new byte[0];
		}
		String[] items = s.split(",");
		byte[] ids = new byte[items.length];
		for (int i = 0; i < items.length; i++) {
			ids[i] = (byte) Integer.parseInt(items[i].trim());
		}
		return ids;
	}

	/** Mail tabs from qlmobile.cfg [mail_<funcId>]. */
	public void initConfig_mail(int funcId) {
		// For example, title1 = "X,3" gives tab text "X" with id 3; a missing section gives empty
		// arrays.
		String section = "mail_" + funcId;
		int num = mCfgFile.ReadInt(section, "num", 0);
		mail_titles = new CharSequence[num];
		mail_titleIds = new int[num];
		for (int i = 0; i < num; i++) {
			String s = mCfgFile.ReadString(section, "title" + (i + 1), "");
			mail_titles[i] = STD.GetValue(s, 1, ',');
			mail_titleIds[i] = STD.GetValueInt(s, 2, ',');
		}
	}

	/** Choices of the "more" grid from qlmobile.cfg [more_<funcId>]. */
	public void initConfig_more(int funcId) {
		String section = "more_" + funcId;
		// The column count is read on its own, so the grid shape does not depend on how many
		// choices are listed.
		choice_num = mCfgFile.ReadInt(section, "columns", 0);
		int num = mCfgFile.ReadInt(section, "num", 0);
		more_choices = new CharSequence[num];
		more_choiceIds = new int[num];
		more_choiceImagFileNames = new String[num];
		for (int i = 0; i < num; i++) {
			String s = mCfgFile.ReadString(section, "choice" + (i + 1), "");
			more_choices[i] = STD.GetValue(s, 1, ',');
			more_choiceIds[i] = STD.GetValueInt(s, 2, ',');
			more_choiceImagFileNames[i] = STD.GetValue(s, 3, ',');
		}
	}

	/** Columns of a legacy trade list (trade_cfg_*) from the trade config. */
	public void initConfig(int funcId) {
		// The legacy fields take the query's tradeHV_* members, and they hold the same objects the
		// query returned, not copies.
		tag_Trade_Query query = m_TradeCfgMgr.initConfig(funcId);
		trade_cfg_heads = query.tradeHV_cfg_heads;
		trade_cfg_names = query.tradeHV_cfg_names;
		trade_cfg_ids = query.tradeHV_cfg_ids;
		trade_cfg_table_IdName = query.tradeHV_cfg_table_IdName;
		trade_cfg_array_ColItems = query.tradeHV_cfg_array_ColItems;
		trade_cfg_array_ColItems_layout = query.tradeHV_cfg_array_ColItems_layout;
	}

	/** Columns of a trade HV list (tradeHV_cfg_*) from the trade config. */
	public void initConfig_Trade(int funcId) {
		// Reads the same kind of query as initConfig but fills the tradeHV_cfg_* group instead, so
		// both groups can be held at once.
		tag_Trade_Query query = m_TradeCfgMgr.initConfig(funcId);
		tradeHV_cfg_heads = query.tradeHV_cfg_heads;
		tradeHV_cfg_names = query.tradeHV_cfg_names;
		tradeHV_cfg_ids = query.tradeHV_cfg_ids;
		tradeHV_cfg_table_IdName = query.tradeHV_cfg_table_IdName;
		tradeHV_cfg_array_ColItems = query.tradeHV_cfg_array_ColItems;
		tradeHV_cfg_array_ColItems_layout = query.tradeHV_cfg_array_ColItems_layout;
	}

	// ================================================================== price alarm screens

	/** Closes the price-alarm screens that registered in m_activityList. */
	public void clearActivityList() {
		// Each screen is asked to finish, and the list is emptied afterwards, so it can be filled
		// again from scratch.
		for (Activity activity : m_activityList) {
			activity.finish();
		}
		m_activityList.clear();
	}
}
