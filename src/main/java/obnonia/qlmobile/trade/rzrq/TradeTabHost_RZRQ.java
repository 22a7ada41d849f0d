/*
 * Builds the content view for each numbered trade function of this tab host and routes security
 * codes coming back from query lists to the panel that was built. getContentView_RZRQ inflates a
 * layout for a function id, keeps the order panel in a field, and links it to its stock board.
 * procCodeFromSelectList later reads those fields by type or function id, so a code only lands if
 * the matching view was built first. The changeTo methods open TradeQueryActivity_Base with a
 * function id and a type in the extras. onResume refreshes only the 2010 holdings view.
 */
package obnonia.qlmobile.trade.rzrq;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import obnonia.qlmobile.R;
import obnonia.qlmobile.tools.L;
import obnonia.qlmobile.trade.ui.Layout_Trade_Keep;
import obnonia.qlmobile.trade.ui.TradeQueryActivity_Base;
import obnonia.qlmobile.trade.ui.TradeTabHost_Base;
import obnonia.qlmobile.trade.ui.Trade_Define_UI;
import obnonia.qlmobile.trade.ui.sh.SH_TradeBuySell_BuyOrder;
import obnonia.qlmobile.trade.ui.sh.SH_TradeBuySell_CancelOrder;
import obnonia.qlmobile.trade.ui.sh.SH_TradeBuySell_SellOrder;
import obnonia.qlmobile.trade.ui.sh.SH_TradeBuySell_StockBoard;

/**
 * Tab host for the RZRQ function ids 2000 to 2024, on top of the shared behaviour of
 * TradeTabHost_Base.
 */
public class TradeTabHost_RZRQ extends TradeTabHost_Base {
	public static final String TAG = TradeTabHost_RZRQ.class.getSimpleName();
	

