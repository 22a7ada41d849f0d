/*
 * Hosts a two-page buy/sell order screen whose pages are swapped inside a ViewFlipper under two
 * tab buttons. onCreate builds only the buy page and registers this activity on the shared
 * application object. The sell page is inflated on the first click of the second button. clickTab
 * moves the highlight between the buttons and passes the chosen page to ChangeViewAnimation, which
 * leaves a single page in the flipper and records which page is shown in mViewType. onPause takes
 * keyboard focus away from whichever order forms exist, and the back key asks before closing the
 * trade connection and ending the process.
 */
package obnonia.qlmobile.trade.ui.sh;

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

public class SH_TradeBuySellSpecActivity extends Activity 
{
	public static final String TAG = "SH_TradeBuySellSpecActivity";
	/**
	 * Page ids are compared by size in ChangeViewAnimation, so their order decides which way a
	 * page slides.
	 */
	public final static int VIEW_BUY = 1;			//买入页面标志
	public final static int VIEW_SELL = 2;			//卖出页面标志
	
	QLMobile mMyApp;
	Context mContext;
	/**
	 * Maps a page id to its inflated page; onCreate stores the buy page, and clickTab stores the
	 * sell page when it first builds it.
	 */
	public Map<Integer, View> mapView = new HashMap<Integer, View>();
	LayoutInflater mInflater;
	/**
	 * Id of the page now in the flipper. onCreate sets it to VIEW_BUY because the buy page is
	 * added there directly, without going through ChangeViewAnimation.
	 */
	public int mViewType = 0;
	
	private ViewFlipper mFlipper; 
    
	public Button m_btn_1;
	public Button m_btn_2;
	
	public View m_view_Buy;				//买入页面
	public View m_view_Sell;			//卖出页面
	
	public SH_TradeBuySell_BuyOrder m_Layout_Buy;				//买入委托控件
	public SH_TradeBuySell_SellOrder m_Layout_Sell;				//卖出委托控件
	public SH_TradeBuySell_StockBoard m_StockBoard_Buy;			//买入五档行情
	public SH_TradeBuySell_StockBoard m_StockBoard_Sell;		//卖出五档行情
    
    /**
     * Button currently highlighted; clickTab resets it to the normal look before it highlights the
     * new one. It starts as m_btn_1, which keeps its layout look, while m_btn_2 is set to the
     * normal look.
     */
    private View mLastNavSel;
	
	 protected void onCreate(Bundle savedInstanceState) 
	 {
		super.onCreate(savedInstanceState);
		
		mViewType = VIEW_BUY;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.sh_trade_buysell_spec);
		
		mMyApp = (QLMobile) getApplication();
		mContext = this;
    	mMyApp.mSH_TradeBuySellSpecActivity = this;                  
    	
    	// Pages are inflated through the parent activity's context rather than this activity's.
    	mInflater = LayoutInflater.from(getParent());
    	
        // The four slide animations are loaded once here and reused by every page switch.
        InLeftAnim = AnimationUtils.loadAnimation(this, R.anim.anim_in_left);
        OutLeftAnim = AnimationUtils.loadAnimation(this, R.anim.anim_out_left);
        InRightAnim = AnimationUtils.loadAnimation(this, R.anim.anim_in_right);
        OutRightAnim = AnimationUtils.loadAnimation(this, R.anim.anim_out_right);

        m_btn_1 = (Button) findViewById(R.id.button_1);
        m_btn_1.setOnClickListener(mBtnTestListener);
	    mLastNavSel = m_btn_1;
        
    	m_btn_2 = (Button) findViewById(R.id.button_2);
    	m_btn_2.setOnClickListener(mBtnTestListener);
    	m_btn_2.setBackgroundResource(R.drawable.trade_menu_n);
        m_btn_2.setTextColor(Trade_Define_UI.COLOR_TXT_NORMAL);
	    
	    mFlipper = (ViewFlipper) findViewById(R.id.flipper);
	    
	    // Only the buy page is built now; the sell page waits for its first tab click.
	    m_view_Buy = mInflater.inflate(R.layout.sh_trade_buysell_buyorder, null);	 
	    mFlipper.addView(m_view_Buy);
	    
	    m_StockBoard_Buy = (SH_TradeBuySell_StockBoard) m_view_Buy.findViewById(R.id.Stock_Board);
	    m_Layout_Buy = (SH_TradeBuySell_BuyOrder) m_view_Buy.findViewById(R.id.Buy_Order);
	    
	    m_Layout_Buy.setTradeType(2);
	    // The order form and its board are linked both ways so each can reach the other; clickTab
	    // repeats the same wiring when it builds a page.
	    m_Layout_Buy.setStockBoard(m_StockBoard_Buy);
	    m_StockBoard_Buy.setBuySellView(m_Layout_Buy);
	    m_StockBoard_Buy.setBackgroundColor(Trade_Define_UI.COLOR_BK_BUY);
	    
