/*
 * Robolectric tests that drive the app's account, system, price-alarm, "more" shortcut,
 * introduction and SMS-check screens against a local BrokerServer. The server is started once for
 * the whole class, and tests read what it recorded (SMS texts, notes) or change it (grantRights).
 * Each test starts the app through Host, walks from screen to screen with open(), waits for
 * replies with Host.runUntil, and answers dialogs with shows() and ok(). Screen results are passed
 * back by hand with result(), so a caller's onActivityResult runs only when a test calls it.
 */
package obnonia.qlmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.data.PublicData;
import obnonia.qlmobile.data.tagQSYYBData;
import obnonia.qlmobile.data.tag_PriceAlarm_2;
import obnonia.qlmobile.tools.SPHelper;
import obnonia.qlmobile.ui.AboutActivity;
import obnonia.qlmobile.ui.ApplyAccountActivity;
import obnonia.qlmobile.ui.IntroduceActivity;
import obnonia.qlmobile.ui.MainTabHost;
import obnonia.qlmobile.ui.MoreActivity;
import obnonia.qlmobile.ui.RetrievePasswordActivity;
import obnonia.qlmobile.ui.SMSActivity;
import obnonia.qlmobile.ui.SplashActivity;
import obnonia.qlmobile.ui.StockInfoActivity;
import obnonia.qlmobile.ui.SystemActivity;
import obnonia.qlmobile.ui.System_LoginActivity;
import obnonia.qlmobile.ui.System_NoteActivity;
import obnonia.qlmobile.ui.System_PriceAlarm;
import obnonia.qlmobile.ui.System_PriceAlarmEdit;
import obnonia.qlmobile.ui.System_PriceAlarmList;
import obnonia.qlmobile.ui.System_QSInfo;
import obnonia.qlmobile.ui.System_QSYYBList;
import stubserver.BrokerServer;

/** Account and system screens, price alarms, "more" shortcuts and the SMS check. */
@RunWith(RobolectricTestRunner.class)
public class SystemTest {
	/**
	 * One instance serves every test, so rights granted and notes or SMS recorded by one test stay
	 * visible to later ones; the note test therefore reads the last entry and counts relative to
	 * the size before sending.
	 */
	static BrokerServer server;

	/**
	 * Runs once before any test, so every Host.startApp in the class reaches the same running
	 * server.
	 */
	@BeforeClass
	public static void startServer() throws Exception {
		server = new BrokerServer();
		server.start();
	}

	/**
	 * Runs once after all tests.
	 */
	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@Test
	public void wrongPasswordIsShownThenAnotherUserLogsIn() {
		// Starts as 13800000001, then tries 13800000002 with the wrong password 000000, and later
		// with 888888, the password that user logs in with elsewhere in this class.
		MainTabHost main = Host.startApp("13800000001", "123456");
		SystemActivity sys = openSystem(main);
		assertTrue(Host.texts(sys.getWindow().getDecorView()).contains("13800000001"));
		System_LoginActivity login = open(sys, R.id.button_1, System_LoginActivity.class);

		type(login, R.id.edit_user, "13800000002");
		type(login, R.id.edit_password, "000000");
		login.findViewById(R.id.button_login).performClick();
		// The error is looked for only in dialogs, because shows() scans nothing else.
		assertTrue(Host.runUntil(() -> shows("用户名或密码错误"), 20000));
		// the app then goes on as guest
		QLMobile app = (QLMobile) login.getApplication();
		// After the failed login the app sets mLoginFlag with an empty mUser, so the earlier user
		// is not kept and the session is a guest one.
		assertTrue(Host.runUntil(() -> app.mLoginFlag && app.mUser.isEmpty(), 20000));

		type(login, R.id.edit_user, "13800000002");
		type(login, R.id.edit_password, "888888");
		login.findViewById(R.id.button_login).performClick();
		// Requires both the flag and the exact user, so the guest state left by the failure (empty
		// mUser) cannot satisfy this wait.
		assertTrue(Host.runUntil(() -> app.mLoginFlag && "13800000002".equals(app.mUser), 20000));
		assertTrue(Host.texts(login.getWindow().getDecorView()).contains("13800000002"));
		// the account is offered among the recent ones
		login.findViewById(R.id.btn_recent_account).performClick();
		// The recent accounts appear in a dialog, since shows() only looks at dialogs.
		assertTrue(Host.runUntil(() -> shows("13800000002"), 10000));
	}

