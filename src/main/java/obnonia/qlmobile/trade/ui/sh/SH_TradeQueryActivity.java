/*
 * Hosts the trade query menu. onCreate inflates a page of nine buttons into a ViewFlipper and
 * wires all of them to one listener. That listener starts the query activity for the pressed
 * button and passes its title in the "Title" extra. The activity stores itself on the application
 * object, and the three dialogs take their context from that reference. ChangeViewAnimation swaps
 * the flipper's single page and picks the slide direction from the numeric order of the
 * VIEW_QUERY_ constants, with mViewType tracking the page shown.
 */
package obnonia.qlmobile.trade.ui.sh;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ViewFlipper;

import obnonia.qlmobile.R;
import obnonia.qlmobile.app.QLMobile;

public class SH_TradeQueryActivity extends Activity {

	public static final String TAG = SH_TradeQueryActivity.class.getSimpleName();

	
	/************************************************
	 * 数据成员
	 ************************************************/
	private SH_TradeQuery_Base mTradeQuery;
	
	Context mContext;
	QLMobile mMyApp;
	
	// 自定义动画
	private Animation InLeftAnim;
	/**
	 * The left pair is used when moving to a higher view type and the right pair when moving to a
	 * lower one.
	 */
	private Animation InRightAnim;
	private Animation OutLeftAnim;
	private Animation OutRightAnim;
	
	// ViewFlipper
	private ViewFlipper mFlipper;
	
	private View mQueryMain;

	/**
	 * ChangeViewAnimation compares these values numerically to choose the slide direction, so
	 * their relative order matters.
	 */
	public static final int VIEW_QUERY_MAIN = 1;
	public static final int VIEW_QUERY_ENTRUST = 2;		// 委托
	public static final int VIEW_QUERY_BARGAIN = 3; 	// 成交
	public static final int VIEW_QUERY_HISBARGAIN = 4;	// 历史成交
	public static final int VIEW_QUERY_TRANSFUND = 5;	// 历史资金流水
	public static final int VIEW_QUERY_NEWSTOCK = 6;	// 新股配号
	public static final int VIEW_QUERY_ZHONGQIAN = 7;   // 中签
	
	private View mView_Entrust;		// 委托
	private View mView_Bargain;		// 成交
	private View mView_HisBargain;	// 历史成交
	private View mView_TransFund;	// 历史资金流水
	
	/**
	 * Starts at the menu, so asking to show VIEW_QUERY_MAIN does nothing until another page has
	 * been shown.
	 */
	public int mViewType = VIEW_QUERY_MAIN; // 标识当前View
	
	private Button m_btn_1;
	private Button m_btn_2;
	private Button m_btn_3;
	private Button m_btn_4;
	private Button m_btn_5;
	private Button m_btn_6;
	private Button m_btn_7;
	private Button m_btn_8;
	private Button m_btn_9;
	
