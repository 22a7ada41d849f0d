/*
 * The form runs as a chain of selections. resetCtrls sets the date; choosing a way sends request
 * 80; the 80 reply refills the currency spinner; choosing a currency refills the bank spinner;
 * choosing a bank fills the account box. Commit checks the bank and the amount, asks for
 * confirmation, asks for the trade password when needed, then sends 81. Replies return on mHandler
 * with arg1 80 or 81. Subclasses change the layout, config key, title and czlx through the
 * overridable getters and this field.
 */
package obnonia.qlmobile.trade.ui.hk;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.Calendar;

import obnonia.qlmobile.R;
import obnonia.qlmobile.configmgr.tag_Trade_KXCT;
import obnonia.qlmobile.data.MDBF;
import obnonia.qlmobile.tools.CustomToast;
import obnonia.qlmobile.tools.L;
import obnonia.qlmobile.tools.STD;
import obnonia.qlmobile.trade.data.AccountInfo;
import obnonia.qlmobile.trade.ui.TradeTabHost_Base;

/**
 * 存款 (function 3011): tells the broker that money was paid in. The way it was paid (cqkfs)
 * comes from the deposit ways of the trade config (TradeCfgMgr.initKXCT); the bank accounts open
 * to that way come with 146/80, grouped by currency (AccountInfo.mapBankMoney_KXCT). The request
 * is 146/81 with operation type czlx "1" (银行-证券), the amount, the bank code and account of the
 * chosen bank and the date the money was paid (yyyy/MM/dd).
 */
public class Layout_KXCT_CK extends TradeBuySell_Base {
	public static final String TAG = Layout_KXCT_CK.class.getSimpleName();

	protected TradeTabHost_Base mHostActivity;
	protected View mView;

	/**
	 * initConfig replaces this instance with the config manager's result, so the initial object is
	 * only a placeholder.
	 */
	protected tag_Trade_KXCT m_tag_Trade_KXCT = new tag_Trade_KXCT();
	protected int mCQKFS;
	/**
	 * "1" is the default here; the withdrawal subclass sets "2" after this constructor has run.
	 */
	protected String mCZLX = "1";
	/**
	 * Parallel to the currency spinner: position i holds the currency key shown in row i.
	 */
	protected ArrayList<Integer> m_ary_hbdm = new ArrayList<Integer>();
	/**
	 * Parallel to the bank spinner: position i is the bank shown in row i.
	 */
	protected ArrayList<AccountInfo.BankInfo> m_ary_bank = new ArrayList<AccountInfo.BankInfo>();
	/**
	 * Null until a bank is picked, and reset to null each time the bank list is rebuilt.
	 * procCommit refuses to send while it is null.
	 */
	protected AccountInfo.BankInfo m_cur_BankInfo;

	protected Spinner m_spinner_crfs;
	protected Spinner m_spinner_money;
	protected Spinner m_spinner_account;
	protected EditText m_edit_account;
	protected EditText m_edit_money;
	protected Button m_button_date;
	protected Button m_button_commit;
	protected Button m_button_reset;

	/**
	 * The month is zero-based, as Calendar and DatePicker give it; getDate adds 1 when formatting.
	 */
	protected int mYear;
	protected int mMonth;
	protected int mDay;

