package obnonia.qlmobile.ui;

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
import obnonia.qlmobile.net.globalNetProcess;
import obnonia.qlmobile.tools.CustomToast;
import obnonia.qlmobile.tools.L;
import obnonia.qlmobile.tools.SPHelper;

/**
 * The SMS check of the quote login (the product's mSMSQualify), started for a result by
 * SplashActivity: the user asks for a code for a phone number (144/21) and has it checked (144/20)
 * on the quote connection. A passed check is kept in the prefs "sms" and ends the screen with
 * result 2; leaving with the back key ends it with result -1, on which the splash quits the app.
 * The trade-side twin is trade.ui.TradeSMSActivity.
 */
public class SMSActivity extends BaseActivity {
	public static final String TAG = SMSActivity.class.getSimpleName();

	public static final String SP_SECTION = "sms";
	public static final String SP_KEY_PHONE = "sms_phone";
	public static final String SP_KEY_PWD = "sms_password";

	/** Result: the check passed. */
	public static final int RESULT_QUALIFIED = 2;
	/** Result: the user leaves the app. */
	public static final int RESULT_QUIT = -1;

	private EditText m_edt_Phone;
	private EditText m_edt_Pwd;
	private String m_strPhone;
	private String m_strPwd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.trade_sms);

		mMyApp = (QLMobile) getApplication();
		mContext = this;

		TextView title = (TextView) findViewById(R.id.title);
		title.setText("短信验证");

		initHandler();
		initCtrls();
		getSMSValue();
		if (m_strPhone != null)
			m_edt_Phone.setText(m_strPhone);
	}

	@Override
	protected void onResume() {
		super.onResume();
		mMyApp.setMainHandler(mHandler);
	}

	protected void initHandler() {
		mHandler = new MyHandler(this) {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 100:
					closeProgress();
					if (msg.arg1 == 20) {
						saveSMSValue();
						setResult(RESULT_QUALIFIED);
						finish();
					} else if (msg.arg1 == 21) {
						// The code has been sent; the reply carries the text to show in field 38.
						MDBF recvData = (MDBF) msg.obj;
						recvData.GotoFirst();
						showNotice(recvData.GetFieldValueString(38));
					}
					return;
				case 106:
					closeProgress();
					showNotice("请求超时，请重试！");
					return;
				case -1:
					closeProgress();
					showNotice("网络连接异常，请检查网络后重试！");
					return;
				default:
					break;
				}
				// 102 (the server's error text) and -100 are shown by BaseActivity.procError.
				super.handleMessage(msg);
			}
		};
	}

	protected void initCtrls() {
		ImageButton add = (ImageButton) findViewById(R.id.add_btn);
		add.setVisibility(View.INVISIBLE);
		Button search = (Button) findViewById(R.id.search_btn);
		search.setVisibility(View.INVISIBLE);
		Button back = (Button) findViewById(R.id.btn_back);
		back.setVisibility(View.INVISIBLE);

		m_edt_Phone = (EditText) findViewById(R.id.edit_sms_1);
		m_edt_Pwd = (EditText) findViewById(R.id.edit_sms_2);

		Button getPwd = (Button) findViewById(R.id.btn_sms_1);
		getPwd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String phone = m_edt_Phone.getText().toString();
				if (phone.length() < 1)
					CustomToast.show(mContext, "手机号码不能为空！");
				else
					sendRequest_Register(phone);
			}
		});

		Button qualify = (Button) findViewById(R.id.btn_sms_qualify);
		qualify.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String phone = m_edt_Phone.getText().toString();
				String pwd = m_edt_Pwd.getText().toString();
				if (phone.length() < 1)
					CustomToast.show(mContext, "手机号码不能为空！");
				else if (pwd.length() < 1)
					CustomToast.show(mContext, "通讯密码不能为空！");
				else
					sendRequest_Qualify(phone, pwd);
			}
		});
	}

	private void showNotice(String text) {
		new AlertDialog.Builder(mContext)
				.setTitle("提示")
				.setMessage(text)
				.setCancelable(false)
				.setPositiveButton("确定", null)
				.create()
				.show();
	}

	/** Asks the server to send a code to phone (144/21). */
	public void sendRequest_Register(String phone) {
		showProgress();
		mMyApp.setMainHandler(mHandler);
		globalNetProcess.Request_SMS_Register(mMyApp.mNetClass, mMyApp.mLoginData, phone);
	}

	/** Has the code password checked for phone (144/20). */
	public void sendRequest_Qualify(String phone, String password) {
		showProgress();
		m_strPhone = phone;
		m_strPwd = password;
		mMyApp.setMainHandler(mHandler);
		globalNetProcess.Request_SMS_Qualify(mMyApp.mNetClass, mMyApp.mLoginData, phone, password);
	}

	protected void saveSMSValue() {
		SPHelper sp = new SPHelper(mContext, SP_SECTION);
		sp.putValue(SP_KEY_PHONE, m_strPhone);
		sp.putValue(SP_KEY_PWD, m_strPwd);
		L.d(TAG, "saveSMSValue--->m_strPhone = " + m_strPhone);
	}

	protected void getSMSValue() {
		SPHelper sp = new SPHelper(mContext, SP_SECTION);
		m_strPhone = sp.getValue(SP_KEY_PHONE);
		m_strPwd = sp.getValue(SP_KEY_PWD);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			new AlertDialog.Builder(this)
					.setTitle(R.string.prompt_exit)
					.setIcon(android.R.drawable.ic_menu_help)
					.setCancelable(false)
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							setResult(RESULT_QUIT);
							finish();
						}
					})
					.setNegativeButton("取消", null)
					.show();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
