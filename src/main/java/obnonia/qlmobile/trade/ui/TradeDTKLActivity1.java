/*
 * Shows the first of two screens for synchronising the dynamic password: a fixed instruction text
 * plus buttons that either go on to TradeDTKLActivity2 or close. While resumed, it registers its
 * handler with the application, so trade-network messages 200–204 are routed here. Those messages
 * dismiss the progress indicator, show errors, or, on lock, timeout or disconnect, close the
 * screen and switch the tab host to the login view. mMyApp, mContext and mHandler are inherited
 * from BaseActivity.
 */
package obnonia.qlmobile.trade.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import obnonia.qlmobile.R;
import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.tools.L;
import obnonia.qlmobile.ui.BaseActivity;
import obnonia.qlmobile.ui.MsgPrompt;
import obnonia.qlmobile.ui.MyHandler;

//动态口令同步第一步：操作说明
public class TradeDTKLActivity1 extends BaseActivity {
	public static final String TAG = TradeDTKLActivity1.class.getSimpleName();
	Dialog m_dlg;

	private Button m_button_reset;
	private Button m_button_commit;		
    private View.OnClickListener m_button_commit_Listener;
    private View.OnClickListener m_button_reset_Listener;	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The no-title feature is requested just above because Android only accepts window
		// features before setContentView.
		setContentView(R.layout.trade_kltb1);
	
		mMyApp = (QLMobile) this.getApplication();
		mContext = this;
		
		TextView t = (TextView)findViewById(R.id.title);
		t.setText("口令同步第一步");
		
		
		//////////////////////////////////////////////////////////////////////////////
		initConfig();
		// initCtrlsListener must run before initCtrls, which attaches the listener fields.
		// Reversing the two calls would attach null listeners to the commit and reset buttons.
		initHandler();
		initCtrlsListener();
		initCtrls();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		
		super.onResume();
		// Registered on every resume, so the app's shared handler points to whichever screen came
		// to the front most recently.
		mMyApp.setMainHandler(mHandler);
	}

	protected void initHandler() {
        mHandler = new MyHandler(this) {
            @Override
            public void handleMessage(Message msg) {
            	switch (msg.what) {

				case 200:   //取消 进度条 
					TradeDTKLActivity1.this.closeProgress();
					break;
				case 201:	//交易返回错误信息,显示信息
					TradeDTKLActivity1.this.proc_MSG_RET_ERROR(msg);
					break;	
				case 202:	//交易锁定应该 提示
					TradeDTKLActivity1.this.proc_MSG_LOCK(msg);
					break;					
				case 203:	//交易超时应该 提示
					TradeDTKLActivity1.this.proc_MSG_TIMEOUT(msg);
					break;
				case 204:    //断线应该 提示
					TradeDTKLActivity1.this.proc_MSG_DISCONNECT(msg);
					break;

				default: 
					break;
				}
				// Every message, handled or not, is passed on to MyHandler afterwards.
				super.handleMessage(msg);
			}
		};
	}
	
    protected void initConfig() {
    	
    }    
    
    protected void initCtrls() {    
    	// The shared title bar's add and search buttons are hidden because this screen has no use
    	// for them.
    	ImageButton btn = (ImageButton) findViewById(R.id.add_btn);
    	btn.setVisibility(View.INVISIBLE);
    	
    	Button btn_search = (Button)findViewById(R.id.search_btn);
    	btn_search.setVisibility(View.INVISIBLE);
    	

    	Button btnBack = (Button) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TradeDTKLActivity1.this.finish();
			}
		});	
		
        // Binding only while both fields are still null keeps the listeners from being attached
        // twice if initCtrls runs again.
        if ((m_button_commit == null) && (m_button_reset == null))
        {	        	
        	m_button_commit = (Button) findViewById(R.id.button_commit);
        	if(m_button_commit != null){
        		m_button_commit.setOnClickListener(m_button_commit_Listener);
        	}
        	m_button_reset = (Button) findViewById(R.id.button_reset);
        	if(m_button_reset != null){
        		m_button_reset.setOnClickListener(m_button_reset_Listener);
        	}
        }
        
        

        TextView txt_msg = (TextView) findViewById(R.id.txt_msg);
        txt_msg.setText("动态口令同步操作步骤：\r\n"
					+ "\tA、阅读步骤指导说明;\r\n"
					+ "\tB、进行口令同步;\r\n"
					+ "\r\n【令牌时间同步说明】\r\n"
					+ "1、动态令牌内有一个时钟，如果该钟与令牌系统的时间误差太大，超出动态令牌系统验证的误差范围，导致系统无法正确验证动态令牌密码，这时需要进行令牌时间同步操作。\r\n"
					+ "2、令牌时间同步操作需要验证动态令牌连续时间段内产生的两个密码令牌时间同步。\r\n"
					+ "\r\n【操作方法】\r\n"
					+ "先输入当前密码为第一个密码，待密码改变后（约一分钟），立即输入第二个令牌密码，然后点击同步按钮进行同步。");
    }  
    
    protected void initCtrlsListener() {

        m_button_commit_Listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Calling finish after startActivity removes this step from the back stack, so
                // Back on step two skips the instructions.
                Intent it = new Intent(TradeDTKLActivity1.this, TradeDTKLActivity2.class);
                startActivity(it);
                finish();
				
            }
        };
        
        m_button_reset_Listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	// The reset button only closes the screen, without starting step two.
            	finish();
            }
        }; 
    }    
    
	

	protected void proc_MSG_RET_ERROR(Message msg) {
		L.d(TAG, "proc_MSG_RET_ERROR--->msg = " + msg.arg1 + ", " + (String) msg.obj);
		closeProgress();
		String err = (String) msg.obj;
		// An empty error text shows no dialog and is only logged.
		if (err.length() > 0) {
			MsgPrompt.showMsg(mContext, "提示", err);
		}
		else L.e(TAG, "err.length()==" + err.length());
	}
	
	protected void proc_MSG_TIMEOUT(Message msg) {
		L.d(TAG, "proc_MSG_TIMEOUT");
		
		closeProgress();
		// Unlike the disconnect dialog, this one stays cancelable, so dismissing it without
		// pressing OK leaves the activity open and skips the login switch.
		new AlertDialog.Builder(mContext).setTitle(R.string.trade_timeout_title).setMessage(R.string.trade_timeout_msg)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						
						finish();
						mMyApp.mTabHost.changeToLoginView();
					}
				}).create().show();
	}
	
	protected void proc_MSG_DISCONNECT(Message msg) { 
		L.d(TAG, "proc_MSG_DISCONNECT");
				
		closeProgress();
		// setCancelable(false) leaves only the OK path, so a disconnect always ends in the login
		// view.
		new AlertDialog.Builder(mContext).setTitle(R.string.trade_disconnect_title).setMessage(R.string.trade_disconnect_msg)
				.setCancelable(false).setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						
						finish();
						mMyApp.mTabHost.changeToLoginView();
					}
				}).create().show();
	}
	
	
	protected void proc_MSG_LOCK(Message msg) { 
		L.d(TAG, "proc_MSG_LOCK");
				
		closeProgress();
		// The lock dialog is built on mTabHost rather than this activity's context, so it is
		// attached to the tab host's window.
		new AlertDialog.Builder(mMyApp.mTabHost).setTitle(R.string.trade_lock_title).setMessage(R.string.trade_lock_msg)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						
						finish();
						mMyApp.mTabHost.changeToLoginView();
					}
				}).create().show();
	}

	
}
