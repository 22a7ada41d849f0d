package stubserver;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

import obnonia.qlmobile.data.LineStep;
import obnonia.qlmobile.data.MDBF;
import obnonia.qlmobile.net.MC_FrameHead;

/**
 * Stand-in for the broker's mail and push server (站内信), from stubs/data/mail.txt: the
 * contact lists (144/104 a user's advisers; 107, 108, 109 an account manager's advisers and
 * marketers, customers and groups), the mailboxes (100 titles newer than an id, 101 a mail,
 * 102 delete), sending (106: a request XML in one or more pieces; a mail for every receiver, a
 * read receipt when typeid is 1), the gold-stair tasks (120 agree, 121 refuse: the task closes
 * and the applicant gets the answer as a mail) and the per-user settings (28 store, 29 read:
 * the advisers whose mails the user no longer receives). 144/10 logs in on the mail link and
 * 144/3 on a push link; a new mail in a box is told to the box owner's push links at once as
 * 144/105 (DataFlag 2: 43 type 0, 25 title). Users and passwords are those of users.txt; the
 * state lives while the server runs.
 */
public class MailPart implements Part {
	/** A mail of a mailbox, with the fields of the 144/101 reply. */
	public static class Mail {
		public final long id;
		public final String to, from, time, title, content;
		final String toList, sourceinfo, goldcode, producttype, ext, taskId;
		final int typeid;
		int taskStatus;

		Mail(long id, String to, String toList, String from, String time, String title, String content,
				int typeid, String sourceinfo, String goldcode, String producttype, String ext, String taskId) {
			this.id = id;
			this.to = to;
			this.toList = toList;
			this.from = from;
			this.time = time;
			this.title = title;
			this.content = content;
			this.typeid = typeid;
			this.sourceinfo = sourceinfo;
			this.goldcode = goldcode;
			this.producttype = producttype;
			this.ext = ext;
			this.taskId = taskId;
		}
	}

	private final BrokerServer mServer;
	/** rows of mail.txt "contact": owner, list, id, name, type, letter, mobile, phone, occupation, address */
	private final ArrayList<String[]> mContacts = new ArrayList<String[]>();
	private final ArrayList<Mail> mMails = new ArrayList<Mail>();
	/** user -> "id;id" of the advisers whose mails he no longer receives (144/28 field 21) */
	private final HashMap<String, String> mUnreceived = new HashMap<String, String>();
	/** push link -> its user */
	private final HashMap<Conn, String> mPush = new HashMap<Conn, String>();
	/** the 144/106 pieces received so far, per link */
	private final HashMap<Conn, ByteArrayOutputStream> mPieces = new HashMap<Conn, ByteArrayOutputStream>();
	private long mNextId = 1;

	public MailPart(BrokerServer server) throws IOException {
		mServer = server;
		for (String[] f : BrokerServer.readData("mail.txt")) {
			if (f[0].equals("contact")) {
				mContacts.add(Arrays.copyOfRange(f, 1, 11));
			} else {
				long id = Long.parseLong(f[1]);
				mMails.add(new Mail(id, f[2], f[2], f[3], f[4], f[5], f[6].replace("\\n", "\n"),
						Integer.parseInt(f[7]), "", f[8], "", "", f[9]));
				mNextId = Math.max(mNextId, id + 1);
			}
		}
		for (int child : new int[] { 3, 10, 28, 29, 100, 101, 102, 104, 106, 107, 108, 109, 120, 121 }) {
			server.addPart(144, child, this);
		}
	}

	public synchronized void handle(Conn c, MC_FrameHead h, byte[] d, int n) throws IOException {
		if (h.ChildType == 28 || h.ChildType == 29) {
			settings(c, h, d, n);
			return;
		}
		if (h.ChildType == 106) {
			send(c, h, d, n);
			return;
		}
		MDBF q = new MDBF();
		q.SetPackage(d, 0, n);
		MDBF m = new MDBF();
		switch (h.ChildType) {
		case 3:
		case 10:
			String name = q.GetFieldValueString(33);
			User u = mServer.user(name);
			if (u == null || !u.password.equals(q.GetFieldValueString(23))) {
				c.error(h, 0, "用户名或密码错误");
				return;
			}
			if (h.ChildType == 3) {
				mPush.put(c, name);
			} else {
				c.user = name;
			}
			m.AddFieldString(33, name);
			break;
		case 100:
			String user = q.GetFieldValueString(23);
			long last = q.GetFieldValueINT64(20);
			int max = q.GetFieldValueINT(27);
			for (Mail mail : box(user)) {
				if (mail.id > last && (max <= 0 || m.GetRecNum() < max)) {
					m.NewRecord();
					m.AddFieldINT(20, mail.id);
					m.AddFieldINT(21, 0L);
					m.AddFieldINT(22, contact(user, mail.from) == null ? 0 : 1);
					m.AddFieldString(24, mail.from);
				}
			}
			break;
		case 101:
			Mail mail = find(q.GetFieldValueString(23), q.GetFieldValueINT64(20));
			if (mail != null) {
				addMail(m, mail);
			}
			break;
		case 102:
			user = q.GetFieldValueString(23);
			int deleted = 0;
			for (String id : q.GetFieldValueString(20).split("[;,]")) {
				Mail gone = id.trim().length() == 0 ? null : find(user, Long.parseLong(id.trim()));
				if (gone != null) {
					mMails.remove(gone);
					deleted++;
				}
			}
			m.AddFieldINT(20, deleted);
			break;
		case 120:
		case 121:
			if (!task(c, h, q)) {
				return;
			}
			m.AddFieldStringW(19, h.ChildType == 120 ? "已同意申请，已通知客户。" : "已拒绝申请，已通知客户。");
			break;
		default: // 104, 107, 108, 109
			contacts(m, q.GetFieldValueString(31), "" + h.ChildType);
			break;
		}
		c.reply(h, m);
	}

