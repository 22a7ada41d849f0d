/*
 * Handles a fund conversion form, where a code lookup must come before a conversion request.
 * Typing a 6-character code triggers either the host's network listener or the layout's own chain.
 * That chain is: 59 loads the fund, 58 loads fund accounts if none are held, and 54 loads shares,
 * shown from the account info. Commit goes either to the host's listener or to a confirm dialog
 * that sends 53. Before each request, mHandler is set as the app's trade handler; replies arrive
 * with what 200, an MDBF and the request number in arg1, or with what 201 and an error string.
 * zqdm and jjgsdm, filled from the 59 reply, are the shared state that the holdings query and the
 * conversion use.
 */
package obnonia.qlmobile.view.fund;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import obnonia.qlmobile.R;
import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.data.MDBF;
import obnonia.qlmobile.trade.data.Fund_Trade_Request;
import obnonia.qlmobile.ui.MsgPrompt;

/**
 * 基金转换 form (shiji_exchange_view): fund code, name, NAV, available shares, target code and
 * shares. A full 6-digit code asks for the fund (59) and the commit button asks for the
 * conversion (53). ExchangeActivity does both through the two listeners; without listeners, as on
 * TradeTabHost_Fund's page 1005, the layout runs the same request chain itself.
 */
public class ExchangeLayout extends LinearLayout {
	public static final String TAG = "ExchangeLayout";

	public interface OnButtonClickListener {
		void onCommitButtonClick(ExchangeLayout layout, Button button);
	}

	public interface OnNetWorkListener {
		void onNetWork(String code);
	}

	private QLMobile mMyApp;
	private Context mContext;
	private OnButtonClickListener mButtonListener;
	private OnNetWorkListener mNetWorkListener;

	private EditText m_edit_code, m_edit_zhdm, m_edit_zhfe;
	private TextView m_txt_name, m_txt_nav, m_txt_kyfe;
	private Button m_btn_commit;

	// the fund of the last 59 reply (own request chain)
	private String zqdm = "";
	/**
	 * From field 30 of the 59 reply; used to pick the fund account passed to 54 and 53.
	 */
	private String jjgsdm = "";

	public ExchangeLayout(Context context) {
		super(context);
		init(context);
	}

	public ExchangeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		mContext = context;
		mMyApp = (QLMobile) context.getApplicationContext();
		setOrientation(VERTICAL);
		LayoutInflater.from(context).inflate(R.layout.shiji_exchange_view, this, true);

		m_edit_code = (EditText) findViewById(R.id.simple_input_0);
		m_txt_name = (TextView) findViewById(R.id.simple_input_1);
		m_txt_nav = (TextView) findViewById(R.id.simple_input_2);
		m_txt_kyfe = (TextView) findViewById(R.id.simple_input_3);
		m_edit_zhdm = (EditText) findViewById(R.id.simple_input_4);
		m_edit_zhfe = (EditText) findViewById(R.id.simple_input_5);
		m_btn_commit = (Button) findViewById(R.id.btn_commit);

