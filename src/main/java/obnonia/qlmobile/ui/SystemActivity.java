/*
 * Builds the system menu screen. onCreate picks a layout from mMyApp.mProduct and QLMobile.bHS,
 * adds the screen to mMyApp.m_activityList, then calls initHandler, initCtrlListeners and
 * initCtrls in that order. Each menu button opens its own activity through one shared click
 * listener. Which buttons show depends on the product value, the HS flag, the logged-in user and
 * the selected mCurQs and mCurYYB. onResume registers this screen's handler as the application's
 * main handler again and refreshes the user label and button 5. Back, from the key or the title
 * button, may switch the tab host to tab 0 before the screen finishes.
 */
package obnonia.qlmobile.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.tendcloud.tenddata.TCAgent;

import obnonia.qlmobile.R;
import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.net.globalNetProcess;

public class SystemActivity extends BaseActivity {
	public static final String TAG = SystemActivity.class.getSimpleName();
	/**
	 * Built on the first call to ownProcLogout and reused on later calls, so its listeners are
	 * created only once.
	 */
	public AlertDialog mLogoutDlg;
	public TextView m_txt_UserName;
	public Button m_btn_1;
	public Button m_btn_2;
	public Button m_btn_3;
	public Button m_btn_4;
	public Button m_btn_5;
	public Button m_btn_6;
	public Button m_btn_pricealarm;
	/**
	 * Created in initCtrlListeners and shared by every menu button. It must exist before initCtrls
	 * passes it to setOnClickListener, or the buttons would be given a null listener.
	 */
	private View.OnClickListener mBtnListener;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		// Product 256 with the HS flag set uses the system_qs layout; every other combination uses
		// the system layout.
		if(mMyApp.mProduct==256)
		{
			if(QLMobile.bHS)
			{
				setContentView(R.layout.system_qs);
			}else{
				setContentView(R.layout.system);
			}
		}else{
			setContentView(R.layout.system);
		}

		
		
		mMyApp = (QLMobile)getApplication();
		mContext = this;
		
		mMyApp.m_activityList.add(this);

		TextView title = (TextView)findViewById(R.id.title);
		title.setText("系  统");
		
		// The order matters: initCtrlListeners must create mBtnListener before initCtrls attaches
		// it to the buttons.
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
		
		QLMobile myApp = (QLMobile)getApplication();
		if(myApp.if_talkingdata)
		{
			TCAgent.onPause(this);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		QLMobile myApp = (QLMobile)getApplication();
		if(myApp.if_talkingdata)
		{
			TCAgent.onResume(this);
		}
		
		// Runs on every return to the front, because System_NoteActivity installs its own handler
		// with the same call while it is in front.
		mMyApp.setMainHandler(mHandler);
		
		// Button 5 shows only for product 257 with a non-empty user name and both mCurQs and
		// mCurYYB set. It is checked again on each resume so it follows changes made while another
		// screen was in front.
		if(mMyApp.mProduct==257 && mMyApp.mUser.length()>0 && mMyApp.mCurQs != null && mMyApp.mCurYYB != null)
		{
			m_btn_5.setVisibility(View.VISIBLE);
		}else{
			m_btn_5.setVisibility(View.GONE);
		}
		
		// An empty user name shows the guest label 游客 instead of a name.
		m_txt_UserName = (TextView)findViewById(R.id.txt_username);
		if(mMyApp.mUser.length() == 0)
		{
			m_txt_UserName.setText("游客");
		}
		else
		{
			m_txt_UserName.setText(mMyApp.mUser);
		}
		
		
	}

