/*
 * Hosts the buy, sell and cancel-order pages of a trading screen behind three tab buttons, showing
 * one page at a time in a ViewFlipper. The buy page is built in onCreate; the sell and cancel
 * pages are inflated on their first tab click and kept in fields afterwards. clickTab moves the
 * highlight, prepares the page and calls ChangeViewAnimation, which uses mViewType to pick the
 * slide direction and to skip a switch to the page already shown. The back key asks for
 * confirmation before closing the trade connection and ending the process.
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

public class SH_TradeBuySellActivity extends Activity{
	public static final String TAG = "SH_TradeBuySellActivity";
	
	//申报买入 / 申报卖出 / 撤单
	public static final int VIEW_BUY = 1;
	public static final int VIEW_SELL = 2;
	public static final int VIEW_CANCEL = 4;
	public static final int VIEW_MODIFY = 3;
	public static final int VIEW_MODIFY_BUY = 5;
	public static final int VIEW_MODIFY_SELL = 6;		
	public static final int VIEW_CANCEL_BUY = 7;
	public static final int VIEW_CANCEL_SELL = 8;	
	
	/**
	 * Holds the VIEW_ constant of the page now shown. ChangeViewAnimation compares it by size, so
	 * a higher target, such as VIEW_CANCEL (4) after VIEW_SELL (2), uses the in-left/out-left
	 * pair. In this file only 1, 2 and 4 are ever stored.
	 */
	public int mViewType;
	
	public Button m_btn_1;
	public Button m_btn_2;
	public Button m_btn_3;
	
	public View m_view_Buy;
	public View m_view_Sell;
	public View m_view_Cancel;
	
	public SH_TradeBuySell_StockBoard m_StockBoard_Buy;
	public SH_TradeBuySell_StockBoard m_StockBoard_Sell;
	
	public SH_TradeBuySell_BuyOrder m_Layout_Buy;
	public SH_TradeBuySell_SellOrder m_Layout_Sell;	
	public SH_TradeBuySell_CancelOrder m_Layout_Cancel;	
	
	//LayoutInflater
	LayoutInflater mInflater;
	
	//Context
	Context mContext;
	
    private ViewFlipper mFlipper;
    
    private Animation       InLeftAnim;
    private Animation       OutLeftAnim;
    private Animation       InRightAnim;
    private Animation       OutRightAnim;
    
    /**
     * The tab button currently drawn as highlighted; clickTab restores it to the normal look
     * before highlighting the new one.
     */
    private View            mLastNavSel;
    
    QLMobile mMyApp;
    /**
     * onCreate adds the buy page and clickTab adds the sell and cancel pages here under their
     * VIEW_ keys.
     */
    public Map<Integer, View> mapView = new HashMap<Integer, View>();
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		L.d(TAG, "onCreate");
		
		super.onCreate(savedInstanceState);
		
		
		// Starts at VIEW_BUY to match the buy page added to the flipper below, so a first tap on
		// the buy tab does not animate.
		mViewType = 1;
		
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.sh_trade_buysell);
		
		mMyApp = (QLMobile)this.getApplication();
		mContext = this;
		mMyApp.mSH_TradeBuySellActivity = this;
		
		//LayoutInflater
		mInflater = LayoutInflater.from(getParent());
		
        InLeftAnim = AnimationUtils.loadAnimation(this, R.anim.anim_in_left);
        OutLeftAnim = AnimationUtils.loadAnimation(this, R.anim.anim_out_left);
        InRightAnim = AnimationUtils.loadAnimation(this, R.anim.anim_in_right);
        OutRightAnim = AnimationUtils.loadAnimation(this, R.anim.anim_out_right);       
    	
    	m_btn_1 = (Button)findViewById(R.id.button_1);
    	m_btn_1.setOnClickListener(mBtnTestListener);
    	// Button 1 starts as the selected tab and keeps its layout styling; buttons 2 and 3 are
    	// painted in the normal state.
    	mLastNavSel = m_btn_1;
    	
    	m_btn_2 = (Button)findViewById(R.id.button_2);
    	m_btn_2.setOnClickListener(mBtnTestListener);
    	m_btn_2.setBackgroundResource(R.drawable.trade_menu_n);
        m_btn_2.setTextColor(Trade_Define_UI.COLOR_TXT_NORMAL);
    	
    	m_btn_3 = (Button)findViewById(R.id.button_3);
    	m_btn_3.setOnClickListener(mBtnTestListener);
    	m_btn_3.setBackgroundResource(R.drawable.trade_menu_n);
        m_btn_3.setTextColor(Trade_Define_UI.COLOR_TXT_NORMAL);

    	mFlipper = (ViewFlipper)findViewById(R.id.flipper); 
    	
		//布局初始化
    	m_view_Buy = mInflater.inflate(R.layout.sh_trade_buysell_buyorder, null);

        mFlipper.addView(m_view_Buy);        
        
        m_StockBoard_Buy = (SH_TradeBuySell_StockBoard)m_view_Buy.findViewById(R.id.Stock_Board);
        m_Layout_Buy = (SH_TradeBuySell_BuyOrder)m_view_Buy.findViewById(R.id.Buy_Order);
     
        m_Layout_Buy.setTradeType(1);
        
        // The stock board and the order form are linked in both directions.
        m_Layout_Buy.setStockBoard(m_StockBoard_Buy);
        m_StockBoard_Buy.setBuySellView(m_Layout_Buy);
    	m_StockBoard_Buy.setBackgroundColor(Trade_Define_UI.COLOR_BK_BUY);
    	
        mapView.put(VIEW_BUY, m_view_Buy);        
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();		
	}
	
  	@Override
	protected void onPause() {
    	L.d("TradeBuySellActivity", "onPause");

    	super.onPause();
    	
        InputMethodManager in = (InputMethodManager)this.getSystemService(Context.INPUT_METHOD_SERVICE);
        	
    	//判断一下买卖界面，清楚焦点	
    	if (m_Layout_Buy != null) {
    		// Each edit field loses focus and the soft keyboard is hidden. Focus is then parked on
    		// the null_input view so that no edit field holds it when the page returns.
    		m_Layout_Buy.m_edit_code.clearFocus();
    		m_Layout_Buy.m_edit_trade_amount.clearFocus();
    		m_Layout_Buy.m_edit_trade_price.clearFocus();
    		//收键盘
        	in.hideSoftInputFromWindow(m_Layout_Buy.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        	
        	View edt = (View)m_Layout_Buy.findViewById(R.id.null_input);  //消除第一个editText的焦点
            edt.requestFocus();  
            edt.requestFocusFromTouch();
    	}
    	
    	///判断一下卖出界面，清楚焦点	
    	if (m_Layout_Sell != null) {
    		// Same focus and keyboard handling for the sell page, which exists only after its tab
    		// has been clicked.
    		m_Layout_Sell.m_edit_code.clearFocus();
    		m_Layout_Sell.m_edit_trade_amount.clearFocus();
    		m_Layout_Sell.m_edit_trade_price.clearFocus();
    		//收键盘
        	in.hideSoftInputFromWindow(m_Layout_Sell.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        	
        	View edt = (View)m_Layout_Sell.findViewById(R.id.null_input);  //消除第一个editText的焦点
            edt.requestFocus();  
            edt.requestFocusFromTouch();
    	}
    }
    
    @Override
    protected void onResume() {    	
    	L.d(TAG, "onResume");
    	
    	// Within this file mViewType reaches VIEW_CANCEL only through clickTab, which creates
    	// m_Layout_Cancel first, so the cancel list is reconfigured each time the activity resumes
    	// on that page.
    	if (mViewType == VIEW_CANCEL) {
    		m_Layout_Cancel.initConfig();
    	}
    	
    	super.onResume();
    }
    
    public void clickTab(View v) {
    	if (v == null) { 
    		L.e(TAG, "clickTab -> v==null!");
    		
    		return; 
    	}
    	

        if (mLastNavSel != null) {
        	mLastNavSel.setBackgroundResource(R.drawable.trade_menu_n);
			((Button)mLastNavSel).setTextColor(Trade_Define_UI.COLOR_TXT_NORMAL);
        }
        
        // The highlight moves before any page is inflated, so it changes even when inflation
        // returns null and no page switch follows.
        v.setBackgroundResource(R.drawable.trade_menu_hl);
        ((Button)v).setTextColor(Trade_Define_UI.COLOR_TXT_HIGHLIGHT);
        mLastNavSel = v;
        
    	if (v == m_btn_1) { //买入
    		if (m_view_Buy == null) {
    			//布局初始化
    	    	m_view_Buy = mInflater.inflate(R.layout.sh_trade_buysell_buyorder, null);  
    		
    	    	if (m_view_Buy == null) return;
    	    	
    	        m_StockBoard_Buy = (SH_TradeBuySell_StockBoard)m_view_Buy.findViewById(R.id.Stock_Board);
    	        m_Layout_Buy = (SH_TradeBuySell_BuyOrder)m_view_Buy.findViewById(R.id.Buy_Order);
    	        
    	        m_Layout_Buy.setTradeType(1);
    	        
    	        m_Layout_Buy.setStockBoard(m_StockBoard_Buy);
    	    	m_StockBoard_Buy.setBackgroundColor(Trade_Define_UI.COLOR_BK_BUY);
    	        m_StockBoard_Buy.setBuySellView(m_Layout_Buy);
    		}
    		
			ChangeViewAnimation(VIEW_BUY, m_view_Buy);
    	}
		else if (v == m_btn_2) { //卖出
    		if (m_view_Sell == null) {
    			m_view_Sell = mInflater.inflate(R.layout.sh_trade_buysell_sellorder, null);
    		
    	    	if (m_view_Sell == null) return;
    	    	
    	        m_StockBoard_Sell = (SH_TradeBuySell_StockBoard)m_view_Sell.findViewById(R.id.Stock_Board);
    	        m_Layout_Sell = (SH_TradeBuySell_SellOrder)m_view_Sell.findViewById(R.id.Sell_Order);
    	        
    	        m_Layout_Sell.setTradeType(1);
    	        
    	        m_Layout_Sell.setStockBoard(m_StockBoard_Sell);
    	        mapView.put(VIEW_SELL, m_view_Sell);
    	        m_StockBoard_Sell.setBackgroundColor(Trade_Define_UI.COLOR_BK_SELL);
    	        m_StockBoard_Sell.setBuySellView(m_Layout_Sell);
    		}
    		
			ChangeViewAnimation(VIEW_SELL, m_view_Sell);
        }
    	else if (v == m_btn_3) { //撤单
    		if (m_view_Cancel == null) {
    			m_view_Cancel = mInflater.inflate(R.layout.sh_trade_buysell_cancelorder, null);
    		
    	    	if (m_view_Cancel == null) return;
    	    	
    	        m_Layout_Cancel = (SH_TradeBuySell_CancelOrder)m_view_Cancel.findViewById(R.id.Cancel_Order);
    	        mapView.put(VIEW_CANCEL, m_view_Cancel);
    		}

    		// Every cancel tab click, even one made while already on that page, empties the three
    		// list buffers, resets the page and requests fresh data before the switch. The request
    		// flag is cleared before the request is sent.
    		m_Layout_Cancel.mListDatas.clear();
    		m_Layout_Cancel.mListDetailDatas.clear();
    		m_Layout_Cancel.mListExtendDatas.clear();
    		
    		m_Layout_Cancel.initConfig();
 		
    		//设置TradeNotRequestFlag为false
    		mMyApp.mTradeNotRequestFlag = false;
    		
			//根据发送和返回数据
    		m_Layout_Cancel.sendRequest();
			
			ChangeViewAnimation(VIEW_CANCEL, m_view_Cancel);
        }		      
    }
        
    public void resetAllPages(){
    	
    	if (m_Layout_Buy != null) {
    		m_Layout_Buy.resetCtrls();
    	}
    	
    	if (m_Layout_Sell != null) {
    		m_Layout_Sell.resetCtrls();
    	}
    	
    }
    
    private View.OnClickListener mBtnTestListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			clickTab(v);
		}           
    };
    
    public void ChangeViewAnimation(int view_index, View view){
    	// Returning here also avoids adding a view that is already in the flipper, which Android
    	// rejects for a view that has a parent.
    	if (view_index == mViewType) {
    		//两个界面索引相等，不动画
    		
    		return;
    	}
    	
    	Animation anim_in; 
    	Animation anim_out;
    	
    	if (view_index > mViewType) {
    		anim_in = InLeftAnim;
    		anim_out = OutLeftAnim;
    	}
    	else {
    		anim_in = InRightAnim;
    		anim_out = OutRightAnim;
    	}
    	
    	mViewType = view_index;
    	
		// Worked case: with the buy page at index 0, the sell page is added at index 1, showNext
		// displays it, and removeViewAt(0) drops the buy page, so the flipper again holds only the
		// shown page.
		mFlipper.addView(view);
		
		mFlipper.setInAnimation(anim_in);
		mFlipper.setOutAnimation(anim_out);
		mFlipper.showNext();
		mFlipper.removeViewAt(0);
	}
    
  	@Override
  	public boolean onKeyDown(int keyCode, KeyEvent event) {
  		boolean ret = false;
  		
  		switch (keyCode) {
  		case KeyEvent.KEYCODE_BACK: {
  			// The dialog cannot be dismissed by touch or by back, and returning true consumes the
  			// key so the default back handling does not finish the activity.
  			new AlertDialog.Builder(getParent())
  				.setTitle(R.string.prompt_exit)
  				.setIcon(android.R.drawable.ic_menu_help)
  				.setCancelable(false)
  				.setPositiveButton("确定",new DialogInterface.OnClickListener() {
  					public void onClick(DialogInterface dialog,int which){
  						
  						//网络关闭
  						if(mMyApp.mTradeNet != null)
  							mMyApp.mTradeNet.closeConnect();
  						// The trade connection is closed first when present; then the activity
  						// finishes and System.exit(0) ends the whole process.
  						finish();
  						System.exit(0);
  					}
  				})
  				.setNegativeButton("取消",new DialogInterface.OnClickListener(){
  					public void onClick(DialogInterface dialog,
  						int which){
  					}
  				}).show();
  			ret = true;
  		}
  		break;
  		default: {
  			// Every key other than back gets the default Activity handling.
  			ret = super.onKeyDown(keyCode, event);
  		}
  		break;
  		}
  		return ret;
  	}
  	
}