	@Test
	public void loggingOutLeavesAGuestAndForgetsTheSavedLogin() {
		MainTabHost main = Host.startApp("13800000001", "123456");
		QLMobile app = (QLMobile) main.getApplication();
		// Waits until the stocks are loaded; with an empty list the later equality would hold
		// trivially and prove nothing.
		assertTrue(Host.runUntil(() -> app.getMyStockList().size() > 0, 10000));
		int myStocks = app.getMyStockList().size();
		System_LoginActivity login = open(openSystem(main), R.id.button_1, System_LoginActivity.class);
		login.findViewById(R.id.btn_logout).performClick();
		ok(); // 注销
		// The second dialog's negative button is the choice that keeps my stocks, which the final
		// count check relies on.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick(); // keep my stocks
		assertTrue(Host.runUntil(() -> app.mLoginFlag && app.mUser.isEmpty(), 20000));
		PublicData.UserInfo saved = new PublicData.UserInfo();
		// readUserInfo fills the passed object; an empty user means the saved login was cleared.
		app.readUserInfo(saved);
		assertEquals("", saved.user);
		assertEquals(myStocks, app.getMyStockList().size());
	}

	@Test
	public void aboutShowsTheVersion() {
		MainTabHost main = Host.startApp("13800000001", "123456");
		AboutActivity about = open(openSystem(main), R.id.button_4, AboutActivity.class);
		// The whole label is compared exactly, prefix and build number included.
		assertEquals("V1.0.0 0.0.256", text(about, R.id.txt_about_version));
	}

	@Test
	public void registeringAPhoneThenGettingItsPasswordByTheSms() {
		MainTabHost main = Host.startApp("13800000001", "123456");
		RetrievePasswordActivity reg = open(openSystem(main), R.id.button_2, RetrievePasswordActivity.class);
		type(reg, R.id.edit_phonenum, "13700000007");
		reg.findViewById(R.id.button_regist).performClick();
		assertTrue(Host.runUntil(() -> shows("注册成功"), 10000));
		// Strips every non-digit from the SMS; if the message carried any digits besides the
		// password, the length check below would fail.
		String password = server.system.sms("13700000007").replaceAll("\\D", "");
		assertEquals(6, password.length());
		ok();
		// Confirming the success dialog also finishes the registration screen.
		assertTrue(reg.isFinishing());

		// "get password" from the login screen sends it again and hands the phone back
		System_LoginActivity login = open(openSystem(main), R.id.button_1, System_LoginActivity.class);
		// Opened from the login screen, so the phone number can be handed back to it.
		RetrievePasswordActivity get = open(login, R.id.button_retrieve, RetrievePasswordActivity.class);
		type(get, R.id.edit_phonenum, "13700000007");
		get.findViewById(R.id.button_getpassword).performClick();
		assertTrue(Host.runUntil(() -> shows("密码已通过短信发送"), 10000));
		// The resent SMS holds the same password, so asking again does not change it.
		assertTrue(server.system.sms("13700000007").contains(password));
		ok();
		// Request code 1 is how the login screen receives the phone number, which it puts into
		// edit_user.
		result(login, 1, get);
		assertEquals("13700000007", text(login, R.id.edit_user));

		type(login, R.id.edit_password, password);
		login.findViewById(R.id.button_login).performClick();
		QLMobile app = (QLMobile) login.getApplication();
		assertTrue(Host.runUntil(() -> app.mLoginFlag && "13700000007".equals(app.mUser), 20000));
	}

