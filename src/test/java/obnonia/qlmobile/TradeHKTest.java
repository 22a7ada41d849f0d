package obnonia.qlmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static obnonia.qlmobile.TradeLoginTest.waitForDialog;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.math.BigDecimal;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import obnonia.qlmobile.tools.HVListView;
import obnonia.qlmobile.trade.ui.TradeQueryActivity_Base;
import obnonia.qlmobile.trade.ui.TradeTabHost_Trade;
import stubserver.BrokerServer;
import stubserver.TradePart;

/** HK and US trading from the trade host against the stand-in trade server (account 80000001). */
@RunWith(RobolectricTestRunner.class)
public class TradeHKTest {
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
	public void aFilledHKBuyShowsInHoldingsFundsAndTodaysBargains() {
		TradeTabHost_Trade host = loggedIn();
		BigDecimal before = hkd(host);
		open(host, 50002, 3000);
		// 03690 has no order book: its ask is its last price, 121.700; a limit at the ask fills
		order(host, "03690", "121.700", "100");
		assertNotNull(waitForDialog("委托已发送"));

		open(host, 50001, 107);
		// the new holding is the last row, after the US and A shares: its now (现价) and value
		// (市值) come from the quote server, which answers the rows' codes in their order
		assertTrue(Host.runUntil(() -> atEnd(host).contains("122.868\n121.700\n12170.0\n"), 10000));
		// 12170 and the fees 116.84
		BigDecimal after = before.subtract(new BigDecimal("12286.84"));
		assertEquals(after, hkd(host));
		// the money query shows the balance (资金余额, after 港币) with its decimals
		String s = query(host, 10007, "港币");
		assertTrue(s, s.contains("港币\n" + after + "\n"));
		s = query(host, 10009, "美团-W");
		assertTrue(s, s.contains("121.700") && s.contains("12170.00") && s.contains("116.84"));
	}

	@Test
	public void anOpenHKOrderIsModifiedThenCancelled() {
		TradeTabHost_Trade host = loggedIn();
		open(host, 50002, 3000);
		// below the ask of 00005 (61.650): the order stays open
		text(host, R.id.edit_code, "00005");
		assertTrue(Host.runUntil(() -> !usable(host).equals("0"), 10000));
		TradeLoginTest.price((EditText) host.findViewById(R.id.edit_trade_price), "60.000");
		text(host, R.id.edit_trade_amount, "400");
		host.findViewById(R.id.button_commit).performClick();
		// a confirmation left with the back key: the next commit asks again
		waitForDialog("委托确认").cancel();
		host.findViewById(R.id.button_commit).performClick();
		confirm("委托确认");
		assertNotNull(waitForDialog("委托已发送"));

		open(host, 50002, 3002);
		assertTrue(Host.runUntil(() -> shown(host).contains("汇丰控股"), 10000));
		((HVListView) host.findViewById(R.id.listview)).performItemClick(null, 0, 0);
		// the buy form takes the order in: its code, price and quantity
		assertTrue(Host.runUntil(() -> shown(host).contains("改  单"), 5000));
		order(host, null, "60.500", "800");
		assertNotNull(waitForDialog("改单成功"));

		open(host, 50002, 3003);
		assertTrue(Host.runUntil(() -> shown(host).contains("60.500"), 10000));
		assertTrue(shown(host).contains("800"));
		((HVListView) host.findViewById(R.id.listview)).performItemClick(null, 0, 0);
		confirm("撤单确认");
		assertNotNull(waitForDialog("撤单请求已发送"));
		assertTrue(Host.runUntil(() -> !shown(host).contains("汇丰控股"), 10000));
	}

