/*
 * A two-page pager of broker tables for one side of a quote. updateCtrls copies entries 0–19 of
 * broker_buy or broker_sell, chosen by mType, into table_1 and entries 20–39 into table_2, each
 * with a buy flag. MyScrollLayout reports page changes to OnViewChange, which swaps the two
 * indicator images and dismisses popups on both tables. The handler and application object reach
 * the tables only through setHandler and setApp, which the owner calls after construction.
 */
package obnonia.qlmobile.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;

import obnonia.qlmobile.R;
import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.data.tagLocalStockData;
import obnonia.qlmobile.tools.L;
import obnonia.qlmobile.tools.MyScrollLayout;

public class Ctrl_HK10_Scroller extends LinearLayout implements MyScrollLayout.OnViewChangeListener{
	protected View				mView;
	private MyScrollLayout		mScrollLayout; 
	private ImageView			page1;
	private ImageView			page2;
	/**
	 * Set by updateData; null until its first call.
	 */
	private tagLocalStockData	mStockData; /*指向行情数据的指针*/
	private Ctrl_HK10_Table	    table_1;
	private Ctrl_HK10_Table	    table_2;

	public static final String TAG = Ctrl_HK10_Scroller.class.getSimpleName();
	// --------系统变量----------------------
	protected Handler mHandler;
	protected Context mContext;
	protected QLMobile mMyApp;
	public static final int TYPE_BUY = 0;
	public static final int TYPE_SELL = 1;
	/**
	 * Defaults to TYPE_BUY; setType must be called before updateData to show the sell side.
	 */
	public int mType = TYPE_BUY;
	
	public Ctrl_HK10_Scroller(Context context) {
		super(context);
		mContext = context;
		initView();
	}
	public Ctrl_HK10_Scroller(Context context, AttributeSet attrs){
		super(context, attrs);
		mContext = context;
		initView();
	}
	public View getView() {
		return mView;
	}
	public void initView(){
		L.i(TAG, "initView");
		setFocusable(true);
		setFocusableInTouchMode(true);
		if( mView == null )
		{
			// Inflated once; the height wraps the content while the width fills the parent.
			mView = LayoutInflater.from(mContext).inflate(R.layout.stockinfo_broker_scroller, null);
			addView(mView);
			ViewGroup.LayoutParams params = mView.getLayoutParams();
			params.width = ViewGroup.LayoutParams.MATCH_PARENT;
			params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
			mView.setLayoutParams(params);
		}
		initCtrlsListener();
		initCtrls();
	}
	public void initCtrls()
	{
		page1 = (ImageView)findViewById(R.id.page1);
		page2 = (ImageView)findViewById(R.id.page2);
		if(mScrollLayout == null){
			// Registers this view so page changes reach OnViewChange.
			mScrollLayout = (MyScrollLayout)findViewById(R.id.scrolllayout_table);
			//将本类定义的 OnViewChangeListener 暴露给MyScrollLayout，以便对指示器图片进行的滚动进行监听
			mScrollLayout.SetOnViewChangeListener(this);
		}
		if(table_1 == null)	{
			table_1 = (Ctrl_HK10_Table)findViewById(R.id.layout_table_1);
			// When this runs from the constructor mHandler is still null, so the tables get null
			// here until setHandler replaces it.
			table_1.setHandler(mHandler);
		}
		if(table_2 == null)	{
			table_2 = (Ctrl_HK10_Table)findViewById(R.id.layout_table_2);
			table_2.setHandler(mHandler);
		}
	}
	public void initCtrlsListener(){}
	public void updateData(tagLocalStockData stockdata){
		mStockData = stockdata;
		updateCtrls();
	}
	public void updateCtrls() {
		boolean bBuy = false;
		// Without data both tables keep their previous contents.
		if( mStockData == null ) {
			L.e(TAG, "updateCtrls--->mStockData == null");
			return;
		}
		
		// broker_buy and broker_sell must each hold at least 40 entries. For example,
		// broker_buy[0]..[19] fill page one and [20]..[39] fill page two.
		ArrayList<Integer> tabledata_1 = new ArrayList<Integer>();
		if( mType == TYPE_BUY ) {
			for(int i = 0; i < 20; i++) {
				tabledata_1.add(mStockData.broker_buy[i]);
			}
			// A type other than TYPE_BUY or TYPE_SELL leaves both lists empty and bBuy false.
			bBuy = true;
		}
		else if( mType == TYPE_SELL ) {
			for(int i = 0; i < 20; i++) {
				tabledata_1.add(mStockData.broker_sell[i]);
			}
			bBuy = false;
		}
		// Requires initCtrls to have found layout_table_1, since table_1 is not null-checked here.
		table_1.updateData(mStockData, tabledata_1, bBuy);

		ArrayList<Integer> tabledata_2 = new ArrayList<Integer>();
		if( mType == TYPE_BUY )	{
			for(int i = 20; i < 40; i++) {
				tabledata_2.add(mStockData.broker_buy[i]);
			}
			bBuy = true;
		}
		else if( mType == TYPE_SELL ) {
			for(int i = 20; i < 40; i++) {
				tabledata_2.add(mStockData.broker_sell[i]);
			}
			bBuy = false;
		}
		table_2.updateData(mStockData, tabledata_2, bBuy);
	}
	public void resetCtrls(){
		if(mScrollLayout != null){
			// Returns the pager to its first page.
			mScrollLayout.snapToScreen(0);
		}
		if(table_1 != null){
			table_1.resetCtrls();
		}
		if(table_2 != null){
			table_2.resetCtrls();
		}
	}
	public void setType(int type){
		mType = type;
	}
	@Override
	public void OnViewChange(int position) {
		//将页面转到当前屏幕时，将指示器图片修改
		if(position == 0){
			page1.setImageResource(R.drawable.on);
			page2.setImageResource(R.drawable.off);
		}
		else if(position == 1){
			page1.setImageResource(R.drawable.off);
			page2.setImageResource(R.drawable.on);
		}
		if(table_1 != null)	{
			table_1.dimissPopupInfo();
		}
		if(table_2 != null)	{
			table_2.dimissPopupInfo();
		}
	}
	
	public void setHandler(Handler h){
		mHandler = h;
		if(table_1 != null)	{
			table_1.setHandler(mHandler);
		}
		if(table_2 != null)	{
			table_2.setHandler(mHandler);
		}
	}
	public void setApp(QLMobile app){
		// This is the only place mMyApp is set; the constructors leave it null.
		mMyApp = app;
		if(table_1 != null)	{
			table_1.setApp(mMyApp);
		}
		if(table_2 != null)	{
			table_2.setApp(mMyApp);
		}
	}
}
