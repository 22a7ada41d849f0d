/*
 * Hosts a four-tab trading screen (buy, sell, modify, cancel) in one ViewFlipper that holds a
 * single page at a time. onCreate shows the buy page. It also prebuilds the separate buy and sell
 * pages that are opened from the modify page. The remaining pages are inflated on the first tap of
 * their tab by clickTab, which restyles the tabs, reloads the modify or cancel list, and passes
 * the page to ChangeViewAnimation. The activity stores itself on the application object, where
 * page views reach it to switch pages.
 */
package obnonia.qlmobile.trade.ui.hk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ViewFlipper;

import java.util.HashMap;
import java.util.Map;

import obnonia.qlmobile.R;
import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.tools.L;
import obnonia.qlmobile.trade.ui.Trade_Define_UI;

public class US_TradeBuySellActivity extends Activity
{
	public static final String TAG = "US_TradeBuySellActivity";
	QLMobile mMyApp;
	Context mContext;
	LayoutInflater mInflater;
	/**
	 * Keys are view-type values: VIEW_BUY, VIEW_SELL, mViewType_Modify and mViewType_Cancel, plus
	 * mViewType_Modify+2 and +3 for the buy and sell pages opened from modify (5 and 6 while
	 * mViewType_Modify is 3).
	 */
	public Map<Integer, View> mapView = new HashMap<Integer, View>();
	// tab
	public Button m_btn_1;
	public Button m_btn_2;
	public Button m_btn_3;
	public Button m_btn_4;
	//
	private Animation InLeftAnim,OutLeftAnim,InRightAnim,OutRightAnim;		//View Page切换时的动画效果
	//
	private ViewFlipper mFlipper;
	//
	private View mLastNavSel;						//上次选中的导航按钮
	/**
	 * Type of the page now in the flipper; ChangeViewAnimation compares against it to choose the
	 * slide direction and to skip switching to the page already shown.
	 */
	public int mViewType = 0;						//当前的ViewType
	public static final int VIEW_BUY = 1;
	public static final int	VIEW_SELL = 2;
	public static final int VIEW_MODIFY = 3;
	public static final int VIEW_CANCEL = 4;
	public static final int VIEW_MODIFY_BUY = 5;
	public static final int VIEW_MODIFY_SELL = 6;
	/**
	 * Serves as the map key for the modify page and as the base for the modify-buy and modify-sell
	 * keys; the buy page sets it back to VIEW_MODIFY before returning to it.
	 */
	public int mViewType_Modify = 3;				//修改页的ViewType
	public int mViewType_Cancel = 4;				//撤销页的ViewType
	public static final int OPERATE_BUY = 1;			//买入操作
	public static final int OPERATE_SELL = 2;			//卖出操作
	public int m_Modify_BuySell_flag = OPERATE_BUY;	//修改->买入OR卖出
	//
	public View m_view_Buy;							//买入
	public View m_view_Sell;						//卖出
	public View m_view_Modify;						//修改
	public View m_view_Cancel;						//撤销
	public View m_view_Modify_Buy;					//修改:买入
	public View m_view_Modify_Sell;					//修改:卖出
	//
	public US_TradeBuySell_BuyOrder m_Layout_Buy;
	public US_TradeBuySell_SellOrder m_Layout_Sell = null;
	public US_TradeBuySell_ModifyOrder m_Layout_Modify = null;
	public US_TradeBuySell_CancelOrder m_Layout_Cancel = null;
	public US_TradeBuySell_BuyOrder m_Layout_Modify_Buy = null;
	public US_TradeBuySell_SellOrder m_Layout_Modify_Sell = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// Matches the buy page added to the flipper below, so a first tap on the buy tab does not
		// add that page a second time.
		mViewType = VIEW_BUY;	// first
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.us_trade_buysell);

		mMyApp = (QLMobile) getApplication();
		mContext = US_TradeBuySellActivity.this;
		// Registered on the application so that page views such as the buy order can call
		// ChangeViewAnimation and reach m_Layout_Modify.
		mMyApp.mUS_TradeBuySellActivity = US_TradeBuySellActivity.this;
		// Both this inflater and the exit dialog use getParent(), so the activity expects to run
		// embedded in a parent activity.
		mInflater = LayoutInflater.from(getParent());
		
		InLeftAnim = AnimationUtils.loadAnimation(this, R.anim.anim_in_left);            
		OutLeftAnim = AnimationUtils.loadAnimation(this, R.anim.anim_out_left);  
		InRightAnim = AnimationUtils.loadAnimation(this, R.anim.anim_in_right);            
		OutRightAnim = AnimationUtils.loadAnimation(this, R.anim.anim_out_right);  

		//
		m_btn_1 = (Button)findViewById(R.id.button_1);
		m_btn_1.setOnClickListener(mBtnTestListener);
		// Button 1 starts as the selected tab, and the other three are drawn in the normal style
		// below; clickTab restores whichever button this field points to.
		mLastNavSel = m_btn_1;
		//
		m_btn_2 = (Button)findViewById(R.id.button_2);
		m_btn_2.setOnClickListener(mBtnTestListener);
		m_btn_2.setBackgroundResource(R.drawable.trade_menu_n);
		m_btn_2.setTextColor(Trade_Define_UI.COLOR_TXT_NORMAL);
		//
		m_btn_3 = (Button)findViewById(R.id.button_3);
		m_btn_3.setOnClickListener(mBtnTestListener);
		m_btn_3.setBackgroundResource(R.drawable.trade_menu_n);
		m_btn_3.setTextColor(Trade_Define_UI.COLOR_TXT_NORMAL);
		//
		m_btn_4 = (Button)findViewById(R.id.button_4);
		m_btn_4.setOnClickListener(mBtnTestListener);
		m_btn_4.setBackgroundResource(R.drawable.trade_menu_n);
		m_btn_4.setTextColor(Trade_Define_UI.COLOR_TXT_NORMAL);
		//
		mFlipper = (ViewFlipper)findViewById(R.id.flipper);
		m_view_Buy = mInflater.inflate(R.layout.us_trade_buysell_buyorder, null);
		mFlipper.addView(m_view_Buy);							//初始化买入界面
		m_Layout_Buy = (US_TradeBuySell_BuyOrder)m_view_Buy.findViewById(R.id.Buy_Order);
		mapView.put(VIEW_BUY, m_view_Buy);
		//-->
		m_view_Modify_Buy = mInflater.inflate(R.layout.us_trade_buysell_buyorder, null);
		m_Layout_Modify_Buy = (US_TradeBuySell_BuyOrder)m_view_Modify_Buy.findViewById(R.id.Buy_Order);
		m_Layout_Modify_Buy.mParentViewType = VIEW_MODIFY;	//标记父View
		m_Layout_Modify_Buy.showBtnBack();					//显示返回按钮
		mapView.put(mViewType_Modify+2, m_view_Modify_Buy);
		//-->
		m_view_Modify_Sell = mInflater.inflate(R.layout.us_trade_buysell_sellorder, null);
		m_Layout_Modify_Sell = (US_TradeBuySell_SellOrder)m_view_Modify_Sell.findViewById(R.id.Sell_Order);
		m_Layout_Modify_Sell.mParentViewType = VIEW_MODIFY;	//标记父View
		m_Layout_Modify_Sell.showBtnBack();					//显示返回按钮
		mapView.put(mViewType_Modify+3, m_view_Modify_Sell);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}

	@Override
	protected void onPause()
	{
		// clear all EditText focus
		L.d("TradeBuySellActivity", "onPause");
		super.onPause();
		
		// The null checks cover pages that have not been built, such as the sell page before its
		// tab is tapped. For each page that exists, focus leaves its three input fields and the
		// soft keyboard is hidden.
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		if(null != m_Layout_Buy)	// BUY
		{
			m_Layout_Buy.m_edit_code.clearFocus();
			m_Layout_Buy.m_edit_trade_amount.clearFocus();
			m_Layout_Buy.m_edit_trade_price.clearFocus();
			
			imm.hideSoftInputFromWindow(m_Layout_Buy.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
		if(null != m_Layout_Sell)	// SELL
		{
			m_Layout_Sell.m_edit_code.clearFocus();
			m_Layout_Sell.m_edit_trade_amount.clearFocus();
			m_Layout_Sell.m_edit_trade_price.clearFocus();
			
			imm.hideSoftInputFromWindow(m_Layout_Sell.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
		//
		if(null != m_Layout_Modify_Buy)	// Modify-BUY
		{
			m_Layout_Modify_Buy.m_edit_code.clearFocus();
			m_Layout_Modify_Buy.m_edit_trade_amount.clearFocus();
			m_Layout_Modify_Buy.m_edit_trade_price.clearFocus();
			
			imm.hideSoftInputFromWindow(m_Layout_Modify_Buy.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
		if(null != m_Layout_Modify_Sell)	// Modify-SELL
		{
			m_Layout_Modify_Sell.m_edit_code.clearFocus();
			m_Layout_Modify_Sell.m_edit_trade_amount.clearFocus();
			m_Layout_Modify_Sell.m_edit_trade_price.clearFocus();
			
			imm.hideSoftInputFromWindow(m_Layout_Modify_Sell.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
	
	/***
	 * 点击每个子页面功能按钮的响应事件
	 ***/  
	private View.OnClickListener mBtnTestListener = new View.OnClickListener() {  
		@Override
		public void onClick(View v) {  
			clickTab(v);
		}
	};
	
	public void clickTab(View v)
	{
		if(v == null)
		{
			L.e(TAG, "clickTab -> v==null!");
			return;
		}
		
		// Returns the previously selected tab to the normal style before the tapped one is
		// highlighted. The casts assume that only Buttons reach this method.
		if(mLastNavSel != null)
		{
			mLastNavSel.setBackgroundResource(R.drawable.trade_menu_n);
			Button btn = (Button)mLastNavSel;
			btn.setTextColor(Trade_Define_UI.COLOR_TXT_NORMAL);
		}
		v.setBackgroundResource(R.drawable.trade_menu_hl);
		Button btn = (Button)v;
		btn.setTextColor(Trade_Define_UI.COLOR_TXT_HIGHLIGHT);
		
		mLastNavSel = v;

		if(v == m_btn_1)
		{
			if(m_view_Buy == null)
			{
				m_view_Buy = mInflater.inflate(R.layout.us_trade_buysell_buyorder, null);
				if(m_view_Buy == null)
					return;
				m_Layout_Buy = (US_TradeBuySell_BuyOrder)m_view_Buy.findViewById(R.id.Buy_Order);
			}
			ChangeViewAnimation(VIEW_BUY, m_view_Buy);
		}
		else if(v == m_btn_2)
		{
			if(m_view_Sell == null)
			{
				m_view_Sell = mInflater.inflate(R.layout.us_trade_buysell_sellorder, null);
				if(m_view_Sell == null)
					return;
				m_Layout_Sell = (US_TradeBuySell_SellOrder)m_view_Sell.findViewById(R.id.Sell_Order);
				mapView.put(VIEW_SELL, m_view_Sell);
			}
			ChangeViewAnimation(VIEW_SELL, m_view_Sell);
		}
		else if(v == m_btn_3)
		{
			if(m_view_Modify == null)
			{
				m_view_Modify = mInflater.inflate(R.layout.us_trade_buysell_modifyorder, null);
				if(m_view_Modify == null)
					return;
				m_Layout_Modify = (US_TradeBuySell_ModifyOrder)m_view_Modify.findViewById(R.id.Modify_Order);
				mapView.put(mViewType_Modify, m_view_Modify);
			}
			
			// The modify list is emptied and reloaded on every tap, even when the modify page is
			// already showing. mTradeNotRequestFlag is cleared before initConfig and
			// sendRequest(1) run.
			m_Layout_Modify.mListDatas.clear();
			m_Layout_Modify.mListDetailDatas.clear();
			m_Layout_Modify.mListExtendDatas.clear();
			mMyApp.mTradeNotRequestFlag = false;
			
			m_Layout_Modify.initConfig();
			m_Layout_Modify.sendRequest(1);
			
			// The page shown is whatever mapView holds under mViewType_Modify, not necessarily
			// m_view_Modify.
			ChangeViewAnimation(mViewType_Modify, mapView.get(mViewType_Modify));
		}
		else if(v == m_btn_4)
		{
			if(m_view_Cancel == null)
			{
				m_view_Cancel = mInflater.inflate(R.layout.us_trade_buysell_cancelorder, null);
				if(m_view_Cancel == null)
					return;
				m_Layout_Cancel = (US_TradeBuySell_CancelOrder)m_view_Cancel.findViewById(R.id.Cancel_Order);
				mapView.put(mViewType_Cancel, m_view_Cancel);
			}

			// Same emptying and reload sequence as the modify tab, applied to the cancel list.
			m_Layout_Cancel.mListDatas.clear();
			m_Layout_Cancel.mListDetailDatas.clear();
			m_Layout_Cancel.mListExtendDatas.clear();
			mMyApp.mTradeNotRequestFlag = false;

			m_Layout_Cancel.initConfig();
			m_Layout_Cancel.sendRequest(1);

			ChangeViewAnimation(mViewType_Cancel, mapView.get(mViewType_Cancel));
		}
	}
	
	//
	// 还原所有的EditText
	//
	public void resetAllPages()
	{
		//单击再切换，置空输入框
		if(m_Layout_Buy != null)
		{
			// Only the buy and sell tab pages are reset here; the modify-buy and modify-sell pages
			// keep their input.
			m_Layout_Buy.m_edit_code.clearFocus();
			m_Layout_Buy.m_edit_trade_amount.clearFocus();
			m_Layout_Buy.m_edit_trade_price.clearFocus();
			
			m_Layout_Buy.resetCtrls();
		}
		if(m_Layout_Sell != null)
		{
			m_Layout_Sell.m_edit_code.clearFocus();
			m_Layout_Sell.m_edit_trade_amount.clearFocus();
			m_Layout_Sell.m_edit_trade_price.clearFocus();
			
			m_Layout_Sell.resetCtrls();
		}
	}
	
	/***
	 * 子页面顺序切换动画
	 ***/
	public void ChangeViewAnimation(int newType, View newView)
	{
		// 与当前类型不一样时，切换子页面布局
		if(newType != mViewType)
		{
			// The new page is appended and the flipper advances to it. The old page at index 0 is
			// then removed, so the flipper keeps a single child and the removed page can be added
			// again later.
			mFlipper.addView(newView);
			
			Animation curInAnim = InLeftAnim;
			Animation curOutAnim = OutLeftAnim;
			
			// A higher type uses the left animation pair and a lower one uses the right pair. For
			// example, going from sell (2) to buy (1) uses InRightAnim and OutRightAnim.
			if(newType > mViewType)
			{
				curInAnim = InLeftAnim;
				curOutAnim = OutLeftAnim;
			}
			else
			{
				curInAnim = InRightAnim;
				curOutAnim = OutRightAnim;
			}
			
			mViewType = newType;
			mFlipper.setInAnimation(curInAnim);
			mFlipper.setOutAnimation(curOutAnim);
			mFlipper.showNext();
			mFlipper.removeViewAt(0);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			// The back key is consumed and replaced by an exit confirmation that cannot be
			// dismissed without choosing a button.
			new AlertDialog.Builder(getParent())
				.setTitle(R.string.prompt_exit)
				.setIcon(android.R.drawable.ic_menu_help)
				.setCancelable(false)
				.setPositiveButton("确定", new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (mMyApp.mTradeNet != null)
						{
							// Confirming closes the trade connection if one exists, finishes the
							// activity, and then ends the whole process with System.exit(0).
							mMyApp.mTradeNet.closeConnect();
						}
						US_TradeBuySellActivity.this.finish();
						System.exit(0);
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener(){

					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}).show();
			
			return true;
		}
		else
		{
			// All other keys keep the default handling.
			return super.onKeyDown(keyCode, event);
		}
	}
}
