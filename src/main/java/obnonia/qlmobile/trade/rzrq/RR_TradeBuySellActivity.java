/*
 * Shows a menu of order functions. When a button is tapped, it builds the page for that function
 * id once, caches it in mapView and slides it into the flipper; back returns to the menu.
 * Subclasses swap the menu layout, the function list and the app field the instance registers in,
 * while createPage covers the ids of both lists. Pages that need a value picked from a query list
 * call changeToSelectRZMX or changeToSelectRQFZ, and the chosen code comes back through
 * procCodeFromSelectList to the 2003, 2004 or 2005 page built earlier.
 */
package obnonia.qlmobile.trade.rzrq;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ViewFlipper;

import java.util.HashMap;
import java.util.Map;

import obnonia.qlmobile.R;
import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.tools.L;
import obnonia.qlmobile.trade.ui.Trade_Define_UI;
import obnonia.qlmobile.trade.ui.sh.SH_TradeBuySell_CancelOrder;
import obnonia.qlmobile.trade.ui.sh.SH_TradeBuySell_SellOrder;
import obnonia.qlmobile.trade.ui.sh.SH_TradeBuySell_SendOrder_Base;
import obnonia.qlmobile.trade.ui.sh.SH_TradeBuySell_StockBoard;

/**
 * Margin order tab of RZRQTradeActivity: a menu page (rr_trade_buysell_list) whose buttons open
 * the order pages in a flipper, built on first use with the function ids of TradeTabHost_RZRQ.
 * It also runs the pick-a-value round trip of the pages (融资明细 / 融券负债 lists).
 */
public class RR_TradeBuySellActivity extends Activity {
	public static final String TAG = "RR_TradeBuySellActivity";

	public static final int VIEW_MAIN = 0;

	/** Menu button i+1 opens the page of function id MENU_FUNC[i]. */
	private static final int[] MENU_FUNC = {2000, 2001, 2002, 2003, 2004, 2005, 2007, 2008, 2019, 2020, 2006};
	/**
	 * Menu button i is wired to BUTTON_IDS[i], so a function list may have at most this many
	 * entries, and the menu layout must contain the ids for the entries used.
	 */
	private static final int[] BUTTON_IDS = {R.id.button_1, R.id.button_2, R.id.button_3, R.id.button_4,
			R.id.button_5, R.id.button_6, R.id.button_7, R.id.button_8, R.id.button_9, R.id.button_10,
			R.id.button_11};

	QLMobile mMyApp;
	LayoutInflater mInflater;
	private ViewFlipper mFlipper;
	private Animation InLeftAnim, OutLeftAnim, InRightAnim, OutRightAnim;
	protected View mMainView;
	/**
	 * Index of the page on screen: 0 for the menu and i+1 for menu button i; comparing indexes
	 * decides the slide direction.
	 */
	public int mViewType = VIEW_MAIN;
	/**
	 * Pages keyed by function id and kept after first use, so returning to a page keeps its
	 * inputs.
	 */
	public Map<Integer, View> mapView = new HashMap<Integer, View>();

