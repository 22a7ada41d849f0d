package obnonia.qlmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.trade.finance.TradeTabHost_Finance;
import obnonia.qlmobile.trade.fund.ExchangeActivity;
import obnonia.qlmobile.trade.fund.FundKeepActivity;
import obnonia.qlmobile.trade.fund.FundTradeActivity;
import obnonia.qlmobile.trade.fund.TradeTabHost_Fund;
import obnonia.qlmobile.trade.ui.TradeFinanceContractActivity;
import obnonia.qlmobile.trade.ui.TradeListItemView;
import obnonia.qlmobile.trade.ui.TradeQueryActivity_Base;
import obnonia.qlmobile.trade.ui.TradeQueryActivity_Finance_Contract;
import obnonia.qlmobile.trade.ui.TradeTabHost_Base;
import obnonia.qlmobile.ui.MainTabHost;
import obnonia.qlmobile.view.fund.Fund_CancelOrder;
import obnonia.qlmobile.view.fund.Fund_Query_Account;
import stubserver.BrokerServer;

/** Funds and finance products against the stand-in trade server (TradeFundPart, stubs/data/funds.txt). */
@RunWith(RobolectricTestRunner.class)
public class FundTest {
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
	public void aPurchaseIsSeenInTheHoldings() {
		TradeTabHost_Fund host = fundHost();
		View page = open(host, 1002);
		((EditText) page.findViewById(R.id.simple_input_0)).setText("000202");
		assertTrue(Host.runUntil(() -> Host.texts(page).contains("南山红利指数") && Host.texts(page).contains("100000.00"), 10000));
		((EditText) page.findViewById(R.id.simple_input_4)).setText("1012.00");
		page.findViewById(R.id.btn_commit).performClick();
		confirm("您确认申购吗");
		confirm("合同序号");
		host.findViewById(10054).performClick();
		TradeQueryActivity_Base holdings = Host.waitFor(TradeQueryActivity_Base.class, 5000);
		ListView list = (ListView) holdings.findViewById(R.id.listview);
		assertTrue(Host.runUntil(() -> rows(list).contains("南山红利指数"), 10000));
		// 1012.00 less the 1.2% fee is 1000.00, at 0.9876 a share
		assertTrue(rows(list), rows(list).contains("南山红利指数|1012.55|"));
	}

	@Test
	public void aRedemptionLowersTheAvailableShares() {
		View page = open(fundHost(), 1001);
		EditText code = (EditText) page.findViewById(R.id.simple_input_0);
		code.setText("000201");
		assertTrue(Host.runUntil(() -> Host.texts(page).contains("5000.00"), 10000));
		((EditText) page.findViewById(R.id.simple_input_4)).setText("1000");
		page.findViewById(R.id.btn_commit).performClick();
		confirm("您确认赎回吗");
		confirm("合同序号");
		code.setText("000201");
		assertTrue(Host.runUntil(() -> Host.texts(page).contains("4000.00"), 10000));
	}

	@Test
	public void anOpenSubscriptionIsCancelled() {
		TradeTabHost_Fund host = fundHost();
		View page = open(host, 1000);
		((EditText) page.findViewById(R.id.simple_input_0)).setText("000103");
		assertTrue(Host.runUntil(() -> Host.texts(page).contains("东方新兴产业股票"), 10000));
		((EditText) page.findViewById(R.id.simple_input_4)).setText("2000");
		page.findViewById(R.id.btn_commit).performClick();
		confirm("您确认认购吗");
		confirm("合同序号");
		Fund_CancelOrder cancel = (Fund_CancelOrder) open(host, 1003);
		assertTrue(Host.runUntil(() -> Host.texts(cancel).contains("已报"), 10000));
		int row = -1;
		for (int i = 0; i < cancel.mListDetailDatas.size(); i++) {
			if ("东方新兴产业股票".equals(cancel.mListDetailDatas.get(i).get("基金名称"))) {
				row = i;
			}
		}
		assertTrue(row >= 0);
		cancel.mListView.performItemClick(null, row, row);
		confirm("您确认要撤单吗");
		confirm("撤单请求已发送");
		assertTrue(Host.runUntil(() -> Host.texts(cancel).contains("已撤单"), 10000));
	}

	@Test
	public void aDividendMethodChangeIsReadBack() {
		TradeTabHost_Fund host = fundHost();
		View page = open(host, 1004);
		((EditText) page.findViewById(R.id.simple_input_0)).setText("000101");
		TextView method = (TextView) page.findViewById(R.id.simple_input_3);
		assertTrue(Host.runUntil(() -> "红利再投资".equals(method.getText().toString()), 10000));
		((Spinner) page.findViewById(R.id.simple_spinner_1)).setSelection(1);
		page.findViewById(R.id.btn_commit).performClick();
		confirm("您确认修改分红方式吗");
		confirm("分红方式修改已提交");
		// the page asks for the holdings again and shows the new method
		assertTrue(Host.runUntil(() -> "现金分红".equals(method.getText().toString()), 10000));
		View again = open(host, 1004);
		((EditText) again.findViewById(R.id.simple_input_0)).setText("000101");
		assertTrue(Host.runUntil(() -> "现金分红".equals(((TextView) again.findViewById(R.id.simple_input_3)).getText().toString()), 10000));
	}