	/**
	 * Publishes this instance on the shared app object after the base setup, so code holding
	 * mMyApp can reach the panels below. The reference is overwritten by each new instance.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	
		mMyApp.mTradeTabHost_RZRQ = this;
	}
	
	/**
	 * Only function 2010 reloads on resume, so returning to that view refreshes its data. Every
	 * other id keeps what its panel already shows.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		L.d(TAG, "onResume");
		switch (m_function_id) {
		case 2010:
			// The null check covers resuming before getContentView_RZRQ has built the 2010 view.
			if (null != m_Layout_Trade_Keep) {
				m_Layout_Trade_Keep.sendRequest();
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Returns null for any id without a case, and the caller must handle that. Each call inflates
	 * a fresh view and overwrites the panel field for its id, so only the latest panel for an id
	 * receives codes in procCodeFromSelectList.
	 */
	protected View getContentView_RZRQ(int function_id) {
		View m_view = null;
		switch (function_id)
		{
		case 2000:	// 融资买入
			{
				// The order cases all follow one pattern. Inflate the buy or sell layout, find the
				// stock board and the order panel, and set the BS type code and the trade type (1
				// or 2). Then link panel and board in both directions and colour the board for buy
				// or sell.
				m_view = LayoutInflater.from(mContext).inflate(R.layout.sh_trade_buysell_buyorder, null);
				SH_TradeBuySell_StockBoard m_StockBoard = (SH_TradeBuySell_StockBoard)m_view.findViewById(R.id.Stock_Board);
				m_Layout_RZMR = (SH_TradeBuySell_BuyOrder)m_view.findViewById(R.id.Buy_Order);
				m_Layout_RZMR.setTradeBSType(48);
				m_Layout_RZMR.setTradeType(1);
				m_Layout_RZMR.setStockBoard(m_StockBoard);
				m_Layout_RZMR.setFunctionID(function_id);
				m_StockBoard.setBackgroundColor(Trade_Define_UI.COLOR_BK_BUY);
				m_StockBoard.setBuySellView(m_Layout_RZMR);
			}
			break;
		case 2001:	// 融券卖出
			{
				m_view = LayoutInflater.from(mContext).inflate(R.layout.sh_trade_buysell_sellorder, null);
				SH_TradeBuySell_StockBoard m_StockBoard = (SH_TradeBuySell_StockBoard)m_view.findViewById(R.id.Stock_Board);
				m_Layout_RQMC = (SH_TradeBuySell_SellOrder)m_view.findViewById(R.id.Sell_Order);
				m_Layout_RQMC.setTradeBSType(49);
				m_Layout_RQMC.setTradeType(1);
				m_Layout_RQMC.setStockBoard(m_StockBoard);
				m_Layout_RQMC.setFunctionID(function_id);
				m_StockBoard.setBackgroundColor(Trade_Define_UI.COLOR_BK_SELL);
				m_StockBoard.setBuySellView(m_Layout_RQMC);
			}
			break;
		case 2002:	// 买券还券
			{
				m_view = LayoutInflater.from(mContext).inflate(R.layout.sh_trade_buysell_buyorder, null);
				SH_TradeBuySell_StockBoard m_StockBoard = (SH_TradeBuySell_StockBoard)m_view.findViewById(R.id.Stock_Board);
				m_Layout_MQHQ = (SH_TradeBuySell_BuyOrder)m_view.findViewById(R.id.Buy_Order);
				m_Layout_MQHQ.setTradeBSType(50);
				m_Layout_MQHQ.setTradeType(1);
				m_Layout_MQHQ.setStockBoard(m_StockBoard);
				m_Layout_MQHQ.setFunctionID(function_id);
				m_StockBoard.setBackgroundColor(Trade_Define_UI.COLOR_BK_BUY);
				m_StockBoard.setBuySellView(m_Layout_MQHQ);
			}
			break;
		case 2003:	// 卖券偿还
			{
				m_view = LayoutInflater.from(mContext).inflate(R.layout.sh_trade_buysell_sellorder, null);
				SH_TradeBuySell_StockBoard m_StockBoard = (SH_TradeBuySell_StockBoard)m_view.findViewById(R.id.Stock_Board);
				m_Layout_MQHK = (SH_TradeBuySell_SellOrder)m_view.findViewById(R.id.Sell_Order);
				m_Layout_MQHK.setTradeBSType(51);
				m_Layout_MQHK.setTradeType(1);
				m_Layout_MQHK.setStockBoard(m_StockBoard);
				m_Layout_MQHK.setFunctionID(function_id);
				m_StockBoard.setBackgroundColor(Trade_Define_UI.COLOR_BK_SELL);
				m_StockBoard.setBuySellView(m_Layout_MQHK);
			}
			break;
		case 2004:	// 直接还款
			{
				// No stock board is wired here. Codes reach this panel only through
				// setCodeFromRZMX (type 3) in procCodeFromSelectList.
				m_view = LayoutInflater.from(mContext).inflate(R.layout.rr_trade_buysell_zjhk_page, null);
				m_Layout_ZJHK = (RR_TradeBuySell_ZJHK)m_view.findViewById(R.id.Page_Ctrl);
				m_Layout_ZJHK.setFunctionID(function_id);
			}
			break;
		// The board is coloured and handed to the panel, but setBuySellView is not called on it,
		// unlike the order cases.
		case 2005:
			{
				m_view = LayoutInflater.from(mContext).inflate(R.layout.rr_trade_buysell_zjhq_page, null);
				SH_TradeBuySell_StockBoard m_StockBoard = (SH_TradeBuySell_StockBoard)m_view.findViewById(R.id.Stock_Board);
				m_Layout_ZJHQ = (RR_TradeBuySell_ZJHQ)m_view.findViewById(R.id.Page_Ctrl);
				m_Layout_ZJHQ.setStockBoard(m_StockBoard);
				m_Layout_ZJHQ.setFunctionID(function_id);
				m_StockBoard.setBackgroundColor(Trade_Define_UI.COLOR_BK_BUY);
			}
			break;
		case 2006:	// 委托撤单
			{
				// The cancel panel is kept in a local, not a field, so procCodeFromSelectList has
				// no route to it. The flag is cleared before the panel resets, loads its config
				// and sends its request, in that order.
				m_view = LayoutInflater.from(mContext).inflate(R.layout.sh_trade_buysell_cancelorder, null);
				SH_TradeBuySell_CancelOrder m_Layout_WTCD = (SH_TradeBuySell_CancelOrder)m_view.findViewById(R.id.Cancel_Order);
				mMyApp.mTradeNotRequestFlag = false;
				m_Layout_WTCD.resetCtrls();
				m_Layout_WTCD.initConfig();
				m_Layout_WTCD.sendRequest();
			}
			break;
		// Two ids share this panel and field. For example, id 2012 gets BS type 186 and id 2007
		// gets 1, both with trade type 1.
		case 2007:	// 担保品买入
		case 2012:
			{
				m_view = LayoutInflater.from(mContext).inflate(R.layout.sh_trade_buysell_buyorder, null);
				SH_TradeBuySell_StockBoard m_StockBoard = (SH_TradeBuySell_StockBoard)m_view.findViewById(R.id.Stock_Board);
				m_Layout_DBPMR = (SH_TradeBuySell_BuyOrder)m_view.findViewById(R.id.Buy_Order);
				m_Layout_DBPMR.setTradeBSType((2012 == function_id)?(186):(1));
				m_Layout_DBPMR.setTradeType(1);
				m_Layout_DBPMR.setStockBoard(m_StockBoard);
				m_Layout_DBPMR.setFunctionID(function_id);
				m_StockBoard.setBackgroundColor(Trade_Define_UI.COLOR_BK_BUY);
				m_StockBoard.setBuySellView(m_Layout_DBPMR);
			}
			break;
		// Same sharing as the buy case: id 2013 gets BS type 187 and id 2008 gets 2.
		case 2008:	// 担保品卖出
		case 2013:
			{
				m_view = LayoutInflater.from(mContext).inflate(R.layout.sh_trade_buysell_sellorder, null);
				SH_TradeBuySell_StockBoard m_StockBoard = (SH_TradeBuySell_StockBoard)m_view.findViewById(R.id.Stock_Board);
				m_Layout_DBPMC = (SH_TradeBuySell_SellOrder)m_view.findViewById(R.id.Sell_Order);
				m_Layout_DBPMC.setTradeBSType((2013 == function_id)?(187):(2));
				m_Layout_DBPMC.setTradeType(1);
				m_Layout_DBPMC.setStockBoard(m_StockBoard);
				m_Layout_DBPMC.setFunctionID(function_id);
				m_StockBoard.setBackgroundColor(Trade_Define_UI.COLOR_BK_SELL);
				m_StockBoard.setBuySellView(m_Layout_DBPMC);
				
				// This one-shot hand-off passes the holding lists to the sell panel and
				// initialises it from them. The flag is then cleared so a later rebuild of this
				// view starts empty.
				if (mIsSellFromStock) {
					m_Layout_DBPMC.mIsSellFromStock = true;
					m_Layout_DBPMC.mListExtendData = mListExtendData;
					m_Layout_DBPMC.mListDetailData = mListDetailData;
					m_Layout_DBPMC.initFromKeepStock();
					mIsSellFromStock  = false;
				}
			}
			break;
		// The holdings view is built in code, not inflated, and kept in a field so that onResume
		// can call sendRequest on it again.
		case 2010:
			m_Layout_Trade_Keep = new Layout_Trade_Keep(mContext, this);
			m_view = m_Layout_Trade_Keep;
			break;
		// Ids 2014 to 2024 set trade type 2, except 2019, 2020, 2022 and 2023, which set it
		// differently or not at all. The BS type codes match their counterparts under 2000 to
		// 2008.
		case 2014:	// 担保物买入
			{
				m_view = LayoutInflater.from(mContext).inflate(R.layout.sh_trade_buysell_buyorder, null);
				SH_TradeBuySell_StockBoard m_StockBoard = (SH_TradeBuySell_StockBoard)m_view.findViewById(R.id.Stock_Board);
				m_Layout_GageBuy = (SH_TradeBuySell_BuyOrder)m_view.findViewById(R.id.Buy_Order);
				m_Layout_GageBuy.setTradeBSType(186);
				m_Layout_GageBuy.setTradeType(2);
				m_Layout_GageBuy.setStockBoard(m_StockBoard);
				m_Layout_GageBuy.setFunctionID(function_id);
				m_StockBoard.setBackgroundColor(Trade_Define_UI.COLOR_BK_BUY);
				m_StockBoard.setBuySellView(m_Layout_GageBuy);
			}
			break;
		case 2015:	// 担保物卖出
			{
				m_view = LayoutInflater.from(mContext).inflate(R.layout.sh_trade_buysell_sellorder, null);
				SH_TradeBuySell_StockBoard m_StockBoard = (SH_TradeBuySell_StockBoard)m_view.findViewById(R.id.Stock_Board);
				m_Layout_GageSell = (SH_TradeBuySell_SellOrder)m_view.findViewById(R.id.Sell_Order);
				m_Layout_GageSell.setTradeBSType(187);
				m_Layout_GageSell.setTradeType(2);
				m_Layout_GageSell.setStockBoard(m_StockBoard);
				m_Layout_GageSell.setFunctionID(function_id);
				m_StockBoard.setBackgroundColor(Trade_Define_UI.COLOR_BK_SELL);
				m_StockBoard.setBuySellView(m_Layout_GageSell);
			}
			break;
		case 2016:	// 融资买入
			{
				m_view = LayoutInflater.from(mContext).inflate(R.layout.sh_trade_buysell_buyorder, null);
				SH_TradeBuySell_StockBoard m_StockBoard = (SH_TradeBuySell_StockBoard)m_view.findViewById(R.id.Stock_Board);
				m_Layout_MarginBuy = (SH_TradeBuySell_BuyOrder)m_view.findViewById(R.id.Buy_Order);
				m_Layout_MarginBuy.setTradeBSType(48);
				m_Layout_MarginBuy.setTradeType(2);
				m_Layout_MarginBuy.setStockBoard(m_StockBoard);
				m_Layout_MarginBuy.setFunctionID(function_id);
				m_StockBoard.setBackgroundColor(Trade_Define_UI.COLOR_BK_BUY);
				m_StockBoard.setBuySellView(m_Layout_MarginBuy);
			}
			break;
		case 2017:	// 买券还券
			{
				m_view = LayoutInflater.from(mContext).inflate(R.layout.sh_trade_buysell_buyorder, null);
				SH_TradeBuySell_StockBoard m_StockBoard = (SH_TradeBuySell_StockBoard)m_view.findViewById(R.id.Stock_Board);
				m_Layout_BackMarginBuy = (SH_TradeBuySell_BuyOrder)m_view.findViewById(R.id.Buy_Order);
				m_Layout_BackMarginBuy.setTradeBSType(50);
				m_Layout_BackMarginBuy.setTradeType(2);
				m_Layout_BackMarginBuy.setStockBoard(m_StockBoard);
				m_Layout_BackMarginBuy.setFunctionID(function_id);
				m_StockBoard.setBackgroundColor(Trade_Define_UI.COLOR_BK_BUY);
				m_StockBoard.setBuySellView(m_Layout_BackMarginBuy);
			}
			break;
		case 2018:	// 卖券偿还
			{
				m_view = LayoutInflater.from(mContext).inflate(R.layout.sh_trade_buysell_sellorder, null);
				SH_TradeBuySell_StockBoard m_StockBoard = (SH_TradeBuySell_StockBoard)m_view.findViewById(R.id.Stock_Board);
				// This case uses the _Layout_BackMarginSell field. Id 2024 fills
				// m_Layout_BackMarginSell with the same settings.
				_Layout_BackMarginSell = (SH_TradeBuySell_SellOrder)m_view.findViewById(R.id.Sell_Order);
				_Layout_BackMarginSell.setTradeBSType(51);
				_Layout_BackMarginSell.setTradeType(2);
				_Layout_BackMarginSell.setStockBoard(m_StockBoard);
				_Layout_BackMarginSell.setFunctionID(function_id);
				m_StockBoard.setBackgroundColor(Trade_Define_UI.COLOR_BK_SELL);
				m_StockBoard.setBuySellView(_Layout_BackMarginSell);
			}
			break;
		case 2019:	// 担保品划转
			{
				m_view = LayoutInflater.from(mContext).inflate(R.layout.rr_trade_buysell_dbphz_page, null);
				SH_TradeBuySell_StockBoard m_StockBoard = (SH_TradeBuySell_StockBoard)m_view.findViewById(R.id.Stock_Board);
				m_Layout_DBPHZ = (RR_TradeBuySell_DBPHZ)m_view.findViewById(R.id.Page_Ctrl);
				m_Layout_DBPHZ.setStockBoard(m_StockBoard);
				m_Layout_DBPHZ.setFunctionID(function_id);
				m_StockBoard.setBackgroundColor(Trade_Define_UI.COLOR_BK_BUY);
			}
			break;
		case 2020:	// 担保品撤单
			{
				// As in 2006, the panel stays local. The flag is cleared before reset, config and
				// request.
				m_view = LayoutInflater.from(mContext).inflate(R.layout.rr_trade_buysell_cancelorder_dbpcd, null);
				RR_TradeBuySell_CancelOrder_DBPHZ m_Layout_DBPHZCD = (RR_TradeBuySell_CancelOrder_DBPHZ)m_view.findViewById(R.id.Cancel_Order);
				mMyApp.mTradeNotRequestFlag = false;
				m_Layout_DBPHZCD.resetCtrls();
				m_Layout_DBPHZCD.initConfig();
				m_Layout_DBPHZCD.sendRequest();
			}
			break;
		case 2021:	// 融券卖出
			{
				m_view = LayoutInflater.from(mContext).inflate(R.layout.sh_trade_buysell_sellorder, null);
				SH_TradeBuySell_StockBoard m_StockBoard = (SH_TradeBuySell_StockBoard)m_view.findViewById(R.id.Stock_Board);
				m_Layout_MarginSell = (SH_TradeBuySell_SellOrder)m_view.findViewById(R.id.Sell_Order);
				m_Layout_MarginSell.setTradeBSType(49);
				m_Layout_MarginSell.setTradeType(2);
				m_Layout_MarginSell.setStockBoard(m_StockBoard);
				m_Layout_MarginSell.setFunctionID(function_id);
				m_StockBoard.setBackgroundColor(Trade_Define_UI.COLOR_BK_SELL);
				m_StockBoard.setBuySellView(m_Layout_MarginSell);
			}
			break;
		case 2022:	// 卖券偿还
			{
				m_view = LayoutInflater.from(mContext).inflate(R.layout.sh_trade_buysell_sellorder, null);
				SH_TradeBuySell_StockBoard m_StockBoard = (SH_TradeBuySell_StockBoard)m_view.findViewById(R.id.Stock_Board);
				// This case has BS type 51 and trade type 1 like 2003, but it fills _Layout_MQHK,
				// not m_Layout_MQHK.
				_Layout_MQHK = (SH_TradeBuySell_SellOrder)m_view.findViewById(R.id.Sell_Order);
				_Layout_MQHK.setTradeBSType(51);
				_Layout_MQHK.setTradeType(1);
				_Layout_MQHK.setStockBoard(m_StockBoard);
				_Layout_MQHK.setFunctionID(function_id);
				m_StockBoard.setBackgroundColor(Trade_Define_UI.COLOR_BK_SELL);
				m_StockBoard.setBuySellView(_Layout_MQHK);
			}
			break;
		case 2023:	// 直接还款
			{
				m_view = LayoutInflater.from(mContext).inflate(R.layout.rr_trade_buysell_zjhk_page, null);
				// This uses the _Layout_ZJHK field, which procCodeFromSelectList never reads. Type
				// 3 goes to m_Layout_ZJHK from 2004.
				_Layout_ZJHK = (RR_TradeBuySell_ZJHK)m_view.findViewById(R.id.Page_Ctrl);
				_Layout_ZJHK.setFunctionID(function_id);
			}
			break;
		case 2024:	// 卖券还款
			{
				m_view = LayoutInflater.from(mContext).inflate(R.layout.sh_trade_buysell_sellorder, null);
				SH_TradeBuySell_StockBoard m_StockBoard = (SH_TradeBuySell_StockBoard)m_view.findViewById(R.id.Stock_Board);
				m_Layout_BackMarginSell = (SH_TradeBuySell_SellOrder)m_view.findViewById(R.id.Sell_Order);
				m_Layout_BackMarginSell.setTradeBSType(51);
				m_Layout_BackMarginSell.setTradeType(2);
				m_Layout_BackMarginSell.setStockBoard(m_StockBoard);
				m_Layout_BackMarginSell.setFunctionID(function_id);
				m_StockBoard.setBackgroundColor(Trade_Define_UI.COLOR_BK_SELL);
				m_StockBoard.setBuySellView(m_Layout_BackMarginSell);
			}
			break;
		default:
			break;
		}
		
		return m_view;
	}
	
