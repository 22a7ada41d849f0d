package stubserver;

import java.io.IOException;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.TimerTask;

import obnonia.qlmobile.data.MDBF;
import obnonia.qlmobile.net.MC_FrameHead;

/**
 * Stand-in for the broker's price-alarm server (main type 150, the app's message link). Every
 * request names its user in field 1. The settings of each user (one per stock code, as 150/3
 * and 150/4 name them; first from stubs/data/alarms.txt) are checked against the quotes of
 * stocks.txt every CHECK_MS and before each answer: a condition that is met becomes an alarm
 * message (type 2 up price, 3 down price, 4 change %) and is used up; a setting with no
 * condition left goes. Setting an alarm (150/1) needs the price-alarm right, which only
 * BrokerServer.grantRights gives; 150/8 answers that right; 150/11 keeps an application for it
 * (the account manager decides; the right is not given here).
 * 1 set, 2 the user's settings, 3 one stock's setting, 4 delete one, 5 delete all, 6 messages
 * (81 after this id, 87 at most this many, newest first), 7 delete the messages, 8 status,
 * 11 apply. 1, 4, 5, 7 and 11 answer with a text in field 15.
 */
public class AlarmPart implements Part {
	public static final long CHECK_MS = 5000;
	/** messages kept per user (a reply must fit one frame) */
	private static final int MAX_MESSAGES = 30;
	private static final int NO_ZDF = 10000;

	private static class Setting {
		String code, name;
		int market, hjjt, hjjtCount = 3, up, down, zdf = NO_ZDF;
	}

	private static class Alarm {
		int id, type, market, zqlb;
		String code, name, content, trigger, time;
	}

	private final BrokerServer mServer;
	/** user -> code -> setting */
	private final HashMap<String, LinkedHashMap<String, Setting>> mSettings = new HashMap<String, LinkedHashMap<String, Setting>>();
	/** user -> messages, oldest first */
	private final HashMap<String, ArrayList<Alarm>> mAlarms = new HashMap<String, ArrayList<Alarm>>();
	/** the users who applied for the right (150/11), for their account manager */
	private final ArrayList<String> mApplied = new ArrayList<String>();
	private int mNextId = 1;

	public AlarmPart(BrokerServer server) throws IOException {
		mServer = server;
		for (String[] f : BrokerServer.readData("alarms.txt")) {
			Stock st = server.stock(Integer.parseInt(f[1]), f[2]);
			Setting s = new Setting();
			s.market = Integer.parseInt(f[1]);
			s.code = f[2];
			s.name = st == null ? "" : st.name;
			s.up = f[3].length() > 0 ? Stock.price(f[3]) : 0;
			s.down = f[4].length() > 0 ? Stock.price(f[4]) : 0;
			s.zdf = f[5].length() > 0 ? new BigDecimal(f[5]).movePointRight(2).intValue() : NO_ZDF;
			settings(f[0]).put(s.code, s);
		}
		for (int child : new int[] { 1, 2, 3, 4, 5, 6, 7, 8, 11 }) {
			server.addPart(150, child, this);
		}
		server.timer.schedule(new TimerTask() {
			public void run() {
				checkAll();
			}
		}, CHECK_MS, CHECK_MS);
	}

	public void handle(Conn c, MC_FrameHead h, byte[] d, int n) throws IOException {
		MDBF q = new MDBF();
		q.SetPackage(d, 0, n);
		String name = q.GetFieldValueString(1);
		User u = mServer.user(name);
		boolean right = u != null && (u.rights & BrokerServer.RIGHT_ALARM) != 0;
		MDBF m = new MDBF();
		boolean applied = false;
		synchronized (this) {
			check(name);
			LinkedHashMap<String, Setting> settings = settings(name);
			String code = q.GetFieldValueString(8);
			switch (h.ChildType) {
			case 1:
				if (!right) {
					break;
				}
				Setting s = new Setting();
				s.code = code;
				s.name = q.GetFieldValueString(9);
				s.hjjt = q.GetFieldValueINT(10);
				s.hjjtCount = q.GetFieldValueINT(11);
				s.up = q.GetFieldValueINT(12);
				s.down = q.GetFieldValueINT(13);
				s.zdf = q.GetFieldValueINT(14);
				s.market = q.GetFieldValueINT(18);
				settings.put(code, s);
				m.AddFieldStringW(15, s.name + "的提醒已设置");
				check(name);
				break;
			case 2:
				for (Setting t : settings.values()) {
					m.NewRecord();
					m.AddFieldString(8, t.code);
					m.AddFieldStringW(9, t.name);
					m.AddFieldINT(18, t.market);
				}
				break;
			case 3:
				Setting t = settings.get(code);
				if (t != null) {
					m.AddFieldString(8, t.code);
					m.AddFieldStringW(9, t.name);
					m.AddFieldINT(18, t.market);
					m.AddFieldINT(10, t.hjjt);
					m.AddFieldINT(11, t.hjjtCount);
					m.AddFieldINT(12, t.up);
					m.AddFieldINT(13, t.down);
					m.AddFieldINT(14, t.zdf);
				}
				break;
			case 4:
				Setting gone = settings.remove(code);
				m.AddFieldStringW(15, gone == null ? "该股票没有提醒设置" : gone.name + "的提醒已删除");
				break;
			case 5:
				settings.clear();
				m.AddFieldStringW(15, "所有提醒设置已清除");
				break;
			case 6:
				ArrayList<Alarm> alarms = alarms(name);
				int after = q.GetFieldValueINT(81), num = q.GetFieldValueINT(87);
				for (int i = alarms.size() - 1; i >= 0 && num > 0; i--) {
					Alarm a = alarms.get(i);
					if (a.id > after) {
						m.NewRecord();
						m.AddFieldINT(81, a.id);
						m.AddFieldINT(45, a.type);
						m.AddFieldStringW(25, a.content);
						m.AddFieldString(8, a.code);
						m.AddFieldStringW(9, a.name);
						m.AddFieldINT(18, a.market);
						m.AddFieldINT(19, a.zqlb);
						m.AddFieldString(88, a.trigger);
						m.AddFieldString(89, a.time);
						num--;
					}
				}
				break;
			case 7:
				alarms(name).clear();
				m.AddFieldStringW(15, "提醒消息已清空");
				break;
			case 8:
				m.AddFieldINT(16, right ? 1 : 0);
				m.AddFieldStringW(17, u == null ? "" : mServer.system.brokerName(u.qsdm));
				break;
			default: // 11
				if (right) {
					m.AddFieldStringW(15, "您已开通价格提醒");
				} else if (u != null) {
					applied = mApplied.contains(name);
					if (!applied) {
						mApplied.add(name);
					}
				}
				break;
			}
		}
		if (h.ChildType == 1 && !right) {
			c.error(h, 0, "您尚未开通价格提醒，请先申请");
		} else if (h.ChildType == 11 && u == null) {
			c.error(h, 0xff04, "请先登录再申请价格提醒");
		} else if (h.ChildType == 11 && !right) {
			c.error(h, 0, applied ? "您已申请过，请等待客户经理开通" : "申请已发给您的客户经理，开通后重新登录即可使用");
		} else {
			c.reply(h, m);
		}
	}

