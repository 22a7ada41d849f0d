/*
 * Changes how a held fund pays its dividend. A sixth code digit asks for the fund; its reply sets
 * zqdm and jjgsdm and leads, through the fund account if none is known, to the holdings. From
 * those, showCurrentBonus shows the current method and preselects it in the spinner. The spinner
 * position is sent as the new method, so FHFS_NAMES' order must match codes 0 and 1. After the set
 * reply the holdings are asked again so the shown method follows the change.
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
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import obnonia.qlmobile.R;
import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.data.MDBF;
import obnonia.qlmobile.tools.CustomToast;
import obnonia.qlmobile.trade.data.AccountInfo;
import obnonia.qlmobile.trade.data.Fund_Trade_Request;
import obnonia.qlmobile.ui.MsgPrompt;

/**
 * 分红方式 page of TradeTabHost_Fund (function 1004, shiji_setbonus_view): a full 6-digit code
 * asks for the fund (59), then the holdings (58 if no fund account is known yet, then 54) give
 * the current method (OFundInfo.fhfs, 0 红利再投资, 1 现金分红); the new method goes out as
 * Fund_Trade_Request.Request_SetBonus, answered as child 65.
 */
public class SetBonusLayout extends LinearLayout {
	public static final String TAG = "SetBonusLayout";
	public static final int MSG_SETBONUS = 65;

	/**
	 * The index is the method code both sent and read: 0 or 1.
	 */
	private static final String[] FHFS_NAMES = {"红利再投资", "现金分红"};

	private QLMobile mMyApp;
	private Context mContext;
	private EditText m_edit_code;
	private TextView m_txt_name, m_txt_company, m_txt_fhfs;
	private Spinner m_spinner_fhfs;

	/**
	 * Set by the fund reply; empty until then and after resetCtrls.
	 */
	private String zqdm = "";
	private String jjgsdm = "";

	public SetBonusLayout(Context context) {
		super(context);
		mContext = context;
		mMyApp = (QLMobile) context.getApplicationContext();
		setOrientation(VERTICAL);
		LayoutInflater.from(context).inflate(R.layout.shiji_setbonus_view, this, true);

		m_edit_code = (EditText) findViewById(R.id.simple_input_0);
		m_txt_name = (TextView) findViewById(R.id.simple_input_1);
		m_txt_company = (TextView) findViewById(R.id.simple_input_2);
		m_txt_fhfs = (TextView) findViewById(R.id.simple_input_3);
		m_spinner_fhfs = (Spinner) findViewById(R.id.simple_spinner_1);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, FHFS_NAMES);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		m_spinner_fhfs.setAdapter(adapter);

		m_edit_code.addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			public void afterTextChanged(Editable s) {
				// Only a full 6-character code asks; shorter edits keep the last fund's data on
				// screen.
				if (s.length() == 6) {
					mMyApp.setTradeHandler(mHandler);
					Fund_Trade_Request.Request_QueryCode(mMyApp.mTradeNet, mMyApp.m_AccountInfo, "", "", s.toString(), 0, 0);
				}
			}
		});
		findViewById(R.id.btn_commit).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				confirmSetBonus();
			}
		});
		findViewById(R.id.btn_reset).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				resetCtrls();
			}
		});
	}

	public void resetCtrls() {
		zqdm = "";
		jjgsdm = "";
		m_edit_code.setText("");
		m_txt_name.setText("");
		m_txt_company.setText("");
		m_txt_fhfs.setText("");
		// Back to the first method.
		m_spinner_fhfs.setSelection(0);
	}

	private void Request_QueryHold() {
		mMyApp.setTradeHandler(mHandler);
		Fund_Trade_Request.Request_QueryHold(mMyApp.mTradeNet, mMyApp.m_AccountInfo,
				mMyApp.m_AccountInfo.getOFAccount(jjgsdm), jjgsdm, zqdm, 0);
	}

	private void confirmSetBonus() {
		// A fund reply must have arrived for exactly the typed code.
		if (zqdm.length() != 6 || !zqdm.equals(m_edit_code.getText().toString())) {
			CustomToast.show(mContext, "基金代码不正确！");
			return;
		}
		// The spinner position is the method code sent; with two entries it is 0 or 1.
		final int fhfs = m_spinner_fhfs.getSelectedItemPosition();
		String content = "基金代码：" + zqdm + " (" + m_txt_name.getText() + ")\n分红方式：" + FHFS_NAMES[fhfs]
				+ "\n\n您确认修改分红方式吗？";
		new AlertDialog.Builder(mContext).setTitle("分红方式").setMessage(content)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						mMyApp.setTradeHandler(mHandler);
						Fund_Trade_Request.Request_SetBonus(mMyApp.mTradeNet, mMyApp.m_AccountInfo,
								mMyApp.m_AccountInfo.getOFAccount(jjgsdm), jjgsdm, zqdm, fhfs);
					}
				}).setNegativeButton("取消", null).create().show();
	}

	// shows the current method of the fund from the holdings of the last 54 reply
	private void showCurrentBonus() {
		// Takes the first holding with this code; a method outside 0 to 1 leaves both controls as
		// they were.
		for (AccountInfo.OFundInfo info : mMyApp.m_AccountInfo.OFundInfo) {
			if (info.zqdm.equals(zqdm)) {
				if (info.fhfs >= 0 && info.fhfs < FHFS_NAMES.length) {
					m_txt_fhfs.setText(FHFS_NAMES[info.fhfs]);
					m_spinner_fhfs.setSelection(info.fhfs);
				}
				return;
			}
		}
		// No holding matches this code.
		m_txt_fhfs.setText("未持有");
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
					m_txt_company.setText(mdbf.GetFieldValueString(31));
					// Without a known fund account, the holdings can't be asked yet; the account
					// reply (58) asks for them instead.
					if (mMyApp.m_AccountInfo.OFAccountInfo.size() == 0) {
						mMyApp.setTradeHandler(mHandler);
						Fund_Trade_Request.Request_QueryAccount(mMyApp.mTradeNet, mMyApp.m_AccountInfo);
					} else {
						Request_QueryHold();
					}
				} else if (msg.arg1 == 58) {
					Request_QueryHold();
				} else if (msg.arg1 == 54) {
					showCurrentBonus();
				} else if (msg.arg1 == MSG_SETBONUS) {
					MsgPrompt.showMsg(mContext, "提示", "分红方式修改已提交！");
					// Reloads the holdings so the shown method follows the change.
					Request_QueryHold();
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
