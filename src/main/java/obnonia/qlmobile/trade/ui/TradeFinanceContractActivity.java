/*
 * Walks the user through a series of contract pages parsed from the "protocal" extra, then submits
 * request 40 when the last page is accepted. Each page either shows the text returned by request
 * 44 or loads a URL in the WebView next to a confirmation checkbox. A page with a positive time
 * locks the controls while a one-second Timer posts countdown messages 1000 and 1001. The commit
 * button moves page_index forward, and the reply to request 40 opens a dialog that closes the
 * screen. Network replies and connection errors reach mHandler, which is registered with the trade
 * network before each request.
 */
package obnonia.qlmobile.trade.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import obnonia.qlmobile.R;
import obnonia.qlmobile.data.MDBF;
import obnonia.qlmobile.tools.L;
import obnonia.qlmobile.trade.data.TradeDataClass;
import obnonia.qlmobile.trade.data.TradeDataClass.tagProtocal_148_45;
import obnonia.qlmobile.ui.BaseActivity;
import obnonia.qlmobile.ui.MsgPrompt;

public class TradeFinanceContractActivity extends BaseActivity {

	/**
	 * The tag is built from TradePersonalInfoActivity's simple name, so this screen logs under
	 * that name.
	 */
	public static final String TAG = TradePersonalInfoActivity.class.getSimpleName();

	private TextView mTitle;
	private TextView m_tv_timer;
	private TextView m_tv_msg;

	private WebView webView;
	private Button btn_back;
	private Button btn_cancel;
	private Button btn_commit;
	private CheckBox checkBox;

	private Timer mTimer;
	private Handler mHandler;

	private String m_zqdm;
	private String m_htbh;
	private String m_protocal;
	/**
	 * Joined text of every record in the request 44 reply; it stays null until that reply arrives.
	 */
	private String m_HTMsg;

	/**
	 * Index of the next page of m_list to show. When it equals the list size, every page has been
	 * shown and the next commit sends request 40.
	 */
	private int page_index = 0;

