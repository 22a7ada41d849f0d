/*
 * Activity with a four-button tab bar above a ViewFlipper that switches between buy, sell, modify
 * and cancel order forms. onCreate builds the buy form plus buy and sell variants for the modify
 * and cancel flows, and stores each in mapView under a VIEW_ constant. The sell, modify and cancel
 * forms are built on the first tap of their tab. clickTab highlights the tapped button and hands
 * the target view to ChangeViewAnimation, which slides it in and removes the previous one. The
 * back key asks for confirmation before closing the trade connection and ending the process.
 */
package obnonia.qlmobile.trade.ui.hk;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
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

public class TradeBuySellActivity  extends Activity{  
    
    public static final String TAG = "TradeBuySellActivity";
    
    QLMobile mMyApp;
	LayoutInflater mInflater;
    Context mContext;
    
    private ViewFlipper mFlipper;
    
    /**
     * Maps a VIEW_ type to its inflated view. The modify and cancel tabs look up their target
     * here, so a key must be present before its tab is tapped.
     */
    public Map<Integer,View> mapView = new HashMap<Integer,View>();
    
    //视图类型
	public static final int VIEW_BUY = 1;
	public static final int VIEW_SELL = 2;
	public static final int VIEW_MODIFY = 3;
	public static final int VIEW_CANCEL = 4;
	public static final int VIEW_MODIFY_BUY = 5;
	public static final int VIEW_MODIFY_SELL = 6;
	public static final int VIEW_CANCEL_BUY = 7;
	public static final int VIEW_CANCEL_SELL = 8;
	
	//操作类型
	public static final int OPERATE_BUY = 1;
	public static final int OPERATE_SELL = 2;
	
    private Animation InLeftAnim;
    private Animation InRightAnim;
    private Animation OutLeftAnim;
    private Animation OutRightAnim;
    
    /**
     * The numeric order of the VIEW_ types sets the slide direction in ChangeViewAnimation. The
     * value must always match the flipper's visible child.
     */
    public int mViewType = 0;//记录视图类型，初始化时为无窗口类型，0
    /**
     * The modify tab shows the mapView entry under this key. Setting it to VIEW_MODIFY_BUY (5)
     * makes the tab open that form instead of the order list.
     */
    public int mViewType_Modify = VIEW_MODIFY;//改单视图类型
    /**
     * Works the same way for the cancel tab, with VIEW_CANCEL_BUY (7) or VIEW_CANCEL_SELL (8).
     */
    public int mViewType_Cancel = VIEW_CANCEL;//撤单视图类型
	
