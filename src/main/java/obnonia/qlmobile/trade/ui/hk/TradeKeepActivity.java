/*
 * Hosts the holdings screen, where two tab buttons switch a ViewFlipper between a stock-holdings
 * list and a funds list, and stock and US-stock sell-order panels are prepared for the first tab.
 * The activity registers itself on the shared application object and reads and writes that
 * object's request-skip flag. clickTab clears the flag, then calls ChangeViewAnimation, which
 * swaps views and calls initConfig and SendRequest on the list now showing. onResume repeats that
 * refresh for the current view, onPause removes focus and the keyboard from the sell panels, and
 * Back asks for confirmation before closing the trade connection and ending the process.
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

/**
 * 持仓窗口
 *
 */
public class TradeKeepActivity extends Activity {
    public static final String TAG = "TradeKeepActivity";

    /**
     * These view-type codes are the keys of mapView and the values of mViewType. Their numeric
     * order also sets the slide direction in ChangeViewAnimation: moving to a larger code uses the
     * left-slide animations, and moving to a smaller one uses the right-slide ones.
     */
    public static final int VIEW_STOCK = 11;
    public static final int VIEW_FUND  = 12;
    public static final int VIEW_STOCK_SELL = 13;//卖出
    public static final int VIEW_STOCK_SELL_US = 14;//卖出 美股
    
    QLMobile mMyApp;
    Context mContext;
    LayoutInflater mInflater;
    public ViewFlipper mFlipper;
    /**
     * This is the tab button now highlighted; clickTab puts its normal background and text color
     * back before it highlights the newly clicked button.
     */
    private View mLastNavSel;

    public Button m_btn_1;
    public Button m_btn_2;

    public TradeKeep_Stock m_view_Stock;
    public TradeKeep_Fund m_view_Fund;
    protected View m_view_Stock_Sell;
    protected View m_view_Stock_Sell_US;//美股
    protected TradeBuySell_SellOrder m_Layout_Stock_Sell; // 卖出
    protected US_TradeBuySell_SellOrder m_Layout_Stock_Sell_US; // 美股卖出

    /**
     * Maps a view-type code to the root view shown for it. onCreate fills only VIEW_STOCK,
     * VIEW_STOCK_SELL and VIEW_STOCK_SELL_US; the funds view is never stored here.
     */
    public Map<Integer, View> mapView = new HashMap<Integer, View>();
    /**
     * This is the type of the view now in the flipper. ChangeViewAnimation compares it with the
     * requested type to skip a switch and to choose the animation direction.
     */
    public int mViewType = VIEW_STOCK;
    /**
     * Selects which view the first tab brings back. clickTab looks it up in mapView, so it must be
     * one of the three codes that onCreate put there.
     */
    public int mViewType_Stock = VIEW_STOCK;

    /*
     * Animation
     */
    private Animation InLeftAnim;
    private Animation OutLeftAnim;
    private Animation InRightAnim;
    private Animation OutRightAnim;

    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        L.d(TAG, "onCreate");
        // 設定沒有title
        // 去掉标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Window features must be requested before setContentView, so the no-title request comes
        // first.
        setContentView(R.layout.trade_keep);

        mMyApp = (QLMobile) getApplication();
        mContext = this;
        // Registering on the application lets other views reach this activity; the funds list
        // starts TradeDetailActivity through it.
        mMyApp.mTradeKeepActivity = this;

        // 实例化对象
        mInflater = LayoutInflater.from(this.getParent());

        /*
         * 初始化Animation对象
         */
        InLeftAnim = AnimationUtils.loadAnimation(this, R.anim.anim_in_left);
        OutLeftAnim = AnimationUtils.loadAnimation(this, R.anim.anim_out_left);
        InRightAnim = AnimationUtils.loadAnimation(this, R.anim.anim_in_right);
        OutRightAnim = AnimationUtils
                .loadAnimation(this, R.anim.anim_out_right);

        m_btn_1 = (Button) findViewById(R.id.button_1);
        m_btn_1.setOnClickListener(mBtnTestListener);
        // m_btn_1 counts as the selected tab from the start, so the first clickTab resets its
        // style like any other previous selection.
        mLastNavSel = m_btn_1;

        m_btn_2 = (Button) findViewById(R.id.button_2);
        m_btn_2.setOnClickListener(mBtnTestListener);
        m_btn_2.setBackgroundResource(R.drawable.trade_menu_n);
        m_btn_2.setTextColor(Trade_Define_UI.COLOR_TXT_NORMAL);
        
        mFlipper = (ViewFlipper) findViewById(R.id.flipper);

        // 設定初始元件
        m_view_Stock = (TradeKeep_Stock) mInflater.inflate(
                R.layout.trade_keep_stock, null);
        // The stock list starts as the only child of the flipper, which matches the initial
        // mViewType of VIEW_STOCK.
        mFlipper.addView(m_view_Stock);
        mapView.put(VIEW_STOCK, m_view_Stock);
        