	@Test
	public void sellingMoreThanHeldShowsTheServersError() {
		TradeTabHost_Trade host = loggedIn();
		// a holding tapped opens the sell form with its code and quantity
		assertTrue(Host.runUntil(() -> shown(host).contains("汇丰控股"), 10000));
		((HVListView) host.findViewById(R.id.listview)).performItemClick(null, 1, 1);
		assertTrue(Host.runUntil(() -> shown(host).contains("卖  出") && usable(host).equals("2000"), 10000));
		// the default price is the bid
		assertTrue(shown(host).contains("00005") && shown(host).contains("61.600"));
		text(host, R.id.edit_trade_amount, "4000");
		waitForDialog("可卖数量").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		host.findViewById(R.id.button_commit).performClick();
		confirm("委托确认");
		assertNotNull(waitForDialog("可卖数量不足"));
	}

	@Test
	public void aUSBuyFillsAtTheAsk() {
		TradeTabHost_Trade host = usBuyOfMSFT();
		text(host, R.id.edit_trade_amount, "2");
		host.findViewById(R.id.button_commit).performClick();
		confirm("委托确认");
		assertNotNull(waitForDialog("委托成功"));

		open(host, 50001, 107);
		// the new holding is the last row: the trade server gives its price and value
		assertTrue(Host.runUntil(() -> atEnd(host).contains("微软"), 10000));
		assertTrue(shown(host), shown(host).contains("417.120") && shown(host).contains("834.24"));
	}

	@Test
	public void aUSOrderIsConfirmedWhenItsFeesDoNotCome() {
		TradeTabHost_Trade host = usBuyOfMSFT();
		// the fees are shown before an order (the option asks first), but the server sends none
		host.findViewById(R.id.button_remind).performClick();
		waitForDialog("显示费用提示").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TradePart.Handler fees = server.trade.handler(36);
		server.trade.on(36, r -> { });
		try {
			text(host, R.id.edit_trade_amount, "2");
			host.findViewById(R.id.button_commit).performClick();
			// five seconds on, the confirmation comes without them
			assertNotNull(waitForDialog("委托确认"));
		} finally {
			server.trade.on(36, fees);
		}
	}

	@Test
	public void anIPOAppliedForIsAmongTheApplied() {
		TradeTabHost_Trade host = loggedIn();
		open(host, 50005, 13103);
		assertTrue(Host.runUntil(() -> shown(host).contains("示范科技"), 10000));
		// closed yesterday
		assertTrue(!shown(host).contains("晨光物流"));
		((HVListView) host.findViewById(R.id.listview)).performItemClick(null, 0, 0);
		// the subscribe page with the detail, then the cash balance
		assertTrue(Host.runUntil(() -> ((TextView) host.findViewById(R.id.txt_zjye)).length() > 0, 10000));
		assertTrue(shown(host).contains("12.500") && shown(host).contains("港币"));
		host.findViewById(R.id.btn_more_sgsl).performClick();
		PopupWindow steps = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView list = (ListView) steps.getContentView().findViewById(R.id.layout_list1).findViewById(R.id.listview);
		assertTrue(Host.runUntil(() -> list.getAdapter().getCount() > 1, 10000));
		// 1000 shares (two lots) and what they cost with the charges
		list.performItemClick(null, 1, 1);
		assertTrue(shown(host), shown(host).contains("1000") && shown(host).contains("12625.962"));
		host.findViewById(R.id.btn_commit).performClick();
		waitForDialog("申购确认").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertNotNull(waitForDialog("申购成功"));

		open(host, 50005, 3006);
		assertTrue(Host.runUntil(() -> shown(host).contains("示范科技"), 10000));
		String s = shown(host);
		assertTrue(s, s.contains("1000") && s.contains("12625.96") && s.contains("已申请"));
	}

	@Test
	public void aDepositShowsAmongTheMovements() {
		TradeTabHost_Trade host = loggedIn();
		open(host, 50006, 3011);
		// the bank accounts of the first way (银行转账) in HK$ come with 146/80
		assertTrue(Host.runUntil(() -> shown(host).contains("400-123456-001"), 10000));
		text(host, R.id.edit_money, "10000");
		host.findViewById(R.id.button_commit).performClick();
		confirm("存款确认");
		assertNotNull(waitForDialog("流水号"));

		open(host, 50006, 3013);
		assertTrue(Host.runUntil(() -> shown(host).contains("10000.00"), 10000));
		String s = shown(host);
		assertTrue(s, s.contains("存款") && s.contains("已入账") && s.contains("汇丰银行"));
		assertTrue(query(host, 10014, "存款").contains("10000.00"));
	}

