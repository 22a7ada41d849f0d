/*
 * Builds and keeps the trading pages this tab host shows, picked by an integer function id:
 * A-share limit and market-price orders, holdings, cancel, query, Hong Kong and US buy, sell,
 * modify and cancel orders, and IPO lists. procFunctionID_Normal asks getContentView_Finance for a
 * view first and falls back to the base class when that returns null. Order and holdings pages are
 * cached in fields, so onResume can refresh the one matching m_function_id. One-shot flags from
 * the base class (mIsSellFromStock, mIsinitFromModifyOrder, mbInitFromAppliableList,
 * mbInitFromAppliedList) pass shared data into the next page built and are cleared once used.
 * startContract shows a confirmation dialog and then opens TradeFinanceContractActivity.
 */
package obnonia.qlmobile.trade.finance;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import java.util.ArrayList;

import obnonia.qlmobile.R;
import obnonia.qlmobile.tools.L;
import obnonia.qlmobile.trade.data.TradeDataClass;
import obnonia.qlmobile.trade.fund.Layout_Fund_FXCP;
import obnonia.qlmobile.trade.ui.Layout_Trade_Keep;
import obnonia.qlmobile.trade.ui.Layout_Trade_Keep_Stock_HK;
import obnonia.qlmobile.trade.ui.Layout_Trade_Query;
import obnonia.qlmobile.trade.ui.TradeFinanceContractActivity;
import obnonia.qlmobile.trade.ui.TradeTabHost_Base;
import obnonia.qlmobile.trade.ui.Trade_Define_UI;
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

/**
 * 融资融券
 */

public class TradeTabHost_Finance extends TradeTabHost_Base {
	/**
	 * Log tag used by the L.d and L.e calls in this class.
	 */
	public static final String TAG = TradeTabHost_Finance.class.getSimpleName();
	
	/****************融资融券*******************/
	Layout_Trade_Keep m_Layout_Trade_Keep;
	/**
	 * Set when function 100 or 107 is built, so onResume can send their requests again; null until
	 * then.
	 */
	Layout_Trade_Keep_Stock_HK m_Layout_Trade_Keep_Stock_HK;
    // 港股通买卖委托
    TradeBuySell_BuyOrder m_Layout_Buy_HK;
    /**
     * Hong Kong order pages built for ids 3000 and 3001, kept so onResume can reset their
     * controls.
     */
    TradeBuySell_SellOrder m_Layout_Sell_HK;

    // A股买卖委托
    SH_TradeBuySell_BuyOrder m_Layout_Buy;
    /**
     * Limit-price A-share pages for ids 101 and 102, built with trade type 1.
     */
    SH_TradeBuySell_SellOrder m_Layout_Sell;

    // 市价买卖委托
    SH_TradeBuySell_BuyOrder m_Layout_Buy_SJ;
    /**
     * Same classes as the pair above, but built for ids 104 and 105 with trade type 2.
     */
    SH_TradeBuySell_SellOrder m_Layout_Sell_SJ;


