/*
 * Reuses the parent's menu-and-flipper screen, changing only its menu layout, its six function ids
 * and the app field it registers in.
 */
package obnonia.qlmobile.trade.rzrq;

import obnonia.qlmobile.R;

/**
 * Market-price margin order tab of RZRQTradeActivity (menu 56): the same menu-and-flipper
 * screen as RR_TradeBuySellActivity, with the market-price pages (trade type 2) of
 * TradeTabHost_RZRQ.
 */
public class RR_TradeBuySellSpecActivity extends RR_TradeBuySellActivity {
	public static final String TAG = "RR_TradeBuySellSpecActivity";

	// 担保品买入, 担保品卖出, 融资买入, 融券卖出, 买券还券, 卖券还款
	private static final int[] MENU_FUNC = {2014, 2015, 2016, 2021, 2017, 2018};

	@Override
	protected void register() {
		mMyApp.mRR_TradeBuySellSpecActivity = this;
	}

	@Override
	protected int getMenuLayout() {
		return R.layout.rr_trade_buysell_sepc_list;
	}

	@Override
	protected int[] getMenuFunctions() {
		return MENU_FUNC;
	}
}