	/**
	 * Opens the query screen with function id 12102. _type is passed through as "Type", the same
	 * key procCodeFromSelectList switches on.
	 */
	public void changeToSelectRQFZ(int _type) {
		Bundle m_bundle = new Bundle();
		Intent m_stockIntent = new Intent(this, TradeQueryActivity_Base.class);
		m_bundle.putInt("function_id", 12102);
		m_bundle.putInt("Type", _type);
		m_stockIntent.putExtras(m_bundle);
		startActivity(m_stockIntent);
	}
	
	/**
	 * Same as changeToSelectRQFZ, but with function id 12103.
	 */
	public void changeToSelectRZMX(int _type) {
		Bundle m_bundle = new Bundle();
		Intent m_stockIntent = new Intent(this, TradeQueryActivity_Base.class);
		m_bundle.putInt("function_id", 12103);
		m_bundle.putInt("Type", _type);
		m_stockIntent.putExtras(m_bundle);
		startActivity(m_stockIntent);
	}
	
	/**
	 * General form of the two methods above, with the caller choosing the function id.
	 */
	public void changeToQuery(int _type, int function_id) {
		Bundle m_bundle = new Bundle();
		Intent m_stockIntent = new Intent(this, TradeQueryActivity_Base.class);
		m_bundle.putInt("function_id", function_id);
		m_bundle.putInt("Type", _type);
		m_stockIntent.putExtras(m_bundle);
		startActivity(m_stockIntent);
	}
	
