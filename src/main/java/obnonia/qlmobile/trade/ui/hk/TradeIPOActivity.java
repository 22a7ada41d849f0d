/*
 * Activity that holds three IPO pages behind tab buttons: the appliable list, the buy form and the
 * applied query. A ViewFlipper shows one page at a time. Each button routes to clickTab, which
 * moves the highlight, creates the page on first use, reloads the list pages, and calls
 * ChangeViewAnimation to slide the new page in and drop the old one. The app-wide
 * mTradeNotRequestFlag lets onResume skip a single reload, and tab clicks clear it. The back key
 * asks for confirmation before closing the trade connection and ending the process.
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

import obnonia.qlmobile.R;
import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.tools.L;
import obnonia.qlmobile.trade.ui.Trade_Define_UI;

public class TradeIPOActivity  extends Activity{
	
	public static final String TAG = "TradeIPOActivity";
	
	// 成员变量
	QLMobile mMyApp;
	LayoutInflater mInflater;
    Context mContext;
	
	/**
	 * Loaded in onCreate; ChangeViewAnimation uses the left pair when moving to a higher view type
	 * and the right pair otherwise.
	 */
	private Animation InLeftAnim;
	private Animation OutLeftAnim;
	private Animation InRightAnim;
	private Animation OutRightAnim;
	
	/**
	 * Button currently drawn as highlighted; clickTab returns it to the normal style before
	 * highlighting the tapped one. It starts as the first button, which onCreate does not restyle.
	 */
	private View mLastNavSel;
	private ViewFlipper mFlipper;// 切换布局
	
    public Button m_btn_1;
    public Button m_btn_2;
    public Button m_btn_3;
	
	// View类型标志
	public static final int VIEW_APPLIABLE = 1;
    /**
     * The numeric order sets the slide direction: going from VIEW_APPLIED (3) to VIEW_BUY (2) uses
     * the right-side animations.
     */
    public static final int VIEW_BUY = 2;
    public static final int VIEW_APPLIED = 3;
    
	// 存放当前控件类型标示符的变量
    public int mViewType = VIEW_APPLIABLE;
    
    /**
     * Pages are inflated on their first tab click and reused after that; the appliable page is
     * already created in onCreate.
     */
    public TradeIPO_Appliable m_Layout_Appliable;
    public TradeIPO_Buy m_Layout_Buy;
    public TradeIPO_Applied m_Layout_Applied;
    public View m_view_Appliable;
	public View m_view_Buy;
	public View m_view_Applied;
	
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 去掉标题栏
		setContentView(R.layout.trade_ipo);
		
		mMyApp = (QLMobile)getApplication();
		mContext = this;
		mMyApp.mTradeIPOActivity = this;
		
		mInflater = LayoutInflater.from(this.getParent());

		InLeftAnim = AnimationUtils.loadAnimation(this, R.anim.anim_in_left); //动画渐入
		OutLeftAnim = AnimationUtils.loadAnimation(this, R.anim.anim_out_left); //动画渐出
		InRightAnim = AnimationUtils.loadAnimation(this, R.anim.anim_in_right); //动画渐入
		OutRightAnim = AnimationUtils.loadAnimation(this, R.anim.anim_out_right); //动画渐出
		
        m_btn_1 = (Button)findViewById(R.id.button_1);
        m_btn_1.setOnClickListener(mBtnTestListener);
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
        
		// The first page becomes the flipper's only child, which is the state ChangeViewAnimation
		// expects when it appends a page and removes index 0.
		m_Layout_Appliable = (TradeIPO_Appliable)mInflater.inflate(R.layout.trade_ipo_appliable, null);
		mFlipper.addView(m_Layout_Appliable);
		m_Layout_Appliable.resetCtrls();
		m_Layout_Appliable.initConfig();
		m_Layout_Appliable.sendRequest(1);

    }
    
	protected void onDestroy(){
        super.onDestroy();
        
	}
	
	protected void onPause(){
		L.d(TAG,"onPause");
		
		super.onPause();
		
		InputMethodManager imm;
		imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
		
		// The buy page exists only after its tab has been opened; its three inputs lose focus
		// before the keyboard is hidden.
		if(m_Layout_Buy != null){ // 输入法隐藏
			m_Layout_Buy.m_txt_sgsl.clearFocus();
			m_Layout_Buy.m_txt_rzzs.clearFocus();
			m_Layout_Buy.m_txt_rzbl.clearFocus();
			imm.hideSoftInputFromWindow(m_Layout_Buy.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
}
	
	protected void onResume(){
		super.onResume();
		L.d(TAG,"onResume");
	
		// Only the appliable page is refreshed on resume. A set skip flag is consumed here: it is
		// cleared and this one request is left out.
		if(mViewType == VIEW_APPLIABLE){
			m_Layout_Appliable.resetCtrls();
			m_Layout_Appliable.initConfig();
			
			if(mMyApp.mTradeNotRequestFlag) mMyApp.mTradeNotRequestFlag = false;
			else m_Layout_Appliable.sendRequest(1);
		}
	}

	private View.OnClickListener mBtnTestListener = new View.OnClickListener(){
		public void onClick(View v){
			clickTab(v);
		}
	};

	// 按钮点击，初始化Flipper控件，切换视图
	public void clickTab(View v){
		if(v == null){
			L.e(TAG, "clickTab -> v==null!");
			return;
		}
		
		if(mLastNavSel != null){
			mLastNavSel.setBackgroundResource(R.drawable.trade_menu_n);
			((Button)mLastNavSel).setTextColor(Trade_Define_UI.COLOR_TXT_NORMAL);
		}
		v.setBackgroundResource(R.drawable.trade_menu_hl);
		((Button)v).setTextColor(Trade_Define_UI.COLOR_TXT_HIGHLIGHT);
		mLastNavSel = v; 

		
		// A newly inflated page skips resetCtrls, while an existing one is reset. Clearing the
		// flag and sending request 1 reloads the list even when this tab is already shown, in
		// which case ChangeViewAnimation does nothing.
		if(v==m_btn_1){ // 新股申购
			if(m_Layout_Appliable == null){
				m_Layout_Appliable = (TradeIPO_Appliable)mInflater.inflate(R.layout.trade_ipo_appliable, null);
				if(m_Layout_Appliable==null) return;
			}
			else m_Layout_Appliable.resetCtrls();
			
			mMyApp.mTradeNotRequestFlag = false;
			m_Layout_Appliable.initConfig();
			m_Layout_Appliable.sendRequest(1);
			
			ChangeViewAnimation(VIEW_APPLIABLE, m_Layout_Appliable);
		}
		else if(v==m_btn_2){ // 确认申购
			
			// The buy form is neither reset nor reloaded, so its entries stay when switching back
			// to it.
			if(m_Layout_Buy == null){
				m_Layout_Buy = (TradeIPO_Buy)mInflater.inflate(R.layout.trade_ipo_buy, null);
				if(m_Layout_Buy==null) return;
			}
			
			ChangeViewAnimation(VIEW_BUY, m_Layout_Buy);
		}
		else if(v==m_btn_3){ // 已申购查询
			if(m_Layout_Applied == null){
				m_Layout_Applied = (TradeIPO_Applied)mInflater.inflate(R.layout.trade_ipo_applied, null);
				if(m_Layout_Applied==null) return;
			}
			else m_Layout_Applied.resetCtrls();

			mMyApp.mTradeNotRequestFlag = false;
			m_Layout_Applied.initConfig();
			m_Layout_Applied.sendRequest(1);

			ChangeViewAnimation(VIEW_APPLIED, m_Layout_Applied);
		}

	}
	
	// 从一个Activity里切换View
	public void ChangeViewAnimation(int ViewType, View mView){
		if(ViewType != mViewType){ // 保证不是同一个视图

			// Example: the flipper holds [appliable]; moving to buy gives [appliable, buy],
			// showNext shows buy, and removeViewAt(0) leaves [buy]. Because old pages leave the
			// flipper, a reused page can be added again later.
			mFlipper.addView(mView);

	    	Animation AnimIn = InLeftAnim;
			Animation AnimOut = OutLeftAnim;
			
			if(ViewType > mViewType){// 向上切换界面
				AnimIn = InLeftAnim;
				AnimOut = OutLeftAnim;
			}
			else{ // 向后切换界面
				AnimIn = InRightAnim;
				AnimOut = OutRightAnim;
			}
			
			// 赋值View类型标志
			mViewType = ViewType; 
			
			mFlipper.setInAnimation(AnimIn);
			mFlipper.setOutAnimation(AnimOut);
			mFlipper.showNext();
			
			// 移除旧视图
			mFlipper.removeViewAt(0);
			
		}
	}
	
	//  设置回退键
	public boolean onKeyDown(int keyCode, KeyEvent event){
		// The confirmation dialog belongs to the parent activity and cannot be cancelled.
		// Confirming closes the trade connection if there is one, finishes the activity and exits
		// the process. Returning true stops the default back handling.
		if (keyCode == KeyEvent.KEYCODE_BACK){
			new AlertDialog.Builder(getParent())
			.setTitle(R.string.prompt_exit)
			.setIcon(android.R.drawable.ic_menu_help)   	// 对话框显示图片
			.setCancelable(false)
			.setPositiveButton("确定", new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog, int which){
					
					if(mMyApp.mTradeNet != null){
						mMyApp.mTradeNet.closeConnect();
					}
					
					finish();
					System.exit(0);
				}
			})
			.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
				}
			})
			.show();
			
			return true;
		}else{
			return super.onKeyDown(keyCode, event);
		}
	}
}
