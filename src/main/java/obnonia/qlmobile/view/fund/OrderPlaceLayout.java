/*
 * One form serves three fund orders, chosen by mode, which picks the labels, the button text and
 * the child number sent. A sixth code digit starts a chain of replies through mHandler: the fund
 * reply sets zqdm and jjgsdm. Redeeming then asks for a fund account if none is known, then the
 * holding; buying asks for the money. Each step registers mHandler again before sending.
 * confirmEntrust needs zqdm to equal the typed code, so ordering works only after the fund reply
 * for that code.
 */
package obnonia.qlmobile.view.fund;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import obnonia.qlmobile.R;
import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.data.MDBF;
import obnonia.qlmobile.tools.CustomToast;
import obnonia.qlmobile.tools.STD;
import obnonia.qlmobile.trade.data.Fund_Trade_Request;
import obnonia.qlmobile.ui.MsgPrompt;

/**
 * Fund order page of TradeTabHost_Fund (shiji_orderplace): mode 0 认购 (function 1000), 1 赎回
 * (1001, also opened from a holding), 2 申购 (1002). A full 6-digit code asks for the fund (59);
 * then redeeming shows the available shares (58 if no fund account is known yet, then 54) and
 * buying shows the available cash (146/2). The order goes out as Fund_Trade_Request.Request_Entrust
 * with child 50 认购, 51 申购 or 52 赎回; its reply carries the contract number in field 10.
 */
public class OrderPlaceLayout extends LinearLayout {
	public static final String TAG = "OrderPlaceLayout";

	public static final int MODE_RG = 0;	// 认购
	public static final int MODE_SH = 1;	// 赎回
	public static final int MODE_SG = 2;	// 申购
	/**
	 * MODE_NAMES and MODE_CHILD are indexed by mode, so modes must stay 0 to 2; mode 1 sends child
	 * 52.
	 */
	private static final String[] MODE_NAMES = {"认购", "赎回", "申购"};
	private static final int[] MODE_CHILD = {50, 52, 51};

	private QLMobile mMyApp;
	private Context mContext;
	private int mMode;

	private EditText m_edit_code, m_edit_amount;
	private TextView m_txt_name, m_txt_nav, m_txt_usable;

	/**
	 * Fund code and company from the last fund reply; empty until one arrives and after
	 * resetCtrls.
	 */
	private String zqdm = "";
	private String jjgsdm = "";