	/**
	 * Delivers a chosen code to one panel. _type is either a small list type (1 to 3) or a
	 * function id. A null or empty code is logged and dropped. Unknown types, and ids whose view
	 * is not built yet (null field), are ignored without notice.
	 */
	public void procCodeFromSelectList(int _type, String _code) {
    	if (_code == null || _code.length() <= 0) {
    		L.e(TAG, "procCodeFromSelectList--->code");
    		return;
    	}
    	
    	switch (_type) {
    	// Type 1 goes to the 2005 panel through setCodeFromRQFZ. Types 2 and 3 use setCodeFromRZMX
    	// on the 2003 and 2004 panels.
    	case 1:
    		if (null != m_Layout_ZJHQ) {
    			m_Layout_ZJHQ.setCodeFromRQFZ(_code);
    		}
    		break;
    	case 2:
    		if (null != m_Layout_MQHK) {
    			m_Layout_MQHK.setCodeFromRZMX(_code);
    		}
    		break;
    	case 3:
    		if (null != m_Layout_ZJHK) {
    			m_Layout_ZJHK.setCodeFromRZMX(_code);
    		}
    		break;
    	// Function-id cases call initFromQuery on the field the same id fills in
    	// getContentView_RZRQ. Ids 2004, 2006, 2010, 2020 and 2023 have no case here.
    	case 2000:		// 融资买入
    		if (null != m_Layout_RZMR) {
    			m_Layout_RZMR.initFromQuery(_code);
    		}
			break;
    	case 2001:		// 融券卖出
    		if (null != m_Layout_RQMC) {
    			m_Layout_RQMC.initFromQuery(_code);
    		}
			break;
    	case 2002:		// 买券还券
    		if (null != m_Layout_MQHQ) {
    			m_Layout_MQHQ.initFromQuery(_code);
    		}
			break;
    	case 2003:		// 卖券还款
    		if (null != m_Layout_MQHK) {
    			m_Layout_MQHK.initFromQuery(_code);
    		}
			break;
    	case 2005:
    		if (null != m_Layout_ZJHQ) {
    			m_Layout_ZJHQ.initFromQuery(_code);
    		}
			break;
    	case 2007:		// 担保品买入
    	// Both ids share one field, so the panel built last receives the code.
    	case 2012:
    		if (null != m_Layout_DBPMR) {
    			m_Layout_DBPMR.initFromQuery(_code);
    		}
			break;
    	case 2008:		// 担保品卖出
    	case 2013:
    		if (null != m_Layout_DBPMC) {
    			m_Layout_DBPMC.initFromQuery(_code);
    		}
			break;
    	case 2014:	// 担保物买入
    		if (null != m_Layout_GageBuy) {
    			m_Layout_GageBuy.initFromQuery(_code);
    		}
			break;
    	case 2015:	// 担保物卖出
    		if (null != m_Layout_GageSell) {
    			m_Layout_GageSell.initFromQuery(_code);
    		}
			break;
    	case 2016:	// 融资买入
    		if (null != m_Layout_MarginBuy) {
    			m_Layout_MarginBuy.initFromQuery(_code);
    		}
			break;
    	case 2017:	// 买券还券
    		if (null != m_Layout_BackMarginBuy) {
    			m_Layout_BackMarginBuy.initFromQuery(_code);
    		}
			break;
    	case 2018:	// 卖券还款
    		if (null != _Layout_BackMarginSell) {
    			_Layout_BackMarginSell.initFromQuery(_code);
    		}
			break;
    	case 2019:	//担保品划转
    		if (null != m_Layout_DBPHZ) {
    			m_Layout_DBPHZ.initFromQuery(_code);
    		}
			break;
    	case 2021:	// 融券卖出
    		if (null != m_Layout_MarginSell) {
    			m_Layout_MarginSell.initFromQuery(_code);
    		}
			break;
    	case 2022:		// 卖券还款
    		if (null != _Layout_MQHK) {
    			_Layout_MQHK.initFromQuery(_code);
    		}
			break;
    	case 2024:		// 卖券还款
    		if (null != m_Layout_BackMarginSell) {
    			m_Layout_BackMarginSell.initFromQuery(_code);
    		}
			break;
    	default:
    		break;
    	}
    }
	