	    mapView.put(VIEW_BUY, m_view_Buy);
	 }
	 @Override
	 protected void onDestroy() {
		 super.onDestroy();
	 }
	 
	 /**
	  * On pause, for each order form that has been built, clears focus from its code, amount and
	  * price fields, hides the soft keyboard for its window, and moves focus to that form's
	  * null_input view. A form that was never built is null and is skipped.
	  */
	 protected void onPause() 
	 {
		 L.d("TradeBuySellActivity", "onPause");
		 super.onPause();
		// Close Input Method
		 InputMethodManager in = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE) ;
		 if(m_Layout_Buy != null)
		 {
			 m_Layout_Buy.m_edit_code.clearFocus();
			 m_Layout_Buy.m_edit_trade_amount.clearFocus();
			 m_Layout_Buy.m_edit_trade_price.clearFocus();
			 in.hideSoftInputFromWindow(m_Layout_Buy.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			 View edt = m_Layout_Buy.findViewById(R.id.null_input);
			 edt.requestFocus();
			 edt.requestFocusFromTouch();
		 }
		 if(m_Layout_Sell != null)
		 {
			 m_Layout_Sell.m_edit_code.clearFocus();
			 m_Layout_Sell.m_edit_trade_amount.clearFocus();
			 m_Layout_Sell.m_edit_trade_price.clearFocus();
			 in.hideSoftInputFromWindow(m_Layout_Sell.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			 View edt = m_Layout_Sell.findViewById(R.id.null_input);
			 edt.requestFocus();
			 edt.requestFocusFromTouch();
		 }
	 }
	 
	 @Override
	 protected void onResume() 
	 {
		 L.d(TAG, "onResume");
		 super.onResume();
	 }
	 
	 /************************************************************************************
	    * clickTab
	    * 功能：响应标签按钮的点击事件，切换买入/卖出页面
	    * 返回值: 无
	    * 参数：
	    * 1):View View
	    ************************************************************************************/
	 public void clickTab(View v)
	 {
		 // A null view is logged and ignored, and the highlight stays as it was.
		 if ( v == null ) 
		 {
			 L.e(TAG, "clickTab -> v==null!");
			 return;
		 }
		 if(mLastNavSel != null)		//原有选择项设置为未加亮
		 {
			 mLastNavSel.setBackgroundResource(R.drawable.trade_menu_n);
	         ((Button)(mLastNavSel)).setTextColor(Trade_Define_UI.COLOR_TXT_NORMAL);    
		 }
		 v.setBackgroundResource(R.drawable.trade_menu_hl);			//新选择项设置为加亮
		 ((Button)(v)).setTextColor(Trade_Define_UI.COLOR_TXT_HIGHLIGHT);
		 mLastNavSel = v;		

	     // Buttons are told apart by reference, so a view that is neither button is highlighted
	     // but switches no page.
	     if (v == m_btn_1) 
	     {
	        // The buy page is normally built in onCreate; this branch builds it again only while
	        // the field is null.
	        if(m_view_Buy == null)
	        {   	
	        	m_view_Buy = mInflater.inflate(R.layout.sh_trade_buysell_buyorder, null);
	        	if(null == m_view_Buy)
	        		return;           	
	    	    m_StockBoard_Buy = (SH_TradeBuySell_StockBoard) m_view_Buy.findViewById(R.id.Stock_Board);
	    	    m_Layout_Buy = (SH_TradeBuySell_BuyOrder) m_view_Buy.findViewById(R.id.Buy_Order);
	    	    
	    	    m_Layout_Buy.setTradeType(2);
	    	    m_Layout_Buy.setStockBoard(m_StockBoard_Buy);
	    	    m_StockBoard_Buy.setBackgroundColor(Trade_Define_UI.COLOR_BK_BUY);
	    	    m_StockBoard_Buy.setBuySellView(m_Layout_Buy);
	        }
	    	
	    	// Clicking the tab of the page already shown returns early inside ChangeViewAnimation,
	    	// so only the highlight is redone.
	    	ChangeViewAnimation(VIEW_BUY, m_view_Buy);
	    	
	     } 
	     else if (v == m_btn_2) 
	     {
	    	// The first sell click inflates and wires the sell page and stores it in mapView.
	    	// Later clicks reuse the same view, which ChangeViewAnimation adds back to the
	    	// flipper.
	    	if(m_view_Sell == null)
	    	{	    		
	    		m_view_Sell = mInflater.inflate(R.layout.sh_trade_buysell_sellorder, null);
	    		if(null == m_view_Sell)
	        		return;           	
	    		m_StockBoard_Sell = (SH_TradeBuySell_StockBoard) m_view_Sell.findViewById(R.id.Stock_Board);
	    		m_Layout_Sell = (SH_TradeBuySell_SellOrder) m_view_Sell.findViewById(R.id.Sell_Order);
	    		
	    		m_Layout_Sell.setTradeType(2);
	    		m_Layout_Sell.setStockBoard(m_StockBoard_Sell);
	    		mapView.put(VIEW_SELL, m_view_Sell);
	    		m_StockBoard_Sell.setBackgroundColor(Trade_Define_UI.COLOR_BK_SELL);
	    	    m_StockBoard_Sell.setBuySellView(m_Layout_Sell);  
	    	}
	    	ChangeViewAnimation(VIEW_SELL, m_view_Sell);
	    	
	     } 
	 }
	 
	 /**
	  * Calls resetCtrls on every order form built so far; a page never opened is null and skipped.
	  */
	 public void resetAllPages()
	 {
		if(m_Layout_Buy != null)
			m_Layout_Buy.resetCtrls();
		if(m_Layout_Sell != null)
			m_Layout_Sell.resetCtrls();
	 }
	 
	 /************************************************************************************
	    * 按键处理
	    * 功能：点击标签按钮时切换页面
	    * 返回值: 无
	    * 参数：View对象
	    ************************************************************************************/
	 private View.OnClickListener mBtnTestListener = new View.OnClickListener() 
	    {
		    public void onClick(View v) 
		    {
		    	clickTab(v);
		    }
	    };

	    /**
	     * Loaded in onCreate. The left pair is used when moving to a higher page id and the right
	     * pair when moving to a lower one.
	     */
	    private Animation InLeftAnim;
	    private Animation OutLeftAnim;
	    private Animation InRightAnim;
	    private Animation OutRightAnim;
	    
	    /************************************************************************************
	    * ChangeViewAnimation
	    * 功能：转换View
	    * 返回值: 无
	    * 参数：
	    * 1):int id ViewID号
	    * 2):View view 要显示的View
	    ************************************************************************************/
	    public void ChangeViewAnimation(int id, View view)
	    {
	        // When the requested page is already shown, nothing is added and the flipper keeps its
	        // single child.
	        if(id == mViewType)
	        	return;
	        
	        // The target is added as a second child, shown with showNext, and the old child is
	        // then removed at index 0. The detached page has no parent afterwards, so it can be
	        // added again on a later switch.
	        mFlipper.addView(view);

	        Animation inSet = InLeftAnim;
	        Animation outSet = OutLeftAnim;

	        // Example: buy to sell compares 2 > 1 and slides with the left pair; sell back to buy
	        // compares 1 > 2, which fails, so the right pair is used. The defaults set just above
	        // are always overwritten here.
	        if(id > mViewType){
	            inSet = InLeftAnim;
	            outSet = OutLeftAnim;
	        }
	        else{
	            inSet = InRightAnim;
	            outSet = OutRightAnim;
	        }

	        // Updated before the flip so the next call compares against the page now shown.
	        mViewType = id;
	        
	        mFlipper.setInAnimation(inSet);
	        mFlipper.setOutAnimation(outSet);

	        mFlipper.showNext();
	        mFlipper.removeViewAt(0);
	    }
	    
	    
	        /**
	         *  响应键码事件的函数
	         */
	        @Override
	        public boolean onKeyDown(int keyCode, KeyEvent event) 
	        {
	            boolean bRet = false;
	            // Back is consumed and returns true after opening a non-cancelable exit prompt on
	            // the parent activity; every other key gets the default handling.
	            switch (keyCode) {
	            case KeyEvent.KEYCODE_BACK:
	                new AlertDialog.Builder(getParent())
	                .setTitle(R.string.prompt_exit)
	                .setIcon(android.R.drawable.ic_menu_help)
	                .setCancelable(false)
	                .setPositiveButton("确定", new DialogInterface.OnClickListener() 
	                {
	                    public void onClick(DialogInterface dialog, int which) 
	                    {
	                    	// Closes the trade connection if one exists, then finishes this
	                    	// activity and ends the whole process with System.exit.
	                    	if(mMyApp.mTradeNet != null)
	                    		mMyApp.mTradeNet.closeConnect();
	                    	
	                    	finish();
	                        System.exit(0);
	                    }
	                })
	                .setNegativeButton("取消", new DialogInterface.OnClickListener() 
	                {
	                    // Cancel only closes the prompt and the screen stays as it was.
	                    public void onClick(DialogInterface dialog, int which) 
	                    {
	                    	
	                    }
	                })
	                .show();
	                bRet = true;
	                break;
	            default:
	                bRet = super.onKeyDown(keyCode, event);
	                break;
	            }
	            return bRet;
	        }
}
