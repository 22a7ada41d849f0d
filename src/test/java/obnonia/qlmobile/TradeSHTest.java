/*
 * Drives the A-share screens of the logged-in trade host under Robolectric against one in-process
 * BrokerServer, checking both what the screens show and the server's account state (positions,
 * fills, orders, frozen and cash balances). Each test starts from aShares(). It reaches a screen
 * by clicking views found by numeric function ids, then polls with Host.runUntil or waitForDialog,
 * because the server's answers arrive asynchronously. The transfer tests read the balance before
 * acting and assert relative to it rather than against a fixed total.
 */
package obnonia.qlmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;

import java.math.BigDecimal;
import java.util.List;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.trade.data.AccountInfo;
import obnonia.qlmobile.trade.ui.TradeQueryActivity_Base;
import obnonia.qlmobile.trade.ui.TradeTabHost_Trade;
import obnonia.qlmobile.trade.ui.TradeTransferActivity_Base;
import obnonia.qlmobile.trade.ui.sh.SH_TradeBuySell_SendOrder_Base;
import obnonia.qlmobile.trade.ui.sh.SH_TradeTransfer_BanktoStock;
import obnonia.qlmobile.trade.ui.sh.SH_TradeTransfer_QueryTransfer;
import stubserver.BrokerServer;
import stubserver.TradeAccount;

