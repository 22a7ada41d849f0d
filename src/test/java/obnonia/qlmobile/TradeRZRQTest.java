/*
 * Tests, on the margin host of credit account 80000009, a financed buy followed by a direct
 * repayment, a collateral transfer and its cancel, and a short sell followed by a direct return.
 * Before logging in, margin writes the trade config into app storage and reloads it, so the login
 * page offers the second account attribute chosen on its spinner. page and query open a menu's
 * function and return its view or its texts. After each step the tests check the dialogs and
 * queries, and also the positions and cash held by server.trade directly. The tests share the
 * account on the server, so cash is compared with a value read in the same test.
 */
package obnonia.qlmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static obnonia.qlmobile.TradeLoginTest.waitForDialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.trade.rzrq.TradeTabHost_RZRQ;
import obnonia.qlmobile.trade.ui.TradeQueryActivity_Base;
import obnonia.qlmobile.trade.ui.sh.SH_TradeBuySell_SendOrder_Base;
import obnonia.qlmobile.ui.MainTabHost;
import stubserver.BrokerServer;

/** Margin trading (融资融券) of the credit account 80000009 from the margin host, against the stand-in trade server. */
@RunWith(RobolectricTestRunner.class)
public class TradeRZRQTest {
	/**
	 * The tests reach into server.trade to read positions and cash that the app only shows
	 * indirectly.
	 */
	static BrokerServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = new BrokerServer();
		server.start();
	}

	@After
	public void leaveTrade() {
		TradeLoginTest.endTrade();
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@Test
	public void aFinancedBuyShowsInTheDebtQueryAndADirectRepaymentLowersIt() {
		TradeTabHost_RZRQ host = margin();
		// 融资买入 1000 中国平安 at the ask: the credit lends its cost (42560 at the last price and 13.62 fees)
		SH_TradeBuySell_SendOrder_Base buy = (SH_TradeBuySell_SendOrder_Base) page(host, 50201, 2000, R.id.Buy_Order);
		buy.m_edit_code.setText("601318");
		// A name and a nonzero maximum mean the quote and the 可买 reply are both in before the
		// quantity is typed.
		assertTrue(Host.runUntil(() -> buy.m_txt_name.getText().length() > 0
				&& !buy.m_txt_amount_max.getText().toString().equals("0"), 10000));
		buy.m_edit_trade_amount.setText("1000");
		buy.m_button_commit.performClick();
		waitForDialog("您确认要委托吗").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertNotNull(waitForDialog("委托已发送"));
		String shown = query(host, 10113, "中国平安");
		// 42573.62 is 1000 at 42.560 (42560.00) plus 13.62 fees, the amount the credit lent.
		assertTrue(shown, shown.contains("融资负债") && shown.contains("42573.62"));

		// 直接还款 by amount: 10000 of it
		java.math.BigDecimal before = cash();
		View zjhk = page(host, 50202, 2004, R.id.Page_Ctrl);
		((EditText) zjhk.findViewById(R.id.edit_hkjy)).setText("10000");
		zjhk.findViewById(R.id.button_commit).performClick();
		waitForDialog("您确认要还款吗").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertNotNull(waitForDialog("委托编号"));
		// Polls for the lowered debt, 42573.62 − 10000 = 32573.62, rather than the name alone, so
		// an older reply is not taken.
		shown = query(host, 10113, "32573.62");
		assertTrue(shown, shown.contains("中国平安") && shown.contains("32573.62"));
		assertEquals(before.subtract(new java.math.BigDecimal("10000")), cash());
		// 资产负债 shows the balance (资金余额, after 总资产) with its decimals
		shown = query(host, 10115, "人民币");
		// (?s) lets .* cross lines; the first number after 人民币 is 总资产 and the next must be the
		// balance, as TradeAccount.money formats cash().
		assertTrue(shown, shown.matches("(?s).*人民币\n[\\d.]+\n" + stubserver.TradeAccount.money(cash()) + "\n.*"));
	}

	@Test
	public void aCollateralTransferAndItsCancel() {
		TradeTabHost_RZRQ host = margin();
		// 普通转信用: 1000 浦发银行 of the ordinary account 80000008 (5000 held)
		View dbphz = page(host, 50203, 2019, R.id.Page_Ctrl);
		((EditText) dbphz.findViewById(R.id.edit_code)).setText("600000");
		TextView max = (TextView) dbphz.findViewById(R.id.txt_amount_max);
		// 5000 as the maximum shows the form has read the ordinary account's holding.
		assertTrue(Host.runUntil(() -> max.getText().toString().equals("5000"), 10000));
		((EditText) dbphz.findViewById(R.id.edit_trade_amount)).setText("1000");
		dbphz.findViewById(R.id.button_commit).performClick();
		waitForDialog("确认").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertNotNull(waitForDialog("划转成功"));
		// 5000 − 1000: the shares left the ordinary account and now sit as collateral in the
		// credit account.
		assertEquals(4000, server.trade.account("80000008").position(1, "600000").qty);
		assertEquals(1000, server.trade.account("80000009").position(1, "600000").qty);

		// 划转撤单: the list shows it; a tap and a confirmation cancel it, the shares go back
		View cancel = page(host, 50203, 2020, R.id.Cancel_Order);
		ListView list = (ListView) cancel.findViewById(R.id.listview);
		assertTrue(Host.runUntil(() -> Host.texts(cancel).contains("浦发银行"), 10000));
		assertTrue(Host.texts(cancel), Host.texts(cancel).contains("普通转信用") && Host.texts(cancel).contains("已报"));
		// The clicked row's view is passed in, not null, since this page's list reads it on a
		// click.
		list.performItemClick(list.getChildAt(0), 0, 0);
		waitForDialog("您确认要撤单吗").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitForDialog("撤单请求已发送").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Polls the same page, which refreshes after the cancel; 已撤 replaces 已报.
		assertTrue(Host.runUntil(() -> Host.texts(cancel).contains("已撤"), 10000));
		assertEquals(5000, server.trade.account("80000008").position(1, "600000").qty);
		// After the cancel the credit account has no 600000 position left at all, not one of zero.
		assertEquals(null, server.trade.account("80000009").position(1, "600000"));
	}

	@Test
	public void aShortSellThenADirectReturn() {
		TradeTabHost_RZRQ host = margin();
		// 融券卖出 300 中国平安 at the bid (42.56, the last price): a loan of 300 shares
		SH_TradeBuySell_SendOrder_Base sell = (SH_TradeBuySell_SendOrder_Base) page(host, 50201, 2001, R.id.Sell_Order);
		sell.m_edit_code.setText("601318");
		assertTrue(Host.runUntil(() -> sell.m_txt_name.getText().length() > 0
				&& !sell.m_txt_amount_max.getText().toString().equals("0"), 10000));
		// The price goes through TradeLoginTest.price so the maximum request goes out before the
		// order.
		TradeLoginTest.price(sell.m_edit_trade_price, "42.56");
		sell.m_edit_trade_amount.setText("300");
		sell.m_button_commit.performClick();
		waitForDialog("您确认要委托吗").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertNotNull(waitForDialog("委托已发送"));
		String shown = query(host, 10114, "中国平安");
		assertTrue(shown, shown.contains("融券负债") && shown.contains("300"));

		// 直接还券 of the 300 shares from the account's own 1000
		View zjhq = page(host, 50202, 2005, R.id.Page_Ctrl);
		((EditText) zjhq.findViewById(R.id.edit_code)).setText("601318");
		TextView owed = (TextView) zjhq.findViewById(R.id.txt_fzsl_num);
		// The owed 300 appears once the form has the short sell's debt for the code.
		assertTrue(Host.runUntil(() -> owed.getText().toString().equals("300"), 10000));
		((EditText) zjhq.findViewById(R.id.edit_trade_amount)).setText("300");
		zjhq.findViewById(R.id.button_commit).performClick();
		waitForDialog("您确认要委托吗").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertNotNull(waitForDialog("委托编号"));
		// The 300 owed came from the account's own 1000 shares: 1000 − 300 = 700.
		assertEquals(700, server.trade.account("80000009").position(1, "601318").qty);
		shown = query(host, 10118, "中国平安");
		// The closed-contracts query lists the short as a 融券 contract once it is returned.
		assertTrue(shown, shown.contains("已平仓合约") && shown.contains("融券"));
	}

	// ---------------------------------------------------------------- helpers

	/** The credit account's RMB balance (the other tests of the class trade on it too). */
	private static java.math.BigDecimal cash() {
		// Read from the server, not from the app, so it shows what the server booked.
		return server.trade.account("80000009").cash(1).balance;
	}

	/** Logs in with the credit account (the A-share build: QLMobile.bHS; attribute 融资融券): the margin host. */
	static TradeTabHost_RZRQ margin() {
		// The login page offers the account attribute 融资融券 only from the trade config that an
		// earlier login brought (146/17): the phone has it, as the trade server sends it.
		QLMobile app = (QLMobile) RuntimeEnvironment.getApplication();
		// Written before the app starts and reloaded by initCfgINI below, so the login page builds
		// its attribute list from it.
		try (OutputStream out = app.openFileOutput("trade_server.ini", Context.MODE_PRIVATE)) {
			StringBuilder ini = new StringBuilder();
			for (String line : Files.readAllLines(Paths.get("stubs/data/trade_server.ini"), StandardCharsets.UTF_8)) {
				// Lines starting with ';' are dropped; the rest are rejoined with CRLF endings.
				if (!line.startsWith(";")) {
					ini.append(line).append("\r\n");
				}
			}
			// A single 0xFF byte goes ahead of the config text in the file.
			out.write(0xFF);
			out.write(ini.toString().getBytes(StandardCharsets.UTF_8));
		} catch (IOException e) {
			throw new AssertionError(e);
		}
		app.m_TradeCfgMgr.initCfgINI();
		MainTabHost main = Host.startApp("13800000001", "123456");
		QLMobile.bHS = true;
		Activity login = TradeLoginTest.openLogin(main);
		((Spinner) login.findViewById(R.id.spinner_1)).setSelection(1);
		// the spinner tells its choice at its next layout: the login sends the attribute it chose
		assertTrue(Host.runUntil(() -> app.mCur_AccountAtt == app.mTradeAccountAttDataList.get(1), 10000));
		TradeLoginTest.login(login, "80000009", "999999");
		// The wait is not asserted here; the assertNotNull below is the check.
		Host.runUntil(() -> main.getLocalActivityManager().getActivity("RZRQ") instanceof TradeTabHost_RZRQ, 10000);
		TradeTabHost_RZRQ host = (TradeTabHost_RZRQ) main.getLocalActivityManager().getActivity("RZRQ");
		assertNotNull(host);
		return host;
	}

	/** Opens a page (function id) of a level-1 menu; its view of the id. */
	static View page(TradeTabHost_RZRQ host, int menu, int func, int id) {
		host.findViewById(menu).performClick();
		// The function views exist only after the menu click, so the next click waits for them.
		assertTrue(Host.runUntil(() -> host.findViewById(func) != null, 3000));
		host.findViewById(func).performClick();
		// Not asserted: the returned view can be null, and the caller's first use then fails.
		Host.runUntil(() -> host.findViewById(id) != null, 3000);
		return host.findViewById(id);
	}

	/** Opens a query of 查询 and waits until it shows text; what it shows. */
	static String query(TradeTabHost_RZRQ host, int func, String text) {
		// The query menu of the margin host; its function views come after the click.
		host.findViewById(50204).performClick();
		assertTrue(Host.runUntil(() -> host.findViewById(func) != null, 3000));
		host.findViewById(func).performClick();
		TradeQueryActivity_Base query = Host.waitFor(TradeQueryActivity_Base.class, 5000);
		assertNotNull(query);
		// The result is not asserted, so callers assert on the returned text with it as message.
		Host.runUntil(() -> Host.texts(query.getWindow().getDecorView()).contains(text), 10000);
		String shown = Host.texts(query.getWindow().getDecorView());
		query.finish();
		return shown;
	}
}