	@Test
	public void aConversionIsSeenInTheFundTabsHoldings() {
		FundTradeActivity fund = fundTab();
		// the holdings tab shows first: all three funds held (146/58 tells of two fund accounts right after)
		FundKeepActivity keep = (FundKeepActivity) tab(fund, 71);
		ListView list = (ListView) keep.m_view_Stock.findViewById(R.id.listview);
		assertTrue(Host.runUntil(() -> rows(list).contains("东方货币A|2000.00|"), 10000));
		ExchangeActivity exchange = (ExchangeActivity) tab(fund, 73);
		((EditText) exchange.findViewById(R.id.simple_input_0)).setText("000101");
		// the fund's name, then the shares held that its reply asks for (可用份额)
		TextView shares = (TextView) exchange.findViewById(R.id.simple_input_3);
		assertTrue(Host.runUntil(() -> Host.texts(exchange.getWindow().getDecorView()).contains("东方成长混合") && shares.length() > 0, 10000));
		((EditText) exchange.findViewById(R.id.simple_input_4)).setText("000102");
		((EditText) exchange.findViewById(R.id.simple_input_5)).setText("1000");
		exchange.findViewById(R.id.btn_commit).performClick();
		confirm("您确认转换吗");
		// the screen only logs the reply (53); the stand-in confirms a conversion at once and
		// answers the trade link in its order: the holdings asked after the 确定 show it
		tab(fund, 71);
		// 1000 shares at 1.2345 less the 0.5% fee, into the money fund at 1.0000: 1228.33 more
		assertTrue(Host.runUntil(() -> rows(list).contains("东方货币A|3228.33|"), 10000));
		assertTrue(rows(list), rows(list).contains("东方成长混合|9000.00|"));
	}

	@Test
	public void anAccountIsOpenedWithAFundCompany() {
		FundTradeActivity fund = fundTab();
		Activity open = tab(fund, 74);
		Spinner companies = (Spinner) open.findViewById(R.id.simple_text_4);
		assertTrue(Host.runUntil(() -> companies.getCount() > 0, 10000));
		assertEquals("北辰示例基金管理有限公司", companies.getSelectedItem().toString());
		int offered = companies.getCount();
		QLMobile app = (QLMobile) open.getApplication();
		int accounts = app.m_AccountInfo.OFAccountInfo.size();
		open.findViewById(R.id.btn_register).performClick();
		confirm("开户成功");
		// its 确定 asks for the fund accounts again: the new one is among them
		assertTrue(Host.runUntil(() -> app.m_AccountInfo.OFAccountInfo.size() > accounts, 10000));
		// the company is no longer offered, and no other twice
		assertTrue(Host.runUntil(() -> companies.getCount() == offered - 1, 10000));
		Activity query = tab(fund, 72);
		query.findViewById(R.id.button_JJZH).performClick();
		Fund_Query_Account list = Host.waitFor(Fund_Query_Account.class, 5000);
		assertTrue(Host.runUntil(() -> Host.texts(list.getWindow().getDecorView()).contains("北辰示例基金管理有限公司"), 10000));
	}

	@Test
	public void theRiskAssessmentShowsTheClientsLevel() {
		View page = open(fundHost(), 1007);
		assertTrue(Host.runUntil(() -> Host.texts(page).contains("稳健型"), 10000));
		assertTrue(Host.texts(page).contains("20240301"));
	}

	@Test
	public void aSignedFinanceContractIsSeenInTheContractQuery() {
		TradeTabHost_Finance host = financeHost();
		host.findViewById(14100).performClick();
		Activity toSign = Host.waitFor(TradeQueryActivity_Finance_Contract.class, 5000);
		assertTrue(Host.runUntil(() -> Host.texts(toSign.getWindow().getDecorView()).contains("示例收益凭证1号"), 10000));
		ListView list = (ListView) toSign.findViewById(R.id.listview);
		list.performItemClick(null, 0, 0);
		confirm("请您确定是否要继续操作");
		TradeFinanceContractActivity contract = Host.waitFor(TradeFinanceContractActivity.class, 5000);
		assertTrue(Host.runUntil(() -> Host.texts(contract.getWindow().getDecorView()).contains("产品期限180天"), 10000));
		contract.findViewById(R.id.button_commit).performClick();
		confirm("签署成功");
		host.findViewById(14101).performClick();
		Activity signed = Host.waitFor(TradeQueryActivity_Finance_Contract.class, 5000);
		assertTrue(Host.runUntil(() -> Host.texts(signed.getWindow().getDecorView()).contains("HT0001"), 10000));
		assertTrue(Host.texts(signed.getWindow().getDecorView()).contains("示例收益凭证1号"));
	}