	private LinkedHashMap<String, Setting> settings(String user) {
		LinkedHashMap<String, Setting> s = mSettings.get(user);
		if (s == null) {
			s = new LinkedHashMap<String, Setting>();
			mSettings.put(user, s);
		}
		return s;
	}

	private ArrayList<Alarm> alarms(String user) {
		ArrayList<Alarm> a = mAlarms.get(user);
		if (a == null) {
			a = new ArrayList<Alarm>();
			mAlarms.put(user, a);
		}
		return a;
	}

	private synchronized void checkAll() {
		for (String user : new ArrayList<String>(mSettings.keySet())) {
			check(user);
		}
	}

	/** Turns the user's met conditions into messages (only while the user has the right). */
	private void check(String user) {
		User u = mServer.user(user);
		LinkedHashMap<String, Setting> settings = mSettings.get(user);
		if (u == null || (u.rights & BrokerServer.RIGHT_ALARM) == 0 || settings == null) {
			return;
		}
		for (Setting s : new ArrayList<Setting>(settings.values())) {
			Stock st = mServer.stock(s.market, s.code);
			if (st == null) {
				continue;
			}
			int now, yesterday, pricedot;
			synchronized (st) {
				now = st.now;
				yesterday = st.yesterday;
				pricedot = st.pricedot;
			}
			if (now == 0 || yesterday == 0) {
				continue;
			}
			String head = st.name + "(" + st.code + ")现价" + text(now, 4, pricedot) + "元，";
			if (s.up > 0 && now >= s.up) {
				alarm(user, st, 2, head + "已涨到您设置的" + text(s.up, 4, pricedot) + "元");
				s.up = 0;
			}
			if (s.down > 0 && now <= s.down) {
				alarm(user, st, 3, head + "已跌到您设置的" + text(s.down, 4, pricedot) + "元");
				s.down = 0;
			}
			// change in 1/100 percent, as the setting keeps it, rounded as the quote shows it
			long zdf = Math.round((now - yesterday) * 10000.0 / yesterday);
			if (s.zdf != NO_ZDF && (s.zdf >= 0 ? zdf >= s.zdf : zdf <= s.zdf)) {
				alarm(user, st, 4, st.name + "(" + st.code + ")涨跌幅" + (zdf > 0 ? "+" : "") + text(zdf, 2, 2)
						+ "%，已达到您设置的" + text(s.zdf, 2, 2) + "%");
				s.zdf = NO_ZDF;
			}
			if (s.hjjt == 0 && s.up == 0 && s.down == 0 && s.zdf == NO_ZDF) {
				settings.remove(s.code);
			}
		}
	}

	private void alarm(String user, Stock st, int type, String content) {
		Date now = new Date();
		Alarm a = new Alarm();
		a.id = mNextId++;
		a.type = type;
		a.code = st.code;
		a.name = st.name;
		a.market = st.market;
		a.zqlb = st.zqlb;
		a.content = content;
		a.trigger = new SimpleDateFormat("yyyyMMdd HH:mm").format(now);
		a.time = new SimpleDateFormat("yyyyMMdd HH:mm:ss").format(now);
		ArrayList<Alarm> alarms = alarms(user);
		alarms.add(a);
		if (alarms.size() > MAX_MESSAGES) {
			alarms.remove(0);
		}
	}

	/** v, a number with scale decimals, as text with dot decimals. */
	private static String text(long v, int scale, int dot) {
		return BigDecimal.valueOf(v).movePointLeft(scale).setScale(dot, BigDecimal.ROUND_HALF_UP).toPlainString();
	}
}
