/*
 * Builds and refreshes the screens of a trading tab host, choosing each one by a numeric function
 * id. getContentView_Trade overrides the base class hook and builds the view for an id: holdings,
 * order entry, cancel or modify lists, queries, IPO screens and KXCT layouts. Layouts that
 * onResume refreshes are kept in fields, and the rest live only as locals. Inherited one-shot
 * flags such as mIsSellFromStock, mIsinitFromModifyOrder and mbInitFromAppliableList carry data
 * into the next view built. Each flag is reset once consumed, so later views for the same id open
 * empty.
 */
package obnonia.qlmobile.trade.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import obnonia.qlmobile.R;
import obnonia.qlmobile.tools.L;
import obnonia.qlmobile.trade.ui.hk.Layout_KXCT_CK;
import obnonia.qlmobile.trade.ui.hk.Layout_KXCT_QK;
import obnonia.qlmobile.trade.ui.hk.Layout_KXCT_Query_History;
import obnonia.qlmobile.trade.ui.hk.Layout_KXCT_Query_Today;
import obnonia.qlmobile.trade.ui.hk.TradeBuySell_BuyOrder;
import obnonia.qlmobile.trade.ui.hk.TradeBuySell_CancelOrder;
import obnonia.qlmobile.trade.ui.hk.TradeBuySell_ModifyOrder;
import obnonia.qlmobile.trade.ui.hk.TradeBuySell_SellOrder;
import obnonia.qlmobile.trade.ui.hk.TradeIPO_Appliable;
import obnonia.qlmobile.trade.ui.hk.TradeIPO_Applied;
import obnonia.qlmobile.trade.ui.hk.TradeIPO_Buy;
import obnonia.qlmobile.trade.ui.hk.US_TradeBuySell_BuyOrder;
import obnonia.qlmobile.trade.ui.hk.US_TradeBuySell_CancelOrder;
import obnonia.qlmobile.trade.ui.hk.US_TradeBuySell_ModifyOrder;
import obnonia.qlmobile.trade.ui.hk.US_TradeBuySell_SellOrder;
import obnonia.qlmobile.trade.ui.sh.SH_TradeBuySell_BuyOrder;
import obnonia.qlmobile.trade.ui.sh.SH_TradeBuySell_CancelOrder;
import obnonia.qlmobile.trade.ui.sh.SH_TradeBuySell_SellOrder;
import obnonia.qlmobile.trade.ui.sh.SH_TradeBuySell_StockBoard;

// 交易委托
public class TradeTabHost_Trade extends TradeTabHost_Base {
	public static final String TAG = TradeTabHost_Trade.class.getSimpleName();

	/**
	 * Holding layouts for ids 100 and 107; onResume re-sends their requests.
	 */
	Layout_Trade_Keep m_Layout_Trade_Keep = null;
	Layout_Trade_Keep_Stock_HK m_Layout_Trade_Keep_Stock_HK = null;
	/**
	 * Buy and sell layouts for ids 101/102 (trade type 1) and 104/105 (trade type 2). They share
	 * the same XML and differ only in this type.
	 */
	SH_TradeBuySell_BuyOrder m_Layout_Buy = null;	
	SH_TradeBuySell_BuyOrder m_Layout_Buy_SJ = null;
	
	SH_TradeBuySell_SellOrder m_Layout_Sell = null;
	SH_TradeBuySell_SellOrder m_Layout_Sell_SJ = null;	
	
	/**
	 * Order layouts for ids 109, 110 and 111. Each sets a fixed BS type (39, 64, 9) on top of
	 * trade type 1.
	 */
	SH_TradeBuySell_BuyOrder m_Layout_Buy_QZ = null;
	SH_TradeBuySell_SellOrder m_Layout_Sell_HS = null;
	SH_TradeBuySell_SellOrder m_Layout_Sell_ZG = null;
	/**
	 * Assigned for ids 3012 and 3011, which onResume does not refresh.
	 */
	Layout_KXCT_QK m_Layout_KXCT_QK = null;
	Layout_KXCT_CK m_Layout_KXCT_CK = null;
	
	// 港股
	TradeBuySell_BuyOrder m_Layout_Buy_HK = null;
	TradeBuySell_SellOrder m_Layout_Sell_HK = null;
	
