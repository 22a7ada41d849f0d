/*
 * Runs the SMS check that comes before trade login. The user enters a phone number and asks for a
 * password (register), then submits phone and password (qualify). Each button first starts the
 * trade socket thread with mHandler as its handler, then shows progress and sends. Replies arrive
 * as message codes 200, 201, 203 and 204. On a 200 reply with arg1 20, the phone and password
 * remembered when qualify was sent are saved to shared preferences and the tab host switches to
 * the login view. With arg1 21, the reply's text is shown in a dialog, and the back key offers to
 * end the whole process.
 */
package obnonia.qlmobile.trade.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import obnonia.qlmobile.R;
import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.data.MDBF;
import obnonia.qlmobile.tools.CustomToast;
import obnonia.qlmobile.tools.L;
import obnonia.qlmobile.tools.SPHelper;
import obnonia.qlmobile.ui.BaseActivity;
import obnonia.qlmobile.ui.MsgPrompt;
import obnonia.qlmobile.ui.MyHandler;

public class TradeSMSActivity extends BaseActivity
{
	public static final String TAG = TradeSMSActivity.class.getSimpleName();
	
	/**
	 * Section and keys shared by saveSMSValue and getSMSValue.
	 */
	public static final String SP_SECTION = "trade_sms";
	public static final String SP_KEY_PHONE = "trade_sms_phone";
	public static final String SP_KEY_PWD = "trade_sms_password";
	

	private Button m_btn_GetPwd;
	private Button m_btn_Qualify;
	private EditText m_edt_Phone;
	private EditText m_edt_Pwd;
	/**
	 * Set only in sendRequest_Qualify, so the values saved on success are those of the last
	 * qualify request.
	 */
	private String m_strPhone;
	private String m_strPwd;
	