	/** The mails of one box, oldest id first. */
	public synchronized List<Mail> box(String user) {
		ArrayList<Mail> box = new ArrayList<Mail>();
		for (Mail m : mMails) {
			if (m.to.equals(user)) {
				box.add(m);
			}
		}
		return box;
	}

	/** Whether user has a live push link (144/3). */
	public synchronized boolean online(String user) {
		for (Map.Entry<Conn, String> e : mPush.entrySet()) {
			if (e.getValue().equals(user) && !e.getKey().isClosed()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * A mail written to user from outside the app (an adviser's desk): it goes to his box and
	 * is told to his push links. For tests.
	 */
	public synchronized void post(String from, String to, String title, String content) {
		deliver(from, to, to, title, content, 0, "", "", "", "", "");
	}

	private Mail find(String user, long id) {
		for (Mail m : mMails) {
			if (m.id == id && m.to.equals(user)) {
				return m;
			}
		}
		return null;
	}

	private String[] contact(String owner, String id) {
		for (String[] f : mContacts) {
			if (f[0].equals(owner) && f[2].equals(id)) {
				return f;
			}
		}
		return null;
	}

	private static void addMail(MDBF m, Mail mail) {
		m.AddFieldINT(20, mail.id);
		m.AddFieldINT(21, 0L);
		m.AddFieldString(24, mail.from);
		m.AddFieldString(23, mail.to);
		m.AddFieldString(28, mail.toList);
		m.AddFieldString(27, mail.time);
		m.AddFieldStringW(25, mail.title);
		m.AddFieldStringW(26, mail.content);
		m.AddFieldINT(50, mail.typeid);
		m.AddFieldString(51, mail.sourceinfo);
		m.AddFieldStringW(54, mail.goldcode);
		m.AddFieldString(55, mail.producttype);
		m.AddFieldString(56, mail.ext);
		m.AddFieldString(57, mail.taskId);
		m.AddFieldINT(59, mail.taskStatus);
	}

	/** 104, 107, 108, 109: the owner's contacts of that list, in the file's order. */
	private void contacts(MDBF m, String owner, String list) {
		String off = mUnreceived.containsKey(owner) ? ";" + mUnreceived.get(owner) + ";" : "";
		for (String[] f : mContacts) {
			if (!f[0].equals(owner) || !f[1].equals(list)) {
				continue;
			}
			m.NewRecord();
			m.AddFieldString(31, f[2]);
			m.AddFieldStringW(32, f[3]);
			m.AddFieldString(33, "");
			m.AddFieldString(34, f[6]);
			m.AddFieldString(35, f[7]);
			m.AddFieldString(36, "");
			m.AddFieldString(37, "");
			m.AddFieldString(38, "");
			m.AddFieldStringW(39, f[8]);
			m.AddFieldStringW(40, f[9]);
			m.AddFieldINT(41, f[4].equals("g") ? 1 : 0);
			m.AddFieldINT(42, online(f[2]) ? 1 : 0);
			m.AddFieldINT(43, f[4].equals("g") || f[4].length() == 0 ? 0 : Integer.parseInt(f[4]));
			m.AddFieldString(45, f[5]);
			m.AddFieldINT(46, off.contains(";" + f[2] + ";") ? 0 : 1);
		}
	}

	/**
	 * 28: LineStep 1 user, 21 the advisers he no longer receives ("id;id"), 20 ifPush: stored
	 * and echoed. 29: 1 user, 5 the setting asked ("21"): the reply's 21 is the stored list.
	 */
	private void settings(Conn c, MC_FrameHead h, byte[] d, int n) throws IOException {
		LineStep q = new LineStep();
		q.AddData(d, n);
		String user = q.GetFieldString(1);
		LineStep r = new LineStep();
		r.AddFieldString(1, user);
		if (h.ChildType == 28) {
			mUnreceived.put(user, q.GetFieldString(21));
			r.AddFieldInt(20, q.GetFieldInt(20));
		}
		String off = mUnreceived.get(user);
		r.AddFieldString(21, off == null ? "" : off);
		c.reply(h, r);
	}

	/**
	 * 106: the request XML, cut into pieces (PackageNum/PackageNo) that are joined first:
	 * from, to ("id;id;"), title, content, online (broker code), typeid (0 new, 2 reply,
	 * 1 read receipt), sourcemail, goldcode, producttype, ext. One reply when the last piece is in.
	 */
	private void send(Conn c, MC_FrameHead h, byte[] d, int n) throws IOException {
		ByteArrayOutputStream all = h.PackageNo == 0 ? new ByteArrayOutputStream() : mPieces.get(c);
		if (all == null) {
			c.error(h, 0, "消息不完整");
			return;
		}
		all.write(d, 0, n);
		mPieces.put(c, all);
		if (h.PackageNo + 1 < h.PackageNum) {
			return;
		}
		mPieces.remove(c);
		Document x;
		try {
			x = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new ByteArrayInputStream(all.toByteArray()));
		} catch (Exception e) {
			c.error(h, 0, "消息格式错误");
			return;
		}
		String from = text(x, "from");
		if (mServer.user(from) == null) {
			c.error(h, 0, "发件人无效");
			return;
		}
		int type = Integer.parseInt("0" + text(x, "typeid").trim());
		int sent = 0;
		if (type != 1) {
			String to = text(x, "to");
			for (String id : to.split(";")) {
				if (id.trim().length() > 0 && deliver(from, id.trim(), to, text(x, "title"), text(x, "content"),
						type, text(x, "sourcemail"), text(x, "goldcode"), text(x, "producttype"), text(x, "ext"), "")) {
					sent++;
				}
			}
		}
		MDBF m = new MDBF();
		m.AddFieldINT(20, sent);
		c.reply(h, m);
	}

	private static String text(Document x, String tag) {
		NodeList l = x.getElementsByTagName(tag);
		return l.getLength() == 0 ? "" : l.item(0).getTextContent();
	}

	/**
	 * 120 agree, 121 refuse: 24 the manager, 23 the applicant, 25 title and 26 content of the
	 * answer, 58 the task. An open task of a mail in the manager's box closes and the applicant
	 * gets the answer; else an error frame.
	 */
	private boolean task(Conn c, MC_FrameHead h, MDBF q) throws IOException {
		String user = q.GetFieldValueString(24);
		String taskId = q.GetFieldValueString(58);
		Mail app = null;
		for (Mail m : box(user)) {
			if (taskId.length() > 0 && m.taskId.equals(taskId)) {
				app = m;
			}
		}
		if (app == null || !app.from.equals(q.GetFieldValueString(23))) {
			c.error(h, 0, "没有这个申请");
			return false;
		}
		if (app.taskStatus != 0) {
			c.error(h, 0, "该申请已处理");
			return false;
		}
		app.taskStatus = 1;
		deliver(user, app.from, app.from, q.GetFieldValueString(25), q.GetFieldValueString(26), 0, "",
				q.GetFieldValueString(54), q.GetFieldValueString(55), q.GetFieldValueString(56), "");
		return true;
	}

	/**
	 * Puts a new mail into to's box, unless to no longer receives from; then tells to's push
	 * links. False when it was not delivered.
	 */
	private boolean deliver(String from, String to, String toList, String title, String content, int typeid,
			String sourceinfo, String goldcode, String producttype, String ext, String taskId) {
		String off = mUnreceived.get(to);
		if (off != null && (";" + off + ";").contains(";" + from + ";")) {
			return false;
		}
		String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
		Mail mail = new Mail(mNextId++, to, toList, from, time, title, content, typeid, sourceinfo, goldcode,
				producttype, ext, taskId);
		mMails.add(mail);
		Iterator<Map.Entry<Conn, String>> it = mPush.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<Conn, String> e = it.next();
			if (e.getKey().isClosed()) {
				it.remove();
			} else if (e.getValue().equals(to)) {
				push(e.getKey(), mail);
			}
		}
		return true;
	}

	private static void push(Conn c, Mail mail) {
		MC_FrameHead h = c.head(144, 105, 0, 0, 0);
		h.DataFlag = 2;
		MDBF m = new MDBF();
		m.AddFieldINT(43, 0);
		m.AddFieldStringW(25, mail.title);
		byte[] d = new byte[Conn.MAX_PIECE];
		int n = m.MakePackage(d, 0, d.length);
		try {
			c.send(h, d, 0, n);
		} catch (IOException e) {
			c.close();
		}
	}
}
