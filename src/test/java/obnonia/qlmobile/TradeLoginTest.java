/*
 * Covers trade login and a wrong password, the trade host and its menus, a generic positions query
 * and the lock timeout, and holds the login and dialog helpers that the HK and margin tests
 * import. A login goes through openLogin, login, the risk notice in loggedIn, and waitForHost,
 * which returns only once the host's first page has its holdings. waitForDialog polls the latest
 * shown AlertDialog for a text, and price waits on the trade link's request counter. With these
 * waits, a test's next step starts only after the reply or request it depends on.
 */
package obnonia.qlmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.preference.ListPreference;
import android.widget.EditText;

import java.util.Map;
import java.util.Objects;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.trade.data.Trade_Request;
import obnonia.qlmobile.trade.ui.TradeLoginActivity;
import obnonia.qlmobile.trade.ui.TradeQueryActivity_Base;
import obnonia.qlmobile.trade.ui.TradeSettingPreference;
import obnonia.qlmobile.trade.ui.TradeTabHost_Trade;
import obnonia.qlmobile.ui.MainTabHost;
import stubserver.BrokerServer;

/** Trade login, the trade host and its menus, the lock, and a generic query, against the stand-in trade server. */
@RunWith(RobolectricTestRunner.class)
public class TradeLoginTest {
	static BrokerServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = new BrokerServer();
		server.start();
	}

	@After
	public void leaveTrade() {
		endTrade();
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	/**
	 * Ends the trade link of the test's app as leaving trade does, and with no screen to tell:
	 * else the server's stop after the class reaches a later test as this app's disconnect dialog.
	 */
	static void endTrade() {
		Trade_Request net = ((QLMobile) RuntimeEnvironment.getApplication()).mTradeNet;
		// The handler is cleared before the close, so the close has no screen to deliver to.
		net.setMainHandler(null);
		net.closeConnect();
	}

	@Test
	public void loginReachesTheTradeHostWithItsMenus() {
		MainTabHost main = Host.startApp("13800000001", "123456");
		TradeTabHost_Trade host = loggedIn(main, "80000001", "111111");
		assertNotNull(host);
		QLMobile app = (QLMobile) main.getApplication();
		assertEquals("张三", app.m_AccountInfo.NAME);
		// The account as held by QLMobile carries a letter in front of the number typed at login.
		assertEquals("H80000001", app.m_AccountInfo.getAccount(9));
		String bar = Host.texts(host.m_subTitle_1);
		for (String menu : new String[] { "持仓", "港美股", "A股", "查询" }) {
			assertTrue(bar, bar.contains(menu));
		}
		assertTrue(Host.texts(host.m_subTitle_2).contains("港美股持仓"));
	}

	@Test
	public void wrongTradePasswordShowsTheServersMessage() {
		MainTabHost main = Host.startApp("13800000001", "123456");
		login(openLogin(main), "80000001", "000000");
		assertNotNull(waitForDialog("交易密码错误"));
		// A failed login creates no trade host under the "Trade" tab.
		assertEquals(null, main.getLocalActivityManager().getActivity("Trade"));
	}

	@Test
	public void aGenericQueryListsTheAccountsPositions() {
		MainTabHost main = Host.startApp("13800000001", "123456");
		TradeTabHost_Trade host = loggedIn(main, "80000001", "111111");
		host.findViewById(50004).performClick();
		host.findViewById(10006).performClick();
		TradeQueryActivity_Base query = Host.waitFor(TradeQueryActivity_Base.class, 5000);
		assertNotNull(query);
		assertTrue(Host.runUntil(() -> Host.texts(query.getWindow().getDecorView()).contains("贵州茅台"), 10000));
		String shown = Host.texts(query.getWindow().getDecorView());
		// The positions query lists holdings of every market of the account, HK, US and A shares,
		// not only those of the first page.
		for (String s : new String[] { "持仓查询", "腾讯控股", "00700", "1000", "280.000", "汇丰控股", "苹果公司", "五粮液" }) {
			assertTrue(s + " in " + shown, shown.contains(s));
		}
	}

	@Test
	public void theLockAfterItsTimeoutReturnsToTheLogin() {
		MainTabHost main = Host.startApp("13800000001", "123456");
		TradeTabHost_Trade host = loggedIn(main, "80000001", "111111");
		host.findViewById(30000).performClick();
		TradeSettingPreference settings = Host.waitFor(TradeSettingPreference.class, 5000);
		((ListPreference) settings.findPreference("list_trade_setting_lock_password_timeout")).setValue("1");
		settings.finish();
		QLMobile app = (QLMobile) main.getApplication();
		assertEquals(1, app.mTradeLockTimeout);
		// the next request starts the lock time anew: one minute without a request locks the trade
		host.findViewById(107).performClick();
		// 75 s covers the one-minute timeout plus the time until the lock check runs.
		AlertDialog lock = waitForDialog("交易已锁定", 75000);
		assertNotNull(lock);
		lock.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The wait's result is not asserted, but the assertions after it repeat its conditions
		// with the texts as message.
		Host.runUntil(() -> {
			String s = Host.texts(main.getWindow().getDecorView());
			return s.contains("交易密码") && !s.contains("港美股持仓") && !app.mTradeLoginFlag && !app.mTradeNet.IsConnected();
		}, 10000);
		String shown = Host.texts(main.getWindow().getDecorView());
		assertTrue(shown, shown.contains("交易密码") && !shown.contains("港美股持仓"));
		assertTrue(!app.mTradeLoginFlag && !app.mTradeNet.IsConnected());
	}

	/** Logs in with the account and accepts the risk notice; the trade host once it shows. */
	static TradeTabHost_Trade loggedIn(MainTabHost main, String user, String pwd) {
		login(openLogin(main), user, pwd);
		waitForDialog("风险披露说明").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		return waitForHost(main);
	}

	/** Starts the app with the level-1 bar (the A-share build: QLMobile.bHS) and logs in to trade with 80000001. */
	static MainTabHost loggedInHS() {
		MainTabHost main = Host.startApp("13800000001", "123456");
		QLMobile.bHS = true;
		login(openLogin(main), "80000001", "111111");
		waitForHost(main);
		return main;
	}

	static TradeLoginActivity openLogin(MainTabHost main) {
		main.setCurrentTabByMenuId(6);
		// instanceof is false while the tab has no activity yet, so null needs no separate check.
		assertTrue(Host.runUntil(() -> main.getLocalActivityManager().getActivity("委托登录") instanceof TradeLoginActivity, 10000));
		return (TradeLoginActivity) main.getLocalActivityManager().getActivity("委托登录");
	}

	static void login(Activity login, String user, String pwd) {
		((EditText) login.findViewById(R.id.edit_user)).setText(user);
		((EditText) login.findViewById(R.id.edit_password)).setText(pwd);
		login.findViewById(R.id.button_login).performClick();
	}

	/** The dialog shown last once it shows text, null when none does within 20 s. */
	static AlertDialog waitForDialog(String text) {
		return waitForDialog(text, 20000);
	}

	static AlertDialog waitForDialog(String text, long ms) {
		// Returns the latest dialog only when that dialog shows the text; an older dialog with the
		// text does not count.
		return Host.runUntil(() -> shows(text), ms) ? (AlertDialog) ShadowDialog.getLatestDialog() : null;
	}

	private static boolean shows(String text) {
		Dialog d = ShadowDialog.getLatestDialog();
		// Only the latest dialog is looked at, and only while it shows, so a dismissed dialog with
		// the same text is not taken again.
		return d instanceof AlertDialog && d.isShowing() && Host.texts(d.getWindow().getDecorView()).contains(text);
	}

	/**
	 * The trade host once its first page, 港美股持仓 (107), shows the holdings that it asks for:
	 * a screen opened before would share the trade link's one handler with that request.
	 */
	static TradeTabHost_Trade waitForHost(MainTabHost main) {
		// The wait's result is not asserted; the cast and the texts wait below fail if no host
		// comes.
		Host.runUntil(() -> main.getLocalActivityManager().getActivity("Trade") instanceof TradeTabHost_Trade, 10000);
		TradeTabHost_Trade host = (TradeTabHost_Trade) main.getLocalActivityManager().getActivity("Trade");
		// 腾讯控股 is in the account's holdings, so its text means the first page's reply has been
		// shown.
		assertTrue(Host.runUntil(() -> Host.texts(host.getWindow().getDecorView()).contains("腾讯控股"), 10000));
		return host;
	}

	/**
	 * Types a price into an order form and waits until the form has asked for the maximum
	 * quantity at it (146/26, a second after the last edit of the price), so that this request
	 * goes out before the order and takes no reply of a screen opened after it.
	 */
	static void price(EditText field, String price) {
		Map<Integer, Integer> sent = ((QLMobile) RuntimeEnvironment.getApplication()).mTradeNet.mRequestFlagCount;
		// Taken before the price is set, so the next step waits for a new request and not one
		// already counted; it is null when no such request has gone out yet.
		Integer before = sent.get(26);
		field.setText(price);
		// Objects.equals handles the null before the first request: any count then differs from
		// null.
		assertTrue(Host.runUntil(() -> !Objects.equals(sent.get(26), before), 5000));
	}
}
