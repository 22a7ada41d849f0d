/*
 * Drives the trading login screen, from the saved profile and account pickers, through connecting
 * and sending the login packet, to the risk notice and the switch to the trade tab. onCreate reads
 * the profile file and preferences, builds the listeners and controls, and restores the last
 * account attribute and type. A button tap validates input, opens a new socket through
 * mMyApp.mTradeNet and sets mHandler or mHandler_DTKL as its main handler; the network code then
 * reports back through message codes 200 to 204. m_strUser, m_strPassword and the two static
 * checkbox flags are shared by the click listeners, the handlers, saveConfig and
 * saveRecentAccount.
 */
package obnonia.qlmobile.trade.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.util.EncodingUtils;

import obnonia.qlmobile.R;
import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.configmgr.tag_Trade_Login;
import obnonia.qlmobile.data.CDataEncrypt;
import obnonia.qlmobile.data.MDBF;
import obnonia.qlmobile.data.TradeAccount;
import obnonia.qlmobile.net.MyByteBuffer;
import obnonia.qlmobile.tools.CustomToast;
import obnonia.qlmobile.tools.L;
import obnonia.qlmobile.tools.SPHelper;
import obnonia.qlmobile.trade.data.TradeLoginDataMgr;
import obnonia.qlmobile.trade.data.Trade_AccountAttData;
import obnonia.qlmobile.trade.data.Trade_AccountTypeData;
import obnonia.qlmobile.trade.data.Trade_SafeTypeData;
import obnonia.qlmobile.trade.data.tagTrade_LoginData;
import obnonia.qlmobile.ui.MsgPrompt;
import obnonia.qlmobile.ui.System_LoginActivity;

public class TradeLoginActivity extends Activity 
{
	private static final String TAG = "TradeLoginActivity";
	Context mContext;
	QLMobile mMyApp;
	private tag_Trade_Login _tag_Trade_Login;
	Dialog m_dlg;
	private ProgressDialog mProgress;
	private EditText m_edt_User, m_edt_Password, m_edt_SafeValue;
	private Button m_btn_SafeValue, m_btn_Login, m_btn_Remind, m_btn_Protect, m_btn_OpenAccount;
	private Spinner spinner_1, spinner_2, spinner_SafeType;
	private Dialog dialog;
	private boolean isCheck;
	private TextView mStatusNameTV;
	private TextView mHasHKRightTV;
	private LinearLayout mTradeLoginStatusLayout;
	
	/**
	 * Set in onCreate to the app's private data directory, built from the package name; saveConfig
	 * and the profile read in onCreate both rely on it being set first.
	 */
	private static String FILE_PATH;
	private static final String FILE_NAME = "trade_profile.txt";
	private static final String TEXT_ENCODING = "UTF-8";

	/**
	 * The encrypt and decrypt work buffer is BUF_SIZE_MIN bytes, and the whole profile record
	 * written by saveConfig is BUF_SIZE_MAX bytes.
	 */
	private static final int BUF_SIZE_MIN = 40;
	private static final int BUF_SIZE_MAX = 200;
	
	/**
	 * Selectors for Encrypt that choose which iLen_* field receives the encrypted length.
	 */
	private static final int TYPE_USER = 1;
	private static final int TYPE_PASSWORD = 2;
	private static final int TYPE_REMIND = 3;
	private static final int TYPE_PROTECT = 4;

	/**
	 * Static, so both checkbox states outlive this activity instance within the process; onCreate
	 * overwrites them from the profile file whenever the file is non-empty.
	 */
	private static boolean m_bIsChecked_Remind = true;
	private static boolean m_bIsChecked_Protect = false;
	private String m_strUser, m_strPassword;
	/**
	 * The iLen_* fields hold encrypted byte counts and the iStrLen_* fields hold plain string
	 * lengths, used to trim the padded decrypt output back to the real text.
	 */
	private int iLen_User, iLen_PW, iLen_Remind, iLen_Protect;
	private int iStrLen_User, iStrLen_PW, iStrLen_Remind, iStrLen_Protect;
	
	private View.OnClickListener mBtnProtectListener,
								mBtnRemindListener,
								mBtnLoginListener,
								mBtnOpenAccountListener,
								mBtnSafeValueListener, 
								mBtnRecentListener;
	
	/**
	 * Recent accounts, newest first, rebuilt by readRecentAccount from the "recent_account"
	 * preferences.
	 */
	private ArrayList<TradeAccount> m_ary_trade_account = new ArrayList<TradeAccount>();
	
	/**
	 * Default risk text; a non-empty text sent with a successful login replaces it.
	 */
	private String mNoticeMsg = "\t    互联网作为一个资料传输媒介，本身存在固有的不可靠和不安全性。因此，透过互联网进行网上交易或通讯是有风险的。\n" +
			"\t    特别是，与本网站的接达及透过本网站提供的服务可能因为高峰期、市场波动、系统故障（包括硬体或软体故障）、系统升级或维修或因其他原因而时及不时受到限制、延误或未能提供。除此之外：\n" +
			"\t    ● 透过互联网进行的交易可能会受到干扰、出现传输中断或由于互联网的通信量而导致传输延误或由于互联网的公开性质而发生不正确资料的传输；\n" +
			"\t    ● 交易指示可能不获执行或可能受到延误，以致执行价格与指示发出时的通行价格不同；\n" +
			"\t    ● 未经授权第三方可能获得通讯及个人资料；\n" +
			"\t    ● 阁下的指示可能不经人手审阅而执行；\n" +
			"\t    ● 刊登在本网站的资料未必可以即时更新及未必反映并非透过本网站进行的交易。\n" +
			"\t    对于因示范金融集团、其控股公司、其附属公司或关联公司、或其控股公司的附属公司或关联公司(统称「示范金融」)合理控制围以外的通讯延误、故障或不准确性又或缺乏保密性而造成的任何损失或开支，示范金融概不就此向阁下或任何其他人负责。";
	
	private AlertDialog mNoticeDlg;
	private AlertDialog mUpdateDlg;
	
