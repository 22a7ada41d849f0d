package stubserver;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import obnonia.qlmobile.data.MDBF;
import obnonia.qlmobile.net.MC_FrameHead;

/**
 * Stand-in for the broker's account services: 144/1 registers a phone as a quote user (a new
 * password goes to the phone by SMS); 144/2 sends the password of a registered phone again;
 * 144/21 sends a check code to a phone by SMS and 144/20 checks it (the SMS check of the login,
 * on the quote and the trade link; the code stays valid, as the app keeps it to check again at
 * the next start); 144/40 lists the brokers and 144/41 the branches of one (stubs/data/
 * brokers.txt, branches.txt); 144/42 gives a branch's account text and info page; 145/94 keeps
 * a feedback note. The SMS the server sends are kept per phone (sms(phone)), as the phone would
 * receive them.
 */
public class SystemPart implements Part {
	private static final SecureRandom RANDOM = new SecureRandom();

	private final BrokerServer mServer;
	private final List<String[]> mBrokers;
	private final List<String[]> mBranches;
	/** phone -> check code of 144/21 */
	private final HashMap<String, String> mCodes = new HashMap<String, String>();
	/** phone -> the SMS sent to it, oldest first */
	private final HashMap<String, ArrayList<String>> mSms = new HashMap<String, ArrayList<String>>();
	/** the notes of 145/94: {user, contact, note} */
	private final ArrayList<String[]> mNotes = new ArrayList<String[]>();

	public SystemPart(BrokerServer server) throws IOException {
		mServer = server;
		mBrokers = BrokerServer.readData("brokers.txt");
		mBranches = BrokerServer.readData("branches.txt");
		for (int child : new int[] { 1, 2, 20, 21, 40, 41, 42 }) {
			server.addPart(144, child, this);
		}
		server.addPart(145, 94, this);
	}

	public void handle(Conn c, MC_FrameHead h, byte[] d, int n) throws IOException {
		MDBF q = new MDBF();
		q.SetPackage(d, 0, n);
		MDBF m = new MDBF();
		if (h.MainType == 145) {
			synchronized (this) {
				mNotes.add(new String[] { q.GetFieldValueString(24), q.GetFieldValueString(25), q.GetFieldValueString(26) });
			}
			m.AddFieldStringW(27, "感谢您的反馈，我们会尽快处理。");
			c.reply(h, m);
			return;
		}
		String phone = q.GetFieldValueString(33);
		switch (h.ChildType) {
		case 1:
			m.AddFieldStringW(38, register(phone));
			break;
		case 2:
			User u = mServer.user(phone);
			if (u == null) {
				m.AddFieldStringW(38, "手机号" + phone + "尚未注册，请先注册。");
			} else {
				sendSms(phone, "您的行情登录密码是" + u.password + "。");
				m.AddFieldStringW(38, "密码已通过短信发送到" + phone + "，请查收。");
			}
			break;
		case 21:
			String code = digits(6);
			synchronized (this) {
				mCodes.put(phone, code);
			}
			sendSms(phone, "您的验证码是" + code + "。");
			m.AddFieldString(33, phone);
			m.AddFieldStringW(38, "验证码已通过短信发送到" + phone + "，请查收。");
			break;
		case 20:
			String kept;
			synchronized (this) {
				kept = mCodes.get(phone);
			}
			if (kept == null || !kept.equals(q.GetFieldValueString(23))) {
				c.error(h, 0, "验证码错误，请重新获取");
				return;
			}
			m.AddFieldString(33, phone);
			m.AddFieldStringW(38, "短信验证通过");
			break;
		case 40:
			for (String[] b : mBrokers) {
				m.NewRecord();
				m.AddFieldINT(22, Integer.parseInt(b[0]));
				m.AddFieldStringW(23, b[1]);
				m.AddFieldString(24, b[2]);
			}
			break;
		case 41:
			String broker = String.valueOf(q.GetFieldValueINT(22));
			for (String[] b : mBranches) {
				if (b[0].equals(broker)) {
					m.NewRecord();
					m.AddFieldINT(25, Integer.parseInt(b[1]));
					m.AddFieldStringW(23, b[2]);
					m.AddFieldString(24, b[3]);
				}
			}
			break;
		default: // 42
			String[] b = branch(q.GetFieldValueINT(22), q.GetFieldValueINT(25));
			if (b == null) {
				c.error(h, 0, "没有该营业部的信息");
				return;
			}
			m.AddFieldString(26, b[4]);
			m.AddFieldStringW(27, b[5]);
			m.AddFieldINT(28, b[6].startsWith("http") ? 1 : 0);
			m.AddFieldStringW(29, b[6]);
			m.AddFieldStringW(30, b[2]);
			break;
		}
		c.reply(h, m);
	}

	/** A new phone becomes a user (personal, no broker) with a random password sent by SMS. */
	private String register(String phone) {
		if (mServer.user(phone) != null) {
			return "手机号" + phone + "已注册，可用“获取密码”取回密码。";
		}
		String password = digits(6);
		if (!mServer.addUser(new User(new String[] { phone, password, "0", "0" }))) {
			return "手机号" + phone + "已注册，可用“获取密码”取回密码。";
		}
		sendSms(phone, "注册成功，您的行情登录密码是" + password + "。");
		return "注册成功，密码已通过短信发送到" + phone + "，请查收。";
	}

	private String[] branch(int broker, int code) {
		for (String[] b : mBranches) {
			if (b[0].equals(String.valueOf(broker)) && b[1].equals(String.valueOf(code))) {
				return b;
			}
		}
		return null;
	}

	/** The name of a broker of brokers.txt, "" for an unknown code. */
	public String brokerName(int code) {
		for (String[] b : mBrokers) {
			if (b[0].equals(String.valueOf(code))) {
				return b[1];
			}
		}
		return "";
	}

	private synchronized void sendSms(String phone, String text) {
		ArrayList<String> box = mSms.get(phone);
		if (box == null) {
			box = new ArrayList<String>();
			mSms.put(phone, box);
		}
		box.add(text);
	}

	/** The last SMS sent to phone, null when none: what the phone shows. */
	public synchronized String sms(String phone) {
		ArrayList<String> box = mSms.get(phone);
		return box == null ? null : box.get(box.size() - 1);
	}

	/** The feedback notes received, each {user, contact, note}. */
	public synchronized List<String[]> notes() {
		return new ArrayList<String[]>(mNotes);
	}

	private static String digits(int n) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < n; i++) {
			sb.append(RANDOM.nextInt(10));
		}
		return sb.toString();
	}
}