	@Test
	public void sendingANote() {
		MainTabHost main = Host.startApp("13800000001", "123456");
		System_NoteActivity note = open(openSystem(main), R.id.button_3, System_NoteActivity.class);
		type(note, R.id.edit_note, "自选股排序能否记住");
		type(note, R.id.edit_contact, "qq 12345");
		note.findViewById(R.id.btn_send).performClick();
		assertTrue(Host.runUntil(() -> shows("感谢您的反馈"), 10000));
		// Each recorded note is a String[] whose fields, joined, read user, contact, then note
		// text.
		String[] last = server.system.notes().get(server.system.notes().size() - 1);
		assertEquals("13800000001|qq 12345|自选股排序能否记住", String.join("|", last));
		ok();
		// The note field is emptied once the thanks dialog is confirmed.
		assertEquals("", text(note, R.id.edit_note));
		// a note of a few hundred characters goes too
		int sent = server.system.notes().size();
		// The sentence is 32 characters, so ten repeats make 320.
		String longer = "希望自选股列表能按涨跌幅排序，并在下次打开时保持上次的排序方式。".repeat(10);
		type(note, R.id.edit_note, longer);
		note.findViewById(R.id.btn_send).performClick();
		assertTrue(Host.runUntil(() -> server.system.notes().size() == sent + 1, 10000));
		// Field 2 is the note text; the whole 320-character note must arrive unchanged.
		assertEquals(longer, server.system.notes().get(sent)[2]);
	}

