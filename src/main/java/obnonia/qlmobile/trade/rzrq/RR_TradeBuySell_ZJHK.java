/*
 * Lets the user repay margin financing debt in cash from a form view. mHkfs holds the choice
 * between repaying by amount and repaying by contract. In contract mode the debt, interest, debt
 * date and currency are looked up from the financing detail list when a contract number is entered
 * or picked. Before each request the shared trade connection is pointed at mHandler, which routes
 * replies by arg1: the money reply refreshes available cash, the detail reply fills the contract
 * fields, and the repayment reply shows the order number, clears the form and queries money again.
 * initCtrlsListener must build the listeners before initCtrls attaches them, and setFunctionID
 * needs the views to exist already.
 */
package obnonia.qlmobile.trade.rzrq;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import obnonia.qlmobile.R;
import obnonia.qlmobile.configmgr.tag_RZRQ_Query;
import obnonia.qlmobile.data.MDBF;
import obnonia.qlmobile.tools.CustomToast;
import obnonia.qlmobile.tools.L;
import obnonia.qlmobile.tools.STD;
import obnonia.qlmobile.trade.ui.sh.SH_TradeBuySell_Base;
import obnonia.qlmobile.ui.MsgPrompt;

/**
 * 直接还款: repays financing debt with cash, either by amount or for one financing contract
 * picked from the financing detail list (146/124: 10 contract no., 26 debt, 27 interest,
 * 21 debt date, 6 currency). Available cash comes from the money query (146/2); the repayment
 * is Request_RZRQ_ZJHK, answered with the order number in field 10 of reply 131.
 */
public class RR_TradeBuySell_ZJHK extends SH_TradeBuySell_Base
{
	public final static String TAG = "RR_TradeBuySell_ZJHK";

	public static final int HKFS_AMOUNT = 0;		// 按金额还款
	public static final int HKFS_CONTRACT = 1;		// 按合约还款
	/**
	 * Indexed by HKFS_AMOUNT and HKFS_CONTRACT, which are also the spinner positions, so mHkfs can
	 * be taken straight from the selected position and used to pick the label shown in the
	 * confirmation.
	 */
	private static final String[] HKFS_ITEMS = {"按金额还款", "按合约还款"};

	public TextView m_txt_account;
	public EditText m_edit_no;
	public ImageButton m_btn_more_no;
	public ImageButton m_btn_query;
	public TextView m_txt_kyzj_num;
	public TextView m_txt_fzje_num;
	public TextView m_txt_fzlx_num;
	public Spinner m_spinner_crfs;
	public EditText m_edit_hkje;
	public Button m_button_commit;
	public Button m_button_reset;

	public View.OnClickListener m_btn_more_no_Listener;
	public View.OnClickListener m_btn_query_Listener;
	public View.OnClickListener m_button_commit_Listener;
	public View.OnClickListener m_button_reset_Listener;
	public AdapterView.OnItemSelectedListener m_spinner_crfs_Listener;

	/**
	 * Follows the spinner through m_spinner_crfs_Listener and decides whether the contract number
	 * and debt date are checked and sent.
	 */
	public int mHkfs = HKFS_AMOUNT;
	/**
	 * Currency code used to read available cash and sent with the repayment; procRZMX replaces it
	 * with field 6 of the matched contract.
	 */
	public int m_MoneyType = 1;
	/**
	 * Debt date of the matched contract (field 21); only procRZMX fills it and resetCtrls clears
	 * it, so it stays empty until a lookup succeeds.
	 */
	String m_fzrq = "";

	int m_function_id = 0;
	/**
	 * Query config for m_function_id, loaded in setFunctionID; while it is null the query button
	 * does nothing.
	 */
	tag_RZRQ_Query m_tag_RZRQ_Query;

