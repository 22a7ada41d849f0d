/*
 * Shows a transfer menu of six buttons, each starting its own transfer or query activity; buttons
 * 5 and 6 appear only when mMyApp.mSFCG_Flag is set. On every resume it registers mHandler with
 * the trade network and requests two bank-account queries. Replies 200–204 go to the update,
 * error, lock, timeout and disconnect handlers. The lock, timeout and disconnect handlers show a
 * dialog on the parent of the instance stored in mMyApp, and its button switches the tab host to
 * the login view. A ViewFlipper holds the main menu view, which ChangeViewAnimation can swap for
 * another view.
 */
package obnonia.qlmobile.trade.ui.sh;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import obnonia.qlmobile.tools.L;
import obnonia.qlmobile.ui.MsgPrompt;

/**
 * 转账菜单
 */
public class SH_TradeTransferActivity extends Activity {

	//log tag
	public static final String TAG = "SH_TradeTransferActivity";

	/**
	 * These values are compared numerically in ChangeViewAnimation to pick the slide direction, so
	 * their order matters.
	 */
	public static final int VIEW_MAIN = 1; 
	public static final int VIEW_BANK_STOCK = 2; 
	public static final int VIEW_STOCK_BANK = 3; 
	public static final int VIEW_QUERY_BANK = 4; 
	public static final int VIEW_QUERY_TRANSFER = 5; 
	public static final int VIEW_SFCG_TRANSFER = 6; 
	public static final int VIEW_SFCG_QUERY_DETAIL = 7;
	
	/**
	 * The view currently shown in the flipper; starts as the main menu.
	 */
	public int mViewType = VIEW_MAIN;
		
	//全局数据
	QLMobile mMyApp;
	Context mContext;
	
