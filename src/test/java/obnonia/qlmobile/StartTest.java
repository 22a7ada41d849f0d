/*
 * Tests the start of the app against a BrokerServer shared by the class. Most tests log in through
 * Host.startApp, which returns the main screen. They then read the QLMobile state, the tab bar,
 * the alert dialogs Robolectric records and the activities the tab host keeps by id. The
 * wrong-password test instead saves a login and builds SplashActivity itself.
 */
package obnonia.qlmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.widget.PopupWindow;
import android.widget.TextView;

import static org.robolectric.Shadows.shadowOf;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.ui.MainTabHost;
import obnonia.qlmobile.ui.SplashActivity;
import stubserver.BrokerServer;

/** Splash, certify login and the main screen against the stand-in broker server. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
	/**
	 * Started once before the first test and stopped after the last, so every test of the class
	 * talks to the same server.
	 */
	static BrokerServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = new BrokerServer();
		server.start();
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@Test
	public void startReachesTheMainScreenWithItsTabs() {
		MainTabHost main = Host.startApp("13800000001", "123456");
		assertNotNull(main);
		QLMobile app = (QLMobile) main.getApplication();
		assertEquals("13800000001", app.mUser);
		// The login must also have left a non-empty passport, not only the user name.
		assertTrue(app.mMobilePassport.length() > 0);
		String shown = Host.texts(main.getBarView());
		for (String tab : new String[] { "自选", "行情", "港股", "资讯", "交易", "基金", "主力", "消息", "更多" }) {
			assertTrue(tab, shown.contains(tab));
		}
		// The server's notice is the latest alert dialog once the main screen shows.
		AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("通告", shadowOf(notice).getTitle().toString());
		assertTrue(shadowOf(notice).getMessage().toString().startsWith("系统维护通知"));
		// the marquee index with its turnover and its rising and falling members
		assertTrue(Host.runUntil(() -> Host.texts(main.getWindow().getDecorView())
				.matches("(?s).*(上证指数|深证成指|恒生指数)\n[^\n]+\n[^\n]+\n[^\n]+\n[\\d.]+亿\n[1-9]\\d*↑\n[1-9]\\d*↓\n.*"), 10000));
	}

	@Test
	public void wrongPasswordShowsTheServersErrorThenGuestLoginWorks() {
		// The wrong password saved here, after init and before the splash is built, is what the
		// splash logs in with, so the login fails with the server's message.
		Host.init();
		((QLMobile) org.robolectric.RuntimeEnvironment.getApplication()).saveUser("13800000001", "bad");
		Robolectric.buildActivity(SplashActivity.class).setup();
		assertTrue(Host.runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 20000));
		AlertDialog dlg = ShadowAlertDialog.getLatestAlertDialog();
		TextView msg = dlg.findViewById(android.R.id.message);
		assertEquals("用户名或密码错误", msg.getText().toString());
		// The negative button goes on as guest, which leaves mUser empty.
		dlg.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		MainTabHost main = Host.waitFor(MainTabHost.class, 30000);
		assertNotNull(main);
		assertEquals("", ((QLMobile) main.getApplication()).mUser);
	}

	@Test
	public void eachTabOpensItsScreen() {
		MainTabHost main = Host.startApp("13800000001", "123456");
		// 交易 (6) and 基金 (7) show the trade login first; 主力 (5) needs the L2 right, so the mail stays
		int[] menus = { 2, 3, 12, 1, 6, 7, 14, 5 };
		String[] screens = { "MyStockList", "StockSortList", "HongkongList", "InfoActivity", "TradeLoginActivity",
				"TradeLoginActivity", "MailActivity", "MailActivity" };
		for (int i = 0; i < menus.length; i++) {
			main.setCurrentTabByMenuId(menus[i]);
			// The trade login screen is kept under the id 委托登录, not under the current tab's id.
			boolean trade = menus[i] == 6 || menus[i] == 7;
			String screen = screens[i];
			// 主力 without the right goes back to the tab shown before, by a message
			Host.runUntil(() -> {
				android.app.Activity shown = main.getLocalActivityManager().getActivity(trade ? "委托登录" : main.getCurrentActivityID());
				return shown != null && shown.getClass().getSimpleName().equals(screen);
			}, 10000);
			String id = trade ? "委托登录" : main.getCurrentActivityID();
			android.app.Activity a = main.getLocalActivityManager().getActivity(id);
			assertNotNull(screens[i], a);
			assertEquals(screens[i], a.getClass().getSimpleName());
		}
	}

	@Test
	public void moreOpensItsPopupAndBackAsksBeforeExit() {
		MainTabHost main = Host.startApp("13800000001", "123456");
		// Menu id 13 is 更多, which shows its popup instead of a screen.
		main.setCurrentTabByMenuId(13);
		PopupWindow more = SystemTest.popup();
		more.dismiss();
		// The back key goes straight to the main screen's onKeyDown, which must answer with the
		// exit dialog titled prompt_exit.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(exit.isShowing());
		assertEquals(main.getString(R.string.prompt_exit), shadowOf(exit).getTitle().toString());
	}
}