/** A-share orders, holdings, queries and bank transfers from the trade host, against the stand-in trade server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class TradeSHTest {
	/**
	 * Started once before the first test and stopped after the last, so every test talks to the
	 * same server instance and its account 80000001.
	 */
	static BrokerServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = new BrokerServer();
		server.start();
	}

	@After
	public void leaveTrade() {
		// Runs after every test, passing or failing, before the next test's aShares() logs in
		// again.
		TradeLoginTest.endTrade();
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@Test
	public void aLimitBuyFillsAndShowsInHoldingsAndBargains() {
		TradeTabHost_Trade host = aShares();
		// 101 is the buy item of the A股 menu and R.id.Buy_Order the order view it brings up.
		SH_TradeBuySell_SendOrder_Base buy = page(host, 101, R.id.Buy_Order);
		code(buy, "601318");
		// the buy page offers the ask of the book
		assertEquals("42.57", buy.m_edit_trade_price.getText().toString());
		order(buy, "200");
		assertNotNull(waitForDialog("委托已发送"));
		// The holdings value shown is at the current price: 200 × 42.560 = 8512.00.
		String shown = holdings(host, "中国平安");
		// quantities, cost, then now (现价) and value (市值), which the trade server gives for an A-share
		assertTrue(shown, shown.contains("中国平安\n601318\n200\n200\n42.596\n42.560\n8512.00\n"));
		// 10009 opens a query that is waited on until it shows the fill's amount: 200 × 42.57 =
		// 8514.00.
		shown = query(host, 10009, "8514.00");
		assertTrue(shown, shown.contains("中国平安") && shown.contains("42.570") && shown.contains("8514.00"));
	}

	@Test
	public void aMarketPriceSellFillsAtTheBid() {
		TradeTabHost_Trade host = aShares();
		// 105 is the sell item of the A股 menu.
		SH_TradeBuySell_SendOrder_Base sell = page(host, 105, R.id.Sell_Order);
		code(sell, "600519");
		// The maximum sellable is the whole position of 100, which is why the position is gone
		// once this sale fills.
		assertEquals("100", sell.m_txt_amount_max.getText().toString());
		sell.m_edit_trade_amount.setText("100");
		sell.m_button_commit.performClick();
		AlertDialog confirm = waitForDialog("您确认要委托吗");
		// The confirm dialog names the market-order type, so this sell is sent at market and not
		// at a typed price.
		assertTrue(Host.texts(confirm.getWindow().getDecorView()).contains("最优五档即时成交剩余撤销"));
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertNotNull(waitForDialog("委托已发送"));
		// From here the assertions read the server's own account state rather than the screen.
		TradeAccount acc = server.trade.account("80000001");
		// Selling the whole position leaves no position for market 1 and this code.
		assertNull(acc.position(1, "600519"));
		// The last fill is the one this sale produced; it is expected at the bid, 1705.30.
		TradeAccount.Fill fill = acc.fills.get(acc.fills.size() - 1);
		assertEquals("600519 100 1705.3000 市价卖出", fill.code + " " + fill.qty + " " + fill.price + " " + fill.mmlbName);
	}

	@Test
	public void anOpenOrderIsCancelled() {
		TradeTabHost_Trade host = aShares();
		SH_TradeBuySell_SendOrder_Base buy = page(host, 101, R.id.Buy_Order);
		code(buy, "600000");
		// The order is priced at 7.00 so that it stays open, as the next assertions require, with
		// cash frozen for it.
		TradeLoginTest.price(buy.m_edit_trade_price, "7.00");
		order(buy, "1000");
		assertNotNull(waitForDialog("委托已发送"));
		TradeAccount acc = server.trade.account("80000001");
		TradeAccount.Order o = acc.orders.get(acc.orders.size() - 1);
		// An open buy freezes cash in market 1; the cancel must release it to exactly zero.
		assertTrue(o.open() && acc.frozen(1).signum() > 0);
		// 103 opens the cancel page of the A股 menu.
		host.findViewById(103).performClick();
		View cancel = host.findViewById(R.id.Cancel_Order);
		assertTrue(Host.runUntil(() -> Host.texts(cancel).contains("浦发银行"), 10000));
		ListView list = (ListView) cancel.findViewById(R.id.listview);
		// The first row is clicked; the item click is driven with a null view, position 0 and id
		// 0.
		list.performItemClick(null, 0, 0);
		waitForDialog("您确认要撤单吗").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitForDialog("撤单请求已发送").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The cancelled order leaves the list once it is refreshed.
		assertTrue(Host.runUntil(() -> !Host.texts(cancel).contains("浦发银行"), 10000));
		assertTrue(o.cancelled && acc.frozen(1).signum() == 0);
	}

	@Test
	public void aTapOnTheStockBoardSetsTheOrderPrice() {
		TradeTabHost_Trade host = aShares();
		SH_TradeBuySell_SendOrder_Base buy = page(host, 101, R.id.Buy_Order);
		code(buy, "000858");
		View board = host.findViewById(R.id.Stock_Board);
		assertTrue(Host.texts(board).contains("141.98"));
		// layout_sell_3 is the third ask row of the board; tapping it copies its price, 141.98,
		// into the order price.
		board.findViewById(R.id.layout_sell_3).performClick();
		assertEquals("141.98", buy.m_edit_trade_price.getText().toString());
	}

	@Test
	public void aBankToSecuritiesTransferRaisesCashAndShowsInTheQuery() {
		TradeTabHost_Trade host = aShares();
		// The expected balance is computed before the transfer: the current market-1 cash plus
		// 5000, formatted by TradeAccount.money as the screen shows it.
		String after = TradeAccount.money(server.trade.account("80000001").cash(1).balance.add(new BigDecimal(5000)));
		// 301 opens the bank-to-securities screen of the 银证转帐 menu.
		SH_TradeTransfer_BanktoStock in = transfer(host, 301, SH_TradeTransfer_BanktoStock.class);
		in.m_edit_money.setText("5000");
		in.m_edit_bank_password.setText("654321");
		in.m_button_commit.performClick();
		waitForDialog("您确认要转账吗").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitForDialog("转账成功").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Waits until the screen shows the raised balance.
		assertTrue(Host.runUntil(() -> Host.texts(in.getWindow().getDecorView()).contains(after), 10000));
		in.finish();
		// 304 opens the transfer query, which must list the 5000.00 just moved as 银行转证券.
		SH_TradeTransfer_QueryTransfer query = transfer(host, 304, SH_TradeTransfer_QueryTransfer.class);
		assertTrue(Host.runUntil(() -> Host.texts(query.getWindow().getDecorView()).contains("5000.00"), 10000));
		assertTrue(Host.texts(query.getWindow().getDecorView()).contains("银行转证券"));
	}

	@Test
	public void aWrongBankPasswordShowsTheServersError() {
		TradeTabHost_Trade host = aShares();
		// Balance before the attempt; a refused transfer must leave it unchanged.
		BigDecimal before = server.trade.account("80000001").cash(1).balance;
		SH_TradeTransfer_BanktoStock in = transfer(host, 301, SH_TradeTransfer_BanktoStock.class);
		in.m_edit_money.setText("100");
		in.m_edit_bank_password.setText("000000");
		in.m_button_commit.performClick();
		waitForDialog("您确认要转账吗").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertNotNull(waitForDialog("银行密码错误"));
		assertEquals(before, server.trade.account("80000001").cash(1).balance);
	}

	// ---------------------------------------------------------------- helpers

	/** Logs in with 80000001 (the A-share build: QLMobile.bHS) and opens the A股 menu. */
	static TradeTabHost_Trade aShares() {
		TradeTabHost_Trade host = TradeLoginTest.waitForHost(TradeLoginTest.loggedInHS());
		// 50003 opens the A股 menu, whose items such as 101, 103 and 105 are then clicked.
		host.findViewById(50003).performClick();
		return host;
	}

	/** Opens an order page (function id) of the A股 menu; its order view. */
	static SH_TradeBuySell_SendOrder_Base page(TradeTabHost_Trade host, int func, int id) {
		// The menu item appears only after the click above takes effect, so it is polled for up to
		// 3 s.
		assertTrue(Host.runUntil(() -> host.findViewById(func) != null, 3000));
		host.findViewById(func).performClick();
		Host.runUntil(() -> host.findViewById(id) != null, 3000);
		return (SH_TradeBuySell_SendOrder_Base) host.findViewById(id);
	}

	/** Types a code and waits for the trade server's answer (the name) and the maximum quantity. */
	static void code(SH_TradeBuySell_SendOrder_Base page, String code) {
		page.m_edit_code.setText(code);
		// The page counts as ready only when the name is filled and the maximum is no longer "0";
		// both are waited for, up to 10 s.
		assertTrue(Host.runUntil(() -> page.m_txt_name.getText().length() > 0
				&& !page.m_txt_amount_max.getText().toString().equals("0"), 10000));
	}

	/** Enters the quantity, commits and confirms. */
	static void order(SH_TradeBuySell_SendOrder_Base page, String qty) {
		page.m_edit_trade_amount.setText(qty);
		page.m_button_commit.performClick();
		waitForDialog("您确认要委托吗").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	/** Opens 持仓 / A股持仓 and waits until it shows text; what it shows. */
	static String holdings(TradeTabHost_Trade host, String text) {
		// 50001 opens the 持仓 menu and its item 100 the A股 holdings.
		host.findViewById(50001).performClick();
		assertTrue(Host.runUntil(() -> host.findViewById(100) != null, 3000));
		host.findViewById(100).performClick();
		// Not asserted: on timeout the text shown so far is returned, so the caller's contains
		// check fails with it as the message.
		Host.runUntil(() -> Host.texts(host.getWindow().getDecorView()).contains(text), 10000);
		return Host.texts(host.getWindow().getDecorView());
	}

	/** Opens a screen of the 银证转帐 menu (its host TradeTransferActivity_Base starts it). */
	static <T extends Activity> T transfer(TradeTabHost_Trade host, int func, Class<T> c) {
		// 50007 opens the 银证转帐 menu.
		host.findViewById(50007).performClick();
		QLMobile app = (QLMobile) host.getApplication();
		// The list object is kept so that entries replaced in it later can be seen through this
		// reference.
		List<AccountInfo.MultiBankInfo> banks = app.m_AccountInfo.multibankInfo;
		assertTrue(Host.runUntil(() -> app.m_AccountInfo.bankInfo.size() > 0 && banks.size() > 0, 10000));
		// Entry 0 is remembered by identity: the transfer menu reloads the accounts, and a
		// different object at index 0 shows the reload has come in.
		Object first = banks.get(0);
		host.findViewById(func).performClick();
		assertNotNull(Host.waitFor(TradeTransferActivity_Base.class, 5000));
		// its menu asks for the bank accounts again (146/40, then 90): the screen opens once they are in
		assertTrue(Host.runUntil(() -> {
			// While the list is refilled it may be empty, so get(0) can throw; that counts as not
			// ready yet.
			try {
				Object b = banks.get(0);
				return b != null && b != first;
			} catch (IndexOutOfBoundsException e) {
				return false;
			}
		}, 10000));
		// The requested screen is started by the transfer host once the accounts are in.
		T screen = Host.waitFor(c, 5000);
		assertNotNull(screen);
		return screen;
	}

	/** Opens a query of the 查询 menu and waits until it shows text; what it shows. */
	static String query(TradeTabHost_Trade host, int func, String text) {
		host.findViewById(50004).performClick();
		host.findViewById(func).performClick();
		// The query screen opens as its own activity, found by its base class.
		TradeQueryActivity_Base query = Host.waitFor(TradeQueryActivity_Base.class, 5000);
		assertNotNull(query);
		Host.runUntil(() -> Host.texts(query.getWindow().getDecorView()).contains(text), 10000);
		return Host.texts(query.getWindow().getDecorView());
	}

	/** The last shown dialog that shows text, null when none does within 20 s. */
	static AlertDialog waitForDialog(String text) {
		// A one-element array, because the lambda cannot assign a local variable.
		AlertDialog[] found = new AlertDialog[1];
		Host.runUntil(() -> {
			// Every shown dialog is scanned and a later match overwrites an earlier one, so the
			// last match in the list wins; isShowing skips dialogs already dismissed.
			for (Dialog d : ShadowDialog.getShownDialogs()) {
				if (d instanceof AlertDialog && d.isShowing() && Host.texts(d.getWindow().getDecorView()).contains(text)) {
					found[0] = (AlertDialog) d;
				}
			}
			return found[0] != null;
		}, 20000);
		return found[0];
	}
}