        // The sell panels are inflated now but not added to the flipper. The first tab shows them
        // only when mViewType_Stock names their code in mapView.
        m_view_Stock_Sell = mInflater.inflate(
                R.layout.trade_buysell_sellorder, null);
        m_Layout_Stock_Sell = (TradeBuySell_SellOrder) m_view_Stock_Sell
                .findViewById(R.id.Sell_Order);
        // Each sell panel is told its parent is the stock view and gets its back button shown.
        m_Layout_Stock_Sell.mParentViewType = TradeKeepActivity.VIEW_STOCK;
        m_Layout_Stock_Sell.showBtnBack();
        mapView.put(VIEW_STOCK_SELL,  m_view_Stock_Sell);
        
        m_view_Stock_Sell_US = mInflater.inflate(
                R.layout.us_trade_buysell_sellorder, null);
        m_Layout_Stock_Sell_US = (US_TradeBuySell_SellOrder) m_view_Stock_Sell_US
                .findViewById(R.id.Sell_Order);
        m_Layout_Stock_Sell_US.mParentViewType = TradeKeepActivity.VIEW_STOCK;
        m_Layout_Stock_Sell_US.showBtnBack();
        mapView.put(VIEW_STOCK_SELL_US,  m_view_Stock_Sell_US);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        
        InputMethodManager in = (InputMethodManager )getSystemService(Context.INPUT_METHOD_SERVICE);
        // Focus is cleared from the code, amount and price fields of each sell panel, and the soft
        // keyboard is hidden with that panel's window token, so no input stays open while the
        // activity is paused.
        if(m_Layout_Stock_Sell!=null)
        {
        	m_Layout_Stock_Sell.m_edit_code.clearFocus();
        	m_Layout_Stock_Sell.m_edit_trade_amount.clearFocus();
        	m_Layout_Stock_Sell.m_edit_trade_price.clearFocus();
            
            in.hideSoftInputFromWindow(m_Layout_Stock_Sell.getApplicationWindowToken(),
            		InputMethodManager.HIDE_NOT_ALWAYS);
        }
        if(m_Layout_Stock_Sell_US!=null)
        {
        	m_Layout_Stock_Sell_US.m_edit_code.clearFocus();
        	m_Layout_Stock_Sell_US.m_edit_trade_amount.clearFocus();
        	m_Layout_Stock_Sell_US.m_edit_trade_price.clearFocus();
            
            in.hideSoftInputFromWindow(m_Layout_Stock_Sell_US.getApplicationWindowToken(),
            		InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    protected void onResume() {
        L.d(TAG, "onResume -> mMyApp.mTradeNotRequestFlag = "
                + mMyApp.mTradeNotRequestFlag);
        // On resume only the view now current is refreshed, and its column configuration is
        // reloaded before it sends a request.
        if (mViewType == VIEW_STOCK) {
            m_view_Stock.initConfig();          
            // 判斷是否登陸
            if (mMyApp.m_AccountInfo.ZJZH.length() != 0) {
                // A set skip flag suppresses one request and is cleared here. For example, a true
                // flag on resume sends nothing and leaves the flag false, so the next resume sends
                // again.
                if (mMyApp.mTradeNotRequestFlag == false) {
                    m_view_Stock.SendRequest(); // 股票请求数据
                } else {
                    mMyApp.mTradeNotRequestFlag = false;
                }

            }
        } else if(mViewType == VIEW_FUND){
            m_view_Fund.initConfig();
            // The funds branch has no account check here, because TradeKeep_Fund.SendRequest
            // checks mTradeLoginFlag itself.
            if (mMyApp.mTradeNotRequestFlag == false) {
                m_view_Fund.SendRequest(); // 资金请求数据
            } else {
                mMyApp.mTradeNotRequestFlag = false;
            }
        }
        super.onResume();
    }

    /**
     * Click handler for both tab buttons. It swaps highlight styles and then switches the flipper
     * to the view for the clicked tab.
     */
    public void clickTab(View v) {
        if (v == null) {
            L.e(TAG, "clickTab -> v==null!");
            return;
        }

        if (mLastNavSel != null) {
            mLastNavSel.setBackgroundResource(R.drawable.trade_menu_n);
            ((Button) mLastNavSel)
                    .setTextColor(Trade_Define_UI.COLOR_TXT_NORMAL);
        }

        v.setBackgroundResource(R.drawable.trade_menu_hl);
        ((Button) v).setTextColor(Trade_Define_UI.COLOR_TXT_HIGHLIGHT);
        mLastNavSel = v;

        if (v == m_btn_1){
            if (m_view_Stock == null) {
                m_view_Stock = (TradeKeep_Stock) mInflater.inflate(
                        R.layout.trade_keep_stock, null);
                if (m_view_Stock == null) {
                    return;
                }

            }
            // The flag is cleared before switching so the request made inside ChangeViewAnimation
            // is not skipped.
            mMyApp.mTradeNotRequestFlag = false;
            
            // The first tab shows whatever mViewType_Stock points at, which can be the holdings
            // list or one of the sell panels.
            ChangeViewAnimation(mViewType_Stock, mapView.get(mViewType_Stock));
        }
        else if (v == m_btn_2){
            // The funds view is inflated on the first visit and kept in m_view_Fund for later
            // switches.
            if (m_view_Fund == null) {
                m_view_Fund = (TradeKeep_Fund) mInflater.inflate(
                        R.layout.trade_keep_fund, null);
                if (m_view_Fund == null) {
                    return;
                }
            }
            mMyApp.mTradeNotRequestFlag = false;
            ChangeViewAnimation(VIEW_FUND, m_view_Fund);

        }
    }

    /**
     * Switches the flipper to view with an animation and records nViewType as current. Nothing
     * happens if the type is already current or the view is already a child of the flipper.
     */
    public void ChangeViewAnimation(int nViewType, View view) {

        if (nViewType == mViewType) {
            return;
        }

        View v;
        int count = mFlipper.getChildCount();
        L.d(TAG, "ChangeViewAnimation  count = " + count);
        // This scan stops a view from being added twice, for example when a type differs but maps
        // to the view already shown.
        for (int i = 0; i < count; i++) {
            v = mFlipper.getChildAt(i);
            if (v == view) {
                L.d(TAG, "ChangeViewAnimation  v == view");
                return; // 当前View已经在显示，不需增加
            }
        }
        mFlipper.addView(view); // 新增View

        Animation InAnim = InLeftAnim; // 設定Animation 物件
        Animation OutAnim = OutLeftAnim;

        // For example, going from VIEW_FUND (12) back to VIEW_STOCK (11) gives 11 < 12, so the
        // right-slide pair is used; going from 11 to 12 uses the left-slide pair.
        if (nViewType > mViewType) {
            // 水平向左滑動
            InAnim = InLeftAnim;
            OutAnim = OutLeftAnim;
        } else {
            // 水平向右滑動
            InAnim = InRightAnim;
            OutAnim = OutRightAnim;
        }
        mViewType = nViewType;

        // 套用Animation
        mFlipper.setInAnimation(InAnim);
        mFlipper.setOutAnimation(OutAnim);
        // showNext moves to the child just appended after the old one. Removing index 0 then drops
        // the outgoing view, so the flipper holds only the view being shown.
        mFlipper.showNext();

        // 移除前一個元件
        mFlipper.removeViewAt(0);
        L.d(TAG, "mViewType_Stock = " + mViewType_Stock);
        // If the funds view is now current, its columns are reloaded and its data requested; the
        // stock check below is skipped.
        if (m_view_Fund != null) {
            if (m_view_Fund == mFlipper.getCurrentView()) {
                L.d(TAG, "Fund SendRequest()");
                m_view_Fund.initConfig();
                m_view_Fund.SendRequest();
                return;
            }
        }        
        // The stock list refreshes only while mViewType_Stock is VIEW_STOCK and the list itself is
        // the view shown, not a sell panel.
        if(mViewType_Stock == VIEW_STOCK){
            if(m_view_Stock == mFlipper.getCurrentView()) {

                L.d(TAG, "Stock SendRequest()");
                m_view_Stock.initConfig();
                m_view_Stock.SendRequest();
            }
        }
    }

    /**
     * 交易方式选择按钮 监听器
     */
    private View.OnClickListener mBtnTestListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            clickTab(v);
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed and opens a confirmation dialog on the parent activity. The dialog
        // cannot be cancelled, so a button press is required.
        boolean consume = false;
        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK: {
            new AlertDialog.Builder(getParent())
                    .setTitle(R.string.prompt_exit)
                    .setIcon(android.R.drawable.ic_menu_help)
                    .setCancelable(false)
                    .setPositiveButton("确定",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                        int whichButton) {
                                    // Confirming closes the trade connection if one exists,
                                    // finishes the activity and ends the process; Cancel does
                                    // nothing.
                                    if (mMyApp.mTradeNet != null) {
                                        mMyApp.mTradeNet.closeConnect();
                                    }
                                    finish();
                                    System.exit(0);
                                }
                            })
                    .setNegativeButton("取消",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                        int whichButton) {

                                }
                            }).show();
            consume = true;
            break;
        }
        }
        // Keys other than Back go to the default handling.
        return consume ? true : super.onKeyDown(keyCode, event);
    }

}