    public int m_Modify_BuySell_flag = OPERATE_BUY;//改单买卖标志
    public int m_Cancel_BuySell_flag = OPERATE_BUY;//撤单买卖标志
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Set before the buy view is added below, so the starting type matches the flipper's first
        // child.
        mViewType = VIEW_BUY;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.trade_buysell);
        
        mMyApp = (QLMobile)getApplication();
        mContext = this;
        mMyApp.mTradeBuySellActivity = this;
        // Inflates with the parent activity's context, so this activity expects to run inside a
        // parent. The exit dialog also uses getParent().
        mInflater = LayoutInflater.from(getParent());
        
        //入场动画
        InLeftAnim = (Animation)AnimationUtils.loadAnimation(this,R.anim.anim_in_left);
        //退场动画
        OutLeftAnim = (Animation)AnimationUtils.loadAnimation(this,R.anim.anim_out_left);
        InRightAnim = (Animation)AnimationUtils.loadAnimation(this,R.anim.anim_in_right);
        OutRightAnim = (Animation)AnimationUtils.loadAnimation(this,R.anim.anim_out_right);
        
       	m_btn_1 = (Button)this.findViewById(R.id.button_1);
    	m_btn_1.setOnClickListener(mBtnTestListener);
    	// Button 1 starts as the selected tab and keeps its layout background. The other three are
    	// drawn in the normal state.
    	mLastNavSel = m_btn_1;
       	
    	m_btn_2 = (Button)this.findViewById(R.id.button_2);
    	m_btn_2.setOnClickListener(mBtnTestListener);
    	m_btn_2.setBackgroundResource(R.drawable.trade_menu_n);
    	m_btn_2.setTextColor(Trade_Define_UI.COLOR_TXT_NORMAL);
       	
    	m_btn_3 = (Button)this.findViewById(R.id.button_3);
    	m_btn_3.setOnClickListener(mBtnTestListener);
    	m_btn_3.setBackgroundResource(R.drawable.trade_menu_n);
    	m_btn_3.setTextColor(Trade_Define_UI.COLOR_TXT_NORMAL);
    	
    	m_btn_4 = (Button)this.findViewById(R.id.button_4);
    	m_btn_4.setOnClickListener(mBtnTestListener);
    	m_btn_4.setBackgroundResource(R.drawable.trade_menu_n);
    	m_btn_4.setTextColor(Trade_Define_UI.COLOR_TXT_NORMAL);
    	
       	mFlipper = (ViewFlipper)findViewById(R.id.flipper);
       	//买入视图
       	m_view_Buy = mInflater.inflate(R.layout.trade_buysell_buyorder, null);
    	// The buy form becomes the flipper's only child. ChangeViewAnimation relies on there being
    	// one child before each switch.
    	mFlipper.addView(m_view_Buy);
    	m_Layout_Buy = (TradeBuySell_BuyOrder)m_view_Buy.findViewById(R.id.Buy_Order);
    	mapView.put(VIEW_BUY, m_view_Buy);
    	
    	//改单买卖视图
    	m_view_Modify_Buy = mInflater.inflate(R.layout.trade_buysell_buyorder, null);
    	m_Layout_Modify_Buy = (TradeBuySell_BuyOrder)m_view_Modify_Buy.findViewById(R.id.Buy_Order);
    	// These variants are marked with the flow they belong to and show a back button. They are
    	// stored in mapView but not added to the flipper until they are switched to.
    	m_Layout_Modify_Buy.mParentViewType = VIEW_MODIFY;
    	m_Layout_Modify_Buy.showBtnBack();
    	mapView.put(VIEW_MODIFY_BUY, m_view_Modify_Buy);
    	
        m_view_Modify_Sell = mInflater.inflate(R.layout.trade_buysell_sellorder, null);
    	m_Layout_Modify_Sell = (TradeBuySell_SellOrder)m_view_Modify_Sell.findViewById(R.id.Sell_Order);
    	m_Layout_Modify_Sell.mParentViewType = VIEW_MODIFY;
    	m_Layout_Modify_Sell.showBtnBack();
    	mapView.put(VIEW_MODIFY_SELL, m_view_Modify_Sell);
    	
    	//撤单买卖视图
        m_view_Cancel_Buy = mInflater.inflate(R.layout.trade_buysell_buyorder, null);
    	m_Layout_Cancel_Buy = (TradeBuySell_BuyOrder)m_view_Cancel_Buy.findViewById(R.id.Buy_Order);
    	m_Layout_Cancel_Buy.mParentViewType = VIEW_CANCEL;
    	m_Layout_Cancel_Buy.showBtnBack();
    	mapView.put(VIEW_CANCEL_BUY, m_view_Cancel_Buy);
    	
        m_view_Cancel_Sell = mInflater.inflate(R.layout.trade_buysell_sellorder, null);
    	m_Layout_Cancel_Sell = (TradeBuySell_SellOrder)m_view_Cancel_Sell.findViewById(R.id.Sell_Order);
    	m_Layout_Cancel_Sell.mParentViewType = VIEW_CANCEL;
    	m_Layout_Cancel_Sell.showBtnBack();
    	mapView.put(VIEW_CANCEL_SELL, m_view_Cancel_Sell);
    }
    
	@Override  
	protected void onDestroy() {  
		super.onDestroy();

	}  
	
	@Override
	protected void onPause() {
		// Each form that exists loses focus on its three inputs and has the soft keyboard hidden,
		// so the keyboard does not stay up once the activity is paused.
		L.d(TAG,"onPause");
		super.onPause();	
		//隐藏软键盘
		InputMethodManager in = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		if(m_Layout_Buy != null){
			m_Layout_Buy.m_edit_code.clearFocus();
			m_Layout_Buy.m_edit_trade_amount.clearFocus();
			m_Layout_Buy.m_edit_trade_price.clearFocus();
			in.hideSoftInputFromWindow(m_Layout_Buy.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
		if(m_Layout_Sell != null){
			m_Layout_Sell.m_edit_code.clearFocus();
			m_Layout_Sell.m_edit_trade_amount.clearFocus();
			m_Layout_Sell.m_edit_trade_price.clearFocus();
			in.hideSoftInputFromWindow(m_Layout_Sell.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
		if(m_Layout_Modify_Buy != null){
			m_Layout_Modify_Buy.m_edit_code.clearFocus();
			m_Layout_Modify_Buy.m_edit_trade_amount.clearFocus();
			m_Layout_Modify_Buy.m_edit_trade_price.clearFocus();
			in.hideSoftInputFromWindow(m_Layout_Modify_Buy.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
		if(m_Layout_Modify_Sell != null){
			m_Layout_Modify_Sell.m_edit_code.clearFocus();
			m_Layout_Modify_Sell.m_edit_trade_amount.clearFocus();
			m_Layout_Modify_Sell.m_edit_trade_price.clearFocus();
			in.hideSoftInputFromWindow(m_Layout_Modify_Sell.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
	
	
	//////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	//
	//TabHost
	//
	private View.OnClickListener mBtnTestListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			clickTab(v);
		}
	};
	
	/**
	 * The currently highlighted tab button. clickTab restores its normal look before highlighting
	 * the new one.
	 */
	private View mLastNavSel;
	
	public Button m_btn_1; //买入
	public Button m_btn_2; //卖出
	public Button m_btn_3; //改单
	public Button m_btn_4; //撤单
	
	public TradeBuySell_BuyOrder m_Layout_Buy;
	public TradeBuySell_SellOrder m_Layout_Sell;	
	public TradeBuySell_ModifyOrder m_Layout_Modify;
	public TradeBuySell_CancelOrder m_Layout_Cancel;
	
	public TradeBuySell_BuyOrder m_Layout_Modify_Buy;//改单买入
	public TradeBuySell_SellOrder m_Layout_Modify_Sell;//改单卖出
	public TradeBuySell_BuyOrder m_Layout_Cancel_Buy;//撤单买入
	public TradeBuySell_SellOrder m_Layout_Cancel_Sell;//撤单卖出
	
	public View m_view_Buy;
	public View m_view_Sell;
	public View m_view_Modify;
	public View m_view_Cancel;
	public View m_view_Modify_Buy;
	public View m_view_Modify_Sell;
	public View m_view_Cancel_Buy;
	public View m_view_Cancel_Sell;
	
	/**
	 * Tapping the tab that is already shown still re-highlights it. For modify and cancel it also
	 * reloads the list, but no slide happens because ChangeViewAnimation skips an equal type.
	 */
	public void clickTab(View v) {
	
		if(v==null){
			L.e(TAG,"clickTab -> v==null!");
			return;
		}else{
			if(mLastNavSel != null){
				mLastNavSel.setBackgroundResource(R.drawable.trade_menu_n);
				((Button)mLastNavSel).setTextColor(Trade_Define_UI.COLOR_TXT_NORMAL);
			}
			v.setBackgroundResource(R.drawable.trade_menu_hl);
			((Button)v).setTextColor(Trade_Define_UI.COLOR_TXT_HIGHLIGHT);
			mLastNavSel = v;
				
			if(v == m_btn_1){
				if(m_view_Buy == null){
					m_view_Buy = mInflater.inflate(R.layout.trade_buysell_buyorder, null);
					// If inflation gives no view, the tab stays highlighted but the displayed form
					// does not change.
					if(m_view_Buy == null)return;
					m_Layout_Buy = (TradeBuySell_BuyOrder)m_view_Buy.findViewById(R.id.Buy_Order);
				}
				ChangeViewAnimation(VIEW_BUY,m_view_Buy);
			}else if(v == m_btn_2){          
				if(m_view_Sell == null){
					m_view_Sell = mInflater.inflate(R.layout.trade_buysell_sellorder, null);
					if(m_view_Sell == null)return;
					m_Layout_Sell = (TradeBuySell_SellOrder)m_view_Sell.findViewById(R.id.Sell_Order);
					mapView.put(VIEW_SELL, m_view_Sell);
				}
				ChangeViewAnimation(VIEW_SELL,m_view_Sell);
			}else if(v == m_btn_3){
				if(m_view_Modify == null){
					m_view_Modify = mInflater.inflate(R.layout.trade_buysell_modifyorder, null);
					if(m_view_Modify == null)return;
					m_Layout_Modify = (TradeBuySell_ModifyOrder)m_view_Modify.findViewById(R.id.Modify_Order);
					mapView.put(VIEW_MODIFY, m_view_Modify);
				}
				
				//刷新界面数据
	    		m_Layout_Modify.mListDatas.clear();
	    		m_Layout_Modify.mListDetailDatas.clear(); 
	    		m_Layout_Modify.mListExtendDatas.clear(); 
	    		
				mMyApp.mTradeNotRequestFlag = false;
				m_Layout_Modify.initConfig();
				m_Layout_Modify.sendRequest(1);				
				// A key with no mapView entry would hand a null view to the flipper.
				ChangeViewAnimation(mViewType_Modify,mapView.get(mViewType_Modify));
			}else if(v == m_btn_4){
				if(m_view_Cancel == null){
					m_view_Cancel = mInflater.inflate(R.layout.trade_buysell_cancelorder, null);
					if(m_view_Cancel == null)return;
					m_Layout_Cancel = (TradeBuySell_CancelOrder)m_view_Cancel.findViewById(R.id.Cancel_Order);
					mapView.put(VIEW_CANCEL, m_view_Cancel);
				}
				
				//刷新界面数据
	    		m_Layout_Cancel.mListDatas.clear();
	    		m_Layout_Cancel.mListDetailDatas.clear(); 
	    		m_Layout_Cancel.mListExtendDatas.clear(); 
	    		
				mMyApp.mTradeNotRequestFlag = false;
				m_Layout_Cancel.initConfig();
				m_Layout_Cancel.sendRequest(1);
				
				ChangeViewAnimation(mViewType_Cancel,mapView.get(mViewType_Cancel));
			}
		}
	}
	
	//买入、卖出页面重置
	public void resetAllPages(){
		if(m_Layout_Buy != null){
			m_Layout_Buy.m_edit_code.clearFocus();
			m_Layout_Buy.m_edit_trade_amount.clearFocus();
			m_Layout_Buy.m_edit_trade_price.clearFocus();
			m_Layout_Buy.resetCtrls();
		}
		
		if(m_Layout_Sell != null){
			m_Layout_Sell.m_edit_code.clearFocus();
			m_Layout_Sell.m_edit_trade_amount.clearFocus();
			m_Layout_Sell.m_edit_trade_price.clearFocus();
			m_Layout_Sell.resetCtrls();
		}
	}
	
	/**
	 * Example: going from VIEW_SELL (2) to VIEW_MODIFY (3) uses the left animations, and going
	 * from 3 back to VIEW_BUY (1) uses the right ones. An equal type does nothing, and the view is
	 * not added.
	 */
	public void ChangeViewAnimation(int viewType,View view){
		if(viewType != mViewType){
			mFlipper.addView(view);
			Animation InAnim = InLeftAnim;
			Animation OutAnim = OutLeftAnim;
			if(viewType > mViewType){
				InAnim = InLeftAnim;
				OutAnim = OutLeftAnim;
			}else {
				InAnim = InRightAnim;
				OutAnim = OutRightAnim;
			}
			mViewType = viewType;
			mFlipper.setInAnimation(InAnim);
			mFlipper.setOutAnimation(OutAnim);
			// With the old view at index 0 and the new one at index 1, showNext reveals the new
			// view and removeViewAt(0) drops the old one. This leaves one child again.
			mFlipper.showNext();
			mFlipper.removeViewAt(0);				
		}
	}
	
	//////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // 处理退出事件
    //////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The dialog cannot be dismissed by touching outside it. Returning true below consumes
			// the back key, so the activity is not finished directly.
			Dialog builder = new AlertDialog.Builder(this.getParent())
			.setTitle(R.string.prompt_exit)
			.setIcon(android.R.drawable.ic_menu_help)
			.setCancelable(false)
			.setPositiveButton("确定",
					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,
						int which) {
					if(mMyApp.mTradeNet != null){
						mMyApp.mTradeNet.closeConnect();
					}
					TradeBuySellActivity.this.finish();
					// Runs after the connection is closed and the activity is finished, and ends
					// the whole process.
					System.exit(0);
				}
			})
			.setNegativeButton("取消",
					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,
						int which) {
					return;
				}
			}).show();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
    }
}