	/**
	 * Only what 100 is handled here: it closes the progress indicator and refreshes the user
	 * label. For arg1 0 or 7 it also shows msg.obj in a dialog. For what 100 with any other arg1,
	 * the method returns before super.handleMessage, so BaseActivity never sees that message. All
	 * other messages go straight to super.
	 */
	public void initHandler() {
		mHandler = new MyHandler(this) {

			@Override
			public void handleMessage(Message msg) {
				AlertDialog mNoticeDlg = null;
				switch (msg.what) {
					case 100: 
					{
						closeProgress();
						
						//游客用户 未登陆
						if(mMyApp.mUser.length() == 0)
						{	
							m_txt_UserName.setText("游客");
						}
						else
						{
							m_txt_UserName.setText(mMyApp.mUser);
						}
						
						
						// 登录结果提示框
						if( (msg.arg1 == 0) || (msg.arg1 == 7) ) {
							String str = new String();
							str = (String)msg.obj;
							
							// msg.obj must be a non-null String here, because its length is read.
							// An empty text becomes a login-success prompt titled 提示; any other
							// text is shown as a notice titled 通告.
							if( str.length() <= 0 ) {
								str= "登录成功";
								mNoticeDlg = new AlertDialog.Builder(mContext).setTitle("提示")
								.setMessage(str).setCancelable(false)
								.setPositiveButton("确定", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int whichButton) {
									}
								}).create();
							} else {
								mNoticeDlg = new AlertDialog.Builder(mContext).setTitle("通告")
								.setMessage(str).setCancelable(false)
								.setPositiveButton("确定", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int whichButton) {
									}
								}).create();
							}
							mNoticeDlg.show();
						} else {
							// 其他结果不交给基类处理
							return;
						}
		
					}
					break;
				}
				super.handleMessage(msg);
			}
			
		};
	}

	/**
	 * Hides the title bar's add and search buttons and wires Back and every menu button.
	 * Visibility is then set in layers: product 257 hides button 2 and shows 6 and the price-alarm
	 * button; other products show 2 and hide 6. Last, product 256 with HS hides buttons 1, 2, 3, 5
	 * and 6.
	 */
	public void initCtrls() {
		ImageButton btn = (ImageButton)findViewById(R.id.add_btn);
		btn.setVisibility(View.INVISIBLE);
		Button btn_search = (Button)findViewById(R.id.search_btn);
		btn_search.setVisibility(View.INVISIBLE);
		Button btnBack;
    	btnBack = (Button)findViewById(R.id.btn_back);
    	btnBack.setVisibility(View.VISIBLE);
    	btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				procBack2Zhuli();
			}
    	});
		
		m_btn_1 = (Button)findViewById(R.id.button_1);
		m_btn_1.setOnClickListener(mBtnListener);
		m_btn_2 = (Button)findViewById(R.id.button_2);
		m_btn_2.setOnClickListener(mBtnListener);
		m_btn_3 = (Button)findViewById(R.id.button_3);
		m_btn_3.setOnClickListener(mBtnListener);
		m_btn_4 = (Button)findViewById(R.id.button_4);
		m_btn_4.setOnClickListener(mBtnListener);
		
		m_btn_5 = (Button)findViewById(R.id.button_5);
		m_btn_5.setOnClickListener(mBtnListener);
		if(mMyApp.mProduct==257 && mMyApp.mUser.length()>0 && mMyApp.mCurQs != null && mMyApp.mCurYYB != null)
		{
			m_btn_5.setVisibility(View.VISIBLE);
		}else{
			m_btn_5.setVisibility(View.GONE);
		}
		
		m_btn_6 = (Button)findViewById(R.id.button_6);
		m_btn_6.setOnClickListener(mBtnListener);
		
		if(mMyApp.mProduct == 257)
		{
			m_btn_2.setVisibility(View.GONE);
			m_btn_6.setVisibility(View.VISIBLE);
		}else{
			m_btn_2.setVisibility(View.VISIBLE);
			m_btn_6.setVisibility(View.GONE);
		}
		
		m_btn_pricealarm = (Button)findViewById(R.id.button_pricealarm);
		m_btn_pricealarm.setOnClickListener(mBtnListener);
		if(mMyApp.mProduct == 257)
		{
			m_btn_pricealarm.setVisibility(View.VISIBLE);
		}
		
		// Example: with product 256 and bHS true, the earlier branch has just shown button 2 and
		// hidden button 6. This block hides button 2 again, so of the numbered buttons only button
		// 4 is left, and the price-alarm button keeps its layout state.
		if(mMyApp.mProduct==256 && QLMobile.bHS)
		{
			m_btn_1.setVisibility(View.GONE);
			m_btn_2.setVisibility(View.GONE);
			m_btn_3.setVisibility(View.GONE);
			m_btn_5.setVisibility(View.GONE);
			m_btn_6.setVisibility(View.GONE);
		}
		
		m_txt_UserName = (TextView)findViewById(R.id.txt_username);
		if(mMyApp.mUser.length() == 0)
			m_txt_UserName.setText("游客");
		else
			m_txt_UserName.setText(mMyApp.mUser);
	}

	/**
	 * Picks the target activity by comparing the clicked view with each m_btn_* field by
	 * reference, then starts it with an empty Bundle as extras. initCtrls has assigned these
	 * fields before any click can arrive.
	 */
	public void initCtrlListeners() {
		mBtnListener = new View.OnClickListener() {
			public void onClick(View v) {
				Intent stockIntent = null;
				  Bundle bundle = new Bundle();
				  if(v == m_btn_1)
				  {
					  stockIntent = new Intent(SystemActivity.this, System_LoginActivity.class);
				  }
				  else if(v == m_btn_2)
				  {
					  stockIntent = new Intent(SystemActivity.this, RetrievePasswordActivity.class);
				  }
				  else if(v == m_btn_3)
				  {
					  stockIntent = new Intent(SystemActivity.this, System_NoteActivity.class);
				  }
				  else if(v == m_btn_4)
				  {
					  stockIntent = new Intent(SystemActivity.this, AboutActivity.class);
				  }
				  else if(v == m_btn_5)
				  {
					  stockIntent = new Intent(SystemActivity.this, System_QSInfo.class);
				  }
				  else if(v == m_btn_6)
				  {
					  stockIntent = new Intent(SystemActivity.this, ApplyAccountActivity.class);
				  }
				  else if(v == m_btn_pricealarm)
				  {
					  stockIntent = new Intent(SystemActivity.this, System_PriceAlarm.class);
				  }
				  stockIntent.putExtras(bundle);
				  startActivity(stockIntent);
			}
		};
	}
	
	/**
	 * Asks for confirmation. On confirm it shows progress, routes certify-net replies to this
	 * screen's handler, and sends Request_Certify_13, which reads mUser and mMobilePassport before
	 * unLogin runs. It then clears local login state right away, without waiting for a reply, and
	 * finally sends Request_Certify_5 with empty strings.
	 */
	@SuppressWarnings("unused")
	private void ownProcLogout() {
		if( mLogoutDlg == null ) {
			mLogoutDlg = new AlertDialog.Builder(mContext).setTitle("注销账号")
			.setMessage("您确认注销当前账号吗？")
			.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					
					showProgress();
					mMyApp.setCertifyNetHandler(mHandler);
										
					globalNetProcess.Request_Certify_13(mMyApp.mCertifyNet, mMyApp.mLoginData, mMyApp.mUser, mMyApp.mMobilePassport);
							
					// 置为未登录状态
					mMyApp.unLogin(); 
					m_txt_UserName.setText("未登录");
					mMyApp.mLoginFlag = false;
					
					globalNetProcess.Request_Certify_5(mMyApp.mCertifyNet, mMyApp.mLoginData, "", "");
		       }
			}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
		        }
			}).create();
		}
		mLogoutDlg.show();
	}


	/**
	 * The Back key is consumed (returns true) and handled like the title-bar Back; other keys go
	 * to the superclass.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean reVal = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			procBack2Zhuli();
		} else {
			reVal = super.onKeyDown(keyCode, event);
		}		
		return reVal;
	}
	
	// back to zhulimenu
	private void procBack2Zhuli() {
		// 未登录且当前菜单为5时，切回第一个标签
		if(mMyApp.mUser.length() == 0)
		{
			// The tab host moves to tab 0 only when no user is logged in and the current menu id
			// is 5.
			if(mMyApp.mTabHost.m_CurMenuId == 5)
			{
				if(mMyApp.mUser.length() == 0)	//** 未登录状态下
				{
					mMyApp.mTabHost.setCurrentTab(0);
				}
			}
		}
		
		// finish runs whether or not the tab was switched, so Back always closes this screen.
		finish();
	}
}