	private ViewFlipper mFlipper = null;
	private View mView_Main;
	private Button m_btn_1;
	private Button m_btn_2;
	private Button m_btn_3;
	private Button m_btn_4;
	private Button m_btn_5;
	private Button m_btn_6;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.sh_trade_query);

		mMyApp = (QLMobile)getApplication();
		mContext = this;
		// The error, timeout and lock handlers use this stored instance's getParent() as the
		// dialog host, so it must be set before any reply arrives.
		mMyApp.mSH_TradeTransferActivity = SH_TradeTransferActivity.this;

		InLeftAnim = AnimationUtils.loadAnimation(this, R.anim.anim_in_left);
		OutLeftAnim = AnimationUtils.loadAnimation(this, R.anim.anim_out_left);
		InRightAnim = AnimationUtils.loadAnimation(this, R.anim.anim_in_right);
		OutRightAnim = AnimationUtils.loadAnimation(this, R.anim.anim_out_right);
		mFlipper = (ViewFlipper) findViewById(R.id.flipper);
		
		// Kept in a field so backToMain can add the same menu view back into the flipper.
		mView_Main = LayoutInflater.from(this).inflate(R.layout.sh_trade_transfer_list, null);	
		mFlipper.addView(mView_Main);
		
		m_btn_1 = (Button) mView_Main.findViewById(R.id.button_1);
		m_btn_1.setOnClickListener(mBtnListener);
		
		m_btn_2 = (Button) mView_Main.findViewById(R.id.button_2);
		m_btn_2.setOnClickListener(mBtnListener);
		
		m_btn_3 = (Button) mView_Main.findViewById(R.id.button_3);
		m_btn_3.setOnClickListener(mBtnListener);
		
		m_btn_4 = (Button) mView_Main.findViewById(R.id.button_4);
		m_btn_4.setOnClickListener(mBtnListener);
		
		m_btn_5 = (Button) mView_Main.findViewById(R.id.button_5);
		m_btn_5.setOnClickListener(mBtnListener);
		
		m_btn_6 = (Button) mView_Main.findViewById(R.id.button_6);
		m_btn_6.setOnClickListener(mBtnListener);

		// Must run after the buttons are looked up, since it changes m_btn_4 to m_btn_6.
		initSFCGCtrls();
	}
		
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// Requesting on every resume refreshes the bank-account data each time the user comes back
		// from a child activity.
		SendRequest();
	}

	private View.OnClickListener mBtnListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Clears the skip flag before a child screen starts, so a child whose SendRequest
			// checks it (as SH_TradeQuery_ZhongQian does) actually sends its first request.
			mMyApp.mTradeNotRequestFlag = false;
			Intent stockIntent = null;
			// The clicked view is matched by identity against the six stored buttons.
			if(v== m_btn_1 ) {
				stockIntent = new Intent(SH_TradeTransferActivity.this, SH_TradeTransfer_BanktoStock.class);
			}
			else if(v== m_btn_2 ) {
				stockIntent = new Intent(SH_TradeTransferActivity.this, SH_TradeTransfer_StocktoBank.class);
			}
			else if(v== m_btn_3 ) {
				stockIntent = new Intent(SH_TradeTransferActivity.this, SH_TradeTransfer_QueryBank.class);
			}
			else if(v== m_btn_4 ) {
				stockIntent = new Intent(SH_TradeTransferActivity.this, SH_TradeTransfer_QueryTransfer.class);
			}
			else if(v== m_btn_5 ) {
				stockIntent = new Intent(SH_TradeTransferActivity.this, SH_TradeTransfer_SFCG_Transfer.class);
			}
			else if(v== m_btn_6 ) {
				stockIntent = new Intent(SH_TradeTransferActivity.this, SH_TradeTransfer_SFCG_QueryDetail.class);
			}
			startActivity(stockIntent);
		}
	};
	
	private Animation InLeftAnim;
	private Animation InRightAnim;
	private Animation OutLeftAnim;
	private Animation OutRightAnim;

	private void initSFCGCtrls() {
		// With the flag off, button 4 is the last visible button, so it takes the bottom-segment
		// background; with the flag on it takes the middle-segment one.
		boolean enabled = mMyApp.mSFCG_Flag;
		L.d(TAG, "initSFCGCtrls--->mSFCG_Flag = " + enabled);
		
	    //设置分割线还是整体线
	    m_btn_4.setBackgroundResource(enabled ? R.drawable.trade_iphone_menu_mid_imgbutton : R.drawable.trade_iphone_menu_down_imgbutton);
	    
		//是否显示控件
		m_btn_5.setVisibility(enabled?View.VISIBLE:View.GONE );
		m_btn_6.setVisibility(enabled?View.VISIBLE:View.GONE );	
	}
	
	private void ChangeViewAnimation(int view, View viewitem) {
		// Asking for the view already shown does nothing, so the same view is never added twice.
		if(view==mViewType) {
			return;
		}

		// The new view is added after the current one, showNext slides to it, and removeViewAt(0)
		// drops the old one, leaving one child. For example, VIEW_MAIN (1) to VIEW_BANK_STOCK (2)
		// uses the left animations, and going back to 1 uses the right ones.
		mFlipper.addView(viewitem);
		
		Animation InAnim = InLeftAnim;
		Animation OutAnim = OutLeftAnim;
		if(view > mViewType) {
			InAnim = InLeftAnim;
			OutAnim = OutLeftAnim;
		}
		else {
			InAnim = InRightAnim;
			OutAnim = OutRightAnim;
		}
		
		mViewType = view;

		mFlipper.setInAnimation(InAnim);
		mFlipper.setOutAnimation(OutAnim);
		mFlipper.showNext();
		mFlipper.removeViewAt(0);
	}
	
	public void backToMain() {
		ChangeViewAnimation(VIEW_MAIN, mView_Main);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Every key returns false without calling super, so Activity's own onKeyDown handling is
		// skipped and the key is reported as unhandled.
		return false;
	}

	//数据接口
	protected Handler mHandler = new Handler () {
        public void handleMessage(Message msg) {
        	// Codes not listed fall through to super.handleMessage alone.
        	switch(msg.what) { 	   			
	        	case 200:
	        		proc_MSG_UPDATE_DATA(msg);
	        		break;
	        	case 201:
	        		proc_MSG_RET_ERROR(msg);
	        		break;	        		
	        	case 202:
	        		proc_MSG_LOCK(msg);
	        		break;	
	        	case 203:
	        		proc_MSG_TIMEOUT(msg);
	        		break;
	        	case 204:
	        		proc_MSG_DISCONNECT(msg);
	        		break;
	        		
        	}
        	super.handleMessage(msg);
        }
	};


	public void SendRequest() {
		L.d(TAG, "SendRequest");
		
		// Both account queries are sent one after the other and share this handler, so each reply
		// runs through the same switch.
		mMyApp.mTradeNet.setMainHandler(mHandler);
		mMyApp.mTradeNet.Request_YZZZ_QueryBankAccount(null);		
		mMyApp.mTradeNet.Request_DFCG_QueryBankAccount();
	}

	/**
	 * Each proc_ handler calls this with false before its own work; it does nothing in this class.
	 */
	protected void refreshUI(boolean bSearch) {
		
	}
	
	protected void proc_MSG_UPDATE_DATA(Message msg) {
		L.d(TAG, "proc_MSG_UPDATE_DATA");
		refreshUI(false);
	}
	
	public void proc_MSG_RET_ERROR(Message msg) {
		L.e(TAG, "proc_MSG_RET_ERROR");		
		refreshUI(false);
		// msg.obj is cast to String, and an empty message shows no prompt.
		String str = (String) msg.obj;
		if(str.length()>0) {
			MsgPrompt.showMsg(mMyApp.mSH_TradeTransferActivity.getParent(), "提示", str);
		}
	}

	public void proc_MSG_TIMEOUT(Message msg) {
		L.d(TAG, "proc_MSG_TIMEOUT");		
		refreshUI(false);
	
		//返回到登录界面
		if(mMyApp.mSH_TradeTransferActivity!=null) {
			// The timeout and lock dialogs keep the builder's default cancelability; only the
			// disconnect dialog below sets setCancelable(false), so there the button is the only
			// way out.
			new AlertDialog.Builder(mMyApp.mSH_TradeTransferActivity.getParent()).setTitle(R.string.trade_timeout_title)
			.setMessage(R.string.trade_timeout_msg)
			.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					mMyApp.mTabHost.changeToLoginView();
				}
			}).create().show();
		}
	}

	public void proc_MSG_LOCK(Message msg) {
		L.d(TAG, "proc_MSG_LOCK");
		refreshUI(false);
		
		//返回到登录界面
		if(mMyApp.mSH_TradeTransferActivity!=null) {
			new AlertDialog.Builder(mMyApp.mSH_TradeTransferActivity.getParent()).setTitle(R.string.trade_lock_title)
			.setMessage(R.string.trade_lock_msg)
			.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					mMyApp.mTabHost.changeToLoginView();
				}
			}).create().show();
		}
	}

	public void proc_MSG_DISCONNECT(Message msg) {
		L.d(TAG, "proc_MSG_DISCONNECT");
		refreshUI(false);        		
		
		//返回到登录页面
		if(mMyApp.mSH_TradeTransferActivity!=null) {
			new AlertDialog.Builder(mMyApp.mSH_TradeTransferActivity.getParent()).setTitle(R.string.trade_disconnect_title)
			.setMessage(R.string.trade_disconnect_msg)
			.setCancelable(false)
			.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					mMyApp.mTabHost.changeToLoginView();
				}
			})
			.create().show();
		}
	}
}
