/*
 * Adds no behaviour of its own. The constructor passes the context, host and function id unchanged
 * to Layout_Trade_Query, so what is queried and shown depends entirely on the configuration for
 * that id.
 */
package obnonia.qlmobile.trade.ui.hk;

import android.content.Context;

import obnonia.qlmobile.trade.ui.Layout_Trade_Query;
import obnonia.qlmobile.trade.ui.TradeTabHost_Base;

/**
 * 历史存取款查询: deposit and withdrawal history (function 3014). Layout_Trade_Query does the
 * work: its config gives a date range (querytype 1) and child 82, which it sends as
 * Request_KXCT_82 for all currencies with the chosen dates. Past requests cannot be cancelled,
 * so a row tap does nothing, unlike today's list (Layout_KXCT_Query_Today).
 */
public class Layout_KXCT_Query_History extends Layout_Trade_Query {
	public static final String TAG = Layout_KXCT_Query_History.class.getSimpleName();

	public Layout_KXCT_Query_History(Context context, TradeTabHost_Base hostActivity, int func_id) {
		super(context, hostActivity, func_id);
	}
}