	private View.OnClickListener mBtnGetPwdListener;
	private View.OnClickListener mBtnQualifyListener;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.trade_sms);

		// Set here because the handler, dialogs, toasts and SPHelper all use them.
		mMyApp = (QLMobile) this.getApplication();
        mContext = this;
        
    	TextView title = (TextView)findViewById(R.id.title);
    	String strtitle = "交易短信验证";
    	title.setText(strtitle);

        // initCtrlsListener must run before initCtrls, which attaches the listener fields to the
        // buttons; in the other order the buttons would get null listeners.
        initHandler();
        initCtrlsListener();
        initCtrls();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		// Registers this screen's handler with the application each time it returns to the
		// foreground.
		mMyApp.setMainHandler(mHandler);
	}

	protected void initHandler()
	{
		mHandler = new MyHandler(this)
		{
			public void handleMessage(Message msg)
			{
				switch (msg.what)
				{
					case 200:
						// Every 200 reply closes progress first, whatever its arg1.
						closeProgress();

						if (msg.arg1 == 20)
						{
							
							// The phone and password are stored before the view switch, so the
							// login screen can find them.
							saveSMSValue();
							
							mMyApp.mTabHost.changeToLoginView();
						}
						else if (msg.arg1 == 21)
						{
							MDBF recvData = (MDBF) msg.obj;
							recvData.GotoFirst();
							
							// Field 38 of the first record holds the text shown to the user.
							String textMsg = recvData.GetFieldValueString(38);
							
							//在弹出框中显示提示内容
							AlertDialog mNoticeDlg = new AlertDialog.Builder(mContext)
								.setTitle("提示")
								.setMessage(textMsg)
								.setCancelable(false)
								.setPositiveButton("确定", new DialogInterface.OnClickListener()
								{
									public void onClick(DialogInterface dialog, int which)
									{
	 									
									}
								})
								.create();
							mNoticeDlg.show();
						}
						break;
						
					// Error, timeout and disconnect replies each close progress and tell the user.
					case 201:
						proc_MSG_RET_ERROR(msg);
						break;
						
					case 203:
						proc_MSG_TIMEOUT(msg);
						break;
						
					case 204:
						proc_MSG_DISCONNECT(msg);
						break;

					default:
						break;
				}

				super.handleMessage(msg);
			}
		};
	}

	protected void initCtrlsListener()
	{
		mBtnGetPwdListener = new View.OnClickListener()
		{
			public void onClick(View arg0)
			{
				// Only emptiness is checked; the number's format is left to the server.
				if(m_edt_Phone.getText().toString().length() < 1)
				{
					CustomToast.show(mContext,"手机号码不能为空！");
				}else
				{
					// Starts the socket thread with this handler before each send, so both buttons
					// work without an earlier connection.
					connectTradeNet();
					sendRequest_Register(m_edt_Phone.getText().toString());
				}
			}
		};
		
		mBtnQualifyListener = new View.OnClickListener()
		{
			public void onClick(View arg0)
			{
				if(m_edt_Phone.getText().toString().length() < 1)
				{
					CustomToast.show(mContext,"手机号码不能为空！");
				}else if(m_edt_Pwd.getText().toString().length() < 1)
				{
					CustomToast.show(mContext,"通讯密码不能为空！");
				}else
				{
					connectTradeNet();
					sendRequest_Qualify(m_edt_Phone.getText().toString(),m_edt_Pwd.getText().toString());
				}
			}
		};
		
	}

	protected void initCtrls()
	{
		ImageButton btn = (ImageButton) findViewById(R.id.add_btn);
		// Header buttons are hidden; the back button keeps a finish listener but is invisible, so
		// leaving goes through onKeyDown.
		btn.setVisibility(View.INVISIBLE);
		Button btn_search = (Button) findViewById(R.id.search_btn);
		btn_search.setVisibility(View.INVISIBLE);

		Button btnBack = (Button) findViewById(R.id.btn_back);
		btnBack.setVisibility(View.INVISIBLE);
		btnBack.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View arg0)
			{
				finish();
			}
		});
		
		m_edt_Phone = (EditText)findViewById(R.id.edit_sms_1);
		m_edt_Pwd = (EditText)findViewById(R.id.edit_sms_2);
		
		m_btn_GetPwd = (Button)findViewById(R.id.btn_sms_1);
		m_btn_GetPwd.setOnClickListener(mBtnGetPwdListener);
		
		m_btn_Qualify = (Button)findViewById(R.id.btn_sms_qualify);
		m_btn_Qualify.setOnClickListener(mBtnQualifyListener);
		
	}
	
	public void sendRequest_Register(String phone)
	{
		// Show wait pane
		showProgress();
		// Send request
		mMyApp.mTradeNet.setMainHandler(mHandler);
		mMyApp.mTradeNet.Request_SMS_Register(phone);
	}
	
	public void sendRequest_Qualify(String phone,String password)
	{
		// Show wait pane
		showProgress();
		
		// Remembered for saveSMSValue, which runs only when the success reply comes back.
		m_strPhone = phone;
		m_strPwd = password;
		
		// Send request
		mMyApp.mTradeNet.setMainHandler(mHandler);
		mMyApp.mTradeNet.Request_SMS_Qualify(phone,password);
	}
	
	//保存短信验证的手机号码和密码
	protected void saveSMSValue()
	{
		SPHelper sp = new SPHelper(mContext,SP_SECTION);
		sp.putValue(SP_KEY_PHONE, m_strPhone);
		sp.putValue(SP_KEY_PWD,m_strPwd);
		L.d(TAG,"saveSMSValue--->m_strPhone = " + m_strPhone);
	}
	
	//获取短信验证的手机号码和密码
	protected void getSMSValue()
	{
		SPHelper sp = new SPHelper(mContext,SP_SECTION);
		// Reads back the pair stored by saveSMSValue into the same fields.
		m_strPhone = sp.getValue(SP_KEY_PHONE);
		m_strPwd = sp.getValue(SP_KEY_PWD);
		L.d(TAG,"getSMSValue--->m_strPhone = " + m_strPhone);
	}

	protected void proc_MSG_RET_ERROR(Message msg)
	{
		L.d(TAG, "proc_MSG_RET_ERROR--->msg = " + msg.arg1 + ", "
				+ (String) msg.obj);
		closeProgress();

		// An empty error text is only logged, and no dialog appears.
		String err = (String) msg.obj;
		if (err.length() > 0)
		{
			MsgPrompt.showMsg(mContext,"提示",err);
		}
		else
		{
			L.e(TAG, "err.length()==" + err.length());
		}
	}

	protected void proc_MSG_TIMEOUT(Message msg)
	{
		L.d(TAG, "proc_MSG_TIMEOUT");
		closeProgress();

		// Unlike the disconnect dialog, this one can be dismissed with back.
		AlertDialog mNoticeDlg = new AlertDialog.Builder(mContext)
				.setTitle(R.string.trade_timeout_title)
				.setMessage(R.string.trade_timeout_msg)
				.setPositiveButton("确定", new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int whichButton)
					{
					}
				})
				.create();

		mNoticeDlg.show();
	}

	protected void proc_MSG_DISCONNECT(Message msg)
	{
		L.d(TAG, "proc_MSG_DISCONNECT");
		closeProgress();

		AlertDialog mNoticeDlg = new AlertDialog.Builder(mContext)
				.setTitle(R.string.trade_disconnect_title)
				.setMessage(R.string.trade_disconnect_msg)
				.setCancelable(false)
				.setPositiveButton("确定", new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int whichButton)
					{
					}
				})
				.create();

		mNoticeDlg.show();
	}
	
	public void connectTradeNet()
	{
		mMyApp.mTradeNet.setMainHandler(mHandler);
		// Starts the socket thread, then records the trade version string from resources on the
		// application.
		mMyApp.mTradeNet.initSocketThread();

		mMyApp.mTradeVersion = getResources().getText(
				R.string.trade_version).toString();
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean ret = false;

		// 如果是返回键,提示是否退出程序
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			// Built on getParent(), so this activity is expected to run inside a parent.
			// Confirming closes the connection if there is one, finishes, and ends the process
			// with System.exit(0). Cancel does nothing.
			AlertDialog mPopDlg = new AlertDialog.Builder(getParent())
					.setTitle(R.string.prompt_exit)
					.setIcon(android.R.drawable.ic_menu_help)
					.setCancelable(false)
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener()
							{
								public void onClick(DialogInterface dialog,
										int which)
								{
									if (mMyApp.mTradeNet != null)
										mMyApp.mTradeNet.closeConnect();
									
									finish();
									System.exit(0);
								}
							})
					.setNegativeButton("取消",
							new DialogInterface.OnClickListener()
							{
								
								public void onClick(DialogInterface dialog,
										int which)
								{	
									
								}
							}).show();
			// Returns true so the default back handling does not also close the screen.
			ret = true;
		}
		else
		{
			ret = super.onKeyDown(keyCode, event);
		}

		return ret;
	}
}