	@Test
	public void pickingABrokerThenABranchThenItsInfoPage() {
		MainTabHost main = Host.startApp("13800000001", "123456");
		QLMobile app = (QLMobile) main.getApplication();
		app.mProduct = 257; // the broker-choosing product
		System_LoginActivity login = open(openSystem(main), R.id.button_1, System_LoginActivity.class);
		// Tapping the first spinner opens the picker list rather than a drop-down.
		System_QSYYBList list = open(login, R.id.spinner_1, System_QSYYBList.class);
		pick(list, "东岳证券");
		// The broker pick returns with request code 0 and the branch pick with 1; the same codes
		// are used on the apply screen.
		result(login, 0, list);
		assertEquals("东岳证券", text(login, R.id.spinner_1));
		list = open(login, R.id.spinner_2, System_QSYYBList.class);
		pick(list, "东岳证券青岛香港路营业部");
		result(login, 1, list);
		assertEquals("东岳证券青岛香港路营业部", text(login, R.id.spinner_2));
		// Choosing the branch sets the app's current branch, whose code here is 202.
		assertEquals(202, app.mCurYYB.code);

		System_QSInfo info = open(openSystem(main), R.id.button_5, System_QSInfo.class);
		WebView web = info.findViewById(R.id.webview);
		// The info page fills its WebView with loadDataWithBaseURL once the reply arrives, so the
		// wait ends when that data is recorded.
		assertTrue(Host.runUntil(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null, 10000));
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("青岛市市南区香港中路8号"));
		assertEquals("东岳证券", text(info, R.id.title));
	}

	@Test
	public void applyingForAnAccountShowsTheBranchToCall() {
		MainTabHost main = Host.startApp("13800000001", "123456");
		((QLMobile) main.getApplication()).mProduct = 257;
		ApplyAccountActivity apply = open(openSystem(main), R.id.button_6, ApplyAccountActivity.class);
		System_QSYYBList list = open(apply, R.id.spinner_1, System_QSYYBList.class);
		pick(list, "华信证券");
		result(apply, 0, list);
		list = open(apply, R.id.spinner_2, System_QSYYBList.class);
		pick(list, "华信证券上海浦东营业部");
		result(apply, 1, list);
		apply.findViewById(R.id.btn_apply).performClick();
		assertTrue(Host.runUntil(() -> shows("上海浦东营业部办理开户"), 10000));
		ok();
		// After the dialog is confirmed, the next started intent dials the chosen branch.
		assertEquals("tel:02158001234", shadowOf(apply).getNextStartedActivity().getDataString());
	}

	@Test
	public void alarmMessagesListedThenCleared() {
		// Granted before startApp so the login already reports the alarm right.
		server.grantRights("13800000002", BrokerServer.RIGHT_ALARM);
		MainTabHost main = Host.startApp("13800000002", "888888");
		System_PriceAlarmList list = open(alarmHub(main), R.id.button_list, System_PriceAlarmList.class);
		ListView lv = list.findViewById(R.id.listview);
		// alarms.txt: a rise of 0.40% set on 601318, which is up 0.4958%, shown as the quote rounds it
		assertTrue(Host.runUntil(() -> lv.getAdapter().getCount() > 0, 10000));
		// getView with a null convertView builds a fresh row, whose texts are then gathered.
		String row = Host.texts(lv.getAdapter().getView(0, null, lv));
		assertTrue(row, row.contains("中国平安") && row.contains("涨跌幅+0.50%，已达到您设置的0.40%"));

		list.findViewById(R.id.search_btn).performClick(); // 清空
		// Confirms the clear; the second ok() below closes the success dialog.
		ok();
		assertTrue(Host.runUntil(() -> shows("提醒消息已清空"), 10000));
		ok();
		// the list is asked again and comes back empty
		QLMobile app = (QLMobile) list.getApplication();
		// Both the app's message list and the adapter must be empty, so a stale adapter over an
		// empty list would not pass.
		assertTrue(Host.runUntil(() -> app.m_ary_pa_6.isEmpty() && lv.getAdapter().getCount() == 0, 10000));
	}

	@Test
	public void alarmSettingsListedThenOneDeleted() {
		server.grantRights("13800000002", BrokerServer.RIGHT_ALARM);
		MainTabHost main = Host.startApp("13800000002", "888888");
		System_PriceAlarmEdit edit = open(alarmHub(main), R.id.button_clear, System_PriceAlarmEdit.class);
		ListView lv = edit.findViewById(R.id.listview);
		assertTrue(Host.runUntil(() -> lv.getAdapter().getCount() > 0, 10000));
		// The settings come in this order, so row 0 is 600519.
		assertEquals("600519|000858", codes(lv));
		// The delete button of a freshly built row for position 0 removes that setting.
		lv.getAdapter().getView(0, null, lv).findViewById(R.id.delete).performClick();
		assertTrue(Host.runUntil(() -> shows("贵州茅台的提醒已删除"), 10000));
		assertEquals("000858", codes(lv));
		// the server kept the change
		edit = open(alarmHub(main), R.id.button_clear, System_PriceAlarmEdit.class);
		ListView again = edit.findViewById(R.id.listview);
		assertTrue(Host.runUntil(() -> again.getAdapter().getCount() > 0, 10000));
		assertEquals("000858", codes(again));
	}

	@Test
	public void anAlarmSetInTheAlarmSegmentIsReadBack() {
		server.grantRights("13800000001", BrokerServer.RIGHT_ALARM);
		MainTabHost main = Host.startApp("13800000001", "123456");
		QLMobile app = (QLMobile) main.getApplication();
		// Waits until the app has learned that this user holds the alarm right.
		assertTrue(Host.runUntil(() -> app.m_pricealarm_rights == 1, 10000));
		// my stocks (the first tab): the row of 浦发银行 opens the stock
		Activity mine = main.getLocalActivityManager().getActivity(main.getCurrentActivityID());
		AdapterView<?> rows = mine.findViewById(R.id.listview);
		// the list takes no tap while it shows its loading row
		assertTrue(Host.runUntil(() -> rows.getAdapter() != null && rows.getAdapter().getCount() > 0
				&& app.getStockDataList().size() > 0 && ((ListView) rows).getFooterViewsCount() == 0, 15000));
		// Stays -1 if 600000 is missing; with several matches the last one wins.
		int row = -1;
		for (int i = 0; i < app.getStockDataList().size(); i++) {
			if (app.getStockDataList().get(i).code.equals("600000")) {
				row = i;
			}
		}
		// Uses the index in getStockDataList as the list position, relying on the rows following
		// that list's order.
		rows.performItemClick(null, row, row);
		assertTrue(Host.runUntil(() -> main.getLocalActivityManager().getActivity("Stock Info") instanceof StockInfoActivity, 10000));
		StockInfoActivity info = (StockInfoActivity) main.getLocalActivityManager().getActivity("Stock Info");
		assertNotNull(info);
		// Searches the whole segment control for the view showing exactly "提醒" and taps it.
		clickText(info.findViewById(R.id.segcontrol), "提醒");
		assertTrue(Host.runUntil(() -> "浦发银行".equals(text(info, R.id.txt_stockname)), 10000));

		((CheckBox) info.findViewById(R.id.checkbox_1)).setChecked(true);
		type(info, R.id.edit_price_up, "7.50");
		info.findViewById(R.id.btn_save).performClick();
		assertTrue(Host.runUntil(() -> shows("浦发银行的提醒已设置"), 10000));
		// 确定 asks the server (150/3) again: its reply may come while ok() runs, so the field is
		// cleared before; the reply fills it in again
		type(info, R.id.edit_price_up, "");
		ok();
		assertTrue(Host.runUntil(() -> "7.50".equals(text(info, R.id.edit_price_up)), 10000));
		assertTrue(((CheckBox) info.findViewById(R.id.checkbox_1)).isChecked());
		// The typed 7.50 is kept as 75000, ten thousand times the value shown.
		assertEquals(75000, app.m_obj_pa_3.price_up);
	}

	@Test
	public void aShortcutPlacedInAMoreSlotIsThereAfterReopening() {
		MainTabHost main = Host.startApp("13800000001", "123456");
		// Menu id 13 shows the "more" popup that the helpers read through popup().
		main.setCurrentTabByMenuId(13);
		popup().getContentView().findViewById(R.id.pop_btn_manager).performClick();
		MoreActivity more = Host.waitFor(MoreActivity.class, 5000);
		ViewGroup tiles = more.findViewById(R.id.layout_choose);
		// The first of the slots that shortcuts are dropped on.
		ViewGroup slot = (ViewGroup) ((ViewGroup) more.findViewById(R.id.layout_choices)).getChildAt(0);
		View tile = null;
		for (int i = 0; i < tiles.getChildCount(); i++) {
			// The last tile showing "价格提醒" is taken; with none, tile stays null.
			if (Host.texts(tiles.getChildAt(i)).contains("价格提醒")) {
				tile = tiles.getChildAt(i);
			}
		}
		// drag the tile onto the first slot
		int[] at = new int[2];
		// Window coordinates of the slot, used for the drop point.
		slot.getLocationInWindow(at);
		// A slot of zero width would make the drop point its corner instead of its centre.
		assertTrue(slot.getWidth() > 0);
		// Down at (5,5) inside the tile; up at the slot centre in window coordinates, e.g. a slot
		// at (100,400) sized 80×60 gives (140,430).
		tile.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		tile.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, at[0] + slot.getWidth() / 2,
				at[1] + slot.getHeight() / 2, 0));
		assertTrue(Host.texts(slot).contains("价格提醒"));
		// Completing saves the slots and finishes the screen.
		more.findViewById(R.id.btn_complete).performClick();
		assertTrue(more.isFinishing());

		main.setCurrentTabByMenuId(13);
		ViewGroup slots = popup().getContentView().findViewById(R.id.pop_layout_choices);
		// startsWith, because the slot shows more text after the label.
		assertTrue(Host.texts(slots.getChildAt(0)).startsWith("价格提醒"));
		((ViewGroup) slots.getChildAt(0)).getChildAt(0).performClick();
		assertNotNull(Host.waitFor(System_PriceAlarm.class, 5000));
	}

	@Test
	public void applyingForPriceAlarmsLeavesTheRightToTheAccountManager() {
		// A user who has not been granted the alarm right.
		MainTabHost main = Host.startApp("13900000009", "666666");
		System_PriceAlarm hub = alarmHub(main);
		// Without the right, the list of alarm messages is hidden.
		assertEquals(View.GONE, hub.findViewById(R.id.button_list).getVisibility());
		hub.findViewById(R.id.button_apply).performClick();
		ok(); // 继续
		assertTrue(Host.runUntil(() -> shows("申请已发给您的客户经理"), 10000));
		hub.findViewById(R.id.button_apply).performClick();
		ok();
		// A second request is answered as already made.
		assertTrue(Host.runUntil(() -> shows("您已申请过"), 10000));
		assertEquals(View.GONE, hub.findViewById(R.id.button_list).getVisibility());
		// Applying does not grant the right itself; it stays 0.
		assertEquals(0, ((QLMobile) hub.getApplication()).m_pricealarm_rights);
	}

	@Test
	public void anUpgradeShowsTheIntroductionThenTheMainScreen() {
		// Only init, not startApp, because the splash screen is built by hand below.
		Host.init();
		QLMobile app = (QLMobile) RuntimeEnvironment.getApplication();
		app.mProduct = 257; // product 256 has no introduction
		// A stored version of "0" makes the start count as an upgrade.
		new SPHelper(app, "app_info").putValue("versioncode", "0"); // kept by an older version
		// A saved login lets the splash screen go on past the introduction.
		app.saveUser("13800000001", "123456");
		Robolectric.buildActivity(SplashActivity.class).setup();
		IntroduceActivity intro = Host.waitFor(IntroduceActivity.class, 30000);
		assertNotNull(intro);
		ViewGroup pages = intro.findViewById(R.id.ScrollLayout);
		// Tapping the last page leaves the introduction.
		pages.getChildAt(pages.getChildCount() - 1).performClick();
		assertNotNull(Host.waitFor(MainTabHost.class, 5000));
		// The stored version is raised to "1" after the introduction.
		assertEquals("1", new SPHelper(app, "app_info").getValue("versioncode"));
	}

	@Test
	public void smsCheckPassesWithTheServersCode() {
		Host.init();
		QLMobile app = (QLMobile) RuntimeEnvironment.getApplication();
		app.mSMSQualify = 1; // a product with the SMS check
		app.saveUser("13800000001", "123456");
		// The splash activity is kept so the SMS screen's result can be handed back to it.
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		SMSActivity sms = Host.waitFor(SMSActivity.class, 10000);
		assertNotNull(sms);
		type(sms, R.id.edit_sms_1, "13900000009");
		sms.findViewById(R.id.btn_sms_1).performClick();
		assertTrue(Host.runUntil(() -> shows("验证码已通过短信发送到13900000009"), 10000));
		String code = server.system.sms("13900000009").replaceAll("\\D", "");
		// Picks a code sure to differ from the real one: "111111" if it was "000000", else
		// "000000".
		type(sms, R.id.edit_sms_2, code.equals("000000") ? "111111" : "000000");
		sms.findViewById(R.id.btn_sms_qualify).performClick();
		assertTrue(Host.runUntil(() -> shows("验证码错误"), 10000));
		assertTrue(!sms.isFinishing());

		type(sms, R.id.edit_sms_2, code);
		sms.findViewById(R.id.btn_sms_qualify).performClick();
		assertTrue(Host.runUntil(() -> sms.isFinishing(), 10000));
		// Request code 1 lets the splash screen go on to the main screen.
		result(splash, 1, sms);
		MainTabHost main = Host.waitFor(MainTabHost.class, 30000);
		assertNotNull(main);
		assertEquals("13800000001", app.mUser);
		// The accepted code is stored under "sms".
		assertEquals(code, new SPHelper(app, "sms").getValue("sms_password"));
	}

	// ------------------------------------------------------------------ helpers

	private static SystemActivity openSystem(MainTabHost main) {
		// Fails here with a clear assertion when startApp gave nothing.
		assertNotNull(main);
		main.findViewById(R.id.layout_system).performClick();
		return Host.waitFor(SystemActivity.class, 5000);
	}

	/** Clicks the view id of a and starts the screen it asks for. */
	private static <T extends Activity> T open(Activity a, int id, Class<T> c) {
		// Clicks the view, then waits for the screen of the given class.
		a.findViewById(id).performClick();
		T next = Host.waitFor(c, 5000);
		// The message names the class that failed to open.
		assertNotNull(c.getSimpleName(), next);
		return next;
	}

	/** The price-alarm screen, from a "more" slot that holds it (saved as MoreActivity saves it). */
	private static System_PriceAlarm alarmHub(MainTabHost main) {
		// Writes slot 1 as MoreActivity saves it, so no drag is needed; it must happen before the
		// popup is shown.
		SPHelper slots = new SPHelper(main, "more");
		slots.putValue("choiceText1", "价格提醒");
		slots.putValue("choiceID1", "10004,more_10004.png");
		main.setCurrentTabByMenuId(13);
		ViewGroup slot = (ViewGroup) ((ViewGroup) popup().getContentView().findViewById(R.id.pop_layout_choices)).getChildAt(0);
		slot.getChildAt(0).performClick();
		System_PriceAlarm hub = Host.waitFor(System_PriceAlarm.class, 5000);
		assertNotNull(hub);
		return hub;
	}

	/** The popup shown last, once it shows. */
	static PopupWindow popup() {
		// The wait's result is ignored; the assertion below decides.
		Host.runUntil(() -> {
			PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
			return p != null && p.isShowing();
		}, 5000);
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(pop != null && pop.isShowing());
		return pop;
	}

	/** The codes of the rows of an alarm settings list, joined by '|'. */
	private static String codes(ListView lv) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			// "|" only goes between codes, so rows 600519 and 000858 give "600519|000858".
			sb.append(i > 0 ? "|" : "").append(((tag_PriceAlarm_2) lv.getAdapter().getItem(i)).code);
		}
		return sb.toString();
	}

	/** Clicks the view under v that shows exactly text. */
	private static void clickText(View v, String text) {
		// Every matching view under v is clicked, not just the first.
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			v.performClick();
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				clickText(((ViewGroup) v).getChildAt(i), text);
			}
		}
	}

	private static String text(Activity a, int id) {
		// Fails with a ClassCastException if the view is not a TextView.
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Waits for the list of a picker screen, then taps the row named name. */
	private static void pick(System_QSYYBList list, String name) {
		ListView lv = list.findViewById(R.id.listview);
		assertTrue(Host.runUntil(() -> lv.getAdapter().getCount() > 0, 10000));
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			// Stops at the first row whose name matches exactly.
			if (name.equals(((tagQSYYBData) lv.getAdapter().getItem(i)).name)) {
				// The built row view goes in as the clicked view.
				lv.performItemClick(lv.getAdapter().getView(i, null, lv), i, i);
				return;
			}
		}
		// Names the missing entry in the failure.
		throw new AssertionError("no " + name);
	}

	/** Hands the result that done set to caller, which asked for it with requestCode. */
	private static void result(Activity caller, int requestCode, Activity done) {
		// The called screen must already be finishing; its result is then delivered through the
		// caller's shadow.
		assertTrue(done.isFinishing());
		shadowOf(caller).callOnActivityResult(requestCode, shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
	}

	/**
	 * Replaces the whole text, so passing "" clears the field.
	 */
	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** Taps the positive button of the last dialog. */
	private static void ok() {
		// Takes the latest alert dialog whether or not it is still shown.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the main looper's queued tasks, so effects posted by the click are in place before
		// the next check.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** True when a shown dialog (a prompt, the app's own toast) shows text. */
	private static boolean shows(String text) {
		// The shown-dialogs list can hold dismissed dialogs, hence the isShowing check.
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d.isShowing() && Host.texts(d.getWindow().getDecorView()).contains(text)) {
				return true;
			}
		}
		return false;
	}
}