	public RR_TradeBuySell_ZJHK(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RR_TradeBuySell_ZJHK(Context context) {
		super(context);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		L.d(TAG, "onFinishInflate");
		// The listeners must exist first because initCtrls hands these fields to the views; in the
		// other order the views would get null listeners.
		initCtrlsListener();
		initCtrls();
	}

	/**
	 * Each group is looked up only while its field is null, so a second call leaves the existing
	 * views and listeners alone.
	 */
	protected void initCtrls() {
		if (m_txt_account == null) {
			m_txt_account = (TextView) findViewById(R.id.txt_account);
			m_txt_account.setText(mMyApp.m_AccountInfo.getAccount(1));
		}
		if (m_edit_no == null) {
			m_edit_no = (EditText) findViewById(R.id.edit_no);
			// m_NoListener is a field initializer, so it already exists here even though
			// initCtrlsListener does not build it.
			m_edit_no.setOnKeyListener(m_NoListener);
			m_btn_more_no = (ImageButton) findViewById(R.id.btn_more_no);
			m_btn_more_no.setOnClickListener(m_btn_more_no_Listener);
			m_btn_query = (ImageButton) findViewById(R.id.btn_query);
			m_btn_query.setOnClickListener(m_btn_query_Listener);
		}
		if (m_txt_kyzj_num == null) {
			m_txt_kyzj_num = (TextView) findViewById(R.id.txt_kyzj_num);
			m_txt_fzje_num = (TextView) findViewById(R.id.txt_fzje_num);
			m_txt_fzlx_num = (TextView) findViewById(R.id.txt_fzlx_num);
		}
		if (m_spinner_crfs == null) {
			m_spinner_crfs = (Spinner) findViewById(R.id.spinner_crfs);
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(mContext, android.R.layout.simple_spinner_item, HKFS_ITEMS);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			m_spinner_crfs.setAdapter(adapter);
			m_spinner_crfs.setOnItemSelectedListener(m_spinner_crfs_Listener);
			// Starts in amount mode, matching the initial value of mHkfs.
			m_spinner_crfs.setSelection(0);
		}
		if (m_edit_hkje == null)
			m_edit_hkje = (EditText) findViewById(R.id.edit_hkjy);
		if (m_button_commit == null) {
			m_button_commit = (Button) findViewById(R.id.button_commit);
			m_button_commit.setOnClickListener(m_button_commit_Listener);
			m_button_reset = (Button) findViewById(R.id.button_reset);
			m_button_reset.setOnClickListener(m_button_reset_Listener);
		}
	}

	protected void initCtrlsListener() {
		m_btn_more_no_Listener = new View.OnClickListener() {
			public void onClick(View v) {
				// Opens the financing detail picker through whichever host is present; the
				// standalone activity takes precedence over the tab host.
				if (mMyApp.mRR_TradeBuySellActivity != null)
					mMyApp.mRR_TradeBuySellActivity.changeToSelectRZMX(3);
				else if (mMyApp.mTradeTabHost_RZRQ != null)
					mMyApp.mTradeTabHost_RZRQ.changeToSelectRZMX(3);
			}
		};

		m_btn_query_Listener = new View.OnClickListener() {
			public void onClick(View v) {
				// Does nothing until setFunctionID has loaded a config for this screen.
				if (mMyApp.mTradeTabHost_RZRQ != null && m_tag_RZRQ_Query != null)
					mMyApp.mTradeTabHost_RZRQ.changeToQuery(m_function_id, m_tag_RZRQ_Query.query_id);
			}
		};

		m_spinner_crfs_Listener = new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// position is 0 or 1, the same values as HKFS_AMOUNT and HKFS_CONTRACT.
				mHkfs = position;
			}

			public void onNothingSelected(AdapterView<?> parent) {
			}
		};