	/**
	 * These are set only when their pages are built, so they stay null until the user opens them;
	 * procCodeFromSelectList checks for that.
	 */
	SH_TradeBuySell_SellOrder m_Layout_MQHK;		// 卖券还款 (2003)
	RR_TradeBuySell_ZJHK m_Layout_ZJHK;				// 直接还款
	RR_TradeBuySell_ZJHQ m_Layout_ZJHQ;				// 直接还券

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.rr_trade_buysell);

		mMyApp = (QLMobile) getApplication();
		register();
		// Inflates with the parent activity's context, so this activity must run inside a parent
		// activity.
		mInflater = LayoutInflater.from(getParent());

		InLeftAnim = AnimationUtils.loadAnimation(this, R.anim.anim_in_left);
		OutLeftAnim = AnimationUtils.loadAnimation(this, R.anim.anim_out_left);
		InRightAnim = AnimationUtils.loadAnimation(this, R.anim.anim_in_right);
		OutRightAnim = AnimationUtils.loadAnimation(this, R.anim.anim_out_right);

		mFlipper = (ViewFlipper) findViewById(R.id.flipper);
		mMainView = mInflater.inflate(getMenuLayout(), null);
		mFlipper.addView(mMainView);

		int[] funcs = getMenuFunctions();
		for (int i = 0; i < funcs.length; i++) {
			final int index = i + 1;
			final int function_id = funcs[i];
			mMainView.findViewById(BUTTON_IDS[i]).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Cleared before each open because the cancel pages' sendRequest skips one
					// request, and clears the flag, whenever the flag is set.
					mMyApp.mTradeNotRequestFlag = false;
					View page = mapView.get(function_id);
					if (page == null) {
						page = createPage(function_id);
						mapView.put(function_id, page);
					} else if (function_id == 2006) {
						// the cancel lists are fetched again each time they are opened
						SH_TradeBuySell_CancelOrder cancel = (SH_TradeBuySell_CancelOrder) page.findViewById(R.id.Cancel_Order);
						cancel.resetCtrls();
						cancel.sendRequest();
					} else if (function_id == 2020) {
						RR_TradeBuySell_CancelOrder_DBPHZ cancel = (RR_TradeBuySell_CancelOrder_DBPHZ) page.findViewById(R.id.Cancel_Order);
						cancel.resetCtrls();
						cancel.sendRequest();
					}
					ChangeViewAnimation(index, page);
				}
			});
		}
	}

	protected void register() {
		mMyApp.mRR_TradeBuySellActivity = this;
	}

	protected int getMenuLayout() {
		return R.layout.rr_trade_buysell_list;
	}

	protected int[] getMenuFunctions() {
		return MENU_FUNC;
	}

	/** Builds the page of a function id the way TradeTabHost_RZRQ.getContentView_RZRQ does. */
	protected View createPage(int function_id) {
		// Returns null for ids not listed here. Each order page gets its buy/sell layout, order
		// type code and trade type from createOrderPage; the ids marked 市价 use trade type 2 and
		// the rest use 1.
		View view;
		switch (function_id) {
		case 2000: return createOrderPage(function_id, true, 48, 1);		// 融资买入
		case 2001: return createOrderPage(function_id, false, 49, 1);		// 融券卖出
		case 2002: return createOrderPage(function_id, true, 50, 1);		// 买券还券
		case 2003:															// 卖券还款
			// Keeps the sell control so that a contract picked from 融资明细 (type 2) can be handed to
			// it.
			view = createOrderPage(function_id, false, 51, 1);
			m_Layout_MQHK = (SH_TradeBuySell_SellOrder) view.findViewById(R.id.Sell_Order);
			return view;
		case 2004:															// 直接还款
			view = mInflater.inflate(R.layout.rr_trade_buysell_zjhk_page, null);
			m_Layout_ZJHK = (RR_TradeBuySell_ZJHK) view.findViewById(R.id.Page_Ctrl);
			m_Layout_ZJHK.setFunctionID(function_id);
			return view;
		case 2005: {														// 直接还券
			view = mInflater.inflate(R.layout.rr_trade_buysell_zjhq_page, null);
			SH_TradeBuySell_StockBoard board = (SH_TradeBuySell_StockBoard) view.findViewById(R.id.Stock_Board);
			m_Layout_ZJHQ = (RR_TradeBuySell_ZJHQ) view.findViewById(R.id.Page_Ctrl);
			m_Layout_ZJHQ.setStockBoard(board);
			m_Layout_ZJHQ.setFunctionID(function_id);
			board.setBackgroundColor(Trade_Define_UI.COLOR_BK_BUY);
			return view;
		}
		case 2006: {														// 委托撤单
			view = mInflater.inflate(R.layout.sh_trade_buysell_cancelorder, null);
			SH_TradeBuySell_CancelOrder cancel = (SH_TradeBuySell_CancelOrder) view.findViewById(R.id.Cancel_Order);
			// Reset, config and the first request run once here; later opens refresh through the
			// click handler instead.
			cancel.resetCtrls();
			cancel.initConfig();
			cancel.sendRequest();
			return view;
		}
		case 2007: return createOrderPage(function_id, true, 1, 1);		// 担保品买入
		case 2008: return createOrderPage(function_id, false, 2, 1);		// 担保品卖出
		case 2014: return createOrderPage(function_id, true, 186, 2);		// 担保品买入 (市价)
		case 2015: return createOrderPage(function_id, false, 187, 2);		// 担保品卖出 (市价)
		case 2016: return createOrderPage(function_id, true, 48, 2);		// 融资买入 (市价)
		case 2017: return createOrderPage(function_id, true, 50, 2);		// 买券还券 (市价)
		case 2018: return createOrderPage(function_id, false, 51, 2);		// 卖券还款 (市价)
		case 2019: {														// 担保品划转
			view = mInflater.inflate(R.layout.rr_trade_buysell_dbphz_page, null);
			SH_TradeBuySell_StockBoard board = (SH_TradeBuySell_StockBoard) view.findViewById(R.id.Stock_Board);
			RR_TradeBuySell_DBPHZ page = (RR_TradeBuySell_DBPHZ) view.findViewById(R.id.Page_Ctrl);
			page.setStockBoard(board);
			page.setFunctionID(function_id);
			board.setBackgroundColor(Trade_Define_UI.COLOR_BK_BUY);
			return view;
		}
		case 2020: {														// 担保品撤单
			view = mInflater.inflate(R.layout.rr_trade_buysell_cancelorder_dbpcd, null);
			RR_TradeBuySell_CancelOrder_DBPHZ cancel = (RR_TradeBuySell_CancelOrder_DBPHZ) view.findViewById(R.id.Cancel_Order);
			cancel.resetCtrls();
			cancel.initConfig();
			cancel.sendRequest();
			return view;
		}
		case 2021: return createOrderPage(function_id, false, 49, 2);		// 融券卖出 (市价)
		}
		return null;
	}

	private View createOrderPage(int function_id, boolean buy, int bsType, int tradeType) {
		// Example: 2016 gives the buy layout, order type 48, trade type 2 and the buy background;
		// 2018 gives the sell layout with 51 and 2.
		View view = mInflater.inflate(buy ? R.layout.sh_trade_buysell_buyorder : R.layout.sh_trade_buysell_sellorder, null);
		SH_TradeBuySell_StockBoard board = (SH_TradeBuySell_StockBoard) view.findViewById(R.id.Stock_Board);
		SH_TradeBuySell_SendOrder_Base order = (SH_TradeBuySell_SendOrder_Base) view.findViewById(buy ? R.id.Buy_Order : R.id.Sell_Order);
		order.setTradeBSType(bsType);
		order.setTradeType(tradeType);
		order.setStockBoard(board);
		order.setFunctionID(function_id);
		board.setBackgroundColor(buy ? Trade_Define_UI.COLOR_BK_BUY : Trade_Define_UI.COLOR_BK_SELL);
		// The board and the order control are linked both ways: the order knows its board and the
		// board knows its order view.
		board.setBuySellView(order);
		return view;
	}

	/** Opens the 融资明细 list to pick a contract; type 2 feeds 卖券还款, type 3 直接还款. */
	public void changeToSelectRZMX(int type) {
		startSelect(RR_TradeQuery_RZMX.class, "融资明细", type);
	}

	/** Opens the 融券负债 list to pick a code for 直接还券 (type 1). */
	public void changeToSelectRQFZ(int type) {
		startSelect(RR_TradeQuery_RQFZ.class, "融券负债", type);
	}

	private void startSelect(Class<?> cls, String title, int type) {
		mMyApp.mTradeNotRequestFlag = false;
		Intent intent = new Intent(this, cls);
		Bundle bundle = new Bundle();
		bundle.putString("Title", title);
		// The Type extra carries the same number that procCodeFromSelectList dispatches on.
		bundle.putInt("Type", type);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	/** Takes the value picked in a list opened by changeToSelect* back to the page that asked. */
	public void procCodeFromSelectList(int type, String code) {
		// Null or empty codes are logged and dropped; a known type whose page hasn't been built
		// yet is ignored silently.
		if (code == null || code.length() <= 0) {
			L.e(TAG, "procCodeFromSelectList--->code==null");
			return;
		}
		if (type == 1 && m_Layout_ZJHQ != null)
			m_Layout_ZJHQ.setCodeFromRQFZ(code);
		else if (type == 2 && m_Layout_MQHK != null)
			m_Layout_MQHK.setCodeFromRZMX(code);
		else if (type == 3 && m_Layout_ZJHK != null)
			m_Layout_ZJHK.setCodeFromRZMX(code);
	}

	public void backToMain() {
		ChangeViewAnimation(VIEW_MAIN, mMainView);
	}

	public void ChangeViewAnimation(int index, View view) {
		// Reopening the page already shown does nothing, which also keeps the same view from being
		// added twice.
		if (index == mViewType)
			return;
		// The new page is added after the current one and shown, then the old one is removed, so
		// the flipper holds one view between switches. Example: going from the menu (0) to button
		// 3 (3) slides with the left animations; going back to 0 uses the right ones.
		mFlipper.addView(view);
		if (index > mViewType) {
			mFlipper.setInAnimation(InLeftAnim);
			mFlipper.setOutAnimation(OutLeftAnim);
		} else {
			mFlipper.setInAnimation(InRightAnim);
			mFlipper.setOutAnimation(OutRightAnim);
		}
		mViewType = index;
		mFlipper.showNext();
		mFlipper.removeViewAt(0);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// back on an order page returns to the menu; on the menu the host handles it
		if (keyCode == KeyEvent.KEYCODE_BACK && mViewType != VIEW_MAIN) {
			backToMain();
			return true;
		}
		return false;
	}
}
