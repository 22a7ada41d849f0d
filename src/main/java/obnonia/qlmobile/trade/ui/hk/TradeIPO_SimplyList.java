/*
 * Shows a two-column list for one security code (mZQDM), filled from the MDBF record set that a
 * trade network request returns in a message. Inflation runs initCtrls and then initCtrlsListener,
 * so the list type must be set before inflation for the item-click listener to attach. sendRequest
 * and item clicks both reach through mHost, so setHost and setZQDM must be called before any
 * request. The proc_MSG_* methods take the reply messages: each clears the loading state, then
 * either loads rows, shows an error, or offers a dialog that leads to the login view.
 */
package obnonia.qlmobile.trade.ui.hk;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Map;

import obnonia.qlmobile.R;
import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.data.MDBF;
import obnonia.qlmobile.tools.L;
import obnonia.qlmobile.trade.ui.TradeListAdapter;
import obnonia.qlmobile.trade.ui.TradeListItemView;
import obnonia.qlmobile.trade.ui.Trade_Define_UI;
import obnonia.qlmobile.ui.MsgPrompt;

public class TradeIPO_SimplyList extends RelativeLayout{
	protected boolean mLoading;						// 是否正在加载数据(没加载完成则不请求)
	protected AbsListView.OnScrollListener mListScrollListener;
	protected AdapterView.OnItemClickListener mListItemClickListener;		// 选中item监听
	protected View mSelItem;							// 当前选中的item
	public QLMobile mMyApp;
	public Context mContext;
	protected static final int LISTNUM_DEFAULT=50;		//列表项默认个数
	public static final String TAG = TradeIPO_SimplyList.class.getSimpleName();
	protected int mMSGID;
	public static final int LIST_GOUMAI = 1;	// 认购
	public static final int LIST_RONGZI = 2;	// 融资
	public String mZQDM;						// 证券代码
	public int mParentBuyType;
	/**
	 * Set only in loadListData, from the last row of a buy-type list; reset to 0 when either field
	 * fails to parse.
	 */
	public float mSGRate = 0;					// 认购额度/认购股数
	/**
	 * Read by initCtrls, refreshCtrls, loadListData and sendRequest, and once by
	 * initCtrlsListener, which attaches the click listener only for LIST_GOUMAI.
	 */
	private int mListType = LIST_GOUMAI;
	protected ArrayList<TradeListItemView.ListData> mListDatas;		// 列表数据
	protected ArrayList<Map<String, String>> mListDetailDatas;
	protected ListView mListView;
	protected TradeListAdapter mListAdapter;
	protected int mShowNum=0;					// 显示个数
	protected int mVisiblePos=0;					// 第一个可见位置
	protected int mCount=0;
	protected int mTotalNum;									// 查询到的总个数
	protected int mRequestNum=LISTNUM_DEFAULT;				// 请求个数
	protected int mStartPos=0;													// 请求起始位置
	protected MDBF mdbf = new MDBF();
	TradeListItemView.ListData mListData;
	/**
	 * -1 means no row has been picked yet; set from the clicked position.
	 */
	protected int mSelItemIndex = -1;
	private TradeIPO_Buy_List mHost;
	TextView m_txt_title1,m_txt_title2;
	
