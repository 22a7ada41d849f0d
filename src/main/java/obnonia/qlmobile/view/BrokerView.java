/*
 * A compound view that inflates the stockinfo_broker layout and feeds one stock data object to
 * four child controls. The children are a price view, a price board, and two Ctrl_HK10_Scroller
 * instances set up as the buy side and the sell side. updateAllData fetches the current data from
 * the application object, and it also runs whenever the window becomes visible. setHandler passes
 * the handler and the application object down to both scrollers. Both constructors run initView,
 * which inflates once, finds the children, sets the scroller types and resets them.
 */
package obnonia.qlmobile.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import obnonia.qlmobile.R;
import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.data.tagLocalStockData;
import obnonia.qlmobile.tools.L;

public class BrokerView extends LinearLayout{
	public static final String TAG = BrokerView.class.getSimpleName();
	protected View mView;
	private Ctrl_StockPrice					mStockPriceView;
	private Ctrl_HK10_TenPrice				mTenPriceView;
	private Ctrl_HK10_Scroller				mScrollView_buy;
	private Ctrl_HK10_Scroller				mScrollView_sell;
	// --------系统变量----------------------
	tagLocalStockData mStockData; /*指向行情数据的指针*/
	protected Handler mHandler;
	protected Context mContext;
	protected QLMobile mMyApp;
	
	public BrokerView(Context context) {
		super(context);
		// The cast requires the application class to be QLMobile.
		mMyApp = (QLMobile)context.getApplicationContext();
		mContext = context;
		initView();
	}
	public BrokerView(Context context, AttributeSet attrs){
		super(context, attrs);
		mMyApp = (QLMobile)context.getApplicationContext();
		mContext = context;
		initView();
	}
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		L.i(TAG, "onFinishInflate");
	}
	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);
		// GONE returns early and VISIBLE reloads the data; INVISIBLE only writes the log line.
		if( visibility == View.GONE )
			return;
		L.d(TAG, "onWindowVisibilityChanged");
		if( visibility == View.VISIBLE )
		{
			mStockData = mMyApp.getCurrStockData();
			updateAllData();
		}
	}
	public void setHandler(Handler h)
	{
		mHandler = h;
		// The scrollers receive mMyApp only through setApp, so this is also where they first get
		// the application object.
		if(mScrollView_buy != null){
			mScrollView_buy.setHandler(mHandler);
			mScrollView_buy.setApp(mMyApp);
		}
		if(mScrollView_sell != null){
			mScrollView_sell.setHandler(mHandler);
			mScrollView_sell.setApp(mMyApp);
		}
	}
	public void initView(){
		L.i(TAG, "initView");
		setFocusable(true);
		setFocusableInTouchMode(true);
		// Inflation happens once; later initView calls reuse mView.
		if( mView == null )
		{
			mView = LayoutInflater.from(mContext).inflate(R.layout.stockinfo_broker, null);
			addView(mView);
			ViewGroup.LayoutParams params = mView.getLayoutParams();
			params.width = ViewGroup.LayoutParams.MATCH_PARENT;
			params.height = ViewGroup.LayoutParams.MATCH_PARENT;
			mView.setLayoutParams(params);
		}
		initCtrlsListener();
		initCtrls();
	}
	public void initCtrls()
	{
		mStockPriceView = (Ctrl_StockPrice)findViewById(R.id.layout_stockprice);
		// These guards keep existing child instances across repeated initCtrls calls. The price
		// view is looked up again every time.
		if(mTenPriceView == null){
			mTenPriceView = (Ctrl_HK10_TenPrice)findViewById(R.id.layout_priceboard);
		}
		if(mScrollView_buy == null){
			mScrollView_buy = (Ctrl_HK10_Scroller)findViewById(R.id.scrolllayout_buy);
			// The type must be set before any updateData call, because the scroller uses mType to
			// choose broker_buy or broker_sell.
			mScrollView_buy.setType(Ctrl_HK10_Scroller.TYPE_BUY);
		}
		if(mScrollView_sell == null){
			mScrollView_sell = (Ctrl_HK10_Scroller)findViewById(R.id.scrolllayout_sell);
			mScrollView_sell.setType(Ctrl_HK10_Scroller.TYPE_SELL);
		}
		resetCtrls();
	}
	public void initCtrlsListener(){}
	
	public void updateAllData(){
		L.d(TAG, "updateAllData");
		// Every child gets the same object. A null result is passed down too; the scroller logs it
		// and draws nothing.
		mStockData = mMyApp.getCurrStockData();
		if( mStockPriceView != null )
		{
			mStockPriceView.updateData(mStockData);
		}
		if(mTenPriceView != null){
			mTenPriceView.updateData(mStockData);
		}
		if(mScrollView_buy != null){
			mScrollView_buy.updateData(mStockData);
		}
		if(mScrollView_sell != null){
			mScrollView_sell.updateData(mStockData);
		}
	}
	
	/**
	 * Only the board and the two scrollers are reset; the price view is left as it is.
	 */
	public void resetCtrls(){
		if(mTenPriceView != null){
			mTenPriceView.resetCtrls();
		}
		if(mScrollView_buy != null){
			mScrollView_buy.resetCtrls();
		}
		if(mScrollView_sell != null){
			mScrollView_sell.resetCtrls();
		}
	}
}