	public Layout_KXCT_CK(Context context, TradeTabHost_Base host) {
		super(context);
		mHostActivity = host;
		mThis = host;

		// The view is inflated without a parent and then added at full size, so findViewById on
		// this layout finds its controls.
		mView = LayoutInflater.from(context).inflate(getLayoutId(), null);
		addView(mView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		// Config must come first, because initCtrls builds the way spinner from m_tag_Trade_KXCT.
		initConfig();
		initCtrls();
	}

	protected int getLayoutId() {
		return R.layout.layout_trade_kxct_ck;
	}

	protected String getTypeKey() {
		return "ck";
	}

	/**
	 * The deposit (or withdrawal) ways.
	 */
	protected void initConfig() {
		m_tag_Trade_KXCT = mMyApp.m_TradeCfgMgr.initKXCT(getTypeKey());
	}

	protected void initCtrls() {
		m_spinner_crfs = (Spinner) findViewById(R.id.spinner_crfs);
		m_spinner_money = (Spinner) findViewById(R.id.spinner_money);
		m_spinner_account = (Spinner) findViewById(R.id.spinner_account);
		m_edit_account = (EditText) findViewById(R.id.edit_account);
		m_edit_money = (EditText) findViewById(R.id.edit_money);
		m_button_date = (Button) findViewById(R.id.button_date);
		m_button_commit = (Button) findViewById(R.id.button_commit);
		m_button_reset = (Button) findViewById(R.id.button_reset);

		ArrayList<String> names = new ArrayList<String>();
		// Spinner positions follow the deposit-type list indices, which the listener below relies
		// on to read the id.
		for (tag_Trade_KXCT.tag_Trade_KXCT_DepositType type : m_tag_Trade_KXCT.m_ary_tag_Trade_KXCT_DepositType) {
			names.add(type.name);
		}
		m_spinner_crfs.setAdapter(newAdapter(names));
		m_spinner_crfs.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Each way selected re-queries the bank accounts open to that way.
				mCQKFS = m_tag_Trade_KXCT.m_ary_tag_Trade_KXCT_DepositType.get(position).id;
				sendRequest_80();
			}

			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		m_spinner_money.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// The position is translated into a currency key through m_ary_hbdm.
				updateBankCtrls(m_ary_hbdm.get(position));
			}

			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		m_spinner_account.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				m_cur_BankInfo = m_ary_bank.get(position);
				m_edit_account.setText(m_cur_BankInfo.yhzh);
			}

			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		// The date button is optional in the layout. Without it, the confirmation omits the date,
		// but request 81 still sends today's date from the last reset.
		if (m_button_date != null) {
			m_button_date.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// The picker opens on the stored date and is shown on the tab host window.
					new DatePickerDialog(mMyApp.mTabHost, new DatePickerDialog.OnDateSetListener() {
						public void onDateSet(DatePicker view, int year, int month, int day) {
							setDate(year, month, day);
						}
					}, mYear, mMonth, mDay).show();
				}
			});
		}

		m_button_commit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				procCommit();
			}
		});

		m_button_reset.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				resetCtrls();
			}
		});

		// This gives mYear, mMonth and mDay today's values before the date button or a commit can
		// read them.
		resetCtrls();
	}

	protected ArrayAdapter<String> newAdapter(ArrayList<String> items) {
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(mContext, android.R.layout.simple_spinner_item, items);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		return adapter;
	}

	/**
	 * Amount empty, date today.
	 */
	public void resetCtrls() {
		// Only the amount and date are reset; the way, currency and bank selections stay as they
		// are.
		m_edit_money.setText("");
		Calendar c = Calendar.getInstance();
		setDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
	}

	protected void setDate(int year, int month, int day) {
		mYear = year;
		mMonth = month;
		mDay = day;
		if (m_button_date != null)
			m_button_date.setText(getDate());
	}

	protected String getDate() {
		// Month 0 from Calendar is written as month 1. The zero-padding of month and day comes
		// from STD.getNumString.
		return mYear + "/" + STD.getNumString(mMonth + 1) + "/" + STD.getNumString(mDay);
	}

	/**
	 * The currencies of the 80 reply; choosing one lists its banks.
	 */
	protected void updateMoneyCtrls() {
		m_ary_hbdm.clear();
		ArrayList<String> names = new ArrayList<String>();
		// Currencies appear in the map's key-set order. Each label is the hbmc of the first bank
		// in that currency's list.
		for (Integer hbdm : mMyApp.m_AccountInfo.mapBankMoney_KXCT.keySet()) {
			m_ary_hbdm.add(hbdm);
			names.add(mMyApp.m_AccountInfo.mapBankMoney_KXCT.get(hbdm).get(0).hbmc);
		}
		m_spinner_money.setAdapter(newAdapter(names));
		// With no currencies, no selection will rebuild the bank list, so it is cleared directly
		// through key -1.
		if (names.size() > 0) {
			m_spinner_money.setSelection(0);
		} else {
			updateBankCtrls(-1);
		}
	}

	protected void updateBankCtrls(int hbdm) {
		m_ary_bank.clear();
		// Clearing the current bank blocks commit until a new bank selection sets it again.
		m_cur_BankInfo = null;
		m_edit_account.setText("");

		// Key -1, or any key not in the map, gives null and leaves the bank spinner empty.
		ArrayList<AccountInfo.BankInfo> banks = mMyApp.m_AccountInfo.mapBankMoney_KXCT.get(hbdm);
		ArrayList<String> names = new ArrayList<String>();
		if (banks != null) {
			for (AccountInfo.BankInfo bi : banks) {
				m_ary_bank.add(bi);
				names.add(bi.yhmc);
			}
		}
		m_spinner_account.setAdapter(newAdapter(names));
		if (names.size() > 0)
			m_spinner_account.setSelection(0);
	}

	public void sendRequest_80() {
		// When not logged in, nothing is sent and no progress dialog appears.
		if (!mMyApp.mTradeLoginFlag)
			return;
		L.d(TAG, "sendRequest_80--->cqkfs = " + mCQKFS);

		showProgress();
		mMyApp.mTradeNet.setMainHandler(mHandler);
		mMyApp.mTradeNet.Request_KXCT_80(mCQKFS, "");
	}

	protected void procCommit() {
		if (m_cur_BankInfo == null) {
			CustomToast.show(mContext, "请选择银行账户！");
			return;
		}
		String money = m_edit_money.getText().toString();
		// Only an amount parsed as greater than zero passes. For example, "0" or "-5" is refused,
		// and focus returns to the amount box.
		if (STD.StringToDouble(money) <= 0) {
			CustomToast.show(mContext, "金额不正确！");
			m_edit_money.requestFocusFromTouch();
			return;
		}

		// The confirmation lists the same choices the request will carry. The date line appears
		// only when the layout has a date button.
		String strMsg = "方式：" + m_spinner_crfs.getSelectedItem() + "\n"
				+ "币种：" + m_cur_BankInfo.hbmc + "\n"
				+ "金额：" + money + "\n"
				+ "银行：" + m_cur_BankInfo.yhmc + "\n"
				+ "账号：" + m_cur_BankInfo.yhzh + "\n"
				+ (m_button_date != null ? "日期：" + getDate() + "\n" : "")
				+ "\n您确认要提交吗？";

		m_dlg_1 = new AlertDialog.Builder(mMyApp.mTabHost)
			.setTitle(getTitle())
			.setMessage(strMsg)
			.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					// The password dialog appears only if the account needs a trade password and
					// either the confirm setting or the first-popup flag is set. Otherwise 81 is
					// sent at once.
					if (mMyApp.m_AccountInfo.NeedTradePassword != 0
							&& (mMyApp.mTradeNeedPasswordConfirm || mMyApp.mTradePasswordFirstPopup)) {
						showTradeConfirmDlg();
					} else {
						sendRequest_81();
					}
				}
			})
			.setNegativeButton("取消", null)
			.create();
		m_dlg_1.show();
	}

	protected String getTitle() {
		return "存款确认";
	}

	@Override
	protected boolean procConfirmPassword(View view) {
		// The entered password is stored both on the app and in the account info before the
		// request is sent.
		EditText object = (EditText) view.findViewById(R.id.edit_password);
		mMyApp.mTradePassword = object.getText().toString();
		mMyApp.m_AccountInfo.PassWord = object.getText().toString();

		sendRequest_81();
		return true;
	}

	protected void sendRequest_81() {
		L.d(TAG, "sendRequest_81");

		showProgress();
		mMyApp.mTradeNet.setMainHandler(mHandler);
		// The amount is sent as the raw text that procCommit validated. The currency, bank code
		// and account all come from m_cur_BankInfo.
		mMyApp.mTradeNet.Request_KXCT_81(mCQKFS, mCZLX, m_cur_BankInfo.hbdm, m_edit_money.getText().toString(),
				m_cur_BankInfo.yhbm, m_cur_BankInfo.yhzh, getDate(), "");
	}

	protected void proc_MSG_UPDATE_DATA(Message msg) {
		// arg1 names the request the reply belongs to: 80 for the bank accounts, 81 for the
		// submission.
		if (msg.arg1 == 80) {
			closeProgress();
			updateMoneyCtrls();
		} else if (msg.arg1 == 81) {
			closeProgress();

			MDBF mdbf = (MDBF) msg.obj;
			mdbf.GotoFirst();
			// Field 35 is the reference number. When it is empty, the notice leaves out its line.
			String lsh = mdbf.GetFieldValueString(35);
			m_dlg_2 = new AlertDialog.Builder(mMyApp.mTabHost)
				.setTitle("提示")
				.setMessage("您的请求已送出" + (lsh.length() > 0 ? "\n流水号：" + lsh : ""))
				.setPositiveButton("确定", null)
				.create();
			m_dlg_2.show();

			// After a successful send, the amount clears and the date returns to today; the bank
			// selection stays.
			resetCtrls();
		}
	}

	/**
	 * Field initializers run before the constructor body, so the handler already exists when
	 * initCtrls wires the controls. It is bound to the Looper of the thread that builds the
	 * layout.
	 */
	protected Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 200:
				proc_MSG_UPDATE_DATA(msg);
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
			// Each message also gets the base Handler's processing after the local case.
			super.handleMessage(msg);
		}
	};
}
