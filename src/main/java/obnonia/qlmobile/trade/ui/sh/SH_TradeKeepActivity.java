/*
 * Hosts a holdings screen inside a parent activity. A ViewFlipper shows either one page that
 * stacks a fund-summary view over a stock-list view, or a sell-order form, and three tab buttons
 * choose which currency the fund view displays. onCreate builds both pages and registers this
 * activity on the application object, and onResume refreshes data and returns to the stock page. A
 * Handler routes network replies to the stock or fund view. ChangeViewAnimation swaps pages and
 * keeps mViewType_Stock as the record of the page on screen, so every page switch has to go
 * through it.
 */
package obnonia.qlmobile.trade.ui.sh;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ViewFlipper;

import java.util.HashMap;
import java.util.Map;

import obnonia.qlmobile.R;
import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.tools.L;
import obnonia.qlmobile.trade.ui.Trade_Define_UI;

public class SH_TradeKeepActivity extends Activity{
	public static final int VIEW_STOCK = 11;
	public static final int VIEW_STOCK_SELL = 13;
	Context mContext;
	public static final String TAG = "SH_TradeKeepActivity";
	LayoutInflater mInflater;
	private ViewFlipper mFlipper;
	private Animation InLeftAnim;
	private Animation OutLeftAnim;
	private Animation InRightAnim;
	private Animation OutRightAnim;
	public LinearLayout mLayout;	
	private View mLastNavSel;
	public Button	m_btn_1;
	public Button   m_btn_2;
	public Button   m_btn_3;
	public SH_TradeKeep_Fund	m_view_Fund;
	public SH_TradeKeep_Stock	m_view_Stock;
	protected View     m_view_Stock_Sell;
	protected SH_TradeBuySell_SellOrder m_Layout_Stock_Sell;
	QLMobile mMyApp;
	/**
	 * Maps each page constant to its root view: VIEW_STOCK to mLayout and VIEW_STOCK_SELL to the
	 * inflated sell form, both filled in onCreate.
	 */
	public Map<Integer, View> mapView = new HashMap<Integer, View>();
	/**
	 * Page the flipper currently shows; only ChangeViewAnimation changes it, and onResume reads it
	 * to tell whether the sell form is still up.
	 */
	public int mViewType_Stock = VIEW_STOCK;
	
	protected void onCreate(Bundle savedInstanceState) {
		L.d(TAG, "onCreate");
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.sh_trade_keep);
		mMyApp = (QLMobile)getApplication();
		mContext = this;
		// Publishing this instance on the application makes it reachable from elsewhere; onResume
		// itself reads mLayout back through this reference.
		mMyApp.mSH_TradeKeepActivity = this;
		// The inflater uses the parent activity's context, so this activity is meant to run
		// embedded in a parent.
		mInflater=LayoutInflater.from(getParent());
		InLeftAnim = AnimationUtils.loadAnimation(this, R.anim.anim_in_left);
		OutLeftAnim = AnimationUtils.loadAnimation(this, R.anim.anim_out_left);
		InRightAnim = AnimationUtils.loadAnimation(this, R.anim.anim_in_right);
		OutRightAnim = AnimationUtils.loadAnimation(this, R.anim.anim_out_right);
        
		int viewThirdWidth = mMyApp.mViewWidth/3;	
		m_btn_1 = (Button)findViewById(R.id.button_1);
		m_btn_1.setOnClickListener(mBtnTestListener);
		// Button 1 starts as the selected tab and keeps its layout styling; only buttons 2 and 3
		// get the normal look here, which clickTab later restores on whichever tab loses
		// selection.
		mLastNavSel = m_btn_1;	
		
		m_btn_2 = (Button)findViewById(R.id.button_2);
		m_btn_2.setOnClickListener(mBtnTestListener);	
		m_btn_2.setBackgroundResource(R.drawable.trade_menu_n);
		m_btn_2.setTextColor(Trade_Define_UI.COLOR_TXT_NORMAL);
		
		m_btn_3 = (Button)findViewById(R.id.button_3);
		m_btn_3.setOnClickListener(mBtnTestListener);	
		m_btn_3.setBackgroundResource(R.drawable.trade_menu_n);
		m_btn_3.setTextColor(Trade_Define_UI.COLOR_TXT_NORMAL);
		
		mLayout = new LinearLayout(mContext);
		LinearLayout.LayoutParams pm = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		mLayout.setLayoutParams(pm);
		mLayout.setOrientation(LinearLayout.VERTICAL);
		
