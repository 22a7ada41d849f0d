/*
 * On create it reads the function id and embeds the menu activity under the id "transfer_menu" so
 * it fills the layout. If the id maps to a screen class, that screen is then started as a separate
 * activity on top. getPageClass is protected, so subclasses can map ids differently. Ids outside
 * 301 to 306, including the default 300, open only the menu.
 */
package obnonia.qlmobile.trade.ui;

import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import obnonia.qlmobile.R;
import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.tools.L;
import obnonia.qlmobile.trade.ui.sh.SH_TradeTransferActivity;
import obnonia.qlmobile.trade.ui.sh.SH_TradeTransfer_BanktoStock;
import obnonia.qlmobile.trade.ui.sh.SH_TradeTransfer_QueryBank;
import obnonia.qlmobile.trade.ui.sh.SH_TradeTransfer_QueryTransfer;
import obnonia.qlmobile.trade.ui.sh.SH_TradeTransfer_SFCG_QueryDetail;
import obnonia.qlmobile.trade.ui.sh.SH_TradeTransfer_SFCG_Transfer;
import obnonia.qlmobile.trade.ui.sh.SH_TradeTransfer_StocktoBank;

/**
 * Full-screen host of the bank transfer functions 300-306 (extra "function_id") of the trade
 * menus. It embeds the transfer menu SH_TradeTransferActivity, which the transfer screens report
 * to (mMyApp.mSH_TradeTransferActivity, whose parent window - this group - carries their
 * dialogs), and opens the screen of the function over it:
 * 300 menu only, 301 bank to securities, 302 securities to bank, 303 bank balance,
 * 304 transfer list, 305 transfer between fund accounts (SFCG), 306 SFCG transfer list.
 */
public class TradeTransferActivity_Base extends ActivityGroup {
	public static final String TAG = TradeTransferActivity_Base.class.getSimpleName();

	protected QLMobile mMyApp;
	/**
	 * This value is kept when there are no extras or the key is missing.
	 */
	protected int m_function_id = 300;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.trade_transfer);

		mMyApp = (QLMobile) getApplication();

		Bundle bundle = getIntent().getExtras();
		if (bundle != null)
			m_function_id = bundle.getInt("function_id", 300);
		L.d(TAG, "onCreate--->function_id = " + m_function_id);

		LinearLayout content = (LinearLayout) findViewById(R.id.trade_transfer_base);
		Intent menu = new Intent(this, SH_TradeTransferActivity.class);
		// The menu activity's decor view becomes this group's content. It is run by the group's
		// local activity manager, not started as a separate activity.
		View view = getLocalActivityManager().startActivity("transfer_menu", menu).getDecorView();
		content.addView(view, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

		// For example, 303 maps to SH_TradeTransfer_QueryBank, which is started over the menu. 300
		// maps to null, so nothing is started.
		Class<?> page = getPageClass(m_function_id);
		if (page != null) {
			// as the menu buttons do: the screen's first request must not be skipped
			mMyApp.mTradeNotRequestFlag = false;
			// The screen is a normal activity over the group, started with this activity as its
			// context.
			startActivity(new Intent(this, page));
		}
	}

	protected Class<?> getPageClass(int function_id) {
		switch (function_id) {
		case 301:
			return SH_TradeTransfer_BanktoStock.class;
		case 302:
			return SH_TradeTransfer_StocktoBank.class;
		case 303:
			return SH_TradeTransfer_QueryBank.class;
		case 304:
			return SH_TradeTransfer_QueryTransfer.class;
		case 305:
			return SH_TradeTransfer_SFCG_Transfer.class;
		case 306:
			return SH_TradeTransfer_SFCG_QueryDetail.class;
		// Unknown ids yield null, which onCreate treats as "menu only".
		default:
			return null;
		}
	}
}