	/** Logs in to trade from the main screen with 80000001 and accepts the risk notice. */
	static TradeTabHost_Trade loggedIn() {
		return TradeLoginTest.loggedIn(Host.startApp("13800000001", "123456"), "80000001", "111111");
	}

	/** Logs in, opens the US buy form (3007) and fills in MSFT at 417.120; once its maximum is in. */
	static TradeTabHost_Trade usBuyOfMSFT() {
		TradeTabHost_Trade host = loggedIn();
		open(host, 50002, 3007);
		EditText code = (EditText) host.findViewById(R.id.edit_code);
		code.setText("MSFT");
		code.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
		assertTrue(Host.runUntil(() -> shown(host).contains("微软") && shown(host).contains("纳斯达克"), 10000));
		text(host, R.id.edit_trade_price, "417.120");
		// the maximum a second after the price: 20000 USD buy 47 at 417.120 with the fees
		assertTrue(Host.runUntil(() -> usable(host).equals("47"), 10000));
		return host;
	}

	/** The HK$ balance (资金余额) of the funds page. */
	static BigDecimal hkd(TradeTabHost_Trade host) {
		open(host, 50001, 108);
		assertTrue(Host.runUntil(() -> shown(host).contains("港币\n"), 10000));
		String s = shown(host);
		int at = s.indexOf("港币\n") + 3;
		return new BigDecimal(s.substring(at, s.indexOf('\n', at)));
	}

	/** Opens a query of 查询 and waits until it shows text; what it shows. */
	static String query(TradeTabHost_Trade host, int function, String text) {
		open(host, 50004, function);
		TradeQueryActivity_Base query = Host.waitFor(TradeQueryActivity_Base.class, 5000);
		assertTrue(Host.runUntil(() -> Host.texts(query.getWindow().getDecorView()).contains(text), 10000));
		String shown = Host.texts(query.getWindow().getDecorView());
		query.finish();
		return shown;
	}

	/** Taps a first-level menu item, then one of its second level. */
	static void open(TradeTabHost_Trade host, int menu, int function) {
		host.findViewById(menu).performClick();
		host.findViewById(function).performClick();
	}

	/**
	 * Fills the open HK order form as a user does (code null: the form has one) and confirms the
	 * order with the trade password.
	 */
	static void order(TradeTabHost_Trade host, String code, String price, String qty) {
		if (code != null) {
			text(host, R.id.edit_code, code);
		}
		// the code's quote, then the maximum (可买数量) come in
		assertTrue(Host.runUntil(() -> !usable(host).equals("0"), 10000));
		TradeLoginTest.price((EditText) host.findViewById(R.id.edit_trade_price), price);
		text(host, R.id.edit_trade_amount, qty);
		host.findViewById(R.id.button_commit).performClick();
		confirm("确认");
	}

	/** The texts shown with the page's list scrolled to its end. */
	static String atEnd(TradeTabHost_Trade host) {
		ListView list = (ListView) host.findViewById(R.id.listview);
		list.setSelection(list.getCount() - 1);
		return shown(host);
	}

	static String usable(TradeTabHost_Trade host) {
		return ((TextView) host.findViewById(R.id.txt_usable_num)).getText().toString();
	}

	/** Confirms the dialog showing text, then gives the trade password. */
	static void confirm(String text) {
		waitForDialog(text).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AlertDialog pwd = waitForDialog("输入交易密码");
		((EditText) pwd.findViewById(R.id.edit_password)).setText("111111");
		pwd.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	static void text(TradeTabHost_Trade host, int id, String s) {
		((EditText) host.findViewById(id)).setText(s);
	}

	static String shown(TradeTabHost_Trade host) {
		return Host.texts(host.getWindow().getDecorView());
	}
}