		// The fund summary and the stock list share one vertical container, so they flip together
		// as the single VIEW_STOCK page.
		m_view_Fund = (SH_TradeKeep_Fund)mInflater.inflate(R.layout.sh_trade_keep_fund, null);
		mLayout.addView(m_view_Fund);
		
		m_view_Stock = (SH_TradeKeep_Stock)mInflater.inflate(R.layout.sh_trade_keep_stock, null);
		mLayout.addView(m_view_Stock);
		
		mFlipper = (ViewFlipper)findViewById(R.id.flipper);
		// Emptying the flipper first leaves mLayout as its only child, which ChangeViewAnimation
		// relies on when it removes index 0.
		mFlipper.removeAllViews();
		mFlipper.addView(mLayout);
		mapView.put(VIEW_STOCK, mLayout);
		
		m_view_Stock_Sell = mInflater.inflate(R.layout.sh_trade_buysell_sellorder, null);
		m_Layout_Stock_Sell = (SH_TradeBuySell_SellOrder)m_view_Stock_Sell.findViewById(R.id.Sell_Order);
		// The sell form records VIEW_STOCK as its parent page and shows a back button, so it can
		// lead back to the stock page.
		m_Layout_Stock_Sell.mParentViewType = VIEW_STOCK;	
		m_Layout_Stock_Sell.showBtnBack();
    	mapView.put(VIEW_STOCK_SELL, m_view_Stock_Sell);
    	