    // 美股买卖委托
    US_TradeBuySell_BuyOrder m_Layout_Buy_US;
    /**
     * US order pages for ids 3007 and 3008.
     */
    US_TradeBuySell_SellOrder m_Layout_Sell_US;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Stores this instance on the application object after the base setup, so code holding
		// mMyApp can reach this host.
		mMyApp.mTradeTabHost_Finance = this;
	}

	
	@Override
	protected void onResume() {
		super.onResume();
		L.d(TAG, "onResume");
		// Each case null-checks its field because the field is set only after
		// getContentView_Finance has built that page. Holdings pages (100, 107) send their request
		// again; order pages reset their controls. Ids such as 103 or 3002 fall to default and are
		// not refreshed here.
		switch (m_function_id) {
		case 100:
			if (null != m_Layout_Trade_Keep) {
                m_Layout_Trade_Keep.sendRequest();
			}
			break;
		case 101:
			if (null != m_Layout_Buy) {
				m_Layout_Buy.resetCtrls();
			}
			break;
		case 102:
			if (null != m_Layout_Sell) {
				m_Layout_Sell.resetCtrls();
			}
			break;
		case 104:
			if (null != m_Layout_Buy_SJ) {
				m_Layout_Buy_SJ.resetCtrls();
			}
			break;
		case 105:
			if (null != m_Layout_Sell_SJ) {
				m_Layout_Sell_SJ.resetCtrls();
			}
			break;
		case 107:
			if (null != m_Layout_Trade_Keep_Stock_HK) {
				m_Layout_Trade_Keep_Stock_HK.SendRequest(1);
			}
			break;
		case 3000:
			if (null != m_Layout_Buy_HK) {
				m_Layout_Buy_HK.resetCtrls();
			}
			break;
		case 3001:
			if (null != m_Layout_Sell_HK) {
				m_Layout_Sell_HK.resetCtrls();
			}
			break;
		case 3007:
			if (null != m_Layout_Buy_US) {
				m_Layout_Buy_US.resetCtrls();
			}
			break;
		case 3008:
			if (null != m_Layout_Sell_US) {
				m_Layout_Sell_US.resetCtrls();
			}
			break;

		default:
			break;
		}
	}
	
	
	// the finance menu uses the stock pages' function ids, which the base sends to getContentView_Trade
	@Override
	protected View procFunctionID_Normal(int function_id) {
		// A null from getContentView_Finance means the id is not handled here; for example 1007
		// gets null there and goes to the base class.
		View view = getContentView_Finance(function_id);
		return view != null ? view : super.procFunctionID_Normal(function_id);
	}

	/* 
	 * return content view for the given function id
	 */
	View getContentView_Finance(int function_id) {
		// Holds the result for every case, not only sell pages; it stays null for any id without a
		// case.
		View m_view_Sell = null;
		
		switch (function_id) {
		case 100:
			// A new holdings view is made on each call, replacing the one onResume would refresh.
			m_Layout_Trade_Keep = new Layout_Trade_Keep(mContext, this);
			m_view_Sell = m_Layout_Trade_Keep;
			break;
		case 101:// 买入股票
			// The layout root holds both the stock board and the order view, and that root is
			// returned. The Hong Kong and US order cases below return the order view instead.
			m_view_Sell = LayoutInflater.from(mContext).inflate(R.layout.sh_trade_buysell_buyorder, null);
			SH_TradeBuySell_StockBoard m_StockBoard_Buy = (SH_TradeBuySell_StockBoard) m_view_Sell.findViewById(R.id.Stock_Board);
			m_Layout_Buy = (SH_TradeBuySell_BuyOrder) m_view_Sell.findViewById(R.id.Buy_Order);
			// Trade type 1 marks the limit-price page; case 104 uses the same classes with 2.
			m_Layout_Buy.setTradeType(1);
			m_Layout_Buy.setStockBoard(m_StockBoard_Buy);
			m_Layout_Buy.setFunctionID(function_id);
			
			// The board and the order view are linked both ways: the order gets the board, and the
			// board gets the order.
			m_StockBoard_Buy.setBuySellView(m_Layout_Buy);
			m_StockBoard_Buy.setBackgroundColor(Trade_Define_UI.COLOR_BK_BUY);
			break;
		case 102:// 卖出股票
			m_view_Sell = LayoutInflater.from(mContext).inflate(R.layout.sh_trade_buysell_sellorder, null);
			SH_TradeBuySell_StockBoard m_StockBoard_Sell = (SH_TradeBuySell_StockBoard) m_view_Sell.findViewById(R.id.Stock_Board);
			m_Layout_Sell = (SH_TradeBuySell_SellOrder) m_view_Sell.findViewById(R.id.Sell_Order);
			m_Layout_Sell.setTradeType(1);
			m_Layout_Sell.setStockBoard(m_StockBoard_Sell);
			m_Layout_Sell.setFunctionID(function_id);
			m_StockBoard_Sell.setBackgroundColor(Trade_Define_UI.COLOR_BK_SELL);
			m_StockBoard_Sell.setBuySellView(m_Layout_Sell);
			
			// One-shot hand-off: the host's shared lists are assigned to the sell page, which then
			// initialises from them. The flag is cleared so the next build of 102 starts empty.
			if (mIsSellFromStock) {
				m_Layout_Sell.mIsSellFromStock = true;
				m_Layout_Sell.mListExtendData = mListExtendData;
				m_Layout_Sell.mListDetailData = mListDetailData;
				m_Layout_Sell.initFromKeepStock();
				
				mIsSellFromStock = false;
			}
			break;
		case 103:// 撤单
			View m_view_Cancel = LayoutInflater.from(mContext).inflate(R.layout.sh_trade_buysell_cancelorder, null);
			SH_TradeBuySell_CancelOrder m_Layout_Cancel = (SH_TradeBuySell_CancelOrder) m_view_Cancel.findViewById(R.id.Cancel_Order);
			// Controls are reset and configured, the app-wide mTradeNotRequestFlag is cleared, and
			// then the request is sent. The IPO and order-list cases below follow the same order.
			m_Layout_Cancel.resetCtrls();
			m_Layout_Cancel.initConfig();
			mMyApp.mTradeNotRequestFlag = false;
			m_Layout_Cancel.sendRequest();
			m_view_Sell  = m_Layout_Cancel;
			break;
		case 104:// 买入市价
			m_view_Sell = LayoutInflater.from(mContext).inflate(R.layout.sh_trade_buysell_buyorder, null);
			SH_TradeBuySell_StockBoard m_StockBoard_Buy_SJ = (SH_TradeBuySell_StockBoard) m_view_Sell.findViewById(R.id.Stock_Board);
			m_Layout_Buy_SJ = (SH_TradeBuySell_BuyOrder) m_view_Sell.findViewById(R.id.Buy_Order);
			// Trade type 2 tells these pages apart from the limit-price pages for 101 and 102,
			// which share the same layout.
			m_Layout_Buy_SJ.setTradeType(2);
			m_Layout_Buy_SJ.setStockBoard(m_StockBoard_Buy_SJ);
			m_Layout_Buy_SJ.setFunctionID(function_id);
			
			m_StockBoard_Buy_SJ.setBuySellView(m_Layout_Buy_SJ);
			m_StockBoard_Buy_SJ.setBackgroundColor(Trade_Define_UI.COLOR_BK_BUY);
			break;
		case 105:// 卖出市价
			m_view_Sell = LayoutInflater.from(mContext).inflate(R.layout.sh_trade_buysell_sellorder, null);
			SH_TradeBuySell_StockBoard m_StockBoard_Sell_SJ = (SH_TradeBuySell_StockBoard) m_view_Sell.findViewById(R.id.Stock_Board);
			m_Layout_Sell_SJ = (SH_TradeBuySell_SellOrder) m_view_Sell.findViewById(R.id.Sell_Order);
			m_Layout_Sell_SJ.setTradeType(2);
			m_Layout_Sell_SJ.setStockBoard(m_StockBoard_Sell_SJ);
			m_Layout_Sell_SJ.setFunctionID(function_id);
			m_StockBoard_Sell_SJ.setBackgroundColor(Trade_Define_UI.COLOR_BK_SELL);
			m_StockBoard_Sell_SJ.setBuySellView(m_Layout_Sell_SJ);
			break;

		case 107:
			m_Layout_Trade_Keep_Stock_HK = new Layout_Trade_Keep_Stock_HK(mContext, this);
			m_view_Sell = m_Layout_Trade_Keep_Stock_HK;
			break;
		case 108:
			// The query page is given its function id, 108.
			Layout_Trade_Query _Layout_Trade_Query = new Layout_Trade_Query(mContext, this, function_id);
			m_view_Sell = _Layout_Trade_Query;
			break;
		case 3001:// 卖出
			View m_view_Sell_HK = LayoutInflater.from(mContext).inflate(R.layout.trade_buysell_sellorder, null);
			m_Layout_Sell_HK = (TradeBuySell_SellOrder) m_view_Sell_HK.findViewById(R.id.Sell_Order);
			
			// Both one-shot flags can be set at once. In that case the keep-stock setup runs
			// first, then the modify-order setup assigns the same lists and runs its own
			// initialisation, and both flags end up cleared.
			if (mIsSellFromStock) {
				m_Layout_Sell_HK.mIsSellFromStock = true;
				m_Layout_Sell_HK.mListExtendData = mListExtendData;
				m_Layout_Sell_HK.mListDetailData = mListDetailData;
				m_Layout_Sell_HK.initFromKeepStock();
				mIsSellFromStock = false;
			}
			if (mIsinitFromModifyOrder) {
				m_Layout_Sell_HK.mIsinitFromModifyOrder = true;
				m_Layout_Sell_HK.mListExtendData = mListExtendData;
				m_Layout_Sell_HK.mListDetailData = mListDetailData;
				m_Layout_Sell_HK.initFromModifyOrder();
				mIsinitFromModifyOrder = false;
			}
			// The order view found by id is returned, not the inflated root m_view_Sell_HK.
			m_view_Sell = m_Layout_Sell_HK;
			break;
		case 3000:// 买入
			View m_view_Buy = LayoutInflater.from(mContext).inflate(R.layout.trade_buysell_buyorder, null);
			m_Layout_Buy_HK = (TradeBuySell_BuyOrder) m_view_Buy.findViewById(R.id.Buy_Order);
			// Only the modify-order hand-off applies to Hong Kong buy; mIsSellFromStock is not
			// read in this case.
			if (mIsinitFromModifyOrder) {
				m_Layout_Buy_HK.mIsinitFromModifyOrder = true;
				m_Layout_Buy_HK.mListExtendData = mListExtendData;
				m_Layout_Buy_HK.mListDetailData = mListDetailData;
				m_Layout_Buy_HK.initFromModifyOrder();
				mIsinitFromModifyOrder = false;
			}
			m_view_Sell = m_Layout_Buy_HK;
			break;
		case 3002:// 改单
			View m_view_Modify = LayoutInflater.from(mContext).inflate(R.layout.trade_buysell_modifyorder, null);
			TradeBuySell_ModifyOrder m_Layout_Modify = (TradeBuySell_ModifyOrder) m_view_Modify.findViewById(R.id.Modify_Order);
			m_Layout_Modify.setHostActivity(this);
			m_Layout_Modify.resetCtrls();
			mMyApp.mTradeNotRequestFlag = false;
			m_Layout_Modify.initConfig();
			m_Layout_Modify.sendRequest(1);
			// Here the inflated root is returned rather than the modify-order view inside it.
			m_view_Sell = m_view_Modify;
			break;
		case 3003:// 撤单
			View m_view_Cancel_HK = LayoutInflater.from(mContext).inflate(R.layout.trade_buysell_cancelorder, null);
			TradeBuySell_CancelOrder m_Layout_Cancel_HK = (TradeBuySell_CancelOrder) m_view_Cancel_HK.findViewById(R.id.Cancel_Order);
			m_Layout_Cancel_HK.setHostActivity(this);
			m_Layout_Cancel_HK.resetCtrls();
			mMyApp.mTradeNotRequestFlag = false;
			m_Layout_Cancel_HK.initConfig();
			m_Layout_Cancel_HK.sendRequest(1);
			m_view_Sell  = m_view_Cancel_HK;
			break;
		case 3004:// 申购IPO
			// The root of trade_ipo_buy is cast straight to TradeIPO_Buy, with no findViewById
			// lookup.
			TradeIPO_Buy m_Layout_Buy_IPO = (TradeIPO_Buy) LayoutInflater.from(mContext).inflate(R.layout.trade_ipo_buy, null);
			// The appliable-list hand-off passes only the security code m_zqdm. The applied-list
			// hand-off passes the full set of stored application fields. Each flag is cleared
			// after use.
			if (mbInitFromAppliableList) {
				m_Layout_Buy_IPO.initFromAppliableList(m_zqdm);
				
				mbInitFromAppliableList = false;
			}
			if (mbInitFromAppliedList) {
				m_Layout_Buy_IPO.initFromAppliedList(m_wth, m_zqdm, m_sglb, m_rzzs, m_rzbl, m_sqsl, m_sqje);
				
				mbInitFromAppliedList = false;
			}
			m_view_Sell = m_Layout_Buy_IPO;
			break;
		case 3005:
			TradeIPO_Applied m_Layout_Applied = (TradeIPO_Applied) LayoutInflater.from(mContext).inflate(R.layout.trade_ipo_applied, null);
			m_Layout_Applied.setHostActivity(this);
			// Cases 3005 and 3006 inflate the same layout and differ only in setType: 1 here and 0
			// in 3006.
			m_Layout_Applied.setType(1);
			m_Layout_Applied.resetCtrls();
			mMyApp.mTradeNotRequestFlag = false;
			m_Layout_Applied.initConfig();
			m_Layout_Applied.sendRequest(1);
			m_view_Sell = m_Layout_Applied;
			break;
		case 3006:
			TradeIPO_Applied m_Layout_Applied2 = (TradeIPO_Applied) LayoutInflater.from(mContext).inflate(R.layout.trade_ipo_applied, null);
			m_Layout_Applied2.setHostActivity(this);
			m_Layout_Applied2.setType(0);
			m_Layout_Applied2.resetCtrls();
			mMyApp.mTradeNotRequestFlag = false;
			m_Layout_Applied2.initConfig();
			m_Layout_Applied2.sendRequest(1);
			m_view_Sell = m_Layout_Applied2;
			break;
		case 3007:// 买入
			// Mirrors case 3000 with the US layout and class.
			View m_view_Buy_US = LayoutInflater.from(mContext).inflate(R.layout.us_trade_buysell_buyorder, null);
			m_Layout_Buy_US = (US_TradeBuySell_BuyOrder) m_view_Buy_US.findViewById(R.id.Buy_Order);
			if (mIsinitFromModifyOrder) {
				m_Layout_Buy_US.mIsinitFromModifyOrder = true;
				m_Layout_Buy_US.mListExtendData = mListExtendData;
				m_Layout_Buy_US.mListDetailData = mListDetailData;
				m_Layout_Buy_US.initFromModifyOrder();
				mIsinitFromModifyOrder = false;
			}
			m_view_Sell = m_Layout_Buy_US;
			break;
		case 3008:// 卖出
			View m_view_Sell_US = LayoutInflater.from(mContext).inflate(R.layout.us_trade_buysell_sellorder, null);
			m_Layout_Sell_US = (US_TradeBuySell_SellOrder) m_view_Sell_US.findViewById(R.id.Sell_Order);
			// Same two one-shot hand-offs as case 3001, in the same order.
			if (mIsSellFromStock) {
				m_Layout_Sell_US.mIsSellFromStock = true;
				m_Layout_Sell_US.mListExtendData = mListExtendData;
				m_Layout_Sell_US.mListDetailData = mListDetailData;
				m_Layout_Sell_US.initFromKeepStock();
				mIsSellFromStock = false;
			}
			if (mIsinitFromModifyOrder) {
				m_Layout_Sell_US.mIsinitFromModifyOrder = true;
				m_Layout_Sell_US.mListExtendData = mListExtendData;
				m_Layout_Sell_US.mListDetailData = mListDetailData;
				m_Layout_Sell_US.initFromModifyOrder();
				mIsinitFromModifyOrder = false;
			}
			m_view_Sell = m_Layout_Sell_US;
			break;
		case 3009:// 改单
			View m_view_Modify_US = LayoutInflater.from(mContext).inflate(R.layout.us_trade_buysell_modifyorder, null);
			US_TradeBuySell_ModifyOrder m_Layout_Modify_US = (US_TradeBuySell_ModifyOrder) m_view_Modify_US.findViewById(R.id.Modify_Order);
			m_Layout_Modify_US.setHostActivity(this);
			m_Layout_Modify_US.resetCtrls();
			mMyApp.mTradeNotRequestFlag = false;
			m_Layout_Modify_US.initConfig();
			m_Layout_Modify_US.sendRequest(1);
			m_view_Sell = m_view_Modify_US;
			break;
		case 3010:// 撤单
			View m_view_Cancel_US = LayoutInflater.from(mContext).inflate(R.layout.us_trade_buysell_cancelorder, null);
			US_TradeBuySell_CancelOrder m_Layout_Cancel_US = (US_TradeBuySell_CancelOrder) m_view_Cancel_US.findViewById(R.id.Cancel_Order);
			m_Layout_Cancel_US.setHostActivity(this);
			m_Layout_Cancel_US.resetCtrls();
			mMyApp.mTradeNotRequestFlag = false;
			m_Layout_Cancel_US.initConfig();
			m_Layout_Cancel_US.sendRequest(1);
			m_view_Sell  = m_view_Cancel_US;
			break;

		case 13103:// 可申购
			// Same reset, configure, clear-flag and request sequence as 3005, with the
			// appliable-IPO layout.
			TradeIPO_Appliable m_Layout_Appliable = (TradeIPO_Appliable) LayoutInflater.from(mContext).inflate(R.layout.trade_ipo_appliable, null);
			m_Layout_Appliable.setHostActivity(this);
			m_Layout_Appliable.resetCtrls();
			mMyApp.mTradeNotRequestFlag = false;
			m_Layout_Appliable.initConfig();
			m_Layout_Appliable.sendRequest(1);
			m_view_Sell = m_Layout_Appliable;
			
			break;

		default:
			break;
		}
		
		// Null when function_id matched no case, which lets procFunctionID_Normal use the base
		// class.
		return m_view_Sell;
	}
	
	/**
	 * Returns a view only for id 1007 and null for every other id. That page is built from the
	 * context alone, with no host reference passed.
	 */
	protected View getContentView_Fund(int function_id) {
		View m_view_Sell = null;
		
		switch (function_id) {
		case 1007:
			Layout_Fund_FXCP m_Layout_Fund_FXCP = new Layout_Fund_FXCP(mContext);
			m_view_Sell = m_Layout_Fund_FXCP;
			break;
		default:
			break;
		}
		
		return m_view_Sell;
	}
	
	
	
	/**
	 * Parses protocal into a list of items. If the list is null or empty, only an error is logged.
	 * Otherwise a dialog lists the items, and confirming it starts the contract activity.
	 */
	public void startContract(String zqdm, String htbh, String protocal) {
		ArrayList<TradeDataClass.tagProtocal_148_45> list = TradeDataClass.analy_148_45(protocal);
		if (null != list && list.size() > 0) {
			String msg = new String();
			msg = "尊敬的客户：\r\n" +
					"\t请您在正式签署合同前，按照系统给定的先后顺序和提示仔细阅读如下条目对应的内容，全部同意接受后方可提交合同签署请求：\r\n";
			
			// Items are numbered from 1. For example, two entries give a tab-indented "1. name"
			// line and a "2. name" line, each ending in CRLF.
			for (int i = 0; i < list.size(); i++) {
				TradeDataClass.tagProtocal_148_45 obj = list.get(i);
				msg += "\t" + (i + 1) + ". " + obj.name + "\r\n";
			}
			msg += "\r\n" + "请您确定是否要继续操作？";
			// The dialog can be dismissed with back. The negative button has an empty handler, so
			// it only closes the dialog.
			AlertDialog mNoticeDlg = new AlertDialog.Builder(mContext)
	        .setTitle("提示")
	        .setMessage(msg)
	        .setCancelable(true)
	        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The contract activity receives the three original strings, including the raw
					// protocal text, not the parsed list, under the keys zqdm, htbh and protocal.
					Bundle bundle = new Bundle();
					Intent stockIntent = new Intent(TradeTabHost_Finance.this, TradeFinanceContractActivity.class);
					bundle.putString("zqdm", zqdm);
					bundle.putString("htbh", htbh);
					bundle.putString("protocal", protocal);
					
					stockIntent.putExtras(bundle);
					startActivity(stockIntent);
				}
			})
	        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			}).create();
			
			mNoticeDlg.show();
			
		} else {
			// Reached for both a null list and an empty one, although the message mentions only
			// null.
			L.e(TAG, "startContract--->list==null");
		}
		
	}
	
}
