/*
 * On start it reads the agreement number from the intent, wires the handler and controls, and at
 * once asks for the agreement text. Replies arrive on the handler as what 200, with arg1 telling
 * 21 from 22. Signing is sent only once the box is ticked; the signing reply, or a session abort,
 * ends the activity after its dialog. The shared network object is pointed at this handler before
 * each request, so replies come here and not to the page that opened it.
 */
package obnonia.qlmobile.trade.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import obnonia.qlmobile.R;
import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.data.MDBF;
import obnonia.qlmobile.tools.CustomToast;
import obnonia.qlmobile.tools.L;
import obnonia.qlmobile.ui.BaseActivity;
import obnonia.qlmobile.ui.MsgPrompt;
import obnonia.qlmobile.ui.MyHandler;

/**
 * 适当性协议签署. Opened by MainTabHost.popupTSActivity(xysy) when the suitability check of an
 * order (146/19) asks for agreement xysy (4 or 6). The text of the agreement comes with 146/21
 * (field 19 of every record, one paragraph each); ticking the box and signing sends 146/22,
 * whose field 19 is the server's answer. The order itself is placed again on its own page.
 */
public class TradeTSActivity extends BaseActivity {
	public static final String TAG = TradeTSActivity.class.getSimpleName();

	private int mXYSY;
	private TextView m_txt_msg;
	private CheckBox m_checkbox;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.trade_ts);

		mMyApp = (QLMobile) this.getApplication();
		mContext = this;

		Bundle bundle = getIntent().getExtras();
		// A missing extra leaves mXYSY at 0, and that 0 is still sent in both requests.
		mXYSY = bundle != null ? bundle.getInt("xysy", 0) : 0;

		TextView t = (TextView) findViewById(R.id.title);
		t.setText("适当性协议");

		// The handler must exist before sendRequest_21 hands it to the network layer.
		initHandler();
		initCtrls();

		sendRequest_21();
	}

	protected void initHandler() {
		mHandler = new MyHandler(this) {
			@Override
			public void handleMessage(Message msg) {
				// 200 carries data, 201 an error text, and 202 to 204 the lock, timeout and
				// disconnect aborts. Any other code reaches only the base handler.
				switch (msg.what) {
				case 200:
					if (msg.arg1 == 21) {
						proc_21((MDBF) msg.obj);
					} else if (msg.arg1 == 22) {
						proc_22((MDBF) msg.obj);
					}
					break;
				case 201:
					proc_MSG_RET_ERROR(msg);
					break;
				case 202:
					proc_MSG_ABORT(R.string.trade_lock_title, R.string.trade_lock_msg);
					break;
				case 203:
					proc_MSG_ABORT(R.string.trade_timeout_title, R.string.trade_timeout_msg);
					break;
				case 204:
					proc_MSG_ABORT(R.string.trade_disconnect_title, R.string.trade_disconnect_msg);
					break;
				default:
					break;
				}
				// Every message also gets MyHandler's own handling after the local case.
				super.handleMessage(msg);
			}
		};
	}

	protected void initCtrls() {
		m_txt_msg = (TextView) findViewById(R.id.txt_msg);
		m_checkbox = (CheckBox) findViewById(R.id.checkbox);

		Button btnBack = (Button) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Back and reset both close the page without signing anything.
				finish();
			}
		});

		Button btnCommit = (Button) findViewById(R.id.button_commit);
		btnCommit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// While unticked, only a toast is shown and no request is sent.
				if (!m_checkbox.isChecked()) {
					CustomToast.show(mContext, "请先阅读并同意协议！");
					return;
				}
				sendRequest_22();
			}
		});

		Button btnReset = (Button) findViewById(R.id.button_reset);
		btnReset.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void sendRequest_21() {
		L.d(TAG, "sendRequest_21--->xysy = " + mXYSY);
		showProgress();
		mMyApp.mTradeNet.setMainHandler(mHandler);
		mMyApp.mTradeNet.Request_TS_Query_21(mXYSY, "", "");
	}

	/**
	 * The agreement is signed for the account as a whole, so no holder account, market or fund is
	 * named; dzlb 1 = sign.
	 */
	private void sendRequest_22() {
		L.d(TAG, "sendRequest_22--->xysy = " + mXYSY);
		String ip = mMyApp.getLocalIpAddress();
		String mac = mMyApp.getLocalMacAddress();
		showProgress();
		mMyApp.mTradeNet.setMainHandler(mHandler);
		// A null ip or mac is sent as "", so the request never carries null.
		mMyApp.mTradeNet.Request_TS_22("", 0, mXYSY, "", "", "", 1,
				ip == null ? "" : ip, mac == null ? "" : mac);
	}

	private void proc_21(MDBF mdbf) {
		closeProgress();
		StringBuilder text = new StringBuilder();
		// Records are joined with single newlines and none before the first: three records a, b, c
		// give "a\nb\nc". Zero records leave the text empty.
		for (int i = 0; i < mdbf.GetRecNum(); i++) {
			mdbf.Goto(i);
			if (i > 0)
				text.append("\n");
			text.append(mdbf.GetFieldValueString(19));
		}
		m_txt_msg.setText(text.toString());
	}

	private void proc_22(MDBF mdbf) {
		closeProgress();
		mdbf.GotoFirst();
		// An empty field 19 shows the built-in success text instead. In both cases OK finishes the
		// page.
		String msg = mdbf.GetFieldValueString(19);
		new AlertDialog.Builder(mContext).setTitle("提示")
				.setMessage(msg.length() > 0 ? msg : "协议签署成功，请重新提交委托。")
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
		// An empty error text only closes the progress dialog and leaves the page open. msg.obj is
		// cast to String, so error messages must carry one.
		if (err.length() > 0) {
			MsgPrompt.showMsg(mContext, "提示", err);
		}
	}

	/**
	 * Lock, timeout and disconnect end the trade session: back to the trade login.
	 */
	private void proc_MSG_ABORT(int title, int message) {
		closeProgress();
		new AlertDialog.Builder(mContext).setTitle(title).setMessage(message)
				.setCancelable(false)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						finish();
						// This page is closed first, then the tab host switches to the login view.
						mMyApp.mTabHost.changeToLoginView();
					}
				}).create().show();
	}
}