    	SH_TradeBuySell_StockBoard m_StockBoard_Sell = (SH_TradeBuySell_StockBoard)m_view_Stock_Sell.findViewById(R.id.Stock_Board);
    	// The sell form and its stock board are wired to each other both ways, and trade type 1 is
    	// set on the form before it is first shown.
    	m_Layout_Stock_Sell.setStockBoard(m_StockBoard_Sell);
    	m_Layout_Stock_Sell.setTradeType(1);
    	m_StockBoard_Sell.setBuySellView(m_Layout_Stock_Sell);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		L.d(TAG, "onDestroy");
	}

	@Override
	protected void onPause() {
		super.onPause();
		L.d(TAG, "onPause");
		// Focus is cleared from the form's three inputs and the soft keyboard is hidden with the
		// form's window token, so the keyboard does not stay open after this screen is left.
		InputMethodManager in = (InputMethodManager)getSystemService(Activity.INPUT_METHOD_SERVICE);
		if (m_Layout_Stock_Sell != null){
			m_Layout_Stock_Sell.m_edit_code.clearFocus();
			m_Layout_Stock_Sell.m_edit_trade_amount.clearFocus();
			m_Layout_Stock_Sell.m_edit_trade_price.clearFocus();
			in.hideSoftInputFromWindow(m_Layout_Stock_Sell.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
	
	
	@Override
	protected void onResume() {
		L.d(TAG, "onResume");
		// The skip flag is read here before it may be cleared below, so a resume with the flag set
		// skips both this fund reset and the stock request.
		if (m_view_Fund != null && !mMyApp.mTradeNotRequestFlag) m_view_Fund.resetCtrls();
		if (mViewType_Stock != VIEW_STOCK) {
			L.w(TAG, "onResume->Back to stock");
			// The stock page is shown again on every resume; mLayout can be added back because the
			// earlier switch away removed it from the flipper.
			ChangeViewAnimation(VIEW_STOCK, mMyApp.mSH_TradeKeepActivity.mLayout);
		}
		m_view_Stock.initConfig();
		// With an empty account id no stock request is sent and the skip flag stays as it is.
		if(mMyApp.m_AccountInfo.ZJZH.length() != 0) {
			if (mMyApp.mTradeNotRequestFlag) mMyApp.mTradeNotRequestFlag = false;
			else m_view_Stock.SendRequest(1);
		}
		
		// each tab shows the money info of one currency code
		if (mLastNavSel == m_btn_1) m_view_Fund.updateMoneyInfo(1);
		else if (mLastNavSel == m_btn_2) m_view_Fund.updateMoneyInfo(2);
		else if (mLastNavSel == m_btn_3) m_view_Fund.updateMoneyInfo(4);
		super.onResume();
	}

	/**
	 * Restores the normal look on the previous tab, highlights v, stores it in mLastNavSel and
	 * refreshes the fund view for that tab's code. Both casts require v to be a Button. Clicking
	 * the selected tab again just re-highlights it and refreshes.
	 */
	public void clickTab(View v) {
        if (v == null) {
           L.e(TAG, "clickTab -> v==null!");
        }
        else {
       		if (mLastNavSel != null) {
       			mLastNavSel.setBackgroundResource(R.drawable.trade_menu_n);
       			((Button)mLastNavSel).setTextColor(Trade_Define_UI.COLOR_TXT_NORMAL);
       		}
       		v.setBackgroundResource(R.drawable.trade_menu_hl);
       		((Button)v).setTextColor(Trade_Define_UI.COLOR_TXT_HIGHLIGHT);
       		mLastNavSel = v;
       		if (v == m_btn_1) {
       			m_view_Fund.updateMoneyInfo(1);
       		} else if (v == m_btn_2) {
       			m_view_Fund.updateMoneyInfo(2);	
       		} else if (v == m_btn_3) {
       			m_view_Fund.updateMoneyInfo(4);	
       		}
       	}
    }
	   
	private View.OnClickListener mBtnTestListener = new View.OnClickListener() {
		public void onClick(View v) {
			clickTab(v);
		}
	};
	
	// msg.arg1 tells which request the reply belongs to: 10 for the stock list, 2 for the fund view
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			// Codes 200 and 201 go to the stock or fund view by msg.arg1, and other arg1 values
			// are dropped; 202, 203, 204 and 210 always go to the stock view; any other code is
			// ignored.
			switch (msg.what) {
				case 200:
					if (msg.arg1 == 10) 
						m_view_Stock.proc_MSG_UPDATE_DATA(msg);
					else if (msg.arg1 == 2) 
						m_view_Fund.proc_MSG_UPDATE_DATA(msg);
					break;
				case 201:
					if (msg.arg1 == 10) 
						m_view_Stock.proc_MSG_RET_ERROR(msg);
					else if (msg.arg1 == 2) 
						m_view_Fund.proc_MSG_RET_ERROR(msg);
					break;
				case 202:
					m_view_Stock.proc_MSG_LOCK(msg);
					break;
				case 203:
					m_view_Stock.proc_MSG_TIMEOUT(msg);
					break;
				case 204:
					m_view_Stock.proc_MSG_DISCONNECT(msg);
					break;
				case 210:
					m_view_Stock.proc_MSG_ADAPTER_BUTTON_CLICK(msg);
					break;
			}
			super.handleMessage(msg);
		}
	};
	
	/**
	 * Adds view as a second child, plays the flip, then removes the old first child, so view must
	 * not already have a parent. A higher index uses the left animations and a lower one the
	 * right: VIEW_STOCK 11 to VIEW_STOCK_SELL 13 slides left, and 13 back to 11 slides right.
	 * Asking for the page already shown only logs an error.
	 */
	public void ChangeViewAnimation(int index, View view) 
	{
		if (index == mViewType_Stock) {
			L.e(TAG, "ChangeViewAnimation--->index == mViewType_Stock, " + mViewType_Stock);
			return;
		}
		
		mFlipper.addView(view);
		
		Animation InAnim = InLeftAnim;
		Animation OutAnim = OutLeftAnim;
		if(index > mViewType_Stock) {
			InAnim = InLeftAnim;
			OutAnim = OutLeftAnim;            		
    	} else {
    		InAnim = InRightAnim;
    		OutAnim = OutRightAnim; 
    	}
    	mViewType_Stock = index;
		mFlipper.setInAnimation(InAnim);
		mFlipper.setOutAnimation(OutAnim);
    	mFlipper.showNext();
    	// Dropping the outgoing page right after showNext leaves the new page as the flipper's
    	// only child.
    	mFlipper.removeViewAt(0);
    	L.d(TAG, "ChangeViewAnimation--->mViewType_Stock = " + mViewType_Stock);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) { 
        return false;
    }
	
	public void onConfigurationChanged(Configuration newConfig) { 
	    super.onConfigurationChanged(newConfig);  
	    // Both views recompute their field widths for the new screen size.
	    m_view_Stock.proc_EVENT_ScreenChange();
	    m_view_Fund.proc_EVENT_ScreenChange();
	    
        if (this.getResources().getConfiguration().orientation ==
        		Configuration.ORIENTATION_LANDSCAPE) {
        }
        else {
        	int i = getResources().getConfiguration().orientation;
        }
	}
   
	/**
	 * Each view is null-checked, so this can run before onCreate has built them.
	 */
	public void resetAllPages() {
		if (m_view_Fund != null) m_view_Fund.resetCtrls();  
		if (m_view_Stock != null) m_view_Stock.resetCtrls();
	}
}