	/**
	 * Receives results from the trade network layer on the thread that built the activity, so it
	 * can touch views and dialogs directly.
	 */
	Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) 
		{
			switch(msg.what)
			{
			// what 200 with arg1 0 means the socket is connected and the login packet can go out;
			// arg1 1 means the login succeeded.
			case 200:	// 连接交易服务器
				if(msg.arg1 == 0)
				{
					// 延迟一秒钟发登录包
					try
					{
						// Waits one second before sending the login packet, as the original
						// comment says.
						Thread.sleep(1000);
					}
					catch (InterruptedException e){}
					
					sendLoginRequest();
				}
				else if(msg.arg1 == 1)
				{
					closeProgress();
	
					// Only a non-empty server text replaces mNoticeMsg, so a missing text keeps
					// the default.
					String MsgText = (String)msg.obj;
					if(MsgText != null && MsgText.length() > 0)
					{
						mNoticeMsg = (String)msg.obj;
					}
					
					// Runs before the saves below, so the recent-account list and settings are
					// written only after a successful login.
					showNoticeDlg();	// 显示风险提示框
					
					saveRecentAccount();	//保存最近登陆的账户
					saveLoginSettings();	//保存最近登陆的设置
				}
				break;
			// 201 carries the error text in msg.obj, and an empty text closes the progress dialog
			// without a prompt.
			case 201://错误
				closeProgress();
				String err = (String)msg.obj;
				if(err.length()>0)
				{
					MsgPrompt.showMsg(mContext, "提示", err);
				}
				break;
			case 202: //账户已经锁定
				proc_MSG_LOCK(msg);
				break;
			case 203: //交易超时
				proc_MSG_TIMEOUT(msg);
				break;
			case 204: //网络连接断开
				proc_MSG_DISCONNECT(msg);
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	private int iSelected = -1;
	
	/**
	 * Handler for the SMS verification path: on connect it sends request 207 instead of a login,
	 * and on reply 207 it shows the server text.
	 */
	Handler mHandler_DTKL = new Handler()
	{
		@Override
		public void handleMessage(Message msg) 
		{
			switch(msg.what)
			{
			case 200:	// 连接交易服务器
				if(msg.arg1 == 0)
				{
					// 延迟一秒钟发登录包
					try
					{
						Thread.sleep(1000);
					}
					catch (InterruptedException e){}

					// Reads the globally stored type, attribute and market, and stores the current
					// user and password before the request is built.
					tagTrade_LoginData obj = TradeLoginDataMgr.getGlobalLoginData(mMyApp);
					TradeLoginDataMgr.setUserData(m_strUser, m_strPassword);
					sendRequest_207(obj.type, obj.att, obj.market, obj.name, obj.password);
				}
				else if(msg.arg1 == 207)
				{
					closeProgress();
					
					// Rewinds the result set before reading field 60, whose text becomes the
					// message of a fresh dialog; any earlier m_dlg still showing is dismissed
					// first.
					MDBF mdbf = (MDBF)msg.obj;
					mdbf.GotoFirst();
					
					if (m_dlg != null && m_dlg.isShowing())
					{
						m_dlg.dismiss();
						m_dlg = null;
					}
					
					String str = mdbf.GetFieldValueString(60);
					m_dlg = new AlertDialog.Builder(mContext).setMessage(str).setPositiveButton("确定",
                            new DialogInterface.OnClickListener()
                            {
                                public void onClick(DialogInterface dialog, int whichButton)
                                {
                                }
                            }).create();
					m_dlg.show();
				}
				break;
			case 201://错误
				closeProgress();
				String err = (String)msg.obj;
				if(err.length()>0)
				{
					MsgPrompt.showMsg(mContext, "提示", err);
				}
				break;
			case 202: //账户已经锁定
				proc_MSG_LOCK(msg);
				break;
			case 203: //交易超时
				proc_MSG_TIMEOUT(msg);
				break;
			case 204: //网络连接断开
				proc_MSG_DISCONNECT(msg);
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	/**
	 * Fills the status bar that onResume shows when mHKTradeLoginDlg is 1. A null or empty
	 * mMyApp.mUser shows the guest label; otherwise m_hkrights 2 means real-time, 1 delayed and
	 * any other value none. Every case except real-time also calls showHKDelay, and tapping the
	 * name opens System_LoginActivity.
	 */
	private void initStatus()
	{
		if(mMyApp.mUser == null || mMyApp.mUser.equals(""))
		{
			mStatusNameTV.setText("游客");
			mHasHKRightTV.setText("");
			showHKDelay();
		}	
		else
		{
			mStatusNameTV.setText(mMyApp.mUser);
			
			if(2 == mMyApp.m_hkrights)
			{
				mHasHKRightTV.setText("实时港股");
			}
			else if(1 == mMyApp.m_hkrights)
			{
				mHasHKRightTV.setText("延时港股");
				showHKDelay();
			}
			else
			{
				mHasHKRightTV.setText("无港股权限");
				showHKDelay();
			}
		}
		
		mStatusNameTV.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View arg0)
			{
				Intent intent = new Intent(TradeLoginActivity.this, System_LoginActivity.class);
				startActivity(intent);
			}
		});
	}
	
	// 提示框。第一次的时候
	public void showHKDelay()
	{
		// Preference file "trade_login_dialog" stores the isRemind flag, so once it is saved as
		// true this dialog is never shown again.
		SharedPreferences sf = getSharedPreferences("trade_login_dialog", 0);
		
		if(dialog!=null && dialog.isShowing())
		{
			dialog.dismiss();
		}
		
		// isCheck starts true to match the checkbox default, so agreeing without touching the box
		// stores true and suppresses the dialog after that.
		if(!sf.getBoolean("isRemind", false))
		{
			isCheck = true;
			
			View layout = LayoutInflater.from(this).inflate(R.layout.trade_login_hk_right_dialog, null);
			
			dialog = new Dialog(this);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(layout);
			dialog.show();
			
		    if (MsgPrompt.isMsgShowing())
		    {
		      MsgPrompt.dismissShow();
		    }
		    
		    CheckBox mCheckBox = (CheckBox)layout.findViewById(R.id.trade_login_dialog_checkbox);
			mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
			{
				public void onCheckedChanged(CompoundButton buttonView,	boolean isChecked)
				{
					if (isChecked)
					{
						isCheck = true;
					}
					else
					{
						isCheck = false;
					}
				}			
			});
			
			Button btnAgree = (Button)layout.findViewById(R.id.trade_login_dialog_commit);
			Button btnUnAgree = (Button)layout.findViewById(R.id.trade_login_dialog_cancle);
			
			btnAgree.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					L.d("TAG", " *** isCheck = " + isCheck);
					
					// Only the agree button writes the flag; cancel just dismisses, so the dialog
					// shows again next time.
					sf.edit().putBoolean("isRemind", isCheck).commit();

					Intent intent = new Intent(TradeLoginActivity.this, System_LoginActivity.class);
					startActivity(intent);
					
					dialog.dismiss();
				}
			});
			
			btnUnAgree.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					dialog.dismiss();
				} 
			});

		}
	}       

	/**
	 * The order of setup matters: the account lists must be cloned before readRecentAccount checks
	 * their sizes, and initCtrlListeners must build the listeners before the buttons below are
	 * given them. initCtrls also creates the spinners that initCtrlsValue selects.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		L.d(TAG, "onCreate");
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mMyApp = (QLMobile)getApplication();
		mContext = this;
		mProgress = null;
		// FILE_PATH is static and set here, so saveConfig cannot run before the first onCreate.
		FILE_PATH = "/data/data/" + getPackageName() + "/";
		
		// bVisible_SafeType chooses between the token layout (tradelogin_dtkl) with its safe-type
		// list and the plain layout.
		_tag_Trade_Login = mMyApp.m_TradeCfgMgr.initLogin();
		if(_tag_Trade_Login!=null)
		{
			mMyApp.mTradeAccountAttDataList = (ArrayList<Trade_AccountAttData>)_tag_Trade_Login.mTradeAccountAttDataList.clone();
			mMyApp.mTradeAccountTypeDataList = (ArrayList<Trade_AccountTypeData>)_tag_Trade_Login.mTradeAccountTypeDataList.clone();
		}
		if(_tag_Trade_Login.bVisible_SafeType)
		{
			mMyApp.mTradeSafeTypeDataList = (ArrayList<Trade_SafeTypeData>)_tag_Trade_Login.mTradeSafeTypeDataList.clone();
			setContentView(R.layout.tradelogin_dtkl);
		}
		else
		{
			setContentView(R.layout.tradelogin_new);
		}
		
		this.readRecentAccount();
		this.initCtrlListeners();
		this.initCtrls();
		this.initCtrlsValue();
		// Starting both strings empty means an empty profile file, or a failed read, leaves the
		// edit fields empty.
		m_strUser = new String(); 
		m_strPassword = new String();

		try
		{
			//读取配置
			File file = new File(FILE_PATH, FILE_NAME);
			// Creating the file if absent lets FileInputStream open it without failing; on a first
			// run its length is 0 and the read is skipped.
			file.createNewFile();

			int length;

			FileInputStream in = new FileInputStream(file);
			length = (int) file.length();

			if (length > 0)
			{
				byte[] data_read = new byte[length];
				in.read(data_read, 0, length);

				// Profile layout, as int slots: offset 0 remember flag, 4 protect flag, 8
				// encrypted user length, 12 encrypted password length, 16 user string length, 20
				// password string length; the encrypted bytes start at offset 24.
				m_bIsChecked_Remind = MyByteBuffer.getInt(data_read, 0) == 1;
				L.d(TAG, "onCreate  m_bIsChecked_Remind = " + m_bIsChecked_Remind );
				m_bIsChecked_Protect = MyByteBuffer.getInt(data_read, 1 * 4) == 1;
				L.d(TAG, "onCreate  m_bIsChecked_Protect = " + m_bIsChecked_Protect );
				if (m_bIsChecked_Remind)
				{
					iLen_User = MyByteBuffer.getInt(data_read, 2 * 4);
					iLen_PW = MyByteBuffer.getInt(data_read, 3 * 4);
					iStrLen_User = MyByteBuffer.getInt(data_read, 4 * 4);
					iStrLen_PW = MyByteBuffer.getInt(data_read, 5 * 4);
					
					//获取用户
					byte[] user = new byte[iLen_User];
					// The encrypted user starts at offset 24 and the password follows right after
					// it, at 24 + iLen_User.
					MyByteBuffer.getBytes(data_read, 24, user, 0, iLen_User);
					m_strUser = EncodingUtils.getString(Decrypt(user), TEXT_ENCODING);
					// Decrypt returns a padded BUF_SIZE_MIN-byte buffer, so the text is cut to the
					// stored string length; for example a stored length of 6 keeps the first 6
					// characters.
					m_strUser = m_strUser.substring(0, iStrLen_User);
					//获取密码
					byte[] pw = new byte[iLen_PW];
					MyByteBuffer.getBytes(data_read, 24 + iLen_User, pw, 0, iLen_PW);
					m_strPassword = EncodingUtils.getString(Decrypt(pw), TEXT_ENCODING);
					m_strPassword = m_strPassword.substring(0, iStrLen_PW);
					L.d(TAG, "save  m_strUser = " + m_strUser);
					// The password is decoded but then cleared, so the password field always
					// starts empty; saveConfig also always stores a password length of 0.
					m_strPassword = "";
				}
				else
				{
					iLen_User = 0;
					iLen_PW = 0;
					iStrLen_User = 0;
					iStrLen_PW = 0;

					m_strUser = "";
					m_strPassword = "";
				}
			}
			
			in.close();
		}
		catch (IOException e)
		{
			L.e("EEEEError", e.toString());
		}

		// Fills the shared account info with whatever the profile held, which may be empty, before
		// any login.
		mMyApp.m_AccountInfo.ZJZH = m_strUser;
		mMyApp.m_AccountInfo.DLPassWord = m_strPassword;
		
		m_edt_User = (EditText)findViewById(R.id.edit_user);
		m_edt_User.setText(m_strUser);
		m_edt_User.setHint(_tag_Trade_Login.hint_Account);
		
		m_edt_Password = (EditText)findViewById(R.id.edit_password);
		m_edt_Password.setText(m_strPassword);
		m_edt_Password.setHint(_tag_Trade_Login.hint_Password);
		
		//注册提示相关的
		mTradeLoginStatusLayout = (LinearLayout) findViewById(R.id.trade_login_status_layout);
		mHasHKRightTV = (TextView) findViewById(R.id.trade_login_has_hk_right_tv);
		mStatusNameTV = (TextView) findViewById(R.id.trade_login_status_name);
		mStatusNameTV.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		mStatusNameTV.getPaint().setAntiAlias(true);

		if(_tag_Trade_Login.bVisible_SafeType)
		{
			m_edt_SafeValue = (EditText)findViewById(R.id.edit_safevalue);
			
			m_btn_SafeValue = (Button)findViewById(R.id.btn_safevalue);
			m_btn_SafeValue.setOnClickListener(mBtnSafeValueListener);
		}
		
		m_btn_Remind = (Button)this.findViewById(R.id.button_remind);
		m_btn_Remind.setBackgroundResource(m_bIsChecked_Remind ? R.drawable.checkbox_check : R.drawable.checkbox_normal);
		m_btn_Remind.setOnClickListener(mBtnRemindListener);
		View rem_User = this.findViewById(R.id.rem_user);
		rem_User.setOnClickListener(mBtnRemindListener);
		
		m_btn_Protect = (Button)this.findViewById(R.id.button_protect);
		// With protect on, the account field shows as masked dots through the password
		// transformation; with it off, the text is shown as typed.
		if(m_bIsChecked_Protect)
		{
			m_btn_Protect.setBackgroundResource(R.drawable.checkbox_check);
			m_edt_User.setTransformationMethod(PasswordTransformationMethod.getInstance());
		}
		else
		{
			m_btn_Protect.setBackgroundResource(R.drawable.checkbox_normal);
			m_edt_User.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
		}
		m_btn_Protect.setOnClickListener(mBtnProtectListener);
		rem_User = this.findViewById(R.id.protect_user);
		rem_User.setOnClickListener(mBtnProtectListener);
		
		m_btn_Login = (Button)this.findViewById(R.id.button_login);
		m_btn_Login.setOnClickListener(mBtnLoginListener);
		
		m_btn_OpenAccount = (Button)this.findViewById(R.id.button_openaccount);
		// The open-account button appears only when the config gives a non-empty caption.
		if(_tag_Trade_Login.caption_openaccount!=null && _tag_Trade_Login.caption_openaccount.length()>0)
		{
			m_btn_OpenAccount.setOnClickListener(mBtnOpenAccountListener);
			m_btn_OpenAccount.setVisibility(View.VISIBLE);
			m_btn_OpenAccount.setText(_tag_Trade_Login.caption_openaccount);
		}
		else
		{
			m_btn_OpenAccount.setVisibility(View.GONE);
		}
		
		mMyApp.mSP = this.getSharedPreferences("trade_setting", MODE_PRIVATE);
		// The lock timeout is stored as a string preference and defaults to "5"; a stored value
		// that is not a number would make Integer.valueOf throw here.
		mMyApp.mTradeLockTimeout = Integer.valueOf(mMyApp.mSP.getString("list_trade_setting_lock_password_timeout", "5"));
		mMyApp.mTradeNeedPasswordConfirm = mMyApp.mSP.getBoolean("checkbox_trade_setting_password_commit", true);
		
		// The recent-account button opens the list built by readRecentAccount.
		ImageButton m_btn_recnet = (ImageButton) findViewById(R.id.btn_recent_account);
		m_btn_recnet.setOnClickListener(mBtnRecentListener);
	}
	
	@Override
	protected void onDestroy() 
	{
		L.d(TAG, "onDestroy");
		closeProgress();
		super.onDestroy();
	}
	

	/**
	 * Runs every time the screen comes back, so the password field is always wiped, and the user
	 * field is wiped too when remember is off.
	 */
	@Override
	protected void onResume() 
	{
		super.onResume();
		L.d(TAG, "onResume");
		
		if(mMyApp.mHKTradeLoginDlg == 1)
		{
			mTradeLoginStatusLayout.setVisibility(View.VISIBLE);
			initStatus();
		}
		else
		{
			mTradeLoginStatusLayout.setVisibility(View.GONE);
		}
		
		if (!m_bIsChecked_Remind)
		{
			m_strUser = "";
			m_edt_User.setText(m_strUser);
		}
		m_strPassword = "";
		m_edt_Password.setText(m_strPassword);
		
		
	}
	
	

	@Override
	protected void onRestart() 
	{
		super.onRestart();
		L.d(TAG, "onRestart");
	}

	/**
	 * Hides the soft keyboard for both fields and moves focus to the placeholder view null_input,
	 * so neither field keeps focus while the screen is away.
	 */
	@Override
	protected void onPause() 
	{
		super.onPause();

		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		if (m_edt_User != null)
		{
			m_edt_User.clearFocus();
			imm.hideSoftInputFromWindow(
					m_edt_User.getApplicationWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
		if (m_edt_Password != null)
		{
			m_edt_User.clearFocus();
			imm.hideSoftInputFromWindow(m_edt_Password.getApplicationWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
		View edt = findViewById(R.id.null_input);
		edt.requestFocus();
		edt.requestFocusFromTouch();
	}
	
	
	// 显示进度条
	private void showProgress()
	{
		// Any dialog already showing is closed first, so at most one mProgress exists; the dialog
		// is cancelable, and a failure to show it is only logged.
		if (mProgress != null && mProgress.isShowing())
		{
			closeProgress();
		}
		try
		{
			mProgress = ProgressDialog.show(this, "", "登录中，请稍侯……", true, true);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	// 删除进度条
	private void closeProgress()
	{
		// Nulls mProgress after dismissing it, which the login listener's "already loading" check
		// depends on.
		if(mProgress!=null)
		{
			mProgress.cancel();
			mProgress.dismiss();
			mProgress = null;
		}
	}
	
	/**
	 * Copies the input into a fresh BUF_SIZE_MIN-byte buffer and encrypts it in place with
	 * CDataEncrypt's default key. The input must not be longer than BUF_SIZE_MIN bytes, or
	 * arraycopy throws. The length CDataEncrypt returns is stored in the iLen_* field chosen by
	 * iType, and saveConfig reads that field right after the call.
	 */
	private byte[] Encrypt(byte[] strIn, int iType)
	{
		int size;
		byte[] data = new byte[BUF_SIZE_MIN];
		System.arraycopy(strIn, 0, data, 0, strIn.length);
		
		size = CDataEncrypt.Encrypt(data, 0, strIn.length, data, 0, BUF_SIZE_MIN, CDataEncrypt.HQ_DEFAULT_KEY);
		
		if ( iType==TYPE_USER )
		{
			iLen_User = size;
		}
		else if ( iType==TYPE_PASSWORD )
		{
			iLen_PW = size;
		}
		else if ( iType == TYPE_REMIND )
		{
			iLen_Remind = size;
		}
		else if ( iType == TYPE_PROTECT )
		{
			iLen_Protect = size;
		}
		
		return data;
	}
	
	/**
	 * Decrypts the whole padded BUF_SIZE_MIN-byte buffer rather than only the stored length, so
	 * callers must trim the result with the saved string length.
	 */
	private byte[] Decrypt(byte[] strIn)
	{
		byte[] data = new byte[BUF_SIZE_MIN];
		System.arraycopy(strIn, 0, data, 0, strIn.length);
		
		CDataEncrypt.Decrypt(data, 0, data.length, data, 0, BUF_SIZE_MIN, CDataEncrypt.HQ_DEFAULT_KEY);
		
		return data;
	}

	// 显示风险提示框
	private void showNoticeDlg()
	{
		// Publishes the logged-in user and password to the app before any tab change, so the trade
		// screens find them already set.
		mMyApp.mTradeUser = m_strUser;
		mMyApp.m_AccountInfo.DLPassWord = m_strPassword;
		mMyApp.m_AccountInfo.PassWord = m_strPassword;
		
		// When QLMobile.bHS is set, there is no accept or decline step: it goes straight to the
		// trade tab, or the margin tab when the attribute value is 5, and shows the last-login
		// dialog.
		if(QLMobile.bHS)
		{
			if (mMyApp.m_AccountInfo.FirstLogin == 1)	//首次登录
			{
				procFirstLogin();
			}
			
			if(mMyApp.mCur_AccountAtt.value == 5)
			{
				mMyApp.mTabHost.changeToRongZiRongQuan();
			}
			else
			{
				mMyApp.mTabHost.changeToTrade(); // 转到交易页面
			}

			// Shows the last login date, time, IP and MAC that the login reply left in
			// m_AccountInfo.
			TradeXXHXDialog dlg = TradeXXHXDialog.getInstance(mMyApp, mMyApp.mTabHost);
			dlg.show(mMyApp.mTabHost,  mMyApp.m_AccountInfo.ZJZH,  
					mMyApp.m_AccountInfo.NAME,  
					mMyApp.m_AccountInfo.lastDate,  
					mMyApp.m_AccountInfo.lastTime,  
					mMyApp.m_AccountInfo.lastIP,  
					mMyApp.m_AccountInfo.lastMAC, false);
		}
		else
		{
			// An empty trade_risk resource skips the notice and marks the trade login ready,
			// switching to tab 4 directly.
			String textMsg = getResources().getString(R.string.trade_risk);
			if(textMsg.length() > 0)
			{
				if(mUpdateDlg != null) mUpdateDlg.dismiss();
				
				View textEntryView = LayoutInflater.from(this).inflate(R.layout.trade_login_msg_dlg, null);
				TextView tvPrompt = (TextView)textEntryView.findViewById(R.id.txt_msg);
				tvPrompt.setText(textMsg);
				
				L.d(TAG, "showNoticeDlg : password_commit = " + mMyApp.mTradeNeedPasswordConfirm);
				CheckBox checkBox = (CheckBox)textEntryView.findViewById(R.id.checkbox);
				checkBox.setChecked(mMyApp.mTradeNeedPasswordConfirm);
				checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
				{
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
					{
						mMyApp.mTradeNeedPasswordConfirm = isChecked;
						L.d(TAG, "showNoticeDlg->OnCheckedChange : password_commit = " + mMyApp.mTradeNeedPasswordConfirm);
						
						SharedPreferences.Editor edit = getSharedPreferences("trade_setting", MODE_PRIVATE).edit();
						edit.putBoolean("checkbox_trade_setting_password_commit", mMyApp.mTradeNeedPasswordConfirm);
						edit.commit();
					}
				});
				
				// The password-confirm checkbox is hidden when the account reports
				// NeedTradePassword 0; when shown, each toggle is saved at once to the
				// "trade_setting" preferences.
				checkBox.setVisibility(mMyApp.m_AccountInfo.NeedTradePassword == 0 ? View.GONE : View.VISIBLE);
				
				mNoticeDlg = new AlertDialog.Builder(this).setTitle("风险披露说明").setView(textEntryView)
				.setCancelable(false).setPositiveButton("接受", new DialogInterface.OnClickListener() 
				{ 
				    public void onClick(DialogInterface dialog, int whichButton)
				    {
				    	// After acceptance, replies to the fee query go to mHandler, and the
				    	// first-login settings screen opens only after the trade tab is shown.
				    	mMyApp.mTradeNet.setMainHandler(mHandler);
				    	mMyApp.mTradeNet.Request_QueryExpense();//查询费率
				        mMyApp.mTabHost.changeToTrade(); // 转到交易页面
				        
				        if (mMyApp.m_AccountInfo.FirstLogin == 1)	//首次登录
						{
							procFirstLogin();
						}
				   }
				}).setNegativeButton("不接受", new DialogInterface.OnClickListener()
				{  
					public void onClick(DialogInterface dialog, int whichButton)
					{ 
						// Declining drops the trade connection, so the user has to log in again.
						if(mMyApp.mTradeNet != null)
						{
							mMyApp.mTradeNet.closeConnect();
						}
					}  
				}).create();
				mNoticeDlg.show();
			}
			else
			{
				mMyApp.mTradeLoginIsReady = true;
				mMyApp.mTradeLoginFlag = true;
				mMyApp.mTabHost.setCurrentTab(4);
			}
		}

		// Runs on every path above, so the remember and protect state and the user name are saved
		// after each successful login.
		saveConfig();
	}
	
	// 保存
	protected void saveConfig()
	{
		// Always writes a full BUF_SIZE_MAX-byte record that starts from zeros, replacing the
		// file. With remember off, or an empty user, only the two flag slots are set and every
		// other slot stays 0, which onCreate then reads as no saved user.
		try
		{
			File file = new File(FILE_PATH, FILE_NAME);
			if (!file.exists())
			{
				file.createNewFile();
			}

			// Every slot not written below stays 0.
			byte[] data = new byte[BUF_SIZE_MAX];//信息
			
			FileOutputStream out = new FileOutputStream(file);
			
			MyByteBuffer.putInt(data, 0 * 4, m_bIsChecked_Remind ? 1 : 0);
			MyByteBuffer.putInt(data, 1 * 4, m_bIsChecked_Protect ? 1 : 0);
			iStrLen_User = m_strUser.length();
			// The password is never saved: its string length and encrypted length are both written
			// as 0.
			iStrLen_PW = 0;

			if (m_bIsChecked_Remind)
			{
				if (iStrLen_User > 0)
				{
					MyByteBuffer.putInt(data, 4 * 4, iStrLen_User);
					MyByteBuffer.putInt(data, 5 * 4, iStrLen_PW);
					
					//用户
					byte[] user_encrypt = Encrypt(m_strUser.getBytes(), TYPE_USER);
					// Encrypt sets iLen_User as a side effect, so this copy and the length written
					// at offset 8 must come after the Encrypt call.
					MyByteBuffer.putBytes(data, 24, user_encrypt, 0, iLen_User);
					MyByteBuffer.putInt(data, 2 * 4, iLen_User);
					//密码
					iLen_PW = 0;
					MyByteBuffer.putInt(data, 3 * 4, iLen_PW);
					
					L.d(TAG, "save  m_strUser = " + m_strUser);
				}
			}
			
			// The whole 200-byte buffer is written even if the data inside is shorter, so the file
			// always has a fixed size.
			out.write(data);
			out.close();
		}
		catch (IOException e)
		{
			L.e("EEEEError", e.toString());
		}
	}
	
    /**
     * Timeout, lock and disconnect messages share one pattern: close the progress dialog, then
     * show a fixed title and message with an OK button that does nothing else.
     */
    protected void proc_MSG_TIMEOUT(Message msg)
	{
		closeProgress();
		
		new AlertDialog.Builder(this).setTitle(R.string.trade_timeout_title).setMessage(R.string.trade_timeout_msg)
        .setPositiveButton("确定", new DialogInterface.OnClickListener()
		{
		    public void onClick(DialogInterface dialog, int whichButton)
		    {
		   }
		}).create().show();
	}
	
	protected void proc_MSG_LOCK(Message msg)
	{
		closeProgress();

		new AlertDialog.Builder(this).setTitle(R.string.trade_lock_title).setMessage(R.string.trade_lock_msg)
        .setPositiveButton("确定", new DialogInterface.OnClickListener() 
        {
            public void onClick(DialogInterface dialog, int whichButton)
            {
           }  
        }).create().show();
	}
	
	/**
	 * Unlike the timeout and lock prompts, this one cannot be cancelled with back, so the user
	 * must press OK.
	 */
	protected void proc_MSG_DISCONNECT(Message msg)
	{
		closeProgress();

		new AlertDialog.Builder(this).setTitle(R.string.trade_disconnect_title).setMessage(R.string.trade_disconnect_msg)
        .setCancelable(false).setPositiveButton("确定", new DialogInterface.OnClickListener()  
        {  
            public void onClick(DialogInterface dialog, int whichButton)
            { 
            }  
        }).create().show();
	}
	
	/**
	 * Back is consumed and turned into an exit confirmation, built on the parent activity, which
	 * hosts this screen; all other keys go to the default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		boolean bFlag = false;
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			new AlertDialog.Builder(this.getParent()).setTitle(R.string.prompt_exit).setIcon(android.R.drawable.ic_menu_help)
			.setCancelable(false).setPositiveButton("确定", new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{
					if (mMyApp.mTradeNet != null)// 关闭连接
						mMyApp.mTradeNet.closeConnect();

					finish();
					// Confirming exit closes the trade socket, finishes the screen and then ends
					// the whole process.
					System.exit(0);// 退出交易主程序
				}
			}).setNegativeButton("取消", new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{
				}
			}).show();
			bFlag = true;
		}
		else
			bFlag = super.onKeyDown(keyCode, event);

		return bFlag;
	}


	/**
	 * Returns true only for a string that is neither null nor empty.
	 */
	boolean inNull(String str)
	{
		if (str == null || str.length() <= 0)
			return false;
		else
			return true;
	}
	
	/**
	 * Rebuilds m_ary_trade_account from the comma-separated "accounts" preference and returns the
	 * entry count, or 0 when nothing is stored. Entries are read from the end of the string, so
	 * the list is newest first: "a,b,c" gives c, b, a.
	 */
	int readRecentAccount()
	{
		m_ary_trade_account.clear();
		int len = 0;
		SPHelper helper = new SPHelper(mContext, "recent_account");
		String val = helper.getValue("accounts");
		if (val == null)
			return 0;

		String[] accounts = val.split(",");
		len = accounts.length;

		if (len == 0)
			return 0;

		for (int i = 0; i < len; i++)
		{
			// An entry is "user-att-type-market" when both account lists have items, or just
			// "user" otherwise.
			String[] data = accounts[len-1-i].split("-");
			TradeAccount obj;
			if(mMyApp.mTradeAccountTypeDataList.size()>0 && mMyApp.mTradeAccountAttDataList.size()>0)
			{
				try
				{
					// An entry that cannot be split or parsed, for example a plain "user" stored
					// under the other mode, falls back to a name-only TradeAccount.
					obj = new TradeAccount(data[0], Integer.parseInt(data[1]), Integer.parseInt(data[2]), Integer.parseInt(data[3]));
				}
				catch(Exception e)
				{
					e.printStackTrace();
					obj = new TradeAccount(data[0]);
				}
			}
			else
			{
				obj = new TradeAccount(data[0]);
			}
			m_ary_trade_account.add(obj);
		}
		return len;
	}
	

	/**
	 * Appends the current user to the "accounts" preference unless it is already there, keeping at
	 * most 10 entries with the oldest first. The format is the same one readRecentAccount parses,
	 * with att, type and market only when both account lists have items.
	 */
	void saveRecentAccount()
	{
		SPHelper helper = new SPHelper(this, "recent_account");
		String val = helper.getValue("accounts");
		if (val == null)
		{
			if(mMyApp.mTradeAccountTypeDataList.size()>0 && mMyApp.mTradeAccountAttDataList.size()>0)
			{
				val = m_strUser + "-" + mMyApp.mCur_AccountAtt.value + "-" + mMyApp.mCur_AccountType.value + "-" + mMyApp.mCur_AccountType.market;
			}
			else
			{
				val = m_strUser;
			}
		}
		else
		{
			String[] accounts = val.split(",");
			int len = accounts.length;
			if (len == 0)
			{
				if(mMyApp.mTradeAccountTypeDataList.size()>0 && mMyApp.mTradeAccountAttDataList.size()>0)
				{
					val = val.concat(m_strUser + "-" + mMyApp.mCur_AccountAtt.value + "-" + mMyApp.mCur_AccountType.value + "-" + mMyApp.mCur_AccountType.market);
				}
				else
				{
					val = val.concat(m_strUser);
				}
			}
			else
			{
				// In the detailed format an entry counts as present when it begins with the user
				// string; in the plain format it must equal the user exactly. Either match leaves
				// the preference unchanged.
				for (int i = 0; i < len; i++)
				{
					if(mMyApp.mTradeAccountTypeDataList.size()>0 && mMyApp.mTradeAccountAttDataList.size()>0)
					{
						if (accounts[i].startsWith(m_strUser))
							return;
					}
					else
					{
						if (accounts[i].compareTo(m_strUser) == 0)
							return;
					}
				}
				// With 10 entries already stored, the first (oldest) one is dropped before
				// appending: "a,...,j" plus k gives "b,...,j,k".
				if (len < 10)
				{
					val = val.concat(",");
					if(mMyApp.mTradeAccountTypeDataList.size()>0 && mMyApp.mTradeAccountAttDataList.size()>0)
					{
						val = val.concat(m_strUser + "-" + mMyApp.mCur_AccountAtt.value + "-" + mMyApp.mCur_AccountType.value + "-" + mMyApp.mCur_AccountType.market);
					}
					else
					{
						val = val.concat(m_strUser);
					}
				}
				else
				{
					int ind = val.indexOf(',');
					val = val.substring(ind + 1);
					val = val.concat(",");
					if(mMyApp.mTradeAccountTypeDataList.size()>0 && mMyApp.mTradeAccountAttDataList.size()>0)
					{
						val = val.concat(m_strUser + "-" + mMyApp.mCur_AccountAtt.value + "-" + mMyApp.mCur_AccountType.value + "-" + mMyApp.mCur_AccountType.market);
					}
					else
					{
						val = val.concat(m_strUser);
					}
				}
			}
		}
		L.d(TAG, val);
		helper.putValue("accounts", val);
	}
	/**
	 * Saves the current attribute as "name,value" and the type as "name,value,market";
	 * initCtrlsValue passes these strings back to the data constructors, in the same comma form as
	 * the defaults in initCtrls. Either save is skipped when its current item is null.
	 */
	void saveLoginSettings()
	{
		SPHelper helper = new SPHelper(this, "trade_loginsettings");
		String value;
		
		if(mMyApp.mCur_AccountAtt != null)
		{
			value = mMyApp.mCur_AccountAtt.name + "," + mMyApp.mCur_AccountAtt.value;
			helper.putValue("tradelogin_account_att", value);
			L.d(TAG, "saveLoginSettings--->tradelogin_account_att = " + value);
		}
		if(mMyApp.mCur_AccountType != null)
		{
			value = mMyApp.mCur_AccountType.name + "," + mMyApp.mCur_AccountType.value + "," + mMyApp.mCur_AccountType.market;
			helper.putValue("tradelogin_account_type", value);
			L.d(TAG, "saveLoginSettings--->tradelogin_account_type = " + value);
		}
	}
	
	/**
	 * Sets the captions, then picks a current attribute and type when a list has at most one item:
	 * the single item, or a built-in default when the list is empty. Lists with more items leave
	 * the choice to the spinners.
	 */
	private void initCtrls()
	{
		TextView txt = (TextView)findViewById(R.id.caption_att);
		txt.setText(_tag_Trade_Login.caption_Att);
		TextView txt1 = (TextView)findViewById(R.id.caption_type);
		txt1.setText(_tag_Trade_Login.caption_Type);
		TextView txt2 = (TextView)findViewById(R.id.caption_account);
		txt2.setText(_tag_Trade_Login.caption_Account);
		TextView txt3 = (TextView)findViewById(R.id.caption_password);
		txt3.setText(_tag_Trade_Login.caption_Password);
		
		View layout_1 = (View)findViewById(R.id.layout_1);
		if(mMyApp.mTradeAccountAttDataList.size()<=1)
		{
			if(mMyApp.mTradeAccountAttDataList.size()==1)
			{
				mMyApp.mCur_AccountAtt = mMyApp.mTradeAccountAttDataList.get(0);
			}
			else
			{
				mMyApp.mCur_AccountAtt = new Trade_AccountAttData("普通账号,0");
			}
		}
		
		View layout_2 = (View)findViewById(R.id.layout_2);
		if(mMyApp.mTradeAccountTypeDataList.size()<=1)
		{
			if(mMyApp.mTradeAccountTypeDataList.size()==1)
			{
				mMyApp.mCur_AccountType = mMyApp.mTradeAccountTypeDataList.get(0);
			}
			else
			{
				mMyApp.mCur_AccountType = new Trade_AccountTypeData("资金账号,1,0");
			}
		}
		
		// Visibility comes only from the config flags, not from the list sizes checked above.
		layout_1.setVisibility(_tag_Trade_Login.bVisible_Att ? View.VISIBLE : View.GONE);
		layout_2.setVisibility(_tag_Trade_Login.bVisible_Type ? View.VISIBLE : View.GONE);
		
		ArrayList<String> _array_att = new ArrayList<String>();
		for (Trade_AccountAttData obj : mMyApp.mTradeAccountAttDataList)
		{
			_array_att.add(obj.name);
		}
		
		// Spinners are created only while their field is null, so calling this again does not
		// rebuild their adapters or listeners.
		if(spinner_1==null)
		{
			spinner_1 = (Spinner) findViewById(R.id.spinner_1);
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, _array_att);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spinner_1.setAdapter(adapter);
			spinner_1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() 
			{
				public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) 
				{
					L.w(TAG, "spinner_1 = " + arg2);
					mMyApp.mCur_AccountAtt = mMyApp.mTradeAccountAttDataList.get(arg2);
				}
				public void onNothingSelected(AdapterView<?> arg0) {}
	        });
		}
		
		ArrayList<String> _array_type = new ArrayList<String>();
		for (Trade_AccountTypeData obj : mMyApp.mTradeAccountTypeDataList)
		{
			_array_type.add(obj.name);
		}
		
		if(spinner_2==null)
		{
			spinner_2 = (Spinner) findViewById(R.id.spinner_2);
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, _array_type);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spinner_2.setAdapter(adapter);
			spinner_2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() 
			{
				public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) 
				{
					L.w(TAG, "spinner_2 = " + arg2);
					mMyApp.mCur_AccountType = mMyApp.mTradeAccountTypeDataList.get(arg2);
				}
				public void onNothingSelected(AdapterView<?> arg0) {}
	        });
		}
		
		if(_tag_Trade_Login.bVisible_SafeType)
		{
			ArrayList<String> _array_safetype = new ArrayList<String>();
			for (Trade_SafeTypeData obj : mMyApp.mTradeSafeTypeDataList)
			{
				_array_safetype.add(obj.name);
			}
			
			if(spinner_SafeType==null)
			{
				spinner_SafeType = (Spinner) findViewById(R.id.spinner_safetype);
				ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, _array_safetype);
				adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				spinner_SafeType.setAdapter(adapter);
				spinner_SafeType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() 
				{
					public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) 
					{
						mMyApp.mCur_SafeType = mMyApp.mTradeSafeTypeDataList.get(arg2);
						L.d(TAG, "onItemSelected--->index = " + arg2 + ", safetype = " + mMyApp.mCur_SafeType.value);
						m_edt_SafeValue.setText("");
						View layout = findViewById(R.id.layout_6);
						// Safe type 4 shows the sync button, 5 shows the SMS button, and any other
						// type hides the extra row; each change also clears the entered safe
						// value.
						switch(mMyApp.mCur_SafeType.value)
						{
						case 4:
							m_btn_SafeValue.setText("口令同步");
							layout.setVisibility(View.VISIBLE);	
							break;
						case 5:
							m_btn_SafeValue.setText("短信验证");
							layout.setVisibility(View.VISIBLE);
							break;
						default:
							layout.setVisibility(View.GONE);
							break;
						}
					}
					public void onNothingSelected(AdapterView<?> arg0) {}
		        });
				spinner_SafeType.setSelection(0);
			}
		}
	}
	
	/**
	 * Restores the last saved attribute and type and selects the spinner item whose name matches.
	 * A saved name that is no longer in the list selects item 0, although the restored object is
	 * still assigned first.
	 */
	private void initCtrlsValue()
	{
		SPHelper helper = new SPHelper(mContext, "trade_loginsettings");
		String value = helper.getValue("tradelogin_account_att");
		if(value!=null)
		{
			L.d(TAG, "initCtrlsValue--->tradelogin_account_att = " + value);
			mMyApp.mCur_AccountAtt = new Trade_AccountAttData(value);
			
			int id = 0;
			boolean bExist = false;
			for(Trade_AccountAttData obj : mMyApp.mTradeAccountAttDataList)
			{
				if(mMyApp.mCur_AccountAtt.name.equals(obj.name))
				{
					spinner_1.setSelection(id);
					bExist = true;
					break;
				}
				id++;
			}
			if(!bExist)
			{
				spinner_1.setSelection(0);
			}
		}
		value = helper.getValue("tradelogin_account_type");
		if(value!=null)
		{
			L.d(TAG, "initCtrlsValue--->tradelogin_account_type = " + value);
			mMyApp.mCur_AccountType = new Trade_AccountTypeData(value);
			
			int id = 0;
			boolean bExist = false;
			for(Trade_AccountTypeData obj : mMyApp.mTradeAccountTypeDataList)
			{
				if(mMyApp.mCur_AccountType.name.equals(obj.name))
				{
					spinner_2.setSelection(id);
					bExist = true;
					break;
				}
				id++;
			}
			if(!bExist)
			{
				spinner_2.setSelection(0);
			}
		}
	}
	
	/**
	 * Builds every click listener; it must run before onCreate assigns them to the buttons.
	 */
	private void initCtrlListeners()
	{
		mBtnRecentListener = new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// Re-reads the preference on every tap, so the list includes accounts saved since
				// the screen opened.
				int len = readRecentAccount();
				final String[] temp = new String[len];
				int i = 0;
				for (TradeAccount obj : m_ary_trade_account)
				{
					if(obj.name.equals(m_strUser))
					{
						// iSelected changes only when a name matches the current user, so with no
						// match it keeps the previous index (initially -1, no item checked).
						iSelected = i;
					}
					temp[i] = obj.name;
					i++;
				}

				new AlertDialog.Builder(mContext).setSingleChoiceItems(temp, iSelected, 
                    new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int index)
                        {
                        	if(index!=-1)
                        	{
                            	m_edt_User.setText(temp[index]);
                            	m_edt_Password.setText("");
                            	
								// The dialog indices match m_ary_trade_account order, so the
								// chosen entry's stored attribute and type values are looked up in
								// the lists by value, and both the names and the spinner positions
								// are set from the first match. With no match the name stays
								// unset.
								if (mMyApp.mTradeAccountTypeDataList.size() > 0
										&& mMyApp.mTradeAccountAttDataList.size() > 0) {
									TradeAccount tradeaccount = m_ary_trade_account
											.get(index);

									mMyApp.mCur_AccountAtt = new Trade_AccountAttData();
									mMyApp.mCur_AccountAtt.value = tradeaccount.att;
									int j;
									for (j = 0; j < mMyApp.mTradeAccountAttDataList
											.size(); j++) {
										Trade_AccountAttData data = mMyApp.mTradeAccountAttDataList
												.get(j);
										if (mMyApp.mCur_AccountAtt.value == data.value) {
											mMyApp.mCur_AccountAtt.name = data.name;
											spinner_1.setSelection(j);
											break;
										}
									}

									mMyApp.mCur_AccountType = new Trade_AccountTypeData();
									mMyApp.mCur_AccountType.value = tradeaccount.type;
									for (j = 0; j < mMyApp.mTradeAccountTypeDataList
											.size(); j++) {
										Trade_AccountTypeData data = mMyApp.mTradeAccountTypeDataList
												.get(j);
										if (mMyApp.mCur_AccountType.value == data.value) {
											mMyApp.mCur_AccountType.name = data.name;
											mMyApp.mCur_AccountType.market = data.market;
											spinner_2.setSelection(j);
											break;
										}
									}
								}
								
								dialog.dismiss();
							}

						}
					}).show();
			}
		};

		//加密帐号
		mBtnProtectListener = new View.OnClickListener()
		{
			public void onClick(View v)
			{
				if (m_bIsChecked_Protect)
				{
					m_btn_Protect
							.setBackgroundResource(R.drawable.checkbox_normal);
					m_edt_User
							.setTransformationMethod(HideReturnsTransformationMethod
									.getInstance());
				}
				else
				{
					m_btn_Protect
							.setBackgroundResource(R.drawable.checkbox_check);
					m_edt_User
							.setTransformationMethod(PasswordTransformationMethod
									.getInstance());
				}
				// The flag flips after the UI is updated, and the change is saved at once through
				// saveConfig together with the current field texts.
				m_bIsChecked_Protect = !m_bIsChecked_Protect;
				L.d(TAG, "protect->onClick  m_bIsChecked_Protect = " + m_bIsChecked_Protect);
				
				m_strUser = m_edt_User.getText().toString();
				m_strPassword = m_edt_Password.getText().toString();
				saveConfig();
			}	
		};
		
		
		//记住登录信息
		mBtnRemindListener = new View.OnClickListener()
		{
			// Toggling remember saves right away, so turning it off also erases the stored user
			// from the profile file.
			public void onClick(View v)
			{
				if (m_bIsChecked_Remind)
				{
					m_btn_Remind.setBackgroundResource(R.drawable.checkbox_normal);
				}
				else
				{
					m_btn_Remind.setBackgroundResource(R.drawable.checkbox_check);
				}
				m_bIsChecked_Remind = !m_bIsChecked_Remind;
				m_strUser = m_edt_User.getText().toString();
				m_strPassword = m_edt_Password.getText().toString();
				saveConfig();
			}
		};

		// 登录
		mBtnLoginListener = new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// A second tap while the progress dialog is showing only closes that dialog and
				// returns; it does not start another login.
				if (mProgress != null && mProgress.isShowing())
				{
					L.d(TAG, "Loading already!");
					closeProgress();
					return;
				}
				m_strUser = m_edt_User.getText().toString();
				m_strPassword = m_edt_Password.getText().toString();

				mMyApp.m_AccountInfo.ZJZH = m_strUser;
				mMyApp.m_AccountInfo.DLPassWord = m_strPassword;

				// 判断输入是否正确
				if (m_strUser.length() < 1)
				{
					CustomToast.show(mContext, "输入账户不能为空！");
					return;
				}

				if (m_strPassword.length() < 1)
				{
					CustomToast.show(mContext, "输入密码不能为空！");
					return;
				}
				
				// A safe value is required only when the safe-type list is shown and the chosen
				// type is 4 or 5.
				if( _tag_Trade_Login.bVisible_SafeType && 
				   (mMyApp.mCur_SafeType.value==4 || mMyApp.mCur_SafeType.value==5) )
				{
					if(m_edt_SafeValue.getText().toString().length() < 1)
					{
						CustomToast.show(mContext, "输入安全密码不能为空！");
						return;
					}
				}

				// Any existing connection is closed so that the new socket thread starts clean.
				if (mMyApp.mTradeNet.IsConnected()) // 判断网络是否连接
				{
					L.e(TAG, "mBtnLoginListener--->mMyApp.mTradeNet.IsConnected()");
					mMyApp.mTradeNet.closeConnect();
				}
				
				
				showProgress();
				
				mMyApp.mTradeVersion = getResources().getText(R.string.trade_version).toString();
				// The handler must be set before initSocketThread, because the connect result
				// arrives as message 200 on mHandler and leads to sendLoginRequest.
				mMyApp.mTradeNet.setMainHandler(mHandler);
				mMyApp.mTradeNet.initSocketThread();
			}
		};
		
		//开户
		mBtnOpenAccountListener = new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// Confirming opens url_openaccount in a browser; when no activity can handle it, a
				// toast is shown instead.
				Dialog dlg = new AlertDialog.Builder(mContext).setMessage(_tag_Trade_Login.msg_openaccount)
				.setCancelable(false).setPositiveButton("预约开户",
                        new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int which)
                            {
                            	String url = _tag_Trade_Login.url_openaccount;
                            	Intent intent = new Intent(Intent.ACTION_VIEW);
                            	intent.setData(Uri.parse(url));
                            	
                            	try
                            	{
                            		startActivity(intent);
                            	}
                            	catch(ActivityNotFoundException e)
                            	{
                            		e.printStackTrace();
                            		CustomToast.show(mContext, "没有找到浏览器应用程序！");
                            	}
                      }
                        }).setNegativeButton("返回",
                        new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int which)
                            {
                            }  
                        }).create();
				dlg.show();

			}
		};
	
		
		//获取安全密码
		mBtnSafeValueListener = new View.OnClickListener()
		{
			// Type 4 opens TradeDTKLActivity1; type 5 asks for confirmation and then connects with
			// mHandler_DTKL, which sends request 207 rather than a login. Other types do nothing.
			public void onClick(View v)
			{
				if(mMyApp.mCur_SafeType==null)
				{
					L.e(TAG, "onClick--->mMyApp.mCur_SafeType==null");
				}
				else
				{
					switch(mMyApp.mCur_SafeType.value)
					{
					//口令同步
					case 4:
					{
						Intent it = new Intent(TradeLoginActivity.this, TradeDTKLActivity1.class);
						startActivity(it);
					}
					break;
					case 5://短信验证
					{
						Dialog dlg = new AlertDialog.Builder(mContext).setTitle("短信验证").setMessage("令牌设备忘带的情况下可以通过本功能获取一次性临时口令登录，口令信息将发送到你申请令牌时预留的手机上")
						.setPositiveButton("确定", new DialogInterface.OnClickListener()
							{
								public void onClick(DialogInterface dialog, int which)
									{
										// Repeats the login button's checks, except the safe-value
										// check, since this path is used to obtain that value.
										if (mProgress != null && mProgress.isShowing())
										{
											L.d(TAG, "Loading already!");
											closeProgress();
											return;
										}
										m_strUser = m_edt_User.getText().toString();
										m_strPassword = m_edt_Password.getText().toString();
										
										mMyApp.m_AccountInfo.ZJZH = m_strUser;
										mMyApp.m_AccountInfo.DLPassWord = m_strPassword;

										// 判断输入是否正确
										if (m_strUser.length() < 1)
										{
											CustomToast.show(mContext, "输入账户不能为空！");
											return;
										}

										if (m_strPassword.length() < 1)
										{
											CustomToast.show(mContext, "输入密码不能为空！");
											return;
										}

										if (mMyApp.mTradeNet.IsConnected()) // 判断网络是否连接
										{
											L.e(TAG, "mBtnLoginListener--->mMyApp.mTradeNet.IsConnected()");
											mMyApp.mTradeNet.closeConnect();
										}
										
										showProgress();
										
										mMyApp.mTradeVersion = getResources().getText(R.string.trade_version).toString();
										mMyApp.mTradeNet.setMainHandler(mHandler_DTKL);
										mMyApp.mTradeNet.initSocketThread();
									}
							}).setNegativeButton("返回", new DialogInterface.OnClickListener()
								{
									public void onClick(DialogInterface dialog, int which)
										{
										}  
								}).create();
						dlg.show();
					}
					break;
					}
				}
			}
		};
	}
	
	/**
	 * Called from mHandler once connected. It takes the attribute, type, market and safe type from
	 * TradeLoginDataMgr and sends the login packet. With the safe-type list shown, it also sends
	 * the safe value, or an empty string when the chosen safe type is 1.
	 */
	private void sendLoginRequest()
	{
		tagTrade_LoginData obj = TradeLoginDataMgr.getGlobalLoginData(mMyApp);
		int account_att = obj.att;
		int account_type = obj.type;
		int market = obj.market;
		int safetype = obj.safetype;
		
		TradeLoginDataMgr.setUserData(m_strUser, m_strPassword);
		
		mMyApp.mTradeNet.setMainHandler(mHandler); 
		if(_tag_Trade_Login.bVisible_SafeType)
		{
			L.d(TAG, "sendLoginRequest--->account_type = " + account_type + ", account_att = " + account_att + 
					 ", market = " + market + ", safetype = " + safetype);
			mMyApp.mTradeNet.Request_Login(account_type, account_att, market, m_strUser, m_strPassword, safetype, mMyApp.mCur_SafeType.value==1?"":m_edt_SafeValue.getText().toString());
		}
		else
		{
			L.d(TAG, "sendLoginRequest--->account_type = " + account_type + ", account_att = " + account_att + 
					 ", market = " + market);
			mMyApp.mTradeNet.Request_Login(account_type, account_att, market, m_strUser, m_strPassword);
		}
	}

    /**
     * With a non-empty first-login message, the settings screen opens only after the user confirms
     * the message; otherwise it opens at once, started from the tab host.
     */
    private void procFirstLogin()
	{
		if (mMyApp.m_AccountInfo.FirstLoginMsg != null && mMyApp.m_AccountInfo.FirstLoginMsg.length() > 0)
		{
			new AlertDialog.Builder(this.getParent()).setTitle("提示").setMessage(mMyApp.m_AccountInfo.FirstLoginMsg)
			.setCancelable(false).setPositiveButton("确定", new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{
					Intent it = new Intent(mMyApp.mTabHost, TradeSettingPreference.class);
					startActivity(it);
				}
			}).show();
		}
		else
		{
			Intent it = new Intent(mMyApp.mTabHost, TradeSettingPreference.class);
			startActivity(it);
		}
	}
    
    /**
     * Points replies at mHandler_DTKL so that answer 207 reaches its display branch. The
     * credentials sent come from m_strUser and m_strPassword, which the caller has just passed to
     * setUserData.
     */
    private void sendRequest_207(int type, int att, int market, String account, String password)
    {
    	L.d(TAG, "sendRequest_207--->type = " + type + ", att = " + att + ", market = " + market
    				+ ", account = " + account); 
    	
    	mMyApp.mTradeNet.setMainHandler(mHandler_DTKL); 
    	mMyApp.mTradeNet.Request_207(type, att, market, m_strUser, m_strPassword);
    }
}