	public TradeIPO_SimplyList(Context context) {
		super(context);
		mMyApp=(QLMobile)context.getApplicationContext();
		mContext = context;


	}
	public TradeIPO_SimplyList(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		mMyApp=(QLMobile)context.getApplicationContext();
		mContext = context;
	}
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		L.i(TAG, "onFinishInflate");
		initCtrls();
		initCtrlsListener();
		
	}
	
	public void initConfig()
	{
		
	}
	
	/**
	 * The null guards make repeat calls harmless: the adapter and row lists are created once, and
	 * the titles are fixed from mListType at first call. refreshCtrls updates the titles after a
	 * later type change.
	 */
	public void initCtrls(){
		if (mListView == null) {
			L.i(TAG, "initCtrls--->mListView == null");
			mListView = (ListView) this.findViewById(R.id.listview);
			mListDatas = new ArrayList<TradeListItemView.ListData>();
			mListDetailDatas = new ArrayList<Map<String, String>>();
			
			// The adapter shares mListDatas, so changes to that list show after
			// notifyDataSetChanged.
			mListAdapter = new TradeListAdapter(mMyApp, mContext,null, mListView, mListDatas, 18);
			mListView.setAdapter(mListAdapter);
			mListAdapter.showLoading(false);
		}
		
		if (m_txt_title1 == null) {
			m_txt_title1 = (TextView)this.findViewById(R.id.txt_title1);
			m_txt_title1.setText(mListType  == LIST_GOUMAI ? "申请股数":"融资区间");
		}
		if (m_txt_title2 == null) {
			m_txt_title2 = (TextView)this.findViewById(R.id.txt_title2);
			m_txt_title2.setText(mListType  == LIST_GOUMAI ? "申请时应缴款项":"融资利率");
		}
	}
	public void initCtrlsListener(){
		mListScrollListener = new AbsListView.OnScrollListener() {
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				mShowNum = visibleItemCount;
				mVisiblePos = firstVisibleItem;
			}
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Paging runs only when scrolling stops, no request is in flight, and the adapter
				// holds fewer rows than the reported total. For example, with a total of 120, a
				// count of 50 and a first visible row of 30, the start moves to 30 and a request
				// is sent without clearing the rows.
				if (scrollState == OnScrollListener.SCROLL_STATE_IDLE && !mLoading) {
					mCount = mListAdapter.getCount();
					if (mCount < mTotalNum) {
						if (mStartPos <= mVisiblePos) {
							mLoading = true;
							mListAdapter.showLoading(true);
						}
						mRequestNum = 50;
						mStartPos = mVisiblePos;
						sendRequest(0);
					}
					
				}
				
			}
		};

		mListItemClickListener = new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The bounds check ignores clicks on rows past the data, such as the adapter's
				// loading row.
				if (position < mListDatas.size()){
					if (mListType != LIST_RONGZI)
					{
						L.d(TAG, "onItemClick--->pos = " + position + ", mListType = " + mListType);
						mSelItem = view;
						mSelItemIndex =  position;
						mListData = mListDatas.get(position);
						// The first column of the picked row goes to the parent window as the
						// quantity value.
						String val =  mListData.getField(0).name;
						L.d(TAG, "val = " + val);
						mHost.mWnd.mParentWnd.setValue_SGSL(val);
						
						if (mMyApp.mTradeQSDM == 106)
						{
							if (mdbf == null)
							{
								L.e(TAG, "onItemClick--->mdbf==null!");
								return;
							}
							
							// Only positions within the records of mdbf copy the amount fields.
							if (position < mdbf.GetRecNum())
							{
								mdbf.Goto(position);
								String val_yjke = new String();
								// Buy type 0 reads field 61 and type 1 reads field 62. Any other
								// type leaves the value empty but still passes it on.
								if (mParentBuyType == 0)
								{
									val_yjke = mdbf.GetFieldValueString(61);
									
								}else if (mParentBuyType == 1)
								{
									val_yjke = mdbf.GetFieldValueString(62);
									
								}
								mHost.mWnd.mParentWnd.setValue_YJKE(val_yjke);
								val_yjke = new String();
								String val_sgje = mdbf.GetFieldValueString(56);
								mHost.mWnd.mParentWnd.setValue_SGJE(val_sgje);
							}
						}
						
						// The host window closes after any in-range buy-list click, whether or not
						// the amount fields were copied.
						mHost.mWnd.close();
					}

				}
			}
		};
		if(mListType == LIST_GOUMAI)
		{
			mListView.setOnItemClickListener(mListItemClickListener);
		}
	}
	protected void loadListData() {
		
		// A total of zero clears both lists first. Otherwise the rows decoded below are appended
		// to what is already shown, which is how scroll paging grows the list.
		mTotalNum = mMyApp.mItemCount;
		if (mTotalNum == 0)
		{
			mListDetailDatas.clear();
			mListDatas.clear();
			
		}
		L.d(TAG, "loadListData total = " + mTotalNum +" : RecNum = " + mdbf.GetRecNum());
		mdbf.GetRecNum();
		
		// 解析返回加载数据
		for (int i = 0; i < mdbf.GetRecNum(); ++i) {
			mdbf.Goto(i);
			TradeListItemView.ListData listData = new TradeListItemView.ListData();
			int itemWidth;
			String item1, item2;
			// Each of the two columns takes half the screen width, for example 540 pixels on a
			// 1080-pixel screen.
			itemWidth = mMyApp.mScreenSize.widthPixels / 2;
			int id1, id2;
			// The buy list reads fields 55 and 56. Every other list type reads 51 and 52.
			if (mListType == LIST_GOUMAI){
				id1 = 55;
				id2 = 56;
			}
			else {
				id1 = 51;
				id2 = 52;
			}
			item1 = mdbf.GetFieldValueString(id1);
			listData.addListField(mdbf.GetFieldValueString(id1), itemWidth,
					Trade_Define_UI.COLOR_TXT_LISTITEM_BLACK );

			item2 = mdbf.GetFieldValueString(id2);
			listData.addListField(mdbf.GetFieldValueString(id2), itemWidth,
					Trade_Define_UI.COLOR_TXT_LISTITEM_BLACK );
			L.d(TAG, "loadListData--->index = " + i + ", item1 = " + item1 + ", item2 = " + item2);
			
			mListDatas.add(listData);
			
			// Only the last record sets the rate. For example, with "1000" and "5000" it becomes
			// 5.0. A first value of zero yields an infinite or NaN float rather than reaching the
			// catch.
			if ((mListType == LIST_GOUMAI) && (i == mdbf.GetRecNum() -1))
			{
				try {
					float fval1 = Float.parseFloat(item1);
					float fval2 = Float.parseFloat(item2);
					mSGRate = fval2 / fval1;
					L.e(TAG, "loadListData--->mSGRate = " + mSGRate);
				} catch (Exception e) {
					e.printStackTrace();
					L.e(TAG, "loadListData");
					mSGRate = 0;
				}
			}
			
		}

		L.d(TAG, "loadListData--->mListType = " + mListType + ", mListDatas.size = " + mListDatas.size());
		// 更新数据
		mListAdapter.notifyDataSetChanged();
	}
	public void sendRequest(int i) {
		// A null or empty code sends nothing and leaves the loading state as it was.
		if ((mZQDM != null) && (mZQDM.length() >0))
		{
			// The app-wide flag suppresses exactly one request and is cleared as it is consumed.
			if (mMyApp.mTradeNotRequestFlag) {
				mMyApp.mTradeNotRequestFlag = false;
			} else {
				L.d(TAG, "SendRequest");
				// A nonzero argument starts a fresh query by clearing the rows and the page start.
				// Zero, used by scroll paging, keeps the rows.
				if (i != 0) {
					mListDetailDatas.clear();
					mListDatas.clear();
					mStartPos = 0;
				}
				mLoading = true;
				mListAdapter.showLoading(true);
				// The network object is pointed at the host's handler before each request, so
				// setHost must already have run.
				mMyApp.mTradeNet.setMainHandler(mHost.mHandler);
				if (mListType == LIST_GOUMAI)
				{
					mMyApp.mTradeNet.Request_IPO_Query_BuyScheme(mZQDM);
				}
				else if (mListType == LIST_RONGZI)
				{
					mMyApp.mTradeNet.Request_IPO_Query_InterestRate(mZQDM);
				}
			}
		}
		else
		{
			L.e(TAG, "SendRequest--->mZQDM==null!");
		}
		
	}
	public void proc_MSG_UPDATE_DATA(Message msg)
	{
		// 隐藏加载框
		if (mLoading) {
			mLoading = false;
			mListAdapter.showLoading(false);
		}
		
		// The record set is replaced only for replies 163 and 164. Any other arg1 just hides the
		// loading row.
		if (msg.arg1 == 163)
		{
			L.d(TAG, "proc_MSG_UPDATE_DATA--->Func_IPO_Query_BuyScheme");
			mdbf = (MDBF)msg.obj;
			loadListData();
		}
		else if (msg.arg1 == 164)
		{
			L.d(TAG, "proc_MSG_UPDATE_DATA--->Func_IPO_Query_InterestRate");
			mdbf = (MDBF)msg.obj;
			loadListData();
		}
		
	}
	public void proc_MSG_RET_ERROR(Message msg)
	{
		// 隐藏加载框
		if (mLoading) {
			mLoading = false;
			mListAdapter.showLoading(false);
		}
		// The message object must be a String. An empty one hides the loading row with no prompt.
		String err = (String)msg.obj;
		if (err.length() > 0)
			MsgPrompt.showMsg(mContext, "提示", err);
		
	}
	public void proc_MSG_TIMEOUT(Message msg)
	{
		// 隐藏加载框
		if (mLoading) {
			mLoading = false;
			mListAdapter.showLoading(false);
		}
		// The dialog appears only when IsInOtherTabNotTrade is false. Confirming it switches the
		// tab host to the login view.
		if (!mMyApp.mTabHost.IsInOtherTabNotTrade())
		{
			new AlertDialog.Builder(mMyApp.mTabHost)
			.setTitle(R.string.trade_timeout_title)
			.setMessage(R.string.trade_timeout_msg)
			.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					mMyApp.mTabHost.changeToLoginView();
				}
			}).create().show();
		}
	}
	public void proc_MSG_LOCK(Message msg)
	{
		L.d(TAG, "proc_MSG_LOCK");
		// 隐藏加载框
		if (mLoading) {
			mLoading = false;
			mListAdapter.showLoading(false);
		}
		if (!mMyApp.mTabHost.IsInOtherTabNotTrade())
		{
			// Same flow as the timeout case, with the lock title and message.
			new AlertDialog.Builder(mMyApp.mTabHost)
			.setTitle(R.string.trade_lock_title)
			.setMessage(R.string.trade_lock_msg)
			.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					mMyApp.mTabHost.changeToLoginView();
				}
			}).create().show();
		}
	}
	public void proc_MSG_DISCONNECT(Message msg)
	{
		L.d(TAG, "proc_MSG_DISCONNECT");
		// 隐藏加载框
		if (mLoading) {
			mLoading = false;
			mListAdapter.showLoading(false);
		}
		if (!mMyApp.mTabHost.IsInOtherTabNotTrade())
		{
			new AlertDialog.Builder(mMyApp.mTabHost)
			.setTitle(R.string.trade_disconnect_title)
			.setMessage(R.string.trade_disconnect_msg)
			.setCancelable(false)
			.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					mMyApp.mTabHost.changeToLoginView();
				}
			}).create().show();
		}
	}
	/**
	 * Requires initCtrls to have created the adapter. The size checks skip clearing lists that are
	 * already empty.
	 */
	public void resetCtrls(){
		if (mListDatas != null && mListDatas.size() > 0)
			mListDatas.clear();
		if (mListDetailDatas != null && mListDetailDatas.size() > 0)
			mListDetailDatas.clear();
		mListAdapter.notifyDataSetChanged();
	}
	public void refreshCtrls(){
		if (m_txt_title1 != null)
			m_txt_title1.setText(mListType == LIST_GOUMAI ? "申请股数":"融资区间");
		if (m_txt_title2 != null)
			m_txt_title2.setText(mListType == LIST_GOUMAI ? "申请时应缴款项":"融资利率");
	}
	public void setHost(TradeIPO_Buy_List obj)
	{
		mHost = obj;
	}
	public void setParentBuyType(int type)
	{
		mParentBuyType = type;
	}
	/**
	 * Changing the type after inflation does not re-attach the click listener. Call refreshCtrls
	 * to update the titles.
	 */
	public void setListType(int type)
	{
		mListType = type;
	}
	public void setZQDM(String zqdm)
	{
		mZQDM = zqdm;
	}
}