	ArrayList<tagProtocal_148_45> m_list = new ArrayList<tagProtocal_148_45>();
	/**
	 * Tick counter for the running countdown. The Timer thread changes it, and startTimer resets
	 * it to 0.
	 */
	int iCount = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);//无title

		setContentView(R.layout.trade_sms);
		setContentView(R.layout.trade_finance_contract);

		Bundle bundle = getIntent().getExtras();
		m_zqdm = bundle.getString("zqdm");
		m_htbh = bundle.getString("htbh");
		m_protocal = bundle.getString("protocal");
		// The page list comes only from the extra, so every later page step depends on this parse.
		m_list = TradeDataClass.analy_148_45(m_protocal);

		mTitle = (TextView) findViewById(R.id.title);

		page_index = 0;

		// The order matters because listeners need the controls, and performClick needs the
		// listener. Showing page 0 this way means a 3-page list opens as "name(1/3)" with
		// page_index 1, while an empty list sends request 40 at once.
		initConfig();
		initHandler();
		initCtrls();
		initCtrlListeners();
		btn_commit.performClick();

		// Request 44 is sent once with a third argument of 0. Its reply also writes straight into
		// m_tv_msg, so a type 0 page that is already showing picks up the text late.
		sendRequest_44(m_zqdm, m_htbh, 0);
	}

	@Override
	protected void onDestroy() {
		// Stops the Timer thread so no countdown messages are posted after the screen is gone.
		if (mTimer != null) {
			mTimer.cancel();
		}
		super.onDestroy();
	}

	protected void initHandler() {
		// Built on the UI thread during onCreate, so the Timer thread and network messages are
		// handled there.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 201:
					proc_MSG_RET_ERROR(msg);
					break;
				case 202:
					proc_MSG_LOCK(msg);
					break;
				case 204:
					proc_MSG_DISCONNECT(msg);
					break;
				case 203:
					proc_MSG_TIMEOUT(msg);
					break;
				case 210:
					proc_MSG_ADAPTER_BUTTON_CLICK(msg);
					break;

				// Posted by the OK buttons of the timeout, lock and disconnect dialogs below.
				case 212:
					mMyApp.mTabHost.changeToLoginView();
					finish();
					break;

					// 接收到协议数据
				case 200:// 接收报文
					// For message 200, arg1 holds the request number and obj holds the reply set,
					// whose cursor is rewound before it is read.
					switch (msg.arg1) {
					case 40:
						MDBF mdbf_40 = (MDBF) msg.obj;
						mdbf_40.GotoFirst();
						doRequest_40(mdbf_40);
						closeProgress();
						break;
					case 44:
						MDBF mdbf_44 = (MDBF) msg.obj;
						mdbf_44.GotoFirst();
						doRequest_44(mdbf_44);
						closeProgress();
						break;
					default:
						break;
					}
					break;

				case 1000:
					// arg1 holds the seconds left, as sent by startTimer.
					m_tv_timer.setText("倒计时" + msg.arg1 + "秒");
					break;
				// Countdown finished: the checkbox becomes usable. Where it is shown, commit and
				// cancel stay off until the box is ticked and the checkbox listener turns them on.
				case 1001:
					enableCtrls(true);
					btn_commit.setEnabled(checkBox.getVisibility() != View.VISIBLE);
					btn_cancel.setEnabled(checkBox.getVisibility() != View.VISIBLE);
					break;
				default:
					break;
				}
				super.handleMessage(msg);
			}
		};
	}

	protected void initConfig() {
	}

	protected void initCtrls() {
		// These header buttons come from the shared layout and have no use on this screen.
		final ImageButton btn = (ImageButton) findViewById(R.id.add_btn);
		btn.setVisibility(View.INVISIBLE);
		final Button btn_search = (Button) findViewById(R.id.search_btn);
		btn_search.setVisibility(View.INVISIBLE);
		this.btn_back = (Button) findViewById(R.id.btn_back);
		this.btn_back.setVisibility(View.GONE);

		this.m_tv_timer = (TextView) findViewById(R.id.txt_timer);
		this.m_tv_msg = (TextView) findViewById(R.id.txt_msg);

		this.webView = (WebView) findViewById(R.id.webview);
		webView.getSettings().setDefaultTextEncodingName("utf-8");
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setPluginsEnabled(true);
		webView.getSettings().setAllowFileAccess(true);
		webView.clearCache(true);
		// After the cache is cleared, pages load from the cache when a copy exists and from the
		// network otherwise.
		webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		webView.setWebViewClient(new MyWebViewClient());

		this.btn_cancel = (Button) findViewById(R.id.button_reset);
		this.btn_commit = (Button) findViewById(R.id.button_commit);
		this.checkBox = (CheckBox) findViewById(R.id.checkbox);

		// On a page with the checkbox, commit and cancel work only while it is ticked.
		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				btn_commit.setEnabled(isChecked);
				btn_cancel.setEnabled(isChecked);
			}
		});
		// The listener runs only when the state changes, so this call disables nothing if the box
		// is already clear.
		checkBox.setChecked(false);

	}

	protected void initCtrlListeners() {
		this.btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		this.btn_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		this.btn_commit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Once page_index reaches the list size it never grows again, so each further
				// commit sends request 40 again.
				if (page_index <= m_list.size()) {
					if (page_index == m_list.size()) {
						sendRequest_40(m_zqdm, m_htbh);
					} else {
						// For example, with page_index 1 of 3 the title shows "name(2/3)" and
						// page_index becomes 2.
						tagProtocal_148_45 obj = m_list.get(page_index);
						mTitle.setText(obj.name + "(" + (page_index + 1) + "/"
								+ m_list.size() + ")"+"");
						updateView(obj);
						page_index++;
					}
				}
			}
		});
	}

	private void updateView(tagProtocal_148_45 obj) {
		if (obj == null) {
			L.e(TAG, "updateView--->obj==null");
			return;
		}
		// Every type 0 page shows the text of request 44, fetched once; the others hide it.
		m_tv_msg.setText(m_HTMsg);
		if (obj.type == 0) {
			m_tv_msg.setVisibility(View.VISIBLE);
			checkBox.setVisibility(View.GONE);
			webView.setVisibility(View.GONE);
		} else {
			m_tv_msg.setVisibility(View.GONE);
			checkBox.setVisibility(View.VISIBLE);
			// Clearing the box on every web page makes the user tick it again, and the listener
			// then turns commit and cancel off if the box was ticked.
			checkBox.setChecked(false);
			webView.setVisibility(View.VISIBLE);
			setCurrentUrl(obj.url);
		}

		// The time is in seconds, and every control stays locked until message 1001 arrives.
		if (obj.time > 0) {
			enableCtrls(false);
			btn_commit.setEnabled(false);
			btn_cancel.setEnabled(false);

			startTimer(obj.time);
		} else {
			enableCtrls(true);
			btn_commit.setEnabled(true);
			btn_cancel.setEnabled(true);
		}
	}

	/**
	 * With time 3, ticks at 0, 1 and 2 seconds post 1000 with 3, 2 and 1, and the tick at 3
	 * seconds posts 1001. Any earlier Timer is cancelled so that only one countdown runs.
	 */
	private void startTimer(final int time) {
		L.w("trade", "procConnectTimeout");
		if (mTimer != null) {
			mTimer.cancel();
		}
		iCount = 0;
		mTimer = new Timer();
		mTimer.schedule(new TimerTask() {
			public void run() {
				if (iCount == time) {
					// This cancels the task only, and the Timer's thread lives on until
					// mTimer.cancel.
					cancel();
					if (mHandler != null) {
						mHandler.obtainMessage(1001, 0, 0).sendToTarget();
					}
				} else {
					if (mHandler != null) {
						mHandler.obtainMessage(1000, time - iCount, 0)
								.sendToTarget();
					}
					iCount++;
				}
			}
		}, 0, 1 * 1000);
	}

	/**
	 * Only the checkbox and the timer text change here, and callers set commit and cancel
	 * themselves.
	 */
	private void enableCtrls(boolean isEnabled) {
		checkBox.setEnabled(isEnabled);
		if (isEnabled) {
			m_tv_timer.setText("");
		}
	}

	private void sendRequest_40(String cpdm, String htdm) {
		// Empty input returns at once and shows no progress dialog.
		if (cpdm == null || cpdm.length() <= 0 || htdm == null
				|| htdm.length() <= 0) {
			L.e(TAG, "sendRequest_40--->input == null");
			return;
		}
		showProgress();
		L.d(TAG, "sendRequest_40--->cpdm = " + cpdm + ", htdm = " + htdm);
		// The handler is set again before each request so that the reply comes to this screen.
		mMyApp.mTradeNet.setMainHandler(mHandler);
		mMyApp.mTradeNet.Request_FINANCE_40(cpdm, htdm);
	}

	private void sendRequest_44(String cpdm, String htdm, int xysy) {
		if (cpdm == null || cpdm.length() <= 0 || htdm == null
				|| htdm.length() <= 0) {
			L.e(TAG, "sendRequest_44--->input == null");
			return;
		}
		showProgress();
		L.d(TAG, "sendRequest_44--->cpdm = " + cpdm + ", htdm = " + htdm);
		mMyApp.mTradeNet.setMainHandler(mHandler);
		mMyApp.mTradeNet.Request_FINANCE_44(cpdm, htdm, xysy);
	}

	private void doRequest_40(MDBF mdbf) {
		if (mdbf == null) {
			L.e(TAG, "doRequest_40--->mdbf == null");
			return;
		}
		// Field 19 holds the reply text, and the dialog falls back to a fixed message when that
		// field is empty.
		String msg = mdbf.GetFieldValueString(19);
		if (msg == null || msg.length() <= 0) {
			msg = "请求已发送";
		}
		AlertDialog mNoticeDlg = new AlertDialog.Builder(mContext)
				.setTitle("提示")
				.setMessage(msg)
				.setCancelable(false)
				.setPositiveButton("确定",
						new android.content.DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								finish();
							}
						}).create();
		mNoticeDlg.show();

	}

	private void doRequest_44(MDBF mdbf) {
		if (mdbf != null) {
			String msg = new String();
			// Field 43 of every record is joined in record order, so a reply with no records gives
			// an empty string.
			for (int i = 0; i < mdbf.GetRecNum(); i++) {
				mdbf.Goto(i);
				msg += mdbf.GetFieldValueString(43);
			}
			m_HTMsg = msg;
			m_tv_msg.setText(m_HTMsg);
		} else {
			L.e(TAG, "doRequest_44--->mdbf == null");
		}
	}

	// 更新数据
	private void updateData() {
	}

	/**
	 * Keeps every link inside the WebView and ignores about:blank, and returning true stops any
	 * other handler from opening the link.
	 */
	private class MyWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			L.i(TAG, "shouldOverrideUrlLoading--->url = " + url);
			if (!url.equalsIgnoreCase("about:blank")) {
				view.loadUrl(url);
			}
			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			L.i(TAG, "onPageStarted--->url = " + url);
			showProgress();
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			L.i(TAG, "onPageFinished--->url = " + url);
			// Clearing history after each load leaves nothing for back navigation within the
			// WebView.
			view.clearHistory();

			closeProgress();
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			closeProgress();

		}
	}

	public void setCurrentUrl(String url) {
		// A null or empty URL leaves the earlier page in place.
		if (url == null || url.length() <= 0) {
			return;
		}
		L.d(TAG, "setCurrentUrl--->url = " + url);
		webView.loadUrl(url);
	}

	protected void refreshUI(boolean disconnect) {
		// Every caller here passes false, so each call closes the progress dialog.
		if (disconnect == false)
			closeProgress();
	}

	protected void proc_MSG_ADAPTER_BUTTON_CLICK(Message msg) {
	}

	protected void proc_MSG_RET_ERROR(Message msg) {
		L.d(TAG, "proc_MSG_RET_ERROR");
		refreshUI(false);
		// obj must be a String here, and an empty string shows no prompt.
		String err = (String) msg.obj;
		if (err.length() > 0) {
			MsgPrompt.showMsg(mContext, "提示", err);
		}
	}

	protected void proc_MSG_TIMEOUT(Message msg) {
		L.d(TAG, "proc_MSG_TIMEOUT");
		refreshUI(false);

		// Skipped while the screen is closing or the user is logged out. Otherwise the OK button
		// posts 212, which opens the login view and finishes this screen.
		if (isFinishing())
			return;
		if (mMyApp.mTradeLoginFlag == false)
			return;

		AlertDialog dlg = new AlertDialog.Builder(mContext)
				.setTitle(R.string.trade_timeout_title)
				.setMessage(R.string.trade_timeout_msg)
				.setPositiveButton("确定",
						new android.content.DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								// 切换回登录界面
								if (mHandler != null) {
									Message Msg = mHandler.obtainMessage(
											212,
											0, 0, 0);
									mHandler.sendMessage(Msg);
								}
							}
						}).create();
		dlg.show();
	}

	protected void proc_MSG_LOCK(Message msg) {
		L.d(TAG, "proc_MSG_LOCK");
		refreshUI(false);

		if (isFinishing())
			return;
		if (mMyApp.mTradeLoginFlag == false)
			return;

		AlertDialog dlg = new AlertDialog.Builder(mContext)
				.setTitle(R.string.trade_lock_title)
				.setMessage(R.string.trade_lock_msg)
				.setPositiveButton("确定",
						new android.content.DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								// 切换回登录界面
								if (mHandler != null) {
									Message Msg = mHandler.obtainMessage(
											212,
											0, 0, 0);
									mHandler.sendMessage(Msg);
								}
							}
						}).create();
		dlg.show();
	}

	protected void proc_MSG_DISCONNECT(Message msg) {
		L.d(TAG, "proc_MSG_DISCONNECT");
		refreshUI(false);

		if (isFinishing())
			return;
		if (mMyApp.mTradeLoginFlag == false)
			return;

		AlertDialog dlg = new AlertDialog.Builder(mContext)
				.setTitle(R.string.trade_disconnect_title)
				.setMessage(R.string.trade_disconnect_msg)
				.setCancelable(false)
				.setPositiveButton("确定",
						new android.content.DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								// 切换回登录界面
								if (mHandler != null) {
									Message Msg = mHandler.obtainMessage(
											212,
											0, 0, 0);
									mHandler.sendMessage(Msg);
								}
							}
						}).create();
		dlg.show();
	}

}