	public OrderPlaceLayout(Context context, int mode) {
		super(context);
		mContext = context;
		mMyApp = (QLMobile) context.getApplicationContext();
		mMode = mode;
		setOrientation(VERTICAL);
		LayoutInflater.from(context).inflate(R.layout.shiji_orderplace, this, true);

		m_edit_code = (EditText) findViewById(R.id.simple_input_0);
		m_txt_name = (TextView) findViewById(R.id.simple_input_1);
		m_txt_nav = (TextView) findViewById(R.id.simple_input_2);
		m_txt_usable = (TextView) findViewById(R.id.simple_input_3);
		m_edit_amount = (EditText) findViewById(R.id.simple_input_4);
		// Redeeming works in shares; the other modes show an amount named after the mode.
		if (mMode == MODE_SH) {
			((TextView) findViewById(R.id.simple_text_3)).setText("可用份额：");
			((TextView) findViewById(R.id.simple_text_4)).setText("赎回份额：");
		} else {
			((TextView) findViewById(R.id.simple_text_4)).setText(MODE_NAMES[mMode] + "金额：");
		}
		Button commit = (Button) findViewById(R.id.btn_commit);
		commit.setText(MODE_NAMES[mMode]);

		m_edit_code.addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			public void afterTextChanged(Editable s) {
				// Only a full 6-character code starts the lookup.
				if (s.length() == 6) {
					mMyApp.setTradeHandler(mHandler);
					Fund_Trade_Request.Request_QueryCode(mMyApp.mTradeNet, mMyApp.m_AccountInfo, "", "", s.toString(), 0, 0);
				}
			}
		});
		commit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				confirmEntrust();
			}
		});
		findViewById(R.id.btn_all).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Copies the usable value into the amount: shares when redeeming, cash otherwise.
				m_edit_amount.setText(m_txt_usable.getText());
			}
		});
		findViewById(R.id.btn_reset).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				resetCtrls();
			}
		});
	}

	/** Starts a redemption of the holding picked on the holdings page. */
	public void initFromKeep(String code) {
		// Setting the text fires the watcher, so a 6-digit code starts the same lookup as typing;
		// null leaves the field as it is.
		if (code != null)
			m_edit_code.setText(code);
	}

	public void resetCtrls() {
		zqdm = "";
		jjgsdm = "";
		m_edit_code.setText("");
		m_txt_name.setText("");
		m_txt_nav.setText("");
		m_txt_usable.setText("");
		m_edit_amount.setText("");
	}

	/**
	 * Asks for the holding of zqdm under the fund account known for jjgsdm, from the first record.
	 */
	private void Request_QueryHold() {
		mMyApp.setTradeHandler(mHandler);
		Fund_Trade_Request.Request_QueryHold(mMyApp.mTradeNet, mMyApp.m_AccountInfo,
				mMyApp.m_AccountInfo.getOFAccount(jjgsdm), jjgsdm, zqdm, 0);
	}

	private void confirmEntrust() {
		final String amount = m_edit_amount.getText().toString();
		// Checks that a fund reply arrived and that the code was not edited since; editing back to
		// 5 digits after a reply fails here.
		if (zqdm.length() != 6 || !zqdm.equals(m_edit_code.getText().toString())) {
			CustomToast.show(mContext, "基金代码不正确！");
			return;
		}
		// Amounts that parse to 0 or less are refused.
		if (STD.StringToDouble(amount) <= 0) {
			CustomToast.show(mContext, (mMode == MODE_SH ? "赎回份额" : "委托金额") + "不正确！");
			return;
		}
		String content = "基金代码：" + zqdm + " (" + m_txt_name.getText() + ")\n"
				+ (mMode == MODE_SH ? "赎回份额：" : MODE_NAMES[mMode] + "金额：") + amount + "\n\n您确认"
				+ MODE_NAMES[mMode] + "吗？";
		new AlertDialog.Builder(mContext).setTitle("开放式基金" + MODE_NAMES[mMode]).setMessage(content)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// amount was read before the dialog opened, so the value sent is the one
						// shown.
						mMyApp.setTradeHandler(mHandler);
						Fund_Trade_Request.Request_Entrust(mMyApp.mTradeNet, mMyApp.m_AccountInfo,
								mMyApp.m_AccountInfo.getOFAccount(jjgsdm), jjgsdm, zqdm, amount, MODE_CHILD[mMode]);
					}
				}).setNegativeButton("取消", null).create().show();
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 200) {
				MDBF mdbf = (MDBF) msg.obj;
				// Every reply is read at its first record.
				mdbf.GotoFirst();
				if (msg.arg1 == 59) {
					jjgsdm = mdbf.GetFieldValueString(30);
					zqdm = mdbf.GetFieldValueString(8);
					m_txt_name.setText(mdbf.GetFieldValueString(9));
					m_txt_nav.setText(mdbf.GetFieldValueString(41));
					// Buying needs cash, so it asks for the money, whose reply 2 fills the usable
					// field. Redeeming needs the holding, which in turn needs a fund account (58).
					if (mMode != MODE_SH) {
						mMyApp.setTradeHandler(mHandler);
						mMyApp.mTradeNet.Request_QueryMoney();
					} else if (mMyApp.m_AccountInfo.OFAccountInfo.size() == 0) {
						mMyApp.setTradeHandler(mHandler);
						Fund_Trade_Request.Request_QueryAccount(mMyApp.mTradeNet, mMyApp.m_AccountInfo);
					} else {
						Request_QueryHold();
					}
				} else if (msg.arg1 == 58) {
					Request_QueryHold();
				} else if (msg.arg1 == 54) {
					// Usable shares of zqdm, looked up in the account info.
					m_txt_usable.setText(mMyApp.m_AccountInfo.getOFundKYFE(zqdm));
				} else if (msg.arg1 == 2) {
					m_txt_usable.setText(mMyApp.m_AccountInfo.getAvailableMoney(1));
				} else if (msg.arg1 == MODE_CHILD[mMode]) {
					MsgPrompt.showMsg(mContext, "委托已发送", "合同序号：" + mdbf.GetFieldValueString(10));
					resetCtrls();
				}
			} else if (msg.what == 201) {
				String err = (String) msg.obj;
				// Error messages with empty text show nothing.
				if (err.length() > 0)
					MsgPrompt.showMsg(mContext, "提示", err);
			}
			super.handleMessage(msg);
		}
	};
}
