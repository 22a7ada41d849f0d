/*
 * Reuses the A-share holdings screen as it is and only records itself in the application object as
 * mRR_TradeKeepActivity.
 */
package obnonia.qlmobile.trade.rzrq;

import android.os.Bundle;

import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.trade.ui.sh.SH_TradeKeepActivity;

/**
 * Holdings tab of RZRQTradeActivity (menu 52): the A-share holdings screen (money panel, holdings
 * list, sell page opened from a row) for the credit account. It is registered both as
 * mSH_TradeKeepActivity, which the holdings list and its sell page call, and as
 * mRR_TradeKeepActivity, which the sell page's back button calls for a credit account.
 */
public class RR_TradeKeepActivity extends SH_TradeKeepActivity {
	public static final String TAG = "RR_TradeKeepActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((QLMobile) getApplication()).mRR_TradeKeepActivity = this;
	}
}