	@Test
	public void theContractTextShowsOnItsPageAfterAnotherPage() {
		financeHost().findViewById(14100).performClick();
		Activity toSign = Host.waitFor(TradeQueryActivity_Finance_Contract.class, 5000);
		ListView list = (ListView) toSign.findViewById(R.id.listview);
		assertTrue(Host.runUntil(() -> Host.texts(list).contains("示例稳健理财2号"), 10000));
		int at = Host.texts(list.getChildAt(0)).contains("示例稳健理财2号") ? 0 : 1;
		list.performItemClick(list.getChildAt(at), at, at);
		confirm("请您确定是否要继续操作");
		// HT0002: first the risk page (a web page, ticked to go on), then the contract text (148/44)
		TradeFinanceContractActivity contract = Host.waitFor(TradeFinanceContractActivity.class, 5000);
		TextView text = (TextView) contract.findViewById(R.id.txt_msg);
		assertTrue(Host.runUntil(() -> text.getText().toString().contains("产品期限90天"), 10000));
		((CheckBox) contract.findViewById(R.id.checkbox)).setChecked(true);
		contract.findViewById(R.id.button_commit).performClick();
		assertTrue(Host.texts(contract.getWindow().getDecorView()).contains("产品期限90天"));
	}

	// ---------------------------------------------------------------- helpers

	/** Starts the app with the level-1 bar (bHS), logs in to trade and opens the fund host by its bar button. */
	static TradeTabHost_Fund fundHost() {
		MainTabHost main = TradeLoginTest.loggedInHS();
		main.findViewById(R.id.bar_lv1_btn_2).performClick();
		Host.runUntil(() -> main.getLocalActivityManager().getActivity("Fund") instanceof TradeTabHost_Fund, 10000);
		return (TradeTabHost_Fund) main.getLocalActivityManager().getActivity("Fund");
	}

	/** Starts the app with the level-1 bar (bHS), logs in to trade and opens the finance host by its bar button. */
	static TradeTabHost_Finance financeHost() {
		MainTabHost main = TradeLoginTest.loggedInHS();
		main.findViewById(R.id.bar_lv1_btn_4).performClick();
		Host.runUntil(() -> main.getLocalActivityManager().getActivity("Finance") instanceof TradeTabHost_Finance, 10000);
		return (TradeTabHost_Finance) main.getLocalActivityManager().getActivity("Finance");
	}

	/**
	 * Logs in to trade (accepting the risk notice) and opens the fund tab (menu 7); returns once
	 * its first tab, the holdings (71), has its replies: the rows, then the money panel that
	 * their reply asks for. A tab opened before would lose its replies to the money panel.
	 */
	static FundTradeActivity fundTab() {
		MainTabHost main = Host.startApp("13800000001", "123456");
		TradeLoginTest.loggedIn(main, "80000001", "111111");
		main.setCurrentTabByMenuId(7);
		Host.runUntil(() -> main.getLocalActivityManager().getActivity(main.getCurrentActivityID()) instanceof FundTradeActivity, 10000);
		FundTradeActivity fund = (FundTradeActivity) main.getLocalActivityManager().getActivity(main.getCurrentActivityID());
		FundKeepActivity keep = (FundKeepActivity) tab(fund, 71);
		ListView list = (ListView) keep.m_view_Stock.findViewById(R.id.listview);
		assertTrue(Host.runUntil(() -> rows(list).length() > 0 && !Host.texts(keep.m_view_Fund).contains("---"), 10000));
		return fund;
	}

	/** The screen of a fund tab. */
	static Activity tab(FundTradeActivity fund, int menu) {
		fund.setCurrentTabByMenuId(menu);
		assertTrue(Host.runUntil(() -> fund.getCurrentTabByMenuId() == menu
				&& fund.getLocalActivityManager().getActivity(fund.getCurrentActivityID()) != null, 10000));
		return fund.getLocalActivityManager().getActivity(fund.getCurrentActivityID());
	}

	/** Taps the menu button of a function and returns the page it shows; 更多 (50101) lists the buttons it has, once chosen anew. */
	static View open(TradeTabHost_Base host, int function) {
		if (host.findViewById(function) == null) {
			host.findViewById(50102).performClick();
			host.findViewById(50101).performClick();
		}
		host.findViewById(function).performClick();
		ViewGroup content = host.findViewById(R.id.view_content);
		assertTrue(Host.runUntil(() -> host.m_function_id == function && content.getChildCount() > 0, 3000));
		return content.getChildAt(0);
	}

	/** The rows of a trade list as its adapter holds them, one a line, each field followed by '|'. */
	static String rows(ListView list) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object row = list.getAdapter().getItem(i);
			if (row instanceof TradeListItemView.ListData) {
				TradeListItemView.ListData d = (TradeListItemView.ListData) row;
				for (int j = 0; d.getField(j) != null; j++) {
					sb.append(d.getField(j).name).append('|');
				}
				sb.append('\n');
			}
		}
		return sb.toString();
	}

	/** Presses OK on the dialog once it shows text; returns once the dialog has handled it and gone. */
	static void confirm(String text) {
		AlertDialog d = TradeLoginTest.waitForDialog(text);
		assertNotNull(text, d);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(Host.runUntil(() -> !d.isShowing(), 5000));
	}
}