		m_button_commit_Listener = new View.OnClickListener() {
			public void onClick(View v) {
				// No dialog opens and nothing is sent unless validateInput passes, and
				// validateInput has already shown the reason.
				if (!validateInput())
					return;

				String strMsg = "资金帐号：" + mMyApp.m_AccountInfo.ZJZH + "\n";
				strMsg += "股东帐号：" + m_txt_account.getText().toString() + "\n";
				strMsg += "还款方式：" + HKFS_ITEMS[mHkfs] + "\n";
				if (mHkfs == HKFS_CONTRACT)
					strMsg += "合约编号：" + m_edit_no.getText().toString() + "\n";
				strMsg += "还款金额：" + m_edit_hkje.getText().toString() + "\n";
				strMsg += "\n您确认要还款吗？";

				// The request goes out only from the positive button; cancelling leaves the form
				// as it is.
				m_dlg_5 = new AlertDialog.Builder(mMyApp.mTabHost).setTitle("还款确认").setMessage(strMsg)
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								sendRequest();
							}
						}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
							}
						}).create();
				m_dlg_5.show();
			}
		};

		m_button_reset_Listener = new View.OnClickListener() {
			public void onClick(View v) {
				resetCtrls();
			}
		};
	}

	View.OnKeyListener m_NoListener = new View.OnKeyListener() {
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			// Enter with a non-empty number fetches the detail list so procRZMX can match the
			// number; returning true consumes the key, and all other keys pass through.
			if (keyCode == KeyEvent.KEYCODE_ENTER && m_edit_no.getText().length() > 0) {
				SendRZMXRequest();
				return true;
			}
			return false;
		}
	};

	/**
	 * Returns to amount mode with empty inputs and zero debt; available cash and m_MoneyType are
	 * left as they are.
	 */
	public void resetCtrls() {
		m_edit_no.setText("");
		m_edit_hkje.setText("");
		m_txt_fzje_num.setText("0");
		m_txt_fzlx_num.setText("0");
		m_fzrq = "";
		m_spinner_crfs.setSelection(0);
	}

	protected boolean validateInput() {
		// In contract mode a number must be present; only its presence is checked here.
		if (mHkfs == HKFS_CONTRACT && m_edit_no.getText().length() <= 0) {
			CustomToast.show(mContext, "请选择合约编号！");
			m_edit_no.requestFocusFromTouch();
			return false;
		}
		// A value that STD.StringToDouble turns into 0 or less is refused, and focus goes back to
		// the amount field.
		if (STD.StringToDouble(m_edit_hkje.getText().toString()) <= 0) {
			CustomToast.show(mContext, "还款金额不正确！");
			m_edit_hkje.requestFocusFromTouch();
			return false;
		}
		return true;
	}

	protected void sendRequest() {
		String gdzh = m_txt_account.getText().toString();
		// Amount mode sends an empty contract number and debt date, so one request serves both
		// modes, and mHkfs is passed along as the mode.
		String wtbh = (mHkfs == HKFS_CONTRACT) ? m_edit_no.getText().toString() : "";
		String fzrq = (mHkfs == HKFS_CONTRACT) ? m_fzrq : "";
		String hkje = m_edit_hkje.getText().toString();
		L.d(TAG, "sendRequest--->gdzh = " + gdzh + ", wtbh = " + wtbh + ", hkfs = " + mHkfs + ", hkje = " + hkje);

		// mLoading and the progress stay on until a reply arrives; the data branches of mHandler
		// call refreshUI(false).
		mLoading = true;
		showProgress();
		// Replies go to one main handler at a time, so it is set to this view's handler before
		// every request.
		mMyApp.mTradeNet.setMainHandler(mHandler);
		mMyApp.mTradeNet.Request_RZRQ_ZJHK(gdzh, wtbh, fzrq, m_MoneyType, mHkfs, hkje);
	}

	/**
	 * No progress is shown because this runs on its own after setFunctionID and after a successful
	 * repayment.
	 */
	public void SendQueryMoneyRequest() {
		mMyApp.mTradeNet.setMainHandler(mHandler);
		mMyApp.mTradeNet.Request_QueryMoney();
	}

	public void SendRZMXRequest() {
		mLoading = true;
		showProgress();
		mMyApp.mTradeNet.setMainHandler(mHandler);
		// Fetches the financing detail list; matching it against the typed number is done here, in
		// procRZMX.
		mMyApp.mTradeNet.Request_RZRQ_Query_RZDetail("", "", 0, 0, 0, 500);
	}

	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Data replies are told apart by arg1: 2 is money, 124 is the financing detail list,
			// 131 is the repayment.
			case 200:
				if (msg.arg1 == 2) {
					// Reads the cached money info for the current currency, not the message
					// itself.
					m_txt_kyzj_num.setText(mMyApp.m_AccountInfo.getAvailableMoney(m_MoneyType));
				} else if (msg.arg1 == 124) {
					refreshUI(false);
					procRZMX((MDBF) msg.obj);
				} else if (msg.arg1 == 131) {
					refreshUI(false);
					MDBF mdbf = (MDBF) msg.obj;
					// The order number is field 10 of the first record.
					mdbf.GotoFirst();
					m_dlg_1 = new AlertDialog.Builder(mMyApp.mTabHost).setTitle("委托成功")
							.setMessage("委托编号：\n" + mdbf.GetFieldValueString(10))
							.setPositiveButton("确定", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
								}
							}).create();
					m_dlg_1.show();
					// Clearing the form and querying money again makes the available cash reflect
					// the repayment.
					resetCtrls();
					SendQueryMoneyRequest();
				}
				break;
			case 201:
				proc_MSG_RET_ERROR(msg);
				// A wrong trade password error also raises mTradePasswordFirstPopup.
				if (ERR_TRADE_PASSWORD_UNCORRECT.compareTo((String) msg.obj) == 0)
					mMyApp.mTradePasswordFirstPopup = true;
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
			}
			super.handleMessage(msg);
		}
	};

	// shows the debt of the contract whose number (field 10) is in edit_no
	private void procRZMX(MDBF mdbf) {
		String no = m_edit_no.getText().toString();
		// Linear scan in which the first record whose field 10 equals the typed text wins; for
		// example, typing "123" matches only a record holding exactly "123", not "0123".
		for (int i = 0; i < mdbf.GetRecNum(); i++) {
			mdbf.Goto(i);
			if (mdbf.GetFieldValueString(10).equals(no)) {
				m_txt_fzje_num.setText(mdbf.GetFieldValueString(26));
				m_txt_fzlx_num.setText(mdbf.GetFieldValueString(27));
				m_fzrq = mdbf.GetFieldValueString(21);
				m_MoneyType = mdbf.GetFieldValueINT(6);
				// Switches to contract mode, and mHkfs follows through the spinner listener.
				m_spinner_crfs.setSelection(HKFS_CONTRACT);
				// Available cash is shown again, now in the contract's currency.
				m_txt_kyzj_num.setText(mMyApp.m_AccountInfo.getAvailableMoney(m_MoneyType));
				return;
			}
		}
		// Reached when no record matches, including an empty list; values shown earlier are not
		// cleared.
		MsgPrompt.showMsg(mContext, "提示", "合约编号不存在！");
	}

	public void setCodeFromRZMX(String str) {
		// Null or empty input is ignored, so the previous number and its details stay.
		if (str != null && str.length() > 0) {
			L.d(TAG, "setCodeFromRZMX--->str = " + str);
			m_edit_no.setText(str);
			SendRZMXRequest();
		}
	}

	public void setFunctionID(int id) {
		m_function_id = id;
		// The config key is "f_" plus the id; for example, id 12 gives "f_12".
		m_tag_RZRQ_Query = mMyApp.m_TradeCfgMgr.initRZRQ_Query("f_" + m_function_id);
		if (m_tag_RZRQ_Query == null)
			L.e(TAG, "setFunctionID--->m_tag_RZRQ_Query==null");
		// The button is shown only when there is a config whose query_id is positive; m_btn_query
		// must already be inflated, so this is callable only after onFinishInflate.
		m_btn_query.setVisibility(m_tag_RZRQ_Query != null && m_tag_RZRQ_Query.query_id > 0 ? View.VISIBLE : View.GONE);
		// Starts the money query that fills in available cash.
		SendQueryMoneyRequest();
	}
}
