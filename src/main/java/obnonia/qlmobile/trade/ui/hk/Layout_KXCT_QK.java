/*
 * Reuses the deposit flow and changes it only through the overridden getters, the czlx value and
 * an extra withdrawable-cash box. The box is refreshed whenever the bank list is rebuilt and again
 * when the money reply (arg1 2) arrives. After reply 80 and after a successful 81, it requests the
 * money data so the box shows the current balance.
 */
package obnonia.qlmobile.trade.ui.hk;

import android.content.Context;
import android.os.Message;
import android.widget.EditText;

import obnonia.qlmobile.R;
import obnonia.qlmobile.tools.STD;
import obnonia.qlmobile.trade.data.AccountInfo;
import obnonia.qlmobile.trade.ui.TradeTabHost_Base;

/**
 * 取款 (function 3012): the deposit form the other way round. The ways are the withdrawal ways
 * of the trade config, czlx is "2" (证券-银行), the date is today, and the withdrawable cash of
 * the chosen currency (146/2, field 29) is shown; the money is queried after the bank accounts (80).
 */
public class Layout_KXCT_QK extends Layout_KXCT_CK {
	public static final String TAG = Layout_KXCT_QK.class.getSimpleName();

	protected EditText m_edit_ktje;

	public Layout_KXCT_QK(Context context, TradeTabHost_Base host) {
		super(context, host);
		// Set after the super constructor. That is still before any submission, since 81 is only
		// sent from user actions.
		mCZLX = "2";
	}

	@Override
	protected int getLayoutId() {
		return R.layout.layout_trade_kxct_qk;
	}

	@Override
	protected String getTypeKey() {
		return "qk";
	}

	@Override
	protected String getTitle() {
		return "取款确认";
	}

	@Override
	protected void updateBankCtrls(int hbdm) {
		// The bank list is rebuilt first, then the cash shown is switched to the same currency.
		super.updateBankCtrls(hbdm);
		updateKtje(hbdm);
	}

	protected void updateKtje(int hbdm) {
		if (m_edit_ktje == null)
			m_edit_ktje = (EditText) findViewById(R.id.edit_ktje);

		// -1 is the summary row of the money reply, not a currency
		AccountInfo.MoneyInfo mi = hbdm >= 0 ? mMyApp.m_AccountInfo.getMoneyInfo(hbdm) : null;
		// kqzj is shown with two decimals. With no money info for the currency, the box is blank.
		m_edit_ktje.setText(mi != null ? STD.ValueString(mi.kqzj, 2) : "");
	}

	@Override
	protected void proc_MSG_UPDATE_DATA(Message msg) {
		// The parent handles 80 and 81 first (progress, currency list, result dialog), then the
		// extra requests below run.
		super.proc_MSG_UPDATE_DATA(msg);

		if (msg.arg1 == 80) {
			mMyApp.mTradeNet.setMainHandler(mHandler);
			mMyApp.mTradeNet.Request_QueryMoney();
		} else if (msg.arg1 == 2) {
			int pos = m_spinner_money.getSelectedItemPosition();
			// The bounds check covers the case where no currency is selected (position -1) or the
			// currency list has changed since the selection.
			if (pos >= 0 && pos < m_ary_hbdm.size())
				updateKtje(m_ary_hbdm.get(pos));
		} else if (msg.arg1 == 81) {
			// the cash left to withdraw has changed
			mMyApp.mTradeNet.setMainHandler(mHandler);
			mMyApp.mTradeNet.Request_QueryMoney();
		}
	}
}