	// 美股
	US_TradeBuySell_BuyOrder m_Layout_Buy_US = null;
	US_TradeBuySell_SellOrder m_Layout_Sell_US = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Publishes this instance on the shared mMyApp object so it can be reached through it.
		mMyApp.mTradeTabHost_Trade = this;
	}

	@Override
	protected void onResume() {
		super.onResume();
		L.d(TAG, "onResume");
		// Only the layout for the current m_function_id is refreshed. Each field is set only after
		// getContentView_Trade has built that id, hence the null checks. Fields from earlier ids
		// stay set but are ignored here. Ids whose layouts are held only as locals, such as 103 or
		// 3003, get no refresh on resume.
		switch (m_function_id) {
		case 100:
			if (m_Layout_Trade_Keep != null) {
				m_Layout_Trade_Keep.sendRequest();
			}
			break;
		case 101:
			if (m_Layout_Buy != null) {
				m_Layout_Buy.resetCtrls();
			}
			break;
		case 102:
			if (m_Layout_Sell != null) {
				m_Layout_Sell.resetCtrls();
			}
			break;
		case 104:
			if (m_Layout_Buy_SJ != null) {
				m_Layout_Buy_SJ.resetCtrls();
			}
			break;
		case 105:
			if (m_Layout_Sell_SJ != null) {
				m_Layout_Sell_SJ.resetCtrls();
			}
			break;
		case 3000:
			if (m_Layout_Buy_HK != null) {
				m_Layout_Buy_HK.resetCtrls();
			}
			break;
		case 3001:
			if (m_Layout_Sell_HK != null) {
				m_Layout_Sell_HK.resetCtrls();
			}
			break;
		case 107:
			if (m_Layout_Trade_Keep_Stock_HK != null) {
				// Unlike case 100, this holdings layout takes an argument of 1 on its request
				// call.
				m_Layout_Trade_Keep_Stock_HK.SendRequest(1);
			}
			break;
		case 3007:
			if (m_Layout_Buy_US != null) {
				m_Layout_Buy_US.resetCtrls();
			}
			break;
		case 3008:
			if (m_Layout_Sell_US != null) {
				m_Layout_Sell_US.resetCtrls();
			}			
			break;
		default:
			break;
		}
	}

	@Override
	View getContentView_Trade(int function_id) {
		// Stays null for any id without a case, so callers get null for unknown ids.
		View m_view_Trade = null;

		switch (function_id) {
		case 100:
			m_Layout_Trade_Keep = new Layout_Trade_Keep(mContext, this);
			m_view_Trade = m_Layout_Trade_Keep;
			break;
		case 101: {
			// The Shanghai order pattern runs as follows. Inflate the buy layout, find the stock
			// board and the order view in it, link them both ways, then set trade type, function
			// id and a buy background colour. The board and order view must both exist in the XML,
			// or the casts and calls fail.
			m_view_Trade = LayoutInflater.from(mContext).inflate(R.layout.sh_trade_buysell_buyorder, null);
			SH_TradeBuySell_StockBoard m_StockBoard_Buy = (SH_TradeBuySell_StockBoard) m_view_Trade.findViewById(R.id.Stock_Board);
			m_Layout_Buy = (SH_TradeBuySell_BuyOrder) m_view_Trade.findViewById(R.id.Buy_Order);
			m_Layout_Buy.setTradeType(1);
			m_Layout_Buy.setStockBoard(m_StockBoard_Buy);
			m_Layout_Buy.setFunctionID(function_id);
			m_StockBoard_Buy.setBuySellView(m_Layout_Buy);
			m_StockBoard_Buy.setBackgroundColor(Trade_Define_UI.COLOR_BK_BUY);
			break;
		}
		case 102: {
			m_view_Trade = LayoutInflater.from(mContext).inflate(R.layout.sh_trade_buysell_sellorder, null);
			SH_TradeBuySell_StockBoard m_StockBoard_Sell = (SH_TradeBuySell_StockBoard) m_view_Trade.findViewById(R.id.Stock_Board);
			m_Layout_Sell = (SH_TradeBuySell_SellOrder) m_view_Trade.findViewById(R.id.Sell_Order);
			m_Layout_Sell.setTradeType(1);
			m_Layout_Sell.setStockBoard(m_StockBoard_Sell);
			m_Layout_Sell.setFunctionID(function_id);
			m_StockBoard_Sell.setBackgroundColor(Trade_Define_UI.COLOR_BK_SELL);
			m_StockBoard_Sell.setBuySellView(m_Layout_Sell);
			// Entry from holdings: the two lists are handed over before initFromKeepStock so that
			// it can read them. The flag is then cleared, so the next id 102 view starts blank.
			if (mIsSellFromStock) {
				m_Layout_Sell.mIsSellFromStock = true;
				m_Layout_Sell.mListExtendData = mListExtendData;
				m_Layout_Sell.mListDetailData = mListDetailData;
				m_Layout_Sell.initFromKeepStock();
				mIsSellFromStock = false;
			}
			break;
		}
		case 103: {			

			View m_view_Cancel = LayoutInflater.from(mContext).inflate(R.layout.sh_trade_buysell_cancelorder, null);
			SH_TradeBuySell_CancelOrder m_Layout_Cancel = (SH_TradeBuySell_CancelOrder) m_view_Cancel.findViewById(R.id.Cancel_Order);
			// Configures the layout, clears mMyApp.mTradeNotRequestFlag and only then sends the
			// request. Every request-sending case in this method keeps that
			// flag-before-sendRequest order.
			m_Layout_Cancel.resetCtrls();
			m_Layout_Cancel.initConfig();
			mMyApp.mTradeNotRequestFlag = false;
			m_Layout_Cancel.sendRequest();
			// Returns the Cancel_Order view found inside the inflated tree, not the inflated root
			// as cases 3003 and 3010 do.
			m_view_Trade = m_Layout_Cancel;
			
			break;
		}
		case 104: {
			m_view_Trade = LayoutInflater.from(mContext).inflate(R.layout.sh_trade_buysell_buyorder, null);
			SH_TradeBuySell_StockBoard m_StockBoard_Buy = (SH_TradeBuySell_StockBoard) m_view_Trade.findViewById(R.id.Stock_Board);
			m_Layout_Buy_SJ = (SH_TradeBuySell_BuyOrder) m_view_Trade.findViewById(R.id.Buy_Order);
			m_Layout_Buy_SJ.setTradeType(2);
			m_Layout_Buy_SJ.setStockBoard(m_StockBoard_Buy);
			m_Layout_Buy_SJ.setFunctionID(function_id);
			m_StockBoard_Buy.setBuySellView(m_Layout_Buy_SJ);
			m_StockBoard_Buy.setBackgroundColor(Trade_Define_UI.COLOR_BK_BUY);
			break;
		}
		case 105: {
			m_view_Trade = LayoutInflater.from(mContext).inflate(R.layout.sh_trade_buysell_sellorder, null);
			SH_TradeBuySell_StockBoard m_StockBoard_Sell = (SH_TradeBuySell_StockBoard) m_view_Trade.findViewById(R.id.Stock_Board);
			m_Layout_Sell_SJ = (SH_TradeBuySell_SellOrder) m_view_Trade.findViewById(R.id.Sell_Order);
			m_Layout_Sell_SJ.setTradeType(2);
			m_Layout_Sell_SJ.setStockBoard(m_StockBoard_Sell);
			m_Layout_Sell_SJ.setFunctionID(function_id);			
			m_StockBoard_Sell.setBackgroundColor(Trade_Define_UI.COLOR_BK_SELL);
			m_StockBoard_Sell.setBuySellView(m_Layout_Sell_SJ);
			break;
		}
		case 107: {
			m_Layout_Trade_Keep_Stock_HK= new Layout_Trade_Keep_Stock_HK(mContext, this);
			m_view_Trade = m_Layout_Trade_Keep_Stock_HK;
			break;
		}
		case 108: {
			// Built in code with the id passed through; not stored in a field, so onResume never
			// refreshes it.
			Layout_Trade_Query _Layout_Trade_Query = new Layout_Trade_Query(mContext, this, function_id);
			m_view_Trade = _Layout_Trade_Query;
			break;
		}
		case 109: {
			m_view_Trade = LayoutInflater.from(mContext).inflate(R.layout.sh_trade_buysell_buyorder, null);
			SH_TradeBuySell_StockBoard m_StockBoard_Buy = (SH_TradeBuySell_StockBoard) m_view_Trade.findViewById(R.id.Stock_Board);
			m_Layout_Buy_QZ = (SH_TradeBuySell_BuyOrder) m_view_Trade.findViewById(R.id.Buy_Order);
			// The BS type is set before the trade type; the rest is identical to case 101.
			m_Layout_Buy_QZ.setTradeBSType(39);
			m_Layout_Buy_QZ.setTradeType(1);			
			m_Layout_Buy_QZ.setStockBoard(m_StockBoard_Buy);
			m_Layout_Buy_QZ.setFunctionID(function_id);
			m_StockBoard_Buy.setBuySellView(m_Layout_Buy_QZ);
			m_StockBoard_Buy.setBackgroundColor(Trade_Define_UI.COLOR_BK_BUY);
			break;
		}
		case 110: {
			m_view_Trade = LayoutInflater.from(mContext).inflate(R.layout.sh_trade_buysell_sellorder, null);
			SH_TradeBuySell_StockBoard m_StockBoard_Sell = (SH_TradeBuySell_StockBoard) m_view_Trade.findViewById(R.id.Stock_Board);
			m_Layout_Sell_HS = (SH_TradeBuySell_SellOrder) m_view_Trade.findViewById(R.id.Sell_Order);
			// Same as case 102 but with BS type 64, and with no sell-from-holdings prefill.
			m_Layout_Sell_HS.setTradeBSType(64);
			m_Layout_Sell_HS.setTradeType(1);
			m_Layout_Sell_HS.setStockBoard(m_StockBoard_Sell);
			m_Layout_Sell_HS.setFunctionID(function_id);			
			m_StockBoard_Sell.setBackgroundColor(Trade_Define_UI.COLOR_BK_SELL);
			m_StockBoard_Sell.setBuySellView(m_Layout_Sell_HS);
			break;
		}
		case 111: {
			m_view_Trade = LayoutInflater.from(mContext).inflate(R.layout.sh_trade_buysell_sellorder, null);
			SH_TradeBuySell_StockBoard m_StockBoard_Sell = (SH_TradeBuySell_StockBoard) m_view_Trade.findViewById(R.id.Stock_Board);
			m_Layout_Sell_ZG = (SH_TradeBuySell_SellOrder) m_view_Trade.findViewById(R.id.Sell_Order);
			// Same as case 110 except for BS type 9.
			m_Layout_Sell_ZG.setTradeBSType(9);
			m_Layout_Sell_ZG.setTradeType(1);
			m_Layout_Sell_ZG.setStockBoard(m_StockBoard_Sell);
			m_Layout_Sell_ZG.setFunctionID(function_id);
			m_StockBoard_Sell.setBackgroundColor(Trade_Define_UI.COLOR_BK_SELL);
			m_StockBoard_Sell.setBuySellView(m_Layout_Sell_ZG);
			break;
			
		}
		case 3000: { // 港股买入下单
			View m_view_Buy = LayoutInflater.from(mContext).inflate(R.layout.trade_buysell_buyorder, null);
			m_Layout_Buy_HK = (TradeBuySell_BuyOrder) m_view_Buy.findViewById(R.id.Buy_Order);		
			// Prefill from a modify-order flow. The flag is copied, the shared lists are assigned,
			// init runs, and then the host flag is cleared.
			if (mIsinitFromModifyOrder) {// 判断是否从修改委托而来
				m_Layout_Buy_HK.mIsinitFromModifyOrder = mIsinitFromModifyOrder;
				m_Layout_Buy_HK.mListExtendData = mListExtendData;
				m_Layout_Buy_HK.mListDetailData = mListDetailData;
				m_Layout_Buy_HK.initFromModifyOrder();
				mIsinitFromModifyOrder = false;
			}
			m_view_Trade = m_Layout_Buy_HK;
			break;
		}

		case 3001: { // 港股卖出下单
			View m_view_Sell = LayoutInflater.from(mContext).inflate(R.layout.trade_buysell_sellorder, null);
			m_Layout_Sell_HK = (TradeBuySell_SellOrder) m_view_Sell.findViewById(R.id.Sell_Order);
			// Both prefill flags can be set at once. Keep-stock init then runs first and
			// modify-order init second, and both read the same two lists.
			if (mIsSellFromStock) {// 判断是否从持股而来
				m_Layout_Sell_HK.mIsSellFromStock = true;
				m_Layout_Sell_HK.mListExtendData = mListExtendData;
				m_Layout_Sell_HK.mListDetailData = mListDetailData;
				m_Layout_Sell_HK.initFromKeepStock();
				mIsSellFromStock = false;
			}
			if (mIsinitFromModifyOrder) {// 判断是否从修改委托而来
				m_Layout_Sell_HK.mIsinitFromModifyOrder = mIsinitFromModifyOrder;
				m_Layout_Sell_HK.mListExtendData = mListExtendData;
				m_Layout_Sell_HK.mListDetailData = mListDetailData;
				m_Layout_Sell_HK.initFromModifyOrder();
				mIsinitFromModifyOrder = false;
			}
			m_view_Trade = m_Layout_Sell_HK;
			break;
		}
		case 3003: { // 港股撤单
			View m_view_Cancel = LayoutInflater.from(mContext).inflate(R.layout.trade_buysell_cancelorder, null);
			TradeBuySell_CancelOrder m_Layout_Cancel = (TradeBuySell_CancelOrder) m_view_Cancel.findViewById(R.id.Cancel_Order);
			// The host is attached before resetCtrls and the request, and the list is fetched
			// immediately with argument 1.
			m_Layout_Cancel.setHostActivity(this);
			m_Layout_Cancel.resetCtrls();
			mMyApp.mTradeNotRequestFlag = false;
			m_Layout_Cancel.initConfig();
			m_Layout_Cancel.sendRequest(1);
			// Returns the inflated root rather than the inner cancel view.
			m_view_Trade = m_view_Cancel;
			break;
		}
		case 3002: { // 港股修改委托
			View m_view_Modify = LayoutInflater.from(mContext).inflate(R.layout.trade_buysell_modifyorder, null);
			TradeBuySell_ModifyOrder m_Layout_Modify = (TradeBuySell_ModifyOrder) m_view_Modify.findViewById(R.id.Modify_Order);
			// Mirrors case 3003 with the modify-order layout; the list loads at creation rather
			// than on resume.
			m_Layout_Modify.setHostActivity(this);
			m_Layout_Modify.resetCtrls();
			mMyApp.mTradeNotRequestFlag = false;
			m_Layout_Modify.initConfig();
			m_Layout_Modify.sendRequest(1);
			m_view_Trade = m_view_Modify;
			break;
		}
		case 13103: { // 可购申购数量
			// The inflated root itself is cast, so the trade_ipo_appliable layout's root element
			// must be a TradeIPO_Appliable.
			TradeIPO_Appliable m_Layout_Appliable = (TradeIPO_Appliable) LayoutInflater.from(mContext).inflate(R.layout.trade_ipo_appliable, null);
			m_Layout_Appliable.setHostActivity(this);
			m_Layout_Appliable.resetCtrls();
			mMyApp.mTradeNotRequestFlag = false;
			m_Layout_Appliable.initConfig();
			m_Layout_Appliable.sendRequest(1);
			m_view_Trade = m_Layout_Appliable;
			break;
		}
		case 3005:
		case 3006: { // 已申购列表
			TradeIPO_Applied m_Layout_Applied = (TradeIPO_Applied) LayoutInflater.from(mContext).inflate(R.layout.trade_ipo_applied, null);
			m_Layout_Applied.setHostActivity(this);
			// One layout serves both ids: 3005 sets type 1 and 3006 sets type 0.
			m_Layout_Applied.setType(function_id == 3005 ? 1 : 0);
			m_Layout_Applied.resetCtrls();
			mMyApp.mTradeNotRequestFlag = false;
			m_Layout_Applied.initConfig();
			m_Layout_Applied.sendRequest(1);
			m_view_Trade = m_Layout_Applied;
			break;
		}
		case 3004: { // IPO认购
			TradeIPO_Buy m_Layout_Buy_IPO = (TradeIPO_Buy) LayoutInflater.from(mContext).inflate(R.layout.trade_ipo_buy, null);
			// Two prefill sources: the appliable list passes only m_zqdm, and the applied list
			// passes seven fields. Each flag is cleared after use. If both are set, the
			// applied-list init runs last.
			if (mbInitFromAppliableList) {// 可购申购数
				m_Layout_Buy_IPO.initFromAppliableList(m_zqdm);
				mbInitFromAppliableList = false;
			}
			if (mbInitFromAppliedList) {// 已申购流程
				m_Layout_Buy_IPO.initFromAppliedList(m_wth, m_zqdm, m_sglb, m_rzzs, m_rzbl, m_sqsl, m_sqje);
				mbInitFromAppliedList = false;
			}
			m_view_Trade = m_Layout_Buy_IPO;
			break;
		}
		case 3007: { // 美股买入下单
			// The US buy screen follows the Hong Kong case 3000, with its own layout file.
			View m_view_Buy_US = LayoutInflater.from(mContext).inflate(R.layout.us_trade_buysell_buyorder, null);
			m_Layout_Buy_US = (US_TradeBuySell_BuyOrder) m_view_Buy_US.findViewById(R.id.Buy_Order);		
			if (mIsinitFromModifyOrder) {// 判断是否从修改委托而来
				m_Layout_Buy_US.mIsinitFromModifyOrder = mIsinitFromModifyOrder;
				m_Layout_Buy_US.mListExtendData = mListExtendData;
				m_Layout_Buy_US.mListDetailData = mListDetailData;
				m_Layout_Buy_US.initFromModifyOrder();
				mIsinitFromModifyOrder = false;
			}
			m_view_Trade = m_Layout_Buy_US;
			break;
		}
		case 3008: { // 美股卖出下单
			View m_view_Sell_US = LayoutInflater.from(mContext).inflate(R.layout.us_trade_buysell_sellorder, null);
			m_Layout_Sell_US = (US_TradeBuySell_SellOrder) m_view_Sell_US.findViewById(R.id.Sell_Order);
			// As in case 3001, keep-stock and modify-order prefills can both run, in that order,
			// on the same lists.
			if (mIsSellFromStock) {// 判断是否从持股而来
				m_Layout_Sell_US.mIsSellFromStock = true;
				m_Layout_Sell_US.mListExtendData = mListExtendData;
				m_Layout_Sell_US.mListDetailData = mListDetailData;
				m_Layout_Sell_US.initFromKeepStock();
				mIsSellFromStock = false;
			}
			if (mIsinitFromModifyOrder) {// 判断是否从修改委托而来
				m_Layout_Sell_US.mIsinitFromModifyOrder = mIsinitFromModifyOrder;
				m_Layout_Sell_US.mListExtendData = mListExtendData;
				m_Layout_Sell_US.mListDetailData = mListDetailData;
				m_Layout_Sell_US.initFromModifyOrder();
				mIsinitFromModifyOrder = false;
			}
			m_view_Trade = m_Layout_Sell_US;
			break;
		}
		case 3010: { // 美股撤单
			View m_view_Cancel_US = LayoutInflater.from(mContext).inflate(R.layout.us_trade_buysell_cancelorder, null);
			US_TradeBuySell_CancelOrder m_Layout_Cancel_US = (US_TradeBuySell_CancelOrder) m_view_Cancel_US.findViewById(R.id.Cancel_Order);
			// The US cancel list is wired and loaded at creation like case 3003, and the inflated
			// root is returned.
			m_Layout_Cancel_US.setHostActivity(this);
			m_Layout_Cancel_US.resetCtrls();
			mMyApp.mTradeNotRequestFlag = false;
			m_Layout_Cancel_US.initConfig();
			m_Layout_Cancel_US.sendRequest(1);
			m_view_Trade = m_view_Cancel_US;
			break;
		}
		case 3009: { // 美股修改委托
			View m_view_Modify_US = LayoutInflater.from(mContext).inflate(R.layout.us_trade_buysell_modifyorder, null);
			// The US modify list mirrors case 3002.
			US_TradeBuySell_ModifyOrder m_Layout_Modify_US = (US_TradeBuySell_ModifyOrder) m_view_Modify_US.findViewById(R.id.Modify_Order);
			m_Layout_Modify_US.setHostActivity(this);
			m_Layout_Modify_US.resetCtrls();
			mMyApp.mTradeNotRequestFlag = false;
			m_Layout_Modify_US.initConfig();
			m_Layout_Modify_US.sendRequest(1);
			m_view_Trade = m_view_Modify_US;
			break;
		}
		case 3012:
			// KXCT layouts for ids 3012 and 3011 are built directly in code with this host, with
			// no XML.
			m_Layout_KXCT_QK = new Layout_KXCT_QK(mContext, this);
			m_view_Trade = m_Layout_KXCT_QK;
			break;
		case 3011:
			m_Layout_KXCT_CK = new Layout_KXCT_CK(mContext, this);
			m_view_Trade = m_Layout_KXCT_CK;			
			break;
		case 3013:
			 {
				Layout_KXCT_Query_Today _Layout_Trade_Query = new Layout_KXCT_Query_Today(mContext, this, function_id);
				m_view_Trade = _Layout_Trade_Query;
				// This break sits inside the block but still ends the switch, so 3013 does not
				// fall through into 3014.
				break;			
				
			}
			
		case 3014:
		{
			// History query, built like the today query with the id passed through.
			Layout_KXCT_Query_History _Layout_Trade_Query = new Layout_KXCT_Query_History(mContext, this, function_id);
			m_view_Trade = _Layout_Trade_Query;
			break;
		}
		default:
			break;
		}

		// May be null when the id matched no case.
		return m_view_Trade;
	}

}
