/*
 * Lets the user apply for price-alarm rights and, once the rights are granted, open the alarm list
 * or the alarm edit screen. Which buttons show depends on mMyApp.m_pricealarm_rights: with value 1
 * the list and clear buttons show, otherwise only the apply button shows. Applying goes through a
 * confirmation dialog, after which sendRequest_150_11 routes message-net replies to mHandler and
 * sends the request. A reply with what 100, arg2 150 and arg1 11 shows the returned text; on
 * confirm it sets the rights to 1 and swaps the buttons in place.
 */
package obnonia.qlmobile.ui;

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
import obnonia.qlmobile.net.globalNetProcess;
import obnonia.qlmobile.tools.L;

public class System_PriceAlarm extends BaseActivity {
	public static final String TAG = System_PriceAlarm.class.getSimpleName();
	public AlertDialog mMsgDlg;
	private Button m_btn_apply;
	private Button m_btn_list;
	private Button m_btn_clear;
	private View.OnClickListener mBtnListener;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.system_pricealarm);
		
		mMyApp = (QLMobile)getApplication();
		mContext = this;
		
		mMyApp.m_activityList.add(this);
		
		TextView title = (TextView)findViewById(R.id.title);
		title.setText("价格提醒");
		
		initHandler();
		initCtrlListeners();
		initCtrls();
	}
	
	@Override
	protected void onDestroy() {

		super.onDestroy();
	}

	@Override
	protected void onPause() 
	{
		super.onPause();
	}

	@Override
	protected void onResume() {
		
		super.onResume();
		
		mMyApp.setMainHandler(mHandler);
	}

	public void initHandler() 
	{
		mHandler = new MyHandler(this) {
			@Override
			public void handleMessage(Message msg) 
			{
				// Progress is closed for every incoming message, whatever its what value, before
				// the switch runs.
				closeProgress();
				
				switch(msg.what) {
					case 100:
					{
						L.d(TAG, "handleMessage--->MSG_UPDATE_DATA = ["+ msg.arg2 + ", "+ msg.arg1 +"]");							
						
						// Only arg2 150 is handled. Within it, arg1 11 updates the rights and
						// buttons once the user confirms, and arg1 5 only shows its text. In both
						// cases msg.obj must be a String.
						if ( msg.arg2 == 150 ) {
							if ( msg.arg1 == 11 ) {
								Dialog m_dlg_1 = new AlertDialog.Builder(mContext)
								.setTitle("提示")
								.setMessage((String)msg.obj)
								.setPositiveButton("确定", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int whichButton) {
										// The rights value is stored on the application, so
										// initCtrls shows the list and clear buttons the next time
										// this screen is created.
										mMyApp.m_pricealarm_rights = 1;
										
										m_btn_apply.setVisibility(View.GONE);
										m_btn_list.setVisibility(View.VISIBLE);
										m_btn_clear.setVisibility(View.VISIBLE);
									}
								}).create();
								m_dlg_1.show();
							}
							else if ( msg.arg1 == 5 ) {
								Dialog m_dlg_1 = new AlertDialog.Builder(mContext)
								.setTitle("提示")
								.setMessage((String)msg.obj)
								.setPositiveButton("确定", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int whichButton) {
										
									}
								}).create();
								m_dlg_1.show();
							}
						}
					}
					break;
					
					case 102: {
						closeProgress();
						// For arg2 65284 the error text is shown through MsgPrompt unless a prompt
						// is already showing. The method then returns, so BaseActivity never
						// handles this message. Other what 102 messages fall through to super.
						if (msg.arg2 == 65284) {
							String err = (String)msg.obj;
							if (!MsgPrompt.isMsgShowing())
								MsgPrompt.showMsg(mMyApp, mContext, "提示", err);
							return;
						}
					}
					break;
					
					default:
					break;
				}
				
				super.handleMessage(msg);
		    }
		};
	}

	public void initCtrls() {
		ImageButton btn = (ImageButton)findViewById(R.id.add_btn);
		btn.setVisibility(View.INVISIBLE);
		Button btn_search = (Button)findViewById(R.id.search_btn);
		btn_search.setVisibility(View.INVISIBLE);
		Button btnBack = (Button)findViewById(R.id.btn_back);
		btnBack.setVisibility(View.VISIBLE);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		m_btn_apply = (Button)findViewById(R.id.button_apply);
		m_btn_apply.setOnClickListener(mBtnListener);
		m_btn_list = (Button)findViewById(R.id.button_list);
		m_btn_list.setOnClickListener(mBtnListener);
		m_btn_clear = (Button)findViewById(R.id.button_clear);
		m_btn_clear.setOnClickListener(mBtnListener);
		
		if(mMyApp.m_pricealarm_rights == 1)
		{
			m_btn_apply.setVisibility(View.GONE);
			m_btn_list.setVisibility(View.VISIBLE);
			m_btn_clear.setVisibility(View.VISIBLE);
		}
		else
		{
			m_btn_apply.setVisibility(View.VISIBLE);
			m_btn_list.setVisibility(View.GONE);
			m_btn_clear.setVisibility(View.GONE);
		}
	}

	public void initCtrlListeners() 
	{
		// The MsgPrompt click listener: ret 1 clears the application's activity list and finishes
		// this screen, and ret 0 only returns true. Any other value returns false.
		MsgPrompt.setOnMsgClickListener( new MsgPrompt.OnMsgClickListener() {
			@Override
			public boolean onMsgClick(int ret) {
				boolean reVal = false;
				if ( ret == 1 ) {
					mMyApp.clearActivityList();
					finish();
					
					reVal = true;
				}
				else if ( ret == 0 ) {
					reVal = true;
				}
				return reVal;
			}
		});
		
		mBtnListener = new View.OnClickListener() {
			public void onClick(View v) {
				if(v == m_btn_apply)
				{
					// A dialog that is already showing is dismissed and dropped so a fresh one is
					// built. A dialog that exists but is not showing is reused.
					if( mMsgDlg!=null && mMsgDlg.isShowing() ) {
						mMsgDlg.dismiss();
						mMsgDlg = null;
					}
					if( mMsgDlg==null ) {
						mMsgDlg = new AlertDialog.Builder(mContext)
								.setTitle("申请")
								.setMessage("您正在申请黄金接替价格提醒权限，继续将发信给您的客户经理，返回请取消。注：同时包含自定义价格提醒权限")
								.setPositiveButton("继续", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {

										// Only the 继续 button sends the request; 取消 just closes the
										// dialog.
										sendRequest_150_11();
							        }
								})
								.setNegativeButton("取消", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int whichButton) {
										
							     }
								}).create();
					}
					mMsgDlg.show();
				}
				else if(v == m_btn_list)
				{
					Bundle bundle = new Bundle();
					Intent stockIntent;
					stockIntent = new Intent(System_PriceAlarm.this, System_PriceAlarmList.class);
					stockIntent.putExtras(bundle);
					startActivity(stockIntent);
				}
				else if(v == m_btn_clear)
				{
					Bundle bundle = new Bundle();
					Intent stockIntent;
					stockIntent = new Intent(System_PriceAlarm.this, System_PriceAlarmEdit.class);
					stockIntent.putExtras(bundle);
					startActivity(stockIntent);
				}
			}
			
		};
	}
	
	/**
	 * All three senders follow the same order: show progress, point message-net replies at
	 * mHandler, then send with the user and the login data's qsdm_4X. Because the handler is set
	 * before the request, the reply reaches this screen.
	 */
	protected void sendRequest_150_11() {
		showProgress();
		mMyApp.setMsgNetHandler(mHandler);
		globalNetProcess.Request_PriceAlarm_11(mMyApp.mMsgNet, mMyApp.mUser, mMyApp.mLoginData.qsdm_4X);
	}
	
	protected void sendRequest_150_5() {
		showProgress();
		mMyApp.setMsgNetHandler(mHandler);
		globalNetProcess.Request_PriceAlarm_5(mMyApp.mMsgNet, mMyApp.mUser, mMyApp.mLoginData.qsdm_4X);
	}
	
	protected void sendRequest_150_8() {
		showProgress();
		mMyApp.setMsgNetHandler(mHandler);
		globalNetProcess.Request_PriceAlarm_8(mMyApp.mMsgNet, mMyApp.mUser, mMyApp.mLoginData.qsdm_4X);
	}
	
	protected void resetCtrls() {	
		
	}
}