	/**
	 * Panel fields are filled only by getContentView_RZRQ and stay null until their id is built.
	 * Each field keeps the most recent panel for its id.
	 */
	SH_TradeBuySell_BuyOrder m_Layout_RZMR = null; 			// 融资买入
	SH_TradeBuySell_SellOrder m_Layout_RQMC = null;			// 融券卖出
	SH_TradeBuySell_BuyOrder m_Layout_MQHQ = null;			// 买券还券
	SH_TradeBuySell_SellOrder m_Layout_MQHK = null;			// 卖券还款
	RR_TradeBuySell_ZJHK m_Layout_ZJHK = null;				// 直接还款
	RR_TradeBuySell_ZJHQ m_Layout_ZJHQ = null;
	SH_TradeBuySell_BuyOrder m_Layout_DBPMR = null;			// 担保品买入
	SH_TradeBuySell_SellOrder m_Layout_DBPMC = null;		// 担保品卖出
	/**
	 * Kept so that onResume can refresh it. Unlike the others, this is the whole content view, not
	 * a child found inside it.
	 */
	Layout_Trade_Keep m_Layout_Trade_Keep = null;
	SH_TradeBuySell_BuyOrder m_Layout_GageBuy = null;		//担保物买入
	SH_TradeBuySell_SellOrder m_Layout_GageSell = null;		//担保物卖出
	SH_TradeBuySell_BuyOrder m_Layout_MarginBuy = null;			// 融资买入
	SH_TradeBuySell_BuyOrder m_Layout_BackMarginBuy = null;			// 买券还券
	/**
	 * This field is for id 2018, and m_Layout_BackMarginSell below is for id 2024.
	 */
	SH_TradeBuySell_SellOrder _Layout_BackMarginSell = null;			// 卖券还款
	RR_TradeBuySell_DBPHZ m_Layout_DBPHZ = null;			// 担保品划转
	SH_TradeBuySell_SellOrder m_Layout_MarginSell = null;			// 融券卖出
	/**
	 * This field is for id 2022, and it is separate from m_Layout_MQHK, which id 2003 fills.
	 */
	SH_TradeBuySell_SellOrder _Layout_MQHK = null;			// 卖券还款
	SH_TradeBuySell_SellOrder m_Layout_BackMarginSell = null;			// 卖券还款
	/**
	 * This field is for id 2023 and is set there, but no code here reads it.
	 */
	RR_TradeBuySell_ZJHK _Layout_ZJHK = null;	
}
