package obnonia.qlmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Process;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.data.MailCommonData;
import obnonia.qlmobile.data.PublicData;
import obnonia.qlmobile.db.MailDBUtils;
import obnonia.qlmobile.net.MailService;
import obnonia.qlmobile.net.globalNetProcess;
import obnonia.qlmobile.ui.BrokerMailsActivity;
import obnonia.qlmobile.ui.MailActivity;
import obnonia.qlmobile.ui.MailContentActivity;
import obnonia.qlmobile.ui.MainTabHost;
import obnonia.qlmobile.ui.SendMailActivity;
import obnonia.qlmobile.view.BadgeView;
import stubserver.BrokerServer;
import stubserver.MailPart;

/**
 * Broker mail and its push against the stand-in (stubs/data/mail.txt): jobs 19-22 and 31. A tall
 * screen shows every row of the lists.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class MailTest {
	static final String USER = "13800000001", MANAGER = "13900000009";
	BrokerServer server;
	final List<ServiceController<MailService>> services = new ArrayList<ServiceController<MailService>>();

	@Before
	public void start() throws Exception {
		// one process is one app on a phone; here every test has a new app and database
		ReflectionHelpers.setStaticField(MailDBUtils.class, "mMgr", null);
		MainTabHost.mailDialog = null;
		MailCommonData.clear();
		server = new BrokerServer();
		server.start();
	}

	@After
	public void stop() {
		for (ServiceController<MailService> s : services) {
			s.destroy();
		}
		server.stop();
	}

	@Test
	public void mailTabListsTheUsersMails() {
		MailActivity mail = mailTab(Host.startApp(USER, "123456"));
		// the senders' names come with the user's brokers (144/104), which may come after the mails
		assertTrue(Host.runUntil(() -> shown(mail).contains("共有3条消息（3条未读）") && shown(mail).contains("发件人:王经理"), 20000));
		String s = shown(mail);
		assertTrue(s, s.contains("本周策略") && s.contains("新股申购提示") && s.contains("系统维护通知"));
		assertTrue(s, s.contains("发件人:王经理") && s.contains("发件人:system"));
	}

	@Test
	public void openingAMailShowsItsBodyAndMarksItRead() {
		MailActivity mail = mailTab(Host.startApp(USER, "123456"));
		assertTrue(Host.runUntil(() -> row(mail, R.id.all_mailList, "本周策略") != null, 20000));
		row(mail, R.id.all_mailList, "本周策略").performClick();
		MailContentActivity c = Host.waitFor(MailContentActivity.class, 5000);
		String s = shown(c);
		assertTrue(s, s.contains("本周市场震荡，建议控制仓位在五成以内") && s.contains("发件人：王经理"));
		MailDBUtils db = MailDBUtils.getInstance(c);
		assertEquals(2, db.getNoReadMailsNum(USER));
		for (PublicData.MAILCONTENT m : db.getMails(USER, null)) {
			assertEquals(m.title, m.title.equals("本周策略"), m.hasRead);
		}
	}

	@Test
	public void goldStairAgreementClosesTheTaskAndAnswersTheApplicant() {
		MailActivity mail = mailTab(Host.startApp(MANAGER, "666666"));
		assertTrue(Host.runUntil(() -> row(mail, R.id.all_mailList, "黄金眼申请") != null, 20000));
		row(mail, R.id.all_mailList, "黄金眼申请").performClick();
		MailContentActivity c = Host.waitFor(MailContentActivity.class, 5000);
		assertTrue(Host.runUntil(() -> shown(c).contains("索取代码：600000 浦发银行"), 10000));
		// the next mail (请教持仓) offers no agreement; back on this one it shows again
		View agreement = c.findViewById(R.id.layout_btn_agreement);
		c.findViewById(R.id.btn_mailNext).performClick();
		assertEquals(View.GONE, agreement.getVisibility());
		c.findViewById(R.id.btn_mailPrevious).performClick();
		assertEquals(View.VISIBLE, agreement.getVisibility());
		c.findViewById(R.id.btn_agree).performClick();
		assertTrue(Host.runUntil(() -> dialogText().equals("已同意申请，已通知客户。"), 10000));
		assertEquals("黄金眼主力数据赋权，代码：600000 浦发银行", last(server.mail.box("13800000002")).title);
		for (PublicData.MAILCONTENT m : MailDBUtils.getInstance(c).getMails(MANAGER, null)) {
			assertEquals(m.title, m.title.equals("黄金眼申请") ? 1 : 0, m.taskstatus);
		}
	}

	@Test
	public void replyReachesTheServerAndShowsUnderSent() {
		MailActivity mail = mailTab(Host.startApp(MANAGER, "666666"));
		QLMobile app = (QLMobile) mail.getApplication();
		// the reply needs the sender among the manager's contacts (144/107, 108, 109)
		assertTrue(Host.runUntil(() -> row(mail, R.id.all_mailList, "请教持仓") != null && app.userBrokers_all.size() > 0, 20000));
		row(mail, R.id.all_mailList, "请教持仓").performClick();
		Host.waitFor(MailContentActivity.class, 5000).findViewById(R.id.btn_mail).performClick();
		SendMailActivity send = Host.waitFor(SendMailActivity.class, 5000);
		assertEquals("回复:请教持仓", ((EditText) send.findViewById(R.id.edit_title)).getText().toString());
		((EditText) send.findViewById(R.id.edit_content)).setText("建议继续持有。");
		send.findViewById(R.id.btn_send).performClick();
		assertTrue(Host.runUntil(() -> dialogText().equals("发送成功！"), 10000));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		MailPart.Mail got = last(server.mail.box(USER));
		assertEquals(MANAGER + "|回复:请教持仓|建议继续持有。", got.from + "|" + got.title + "|" + got.content);
		// the tab is tapped again when a quote push turned it to 所有消息 (tapping the shown tab does nothing)
		assertTrue(Host.runUntil(() -> {
			tabButton(mail, "已发消息").performClick();
			return shown(mail).contains("回复:请教持仓") && shown(mail).contains("共有1条消息");
		}, 5000));
	}

	@Test
	public void everyGroupOfTheManagerIsListed() {
		MailActivity mail = mailTab(Host.startApp(MANAGER, "666666"));
		QLMobile app = (QLMobile) mail.getApplication();
		assertTrue(Host.runUntil(() -> app.userGroups_all.size() > 3, 20000));
		// beside the three fixed groups, his own two: the last one (观察名单) has no member yet
		List<String> names = new ArrayList<String>();
		for (PublicData.BROKER g : app.userGroups_all) {
			names.add(g.brokerName);
		}
		assertTrue(names.toString(), names.contains("重点客户") && names.contains("观察名单"));
	}

	@Test
	public void sendingWithoutTitleIsRefused() {
		MailActivity mail = mailTab(Host.startApp(USER, "123456"));
		openBrokerCard(mail, "王经理", "021-60000001", true).findViewById(R.id.btn_sendMessage).performClick();
		SendMailActivity send = Host.waitFor(SendMailActivity.class, 5000);
		assertEquals("王经理", ((EditText) send.findViewById(R.id.edit_recevicer)).getText().toString());
		((EditText) send.findViewById(R.id.edit_content)).setText("请回电。");
		int before = server.mail.box("13900000009").size();
		send.findViewById(R.id.btn_send).performClick();
		assertEquals("请输入邮件标题", dialogText());
		Host.runUntil(() -> false, 1000);
		assertEquals(before, server.mail.box("13900000009").size());
	}

	@Test
	public void aMailOf8000BytesReachesTheBroker() {
		MailActivity mail = mailTab(Host.startApp(USER, "123456"));
		openBrokerCard(mail, "王经理", "021-60000001", true).findViewById(R.id.btn_sendMessage).performClick();
		SendMailActivity send = Host.waitFor(SendMailActivity.class, 5000);
		String to = ReflectionHelpers.getField(send, "chooseBrokerIDs");
		String qs = String.valueOf(((QLMobile) send.getApplication()).mLoginData.qsdm_4X);
		// the request (144/106) fills the 8000 bytes that one piece carries after its head
		String content = "x".repeat(8000 - requestSize(to, "仓位", "x", qs) + 1);
		((EditText) send.findViewById(R.id.edit_title)).setText("仓位");
		((EditText) send.findViewById(R.id.edit_content)).setText(content);
		send.findViewById(R.id.btn_send).performClick();
		assertTrue(Host.runUntil(() -> dialogText().equals("发送成功！"), 10000));
		assertEquals(content, last(server.mail.box(MANAGER)).content);
	}

	@Test
	public void aNewMailToNoChosenBrokerIsRefused() {
		MailActivity mail = mailTab(Host.startApp(USER, "123456"));
		mail.findViewById(R.id.btn_search).performClick();
		SendMailActivity send = Host.waitFor(SendMailActivity.class, 5000);
		((EditText) send.findViewById(R.id.edit_recevicer)).setText("王经理");
		((EditText) send.findViewById(R.id.edit_title)).setText("问询");
		((EditText) send.findViewById(R.id.edit_content)).setText("请回电。");
		send.findViewById(R.id.btn_send).performClick();
		assertEquals("请选择至少一个收件人", dialogText());
	}

	@Test
	public void deletedMailGoesOnBothSides() {
		MailActivity mail = mailTab(Host.startApp(USER, "123456"));
		assertTrue(Host.runUntil(() -> shown(mail).contains("共有3条消息"), 20000));
		mail.findViewById(R.id.btn_edit).performClick();
		assertTrue(Host.runUntil(() -> row(mail, R.id.all_mailEditList, "新股申购提示") != null, 10000));
		((CheckBox) row(mail, R.id.all_mailEditList, "新股申购提示").findViewById(R.id.check_ifDel)).setChecked(true);
		mail.findViewById(R.id.btn_delete).performClick();
		assertTrue(Host.runUntil(() -> server.mail.box(USER).size() == 2, 5000));
		for (MailPart.Mail m : server.mail.box(USER)) {
			assertFalse(m.title.equals("新股申购提示"));
		}
		assertEquals(2, MailDBUtils.getInstance(mail).getMailsNum(USER));
		assertFalse(shown(mail).contains("新股申购提示"));
	}

	/** On a short screen the edit list scrolls: a row that leaves it takes another mail. */
	@Test
	@Config(qualifiers = "w360dp-h480dp")
	public void aTickedMailStaysTickedWhileTheEditListScrolls() {
		for (char c = 'A'; c <= 'L'; c++) {
			server.mail.post("tg002", USER, "快讯" + c, "盘中提示。");
		}
		MailActivity mail = mailTab(Host.startApp(USER, "123456"));
		mail.findViewById(R.id.btn_edit).performClick();
		ListView list = mail.findViewById(R.id.all_mailEditList);
		assertTrue(Host.runUntil(() -> list.getChildCount() > 0 && list.getLastVisiblePosition() < list.getCount() - 1, 10000));
		String title = ((TextView) list.getChildAt(0).findViewById(R.id.txt_title)).getText().toString();
		((CheckBox) list.getChildAt(0).findViewById(R.id.check_ifDel)).setChecked(true);
		list.setSelection(list.getCount() - 1);
		assertTrue(Host.runUntil(() -> row(mail, R.id.all_mailEditList, "本周策略") != null, 5000));
		list.setSelection(0);
		assertTrue(Host.runUntil(() -> row(mail, R.id.all_mailEditList, title) != null, 5000));
		assertTrue(((CheckBox) row(mail, R.id.all_mailEditList, title).findViewById(R.id.check_ifDel)).isChecked());
		int before = server.mail.box(USER).size();
		mail.findViewById(R.id.btn_delete).performClick();
		assertTrue(Host.runUntil(() -> server.mail.box(USER).size() == before - 1, 5000));
		for (MailPart.Mail m : server.mail.box(USER)) {
			assertFalse(m.title.equals(title));
		}
	}

	@Test
	public void conversationShowsTheBrokersMailsAndTakesAQuickReply() {
		MailActivity mail = mailTab(Host.startApp(USER, "123456"));
		assertTrue(Host.runUntil(() -> shown(mail).contains("共有3条消息"), 20000));
		openBrokerCard(mail, "王经理", "021-60000001", true).findViewById(R.id.btn_seeMessage).performClick();
		BrokerMailsActivity talk = Host.waitFor(BrokerMailsActivity.class, 5000);
		assertTrue(shown(talk).contains("本周市场震荡"));
		((EditText) talk.findViewById(R.id.edit_content)).setText("好的，谢谢。");
		talk.findViewById(R.id.btn_reply).performClick();
		assertTrue(Host.runUntil(() -> shown(talk).contains("好的，谢谢。")
				&& ((EditText) talk.findViewById(R.id.edit_content)).getText().length() == 0, 10000));
		MailPart.Mail got = last(server.mail.box(MANAGER));
		// the quick reply is titled after this broker's latest mail (1001 of mail.txt)
		assertEquals(USER + "|回复:本周策略|好的，谢谢。", got.from + "|" + got.title + "|" + got.content);
	}

	@Test
	public void aBrokerNoLongerReceivedIsReceivedAgain() {
		MailActivity mail = mailTab(Host.startApp(USER, "123456"));
		((CompoundButton) openBrokerCard(mail, "王经理", "021-60000001", true).findViewById(R.id.btn_ifReceive)).setChecked(false);
		assertTrue(Host.runUntil(() -> "13900000009".equals(unreceived()), 10000));
		((CompoundButton) openBrokerCard(mail, "李顾问", "021-60000002", true).findViewById(R.id.btn_ifReceive)).setChecked(false);
		assertTrue(Host.runUntil(() -> "13900000009;tg002".equals(unreceived()), 10000));
		// the first of the two is received again
		((CompoundButton) openBrokerCard(mail, "王经理", "021-60000001", false).findViewById(R.id.btn_ifReceive)).setChecked(true);
		Host.runUntil(() -> "tg002".equals(unreceived()), 10000);
		assertEquals("tg002", unreceived());
	}

	@Test
	public void pushedMailRaisesTheUnreadBadge() {
		MainTabHost main = Host.startApp(USER, "123456");
		startPushService();
		assertTrue(Host.runUntil(() -> badge(main).equals("3") && server.mail.online(USER), 20000));
		server.mail.post("tg002", USER, "盘中提示", "浦发银行放量上涨。");
		assertTrue(Host.runUntil(() -> badge(main).equals("4"), 10000));
		assertEquals("盘中提示", dialogText());
		NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
		assertNotNull(shadowOf(nm).getNotification(10003));
	}

	@Test
	public void bootUnlockAndAlarmStartTheMailServiceForTheSavedUser() {
		MainTabHost main = Host.startApp(USER, "123456");
		Application app = main.getApplication();
		AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		// the login starts the service and sets the alarm that checks it every minute
		assertTrue(Host.runUntil(() -> shadowOf(app).getNextStartedService() != null, 20000));
		assertEquals(60000, shadowOf(am).peekNextScheduledAlarm().interval);
		Runnable[] kicks = { () -> app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED)),
				() -> app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT)),
				() -> shadowOf(am).fireAlarm(shadowOf(am).peekNextScheduledAlarm()) };
		for (Runnable kick : kicks) {
			kick.run();
			startPushService();
		}
		assertTrue(Host.runUntil(() -> server.mail.online(USER), 20000));
		server.mail.post("tg002", USER, "盘中提示", "浦发银行放量上涨。");
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertTrue(Host.runUntil(() -> shadowOf(nm).getNotification(10003) != null, 10000));
	}

	// ---------------------------------------------------------------- the phone's part

	/**
	 * Starts the mail service the app asked for, as the system does (one instance, which each
	 * later start reaches), with the app in the foreground.
	 */
	private void startPushService() {
		Application app = RuntimeEnvironment.getApplication();
		ActivityManager.RunningAppProcessInfo p = new ActivityManager.RunningAppProcessInfo(app.getPackageName(),
				Process.myPid(), null);
		p.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(p));
		final Intent[] asked = new Intent[1];
		Host.runUntil(() -> (asked[0] = shadowOf(app).getNextStartedService()) != null, 10000);
		assertNotNull("the app starts no mail service", asked[0]);
		assertEquals(MailService.class.getName(), app.getPackageManager().resolveService(asked[0], 0).serviceInfo.name);
		if (services.isEmpty()) {
			services.add(Robolectric.buildService(MailService.class).create());
		}
		services.get(0).withIntent(asked[0]).startCommand(0, 1);
	}

	/**
	 * The mail tab once it has the user's brokers, which it asks for when it starts (the mail
	 * screens name the senders by them), and every mail of the user's box on the stand-in, which
	 * the app fetches one by one. It is chosen once the my-stock tab, shown first, has its list:
	 * the mail tab takes the quote replies that come after it shows, and turns to 所有消息 on one.
	 */
	private MailActivity mailTab(MainTabHost main) {
		assertNotNull(main);
		ListView mine = main.getLocalActivityManager().getActivity(main.getCurrentActivityID()).findViewById(R.id.listview);
		assertTrue(Host.runUntil(() -> mine.getAdapter() != null && mine.getAdapter().getCount() > 0 && mine.getFooterViewsCount() == 0, 20000));
		main.setCurrentTabByMenuId(14);
		String user = ((QLMobile) main.getApplication()).mUser;
		assertTrue(Host.runUntil(() -> {
			Activity shown = main.getLocalActivityManager().getActivity(main.getCurrentActivityID());
			return shown instanceof MailActivity && !((MailActivity) shown).requestBrokerTag
					&& MailDBUtils.getInstance(shown).getMailsNum(user) == server.mail.box(user).size();
		}, 20000));
		return (MailActivity) main.getLocalActivityManager().getActivity(main.getCurrentActivityID());
	}

	/**
	 * The broker's card, once it shows him (by his phone) and whether he is received (its 144/29
	 * reply, which closes the card's progress). The my-stock page pushed every 5 s, and the reply
	 * to a change of the receiving (144/28), turn the tab to 所有消息: while the card does not
	 * show, 我的投顾 and the row (as it shows) are tapped again, but not while a card's 144/29
	 * is out, whose late reply would set the toggle again. The card is returned as the screen
	 * holds it, since a push may take it off the screen again before its buttons are tapped.
	 */
	private static View openBrokerCard(MailActivity mail, String name, String phone, boolean received) {
		assertTrue(Host.runUntil(() -> {
			if (mail.mProgress != null) {
				return false;
			}
			if (shown(mail).contains(phone)) {
				return ((CompoundButton) mail.findViewById(R.id.btn_ifReceive)).isChecked() == received;
			}
			tabButton(mail, "我的投顾").performClick();
			View broker = row(mail, R.id.mailBrokerList, name);
			if (broker != null) {
				broker.performClick();
			}
			return false;
		}, 10000));
		return ReflectionHelpers.getField(mail, "mView_showBrokerInfo");
	}

	private static View tabButton(MailActivity mail, String title) {
		ViewGroup bar = mail.findViewById(R.id.layout_title);
		for (int i = 0; i < bar.getChildCount(); i++) {
			if (((TextView) bar.getChildAt(i)).getText().toString().equals(title)) {
				return bar.getChildAt(i);
			}
		}
		throw new AssertionError("no tab " + title);
	}

	/** The row of the list listId that shows text, or null. */
	private static View row(Activity a, int listId, String text) {
		ListView l = a.findViewById(listId);
		for (int i = 0; l != null && i < l.getChildCount(); i++) {
			if (Host.texts(l.getChildAt(i)).contains(text)) {
				return l.getChildAt(i);
			}
		}
		return null;
	}

	private static String shown(Activity a) {
		return Host.texts(a.getWindow().getDecorView());
	}

	/** The message of the last dialog shown, "" when none. */
	private static String dialogText() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		TextView t = d == null ? null : (TextView) d.findViewById(android.R.id.message);
		return t == null ? "" : t.getText().toString();
	}

	/** The unread count on the mail tab, "" when none shows. */
	private static String badge(MainTabHost main) {
		BadgeView b = ReflectionHelpers.getField(main, "badgeView");
		return b != null && b.isShown() ? b.getText().toString() : "";
	}

	/** The bytes of the XML of a new mail from USER (144/106), as the app makes it. */
	private static int requestSize(String to, String title, String content, String qs) {
		String[] v = { USER, to, title, content, qs, "0", "", "", "", "" };
		ReflectionHelpers.ClassParameter<?>[] p = new ReflectionHelpers.ClassParameter<?>[v.length];
		for (int i = 0; i < v.length; i++) {
			p[i] = ReflectionHelpers.ClassParameter.from(String.class, v[i]);
		}
		return ((byte[]) ReflectionHelpers.callStaticMethod(globalNetProcess.class, "getRequestFromXML_106", p)).length;
	}

	/** The advisers whose mails the user no longer receives, as the stand-in keeps them (144/28). */
	private String unreceived() {
		Map<String, String> off = ReflectionHelpers.getField(server.mail, "mUnreceived");
		synchronized (server.mail) {
			return off.get(USER);
		}
	}

	private static MailPart.Mail last(List<MailPart.Mail> box) {
		assertFalse(box.isEmpty());
		return box.get(box.size() - 1);
	}
}