		m_edit_code.addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			public void afterTextChanged(Editable s) {
				// Fires on each edit that leaves exactly 6 characters, so typing past 6 sends no
				// request, but deleting back down to 6 sends one again.
				if (s.length() == 6) {
					if (mNetWorkListener != null)
						mNetWorkListener.onNetWork(s.toString());
					else
						Request_QueryCode(s.toString());
				}
			}
		});
		m_btn_commit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (mButtonListener != null)
					mButtonListener.onCommitButtonClick(ExchangeLayout.this, m_btn_commit);
				else
					confirmExchange();
			}
		});
		findViewById(R.id.btn_all).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Copies the available-shares text as it is, with no parsing.
				m_edit_zhfe.setText(m_txt_kyfe.getText());
			}
		});
		findViewById(R.id.btn_reset).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				doReset();
			}
		});
	}

	public void setOnButtonClickListener(OnButtonClickListener listener) {
		mButtonListener = listener;
	}

	public void setOnNetWorkListener(OnNetWorkListener listener) {
		mNetWorkListener = listener;
	}

	public String getCode() {
		return m_edit_code.getText().toString();
	}

	public String getZHDM() {
		return m_edit_zhdm.getText().toString();
	}

	public String getZHFE() {
		return m_edit_zhfe.getText().toString();
	}

	public void setValues(String zqmc, String zrjz) {
		m_txt_name.setText(zqmc);
		m_txt_nav.setText(zrjz);
	}

	public void setKYFE(String kyfe) {
		m_txt_kyfe.setText(kyfe);
	}

	public void doReset() {
		m_edit_code.setText("");
		m_txt_name.setText("");
		m_txt_nav.setText("");
		m_txt_kyfe.setText("");
		m_edit_zhdm.setText("");
		m_edit_zhfe.setText("");
	}

	// ---- own request chain: 59 fund, 58 fund accounts if none yet, 54 shares, 53 conversion ----

	private void Request_QueryCode(String code) {
		// Set before each request so the reply comes to this handler; the handler is stored on the
		// app, so it holds only while no other screen sets its own.
		mMyApp.setTradeHandler(mHandler);
		Fund_Trade_Request.Request_QueryCode(mMyApp.mTradeNet, mMyApp.m_AccountInfo, "", "", code, 0, 0);
	}

	private void Request_QueryHold() {
		mMyApp.setTradeHandler(mHandler);
		Fund_Trade_Request.Request_QueryHold(mMyApp.mTradeNet, mMyApp.m_AccountInfo,
				mMyApp.m_AccountInfo.getOFAccount(jjgsdm), jjgsdm, zqdm, 0);
	}

	private void confirmExchange() {
		// Checks only lengths: both codes must be 6 characters and the shares field must not be
		// empty; the content is not checked.
		if (getCode().length() != 6 || getZHDM().length() != 6 || getZHFE().length() == 0) {
			MsgPrompt.showMsg(mContext, "提示", "基金代码或转换份额不正确！");
			return;
		}
		// A typed code that differs from the last 59 reply (for example while that reply is still
		// pending) sends a new lookup and asks the user to retry, so 53 never goes out with
		// another fund's jjgsdm.
		if (!getCode().equals(zqdm)) {
			Request_QueryCode(getCode());
			MsgPrompt.showMsg(mContext, "提示", "基金代码信息未更新，请稍后重试！");
			return;
		}
		// The dialog shows zqdm, the code from the reply, which the check above has just matched
		// to the typed code.
		String content = "转换代码：" + zqdm + "\n目标代码：" + getZHDM() + "\n转换份额：" + getZHFE() + "\n\n您确认转换吗？";
		new AlertDialog.Builder(mContext).setTitle("开放式基金" + m_btn_commit.getText()).setMessage(content)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Registered again just before sending, so the 53 reply comes here even if
						// the handler was changed while the dialog was open.
						mMyApp.setTradeHandler(mHandler);
						Fund_Trade_Request.Request_ExChange(mMyApp.mTradeNet, mMyApp.m_AccountInfo,
								mMyApp.m_AccountInfo.getOFAccount(jjgsdm), jjgsdm, zqdm, getZHDM(), getZHFE());
					}
				}).setNegativeButton("取消", null).create().show();
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 200) {
				MDBF mdbf = (MDBF) msg.obj;
				// Every reply is read from its first record only.
				mdbf.GotoFirst();
				switch (msg.arg1) {
				case 59:
					jjgsdm = mdbf.GetFieldValueString(30);
					zqdm = mdbf.GetFieldValueString(8);
					setValues(mdbf.GetFieldValueString(9), mdbf.GetFieldValueString(41));
					// With no fund accounts loaded, 58 is asked first and its reply goes on to 54;
					// otherwise 54 is asked directly. In both cases getOFAccount has accounts to
					// search.
					if (mMyApp.m_AccountInfo.OFAccountInfo.size() == 0) {
						mMyApp.setTradeHandler(mHandler);
						Fund_Trade_Request.Request_QueryAccount(mMyApp.mTradeNet, mMyApp.m_AccountInfo);
					} else {
						Request_QueryHold();
					}
					break;
				case 58:
					Request_QueryHold();
					break;
				case 54:
					// Shares are read from the account info by zqdm, not from the fields of the 54
					// reply.
					setKYFE(mMyApp.m_AccountInfo.getOFundKYFE(zqdm));
					break;
				case 53:
					// Shows field 10 of the reply as the contract number, then clears the form for
					// the next entry.
					MsgPrompt.showMsg(mContext, "委托已发送", "合同序号：" + mdbf.GetFieldValueString(10));
					doReset();
					break;
				}
			} else if (msg.what == 201) {
				String err = (String) msg.obj;
				// An empty error text shows no message, but the form is still cleared; zqdm and
				// jjgsdm keep their last values.
				if (err.length() > 0)
					MsgPrompt.showMsg(mContext, "提示", err);
				doReset();
			}
			super.handleMessage(msg);
		}
	};
}