	/**
	 * One listener serves all nine buttons by comparing the clicked view with each button field;
	 * each branch picks a target activity and a title string.
	 */
	private View.OnClickListener mBtnListener = new View.OnClickListener() {
		
		public void onClick(View v) {
			
			// Clears the application-wide flag that SendRequest methods, such as the holdings
			// list's, check in order to skip a single request.
			mMyApp.mTradeNotRequestFlag = false;

			Intent intent = null;
			Bundle bundle = new Bundle(); 

			if(v == m_btn_1) 
			{			
				intent = new Intent(SH_TradeQueryActivity.this, SH_TradeQuery_Bargain.class);
				bundle.putString("Title", "\u5f53\u65e5\u6210\u4ea4"); 			
			}
			else if(v == m_btn_2)
			{				
				intent = new Intent(SH_TradeQueryActivity.this, SH_TradeQuery_Entrust.class);
				bundle.putString("Title", "\u5f53\u65e5\u59d4\u6258"); 	
			}
			else if(v == m_btn_3)
			{
				intent = new Intent(SH_TradeQueryActivity.this, SH_TradeQuery_HisBargain.class);
				bundle.putString("Title", "\u5386\u53f2\u6210\u4ea4"); 	
			}
			else if(v == m_btn_4)
			{
				intent = new Intent(SH_TradeQueryActivity.this, SH_TradeQuery_TransFund.class);
				bundle.putString("Title", "\u5386\u53f2\u8d44\u91d1\u6d41\u6c34"); 	
			}
			else if(v == m_btn_5)
			{
				intent = new Intent(SH_TradeQueryActivity.this, SH_TradeQuery_NewStock.class);
				bundle.putString("Title", "\u65b0\u80a1\u914d\u53f7"); 	
			} 
			else if(v == m_btn_6) 
			{
				intent = new Intent(SH_TradeQueryActivity.this, SH_TradeQuery_ZhongQian.class);
				bundle.putString("Title", "\u4e2d\u7b7e\u67e5\u8be2"); 	
			}
			else if(v == m_btn_7) 
			{
				intent = new Intent(SH_TradeQueryActivity.this, SH_TradeQuery_HisEntrust.class);
				bundle.putString("Title", "\u5386\u53f2\u59d4\u6258"); 	
			}
			else if(v == m_btn_8) 
			{
				intent = new Intent(SH_TradeQueryActivity.this, SH_TradeQuery_Fund.class);
				bundle.putString("Title", "\u5f53\u65e5\u8d44\u91d1\u6d41\u6c34"); 	
			}
			else if(v == m_btn_9) 
			{
				intent = new Intent(SH_TradeQueryActivity.this, SH_TradeQuery_JiaoGe.class);
				bundle.putString("Title", "\u4ea4\u5272\u5355"); 	
			}
			
			// The chosen title travels in the "Title" extra of the started activity.
			intent.putExtras(bundle);			
			startActivity(intent);
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Must run before setContentView, since Android requires window features to be requested
		// before content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView (R.layout.sh_trade_query);
		mMyApp = (QLMobile)getApplication();

		mContext = this;
		// Registers this instance on the application; the dialog methods reach the activity
		// through this reference.
		mMyApp.mSH_TradeQueryActivity = this;
		
		InLeftAnim = AnimationUtils.loadAnimation(this, R.anim.anim_in_left);
		OutLeftAnim = AnimationUtils.loadAnimation(this, R.anim.anim_out_left);
		InRightAnim = AnimationUtils.loadAnimation(this, R.anim.anim_in_right);
		OutRightAnim = AnimationUtils.loadAnimation(this, R.anim.anim_out_right);
		
		mFlipper = (ViewFlipper)findViewById(R.id.flipper);
		
		// 底层View 
		LayoutInflater inflater = LayoutInflater.from(this);
		// The menu page is inflated without a parent and becomes the flipper's only child;
		// ChangeViewAnimation keeps the flipper at a single child.
		mQueryMain = inflater.inflate(R.layout.sh_trade_query_list, null);
		mFlipper.addView(mQueryMain);
				
		
		// The buttons are looked up in the inflated menu page, not in the activity layout, because
		// they belong to sh_trade_query_list.
		m_btn_1 = (Button)mQueryMain.findViewById(R.id.button_1);
		m_btn_1.setOnClickListener(mBtnListener);
		
		m_btn_2 = (Button)mQueryMain.findViewById(R.id.button_2);
		m_btn_2.setOnClickListener(mBtnListener);
		
		m_btn_3 = (Button)mQueryMain.findViewById(R.id.button_3);
		m_btn_3.setOnClickListener(mBtnListener);
		
		m_btn_4 = (Button)mQueryMain.findViewById(R.id.button_4);
		m_btn_4.setOnClickListener(mBtnListener);
		
		m_btn_5 = (Button)mQueryMain.findViewById(R.id.button_5);
		m_btn_5.setOnClickListener(mBtnListener);
		
		m_btn_6 = (Button)mQueryMain.findViewById(R.id.button_6);
		m_btn_6.setOnClickListener(mBtnListener);
		
		m_btn_7 = (Button)mQueryMain.findViewById(R.id.button_7);
		m_btn_7.setOnClickListener(mBtnListener);
		
		m_btn_8 = (Button)mQueryMain.findViewById(R.id.button_8);
		m_btn_8.setOnClickListener(mBtnListener);
		
		m_btn_9 = (Button)mQueryMain.findViewById(R.id.button_9);
		m_btn_9.setOnClickListener(mBtnListener);
							
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	protected void onResume() { 
		super.onResume();	
	}

	/**
	 * 切换 ViewFlipper 中的页面，并按切换方向播放动画
	 */
	private void ChangeViewAnimation(int typ, View view) {
		
		// Asking for the current type does nothing, so the same view is never added twice.
		if (typ == mViewType)
			return;
		// The new view goes after the current one, showNext moves to it, and removeViewAt(0) drops
		// the old page, which leaves one child again.
		mFlipper.addView(view);
		
		Animation inAnim = InLeftAnim;
		Animation outAnim = OutLeftAnim;
		// Going from VIEW_QUERY_MAIN (1) to VIEW_QUERY_HISBARGAIN (4) uses the left pair, and
		// backToMain from 4 uses the right pair.
		if (typ>mViewType) {
			inAnim = InLeftAnim;
			outAnim = OutLeftAnim;
		} else {
			inAnim = InRightAnim;
			outAnim = OutRightAnim;
		}
		mViewType = typ;

		mFlipper.setInAnimation(inAnim); 
		mFlipper.setOutAnimation(outAnim); 
		mFlipper.showNext();
		mFlipper.removeViewAt(0);
	}

	/**
	 * Returns to the menu page with the backward slide; nothing happens if the menu is already
	 * shown.
	 */
	public void backToMain() {
		ChangeViewAnimation(VIEW_QUERY_MAIN, mQueryMain);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning false without calling super skips Activity's own key handling, so this
		// activity handles no key presses itself.
		return false;
	}
	
	public void showTimeoutDlg()
	{
		// Uses the parent of the registered activity as the dialog's context, so the hosting
		// activity shows the dialog.
		new AlertDialog.Builder(mMyApp.mSH_TradeQueryActivity.getParent())
				.setTitle(R.string.trade_timeout_title)
				.setMessage(R.string.trade_timeout_msg)
				.setPositiveButton("\u786e\u5b9a", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) { 
						// Confirming sends the tab host to the login view.
						mMyApp.mTabHost.changeToLoginView();						
					}
				}).create().show();
	}
	
	public void showLockDlg()
	{
		new AlertDialog.Builder(mMyApp.mSH_TradeQueryActivity.getParent())
				.setTitle(R.string.trade_lock_title)
				.setMessage(R.string.trade_lock_msg)
				.setPositiveButton("\u786e\u5b9a", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						mMyApp.mTabHost.changeToLoginView();						
					}
				}).create().show();
	}
	
	public void showDisconnectDlg()
	{
		// Unlike the other two dialogs, this one cannot be dismissed with the back key, so the OK
		// button leading to login is the only way out.
		new AlertDialog.Builder(mMyApp.mSH_TradeQueryActivity.getParent())
				.setTitle(R.string.trade_disconnect_title)
				.setMessage(R.string.trade_disconnect_msg)
				.setCancelable(false)
				.setPositiveButton("\u786e\u5b9a", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						mMyApp.mTabHost.changeToLoginView();						
					}
				}).create().show();
	}
}
