/*
 * Drives a single round trip. procCommit checks the input, stores the two codes, drops any open
 * trade connection and starts a new socket thread with mHandler as receiver. The connect reply
 * makes mHandler call sendRequest_205, which reads the last login data and sends it along with the
 * codes. The 205 reply closes the progress and shows a success dialog that ends the activity.
 * Errors close the progress and show the server text, while lock, timeout and disconnect send the
 * user back to the trade login.
 */
package obnonia.qlmobile.trade.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import obnonia.qlmobile.R;
import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.tools.CustomToast;
import obnonia.qlmobile.tools.L;
import obnonia.qlmobile.trade.data.TradeLoginDataMgr;
import obnonia.qlmobile.trade.data.tagTrade_LoginData;
import obnonia.qlmobile.ui.BaseActivity;
import obnonia.qlmobile.ui.MsgPrompt;
import obnonia.qlmobile.ui.MyHandler;

/**
 * 动态口令同步第二步：输入两个连续的口令并同步。
 * Sends the two consecutive token codes with the account of the last trade login
 * (TradeLoginDataMgr) as request 146/205 on a fresh trade connection, like the SMS path of
 * TradeLoginActivity does with 207: connect, then send once the connect reply (200, arg1 0) is in.
 */
public class TradeDTKLActivity2 extends BaseActivity {
	public static final String TAG = TradeDTKLActivity2.class.getSimpleName();

	private EditText m_edit_password1;
	private EditText m_edit_password2;
	private Button m_button_commit;
	private Button m_button_reset;

	/**
	 * Kept in fields because the request is sent later, from the handler, once the connection is
	 * up.
	 */
	private String mCode1;
	private String mCode2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.trade_kltb2);

		mMyApp = (QLMobile) this.getApplication();
		mContext = this;

		TextView t = (TextView) findViewById(R.id.title);
		t.setText("口令同步第二步");

		// mHandler exists before any button can start a connection.
		initHandler();
		initCtrls();
	}

	protected void initHandler() {
		mHandler = new MyHandler(this) {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 200:
					if (msg.arg1 == 0) {
						sendRequest_205();
					} else if (msg.arg1 == 205) {
						// Any 205 data reply counts as success; its content is not read.
						proc_205();
					}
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
				default:
					break;
				}
				super.handleMessage(msg);
			}
		};
	}

	protected void initCtrls() {
		// Login data typed on the login page; its name is shown as the account.
		tagTrade_LoginData obj = TradeLoginDataMgr.getGlobalLoginData(mMyApp);

		TextView tv = (TextView) findViewById(R.id.caption_att);
		// A missing account attribute or type shows as an empty name rather than failing.
		tv.setText("账户属性：" + (mMyApp.mCur_AccountAtt != null ? mMyApp.mCur_AccountAtt.name : ""));
		tv = (TextView) findViewById(R.id.caption_type);
		tv.setText("账户类型：" + (mMyApp.mCur_AccountType != null ? mMyApp.mCur_AccountType.name : ""));
		tv = (TextView) findViewById(R.id.caption_account);
		tv.setText("账　　号：" + obj.name);

		m_edit_password1 = (EditText) findViewById(R.id.edit_password1);
		m_edit_password2 = (EditText) findViewById(R.id.edit_password2);

		Button btnBack = (Button) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		m_button_commit = (Button) findViewById(R.id.button_commit);
		m_button_commit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				procCommit();
			}
		});

		m_button_reset = (Button) findViewById(R.id.button_reset);
		m_button_reset.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Clears only the two codes; the account stays.
				m_edit_password1.setText("");
				m_edit_password2.setText("");
			}
		});
	}

	/**
	 * Both codes are needed, and the account typed on the login page; the connection is opened
	 * anew and 205 goes out when it is ready.
	 */
	private void procCommit() {
		mCode1 = m_edit_password1.getText().toString();
		mCode2 = m_edit_password2.getText().toString();

		// Checked first: without an account name from the login page there is nothing to sync.
		if (TradeLoginDataMgr.getGlobalLoginData(mMyApp).name.length() < 1) {
			CustomToast.show(mContext, "请先在登录界面输入账户和密码！");
			return;
		}
		if (mCode1.length() < 1 || mCode2.length() < 1) {
			CustomToast.show(mContext, "请输入两个连续的动态口令！");
			return;
		}

		// An open connection is closed first so the request goes out on a new one, whose connect
		// reply triggers the send.
		if (mMyApp.mTradeNet.IsConnected()) {
			mMyApp.mTradeNet.closeConnect();
		}

		showProgress();

		mMyApp.mTradeVersion = getResources().getText(R.string.trade_version).toString();
		mMyApp.mTradeNet.setMainHandler(mHandler);
		// Only starts the connection; nothing more happens until mHandler gets the connect reply.
		mMyApp.mTradeNet.initSocketThread();
	}

	private void sendRequest_205() {
		tagTrade_LoginData obj = TradeLoginDataMgr.getGlobalLoginData(mMyApp);
		// The log lists type, attribute, market and account, but not the password or the codes.
		L.d(TAG, "sendRequest_205--->type = " + obj.type + ", att = " + obj.att + ", market = " + obj.market
				+ ", account = " + obj.name);

		mMyApp.mTradeNet.setMainHandler(mHandler);
		mMyApp.mTradeNet.Request_205(obj.type, obj.att, obj.market, obj.name, obj.password, mCode1, mCode2);
	}

	private void proc_205() {
		closeProgress();
		// Not cancelable: the only way out is OK, which finishes this screen.
		new AlertDialog.Builder(mContext).setMessage("口令同步成功！")
				.setCancelable(false)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						finish();
					}
				}).create().show();
	}

	protected void proc_MSG_RET_ERROR(Message msg) {
		L.d(TAG, "proc_MSG_RET_ERROR--->msg = " + msg.arg1 + ", " + (String) msg.obj);
		closeProgress();
		String err = (String) msg.obj;
		// An empty error text only closes the progress.
		if (err.length() > 0) {
			MsgPrompt.showMsg(mContext, "提示", err);
		}
	}

	protected void proc_MSG_TIMEOUT(Message msg) {
		L.d(TAG, "proc_MSG_TIMEOUT");
		closeProgress();
		showBackToLogin(R.string.trade_timeout_title, R.string.trade_timeout_msg);
	}

	protected void proc_MSG_DISCONNECT(Message msg) {
		L.d(TAG, "proc_MSG_DISCONNECT");
		closeProgress();
		showBackToLogin(R.string.trade_disconnect_title, R.string.trade_disconnect_msg);
	}

	protected void proc_MSG_LOCK(Message msg) {
		L.d(TAG, "proc_MSG_LOCK");
		closeProgress();
		showBackToLogin(R.string.trade_lock_title, R.string.trade_lock_msg);
	}

	private void showBackToLogin(int title, int message) {
		new AlertDialog.Builder(mContext).setTitle(title).setMessage(message)
				.setCancelable(false)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// This screen finishes first, and then the tab host switches to its login
						// view.
						finish();
						mMyApp.mTabHost.changeToLoginView();
					}
				}).create().show();
	}
}
